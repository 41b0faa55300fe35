/*
 * Feeds URLs to QuaveroWebViewClient and checks which ones stay in the web view and which ones
 * start an activity, for each href target. It also checks that an embedded video's iframe is shown
 * as a placeholder image from the app's assets.
 */
package fr.quavero.api.webkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.webkit.WebView;

import fr.quavero.api.app.QuaveroApplication_;
import fr.quavero.api.activities.QuaveroWebActivity_;
import fr.quavero.api.views.QuaveroWebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/** Web view and its client: where each link goes, the placeholder of an embedded video. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuaveroApplication_.class)
public class QuaveroWebViewClientTest {

    private Activity activity;
    private WebView webView;
    private QuaveroWebViewClient client;

    @Before
    public void setUp() {
        // The "title" extra is what the BLANK target copies onto the activity it opens.
        activity = Robolectric.buildActivity(Activity.class, new Intent().putExtra("title", "Page")).setup().get();
        webView = new WebView(activity);
        // The client starts its activities from this activity, so they show up on its shadow.
        client = new QuaveroWebViewClient(activity);
    }

    /**
     * Returns null when no activity was started.
     */
    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void contactLinksAndPdfs() {
        // true means the web view does not load the link; instead the mailto URL goes out as
        // ACTION_VIEW.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:someone@example.com"));
        Intent intent = next();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("mailto:someone@example.com", intent.getDataString());

        // A PDF stays in the web view, whatever the target.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://example.com/a.pdf"));
        // false with no intent started means the PDF loads in the web view.
        assertNull(next());
    }

    @Test
    public void hrefTargets() {
        String url = "http://example.com/page";

        // By default an ordinary link leaves the view through an intent carrying the URL as its
        // data.
        assertTrue(client.shouldOverrideUrlLoading(webView, url));
        assertEquals(url, next().getDataString());

        client.setHrefTarget(QuaveroWebViewClient.HREF_TARGET_SELF);
        // The SELF target loads the link in place.
        assertFalse(client.shouldOverrideUrlLoading(webView, url));
        assertNull(next());

        client.setHrefTarget(QuaveroWebViewClient.HREF_TARGET_BLANK);
        assertTrue(client.shouldOverrideUrlLoading(webView, url));
        Intent blank = next();
        // The BLANK target opens QuaveroWebActivity_ with the URL and the page title as extras.
        assertEquals(QuaveroWebActivity_.class.getName(), blank.getComponent().getClassName());
        assertEquals(url, blank.getStringExtra("url"));
        assertEquals("Page", blank.getStringExtra("title"));
    }

    @Test
    public void embeddedVideoShowsThePlaceholderAsset() throws Exception {
        QuaveroWebView view = new QuaveroWebView(activity);
        view.loadData("<iframe width=\"560\" src=\"https://www.youtube.com/embed/abcdefghijk\" frameborder=\"0\"></iframe>");

        // Finds an asset URL in the HTML last loaded, stopping at a quote.
        Matcher asset = Pattern.compile("file:///android_asset/([^']+)").matcher(shadowOf(view).getLastLoadDataWithBaseURL().data);
        assertTrue(asset.find());
        // The asset named in the page exists and decodes as an image.
        assertNotNull(BitmapFactory.decodeStream(activity.getAssets().open(asset.group(1))));
    }
}
