/*
 * Runs the app's single full-screen screen, which hosts a camera preview and a video range view.
 * Lifecycle callbacks, surface callbacks, panel buttons, touches and Choreographer frame ticks all
 * become numbered messages on the render thread's Handler, which does the drawing and playback.
 * onCreate sizes a fixed-aspect render area and derives panel sizes from what is left of the
 * screen. It then builds the panels, starts the render thread and waits for it before wiring the
 * player to the slider. onResume adds the SurfaceView lazily, so surface callbacks arrive only
 * once the render thread exists. In video mode, touches go through a small pointer tracker that
 * turns one- and two-finger moves into drag, rotation and scale events.
 */
package com.nortara.moshup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.Choreographer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nortara.moshup.Render.RenderThread;

import unnamed.ActionDelegate;
import unnamed.AppSettings;
import unnamed.ButtonActionListener;
import unnamed.CameraControlBar;
import unnamed.ControlPanel;
import unnamed.GestureDelegate;
import unnamed.ItemSelector;
import unnamed.OrientationHelper;
import unnamed.Pointer;
import unnamed.Renderer;
import unnamed.RenderHost;
import unnamed.SoundPlayer;
import unnamed.TouchEvent;
import unnamed.VideoLayout;
import unnamed.VideoRangeSlider;

public class MainActivity extends Activity
		implements SurfaceHolder.Callback, GestureDelegate, ButtonActionListener, ActionDelegate {
	public OrientationHelper orientationHelper;
	public Toast toast = null;
	public RelativeLayout rootLayout = null;
	/**
	 * Index 0 is the render size as computed and index 1 is the same size with width and height
	 * swapped; onResume picks one by the helper's orientation value.
	 */
	public RelativeLayout.LayoutParams[] layoutParams = new RelativeLayout.LayoutParams[2];
	/**
	 * Display size kept in portrait form, so x is never larger than y after onCreate.
	 */
	public Point screenSize = new Point();
	/**
	 * Largest area of the fixed aspect ratio that fits the screen, with the cropped side rounded
	 * down to an even pixel count.
	 */
	public Point renderSize = new Point();
	public int mode = 0;
	public RenderThread renderThread = null;
	public SurfaceView surfaceView = null;
	public ControlPanel controlPanel = null;
	public CameraControlBar topPanel = null;
	public VideoLayout bottomPanel = null;
	public VideoRangeSlider videoView = null;
	public boolean resumed = false;
	public boolean surfaceReady = false;
	// set by UiRefreshTask once the render thread has the preview up
	public volatile boolean cameraReady = false;
	public boolean hasWindowFocus = false;
	public boolean tallScreen = false;
	/**
	 * In tall layouts this is the gap above the render area; otherwise it is the top panel height
	 * (a fifth of the screen width).
	 */
	public int topMargin = 0;
	/**
	 * Height left for the bottom panels below the render area, raised to a minimum when
	 * compactLayout is set.
	 */
	public int panelHeight = 0;
	public boolean controlPanelVisible = false;
	public boolean compactLayout = false;
	public boolean frameCallbackEnabled = false;
	public boolean initialized = false;
	public boolean overlayShown = false;
	public boolean animating = false;
	/**
	 * Runs once the shared fade ends and applies the final visibility, so a view faded out becomes
	 * GONE instead of staying laid out at zero alpha.
	 */
	public Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The slider is touched only when it was actually animated, which matches the
			// condition in animateOverlay.
			if (MainActivity.this.animating) {
				MainActivity.this.videoView.setVisibility(MainActivity.this.overlayShown ? View.VISIBLE : View.GONE);
			}
			if (MainActivity.this.controlPanelVisible) {
				MainActivity.this.controlPanel.setVisibility(MainActivity.this.overlayShown ? View.VISIBLE : View.GONE);
			}
		}
	};
	/**
	 * Re-posts itself on every frame while enabled, which gives the render thread a steady
	 * per-vsync tick during video mode.
	 */
	public Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
		@Override
		public void doFrame(long timeStampNanos) {
			if (MainActivity.this.frameCallbackEnabled) {
				Choreographer.getInstance().postFrameCallback(MainActivity.this.frameCallback);
				if (MainActivity.this.renderThread != null) {
					Handler rh = MainActivity.this.renderThread.handler;
					if (rh != null) {
						// The 64-bit frame time does not fit one int argument, so it travels as
						// its high 32 bits in arg1 and low 32 bits in arg2, and the receiver has
						// to join them back.
						rh.sendMessage(rh.obtainMessage(12, (int) (timeStampNanos >> 32), (int) timeStampNanos));
					}
				}
			}
		}
	};
	/**
	 * Holds the pointers tracked by onTouchEvent in video mode plus the current drag flag,
	 * rotation and scale.
	 */
	public ItemSelector gestureTracker = null;
	public boolean videoMode = true;
	public Uri selectedVideoUri = null;
	public boolean videoSelected = false;
	public boolean pickInProgress = false;

	/**
	 * Clears the previous selection before launching the gallery; the result comes back to
	 * onActivityResult under request code 3.
	 */
	public final void openVideoPicker() {
		this.pickInProgress = false;
		this.videoSelected = false;
		try {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
			intent.setType("video/*");
			// A missing picker app or other launch error is turned into a toast rather than a
			// crash.
			startActivityForResult(intent, 3);
		} catch (Exception e) {
			showToastAsync("Couldn't open the video picker", false);
		}
	}

	public static void openVideoPickerFor(MainActivity mainActivity) {
		mainActivity.openVideoPicker();
	}

	/**
	 * Toast views must be built on the UI thread, so callers on any thread go through this.
	 */
	public void showToastAsync(final String toastMessage, final Boolean longDuration) {
		runOnUiThread(new Runnable() {
			public void run() {
				MainActivity.showToast(MainActivity.this, toastMessage, longDuration, true);
			}
		});
	}

	/**
	 * Cancels any current toast first, so at most one custom toast is held in the toast field at a
	 * time.
	 */
	public static void showToast(MainActivity activity, String text, Boolean longDuration, boolean clipAbove) {
		activity.cancelToast();
		activity.toast = Toast.makeText(activity, "", longDuration.booleanValue() ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
		View toastView = inflater.inflate(R.layout.toast_layout, null);
		((TextView) toastView.findViewById(R.id.textView_toast)).setText(text);
		activity.toast.setView(toastView);
		// Starts from the top panel height even though the toast is anchored to the bottom edge.
		float y = activity.topPanel.getRealHeight();
		// The toast sits above the bottom panel and the slider while video mode is shown
		if (activity.bottomPanel.getVisibility() == View.VISIBLE) {
			y += activity.videoView.getRealHeight();
		}
		// The y offset lifts the toast clear of the visible panels.
		activity.toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) y);
		activity.toast.show();
	}

	/**
	 * Opens the error activity in a new task; the code is sent with an "M_" prefix, so "33"
	 * arrives as "M_33".
	 */
	public final void launchErrorScreen(String errorCode, String errorDetail, String errorExtra, boolean reinstall) {
		Intent intent = new Intent(this, Peter.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("ERROR_0", "M_" + errorCode);
		intent.putExtra("ERROR_1", errorDetail);
		intent.putExtra("ERROR_2", errorExtra);
		intent.putExtra("Reinstall", reinstall);
		startActivity(intent);
	}

	/**
	 * Nulling the field after cancel keeps a second call from cancelling a toast that is already
	 * gone.
	 */
	public void cancelToast() {
		if (this.toast != null) {
			this.toast.cancel();
			this.toast = null;
		}
	}

	/**
	 * Video mode shows the slider and bottom panel and starts frame ticks; camera mode shows only
	 * the top panel and stops them, and touch handling reads videoMode to choose its path.
	 */
	public void setVideoMode(Boolean b_Video) {
		if (b_Video) {
			this.videoMode = true;
			this.videoView.setVisibility(View.VISIBLE);
			this.bottomPanel.setVisibility(View.VISIBLE);
			this.topPanel.setVisibility(View.GONE);
			setFrameCallbackEnabled(true);
			return;
		}
		this.videoMode = false;
		this.topPanel.setVisibility(View.VISIBLE);
		this.videoView.setVisibility(View.GONE);
		this.bottomPanel.setVisibility(View.GONE);
		setFrameCallbackEnabled(false);
	}

	@Override
	public void onButtonDown(int buttonId) {
		if (this.renderThread != null) {
			Handler rh = this.renderThread.handler;
			if (rh != null) {
				rh.sendMessage(rh.obtainMessage(7, buttonId, 0));
			}
		}
	}

	@Override
	public void onButtonUp(int buttonId) {
		if (this.renderThread != null) {
			Handler rh = this.renderThread.handler;
			if (rh != null) {
				rh.sendMessage(rh.obtainMessage(8, buttonId, 0));
			}
		}
	}

	@Override
	public void onPointerEvent(int action, Pointer p, float rotation, float scale) {
		TouchEvent te = new TouchEvent(action, p.x, p.y, rotation, scale);
		if (this.renderThread != null) {
			Handler rh = this.renderThread.handler;
			if (rh != null) {
				rh.sendMessage(rh.obtainMessage(9, 0, 0, te));
			}
		}
	}

	@Override
	public void onPointerEnd(Pointer p) {
		TouchEvent te = new TouchEvent(p.x, p.y);
		if (this.renderThread != null) {
			Handler rh = this.renderThread.handler;
			if (rh != null) {
				rh.sendMessage(rh.obtainMessage(15, 0, 0, te));
			}
		}
	}

	@Override
	public void onOrientationChanged(int orientation) {
	}

	@Override
	public void setOverlayShown(boolean showOverlay) {
		animateOverlay(showOverlay, true);
	}

	/**
	 * Posting twice is harmless here: doFrame checks the flag, and removeFrameCallback drops every
	 * posted copy of this callback.
	 */
	public void setFrameCallbackEnabled(boolean enabled) {
		this.frameCallbackEnabled = enabled;
		if (enabled) {
			Choreographer.getInstance().postFrameCallback(this.frameCallback);
		} else {
			Choreographer.getInstance().removeFrameCallback(this.frameCallback);
		}
	}

	/**
	 * Posts animateOverlay to the UI thread so code off that thread can request a fade.
	 */
	public void animateOverlayOnUi(final boolean show, final boolean animate) {
		runOnUiThread(new Runnable() {
			public void run() {
				MainActivity.this.animateOverlay(show, animate);
			}
		});
	}

	/**
	 * Builds one 140 ms alpha fade and shares it between the slider and the control panel, so both
	 * finish together and the listener sets final visibility once.
	 */
	public void animateOverlay(boolean showOverlay, boolean animate) {
		this.overlayShown = showOverlay;
		this.animating = animate;
		float fromAlpha = showOverlay ? 0.0f : 1.0f;
		float toAlpha = showOverlay ? 1.0f : 0.0f;
		AlphaAnimation animationInner = new AlphaAnimation(fromAlpha, toAlpha);
		animationInner.setDuration(140);
		animationInner.setAnimationListener(this.animationListener);
		// With animate false the slider is left untouched, but the control panel still fades when
		// it is visible.
		if (animate) {
			if (!showOverlay) {
				// Hiding the overlay also drops any toast placed relative to it.
				cancelToast();
			}
			this.videoView.startAnimation(animationInner);
		}
		if (this.controlPanelVisible) {
			this.controlPanel.startAnimation(animationInner);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 3 matches openVideoPicker. Any other result clears the selection.
		if (resultCode == RESULT_OK) {
			// Read only on RESULT_OK, since a cancelled pick may deliver no Intent.
			Uri selectedUri = data.getData();
			if (requestCode == 3) {
				this.videoSelected = true;
				this.selectedVideoUri = selectedUri;
				this.controlPanel.setButtonIcon(8, 1);
			}
			return;
		}
		this.videoSelected = false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The holder is stored on the render thread before message 4 is sent, so the thread can read
	 * it when it handles that message.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.surfaceReady = true;
		if (this.renderThread != null) {
			this.renderThread.surfaceHolder = holder;
			Handler rh = this.renderThread.handler;
			if (rh != null) {
				rh.sendMessage(rh.obtainMessage(4));
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (this.renderThread != null) {
			Handler rh = this.renderThread.handler;
			if (rh != null) {
				rh.sendMessage(rh.obtainMessage(5, width, height));
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		this.surfaceReady = false;
		if (this.renderThread != null) {
			Handler rh = this.renderThread.handler;
			if (rh != null) {
				rh.sendMessage(rh.obtainMessage(6));
			}
		}
		setFrameCallbackEnabled(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.surfaceReady = false;
		this.resumed = false;
		this.hasWindowFocus = false;
		// Installs a VM policy built with no checks set.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		// Settings read through AppSettings use this store, so it must be set before
		// AppSettings.getInt is called below.
		AppSettings.preferences = getSharedPreferences("UserDefaults", Context.MODE_PRIVATE);
		// playersLoaded is the already-loaded flag for the static players. onDestroy releases them
		// and clears it, so the next onCreate reloads all 28. MediaPlayer.create returns null on
		// failure, which is why release checks each slot.
		if (!SoundPlayer.playersLoaded) {
			SoundPlayer.playersLoaded = true;
			SoundPlayer.players = new MediaPlayer[28];
			SoundPlayer.players[0] = MediaPlayer.create(this, R.raw.startsave);
			SoundPlayer.players[1] = MediaPlayer.create(this, R.raw.endsave);
			SoundPlayer.players[2] = MediaPlayer.create(this, R.raw.changecam);
			SoundPlayer.players[3] = MediaPlayer.create(this, R.raw.setfocus);
			SoundPlayer.players[4] = MediaPlayer.create(this, R.raw.camerashutter);
			SoundPlayer.players[5] = MediaPlayer.create(this, R.raw.buttonclick);
			SoundPlayer.players[6] = MediaPlayer.create(this, R.raw.knick);
			SoundPlayer.players[7] = MediaPlayer.create(this, R.raw.knack);
			SoundPlayer.players[8] = MediaPlayer.create(this, R.raw.paper);
			SoundPlayer.players[9] = MediaPlayer.create(this, R.raw.pop);
			SoundPlayer.players[10] = MediaPlayer.create(this, R.raw.swipe_leise);
			SoundPlayer.players[11] = MediaPlayer.create(this, R.raw.button_1);
			SoundPlayer.players[12] = MediaPlayer.create(this, R.raw.button_3);
			SoundPlayer.players[13] = MediaPlayer.create(this, R.raw.button_4);
			SoundPlayer.players[14] = MediaPlayer.create(this, R.raw.button_5);
			SoundPlayer.players[15] = MediaPlayer.create(this, R.raw.button_6);
			SoundPlayer.players[16] = MediaPlayer.create(this, R.raw.beep_28);
			SoundPlayer.players[17] = MediaPlayer.create(this, R.raw.beep_29);
			SoundPlayer.players[18] = MediaPlayer.create(this, R.raw.beep_29);
			SoundPlayer.players[19] = MediaPlayer.create(this, R.raw.button_43);
			SoundPlayer.players[20] = MediaPlayer.create(this, R.raw.button_27);
			SoundPlayer.players[21] = MediaPlayer.create(this, R.raw.button_43);
			SoundPlayer.players[22] = MediaPlayer.create(this, R.raw.beep_24);
			SoundPlayer.players[23] = MediaPlayer.create(this, R.raw.button_17);
			SoundPlayer.players[24] = MediaPlayer.create(this, R.raw.button_29);
			SoundPlayer.players[25] = MediaPlayer.create(this, R.raw.button_34);
			SoundPlayer.players[26] = MediaPlayer.create(this, R.raw.button_28);
			SoundPlayer.players[27] = MediaPlayer.create(this, R.raw.beep_29);
		}
		// A crossfade replaces the default rotation animation when the requested orientation is
		// applied.
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.rotationAnimation = WindowManager.LayoutParams.ROTATION_ANIMATION_CROSSFADE;
		window.setAttributes(params);
		this.orientationHelper = new OrientationHelper(this, this);
		// Helper orientation 1 requests landscape; anything else requests portrait.
		setRequestedOrientation(this.orientationHelper.orientation == 1 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindowManager().getDefaultDisplay().getSize(this.screenSize);
		// Keep the screen size in portrait form (x is the short side)
		if (this.screenSize.x > this.screenSize.y) {
			int tmpX = this.screenSize.x;
			this.screenSize.x = this.screenSize.y;
			this.screenSize.y = tmpX;
		}
		// Example: a 1080x2340 screen gives a ratio of about 2.17.
		float screenRatio = ((float) this.screenSize.y) / ((float) this.screenSize.x);
		this.rootLayout = new RelativeLayout(this);
		this.rootLayout.setLayoutParams(
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT));
		this.rootLayout.setBackgroundColor(getColor(R.color.black));
		this.renderSize.x = this.screenSize.x;
		this.renderSize.y = this.screenSize.y;
		// Fit the render area to the fixed aspect ratio, rounded down to an even size
		if (1.523809552192688d <= ((double) screenRatio)) {
			this.tallScreen = ((double) screenRatio) >= 1.95d;
			int renderHeight = (int) (((float) this.screenSize.x) * 1.523809552192688d);
			if ((renderHeight % 2) != 0) {
				renderHeight--;
			}
			this.renderSize.y = renderHeight;
		} else {
			int renderWidth = (int) (((float) this.screenSize.y) / 1.523809552192688d);
			if ((renderWidth % 2) != 0) {
				renderWidth--;
			}
			this.renderSize.x = renderWidth;
		}
		// Screen height not used by the render area; zero when the width was the side that was
		// cropped.
		float remainingHeight = (float) (this.screenSize.y - this.renderSize.y);
		float topPanelHeightNormal = ((float) this.screenSize.x) * 0.2f;
		float topPanelHeightCompact = topPanelHeightNormal * 1.2f;
		// Tall example (remaining 696): 0.35 * 696 = 243 (floored at 200) goes above the render
		// area and 453 goes below it. A short screen instead keeps the control panel visible and
		// reserves the panel height it needs.
		if (this.tallScreen) {
			this.topMargin = (int) (0.35f * remainingHeight);
			if (this.topMargin < 200) {
				this.topMargin = 200;
			}
			this.panelHeight = ((int) remainingHeight) - this.topMargin;
		} else {
			this.controlPanelVisible = true;
			this.topMargin = (int) topPanelHeightNormal;
			this.panelHeight = (int) remainingHeight;
			// Example (720x1080, remaining 0): the compact minimum is 144 * 1.2 = 172.8, so the
			// panel height becomes 172 and compactLayout is set, letting the panels overlap the
			// render area.
			if (remainingHeight < topPanelHeightCompact) {
				this.panelHeight = (int) topPanelHeightCompact;
				this.compactLayout = true;
			}
		}
		this.layoutParams[0] = new RelativeLayout.LayoutParams(this.renderSize.x, this.renderSize.y);
		this.layoutParams[1] = new RelativeLayout.LayoutParams(this.renderSize.y, this.renderSize.x);
		for (int i = 0; i < 2; i++) {
			this.layoutParams[i].addRule(RelativeLayout.ALIGN_PARENT_TOP);
			this.layoutParams[i].addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			if (this.tallScreen) {
				this.layoutParams[i].topMargin = this.topMargin;
			}
		}
		// Mode is read before the checks because both the check and ControlPanel use it.
		this.mode = AppSettings.getInt(5);
		// The app refuses to run when either of these application flag bits is set, opening the
		// error screen and finishing with the matching code.
		if ((getApplicationInfo().flags & 2) != 0) {
			launchErrorScreen("33", "", "", false);
			finish();
		} else if ((getApplicationInfo().flags & 32768) != 0) {
			launchErrorScreen("44", "", "", false);
			finish();
		} else if (AppSettings.getInt(6) >= 4523 || this.mode <= 7) {
			// The initialized guard keeps panels and the render thread from being created twice on
			// this instance.
			if (!this.initialized) {
				this.initialized = true;
				int orientation = this.orientationHelper.orientation;
				this.topPanel = new CameraControlBar(this, orientation, this.screenSize, this.panelHeight,
						this.compactLayout);
				this.bottomPanel = new VideoLayout(this, orientation, this.screenSize, this.panelHeight,
						this.compactLayout);
				this.controlPanel = new ControlPanel(this, orientation, this.screenSize, this.topMargin,
						this.controlPanelVisible, this.mode);
				// The slider is positioned from the top panel's real height, so the top panel must
				// exist first.
				this.videoView = new VideoRangeSlider(this, this.screenSize,
						(int) this.topPanel.getRealHeight());
				this.topPanel.setDelegate(this);
				this.controlPanel.setDelegate(this);
				this.bottomPanel.setDelegate(this);
				// Starts in camera mode, which also keeps frame ticks off until video mode is
				// chosen.
				setVideoMode(Boolean.valueOf(false));
				this.gestureTracker = new ItemSelector(this);
				this.rootLayout.addView(this.topPanel);
				this.rootLayout.addView(this.controlPanel);
				this.rootLayout.addView(this.bottomPanel);
				this.rootLayout.addView(this.videoView);
				this.renderThread = new RenderThread(this, new RenderHost(this));
				this.renderThread.setName("Thread Render");
				this.renderThread.start();
				// Blocks until the render thread is ready, because its player is read on the next
				// line.
				this.renderThread.waitForReady();
				// Connects the player and the slider both ways so each can reach the other.
				Renderer player = this.renderThread.player;
				player.rangeSlider = this.videoView;
				this.videoView.setVideoPlayer(player);
				this.renderThread.setPriority(Thread.MAX_PRIORITY);
				setContentView(this.rootLayout);
			}
		} else {
			launchErrorScreen("55", "", "", false);
			finish();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Message 0 carries arg1 = 1 here and arg1 = 2 in onPause, so one message code serves both
		// resume and pause.
		this.resumed = true;
		this.orientationHelper.enable();
		if (this.renderThread != null) {
			Handler rh = this.renderThread.handler;
			if (rh != null) {
				rh.sendMessage(rh.obtainMessage(0, 1, 0));
			}
		}
		// Collect a marker for each emulator hint found on this device
		String emulatorCode = "";
		if (Build.FINGERPRINT.startsWith("generic")) {
			emulatorCode = "H2_";
		}
		if (Build.FINGERPRINT.startsWith("unknown")) {
			emulatorCode += "J2_";
		}
		if (Build.MODEL.contains("google_sdk")) {
			emulatorCode += "R2_";
		}
		if (Build.MODEL.contains("Emulator")) {
			emulatorCode += "T2_";
		}
		if (Build.MODEL.contains("Android SDK built for x86")) {
			emulatorCode += "Z2_";
		}
		if (Build.MANUFACTURER.contains("Genymotion")) {
			emulatorCode += "U2_";
		}
		if (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) {
			emulatorCode += "W2_";
		}
		if ("google_sdk".equals(Build.PRODUCT)) {
			emulatorCode += "K2_";
		}
		String errorCode = emulatorCode;
		if (!errorCode.isEmpty()) {
			errorCode = "66_" + errorCode;
		}
		// When a marker was found, the activity finishes before the SurfaceView is created, so no
		// surface callbacks reach the render thread.
		if (!errorCode.isEmpty()) {
			launchErrorScreen(errorCode, "", "", false);
			finish();
			return;
		}
		// Created once and kept across pauses; inserting at index 0 draws it beneath the panels
		// that were added in onCreate.
		if (this.surfaceView == null) {
			this.surfaceView = new SurfaceView(this);
			this.surfaceView.getHolder().addCallback(this);
			// The helper's orientation indexes layoutParams, so it is expected to be 0 or 1.
			this.surfaceView.setLayoutParams(this.layoutParams[this.orientationHelper.orientation]);
			this.rootLayout.addView(this.surfaceView, 0);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		this.resumed = false;
		if (this.renderThread != null) {
			Handler rh = this.renderThread.handler;
			if (rh != null) {
				rh.sendMessage(rh.obtainMessage(0, 2, 0));
			}
		}
		// Orientation updates stop while paused and start again in onResume.
		this.orientationHelper.disable();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.resumed = false;
		if (this.renderThread != null) {
			Handler rh = this.renderThread.handler;
			if (rh != null) {
				// Message 16 asks the render thread to stop, and join waits for it to end; if the
				// handler is missing, no join happens and the reference is simply dropped.
				rh.sendMessage(rh.obtainMessage(16));
				try {
					this.renderThread.join();
				} catch (InterruptedException ie) {
					throw new RuntimeException("RenderHandler join was interrupted", ie);
				}
			}
			this.renderThread = null;
		}
		// Releases every loaded player and clears playersLoaded, so the next onCreate loads a new
		// set.
		for (int i = 0; i < 28; i++) {
			if (SoundPlayer.players[i] != null) {
				SoundPlayer.players[i].release();
				SoundPlayer.players[i] = null;
			}
		}
		SoundPlayer.playersLoaded = false;
		// Cleared here; the next onCreate sets it again before any setting is read.
		AppSettings.preferences = null;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		this.hasWindowFocus = hasFocus;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Touches below the render area, on the panels, are consumed without going to the render
		// thread or the tracker.
		if (e.getY() < this.renderSize.y) {
			if (!this.videoMode) {
				// In camera mode only the raw action is forwarded, with no coordinates.
				TouchEvent te = new TouchEvent(e.getAction());
				if (this.renderThread != null) {
					Handler rh = this.renderThread.handler;
					if (rh != null) {
						rh.sendMessage(rh.obtainMessage(9, 0, 0, te));
					}
				}
			} else if (this.frameCallbackEnabled) {
				ItemSelector tracker = this.gestureTracker;
				int action = e.getAction();
				int actionIndex = e.getActionIndex();
				int pointerId = e.getPointerId(actionIndex);
				int actionMasked = e.getActionMasked();
				int pointerCount = e.getPointerCount();
				float x = e.getX(actionIndex);
				float y = e.getY(actionIndex);
				// Built from the pointer that changed (getActionIndex); used by the down and up
				// branches, while the move branch reads every tracked pointer itself.
				Pointer touched = new Pointer(pointerId, x, y);
				switch (actionMasked) {
				case MotionEvent.ACTION_MOVE: {
					// Moves update every tracked pointer that the event still holds; a tracked id
					// that findPointerIndex cannot find is skipped.
					for (int i = 0; i < tracker.pointers.size(); i++) {
						Pointer pointer = tracker.pointers.get(i);
						int pointerIndex = e.findPointerIndex(pointer.id);
						if (pointerIndex >= 0) {
							float px = e.getX(pointerIndex);
							float py = e.getY(pointerIndex);
							pointer.x = px;
							pointer.y = py;
							boolean startedMoving = false;
							// The primary pointer counts as dragging once it left a 20px radius
							if (pointer.primary && !pointer.moved) {
								float dx = px - pointer.startX;
								float dy = py - pointer.startY;
								// Example: moving by (12, 16) is exactly 20 px, which is not
								// beyond the radius, so the pointer has not moved yet.
								if ((float) Math.sqrt(dy * dy + dx * dx) > 20.0F) {
									pointer.moved = true;
									startedMoving = true;
								}
							}
							// Hides the overlay once per drag; the up branch shows it again when
							// the last finger lifts.
							if (startedMoving && !tracker.dragging) {
								tracker.dragging = true;
								tracker.delegate.setOverlayShown(false);
							}
						}
					}
					if (pointerCount > 1) {
						Pointer primary = tracker.getPrimaryPointer();
						Pointer second = null;
						for (int i = 0; i < tracker.pointers.size(); i++) {
							Pointer candidate = tracker.pointers.get(i);
							if (!candidate.primary && candidate.active) {
								second = candidate;
								break;
							}
						}
						// Rotation and scale between the two active pointers since the gesture began
						if (second != null) {
							float startAngle = (float) Math.atan2(second.startY - primary.startY,
									second.startX - primary.startX);
							tracker.rotation = (float) Math.atan2(second.y - primary.y, second.x - primary.x)
									- startAngle;
							float startDx = second.startX - primary.startX;
							float startDy = second.startY - primary.startY;
							float dx = second.x - primary.x;
							float dy = second.y - primary.y;
							// Scale is 1 minus start distance over current distance: fingers that
							// start 100 px apart and spread to 200 px give 0.5, and no change
							// gives 0.
							tracker.scale = 1.0F - (float) Math.sqrt(startDy * startDy + startDx * startDx)
									/ (float) Math.sqrt(dy * dy + dx * dx);
						}
						Pointer current = tracker.getPrimaryPointer();
						if (current != null) {
							// With several fingers down, the primary pointer is reported together
							// with the two-finger rotation and scale.
							tracker.delegate.onPointerEvent(action, current, tracker.rotation, tracker.scale);
						}
						return true;
					}
					// A finger that went down below the render area is not tracked.
					if (!tracker.pointers.isEmpty()) {
						tracker.delegate.onPointerEvent(action, tracker.pointers.get(0), tracker.rotation,
								tracker.scale);
					}
					return true;
				}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_POINTER_UP: {
					int removeIndex = -1;
					// Removes the lifted pointer by id, since indexes change as pointers come and
					// go.
					for (int i = 0; i < tracker.pointers.size(); i++) {
						if (tracker.pointers.get(i).id == touched.id) {
							removeIndex = i;
							break;
						}
					}
					if (removeIndex >= 0) {
						tracker.pointers.remove(removeIndex);
					}
					boolean primaryChanged = false;
					// When the primary was lifted, the first remaining pointer becomes primary and
					// active, so the gesture keeps a reference point.
					if (tracker.pointers.size() > 0 && !tracker.hasPrimaryPointer()) {
						Pointer first = tracker.pointers.get(0);
						first.primary = true;
						first.active = true;
						primaryChanged = true;
					}
					boolean activated = false;
					if (tracker.pointers.size() > 0) {
						int activeCount = 0;
						for (int i = 0; i < tracker.pointers.size(); i++) {
							if (tracker.pointers.get(i).active) {
								activeCount++;
							}
						}
						// Keep up to two pointers active
						if (activeCount < 2) {
							for (int i = 0; i < tracker.pointers.size(); i++) {
								if (!tracker.pointers.get(i).active) {
									tracker.pointers.get(i).active = true;
									activated = true;
									break;
								}
							}
						}
					}
					// The gesture restarts whenever the primary or the active pair changed, so
					// rotation and scale start again from the new positions.
					if (primaryChanged || activated) {
						tracker.startGesture(tracker.getPrimaryPointer());
					}
					// pointerCount still includes the lifted finger, so it is 1 when the last
					// finger goes up.
					if (pointerCount <= 1 && tracker.dragging) {
						tracker.dragging = false;
						tracker.delegate.setOverlayShown(true);
					}
					return true;
				}
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN: {
					int count = tracker.pointers.size();
					// An empty tracker means a new gesture, so any stale drag flag is reset.
					if (count <= 0) {
						tracker.dragging = false;
					}
					// A down for an id that is already tracked is ignored, which avoids duplicate
					// entries.
					for (int i = 0; i < count; i++) {
						if (tracker.pointers.get(i).id == touched.id) {
							return true;
						}
					}
					touched.primary = !tracker.hasPrimaryPointer();
					// Only the first two pointers become active and restart the gesture; later
					// fingers are tracked but wait to be activated until one of the active
					// pointers lifts.
					if (count < 2) {
						touched.active = true;
					}
					tracker.pointers.add(touched);
					if (count < 2 && tracker.getPrimaryPointer() != null) {
						tracker.startGesture(tracker.getPrimaryPointer());
					}
					return true;
				}
				default:
					return true;
				}
			}
		}
		return true;
	}
}
