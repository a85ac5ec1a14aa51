package unnamed;

import java.util.ArrayList;

/**
 * Holds pointer areas, where the first active one in list order counts as the active item.
 */
public class ItemSelector
{
    public float dragX = 0, dragY = 0;
    public ArrayList<Pointer> items = new ArrayList<Pointer>();
    public boolean isDragging = false;
    public ActionDelegate listener = null;

    public ItemSelector (ActionDelegate delegate)
    {
        listener = delegate;
    }

    /**
     * Returns null when no item is active, including for an empty list.
     */
    public final Pointer getActiveItem()
    {
        for (int i = 0; i < items.size(); i++)
        {
            Pointer currentArea = items.get (i);
            if (currentArea.active)
                return currentArea;
        }
        return null;
    }

    /**
     * Notifies the listener first, then clears the drag offset and moves every item back to its
     * origin. listener must be non-null.
     */
    public void setSelectedItem (Pointer pointer)
    {
        listener.onItemSelected (pointer);

        dragX = 0;
        dragY = 0;

        for (int i = 0; i < items.size(); i++)
        {
            Pointer currentArea = items.get (i);
            currentArea.x = currentArea.originX;
            currentArea.y = currentArea.originY;
        }
    }

    public final boolean hasActiveItem()
    {
        for (int i = 0; i < items.size(); i++)
        {
            Pointer currentArea = items.get (i);
            if (currentArea.active)
                return true;
        }
        return false;
    }
}
