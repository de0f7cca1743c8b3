/*
 * Callback that receives the finished chat line once the input field submits it.
 */
package app.hud;

public interface InputEndListener {
    void OnInputEnd(String str);
}
