package app.sync;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import c8.j_2;
import c8.v_2;
import c8.w_2;

import com.android.volley.Response;
import com.calbetia.roleplay.launcher.MainActivity;
import com.calbetia.roleplay.launcher.SplashActivity;
import com.calbetia.roleplay.launcher.UpdateService;
import com.calbetia.roleplay.launcher.UserSession;
import com.google.android.gms.internal.measurement.pf;
import com.google.firebase.messaging.FirebaseMessaging;

import g5.g_2;
import g5.q_2;

import g8.m_2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import app.launcher.callbacks.ProceedAction;

import app.game.GameInstaller;
import app.game.GameIntegrity;
import app.game.IntegrityResult;
import app.game.PackageReadyStore;
import app.game.UpdateCallback;

import app.fragments.SettingsFragment;

import org.json.JSONObject;

import s3.i_2;
import s3.l_2;

import z3.f_2;
import z3.h;

/** Shared callback object; {@link #kind} selects which body each callback method runs. */
public final class CallbackDispatcher implements g5.a_2, g_2, g5.e_2, UpdateCallback, Response.Listener, a4.b_2, f_2 {
   /**
    * Which fields hold what depends on kind. apply uses 11, 12 and default; onIntegrityResult uses
    * 8 and default; g uses 0, 2 and default; onResponse uses 6 and default. onComplete, b, c and i
    * ignore kind.
    */
   public final int kind;
   public final Object first;
   public final Object second;
   public final Object third;

   public CallbackDispatcher(Object first, Object second, Object third, int kind) {
      this.kind = kind;
      this.first = first;
      this.second = second;
      this.third = third;
   }

   @Override
   public void onComplete() {
      Activity activity = (MainActivity) this.first;
      Handler handler = (Handler) this.second;
      androidx.fragment.app.d_2 pending = (androidx.fragment.app.d_2) this.third;
      ArrayList instances = MainActivity.instances;
      // The queued copy is removed before pending runs here, so the handler does not run it a
      // second time. Once the activity is finishing, pending is dropped.
      handler.removeCallbacks(pending);
      if (!activity.isFinishing()) {
         pending.run();
      }
   }

   @Override
   public Object apply(Object arg) {
      // arg is a SQLiteDatabase for kind 11 and a Cursor for kind 12 and the default kind.
      int kind = this.kind;
      v3.c_2 cacheFull = v3.c_2.CACHE_FULL;
      Object third = this.third;
      Object second = this.second;
      h store = (h) this.first;
      switch (kind) {
         case 11: {
            s3.h event = (s3.h) second;
            l_2 encodedPayload = event.c;
            String transportName = event.a;
            i_2 transportContext = (i_2) third;
            SQLiteDatabase database = (SQLiteDatabase) arg;
            Integer zero = 0;
            // Store size is page_count × page_size, for example 1000 pages × 4096 bytes =
            // 4,096,000 bytes. At or above config.a the event is not written: one cache-full drop
            // is recorded for the transport name, and -1 is returned.
            long pageCount = store.a().compileStatement("PRAGMA page_count").simpleQueryForLong();
            long storageBytes = store.a().compileStatement("PRAGMA page_size").simpleQueryForLong() * pageCount;
            z3.a_2 config = store.n;
            Long result;
            if (storageBytes >= config.a) {
               store.q(1L, cacheFull, transportName);
               result = -1L;
            } else {
               // An existing transport_contexts row is reused. A new row starts with
               // next_request_ms 0. Its extras column is written as Base64 (flag 0) only when
               // extras is non-null.
               Long existingContextId = h.f(database, transportContext);
               long contextId;
               if (existingContextId != null) {
                  contextId = existingContextId;
               } else {
                  ContentValues contextValues = new ContentValues();
                  contextValues.put("backend_name", transportContext.a);
                  contextValues.put("priority", Integer.valueOf(c4.a_2.a(transportContext.c)));
                  contextValues.put("next_request_ms", zero);
                  byte[] extras = transportContext.b;
                  if (extras != null) {
                     contextValues.put("extras", Base64.encodeToString(extras, 0));
                  }
                  contextId = database.insert("transport_contexts", null, contextValues);
               }
               int maxChunkSize = config.e;
               byte[] payloadBytes = encodedPayload.b;
               boolean inline;
               // A payload of at most maxChunkSize bytes goes inline in the events row. A larger
               // one leaves events.payload as an empty blob and is written to event_payloads.
               if (payloadBytes.length <= maxChunkSize) {
                  inline = true;
               } else {
                  inline = false;
               }
               ContentValues eventValues = new ContentValues();
               eventValues.put("context_id", Long.valueOf(contextId));
               eventValues.put("transport_name", transportName);
               eventValues.put("timestamp_ms", Long.valueOf(event.d));
               eventValues.put("uptime_ms", Long.valueOf(event.e));
               eventValues.put("payload_encoding", encodedPayload.a.a);
               eventValues.put("code", event.b);
               eventValues.put("num_attempts", zero);
               eventValues.put("inline", Boolean.valueOf(inline));
               eventValues.put("payload", inline ? payloadBytes : new byte[0]);
               eventValues.put("product_id", event.g);
               eventValues.put("pseudonymous_id", event.h);
               eventValues.put("experiment_ids_clear_blob", event.i);
               eventValues.put("experiment_ids_encrypted_blob", event.j);
               // The events row must be inserted first, because its id is the event_id of every
               // chunk and metadata row below.
               long eventId = database.insert("events", null, eventValues);
               if (!inline) {
                  // Large payloads are stored in numbered chunks.
                  int chunkCount = (int) Math.ceil((double) payloadBytes.length / maxChunkSize);
                  for (int seq = 1; seq <= chunkCount; seq++) {
                     byte[] chunk = Arrays.copyOfRange(payloadBytes, (seq - 1) * maxChunkSize, Math.min(seq * maxChunkSize, payloadBytes.length));
                     ContentValues chunkValues = new ContentValues();
                     chunkValues.put("event_id", Long.valueOf(eventId));
                     chunkValues.put("sequence_num", Integer.valueOf(seq));
                     chunkValues.put("bytes", chunk);
                     database.insert("event_payloads", null, chunkValues);
                  }
               }
               // Each entry of event.f becomes one event_metadata row. An empty map writes none.
               for (Iterator iterator = Collections.unmodifiableMap(event.f).entrySet().iterator(); iterator.hasNext();) {
                  Map.Entry entry = (Map.Entry) iterator.next();
                  ContentValues metadataValues = new ContentValues();
                  metadataValues.put("event_id", Long.valueOf(eventId));
                  metadataValues.put("name", (String) entry.getKey());
                  metadataValues.put("value", (String) entry.getValue());
                  database.insert("event_metadata", null, metadataValues);
               }
               result = eventId;
            }
            // The new events row id, or -1 when the store was full.
            return result;
         }
         case 12: {
            ArrayList events = (ArrayList) second;
            i_2 transportContext = (i_2) third;
            Cursor cursor = (Cursor) arg;
            // Column indexes follow the events columns written by kind 11: 0 id, 1 transport_name,
            // 2 timestamp_ms, 3 uptime_ms, 4 payload_encoding, 5 payload, 6 code, 7 inline, 8
            // product_id, 9 pseudonymous_id, 10 and 11 the experiment blobs.
            while (cursor.moveToNext()) {
               long eventId = cursor.getLong(0);
               int inline = cursor.getInt(7) != 0 ? 1 : 0;
               pf builder = new pf();
               builder.f = new HashMap<>();
               String transportName = cursor.getString(1);
               // A null transport name throws and ends the whole read, not just this row.
               if (transportName == null) {
                  throw new NullPointerException("Null transportName");
               }
               builder.a = transportName;
               builder.d = cursor.getLong(2);
               builder.e = cursor.getLong(3);
               if (inline != 0) {
                  String encodingName = cursor.getString(4);
                  // A null encoding falls back to h.p.
                  p3.c_2 encoding = encodingName == null ? h.p : new p3.c_2(encodingName);
                  byte[] payloadBytes = cursor.getBlob(5);
                  builder.c = new l_2(encoding, payloadBytes);
               } else {
                  String encodingName = cursor.getString(4);
                  p3.c_2 encoding = encodingName == null ? h.p : new p3.c_2(encodingName);
                  // Ordering by sequence_num restores the original byte order. The first pass sums
                  // the lengths and the second copies: chunks of 1000, 1000 and 500 fill a
                  // 2500-byte array at offsets 0, 1000 and 2000. The chunk cursor is closed even
                  // if a read throws.
                  Cursor chunkCursor = store.a()
                        .query("event_payloads", new String[]{"bytes"}, "event_id = ?",
                        new String[]{String.valueOf(eventId)}, null, null, "sequence_num");
                  byte[] fullPayload;
                  try {
                     ArrayList chunks = new ArrayList<>();
                     int totalLength = 0;
                     while (chunkCursor.moveToNext()) {
                        byte[] chunk = chunkCursor.getBlob(0);
                        chunks.add(chunk);
                        totalLength += chunk.length;
                     }
                     fullPayload = new byte[totalLength];
                     int offset = 0;
                     for (int i = 0; i < chunks.size(); i++) {
                        byte[] chunk = (byte[]) chunks.get(i);
                        System.arraycopy(chunk, 0, fullPayload, offset, chunk.length);
                        offset += chunk.length;
                     }
                  } finally {
                     chunkCursor.close();
                  }
                  builder.c = new l_2(encoding, fullPayload);
               }
               // Null columns leave the builder field unset rather than writing a default.
               if (!cursor.isNull(6)) {
                  builder.b = cursor.getInt(6);
               }
               if (!cursor.isNull(8)) {
                  builder.g = cursor.getInt(8);
               }
               if (!cursor.isNull(9)) {
                  builder.h = cursor.getString(9);
               }
               if (!cursor.isNull(10)) {
                  builder.i = cursor.getBlob(10);
               }
               if (!cursor.isNull(11)) {
                  builder.j = cursor.getBlob(11);
               }
               s3.h event = builder.b();
               // Results are appended to the caller's list, and the method returns null.
               events.add(new z3.b_2(eventId, transportContext, event));
            }
            return null;
         }
         default: {
            // Each row is (transport name, reason code, count). Codes 1 to 6 map to named reasons.
            // 0 and any unknown code become REASON_UNKNOWN, and an unknown code is also logged.
            HashMap droppedByTransport = (HashMap) second;
            v_2 metricsBuilder = (v_2) third;
            ArrayList logSourceMetrics = (ArrayList) metricsBuilder.n;
            Cursor cursor = (Cursor) arg;
            while (cursor.moveToNext()) {
               String transportName = cursor.getString(0);
               int reasonCode = cursor.getInt(1);
               v3.c_2 reason = v3.c_2.REASON_UNKNOWN;
               if (reasonCode != 0) {
                  if (reasonCode == 1) {
                     reason = v3.c_2.MESSAGE_TOO_OLD;
                  } else if (reasonCode == 2) {
                     reason = cacheFull;
                  } else if (reasonCode == 3) {
                     reason = v3.c_2.PAYLOAD_TOO_BIG;
                  } else if (reasonCode == 4) {
                     reason = v3.c_2.MAX_RETRIES_REACHED;
                  } else if (reasonCode == 5) {
                     reason = v3.c_2.INVALID_PAYLOD;
                  } else if (reasonCode == 6) {
                     reason = v3.c_2.SERVER_ERROR;
                  } else {
                     ia.d_2.m("SQLiteEventStore",
                           "%n is not valid. No matched LogEventDropped-Reason found. Treated it as REASON_UNKNOWN",
                           reasonCode);
                  }
               }
               long droppedCount = cursor.getLong(2);
               // Rows are grouped per transport name, and a list is created the first time a name
               // is seen.
               if (!droppedByTransport.containsKey(transportName)) {
                  droppedByTransport.put(transportName, new ArrayList<>());
               }
               ((List) droppedByTransport.get(transportName)).add(new v3.d_2(droppedCount, reason));
            }
            // One entry per transport. The order follows HashMap iteration, so it is not stable
            // between calls.
            for (Map.Entry entry : (Set<Map.Entry>) droppedByTransport.entrySet()) {
               int builderDefault = v3.e_2.c;
               new ArrayList<>();
               String transportName = (String) entry.getKey();
               List droppedCounts = Collections.unmodifiableList((List) entry.getValue());
               logSourceMetrics.add(new v3.e_2(transportName, droppedCounts));
            }
            long now = store.l.c();
            SQLiteDatabase database = store.a();
            // The metrics window runs from the stored last_metrics_upload_ms to now, and that
            // value is read inside a transaction.
            database.beginTransaction();
            v3.g_2 globalMetrics;
            try {
               Cursor stateCursor = database.rawQuery("SELECT last_metrics_upload_ms FROM global_log_event_state LIMIT 1",
                     new String[0]);
               try {
                  stateCursor.moveToNext();
                  long lastUploadMs = stateCursor.getLong(0);
                  globalMetrics = new v3.g_2(lastUploadMs, now);
               } finally {
                  stateCursor.close();
               }
               database.setTransactionSuccessful();
            } finally {
               database.endTransaction();
            }
            metricsBuilder.m = globalMetrics;
            // Current size is compared against the maximum from the static z3.a_2.f, not the
            // store.n limit used in kind 11.
            long pageCount = store.a().compileStatement("PRAGMA page_count").simpleQueryForLong();
            long storageBytes = store.a().compileStatement("PRAGMA page_size").simpleQueryForLong() * pageCount;
            long maxStorageBytes = z3.a_2.f.a;
            v3.f_2 storageMetrics = new v3.f_2(storageBytes, maxStorageBytes);
            metricsBuilder.o = new v3.b_2(storageMetrics);
            metricsBuilder.l = (String) store.o.get();
            return new v3.a_2((v3.g_2) metricsBuilder.m, Collections.unmodifiableList(logSourceMetrics), (v3.b_2) metricsBuilder.o, (String) metricsBuilder.l);
         }
      }
   }

   @Override
   public Object b() {
      x3.a_2 scheduler = (x3.a_2) this.first;
      i_2 transportContext = (i_2) this.second;
      s3.h event = (s3.h) this.third;
      h store = (h) scheduler.d;
      p3.d_2 priority = transportContext.c;
      String eventName = event.a;
      String backendName = transportContext.a;
      // The tag is "TRuntime.SQLiteEventStore". The isLoggable check at DEBUG (3) skips building
      // the message when it would be discarded.
      String tag = "TRuntime.".concat("SQLiteEventStore");
      if (Log.isLoggable(tag, 3)) {
         Log.d(tag, "Storing event with priority=" + priority + ", name=" + eventName + " for destination " + backendName);
      }
      // The event is written through kind 11 before scheduler.a.p is called, so the write has
      // returned before that call.
      store.h(new CallbackDispatcher(store, event, transportContext, 11));
      scheduler.a.p(transportContext, 1, false);
      return null;
   }

   @Override
   public void c(Object obj) {
      v_2 subscriptionsHandler = (v_2) this.first;
      g5.h activeFetchTask = (g5.h) this.second;
      y6.c_2 subscriber = (y6.c_2) this.third;
      try {
         // A null active result publishes nothing. An f8.d_2 is logged and swallowed so the
         // subscriber stays registered.
         g8.f_2 activeConfigs = (g8.f_2) activeFetchTask.h();
         if (activeConfigs != null) {
            j8.d_2 rolloutsState = ((h8.a_2) subscriptionsHandler.m).p(activeConfigs);
            ((Executor) subscriptionsHandler.n).execute(new h8.b_2(subscriber, rolloutsState, 1));
            return;
         }
         return;
      } catch (f8.d_2 e) {
         Log.w("FirebaseRemoteConfig",
               "Exception publishing RolloutsState to subscriber. Continuing to listen for changes.", e);
         return;
      }
   }

   public void onIntegrityResult(IntegrityResult result) {
      switch (kind) {
         case 8: {
            Dialog dialog = (Dialog) this.first;
            Activity activity = (Activity) this.second;
            Runnable onVerified = (Runnable) this.third;
            // verifying is cleared first, before the finishing check, so it is reset on every
            // path. Exceptions from dismissing the dialog are ignored.
            GameIntegrity.verifying = false;
            try {
               if (dialog.isShowing()) {
                  dialog.dismiss();
               }
            } catch (Exception e) {}
            if (!activity.isFinishing()) {
               int status = result.status;
               if (status == 1) {
                  // Status 1 marks the pending marker ready only when it is non-empty, ignores any
                  // failure doing so, and then continues.
                  String marker = GameIntegrity.pendingMarker;
                  if (marker != null && !marker.isEmpty()) {
                     try {
                        PackageReadyStore.markReady(marker);
                     } catch (Throwable e) {}
                  }
                  onVerified.run();
               } else if (status == 2) {
                  GameIntegrity.recordResult(result);
                  try {
                     PackageReadyStore.clear();
                  } catch (Throwable e) {}
                  // While UpdateService is running, a short toast (0) is shown instead of starting
                  // a second download.
                  if (UpdateService.isRunning()) {
                     Toast.makeText(activity,
                           "\u062f\u0627\u06af\u0631\u062a\u0646\u06cc \u0641\u0627\u06cc\u0644\u06d5\u06a9\u0627\u0646 \u0628\u06d5\u0631\u062f\u06d5\u0648\u0627\u0645\u06d5 \u2014 \u0686\u0627\u0648\u06d5\u0695\u0648\u0627\u0646 \u0628\u06d5",
                           0).show();
                  } else {
                     Log.i("GameIntegrity",
                           "START gate \u2192 sync download bad=" + result.badFiles.size() + " msg=" + (String) result.message);
                     GameInstaller.startDownload(activity, false);
                  }
               } else if (status == 4) {
                  // Deep verification failed to run; fall back to a size-only check.
                  Log.w("GameIntegrity", "deep verify ERROR (" + (String) result.message + "), retrying size-only");
                  // The size-only result is handled like the deep one: 1 continues, 2 re-downloads
                  // and 3 shows the mismatch. Any other status shows a long toast (1).
                  IntegrityResult sizeResult = GameIntegrity.verifySizeOnly(activity.getApplicationContext());
                  int sizeStatus = sizeResult.status;
                  if (sizeStatus == 1) {
                     onVerified.run();
                  } else if (sizeStatus == 2) {
                     GameIntegrity.recordResult(sizeResult);
                     PackageReadyStore.clear();
                     GameInstaller.startDownload(activity, false);
                  } else if (sizeStatus == 3) {
                     GameIntegrity.recordResult(sizeResult);
                     GameIntegrity.showMismatchDialog(activity, sizeResult);
                  } else {
                     Toast.makeText(activity, "Could not verify game files. Retry \u2014 server may be busy.", 1)
                           .show();
                  }
               } else {
                  // Status 3 and any other unhandled status are recorded and shown as a mismatch.
                  GameIntegrity.recordResult(result);
                  GameIntegrity.showMismatchDialog(activity, result);
               }
            }
            return;
         }
         default: {
            Dialog dialog = (Dialog) this.first;
            Activity activity = (SplashActivity) this.second;
            ProceedAction proceed = (ProceedAction) this.third;
            GameIntegrity.verifying = false;
            try {
               if (dialog.isShowing()) {
                  dialog.dismiss();
               }
            } catch (Exception e) {}
            if (!activity.isFinishing()) {
               int status = result.status;
               // Every status except 2 and 3, including 4, lets entry proceed. 2 and 3 still
               // proceed when the core is installed.
               if (status != 3 && status != 2) {
                  proceed.run();
               } else if (GameInstaller.isCoreInstalled()) {
                  Log.w("GameIntegrity", "gateAppEntry drift but core installed \u2014 allow entry");
                  proceed.run();
               } else {
                  GameIntegrity.showMismatchDialog(activity, result);
               }
            }
            return;
         }
      }
   }

   @Override
   public Object g(g5.h task) {
      switch (kind) {
         case 0: {
            g5.i_2 taskCompletionSource = (g5.i_2) this.first;
            AtomicBoolean cancelledOnce = (AtomicBoolean) this.second;
            e8.c_2 cancellationSource = (e8.c_2) this.third;
            // Success and exception are passed to the combined task. A cancellation only sets the
            // flag the first time; the second one cancels the combined task.
            if (task.j()) {
               taskCompletionSource.d(task.h());
            } else if (task.g() != null) {
               taskCompletionSource.c(task.g());
            } else if (cancelledOnce.getAndSet(true)) {
               ((q_2) ((b3.a_2) cancellationSource.k).l).n(null);
            }
            return com.bumptech.glide.d_2.m(null);
         }
         case 2: {
            f8.b_2 remoteConfig = (f8.b_2) this.first;
            g5.h activeFetchTask = (g5.h) this.second;
            g5.h currentFetchTask = (g5.h) this.third;
            q_2 result;
            // Nothing is activated, and false is returned, when the active task has no result or
            // its c equals the current fetch's c.
            if (activeFetchTask.j() && activeFetchTask.h() != null) {
               g8.f_2 activeConfigs = (g8.f_2) activeFetchTask.h();
               if (currentFetchTask.j()) {
                  g8.f_2 currentConfigs = (g8.f_2) currentFetchTask.h();
                  if (currentConfigs != null && activeConfigs.c.equals(currentConfigs.c)) {
                     return com.bumptech.glide.d_2.m(Boolean.FALSE);
                  }
               }
               g8.d_2 configsHandler = remoteConfig.d;
               Executor executor = configsHandler.a;
               result = com.bumptech.glide.d_2.e(executor, new c8.h(configsHandler, 2, activeConfigs))
                     .k(executor, new androidx.fragment.app.e_2(configsHandler, 4, activeConfigs)).e(remoteConfig.b, new f8.a_2(remoteConfig));
            } else {
               result = com.bumptech.glide.d_2.m(Boolean.FALSE);
            }
            return result;
         }
         default: {
            m_2 realtimeClient = (m_2) this.first;
            g5.h authTokenTask = (g5.h) this.second;
            g5.h installationIdTask = (g5.h) this.third;
            q_2 result;
            // Both the auth token task and the installation ID task must succeed. Each failure
            // carries that task's exception.
            if (!authTokenTask.j()) {
               result = com.bumptech.glide.d_2.l(new f8.c_2("Firebase Installations failed to get installation auth token for config update listener connection.",
                     authTokenTask.g()));
            } else if (!installationIdTask.j()) {
               result = com.bumptech.glide.d_2.l(new f8.c_2("Firebase Installations failed to get installation ID for config update listener connection.",
                     installationIdTask.g()));
            } else {
               HttpURLConnection urlConnection;
               try {
                  URL url;
                  try {
                     url = new URL(realtimeClient.c(realtimeClient.n));
                  } catch (MalformedURLException e) {
                     Log.e("FirebaseRemoteConfig", "URL is malformed");
                     url = null;
                  }
                  urlConnection = (HttpURLConnection) url.openConnection();
                  String authToken = ((x7.a_2) authTokenTask.h()).a;
                  realtimeClient.i(urlConnection, (String) installationIdTask.h(), authToken);
               } catch (IOException e) {
                  // An IOException becomes a failed task instead of being thrown.
                  return com.bumptech.glide.d_2.l(new f8.c_2("Failed to open HTTP stream connection", e));
               }
               result = com.bumptech.glide.d_2.m(urlConnection);
            }
            return result;
         }
      }
   }

   @Override
   public q_2 i(Object obj) {
      FirebaseMessaging messaging = (FirebaseMessaging) this.first;
      String senderId = (String) this.second;
      w_2 cachedToken = (w_2) this.third;
      String token = (String) obj;
      e8.c_2 store = FirebaseMessaging.c(messaging.b);
      o6.g_2 app = messaging.a;
      app.a();
      // The key prefix is empty for the "[DEFAULT]" app and app.d() otherwise, giving keys like
      // "|T|<senderId>|*".
      String appPrefix = "[DEFAULT]".equals(app.b) ? "" : app.d();
      String appVersion = messaging.h_2.a();
      synchronized (store) {
         String encodedToken = w_2.a(System.currentTimeMillis(), token, appVersion);
         if (encodedToken != null) {
            SharedPreferences.Editor editor = ((SharedPreferences) store.k).edit();
            editor.putString(appPrefix + "|T|" + senderId + "|*", encodedToken);
            // commit writes synchronously while the store lock is held. A null encoded token
            // leaves the stored value unchanged.
            editor.commit();
         }
      }
      // The NEW_TOKEN broadcast goes out only for the "[DEFAULT]" app, and only when there is no
      // cached token or the token has changed.
      if (cachedToken == null || !token.equals(cachedToken.a)) {
         o6.g_2 defaultApp = messaging.a;
         defaultApp.a();
         if ("[DEFAULT]".equals(defaultApp.b)) {
            if (Log.isLoggable("FirebaseMessaging", 3)) {
               defaultApp.a();
               Log.d("FirebaseMessaging", "Invoking onNewToken for app: " + defaultApp.b);
            }
            Intent intent = new Intent("com.google.firebase.messaging.NEW_TOKEN");
            intent.putExtra("token", token);
            new j_2(messaging.b).b(intent);
         }
      }
      return com.bumptech.glide.d_2.m(token);
   }

   @Override
   public void onResponse(Object response) {
      switch (kind) {
         case 6: {
            SettingsFragment fragment = (SettingsFragment) this.first;
            UserSession session = (UserSession) this.second;
            String newPassword = (String) this.third;
            String body = (String) response;
            // The button is re-enabled before parsing, so it comes back on the success, error and
            // exception paths alike.
            fragment.savePasswordButton.setEnabled(true);
            try {
               // The body is trimmed before parsing. A missing "success" counts as failure, and a
               // missing "error" falls back to the fixed message.
               JSONObject res = new JSONObject(body.trim());
               if (!res.optBoolean("success", false)) {
                  fragment.showProfileStatus(res.optString("error",
                        "\u067e\u0627\u0634\u06d5\u06a9\u06d5\u0648\u062a \u0633\u06d5\u0631\u06a9\u06d5\u0648\u062a\u0648\u0648 \u0646\u06d5\u0628\u0648\u0648"),
                        false);
               } else {
                  // The new password is saved under the current username. Each of the three inputs
                  // is cleared only if it exists.
                  session.saveLoginCredentials(session.getUsername(), newPassword);
                  TextView currentInput = fragment.currentPasswordInput;
                  if (currentInput != null) {
                     currentInput.setText("");
                  }
                  TextView newInput = fragment.newPasswordInput;
                  if (newInput != null) {
                     newInput.setText("");
                  }
                  TextView confirmInput = fragment.confirmPasswordInput;
                  if (confirmInput != null) {
                     confirmInput.setText("");
                  }
                  fragment.showProfileStatus("\u0648\u0634\u06d5\u06cc \u0646\u0647\u06ce\u0646\u06cc \u067e\u0627\u0634\u06d5\u06a9\u06d5\u0648\u062a \u06a9\u0631\u0627",
                        true);
                  Toast.makeText(fragment.g(),
                        "\u0648\u0634\u06d5\u06cc \u0646\u0647\u06ce\u0646\u06cc \u0646\u0648\u06ce\u06a9\u0631\u0627\u06cc\u06d5\u0648\u06d5",
                        0).show();
               }
            } catch (Exception e) {
               fragment.showProfileStatus("\u0648\u06d5\u06b5\u0627\u0645\u06cc \u0633\u06ce\u0631\u06a4\u06d5\u0631 \u0647\u06d5\u06b5\u06d5\u06cc\u06d5",
                     false);
            }
            return;
         }
         default: {
            SharedPreferences prefs = (SharedPreferences) this.first;
            String token = (String) this.second;
            String auth = (String) this.third;
            // A null auth is stored as "". apply writes asynchronously.
            prefs.edit().putString("last_uploaded", token).putString("last_auth", auth == null ? "" : auth).apply();
            Log.i("FcmRegistrar", "FCM token uploaded");
            return;
         }
      }
   }
}
