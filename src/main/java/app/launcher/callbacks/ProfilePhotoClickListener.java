/*
 * Click handler shared by the profile-photo screen's buttons, selected by an action code: 0 opens
 * the image picker, 1 uploads the chosen image, and anything else returns to the caller. An upload
 * needs picked bytes and a stored session token. It builds a single-part multipart/form-data body
 * in memory and wraps it in an AvatarUploadRequest with an AvatarUploadCallback, then queues it on
 * the application's Volley queue. Results come back through deliverResponse or onErrorResponse,
 * and both clear the uploading state.
 */
package app.launcher.callbacks;

import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.Volley;
import com.calbetia.roleplay.launcher.ProfilePhotoActivity;
import com.calbetia.roleplay.launcher.UserSession;
import com.calbetia.roleplay.CalbeTiaApplication;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class ProfilePhotoClickListener implements View.OnClickListener {
    public final int action;
    public final ProfilePhotoActivity activity;

    public ProfilePhotoClickListener(ProfilePhotoActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        ProfilePhotoActivity activity = this.activity;
        switch (i) {
            case 0:
                activity.pickImageLauncher.launch("image/*");
                return;
            case 1:
                // A null array and an empty one both mean no image has been picked yet.
                if (activity.avatarBytes != null && activity.avatarBytes.length != 0) {
                    String token = new UserSession(activity).getToken();
                    if (token != null && !token.isEmpty()) {
                        String authEndpoint = "https://game-backend.example/api/auth/login";
                        // The avatar endpoint is derived from the login URL by swapping its path.
                        // The literal fallback applies only when the replace changed nothing.
                        String uploadEndpoint = authEndpoint.replace("/api/auth/login", "/api/user/avatar");
                        if (uploadEndpoint.equals(authEndpoint)) {
                            uploadEndpoint = "https://game-backend.example/api/user/avatar";
                        }
                        if (uploadEndpoint.isEmpty()) {
                            activity.showStatus("ناونیشانی سێرڤەر بەتاڵە");
                            return;
                        }
                        // The uploading state is set before the request is queued. Both
                        // AvatarUploadRequest.deliverResponse and
                        // AvatarUploadCallback.onErrorResponse reset it.
                        activity.setUploading(true);
                        activity.statusView.setVisibility(View.GONE);

                        // A dashless random UUID makes it very unlikely that the boundary text
                        // appears inside the image bytes.
                        String boundary = "----NimbusAvatar" + UUID.randomUUID().toString().replace("-", "");
                        byte[] fileBytes = activity.avatarBytes;
                        String fileName = activity.fileName;
                        String mimeType = activity.mimeType;

                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        try {
                            // The body layout is: opening boundary, part headers, a blank line,
                            // the raw file bytes, then CRLF and the closing boundary ending in
                            // "--".
                            String part = "--" + boundary + "\r\n"
                                + "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
                                + "Content-Type: " + mimeType + "\r\n\r\n";
                            out.write(part.getBytes(StandardCharsets.UTF_8));
                            out.write(fileBytes);
                            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
                        } catch (Exception e) {
                            // write(byte[]) declares IOException, so a catch is required; the
                            // exception is rethrown unchecked.
                            throw new RuntimeException(e);
                        }
                        byte[] body = out.toByteArray();

                        AvatarUploadRequest request = new AvatarUploadRequest(activity, uploadEndpoint, new AvatarUploadCallback(activity), body, boundary, token);
                        // The timeout is 60 s with one retry and a backoff of 1.2, so the request
                        // is sent at most twice. Volley grows the second timeout to 60000 + 60000
                        // × 1.2 = 132000 ms.
                        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.2f));
                        CalbeTiaApplication.requestQueue(activity.getApplicationContext()).add(request);
                        return;
                    }
                    // This is reached when the stored token is null or empty.
                    activity.showStatus("سێشن نەدۆزرایەوە — دووبارە بچۆ ژوورەوە");
                } else {
                    activity.showStatus("سەرەتا وێنەیەک هەڵبژێرە");
                }
                return;
            default:
                activity.returnToCaller();
                return;
        }
    }
}
