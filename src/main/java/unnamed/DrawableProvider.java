package unnamed;

import android.graphics.drawable.Drawable;

/**
 * Interface for providing a Drawable on-demand.
 */
public interface DrawableProvider {

    /**
     * Returns a Drawable.
     *
     * @return Drawable
     */
    Drawable getDrawable();
}
