/*
 * Marker type for icons that follow the platform Animatable start and stop contract.
 */
package unnamed;

import android.graphics.drawable.Animatable;

public interface AnimatableIcon extends Animatable {
}
