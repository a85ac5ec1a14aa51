/*
 * An OrientationEventListener that reduces the sensor angle to two states. It calls the delegate
 * only when the state changes, starting from portrait.
 */
package unnamed;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Follows the device rotation: orientation is 0 for portrait and 1 for landscape, and each change
 * is reported to the delegate.
 */
public class OrientationHelper extends OrientationEventListener {
    public int orientation = 0;
    public GestureDelegate delegate;

    public OrientationHelper(Context context, GestureDelegate delegate) {
        super(context);
        this.delegate = delegate;
    }

    @Override
    public void onOrientationChanged(int degrees) {
        if (degrees == ORIENTATION_UNKNOWN) {
            return;
        }
        // Turned by 90 or 270 degrees, give or take 45, is landscape.
        int newOrientation = ((degrees + 45) / 90) % 2;
        // Example: 100 degrees gives (145/90)%2 = 1, landscape; 200 gives 245/90 = 2, so 0; 320
        // gives 365/90 = 4, so 0, portrait.
        if (newOrientation != orientation) {
            orientation = newOrientation;
            delegate.onOrientationChanged(newOrientation);
        }
    }
}
