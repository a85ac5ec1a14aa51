/*
 * Plain mutable point; both coordinates stay zero until set.
 */
package unnamed;

/**
 * The centre point at which ButtonBar.placeButton puts a button.
 */
public class ButtonPosition {
    public float x = 0.f;
    public float y = 0.f;
}
