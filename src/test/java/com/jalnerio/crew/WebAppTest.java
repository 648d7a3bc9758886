/*
 * Exercises the two ways the web app hands a user id to OneSignal. One is direct, through the
 * JavaScript interface registered as NOAFBridge. The other is a timed poll that evaluates a script
 * in the WebView and reads the result in a callback. Time is moved on the paused main looper
 * instead of waiting, so poll delays are deterministic. Further tests cover back press and the
 * redirect of the legacy domain to the app address.
 */
package com.jalnerio.crew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.onesignal.OneSignal;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebAppTest {

    private static void advance(long millis) {
        // Runs every main-looper task due within the given span, advancing the shadow clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static MainActivity.OneSignalBridge bridge(ShadowWebView webView) {
        // Returns the object registered under that name with addJavascriptInterface.
        return (MainActivity.OneSignalBridge) webView.getJavascriptInterface("NOAFBridge");
    }

    /**
     * A user counts as set only when both the external id and the user_id tag hold the id.
     */
    private static void assertUser(String id) {
        assertEquals(id, OneSignal.getUser().getExternalId());
        assertEquals(id, OneSignal.getUser().getTags().get("user_id"));
    }

    @Test
    public void webAppSetsTheUserThroughTheBridge() {
        ShadowWebView webView = shadowOf(LaunchTest.launch().getBridge().getWebView());
        // no time has passed: the bridge is in place before the first page loads
        bridge(webView).setUserId("user-42");
        assertUser("user-42");
    }

    @Test
    public void pollingReadsTheUserFromTheWebApp() {
        ShadowWebView webView = shadowOf(LaunchTest.launch().getBridge().getWebView());
        // Two seconds are enough for the first poll to evaluate its script.
        advance(2000);
        assertEquals("window.NOAF_USER_ID || ''", webView.getLastEvaluatedJavascript());
        // evaluateJavascript delivers results JSON-encoded, so a string result arrives wrapped in
        // quotes.
        webView.getLastEvaluatedJavascriptCallback().onReceiveValue("\"web-7\"");
        assertUser("web-7");
    }

    @Test
    public void emptyIdsAreIgnoredAndOnlyTheFirstIdCounts() {
        ShadowWebView webView = shadowOf(LaunchTest.launch().getBridge().getWebView());
        // Saved so the test can show that ignored inputs leave the external id unchanged.
        String before = OneSignal.getUser().getExternalId();
        advance(2000);
        // Null and empty ids through the bridge, and empty, null-literal or null poll results,
        // must all be ignored.
        bridge(webView).setUserId(null);
        bridge(webView).setUserId("");
        ValueCallback<String> first = webView.getLastEvaluatedJavascriptCallback();
        first.onReceiveValue("\"\"");
        first.onReceiveValue("null");
        first.onReceiveValue(null);
        assertEquals(before, OneSignal.getUser().getExternalId());
        // Three seconds later a new poll has run with a fresh callback, so ignored results keep
        // polling alive.
        advance(3000);
        ValueCallback<String> second = webView.getLastEvaluatedJavascriptCallback();
        assertNotSame(first, second);
        second.onReceiveValue("\"first\"");
        // A later id through the bridge must not replace the one already taken from the poll.
        bridge(webView).setUserId("second");
        assertUser("first");
        advance(5000);
        // Five more seconds bring no new evaluation, so polling stops once an id is set.
        assertSame(second, webView.getLastEvaluatedJavascriptCallback());
    }

    @Test
    public void backMovesTheAppToTheBackground() {
        MainActivity activity = LaunchTest.launch();
        activity.onBackPressed();
        // Back moves the task to the background without finishing the activity.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void onlyTheOldDomainIsSentToTheAppAddress() {
        WebView webView = LaunchTest.launch().getBridge().getWebView();
        // A page on another domain loads as requested and leaves the history intact.
        webView.loadUrl("https://other.example/page");
        advance(500);
        assertEquals("https://other.example/page", webView.getUrl());
        assertFalse(shadowOf(webView).wasClearHistoryCalled());
        // Loading the legacy domain must end, within a second, on the app address with the history
        // cleared.
        webView.loadUrl("https://legacy.example/crew");
        advance(1000);
        assertTrue(shadowOf(webView).wasClearHistoryCalled());
        assertEquals("https://app.example", webView.getUrl());
    }
}
