/*
 * Press and release arrive separately, keyed by the button's id.
 */
package unnamed;

/**
 * Receives the presses of a ButtonBar's buttons, by button id.
 */
public interface ButtonActionListener {
    void onButtonDown(int buttonId);

    void onButtonUp(int buttonId);
}
