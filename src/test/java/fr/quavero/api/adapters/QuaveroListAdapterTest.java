package fr.quavero.api.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ListView;

import fr.quavero.api.app.QuaveroApplication_;
import fr.quavero.api.views.TextDrawableItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** List adapters: rows and footers in a ListView, laid out again after a change. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuaveroApplication_.class)
public class QuaveroListAdapterTest {

    @Test
    public void textDrawableRowsAndFooterInAListView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QuaveroTextDrawableListAdapter adapter = QuaveroTextDrawableListAdapter_.getInstance_(activity)
                .setEntries(new String[] {"Home", "Settings"}, new Drawable[] {new ColorDrawable(Color.RED)});
        adapter.addFooterListItem(new QuaveroListItem<>(QuaveroListItem.TYPE_FOOTER,
                new TextDrawableItemView.TextDrawableItem("About", null)), true);
        ListView list = new ListView(activity);
        list.setAdapter(adapter);

        // Items and a footer but no header: view types 0 and 2 must fit the recycler.
        layout(list);
        adapter.notifyDataSetChanged();
        layout(list);

        assertEquals(3, list.getChildCount());
        TextDrawableItemView home = (TextDrawableItemView) list.getChildAt(0);
        assertEquals("Home", home.textView.getText().toString());
        assertNotNull(home.textView.getCompoundDrawables()[0]);
        TextDrawableItemView about = (TextDrawableItemView) list.getChildAt(2);
        assertEquals("About", about.textView.getText().toString());
        assertNull(about.textView.getCompoundDrawables()[0]);
    }

    private static void layout(ListView list) {
        list.measure(ListView.MeasureSpec.makeMeasureSpec(480, ListView.MeasureSpec.EXACTLY),
                ListView.MeasureSpec.makeMeasureSpec(800, ListView.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }
}
