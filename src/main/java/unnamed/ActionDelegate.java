/*
 * Gesture callbacks: pointer events with rotation and scale, pointer ends, and overlay visibility.
 */
package unnamed;

/**
 * Receives the gestures that ItemSelector tracks in video mode.
 */
public interface ActionDelegate {
    void onPointerEvent(int action, Pointer pointer, float rotation, float scale);

    void onPointerEnd(Pointer pointer);

    void setOverlayShown(boolean shown);
}
