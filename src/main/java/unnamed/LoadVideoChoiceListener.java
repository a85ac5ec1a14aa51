/*
 * Handles MainActivity's video menu choice.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Handler;

import com.nortara.moshup.MainActivity;

/**
 * The video menu's choice: 0 picks a new video, 1 loads the current one again (message 14).
 */
public class LoadVideoChoiceListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public LoadVideoChoiceListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            activity.openVideoPicker();
        } else if (activity.renderThread != null) {
            // sourceSet is raised before message 14 is posted, so the render thread already sees
            // it when it handles the reload.
            activity.renderThread.player.sourceSet = true;
            Handler handler = activity.renderThread.handler;
            // If the handler is null, only the flag changes and no reload message is sent.
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(14));
            }
        }
    }
}
