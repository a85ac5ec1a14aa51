/*
 * Robolectric tests of MainActivity's render pipeline: camera lifecycle, mode buttons, saving to
 * the MediaStore, codec hand-off and shutdown. Each test starts from a fresh installed
 * MainActivity, and end takes it down unless a test already did so and cleared controller. Buttons
 * are pressed with a down event and an up event, each followed by TestDevice.idle. Private
 * RenderThread callbacks are called by reflection posted to the render thread's handler, so they
 * run on that looper. Settings are read through AppSettings' numeric keys, and saved files through
 * the newest row of a MediaStore collection.
 */
package com.nortara.moshup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorManager;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.nortara.moshup.Render.RenderThread;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.util.DataSource;

import unnamed.AppSettings;
import unnamed.EncoderDecoder;

@RunWith(RobolectricTestRunner.class)
public class RenderPipelineTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        TestDevice.setUp();
        TestDevice.installFromStore();
        controller = TestDevice.startMain();
        activity = controller.get();
    }

    @After
    public void end() {
        // controller is null only after shutdownEndsTheRenderThread has destroyed the activity
        // itself.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void resumeOpensThePreviewAndPauseReleasesTheCamera() {
        RenderThread thread = activity.renderThread;
        ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        assertTrue(thread.myCamera.previewRunning);
        assertTrue(activity.cameraReady);
        for (View button : activity.topPanel.buttons) {
            assertTrue(button.isEnabled());
        }
        // Pausing closes the camera, stops the preview and removes every sensor listener; resuming
        // brings all three back.
        controller.pause();
        TestDevice.idle(activity);
        assertNull(thread.myCamera.camera);
        assertFalse(thread.myCamera.previewRunning);
        assertTrue(sensors.getListeners().isEmpty());
        controller.resume();
        TestDevice.idle(activity);
        assertNotNull(thread.myCamera.camera);
        assertTrue(thread.myCamera.previewRunning);
        assertFalse("the orientation is followed again", sensors.getListeners().isEmpty());
    }

    @Test
    public void theCameraButtonSwitchesBetweenBackAndFrontCamera() {
        RenderThread thread = activity.renderThread;
        // Button 1 toggles the camera id between 0 and 1, stores it in setting 8 and keeps the
        // preview running.
        press(activity.topPanel.findViewById(1));
        assertEquals(1, thread.myCamera.settings.cameraId);
        assertEquals(1, AppSettings.getInt(8));
        assertEquals("Selfie Cam", TestDevice.lastToast());
        assertTrue(thread.myCamera.previewRunning);
        press(activity.topPanel.findViewById(1));
        assertEquals(0, thread.myCamera.settings.cameraId);
        assertEquals(0, AppSettings.getInt(8));
        assertEquals("Normal Cam", TestDevice.lastToast());
    }

    @Test
    public void theSettingsButtonOpensSettings() {
        press(activity.controlPanel.findViewById(5));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void thePreviewButtonStepsThroughThePreviewModes() {
        List<String> toasts = new ArrayList<>();
        // Three presses give each preview mode's toast once.
        for (int i = 0; i < 3; i++) {
            press(activity.topPanel.findViewById(4));
            toasts.add(TestDevice.lastToast());
        }
        // The stand-in's mode counter lives as long as the JVM: the cycle may start anywhere.
        Collections.rotate(toasts, -toasts.indexOf("preview off"));
        // Worked example: if the presses gave blend, off, contrast, then indexOf is 1 and rotating
        // by -1 yields off, contrast, blend.
        assertEquals(Arrays.asList("preview off", "preview contrast", "preview blend"), toasts);
    }

    @Test
    public void savedImagesArePngWhenSettingZeroIsOneElseJpegAndAreCounted() throws Exception {
        // A 4 by 4 image of opaque red, 0xFFFF0000 in ARGB.
        int[] pixels = new int[16];
        Arrays.fill(pixels, 0xFFFF0000);
        Uri images = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        // Setting 0 at 1 asks for PNG; the activity goes through a pause and resume after the
        // change and before the save.
        AppSettings.putInt(0, 1);
        controller.pause().resume();
        onRenderThread("saveImage", new Class<?>[] {int.class, int.class, int[].class}, 4, 4, pixels);
        assertEquals("Image saved", TestDevice.lastToast());
        // Setting 10 counts saved images.
        assertEquals(1, AppSettings.getInt(10));
        String[] png = lastEntry(images);
        assertEquals("image/png", png[0]);
        byte[] bytes = Files.readAllBytes(Paths.get(png[1]));
        // A PNG file always begins with the byte 0x89 followed by "PNG".
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(bytes, 4));
        Bitmap saved = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(4, saved.getWidth());
        // Decoding the file back checks its width and that the bottom-right pixel is still red.
        assertEquals(0xFFFF0000, saved.getPixel(3, 3));

        AppSettings.putInt(0, 0);
        controller.pause().resume();
        onRenderThread("saveImage", new Class<?>[] {int.class, int.class, int[].class}, 4, 4, pixels);
        assertEquals(2, AppSettings.getInt(10));
        String[] jpeg = lastEntry(images);
        assertEquals("image/jpeg", jpeg[0]);
        bytes = Files.readAllBytes(Paths.get(jpeg[1]));
        // A JPEG file always begins with the bytes FF D8.
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(bytes, 2));
    }

    @Test
    public void savingTheVideoCopiesTheTempFileIntoTheMediaStore() throws Exception {
        byte[] recording = {1, 2, 3, 4, 5};
        // Five known bytes in the recorder's output file must come out unchanged in the new
        // entry's file.
        Files.write(activity.renderThread.recorder.outputFile.toPath(), recording);
        onRenderThread("saveVideo", new Class<?>[0]);
        assertEquals("Video saved", TestDevice.lastToast());
        // Setting 11 counts saved videos.
        assertEquals(1, AppSettings.getInt(11));
        String[] video = lastEntry(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY));
        assertEquals("video/mp4", video[0]);
        assertArrayEquals(recording, Files.readAllBytes(Paths.get(video[1])));
    }

    @Test
    public void aFailedVideoCopyIsReportedAndLeavesNoEntry() throws Exception {
        // With no recorder output file the copy fails: the error toast shows, the counter stays 0
        // and the video collection has no rows.
        Files.deleteIfExists(activity.renderThread.recorder.outputFile.toPath());
        onRenderThread("saveVideo", new Class<?>[0]);
        assertEquals("Couldn't save Video", TestDevice.lastToast());
        assertEquals(0, AppSettings.getInt(11));
        try (Cursor c = activity.getContentResolver().query(
                MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void withoutItsFolderALegacySaveFailsAndSaysSo() throws Exception {
        RenderThread thread = activity.renderThread;
        // A plain file is given as the SD save folder, so nothing can be created under it, and
        // legacy storage on the SD card is forced.
        File notAFolder = File.createTempFile("sdcard", null);
        AppSettings.preferences.edit().putString("SavePathSD", notAFolder.getPath()).commit();
        thread.storage.scopedStorage = false;
        thread.storage.useSdCard = true;
        // The public Movies folder exists and is writable, so the failures can come only from the
        // SD path.
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        movies.mkdirs();
        assertTrue(movies.canWrite());
        Files.write(thread.recorder.outputFile.toPath(), new byte[] {1, 2, 3});
        onRenderThread("saveVideo", new Class<?>[0]);
        assertEquals("Couldn't save Video", TestDevice.lastToast());
        onRenderThread("saveImage", new Class<?>[] {int.class, int.class, int[].class}, 4, 4, new int[16]);
        assertEquals("Couldn't save image :/", TestDevice.lastToast());
        // Neither the image counter nor the video counter moves.
        assertEquals(0, AppSettings.getInt(10) + AppSettings.getInt(11));
    }

    @Test
    public void encodedFramesReachTheDecoderWholeAtAnyOffsetAndSize() throws Exception {
        List<byte[]> decoded = new ArrayList<>();
        // The encoder copies its input to its output; the decoder keeps each frame it is given as
        // one array.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(300000, 300000, (in, out) -> out.put(in)));
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(300000, 300000, (in, out) -> {
            byte[] frame = new byte[in.remaining()];
            in.get(frame);
            decoded.add(frame);
        }));
        // maxFrameBytes is static. It is 200000 when this EncoderDecoder is built and 250000
        // afterwards, so the 240000-byte frame below is larger than the limit at construction but
        // within the current one.
        EncoderDecoder.maxFrameBytes = 200000;
        EncoderDecoder codecs = new EncoderDecoder(activity.renderThread, null);
        // Another instance has met a larger frame since this one was made.
        EncoderDecoder.maxFrameBytes = 250000;
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 1024, 672);
        codecs.encoder = MediaCodec.createEncoderByType("video/avc");
        codecs.encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codecs.encoder.start();
        codecs.decoder = MediaCodec.createDecoderByType("video/avc");
        codecs.configureDecoder(format);

        // 240008 bytes, each the low byte of its own index, so any shift or truncation shows in
        // the comparison.
        byte[] output = new byte[240008];
        for (int i = 0; i < output.length; i++) {
            output[i] = (byte) i;
        }
        int in = codecs.encoder.dequeueInputBuffer(0);
        codecs.encoder.getInputBuffer(in).put(output);
        codecs.encoder.queueInputBuffer(in, 0, output.length, 0, 0);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int out = codecs.encoder.dequeueOutputBuffer(info, 0);
        // The first dequeue may report a format change instead of the buffer.
        if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            out = codecs.encoder.dequeueOutputBuffer(info, 0);
        }
        // The info is reset to offset 8 and size 240000, so the callback must pass on bytes 8 to
        // 240007 of the output.
        info.set(8, 240000, 0, 0);
        codecs.codecCallback.onOutputBufferAvailable(codecs.encoder, out, info);
        // Reset to 200000 before asserting, so the static value is restored whether or not the
        // assertion fails.
        EncoderDecoder.maxFrameBytes = 200000;
        assertArrayEquals(Arrays.copyOfRange(output, 8, output.length), decoded.get(0));
    }

    @Test
    public void aDecoderStallDuringCaptureSwitchesTheCodecWithADialog() {
        // Button 2 starts capture, which the render thread records as mode 2.
        press(activity.topPanel.findViewById(2));
        assertEquals(2, activity.renderThread.currentMode);
        // Each stall shows a dialog and flips setting 4: to 1 under the title "Switch to AVC",
        // then back to 0 under "Switch to H264".
        stall();
        assertEquals("Switch to AVC", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(1, AppSettings.getInt(4));
        stall();
        assertEquals("Switch to H264", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(0, AppSettings.getInt(4));
    }

    @Test
    public void aPickedVideoPlaysInVideoModeUntilItEnds() {
        RenderThread thread = activity.renderThread;
        press(activity.controlPanel.findViewById(8));
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        Uri video = Uri.parse("content://media/external/video/media/7");
        // The player shadow gets this URI with a duration of 5000 and no preparation delay; the
        // slider's end value must later equal that duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, video), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Video mode's frame callback posts itself again each frame: frames come only as time passes.
        ShadowChoreographer.setPaused(true);
        // The picker's result is delivered between pause and resume.
        controller.pause();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(video));
        controller.resume();
        settle();
        assertTrue(activity.videoMode);
        assertEquals(5000f, activity.videoView.values[1], 0f);
        assertEquals(video, shadowOf(thread.player.mediaPlayer).getSourceUri());
        // In video mode the camera is released.
        assertNull(thread.myCamera.camera);

        // Ending playback leaves video mode and restarts the camera preview.
        shadowOf(thread.player.mediaPlayer).invokeCompletionListener();
        settle();
        assertFalse(activity.videoMode);
        assertTrue(thread.myCamera.previewRunning);
    }

    @Test
    public void shutdownEndsTheRenderThread() {
        RenderThread thread = activity.renderThread;
        // A full teardown ends the thread and clears the activity's thread reference and the
        // thread's handler and recorder.
        controller.pause().stop().destroy();
        controller = null;
        assertFalse(thread.isAlive());
        assertNull(activity.renderThread);
        assertNull(thread.handler);
        assertNull(thread.recorder);
    }

    private void press(View button) {
        // Down and then up, with an idle after each, so the press and the release are each handled
        // in full.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(0, 0, action, 10, 10, 0);
            button.dispatchTouchEvent(e);
            e.recycle();
            TestDevice.idle(activity);
        }
    }

    private void stall() {
        // Message 2 on the render thread's handler is what these tests treat as a decoder stall.
        Handler h = activity.renderThread.handler;
        h.sendMessage(h.obtainMessage(2));
        TestDevice.idle(activity);
    }

    /** Runs a private RenderThread callback on the render thread, as the native side calls it. */
    private void onRenderThread(String name, Class<?>[] types, Object... args) throws Exception {
        RenderThread thread = activity.renderThread;
        // getDeclaredMethod finds only methods declared on RenderThread itself with exactly these
        // parameter types.
        Method method = RenderThread.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        // Posting to the handler runs the call on the render thread's looper. Any reflective
        // failure, including an exception thrown by the method, becomes an AssertionError there.
        thread.handler.post(() -> {
            try {
                method.invoke(thread, args);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        TestDevice.idle(activity);
    }

    /** TestDevice.idle for video mode: time passes, so the paused frames (and the layout they hold back) run. */
    private void settle() {
        // Three rounds: each drains the render thread's looper, then advances the main looper by
        // 50 ms so paused frame callbacks run.
        for (int i = 0; i < 3; i++) {
            shadowOf(activity.renderThread.handler.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** MIME type and file of the newest MediaStore entry. */
    private String[] lastEntry(Uri collection) {
        // Rows are sorted by _ID descending, so the first one is the newest; an empty collection
        // fails the moveToFirst assertion.
        try (Cursor c = activity.getContentResolver().query(collection,
                new String[] {MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA}, null, null,
                MediaStore.MediaColumns._ID + " DESC")) {
            assertTrue(c.moveToFirst());
            return new String[] {c.getString(0), c.getString(1)};
        }
    }
}
