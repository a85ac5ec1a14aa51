/*
 * Implemented by the screen that reacts to camera reconfiguration and to stopping video.
 */
package unnamed;

/**
 * Told when the camera has been opened with new settings, and when the video stop is triggered.
 */
public interface ButtonListener {
    void onConfigApplied(CameraSettings settings);

    void triggerStop();
}
