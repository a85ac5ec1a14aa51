/*
 * Robolectric tests for the launch path. StartScreen runs device, build and trial checks, counts
 * the run, and after its animation opens Tutorial on a first run or PermissionActivity on later
 * runs. Tutorial pages through its screens on swipes, and PermissionActivity asks for camera and
 * storage access, then goes on to MainActivity or explains a refusal; Peter shows an error code.
 * setUp prepares the simulated device and points AppSettings at the "UserDefaults" preferences, so
 * a test can seed and read the run count. Delayed steps run when the main looper is idled, and
 * each read of a started screen removes it from the shadow's queue.
 */
package com.nortara.moshup;

import static org.junit.Assert.*;
import static android.content.DialogInterface.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class StartupScreensTest {
    /**
     * The order matters: answer() reports its results in this order, so the first result is for
     * the camera and the second for storage.
     */
    private static final String[] PERMS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * These match PackageManager.PERMISSION_DENIED and PERMISSION_GRANTED, which answer() passes
     * as request results.
     */
    private static final int DENIED = -1, GRANTED = 0;
    private Application app;

    @Before
    public void setUp() {
        TestDevice.setUp();
        app = RuntimeEnvironment.getApplication();
        // AppSettings keeps its preferences in a static field, so every test points it at this
        // run's application again.
        AppSettings.preferences = app.getSharedPreferences("UserDefaults", Context.MODE_PRIVATE);
    }

    private ActivityController<StartScreen> launching() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(StartScreen.class, launcher).setup();
    }

    private StartScreen launch() {
        return launching().get();
    }

    private static void idle() {
        // Advances the main looper's clock by five seconds and runs everything due in that time,
        // which here covers the splash delay and its animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /**
     * Each call takes the next started intent off the queue, so two calls in a row see two
     * different starts; null means nothing started.
     */
    private static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getShortClassName();
    }

    /**
     * Both events share the height 500 and go straight to onTouchEvent, so only the horizontal
     * move from fromX to toX decides the paging.
     */
    private static void swipe(Tutorial t, float fromX, float toX) {
        t.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 500, 0));
        t.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, 500, 0));
    }

    /** Answers the pending system permission request as the permission controller would. */
    private static void answer(PermissionActivity p, int... results) {
        // The request shows up as a started activity with the platform's REQUEST_PERMISSIONS
        // action; the reply lists PERMS with results in the same order, and idling then runs what
        // the activity posts in response.
        Intent request = shadowOf(p).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        shadowOf(p).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", PERMS)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String peterText(Intent i) {
        // Builds a Peter activity from the given intent and returns the text of the first child of
        // its content view.
        ViewGroup root = (ViewGroup) shadowOf(Robolectric.buildActivity(Peter.class, i).setup().get()).getContentView();
        return ((TextView) root.getChildAt(0)).getText().toString();
    }

    @Test
    public void firstLaunchAnimatesThenOpensTutorialAndCountsTheRun() {
        StartScreen s = launch();
        // Launching alone stores a run count of 1 under index 5, but nothing starts until the
        // looper runs.
        assertEquals(1, AppSettings.getInt(5));
        assertNull(shadowOf(s).peekNextStartedActivity());
        idle();
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(".Tutorial", next.getComponent().getShortClassName());
        assertTrue(next.getBooleanExtra("FIRST_START", false));
        assertTrue(s.isFinishing());
        // After the delay, the version name has faded in fully and the logo has grown to 1.3 times
        // its size.
        assertEquals(1f, s.findViewById(R.id.s_versionName).getAlpha(), 0.01f);
        assertEquals(1.3f, s.findViewById(R.id.s_startscreenLogo).getScaleX(), 0.01f);
    }

    @Test
    public void laterLaunchOpensPermissionActivity() {
        // A stored count of 10 marks a later launch: the launch raises it to 11 and goes to the
        // permission screen instead of the tutorial.
        AppSettings.putInt(5, 10);
        StartScreen s = launch();
        idle();
        assertEquals(".PermissionActivity", started(s));
        assertTrue(s.isFinishing());
        assertEquals(11, AppSettings.getInt(5));
    }

    @Test
    public void aSplashLeftBeforeItsDelayOpensTheNextScreenOnlyOnReturn() {
        ActivityController<StartScreen> splash = launching();
        // Stopping before the delay shows that the pending start waits until the activity comes
        // back; after restart and resume it still opens Tutorial, as on a first launch.
        splash.pause().stop();
        idle();
        assertNull(started(splash.get()));
        assertFalse(splash.get().isFinishing());
        splash.restart().resume();
        idle();
        assertEquals(".Tutorial", started(splash.get()));
    }

    @Test
    public void trialCheckEndsOnPeterUnlessUnlocked() {
        // With a count of 11 the launch is blocked at once: it still raises the count to 12 and
        // starts Peter with S_55 without waiting for the delay, and the later idle starts nothing
        // more.
        AppSettings.putInt(5, 11);
        StartScreen s = launch();
        assertEquals("a blocked launch still counts", 12, AppSettings.getInt(5));
        Intent peter = shadowOf(s).getNextStartedActivity();
        assertEquals(".Peter", peter.getComponent().getShortClassName());
        assertEquals("S_55", peter.getStringExtra("ERROR_0"));
        assertTrue(s.isFinishing());
        idle();
        assertNull(started(s));

        // Storing 4523 under index 6 lets the next launch through to the permission screen.
        AppSettings.putInt(6, 4523);
        StartScreen unlocked = launch();
        idle();
        assertEquals(".PermissionActivity", started(unlocked));
    }

    @Test
    public void deviceAndBuildChecksStopBeforeCounting() {
        // An empty ConfigurationInfo reports no OpenGL ES version, so the launch shows a dialog
        // naming OpenGL ES 3.0, and its negative button closes the app without starting anything.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(new ConfigurationInfo());
        StartScreen s = launch();
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("OpenGl ES 3.0"));
        dialog().getButton(BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(s.isFinishing());
        assertNull(started(s));

        // setUp restores the GL version, so the next launches reach the build checks: a debuggable
        // app gives S_33, and the XOR then clears debuggable and toggles allow-backup, which gives
        // S_44.
        TestDevice.setUp();
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals("S_33", shadowOf(launch()).getNextStartedActivity().getStringExtra("ERROR_0"));
        app.getApplicationInfo().flags ^= ApplicationInfo.FLAG_DEBUGGABLE | ApplicationInfo.FLAG_ALLOW_BACKUP;
        assertEquals("S_44", shadowOf(launch()).getNextStartedActivity().getStringExtra("ERROR_0"));
        // None of these blocked launches was counted, so these checks run before the counting.
        assertEquals(0, AppSettings.getInt(5));
    }

    @Test
    public void tutorialPagesBySwipeClampsAndStartButtonOpensPermissions() {
        // FIRST_START decides what the last page's button does: with it the button opens the
        // permission screen, and without it the button only closes.
        Tutorial t = Robolectric.buildActivity(Tutorial.class,
                new Intent(app, Tutorial.class).putExtra("FIRST_START", true)).setup().get();
        assertEquals("Welcome to MoshUp", t.textViewTextTitle.getText());
        assertEquals("Skip", t.skipButton.getText());
        // A move of 40 px to the right pages back, so on page 0 it stays there, while a 200 px
        // move to the left pages on.
        swipe(t, 100, 140);
        assertEquals(0, t.currentPage);
        swipe(t, 300, 100);
        assertEquals(1, t.currentPage);
        assertEquals(t.pages[1], t.textViewText.getText());
        assertEquals(R.drawable.tut_2,
                shadowOf(((ImageView) t.imageSwitcher.getCurrentView()).getDrawable()).getCreatedFromResId());
        swipe(t, 100, 140);
        assertEquals(0, t.currentPage);
        swipe(t, 100, 130);
        assertEquals("a move right of less than 40 px still pages on", 1, t.currentPage);
        // Twelve more forward swipes from page 1 stop at page 8, the last page, which shows the
        // closing title and turns Skip into Start.
        for (int i = 0; i < 12; i++) {
            swipe(t, 300, 100);
        }
        assertEquals(8, t.currentPage);
        assertEquals("That`s it", t.textViewTextTitle.getText());
        assertEquals("Start", t.skipButton.getText());
        t.skipButton.performClick();
        assertEquals(".PermissionActivity", started(t));
        assertTrue(t.isFinishing());
    }

    @Test
    public void tutorialOutsideFirstStartOnlyCloses() {
        Tutorial t = Robolectric.buildActivity(Tutorial.class).setup().get();
        for (int i = 0; i < 9; i++) {
            swipe(t, 300, 100);
        }
        assertEquals("Close", t.skipButton.getText());
        t.skipButton.performClick();
        assertNull(started(t));
        assertTrue(t.isFinishing());
    }

    @Test
    public void grantedPermissionsGoOnToMainActivity() {
        // With both permissions granted nothing is asked and MainActivity starts at once; with
        // storage denied, the next activity asks for both with request code 111.
        shadowOf(app).grantPermissions(PERMS);
        PermissionActivity p = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        assertEquals(".MainActivity", started(p));
        assertTrue(p.isFinishing());

        shadowOf(app).denyPermissions(PERMS[1]);
        PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        assertArrayEquals(PERMS, request.requestedPermissions);
        assertEquals(111, request.requestCode);
        answer(asking, GRANTED, GRANTED);
        assertEquals(".MainActivity", started(asking));
    }

    @Test
    public void deniedWithRationaleShowsDialogThatAsksAgainOrCloses() {
        // With nothing granted, the activity asks as soon as it is created; the rationale flag is
        // set for the camera before the answer, so its denial can be asked about again.
        PermissionActivity p = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        PermissionsRequest first = shadowOf(p).getLastRequestedPermission();
        shadowOf(p.getPackageManager()).setShouldShowRequestPermissionRationale(PERMS[0], true);
        answer(p, DENIED, GRANTED);
        AlertDialog dialog = dialog();
        assertEquals("Close App", dialog.getButton(BUTTON_NEGATIVE).getText());
        assertEquals("Ask again", dialog.getButton(BUTTON_POSITIVE).getText());
        // Ask again dismisses the dialog and sends a new request for both permissions, recorded as
        // a new object, without finishing the activity.
        dialog.getButton(BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        PermissionsRequest again = shadowOf(p).getLastRequestedPermission();
        assertNotSame(first, again);
        assertArrayEquals(PERMS, again.requestedPermissions);
        assertFalse(p.isFinishing());

        // After a second denial, Close App finishes the activity without starting anything.
        answer(p, DENIED, GRANTED);
        dialog().getButton(BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(p.isFinishing());
        assertNull(started(p));
    }

    @Test
    public void deniedForGoodLeadsToAppSettings() {
        PermissionActivity p = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        // Here only storage has a rationale, so the denied camera has none and counts as denied
        // for good; the dialog then points to app settings even though storage could be asked
        // again.
        shadowOf(p.getPackageManager()).setShouldShowRequestPermissionRationale(PERMS[1], true);
        answer(p, DENIED, DENIED);
        assertTrue("one permission denied for good outweighs a rationale",
                shadowOf(dialog()).getMessage().toString().contains("enable all needed permissions"));
        // The neutral button opens this package's details page in the system settings and finishes
        // the activity.
        dialog().getButton(BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(p).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.nortara.moshup"), settings.getData());
        assertTrue(p.isFinishing());
    }

    @Test
    public void peterShowsItsErrorCode() {
        // ERROR_0 appears with an E_ prefix next to ERROR_1; with Reinstall set, the text points
        // to the Google Play Store instead and leaves out the code.
        Intent i = new Intent(app, Peter.class).putExtra("ERROR_0", "S_55").putExtra("ERROR_1", "detail");
        String text = peterText(i);
        assertTrue(text, text.contains("E_S_55") && text.contains("detail") && text.contains("1.043"));
        String reinstall = peterText(new Intent(i).putExtra("Reinstall", true));
        assertTrue(reinstall, reinstall.contains("Google Playstore") && !reinstall.contains("E_S_55"));
    }
}
