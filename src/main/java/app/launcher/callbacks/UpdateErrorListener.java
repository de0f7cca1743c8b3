/*
 * Turns any failure of the launcher config request into a failed game download. One of two user
 * messages is chosen by whether the device reports a network: with a network the server is blamed,
 * and without one the connection is blamed.
 */
package app.launcher.callbacks;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calbetia.roleplay.launcher.UpdateService;

import app.game.GameJoinUtils;

public final class UpdateErrorListener implements Response.ErrorListener {
    public final UpdateService service;

    public UpdateErrorListener(UpdateService service) {
        this.service = service;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        UpdateService service = this.service;
        // A null error is logged as "unknown" instead of throwing.
        Log.d("Dev Rowan", "error ".concat(volleyError != null ? String.valueOf(volleyError) : "unknown"));
        if (GameJoinUtils.isNetworkAvailable(service)) {
            service.failGameDownload("سێرڤەر وەڵام نادات — دووبارە هەوڵ بدە");
        } else {
            service.failGameDownload("کێشەی پەیوەندی هەیە — دووبارە هەوڵ بدە");
        }
    }
}
