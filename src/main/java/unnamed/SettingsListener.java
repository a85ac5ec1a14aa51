/*
 * Called with the CameraSettings after they are updated.
 */
package unnamed;

public interface SettingsListener {
    void onConfigUpdated(CameraSettings settings);
}
