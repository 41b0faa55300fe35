/*
 * Robolectric tests launch each caller-facing activity through start() with intent extras, then
 * drive its views or shadows and check the outcome. They check the dialog's result code, the web
 * view's loaded URL and page title, the photo pager's size and position, the single-choice result
 * intent, and the video player's playback and error dialog.
 */
package fr.quavero.api.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import fr.quavero.api.R;
import fr.quavero.api.app.QuaveroApplication_;
import fr.quavero.api.fragments.QuaveroPhotosFragment_;
import fr.quavero.api.fragments.QuaveroSingleChoiceDialogFragment.SimpleSingleChoice;
import fr.quavero.api.fragments.QuaveroSingleChoiceDialogFragment.SingleChoice;
import fr.quavero.api.views.QuaveroWebView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Activities and fragments offered to callers: dialog, web, photo gallery, single choice, video player. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuaveroApplication_.class)
public class QuaveroCallerActivitiesTest {

    private static <T extends Activity> T start(Class<T> activityClass, Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activityClass).putExtras(extras);
        // setup() runs the activity through create, start, resume and post-resume, and visible()
        // attaches its window; idling the main looper then runs any UI tasks that were posted.
        T activity = Robolectric.buildActivity(activityClass, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void dialogButtonsCloseWithTheirResult() {
        // Only the positive text is supplied, and the test expects the negative button to be
        // hidden.
        QuaveroDialogActivity_ activity = start(QuaveroDialogActivity_.class, new Intent().putExtra("positiveButtonText", "Save"));

        assertEquals(View.GONE, activity.findViewById(R.id.negativeButton).getVisibility());
        activity.findViewById(R.id.positiveButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webActivityLoadsTheUrlAndShowsThePageTitle() {
        QuaveroWebActivity_ activity = start(QuaveroWebActivity_.class,
                new Intent().putExtra("url", "http://127.0.0.1:1/page").putExtra("showPageTitle", true));
        QuaveroWebView webView = activity.getWebView();

        assertEquals("http://127.0.0.1:1/page", shadowOf(webView).getLastLoadedUrl());
        // The page title is delivered by calling the chrome client directly, as a page load would.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Page title");
        assertEquals("Page title", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void photoActivityOpensTheGalleryAtTheChosenPhoto() {
        ArrayList<String> photos = new ArrayList<>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg"));
        // photoUrl is the second entry, so the pager should open at index 1.
        QuaveroPhotoActivity_ activity = start(QuaveroPhotoActivity_.class,
                new Intent().putExtra("photosUrls", photos).putExtra("photoUrl", "/sdcard/b.jpg"));

        ViewPager pager = (ViewPager) ((QuaveroPhotosFragment_) activity.getFragment()).getView();
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void singleChoiceReturnsThePickedChoice() {
        ArrayList<SingleChoice> choices = new ArrayList<>();
        // The first label holds HTML tags; only the plain second label is compared as text.
        choices.add(new SimpleSingleChoice<>("car", "By <b>car</b>"));
        choices.add(new SimpleSingleChoice<>("bike", "By bike"));
        QuaveroSingleChoiceDialogActivity_ activity = start(QuaveroSingleChoiceDialogActivity_.class,
                new Intent().putExtra("choices", choices).putExtra("viewId", 7));

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The RecyclerView creates its rows only during layout, so it is measured and laid out at
        // 480x800 here; child 1 is then the "bike" row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View bike = list.getChildAt(1);
        assertEquals("By bike", ((TextView) bike.findViewById(R.id.textView)).getText().toString());
        bike.performClick();

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The viewId given on launch, 7, should come back in the result; the default of 0 would
        // show that it was missing.
        assertEquals(7, result.getIntExtra("viewId", 0));
        assertEquals("bike", ((SimpleSingleChoice<?>) result.getSerializableExtra("choice")).value);
    }

    @Test
    public void videoPlayerPlaysTheSourceAndReportsErrors() throws Exception {
        String clip = "http://127.0.0.1:1/clip.mp4";
        // This registers media info with a duration of 5000 ms for the clip, so the shadow player
        // can prepare that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(5000, 0));
        QuaveroVideoPlayerActivity_ activity = start(QuaveroVideoPlayerActivity_.class,
                new Intent().putExtra("source", clip).putExtra("description", "Clip"));
        VideoView video = (VideoView) activity.playerView.getChildAt(0);

        assertEquals(clip, shadowOf(video).getVideoURIString());
        // A separately prepared player is passed to the video view's listeners to simulate its
        // preparation finishing.
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(clip);
        player.prepare();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        assertTrue(video.isPlaying());

        // The error is simulated through the video view's error listener, and idling the looper
        // lets a posted dialog show.
        shadowOf(video).getOnErrorListener().onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
