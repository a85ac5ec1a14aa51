/*
 * Builds a ButtonBar whose two orientation slots share one size, bounds.x wide and layoutHeight
 * tall. Each slot's layout params pin the bar to the parent's bottom-right corner. The constructor
 * then adds five buttons and applies the requested orientation.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.widget.RelativeLayout;

public class VideoLayout extends ButtonBar {
	public VideoLayout(Context context, int orientation, Point bounds, int layoutHeight, boolean translucent) {
		super(context, bounds.x, 5, "BL_VIDEO");
		setTransBackground(translucent);
		this.startBounds[0].setSize(bounds.x, layoutHeight);
		// Slot 1 copies slot 0, so both orientations get the same size. The params below read each
		// slot's width and height only after update() has run.
		this.startBounds[1].copyFrom(this.startBounds[0]);
		this.startBounds[0].update();
		this.startBounds[1].update();
		for (int i = 0; i < 2; i++) {
			this.orientationParams[i] =
					new RelativeLayout.LayoutParams(this.startBounds[i].width, this.startBounds[i].height);
			this.orientationParams[i].addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			this.orientationParams[i].addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		addButton(context, 13, "no");
		addButtonWithLabels(context, 11, new String[] { "mirror_left", "mirror_right" }, 0);
		addButton(context, 12, "rotate");
		addButtonWithLabels(context, 4, new String[] { "previewoff", "previewkontrast", "previewblend" }, 0);
		addButton(context, 10, "yes");
		setOrientation(orientation);
	}
}
