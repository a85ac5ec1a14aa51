/*
 * The constructor only prepares the format and opens the muxer. codec and inputSurface start null,
 * and drain does nothing until codec is set. MuxerFeeder's thread calls drain repeatedly, and stop
 * ends the recording with a final drain. The methods that touch the muxer are synchronized, so
 * these calls never overlap. Release is split from stop, so the file can be closed first and the
 * muxer and surface freed afterwards.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import com.nortara.moshup.Render.RenderThread;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records the final picture: a second H.264 encoder, fed through inputSurface, whose output is
 * written into an MP4 file by a MediaMuxer. The muxer starts when the encoder reports its format.
 */
public class RecordMuxer {
    public RenderThread thread;
    public File outputFile;
    public String mimeType = "video/avc";
    public MediaFormat format;
    public MediaFormat outputFormat = null;
    public MediaCodec codec = null;
    public MediaMuxer muxer = null;
    public boolean muxerStarted = false;
    public int trackIndex = -1;
    public int sampleCount = 0;
    public long lastTimestamp = -1L;
    public Surface inputSurface = null;
    public boolean enabled = true;
    public MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    public RecordMuxer(RenderThread thread, File outputFile) throws IOException {
        this.thread = thread;
        this.outputFile = outputFile;
        // The muxer target is drawn at 672x1024, the encoder's frame turned upright.
        format = MediaFormat.createVideoFormat(mimeType, 672, 1024);
        // COLOR_FormatSurface means frames come from rendering into a Surface, not from filled
        // input buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // 6,000,000 bits per second at 30 frames per second, with a key frame every second.
        format.setInteger(MediaFormat.KEY_BIT_RATE, 6000000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        // The muxer opens the output file right away; a path that cannot be opened makes the
        // constructor throw IOException.
        muxer = new MediaMuxer(outputFile.toString(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    /**
     * Adds the video track with the encoder's format and starts the muxer.
     */
    public synchronized void setOutputFormat(MediaFormat format) {
        outputFormat = format;
        // MediaMuxer accepts addTrack only before start, so this must run once, on the encoder's
        // first format change.
        trackIndex = muxer.addTrack(format);
        muxer.start();
        muxerStarted = true;
    }

    /**
     * Writes every encoded buffer that is ready into the file, while enabled and the muxer runs.
     */
    public synchronized void drain() {
        if (codec == null) {
            return;
        }
        while (true) {
            // Timeout 0 polls without blocking. Other negative codes loop again, and the loop ends
            // on the first INFO_TRY_AGAIN_LATER.
            int index = codec.dequeueOutputBuffer(bufferInfo, 0);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                setOutputFormat(codec.getOutputFormat());
            } else if (index >= 0) {
                ByteBuffer data = codec.getOutputBuffer(index);
                boolean config = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                // Codec config data is skipped because the track format already carries it.
                // Buffers that arrive while disabled or before the muxer starts are dropped, not
                // queued.
                if (enabled && muxerStarted && !config && bufferInfo.size > 0 && data != null) {
                    // position and limit frame exactly the valid bytes of the buffer.
                    data.position(bufferInfo.offset);
                    data.limit(bufferInfo.offset + bufferInfo.size);
                    muxer.writeSampleData(trackIndex, data, bufferInfo);
                    sampleCount++;
                    lastTimestamp = bufferInfo.presentationTimeUs;
                }
                // Every dequeued buffer goes back to the codec whether it was written or not;
                // otherwise the encoder runs out of output buffers.
                codec.releaseOutputBuffer(index, false);
            } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return;
            }
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Writes what is left, then closes the file if the muxer was started.
     */
    public synchronized void stop() {
        // The final drain writes buffers that are still waiting. MediaMuxer.stop is called only
        // when the muxer started, since it throws otherwise.
        drain();
        if (muxerStarted) {
            muxer.stop();
            muxerStarted = false;
        }
    }

    public synchronized void releaseMuxer() {
        // A second call finds muxer null and only clears the flag.
        if (muxer != null) {
            muxer.release();
            muxer = null;
        }
        muxerStarted = false;
    }

    /**
     * Frees the muxer, then the encoder's input surface; codec itself is not released here.
     */
    public synchronized void releaseResources() {
        releaseMuxer();
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
    }
}
