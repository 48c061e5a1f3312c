/*
 * Sends links a WebView should not open itself to the activity and to other apps. It keeps http
 * and https links in the WebView.
 */
package app.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class AppWebViewClient extends WebViewClient {

    public AppCompatActivity activity;

    public AppWebViewClient(AppCompatActivity activity) {
        this.activity = activity;
    }

    public interface UrlSchemeListener {
        void onScheme(String url);
    }

    /**
     * http and https links are left to the WebView (false). Any other scheme (tel:, mailto:,
     * intent: ...) is told to the activity when it listens and handed to the phone (true).
     */
    public boolean handleSpecialScheme(Uri uri) {
        // A URI with no scheme yields null here, which becomes "null" and so takes the non-web
        // path.
        String scheme = "" + uri.getScheme();
        if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
            return false;
        }
        // The activity is told first, even when no app can then take the link.
        if (activity instanceof UrlSchemeListener) {
            ((UrlSchemeListener) activity).onScheme(uri.toString());
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            // no app takes it
        }
        // Returns true even when no app took the link, so the WebView never loads it.
        return true;
    }
}
