/*
 * The flag starts off, and setShowPageTitle returns the client for chaining. A received title
 * reaches the fragment only while the flag is on and the fragment is added, and it is passed on to
 * WebChromeClient in every case.
 */
package fr.quavero.api.webkit;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import fr.quavero.api.QuaveroAPI;
import fr.quavero.api.fragments.QuaveroFragment;

/**
 * Hands the title of each loaded page to the fragment's title when showPageTitle is on.
 */
public class QuaveroWebChromeClient extends WebChromeClient {
    static {
        QuaveroAPI.validate();
    }

    protected boolean mShowPageTitle = false;

    private QuaveroFragment mFragment;

    public QuaveroWebChromeClient(QuaveroFragment fragment) {
        mFragment = fragment;
    }

    public boolean isShowPageTitle() {
        return mShowPageTitle;
    }

    public QuaveroWebChromeClient setShowPageTitle(boolean showPageTitle) {
        mShowPageTitle = showPageTitle;
        return this;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // Reads the flag through isShowPageTitle, so a subclass overriding that method decides for
        // itself.
        if (isShowPageTitle() && mFragment.isAdded())
            mFragment.setTitle(title);

        super.onReceivedTitle(view, title);
    }
}
