/*
 * Dialog button handler that sends the user to this app's page in the system settings.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.nortara.moshup.PermissionActivity;

/**
 * Permission dialog 1: opens the app's details screen in the system settings, then finishes.
 */
public class OpenSettingsListener implements DialogInterface.OnClickListener {
    public final PermissionActivity activity;

    public OpenSettingsListener(PermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
        // Finishing removes this activity, so it is not resumed when the user comes back from
        // settings.
        activity.finish();
    }
}
