/*
 * Turns notifications off before launch and expects startup to open OneSignal's
 * PermissionsActivity. It waits with the same 100 rounds of 100 ms used elsewhere, because the
 * request is started asynchronously.
 */
package com.jalnerio.crew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** OneSignal keeps the context of its first start, so this runs in a JVM of its own (reuseForks=false). */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    @Test
    public void startAsksForPermissionWhenNotificationsAreOff() throws Exception {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // This must be set before launch, since the permission check runs while the activity
        // starts.
        shadowOf(manager).setNotificationsEnabled(false);
        LaunchTest.launch();
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the queued intent and returns null while none has
            // been started.
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(100);
        }
        assertNotNull(started);
        // An intent without an explicit component would make getComponent() null and fail here.
        assertEquals("com.onesignal.core.activities.PermissionsActivity", started.getComponent().getClassName());
    }
}
