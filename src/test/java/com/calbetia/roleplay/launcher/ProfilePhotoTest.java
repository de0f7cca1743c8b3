/*
 * Covers the profile photo screen with the stub backend: picking an image through the system
 * picker, uploading it for the signed-in user, and seeing it on the profile afterwards.
 * pickPhoto() answers the picker with a generated PNG served through a registered content URI. The
 * upload button stays disabled until a photo is picked, and a failed upload re-enables the
 * controls and shows the error. open() picks the screen's path through the "from_settings" extra,
 * and skipping after registration goes to the main screen.
 */
package com.calbetia.roleplay.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import backend.StubBackend;
import backend.StubStore;

import com.calbetia.roleplay.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import testutil.Wait;
import testutil.SignIn;

/** ProfilePhotoActivity: picking a photo, uploading it to the backend, and seeing it on the profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePhotoTest {

    @BeforeClass
    public static void backend() throws Exception {
        StubBackend.ensureStarted();
    }

    @Before
    public void signIn() {
        StubStore.reset();
        SignIn.ali("test-ali");
    }


    /**
     * With fromSettings set, the screen finishes after upload and starts nothing; without it, skip
     * starts the main screen.
     */
    private static ProfilePhotoActivity open(boolean fromSettings) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfilePhotoActivity.class);
        if (fromSettings) intent.putExtra("from_settings", true);
        return Robolectric.buildActivity(ProfilePhotoActivity.class, intent).setup().get();
    }

    /** Taps "pick" and answers the system picker with a 1200x800 PNG. */
    private static void pickPhoto(ProfilePhotoActivity photo) throws Exception {
        photo.pickButton.performClick();
        // The pick must start a GET_CONTENT request for any image type, expecting a result.
        ShadowActivity.IntentForResult picker = shadowOf(photo).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        // The same intent also sits in the plain started-activity queue, and this call consumes it
        // so later queue checks see only newer starts.
        assertEquals(picker.intent, shadowOf(photo).getNextStartedActivity());
        File png = new File(photo.getCacheDir(), "me.png");
        // A blank 1200x800 RGB image written as a real PNG, so the screen has a decodable image to
        // work with.
        ImageIO.write(new BufferedImage(1200, 800, BufferedImage.TYPE_INT_RGB), "png", png);
        // The picker hands back a content URI of the gallery's provider.
        Uri picked = Uri.parse("content://com.example.gallery/photos/me.png");
        // Robolectric's resolver serves this URI from the file, and the supplier opens a fresh
        // stream on each call.
        shadowOf(photo.getContentResolver()).registerInputStreamSupplier(picked, () -> {
            try {
                return new FileInputStream(png);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        // Delivered as RESULT_OK with the URI as the data, as a picker returns it.
        shadowOf(photo).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    private static boolean showsLoadedPicture(android.widget.ImageView view) {
        Drawable d = view.getDrawable();
        // True only for a drawable that did not come from the ic_person placeholder, meaning a
        // picture was loaded.
        return d != null && shadowOf(d).getCreatedFromResId() != R.drawable.ic_person;
    }

    @Test
    public void pickedPhotoIsUploadedStoredAndShownOnTheProfile() throws Exception {
        ProfilePhotoActivity photo = open(true);
        // Upload stays disabled until a photo has been picked.
        assertFalse(photo.uploadButton.isEnabled());
        pickPhoto(photo);
        // After the result, the screen holds the picked image's bytes.
        assertNotNull(photo.avatarBytes);
        assertTrue(photo.uploadButton.isEnabled());

        photo.uploadButton.performClick();
        assertTrue(Wait.stepping(photo::isFinishing));

        // The backend stores exactly the bytes the screen had ready, and the session keeps the
        // avatar URL the backend recorded for the user.
        assertArrayEquals(photo.avatarBytes, StubStore.avatar("Ali_Karwan"));
        String url = new UserSession(photo).getAvatarUrl();
        assertEquals(StubStore.user("Ali_Karwan").get("avatarUrl"), url);
        // Opened from settings, the screen only finishes and starts nothing.
        assertNull(shadowOf(photo).getNextStartedActivity());

        PlayerProfileActivity profile = Robolectric.buildActivity(PlayerProfileActivity.class).setup().get();
        // A fresh profile screen must load the uploaded picture instead of the placeholder.
        assertTrue(Wait.stepping(() -> showsLoadedPicture(profile.avatarView)));
    }

    @Test
    public void uploadNeedsAPickedPhotoAndAValidSession() throws Exception {
        ProfilePhotoActivity photo = open(true);
        // With no photo picked, upload only sets the status text.
        photo.uploadButton.performClick();
        assertEquals("سەرەتا وێنەیەک هەڵبژێرە", photo.statusView.getText().toString());

        // Replaces the local token with one the backend does not accept, so the upload is refused.
        new UserSession(photo).createSession("Ali_Karwan", "ali@example.com", "None", "None", "stale-token", true);
        pickPhoto(photo);
        photo.uploadButton.performClick();
        // Picking is disabled while the upload is in flight.
        assertFalse(photo.pickButton.isEnabled());

        // Picking enabled again marks the request as done, after which the error text and the
        // buttons are checked.
        assertTrue(Wait.stepping(() -> photo.pickButton.isEnabled()));
        assertEquals("Not logged in", photo.statusView.getText().toString());
        assertEquals(View.VISIBLE, photo.statusView.getVisibility());
        assertTrue(photo.uploadButton.isEnabled());
        assertFalse(photo.isFinishing());
        // Nothing was stored on the backend for the user.
        assertNull(StubStore.avatar("Ali_Karwan"));
    }

    @Test
    public void skippingAfterRegistrationGoesToTheMainScreen() {
        ProfilePhotoActivity photo = open(false);
        // Opened without "from_settings", as after registration.
        photo.skipButton.performClick();

        assertTrue(photo.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(photo).getNextStartedActivity().getComponent().getClassName());
    }
}
