/*
 * Runs a dedicated GL thread with its own Looper that draws camera frames through native code onto
 * the window surface and, while recording, into two encoder input surfaces. Camera callbacks set
 * frameAvailable and post the frame timestamp to the render handler. onDrawFrame then latches the
 * texture and draws in one of three ways chosen by mode, which setMode switches. run() must build
 * the handler and EGL core before awaitThreadReady returns, and attachSurface must set
 * surfaceReady before makeCameraReady opens the camera. Saving a video releases the encoders with
 * wantSaveVideo set, then finishVideoSave copies the temporary file to the next free numbered
 * file.
 */
package com.nortara.moshup.Encoder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.nortara.moshup.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import unnamed.CameraController;
import unnamed.CameraManager;
import unnamed.CameraSize;
import unnamed.CModeUpdater;
import unnamed.ButtonImageUpdater;
import unnamed.EglCore;
import unnamed.EnableButtonsUpdater;
import unnamed.ExposureUpdater;
import unnamed.FileEncoder;
import unnamed.FrameListener;
import unnamed.GlUtils;
import unnamed.ImageSavedUpdater;
import unnamed.MainHandler;
import unnamed.ModeUpdater;
import unnamed.Prefs;
import unnamed.RecordEncoder;
import unnamed.RenderHandler;
import unnamed.RenderTarget;
import unnamed.SoundPlayer;
import unnamed.VideoEncoder;
import unnamed.VideoSavedUpdater;

/**
 * Implements the two callbacks the constructor hands to the camera controller: frame arrival and
 * buffer setup.
 */
public class RenderThread extends Thread implements SurfaceTexture.OnFrameAvailableListener, CameraManager.SetupListener {

    public CameraController camera;
    public Context context;

    public EglCore eglCore;
    public RenderTarget surfaceRenderer;

    /**
     * Volatile because these are written on one thread and read on another; the handler is created
     * in run() on the render thread, read by onFrameAvailable and getRenderHandler, and cleared by
     * releaseAll.
     */
    public volatile SurfaceHolder mSurfaceHolder = null;
    public volatile RenderHandler mRenderHandler = null;
    public MainHandler uiHandler;
    public MainActivity activity;
    public SoundPlayer soundPlayer;

    /**
     * Set only by attachSurface and cleared by releaseAll; makeCameraReady and onDrawFrame both do
     * nothing while it is false.
     */
    public boolean surfaceReady = false;

    /**
     * Once true, onSurfaceChanged and onDrawFrame return at once; only the constructor resets it.
     */
    public boolean fatalError;
    public boolean resumed;
    /**
     * Starts true and is set true again by onPause; makeCameraReady clears it when it starts
     * opening the camera. While it is true, button presses, releases and touches are ignored.
     */
    public boolean wantNewCamera = true;

    public VideoEncoder inputEncoder;
    public RecordEncoder recordEncoder;
    public RenderTarget previewRenderer;
    public RenderTarget recordRenderer;
    public boolean encoderSetup = false;
    /**
     * One-shot request for a record frame, set through setEncodeFrame and cleared in onDrawFrame
     * after the frame is drawn to the record target.
     */
    public boolean encodeFrame = false;

    // VIDEO TIME
    public long cameraTimestamp = 0;

    /**
     * Presentation time given to the record target, set through setRecordTime.
     */
    public long recordTime = 0;
    /**
     * Offset subtracted from renderTime to get finalTime; it is moved after each pause so the
     * recorded time stays continuous.
     */
    public long pauseStartTime = 0;
    public long startTime = 0;
    public long finalTime = 0;
    /**
     * Starts at -1 so the first finalTime, which can be 0, counts as rising.
     */
    public long lastFinalTime = -1;
    /**
     * Set by setMode(2) and consumed by the first mode-0 frame that follows, which rebases
     * pauseStartTime.
     */
    public boolean timeShiftPending = false;

    //Video Files and Stuff
    public File lastVideoFile = null;
    public File videoFile = null;
    public String videoTempPath = "";
    public String imagePath = "";
    public String videoPath = "";
    public File pendingFile = null;
    /**
     * 1 is plain preview, 0 draws into the encoders, and 2 draws to the window while flushing the
     * input encoder; see onDrawFrame.
     */
    public int mode = 1;

    /**
     * Set together with skipFirstFrame when the native touch handler answers 1, so the input
     * encoder draws its own texture instead of the native pass.
     */
    public boolean useEncoderTiming = false;
    public boolean skipFirstFrame = false;

    public boolean useSdCard = false;
    public boolean usePng = false;

    /**
     * Loaded from preference key 5. setMode stops showing hints once it is above 2, and saveImage
     * stops showing the failure toast once it reaches 10.
     */
    public int saveCount = 0;
    public boolean threadReady = false;
    public int frameCount = 0;
    public static String installerName = "default";
    /**
     * Number of recording hints shown since the last reset; at most two are shown.
     */
    public int hintCount;


    /**
     * Orthographic matrix in pixel units, rebuilt on each surface size change.
     */
    public float[] projectionMatrix = new float[16];

    /**
     * Runs on the creating thread before start(), so it touches no GL. The EGL core and the render
     * handler are made later in run(). The camera controller reports frames and buffer setup back
     * to this object.
     */
    public RenderThread(MainActivity activity, SurfaceHolder holder, MainHandler handler, long r) {
        fatalError = false;
        resumed = false;
        hintCount = 0;
        frameCount = 0;
        saveCount = 0;

        this.activity = activity;
        this.context = activity;

        // Preference key 5 is read through Prefs, so Prefs must already be initialised when the
        // thread is built.
        saveCount = Prefs.loadInt(5);

        this.soundPlayer = new SoundPlayer(activity);

        this.camera = new CameraController(activity);
        this.camera.setupListener = this;
        this.camera.frameAvailableListener = this;

        this.mSurfaceHolder = holder;
        this.uiHandler = handler;
    }

    /**
     * Marks the camera for reopening and drops any pending frame, so that the next draw does not
     * latch a texture from a released camera.
     */
    public void onPause()
    {
        this.resumed = false;
        this.wantNewCamera = true;

        this.frameAvailable = false;
        this.camera.release();
    }

    public void onResume()
    {
        this.resumed = true;
        makeCameraReady();
    }

    /**
     * Called from both onResume and onSurfaceChanged, so whichever arrives second, with the
     * surface ready, opens the camera. It opens only once per pause because wantNewCamera is
     * cleared first, and a failed open therefore is not retried.
     */
    public final void makeCameraReady()
    {
        if (this.wantNewCamera && this.surfaceReady)
        {
            this.wantNewCamera = false;
            applyPreferences();
            checkGlError("INSIDE JAVA b_WantNewCamera is set");
            onResumeNDK();
            if (this.camera == null)
            {
                Log.e("RenderThread", "MYERROR  myCamera is null :/ oh no ");
                return;
            }
            // The texture name comes from native index 0, while setupEncoder asks for index 2.
            // Failure is fatal, shows error GL_99 and closes the activity.
            if (!this.camera.open(1433, 940, getSurfaceTexID(0)))
            {
                this.fatalError = true;
                showError("99", "couldn`t open Camera", "Please restart device");
                this.activity.finish();
                return;
            }
            // The camera is open, so the UI buttons are enabled and native code gets the current
            // orientation before the activity is told that the camera is ready.
            setEnableButtons(true, true);
            setOrientationNDK(this.activity.orientationHelper.orientation);
            this.activity.onCameraReady();
        }
    }

    public void onSurfaceCreated(Surface surface) {
        boolean installedBySG = false;
        this.context.getPackageManager().getInstallerPackageName("com.nortara.moshup");
        new StringBuilder().append("installer: ").append("com.android.vending").toString();
        if ("com.android.vending" != null)
        {
            installerName = "com.android.vending";
            if (("com.android.vending".startsWith("com.android.vending")) || ("com.android.vending".startsWith("com.google.android.feedback")))
                installedBySG = true;
        }
        if (!installedBySG){
            this.fatalError = true;
            showError("77", installerName, "");
            this.activity.finish();
            return;
        }

        // Wraps the window surface in a render target on the shared EGL core and makes it current,
        // so initNDK and every later GL call in this method have a context.
        this.surfaceRenderer = new RenderTarget(this.eglCore, surface, false);
        this.surfaceRenderer.makeCurrent();

        // Any result of zero or above is treated as failure; for example, 3 shows the dialog tag
        // GL_88_A_3, because showError adds the GL_ prefix.
        int answerInit = initNDK(this);
        checkGlError("INSIDE JAVA onSurfaceCreated 2");
        if (answerInit >= 0)
        {
            this.fatalError = true;
            showError("88_A_" + answerInit, "", "");
            this.activity.finish();
            return;
        }
        linkJAVA(0);
        checkGlError("INSIDE JAVA onSurfaceCreated 3");
        // Native code receives the preview and screen sizes from the activity before the first
        // draw.
        sendSizesNDK(this.activity.previewSize.x, this.activity.previewSize.y, this.activity.screenSize.x, this.activity.screenSize.y);
        GLES20.glClearColor(0.0f, 0.2f, 0.0f, 1.0f);
        // Message 0 tells the UI handler which GL version the EGL core obtained, passed in arg1.
        Message msg = this.uiHandler.obtainMessage(0, this.eglCore.glVersion, 0);
        this.uiHandler.sendMessage(msg);
    }

    /**
     * surfaceReady is set after onSurfaceCreated returns even if that method stopped early, but
     * fatalError still blocks drawing in that case.
     */
    public void attachSurface() {
        onSurfaceCreated(this.mSurfaceHolder.getSurface());
        this.surfaceReady = true;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // This can run off the render thread, so the handler is copied into a local variable and
        // the drawing itself is left to the message.
        this.cameraTimestamp = surfaceTexture.getTimestamp();
        this.frameAvailable = true;
        RenderHandler localRenderHandler = this.mRenderHandler;
        long value = this.cameraTimestamp;
        // the 64 bit timestamp is split into two ints for the message
        int high = (int) (value >> 32);
        int low = (int) value;
        localRenderHandler.sendMessage(localRenderHandler.obtainMessage(2, high, low));
    }

    public void onSurfaceChanged(int width, int height){
        if (this.fatalError) {
            return;
        }
        // With width 1080 and height 1920, the ortho matrix maps x 0..1080 and y 0..1920, origin
        // bottom-left, onto -1..1.
        GLES20.glViewport(0, 0, width, height);
        Matrix.orthoM(this.projectionMatrix, 0, 0.0f, width, 0.0f, height, -1.0f, 1.0f);
        // A size change can be the event that makes the camera ready when resume came first.
        makeCameraReady();
    }

    @Override
    public void onSetupBuffer(Camera camera, CameraSize cameraSize, int direction, int endianess, Boolean frameUsesHDR) {
        checkGlError("INSIDE JAVA SetupBuffer");
        // Passes the camera buffer size, direction and byte order to native code together with the
        // fixed factor 66.0f.
        setCameraSizeNDK(cameraSize.bufferWidth, cameraSize.bufferHeight, direction, endianess, 66.0f);
    }

    /**
     * Set by onFrameAvailable. It is cleared by onPause and by each mode branch that consumes a
     * frame.
     */
    public boolean frameAvailable = false;
    /**
     * renderTime is the clock used for recording offsets. The method returns early unless the
     * thread is error-free, resumed and has a ready surface.
     */
    public void onDrawFrame(long renderTime) {
        String scamera = "onDrawFrame T_I_Cam: " + renderTime;
        if (this.fatalError || !this.resumed || !this.surfaceReady) {
            scamera = "MYERROR onDrawFrame something is Wrong return b_SomethingIsWrong: " + this.fatalError + " b_Resume " + this.resumed + "  b_SurfaceReady: " + this.surfaceReady;
            Log.e("RenderThread", scamera);
            return;
        }
        if (this.frameAvailable) {
            // updateTexImage latches the newest camera image into the texture, and it must run on
            // the thread whose EGL context is current, which is this render thread.
            this.camera.surfaceTexture.updateTexImage();
        }
        switch (this.mode) {
        case 0:

            // Mode 0 draws when a camera frame arrived, when a record frame was requested, or
            // both; the two parts are handled independently.
            if (this.frameAvailable || this.encodeFrame) {
                if (this.frameAvailable) {
                    this.frameAvailable = false;

                    // after a pause the start time is moved so the recording continues seamlessly
                    if (this.timeShiftPending && this.mode == 0) {
                        this.timeShiftPending = false;
                        long old = this.pauseStartTime;
                        long diff = renderTime - this.startTime;
                        // Only the last assignment counts. With finalTime 5000 and renderTime
                        // 90000, pauseStartTime becomes 85000, so the next finalTime is 5000 again
                        // and the recording continues from where it stopped.
                        this.pauseStartTime = (old + diff);
                        this.pauseStartTime = (renderTime - this.finalTime);
                    }
                    // After setMode(0) from preview, pauseStartTime equals the camera timestamp at
                    // that moment, so finalTime counts from 0 at the start of recording.
                    this.finalTime = (renderTime - this.pauseStartTime);
                    String why = null;
                    // lastFinalTime advances only when finalTime strictly increases; an equal or
                    // smaller value is only logged, and the frame is still drawn.
                    if (this.lastFinalTime == this.finalTime) {
                        why = "TIME ERROR SAME AS LAST TIME !!! T_FinalTest: ";
                    }
                    else if (this.finalTime < this.lastFinalTime) {
                        why = "TIME ERROR BELOW LAST TIME !!! T_FinalTest: ";
                    }
                    else {
                        this.lastFinalTime = this.finalTime;
                    }
                    if (why != null) {
                        Log.e("RenderThread", why + this.lastFinalTime + "  T_Final: " + this.finalTime + "  b_SkipFirstFrame: " + this.skipFirstFrame);
                    }

                    boolean skip = false;
                    // One-shot flag. Returning here also skips the record frame and the frameCount
                    // increment for this call.
                    if (this.skipFirstFrame) {
                        this.skipFirstFrame = false;
                        skip = true;
                    }

                    if (skip) {
                        Log.e("RenderThread", "SKIP THIS FRAME");
                        return;
                    }
                    if (this.useEncoderTiming) {
                        VideoEncoder ve = this.inputEncoder;
                        // finalTime is divided by 1000 for the input encoder; for example,
                        // 33000000 becomes 33000.
                        ve.drawFrame(ve.textureId, ve.transform, this.finalTime / 1000);
                    } else {
                        // Draws native pass 0 into the input encoder's surface at the fixed size
                        // 1024x672 and stamps it with finalTime.
                        this.previewRenderer.makeCurrent();
                        GLES20.glViewport(0, 0, 1024, 672);
                        GLES20.glClearColor(0.6f, 0.1f, 0.5f, 1.0f);
                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                        drawNDK(0);
                        this.previewRenderer.setPresentationTime(this.finalTime);
                        this.previewRenderer.swapBuffers();
                    }
                }
                // Both blocks test encodeFrame, and only the second clears it, so the window draw
                // must stay before the record draw.
                if (this.encodeFrame) {
                    this.surfaceRenderer.makeCurrent();
                    // Binding 0 makes drawing go to the window surface rather than any framebuffer
                    // object the native code left bound.
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    String st = "SIZE " + this.surfaceRenderer.getWidth() + "  " + this.surfaceRenderer.getHeight();
                    GLES20.glViewport(0, 0, this.surfaceRenderer.getWidth(), this.surfaceRenderer.getHeight());
                    GLES20.glClearColor(0.6f, 0.2f, 0.2f, 1.0f);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                    drawNDK(1);

                    this.surfaceRenderer.swapBuffers();
                }
                if (this.encodeFrame) {
                    this.encodeFrame = false;
                    // The record encoder is notified before the frame is drawn and swapped into
                    // its input surface.
                    this.recordEncoder.frameAvailableSoon();

                    this.recordRenderer.makeCurrent();
                    // Record frames use the fixed size 672x1024 and take their presentation time
                    // from recordTime, not finalTime.
                    GLES20.glViewport(0, 0, 672, 1024);
                    GLES20.glClearColor(0.3f, 0.1f, 0.0f, 1.0f);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                    drawNDK(1);
                    this.recordRenderer.setPresentationTime(this.recordTime);
                    this.recordRenderer.swapBuffers();
                }

                // Counts the draw passes in mode 0; setMode resets it when mode 0 is entered from
                // preview.
                this.frameCount += 1;
            }
            break;

        case 1:

            // Preview mode draws native pass 0 to the window once per camera frame and ignores
            // encodeFrame.
            if (this.frameAvailable) {
                this.frameAvailable = false;
                checkGlError("CHECK CAM DRAW START");
                this.surfaceRenderer.makeCurrent();
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                String st = "SIZE " + this.surfaceRenderer.getWidth() + "  " + this.surfaceRenderer.getHeight();
                GLES20.glViewport(0, 0, this.surfaceRenderer.getWidth(), this.surfaceRenderer.getHeight());
                GLES20.glClearColor(0.2f, 0.2f, 0.4f, 1.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                drawNDK(0);
                st = "swapResult: " + this.surfaceRenderer.swapBuffers();
                checkGlError("CHECK CAM DRAW END");
            }
            break;

        case 2:
            if (this.frameAvailable) {
                this.frameAvailable = false;

                // setMode(2) sets flushesLeft to 4, so the first four camera frames each flush the
                // input encoder and can still produce a requested record frame; later frames only
                // draw the window.
                if (this.flushesLeft > 0) {
                    this.flushesLeft -= 1;
                    this.inputEncoder.flush();
                    if (this.encodeFrame) {
                        this.encodeFrame = false;
                        this.recordEncoder.frameAvailableSoon();

                        this.recordRenderer.makeCurrent();
                        GLES20.glViewport(0, 0, 672, 1024);
                        GLES20.glClearColor(0.6f, 0.1f, 0.0f, 1.0f);
                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                        drawNDK(1);
                        this.recordRenderer.setPresentationTime(this.recordTime);
                        this.recordRenderer.swapBuffers();
                    }
                }
                this.surfaceRenderer.makeCurrent();
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                GLES20.glViewport(0, 0, this.surfaceRenderer.getWidth(), this.surfaceRenderer.getHeight());
                GLES20.glClearColor(0.3f, 0.4f, 0.5f, 1.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                drawNDK(0);
                this.surfaceRenderer.swapBuffers();
            }
            break;
        }
    }

    /**
     * A second call releases the previous encoders before building new ones. The input encoder
     * draws into its own surface, which previewRenderer wraps. A FileEncoder writes to a freshly
     * emptied Temp.mp4, and recordRenderer wraps that encoder's input surface. An IOException
     * becomes a RuntimeException on the render thread.
     */
    public void setupEncoder()
    {
        if (this.encoderSetup)
        {
            Log.e("RenderThread", "SETUP ENCODER ONLY ONCE");
            releaseEncoders();
        }
        this.skipFirstFrame = false;
        this.useEncoderTiming = false;

        this.encoderSetup = true;
        try
        {
            // Native index 2 supplies the texture the input encoder samples.
            int texID = getSurfaceTexID(2);
            this.pendingFile = null;
            this.inputEncoder = new VideoEncoder(this.mRenderHandler, texID, this.frameListener, this.pendingFile);
        }
        catch (IOException ioe)
        {
            throw new RuntimeException(ioe);
        }
        this.previewRenderer = new RenderTarget(this.eglCore, this.inputEncoder.inputSurface, true);

        FileEncoder fileEncoder;
        try
        {
            // getVideoFile(true) deletes any old Temp.mp4 and records its path in videoTempPath,
            // which finishVideoSave later copies from.
            fileEncoder = new FileEncoder(this.mRenderHandler, getVideoFile(true));
        }
        catch (IOException ioe)
        {
            throw new RuntimeException(ioe);
        }
        this.recordRenderer = new RenderTarget(this.eglCore, fileEncoder.inputSurface, true);
        this.recordEncoder = new RecordEncoder(fileEncoder);
    }

    @Override
    public void run()
    {
        // The Looper must be prepared before RenderHandler is built on this thread. The EGL core
        // is created here so its context belongs to the render thread.
        Looper.prepare();
        this.mRenderHandler = new RenderHandler(this);
        this.eglCore = new EglCore(null, 3);

        // Setting the flag under the lock and notifying releases any caller blocked in
        // awaitThreadReady.
        synchronized (this.lock)
        {
            this.threadReady = true;
            this.lock.notify();
        }
        // Blocks while messages are handled; it returns only after releaseAll quits this Looper.
        Looper.loop();

        GlUtils.checkGlError("releaseGl start");
        if (this.surfaceRenderer != null)
        {
            this.surfaceRenderer.release();
            this.surfaceRenderer = null;
        }
        GlUtils.checkGlError("releaseGl done");
        EGLDisplay display = this.eglCore.display;
        EGLSurface noSurface = EGL14.EGL_NO_SURFACE;
        // The context is detached from any surface before the EGL core is released.
        if (!EGL14.eglMakeCurrent(display, noSurface, noSurface, EGL14.EGL_NO_CONTEXT))
        {
            throw new RuntimeException("eglMakeCurrent failed");
        }
        this.eglCore.release();

        // Cleared after EGL is released, so a later awaitThreadReady waits again.
        synchronized (this.lock)
        {
            this.threadReady = false;
        }
    }

    /**
     * Must run on the render thread, because Looper.myLooper() is the calling thread's Looper and
     * quitting it ends run(). The camera reference is only dropped here; onPause is the method
     * that releases it.
     */
    public void releaseAll()
    {
        this.surfaceReady = false;
        this.mRenderHandler = null;
        releaseEncoders();
        if (this.soundPlayer != null)
        {
            this.soundPlayer.release();
            this.soundPlayer = null;
        }
        if (this.camera != null)
        {
            this.camera = null;
        }
        Looper.myLooper().quit();
    }

    /**
     * Stops and releases the input encoder's codecs, texture and surface. It asks the record
     * encoder to finish through message 1 on its handler, then releases both render targets.
     */
    public final void releaseEncoders()
    {
        this.encoderSetup = false;
        if (this.inputEncoder != null)
        {
            MediaCodec mediaCodec = this.inputEncoder.encoder;
            if (mediaCodec != null)
            {
                mediaCodec.stop();
                mediaCodec.release();
                this.inputEncoder.encoder = null;
            }
            // running is cleared between the encoder and decoder shutdowns of the input encoder.
            this.inputEncoder.running = false;
            mediaCodec = this.inputEncoder.decoder;
            if (mediaCodec != null)
            {
                mediaCodec.stop();
                mediaCodec.release();
                this.inputEncoder.decoder = null;
            }
            if (this.inputEncoder.surfaceTexture != null)
            {
                this.inputEncoder.surfaceTexture.release();
                this.inputEncoder.surfaceTexture = null;
            }
            if (this.inputEncoder.surface != null)
            {
                this.inputEncoder.surface.release();
                this.inputEncoder.surface = null;
            }
            this.inputEncoder = null;
        }
        if (this.recordEncoder != null)
        {
            RecordEncoder re = this.recordEncoder;
            Handler reH = re.handler;
            reH.sendMessage(reH.obtainMessage(1));
            // While a save is pending, the record encoder reference is kept; finishVideoSave
            // clears it.
            if (!this.wantSaveVideo) {
                this.recordEncoder = null;
            }
        }
        if (this.previewRenderer != null)
        {
            this.previewRenderer.release();
            this.previewRenderer = null;
        }
        if (this.recordRenderer != null)
        {
            this.recordRenderer.release();
            this.recordRenderer = null;
        }
    }

    public void applyPreferences()
    {
        // Preference key 3 turns sound on, key 1 selects the SD card path, and key 0 selects PNG
        // instead of JPEG.
        this.soundPlayer.enabled = Prefs.loadInt(3) == 1;
        this.useSdCard = Prefs.loadInt(1) == 1;
        this.usePng = Prefs.loadInt(0) == 1;
    }

    /**
     * The flag is set before the release, so releaseEncoders keeps the record encoder.
     * getVideoFile(false) then picks the next free numbered name and sets videoFile and videoPath
     * for finishVideoSave.
     */
    private void saveVideo()
    {
        this.wantSaveVideo = true;
        releaseEncoders();
        getVideoFile(false);
    }

    /**
     * Acts only while a save is pending, so a repeated call does nothing. It copies the temporary
     * file, asks the media scanner to index the result, reports the outcome and re-enables the
     * buttons.
     */
    public void finishVideoSave()
    {
        if (this.wantSaveVideo)
        {
            this.recordEncoder = null;
            this.wantSaveVideo = false;
            boolean copied = copyFile(this.videoTempPath, this.videoPath);

            File file = this.videoFile;
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.setData(Uri.fromFile(file));
            this.context.sendBroadcast(scanIntent);

            this.activity.showToast(copied ? "Video saved" : "Couldn`t save video :/", false);
            setEnableButtons(true, true);
            videoIsSavedNDK();

            this.activity.runOnUiThread(new VideoSavedUpdater(this));
        }
    }

    /**
     * The destination written is videoFile, which getVideoFile(false) set together with videoPath.
     * It returns false only when an exception is thrown.
     */
    public boolean copyFile(String src, String dst)
    {
        try
        {
            if (Environment.getExternalStorageDirectory().canWrite())
            {
                // For src ".../files/MoshUp/Temp.mp4", dirName is ".../files/MoshUp" and fileName
                // is "Temp.mp4".
                int end = src.lastIndexOf("/");
                String dirName = src.substring(0, end);
                String fileName = src.substring(end + 1, src.length());
                File source = new File(dirName, fileName);
                File destination = this.videoFile;
                String ss = "end:" + end + "  dirName: " + dirName + "  fileName: " + fileName + "  source: " + source.getPath() + "  destination: " + destination.getPath();
                if (source.exists())
                {
                    try (FileChannel in = new FileInputStream(source).getChannel();
                         FileChannel dest = new FileOutputStream(destination).getChannel())
                    {
                        // Copies in.size() bytes starting at position 0, and try-with-resources
                        // closes both channels even on failure.
                        dest.transferFrom(in, 0, in.size());
                    }
                }
            }
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }


    /**
     * glGetError returns one error flag per call, so it is called until it reports GL_NO_ERROR,
     * logging each error with the label op.
     */
    public void checkGlError(String op) {
        while (true) {
            int error = GLES30.glGetError();
            if (error == GLES20.GL_NO_ERROR) {
                return;
            }
            Log.e("RenderThread", "GLERROR at function " + op + ": glError " + error);
        }
    }

    public final void showError(String errortag, String errordescription, String errormessage)
    {
        // Every error tag shown to the user gets the GL_ prefix.
        this.activity.showErrorDialog("GL_" + errortag, errordescription, errormessage);
    }

    /**
     * With temp true, it returns Temp.mp4 in the app's files directory, deleting any old copy.
     * Otherwise it returns the first unused name of the form MoshUp_NNNN.mp4. It returns null when
     * the directory can't be created. videoPath and videoFile are set in both cases, and
     * lastVideoFile only for a final file.
     */
    public final File getVideoFile(boolean temp)
    {
        String s = "getVideoFile b_Intern: " + temp;
        String path = getSavePath(temp);
        s = "check Save Path: " + path;
        File saveDir = new File(path);
        if ((!saveDir.exists()) && (!saveDir.mkdirs()))
        {
            Log.e("RenderThread", "That didnt worked out :/ !!!");
            return null;
        }
        File mediaFile;
        if (temp)
        {
            path = saveDir.getPath() + File.separator + "Temp.mp4";
            mediaFile = new File(path);
            if (mediaFile.exists()) {
                if (mediaFile.delete()) {
                    s = "so deleted: " + path;
                    mediaFile = new File(path);
                } else {
                    Log.e("RenderThread", "COULDNT " + " deleted: !!" + path);
                }
            }
            this.videoTempPath = mediaFile.getPath();
        } else {
            int count = 1;
            // Numbering starts at 1 and is zero-padded to four digits; if MoshUp_0001 and
            // MoshUp_0002 exist, MoshUp_0003.mp4 is chosen.
            mediaFile = new File(saveDir.getPath() + File.separator + "MoshUp_" + String.format("%04d", Integer.valueOf(count)) + ".mp4");
            while (mediaFile.exists()) {
                count++;
                mediaFile = new File(saveDir.getPath() + File.separator + "MoshUp_" + String.format("%04d", Integer.valueOf(count)) + ".mp4");
            }
        }
        this.videoPath = mediaFile.getPath();
        this.videoFile = mediaFile;

        if (!temp) {
            this.lastVideoFile = this.videoFile;
        }
        return mediaFile;
    }

    /**
     * Temporary files go to MoshUp in the app's files directory. Final files go to the SavePathSD
     * preference plus /MOSHUP_SD when the SD option is on, and otherwise to MoshUp inside the
     * public Movies directory.
     */
    public final String getSavePath(boolean temp)
    {
        String s = "getPath b_Intern: " + temp;
        File saveDir;
        String path;
        if (temp)
        {
            saveDir = new File(this.context.getFilesDir(), "MoshUp");
            path = saveDir.getPath();
        } else {
            if (this.useSdCard) {
                String defaultName = "storage/extSdCard";
                String value = Prefs.preferences.getString("SavePathSD", defaultName);
                s = "Load String : SavePathSD  defaultName: " + defaultName + "  Value: " + value;
                path = value + "/MOSHUP_SD";
            } else {
                saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "MoshUp");
                path = saveDir.getPath();
            }
        }
        s = "Final Path: " + path;
        return path;
    }

    // called from native code
    private int ss(int key)
    {
        // Reads an integer preference by key through Prefs.
        return Prefs.loadInt(key);
    }

    // called from native code
    private void ll(int key, int value)
    {
        // Stores an integer preference by key through Prefs.
        Prefs.saveInt(key, value);
    }

    /**
     * Clears preference key 4 and the hint counter, re-enables the buttons and tells native code
     * the video is saved.
     */
    public void resetAfterSave() {
        this.activity.onRecordingReset();
        Prefs.saveInt(4, 0);
        setEnableButtons(true, true);
        this.hintCount = 0;
        videoIsSavedNDK();
    }

    private void setCMode(int mode) {
        // UI changes are posted to the UI thread, because this runs on the render thread.
        this.activity.runOnUiThread(new CModeUpdater(this, mode));
    }

    /**
     * This instance method takes one argument, unlike the static native setMode, which takes two.
     * this.mode is assigned only after the switch, so case 0 still sees the previous mode.
     */
    private void setMode(int what){
        switch (what){
        case 1: {
            setupEncoder();
            break;
        }
        case 0: {
            // Entering mode 0 from preview starts a new timeline; entering it from any other mode
            // pauses the input encoder.
            if (this.mode == 1){
                this.frameCount = 0;
                this.timeShiftPending = false;
                this.pauseStartTime = this.cameraTimestamp;
                this.finalTime = 0;
            }else{
                this.inputEncoder.setPaused(true);
            }
            break;
        }
        case 2: {
            // Four flushes are done in onDrawFrame, and startTime marks when the pause began.
            this.flushesLeft = 4;
            this.timeShiftPending = true;
            this.startTime = this.cameraTimestamp;
            // Hints appear only for users with a saveCount of 2 or less. The first hint says to
            // capture something different and the second says to press the disk icon; after two,
            // no more are shown.
            if (this.hintCount < 2 && this.saveCount <= 2){
                String text = "Now capture something different";
                if (this.hintCount != 0){
                    text = "Press the disk icon to save the recording";
                }
                this.activity.showToast(text, true);
                this.hintCount += 1;
            }
            break;
        }
        }
        this.mode = what;
        this.activity.runOnUiThread(new ModeUpdater(this, what));
    }

    private boolean startCapture() {
        return this.camera.capturing;
    }

    private void toggleCamera(){
        CameraController mc = this.camera;
        // The camera index wraps around; with two cameras, index 1 becomes 2 and then 0.
        mc.cameraIndex += 1;
        int numbers = Camera.getNumberOfCameras();
        if (mc.cameraIndex >= numbers)
        {
            mc.cameraIndex = 0;
        }
        String s = "numberOfCameras " + numbers + " try to open cam: " + mc.cameraIndex;
        boolean couldOpenCam = mc.open(mc.width, mc.height, mc.textureId);
        if (this.camera.cameraIndex == 0){
            s = "Normal Cam";
            this.activity.showMessage(s);
        }
        else{
            s = "Selfie Cam";
            this.activity.showMessage(s);
        }
        // The camera name message is shown before the open result is checked; a failed open is
        // fatal and shows error GL_99.
        if (!couldOpenCam){
            this.fatalError = true;
            showError("99", "", "");
            this.activity.finish();
        }
    }

    public void onButtonPressed(int idx) {
        if (this.wantNewCamera) {
            return;
        }
        // Native code handles every button. Java adds a toast only for button 0 when the answer is
        // 0, and for button 3.
        int answer = ButtonPressedNDK(idx);
        switch (idx)
        {
        case 0: {
            if (answer == 0){
                this.activity.showToast("Nothing more to save", false);
            }
            break;
        }
        case 3: {
            this.activity.showToast("Reset Recording", false);
            break;
        }
        }
    }


    public void onButtonReleased(int idx){
        if (this.wantNewCamera) {
            return;
        }
        ButtonReleasedNDK(idx);
    }


    public void onTouch(MotionEvent event) {
        if (this.wantNewCamera){
            return;
        }
        int type = event.getAction();
        float x = event.getX();
        float y = event.getY();
        // A native answer of 1 starts input encoding and skips the next frame, and 0 stops it;
        // other answers change nothing.
        int answer = touchNDK(type, x, y);
        switch (answer)
        {
        case 0:
        {
            this.skipFirstFrame = false;
            this.useEncoderTiming = false;
            this.inputEncoder.setEncoding(false);
            break;
        }
        case 1:
        {
            this.useEncoderTiming = true;
            this.skipFirstFrame = true;
            this.inputEncoder.setEncoding(true);
            break;
        }
        }
    }

    private void buttonPressedMain(int button){
        this.activity.handleMainButton(button, this.lastVideoFile);
    }

    private void playSound(int sound){
        SoundPlayer sp = this.soundPlayer;
        if (sp.enabled){
            // A sound that is already playing is rewound so it restarts instead of being ignored.
            if (sp.players[sound].isPlaying()){
                sp.players[sound].seekTo(0);
            }
            sp.players[sound].start();
        }
    }

    /**
     * It always returns true, whatever the controller does with the request.
     */
    private boolean setFocusLocked(boolean lock) {
        this.camera.setFocusLocked(lock);
        return true;
    }

    private boolean setExposureLocked(boolean lock, boolean fire) {
        CameraController mc = this.camera;
        // Parameters change only when exposure lock is supported and the camera is capturing. It
        // returns the controller's stored state, which may be unchanged, while the UI is sent the
        // requested lock.
        if (mc.exposureLockSupported && mc.capturing){
            Camera.Parameters pars = mc.camera.getParameters();
            pars.setAutoExposureLock(lock);
            mc.camera.setParameters(pars);
            mc.exposureLocked = lock;
        }
        boolean answer = mc.exposureLocked;
        this.activity.runOnUiThread(new ExposureUpdater(this, fire, lock));
        return answer;
    }

    private boolean focusAt(float x, float y) {
        return this.camera.focusAt(x, y);
    }

    private void setRotationListener(boolean enable) {
        this.activity.enableRotationListener(enable);
    }

    /**
     * data holds w*h ARGB_8888 pixels and must have at least 16 entries for the loop. The bitmap
     * is recycled after saving, and the buttons are re-enabled whether or not the save succeeded.
     */
    private void saveImage(int w, int h, int[] data) {
        Boolean force = false;
        String s;
        s = "W: " + w + "  H: " + h;
        for (int i = 0; i < 16; ++i){
            s = "Check Pixel " + i + "  value: " + data[i];
        }
        Bitmap bitmap = Bitmap.createBitmap(data, w, h, Bitmap.Config.ARGB_8888);
        boolean answer = saveBitmap(bitmap);
        bitmap.recycle();
        if (answer)
        {
            this.activity.showToast("image saved", force);
            this.activity.runOnUiThread(new ImageSavedUpdater(this));
        }
        else
        {
            if (this.saveCount < 10){
                this.activity.showToast("Couldn`t save image :/", force);
            }
        }
        setEnableButtons(true, true);
    }

    /**
     * Writes the bitmap to the next free Bluristic_NNNN file with quality 100, as .png or .jpg
     * according to usePng, and stores its path under the ImagePath preference. If the directory
     * can't be made, mediaFile stays null, the stream constructor throws, and the method returns
     * false.
     */
    public Boolean saveBitmap(Bitmap bitmap) {
        Boolean result = true;
        String s;
        String path = getSavePath(false);
        s = "check Save Path: " + path;
        File saveDir = new File(path);
        File mediaFile;
        if ((!saveDir.exists()) && (!saveDir.mkdirs()))
        {
            mediaFile = null;
        }
        else
        {
            String ending = ".jpg";
            if (this.usePng){
                ending = ".png";
            }
            int count = 1;
            mediaFile = new File(saveDir.getPath() + File.separator + "Bluristic_" + String.format("%04d", Integer.valueOf(count)) + ending);
            while (mediaFile.exists()) {
                count += 1;
                mediaFile = new File(saveDir.getPath() + File.separator + "Bluristic_" + String.format("%04d", Integer.valueOf(count)) + ending);
            }

            this.imagePath = mediaFile.getPath();
            s = "Save String: ImagePath  SaveValue: " + this.imagePath;
            SharedPreferences.Editor editor = Prefs.preferences.edit();
            editor.putString("ImagePath", this.imagePath);
            editor.apply();
        }
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        try
        {
            FileOutputStream out = new FileOutputStream(mediaFile);
            if (this.usePng){
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            else{
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            out.flush();
            out.close();
        }
        catch (Exception e)
        {
            result = false;
        }
        // Only a written file is scanned and reported.
        if (result)
        {
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.setData(Uri.fromFile(mediaFile));
            this.context.sendBroadcast(scanIntent);
            this.activity.showToast("Image saved", false);
        }
        return result;
    }

    /**
     * wait() runs in a loop, so a spurious wakeup or a swallowed interrupt leads to another check
     * of threadReady.
     */
    public void awaitThreadReady(){
        synchronized (this.lock){
            for (;;){
                if (threadReady){
                    break;
                }
                try{
                    this.lock.wait();
                }catch (InterruptedException e){
                }
            }
        }
    }


    public RenderHandler getRenderHandler(){
        return this.mRenderHandler;
    }


    private void setButtonImage(int button, int whatImage) {
        activity.runOnUiThread(new ButtonImageUpdater(this, button, whatImage));
    }

    private void setEnableButtons(boolean value, boolean inUi) {
        activity.runOnUiThread(new EnableButtonsUpdater(this, inUi, value));
    }

    /**
     * Static accessors that take the thread as an argument and read or write its fields.
     */
    public static VideoEncoder getInputEncoder(RenderThread thread)
    {
        return thread.inputEncoder;
    }

    public static MainActivity getActivity(RenderThread thread)
    {
        return thread.activity;
    }

    public static long getRecordTime(RenderThread thread)
    {
        return thread.recordTime;
    }

    public static long setRecordTime(RenderThread thread, long time)
    {
        thread.recordTime = time;
        return time;
    }

    public static boolean isEncodeFrame(RenderThread thread)
    {
        return thread.encodeFrame;
    }

    public static boolean setEncodeFrame(RenderThread thread, boolean value)
    {
        thread.encodeFrame = value;
        return value;
    }


    /**
     * Guards threadReady between run() and awaitThreadReady.
     */
    public Object lock = new Object();


    //native
    public static native void onPauseNDK();
    /**
     * Native entry points; they are bound to the library loaded in the static initializer.
     */
    public static native void onResumeNDK();
    public static native int touchNDK(int type, float x, float y);
    public static native void sendSizesNDK(int mCamW, int mCamH, int mScreenW, int mScreenH);
    public static native void setCameraSizeNDK(int cameraWidth, int cameraHeight, int cameraRotation, int cameraPack, float scalefactor);
    public static native int getSurfaceTexID(int texID);
    public static native void sendBufferNDK(byte[] bufferReference, long timeStamp);
    public static native void videoIsSavedNDK();
    public static native int ButtonPressedNDK(int button);
    public static native int ButtonReleasedNDK(int button);
    public static native void setOrientationNDK(int orientation);
    public static native void drawNDK(int mediaCodec);
    public static native void setMode(int mode, int saveCount);
    public static native void linkJAVA(int feature);
    public static native void linkManager(AssetManager man);
    public static native int initNDK(RenderThread r);
    public static native void updateFrameNDK(int width, int height);

    /**
     * Remaining input-encoder flushes for mode 2, set to 4 by setMode(2).
     */
    public int flushesLeft = 0;

    /**
     * Frame listener handed to the input encoder in setupEncoder.
     */
    public SurfaceTexture.OnFrameAvailableListener frameListener = new FrameListener(this);

    /**
     * Set by saveVideo and cleared by finishVideoSave; while it is true, releaseEncoders keeps the
     * record encoder reference.
     */
    public boolean wantSaveVideo = false;

    static {
        // Runs once, when the class is initialised, before any native method can be called; if the
        // library can't be found, UnsatisfiedLinkError is thrown.
        System.loadLibrary("MyLib");
    }
}
