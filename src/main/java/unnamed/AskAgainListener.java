/*
 * Dialog button handler that closes its dialog and then passes control back to
 * PermissionActivity.handleResult with fixed arguments.
 */
package unnamed;

import android.content.DialogInterface;

import com.nortara.moshup.PermissionActivity;

/**
 * "Ask again" in permission dialog 0: the permissions are requested once more.
 */
public class AskAgainListener implements DialogInterface.OnClickListener {
    public final PermissionActivity activity;

    public AskAgainListener(PermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed before handleResult runs, so it does not stay on screen behind a
        // new request.
        dialog.dismiss();
        PermissionActivity.handleResult(activity, 1, true, false);
    }
}
