/*
 * Click handler for the video player's buttons: action 0 closes the activity, and any other value
 * opens the current video in an external app. The link is rebuilt from the activity's isTikTok,
 * url and videoId fields and sent as an ACTION_VIEW intent. An empty link, or a device with no app
 * to handle it, shows a short toast instead.
 */
package app.launcher.callbacks;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.calbetia.roleplay.launcher.VideoPlayerActivity;

public final class VideoLinkClickListener implements View.OnClickListener {
    public final int action;
    public final VideoPlayerActivity activity;

    public VideoLinkClickListener(VideoPlayerActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        VideoPlayerActivity activity = this.activity;
        switch (i) {
            case 0:
                activity.finish();
                return;
            default:
                String link;
                // For TikTok, a stored url is preferred, and a videoId is used only if it is 10 to
                // 25 digits. For example, a 19-digit id gives a /video/ link, while "abc" gives
                // none. For other videos, the id is preferred over the url.
                if (activity.isTikTok) {
                    if (activity.url != null && !activity.url.isEmpty()) {
                        link = activity.url;
                    } else if (activity.videoId != null && activity.videoId.matches("^\\d{10,25}$")) {
                        link = "https://www.tiktok.com/@/video/" + activity.videoId;
                    } else {
                        link = null;
                    }
                } else if (activity.videoId != null && !activity.videoId.isEmpty()) {
                    link = "https://www.youtube.com/watch?v=" + activity.videoId;
                } else if (activity.url != null && !activity.url.isEmpty()) {
                    link = activity.url;
                } else {
                    link = null;
                }
                if (link == null || link.isEmpty()) {
                    Toast.makeText(activity, "Video link not available", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        Intent opener = new Intent("android.intent.action.VIEW", Uri.parse(link));
                        // NEW_TASK lets the external app open in its own task.
                        opener.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(opener);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(activity, "No app can open this link", Toast.LENGTH_SHORT).show();
                    }
                }
                return;
        }
    }
}
