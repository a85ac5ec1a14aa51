/*
 * Mutable record that is passed to the render thread as a message object. Its fields start at
 * zero, false or null until set.
 */
package unnamed;

import android.net.Uri;

/**
 * The input that the renderer draws: mode 0 is the camera and mode 1 a video, with its size,
 * rotation, mirroring and texture.
 */
public class CameraSettings {
    public int mode = 0;
    public int width = 0;
    public int height = 0;
    public int rotation = 0;
    public int cameraId = 0;
    public int facing = 0;
    public int requestedFacing = 0;
    public int textureId = 0;
    public boolean mirrorX = false;
    public boolean mirrorY = false;
    public Uri videoUri = null;

    /**
     * Sets only the size; mode, rotation and mirroring are left unchanged.
     */
    public void setPreviewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
