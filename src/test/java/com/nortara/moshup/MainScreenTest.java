/*
 * Robolectric tests of the main screen's views and touch handling. Each test gets a fresh
 * MainActivity from TestDevice, already installed and started, and takes it down afterwards.
 * Touches are built as MotionEvents and sent either to one button (touch) or to the activity
 * (gesture). Each is followed by TestDevice.idle, so work the touch handed on has run before the
 * checks. videoMode switches to video mode with the choreographer paused and puts a recording
 * delegate in front of the activity, so calls lists in order what the gesture tracker reported.
 */
package com.nortara.moshup;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import unnamed.ActionDelegate;
import unnamed.ButtonBar;
import unnamed.ItemSelector;
import unnamed.Pointer;
import unnamed.VideoRangeSlider;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Log of delegate calls made while videoMode's recording delegate is in place; tests clear it
     * just before the step they check.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void start() {
        TestDevice.setUp();
        TestDevice.installFromStore();
        controller = TestDevice.startMain();
        activity = controller.get();
    }

    @After
    public void end() {
        // Pause, stop and destroy in lifecycle order, so no test leaves a running activity behind.
        controller.pause().stop().destroy();
    }

    @Test
    public void opensWithBarsAndSliderJoinedToThePlayer() {
        // Id 4 is in both the top and the bottom bar, yet each bar's own findViewById still
        // returns that bar's button.
        assertIds(activity.topPanel, 0, 1, 2, 3, 4);
        assertIds(activity.controlPanel, 5, 6, 7, 8, 9);
        assertIds(activity.bottomPanel, 13, 11, 12, 4, 10);
        assertSame(activity.rootLayout, activity.topPanel.getParent());
        assertSame(activity.rootLayout, activity.videoView.getParent());
        // The slider and the render thread's player refer to each other both ways.
        assertSame(activity.renderThread.player, activity.videoView.videoPlayer);
        assertSame(activity.videoView, activity.renderThread.player.rangeSlider);
        assertTrue(activity.cameraReady);
        assertTrue(activity.topPanel.findViewById(2).isEnabled());
        assertEquals(View.VISIBLE, activity.topPanel.getVisibility());
        assertEquals(View.GONE, activity.bottomPanel.getVisibility());
        assertEquals(View.GONE, activity.videoView.getVisibility());
    }

    @Test
    public void buttonPressAndReleaseReachTheRenderThreadWithTheButtonsId() {
        View capture = activity.topPanel.findViewById(2);
        touch(capture, ACTION_DOWN);
        // Pressing turns the capture button's background bright red and releasing turns it dark
        // red. Releasing also shows a toast whose offset is the top panel's real height, truncated
        // to int.
        assertEquals(Color.rgb(235, 40, 40), captureColour());
        touch(capture, ACTION_UP);
        assertEquals(Color.rgb(150, 50, 50), captureColour());
        assertEquals("Now capture something different", TestDevice.lastToast());
        assertEquals((int) activity.topPanel.getRealHeight(), activity.toast.getYOffset());
    }

    @Test
    public void twoFingersGiveRotationAndScaleThroughOnPointerEvent() {
        ItemSelector tracker = videoMode();
        gesture(ACTION_DOWN, 200, 200);
        gesture(second(ACTION_POINTER_DOWN), 200, 200, 200, 300);
        calls.clear();
        // Worked numbers: the vector from finger 0 to finger 1 goes from (0, 100) to (-200, 0).
        // Its angle goes from pi/2 to pi, a rotation of pi/2, and its length goes from 100 to 200,
        // so the scale is 100 / 200 = 0.5.
        gesture(ACTION_MOVE, 200, 200, 0, 200);
        assertEquals(Math.PI / 2, tracker.rotation, 1e-5);
        assertEquals(0.5f, tracker.scale, 1e-5);
        // The move yields exactly one onPointerEvent, and it names pointer 0.
        assertEquals("[event 0 " + tracker.rotation + " " + tracker.scale + "]", calls.toString());
    }

    @Test
    public void liftingTheFirstFingerPromotesTheNextOne() {
        ItemSelector tracker = videoMode();
        gesture(ACTION_DOWN, 100, 100);
        gesture(second(ACTION_POINTER_DOWN), 100, 100, 200, 100);
        // A third finger is tracked as pointer 2 but is not active.
        gesture(ACTION_POINTER_DOWN | 2 << ACTION_POINTER_INDEX_SHIFT, 100, 100, 200, 100, 150, 150);
        assertFalse(tracker.pointers.get(2).active);
        calls.clear();
        // An action with index 0 lifts finger 0. The list shrinks to two, pointer id 1 becomes the
        // primary, pointer 2 becomes active, and the only delegate call is onPointerEnd for
        // pointer 1, not for the lifted pointer 0.
        gesture(ACTION_POINTER_UP, 100, 100, 200, 100, 150, 150);
        assertEquals(2, tracker.pointers.size());
        Pointer first = tracker.pointers.get(0);
        assertEquals(1, first.id);
        assertTrue(first.primary && first.active);
        assertTrue(tracker.pointers.get(1).active);
        assertEquals(first, tracker.getPrimaryPointer());
        assertEquals("[end 1]", calls.toString());
    }

    @Test
    public void aDragHidesTheOverlayUntilTheLastFingerIsUp() {
        ItemSelector tracker = videoMode();
        activity.overlayShown = true;
        MainActivity.showToast(activity, "hint", false, true);
        // With overlayShown true, the toast offset is the top panel's and the slider's real
        // heights summed, then truncated.
        assertEquals((int) (activity.topPanel.getRealHeight() + activity.videoView.getRealHeight()),
                activity.toast.getYOffset());
        gesture(ACTION_DOWN, 100, 100);
        // A one-finger move of 12 across and 16 down (20 pixels) leaves the overlay up.
        gesture(ACTION_MOVE, 112, 116);
        assertTrue(activity.overlayShown);
        gesture(second(ACTION_POINTER_DOWN), 112, 116, 200, 100);
        // Moving finger 0 by -12 and 14 while a second finger is down hides the overlay, starts
        // dragging and removes the toast.
        gesture(ACTION_MOVE, 100, 130, 200, 100);
        assertFalse(activity.overlayShown);
        assertTrue(tracker.dragging);
        assertNull(activity.toast);
        // Lifting only the second finger keeps the overlay hidden; it returns only once the last
        // finger is up.
        gesture(second(ACTION_POINTER_UP), 100, 130, 200, 100);
        assertFalse(activity.overlayShown);
        gesture(ACTION_UP, 100, 130);
        assertTrue(activity.overlayShown);
        assertFalse(tracker.dragging);
        // A finger going down at y equal to renderSize.y is not tracked, and its later move
        // reaches no delegate.
        gesture(ACTION_DOWN, 100, activity.renderSize.y);
        assertTrue(tracker.pointers.isEmpty());
        calls.clear();
        gesture(ACTION_MOVE, 100, 100);
        assertTrue("a finger from below the render area moves nothing", calls.isEmpty());
    }

    @Test
    public void theSliderMapsARangeThatStartsAboveZeroAndHasALandscapePlace() {
        VideoRangeSlider slider = activity.videoView;
        // With values 2000 to 12000, the start thumb sits at sideMargin. Dragging the end thumb to
        // the track's middle gives 2000 + 10000 / 2 = 7000, within 1.
        slider.setRange(2000, 12000);
        assertEquals(slider.sideMargin, slider.thumbPositions[0], 0.01f);
        float middle = slider.sideMargin + slider.thumbBounds.width / 2;
        for (int action : new int[] {ACTION_DOWN, ACTION_MOVE}) {
            float x = action == ACTION_DOWN ? slider.thumbPositions[1] : middle;
            // The end thumb is pressed where it sits and then moved to the middle, both on the
            // track's centre line.
            slider.onTouchEvent(MotionEvent.obtain(0, 0, action, x, slider.trackView.centerY, 0));
        }
        assertEquals(7000f, slider.values[1], 1f);
        // Orientation 1 selects the second of the slider's prepared layout params.
        slider.setOrientation(1);
        assertSame(slider.orientationBasedLayoutParams[1], slider.getLayoutParams());
    }

    @Test
    public void aPickedVideoSetsTheVideoButtonsLabel() {
        Uri video = Uri.parse("content://media/external/video/media/7");
        // Request code 3 with RESULT_OK stores the picked URI itself and sets the video button's
        // loaded icon; a cancelled result with no data clears videoSelected again.
        activity.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(video));
        assertTrue(activity.videoSelected);
        assertSame(video, activity.selectedVideoUri);
        ImageButton button = activity.controlPanel.findViewById(8);
        assertEquals(R.mipmap.icon_videoloaded, shadowOf(button.getDrawable()).getCreatedFromResId());
        activity.onActivityResult(3, Activity.RESULT_CANCELED, null);
        assertFalse(activity.videoSelected);
    }

    private static void assertIds(ButtonBar bar, int... ids) {
        // Checks the button count and, for each slot, its id and that the bar's findViewById
        // returns that very button.
        assertEquals(ids.length, bar.buttonCount);
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], bar.buttons[i].getId());
            assertSame(bar.buttons[i], bar.findViewById(ids[i]));
        }
    }

    private static int second(int action) {
        // Puts pointer index 1 into the action's index bits, so for example ACTION_POINTER_DOWN
        // becomes the second finger's down.
        return action | 1 << ACTION_POINTER_INDEX_SHIFT;
    }

    private void touch(View button, int action) {
        // The event is recycled after dispatch, and the activity is idled so that work the press
        // passed on has run.
        MotionEvent e = MotionEvent.obtain(0, 0, action, 10, 10, 0);
        button.dispatchTouchEvent(e);
        e.recycle();
        TestDevice.idle(activity);
    }

    private int captureColour() {
        return ((GradientDrawable) activity.topPanel.findViewById(2).getBackground()).getColor().getDefaultColor();
    }

    private ItemSelector videoMode() {
        // Video mode's frame callback posts itself again each frame: frames come only as time passes.
        ShadowChoreographer.setPaused(true);
        activity.setVideoMode(true);
        assertTrue(activity.frameCallbackEnabled);
        ItemSelector tracker = activity.gestureTracker;
        assertSame(activity, tracker.delegate);
        // The tracker's delegate starts as the activity itself. It is replaced by one that logs
        // each call and then forwards it to the activity, so the activity behaves as before.
        tracker.delegate = new ActionDelegate() {
            @Override
            public void onPointerEvent(int action, Pointer p, float rotation, float scale) {
                calls.add("event " + p.id + " " + rotation + " " + scale);
                activity.onPointerEvent(action, p, rotation, scale);
            }

            @Override
            public void onPointerEnd(Pointer p) {
                calls.add("end " + p.id);
                activity.onPointerEnd(p);
            }

            @Override
            public void setOverlayShown(boolean shown) {
                calls.add("overlay " + shown);
                activity.setOverlayShown(shown);
            }
        };
        return tracker;
    }

    /** A touch with the given action and pointers 0, 1, ... at the given x, y pairs. */
    private void gesture(int action, float... xy) {
        // Pointer i gets id i and the position xy[2i], xy[2i+1]; an odd trailing value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The event goes straight to the activity's onTouchEvent rather than through the view
        // tree.
        MotionEvent e = MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
        activity.onTouchEvent(e);
        e.recycle();
        TestDevice.idle(activity);
    }
}
