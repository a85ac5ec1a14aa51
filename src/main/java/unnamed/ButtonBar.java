/*
 * Holds a fixed number of ImageButtons on a black RelativeLayout, each found by its view id and
 * sized by its button type. The constructor sets the array capacities and the per-type sizes in
 * endBounds. Then addButtonWithLabels fills the slots in order, and setOrientation applies the
 * matching orientationParams entry and calls layoutButtons. Layout reads the bar's width, center
 * and height from startBounds[0]. A touch on any button shrinks it and reports down and up events
 * to the delegate, which must be set before any button is touched.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class ButtonBar extends RelativeLayout {

    // used to look up icon resources
    public static String packageName;

    // button bar mode, types of buttons, and button objects
    public String modeName = "Unknown";
    /**
     * Capacity fixed by the constructor; addedCount is the next free slot, and each button may
     * carry up to 5 label names.
     */
    public int buttonCount = 0;
    public int[] buttonTypes;
    public String[][] labels;
    public int addedCount = 0;
    public ImageButton[] buttons;

    public ButtonBounds[] startBounds;
    /**
     * Indexed by button type, so type 0 uses endBounds[0] and type 1 uses endBounds[1].
     */
    public ButtonBounds[] endBounds;
    /**
     * Starts at -1, so the first setOrientation call with 0 or 1 always applies params and lays
     * out.
     */
    public int orientation = -1;
    public LayoutParams[] orientationParams = new LayoutParams[2];
    public float itemPadding = 0.f;
    public float itemSpacing = 0.f;

    public ButtonActionListener delegate;

    /**
     * Returning true consumes every event, so the button's own touch handling never runs; the
     * pressed look comes only from the scaling here.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int id = view.getId();
            int action = motionEvent.getAction();

            if (action == MotionEvent.ACTION_DOWN) {
                float scale = 0.8f;
                // The button with id 2 shrinks only to 90% instead of 80%.
                if (id == 2) {
                    scale = 0.9f;
                }
                view.setScaleX(scale);
                view.setScaleY(scale);
                ButtonBar.this.delegate.onButtonDown(id);
            } else if (action == MotionEvent.ACTION_UP) {
                view.setScaleX(1.f);
                view.setScaleY(1.f);
                ButtonBar.this.delegate.onButtonUp(id);
            } else if (action == MotionEvent.ACTION_CANCEL) {
                view.setScaleX(1.f);
                view.setScaleY(1.f);
            }
            return true;
        }
    };

    /**
     * bCount sets the size of every per-button array. With realHeight 400, type 1 buttons are
     * 80x80 and type 0 buttons are 60x60.
     */
    public ButtonBar(Context context, float realHeight, int bCount, String mode) {
        super(context);

        buttonCount = bCount;
        modeName = mode;
        buttons = new ImageButton[bCount];
        labels = new String[bCount][5];
        buttonTypes = new int[bCount];

        startBounds = new ButtonBounds[2];
        for (int i = 0; i < 2; i++) {
            startBounds[i] = new ButtonBounds();
        }
        endBounds = new ButtonBounds[2];
        for (int i = 0; i < 2; i++) {
            endBounds[i] = new ButtonBounds();
        }

        this.setBackgroundColor(Color.BLACK);
        endBounds[1].setSize(
                realHeight * 0.2f, realHeight * 0.2f);
        endBounds[0].setSize(
                realHeight * 0.15f, realHeight * 0.15f);
        packageName = context.getApplicationContext().getPackageName();
    }

    /**
     * A linear scan over all buttonCount slots that returns -1 when no id matches. placeButton and
     * setButtonEnabled use the result directly, so the id passed to them must exist.
     */
    public int indexOfButton(int buttonId) {
        for (int i = 0; i < buttonCount; i++) {
            if (buttons[i].getId() == buttonId) {
                return i;
            }
        }
        return -1;
    }

    // spreads the buttons evenly across the bar; only orientation 0 is laid out
    public void layoutButtons() {
        float w = startBounds[0].width;
        float halfWidth = startBounds[0].centerX;
        float halfHeight = startBounds[0].centerY;

        // Subtracts twice the type 0 width plus the type 1 centerX from the half width. The
        // results are stored in itemSpacing (30%) and itemPadding (10%) but not used in this
        // method.
        float middle_spacing =
                halfWidth - (endBounds[0].width + endBounds[0].width + endBounds[1].centerX);
        // Gives each button an equal cell, centered at half a cell. For example, w=1000 with 4
        // buttons gives centers at px 125, 375, 625 and 875.
        float horizontal_distance = w / buttonCount;
        itemSpacing = middle_spacing * 0.3f;
        itemPadding = middle_spacing * 0.1f;
        float px = horizontal_distance * 0.5f, py = halfHeight;

        if (orientation == 0) {
            for (int i = 0; i < buttonCount; i++) {
                // With unique ids this resolves back to i.
                int index = indexOfButton(buttons[i].getId());
                int buttonType = buttonTypes[index];
                LayoutParams params = new LayoutParams(
                        endBounds[buttonType].width, endBounds[buttonType].height);

                // The margins subtract the type's stored center offsets from the target point: the
                // top margin uses centerX and the left margin uses centerY.
                params.topMargin = (int)
                        (py - endBounds[buttonType].centerX);
                params.leftMargin = (int)
                        (px - endBounds[buttonType].centerY);
                buttons[index].setLayoutParams(params);
                px += horizontal_distance;
            }
        }
    }

    /**
     * Uses the same margin rule as layoutButtons, but at a caller-chosen point instead of an
     * evenly spaced one.
     */
    public void placeButton(int buttonId, ButtonPosition newBPosition) {
        int index = indexOfButton(buttonId);
        int buttonType = buttonTypes[index];
        LayoutParams params = new LayoutParams(
                endBounds[buttonType].width, endBounds[buttonType].height);
        params.topMargin = (int)
                (newBPosition.y - endBounds[buttonType].centerX);
        params.leftMargin = (int)
                (newBPosition.x - endBounds[buttonType].centerY);
        buttons[index].setLayoutParams(params);
    }

    public void setButtonEnabled(int buttonId, Boolean isEnabled, float alpha) {
        // An enabled button is always fully opaque; a disabled one takes the given alpha.
        float buttonAlpha = isEnabled ? 1.f : alpha;
        int buttonIndex = indexOfButton(buttonId);
        buttons[buttonIndex].setAlpha(buttonAlpha);
        buttons[buttonIndex].setEnabled(isEnabled);
    }

    /**
     * A single label at index 0 with the transparent type 0 style.
     */
    public void addButton(Context context, int id, String bName) {
        String[] nameArray = {bName};
        addButtonWithLabels(context, id, nameArray,
                0);
    }

    // button type 0 has a transparent background, type 1 a rounded grey one
    public void addButtonWithLabels(Context context, int id,
                             String[] bNameArray, int bType) {
        // Slots fill in call order. Adding more than buttonCount buttons, or more than 5 names,
        // overruns the arrays.
        int curIndex = addedCount;

        buttons[curIndex] = new ImageButton(context);
        buttonTypes[curIndex] = bType;
        for (int i = 0; i < bNameArray.length; i++) {
            labels[curIndex][i] = bNameArray[i];
        }

        switch (bType) {
            case 0: {
                buttons[curIndex].setBackgroundColor(Color.TRANSPARENT);
            }
            break;

            case 1: {
                // The corner radius is a quarter of the type 1 height, so realHeight 400 gives 80
                // * 0.25 = 20 on all four corners.
                float px = endBounds[1].height * 0.25f;
                GradientDrawable gd = new GradientDrawable();
                gd.setColor(Color.rgb(110, 110, 110));
                gd.setShape(GradientDrawable.RECTANGLE);
                gd.setCornerRadii(new float[]{
                        px, px,
                        px, px,
                        px, px,
                        px, px});
                buttons[curIndex].setBackground(gd);
            }
            break;

            default:
                break;
        }

        // A 20x20 placeholder until layoutButtons or placeButton sets the real size.
        LayoutParams buttonParams = new LayoutParams(20, 20);
        buttons[curIndex].setOnTouchListener(touchListener);
        buttons[curIndex].setTag(id);
        // The id must be set before setButtonIcon, which finds the slot by id. Its scan stops at
        // curIndex, before the still-empty later slots.
        buttons[curIndex].setId(id);
        setButtonIcon(id, 0);
        buttons[curIndex].setLayoutParams(buttonParams);
        // New buttons start disabled and ignore input until enabled.
        buttons[curIndex].setEnabled(false);
        this.addView(buttons[curIndex]);
        addedCount++;
    }

    /**
     * Other buttons are dimmed to 60% opacity when disabled.
     */
    public void setOthersEnabled(Boolean isEnabled, int excluded_buttonId) {
        for (int i = 0; i < buttonCount; i++) {
            int ID = buttons[i].getId();
            if (ID != excluded_buttonId) {
                setButtonEnabled(ID, isEnabled, 0.6f);
            }
        }
    }

    public void setButtonIcon(int buttonId, int labelIndex) {
        int index = indexOfButton(buttonId);
        if (index < 0 || index >= buttonCount) {
            return;
        }
        String name = labels[index][labelIndex];
        // For example, the label "play" looks up the mipmap resource icon_play. getIdentifier
        // returns 0 when no such resource exists, and then the icon is left unchanged.
        String fileName = "icon_" + name;
        int resid = getResources().getIdentifier(
                fileName, "mipmap", packageName);
        if (resid > 0) {
            buttons[index].setImageResource(resid);
        }
    }

    public float getRealHeight() {
        return startBounds[0].height;
    }

    public void setDelegate(ButtonActionListener delegate) {
        this.delegate = delegate;
    }

    public void setOrientation(int type) {
        // Skips the re-layout when the orientation is already applied.
        if (orientation == type) {
            return;
        }

        orientation = type;
        this.setLayoutParams(orientationParams[type]);
        layoutButtons();
    }

    public void setTransBackground(boolean isTrans) {
        // Alpha 110 of 255 gives a translucent black; otherwise the black is opaque.
        setBackgroundColor(Color.argb(isTrans ? 110 : 255, 0, 0, 0));
    }
}
