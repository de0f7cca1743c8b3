/*
 * Single-method callback that the sign-in screen uses to reveal its auth buttons.
 */
package app.game;

/** Told once the sign-in screen may go on: the rules are accepted (UiHelper.verifySession). */
public interface AuthStateCallback {
    void showAuthButtons();
}
