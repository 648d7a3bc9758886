/*
 * Hosts a Capacitor web app and connects it to OneSignal push notifications. onCreate creates
 * notification channels, starts OneSignal, and turns the back button into "send to background".
 * Each onStart exposes a JavaScript interface at once. It then queues delayed tasks on a
 * main-thread handler: some move the WebView off an old host, others read a user id from the page.
 * Both the page-read path and the JavaScript callback share the userIdSet flag, so the first id to
 * arrive is the only one passed to OneSignal.login.
 */
package com.jalnerio.crew;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.concurrent.atomic.AtomicBoolean;

import androidx.activity.OnBackPressedCallback;
import androidx.core.splashscreen.SplashScreen;

import com.getcapacitor.BridgeActivity;
import com.onesignal.Continue;
import com.onesignal.OneSignal;
import com.onesignal.notifications.INotificationWillDisplayEvent;

public class MainActivity extends BridgeActivity {

    private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";
    private static final String APP_URL = "https://app.example";
    /**
     * Matched by substring, so any URL containing this text anywhere triggers the redirect.
     */
    private static final String OLD_HOST = "legacy.example";
    /**
     * Bound to the main looper so every delayed task runs on the UI thread, where WebView calls
     * must happen.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Shared between the evaluateJavascript callback on the UI thread and the bridge on the
     * JavaBridge thread; whichever flips it first performs the only login for this activity
     * instance.
     */
    private AtomicBoolean userIdSet = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The splash library requires this call before super.onCreate.
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);

        // Runs before OneSignal is initialised, so the channels already exist when it starts.
        createNotificationChannel();

        // OneSignal Initialisierung
        OneSignal.initWithContext(this, ONESIGNAL_APP_ID);
        OneSignal.getNotifications().addForegroundLifecycleListener(
            (INotificationWillDisplayEvent event) -> {
                // Calling display() makes notifications appear even while the app is in the
                // foreground.
                event.getNotification().display();
            }
        );
        // Continue.none() discards the permission result, so nothing here depends on whether the
        // user grants it.
        OneSignal.getNotifications().requestPermission(true, Continue.none());

        // Android Back-Button: App in den Hintergrund schicken
        getOnBackPressedDispatcher().addCallback(
            this,
            new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    // The task is only moved behind others, not finished, so the WebView and its
                    // page survive.
                    moveTaskToBack(true);
                }
            }
        );
    }

    @Override
    public void onStart() {
        super.onStart();
        // Bridge einrichten, at once: an interface added after the page has loaded stays hidden
        // from it until the next reload.
        setupBridge();
        // Alte Domain umleiten
        handler.postDelayed(this::redirectOldDomainIfNeeded, 500);
        // Two tries, because the URL may not yet reflect the page's navigation at the first one.
        handler.postDelayed(this::redirectOldDomainIfNeeded, 1500);
        // User ID mehrfach pruefen
        handler.postDelayed(this::checkUserId, 2000);
        handler.postDelayed(this::checkUserId, 5000);
        // Retried at 2, 5 and 10 seconds because the page may set its id late. These tasks are
        // queued again on every onStart, but once the flag is set they return immediately.
        handler.postDelayed(this::checkUserId, 10000);
    }

    @Override
    public void onDestroy() {
        // Drops the pending tasks so they neither keep this activity alive nor run on its WebView.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Bridge zwischen Web (JavaScript) und native OneSignal SDK
     */
    private void setupBridge() {
        try {
            WebView webView = getBridge().getWebView();
            if (webView != null) {
                // Pages reach this object as window.NOAFBridge.
                webView.addJavascriptInterface(new OneSignalBridge(), "NOAFBridge");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkUserId() {
        if (userIdSet.get()) return;

        try {
            WebView webView = getBridge().getWebView();
            if (webView != null) {
                String js = "window.NOAF_USER_ID || ''";
                webView.evaluateJavascript(js, value -> {
                    // evaluateJavascript returns a JSON-encoded result. An unset id gives "\"\""
                    // and a null gives "null", while an id u42 arrives as "\"u42\"".
                    if (value != null && !value.equals("\"\"") && !value.equals("null") && !value.equals("''")) {
                        // Strips every double quote, so "\"u42\"" becomes u42.
                        String userId = value.replace("\"", "");
                        // The compare-and-set guards against the bridge logging in concurrently
                        // with a different id.
                        if (!userId.isEmpty() && userIdSet.compareAndSet(false, true)) {
                            OneSignal.login(userId);
                            OneSignal.getUser().addTag("user_id", userId);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Alte Domain auf die aktuelle App-URL umleiten
     */
    private void redirectOldDomainIfNeeded() {
        try {
            WebView webView = getBridge().getWebView();
            if (webView == null) return;
            String currentUrl = webView.getUrl();
            if (currentUrl != null && currentUrl.contains(OLD_HOST)) {
                // Clears the old host's pages from history before the new URL loads.
                webView.clearHistory();
                webView.loadUrl(APP_URL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createNotificationChannel() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Points at the raw resource named notification inside this app's package.
                Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/raw/notification");
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                if (notificationManager != null) {
                    // The three channels differ only in id, name and description. Android keeps
                    // the sound and importance of a channel that already exists, so changes here
                    // reach only fresh installs or new channel ids.
                    NotificationChannel channel1 = new NotificationChannel(
                        "noaf_notifications",
                        "NOAF Benachrichtigungen",
                        NotificationManager.IMPORTANCE_HIGH
                    );
                    channel1.setDescription("Benachrichtigungen von NOAF Crew");
                    channel1.setSound(soundUri, audioAttributes);
                    channel1.enableVibration(true);
                    channel1.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    channel1.setShowBadge(true);
                    notificationManager.createNotificationChannel(channel1);

                    NotificationChannel channel2 = new NotificationChannel(
                        "fcm_fallback_notification_channel",
                        "NOAF",
                        NotificationManager.IMPORTANCE_HIGH
                    );
                    channel2.setDescription("NOAF Benachrichtigungen");
                    channel2.setSound(soundUri, audioAttributes);
                    channel2.enableVibration(true);
                    channel2.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    channel2.setShowBadge(true);
                    notificationManager.createNotificationChannel(channel2);

                    NotificationChannel channel3 = new NotificationChannel(
                        "os_notification_channel",
                        "NOAF",
                        NotificationManager.IMPORTANCE_HIGH
                    );
                    channel3.setDescription("NOAF Benachrichtigungen");
                    channel3.setSound(soundUri, audioAttributes);
                    channel3.enableVibration(true);
                    channel3.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    channel3.setShowBadge(true);
                    notificationManager.createNotificationChannel(channel3);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * JavaScript Interface - wird von der Web-App aufgerufen
     */
    public class OneSignalBridge {
        /**
         * Called from the JavaBridge thread, not the UI thread, so userIdSet is checked and set in
         * one atomic step.
         */
        @JavascriptInterface
        public void setUserId(String userId) {
            // Null or empty ids are rejected. After the first accepted id, from either path, later
            // calls do nothing.
            if (userId != null && !userId.isEmpty() && userIdSet.compareAndSet(false, true)) {
                OneSignal.login(userId);
                OneSignal.getUser().addTag("user_id", userId);
            }
        }
    }
}
