/*
 * Object exposed to page scripts; its methods run on a WebView background thread, not the main
 * thread.
 */
package app.webview;

import android.webkit.JavascriptInterface;

import androidx.appcompat.app.AppCompatActivity;

import my.com.ralrevan.survey.SYSTEM_Global;

/**
 * Added to the web pages as "Android".
 */
public class JsBridge {

    public AppCompatActivity activity;

    public JsBridge(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Keeps the page's menu list, which the drawer shows on its next load.
     */
    @JavascriptInterface
    public void getJsonMenuList(String menuList) {
        // saveString takes the value first and the key second.
        SYSTEM_Global.saveString(menuList, "menu_list");
    }
}
