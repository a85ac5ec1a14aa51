/*
 * Feeds encoded video frames from an asynchronous MediaCodec encoder straight into a decoder that
 * renders to a Surface. The encoder callback checks the byte at index 4 of each output frame and
 * may drop the frame. Frames it keeps are copied into directBuffer and handed to
 * queueDecoderInput, which queues them into the decoder and then calls drainDecoder to release
 * decoded frames for rendering. The decoder is configured from the encoder's first output format
 * change, and until then queueDecoderInput and drainDecoder do nothing. counters[0] drops once per
 * non-empty encoder output, and counters[1] is frames queued into the decoder minus frames
 * drained; prepare resets both before a new run.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;
import android.os.Handler;
import android.view.Surface;

import com.nortara.moshup.Render.RenderThread;

import java.nio.ByteBuffer;

public class EncoderDecoder extends RenderWorker {
    /**
     * Static, so a size grown by one large frame also sets the starting capacity of directBuffer
     * in instances made later; the constructor allocates this many bytes.
     */
    public static int maxFrameBytes = 200000;
    /**
     * Replaced by the first frame's type byte, so the initial value matters only until then.
     */
    public byte frameTypeByte = 101;
    public boolean firstFrame = true;
    public int frameSize;
    public ByteBuffer directBuffer = null;
    public long lastPresentationTimeUs;
    public boolean stopped = false;
    public MediaCodec decoder = null;
    public SurfaceTexture surfaceTexture = null;
    public Surface surface = null;

    public boolean decoderConfigured = false;

    public boolean running = false;
    public int lastOutputIndex = -1;

    public SurfaceTexture.OnFrameAvailableListener frameListener = null;

    public int textureId = 0;

    public MediaFormat videoFormat = null;

    /**
     * Input buffers go unused because the constructor's format asks for Surface input, so only
     * output and format events do work here.
     */
    public MediaCodec.Callback codecCallback = new MediaCodec.Callback() {
        @Override
        public void onInputBufferAvailable(MediaCodec mediaCodec, int index) {

        }

        @Override
        public void onOutputBufferAvailable(MediaCodec mediaCodec, int encoderStatus, MediaCodec.BufferInfo bufferInfo) {
            // Only an index of zero or more names a real output buffer that can be read.
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER ||
                    encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED ||
                    encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // Status codes carry no buffer
            } else if (encoderStatus < 0) {
                // Let's ignore it
            } else if (stopped) {
                // Don't process anything if we're stopping
            } else {

                ByteBuffer encoderOutputBuffer = mediaCodec.getOutputBuffer(encoderStatus);

                if (encoderOutputBuffer == null) {
                    throw new RuntimeException(
                            "encoderOutputBuffer " + encoderStatus + " was null");
                }
                // Codec config buffers are set to size zero so they are neither counted nor
                // forwarded; the decoder is set up from the format passed to configureDecoder
                // instead.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    bufferInfo.size = 0;
                }
                if (bufferInfo.size != 0) {

                    counters[0]--;

                    encoderOutputBuffer.rewind();

                    // Skip the first four bytes and read the fifth one
                    encoderOutputBuffer.get();
                    encoderOutputBuffer.get();
                    encoderOutputBuffer.get();
                    encoderOutputBuffer.get();
                    // The byte read is at absolute index 4, measured from the buffer start rather
                    // than from bufferInfo.offset.
                    byte frameType = encoderOutputBuffer.get();
                    // Frames matching the first frame's type byte are not passed on after the first few frames
                    boolean skipFrame = true;
                    // Example: the first frame has type byte T, so T is stored and the frame is
                    // kept. A later frame with T is dropped once frameIndex reaches 3, while a
                    // frame with any other byte is kept. frameIndex only grows in
                    // queueDecoderInput after the decoder is configured.
                    if (firstFrame) {
                        firstFrame = false;
                        frameTypeByte = frameType;
                        skipFrame = false;
                    } else if (frameType != frameTypeByte || frameIndex <= 2) {
                        skipFrame = false;
                    }

                    // Narrows the buffer to exactly this frame; the copies below rely on the limit
                    // being offset + size.
                    encoderOutputBuffer.position(bufferInfo.offset);
                    encoderOutputBuffer.limit(bufferInfo.offset + bufferInfo.size);

                    if (!skipFrame && !stopped) {
                        // Example: with a capacity of 200000 and a limit of 250000, maxFrameBytes
                        // becomes 250000 and a new direct buffer of that size replaces the old
                        // one, whose contents are dropped.
                        if (encoderOutputBuffer.limit() > directBuffer.capacity()) {
                            maxFrameBytes = Math.max(maxFrameBytes, encoderOutputBuffer.limit());
                            directBuffer = ByteBuffer.allocateDirect(maxFrameBytes);
                        }


                        // Copying from index 0 puts the offset bytes plus the frame in
                        // directBuffer. The put leaves encoderOutputBuffer's position at its
                        // limit, which queueDecoderInput moves back.
                        encoderOutputBuffer.rewind();
                        int limit = encoderOutputBuffer.limit();
                        directBuffer.limit(limit);
                        directBuffer.rewind();
                        directBuffer.put(encoderOutputBuffer);

                        frameSize = bufferInfo.size;
                        lastPresentationTimeUs = bufferInfo.presentationTimeUs;

                        // The frame reaches the decoder from the codec's own buffer, before that
                        // buffer is released below.
                        queueDecoderInput(encoderOutputBuffer, bufferInfo.size, bufferInfo.presentationTimeUs);
                    }
                }
            }
            // Releases through the encoder field rather than the mediaCodec argument, so the two
            // must be the same codec; false means encoder output is never rendered.
            encoder.releaseOutputBuffer(encoderStatus, false);
        }

        @Override
        public void onError(MediaCodec mediaCodec, MediaCodec.CodecException e) {
        }

        @Override
        public void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat mediaFormat) {
            // Only the first format change configures the decoder. release clears
            // decoderConfigured, so the next encoder's first format change configures the new
            // decoder.
            if (!decoderConfigured) {
                MediaFormat format = encoder.getOutputFormat();
                configureDecoder(format);
            }
            String codecFormat = encoder.getOutputFormat().toString();
        }
    };

    public long lastTimestamp = 0L;
    public boolean stallReported = false;

    /**
     * The codec setting (4) the codecs were made for; hardwareCodec is true for its value 1.
     */
    public int codecMode = 0;
    public boolean hardwareCodec = false;
    public boolean bufferMode = false;

    /**
     * Resets the per-recording state before new codecs start.
     */
    public void prepare() {
        firstFrame = true;
        frameIndex = 0;
        counters[0] = 0;
        counters[1] = 0;
        stallReported = false;
        lastOutputIndex = -1;
    }

    /**
     * Builds a 1024x672 encoder format from mimeType, bitRate and frameRate. KEY_I_FRAME_INTERVAL
     * is in seconds, so 99999 asks for a sync frame only once per 99999 seconds.
     */
    public EncoderDecoder(RenderThread renderThread, SurfaceTexture.OnFrameAvailableListener listener) {
        super(renderThread,"EncoderDecoder");

        frameListener = listener;
        videoFormat = MediaFormat.createVideoFormat(mimeType, 1024, 672);
        videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, CodecCapabilities.COLOR_FormatSurface);
        videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);

        videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 99999);
        directBuffer = ByteBuffer.allocateDirect(maxFrameBytes);

    }



    /**
     * decoder must already exist and surface must be set, since decoded frames render to surface.
     * start follows configure as MediaCodec requires, and decoderConfigured is set last so feeding
     * begins only after start.
     */
    public final void configureDecoder(MediaFormat format) {
        decoderFormat = format;
        decoder.configure(decoderFormat, surface, null, 0);
        decoder.start();

        decoderConfigured = true;
    }


    /**
     * Waits up to 10 ms for a free input buffer. If none arrives, the frame is not queued, but
     * draining still runs and frameIndex still advances.
     */
    public void queueDecoderInput(ByteBuffer encoderBuffer, int size, long ptsUsec) {
        if (!decoderConfigured) {
            return;
        }

        int index = decoder.dequeueInputBuffer(10_000);
        if (index == MediaCodec.INFO_TRY_AGAIN_LATER ||
                index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED ||
                index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {


        } else if (index >= 0) {
            // Copy the encoder data into the decoder's buffer
            ByteBuffer inputBuffer = decoder.getInputBuffer(index);
            // The frame is the last size bytes before the limit; it is queued from offset 0.
            encoderBuffer.position(encoderBuffer.limit() - size);

            // Example: offset 100 and size 5000 give a limit of 5100 and a position of 100. With
            // the input limit at 5100, put copies the 5000 frame bytes to indices 0 to 4999, which
            // matches the queued offset 0 and size.
            inputBuffer.limit(encoderBuffer.limit());
            inputBuffer.put(encoderBuffer);
            decoder.queueInputBuffer(index, 0, size, ptsUsec, 0);

            counters[1]++;
        }


        // Get decoder's output
        boolean requestRender = false;
        // No drain on the first configured call (frameIndex 0), so the decoder holds one frame
        // before any output is pulled.
        if (frameIndex > 0) {
            requestRender = drainDecoder();
        }


        // If a frame is waiting again, drain that too
        if (counters[1] > 1 && requestRender) {
            // At most two outputs are released per input, which lets the queued count shrink once
            // it has grown past one.
            drainDecoder();
        }

        frameIndex += 1;

    }



    /**
     * all also frees surfaceTexture and surface. With false they stay for new codecs, and clearing
     * decoderConfigured lets the next format change configure a fresh decoder.
     */
    public void release(boolean all) {
        if (encoder != null) {
            encoder.stop();
            encoder.release();
            encoder = null;
        }
        decoderConfigured = false;
        if (decoder != null) {
            decoder.stop();
            decoder.release();
            decoder = null;
        }
        if (all) {
            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }
            if (surface != null) {
                surface.release();
                surface = null;
            }
        }
    }



/**
 * Returns true only when an output buffer was released. It waits up to 10 ms, and format or
 * buffer-change statuses return false.
 */
public boolean drainDecoder() {


        if (!decoderConfigured) {
            // Decoder not configured yet, so no frames here
            return false;
        }

        int decoderStatus = decoder.dequeueOutputBuffer(bufferInfo, 10_000);
        if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
            // no output available yet; report once when too many frames are waiting
            if (counters[1] > 14 && !stallReported) {
                // Posts code 2 once per run, since prepare clears stallReported, when more than 14
                // frames are queued with no output. RenderHandler dispatches code 2 to
                // switchCodec. With a null handler the flag stays false, so a later call can still
                // post.
                Handler handler = thread.handler;
                if (handler != null) {
                    stallReported = true;
                    handler.sendMessage(handler.obtainMessage(2));
                }
            }
        } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
        } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            String msg = "decoder output format changed: " + decoder.getOutputFormat();
        } else if (decoderStatus < 0) {
            throw new RuntimeException(
                    "unexpected result from decoder.dequeueOutputBuffer: " +
                            decoderStatus);
        } else { // decoderStatus >= 0
            // Empty buffers are released without rendering but still count as drained.
            boolean doRender = (bufferInfo.size != 0);

            // render the frame to the surface if it holds data
            decoder.releaseOutputBuffer(decoderStatus, doRender);

            counters[1]--;

            return true;
        }
        return false;
    }
}
