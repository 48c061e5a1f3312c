/*
 * Hosts a WebView that starts by posting the stored login parameters to a URL from the intent,
 * with a loading dialog while pages load. setupWebView inflates the layout into the base
 * activity's content area and attaches the settings, a JavaScript bridge, a download listener, a
 * page client and a chrome client. The chrome client's file chooser stores the page's callback in
 * filePathCallback, and onActivityResult later hands the chosen files to it and clears it.
 * loadingDialog is shared: onPageStarted creates it when null, and whichever handler dismisses it
 * on page finish or download sets it back to null.
 */
package my.com.ralrevan.survey;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.drawer.BaseDrawerActivity;
import app.drawer.UserSession;
import app.dialog.LoadingDialogFragment;
import app.permission.Permissions;
import app.prefs.ExtraReader;
import app.webview.AppWebChromeClient;
import app.webview.AppWebViewClient;
import app.webview.JsBridge;

import my.com.ralrevan.survey.lib.views.ObservableWebView;

import org.apache.http.util.EncodingUtils;

public class PAGE_Webview extends BaseDrawerActivity implements View.OnTouchListener, android.os.Handler.Callback, AppWebViewClient.UrlSchemeListener {

    /**
     * currentUrl is set by onPageFinished; url is what is posted on create and on reload, and
     * onScheme can replace it. redirected turns true on any client-handled navigation after the
     * first.
     */
    public String currentUrl, url, pageTitle;
    public boolean redirected;
    public ValueCallback<Uri> uploadCallback;
    /**
     * Holds the pending request from onShowFileChooser until a result arrives in onActivityResult.
     */
    public ValueCallback<Uri[]> filePathCallback;
    public LoadingDialogFragment loadingDialog;

    /**
     * Uses this activity as its callback, so the messages sent by onTouch are handled in
     * handleMessage on the main thread.
     */
    public final Handler touchHandler = new Handler(this);

    public ObservableWebView webView;


    public ExtraReader extraReader = new ExtraReader();

    /**
     * Cleared by the first navigation that reaches shouldOverrideUrlLoading and is not a special
     * scheme.
     */
    public boolean firstNavigation = true;
    public PAGE_Webview() {
        this.mode = DrawerMode.DEFAULT;
    }

    @Override
    public void onScheme(String intentUri) {
        // Only stores the address; it is loaded by the next reloadPage.
        this.url = intentUri;
    }


    @Override
    public boolean handleMessage(Message msg) {
        // Message 1 is sent 500 ms after a touch down on the web view and shows a toast; message 2
        // cancels a pending message 1. Other codes return false so the Handler's own handleMessage
        // runs.
        switch (msg.what) {
            case 2:
                touchHandler.removeMessages(1);
                return true;
            case 1:
                Toast.makeText(this, "WebView clicked", Toast.LENGTH_SHORT).show();
                return true;
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10000 && this.filePathCallback != null) {
            String dataString = null;
            Uri[] results = null;
            ClipData clipData = null;
            if (resultCode == RESULT_OK && data != null) {
                dataString = data.getDataString();
                clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }

            // Each request gets exactly one reply, even null; clearing the field stops a later
            // result from answering it again.
            this.filePathCallback.onReceiveValue(results);
            this.filePathCallback = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10000) {
            // With neither callback set there is no chooser waiting, so the result is dropped.
            if (this.uploadCallback == null && filePathCallback == null) {
                return;
            }

            Uri result = null;

            // result is used only by the uploadCallback branch; when filePathCallback is set,
            // handleFileChooserResult reads the intent itself.
            if (data != null && resultCode == RESULT_OK) {
                result = data.getData();
            }

            if (filePathCallback != null) {
                handleFileChooserResult(requestCode, resultCode, data);
            } else if (this.uploadCallback != null) {
                this.uploadCallback.onReceiveValue(result);
                this.uploadCallback = null;
            }
        }
    }


    /* Page Event */
    // Handle Back Button
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        this.pageTitle = extraReader.getExtraString(getIntent(), "paramPageTitle", "");
        // url falls back to an empty string when the extra is missing.
        this.url = extraReader.getExtraString(getIntent(), "paramURL", "");

        this.pageTitle = "" + getString(R.string.app_name);

        // setupWebView runs after super.onCreate because it inflates into contentArea and changes
        // toolbar from the base activity.
        super.onCreate(savedInstanceState);
        setupWebView();

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return true;
    }

    public void onDestroy() {
        super.onDestroy();
        try {
            // The dialog may be null or already gone; any exception from dismiss is ignored during
            // teardown.
            this.loadingDialog.dismiss();
        } catch (Exception e) {

        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            // The refresh item posts the login parameters to url again rather than reloading
            // currentUrl.
            reloadPage();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onPause() {
        super.onPause();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 100, a missing grant among the first three results shows a toast; when
        // the system will no longer show a rationale, the app settings screen is opened so the
        // user can grant them there.
        if (requestCode == 100 &&
                (grantResults.length <= 0
                        || (grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED || grantResults[2] != PackageManager.PERMISSION_GRANTED))) {
            Toast.makeText(this, getString(R.string.PERMISSION_REQUEST_STORAGE), Toast.LENGTH_LONG).show();

            if (!Permissions.shouldShowRationale(this)) {
                Permissions.openAppSettings(this);
            }
        }
    }

    public void onResume() {
        super.onResume();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if( v.getId() == R.id.webView){
            if (action == MotionEvent.ACTION_DOWN) {
                touchHandler.sendEmptyMessageDelayed(1, 500);
            }
        }
        // Returns false so the touch still reaches the WebView; the delayed message 1 fires 500 ms
        // after ACTION_DOWN unless message 2 removes it.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /* Control behaviour */
    public final boolean openFileChooser() {
        // Camera, write and read storage must all be granted; otherwise they are requested and
        // false is returned, which onShowFileChooser passes on to the WebView.
        if (!Permissions.isCameraGranted(this) || !Permissions.isWriteStorageGranted(this) || !Permissions.isReadStorageGranted(this)) {
            Permissions.requestPermissions(this);
            return false;
        } else {
            Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentIntent.setType("image/*");
            Intent intent = Intent.createChooser(contentIntent, "Image Chooser");
            // 10000 matches the code checked in onActivityResult and handleFileChooserResult.
            startActivityForResult(intent, 10000);
            return true;
        }

    }

    /* Semua function disini */
    public void reloadPage() {
        /* Reload password */
        webView.postUrl(url, UserSession.buildLoginParams().getBytes());

        // postUrl only starts the load, so the refresh spinner is stopped at once rather than when
        // the page finishes.
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Assigned in setupWebView; reloadPage reads it, so it needs setupWebView to have run first.
     */
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Called once from onCreate; the final postUrl starts the first load only after every client
     * and listener is attached, so no page event arrives before they exist.
     */
    public final void setupWebView() {
        /* Page default */
        View pageLayout = ViewGroup.inflate(this, R.layout.page_default_webview, this.contentArea);

        /* Set page Title */
        this.setTitle("" + this.pageTitle);

        /* Set ToolBar Arrow to goBack function */
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_18dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        /* Set specific action for this page */
        this.webView = (ObservableWebView) pageLayout.findViewById(R.id.webView);

        // JavaScript and DOM storage are on, file access from file URLs is off, and LOAD_NO_CACHE
        // makes every load go to the network.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setAllowContentAccess(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setAllowFileAccess(true);
        this.webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        this.webView.getSettings().setAllowContentAccess(true);
        this.webView.getSettings().setAllowFileAccessFromFileURLs(false);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setAppCacheEnabled(false);
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Exposed to page scripts as window.Android; onPageFinished calls getJsonMenuList through
        // it.
        this.webView.addJavascriptInterface(new JsBridge(this), "Android");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed content modes exist only from Lollipop, hence the version check.
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.requestFocus(View.FOCUS_DOWN);

        this.swipeRefresh = (SwipeRefreshLayout) pageLayout.findViewById(R.id.swipeRefreshLayout);
        // The pull gesture is disabled, so the listener fires only if the layout is enabled again.
        this.swipeRefresh.setEnabled(false);
        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                PAGE_Webview.this.reloadPage();
            }
        });

        this.webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Closes and clears any loading dialog before the download is handed off.
                if (loadingDialog != null) {
                    try {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    } catch (Exception err) {
                    }
                }
                // Without all three permissions they are requested and this download is dropped;
                // the link must be tapped again.
                if (!Permissions.isCameraGranted(PAGE_Webview.this) || !Permissions.isWriteStorageGranted(PAGE_Webview.this) || !Permissions.isReadStorageGranted(PAGE_Webview.this)) {
                    Permissions.requestPermissions(PAGE_Webview.this);
                    return;
                }

                DownloadManager.Request request;
                DownloadManager manager;
                request = new DownloadManager.Request(Uri.parse(url));
                request.setMimeType(mimetype);
                // The page's cookies and user agent are copied into the request so the download
                // runs in the same session as the page.
                String cookies = CookieManager.getInstance().getCookie(url);
                request.addRequestHeader("cookie", cookies);
                request.addRequestHeader("User-Agent", userAgent);
                request.setDescription(getString(R.string.SYSTEM_DOWNLOADING));
                // The same guessed file name serves as the notification title and as the file name
                // in the public Downloads folder.
                request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));
                manager = (DownloadManager) getSystemService( DOWNLOAD_SERVICE);
                manager.enqueue(request);
                return;
            }
        });

        this.webView.setWebViewClient(new AppWebViewClient(this){
            public void onPageFinished(WebView view, String url) {
                PAGE_Webview.this.currentUrl = url;
                // The script call runs only on the finish that closes a dialog, after the field is
                // already null.
                if (PAGE_Webview.this.loadingDialog != null) {
                    try {
                        PAGE_Webview.this.loadingDialog.dismiss();
                        PAGE_Webview.this.loadingDialog = null;
                        PAGE_Webview.this.webView.loadUrl("javascript:Android.getJsonMenuList(v_rec_list);");
                    } catch (Exception err) {
                    }
                }
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // One dialog covers a chain of starts: only a start with no dialog creates one,
                // and later starts before finish do nothing. show can throw after state is saved;
                // that is ignored and the field stays set.
                if (PAGE_Webview.this.loadingDialog == null) {
                    PAGE_Webview.this.loadingDialog = new LoadingDialogFragment();
                    PAGE_Webview.this.loadingDialog.setMessage(PAGE_Webview.this.getString(R.string.SYSTEM_LOADING));

                    try {
                        PAGE_Webview.this.loadingDialog.show(PAGE_Webview.this.getSupportFragmentManager(), "PROGRESS");
                    } catch (Exception ex) {
                    }
                }
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                try {
                    // The field is not cleared here; dismiss failures are only printed.
                    PAGE_Webview.this.loadingDialog.dismiss();
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Converts the request and error to the older arguments so both API levels share
                // one error path.
                this.onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }

            @TargetApi(Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                if (!handleSpecialScheme(uri)) {
                    if (!PAGE_Webview.this.firstNavigation) {
                        PAGE_Webview.this.redirected = true;
                    }
                    PAGE_Webview.this.firstNavigation = false;
                    return super.shouldOverrideUrlLoading(view, request);
                }
                return true;
            }

            // Pre-N overload with the same logic, parsing the string into a Uri first.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if(!handleSpecialScheme(uri)){
                    if (!PAGE_Webview.this.firstNavigation) { PAGE_Webview.this.redirected = true; }
                    PAGE_Webview.this.firstNavigation = false;
                    return super.shouldOverrideUrlLoading(view, url);
                }

                return true;
            }
        });

        this.webView.setWebChromeClient(new AppWebChromeClient(this){
            // Progress updates are ignored; the loading dialog follows page start and finish
            // instead.
            public void onProgressChanged(WebView view, int newProgress) {
            }

            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                PAGE_Webview.this.filePathCallback = filePathCallback;
                // A false result tells the WebView no chooser was opened.
                return PAGE_Webview.this.openFileChooser();
            }


        });

        // The first load posts the login parameters as UTF-8 bytes; reloadPage uses getBytes()
        // with the platform default charset instead.
        this.webView.postUrl(url, EncodingUtils.getBytes(UserSession.buildLoginParams(), "UTF-8"));
    }



}
