package unnamed;

import java.util.ArrayList;

/**
 * Holds the pointers of a gesture, where the first primary one in list order leads it.
 */
public class ItemSelector
{
    public float rotation = 0, scale = 0;
    public ArrayList<Pointer> pointers = new ArrayList<Pointer>();
    public boolean dragging = false;
    public ActionDelegate delegate = null;

    public ItemSelector (ActionDelegate delegate)
    {
        this.delegate = delegate;
    }

    /**
     * Returns null when no pointer is primary, including for an empty list.
     */
    public final Pointer getPrimaryPointer()
    {
        for (int i = 0; i < pointers.size(); i++)
        {
            Pointer current = pointers.get (i);
            if (current.primary)
                return current;
        }
        return null;
    }

    /**
     * Notifies the listener first, then clears the drag offset and moves every item back to its
     * origin. delegate must be non-null.
     */
    public void startGesture (Pointer pointer)
    {
        delegate.onPointerEnd (pointer);

        rotation = 0;
        scale = 0;

        for (int i = 0; i < pointers.size(); i++)
        {
            Pointer current = pointers.get (i);
            current.x = current.startX;
            current.y = current.startY;
        }
    }

    public final boolean hasPrimaryPointer()
    {
        for (int i = 0; i < pointers.size(); i++)
        {
            Pointer current = pointers.get (i);
            if (current.primary)
                return true;
        }
        return false;
    }
}
