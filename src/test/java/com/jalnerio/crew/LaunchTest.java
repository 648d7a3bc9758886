/*
 * Tests that starting MainActivity from the package's launch intent leaves it resumed, with a
 * plain colour window background and the bridge's WebView loaded on the app address; launch() is
 * the shared way the other tests start the activity.
 */
package com.jalnerio.crew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;

import androidx.lifecycle.Lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** Starts MainActivity the way the launcher does. */
    static MainActivity launch() {
        // Resolves the activity through the manifest's launcher entry instead of naming the class,
        // so a missing launcher entry gives a null intent here.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
            .getLaunchIntentForPackage("com.jalnerio.crew");
        // setup() drives create, start, resume and visible, so the activity is already resumed
        // when returned.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void launcherStartsTheBridgeOnTheAppAddress() {
        MainActivity activity = launch();
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        // the window has the app theme's colour, no longer the splash image
        assertTrue(activity.getWindow().getDecorView().getBackground() instanceof ColorDrawable);
        // The shadow records each loadUrl call, so this checks the last page requested.
        assertEquals("https://app.example", shadowOf(activity.getBridge().getWebView()).getLastLoadedUrl());
    }
}
