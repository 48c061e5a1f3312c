/*
 * Runs PAGE_Home and PAGE_Webview under Robolectric with every WebView shadowed by PostShadow,
 * which records postUrl calls instead of loading anything. The tests check how the app's web pages
 * sign in and refresh, take a menu from the page's script bridge, hand other URL schemes to the
 * phone, pick files and start downloads. setUp signs in through Harness, starts the test server
 * and stores a password holding an ampersand and a space, so the form encoding of the posted login
 * can be checked. Each test then works on the WebPageFragment that home puts in main_content_area.
 */
package my.com.ralrevan.survey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.drawer.DrawerMenuFragment;
import app.drawer.MenuAdapter;
import app.drawer.WebPageFragment;
import app.webview.JsBridge;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPagesTest.PostShadow.class)
public class WebPagesTest {
    /**
     * These are the three permissions that the file chooser and downloads are expected to need, in
     * the exact order the permission request is asserted.
     */
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /** Robolectric's WebView loads nothing: this one keeps what is posted to it. */
    @Implements(WebView.class)
    public static class PostShadow extends ShadowWebView {
        /**
         * Only the last URL posted is kept, while posts keeps every body in order; that list is
         * how the refresh check tells a second post from the first.
         */
        String url;
        List<String> posts = new ArrayList<>();

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            this.url = url;
            // new String uses the platform charset; the bodies checked here are URL-encoded ASCII,
            // so the charset does not change them.
            posts.add(new String(postData));
        }
    }

    String server;
    PAGE_Home home;
    WebPageFragment page;
    PostShadow web;

    @Before
    public void setUp() throws Exception {
        Harness.signIn();
        server = Harness.startServer();
        // The password "p&ss word" needs both kinds of form escaping: & becomes %26 and the space
        // becomes +, giving the p%26ss+word that assertPostedLogin expects.
        SYSTEM_Global.saveString("surveyor", "usr_name");
        SYSTEM_Global.saveString("p&ss word", "usr_password");
        home = Robolectric.setupActivity(PAGE_Home.class);
        Harness.idle();
        page = (WebPageFragment) home.getSupportFragmentManager().findFragmentById(R.id.main_content_area);
        // Shadow.extract returns a PostShadow because the class-level Config installs that shadow
        // for every WebView.
        web = Shadow.extract(page.webView);
    }

    /**
     * Shared by the home and webview tests. The first post must go to url and begin with the user
     * id and the encoded password, with the app field further on. A click on the refresh menu item
     * must then post a second body equal to the first, so a refresh sends the login again.
     */
    void assertPostedLogin(PostShadow web, String url, Activity activity) {
        assertEquals(url, web.url);
        assertTrue(web.posts.get(0).startsWith("__MOONLIGHT_USER_ID__=surveyor&__MOONLIGHT_PASSWORD__=p%26ss+word&"));
        assertTrue(web.posts.get(0).contains("&__MOONLIGHT_APP__=Survey&"));
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertEquals(2, web.posts.size());
        assertEquals(web.posts.get(0), web.posts.get(1));
    }

    @Test
    public void homePagePostsTheLoginAndRefreshPostsAgain() {
        assertPostedLogin(web, server + "/example", home);
    }

    @Test
    public void webviewPagePostsTheLoginToItsUrl() {
        PAGE_Webview view = Robolectric.buildActivity(PAGE_Webview.class,
                new Intent().putExtra("paramURL", server + "/surveys")).setup().get();
        assertPostedLogin(Shadow.extract(view.webView), server + "/surveys", view);
        // The webview page must also keep both file-URL access settings off.
        assertFalse(view.webView.getSettings().getAllowUniversalAccessFromFileURLs());
        assertFalse(view.webView.getSettings().getAllowFileAccessFromFileURLs());
    }

    @Test
    public void bridgeStoresTheMenuThatTheDrawerShowsWhenOpened() {
        ((JsBridge) web.getJavascriptInterface("Android"))
                .getJsonMenuList("[{\"id\":\"400\",\"label\":\"Maps\",\"URL\":\"" + server + "/maps\",\"access\":true}]");
        // The menu was handed to getJsonMenuList above through the object the WebView exposes to
        // scripts as Android, and it is checked only once the drawer opens; passing false opens
        // the drawer without animation, and idle lets the menu fragment fill its list.
        home.drawerLayout.openDrawer(Gravity.START, false);
        Harness.idle();
        DrawerMenuFragment menu = (DrawerMenuFragment) home.getSupportFragmentManager().findFragmentByTag("menu");
        // The Maps entry sits at index 1 and the list has 5 rows, so the adapter adds four rows of
        // its own, one of them ahead of Maps.
        assertEquals("Maps", ((MenuAdapter) menu.adapter).items.get(1).values.get("title"));
        assertEquals(5, menu.adapter.getItemCount());
    }

    @Test
    public void otherSchemesAreHandedToThePhone() {
        WebViewClient client = web.getWebViewClient();
        // A false result leaves loading to the WebView, as for the server's own pages; true means
        // the app took the link, here by starting an ACTION_VIEW intent for the tel: URI.
        assertFalse(client.shouldOverrideUrlLoading(page.webView, server + "/next"));
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "tel:0312345678"));
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("tel:0312345678", opened.getDataString());
    }

    @Test
    public void fileChooserWithPermissionsReturnsThePickedImage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Uri[][] picked = new Uri[1][];
        assertTrue(web.getWebChromeClient().onShowFileChooser(page.webView, uris -> picked[0] = uris, null));
        ShadowActivity.IntentForResult chooser = shadowOf(home).getNextStartedActivityForResult();
        // Only the low 16 bits are compared because a request started from a fragment carries the
        // fragment's index in the upper bits; 10000 is the chooser's own request code.
        assertEquals(10000, chooser.requestCode & 0xffff);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());

        // receiveResult sends the chosen image back through onActivityResult, which must pass it
        // to the callback given to onShowFileChooser, so picked[0] ends up holding exactly that
        // one URI.
        shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://images/1")));
        assertArrayEquals(new Uri[]{Uri.parse("content://images/1")}, picked[0]);
    }

    @Test
    public void fileChooserWithoutPermissionsAsksAndADenialExplains() {
        // With no permissions granted, onShowFileChooser returns false and, instead of opening a
        // chooser, requests all three permissions with request code 100.
        assertFalse(web.getWebChromeClient().onShowFileChooser(page.webView, uris -> { }, null));
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);

        int denied = PackageManager.PERMISSION_DENIED;
        // When all three permissions are denied, home must explain with the
        // PERMISSION_REQUEST_STORAGE text shown as a toast.
        home.onRequestPermissionsResult(100, PERMISSIONS, new int[]{denied, denied, denied});
        assertEquals(home.getString(R.string.PERMISSION_REQUEST_STORAGE), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadWithPermissionsIsEnqueued() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        web.getDownloadListener().onDownloadStart(server + "/files/report.pdf", "agent",
                "attachment; filename=report.pdf", "application/pdf", 10);
        // Exactly one request must reach DownloadManager for the one download; the last argument,
        // 10, is the content length given to onDownloadStart.
        assertEquals(1, shadowOf(home.getSystemService(DownloadManager.class)).getRequestCount());
    }
}
