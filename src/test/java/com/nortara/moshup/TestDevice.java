/*
 * Sets the simulated device into the state the app checks for before any activity is built, then
 * starts MainActivity, drains its threads and reads toasts for the tests. The test classes call
 * setUp from their @Before methods, and again when a test needs the default device back after
 * changing it. startMain hands MainActivity its surface by hand and then calls idle, which runs
 * the render thread's looper and the main looper in turns.
 */
package com.nortara.moshup;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import unnamed.SoundPlayer;

/**
 * The simulated device that the tests and the launcher run the app on: OpenGL ES 3.0, a back and a
 * front camera, an accelerometer, and media info for every sound the app loads.
 */
public final class TestDevice {
    private TestDevice() {
    }

    public static void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        ConfigurationInfo gl = new ConfigurationInfo();
        // Major version in the upper 16 bits and minor in the lower 16, as reqGlEsVersion encodes
        // it, so 0x30000 reads as 3.0.
        gl.reqGlEsVersion = 0x30000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Camera ids 0 and 1 give a back camera and a front camera, each with its sensor
        // orientation.
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Every data source gets an empty MediaInfo, so creating a MediaPlayer for any of the
        // app's sounds succeeds instead of failing on unknown media.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        // The sound players are static and outlive a test's activities.
        SoundPlayer.playersLoaded = false;
    }

    /** A test's own setup of the host's installer record, as if the app came from the store. */
    @SuppressWarnings("deprecation")
    public static void installFromStore() {
        RuntimeEnvironment.getApplication().getPackageManager()
                .setInstallerPackageName("com.nortara.moshup", "com.android.vending");
    }

    /** Starts MainActivity, gives it its surface as the window system would, and waits for the preview. */
    public static ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Robolectric creates no real surface, so the callbacks are called here with the
        // activity's renderSize; this is skipped when the activity made no surfaceView.
        if (activity.surfaceView != null) {
            activity.surfaceCreated(activity.surfaceView.getHolder());
            activity.surfaceChanged(activity.surfaceView.getHolder(), 0, activity.renderSize.x, activity.renderSize.y);
        }
        idle(activity);
        return controller;
    }

    /** Runs what the render thread and the UI thread have queued, until both are idle. */
    public static void idle(MainActivity activity) {
        // Three rounds also run work that one looper posts to the other, up to two hand-offs deep;
        // the render looper is skipped while its thread or handler does not exist.
        for (int i = 0; i < 3; i++) {
            if (activity.renderThread != null && activity.renderThread.handler != null) {
                shadowOf(activity.renderThread.handler.getLooper()).idle();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The text of the last toast, which the app shows in its own toast layout. */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View view = toast.getView();
        TextView text = view == null ? null : view.findViewById(R.id.textView_toast);
        // Prefers the text in the app's textView_toast, because a toast built with its own view
        // has no plain text, and falls back to the shadow's text otherwise.
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }
}
