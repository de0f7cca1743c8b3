/*
 * Lets the player pick a profile photo, shrink and JPEG-encode it, then upload it or skip, in
 * landscape. Picking goes through a GetContent launcher whose result goes to AvatarUploadCallback.
 * prepareAvatar decodes a chosen Uri, scales its longer side to at most 720 pixels, and stores the
 * compressed bytes, mime type and file name in public fields. setUploading and showStatus update
 * the buttons, overlay and status text. returnToCaller, also used for Back, either just closes or
 * opens MainActivity first.
 */
package com.calbetia.roleplay.launcher;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.calbetia.roleplay.R;
import com.google.android.material.button.MaterialButton;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.launcher.callbacks.AvatarUploadCallback;
import app.launcher.callbacks.ImageHeaderListener;
import app.launcher.callbacks.ProfilePhotoClickListener;

import app.game.GameJoinUtils;

/**
 * وێنەی پڕۆفایل
 */
public class ProfilePhotoActivity extends AppCompatActivity {

    private static final int LANDSCAPE_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

    public ImageView avatarPreview;
    public TextView usernameView;
    public TextView statusView;
    public TextView hintView;
    public MaterialButton pickButton;
    public MaterialButton uploadButton;
    public MaterialButton skipButton;
    public View loadingOverlay;

    /**
     * Stays null until prepareAvatar succeeds; while it is null, setUploading keeps the upload
     * button disabled.
     */
    public byte[] avatarBytes;
    public String mimeType = "image/jpeg";
    public String fileName = "avatar.jpg";

    /**
     * Registered in a field initializer, so registration happens before the activity starts, as
     * the Activity Result API requires.
     */
    public final ActivityResultLauncher<String> pickImageLauncher =
            registerForActivityResult(new ActivityResultContracts.GetContent(),
                    new AvatarUploadCallback(this));

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(LANDSCAPE_ORIENTATION);
        setContentView(R.layout.activity_profile_photo);
        GameJoinUtils.applyLightBars(this);
        GameJoinUtils.applyWindowInsetMargins(findViewById(R.id.profilePhotoPanel));

        avatarPreview = findViewById(R.id.imgAvatarPreview);
        usernameView = findViewById(R.id.txtAvatarUsername);
        statusView = findViewById(R.id.txtAvatarStatus);
        hintView = findViewById(R.id.txtAvatarHint);
        pickButton = findViewById(R.id.btnPickAvatar);
        uploadButton = findViewById(R.id.btnUploadAvatar);
        skipButton = findViewById(R.id.btnSkipAvatar);
        loadingOverlay = findViewById(R.id.avatarLoadingOverlay);

        UserSession session = new UserSession(this);
        // Unlike the profile screen, these views are used without null checks, so the layout must
        // contain all of these ids.
        usernameView.setText(session.getUsername());

        pickButton.setOnClickListener(new ProfilePhotoClickListener(this, 0));
        uploadButton.setOnClickListener(new ProfilePhotoClickListener(this, 1));
        skipButton.setOnClickListener(new ProfilePhotoClickListener(this, 2));
    }

    public final void returnToCaller() {
        // When opened with the from_settings extra set to true, the activity only finishes,
        // uncovering the screen beneath. Otherwise it starts MainActivity and then finishes, so
        // this screen is not left on the back stack.
        if (getIntent() != null && getIntent().getBooleanExtra("from_settings", false)) {
            finish();
            return;
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    public final void prepareAvatar(Uri uri) throws IOException {
        Bitmap bitmap;
        // From API 28, ImageDecoder decodes with a header listener. Older versions decode from a
        // content stream that try-with-resources closes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ImageDecoder.Source src = ImageDecoder.createSource(getContentResolver(), uri);
            bitmap = ImageDecoder.decodeBitmap(src, new ImageHeaderListener());
        } else {
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
        }
        if (bitmap == null) {
            bitmap = null;
        } else {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // Only the longer side is capped. For example, 4000×3000 gives a ratio of 0.18 and
            // becomes 720×540, while 600×400 is kept as is.
            int maxDim = Math.max(w, h);
            int maxSize = 720;
            if (maxDim > maxSize) {
                float ratio = (float) maxSize / (float) maxDim;
                int nw = Math.round(w * ratio);
                int nh = Math.round(h * ratio);
                bitmap = Bitmap.createScaledBitmap(bitmap, nw, nh, true);
            }
        }
        // A failed decode throws an unchecked IllegalStateException in addition to the IOException
        // from reading, so callers must handle both.
        if (bitmap == null) {
            throw new IllegalStateException("decode failed");
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Encoding starts at quality 82. While the output exceeds 900000 bytes and quality is
        // above 45, quality drops by 12 each pass: 82, 70, 58, 46, 34. It never goes below 34, and
        // the last result is kept even if still over the limit.
        int q = 82;
        bitmap.compress(Bitmap.CompressFormat.JPEG, q, baos);
        byte[] data = baos.toByteArray();
        // lower the JPEG quality step by step until the upload is small enough
        while (data.length > 900000 && q > 45) {
            baos.reset();
            q -= 12;
            bitmap.compress(Bitmap.CompressFormat.JPEG, q, baos);
            data = baos.toByteArray();
        }
        // The fields change only after a successful encode; if an exception is thrown, earlier
        // bytes remain.
        avatarBytes = data;
        mimeType = "image/jpeg";
        fileName = "avatar.jpg";

        Log.d("ProfilePhoto", "prepared avatar bytes=" + data.length + " quality=" + q);
    }

    /**
     * Upload is enabled only when not uploading and bytes are prepared. Its alpha follows that
     * enabled state, 1 or 0.5, and the label switches to the waiting text during upload.
     */
    public final void setUploading(boolean uploading) {
        pickButton.setEnabled(!uploading);
        uploadButton.setEnabled(!uploading && avatarBytes != null);
        skipButton.setEnabled(!uploading);
        uploadButton.setText(uploading ? "چاوەڕوان بە..." : "پاشەکەوتکردن و بەردەوامبوون");
        uploadButton.setAlpha(uploadButton.isEnabled() ? 1f : 0.5f);
        if (loadingOverlay != null) {
            loadingOverlay.setVisibility(uploading ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Makes the status text visible; nothing in this class hides it again.
     */
    public final void showStatus(String msg) {
        statusView.setText(msg);
        statusView.setVisibility(View.VISIBLE);
    }

    /**
     * Back goes through returnToCaller, so it opens MainActivity unless the screen was opened from
     * settings.
     */
    @Override
    public final void onBackPressed() {
        returnToCaller();
    }
}
