/*
 * Data holder for a run of ConstraintWidget objects. The constructor records only the owner
 * widget, the orientation and isVertical. The endpoints, visible bounds, member list, counters and
 * flags keep Java defaults (null, 0, false, with ratio 0) until other code fills them.
 */
package unnamed;

import java.util.ArrayList;

public class ChainRun {
    public ConstraintWidget startNode;
    public ConstraintWidget endNode;
    public ConstraintWidget firstVisibleWidget;
    public ConstraintWidget lastVisibleWidget;
    public ConstraintWidget head;
    public ConstraintWidget centerNode;
    public ArrayList<ConstraintWidget> members;
    public int count;
    public int index;
    public int weightSum;
    public int minVisibleSize;
    public int mode;
    public boolean locked;
    public boolean visited;
    public boolean resolved;
    public boolean requiresWidget;
    public float ratio = 0;
    public boolean isVertical = false;
    public ConstraintWidget owner;
    public int orientation;

    public ChainRun(ConstraintWidget widget, int orientation, boolean isVertical) {
        this.owner = widget;
        this.orientation = orientation;
        this.isVertical = isVertical;
    }

}
