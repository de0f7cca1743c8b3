/*
 * Routes several unrelated callbacks through one object whose constructor packs three untyped
 * values and an int selector. Each interface method casts first, second and third to the types its
 * branch expects, so the kind and the argument order chosen by the creator must match. then
 * forwards a task's outcome into a shared TaskCompletionSource, as TaskJoiner does with kind 0.
 * onComplete(StaggeredAnchorInfo) dismisses a dialog, clears GameIntegrity.verifying and branches
 * on startCoordinate, while onResponse handles a password-change reply or records an uploaded
 * token.
 */
package app.sync;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.calbetia.roleplay.launcher.MainActivity;
import com.calbetia.roleplay.launcher.SplashActivity;
import com.calbetia.roleplay.launcher.UpdateService;
import com.calbetia.roleplay.launcher.UserSession;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.atomic.AtomicBoolean;

import app.game.GameJoinUtils;
import app.game.OnVerifyCompleteListener;
import app.game.GameIntegrity;
import app.game.PackageReadyStore;
import app.game.StaggeredAnchorInfo;
import app.game.UpdateCallback;

import app.fragments.SettingsFragment;

import org.json.JSONObject;

/** Shared callback object; {@link #kind} selects which body each callback method runs. */
public final class CallbackDispatcher implements Continuation, UpdateCallback, Response.Listener, OnVerifyCompleteListener {
   /**
    * Which fields hold what depends on kind. onComplete(StaggeredAnchorInfo) uses 8 and default;
    * onResponse uses 6 and default; then is kind 0's. onComplete() ignores kind.
    */
   public final int kind;
   /**
    * Their types are fixed only by the casts in whichever method runs, so a wrong order throws
    * ClassCastException when the callback fires, not at construction.
    */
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
      // The slots are read as MainActivity, Handler and Runnable whatever kind holds.
      Activity activity = (MainActivity) this.first;
      Handler handler = (Handler) this.second;
      Runnable pending = (Runnable) this.third;
      // Removing any posted copy first means the runnable runs at most once through this path, and
      // not at all when the activity is finishing.
      handler.removeCallbacks(pending);
      if (!activity.isFinishing()) {
         pending.run();
      }
   }

   @Override
   public Object then(Task task) {
      TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.first;
      AtomicBoolean cancelledOnce = (AtomicBoolean) this.second;
      CancellationTokenSource cancellationSource = (CancellationTokenSource) this.third;
      // Only the first outcome sticks: trySetResult and trySetException have no effect once the
      // source is complete, so when two tasks share this dispatcher the earlier one wins.
      if (task.isSuccessful()) {
         taskCompletionSource.trySetResult(task.getResult());
      } else if (task.getException() != null) {
         taskCompletionSource.trySetException(task.getException());
      } else if (cancelledOnce.getAndSet(true)) {
         cancellationSource.cancel();
      }
      // The returned task is already complete; callers read the combined outcome from the
      // completion source, not from this value.
      return Tasks.forResult(null);
   }

   @Override
   public void onComplete(StaggeredAnchorInfo result) {
      switch (kind) {
         case 8: {
            Dialog dialog = (Dialog) this.first;
            Activity activity = (Activity) this.second;
            Runnable onVerified = (Runnable) this.third;
            // Cleared before anything else, so it is reset even when the activity is finishing and
            // no branch runs.
            GameIntegrity.verifying = false;
            try {
               // dismiss can throw when the dialog's window is gone; the error is swallowed so the
               // result is still handled.
               if (dialog.isShowing()) {
                  dialog.dismiss();
               }
            } catch (Exception e) {}
            if (!activity.isFinishing()) {
               int status = result.startCoordinate;
               // Status 1 runs the continuation, 2 clears the ready markers and starts a download,
               // 4 retries through verify, and any other value records the result and shows the
               // tamper dialog.
               if (status == 1) {
                  String marker = GameIntegrity.manifestGeneratedAt;
                  // A null or empty marker only skips markReady; onVerified still runs.
                  if (marker != null && !marker.isEmpty()) {
                     try {
                        PackageReadyStore.markReady(marker);
                     } catch (Throwable e) {}
                  }
                  onVerified.run();
               } else if (status == 2) {
                  GameIntegrity.recordResult(result);
                  try {
                     PackageReadyStore.clearAll();
                  } catch (Throwable e) {}
                  // When a download is already active, only a toast is shown and no second
                  // download is started.
                  if (UpdateService.isDownloadActive()) {
                     Toast.makeText(activity,
                           "\u062f\u0627\u06af\u0631\u062a\u0646\u06cc \u0641\u0627\u06cc\u0644\u06d5\u06a9\u0627\u0646 \u0628\u06d5\u0631\u062f\u06d5\u0648\u0627\u0645\u06d5 \u2014 \u0686\u0627\u0648\u06d5\u0695\u0648\u0627\u0646 \u0628\u06d5",
                           0).show();
                  } else {
                     Log.i("GameIntegrity",
                           "START gate \u2192 sync download bad=" + result.views.size() + " msg=" + result.layoutManager);
                     GameJoinUtils.startGameDownload(activity, false);
                  }
               } else if (status == 4) {
                  // Deep verification failed to run; fall back to a size-only check.
                  Log.w("GameIntegrity", "deep verify ERROR (" + result.layoutManager + "), retrying size-only");
                  // This call is synchronous on the callback thread; its status is handled like
                  // the outer one, except that success does not mark the package ready and an
                  // unexpected status shows a retry toast.
                  StaggeredAnchorInfo sizeResult = GameIntegrity.verify(activity.getApplicationContext());
                  int sizeStatus = sizeResult.startCoordinate;
                  if (sizeStatus == 1) {
                     onVerified.run();
                  } else if (sizeStatus == 2) {
                     GameIntegrity.recordResult(sizeResult);
                     PackageReadyStore.clearAll();
                     GameJoinUtils.startGameDownload(activity, false);
                  } else if (sizeStatus == 3) {
                     GameIntegrity.recordResult(sizeResult);
                     GameIntegrity.showTamperDialog(activity, sizeResult);
                  } else {
                     Toast.makeText(activity, "Could not verify game files. Retry \u2014 server may be busy.", 1)
                           .show();
                  }
               } else {
                  GameIntegrity.recordResult(result);
                  GameIntegrity.showTamperDialog(activity, result);
               }
            }
            return;
         }
         default: {
            Dialog dialog = (Dialog) this.first;
            Activity activity = (SplashActivity) this.second;
            Runnable proceed = (Runnable) this.third;
            GameIntegrity.verifying = false;
            try {
               if (dialog.isShowing()) {
                  dialog.dismiss();
               }
            } catch (Exception e) {}
            if (!activity.isFinishing()) {
               int status = result.startCoordinate;
               // Any status other than 2 or 3, including 4, lets entry proceed. For 2 or 3, entry
               // is still allowed when isGameInstalled is true, so the tamper dialog appears only
               // when both checks fail; for example status 3 with the game installed proceeds.
               if (status != 3 && status != 2) {
                  proceed.run();
               } else if (GameJoinUtils.isGameInstalled()) {
                  Log.w("GameIntegrity", "gateAppEntry drift but core installed \u2014 allow entry");
                  proceed.run();
               } else {
                  GameIntegrity.showTamperDialog(activity, result);
               }
            }
            return;
         }
      }
   }

   @Override
   public void onResponse(Object response) {
      switch (kind) {
         case 6: {
            SettingsFragment fragment = (SettingsFragment) this.first;
            UserSession session = (UserSession) this.second;
            String newPassword = (String) this.third;
            String body = (String) response;
            // Re-enabled before parsing, so the button comes back after a success, a rejection and
            // a parse failure alike.
            fragment.savePasswordButton.setEnabled(true);
            try {
               // Surrounding whitespace is trimmed first; a body that is still not a JSON object
               // throws and ends in the catch's status message.
               JSONObject res = new JSONObject(body.trim());
               // A missing success key counts as failure, and a missing error key shows the fixed
               // fallback text.
               if (!res.optBoolean("success", false)) {
                  fragment.showProfileStatus(res.optString("error",
                        "\u067e\u0627\u0634\u06d5\u06a9\u06d5\u0648\u062a \u0633\u06d5\u0631\u06a9\u06d5\u0648\u062a\u0648\u0648 \u0646\u06d5\u0628\u0648\u0648"),
                        false);
               } else {
                  // The new password is saved under the current username, so the stored login
                  // matches the changed credentials.
                  session.saveLoginCredentials(session.getUsername(), newPassword);
                  TextView currentInput = fragment.currentPasswordInput;
                  // Each input is cleared only when its field is non-null.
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
                  Toast.makeText(fragment.getActivity(),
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
            // The token and auth value are written in one edit; a null auth is stored as an empty
            // string so the key is always written, and apply saves without blocking.
            prefs.edit().putString("last_uploaded", token).putString("last_auth", auth == null ? "" : auth).apply();
            Log.i("FcmRegistrar", "FCM token uploaded");
            return;
         }
      }
   }
}
