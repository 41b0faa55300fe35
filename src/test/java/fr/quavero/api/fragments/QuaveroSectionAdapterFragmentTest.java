/*
 * Robolectric test of the section adapter fragment base. The fragment is hosted in the library's
 * fragment activity with a plain ListView. getSection decides where a section row goes between two
 * items, and the fragment builds section and item rows from the same Row view. The test sets the
 * items twice with a layout after each, then checks that the five rows on screen are section
 * letters interleaved with the items in order.
 */
package fr.quavero.api.fragments;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import fr.quavero.api.activities.QuaveroFragmentActivity_;
import fr.quavero.api.adapters.QuaveroListItemView;
import fr.quavero.api.app.QuaveroApplication_;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Adapter/section fragment: items grouped under section rows in its list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuaveroApplication_.class)
public class QuaveroSectionAdapterFragmentTest {

    /**
     * One text row class serves both section and item rows; binding just shows the string.
     */
    static class Row extends TextView implements QuaveroListItemView<String> {
        Row(Context context) {
            super(context);
        }

        @Override
        public void onBind(String item) {
            setText(item);
        }
    }

    /** A section list as an app writes it; onCreateView/onViewCreated stand for its generated class. */
    public static class FruitsFragment extends QuaveroSectionAdapterFragment<String, String> {
        public FruitsFragment() {
            mQuaveroApplication = QuaveroApplication_.getInstance();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The ListView is the whole fragment view, so onViewCreated can cast the view to it.
            return new ListView(inflater.getContext());
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // listView is assigned before baseAfterViews, so that step has the list to work with.
            listView = (AbsListView) view;
            baseAfterViews();
        }

        @Override
        public String getSection(String previous, String next) {
            // Returns the first letter of next when it starts a new letter, and null when no
            // section row is needed. For example, Apple after null gives "A", Avocado after Apple
            // gives null, and Banana after Avocado gives "B".
            String letter = next.substring(0, 1);
            return previous == null || !previous.startsWith(letter) ? letter : null;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <V extends View & QuaveroListItemView<String>> V onCreateSectionListItemView() {
            // The activity is available here because rows are created only after the fragment is
            // attached.
            return (V) new Row(getActivity());
        }

        @Override
        @SuppressWarnings("unchecked")
        protected <V extends View & QuaveroListItemView<String>> V onCreateListItemView() {
            return (V) new Row(getActivity());
        }
    }

    @Test
    public void itemsAreGroupedUnderSections() {
        // The intent names only the fragment class to host.
        Intent intent = QuaveroFragmentActivity_.intent(RuntimeEnvironment.getApplication()).fragmentClass(FruitsFragment.class).get();
        QuaveroFragmentActivity_ activity = Robolectric.buildActivity(QuaveroFragmentActivity_.class, intent).setup().get();
        FruitsFragment fragment = (FruitsFragment) activity.getFragment();

        ListView list = fragment.getListView();
        // Set after the list, then again, so the section rows are recycled on the second pass.
        for (int pass = 0; pass < 2; pass++) {
            fragment.setItems(Arrays.asList("Apple", "Avocado", "Banana"));
            // Each pass is laid out at an exact 480 by 800 so the list builds and places its rows.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
        }

        // Three items plus the two section rows "A" and "B" give five rows.
        assertEquals(5, list.getChildCount());
        String[] rows = new String[5];
        for (int i = 0; i < 5; i++)
            rows[i] = ((TextView) list.getChildAt(i)).getText().toString();
        // Each section row comes right before the first item of its letter.
        assertEquals(Arrays.asList("A", "Apple", "Avocado", "B", "Banana"), Arrays.asList(rows));
    }
}
