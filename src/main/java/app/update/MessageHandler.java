/*
 * One Handler class whose behaviour is chosen by kind. Kind 0 relays dialog button messages. Kind
 * 1 runs the splash screen's status exchange with the update service, kind 2 updates the update
 * screen from service replies, and any other kind dispatches the update service's incoming
 * requests. On the service side, a sender's replyTo Messenger is remembered as uiMessenger, status
 * queries are answered from current state, and download work is queued on executors instead of
 * running on this handler's thread.
 */
package app.update;

import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import app.net.ErrorCallback2;
import app.game.AppUpdateChecker;
import app.game.CrashReporter;
import app.hud.LauncherTask;
import app.launcher.callbacks.DialogClickListener;
import app.launcher.callbacks.MessageBuilder;
import app.launcher.callbacks.OpenMainRunnable;
import app.launcher.callbacks.UpdateServiceTask;

import com.calbetia.roleplay.launcher.SplashActivity;
import com.calbetia.roleplay.launcher.UpdateActivity;
import com.calbetia.roleplay.launcher.UpdateService;

import java.io.File;
import java.lang.ref.WeakReference;

public final class MessageHandler extends Handler {
    // 0: dialog buttons, 1: splash screen, 2: update screen, anything else: update service
    public final int kind;
    /**
     * Its type depends on kind and is cast to match: a WeakReference to the dialog for 0,
     * SplashActivity for 1, UpdateActivity for 2, and UpdateService otherwise. For kind 0 the
     * constructor does not set it, so it must be assigned before button messages arrive.
     */
    public Object owner;

    /**
     * Binds to the current thread's looper. Its owner must be assigned separately.
     */
    public MessageHandler() { kind = 0; }

    public MessageHandler(SplashActivity activity) { kind = 1; this.owner = activity; }

    /**
     * Runs on the given looper, so the caller decides which thread handles the messages.
     */
    public MessageHandler(ContextWrapper contextWrap, Looper looper, int kind) {
        super(looper);
        this.kind = kind;
        this.owner = contextWrap;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (kind) {
            case 0: {
                int i = message.what;
                // -1, -2 and -3 are DialogInterface's positive, negative and neutral button ids.
                // For these, obj is the button's OnClickListener, and it is called with the dialog
                // taken from the weak reference. what 1 dismisses the DialogInterface held in obj,
                // and any other value is ignored.
                if (i != -3 && i != -2 && i != -1) {
                    if (i == 1) ((DialogInterface) message.obj).dismiss();
                    return;
                }
                ((DialogInterface.OnClickListener) message.obj).onClick((DialogInterface) ((WeakReference) owner).get(), message.what);
                return;
            }

            case 1: {
                SplashActivity splashActivity = (SplashActivity) owner;
                super.handleMessage(message);
                int i = message.what;
                // what 4 is a status reply. Parsed status 1 sends what 5 back to the service,
                // status 2 sends what 4, and other codes do nothing. A failed send is dropped
                // without a retry.
                if (i == 4) {
                    int status = MessageBuilder.parseStatus(message.getData().getString("status", ""));
                    if (status == 1) {
                        Message message2 = Message.obtain(null, 5);
                        message2.replyTo = splashActivity.clientMessenger;
                        try {
                            splashActivity.serviceMessenger.send(message2);
                            return;
                        } catch (RemoteException e) {
                            return;
                        }
                    } else {
                        if (status == 2) {
                            Message message3 = Message.obtain(null, 4);
                            message3.replyTo = splashActivity.clientMessenger;
                            try {
                                splashActivity.serviceMessenger.send(message3);
                                return;
                            } catch (RemoteException e) {
                                return;
                            }
                        }
                        return;
                    }
                }
                // what 5 always starts the app update check. The two update-required status
                // strings only add a log line.
                if (i == 5) {
                    String string = message.getData().getString("status", "");

                    if ("UpdateRequired".equals(string) || "GameUpdateRequired".equals(string)) {
                        Log.i("SplashActivity", "Skipping download detect — Telegram notify only");
                    }

                    AppUpdateChecker.checkForUpdate(splashActivity, new ErrorCallback2(10, this));
                }
                return;
            }

            case 2: {
                UpdateActivity updateActivity = (UpdateActivity) owner;
                int i = message.what;

                // A parse failure falls back to status 1, which takes the re-request branch below.
                if (i == 4) {
                    String msgKey = message.getData().getString("status", "");
                    String statusText = message.getData().getString("statusText", "");
                    int status;
                    try { status = MessageBuilder.parseStatus(msgKey); } catch (Exception e) { status = 1; }

                    // Statuses 5, 2 or 3, and 4 each show the service's statusText, or a fixed
                    // fallback when it is empty, and forward the current and total values to the
                    // progress display.
                    if (status == 5) {
                        String text = statusText.isEmpty() ? "داگرتن..." : statusText;
                        updateActivity.setStatusText(text, null);
                        long j = message.getData().getLong("total");
                        updateActivity.updateProgress(message.getData().getLong("current"), j);
                        // Under status 5, a statusText containing the fixed completion phrase also
                        // triggers completePostDownload.
                        if (!statusText.isEmpty() && statusText.contains("تەواو بوو")) {
                            updateActivity.completePostDownload();
                        }
                    } else if (status == 2 || status == 3) {
                        String text = statusText.isEmpty() ? "پشکنینی فایلەکان..." : statusText;
                        updateActivity.setStatusText(text, null);
                        long j = message.getData().getLong("total");
                        updateActivity.updateProgress(message.getData().getLong("current"), j);
                    } else if (status == 4) {
                        String text = statusText.isEmpty() ? "نوێکردنەوە..." : statusText;
                        updateActivity.setStatusText(text, null);
                        long j = message.getData().getLong("total");
                        updateActivity.updateProgress(message.getData().getLong("current"), j);
                    } else if (status == 1 && updateActivity.updateMode != 3 && updateActivity.updateMode != 2 && !updateActivity.installPending && updateActivity.serviceMessenger != null) {
                        Message message4 = Message.obtain(null, 1);
                        message4.replyTo = updateActivity.replyMessenger;
                        try {
                            updateActivity.serviceMessenger.send(message4);
                        } catch (RemoteException e2) {
                            e2.printStackTrace();
                        }
                        updateActivity.installPending = true;
                    }
                } else if (i == 2) {
                    Log.d("Dev Alder", "UpdateService.UPDATE_GAME_DATA");
                    if (message.getData().getBoolean("status", false)) {
                        String apkPath = message.getData().getString("apkPath", "");
                        if (apkPath.length() > 0) {
                            updateActivity.apkFile = new File(apkPath);
                        }
                        boolean installStarted = message.getData().getBoolean("installStarted", false);
                        // Below API 34, an install the service reports as already started only
                        // sets awaitingInstallPermission and shows 100%. Otherwise the APK is
                        // installed from here when the file exists, and a missing file falls back
                        // to completePostDownload.
                        if (installStarted && android.os.Build.VERSION.SDK_INT < 34) {
                            updateActivity.awaitingInstallPermission = true;
                            updateActivity.setStatusText("دامەزراندن...", "پاشبنەما");
                            updateActivity.updateProgress(100L, 100L);
                        } else {
                            updateActivity.updateProgress(100L, 100L);
                            updateActivity.setStatusText("دامەزراندن...", "Install…");
                            if (updateActivity.apkFile != null && updateActivity.apkFile.exists()) {
                                updateActivity.installDownloadedApk();
                            } else {
                                Log.d("Dev Alder", "Error update game data");
                                updateActivity.completePostDownload();
                            }
                        }
                    }
                } else if (i == 11) {
                    Log.i("UpdateActivity", "APK already current — restart");
                    updateActivity.setStatusText("ئامادەیە...", null);
                    updateActivity.updateProgress(100L, 100L);
                    try {
                        app.game.CrashReporter.markCleanExit(updateActivity);
                    } catch (Throwable ignored) {
                    }
                    Intent in = new Intent(updateActivity, SplashActivity.class);
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    updateActivity.startActivity(in);
                    updateActivity.finish();
                } else if (i == 1) {
                    boolean success = message.getData().getBoolean("status", true);
                    android.util.Log.i("UpdateActivity", "UpdateService.UPDATE_GAME status=" + success
                            + " alreadyReady=" + message.getData().getBoolean("alreadyReady", false));
                    if (!success) {
                        updateActivity.setStatusText("بەردەوامبوونەوە...", "پێشکەوتن پارێزراوە");
                        Toast.makeText(updateActivity, "داگرتن تەواو نەبوو — پێشکەوتن پارێزراوە، دووبارە هەوڵ بدەرەوە", Toast.LENGTH_LONG).show();
                        new Handler(Looper.getMainLooper()).postDelayed(new OpenMainRunnable(this, 0), 1500L);
                    } else {
                        updateActivity.completePostDownload();
                    }
                } else if (i == 9) {
                    String error = message.getData().getString("error", "داگرتن سەرکەوتوو نەبوو");
                    String title = message.getData().getBoolean("resumeAvailable", false) ? "بەردەوامبوونەوە..." : "هەڵەی داگرتن";
                    updateActivity.setStatusText(title, error);
                    try {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(updateActivity);
                        builder.setTitle("داگرتن سەرکەوتوو نەبوو");
                        builder.setMessage(error);
                        builder.setPositiveButton("باشە", new DialogClickListener(0,this));
                        builder.setCancelable(false);
                        builder.show();
                    } catch (Throwable ex) {
                        Toast.makeText(updateActivity, error, Toast.LENGTH_LONG).show();
                        new Handler(Looper.getMainLooper()).postDelayed(new OpenMainRunnable(this, 1), 2500L);
                    }
                }
                return;
            }
        }

        // Service side. Messages 7, 8, 1, 2 and 12 that carry a replyTo point uiMessenger at that
        // sender, so progress goes to the newest screen. A what 0 query with a replyTo that
        // arrives while a download is active is answered with the current status and goes no
        // further.
        Messenger replyTo = message.replyTo;
        if (replyTo == null || !(message.what == 7 || message.what == 8 || message.what == 1 || message.what == 2 || message.what == 12)) {
            if (replyTo != null && message.what == 0) {
                if (UpdateService.gameDownloadActive || ((UpdateService) owner).gameDataDownloading) {
                    UpdateService.replyStatus((UpdateService) owner, message.replyTo);
                    return;
                }
            }
        } else {
            ((UpdateService) owner).uiMessenger = replyTo;
        }

        int i = message.what;
        Messenger requester = message.replyTo;
        // gputype 0, which is also the value when the key is missing, ends with a status reply.
        // Any other value queues the work on downloadExecutor.
        if (i == 0) {
            ((UpdateService) owner).gpuType = message.getData().getInt("gputype");
            if (((UpdateService) owner).gpuType == 0) {
                Log.e("Dev Alder", "GPU not found");
                UpdateService.replyStatus((UpdateService) owner, message.replyTo);
                return;
            }
            ((UpdateService) owner).downloadExecutor.execute(new androidx.fragment.app.d_2(this, 14, requester));
            return;
        }
        // If game data is already downloading, status 5 and current progress are re-sent instead
        // of starting a second run.
        if (i == 1) {
            if (((UpdateService) owner).gameDataDownloading || UpdateService.gameDownloadActive) {
                Log.w("UpdateService", "Game-data already running — re-attached UI");
                ((UpdateService) owner).updateStatus(5);
                UpdateService.sendProgressToUi((UpdateService) owner);
                return;
            }
            ((UpdateService) owner).downloadExecutor.execute(new UpdateServiceTask((UpdateService) owner, 1));
            return;
        }

        // forceApkUpdate defaults to true when absent. Without force, a running APK session is
        // only re-attached. With force, the in-flight call is cancelled (errors ignored) and the
        // session restarts.
        if (i == 2) {
            ((UpdateService) owner).forceApkUpdate = message.getData().getBoolean("forceApkUpdate", true);
            if (requester != null) {
                ((UpdateService) owner).uiMessenger = requester;
            }
            if (((UpdateService) owner).apkSessionActive && !((UpdateService) owner).forceApkUpdate) {
                Log.w("UpdateService", "APK download already running — re-attached UI");
                ((UpdateService) owner).updateStatus(4);
                UpdateService.sendProgressToUi((UpdateService) owner);
                return;
            }
            if (((UpdateService) owner).forceApkUpdate && ((UpdateService) owner).apkSessionActive) {
                Log.w("UpdateService", "Force APK — cancel in-flight download and restart");
                try {
                    if (((UpdateService) owner).currentCall != null) ((UpdateService) owner).currentCall.cancel();
                } catch (Throwable ignored) {}
                ((UpdateService) owner).apkSessionActive = false;
            }
            // Forcing also clears the static game-download flag and, when no game data is
            // downloading, saves a running state of false.
            if (((UpdateService) owner).forceApkUpdate) {
                UpdateService.gameDownloadActive = false;
                if (!((UpdateService) owner).gameDataDownloading) {
                    ((UpdateService) owner).saveRunningState(false);
                }
            }
            // Copied into a local before the task is queued, because a later what 2 message can
            // overwrite the field before the task runs.
            final boolean forceApkRedownload = ((UpdateService) owner).forceApkUpdate;
            ((UpdateService) owner).updateStatus(4);
            ((UpdateService) owner).apkSessionActive = true;
            ((UpdateService) owner).apkDownloading = true;
            // Math.max keeps total at least 1, so apkSize 0 gives progress 0/1. Status 4, the
            // session flags and this initial progress reach the UI before LauncherTask is queued
            // on apkExecutor.
            long total = Math.max(1L, ((UpdateService) owner).apkSize);
            ((UpdateService) owner).updateApkProgress(0L, total);
            UpdateService.sendProgressToUi((UpdateService) owner);
            ((UpdateService) owner).apkExecutor.execute(new LauncherTask(this, forceApkRedownload, 2));
            return;
        }

        // Only re-attaches the sender and re-sends the current progress.
        if (i == 12) {
            if (requester != null) {
                ((UpdateService) owner).uiMessenger = requester;
            }
            UpdateService.sendProgressToUi((UpdateService) owner);
            return;
        }

        // Sends the status code, encoded by MessageBuilder.buildStatus, to uiMessenger as a what 4
        // message. Nothing is sent while no UI is attached.
        if (i == 4) {
            Message message2 = Message.obtain(((UpdateService) owner).serviceHandler, 4);
            message2.getData().putString("status", MessageBuilder.buildStatus(((UpdateService) owner).statusCode));
            message2.replyTo = ((UpdateService) owner).replyMessenger;
            if (((UpdateService) owner).uiMessenger != null) {
                try {
                    ((UpdateService) owner).uiMessenger.send(message2);
                } catch (RemoteException e3) {
                    e3.printStackTrace();
                }
            }
            return;
        }

        // Replies to uiMessenger, or to the sender when no UI is attached.
        if (i == 5) {
            UpdateService.replyStatus((UpdateService) owner,
                    ((UpdateService) owner).uiMessenger != null ? ((UpdateService) owner).uiMessenger : message.replyTo);
            return;
        }

        // Records gputype and forceRedownload (default false) and stops if gputype is 0. A running
        // download is re-attached, and otherwise UpdateServiceTask(owner, 2) is queued. Other what
        // values are ignored.
        if (i == 7 || i == 8) {
            ((UpdateService) owner).gpuType = message.getData().getInt("gputype");
            ((UpdateService) owner).forceRedownload = message.getData().getBoolean("forceRedownload", false);
            if (((UpdateService) owner).gpuType == 0) {
                Log.e("Dev Alder", "GPU not found");
                return;
            }
            if (((UpdateService) owner).gameDataDownloading || UpdateService.gameDownloadActive) {
                Log.w("UpdateService", "Download already running — re-attached UI");
                ((UpdateService) owner).updateStatus(5);
                UpdateService.sendProgressToUi((UpdateService) owner);
            } else {
                ((UpdateService) owner).downloadExecutor.execute(new UpdateServiceTask((UpdateService) owner, 2));
            }
        }
    }
}
