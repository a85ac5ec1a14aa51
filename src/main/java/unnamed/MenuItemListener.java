/*
 * Callbacks for a menu item being selected or long-pressed, each passed with an e4 instance.
 */
package unnamed;

import android.view.MenuItem;

public interface MenuItemListener {
    void onMenuItemSelected(e4 menuBuilder, MenuItem menuItem);
    void onMenuItemLongPressed(e4 menuBuilder, MenuItem menuItem);
}
