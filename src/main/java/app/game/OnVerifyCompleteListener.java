/*
 * Callback contract for integrity verification, handing the finished report to a single method.
 */
package app.game;

/** Result of GameIntegrity.verifyInBackground, delivered on the main thread. */
public interface OnVerifyCompleteListener {
    void onComplete(StaggeredAnchorInfo report);
}
