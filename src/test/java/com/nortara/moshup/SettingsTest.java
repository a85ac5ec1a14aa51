/*
 * Robolectric tests for the settings screens: each test builds SettingsActivity, SettingsApp or
 * Privacy through its lifecycle, then drives it with clicks or synthetic touch events. It checks
 * the five option check boxes and their icons, the ints stored in the "UserDefaults" preferences,
 * toasts, sounds and started intents. setUp prepares the simulated device, fills SoundPlayer's
 * static array with 28 players so a test can ask which one is playing, and clears
 * StorageVolumes.secondary. Tests seed preferences before startSettings and read the same file
 * back afterwards.
 */
package com.nortara.moshup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.PrefKeys;
import unnamed.SoundPlayer;
import unnamed.StorageVolumes;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Context app;
    /**
     * stored(i) reads option i from this file under PrefKeys.keys[i], the same keys the tests
     * seed.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // This must run before any activity is built; it also resets SoundPlayer.playersLoaded,
        // which is static and outlives earlier tests.
        TestDevice.setUp();
        app = RuntimeEnvironment.getApplication();
        // With playing enabled and every slot preloaded, isPlaying on a fixed index shows which
        // sound a click played: 6 and 7 for a box turned on or off, 27 for the tutorial and back
        // buttons.
        SoundPlayer.playEnabled = true;
        SoundPlayer.players = new MediaPlayer[28];
        for (int i = 0; i < 28; i++) {
            SoundPlayer.players[i] = MediaPlayer.create(app, R.raw.buttonclick);
        }
        // The volume is static, so clearing it keeps an SD card found in one test from carrying
        // into the next.
        StorageVolumes.secondary = null;
        prefs = app.getSharedPreferences("UserDefaults", Context.MODE_PRIVATE);
    }

    /**
     * setup() runs create, start, post-create and resume, so the stored options are already on
     * screen when this returns.
     */
    private SettingsActivity startSettings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Sends a down and an up 50 ms apart at (5, 5) inside the view, because these buttons act on
     * the touch sequence; the tutorial test shows nothing starts until the up arrives.
     */
    private static void press(View button) {
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /**
     * Returns the resource id that Robolectric recorded for the drawable, so icons can be compared
     * with R.mipmap constants; it only works for drawables set from a resource.
     */
    private static int iconOf(ImageView icon) {
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /**
     * The default of -1 tells an option that was never written apart from a stored 0.
     */
    private int stored(int i) {
        return prefs.getInt(PrefKeys.keys[i], -1);
    }

    @Test
    public void resumeShowsStoredOptionsAndClickStoresAllFive() {
        // Options 2 and 3 get 1 and option 4 gets 2; the expected array shows that only 1 checks a
        // box, so box 4 stays unchecked.
        prefs.edit().putInt(PrefKeys.keys[2], 1).putInt(PrefKeys.keys[3], 1).putInt(PrefKeys.keys[4], 2).commit();
        SettingsActivity settings = startSettings();

        boolean[] expected = {false, false, true, true, false};
        for (int i = 0; i < 5; i++) {
            assertEquals("option " + i, expected[i], settings.checkBoxes[i].isChecked());
        }
        assertEquals(R.mipmap.icon_s_savepng_off, iconOf(settings.icons[0]));
        assertEquals(R.mipmap.icon_s_holdcapture_on, iconOf(settings.icons[2]));
        assertEquals(R.mipmap.icon_s_highcodec_off, iconOf(settings.icons[4]));

        // One click stores all five options, not only the clicked one: option 1, never written,
        // and option 4, stored as 2, both come out as 0, while 2 and 3 keep their 1.
        settings.checkBoxes[0].performClick();

        int[] values = {1, 0, 1, 1, 0};
        for (int i = 0; i < 5; i++) {
            assertEquals("stored option " + i, values[i], stored(i));
        }
        assertEquals(R.mipmap.icon_s_savepng_on, iconOf(settings.icons[0]));
        assertEquals("Saving PNG is slower  :/", ShadowToast.getTextOfLatestToast());
        // Turning a box on plays player 6 only; turning box 3 off below plays player 7.
        assertTrue("on sound of the clicked box", SoundPlayer.players[6].isPlaying());
        assertFalse(SoundPlayer.players[7].isPlaying());

        settings.checkBoxes[3].performClick();
        assertEquals(0, stored(3));
        assertTrue("off sound of the clicked box", SoundPlayer.players[7].isPlaying());

        // A fresh activity reads back what the two clicks stored, so boxes 0 and 3 show the
        // toggled states and icon 3 switches to its off image.
        SettingsActivity reopened = startSettings();
        boolean[] after = {true, false, true, false, false};
        for (int i = 0; i < 5; i++) {
            assertEquals("reopened option " + i, after[i], reopened.checkBoxes[i].isChecked());
        }
        assertEquals(R.mipmap.icon_s_sound_off, iconOf(reopened.icons[3]));
    }

    @Test
    public void sdCardOnStoresPathOfMountedRemovableVolume() {
        // The primary external storage is marked removable and mounted, which the activity accepts
        // as an SD card; its path is then stored under "SavePathSD" and shown as the toast.
        ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SettingsActivity settings = startSettings();

        settings.checkBoxes[1].performClick();

        String path = Environment.getExternalStorageDirectory().getPath();
        assertEquals(path, prefs.getString("SavePathSD", null));
        assertTrue(settings.checkBoxes[1].isChecked());
        assertEquals(1, stored(1));
        assertEquals(R.mipmap.icon_s_sdcard_on, iconOf(settings.icons[1]));
        assertEquals(path, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sdCardOnWithoutWritableRemovableVolumeUnchecksAndStoresZero() {
        // One activity runs all three cases; every failed click leaves the box unchecked, so each
        // following click again tries to turn it on.
        SettingsActivity settings = startSettings();
        // Each case pairs a removable flag with a storage state: a volume that is not removable
        // fails even when mounted, and a removable one fails when it is mounted read-only.
        String[][] cases = {
                {"false", Environment.MEDIA_REMOVED},
                {"false", Environment.MEDIA_MOUNTED},
                {"true", Environment.MEDIA_MOUNTED_READ_ONLY},
        };
        for (String[] c : cases) {
            ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), Boolean.parseBoolean(c[0]));
            ShadowEnvironment.setExternalStorageState(c[1]);
            // Resetting the toasts makes the assertion see only this click's toast.
            ShadowToast.reset();

            settings.checkBoxes[1].performClick();

            String state = "removable " + c[0] + ", " + c[1];
            assertFalse(state, settings.checkBoxes[1].isChecked());
            assertEquals(state, 0, stored(1));
            assertEquals(state, "Couldn`t find external SD Card :/", ShadowToast.getTextOfLatestToast());
            assertEquals(state, R.mipmap.icon_s_sdcard_off, iconOf(settings.icons[1]));
            assertNull(state, prefs.getString("SavePathSD", null));
        }
    }

    @Test
    public void buttonsStartTutorialPrivacyAndStorePageOnRelease() {
        SettingsActivity settings = startSettings();
        // Ids 10, 11 and 12 are the tutorial, privacy and rate buttons, as the started activities
        // below show.
        View tutorial = settings.findViewById(10);
        long t = SystemClock.uptimeMillis();
        tutorial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertNull("nothing starts on press", shadowOf(settings).getNextStartedActivity());
        tutorial.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(Tutorial.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SoundPlayer.players[27].isPlaying());

        press(settings.findViewById(11));
        assertEquals(Privacy.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        press(settings.findViewById(12));
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=com.nortara.moshup"), rate.getData());
    }

    @Test
    public void rateFallsBackToWebPageWithoutStoreApp() {
        SettingsActivity settings = startSettings();
        // With activity checking on, Robolectric refuses to start an intent that nothing resolves,
        // so the store intent fails and only the web intent, which the browser entry below
        // resolves, can start.
        shadowOf(settings.getApplication()).checkActivities(true);
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.nortara.moshup");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);

        press(settings.findViewById(12));

        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(web, started.getData());
        // A second null read shows the refused store intent left no record, so exactly one start
        // happened.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void backButtonCancelsToastAndCloses() {
        SettingsActivity settings = startSettings();
        // Clicking a box first gives settings.toast a toast for the back button to cancel.
        settings.checkBoxes[2].performClick();
        // The back button is taken to be the last child of rootLayout, so a change in child order
        // breaks this lookup.
        View back = settings.rootLayout.getChildAt(settings.rootLayout.getChildCount() - 1);

        back.performClick();

        assertTrue(settings.isFinishing());
        assertTrue(shadowOf(settings.toast).isCancelled());
        assertTrue(SoundPlayer.players[27].isPlaying());
    }

    @Test
    public void privacyScreenOpensAndClosesOnBack() {
        Activity privacy = Robolectric.buildActivity(Privacy.class).setup().get();
        assertFalse(privacy.isFinishing());

        privacy.onBackPressed();

        assertTrue(privacy.isFinishing());
    }

    @Test
    public void settingsAppListenersStoreOptionsStartPrivacyAndClose() {
        // SettingsApp uses its own field names but the same preference keys, so option 3 seeded
        // here shows as checked.
        prefs.edit().putInt(PrefKeys.keys[3], 1).commit();
        SettingsApp settings = Robolectric.buildActivity(SettingsApp.class).setup().get();
        assertTrue(settings.m_pCheckBoxes[3].isChecked());

        settings.m_pCheckBoxes[4].performClick();
        // After the click on box 4, only option 3, which was seeded, and option 4, which was just
        // turned on, are 1; every option that was never written is stored as 0.
        int[] values = {0, 0, 0, 1, 1};
        for (int i = 0; i < 5; i++) {
            assertEquals("stored option " + i, values[i], stored(i));
        }
        assertEquals(R.mipmap.icon_s_highcodec_on, iconOf(settings.m_pIcons[4]));

        press(settings.findViewById(11));
        assertEquals(Privacy.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        settings.m_rootLayout.getChildAt(settings.m_rootLayout.getChildCount() - 1).performClick();
        assertTrue(settings.isFinishing());
        assertTrue(shadowOf(settings.m_toast).isCancelled());
    }
}
