/*
 * Serves as the MediaPlayer's prepared, completion, error and seek listener. The prepared flag
 * gates seekTo. reset and release clear the flags before touching the player. Every event goes to
 * the render thread as a Message whose obj is the one shared settings instance, so that thread
 * reads mode and size from it.
 */
package unnamed;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Surface;

import com.nortara.moshup.Render.RenderThread;

/**
 * The video player of video mode. The render thread sets it up with the picked video; once it is
 * prepared its size goes to the renderer (message 10) and its length to the range slider. The end
 * of the video, or an error, stops video mode (message 11).
 */
public class Renderer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {
    public Context context;
    public RenderThread renderThread = null;
    public SurfaceTexture.OnFrameAvailableListener frameListener = null;
    public MediaPlayer mediaPlayer = null;
    public SurfaceTexture videoTexture = null;
    public Surface videoSurface = null;
    public CameraSettings settings = new CameraSettings();
    public VideoRangeSlider rangeSlider = null;
    public boolean playing = false;
    public boolean prepared = false;
    public boolean sourceSet = false;
    public boolean pickInProgress = false;
    public boolean showPressedIcon = false;

    public Renderer(Context context) {
        this.context = context;
    }

    /**
     * Stops playback and returns the player to its idle state, ready for a new data source.
     */
    public void reset() {
        playing = false;
        prepared = false;
        showPressedIcon = false;
        if (mediaPlayer != null) {
            // MediaPlayer.reset returns the player to its idle state, so a data source can be set
            // and prepared again. The player object itself is kept.
            mediaPlayer.reset();
        }
    }

    public void release() {
        // reset runs first, so the flags are cleared before the player is freed. Afterwards
        // mediaPlayer is null, and a new player must be created to play again.
        reset();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Shows the frame at position ms. released is false while a slider thumb is dragged.
     */
    public void seekTo(long position, boolean released) {
        // A seek before onPrepared is ignored; the position is passed in milliseconds.
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo((int) position);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        playing = true;
        showPressedIcon = true;
        // Mode 1 and the decoded video's size are stored before message 10 is sent, so the
        // renderer reads them when it handles that message.
        settings.mode = 1;
        settings.setPreviewSize(mp.getVideoWidth(), mp.getVideoHeight());
        // The slider spans 0 to the video's duration in ms. postInvalidate is used because this
        // callback may run off the UI thread.
        rangeSlider.setRange(0, mp.getDuration());
        rangeSlider.postInvalidate();
        sendMessage(10);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        sendMessage(11);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        sendMessage(11);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }

    public void sendMessage(int what) {
        // renderThread must be set before any callback arrives; a null handler drops the message.
        Handler handler = renderThread.handler;
        if (handler != null) {
            // The same settings instance is sent each time, so the receiver sees its current
            // values, not a snapshot.
            handler.sendMessage(handler.obtainMessage(what, settings));
        }
    }
}
