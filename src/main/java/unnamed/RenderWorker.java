/*
 * Plain shared state with public fields. Nothing here starts or drives the codec; the render
 * thread's parts read and write these fields directly.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.nortara.moshup.Render.RenderThread;

/**
 * The codec state that the render thread's encoding parts share: an H.264 encoder fed through
 * inputSurface, and the output format it reported.
 */
public class RenderWorker {
    public RenderThread thread;
    public MediaCodec encoder = null;
    public String mimeType = "video/avc";
    /**
     * Encoding defaults: 6,000,000 bits per second at 30 frames per second.
     */
    public int bitRate = 6000000;
    public int frameRate = 30;
    public MediaFormat decoderFormat = null;
    public MediaFormat outputFormat = null;
    public Surface inputSurface = null;
    public MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * 0 counts encoded buffers and 1 the buffers queued into a decoder but not drained yet.
     */
    public int[] counters = new int[2];
    /**
     * frameIndex starts at 0 and is a long, so counting frames cannot overflow in practice.
     */
    public long frameIndex = 0;

    public RenderWorker(RenderThread thread, String name) {
        this.thread = thread;
    }

    /**
     * Only stores the format; nothing else reacts to it here.
     */
    public void setOutputFormat(MediaFormat format) {
        outputFormat = format;
    }
}
