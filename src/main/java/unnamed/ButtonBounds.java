/*
 * Mutable size record used for button and bar layout. Its fields are public, so any code that sets
 * exactWidth or exactHeight directly must call update afterwards to refresh the derived values.
 */
package unnamed;

/**
 * A size with its derived values: the whole-pixel width and height and the centre (half the
 * size) on each axis. setSize stores the exact size and derives the rest at once.
 */
public class ButtonBounds {
    public float exactWidth = 0.f;
    public float exactHeight = 0.f;
    public int width = 0;
    public int height = 0;
    public float centerX = 0.f;
    public float centerY = 0.f;

    public ButtonBounds() {
    }

    public ButtonBounds(float w, float h) {
        setSize(w, h);
    }

    public void setSize(float w, float h) {
        exactWidth = w;
        exactHeight = h;
        update();
    }

    public void update() {
        // Casting truncates: a width of 99.7 gives 99, while centerX keeps the exact 49.85.
        width = (int) exactWidth;
        height = (int) exactHeight;
        centerX = exactWidth * 0.5f;
        centerY = exactHeight * 0.5f;
    }

    /**
     * Copies every field, derived ones included, without calling update, so the copy matches other
     * exactly even if other was stale.
     */
    public void copyFrom(ButtonBounds other) {
        exactWidth = other.exactWidth;
        exactHeight = other.exactHeight;
        width = other.width;
        height = other.height;
        centerX = other.centerX;
        centerY = other.centerY;
    }
}
