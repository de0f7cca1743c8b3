/*
 * Handles two outcomes of the profile-photo flow for one ProfilePhotoActivity: the image picker's
 * result and a failed avatar upload. For a picked image it prepares the bytes, shows them as a
 * circular preview and enables the upload button. For a Volley error it clears the uploading state
 * and shows the most specific message it can get.
 */
package app.launcher.callbacks;

import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.calbetia.roleplay.launcher.ProfilePhotoActivity;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public final class AvatarUploadCallback implements ActivityResultCallback, Response.ErrorListener {
    public final ProfilePhotoActivity activity;

    public AvatarUploadCallback(ProfilePhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object obj) {
        Uri uri = (Uri) obj;
        ProfilePhotoActivity activity = this.activity;
        // A null Uri means the picker closed without a choice, so the current preview and button
        // state are left as they were.
        if (uri == null) {
            return;
        }
        try {
            // prepareAvatar runs first. If it throws, the preview and enabling steps are skipped,
            // and the catch block disables upload instead.
            activity.prepareAvatar(uri);
            Glide.with(activity).load(uri).transform(new CircleCrop()).into(activity.avatarPreview);
            activity.uploadButton.setEnabled(true);
            activity.uploadButton.setAlpha(1.0f);
            activity.hintView.setText("وێنە هەڵبژێردرا — پاشەکەوتی بکە");
            activity.statusView.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.e("ProfilePhoto", "prepare image failed", e);
            activity.showStatus("نەتوانرا وێنەکە بخوێنرێتەوە");
            activity.uploadButton.setEnabled(false);
            activity.uploadButton.setAlpha(0.5f);
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        ProfilePhotoActivity activity = this.activity;
        // The uploading state is cleared first, so the screen leaves that state whatever form the
        // error takes.
        activity.setUploading(false);
        String msg = "کێشەی پەیوەندی هەیە";
        try {
            NetworkResponse response = volleyError.networkResponse;
            // Message priority is the server's JSON "error" field when a body exists, then the
            // exception message, then the default text. A body that is not JSON throws into the
            // empty catch and keeps the default.
            if (response == null || response.data == null) {
                if (volleyError.getMessage() != null) {
                    msg = volleyError.getMessage();
                }
            } else {
                msg = new JSONObject(new String(volleyError.networkResponse.data, StandardCharsets.UTF_8)).optString("error", "کێشەی پەیوەندی هەیە");
            }
        } catch (Exception ignored) {}
        Log.e("ProfilePhoto", "upload failed: " + msg, volleyError);
        activity.showStatus(msg);
    }
}
