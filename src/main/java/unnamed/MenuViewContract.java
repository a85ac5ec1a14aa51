/*
 * Declares a nested contract for a view bound to a MenuItemImpl.
 */
package unnamed;

public interface MenuViewContract {
	interface ItemView {
		public void initialize(MenuItemImpl itemData, int menuType);

		public boolean prefersCondensedTitle();

		public MenuItemImpl getItemData();
	}
}
