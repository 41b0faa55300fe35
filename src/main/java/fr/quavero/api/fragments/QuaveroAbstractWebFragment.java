package fr.quavero.api.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import fr.quavero.api.QuaveroAPI;
import fr.quavero.api.views.QuaveroWebView;
import fr.quavero.api.webkit.QuaveroWebChromeClient;
import fr.quavero.api.webkit.QuaveroWebViewClient;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * Hosts a QuaveroWebView set up entirely from fragment args. It loads either a url or inline data,
 * optionally combined with a template url or template data.
 */
@EFragment
public abstract class QuaveroAbstractWebFragment extends QuaveroFragment {

    // # Constants ===================================================================================

    public static final String ARG_URL = "url";

    public static final String ARG_DATA = "data";

    public static final String ARG_TEMPLATE_URL = "templateUrl";

    public static final String ARG_TEMPLATE_DATA = "templateData";

    public static final String ARG_ZOOMABLE = "zoomable";

    public static final String ARG_CLEAR_CACHE_FIRST = "clearCacheFirst";

    public static final String ARG_BACKGROUND_COLOR = "backgroundColor";

    public static final String ARG_BACKGROUND_RESOURCE = "backgroundResource";

    public static final String ARG_SHOW_PAGE_TITLE = "showPageTitle";

    public static final String ARG_SHOW_REFRESH = "showRefresh";

    public static final String ARG_HREF_TARGET = "hrefTarget";

    public static final String ARG_FIX_VIDEOS = "fixVideos";

    /**
     * HREF_TARGET_* values are handed unchanged to QuaveroWebViewClient.setHrefTarget.
     */
    public static final int HREF_TARGET_SELF = 0;

    public static final int HREF_TARGET_BLANK = 1;

    public static final int HREF_TARGET_BROWSER = 2;

    public static final String DEFAULT_URL = "";

    public static final String DEFAULT_DATA = "";

    public static final String DEFAULT_TEMPLATE_URL = "";

    public static final String DEFAULT_TEMPLATE_DATA = "";

    public static final boolean DEFAULT_ZOOMABLE = false;

    public static final boolean DEFAULT_CLEAR_CACHE_FIRST = false;

    public static final boolean DEFAULT_SHOW_PAGE_TITLE = false;

    public static final boolean DEFAULT_SHOW_REFRESH = true;

    public static final int DEFAULT_BACKGROUND_COLOR = Color.TRANSPARENT;

    /**
     * -1 means no resource. Any other value takes precedence over backgroundColor in afterViews.
     */
    public static final int DEFAULT_BACKGROUND_RESOURCE = -1;

    public static final int DEFAULT_HREF_TARGET = HREF_TARGET_SELF;

    public static final boolean DEFAULT_FIX_VIDEOS = true;

    // # Bindable ====================================================================================

    @ViewById(resName = "webView")
    protected QuaveroWebView webView;

    @FragmentArg(ARG_URL)
    protected String url = DEFAULT_URL;

    @FragmentArg(ARG_DATA)
    protected String data = DEFAULT_DATA;

    @FragmentArg(ARG_TEMPLATE_URL)
    protected String templateUrl = DEFAULT_TEMPLATE_URL;

    @FragmentArg(ARG_TEMPLATE_DATA)
    protected String templateData = DEFAULT_TEMPLATE_DATA;

    @FragmentArg(ARG_ZOOMABLE)
    protected boolean zoomable = DEFAULT_ZOOMABLE;

    @FragmentArg(ARG_CLEAR_CACHE_FIRST)
    protected boolean clearCacheFirst = DEFAULT_CLEAR_CACHE_FIRST;

    @FragmentArg(ARG_BACKGROUND_COLOR)
    protected int backgroundColor = DEFAULT_BACKGROUND_COLOR;

    @FragmentArg(ARG_BACKGROUND_RESOURCE)
    protected int backgroundResource = DEFAULT_BACKGROUND_RESOURCE;

    @FragmentArg(ARG_SHOW_PAGE_TITLE)
    protected boolean showPageTitle = DEFAULT_SHOW_PAGE_TITLE;

    @FragmentArg(ARG_SHOW_REFRESH)
    protected boolean showRefresh = DEFAULT_SHOW_REFRESH;

    @FragmentArg(ARG_HREF_TARGET)
    protected int hrefTarget = DEFAULT_HREF_TARGET;

    @FragmentArg(ARG_FIX_VIDEOS)
    protected boolean fixVideos = DEFAULT_FIX_VIDEOS;

    // # Initialization ==============================================================================

    static {
        // Runs once when the class is first loaded, before any instance exists.
        QuaveroAPI.validate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The retained instance keeps its fields and web view clients across configuration changes
        // instead of being recreated.
        super.onCreate(savedInstanceState);

        // Retain instance
        super.setRetainInstance(true);
    }

    /**
     * Pull to refresh is always enabled here; showRefresh is only passed to the client. The
     * clients hold this fragment, so the page callbacks below reach it.
     */
    @Override
    protected void afterViews() {
        super.afterViews();

        // Enable pull to refresh
        setRefreshEnable(true);

        // Has background resource?
        if (backgroundResource != DEFAULT_BACKGROUND_RESOURCE) {

            // Set background resource
            webView.setBackgroundResource(backgroundResource);
        }
        else {

            // Set background color
            webView.setBackgroundColor(backgroundColor);
        }

        // Set zoomable
        webView.setZoomable(zoomable);

        // Set fix videos
        webView.setFixVideos(fixVideos);

        // Create web view client
        setWebViewClient(new QuaveroWebViewClient(this)
                .setShowRefresh(showRefresh)
                .setHrefTarget(hrefTarget));

        // Create web chrome client
        setWebChromeClient(new QuaveroWebChromeClient(this).setShowPageTitle(showPageTitle));
    }

    /**
     * Precedence: url wins over data, and templateUrl wins over templateData. For example, url "a"
     * with data "b" loads only "a". When both url and data are empty, nothing is loaded.
     */
    @Override
    protected void afterIntent() {
        super.afterIntent();

        // Has url?
        if (!TextUtils.isEmpty(url)) {

            // Has template url?
            if (!TextUtils.isEmpty(templateUrl)) {

                // Load url with template url
                webView.loadUrlWithTemplateUrl(url, templateUrl);
            }

            // Has template data?
            else if (!TextUtils.isEmpty(templateData)) {

                // Load url with template data
                webView.loadUrlWithTemplateData(url, templateData);
            }

            // Load url
            else {
                webView.loadUrl(url);
            }
        }

        // Has data?
        else if (!TextUtils.isEmpty(data)) {

            // Has template url?
            if (!TextUtils.isEmpty(templateUrl)) {

                // Load data with template url
                webView.loadDataWithTemplateUrl(data, templateUrl);
            }

            // Has template data?
            else if (!TextUtils.isEmpty(templateData)) {

                // Load data with template data
                webView.loadDataWithTemplateData(data, templateData);
            }

            // Load data
            else {
                webView.loadData(data);
            }
        }
    }

    /**
     * Unregistered before the parent teardown so the activity stops sending back presses to this
     * fragment.
     */
    @Override
    public void onDestroy() {

        // Remove from back handler
        getQuaveroActivity().removeOnBackPressedListener(this);

        super.onDestroy();
    }

    // # Navigation events handling ==================================================================

    @Override
    public boolean onBackPressed(boolean fromNavigation) {

        // Not from navigation?
        if (!fromNavigation &&

                // Can go back in webview?
                canGoBack()) {

            // Back in webview
            goBack();

            // Continue
            return false;
        }

        // Handle event
        else {
            // Back from navigation, or with no web history, always returns true. Only a
            // non-navigation back with history steps the page back and returns false.
            return true;
        }
    }

    // # Events handling =============================================================================

    @Override
    public void onRefresh() {

        // Reload current page
        webView.reload();
    }

    // # Internal callbacks handling =================================================================

    protected QuaveroAbstractWebFragment setWebViewClient(QuaveroWebViewClient webViewClient) {

        // Set web view client
        webView.setWebViewClient(webViewClient);
        return this;
    }

    /**
     * Empty hook for subclasses, called through QuaveroWebViewClient.
     */
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {

        // Called upon start loading a page
    }

    public void onPageFinished(WebView webView, String url) {

        // Called upon page finished
    }

    /**
     * Returning false lets the WebView load the url itself.
     */
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {

        // Do not override URL loading by default
        return false;
    }

    // # WebChrome callbacks handling ================================================================

    protected QuaveroAbstractWebFragment setWebChromeClient(QuaveroWebChromeClient webChromeClient) {

        // Set web chrome client
        webView.setWebChromeClient(webChromeClient);
        return this;
    }

    // # Getters & Setters ===========================================================================

    public QuaveroWebView getWebView() {
        return webView;
    }

    // # Delegates ===================================================================================

    public boolean canGoBack() {
        // Delegates need webView, which is bound only once the views exist.
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }
}
