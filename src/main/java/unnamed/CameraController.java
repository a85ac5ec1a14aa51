/*
 * Drives a legacy android.hardware.Camera for preview into a SurfaceTexture. open() releases any
 * earlier camera and opens the one in settings.cameraId. It then works out the display rotation,
 * applies scene, focus, flash, preview size and format, and attaches a new texture. Next it
 * reports the result to stateListener and starts the preview, which asks for focus at the view
 * centre. The support flags and viewSize that open() fills are what focusAt later reads. release()
 * undoes open() and may be called at any time.
 */
package unnamed;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraController implements Camera.AutoFocusCallback{
    public Camera camera;
    /**
     * Holds the chosen preview size after open(); focusAt clamps taps to it and maps them through
     * it.
     */
    public ButtonBounds viewSize = new ButtonBounds();
    /**
     * Requested preview size: open() refuses widths of 100 or less, and picks the supported size
     * whose width is nearest to this width.
     */
    public ButtonBounds targetSize = new ButtonBounds();
    /**
     * Half the side of the focus square, in camera area units: 50 gives a 100-wide focus square
     * and, at 1.5x, a 150-wide metering square.
     */
    public float focusAreaSize = 50.0f;
    public Boolean previewRunning = false;
    public SurfaceTexture surfaceTexture = null;
    public boolean exposureLockSupported = false;
    public boolean opened = false;
    public boolean meteringSupported = false;
    public boolean autoFocusSupported = false;
    public boolean fixedFocusSupported = false;
    public boolean ready = false;
    public boolean focusLocked = false;
    public boolean exposureLocked = false;

    public CameraSettings settings = new CameraSettings();
    public SurfaceTexture.OnFrameAvailableListener frameListener = null;
    public ButtonListener stateListener = null;

    /**
     * Camera.Area rectangles must lie in -1000..1000 on both axes.
     */
    public final float clampCoordinate(float coord) {
        if (coord> 1000.0f) return 1000.0f;
        if (coord< -1000.0f) return -1000.0f;

        return coord;
    }

    /**
     * Clamping each edge on its own shrinks squares at the border. For x=980, y=0, mult 1 the
     * result is left 930, top -50, right 1000 (from 1030), bottom 50.
     */
    public final Rect getFocusRect(float x, float y, float mult) {
        float halfSide = focusAreaSize*mult;
        return new Rect(
                (int) clampCoordinate(x-halfSide), (int) clampCoordinate(y-halfSide),
                (int) clampCoordinate(x+halfSide), (int) clampCoordinate(y+halfSide)
        );
    }

    public CameraController() {
        settings.requestedFacing = 0;
        settings.cameraId = AppSettings.getInt(8);
    }

    /**
     * Errors from stopPreview are swallowed so the camera and texture are still released. Calling
     * it twice is harmless because each resource is null-checked.
     */
    public synchronized void release() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (Exception ignored) {
            }
            camera.release();
            camera = null;
        }

        previewRunning = false;
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        opened = false;
    }

    @Override
    public synchronized void onAutoFocus(boolean success, Camera camera) {
    }


    /**
     * Does nothing when the state is unchanged. The flag is set before focusAt because focusAt
     * only acts while previewRunning is true.
     */
    public final void setPreviewRunning(boolean running) {
        if (running == previewRunning) {
            return;
        }
        previewRunning = running;
        if (running) {
            camera.startPreview();
            // Every preview start also requests focus at the view centre.
            focusAt(viewSize.centerX, viewSize.centerY);
        } else {
            camera.stopPreview();
        }
    }

    public boolean focusAt(float x, float y) {
        // Returns false without touching the camera when autofocus is unsupported or the preview
        // is stopped.
        if (autoFocusSupported && (previewRunning)) {
            float vw = viewSize.width;
            if (x<0) x=0;
            else if (x>vw) x=vw;
            float vh = viewSize.height;
            if (y<0) y=0;
            else if (y>vh) y=vh;

            // map view coordinates to the camera's -1000..1000 area space
            x = (x/viewSize.width-0.5f) * 2000;
            y = (y/viewSize.height-0.5f) * 2000;

            // Any pending autofocus is cancelled before new areas are set.
            camera.cancelAutoFocus();
            Camera.Parameters camParams = camera.getParameters();
            camParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

            Rect focusRect = getFocusRect(x, y, 1.0f);
            List<Camera.Area> focusAreas = new ArrayList<>();
            focusAreas.add(new Camera.Area(focusRect, 1000));
            camParams.setFocusAreas(focusAreas);

            // Metering uses a square 1.5 times larger, and only when the device reports metering
            // areas.
            if (meteringSupported) {
                Rect meterRect = getFocusRect(x, y, 1.5f);
                List<Camera.Area> meterAreas = new ArrayList<>();
                meterAreas.add(new Camera.Area(meterRect, 1000));
                camParams.setMeteringAreas(meterAreas);
            }

            camera.setParameters(camParams);
            // The result goes to onAutoFocus, which ignores it.
            camera.autoFocus(this);
            return true;
        }
        return false;
    }

    /**
     * Returns false if the target is 100 px wide or less, or if the camera cannot be opened or
     * take the preview texture. Any previous camera and texture are released first.
     */
    public boolean open() {
        int ncams = Camera.getNumberOfCameras();
        // This check comes before release(), so a too-small target leaves any open camera
        // untouched.
        if (targetSize.width<= 100) {
            return false;
        }

        Camera.CameraInfo cameraInfo;
        int displayOrientation;

        release();
        try {
            // Camera.open throws RuntimeException when the camera is busy or absent.
            camera = Camera.open(settings.cameraId);
        } catch (RuntimeException ex) {
            return false;
        }
        cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(settings.cameraId, cameraInfo);
        int facing = cameraInfo.facing;
        int degrees = cameraInfo.orientation;
        // Front camera with orientation 270: 360 - 270 = 90. Back camera with 90: 450 % 360 = 90.
        // Front with 0 gives 360, which the modulo below turns into 0.
        if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            degrees = 360-(degrees %360);
        } else {
            degrees = degrees+360;
        }

        displayOrientation = degrees %360;
        Camera.Parameters params = camera.getParameters();
        double maxHorFov = params.getHorizontalViewAngle();
        double maxVerFov = params.getVerticalViewAngle();

        // Reset on each open so a camera without auto focus does not keep the last camera's value.
        autoFocusSupported = false;
        exposureLockSupported = params.isAutoExposureLockSupported();
        meteringSupported = params.getMaxNumMeteringAreas()>0;

        List<String> sceneModes = params.getSupportedSceneModes();
        if (sceneModes != null) {
            if (sceneModes.contains(Camera.Parameters.SCENE_MODE_AUTO)) {
                params.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
            }

        }

        List<String> focusModes = params.getSupportedFocusModes();
        if (focusModes != null) {
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                autoFocusSupported = true;
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
                fixedFocusSupported = true;
            }
        }

        List<String> flashModes = params.getSupportedFlashModes();
        if (flashModes != null) {
            if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
        }

        // pick the preview size whose width is closest to the target width
        List<Camera.Size> sizeList = params.getSupportedPreviewSizes();
        float diff = 99999;
        int closestWidth = 0;
        int closestHeight = 0;
        // A size wins when its width gap is no larger than the best so far, unless it repeats the
        // best width without being taller. For target width 1280 with 1280x720 then 1280x960, the
        // taller 1280x960 is kept. Later sizes with an equal gap replace earlier ones.
        for (Camera.Size size : sizeList) {
            int currWidth = size.width;
            int currHeight = size.height;
            float xDiff = Math.abs(targetSize.width - currWidth);
            float yDiff = Math.abs(targetSize.height - currHeight);
            Boolean closest = xDiff <= diff
                    && ((currWidth != closestWidth) || currHeight>closestHeight);
            if (closest) {
                diff = xDiff;
                closestWidth = currWidth;
                closestHeight = currHeight;
            }
        }

        params.setPreviewSize(closestWidth, closestHeight);

        List<Integer> previewFormats = params.getSupportedPreviewFormats();
        if (previewFormats != null) {
            // NV21 is set only when the device lists it.
            if (previewFormats.contains(ImageFormat.NV21)) {
                params.setPreviewFormat(ImageFormat.NV21);
            }
        }

        try {
            // A rejected parameter set is ignored and opening continues with the camera's own
            // preview size.
            camera.setParameters(params);
        } catch (RuntimeException e) {
            // The camera's current preview size is read back so viewSize and settings match what
            // will actually be delivered.
            Camera.Size applied = camera.getParameters().getPreviewSize();
            closestWidth = applied.width;
            closestHeight = applied.height;
        }
        // release() above has already cleared the texture, so each open builds a new one from
        // settings.textureId.
        if (surfaceTexture == null) {
            surfaceTexture = new SurfaceTexture(
                    settings.textureId);
        }
        surfaceTexture.setOnFrameAvailableListener(frameListener);

        try {
            camera.setPreviewTexture(surfaceTexture);
        } catch (IOException e) {
            // Without a texture the camera is useless, so it is released and open fails.
            release();
            return false;
        }
        viewSize.setSize(closestWidth,closestHeight);
        settings.setPreviewSize(closestWidth, closestHeight);
        settings.mirrorX = false;
        settings.rotation = displayOrientation;
        settings.facing = facing;
        settings.mirrorY = false;
        // stateListener must be set before open(); its default is null.
        stateListener.onConfigApplied(settings);

        // Preview starts only after the listener has the new configuration. release() cleared
        // previewRunning, so this call always starts the preview.
        setPreviewRunning(true);

        return true;
    }
}
