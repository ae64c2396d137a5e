/*
 * Under Robolectric, checks that the manifest's launch intent names NUIMainActivity. It also
 * checks that the activity sets up with its main_container view and that
 * CrashApplication.getContext returns the same application context.
 */
package com.elneren.shixipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.elneren.shixipc.activity.NUIMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherStartsFromManifestAndShowsItsLayout() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.elneren.shixipc");
        assertEquals(NUIMainActivity.class.getName(), launch.getComponent().getClassName());
        // setup drives the activity through create, start and resume, so its layout is inflated
        // before the view lookup.
        Activity activity = Robolectric.buildActivity(NUIMainActivity.class, launch).setup().get();
        assertNotNull(activity.findViewById(R.id.main_container));
        assertEquals(activity.getApplicationContext(), CrashApplication.getContext());
    }
}
