package unnamed;

import android.content.DialogInterface;

import com.nortara.moshup.PermissionActivity;

/**
 * An {@link DialogInterface.OnClickListener} that dismisses the dialog and finishes
 * the given {@link com.nortara.moshup.PermissionActivity}.
 */
public class FinishOnClickListener implements DialogInterface.OnClickListener {
    public final PermissionActivity activity;

    public FinishOnClickListener(final PermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The dialog is dismissed before the activity finishes, so it is not left showing over a
        // finishing activity.
        dialog.dismiss();
        activity.finish();
    }
}
