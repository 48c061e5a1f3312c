/*
 * WebChromeClient that keeps the activity it was made for and overrides no callbacks.
 */
package app.webview;

import android.webkit.WebChromeClient;

import androidx.appcompat.app.AppCompatActivity;

public class AppWebChromeClient extends WebChromeClient {

    public AppCompatActivity activity;

    public AppWebChromeClient(AppCompatActivity activity) {
        this.activity = activity;
    }
}
