/*
 * Holds the MainActivity a render thread uses to reach its screen.
 */
package unnamed;

import com.nortara.moshup.MainActivity;

/**
 * The screen that a render thread draws for.
 */
public class RenderHost {
    public final MainActivity activity;

    public RenderHost(MainActivity activity) {
        this.activity = activity;
    }
}
