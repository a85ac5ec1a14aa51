/*
 * Carries one touch's action, position, rotation and scale in public mutable fields; the two
 * shorter constructors leave every field they do not take at zero.
 */
package unnamed;

/**
 * A touch passed to the render thread (messages 9 and 15).
 */
public class TouchEvent {
    public int action;
    public float x;
    public float y;
    public float rotation;
    public float scale;

    public TouchEvent(int action, float x, float y, float rotation, float scale) {
        this.action = action;
        this.x = x;
        this.y = y;
        this.rotation = rotation;
        this.scale = scale;
    }

    public TouchEvent(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public TouchEvent(int action) {
        this.action = action;
    }
}
