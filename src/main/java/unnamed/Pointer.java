/*
 * Touch record keyed by pointer id. The start position is fixed when the Pointer is created, so x
 * - startX gives the drag distance.
 */
package unnamed;

/**
 * One finger on the screen: its current position and where it went down.
 */
public class Pointer {
    public int id;
    public float x;
    public float y;
    public float startX;
    public float startY;
    /**
     * primary, active and moved all start false until the gesture code sets them.
     */
    public boolean primary = false;
    public boolean active = false;
    public boolean moved = false;

    public Pointer(int id, float x, float y) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.startX = x;
        this.startY = y;
    }
}
