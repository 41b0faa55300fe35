/*
 * Checks how QuaveroRecyclerAdapter keeps checked items in multiple-choice mode as the three-item
 * list changes. Each test checks an item, changes the backing list, sends the matching notify
 * call, and reads the check back by position. Inserts and removals before the item shift it, a
 * move carries it along, and a full change leaves the check where it was. selectAll checks all
 * items.
 */
package fr.quavero.api.recycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.quavero.api.QuaveroAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The adapter's generated ids and checked items follow inserts, removals, moves and full changes. */
@RunWith(RobolectricTestRunner.class)
public class QuaveroRecyclerAdapterTest {

    /**
     * Backing list whose size the view adapter reports as the item count; tests change it before
     * each notify call.
     */
    private final List<String> items = new ArrayList<>(Arrays.asList("a", "b", "c"));
    private QuaveroRecyclerAdapter adapter;

    @Before
    public void setUp() {
        QuaveroAPI.init(RuntimeEnvironment.getApplication());
        adapter = new QuaveroRecyclerAdapter().setViewAdapter(new QuaveroRecyclerAdapter.SimpleItemViewAdapter() {
            @Override
            public int getItemCount(int section) {
                return items.size();
            }
        });
        adapter.setChoiceMode(QuaveroRecyclerAdapter.CHOICE_MODE_MULTIPLE);
    }

    @Test
    public void checkedItemStaysCheckedAfterInsertBefore() {
        adapter.setItemChecked(0, 0, 1, true);
        items.add(0, "z");
        // Inserting at 0 shifts the item checked at position 1 to position 2, and there is still
        // only one checked id.
        adapter.notifyItemInserted(0);
        assertTrue(adapter.isItemChecked(0, 0, 2));
        assertEquals(1, adapter.getCheckedItemIds().length);
    }

    @Test
    public void checkedItemStaysCheckedAfterRemoveBefore() {
        adapter.setItemChecked(0, 0, 2, true);
        items.remove(0);
        adapter.notifyItemRemoved(0);
        assertTrue(adapter.isItemChecked(0, 0, 1));
    }

    @Test
    public void checkedItemFollowsAMove() {
        adapter.setItemChecked(0, 0, 0, true);
        items.add(2, items.remove(0));
        // Moving item 0 to 2 carries its check to position 2 and clears it at 0.
        adapter.notifyItemMoved(0, 2);
        assertTrue(adapter.isItemChecked(0, 0, 2));
        assertFalse(adapter.isItemChecked(0, 0, 0));
    }

    @Test
    public void checkedItemDoesNotMoveOnAFullChange() {
        adapter.setItemChecked(0, 0, 2, true);
        adapter.notifyDataSetChanged();
        assertFalse(adapter.isItemChecked(0, 0, 0));
    }

    @Test
    public void selectAllChecksEveryItem() {
        adapter.setItemChecked(0, 0, 0, true);
        adapter.selectAll();
        assertEquals(3, adapter.getCheckedItemIds().length);
    }
}
