/*
 * A Runnable whose only effect is to set cameraReady to true on the activity it was built with.
 */
package unnamed;

import com.nortara.moshup.MainActivity;

/**
 * Posted to the UI thread once the render thread has set up the preview: from then on frames are
 * drawn.
 */
public class UiRefreshTask implements Runnable {
    public final MainActivity activity;

    public UiRefreshTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.cameraReady = true;
    }
}
