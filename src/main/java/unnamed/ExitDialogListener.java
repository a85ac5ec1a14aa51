/*
 * Dialog click handler that dismisses the dialog and then finishes the activity it was built with.
 * The pressed button, given in which, is ignored.
 */
package unnamed;

import android.content.DialogInterface;

import com.nortara.moshup.StartScreen;

public class ExitDialogListener implements DialogInterface.OnClickListener
{
    public final StartScreen activity;

    public ExitDialogListener (StartScreen  activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick (DialogInterface dialog, int which)
    {
        // Close dialog
        dialog.dismiss();
        activity.finish();
    }
}
