package app.sync;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import g5.h;

/** Runs a callback either as a task continuation or when a Volley request fails. */
public final class FallbackErrorListener
    implements g5.a_2, Response.ErrorListener {

  // ── fields ──────────────────────────────────────────────────────────────
  public final Runnable callback;

  // ── constructor ─────────────────────────────────────────────────────────
  public FallbackErrorListener(Runnable callback) {
    this.callback = callback;
  }

  @Override
  public Object g(h task) {
    callback.run();
    return com.bumptech.glide.d_2.m(null);
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    Log.w("LobbySkinSync", "character fetch failed", error);
    // Unlike g, a null callback is skipped here.
    if (callback != null) callback.run();
  }
}
