/*
 * Checks notification setup after a launch. The first test requires three channels, each with its
 * expected name and description, high importance, vibration, badges, public lockscreen visibility
 * and the bundled sound, and also requires that sound resource to be readable. The second test
 * hands an FCM receive intent straight to OneSignal's receiver and polls until a notification is
 * posted. It then checks the notification's text and the sound of the channel it used.
 */
package com.jalnerio.crew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.onesignal.notifications.receivers.FCMBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * Resource URI for res/raw/notification in the app's own package; every channel must carry
     * exactly this value.
     */
    private static final Uri SOUND = Uri.parse("android.resource://com.jalnerio.crew/raw/notification");

    @Test
    public void launchCreatesTheChannelsWithTheBundledSound() throws Exception {
        MainActivity activity = LaunchTest.launch();
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        // Each row holds a channel id, its expected name and its expected description.
        String[][] channels = {
            {"noaf_notifications", "NOAF Benachrichtigungen", "Benachrichtigungen von NOAF Crew"},
            {"fcm_fallback_notification_channel", "NOAF", "NOAF Benachrichtigungen"},
            {"os_notification_channel", "NOAF", "NOAF Benachrichtigungen"}};
        for (String[] expected : channels) {
            // A missing channel yields null here, so the next line fails with a
            // NullPointerException rather than an assertion message.
            NotificationChannel channel = manager.getNotificationChannel(expected[0]);
            assertEquals(expected[1], channel.getName());
            assertEquals(expected[2], channel.getDescription());
            assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
            assertTrue(channel.shouldVibrate() && channel.canShowBadge());
            assertEquals(Notification.VISIBILITY_PUBLIC, channel.getLockscreenVisibility());
            assertEquals(SOUND, channel.getSound());
        }
        // openInputStream throws if the raw resource is missing, and read() returns -1 on an empty
        // stream, so this proves the file has at least one byte.
        assertTrue(activity.getContentResolver().openInputStream(SOUND).read() >= 0);
    }

    @Test
    public void pushInTheForegroundIsShown() throws Exception {
        MainActivity activity = LaunchTest.launch();
        // The extras follow the shape the receiver reads: a JSON custom payload, the body text as
        // alert, and a title.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
            .putExtra("custom", "{\"i\":\"6f3b2a1c-0d4e-4f5a-9b8c-7d6e5f4a3b2c\"}")
            .putExtra("alert", "Schicht getauscht")
            .putExtra("title", "Crew");
        // Calling onReceive directly skips broadcast delivery; the receiver's work finishes
        // asynchronously.
        new FCMBroadcastReceiver().onReceive(activity, push);
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        // Polls for up to 100 rounds of 100 ms, about ten seconds, and drains the main looper each
        // round. It stops as soon as a notification is posted.
        for (int i = 0; i < 100 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // If nothing was posted in time, get(0) throws and the test fails.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Schicht getauscht", shadowOf(shown).getContentText());
        // The sound is checked on the channel the notification names, since that channel supplies
        // it.
        assertEquals(SOUND, manager.getNotificationChannel(shown.getChannelId()).getSound());
    }
}
