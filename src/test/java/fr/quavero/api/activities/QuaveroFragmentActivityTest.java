/*
 * Robolectric tests that run the library's fragment host activity with a sample list fragment.
 * They check the action bar title, the recycler rows, long-click selection, the application's
 * alert dialog and its activity tracking and listener callbacks. start() builds the launch intent,
 * which names the fragment class and title, and drives the activity through setup. showNames then
 * fills the hosted fragment and lays out its recycler by hand so row views exist before anything
 * is asserted. The application instance comes from QuaveroApplication_.getInstance() in each place
 * it is needed.
 */
package fr.quavero.api.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.quavero.api.R;
import fr.quavero.api.app.QuaveroApplication;
import fr.quavero.api.app.QuaveroApplication_;
import fr.quavero.api.fragments.QuaveroSimpleRecyclerFragment;
import fr.quavero.api.recycler.QuaveroRecyclerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Application base (activity tracking, dialogs), fragment host, recycler fragment, as an app uses them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuaveroApplication_.class)
public class QuaveroFragmentActivityTest {

    /** A list fragment as an app writes it; onCreateView/onViewCreated stand for its generated class. */
    public static class NamesFragment extends QuaveroSimpleRecyclerFragment<String> {
        public NamesFragment() {
            // The application field is set in the constructor, so it is already there when the
            // host activity creates the fragment from its class and runs its lifecycle callbacks.
            mQuaveroApplication = QuaveroApplication_.getInstance();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself; with true, inflate would return the container rather than the
            // fragment's own layout.
            return inflater.inflate(R.layout.fragment_recycler, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // The recycler field is filled before baseAfterViews, so that step runs with the view
            // already in place.
            recyclerView = view.findViewById(R.id.recyclerView);
            baseAfterViews();
        }

        @Override
        public QuaveroRecyclerAdapter.ItemView onCreateItemView(ViewGroup parent, int viewType) {
            // onBind clears the item view and adds one fresh TextView, so a recycled view still
            // has exactly one child; the tests read that child at index 0.
            return new QuaveroRecyclerAdapter.ItemView<String>(parent.getContext()) {
                @Override
                public void onBind(String item) {
                    super.onBind(item);
                    removeAllViews();
                    TextView text = new TextView(getContext());
                    text.setText(item);
                    addView(text);
                }
            };
        }
    }

    private ActivityController<QuaveroFragmentActivity_> start() {
        // The intent carries the fragment class to host and the action bar title, the two extras
        // the activity reads at creation.
        Intent intent = QuaveroFragmentActivity_.intent(RuntimeEnvironment.getApplication())
                .fragmentClass(NamesFragment.class).title("Names").get();
        // setup() takes the activity through create, start and resume. The controller is returned
        // so a test can drive the later lifecycle steps itself.
        return Robolectric.buildActivity(QuaveroFragmentActivity_.class, intent).setup();
    }

    private NamesFragment showNames(QuaveroFragmentActivity_ activity) {
        NamesFragment fragment = (NamesFragment) activity.getFragment();
        fragment.setItems(new ArrayList<>(Arrays.asList("Anne", "Bob")));
        // Robolectric runs no layout pass on its own, and the RecyclerView creates its item views
        // only during layout. The list is therefore measured and laid out at 480 by 800 right
        // after setItems.
        fragment.getRecyclerView().measure(0, 0);
        fragment.getRecyclerView().layout(0, 0, 480, 800);
        return fragment;
    }

    @Test
    public void hostsFragmentListingItems() {
        QuaveroFragmentActivity_ activity = start().get();
        NamesFragment fragment = showNames(activity);

        // The title given in the intent reaches the support action bar.
        assertEquals("Names", activity.getSupportActionBar().getTitle());
        assertEquals(2, fragment.getRecyclerView().getChildCount());
        // Two items give two rows: row 1 is "Bob", and its text is the TextView at child 0 of the
        // item view.
        assertEquals("Bob", ((TextView) ((ViewGroup) fragment.getRecyclerView().getChildAt(1)).getChildAt(0)).getText());

        // A styled title is passed on as it is.
        Intent styled = QuaveroFragmentActivity_.intent(RuntimeEnvironment.getApplication())
                .fragmentClass(NamesFragment.class).title(new SpannableString("Names")).get();
        // A SpannableString is not equal to the String "Names", so the title is compared through
        // toString; the test only checks that the styled text is kept.
        assertEquals("Names", Robolectric.buildActivity(QuaveroFragmentActivity_.class, styled).setup().get()
                .getSupportActionBar().getTitle().toString());
    }

    @Test
    public void longClickStartsActionModeWhoseEndClearsTheSelection() {
        NamesFragment fragment = showNames(start().get());
        // Action mode is turned on before the long click, because that is what makes the click
        // start it.
        fragment.setHasActionMode(true);

        fragment.getRecyclerView().getChildAt(1).performLongClick();
        // Long-clicking row 1 starts action mode with that one item checked. Ending action mode
        // leaves no checked ids.
        assertEquals(1, fragment.getCheckedItemIds().length);
        fragment.stopActionMode();
        assertEquals(0, fragment.getCheckedItemIds().length);
    }

    @Test
    public void showsAlertDialogOnTheCurrentActivity() {
        // Starting an activity gives the application a current activity for the dialog to be shown
        // on.
        start();
        QuaveroApplication_.getInstance().showAlertDialog("Traffic", "Heavy traffic ahead");

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog comes with a positive button labelled "OK".
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void tracksActivitiesAndTellsListenersOfTheLaunchActivity() {
        QuaveroApplication application = QuaveroApplication_.getInstance();
        final List<String> events = new ArrayList<>();
        // The listener is added before start() so the creation of the launch activity is seen.
        // SimpleApplicationListener lets the test override only these two callbacks.
        application.addListener(new QuaveroApplication.SimpleApplicationListener() {
            @Override
            public void onLaunchActivityCreated(android.app.Activity activity, Bundle savedInstanceState) {
                events.add("created");
            }

            @Override
            public void onLaunchActivityDestroyed(android.app.Activity activity) {
                events.add("destroyed");
            }
        });

        ActivityController<QuaveroFragmentActivity_> controller = start();
        // The newly started activity is both the current activity and one of the created
        // activities.
        assertSame(controller.get(), application.getCurrentActivity());
        assertTrue(application.getCreatedActivities().contains(controller.get()));

        // Pause, stop and destroy run in lifecycle order. The list must then hold exactly one
        // created event followed by one destroyed event.
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("created", "destroyed"), events);
    }
}
