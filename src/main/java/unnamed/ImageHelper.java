/*
 * Wraps an ImageView and adds optional tinting held in a TintSettings object. Each of
 * setImageResource, setImageTintList and setImageTintMode ends in applyImageTint, which passes the
 * view's drawable through DrawableUtil.fixDrawable and, once tint settings exist, through
 * DrawableTinter using the view's current drawable state. loadFromAttributes reads the srcCompat,
 * tint and tintMode style attributes once and recycles the attribute array even if reading fails.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Helper for accessing features in {@link ImageView}.
 */
public class ImageHelper
{
    public final ImageView imageView;

    /**
     * Stays null until a tint setter runs; while it is null, applyImageTint only fixes the
     * drawable.
     */
    public TintSettings tintInfo;

    public ImageHelper(ImageView view)
    {
        imageView = view;
    }

    public void applyImageTint()
    {
        final Drawable drawable = imageView.getDrawable();
        if (drawable != null)
        {
            DrawableUtil.fixDrawable(drawable);
        }

        if (drawable != null)
        {
            if (tintInfo != null)
            {
                // The view's drawable state is passed so that a state-list tint picks the colour
                // for the current pressed or focused state.
                DrawableTinter.tintDrawable(drawable, tintInfo, imageView.getDrawableState());
            }
        }
    }

    public void setImageResource(int resId)
    {
        // A resource id of 0 clears the image instead of loading anything.
        if (resId != 0)
        {
            Drawable d = CompatResources.getDrawable(imageView.getContext(), resId);
            if (d != null)
            {
                DrawableUtil.fixDrawable(d);
            }
            imageView.setImageDrawable(d);
        } else
            {
            imageView.setImageDrawable(null);
        }
        applyImageTint();
    }

    public void setImageTintList(ColorStateList tint)
    {
        if (tintInfo == null)
        {
            tintInfo = new TintSettings();
        }
        tintInfo.tintList = tint;
        // The flag is set even for a null list, so an explicit tint request is recorded separately
        // from the value.
        tintInfo.hasTintList = true;
        applyImageTint();
    }

    public void setImageTintMode(PorterDuff.Mode tintMode)
    {
        if (tintInfo == null)
        {
            tintInfo = new TintSettings();
        }
        tintInfo.tintMode = tintMode;
        tintInfo.hasTintMode = true;
        applyImageTint();
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        // The wrapped typed array must be recycled; the finally block does this even if reading an
        // attribute throws.
        TintedAttributes values = TintedAttributes.obtain(imageView.getContext(), attrs, StyleableIds.AppCompatImageView, defStyleAttr, 0);

        try
        {
            Drawable d = imageView.getDrawable();
            // srcCompat is applied only when the view has no drawable yet; -1 marks the attribute
            // as absent.
            if (d == null)
            {
                int id = values.getResourceId(StyleableIds.AppCompatImageView_srcCompat, -1);
                if (id != -1)
                {
                    d = CompatResources.getDrawable(imageView.getContext(), id);
                    if (d != null)
                    {
                        imageView.setImageDrawable(d);
                    }
                }
            }
            if (d != null)
            {
                DrawableUtil.fixDrawable(d);
            }

            if (values.hasValue(StyleableIds.AppCompatImageView_tint))
            {
                // These calls go to the ImageView's own tint setters, so tintInfo in this helper
                // is not filled from attributes.
                imageView.setImageTintList(values.getColorStateList(StyleableIds.AppCompatImageView_tint)
                );
            }
            if (values.hasValue(StyleableIds.AppCompatImageView_tintMode))
            {
                // -1 is the default when the attribute has no integer, and null is the fallback
                // mode handed to parseTintMode.
                imageView.setImageTintMode(DrawableUtil.parseTintMode(values.getInt(StyleableIds.AppCompatImageView_tintMode, -1), null));
            }
        } finally
        {
            values.wrapped.recycle();
        }
    }
}
