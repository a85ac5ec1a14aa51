/*
 * Runs a dedicated looper thread that owns the GL pipeline and draws each frame through native
 * code into up to three EGL windows: the screen, an encoder input surface and a recorder input
 * surface. Frame-available listeners on the camera, media player and encoder surface textures set
 * ready flags and call drawFrame, which picks its drawing path from currentMode. Button presses go
 * to native code first, and the value it returns chooses a toast or a mode change. setMode,
 * openPreview, startRecording and finishVideoSave rebuild codecs, the muxer and the input source
 * between modes. Other threads must call waitForReady before using handler, because run creates it
 * only after preparing its looper, and most state is shared through public fields.
 */
package com.nortara.moshup.Render;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaMuxer;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLES30;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.nortara.moshup.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import unnamed.AppSettings;
import unnamed.ButtonBounds;
import unnamed.ButtonListener;
import unnamed.CameraController;
import unnamed.CameraSettings;
import unnamed.CodecSwitchDialogTask;
import unnamed.EglWindow;
import unnamed.EncoderDecoder;
import unnamed.GlLog;
import unnamed.GlPipeline;
import unnamed.MediaCapture;
import unnamed.MenuActionTask;
import unnamed.MuxerFeeder;
import unnamed.RecordMuxer;
import unnamed.RenderHandler;
import unnamed.RenderHost;
import unnamed.Renderer;
import unnamed.SettingsListener;
import unnamed.SoundPlayer;
import unnamed.UiRefreshTask;

public class RenderThread extends Thread implements ButtonListener,SettingsListener {
	/**
	 * Created inside run on this thread and stays null until then; volatile so other threads
	 * calling waitForReady see the assigned value.
	 */
	public volatile RenderHandler handler = null;
	/**
	 * Guards threadReady: run sets it true and notifies, waitForReady waits on it, and run sets it
	 * false again after the looper exits.
	 */
	public Object lock = new Object();
	public boolean threadReady = false;
	/**
	 * While false, openPreview returns immediately without touching the camera or player.
	 */
	public boolean ready = false;
	/**
	 * Reset to 0 when mode 0 is entered from mode 1, and incremented on each mode-0 drawFrame pass
	 * that is not dropped by the peakTime check.
	 */
	public int frameCount=0;

	public volatile SurfaceHolder surfaceHolder = null;

	//Main
	public GlPipeline pipeline = null;
	/**
	 * Window for the on-screen surface; every mode draws into it, and run releases it after the
	 * looper quits.
	 */
	public EglWindow mainTarget = null;
	public float[] projectionMatrix = new float[16];

	//Other
	public EncoderDecoder encoder=null;
	/**
	 * Built once by startRecording around encoder.inputSurface; mode 0 draws channel 0 into it
	 * with elapsedTime as the presentation time.
	 */
	public EglWindow encoderTarget=null;
	/**
	 * Built once by startRecording around recorder.inputSurface; receives channel 1 whenever the
	 * encoder surface texture has delivered a frame.
	 */
	public EglWindow muxerTarget=null;
	public MuxerFeeder feeder=null;
	public RecordMuxer recorder;

	/**
	 * The camera and player listeners set the first two, and the encoder listener sets hasNewFrame
	 * when the timestamp is 0 or more; drawFrame returns early unless at least one of the four is
	 * true.
	 */
	public boolean cameraFrameReady=false,playerFrameReady=false,drawPending=false,hasNewFrame=false;
	public CameraController myCamera=null;
	public Renderer player =null;
	/**
	 * One shared buffer that whichever listener fires last fills with its texture transform before
	 * handing it to native code.
	 */
	public float[] textureMatrix=new float[16];

	public  boolean encoding=false;
	public  boolean busy=false;
	static {
		// Loaded in a static block so every native method below resolves before any instance is
		// built.
		System.loadLibrary("MyLib");
	}
	public Context context = null;
	/**
	 * lastFrameTime holds the timestamp of the latest encoder surface texture frame, or -1 when
	 * that texture is missing; elapsedTime is the sum of mode-0 frame deltas.
	 */
	public long lastFrameTime=0;public long elapsedTime=0;
	/**
	 * lastTime is the previous mode-0 timestamp and frameDelta the gap to the current one;
	 * setMode(1) zeroes frameDelta.
	 */
	public long lastTime=0,frameDelta=0;
	public boolean firstFrame=true;
	public static String defaultValue="default";

	public MainActivity activity = null;

	public  boolean
			needsSetup = true,
			stopped=true,
			closing=false;
	public int setupSurface = 0;
	/**
	 * When true, mode 0 queues encoder.directBuffer into the decoder instead of drawing into
	 * encoderTarget; startRecording and setMode(2) clear it.
	 */
	public boolean b_BufferMode = false;
	/**
	 * Read from setting 5 at construction; setMode(2) shows recording hints only while it is 2 or
	 * less.
	 */
	public int runCount = 0;
	/**
	 * Counts hints shown by setMode(2), up to 2; switchCodec resets it to 0 so they can show
	 * again.
	 */
	public  int saveStage = 0;
	public  boolean streaming=false;

	public CameraSettings config = new CameraSettings();
	public MediaCapture storage = null;

	/**
	 * The camera and player listeners return immediately while this is true; the encoder listener
	 * does not check it.
	 */
	public boolean listenersOff = true;
	/**
	 * When set, the next frame that would pass the peakTime check is dropped once and the flag is
	 * cleared.
	 */
	public boolean skipFrame=false;
	public boolean b_VideoClose = false;
	/**
	 * Set by button channel 5 and consumed by the next openPreview, which restarts recording in
	 * mode 1 or calls videoIsSavedNDK otherwise.
	 */
	public boolean saveRequested = false;
	/**
	 * Set by saveVideo; finishVideoSave does its copy only while this is set and clears it first.
	 */
	public boolean videoSaveRequested = false;

	/**
	 * Largest elapsedTime drawn so far in mode 0; starting at -1 lets the first frame, with
	 * elapsedTime 0, pass the strict greater-than test.
	 */
	public long peakTime=-1;
	/**
	 * Chooses the branch in drawFrame; setMode assigns it only after its switch, so the switch
	 * still sees the previous mode.
	 */
	public int currentMode=1;
	// the app state of message 0 (1 resumed, 2 paused), and the frame tick's capture toggle
	public int state = 0;
	public boolean captureEnabled = false;

	/**
	 * Both settings callbacks take the same path through applyConfig.
	 */
	@Override
	public void onConfigApplied(CameraSettings config) {
		applyConfig(config);
	}

	@Override
	public void onConfigUpdated(CameraSettings config) {
		applyConfig(config);
	}

	/**
	 * Runs only while the preview is running and listeners are on; it latches the new camera
	 * image, sends its transform to native code and draws with the frame timestamp.
	 */
	public SurfaceTexture.OnFrameAvailableListener cameraFrameListener = new SurfaceTexture.OnFrameAvailableListener() {
		@Override
		public void onFrameAvailable(SurfaceTexture surfaceTexture){

			if(listenersOff) return;

			if (myCamera.previewRunning) {
				cameraFrameReady = true;

				// updateTexImage must come before getTimestamp and getTransformMatrix, which both
				// report the frame it has just latched.
				myCamera.surfaceTexture.updateTexImage();
				long t = myCamera.surfaceTexture.getTimestamp();
				myCamera.surfaceTexture.getTransformMatrix(textureMatrix);
				sendTextureMatrixNDK(textureMatrix);
				drawFrame(t);
			}

		}
	};
	/**
	 * Keeps the range slider in step with playback and draws player frames; nothing is drawn while
	 * player.playing is false, and a paused player still draws its latest frame.
	 */
	public SurfaceTexture.OnFrameAvailableListener playerFrameListener = new SurfaceTexture.OnFrameAvailableListener() {
		@Override
		public void onFrameAvailable(SurfaceTexture surfaceTexture){

			if(listenersOff) return;
			if(surfaceTexture==null) return;

			boolean b_draw = false;
			if (player.playing) {
				if (player.mediaPlayer.isPlaying()) {

					//check for current position
					long i_Position = player.mediaPlayer.getCurrentPosition();
					player.rangeSlider.values[2] = i_Position;
					boolean b_End = false;
					// values[2] holds the playback position and values[1] the end of the
					// selected range. Reaching the end stops the player and triggers the same stop
					// path as button 13.
					if (player.rangeSlider.values[2] >= player.rangeSlider.values[1]) {
						b_End = true;
					} else {
						player.rangeSlider.updateThumbPositions();
						player.rangeSlider.postInvalidate();
					}
					if (b_End) {
						//end video play
						player.playing = false;
						player.mediaPlayer.stop();
						player.prepared = false;
						// Goes through onButton(13), which marks the thread stopped and reopens
						// the preview.
						player.renderThread.triggerStop();
					} else {
						b_draw = true;
					}
				} else {
					b_draw = true;
				}
			}

			if (b_draw) {

				playerFrameReady = true;
				long t;
				// Without a video texture t becomes -1, and the t >= 0 check below skips the draw.
				if (player.videoTexture != null) {
					player.videoTexture.updateTexImage();
					t = player.videoTexture.getTimestamp();
				} else {
					//-1 means no new frame available
					t = -1;
				}
				if (t >= 0) {
					player.videoTexture.getTransformMatrix(textureMatrix);
					sendTextureMatrixNDK(textureMatrix);
					drawFrame(t);
				}
			}
		}
	};
	/**
	 * Latches frames arriving on the encoder's surface texture and records their timestamp;
	 * drawFrame later consumes hasNewFrame to feed the muxer.
	 */
	public SurfaceTexture.OnFrameAvailableListener encoderFrameListener = new SurfaceTexture.OnFrameAvailableListener() {
		@Override
		public void onFrameAvailable(SurfaceTexture surfaceTexture) {
			long t;
			if (encoder.surfaceTexture != null) {
				encoder.surfaceTexture.updateTexImage();
				t = encoder.surfaceTexture.getTimestamp();
			} else {
				t = -1;
			}
			lastFrameTime = t;
			if(lastFrameTime>=0){
				hasNewFrame = true;
			}
		}
	};


	private boolean focusAt(float x, float y) {
		return myCamera.focusAt(x, y);
	}

	// holds reference to MainActivity
	public RenderThread(MainActivity mainActivity, RenderHost host) {
		Math.random();
		activity = mainActivity;
		context = mainActivity;
		runCount = AppSettings.getInt(5);

		storage = new MediaCapture(context);

		listenersOff = true;
		streaming = false;
		try {
			encoder = new EncoderDecoder(this,encoderFrameListener);
			// The recorder writes to the path from storage.updateOutputPath(true); finishVideoSave
			// later copies that file out.
			recorder = new RecordMuxer(this,storage.updateOutputPath(true));
		}catch (IOException e){
			e.printStackTrace();
		}
		myCamera =new CameraController();
		myCamera.stateListener = RenderThread.this;

		myCamera.frameListener = cameraFrameListener;
		player = new Renderer(context);
		player.renderThread = this;
		player.frameListener = playerFrameListener;

		stopped = true;
		closing = false;
	}

	/**
	 * Stores the settings, passes mode, size, rotation and the mirror flags, as 1 or 0, to native
	 * code, then switches the activity into video mode on the UI thread only when settings.mode is
	 * 1.
	 */
	public void applyConfig(final CameraSettings settings){
		final int mode = settings.mode;
		config = settings;
		setInputSizeNDK(mode,settings.width,settings.height,settings.rotation,settings.mirrorX?1:0,settings.mirrorY?1:0);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.setVideoMode(settings.mode==1);
			}
		});
	}



	@Override
	public void run() {
		Looper.prepare();
		handler = new RenderHandler(this);
		pipeline = new GlPipeline(null, GlPipeline.FLAG_RECORDABLE | GlPipeline.FLAG_GLES3);
		synchronized (lock) {
			// Notify the main thread that the handler is available
			threadReady = true;
			lock.notify();
		}

		// Runs until the looper is quit.
		Looper.loop();

		// Cleanly release all resources.
		GlLog.log("releaseGl start");
		// Teardown runs only after the looper quits: native state first, then the screen window,
		// then the pipeline.
		releaseNDK();
		if (mainTarget != null) {
			mainTarget.release();
			mainTarget = null;
		}
		GlLog.log("releaseGl done");

		pipeline.shutdown();

		synchronized (lock) {
			threadReady = false;
		}
	}

	public void playSound(int sound) {
		SoundPlayer.playSound(sound);
	}

	/**
	 * Reports a fatal error with the reinstall flag set, then finishes the activity.
	 */
	private void reinstall(){
		reportError("88_A_", "", "",true);
		activity.finish();
	}

	/**
	 * Returns false without touching the camera when the preview is off; otherwise it stores the
	 * request and sets fixed focus to lock or auto focus to unlock, each only if supported, then
	 * returns the stored flag.
	 */
	private boolean setFocusLocked(boolean locked){
		boolean b_Locked;
		if (!myCamera.previewRunning) {
			b_Locked = false;
		} else {
			myCamera.focusLocked = locked;
			Camera.Parameters parameters = myCamera.camera.getParameters();
			if (locked && myCamera.fixedFocusSupported) {
				parameters.setFocusMode("fixed");
			} else if (!locked && myCamera.autoFocusSupported) {
				parameters.setFocusMode("auto");
			}
			myCamera.camera.setParameters(parameters);
			b_Locked = myCamera.focusLocked;
		}
		return b_Locked;
	}

	/**
	 * When exposure lock is unsupported or the preview is off, the request is ignored and the
	 * current stored state is returned instead.
	 */
	private boolean setExposureLocked(boolean b_Locked,boolean storeSetting){
		if (myCamera.exposureLockSupported && myCamera.previewRunning) {
			Camera.Parameters parameters = myCamera.camera.getParameters();
			parameters.setAutoExposureLock(b_Locked);
			myCamera.camera.setParameters(parameters);
			myCamera.exposureLocked = b_Locked;
		} else {
			b_Locked = myCamera.exposureLocked;
		}
		return b_Locked;
	}

	//drains all pending GL errors
	public void checkGlError(String msg) {
		// glGetError reports one flag per call, so the loop runs until it returns GL_NO_ERROR.
		while (GLES30.glGetError() != GLES30.GL_NO_ERROR) {
		}
	}

	public static native void touchResetNDK(float radius,float resetLevel);

	/**
	 * Setting closing first makes drawFrame return at once, so no further frames are drawn while
	 * the error screen opens; the code gets a "GL_" prefix.
	 */
	public final void reportError(String error, String errorDetail, String errorExtra, boolean reinstall){
		closing = true;
		activity.launchErrorScreen("GL_"+error, errorDetail, errorExtra, reinstall);
	}
	public static native int touchNDK(int action,float x,float y, float rotation, float scale);
	public static native void setMode(int mode,int set);
	public static native void releaseNDK();
	public static native void initNDK(RenderThread drawer);
	public static native void setOrientationNDK(int orientation);
	public static native void linkManager(AssetManager mgr);
	public static native void linkJAVA(Context renderContext,int minWidth,int minHeight);
	public static native int getSurfaceTexID(int cameraVideoEncoder);
	public static native void updateFrameNDK(int glWidth,int glHeight);
	public static native void drawNDK(int channel);
	public static native void setAppStateNDK(int resuming);
	public static native void setInputSizeNDK(int mode,int width, int height,int rotation,int flipX,int flipY);
	public static native void sendScreenSizeNDK(int screenWidth, int screenHeight, int renderWidth, int renderHeight);
	public static native void sendTextureMatrixNDK(float[] mtx);
	public static native void sendBufferNDK(byte[] buffer,long frameRate);
	public static native void videoIsSavedNDK();
	public static native int ButtonPressedNDK(int channel);
	public static native int ButtonReleasedNDK(int channel);

	/**
	 * Channel 5 also marks a pending save that the next openPreview handles; the menu action
	 * itself runs on the UI thread with the last saved file.
	 */
	private void buttonPressedMain(int channel){
		if ( channel == 5 ) {
			saveRequested = true;
		}
		activity.runOnUiThread(new MenuActionTask(activity, channel, storage.lastFile));
	}

	/**
	 * Blocks until run has created the handler; the while loop re-checks after spurious wakeups,
	 * and an interrupt is swallowed so waiting continues.
	 */
	public void waitForReady(){
		synchronized (lock) {
			while (!threadReady) {
				try {
					lock.wait();
				}catch(InterruptedException e){
					//keep waiting until the thread is ready
				}
			}
		}
	}



	//Buttons Callback
	public void onButton(int channel) {

		// stopped is true from construction until openPreview runs, so buttons are ignored until
		// the first preview opens.
		if(stopped) return;

		//send this command to Native side
		int result = ButtonPressedNDK(channel);

		switch (channel) {
			case 0:
				if (result == 0) {
					activity.showToastAsync("Nothing more to save", false);
				}
				break;
			case 3:
				activity.showToastAsync("Reset Recording", false);
				break;
			case 13:
				// stopped is set before openPreview, which sets it false again only if ready is
				// true; otherwise buttons stay ignored.
				stopped = true;
				openPreview();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						activity.setVideoMode(false);
					}
				});
				break;
			case 6:
				String colorName ="";
				switch(result){
					case 0:colorName = "Colors";
						break;
					case 1:colorName = "Grey";
						break;
					case 2:colorName = "Grey Invert";
						break;
				}
				activity.showToastAsync(colorName, false);
				break;
			case 7:
				String mirrorName = "";
				switch(result){
					case 0:mirrorName = "Full";
						break;
					case 1:mirrorName ="Mirror Left";
						break;
					case 2:mirrorName = "Mirror Right";
						break;
					case 3:mirrorName = "Mirror Top";
						break;
					case 4:mirrorName = "Mirror Bottom";
						break;
				}
				activity.showToastAsync(mirrorName, false);
				break;
		}
	}


	/**
	 * Shares the button-13 path, so reaching the end of playback behaves like pressing stop.
	 */
	@Override
	public void triggerStop() {
		onButton(13);
	}

	/**
	 * Handles incoming frame of data from the camera.
	 *
	 * @param timestampNsec Sample time in nanoseconds; currently of undefined base.
	 */
	public void drawFrame(long timestampNsec) {
		if (!(activity.surfaceReady && activity.cameraReady && activity.resumed) || closing) return;

		if (!(
				cameraFrameReady
						|| playerFrameReady
						|| hasNewFrame
						|| drawPending
		)) return;

		// Cleared so that one pending request gives at most one pass.
		drawPending = false;

		switch(currentMode){
			case 1:
				cameraFrameReady = false;
				playerFrameReady = false;
				checkGlError( "CHECK CAM DRAW START" );

				// makeCurrent must come first, because the bind, viewport and clear calls act on
				// whichever context is current; framebuffer 0 is that window's own surface.
				mainTarget.makeCurrent();
				GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER,0);
				GLES30.glViewport(0, 0,mainTarget.getWidth(), mainTarget.getHeight());
				GLES30.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
				GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
				drawNDK(0);
				mainTarget.swapBuffers();
				checkGlError( "CHECK CAM DRAW END" );
				break;
			case 0:{
				if (cameraFrameReady || playerFrameReady) {
					cameraFrameReady = false;
					playerFrameReady = false;
					// The first frame after entering mode 0 keeps the old frameDelta, which
					// setMode(1) set to 0. With timestamps of 1000 and then 34000 ns, elapsedTime
					// goes 0 then 33000, and both frames pass peakTime.
					if(firstFrame && currentMode==0) {
						firstFrame = false;
					} else {
						frameDelta = timestampNsec - lastTime;
					}
					elapsedTime += frameDelta;
					lastTime = timestampNsec;
					//accumulate the intervals and only draw frames that move past the latest time
					boolean b_ThisIsNotAcceptable = true;
					// A frame is drawn only if the accumulated time exceeds every earlier frame;
					// if a timestamp steps backwards, elapsedTime falls below peakTime and frames
					// are dropped until it passes again.
					if(elapsedTime>peakTime){
						peakTime = elapsedTime;
						if(skipFrame){
							skipFrame = false;
						}else{
							b_ThisIsNotAcceptable = false;
						}
					}
					if (b_ThisIsNotAcceptable){
						return;
					}
					if (b_BufferMode) {
						ByteBuffer directBuffer = encoder.directBuffer;
						if (directBuffer != null) {
							// Timestamps are in nanoseconds, so dividing by 1000 gives the
							// microseconds MediaCodec uses for input buffers.
							encoder.queueDecoderInput(directBuffer, encoder.frameSize, elapsedTime / 1000);
						}
					}else{
						encoderTarget.makeCurrent();
						GLES30.glViewport(0, 0, 1024, 672);
						GLES30.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
						GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
						drawNDK(0);
						encoderTarget.setPresentationTime(elapsedTime);
						encoderTarget.swapBuffers();
						// counters[0] counts frames drawn into the encoder surface.
						encoder.counters[0]++;//localFrameCounter
					}
				}
				// feeder.feed runs before the frame is drawn into the muxer window, which is
				// stamped with the encoder texture's own timestamp rather than elapsedTime.
				if(hasNewFrame){

					hasNewFrame = false;
					feeder.feed();

					muxerTarget.makeCurrent();
					GLES30.glViewport(0, 0, 672, 1024);
					GLES30.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
					GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
					drawNDK(1);
					muxerTarget.setPresentationTime(lastFrameTime);
					muxerTarget.swapBuffers();

					mainTarget.makeCurrent();
					GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER,0);
					mainTarget.getWidth();
					mainTarget.getHeight();
					GLES30.glViewport(0, 0,mainTarget.getWidth(), mainTarget.getHeight());
					GLES30.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
					GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
					drawNDK(1);
					mainTarget.swapBuffers();

				}

				frameCount++;
				break;
			}case 2:{
				cameraFrameReady = false;
				playerFrameReady = false;
				// Decoder output is drained only after at least one frame has been counted in
				// counters[1].
				if(encoder.counters[1] > 0){encoder.drainDecoder();}
				if (hasNewFrame) {
					hasNewFrame = false;
					feeder.feed();
					muxerTarget.makeCurrent();
					GLES30.glViewport(0, 0, 672, 1024);
					GLES30.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
					GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
					drawNDK(1);
					muxerTarget.setPresentationTime(lastFrameTime);
					muxerTarget.swapBuffers();
				}
				// Unlike mode 0, the screen is redrawn on every pass here, with channel 0, even
				// when the muxer got no frame.
				mainTarget.makeCurrent();
				GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER,0);
				GLES30.glViewport(0, 0,mainTarget.getWidth(), mainTarget.getHeight());
				GLES30.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
				GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
				drawNDK(0);
				mainTarget.swapBuffers();
				checkGlError( "CHECK CAM DRAW END" );
				break;
			}
		}
	}

	//handles all changes between the different modes
	private void setMode(final int mode,boolean b_this){
		switch (mode) {
			case 0:
				firstFrame = true;
				activity.animateOverlayOnUi(false,false);

				if(currentMode == 1){
					frameCount = 0;
					elapsedTime = 0;
					peakTime = -1;
				}else {
					// in any other mode we request a sync frame from the encoder
					if (encoder.encoder != null) {
						Bundle param = new Bundle();
						param.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
						encoder.encoder.setParameters(param);
					}
				}

				// While the player is playing, the frame callback and button 10 are disabled, the
				// slider thumb moves to values[0] and playback starts again.
				if(player.playing){
					//resuming the video
					activity.setFrameCallbackEnabled(false);

					playerFrameReady = false;
					player.rangeSlider.readyForTouch = false;
					//restart the video from the beginning
					player.rangeSlider.values[2] = player.rangeSlider.values[0];
					player.rangeSlider.updateThumbPositions();
					player.rangeSlider.postInvalidate();
					player.mediaPlayer.start();
					player.prepared = true;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							activity.bottomPanel.setButtonEnabled(10, false, 0.3f);
						}
					});
				}

				break;
			case 1:
				activity.animateOverlayOnUi(true,false);
				// Both modes 1 and 2 set the stored camera settings back to mode 0.
				config.mode = 0;
				frameDelta = 0;
				startRecording();
				break;
			case 2:
				config.mode = 0;
				b_BufferMode = false;
				encoder.bufferMode = false;
				activity.animateOverlayOnUi(true,false);
				//show the recording hints the first times
				if (saveStage < 2 && runCount <= 2) {
					if (saveStage == 0) {
						activity.showToastAsync("Now capture something different", true);
					} else {
						activity.showToastAsync("Press the disk icon to save the recording", true);
					}
					saveStage++;
				}
				break;
		}

		currentMode = mode;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The top panel is updated on the UI thread with the new mode.
				activity.topPanel.setMode(mode);
			}
		});
	}

	private void setRotationListener(boolean enabled){
		if (enabled) {
			activity.orientationHelper.enable();
		} else {
			activity.orientationHelper.disable();
		}
	}

	/**
	 * Writes an integer setting through AppSettings; ss reads one back.
	 */
	private void ll(int setting, int value){
		AppSettings.putInt(setting, value);
	}

	private int ss(int setting){
		return AppSettings.getInt(setting);
	}

	private boolean startCapture(){
		return true;
	}

	/**
	 * Advances the camera id and wraps it; with two cameras, id 1 becomes 2, which then wraps to
	 * 0. The id is stored in setting 8 before opening, and a failed open ends the activity through
	 * the error screen.
	 */
	private void toggleCamera(){

		myCamera.settings.cameraId++;
		int cameraCount = Camera.getNumberOfCameras();
		if ( myCamera.settings.cameraId >= cameraCount ) {
			myCamera.settings.cameraId = 0;
		}

		AppSettings.putInt(8 , myCamera.settings.cameraId );

		boolean b_Ok = myCamera.open();
		activity.showToastAsync(myCamera.settings.facing==Camera.CameraInfo.CAMERA_FACING_BACK ? "Normal Cam" : "Selfie Cam", false);
		if (! b_Ok) {
			//fatal error
			closing = true;
			activity.launchErrorScreen("GL_"+"99","","",false);
			activity.finish();
		}
	}

	/**
	 * Setting 4 is the codec choice, and startRecording treats 1 as the hardware codec. The dialog
	 * gets the old value before the setting flips, and restarting recording in mode 1 makes
	 * startRecording see the change and rebuild both codecs.
	 */
	public void switchCodec(){
		//read the current codec setting and switch to the other one
		boolean b_UsingAvc = AppSettings.getInt(4)==1;
		activity.runOnUiThread(new CodecSwitchDialogTask(activity, b_UsingAvc));

		AppSettings.putInt(4,b_UsingAvc?0:1);
		setEnableButtons(true,true);
		saveStage = 0;



		if(currentMode == 1) {
			startRecording();
		}else{
			videoIsSavedNDK();
		}
	}

	/**
	 * Applies the same icon on all three panels, on the UI thread.
	 */
	private void setButtonImage(final int buttonId,final int imageId){
		activity.runOnUiThread (new Runnable() {
			@Override
			public void run() {
				activity.topPanel.setButtonIcon(buttonId, imageId);
				activity.controlPanel.setButtonIcon(buttonId, imageId);
				activity.bottomPanel.setButtonIcon(buttonId, imageId);
			}
		});

	}

	/**
	 * Shows a toast naming the mode; any value other than 0 to 2 shows an empty toast.
	 */
	private void setCMode(final int mode){
		activity.runOnUiThread (new Runnable() {
			@Override
			public void run() {
				String s = "";
				switch (mode) {
					case 0: s = "preview off";
						break;
					case 1: s = "preview contrast";
						break;
					case 2: s = "preview blend";
						break;
				}
				activity.showToastAsync(s, false);
			}
		});
	}

	/**
	 * Panels are changed only on the UI thread; with full false, the top and bottom panels get
	 * masks 2 and 13, while the control panel always gets -1.
	 */
	private void setEnableButtons(final boolean enable,final boolean full){

		activity.runOnUiThread (new Runnable() {
			@Override
			public void run() {
				int i_Mask = -1;
				int i_BottomMask = -1;
				if(!full){
					i_Mask = 2;
					i_BottomMask = 13;
				}
				activity.topPanel.setOthersEnabled(enable,i_Mask);
				activity.controlPanel.setOthersEnabled(enable,-1);
				activity.bottomPanel.setOthersEnabled(enable,i_BottomMask);
			}
		});
	}


	/**
	 * The flag must be set before finishVideoSave runs, because that method copies the recorder's
	 * file only while the flag is set.
	 */
	private void saveVideo() {
		videoSaveRequested = true;

		recorder.setEnabled(true);
		recorder.stop();

		finishVideoSave();
	}

	/**
	 * Builds an ARGB_8888 bitmap from width*height pixels and writes it either through a
	 * MediaStore entry or to a new file in the save directory. Any failure to open or compress
	 * leaves b_Saved false; the result decides whether the entry is published or deleted, and
	 * whether the counter, toast and panel refresh follow.
	 */
	private void saveImage(int image_width, int image_height, int[] outBitmap){

		Bitmap bitmap = Bitmap.createBitmap( outBitmap, image_width, image_height, Bitmap.Config.ARGB_8888);

		boolean b_Saved = false;

		//scoped storage: write through the MediaStore
		Uri imageUri=null;
		File file=null;
		FileOutputStream fos=null;
		ParcelFileDescriptor pfd=null;
		if(storage.scopedStorage) {
			imageUri = storage.insertMediaStore(0);
			try {
				pfd =
						storage.context.getContentResolver().openFileDescriptor(imageUri, "w");
				fos = new FileOutputStream(pfd.getFileDescriptor());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			// old-style: use traditional java to create a new directory and file. Without the
			// directory nothing is opened, and the save fails below.
			File saveDir = storage.getSaveDirectory(false);
			if (saveDir != null) {
				file = storage.createFile(0,saveDir,false);
				file.getPath();

				try {
					fos = new FileOutputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}



		try {
			boolean compressed;
			if (storage.usePng) {
				compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} else {
				compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			}
			fos.flush();
			fos.close();
			b_Saved = compressed;
		} catch (Exception e) {
		} finally {
			try {
				if (fos != null) fos.close();
				if (pfd != null) pfd.close();
			} catch (IOException e) {
			}
		}
		// A failed save's MediaStore entry is deleted instead of published.
		if (this.storage.scopedStorage) {
			storage.contentValues.clear();
			storage.contentValues.put(MediaStore.Video.Media.IS_PENDING, 0);

			if (b_Saved) {
				storage.context.getContentResolver().update(imageUri, storage.contentValues, null, null);
			} else {
				storage.context.getContentResolver().delete(imageUri, null, null);
			}
		}else if (b_Saved) {
			storage.scanFile(file);
		}

		if(b_Saved){
			storage.incrementCounter(0);
		}

		// The pixel memory is freed once compression has finished.
		bitmap.recycle();

		if (b_Saved) {
			activity.showToastAsync("Image saved",false);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.controlPanel.refresh();
				}
			});

		} else {
			activity.showToastAsync("Couldn't save image :/",false);
		}
		// Buttons are re-enabled, a sound plays and top button 0 is dimmed, whether or not the
		// save worked.
		setEnableButtons(true,true);

		SoundPlayer.playSound(1);

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.topPanel.setButtonEnabled(0,false,0.6f);
			}
		});

	}

	/**
	 * Does nothing until ready. It first handles a pending save request, then takes a video picked
	 * in the activity if there is one. Next it gives the camera and player their native texture
	 * ids, and then starts either the media player on the picked video, after releasing the
	 * camera, or the camera preview.
	 */
	public final void openPreview(){

		if(!ready) return;

		if(saveRequested){
			saveRequested = false;
			if ( currentMode == 1 ) {
				startRecording();
			}else {
				videoIsSavedNDK();
			}
		}

		//load the video picked in the activity
		boolean pickedVideo = activity.videoSelected;
		// The pick flag is cleared here, so each picked video is loaded only once.
		activity.videoSelected = false;
		if(pickedVideo){
			player.settings.videoUri = activity.selectedVideoUri;
			player.sourceSet = true;
			player.pickInProgress = activity.pickInProgress;//lets the video know if setup for play or pick
		}

		// Native code hands out texture ids by index: 0 for the camera and 4 for the player here,
		// 2 for the encoder in startRecording.
		int cameraTextureId = getSurfaceTexID(0);
		ButtonBounds size = new ButtonBounds(1433,940);
		myCamera.targetSize.setSize(size.width, size.height);
		myCamera.targetSize.update();
		myCamera.settings.textureId = cameraTextureId;

		player.settings.textureId = getSurfaceTexID(4);

		// Cleared before the sources start so onButton accepts input again.
		stopped = false;
		if (player.sourceSet) {
			myCamera.setPreviewRunning(false);
			myCamera.release();
			player.sourceSet = false;
			player.reset();

			// The MediaPlayer and its video texture are created only once and then reused; the
			// texture's listener routes every decoded frame to playerFrameListener.
			if (player.mediaPlayer == null) {
				//setting up a new media player
				player.mediaPlayer = new MediaPlayer();
				player.mediaPlayer.setOnCompletionListener(player);
				player.mediaPlayer.setOnErrorListener(player);
				player.mediaPlayer.setOnSeekCompleteListener(player);
				player.mediaPlayer.setOnPreparedListener(player);

				player.mediaPlayer.setVolume(0f,0f);
				player.prepared = false;

				//attach the video surface
				if (player.videoTexture == null) {
					player.videoTexture = new SurfaceTexture(player.settings.textureId);
					player.videoTexture.setOnFrameAvailableListener(player.frameListener);
					player.videoSurface = new Surface(player.videoTexture);
				}
			}

			player.mediaPlayer.setSurface(player.videoSurface);

			//set the mediaPlayer data source to be current video's path
			try{
				player.mediaPlayer.setDataSource(player.context, player.settings.videoUri);
				// prepare is synchronous; an IOException is printed and the player stays
				// unprepared.
				player.mediaPlayer.prepare();
			}catch (IOException e){
				//cant prepare player
				e.printStackTrace();
			}
			player.mediaPlayer.isLooping();

		}else{
			//no video to play
			player.reset();//might be stopped or paused
			// Without a picked video the player is reset and the camera reopened.
			myCamera.open();//reopen the camera
		}

		setOrientationNDK(activity.orientationHelper.orientation);

		activity.runOnUiThread(new UiRefreshTask(activity));
		setEnableButtons(true,true);
	}

	//sets up the encoder and the record muxer, and on first use their EGL surfaces
	public void startRecording(){

		skipFrame = false;
		b_BufferMode = false;
		encoding = true;

		encoder.textureId = getSurfaceTexID(2);

		boolean firstUse = needsSetup;
		encoder.stopped = false;
		int codecMode = AppSettings.getInt(4);
		// A change of codec drops the cached output format so a format from the other codec is not
		// applied.
		boolean modeChanged = codecMode != encoder.codecMode;
		encoder.hardwareCodec = codecMode == 1;
		encoder.codecMode = codecMode;
		if (modeChanged) {
			encoder.outputFormat = null;
		}
		encoder.release(false);
		try {
			MediaCodec decoder;
			if (encoder.hardwareCodec) {
				encoder.encoder = MediaCodec.createEncoderByType(encoder.mimeType);
				decoder = MediaCodec.createDecoderByType(encoder.mimeType);
			} else {
				encoder.encoder = MediaCodec.createByCodecName("OMX.google.h264.encoder");
				decoder = MediaCodec.createByCodecName("OMX.google.h264.decoder");
			}
			encoder.decoder = decoder;
		} catch (IOException e) {
			e.printStackTrace();
		}
		encoder.running = true;
		encoder.prepare();
		// The callback is set before configure so the codec runs in asynchronous mode, as
		// MediaCodec requires.
		encoder.encoder.setCallback(encoder.codecCallback);
		encoder.encoder.configure(encoder.videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		encoder.encoder.getCodecInfo().getCapabilitiesForType(encoder.mimeType);
		if (firstUse) {
			encoder.inputSurface = MediaCodec.createPersistentInputSurface();
		}
		// setInputSurface must come after configure and before start.
		encoder.encoder.setInputSurface(encoder.inputSurface);
		encoder.encoder.start();
		encoder.bufferMode = false;
		if (encoder.outputFormat != null) {
			encoder.setOutputFormat(encoder.outputFormat);
		}
		// The encoder's surface texture and surface are also created only once, with
		// encoderFrameListener attached.
		if (encoder.surfaceTexture == null) {
			encoder.surfaceTexture = new SurfaceTexture(encoder.textureId);
			encoder.surfaceTexture.setOnFrameAvailableListener(encoder.frameListener);
			encoder.surface = new Surface(encoder.surfaceTexture);
		}

		boolean recorderSetup = needsSetup;
		// The previous recording is stopped and its muxer and codec released before the new codec
		// is created.
		recorder.stop();
		recorder.releaseMuxer();
		if (recorder.codec != null) {
			recorder.codec.stop();
			recorder.codec.release();
			recorder.codec = null;
		}
		try {
			recorder.codec = MediaCodec.createEncoderByType(recorder.mimeType);
		} catch (IOException e) {
			e.printStackTrace();
		}
		recorder.codec.configure(recorder.format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		if (recorderSetup) {
			recorder.inputSurface = MediaCodec.createPersistentInputSurface();
		}
		recorder.codec.setInputSurface(recorder.inputSurface);
		recorder.codec.start();
		// Sample count and last timestamp restart, with -1 meaning no sample yet.
		recorder.sampleCount = 0;
		recorder.lastTimestamp = -1L;
		try {
			recorder.muxer = new MediaMuxer(recorder.outputFile.toString(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		} catch (IOException e) {
			e.printStackTrace();
		}
		recorder.muxerStarted = false;
		if (recorder.outputFormat != null) {
			recorder.setOutputFormat(recorder.outputFormat);
		}

		// needsSetup is cleared only after both persistent surfaces exist, so their windows and
		// the feeder are built exactly once.
		if(needsSetup){
			needsSetup = false;
			encoderTarget = new EglWindow(pipeline, encoder.inputSurface, true, false);
			muxerTarget =  new EglWindow(pipeline, recorder.inputSurface, true, false);
			feeder = new MuxerFeeder(recorder);
		}
	}

	/**
	 * Runs only after saveVideo has set the flag. It copies the recorder's temporary file either
	 * into a new MediaStore entry or, on older storage, into a file in the public movies
	 * directory. It then updates the counter, toast, sound and buttons, and always tells native
	 * code the video is saved, even when the copy failed.
	 */
	public void finishVideoSave(){

		if(videoSaveRequested){
			videoSaveRequested = false;
			File source = recorder.outputFile;
			source.toString();
			boolean b_Saved = true;
			if (storage.scopedStorage) {
				Uri videoUri = storage.insertMediaStore(1);
				try (ParcelFileDescriptor pfd =
							storage.context.getContentResolver().openFileDescriptor(videoUri, "w");
					FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor());
					FileInputStream fis = new FileInputStream(source)) {
					byte[] buffer = new byte[8192];
					while (true) {
						int read = fis.read(buffer);
						// read returns -1 at end of file, which ends the copy.
						if (read <= 0) {
							break;
						}
						fos.write(buffer, 0, read);
					}
				} catch (Exception e) {
					e.printStackTrace();
					b_Saved = false;
				}
				// Clearing IS_PENDING makes the MediaStore entry visible to other apps once the
				// write is done. The entry of a failed copy is deleted instead.
				storage.contentValues.clear();
				storage.contentValues.put(MediaStore.Video.Media.IS_PENDING, 0);
				if (b_Saved) {
					storage.context.getContentResolver().update(videoUri, storage.contentValues, null, null);
				} else {
					storage.context.getContentResolver().delete(videoUri, null, null);
				}
			} else {
				// old-style: copy the temporary file into the public movies directory
				Environment.getExternalStorageState();
				File moviesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
				File file = storage.updateOutputPath(false);
				try {
					// The legacy copy is attempted only when the movies directory is writable and
					// the source file exists; otherwise the save counts as failed.
					if (!moviesDir.canWrite() || !source.exists()) {
						b_Saved = false;
					} else {
						try (FileChannel inChannel = new FileInputStream(source).getChannel();
							FileChannel outChannel = new FileOutputStream(file).getChannel()) {
							// Copies the whole source, by its current size, into the new file,
							// which is then passed to storage.scanFile.
							outChannel.transferFrom(inChannel, 0L, inChannel.size());
						}
						storage.scanFile(file);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					b_Saved = false;
				} catch (IOException e) {
					e.printStackTrace();
					b_Saved = false;
				}
			}
			if (b_Saved) {
				storage.incrementCounter(1);
			}
			if (b_Saved) {
				activity.showToastAsync("Video saved",false);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						activity.controlPanel.refresh();
					}
				});

			} else {
				activity.showToastAsync("Couldn't save Video",false);
			}
			SoundPlayer.playSound(1);
			setEnableButtons(true,true);
			// Native code is notified whether or not the copy worked.
			videoIsSavedNDK();
		}
	}
}
