/*
 * Runs one menu action on the main activity, first cancelling any toast it shows. Code 5 opens the
 * settings screen, and code 8 offers a load-or-reload dialog when a video URI is already set and
 * otherwise opens the video picker. Code 9 opens an image viewer, and any other code only cancels
 * the toast.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Intent;

import com.nortara.moshup.MainActivity;
import com.nortara.moshup.SettingsActivity;

import java.io.File;

public class MenuActionTask implements Runnable {
    public final MainActivity activity;
    public final int action;
    public final File file;

    public MenuActionTask(MainActivity activity, int action, File file) {
        this.activity = activity;
        this.action = action;
        this.file = file;
    }

    @Override
    public void run() {
        activity.cancelToast();
        switch (action) {
            case 5: // Settings
                try {
                    activity.startActivity(new Intent(activity, SettingsActivity.class));
                } catch (Exception e) {
                    e.getMessage();
                }
                break;
            case 8: // Video
                // Item order matters: the dialog reports the chosen position, 0 for a new video
                // and 1 for a reload, to LoadVideoChoiceListener.
                if (activity.renderThread.player.settings.videoUri != null) {
                    final String[] loadVideoItems = {"load new video", "reload video"};

                    final AlertDialog.Builder replaceLoadFilm = new AlertDialog.Builder(activity);

                    replaceLoadFilm.setItems(loadVideoItems, new LoadVideoChoiceListener(activity));

                    AlertDialog loadVideoDialog = replaceLoadFilm.create();
                    loadVideoDialog.show();
                } else {
                    activity.openVideoPicker();
                }
                break;
            case 9: { // Gallery
                try {
                    // The intent names only an action and the image type, with no data.
                    // FLAG_ACTIVITY_NEW_TASK starts it as a new task, and a failure to launch
                    // shows a toast instead of crashing.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setType("image/*");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    activity.showToastAsync("Couldn't open the gallery", false);
                }
                break;
            }
        }
    }
}
