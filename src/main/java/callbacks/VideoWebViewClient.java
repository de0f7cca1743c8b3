package callbacks;

import android.webkit.WebViewClient;

/**
 * Keeps page navigation inside the player's WebView instead of handing links to a browser.
 */
public final class VideoWebViewClient extends WebViewClient {
}
