/*
 * Opens SAMP with the join intent START would send: server host, port, password and a backend
 * flag, with single-top and no-animation flags. LiveStreamStatus is reset before the build, and
 * frame callbacks are paused so that setup and the Wait.idle that follows can finish.
 */
package testutil;

import android.content.Intent;

import app.game.LiveStreamStatus;

import com.calbetia.roleplay.game.EngineProbe;
import com.calbetia.roleplay.game.SAMP;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** The game screen as START opens it: SAMP with the join intent, on the engine stand-in. */
public final class Game {

    private Game() {
    }

    /** Starts SAMP, lets it settle, and empties the engine probe. */
    public static SAMP start() {
        LiveStreamStatus.reset();
        ShadowChoreographer.setPaused(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SAMP.class)
                .putExtra("server_host", "sampleserver.example")
                .putExtra("server_port", 7777)
                .putExtra("server_password", "secret")
                .putExtra("server_from_backend", true)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        SAMP samp = Robolectric.buildActivity(SAMP.class, intent).setup().get();
        Wait.idle();
        // Taking the probe's calls here means a test sees only the engine calls made after start
        // returns.
        EngineProbe.takeCalls();
        return samp;
    }
}
