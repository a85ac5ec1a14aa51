/*
 * The HandlerThread starts in the constructor. feed posts message 1, and every message except 6
 * makes that thread call recorder.drain. Drains therefore run one at a time, in the order they
 * were posted, off the caller's thread.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * Drains the recorder on a thread of its own, so the render thread does not wait for the muxer.
 * Message 6 ends that thread.
 */
public class MuxerFeeder {
    public final RecordMuxer recorder;
    public final HandlerThread handlerThread = new HandlerThread("MuxerFeeder");
    public final Handler handler;

    public MuxerFeeder(RecordMuxer recorder) {
        this.recorder = recorder;
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == 6) {
                    // Pending drain messages are dropped before the looper quits, so none run
                    // after message 6.
                    removeCallbacksAndMessages(null);
                    getLooper().quit();
                } else {
                    MuxerFeeder.this.recorder.drain();
                }
            }
        };
    }

    public void feed() {
        handler.sendEmptyMessage(1);
    }
}
