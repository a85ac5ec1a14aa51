/*
 * Lets a ConstraintLayout helper push its own visibility and elevation onto other views in the
 * same parent. Parsing the layout attributes in a(AttributeSet) records whether android:visibility
 * or android:elevation was given, and onAttachedToWindow later applies only the recorded
 * properties. Setting elevation or visibility after that runs the base setter and then the
 * inherited a().
 */
package unnamed;

import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;

public abstract class ReferencedViewHelper extends ConstraintHelper {
    public boolean elevationReferenced;
    public boolean visibilityReferenced;

    // Hook for subclasses; does nothing here.
    public void onReferencesChanged() {
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Nothing happens unless at least one property was declared and the parent is a
        // ConstraintLayout, so the cast below cannot fail.
        if((visibilityReferenced || elevationReferenced)
                && getParent() != null
                && getParent() instanceof ConstraintLayout) {
            ConstraintLayout parent = (ConstraintLayout) getParent();
            int visibility = getVisibility();
            float elevation = getElevation();

            View view;

            for(int i = 0; i < c; i++) {
                view = parent.b(b[i]);
                // Lookups that return null are skipped.
                if(view != null) {
                    if(visibilityReferenced)
                        view.setVisibility(visibility);
                    // Elevation is added to the view's current translationZ, so each attach raises
                    // it again; zero or negative elevation is ignored.
                    if(elevationReferenced && elevation > 0)
                        view.setTranslationZ(view.getTranslationZ() + elevation);
                }
            }
        }
    }

    @Override
    public void setElevation(float elevation) {
        super.setElevation(elevation);
        a();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        a();
    }

    @Override
    public void a(AttributeSet attrs) {
        super.a(attrs);
        // With null attrs both flags keep their false defaults, and attaching changes nothing.
        if(attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, ConstraintLayoutIds.ConstraintLayout_Layout);
            int count = a.getIndexCount();
            for(int i = 0; i < count; i++) {
                int attr = a.getIndex(i);
                if(attr == ConstraintLayoutIds.ConstraintLayout_Layout_android_visibility) {
                    visibilityReferenced = true;
                } else if(attr == ConstraintLayoutIds.ConstraintLayout_Layout_android_elevation) {
                    elevationReferenced = true;
                }
            }
            a.recycle();
        }
    }

    protected ReferencedViewHelper() {
        super(null);
    }
}
