/*
 * Builds a menu popup on first use and keeps it until it is dismissed. It picks a cascading popup
 * when the display's smaller real dimension reaches a dimension resource, and a single popup
 * otherwise. At that moment it copies the callback, anchor, overlap flag and gravity into the
 * popup. Dismissal clears the cached popup and then notifies dismissListener, so the next show
 * builds a fresh popup from the current fields. Only setCallback also updates a popup that already
 * exists; changes to gravity or the overlap flag wait for the next build.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class PopupMenuHelper {
    public final MenuModel menu;
    public MenuHandler.Callback callback;
    public View anchorView;
    public final Context context;
    public int gravity = Gravity.START;
    public final int horizontalOffset;
    public MenuPopupBase popup;
    public PopupWindow.OnDismissListener dismissListener;
    public final boolean hasOverflow;
    public boolean overlapAnchor;
    public final int verticalOffset;
    /**
     * Kept as one final instance, so every popup this helper builds reports its dismissal back to
     * onDismissed.
     */
    public final PopupWindow.OnDismissListener internalDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            PopupMenuHelper.this.onDismissed();
        }
    };

    public PopupMenuHelper(Context context, MenuModel menu, View anchorView, boolean hasOverflow, int horizontalOffset, int verticalOffset) {
        this.context = context;
        this.menu = menu;
        this.anchorView = anchorView;
        this.hasOverflow = hasOverflow;
        this.horizontalOffset = horizontalOffset;
        this.verticalOffset = verticalOffset;
    }

    public MenuPopupBase getPopup() {
        if (this.popup == null) {
            MenuPopupBase menuPopup;
            Display display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point displaySize = new Point();
            display.getRealSize(displaySize);
            // Compares the smaller of the real display's width and height in pixels, so a 1080 by
            // 2340 display is judged by 1080 whatever its rotation.
            boolean isMinWidthLarge = Math.min(displaySize.x, displaySize.y) >= this.context.getResources().getDimensionPixelSize(DimenIds.abc_cascading_menus_min_smallest_width);
            if (isMinWidthLarge) {
                menuPopup = new CascadingPopup(this.context, this.anchorView, this.horizontalOffset, this.verticalOffset, this.hasOverflow);
            } else {
                menuPopup = new SinglePopup(this.context, this.menu, this.anchorView, this.horizontalOffset, this.verticalOffset, this.hasOverflow);
            }
            menuPopup.addMenu(this.menu);
            menuPopup.setOnDismissListener(this.internalDismissListener);
            menuPopup.setAnchorView(this.anchorView);
            menuPopup.setCallback(this.callback);
            menuPopup.setOverlapAnchor(this.overlapAnchor);
            menuPopup.setGravity(this.gravity);
            this.popup = menuPopup;
        }
        return this.popup;
    }

    public final void showAt(int xOffset, int yOffset, boolean useOffsets, boolean overrideGravity) {
        MenuPopupBase popup = getPopup();
        popup.setOverrideGravity(overrideGravity);
        if (useOffsets) {
            // right-aligned popups are shifted left by the anchor width
            if ((Gravity.getAbsoluteGravity(this.gravity, ViewUtils.getLayoutDirection(this.anchorView)) & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
                // With a 200-pixel-wide anchor, an x offset of 300 becomes 100 before it is
                // stored.
                xOffset -= this.anchorView.getWidth();
            }
            popup.setHorizontalOffset(xOffset);
            popup.setVerticalOffset(yOffset);
            // This is half of 48 dp in pixels: density 2.0 gives 48, so the anchor bounds are a
            // 96-pixel square centred on the adjusted offsets.
            int halfSize = (int) (this.context.getResources().getDisplayMetrics().density * 48.0f / 2.0f);
            popup.anchorBounds = new Rect(xOffset - halfSize, yOffset - halfSize, xOffset + halfSize, yOffset + halfSize);
        }
        popup.show();
    }

    public boolean isShowing() {
        return this.popup != null && this.popup.isShowing();
    }

    public void setCallback(MenuHandler.Callback cb) {
        this.callback = cb;
        if (this.popup != null) {
            this.popup.setCallback(cb);
        }
    }

    public boolean show() {
        // Returns true without re-showing when the popup is already visible, and false only when
        // there is no anchor. Otherwise it shows without applying offsets, leaving the popup's own
        // offsets as they are.
        if (isShowing()) {
            return true;
        }
        if (this.anchorView == null) {
            return false;
        }
        showAt(0, 0, false, false);
        return true;
    }

    public void onDismissed() {
        this.popup = null;
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss();
        }
    }
}
