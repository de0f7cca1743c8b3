/*
 * Receives the launcher config response as a string. It queues that string and this listener on
 * the update service's downloadExecutor, so the handling runs there rather than on the thread
 * Volley delivers on.
 */
package app.launcher.callbacks;

import com.android.volley.Response;
import com.calbetia.roleplay.launcher.UpdateService;

public final class ConfigResponseListener implements Response.Listener {
    public final UpdateService service;

    public ConfigResponseListener(UpdateService service) {
        this.service = service;
    }

    @Override
    public final void onResponse(Object obj) {
        String string = (String) obj;
        this.service.downloadExecutor.execute(new androidx.fragment.app.d_2(this, 13, string));
    }
}
