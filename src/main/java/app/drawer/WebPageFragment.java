/*
 * Hosts a web view that loads its page by POSTing the stored login form body to the URL passed in
 * the fragment arguments. onCreateView reads the arguments and finds the views; onActivityCreated
 * then sets up the toolbar, which configures the web view and starts the first load, so the views
 * must exist before that callback. Page start and page finish show and dismiss one shared loading
 * dialog. Downloads are handed to the system DownloadManager, and file inputs open an image
 * chooser whose result returns through onActivityResult under request code 10000. The menu refresh
 * item posts the same login body again.
 */
package app.drawer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.dialog.LoadingDialogFragment;
import app.permission.Permissions;
import app.prefs.ExtraReader;
import app.webview.AppWebChromeClient;
import app.webview.AppWebViewClient;
import app.webview.AppWebViewClient.UrlSchemeListener;
import app.webview.JsBridge;
import my.com.ralrevan.survey.PAGE_Home.BackPressHandler;
import my.com.ralrevan.survey.R;
import my.com.ralrevan.survey.lib.views.ObservableWebView;

import org.apache.http.util.EncodingUtils;

public class WebPageFragment extends Fragment implements BackPressHandler, View.OnTouchListener, Handler.Callback, UrlSchemeListener {
    public Toolbar toolbar;
    public String url, title;
    public ObservableWebView webView;
    public DrawerLayout drawerLayout;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Single-file callback; onActivityResult delivers it once and then clears it.
     */
    public ValueCallback<Uri> uploadMessage;
    /**
     * Set by onShowFileChooser and cleared after a result is delivered, so each chooser request is
     * answered exactly once.
     */
    public ValueCallback<Uri[]> filePathCallback;

    /**
     * Messages go to handleMessage: what 1 shows a toast, and what 2 removes any pending what 1
     * messages.
     */
    public Handler handler = new Handler(this);

    /**
     * firstLoad marks the initial URL load; hasNavigated turns true on any later navigation that
     * the web view handles itself.
     */
    public boolean showBackArrow, hasNavigated, firstLoad = true;

    public LoadingDialogFragment progressDialog;

    public ExtraReader bundleReader = new ExtraReader();

    /**
     * Static entry point the chrome client uses to reach openImageChooser.
     */
    public static boolean tryOpenChooser(WebPageFragment fragment) {
        return fragment.openImageChooser();
    }

    /**
     * Ignores other request codes and returns when no callback is waiting. A multi-select ClipData
     * fills the array with every item's Uri, but a non-null data string then replaces that array
     * with a single Uri. A cancelled or empty result delivers null, which the page treats as no
     * file chosen.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != 10000) {
            return;
        }
        if (filePathCallback == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) results = new Uri[]{Uri.parse(dataString)};
            }
        }
        filePathCallback.onReceiveValue(results);
        filePathCallback = null;
    }

    @Override
    public void onScheme(String schemeUrl) {
        // Stores the URL reported through the scheme listener, so later reloads post to it.
        url = schemeUrl;
    }

    @Override
    public boolean handleBackPress() {
        return false;
    }


    /**
     * Opens the chooser only when camera, write-storage and read-storage permissions are all
     * granted; otherwise it asks for them and returns false, so no chooser appears on this
     * attempt.
     */
    public final boolean openImageChooser() {
        if (
                Permissions.isCameraGranted(getActivity()) && Permissions.isWriteStorageGranted(getActivity()) && Permissions.isReadStorageGranted(getActivity())
                ) {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "Image Chooser"), 10000);
            return true;
        }
        Permissions.requestPermissions(getActivity());
        return false;

    }


    public void reloadPage() {
        // Posts the login body to the current url again and stops the swipe spinner at once,
        // without waiting for the page to load.
        webView.postUrl(url, UserSession.buildLoginParams().getBytes());
        refreshLayout.setRefreshing(false);
    }


    /**
     * Takes the toolbar and drawer from the host activity's layout. With showBackArrow false, the
     * icon opens the drawer, unless UserSession.drawerDisabled is set, in which case the icon is
     * cleared and clicks do nothing. With showBackArrow true, the arrow passes the click to the
     * activity's back handling.
     */
    public final void setupToolbar() {
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

        drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer);

        // Concatenating with an empty string turns a null title into the text "null" rather than
        // throwing.
        getActivity().setTitle("" + title);

        if (!showBackArrow) {
            if (!UserSession.drawerDisabled) {
                toolbar.setNavigationIcon(R.drawable.ic_drawer);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        drawerLayout.openDrawer(Gravity.START);
                    }
                });
            } else {
                toolbar.setNavigationIcon(null);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_18dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    getActivity().onBackPressed();
                }
            });
        }
        // Web view setup and the first load run only after the toolbar is ready.
        setupWebView();
    }

    public final void setupWebView() {

        // JavaScript and DOM storage are enabled for the page scripts, while pages loaded from
        // file URLs cannot reach other file or web origins.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        // No cache is used, so every load goes to the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Exposes JsBridge to page scripts as the global object Android, which onPageFinished
        // calls later.
        webView.addJavascriptInterface(new JsBridge((AppCompatActivity) getActivity()), "Android");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.getSettings().setUseWideViewPort(true);
        webView.requestFocus(View.FOCUS_DOWN);
        // The swipe gesture is turned off, but the refresh listener stays attached.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadPage();
            }
        });
        // Dismisses any loading dialog first, because a download does not finish a page load. With
        // the permissions granted, the request carries the page's cookies and user agent, so the
        // server sees the same session. Without them, permissions are requested and this download
        // is not started.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (progressDialog != null) {
                    try {
                        progressDialog.dismiss();
                        progressDialog = null;
                    } catch (Exception e) {
                    }
                }
                if (Permissions.isCameraGranted(getActivity()) && Permissions.isWriteStorageGranted(getActivity()) && Permissions.isReadStorageGranted(getActivity())
                        ) {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.setMimeType(mimetype);
                    String cookies = CookieManager.getInstance().getCookie(url);
                    request.addRequestHeader("cookie", cookies);
                    request.addRequestHeader("User-Agent", userAgent);
                    request.setDescription(getString(R.string.SYSTEM_DOWNLOADING));
                    request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));
                    // A public Downloads destination is set only up to API 26; on later versions
                    // no destination is set here.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));
                    }
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                    dm.enqueue(request);
                } else {
                    Permissions.requestPermissions(getActivity());
                }
            }
        });
        webView.setWebViewClient(new AppWebViewClient((AppCompatActivity) getActivity()) {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The dialog also marks a single page load: the JavaScript call that asks the page
                // for its menu list runs only if the dialog from onPageStarted was still showing,
                // so it runs once per load.
                if (progressDialog != null) {
                    try {
                        progressDialog.dismiss();
                        progressDialog = null;
                        webView.loadUrl("javascript:Android.getJsonMenuList(v_rec_list);");

                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A dialog is shown only while the fragment is attached and none is already
                // showing, so redirects within one load do not stack dialogs.
                if (isAdded() && getActivity() != null) {
                    if (progressDialog == null) {
                        progressDialog = new LoadingDialogFragment();
                        progressDialog.setMessage(getString(R.string.SYSTEM_LOADING));
                        try {
                            progressDialog.show(getActivity().getSupportFragmentManager(), "PROGRESS");
                        } catch (Exception e) {
                        }
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any exception, including one from a null dialog, is caught and printed; the
                // reference is not cleared, so onPageFinished still sees the dialog afterwards.
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                // The newer error callback forwards to the older signature, so both share one
                // handler.
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                // A special scheme is consumed and the load is blocked. Any other URL passes to
                // the parent client: the first one only clears firstLoad, and each later one sets
                // hasNavigated.
                Uri url = request.getUrl();
                if (!handleSpecialScheme(url)) {
                    if (!firstLoad) {
                        hasNavigated = true;
                    }
                    firstLoad = false;
                    return super.shouldOverrideUrlLoading(view, request);
                }
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if (!handleSpecialScheme(uri)) {
                    if (!firstLoad) {
                        hasNavigated = true;
                    }
                    firstLoad = false;
                    return super.shouldOverrideUrlLoading(view, url);
                }
                return true;
            }
        });
        webView.setWebChromeClient(new AppWebChromeClient((AppCompatActivity) getActivity()) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }


            @Override
            public boolean onShowFileChooser(WebView view,
                                             ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                // The callback is stored before the chooser opens, so onActivityResult can answer
                // it; returning false tells the web view that no chooser is shown.
                WebPageFragment.this.filePathCallback = filePathCallback;
                if (WebPageFragment.tryOpenChooser(WebPageFragment.this)){
                    return true;
                }
                return false;
            }
        });
        // The first load POSTs the login body, encoded as UTF-8, to url.
        webView.postUrl(url, EncodingUtils.getBytes(UserSession.buildLoginParams(), "UTF-8"));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // what 2 cancels a pending click toast; what 1 shows it. Any other value is reported as
        // not handled.
        switch (msg.what) {
            case 2:
                handler.removeMessages(1);
                return true;

            case 1:
                Toast.makeText(getActivity(), "WebView clicked", Toast.LENGTH_SHORT).show();
                return true;
        }
        return false;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has set webView and refreshLayout, which setupWebView needs.
        setupToolbar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 10000) {
            // Returns when no callback is waiting; the multi-file callback takes priority over the
            // single-file one.
            if (null == uploadMessage && null == filePathCallback) return;
            // A missing intent or a non-OK result gives the single-file callback null.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            if (filePathCallback != null) {
                handleFileChooserResult(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the refresh item does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_refresh, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.page_default_webview, container, false);
        Bundle b = getArguments();
        try {
            title = "" + getString(R.string.app_name);

            // Missing arguments fall back to an empty URL and a back arrow; an exception while
            // reading is ignored and leaves the fields as they were.
            url = bundleReader.getBundleString(b, "paramURL", "");
            showBackArrow = bundleReader.getBundleBoolean(b, "paramOnBackPressed", true);
        } catch (Exception e) {

        }
        webView = (ObservableWebView) rootView.findViewById(R.id.webView);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Wrapped in a try because the dialog may be null or already dismissed.
            progressDialog.dismiss();
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // The menu refresh re-posts the login body instead of calling a plain reload.
                reloadPage();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Dismissed on pause so the dialog does not stay over another screen; the reference is
            // kept.
            progressDialog.dismiss();
        } catch (Exception e) {

        }
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 100 carries the storage and camera permission result. On denial a toast
            // is shown, and when the system will no longer show a rationale, the app settings page
            // opens so the user can grant the permissions there.
            case 100:

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(getActivity(), getString(R.string.PERMISSION_REQUEST_STORAGE), Toast.LENGTH_LONG).show();
                    if (!Permissions.shouldShowRationale(getActivity())) {
                        Permissions.openAppSettings(getActivity());
                    }
                }

                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

}
