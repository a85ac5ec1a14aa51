/*
 * One OnTouchListener is shared by the settings screen's link buttons, and each button is told
 * apart by its view id. DOWN shrinks the button as feedback. CANCEL and UP restore its full size,
 * so an aborted press does not leave it shrunk. The listener returns true for every event, so it
 * consumes the whole touch sequence and the view's own click handling never runs.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.nortara.moshup.Privacy;
import com.nortara.moshup.SettingsApp;
import com.nortara.moshup.Tutorial;

/**
 * The settings buttons: 10 opens the tutorial, 11 the privacy screen and 12 the store page. A
 * press shrinks the button to 96%; the action runs on release. Every event is consumed.
 */
public class ButtonTouchListener implements View.OnTouchListener {
    public final SettingsApp activity;

    public ButtonTouchListener(SettingsApp activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View button, MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                button.setScaleX(0.96f);
                button.setScaleY(0.96f);
                break;
            case MotionEvent.ACTION_CANCEL:
                button.setScaleX(1f);
                button.setScaleY(1f);
                break;
            case MotionEvent.ACTION_UP:
                // An id other than 10, 11 or 12 only restores the scale; no action runs.
                switch (button.getId()) {
                    case 10:
                        SoundPlayer.playSound(27);
                        activity.startActivity(new Intent(activity, Tutorial.class));
                        break;
                    case 11:
                        SoundPlayer.playSound(27);
                        activity.startActivity(new Intent(activity, Privacy.class));
                        break;
                    case 12:
                        SoundPlayer.playSound(27);
                        // The market scheme opens the store app. If no activity handles it,
                        // startActivity throws ActivityNotFoundException and the web store page
                        // opens instead.
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.nortara.moshup")));
                        } catch (ActivityNotFoundException anfe) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=com.nortara.moshup")));
                        }
                        break;
                }
                // The scale is restored after the action, so the button looks normal when the user
                // comes back to this screen.
                button.setScaleX(1f);
                button.setScaleY(1f);
                break;
        }
        return true;
    }
}
