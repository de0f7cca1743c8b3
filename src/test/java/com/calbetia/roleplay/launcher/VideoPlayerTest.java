/*
 * Drives VideoPlayerActivity under Robolectric with platform, video_id and url extras, then checks
 * three things: what its WebView was asked to load, the screen orientation it requests, and the
 * link its open-platform button fires. Each test builds a fresh activity with start and reads the
 * WebView's shadow for the last loadDataWithBaseURL or loadUrl call. openPlatform clicks the
 * button and takes whatever activity the click started, which the last test expects to be nothing.
 */
package com.calbetia.roleplay.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.calbetia.roleplay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** VideoPlayerActivity, started with its intent extras (nothing in the app starts it yet). */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    /**
     * A null argument is put as a null extra, so the activity sees the key with no value; the last
     * test passes all three as null.
     */
    private static VideoPlayerActivity start(String platform, String videoId, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("platform", platform).putExtra("video_id", videoId).putExtra("url", url);
        // setup() runs the activity through create, start, resume and visible, so whatever the
        // activity loads during its lifecycle has already happened when the test reads the WebView
        // shadow.
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    }

    private static Intent openPlatform(VideoPlayerActivity player) {
        player.findViewById(R.id.btnOpenPlatform).performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees only what
        // started after the previous one; it gives null when the click started nothing.
        return shadowOf(player).getNextStartedActivity();
    }

    @Test
    public void youtubeVideoLoadsItsPageAndTheButtonOpensYoutube() {
        VideoPlayerActivity player = start("youtube", "dQw4w9WgXcQ", "");

        // The YouTube case is expected as an HTML page loaded with a base URL rather than as a
        // direct URL load, and the same base URL shows up again as the Referer in the TikTok link
        // test.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(player.webView).getLastLoadDataWithBaseURL();
        assertEquals("https://video.example/", page.baseUrl);
        // The iframe src is checked as it appears inside the HTML attribute, with & escaped as
        // &amp;; page.data is passed as the message so a failure prints the whole page.
        assertTrue(page.data, page.data.contains("src='https://www.youtube.com/embed/dQw4w9WgXcQ?autoplay=1&amp;rel=0"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());

        Intent opened = openPlatform(player);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.youtube.com/watch?v=dQw4w9WgXcQ", opened.getDataString());
    }

    @Test
    public void numericTiktokIdPlaysInThePlayerPageInPortrait() {
        // The platform is given as "TikTok" here and as "tiktok" in the next test, so the activity
        // is expected to match it without regard to case.
        VideoPlayerActivity player = start("TikTok", "7301234567890123456", "");

        String page = shadowOf(player.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("src='https://www.tiktok.com/player/v1/7301234567890123456?autoplay=1&amp;loop=1"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        // With only a numeric id known, the expected link has an empty user name after the @.
        assertEquals("https://www.tiktok.com/@/video/7301234567890123456", openPlatform(player).getDataString());
    }

    @Test
    public void otherTiktokLinksLoadOnlyWebUrls() {
        // A non-numeric id with a web url is expected to be loaded as that url directly, and the
        // button opens the same url.
        VideoPlayerActivity player = start("tiktok", "abc123", "https://vm.tiktok.example/ZM123/");
        assertEquals("https://vm.tiktok.example/ZM123/", shadowOf(player.webView).getLastLoadedUrl());
        assertEquals("https://video.example/", shadowOf(player.webView).getLastAdditionalHttpHeaders().get("Referer"));
        assertEquals("https://vm.tiktok.example/ZM123/", openPlatform(player).getDataString());

        // A url that is not http or https is expected to leave the WebView on about:blank instead
        // of loading it.
        VideoPlayerActivity other = start("tiktok", "abc123", "intent://open");
        assertEquals("about:blank", shadowOf(other.webView).getLastLoadedUrl());
    }

    @Test
    public void missingVideoIdLoadsNothingAndHasNoLink() {
        // All extras are null: the page stays blank, the click starts no activity, and a toast
        // appears instead.
        VideoPlayerActivity player = start(null, null, null);
        assertEquals("about:blank", shadowOf(player.webView).getLastLoadedUrl());
        assertNull(openPlatform(player));
        assertEquals("Video link not available", ShadowToast.getTextOfLatestToast());
    }
}
