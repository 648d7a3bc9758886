// Stand-in: Robolectric's device has no WebView package installed, which Capacitor's Bridge checks
// for. This WebView shadow reports one, a current Android System WebView.
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowInstalledWebView extends ShadowWebView {

    @Implementation
    protected static PackageInfo getCurrentWebViewPackage() {
        // This is a fixed package, whereas Android reports the installed provider.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.webview";
        info.versionName = "131.0.0.0";
        return info;
    }
}
