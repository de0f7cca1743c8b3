/*
 * Shows one TikTok or YouTube video full screen inside a WebView, chosen by the "platform",
 * "video_id" and "url" intent extras read in onCreate. onCreate sets orientation and user agent by
 * platform and wires the close and open-in-platform buttons to VideoLinkClickListener instances
 * built with this activity. It then loads one of three things: a generated HTML page hosting the
 * platform's embed iframe, the given web URL, or about:blank. The public fields webView, videoId,
 * url and isTikTok are all set before those listeners and the chrome client are constructed. The
 * lifecycle overrides forward pause and resume to the WebView and tear it down in onDestroy.
 */
package com.calbetia.roleplay.launcher;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calbetia.roleplay.R;

import java.util.HashMap;
import java.util.Map;

import callbacks.VideoChromeClient;
import callbacks.VideoWebViewClient;
import app.launcher.callbacks.VideoLinkClickListener;

public class VideoPlayerActivity extends AppCompatActivity {
    /**
     * Landscape is used for every platform except TikTok, whose vertical videos get portrait in
     * onCreate.
     */
    public static final int DEFAULT_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

    public WebView webView;
    public ProgressBar progressBar;
    public String videoId = "";
    public String url = "";

    /**
     * True only when the "platform" extra equals "tiktok" ignoring case; it picks orientation,
     * button icon and label, user agent, and which load path onCreate takes.
     */
    public boolean isTikTok;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing intent falls back to YouTube with an empty id and url; extras that are absent
        // come back null and are normalized just below.
        String platform = intent != null ? intent.getStringExtra("platform") : "youtube";
        videoId = intent != null ? intent.getStringExtra("video_id") : "";
        url = intent != null ? intent.getStringExtra("url") : "";

        if (platform == null || platform.isEmpty()) platform = "youtube";
        if (videoId == null) videoId = "";
        if (url == null) url = "";

        // Any other value, including an unknown platform name, takes the YouTube path.
        isTikTok = "tiktok".equalsIgnoreCase(platform);

        int orientation = isTikTok
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : DEFAULT_ORIENTATION;

        setRequestedOrientation(orientation);

        // Hides the status bar so the player fills the screen; it is set before setContentView.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        setContentView(R.layout.activity_video_player);

        ImageButton btnClose = findViewById(R.id.btnVideoPlayerClose);
        progressBar = findViewById(R.id.progressVideoPlayer);
        webView = findViewById(R.id.webVideoPlayer);
        LinearLayout btnOpenPlatform = findViewById(R.id.btnOpenPlatform);
        ImageView imgOpenPlatform = findViewById(R.id.imgOpenPlatform);
        TextView txtOpenPlatform = findViewById(R.id.txtOpenPlatform);

        // Each of these view lookups is null-checked, so a layout without that control still
        // opens.
        if (btnClose != null) {
            // Both buttons share VideoLinkClickListener, told apart by the integer passed with
            // this activity: 0 for the close button, 1 for the open-in-platform button.
            btnClose.setOnClickListener(new VideoLinkClickListener(this, 0));
        }

        if (imgOpenPlatform != null) {
            imgOpenPlatform.setImageResource(
                    isTikTok ? R.drawable.ic_tiktok : R.drawable.youtube
            );
        }

        if (txtOpenPlatform != null) {
            txtOpenPlatform.setText(
                    isTikTok ? "Open in TikTok" : "Open in YouTube"
            );
        }

        if (btnOpenPlatform != null) {
            btnOpenPlatform.setOnClickListener(new VideoLinkClickListener(this, 1));
        }

        // JavaScript and DOM storage are needed by the embedded players and the TikTok page
        // script; autoplay without a user gesture is allowed so playback can start on load.
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        // TikTok gets a mobile Chrome user agent and YouTube a desktop Chrome one; the string is
        // the only thing that differs between the two branches.
        if (isTikTok) {
            settings.setUserAgentString(
                    "Mozilla/5.0 (Linux; Android 13; Pixel 7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/122.0.0.0 Mobile Safari/537.36"
            );
        } else {
            settings.setUserAgentString(
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/122.0.0.0 Safari/537.36"
            );
        }

        // Cookies, including third-party ones set by the iframe's domain, are accepted for this
        // WebView.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        // Opaque black matches the page background, so no white area shows before the page paints.
        webView.setBackgroundColor(0xFF000000);
        webView.setWebChromeClient(new VideoChromeClient(this));
        webView.setWebViewClient(new VideoWebViewClient());

        // A TikTok request first tries the id, but only when it is 10 to 25 digits with nothing
        // else. Otherwise it falls back to the url extra, and if that is unusable it shows a blank
        // page. Each case returns before the YouTube code.
        if (isTikTok) {
            // Numeric TikTok ids are played through the embedded player page
            if (videoId != null && videoId.matches("^\\d{10,25}$")) {
                String embedUrl =
                        "https://www.tiktok.com/player/v1/" +
                                videoId +
                                "?autoplay=1" +
                                "&loop=1" +
                                "&description=0" +
                                "&music_info=0" +
                                "&controls=1" +
                                "&progress_bar=1" +
                                "&play_button=1" +
                                "&volume_control=1" +
                                "&fullscreen_button=0" +
                                "&timestamp=0" +
                                "&rel=0" +
                                "&closed_caption=0" +
                                "&native_context_menu=0";

                // TextUtils.htmlEncode turns every "&" in the query into "&amp;" so the src
                // attribute holds the full URL. The script posts unMute, changeVolume 100 and play
                // to the iframe. It retries on onPlayerReady, onStateChange, an onMute event with
                // value true, at 0.8, 2 and 4 seconds, and on any tap or touch, because autoplay
                // may begin muted.
                String html =
                        "<!DOCTYPE html>" +
                                "<html><head>" +
                                "<meta name='viewport' content='width=device-width, initial-scale=1, maximum-scale=1'/>" +
                                "<meta name='referrer' content='strict-origin-when-cross-origin'/>" +
                                "<style>" +
                                "html,body{margin:0;height:100%;background:#000;overflow:hidden;}" +
                                "iframe{border:0;position:fixed;inset:0;width:100%;height:100%;}" +
                                "</style>" +
                                "</head>" +
                                "<body>" +
                                "<iframe id='tt'" +
                                " src='" + TextUtils.htmlEncode(embedUrl) + "'" +
                                " referrerpolicy='strict-origin-when-cross-origin'" +
                                " allow='autoplay; encrypted-media; fullscreen; clipboard-write'" +
                                " allowfullscreen" +
                                " scrolling='no'>" +
                                "</iframe>" +
                                "<script>" +
                                "function ttMsg(type,value){" +
                                "  var f=document.getElementById('tt');" +
                                "  if(!f||!f.contentWindow)return;" +
                                "  var m={'x-tiktok-player':true,type:type};" +
                                "  if(typeof value!=='undefined')m.value=value;" +
                                "  f.contentWindow.postMessage(m,'*');" +
                                "}" +
                                "function unmute(){" +
                                "ttMsg('unMute');" +
                                "ttMsg('changeVolume',100);" +
                                "ttMsg('play');" +
                                "}" +
                                "window.addEventListener('message',function(e){" +
                                "  var d=e.data;" +
                                "if(!d||!d['x-tiktok-player'])return;" +
                                "  if(d.type==='onPlayerReady'||" +
                                "d.type==='onStateChange'){" +
                                "unmute();" +
                                "}" +
                                "  if(d.type==='onMute'&&d.value===true){" +
                                "unmute();" +
                                "}" +
                                "});" +
                                "setTimeout(unmute,800);" +
                                "setTimeout(unmute,2000);" +
                                "setTimeout(unmute,4000);" +
                                "document.body.addEventListener('click',unmute,{passive:true});" +
                                "document.body.addEventListener('touchstart',unmute,{passive:true});" +
                                "</script>" +
                                "</body></html>";

                // The page is loaded with an https base URL rather than as a bare data URL. This
                // gives it a real origin for the iframe's referrer and for the postMessage
                // traffic; the history URL is null.
                webView.loadDataWithBaseURL(
                        "https://video.example/",
                        html,
                        "text/html",
                        "UTF-8",
                        null
                );

                // Returning here skips both the url fallback and the YouTube path.
                return;
            }

            // Only http and https urls are loaded, with a Referer header equal to the page base
            // URL used above. Other schemes and an empty url all end on about:blank.
            if (url != null && !url.isEmpty() && isWebUrl(url)) {
                Map<String, String> headers = new HashMap<>();
                headers.put("Referer", "https://video.example/");
                webView.loadUrl(url, headers);
            } else {
                webView.loadUrl("about:blank");
            }

            return;
        }

        // A blank or whitespace-only id shows an empty page instead of an embed with no video.
        if (videoId == null || videoId.trim().isEmpty()) {
            webView.loadUrl("about:blank");
            return;
        }

        // The trimmed id is percent-encoded by Uri.encode, so characters like '/' or '?' stay
        // inside the path segment. The origin parameter is the URL-encoded form of the base URL
        // given to loadDataWithBaseURL below, so the two must be changed together.
        String src =
                "https://www.youtube.com/embed/" +
                        Uri.encode(videoId.trim()) +
                        "?autoplay=1" +
                        "&rel=0" +
                        "&modestbranding=1" +
                        "&playsinline=1" +
                        "&fs=1" +
                        "&enablejsapi=1" +
                        "&origin=https%3A%2F%2Fvideo.example";

        // Unlike the TikTok page, this one has no script and the iframe is not fixed-position; it
        // fills the body at 100% width and height.
        String html =
                "<!DOCTYPE html>" +
                        "<html><head>" +
                        "<meta charset='utf-8'/>" +
                        "<meta name='viewport' content='width=device-width, initial-scale=1, maximum-scale=1'/>" +
                        "<meta name='referrer' content='strict-origin-when-cross-origin'/>" +
                        "<style>" +
                        "html,body{margin:0;height:100%;background:#000;overflow:hidden;}" +
                        "iframe{border:0;width:100%;height:100%;}" +
                        "</style>" +
                        "</head>" +
                        "<body>" +
                        "<iframe id='player'" +
                        " src='" + TextUtils.htmlEncode(src) + "'" +
                        " referrerpolicy='strict-origin-when-cross-origin'" +
                        " allow='accelerometer; autoplay; clipboard-write; encrypted-media; gyroscope; picture-in-picture; fullscreen'" +
                        " allowfullscreen>" +
                        "</iframe>" +
                        "</body></html>";

        // Uses the same base URL as the TikTok page, which is the origin named in the src above.
        webView.loadDataWithBaseURL(
                "https://video.example/",
                html,
                "text/html",
                "UTF-8",
                null
        );
    }

    private static boolean isWebUrl(String value) {
        String scheme = Uri.parse(value).getScheme();
        return "https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme);
    }

    @Override
    public final void onBackPressed() {
        // Back always closes the player directly rather than going through the default back
        // handling.
        finish();
    }

    @Override
    public final void onDestroy() {
        // about:blank replaces the player page before stopLoading and destroy. Nulling the field
        // afterwards makes the pause and resume guards skip the destroyed view.
        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }

    @Override
    public final void onPause() {
        if (webView != null) {
            // Lets the WebView pause its processing while the activity is in the background; it
            // runs before super.onPause, and onResume undoes it after super.onResume.
            webView.onPause();
        }

        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (webView != null) {
            webView.onResume();
        }
    }
}
