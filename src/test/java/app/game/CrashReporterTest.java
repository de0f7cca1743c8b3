/*
 * Checks the crash recovery pass that runs when a process starts. A test marks a game session from
 * a launcher screen and records, through the shadow ActivityManager, how the previous process
 * ended. It may also leave a native crash file in the files directory. It then starts the next
 * process and waits on the reporter's upload executor before counting and inspecting the reports
 * in the stub store. drainUploads waits for an empty task on uploadExecutor, and the tests take
 * its completion to mean that earlier uploads are done.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;

import com.calbetia.roleplay.CalbeTiaApplicationTest;
import com.calbetia.roleplay.launcher.ModeSelectActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder;

import backend.StubStore;

/** Crashes of the previous process, found on the next start and sent to the backend's crash endpoint. */
@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    @BeforeClass
    public static void backend() throws Exception {
        backend.StubBackend.ensureStarted();
    }

    @Before
    public void resetBackend() throws Exception {
        // The start Robolectric made has queued its own recovery pass; it runs before anything is left behind.
        drainUploads();
        StubStore.reset();
    }

    @After
    public void endProcess() {
        CalbeTiaApplicationTest.forgetProcess();
    }

    @Test
    public void crashOfThePreviousSessionIsUploadedOnTheNextStart() throws Exception {
        gameSession();
        // REASON_CRASH is the plain Java crash case, expected as crashType java_exception with a
        // reason that starts from the recorded exit reason.
        exitRecorded(ApplicationExitInfo.REASON_CRASH);

        nextStart();

        assertEquals(1, StubStore.crashReports().size());
        Map<String, Object> report = StubStore.crashReports().get(0);
        assertEquals("java_exception", report.get("crashType"));
        assertTrue(String.valueOf(report.get("reason")).startsWith("Process killed: CRASH"));
        // The host is the one markSessionStart received in gameSession, so the report carries the
        // session that was running when the process died.
        assertEquals("sampleserver.example", report.get("serverHost"));
    }

    @Test
    public void nativeCrashInTheGameIsReportedOnce() throws Exception {
        gameSession();
        Context app = RuntimeEnvironment.getApplication();
        // The crash file is written after the session mark and before the exit is recorded, and
        // its text must reappear in the report's reason.
        Files.write(new File(app.getFilesDir(), "native_crash_last.txt").toPath(),
                "SIGSEGV in libGTASA.so\n#00 pc 0001f2a0".getBytes(StandardCharsets.UTF_8));
        exitRecorded(ApplicationExitInfo.REASON_CRASH_NATIVE);

        nextStart();
        // A second start must find nothing left to send, so the count stays at 1 rather than 2.
        nextStart();

        assertEquals(1, StubStore.crashReports().size());
        Map<String, Object> report = StubStore.crashReports().get(0);
        assertEquals("native_crash", report.get("crashType"));
        assertTrue(String.valueOf(report.get("reason")).contains("SIGSEGV in libGTASA.so"));
        // 7777 is the port gameSession passed to markSessionStart.
        assertEquals(7777, report.get("serverPort"));
    }

    @Test
    public void exitsThePlayerChoseAreNotReported() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Left the game through the app: a native crash file from before is dropped.
        gameSession();
        Files.write(new File(app.getFilesDir(), "native_crash_last.txt").toPath(), "old".getBytes(StandardCharsets.UTF_8));
        // markCleanExit is called after the crash file exists, so the next start must discard that
        // file instead of reporting it.
        CrashReporter.markCleanExit(app);
        nextStart();
        // Closed by the user from the system.
        gameSession();
        // A user-requested exit recorded by the system must not be reported either.
        exitRecorded(ApplicationExitInfo.REASON_USER_REQUESTED);
        nextStart();

        assertEquals(0, StubStore.crashReports().size());
    }

    @Test
    public void crashTheHandlerSentAtOnceIsNotSentAgain() throws Exception {
        // A started process is needed first so that previousHandler holds whatever the reporter
        // chains to after its own handling.
        nextStart();
        // The platform's handler after ours would end the process.
        Thread.UncaughtExceptionHandler platform = CrashReporter.previousHandler;
        // Replaced with a no-op so the worker's exception does not end the test JVM. The finally
        // block restores the original for later tests.
        CrashReporter.previousHandler = (thread, error) -> { };
        try {
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("worker failed");
            }, "worker");
            worker.start();
            // The join is bounded to 20 s, so a hung handler fails the count below instead of
            // blocking the run.
            worker.join(20_000);
        } finally {
            CrashReporter.previousHandler = platform;
        }
        // The report was sent straight from the handler, before any further start.
        assertEquals(1, StubStore.crashReports().size());

        // The next recovery pass must see this crash as already sent and must not upload it a
        // second time.
        nextStart();

        assertEquals(1, StubStore.crashReports().size());
        // A game session left by an earlier test adds the time played after the thread's name.
        assertTrue(String.valueOf(StubStore.crashReports().get(0).get("reason"))
                .startsWith("java.lang.IllegalStateException: worker failed [thread=worker]"));
    }

    /** The game was started from a launcher screen, which marks the session as GameJoinUtils does. */
    private static void gameSession() {
        Activity screen = Robolectric.buildActivity(ModeSelectActivity.class).setup().get();
        CrashReporter.markSessionStart(screen, "sampleserver.example", 7777);
    }

    /** The system recorded how the last process ended, just now. */
    private static void exitRecorded(int reason) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ActivityManager.class)).addApplicationExitInfo(
                ApplicationExitInfoBuilder.newBuilder()
                        .setProcessName(app.getPackageName())
                        .setReason(reason)
                        .setTimestamp(System.currentTimeMillis())
                        .build());
    }

    /** Starts the next process and waits for its recovery pass and uploads. */
    private static void nextStart() throws Exception {
        CalbeTiaApplicationTest.startProcess();
        drainUploads();
    }

    private static void drainUploads() throws Exception {
        CrashReporter.uploadExecutor.submit(() -> { }).get(60, TimeUnit.SECONDS);
    }
}
