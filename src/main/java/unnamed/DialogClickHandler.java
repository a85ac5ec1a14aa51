/*
 * Dialog click listener whose constructor ignores its MainActivity argument and whose onClick
 * performs no action.
 */
package unnamed;

import android.content.DialogInterface;

import com.nortara.moshup.MainActivity;

public class DialogClickHandler implements DialogInterface.OnClickListener {
    public DialogClickHandler(final MainActivity mainActivity) {
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, int which) {
    }
}
