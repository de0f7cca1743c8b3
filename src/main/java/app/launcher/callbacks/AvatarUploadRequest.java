/*
 * Volley request that posts a prebuilt multipart body with a bearer token and expects a JSON
 * object back. parseNetworkResponse turns the raw bytes into a JSONObject, and deliverResponse
 * then reads it. Success stores the absolute avatar URL in the user session and returns to the
 * caller; any other outcome shows a status on the activity. Every delivered response first clears
 * the activity's uploading state.
 */
package app.launcher.callbacks;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.calbetia.roleplay.launcher.ProfilePhotoActivity;
import com.calbetia.roleplay.launcher.UserSession;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import app.game.GameJoinUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class AvatarUploadRequest extends Request {
    public final ProfilePhotoActivity activity;
    public final byte[] body;
    public final String boundary;
    public final String token;

    public AvatarUploadRequest(ProfilePhotoActivity activity, String url, AvatarUploadCallback listener, byte[] body, String boundary, String token) {
        // Method 1 is Volley's POST. The listener passed here receives errors only; successful
        // replies arrive through deliverResponse below.
        super(1, url, listener);
        this.activity = activity;
        this.body = body;
        this.boundary = boundary;
        this.token = token;
    }

    @Override
    public final void deliverResponse(Object obj) {
        JSONObject res = (JSONObject) obj;
        ProfilePhotoActivity activity = this.activity;
        activity.setUploading(false);
        try {
            // A missing or false "success" counts as failure, and the server's error text is shown
            // when present.
            if (!res.optBoolean("success", false)) {
                activity.showStatus(res.optString("error", "Upload failed"));
                return;
            }
            String avatarUrl = res.optString("avatarUrl", "");
            JSONObject user = res.optJSONObject("user");
            // The top-level avatarUrl wins. The nested user.avatarUrl is used only when the
            // top-level value is empty and a user object exists.
            if ((avatarUrl == null || avatarUrl.isEmpty()) && user != null) {
                avatarUrl = user.optString("avatarUrl", "");
            }
            // The result of GameJoinUtils.toAbsoluteUrl is checked again for null or empty before
            // it is stored.
            avatarUrl = GameJoinUtils.toAbsoluteUrl(avatarUrl);
            if (avatarUrl == null || avatarUrl.isEmpty()) {
                activity.showStatus("سێرڤەر وێنەی پاشەکەوت نەکرد");
                return;
            }
            // The URL is stored before returnToCaller, so it is saved even though the screen
            // closes right after.
            new UserSession(activity).setAvatarUrl(avatarUrl);
            Toast.makeText(activity, "وێنەی پرۆفایل پاشەکەوت کرا", Toast.LENGTH_SHORT).show();
            activity.returnToCaller();
        } catch (Exception e) {
            Log.e("ProfilePhoto", "parse upload response", e);
            activity.showStatus("وەڵامی سێرڤەر هەڵەیە");
        }
    }

    @Override
    public final byte[] getBody() {
        return this.body;
    }

    @Override
    public final String getBodyContentType() {
        // This boundary must match the one written into body, or the server cannot split the
        // parts.
        return "multipart/form-data; boundary=" + this.boundary;
    }

    @Override
    public final Map getHeaders() {
        HashMap map = new HashMap();
        // The token is not checked here. ProfilePhotoClickListener builds this request only after
        // confirming the token is non-empty.
        map.put("Authorization", "Bearer " + this.token);
        map.put("Accept", "application/json");
        return map;
    }

    @Override
    public final Response parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header and defaults to UTF-8. A body that is
            // not a JSON object becomes a ParseError, which Volley routes to the error listener.
            String str = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(new JSONObject(str), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
