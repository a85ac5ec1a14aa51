/*
 * Shows an animated splash logo and then hands off to either the tutorial or the permission
 * screen. onCreate first rejects devices below OpenGL ES 3.0 and builds flagged debuggable or
 * allowing backup. It then counts launches in AppSettings and shortens every animation and the
 * hand-off delay as that count grows. The hand-off runnable is kept in fields so that onStop can
 * withdraw it and onRestart can post it again. openNextScreen always finishes this activity, and
 * it skips the launch when abort is set.
 */
package com.nortara.moshup;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.ProtectionGuard;

import unnamed.AppSettings;
import unnamed.ChainResolver;
import unnamed.ExitDialogListener;

public class StartScreen extends Activity {
    /**
     * Set on every early exit from onCreate. openNextScreen then finishes without starting the
     * next activity.
     */
    public boolean abort = false;

    /**
     * Opens the next screen after the splash delay. It is held back while this screen is stopped
     * and posted again with the same delay when it comes back.
     */
    public final Handler handler = new Handler();
    public Runnable nextScreen = null;
    public int nextScreenDelay = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before the theme and super.onCreate, so it acts before any layout exists.
        ProtectionGuard.init(this);

        setTheme(R.style.AppTheme);

        super.onCreate(savedInstanceState);
        final Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        winParams.rotationAnimation = WindowManager.LayoutParams.ROTATION_ANIMATION_CROSSFADE;
        win.setAttributes(winParams);
        setContentView(R.layout.startscreen_layout);
        AppSettings.preferences = getSharedPreferences("UserDefaults", Context.MODE_PRIVATE);

        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo deviceInfo = am.getDeviceConfigurationInfo();

        // reqGlEsVersion packs major and minor versions as 0xMMMMmmmm, so 0x30000 is 3.0. The
        // dialog's listener ends the app, and no hand-off is scheduled on this path.
        if (deviceInfo.reqGlEsVersion < 0x30000) {
            abort = true;
            AlertDialog dialog = new AlertDialog.Builder(StartScreen.this).create();
            dialog.setTitle("OpenGL");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("I am sorry. You need a device that supports OpenGl ES 3.0 to run MoshUp.");
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Ok", new ExitDialogListener(this));
            dialog.show();
            return;
        }

        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            abort = true;
            showErrorScreen("33");
            finish();
            return;
        }

        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_ALLOW_BACKUP) != 0) {
            showErrorScreen("44");
            abort = true;
            finish();
            return;
        }

        // Key 5 holds the launch count, read before it is incremented, so the very first launch
        // sees 0.
        int runs = AppSettings.getInt(5);
        AppSettings.putInt(5, runs + 1);
        boolean firstStart = runs == 0;

        int cappedRuns = runs;
        if (cappedRuns > 10) {
            cappedRuns = 10;
        }
        // Capped at 10 runs, the factor falls from 1.0 to 0.6. For example, runs=5 gives 0.8 and a
        // 960 ms logo animation, and runs≥10 gives 720 ms.
        final float decreaseFactor = 1 - (0.04f * cappedRuns);

        final TextView versionName = findViewById(R.id.s_versionName);
        final ImageView logo = findViewById(R.id.s_startscreenLogo);

        // About 30% of launches flash alternate logo frames. With factor 1, d=(int)(880)+200=1080.
        // If r=2 the order is logo_2 at 1080, logo_0 at 1150, logo_1 at 1230 and logo_0 at 1260
        // ms.
        if (Math.random() > 0.7) {
            int d = (int) (1100f * decreaseFactor * 0.8f) + 200;
            int r = Math.random() > 0.5 ? 2 : 1;
            int pop[] = {r, 0, r == 1 ? 2 : 1, 0};
            scheduleLogo(pop[0], d);
            scheduleLogo(pop[1], d + 70);
            scheduleLogo(pop[2], d + 150);
            scheduleLogo(pop[3], d + 180);
        }

        logo.animate().scaleY(1.3f).scaleX(1.3f).setStartDelay(200)
                .setDuration((int) (1200 * decreaseFactor))
                .setInterpolator(new DecelerateInterpolator(1.2f)).start();

        float versionOffset = ChainResolver.dpToPx(60);
        versionName.animate().translationY(versionOffset).alpha(1f).setStartDelay(200)
                .setDuration((int) (1200 * decreaseFactor))
                .setInterpolator(new DecelerateInterpolator(1.2f)).start();

        int appFlags = AppSettings.getInt(6);

        // Checked after the counter was already increased. Past ten runs, a value under key 6
        // below 4523 ends startup with an error screen.
        if (runs > 10 && appFlags < 4523) {
            showErrorScreen("55");
            finish();
            return;
        }

        // For example, runs=0 gives 1410 ms, doubled by 1.9 to 2679 on first start, and runs≥10
        // gives about 846 ms.
        int startDuration = (int) (1410 * decreaseFactor);

        if (firstStart) {
            startDuration = (int) (startDuration * 1.9);
        }

        nextScreenDelay = startDuration;
        nextScreen = new Runnable() {
            @Override
            public void run() {
                StartScreen.openNextScreen(StartScreen.this, firstStart);
            }
        };
        handler.postDelayed(nextScreen, startDuration);
    }

    /**
     * Each call makes its own Handler on the current thread's looper, and onStop does not cancel
     * these posts. The drawable is resolved by the name logo_<image>, so logo_0, logo_1 and logo_2
     * must exist.
     */
    public final void scheduleLogo(final int image, final int time) {
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
                          @Override
                          public void run() {
                              ImageView logo = findViewById(R.id.s_startscreenLogo);
                              logo.setImageResource(getResources().getIdentifier("drawable/logo_" + image, null, getPackageName()));
                          }
                      }
                , time);
    }

    /**
     * The code is prefixed with "S_", so "33" arrives as "S_33". The other two error extras are
     * empty and Reinstall is false. NEW_TASK lets it start even as this activity finishes.
     */
    public final void showErrorScreen(String errorCode) {
        Intent i = new Intent(this, Peter.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("ERROR_0", "S_" + errorCode);
        i.putExtra("ERROR_1", "");
        i.putExtra("ERROR_2", "");
        i.putExtra("Reinstall", false);
        startActivity(i);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * A first start opens the tutorial with FIRST_START, which makes its button lead on to
     * PermissionActivity. Later starts go straight to PermissionActivity.
     */
    public static void openNextScreen(StartScreen screen, boolean firstStart) {
        Intent i;
        if (firstStart) {
            i = new Intent(screen, Tutorial.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("FIRST_START", true);
        } else {
            i = new Intent(screen, PermissionActivity.class);
        }
        if (!screen.abort) {
            screen.startActivity(i);
            screen.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        // Runs even when abort is set, so the splash never stays on screen after the delay.
        screen.finish();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Reposts with the full delay, not the time remaining, so a return restarts the wait.
        // nextScreen stays null when onCreate exited early.
        if (nextScreen != null) {
            handler.postDelayed(nextScreen, nextScreenDelay);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with onRestart. Without it, the next screen could open while this one is in the
        // background.
        handler.removeCallbacks(nextScreen);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
