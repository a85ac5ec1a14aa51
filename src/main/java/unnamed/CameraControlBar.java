/*
 * Builds a five-button control bar pinned to the bottom-right of a RelativeLayout parent, tints
 * its middle button's background by mode, and places the buttons symmetrically about the bar's
 * centre. The constructor must size the start bounds before it builds the layout params, because
 * each params object takes its size from them. It adds all five buttons before it calls
 * setOrientation. Button indices tie the parts together: setMode recolours index 2, and
 * layoutButtons places indices 0 to 4 in orientation 0.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.widget.RelativeLayout;

public class CameraControlBar extends ButtonBar {

    /**
     * Builds a five-button bar dim.x wide and height high. Both orientation bounds start
     * identical.
     */
    public CameraControlBar(Context context, int orientation, Point dim, int height, boolean translucent) {
        super(context, dim.x, 5, "BL_Bottom");
        setTransBackground(translucent);
        // setSize runs before copyFrom so slot 1 receives the new size too, and update is called
        // on each slot only after the copy.
        this.startBounds[0].setSize(dim.x, height);
        this.startBounds[1].copyFrom(this.startBounds[0]);
        this.startBounds[0].update();
        this.startBounds[1].update();
        int m = 0;
        // The loop acts as a two-pass for. With m at 0 and 1 it builds one LayoutParams per
        // orientation slot from that slot's start bounds. At m = 2 it takes the else branch once,
        // adds the buttons and returns.
        while (true) {
            if (m < 2) {
                this.orientationParams[m] = new RelativeLayout.LayoutParams(this.startBounds[m].width, this.startBounds[m].height);
                this.orientationParams[m].addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                this.orientationParams[m].addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                m++;
            } else {
                // Buttons 0, 2 and 4 get two, two and three label names, and buttons 1 and 3 get
                // one. Changing an index here means changing the matching placeButton call and the
                // buttons[2] lookup in setMode.
                addButtonWithLabels(context, 0, new String[]{"disk", "diskfilmcamera"}, 0);
                addButton(context, 1, "cameraturn");
                addButtonWithLabels(context, 2, new String[]{"capturecamera", "capturecamerapressed"}, 1);
                addButton(context, 3, "trash");
                addButtonWithLabels(context, 4, new String[]{"previewoff", "previewkontrast", "previewblend"}, 0);
                setOrientation(orientation);
                return;
            }
        }
    }

    public float getRealWidth() {
        // Reads slot 1, which the constructor gives the same size as slot 0, so right after
        // construction this is dim.x.
        return this.startBounds[1].width;
    }

    public void setMode(int mode) {
        // The cast happens before the mode check, so buttons[2] must have a GradientDrawable
        // background even for an unknown mode, or a ClassCastException is thrown.
        GradientDrawable background = (GradientDrawable) this.buttons[2].getBackground();
        int red;
        int greenBlue;
        // Green and blue always share a value, which gives a red shade: mode 1 yields rgb(80, 10,
        // 10). Any mode other than 0, 1 or 2 returns without changing the colour.
        switch (mode) {
            case 0:
                red = 235;
                greenBlue = 40;
                break;
            case 1:
                red = 80;
                greenBlue = 10;
                break;
            case 2:
                red = 150;
                greenBlue = 50;
                break;
            default:
                return;
        }

        background.setColor(Color.rgb(red, greenBlue, greenBlue));
    }

    @Override
    public void layoutButtons() {
        ButtonPosition curButtonPos = new ButtonPosition();
        float w = this.startBounds[0].width;
        float halfWidth = this.startBounds[0].centerX;
        float halfHeight = this.startBounds[0].centerY;
        // With halfWidth 500, end width 100 and end centre 50, the free space is 250. That gives
        // spacing 75 and padding 25.
        this.itemSpacing = (halfWidth - (this.endBounds[0].width + this.endBounds[0].width + this.endBounds[1].centerX)) * 0.3f;
        // Padding comes from the same free space as spacing, so it is always one third of the
        // spacing. If the end buttons need more than halfWidth, both values go negative and the
        // outer buttons move toward the edges.
        this.itemPadding = (halfWidth - (this.endBounds[0].width + this.endBounds[0].width + this.endBounds[1].centerX)) * 0.1f;
        // Only orientation 0 places buttons; for any other value no placeButton call runs.
        if (this.orientation == 0) {
            // Continuing the example with width 1000: button 0 sits at 50 + 75 = 125 and button 1
            // at 125 + 100 + 25 = 250. Button 2 sits at the centre, 500. Button 3 sits at 1000 -
            // 75 - 50 = 875 and button 4 at 875 - 125 = 750, mirroring buttons 0 and 1.
            curButtonPos.x = this.endBounds[0].centerX + this.itemSpacing;
            curButtonPos.y = halfHeight;
            placeButton(0, curButtonPos);
            curButtonPos.x += this.endBounds[0].width + this.itemPadding;
            placeButton(1, curButtonPos);
            curButtonPos.x = halfWidth;
            curButtonPos.y = halfHeight;
            placeButton(2, curButtonPos);
            curButtonPos.x = w - this.itemSpacing - this.endBounds[0].centerX;
            curButtonPos.y = halfHeight;
            placeButton(3, curButtonPos);
            curButtonPos.x -= this.endBounds[0].width + this.itemPadding;
            placeButton(4, curButtonPos);
        }
    }
}
