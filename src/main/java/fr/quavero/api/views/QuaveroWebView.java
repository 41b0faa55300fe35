/*
 * WebView configured in init with JavaScript, DOM storage and zoom off, which pauses and blanks
 * itself when detached from a window and resumes when attached again. HTML loads go through
 * loadDataWithBaseURL, which can replace recognised video iframes with a linked thumbnail; the
 * HTML may first be wrapped in a String.format template taken from assets. URL loads rewrite
 * addresses whose scheme is not http, https, javascript or file through AssetsUtils.getLocaleUrl.
 * When no extra headers are given, they jump to a matching earlier history entry instead of
 * loading again.
 */
package fr.quavero.api.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import fr.quavero.api.utils.AssetsUtils;
import fr.quavero.api.utils.VideoUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
public class QuaveroWebView extends WebView {

    // Set by onDetachedFromWindow and cleared on attach, so each pause and resume happens once.
    private boolean mIsPaused = false;

    private boolean mFixVideos = true;

    // Group 1 captures the src value. Because '.' does not match line breaks, an iframe tag split
    // across lines is not matched.
    private static String IFRAME_SRC_REGEX = "<iframe.+?src=\"(.+?)\".+?[^>]?>(</iframe>)?";

    // CONSTRUCTEUR
	//....................................................................................................................

    public QuaveroWebView(Context context) {
        super(context);


        init();
    }

    public QuaveroWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        init();
    }

    public QuaveroWebView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);

        init();
    }

    // OVERRINDING
	//....................................................................................................................

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mIsPaused) {
            super.onResume();
            mIsPaused = false;
        }

    }
    @Override
    protected void onDetachedFromWindow() {
        if (!mIsPaused) {
            super.onPause();
            // super.loadUrl bypasses this class's override, which would otherwise send
            // "about:blank" (scheme "about") through the asset rewrite and history lookup. The
            // page stays blank after reattach, since resuming does not reload it.
            super.loadUrl("about:blank");
            mIsPaused = true;
        }
        super.onDetachedFromWindow();
    }

    // INITIALISATION
    //....................................................................................................................

    private void init(){
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);


        if (!isInEditMode()) {
            WebSettings webSettings = getSettings();

            webSettings.setJavaScriptEnabled(true);

            webSettings.setGeolocationEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setSavePassword(false);
            webSettings.setSaveFormData(true);
            webSettings.setAllowFileAccess(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                webSettings.setAllowFileAccessFromFileURLs(false);
                webSettings.setAllowUniversalAccessFromFileURLs(false);
            }
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setSupportMultipleWindows(false);
            webSettings.setDomStorageEnabled(true);

            webSettings.setDisplayZoomControls(false);

            // Zoom is off by default; setZoomable switches overview mode, wide viewport, zoom
            // support and built-in controls together.
            setZoomable(false);
        }
    }

    public void setZoomable(boolean value) {
        WebSettings webSettings = getSettings();
        webSettings.setLoadWithOverviewMode(value);
        webSettings.setUseWideViewPort(value);
        webSettings.setSupportZoom(value);
        webSettings.setBuiltInZoomControls(value);
    }

    // PUBLIC METHODS
	//....................................................................................................................

    public void loadDataWithTemplateUrl(String data, String templateUrl) {
        loadDataWithTemplateData(data, AssetsUtils.getLocaleString(getContext(), templateUrl));
    }

    public void loadDataWithTemplateData(String data, String template) {
        String dataWithTemplate = data;
        if (!TextUtils.isEmpty(template)) {
            // The template is a format string with one %s for the data: "<body>%s</body>" with
            // "Hi" gives "<body>Hi</body>". Any literal percent sign in it must be written %%.
            dataWithTemplate = String.format(template, data);
        }
        loadData(dataWithTemplate);
    }

    public void loadData(String data) {
        loadDataWithBaseURL("file:///android_asset/", data, "text/html", "UTF-8", "");
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        // Every data load, including calls from outside this class, passes through the iframe
        // rewrite while mFixVideos is true.
        super.loadDataWithBaseURL(baseUrl, mFixVideos ? iframeVideoParsedData(data) : data, mimeType, encoding, historyUrl);
    }

    public void loadUrlWithTemplateUrl(String url, String templateUrl) {
        loadUrlWithTemplateData(url, AssetsUtils.getLocaleString(getContext(), templateUrl));
    }

    public void loadUrlWithTemplateData(String url, String template) {
        // The url is not navigated to; the string AssetsUtils.getLocaleString returns for it
        // becomes the data inserted into the template.
        loadDataWithTemplateData(AssetsUtils.getLocaleString(getContext(), url), template);
    }

    public void loadUrl(String url, boolean reload) {
        if (reload) {
            // Reload clears the cache and sets the cache mode to LOAD_NO_CACHE, which stays in
            // effect for later loads too. The non-null header map also skips the history lookup in
            // loadUrl below.
            clearCache(true);

            getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            HashMap<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("Cache-Control", "no-cache");
            loadUrl(url, extraHeaders);
        }
        else {
            loadUrl(url);
        }
    }

    @Override
    public void loadUrl(String url) {
        loadUrl(url, null);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        // Null or empty URLs are ignored.
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (!TextUtils.equals(uri.getScheme(), "http")
                    && !TextUtils.equals(uri.getScheme(), "https")
                    && !TextUtils.equals(uri.getScheme(), "javascript")
                    && !TextUtils.equals(uri.getScheme(), "file")) {
                url = AssetsUtils.getLocaleUrl(getContext(), url);
            }
            // Without extra headers, a URL already in history is reached by navigating to that
            // entry, and it is loaded only when none matches.
            if (additionalHttpHeaders != null || !goBackOrForward(url)) {
                if (additionalHttpHeaders != null) {
                    super.loadUrl(url, additionalHttpHeaders);
                }
                else {
                    super.loadUrl(url);
                }
            }
        }
    }

    public String checkLocalUrl(String url) {
        // Any url starting with "http" (so also https) or with the asset folder is kept, and
        // others are rewritten. A null url throws NullPointerException.
        if (url.startsWith("http") || url.startsWith("file:///android_asset")) {
            return url;
        }
        return AssetsUtils.getLocaleUrl(getContext(), url);
    }

    public boolean goBackOrForward(String url) {
        WebBackForwardList backForwardHistory = copyBackForwardList();
        // Searches from the current entry back to the first, never forward, and moves by i minus
        // the current index, which is zero or negative. With current index 3 and a match at 1 it
        // steps -2; it returns false when nothing matches.
        for (int i = backForwardHistory.getCurrentIndex(); i >= 0; i--) {
            WebHistoryItem item = backForwardHistory.getItemAtIndex(i);
            if (TextUtils.equals(item.getUrl(), url)) {
                goBackOrForward(i - backForwardHistory.getCurrentIndex());
                return true;
            }
        }
        return false;
    }

    // HELPER METHODS
	//....................................................................................................................

    private static String iframeVideoParsedData(String data) {
        // The matcher scans the original data while replacements go into a copy, so earlier
        // replacements don't shift match positions. String.replace swaps every identical iframe at
        // once.
        String dataWithVideo = new String(data);

        Pattern paternIframeSrcHtml = Pattern.compile(IFRAME_SRC_REGEX);
        Matcher matcher = paternIframeSrcHtml.matcher(data);

        while (matcher.find())
        {
            String wholeIframeString = data.substring(matcher.start(),matcher.end());
            String srcUrl = matcher.group(1);
            String[] videoFixes = VideoUtils.getVideoFixes(srcUrl);
            // Only iframes whose src VideoUtils recognises and whose id comes back non-empty are
            // replaced; all others stay unchanged.
            if (videoFixes != null) {
                String videoId = VideoUtils.getVideoId(videoFixes, srcUrl);
                if (!TextUtils.isEmpty(videoId)) {
                    String videoLink = VideoUtils.getVideoLink(videoFixes, videoId);
                    String videoImage = VideoUtils.getVideoImage(videoFixes, videoId);

                    // The replacement is a link to the video around its thumbnail image, with the
                    // image from assets html/video.png centred over it.
                    String replaceString = "<a href=\"" + videoLink + "\">"
                            + "<div style=\"position: relative;\">"
                            + "<img style=\"width: 100%;\" src=\"" + videoImage + "\" />"
                            + "<span style=\"display: block;position: absolute;top: 0;left: 0;bottom: 0;right: 0;z-index: 1;background: url('file:///android_asset/html/video.png') no-repeat center center;\"></span>"
                            + "</div>"
                            + "</a>";
                    dataWithVideo = dataWithVideo.replace(wholeIframeString, replaceString);
                }
            }
        }

        return dataWithVideo;
    }

    public boolean isFixVideos() {
        return mFixVideos;
    }

    public void setFixVideos(boolean fixVideos) {
        mFixVideos = fixVideos;
    }
}
