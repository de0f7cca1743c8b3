/*
 * Sets up notifications for the app. init creates the channel once, uploadFcmToken posts the push
 * token with device info to the backend, and circularIcon builds a round icon from
 * loadNotificationIcon's 128 px render. The methods share only the application context and the
 * Volley queue. The channel has to exist before notifications use CHANNEL_ID on API 26 and later.
 */
package app.game;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.calbetia.roleplay.launcher.UserSession;
import com.calbetia.roleplay.CalbeTiaApplication;

import java.util.HashMap;
import java.util.Map;

/** Push notifications: the "calbetia_news" channel, the notification icon, and the push token upload. */
public abstract class NotificationHelper {
    private static final String TAG = "FcmRegistrar";
    public static final String CHANNEL_ID = "calbetia_news";

    public static void init(Context context) {
        createNotificationChannel(context);
    }

    public static void createNotificationChannel(Context context) {
        // Notification channels exist only from API 26, so older systems need nothing here.
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // An existing channel is left as it is, so repeated init calls do nothing.
        if (manager == null || manager.getNotificationChannel(CHANNEL_ID) != null) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "News", NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription("Server news and messages");
        manager.createNotificationChannel(channel);
    }

    /** Sends the push token to the backend, with the session's bearer token when signed in. */
    public static void uploadFcmToken(Context context, String fcmToken) {
        // Nothing is sent for a missing context or an empty token.
        if (context == null || fcmToken == null || fcmToken.isEmpty()) {
            return;
        }
        Context app = context.getApplicationContext();
        // Read once now; when no session token exists, the Authorization header is left out and
        // the push token is sent without it.
        String session = new UserSession(app).getToken();
        StringRequest request = new StringRequest(Request.Method.POST, "https://backend.example/api/user/fcm-token",
                response -> Log.i(TAG, "push token uploaded"),
                error -> Log.w(TAG, "push token upload failed", error)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                if (session != null && !session.isEmpty()) {
                    headers.put("Authorization", "Bearer " + session);
                }
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("fcmToken", fcmToken);
                params.put("platform", "android");
                // Device info is added last, so any key it shares with fcmToken or platform
                // overwrites that value.
                params.putAll(DeviceFingerprint.deviceInfo(app));
                return params;
            }
        };
        // Caching is off so each upload really reaches the backend.
        request.setShouldCache(false);
        CalbeTiaApplication.requestQueue(app).add(request);
    }

    /** The app icon cut to a circle, or null. */
    public static Bitmap circularIcon(Context context) {
        Bitmap icon = loadNotificationIcon(context);
        if (icon == null) {
            return null;
        }
        // Uses the shorter side so the circle fits inside the icon; with the 128 px icon this is
        // 128 and the radius is 64.
        int size = Math.min(icon.getWidth(), icon.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader maps the icon from the top-left, so a non-square icon is cropped to its
        // top-left square; CLAMP repeats edge pixels outside the bitmap.
        paint.setShader(new BitmapShader(icon, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return out;
    }

    /** The app icon as a 128 px bitmap, or null. */
    public static Bitmap loadNotificationIcon(Context context) {
        try {
            // getApplicationIcon can throw when the package is not found; the catch turns any such
            // failure into null.
            Drawable drawable = context.getPackageManager().getApplicationIcon(context.getPackageName());
            Bitmap bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Bounds must be set before draw, or the drawable has empty bounds and paints nothing;
            // this also scales any icon to 128 by 128.
            drawable.setBounds(0, 0, 128, 128);
            drawable.draw(canvas);
            return bitmap;
        } catch (Throwable t) {
            Log.w(TAG, "icon", t);
            return null;
        }
    }
}
