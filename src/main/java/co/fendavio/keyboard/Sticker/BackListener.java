/*
 * Declares a single no-argument callback method, back(), for back navigation.
 */
package co.fendavio.keyboard.Sticker;

public interface BackListener {
    void back();
}
