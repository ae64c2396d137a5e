/*
 * Builds an Intent from system properties and starts the activity through Robolectric's setup
 * lifecycle. It then sends the camera broadcasts and lets the main looper run for the wait time.
 * Finally it prints the visible view tree, the latest showing dialog, the latest toast and the
 * next started activity to standard output.
 */
package com.elneren.shixipc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The README's start: opens a screen in the host (the launcher from the manifest, or
 * -Dscreen=class with -Dextra.NAME=value / int:value extras) on a phone-sized screen, adds the
 * cameras of -Dcamera=DID[,DID...] as the app's own broadcast does, and prints what it shows.
 * Not part of the test run: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        standin.StandIns.start();
        // Frames follow the clock: a screen with an endless animation (the add menu's scan waves)
        // would otherwise never let the looper go idle.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // An empty value selects the launcher activity from the manifest.
        String screen = System.getProperty("screen", "");
        Intent intent;
        if (screen.isEmpty()) {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        } else {
            // A leading dot is prefixed with the package. For example, ".activity.NUIMainActivity"
            // becomes "com.elneren.shixipc.activity.NUIMainActivity".
            intent = new Intent(RuntimeEnvironment.getApplication(),
                    Class.forName(screen.startsWith(".") ? "com.elneren.shixipc" + screen : screen));
        }
        // The extra's key is the property name after the 6-character "extra." prefix. So
        // -Dextra.mode=int:2 puts Integer 2 under "mode", and any other value goes in as a String;
        // a non-number after "int:" throws NumberFormatException.
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("extra.")) {
                String v = System.getProperty(name);
                if (v.startsWith("int:")) {
                    intent.putExtra(name.substring(6), Integer.parseInt(v.substring(4)));
                } else {
                    intent.putExtra(name.substring(6), v);
                }
            }
        }
        // asSubclass throws ClassCastException when the named class is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Splitting an empty property gives one empty string, which the trim check skips. "A, B"
        // sends two broadcasts, for "A" and "B".
        for (String did : System.getProperty("camera", "").split(",")) {
            if (!did.trim().isEmpty()) {
                // setPackage keeps the broadcast inside the app's own package.
                activity.sendBroadcast(new Intent("object.newui.client.camerainforeceiver")
                        .setPackage(activity.getPackageName()).putExtra("cameraid", did.trim())
                        .putExtra("camera_name", "Camera").putExtra("camera_user", "admin")
                        .putExtra("camera_pwd", "6666"));
            }
        }
        // The wait property is in milliseconds, 2000 by default.
        long until = System.currentTimeMillis() + Long.getLong("wait", 2000);
        // A do-while, so the looper runs at least once even with wait set to 0.
        do {
            // The looper's clock moves with real time, so delayed work and frames run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        } while (System.currentTimeMillis() < until);
        System.out.println("=== " + cls.getName() + (activity.isFinishing() ? " (finished)" : ""));
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
        // Only the most recent dialog is checked, and it is printed only while it is still
        // showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("=== dialog");
            print(dialog.getWindow().getDecorView(), "");
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("=== toast: " + ShadowToast.getTextOfLatestToast());
        }
        // peek does not remove the intent; it only reports the next activity the screen started.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null) {
            System.out.println("=== started: " + next);
        }
    }

    /**
     * Prints one line per visible view, recursing into children. An invisible or gone view is
     * skipped together with its whole subtree.
     */
    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder sb = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            // Ids not defined in resources, such as generated ids, make getResourceEntryName
            // throw. Such views are printed with their class name only.
            try {
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Exception ignored) {
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Each level of children is indented two spaces more than its parent.
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
