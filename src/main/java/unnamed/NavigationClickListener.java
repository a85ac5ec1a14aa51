/*
 * Forwards taps on the toolbar's navigation button to the wrapper's window callback as a prebuilt
 * home menu item with id android.R.id.home and the wrapper's title at construction time. It
 * forwards only when a callback is set and menuPrepared is true.
 */
package unnamed;

import android.view.View;

public class NavigationClickListener implements View.OnClickListener {
    public final ToolbarWrapper toolbarWrapper;
    public final SimpleMenuItem homeMenuItem;

    public NavigationClickListener(ToolbarWrapper parent) {
        toolbarWrapper = parent;

        homeMenuItem = new SimpleMenuItem(
                toolbarWrapper.toolbar.getContext(),
                0,
                android.R.id.home,
                0,
                0,
                toolbarWrapper.title);
    }

    @Override
    public void onClick(View view) {
        if (toolbarWrapper.windowCallback != null && toolbarWrapper.menuPrepared) {
            toolbarWrapper.windowCallback.onMenuItemSelected(0, homeMenuItem);
        }
    }
}
