/*
 * Combines the platform SubMenu interface with CompatMenu into one submenu type.
 */
package unnamed;

import android.view.SubMenu;

public interface SupportSubMenu extends CompatMenu, SubMenu {
}
