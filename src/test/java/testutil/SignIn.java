package testutil;

import app.game.DeviceFingerprint;

import backend.StubStore;

import com.calbetia.roleplay.launcher.UserSession;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

/** Sessions and bans in the backend stand-in's store, and a session saved as a login leaves it. */
public final class SignIn {

    private SignIn() {
    }

    /** A session the backend knows; a revoked one was taken over on another device. */
    public static void addSession(String token, int userId, boolean revoked) {
        // Map.of builds an immutable map, so it is copied into a LinkedHashMap; the backend's
        // login later sets revoked to true on other devices' sessions and needs to change it in
        // place. The device is empty and rememberMe is true.
        StubStore.sessions().add(new LinkedHashMap<>(Map.of(
                "token", token, "userId", userId, "device", "", "rememberMe", true, "revoked", revoked)));
    }

    /** A session the backend knows, saved on this device as a login leaves it. */
    public static UserSession as(String username, String email, String token, int userId) {
        addSession(token, userId, false);
        UserSession session = new UserSession(RuntimeEnvironment.getApplication());
        session.createSession(username, email, "None", "None", token, true);
        return session;
    }

    /** Ali, the seeded player (user 1). */
    public static UserSession ali(String token) {
        return as("Ali_Karwan", "ali@example.com", token, 1);
    }

    /** Puts this device on the backend's ban list. */
    public static void banThisDevice(String reason) {
        // The key is the fingerprintHash that DeviceFingerprint gives for this device, the same
        // field the backend's device() reads first, so check, session, login, register and join
        // all answer 403 with the reason.
        StubStore.list("bannedDevices").add(new LinkedHashMap<>(Map.of(
                "device", DeviceFingerprint.deviceInfo(RuntimeEnvironment.getApplication()).get("fingerprintHash"),
                "reason", reason)));
    }
}
