package app.game;

import com.android.volley.Response;
import com.android.volley.VolleyError;

// Success and error both report back to the owner with the stored values.
public final class ResultForwarder implements Response.Listener, Response.ErrorListener {
    /**
     * The owner receives firstArg and secondArg, in that order, on success and on error.
     */
    public final ForceCrashWatcher owner;
    public final String firstArg;
    public final String secondArg;

    public ResultForwarder(ForceCrashWatcher owner, String firstArg, String secondArg) {
        this.owner = owner;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        String crashToken = this.firstArg;
        String token = this.secondArg;
        owner.recordCrash(crashToken, token);
    }

    @Override
    public void onResponse(Object response) {
        // Casting fails with ClassCastException for a non-String response; the body itself is
        // never used.
        String ignored = (String) response;
        String crashToken = this.firstArg;
        String token = this.secondArg;
        owner.recordCrash(crashToken, token);
    }
}
