/*
 * Sets up the ButtonBar base as the top bar. Both orientation layouts are sized to the full screen
 * width and topMargin tall, and anchored top-right. Five buttons with ids 5 to 9 are then added,
 * and finally the starting orientation is applied.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.widget.RelativeLayout;

/**
 * The control panel at the top of the camera screen: settings, colours, mirror, video and
 * gallery. It is translucent where it lies over the picture.
 */
public class ControlPanel extends ButtonBar {
	public ControlPanel(Context context, int orientation, Point screen, int topMargin, boolean visible, int runCount) {
		super(context, screen.x, 5, "BL_Control");
		setTransBackground(visible);
		// Both orientations get identical bounds and layout rules, so rotating the device neither
		// moves nor resizes the panel.
		this.startBounds[0].setSize(screen.x, topMargin);
		this.startBounds[1].copyFrom(this.startBounds[0]);
		for (int i = 0; i < 2; i++) {
			this.orientationParams[i] =
					new RelativeLayout.LayoutParams(this.startBounds[i].width, this.startBounds[i].height);
			this.orientationParams[i].addRule(RelativeLayout.ALIGN_PARENT_TOP);
			this.orientationParams[i].addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		addButton(context, 5, "settings");
		// A multi-label button carries one label per state and starts at state 0; here colors,
		// grey and greyinvert.
		addButtonWithLabels(context, 6, new String[] { "colors", "grey", "greyinvert" }, 0);
		addButtonWithLabels(context, 7, new String[] { "mirror", "mirror_left", "mirror_right", "mirror_top", "mirror_bottom" }, 0);
		addButtonWithLabels(context, 8, new String[] { "video", "videoloaded" }, 0);
		addButton(context, 9, "gallery");
		// setOrientation runs last, so it sees both layouts and all five buttons.
		setOrientation(orientation);
	}

	/**
	 * Called after an image or video is saved: the panel is drawn again.
	 */
	public void refresh() {
		invalidate();
	}
}
