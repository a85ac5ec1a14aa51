/*
 * Runs on the render thread's looper and turns each message code into calls on RenderThread. The
 * codes cover surface lifecycle (4, 5, 6), shutdown (16), frame drawing (3, 12), touch and button
 * input passed to native code (7, 8, 9, 15), app state changes (0) and single actions such as
 * saving, config, codec switching and opening the preview. Only a weak reference to the thread is
 * held, so messages still queued after the thread is collected are dropped. Opening the preview
 * needs ready from code 4 and state 1 from code 0, and whichever of the two arrives second opens
 * it.
 */
package unnamed;

import android.media.MediaCodec;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.nortara.moshup.Render.RenderThread;

import java.lang.ref.WeakReference;

/*
 *  Handles the messages and events posted to the render thread's queue.
 */
public class RenderHandler extends Handler {
    public WeakReference<RenderThread> threadRef;


    /*
     * Constructs the RenderHandler, retaining a weak reference to the render thread
     */
    public RenderHandler(RenderThread renderThread) {
        threadRef = new WeakReference<>(renderThread);
    }


    /*
     * Receives and processes messages posted to the queue
     */
    @Override
    public void handleMessage(Message inputMessage) {
        int what = inputMessage.what;
        RenderThread renderThread = threadRef.get();
        // With the thread collected there is nothing left to act on, so the message is ignored.
        if (renderThread == null) {
            return;
        }

        switch (what) {
            // Surface events
            case 4:
                // replace the EGL window surface with one on the current Surface
                Surface surface = renderThread.surfaceHolder.getSurface();
                // The previous window target is released before a new one is made, so repeated
                // code 4 messages never hold two at once.
                if (renderThread.mainTarget != null) {
                    renderThread.mainTarget.release();
                    renderThread.mainTarget = null;
                }
                renderThread.mainTarget = new EglWindow(renderThread.pipeline, surface, false,false);
                renderThread.mainTarget.makeCurrent();
                GLES20.glClearColor(0.0f, 0.2f, 0.0f, 1.0f);
                // streaming makes the installer check and the native set-up run once per thread,
                // even when the surface is recreated.
                if (!renderThread.streaming) {
                    renderThread.checkGlError("INSIDE JAVA initGL 1");
                    renderThread.streaming = true;
                        // Verify we're from Google play
                    boolean fromStore = false;
                    String store = renderThread.context.getPackageManager().getInstallerPackageName("com.nortara.moshup");

                    // The installer name, or the text null when none is recorded, is kept in
                    // defaultValue and sent with any error report; only names starting with the
                    // two listed prefixes pass.
                    if (store != null) {
                        renderThread.defaultValue = store;
                        if (store.startsWith("com.android.vending") ||
                                store.startsWith("com.google.android.feedback")) {
                            fromStore = true;
                        }
                    } else {
                        renderThread.defaultValue = "null";
                    }

                    // A failed check reports error 77 and finishes the activity without native
                    // set-up. On success the native side is initialised, linked with the SDK
                    // level, and then given the screen and render sizes, in that order.
                    if (!fromStore) {
                        renderThread.reportError("77", renderThread.defaultValue, "", true);
                        renderThread.activity.finish();
                    } else {
                        RenderThread.initNDK(renderThread);
                        renderThread.checkGlError("INSIDE JAVA initGL 1");
                        RenderThread.linkJAVA(renderThread.context, Build.VERSION.SDK_INT, 0);
                        renderThread.checkGlError("INSIDE JAVA initGL 2");
                        RenderThread.sendScreenSizeNDK(
                                renderThread.activity.screenSize.x,
                                renderThread.activity.screenSize.y,
                                renderThread.activity.renderSize.x,
                                renderThread.activity.renderSize.y);
                        renderThread.checkGlError("INSIDE JAVA initGL 3");
                    }
                }
                // Set even after a failed check, so openPreview still runs if state is 1.
                renderThread.ready = true;
                if (renderThread.state == 1) {
                    renderThread.openPreview();
                }
                break;
            case 5:
                int width = inputMessage.arg1;
                int height = inputMessage.arg2;
                // Example: 1080x1920 sets a viewport of that size and a projection mapping x
                // 0..1080 and y 0..1920 with the origin at the bottom left and z -1..1. Skipped
                // while closing.
                if (!renderThread.closing) {
                    GLES20.glViewport(0, 0, width, height);
                    android.opengl.Matrix.orthoM(renderThread.projectionMatrix, 0, 0, width, 0, height, -1, 1);

                }
                break;
            case 6:
                // Until code 4 sets ready again, case 0 no longer opens the preview.
                renderThread.ready = false;
                break;
            case 16:
                // Each resource is released only if present and is then nulled. The feeder is sent
                // code 6 through its own handler, and quitting the looper ends message handling on
                // this thread.
                renderThread.ready = false;
                renderThread.handler = null;
                renderThread.encoding = false;
                if (renderThread.encoder != null) {
                    renderThread.encoder.release(true);
                    renderThread.encoder = null;
                }
                if (renderThread.encoderTarget != null) {
                    renderThread.encoderTarget.release();
                    renderThread.encoderTarget = null;
                }
                if (renderThread.feeder != null) {
                    renderThread.feeder.handler.sendMessage(renderThread.feeder.handler.obtainMessage(6));
                    renderThread.feeder = null;
                }
                if (renderThread.recorder != null) {
                    MediaCodec recorderEncoder = renderThread.recorder.codec;
                    if (recorderEncoder != null) {
                        recorderEncoder.stop();
                        renderThread.recorder.codec.release();
                        renderThread.recorder.codec = null;
                    }
                    renderThread.recorder.releaseResources();
                    renderThread.recorder = null;
                }
                if (renderThread.muxerTarget != null) {
                    renderThread.muxerTarget.release();
                    renderThread.muxerTarget = null;
                }
                Looper.myLooper().quit();
                break;

           case 3:
                // arg1 holds the upper 32 bits, arg2 the lower 32 bits
                long timestamp = (((long) inputMessage.arg1) << 32) | (((long) inputMessage.arg2) & 0xffffffffL);
                renderThread.drawFrame(timestamp);
                break;




            case 9:
                TouchEvent touch = (TouchEvent)inputMessage.obj;
                // Native code gets the touch first. In video mode its result is ignored; otherwise
                // result 0 resumes frame and encoder output, and 1 enters buffer mode with the
                // encoder stopped. Both results need renderThread.encoder to be non-null, and
                // other results change nothing.
                if (!renderThread.stopped) {
                    int touchResult = RenderThread.touchNDK(touch.action, touch.x, touch.y, touch.rotation, touch.scale);
                    if (renderThread.activity.videoMode) {
                        break;
                    }
                    switch (touchResult) {
                        case 0:
                            renderThread.skipFrame = false;
                            renderThread.b_BufferMode = false;
                            renderThread.encoder.stopped = false;
                            break;

                        case 1:
                            renderThread.b_BufferMode = true;
                            renderThread.skipFrame = true;
                            renderThread.encoder.stopped = true;
                            break;
                    }
                }
               break;


            case 0:
                int newState = inputMessage.arg1;
                // Native code learns the new state first; state is stored after the switch
                // whatever its value.
                RenderThread.setAppStateNDK(newState);

                switch (newState) {
                    case 1:
                        renderThread.listenersOff = false;
                        // Settings 3, 1 and 0 are re-read as on/off flags, each equal to 1 for on,
                        // on every resume.
                        SoundPlayer.setPlayEnabled(AppSettings.getInt(3) == 1);
                        renderThread.storage.useSdCard = AppSettings.getInt(1) == 1;
                        renderThread.storage.usePng = AppSettings.getInt(0) == 1;
                        if (renderThread.ready) {
                            renderThread.openPreview();
                        }
                        break;

                    case 2:

                        // shut off resources
                        renderThread.stopped = true;

                        // Frame flags are cleared and listeners turned off before the player and
                        // camera are released.
                        renderThread.cameraFrameReady = false;
                        renderThread.hasNewFrame = false;
                        renderThread.playerFrameReady = false;
                        renderThread.drawPending = false;

                        renderThread.listenersOff = true;

                        renderThread.player.release();
                        renderThread.myCamera.release();
                        break;
                }
                renderThread.state = newState;



                break;

            case 1:
                renderThread.finishVideoSave();
                break;

          case 10:
               renderThread.applyConfig((CameraSettings)inputMessage.obj);
                break;

            case 11:
                renderThread.onButton(13);
                break;

            case 2:
                // Code 2 is the code EncoderDecoder.drainDecoder posts when decoder output stalls.
                renderThread.switchCodec();
                break;

            case 13:
              break;

            case 14:
              renderThread.openPreview();
              break;

            case 12:
                // Draws one frame with timestamp 0 only when capture is being turned off in a
                // non-zero mode. captureEnabled then flips, so successive messages alternate.
                if (renderThread.captureEnabled && renderThread.currentMode != 0) {
                    renderThread.drawPending = true;

                    renderThread.drawFrame(0L);
                }
                renderThread.captureEnabled = !renderThread.captureEnabled;
                break;

            case 7:
                renderThread.onButton(inputMessage.arg1);
                break;

            case 8:
                int button = inputMessage.arg1;
                if (!renderThread.stopped) {
                    // Button releases and touch resets are dropped while stopped, as touches are.
                    RenderThread.ButtonReleasedNDK(button);
                }
                break;



              case 15:
                TouchEvent resetTouch = (TouchEvent)inputMessage.obj;

               if (!renderThread.stopped) {
                   RenderThread.touchResetNDK(resetTouch.x, resetTouch.y);
                }

                break;

            // unhandled events
            default:
                // Any code not listed throws out of the handler.
                throw new RuntimeException("unknown message " + what);
        }
    }
}
