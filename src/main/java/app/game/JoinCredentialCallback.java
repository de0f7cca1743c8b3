/*
 * Callback contract through which join credential results reach the caller; ok decides whether
 * target or message carries the answer.
 */
package app.game;

/**
 * Result of JoinCredentials.requestJoinCredential / prefetch / refresh, on the main thread: ok with the
 * join target, or not ok with a message (target null).
 */
public interface JoinCredentialCallback {
    void onJoinCredential(boolean ok, JoinTarget target, String message);
}
