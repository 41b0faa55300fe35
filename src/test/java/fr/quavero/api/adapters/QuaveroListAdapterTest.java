/*
 * Robolectric tests of the list adapters inside real ListView and ExpandableListView widgets. Each
 * test lays the list out, changes the adapter and lays it out again, so rows are built once and
 * then reused by the list's recycler. The first test checks text-and-drawable rows with a footer.
 * The second checks row types added after the adapter is set, and an expandable adapter that puts
 * a section row before its first group. Row is the one plain view used for every expandable row,
 * and layout() gives every list the same exact size.
 */
package fr.quavero.api.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import fr.quavero.api.app.QuaveroApplication_;
import fr.quavero.api.views.TextDrawableItemView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** List adapters: rows, footers and sections in a list, laid out again after a change. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuaveroApplication_.class)
public class QuaveroListAdapterTest {

    @Test
    public void textDrawableRowsAndFooterInAListView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Two entries are given but only one drawable. The test checks only the first row's
        // drawable.
        QuaveroTextDrawableListAdapter adapter = QuaveroTextDrawableListAdapter_.getInstance_(activity)
                .setEntries(new String[] {"Home", "Settings"}, new Drawable[] {new ColorDrawable(Color.RED)});
        adapter.addFooterListItem(new QuaveroListItem<>(QuaveroListItem.TYPE_FOOTER,
                new TextDrawableItemView.TextDrawableItem("About", null)), true);
        ListView list = new ListView(activity);
        list.setAdapter(adapter);

        // Items and a footer but no header: view types 0 and 2 must fit the recycler.
        layout(list);
        // The change notice and second layout make the list reuse the views it already built, so
        // every row type must fit the recycler's type slots.
        adapter.notifyDataSetChanged();
        layout(list);

        // Two entries plus one footer give three rows.
        assertEquals(3, list.getChildCount());
        TextDrawableItemView home = (TextDrawableItemView) list.getChildAt(0);
        assertEquals("Home", home.textView.getText().toString());
        // Index 0 of getCompoundDrawables is the left drawable, where the entry's icon is
        // expected.
        assertNotNull(home.textView.getCompoundDrawables()[0]);
        TextDrawableItemView about = (TextDrawableItemView) list.getChildAt(2);
        assertEquals("About", about.textView.getText().toString());
        // The footer item was built with a null drawable, so its row has none.
        assertNull(about.textView.getCompoundDrawables()[0]);
    }

    @Test
    public void rowTypesAddedAfterTheListIsSet() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QuaveroTextDrawableListAdapter adapter = QuaveroTextDrawableListAdapter_.getInstance_(activity)
                .setEntries(new String[] {"Home"}, new Drawable[] {null});
        adapter.addHeaderListItem(new QuaveroListItem<>(QuaveroListItem.TYPE_HEADER,
                new TextDrawableItemView.TextDrawableItem("Menu", null)), true);
        ListView list = new ListView(activity);
        // ListView reads getViewTypeCount only when the adapter is set, so a footer row type added
        // afterwards must already be counted.
        list.setAdapter(adapter);
        layout(list);
        adapter.addFooterListItem(new QuaveroListItem<>(QuaveroListItem.TYPE_FOOTER,
                new TextDrawableItemView.TextDrawableItem("About", null)), true);
        layout(list);
        adapter.notifyDataSetChanged();
        layout(list);
        // One header, one entry and one footer give three rows.
        assertEquals(3, list.getChildCount());

        // An expandable list set while empty, then given a section row before a group.
        QuaveroExpandableListAdapter<Group, String> expandable = new QuaveroExpandableListAdapter<Group, String>() {
            @Override
            public int getGroupSectionType(Group previous, Group next) {
                // A section of type 1 is asked for only before the first group, where previous is
                // null, so exactly one section row leads the list.
                return previous == null ? 1 : SECTION_TYPE_NONE;
            }
        };
        expandable.setListItemAdapter(new QuaveroExpandableListItemAdapter<Group, String>() {
            @SuppressWarnings("unchecked")
            @Override
            public <V extends View & QuaveroListItemView<Group>> V onCreateGroupListItemView(int viewType) {
                // The double cast through View satisfies the method's View-and-QuaveroListItemView
                // type bound.
                return (V) (View) new Row(activity);
            }

            @SuppressWarnings("unchecked")
            @Override
            public <V extends View & QuaveroListItemView<String>> V onCreateChildListItemView(int viewType) {
                return (V) (View) new Row(activity);
            }
        });
        ExpandableListView expandableList = new ExpandableListView(activity);
        expandableList.setAdapter(expandable);
        // Items are set after the adapter is attached, so the list starts out empty and is filled
        // later.
        expandable.setItems(Collections.singletonList(new Group()));
        // Group position 1 is expanded because the section row holds position 0.
        expandableList.expandGroup(1);
        layout(expandableList);
        expandable.notifyDataSetChanged();
        layout(expandableList);
        // One section row, one group and its two children give four rows.
        assertEquals(4, expandableList.getChildCount());
    }

    static class Group implements QuaveroExpandableListAdapter.QuaveroGroupItem<String> {
        @Override
        public List<String> getChilds() {
            // Each group always has the same two children.
            return Arrays.asList("Paris", "Lyon");
        }
    }

    static class Row extends TextView implements QuaveroListItemView<Object> {
        Row(Context context) {
            super(context);
        }

        @Override
        public void onBind(Object item) {
            // String.valueOf turns any item, including a group or null, into text.
            setText(String.valueOf(item));
        }
    }

    /**
     * Exact 480 by 800 measure specs give a fixed size. ExpandableListView extends ListView, so
     * one helper serves both lists.
     */
    private static void layout(ListView list) {
        list.measure(ListView.MeasureSpec.makeMeasureSpec(480, ListView.MeasureSpec.EXACTLY),
                ListView.MeasureSpec.makeMeasureSpec(800, ListView.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }
}
