package unnamed;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Manages a widget chain.
 */
public class WidgetChain {
    /**
     * Shared counter, so chain ids are unique across all chains created.
     */
    public static int nextId;
    public ArrayList<ConstraintWidget> widgets = new ArrayList<ConstraintWidget>();
    public int id = -1;
    public int orientation = 0;

    /**
     * Reads the solved anchor values of a widget in the chain.
     */
    public class WidgetMeasure {

        /**
         * constructor for WidgetMeasure
         * @param widget
         * @param system
         */
        public WidgetMeasure(ConstraintWidget widget, LinearSystem system, int verticalDimension) {
            new WeakReference<ConstraintWidget>(widget);
            system.getObjectVariableValue(widget.left);
            system.getObjectVariableValue(widget.top);
            system.getObjectVariableValue(widget.right);
            system.getObjectVariableValue(widget.bottom);
            system.getObjectVariableValue(widget.baseline);

        }
    }

    /**
     * Null until measure runs. Each call replaces the list.
     */
    public ArrayList<WidgetMeasure> measures = null;

    public int mergedId = -1;

    public WidgetChain(int orientation) {
        this.id = nextId++;
        this.orientation = orientation;
    }

    /**
     * Measure the widgets in a chain.
     *
     * @param system System to add the constraints to
     * @param orientation orientation of the chain to measure
     */
    public int measure(LinearSystem system, int orientation) {
        // Returns the parent's span along orientation. The system is reset before and after, so no
        // rows are left behind. An empty chain returns 0 without touching it. The first widget's
        // parent must be a LayoutRoot.
        int size = widgets.size();
        if (size == 0) {
            return 0;
        }
        LayoutRoot layout = (LayoutRoot) widgets.get(0).parent;
        system.reset();
        layout.resolve(system, false);
        for (int i = 0; i < widgets.size(); i++) {
            ConstraintWidget widget = widgets.get(i);
            widget.resolve(system, false);
        }
        // Chains are resolved only for the requested orientation, and only when the layout has
        // chains in it.
        if (orientation == 0 && layout.horizontalChainsSize > 0) {
            ChainResolver.resolve(layout, system, widgets, 0);
        }
        if (orientation == 1 && layout.verticalChainsSize > 0) {
            ChainResolver.resolve(layout, system, widgets, 1);
        }
        // A solve failure is printed and the values are read anyway.
        try {
            system.solve();
        } catch (Exception e) {
            e.printStackTrace();
        }
        measures = new ArrayList<WidgetMeasure>();
        for (int i = 0; i < widgets.size(); i++) {
            ConstraintWidget widget = widgets.get(i);
            WidgetMeasure measure = new WidgetMeasure(widget, system, orientation);
            measures.add(measure);
        }
        int left;
        int right;
        if (orientation == 0) {
            left = system.getObjectVariableValue(layout.left);
            right = system.getObjectVariableValue(layout.right);
        } else {
            left = system.getObjectVariableValue(layout.top);
            right = system.getObjectVariableValue(layout.bottom);
        }
        // Example: left 0 and right 320 return 320.
        system.reset();
        return right - left;
    }

    /**
     * Merge this chain with another
     * @param orientation
     * @param chain
     */
    public void mergeInto(int orientation, WidgetChain chain) {
        // Widgets already in the target are not added again, but their chain id is still updated.
        for (ConstraintWidget widget : widgets) {
            chain.addWidget(widget);
            if (orientation == 0) {
                widget.horizontalChainId = chain.id;
            } else {
                widget.verticalChainId = chain.id;
            }
        }
        // mergedId lets applyMerge find the target later by id.
        mergedId = chain.id;
    }

    /**
     * If we are merged into a chain, try to find it and merge ourselves into it.
     * @param chains
     */
    public void applyMerge(ArrayList<WidgetChain> chains) {
        // size is read before merging. Merging does not empty this chain, so only a chain that was
        // already empty is removed.
        int size = widgets.size();
        if (mergedId != -1 && size > 0) {
            for (int i = 0; i < chains.size(); i++) {
                WidgetChain chain = chains.get(i);
                if (mergedId == chain.id) {
                    mergeInto(orientation, chain);
                }
            }
        }
        if (size == 0) {
            chains.remove(this);
        }
    }

    /**
     * Add a widget to this chain
     * @param widget
     * @return true if the widget was added
     */
    public boolean addWidget(ConstraintWidget widget) {
        // Duplicates are rejected, so a widget is listed at most once per chain.
        if (widgets.contains(widget)) {
            return false;
        } else {
            widgets.add(widget);
            return true;
        }
    }

    @Override
    public String toString() {
        String type = (orientation == 0)
                ? "Horizontal"
                : (orientation == 1) ? "Vertical"
                : (orientation == 2) ? "Both" : "Unknown";
        String representation = type + " [" + id + "] <";
        for (ConstraintWidget widget : widgets) {
            representation += " " + widget.debugName;
        }
        representation += " >";
        return representation;
    }

}
