/*
 * Forwards each click, with its view, to SettingsApp.onCheckboxClicked; this listener keeps no
 * state.
 */
package unnamed;

import android.view.View;

import com.nortara.moshup.SettingsApp;

public class CheckBoxClickListener implements View.OnClickListener {
    public final SettingsApp activity;

    public CheckBoxClickListener(SettingsApp activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onCheckboxClicked(view);
    }
}
