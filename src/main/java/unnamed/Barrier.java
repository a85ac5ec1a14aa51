/*
 * Barrier helper for a constraint layout whose settings live in a BarrierWidget. a(attrs) builds
 * that widget, fills it from layout attributes and hands it to the superclass through e.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public class Barrier extends ConstraintHelper {
  public int type;
  public int resolvedType;
  public BarrierWidget helper;

  public Barrier(Context context) {
    super(context);
    // The barrier is hidden from the moment it is created.
    super.setVisibility(GONE);
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  /**
   * The margin getter and setters read or write helper, which a(attrs) assigns.
   */
  public int getMargin() {
    return helper.t0;
  }

  public void setMargin(int margin) {
    helper.t0 = margin;
  }

  public void setDpMargin(int margin) {
    // Converts dp to pixels, rounding to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
    int px = (int) ((margin * getResources().getDisplayMetrics().density) + 0.5f);
    helper.t0 = px;
  }

  public void setAllowsGoneWidget(boolean allowsGoneWidget) {
    helper.s0 = allowsGoneWidget;
  }

  @Override public void a(AttributeSet attrs) {
    super.a(attrs);
    helper = new BarrierWidget();
    if (attrs != null) {
      TypedArray a =
          getContext().obtainStyledAttributes(attrs, ConstraintLayoutIds.ConstraintLayout_Layout);
      final int N = a.getIndexCount();
      for (int i = 0; i < N; i++) {
        int attr = a.getIndex(i);
        if (attr == ConstraintLayoutIds.ConstraintLayout_Layout_barrierDirection) {
          int type = a.getInt(attr, 0);
          setType(type);
        } else if (attr == ConstraintLayoutIds.ConstraintLayout_Layout_barrierAllowsGoneWidgets) {
          // If the attribute is missing, gone widgets are allowed.
          helper.s0 = a.getBoolean(attr, true);
        } else if (attr == ConstraintLayoutIds.ConstraintLayout_Layout_barrierMargin) {
          int margin = a.getDimensionPixelSize(attr, 0);
          helper.t0 = margin;
        }
      }
      a.recycle();
    }
    // The widget is published only after all attributes are applied, and b() runs last.
    e = helper;
    b();
  }
}
