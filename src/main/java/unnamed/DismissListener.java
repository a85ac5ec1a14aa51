/*
 * Dialog button handler that only closes the dialog and leaves the activity as it is.
 */
package unnamed;

import android.content.DialogInterface;

import com.nortara.moshup.PermissionActivity;

public class DismissListener implements DialogInterface.OnClickListener {
    public final PermissionActivity activity;

    public DismissListener(PermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
