/*
 * WebView reports load progress from 0 to 100 to onProgressChanged. The value goes straight into
 * the activity's progress bar, which hides only at 100.
 */
package callbacks;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.calbetia.roleplay.launcher.VideoPlayerActivity;

/**
 * Shows the player's progress bar while the page loads and hides it once loading completes.
 */
public final class VideoChromeClient extends WebChromeClient {
    public final VideoPlayerActivity activity;

    public VideoChromeClient(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        // With no progress bar set, progress reports are ignored.
        if (activity.progressBar == null) {
            return;
        }
        activity.progressBar.setProgress(newProgress);
        activity.progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
    }
}
