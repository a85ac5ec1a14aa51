/*
 * Base presenter that mirrors a MenuBuilder's action items as child views of menuView.
 * updateMenuView flags action items, walks the visible items, and reuses the child at each running
 * index through getItemView, inserting new views where needed. It then strips leftover children
 * but keeps the overflow button. getItemView casts this presenter to ActionPresenter, menuView to
 * ActionMenuView and item views to ActionMenuItemView, so subclasses must fit those types. menu
 * and menuView are set by other code; until menuView exists, updating does nothing.
 */
package unnamed;

import android.content.Context;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.ActionMenuView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class BaseMenuPresenter implements MenuPresenterContract {
    public Context context;
    public Context appContext;
    public MenuBuilder menu;
    public LayoutInflater inflater;
    public MenuViewContract menuView;

    public int itemLayoutId;

    public MenuPresenterContract.Callback callback;

    public BaseMenuPresenter(Context context, int menuLayoutId, int itemLayoutId) {
        this.context = context;
        inflater = LayoutInflater.from (context);
        this.itemLayoutId = itemLayoutId;
    }

    /**
     * A child is reused only if it already implements ItemView; otherwise a fresh view is inflated
     * from itemLayoutId without attaching it, and updateMenuView attaches it.
     */
    public View getItemView(MenuItemImpl item, View convertView, ViewGroup parent) {
        MenuViewContract.ItemView itemView;
        if (convertView instanceof MenuViewContract.ItemView) {
            itemView = (MenuViewContract.ItemView) convertView;
        } else {
            itemView = (MenuViewContract.ItemView) inflater.inflate(itemLayoutId, parent, false);
        }

        ActionPresenter presenter = (ActionPresenter) this;
        itemView.initialize(item, 0);
        ActionMenuView actionMenuView = (ActionMenuView) presenter.menuView;
        ((ActionMenuItemView) itemView).setItemInvoker(actionMenuView);
        // The popup callback is created once, on first need, and then shared by every item view
        // this presenter binds.
        if (presenter.popupCallback == null) {
            presenter.popupCallback = presenter.new ItemPopupCallback();
        }
        ((ActionMenuItemView) itemView).setPopupCallback(presenter.popupCallback);

        return (View) itemView;
    }

    @Override
    public void setCallback(MenuPresenterContract.Callback cb) {
        callback = cb;
    }

    @Override
    public void updateMenuView(boolean cleared) {
        ViewGroup parent = (ViewGroup) menuView;
        if (parent == null) {
            return;
        }
        int childIndex = 0;
        if (menu != null) {
            // Flagging runs before the loop so isActionButton reflects the current split between
            // action and overflow items.
            menu.flagActionItems();
            ArrayList<MenuItemImpl> visibleItems = menu.getVisibleItems();
            int itemCount = visibleItems.size();
            for (int i = 0; i < itemCount; i++) {
                MenuItemImpl item = visibleItems.get(i);
                if (item.isActionButton()) {
                    // getChildAt returns null once childIndex passes the last child, so
                    // getItemView inflates a new view for the extra item.
                    View convertView = parent.getChildAt(childIndex);
                    MenuItemImpl oldItem = convertView instanceof MenuViewContract.ItemView ?
                            ((MenuViewContract.ItemView) convertView).getItemData() : null;
                    View itemView = getItemView(item, convertView, parent);
                    if (item != oldItem) {
                        // Don't let old states linger with new data.
                        itemView.setPressed(false);
                        itemView.jumpDrawablesToCurrentState();
                    }
                    // A new or foreign view is detached from any old parent and inserted at
                    // childIndex. For example, with children [A, overflow] and a second action
                    // item, the new view goes to index 1 and the overflow shifts to index 2.
                    if (itemView != convertView) {
                        ViewGroup dest = (ViewGroup) itemView.getParent();
                        if (dest != null) {
                            dest.removeView(itemView);
                        }
                        ((ViewGroup) menuView).addView(itemView, childIndex);
                    }
                    childIndex++;
                }
            }
        }

        // Remove leftover children, keeping the overflow button.
        while (childIndex < parent.getChildCount()) {
            // childIndex only advances past the overflow button, because removeViewAt shifts later
            // children down. Example: four children with childIndex 1 and the overflow at index 2:
            // remove index 1, skip the overflow to reach index 2, remove it, and the count is now
            // 2, so the loop stops.
            ActionPresenter presenter = (ActionPresenter) this;
            boolean remove;
            if (parent.getChildAt (childIndex) == presenter.overflowButton) {
                remove = false;
            } else {
                parent.removeViewAt(childIndex);
                remove = true;
            }

            if (!remove) {
                childIndex++;
            }
        }
    }

    @Override
    public boolean onSubMenuSelected(SubMenuImpl subMenu) {
        // Without a callback the submenu is reported as not handled.
        if (callback != null) {
            return callback.onOpenSubMenu(subMenu);
        }
        return false;
    }

    /**
     * Item action views are never expanded or collapsed by this presenter; both methods report
     * false.
     */
    @Override
    public boolean expandItemActionView(MenuBuilder menu, MenuItemImpl item) {
        return false;
    }

    @Override
    public boolean collapseItemActionView(MenuBuilder menu, MenuItemImpl item) {
        return false;
    }
}
