/*
 * Walks the app's screens one at a time. start builds an activity through Robolectric, wires a
 * MainActivity's surface by hand and prints the screen. launch then idles it, lets actAsUser
 * answer it, and follows the next started intent that names a component. toastsShown is shared by
 * every printToasts call, so each toast prints once. The walk ends when no further activity is
 * started, or after 20 screens.
 */
package com.nortara.moshup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the app in its host as Android would: the manifest's launcher activity first, then each
 * activity that the app starts in turn, printing every screen reached with its texts, and every
 * toast. It acts as the user where the app waits for one: it taps Allow on the permission request
 * and the tutorial's button. Run it with the start command in the README.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    /**
     * Index of the first shown toast not yet printed; it only grows, across all screens.
     */
    private int toastsShown = 0;

    @Test
    public void launch() {
        TestDevice.setUp();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.nortara.moshup", StartScreen.class.getName());
        ActivityController<? extends Activity> controller = start(StartScreen.class, intent);
        // At most 20 screens are walked, so an app that starts activities in a cycle still ends
        // the run.
        for (int screens = 0; controller != null && screens < 20; screens++) {
            Activity activity = controller.get();
            // Ten seconds of main-looper time let delayed posts run before the screen is acted on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            if (activity instanceof MainActivity) {
                // A MainActivity gets the same extra TestDevice.idle step it gets after its
                // surface is set up in start.
                TestDevice.idle((MainActivity) activity);
            }
            actAsUser(activity);
            printToasts();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Intents with no component name are printed and skipped until one names an app class
            // or none is left.
            while (next != null && next.getComponent() == null) {
                System.out.println("   -> outside the app: " + next.getAction());
                next = shadowOf(activity).getNextStartedActivity();
            }
            // A finishing activity is paused and stopped before the next one starts; one still
            // running is left as it is.
            if (activity.isFinishing()) {
                controller.pause().stop();
            }
            if (next == null) {
                System.out.println("(the app waits here)");
                break;
            }
            controller = start(classOf(next), next);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The cast is not checked at run time because of erasure.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A component naming a class that is not on the classpath ends the run with an
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    private ActivityController<? extends Activity> start(Class<? extends Activity> screen, Intent intent) {
        // setup() runs create, start, post-create, resume and visible in turn.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        Activity activity = controller.get();
        // Robolectric makes no real surface, so the SurfaceHolder callbacks are called here with
        // the activity's renderSize; a MainActivity without a surfaceView skips this.
        if (activity instanceof MainActivity && ((MainActivity) activity).surfaceView != null) {
            MainActivity main = (MainActivity) activity;
            main.surfaceCreated(main.surfaceView.getHolder());
            main.surfaceChanged(main.surfaceView.getHolder(), 0, main.renderSize.x, main.renderSize.y);
            TestDevice.idle(main);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // "(finishing)" marks a screen that already finished during its own startup.
        System.out.println("== " + screen.getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        printTexts(activity.getWindow().getDecorView());
        printToasts();
        return controller;
    }

    /** Taps Allow on a pending permission request, and the tutorial's button. */
    private void actAsUser(Activity activity) {
        // Only the last request is answered. It is granted in the shadow application first, so
        // permission checks made inside the result callback see it as granted.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            System.out.println("   user allows " + Arrays.toString(request.requestedPermissions));
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        // A tutorial that is already finishing is not tapped.
        if (activity instanceof Tutorial && !activity.isFinishing()) {
            Tutorial tutorial = (Tutorial) activity;
            System.out.println("   user taps \"" + tutorial.skipButton.getText() + "\"");
            tutorial.skipButton.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are not printed, and newlines become spaces so each text stays on one output
        // line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private void printToasts() {
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            View view = toasts.get(toastsShown).getView();
            // A toast with a custom view is read from its textView_toast; otherwise ShadowToast's
            // text of the latest toast is printed.
            TextView text = view == null ? null : view.findViewById(R.id.textView_toast);
            System.out.println("   toast: " + (text != null ? text.getText() : ShadowToast.getTextOfLatestToast()));
        }
    }
}
