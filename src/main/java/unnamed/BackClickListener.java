/*
 * Click handler that holds the SettingsApp it closes.
 */
package unnamed;

import android.view.View;

import com.nortara.moshup.SettingsApp;

/**
 * The settings screen's Back button: a click sound, the toast is cancelled, the screen closes.
 */
public class BackClickListener implements View.OnClickListener {
    public final SettingsApp activity;

    public BackClickListener(SettingsApp activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        SoundPlayer.playSound(27);
        // The toast is dismissed before finish, so it does not linger over the screen the user
        // returns to.
        activity.dismissToast();
        activity.finish();
    }
}
