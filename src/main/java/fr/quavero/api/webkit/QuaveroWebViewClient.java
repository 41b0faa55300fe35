/*
 * Connects a WebView's page loading to a QuaveroFragment and decides where tapped links open. When
 * a fragment is supplied and mShowRefresh is set, page start and finish switch the fragment's
 * refresh indicator on and off, and a QuaveroAbstractWebFragment is also told of both events.
 * shouldOverrideUrlLoading first lets that fragment claim the link. Otherwise it sends contact,
 * store, map, YouTube, Vimeo, video and audio links out through IntentUtils, and keeps PDFs in the
 * WebView. Any other link follows mHrefTarget. The setters return this so options can be chained
 * after construction.
 */
package fr.quavero.api.webkit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.quavero.api.QuaveroAPI;
import fr.quavero.api.activities.QuaveroWebActivity_;
import fr.quavero.api.fragments.QuaveroAbstractWebFragment;
import fr.quavero.api.fragments.QuaveroFragment;
import fr.quavero.api.utils.IntentUtils;

public class QuaveroWebViewClient extends WebViewClient {
    static {
        // Runs once, when the class is first loaded, before any instance exists.
        QuaveroAPI.validate();
    }

    /**
     * HREF_TARGET_SELF has no case in shouldOverrideUrlLoading, so it falls to default, returns
     * false and the WebView loads the link in place.
     */
    public static final int HREF_TARGET_SELF    = 0;
    public static final int HREF_TARGET_BLANK   = 1;
    public static final int HREF_TARGET_BROWSER = 2;

    /**
     * Indicateurs des préférences
     */
    protected boolean mShowRefresh = false;
    /**
     * Defaults to handing ordinary links to an external viewer.
     */
    public  int       mHrefTarget  = HREF_TARGET_BROWSER;

    private Activity       mActivity;
    /**
     * Stays null with the Activity constructor, and every fragment-related step is then skipped.
     */
    private QuaveroFragment mFragment;

    public QuaveroWebViewClient(Activity activity) {
        mActivity = activity;
    }

    public QuaveroWebViewClient(QuaveroFragment fragment) {
        this(fragment.getActivity());
        mFragment = fragment;
    }

    public boolean isShowRefresh() {
        return mShowRefresh;
    }

    public QuaveroWebViewClient setShowRefresh(boolean showRefresh) {
        mShowRefresh = showRefresh;
        return this;
    }

    public int getHrefTarget() {
        return mHrefTarget;
    }

    public QuaveroWebViewClient setHrefTarget(int hrefTarget) {
        mHrefTarget = hrefTarget;
        return this;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (mFragment != null && isShowRefresh()) {
            mFragment.setRefreshing(false);
        }

        /**
         * La toile ne doit s'afficher qu'une fois le chargement terminé, pas de morceaux qui
         * s'affichent les uns après les autres
         */
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }

        if (mFragment instanceof QuaveroAbstractWebFragment)
            ((QuaveroAbstractWebFragment)mFragment).onPageFinished(view, url);

        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (mFragment != null && isShowRefresh()) {
            mFragment.setRefreshing(true);
        }

        if (mFragment instanceof QuaveroAbstractWebFragment)
            ((QuaveroAbstractWebFragment)mFragment).onPageStarted(view, url, favicon);

        super.onPageStarted(view, url, favicon);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean isOverrided = false;

        // The fragment gets the first say, and a true from it stops every rule below.
        if (mFragment instanceof QuaveroAbstractWebFragment && ((QuaveroAbstractWebFragment)mFragment).shouldOverrideUrlLoading(view, url))
            isOverrided = true;
        else {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            // mailto, tel and geo URIs have no host, so getHost returns null; TextUtils.equals
            // accepts null and simply reports no match.
            if (TextUtils.equals(uri.getScheme(), "mailto") || TextUtils.equals(uri.getScheme(), "tel") || TextUtils.equals(uri.getScheme(), "market") || TextUtils.equals(uri.getHost(), "play.google.com") || TextUtils.equals(uri.getScheme(), "geo") || TextUtils.equals(uri.getHost(), "maps.google.com")) {
                // Gestion externe des liens de contact, store, localisation, etc
                IntentUtils.view(mActivity, url);
                isOverrided = true;
            } else if (host != null && host.contains("youtube")) {
                IntentUtils.viewYoutube(mActivity, url);
                isOverrided = true;
            } else if (host != null && host.contains("vimeo")) {
                IntentUtils.viewVimeo(mActivity, url);
                isOverrided = true;
            } else if (url.endsWith(".mp4") || url.endsWith(".avi")) {
                IntentUtils.viewVideo(mActivity, url);
                isOverrided = true;
            } else if (url.endsWith(".mp3")) {
                IntentUtils.viewAudio(mActivity, url);
                isOverrided = true;
            } else if (url.endsWith(".pdf")) {
                // Returning false lets the WebView load the PDF itself.
                isOverrided = false;
            } else {
                switch (mHrefTarget) {
                    case HREF_TARGET_BROWSER:
                        IntentUtils.view(mActivity, url);
                        isOverrided = true;
                        break;

                    case HREF_TARGET_BLANK:
                        // The new screen receives the current fragment arguments or launch extras,
                        // so it inherits the same setup; "url" is added afterwards and so replaces
                        // any "url" already in them.
                        Bundle extras = mFragment != null ? mFragment.getArguments() : mActivity.getIntent().getExtras();
                        mActivity.startActivity(new Intent(mActivity, QuaveroWebActivity_.class)
                            .putExtras(extras != null ? extras : new Bundle())
                            .putExtra("url", url)
                        );
                        isOverrided = true;
                        break;

                    default:
                        break;
                }
            }
        }

        // True means the link was handled here and the WebView does not load it.
        return isOverrided;
    }

}
