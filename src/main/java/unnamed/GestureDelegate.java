/*
 * Receives OrientationHelper's changes: 0 for portrait, 1 for landscape.
 */
package unnamed;

public interface GestureDelegate {
    void onOrientationChanged(int orientation);
}
