/*
 * A one-anchor guideline inside the constraint solver. a() adds equations that place its anchor at
 * a start offset, an end offset or a fraction of the parent. b() reads the solved position back
 * into the widget's own fields. setOrientation decides which parent edges are used, and
 * setAnchorOffset gives a one-time shortcut that skips the offset equations.
 */
package unnamed;

/**
 * A guideline widget positioned at a fixed offset from the start or end of its parent,
 * or at a percentage of the parent's size.
 */
public class Guideline extends ConstraintWidget {
  /**
   * Set by setAnchorOffset and cleared by the next a(); o() and p() report it.
   */
  public boolean dirty;
  /**
   * -1 means unset. a() checks guideBegin, then guideEnd, then guidePercent, so the first one set
   * wins.
   */
  public float guidePercent = -1f;
  public int guideBegin = -1;
  public int guideEnd = -1;

  /**
   * Starts as G to match orientation 0; setOrientation switches between F and G.
   */
  public ConstraintAnchor anchor = G;

  // 0 for a horizontal guideline, 1 for a vertical one
  public int orientation = 0;

  public Guideline() {
    mAnchors.clear();
    mAnchors.add(anchor);
    final int mAnchorsSize = mListAnchors.length;
    // Every slot points at the single anchor, so lookups by any side reach it.
    for (int i = 0; i < mAnchorsSize; i++) {
      mListAnchors[i] = anchor;
    }
  }

  @Override public ConstraintAnchor getAnchor(ConstraintAnchor.Type anchorType) {
    // Only the axis matching orientation answers. Asking a horizontal guideline (0) for LEFT
    // breaks out of the switch and throws AssertionError.
    switch (anchorType) {
      case LEFT:
      case RIGHT:
        if (orientation == 1) {
          return anchor;
        }
        break;
      case TOP:
      case BOTTOM:
        if (orientation == 0) {
          return anchor;
        }
        break;
      case BASELINE:
      case CENTER_X:
      case CENTER_Y:
      case CENTER:
      case NONE:
        return null;

      default:
        break;
    }
    throw new AssertionError(anchorType.name());
  }

  @Override public boolean b() {
    return true;
  }

  /**
   * Marks the anchor resolved so the next a() uses this offset directly.
   */
  public void setAnchorOffset(int offset) {
    anchor.b = offset;
    anchor.c = true;
    dirty = true;
  }

  public void setOrientation(int orientation) {
    // Unchanged orientation keeps the current anchor and lists.
    if (this.orientation == orientation) {
      return;
    }
    this.orientation = orientation;
    mAnchors.clear();
    if (this.orientation == 1) {
      this.anchor = F;
    } else {
      this.anchor = G;
    }
    mAnchors.add(this.anchor);
    final int mAnchorsSize = mListAnchors.length;
    for (int i = 0; i < mAnchorsSize; i++) {
      mListAnchors[i] = this.anchor;
    }
  }

  @Override public boolean o() {
    return dirty;
  }

  @Override public boolean p() {
    return dirty;
  }

  @Override public void a(LinearSystem system, boolean optimize) {
    // With no parent nothing is added to the system.
    ConstraintWidgetContainer parent = (ConstraintWidgetContainer) R;
    if (parent == null) {
      return;
    }
    ConstraintAnchor left = parent.getAnchor(ConstraintAnchor.Type.LEFT);
    ConstraintAnchor right = parent.getAnchor(ConstraintAnchor.Type.RIGHT);
    ConstraintWidget parentWidget = this.R;
    boolean parentWrapContent = parentWidget != null && parentWidget.Q[0] == DimensionBehaviour.WRAP_CONTENT;
    // Horizontal guidelines measure along the parent's top and bottom and check its vertical
    // dimension behaviour.
    if (orientation == 0) {
      left = parent.getAnchor(ConstraintAnchor.Type.TOP);
      right = parent.getAnchor(ConstraintAnchor.Type.BOTTOM);
      parentWidget = this.R;
      parentWrapContent = parentWidget != null && parentWidget.Q[1] == DimensionBehaviour.WRAP_CONTENT;
    }
    // The shortcut applies once. dirty is cleared, so the next call builds the begin, end or
    // percent equations again.
    if (dirty && anchor.c) {
      // we have a resolved dimension, so we can directly apply it
      SolverVariable var = system.a(anchor);
      system.a(var, anchor.a());
      if (guideBegin != -1) {
        if (parentWrapContent) {
          system.b(system.a(right), var, 0, 5);
        }
      } else if (guideEnd != -1) {
        if (parentWrapContent) {
          SolverVariable parentRight = system.a(right);
          system.b(var, system.a(left), 0, 5);
          system.b(parentRight, var, 0, 5);
        }
      }
      dirty = false;
      return;
    }
    if (guideBegin != -1) {
      SolverVariable var = system.a(anchor);
      system.a(var, system.a(left), guideBegin, 8);
      if (parentWrapContent) {
        system.b(system.a(right), var, 0, 5);
      }
    } else if (guideEnd != -1) {
      SolverVariable var = system.a(anchor);
      SolverVariable parentRight = system.a(right);
      // The offset is negated against the far edge: guideEnd 20 places the guideline 20 before the
      // parent's end.
      system.a(var, parentRight, -guideEnd, 8);
      if (parentWrapContent) {
        system.b(var, system.a(left), 0, 5);
        system.b(parentRight, var, 0, 5);
      }
    } else if (guidePercent != -1) {
      SolverVariable var = system.a(anchor);
      SolverVariable parentRight = system.a(right);
      // Builds a row with the guideline at coefficient -1 and the parent's far edge at
      // guidePercent.
      ArrayRow row = system.b();
      row.e.a(var, -1);
      row.e.a(parentRight, guidePercent);
      system.a(row);
    }
  }

  /**
   * Copies the solved position into W for a vertical guideline or X for a horizontal one, and
   * zeroes the other.
   */
  @Override public void b(LinearSystem system, boolean optimize) {
    if (R == null) {
      return;
    }
    int position = system.b(anchor);
    if (orientation == 1) {
      W = position;
      X = 0;
      g(R.e());
      j(0);
    } else {
      W = 0;
      X = position;
      j(R.i());
      g(0);
    }
  }
}
