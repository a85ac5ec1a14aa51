/*
 * Contract for a host that shows, dismisses and reports a popup ListView.
 */
package unnamed;

import android.widget.ListView;

public interface ListMenuHost {
    boolean isPopupShowing();
    ListView getListView();
    void dismissPopup();
    void showPopup();
}
