package app.sync;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Runs a callback either as a task continuation or when a Volley request fails. */
public final class FallbackErrorListener
    implements Continuation<Object, Task<Object>>, Response.ErrorListener {

  // ── fields ──────────────────────────────────────────────────────────────
  public final Runnable callback;

  // ── constructor ─────────────────────────────────────────────────────────
  public FallbackErrorListener(Runnable callback) {
    this.callback = callback;
  }

  @Override
  public Task<Object> then(Task<Object> task) {
    callback.run();
    return Tasks.forResult(null);
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    Log.w("LobbySkinSync", "character fetch failed", error);
    // Unlike then, a null callback is skipped here.
    if (callback != null) callback.run();
  }
}
