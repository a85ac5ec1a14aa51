/*
 * Draws a horizontal trim bar with start and end thumbs over a video, and turns drags into seeks
 * on a Renderer. The constructor sizes the track and loads the thumb bitmaps, then calls setRange,
 * which fills values and maps them to x positions through updateThumbPositions. onTouchEvent picks
 * a thumb on ACTION_DOWN, moves its x position on ACTION_MOVE, converts the positions back into
 * values and seeks. On ACTION_UP it seeks to the start value. onDraw and the move and release
 * handling read videoPlayer, so setVideoPlayer has to run before the view draws or is dragged.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.nortara.moshup.R;

public class VideoRangeSlider  extends RelativeLayout {

    public VideoRangeSlider(Context context, Point displaySize, int bottomOffset) {
        super(context);

        // The track spans the full display width and is 70 dp tall; its size fixes the layout
        // params and the drawing area.
        trackView.setSize(displaySize.x, ChainResolver.dpToPx(context, 70));

        orientationBasedLayoutParams[PORTRAIT] = new RelativeLayout.LayoutParams(
                trackView.width, trackView.height);
        orientationBasedLayoutParams[PORTRAIT].addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        orientationBasedLayoutParams[PORTRAIT].addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        orientationBasedLayoutParams[PORTRAIT].bottomMargin = bottomOffset;
        // Landscape keeps the portrait placement, as the button bars do.
        orientationBasedLayoutParams[1] = new RelativeLayout.LayoutParams(orientationBasedLayoutParams[PORTRAIT]);

        this.setBackgroundColor(Color.argb(110, 0, 0, 0));

        icons[START] = loadBitmap(R.mipmap.icon_t_start);
        icons[END] = loadBitmap(R.mipmap.icon_t_end);
        // Index 2 holds the pressed icon, used for the third marker.
        icons[2] = loadBitmap(R.mipmap.icon_t_pressed);
        halfThumbWidth = icons[0].getWidth() * 0.5f;
        // Both sizes come from icons[0] only; a touch counts within 1.3 icon widths of a thumb's
        // centre.
        touchRadius = icons[0].getWidth() * 1.3f;

        sideMargin = ChainResolver.dpToPx(context, 22);

        // Travel width is the track minus both side margins. onDraw uses thumbBounds.centerY as
        // both the end-cap radius and the bar's half-thickness.
        thumbBounds.setSize(trackView.width - sideMargin - sideMargin,
                ChainResolver.dpToPx(context, 8));

        trackPaint.setColor(getResources().getColor(R.color.lightblack));
        selectedPaint.setColor(getResources().getColor(R.color.darkwhite));
        trackPaint.setAntiAlias(true);
        selectedPaint.setAntiAlias(true);

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(getResources().getColor(R.color.black));
        textPaint.setTextSize(ChainResolver.dpToPx(context, 10));

        // A software layer is set so the BlurMaskFilter in drawThumb takes effect.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        setRange(0, 10);

        // setRange sets readyForTouch to true, so it is cleared again here; touches are ignored
        // until setReadyForTouch(true).
        readyForTouch = false;

        // orientation starts at -1, so this first call always applies the portrait params.
        setOrientation(0);
    }

    /**
     * Draws a drawable at its intrinsic size into an ARGB_8888 bitmap, so it can later be drawn
     * with a Paint and mask filter.
     */
    public final Bitmap loadBitmap(int drawableId) {
        Drawable d = getResources().getDrawable(drawableId);
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(),
                d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);

        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        d.draw(canvas);

        return bitmap;
    }

    // Maps each range value onto an x position along the track.
    public final void updateThumbPositions() {
        float normalizedRange;
        for(int i = 0; i < 3; i++) {
            // Example: range 0..10 with value 5, a 22 px margin and a 300 px travel width gives 22
            // + 0.5 * 300 = 172.
            normalizedRange = (values[i] - range[START]) / rangeSpan;
            thumbPositions[i] = sideMargin + normalizedRange * thumbBounds.width;
        }
    }

    public void setRange(float start, float end) {
        // Negative bounds are clamped to 0.
        range[START] = (start < 0) ? 0 : start;
        range[END] = (end < 0) ? 0 : end;
        readyForTouch = true;

        rangeSpan = range[END] - range[START];
        values[START] = range[START];
        values[END] = range[END];
        // The third value starts at the start value, so its marker shares the start position.
        values[2] = values[START];

        updateThumbPositions();
    }

    public final void drawThumb(int index ,Canvas canvas) {
        Bitmap icon;
        float posX;
        // thumbPaint is shared, so the mask filter is set or cleared on every call; the held thumb
        // is drawn with icons[2] and an inner blur.
        if(activeThumb == index) {
            thumbPaint.setMaskFilter(new BlurMaskFilter(50.0f, BlurMaskFilter.Blur.INNER));
            icon = icons[2];
            posX = thumbPositions[index];
        } else {
            thumbPaint.setMaskFilter(null);
            icon = icons[index];
            posX = thumbPositions[index];
        }

        // Half the icon width serves as both the horizontal and vertical offset, centring the
        // bitmap on posX and the track's centerY.
        canvas.drawBitmap(icon,
                posX - halfThumbWidth,
                trackView.centerY - halfThumbWidth, thumbPaint);
    }

    public float getRealHeight() {
        return trackView.height;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float left = sideMargin;
        float right = trackView.width - sideMargin;

        // The rounded bar is two caps at the margins plus a rectangle; the selected span between
        // the START and END positions is painted over it.
        canvas.drawCircle(left, trackView.centerY, thumbBounds.centerY, trackPaint);
        canvas.drawCircle(right, trackView.centerY, thumbBounds.centerY, trackPaint);
        canvas.drawRect(new RectF(left, trackView.centerY - thumbBounds.centerY,
                        right, trackView.centerY + thumbBounds.centerY), trackPaint);
        canvas.drawRect(new RectF(thumbPositions[START], trackView.centerY - thumbBounds.centerY,
                        thumbPositions[END], trackView.centerY + thumbBounds.centerY), selectedPaint);

        drawThumb(START, canvas);
        drawThumb(END, canvas);
        // The third marker is drawn only while the player sets showPressedIcon.
        if(videoPlayer.showPressedIcon) {
            drawThumb(2, canvas);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!readyForTouch) {
            return super.onTouchEvent(event);
        }

        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX(), y = event.getY();
            // actionRange is 1 only when the touch lies within touchRadius above or below the
            // track's vertical centre.
            int actionRange = y > trackView.centerY - touchRadius
                    && y < trackView.centerY + touchRadius ? 1 : 0;
            boolean found = false;

            // START is tested first, so it wins where both hit areas overlap. A miss on both
            // leaves activeThumb at -1, and the event falls through to the superclass.
            for(int i = 0; i < 2; i++) {
                if(x > thumbPositions[i] - touchRadius
                        && x < thumbPositions[i] + touchRadius
                        && actionRange != 0) {
                    activeThumb = i;
                    SoundPlayer.playSound(6);
                    found = true;
                    break;
                } else {
                    activeThumb = -1;
                }
            }

            if (found) {
                postInvalidate();
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // On release the player seeks to the truncated start value, whichever thumb was moved.
            long value = (long) values[START];
            videoPlayer.seekTo(value, true);
            activeThumb = -1;
            SoundPlayer.playSound(7);
            postInvalidate();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float value = event.getX();
            if(activeThumb == START) {
                // A thumb moves only while it stays more than touchRadius from the other, which
                // keeps the start thumb left of the end thumb. Start is clamped to the left margin
                // and end to the right edge of travel.
                if(value < thumbPositions[END] - touchRadius) {
                    thumbPositions[START] = value;
                    if(thumbPositions[START] < sideMargin)
                        thumbPositions[START] = sideMargin;
                }
                // Position 2 follows the start thumb; values[2] is not recomputed below, since the
                // loop stops before index 2.
                thumbPositions[2] = thumbPositions[START];
            } else if(activeThumb == END) {
                if(value > thumbPositions[START] + touchRadius) {
                    thumbPositions[END] = value;
                    if(thumbPositions[END] > trackView.width - sideMargin)
                        thumbPositions[END] = trackView.width - sideMargin;
                }
            }

            // Converts the thumb positions back into range values.
            float normalized;
            for(int i = 0; i < 2; i++) {
                normalized = thumbPositions[i] - sideMargin;
                // Inverse of updateThumbPositions. Example: position 172 with a 22 px margin, a
                // 300 px width and range 0..10 gives 0 + (150 / 300) * 10 = 5.
                values[i] = range[START] + (normalized / thumbBounds.width) * rangeSpan;
            }
            // Every move is converted and redrawn, but only a held thumb triggers a seek, to its
            // value truncated to a long.
            if(activeThumb >= 0) {
                long position = (long) values[activeThumb];
                videoPlayer.seekTo(position, false);
            }
            postInvalidate();
            return true;
        }

        return super.onTouchEvent(event);
    }

    public void setOrientation(int orientation) {
        // Repeated calls with the same orientation skip re-applying the layout params; orientation
        // has to be 0 or 1 to index the array.
        if(this.orientation == orientation) {
            return;
        }
        this.orientation = orientation;

        setLayoutParams(orientationBasedLayoutParams[orientation]);
    }

    public void setReadyForTouch(boolean value) {
        readyForTouch = value;
    }

    public void setVideoPlayer(Renderer player) {
        this.videoPlayer = player;
    }

    /**
     * Indices into icons, range, thumbPositions and values; index 2 is the third marker.
     */
    private static final int START = 0;
    private static final int END = 1;

    private static final int PORTRAIT = 0;

    public Renderer videoPlayer;

    public Bitmap[] icons = new Bitmap[3];

    /**
     * range holds the bounds, values the selected values and thumbPositions their pixel x
     * coordinates, kept in step by updateThumbPositions and the move handling.
     */
    public float[] range = new float[2];
    public float[] thumbPositions = new float[3];
    public float[] values = new float[3];

    public float rangeSpan = 10f;
    public float sideMargin = 0f;
    public float touchRadius = 0f;
    public float halfThumbWidth = 0f;

    /**
     * -1 when no thumb is held, 0 or 1 while dragging.
     */
    public int activeThumb = -1;
    public Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint textPaint = new Paint();

    public ButtonBounds trackView = new ButtonBounds();
    public ButtonBounds thumbBounds = new ButtonBounds();

    public LayoutParams[] orientationBasedLayoutParams = new LayoutParams[2];
    public int orientation = -1;

    /**
     * When false, every touch event goes straight to the superclass.
     */
    public boolean readyForTouch = false;
}
