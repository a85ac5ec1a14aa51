package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

public abstract class ActionProvider {
    public VisibilityListener mVisibilityListener;

    /**
     * The context is not kept.
     */
    public ActionProvider(Context context) {
    }

    /**
     * Creates the action view by delegating to the wrapped provider.
     *
     * @param forItem The menu item this action view will be shown in
     * @return the action view
     */
    public View getActionView(MenuItem forItem) {
        // Works only on a ProviderWrappers.SupportActionProvider; any other subclass throws
        // ClassCastException here.
        return ((ProviderWrappers.SupportActionProvider) this).delegate.onCreateActionView();
    }

    /**
     * @return always false
     */
    public boolean hasSubMenu() {
        return false;
    }

    /**
     * Sets the visibility listener, warning when one is already set.
     *
     * @param listener Listener to set.
     */
    public void setVisibilityListener(VisibilityListener listener) {
        // Only replacing a listener with another non-null one warns; passing null clears it
        // silently.
        if (mVisibilityListener != null && listener != null) {
            Log.w("ActionProvider(support)", "setVisibilityListener: Setting a new ActionProvider.VisibilityListener "
                    + "when one is already set. Are you reusing this "
                    + getClass().getSimpleName() + " instance while it is still in use somewhere else?");
        }
        mVisibilityListener = listener;
    }

    /**
     * @return always true
     */
    public boolean isVisible() {
        return true;
    }

    public interface VisibilityListener {
    }
}
