/*
 * Keeps the id of the navigation item to mark as checked. It comes from the fragment argument
 * under EXTRA_CHECKED_ITEM_ID and defaults to -1 when absent. Once views are bound, afterIntent
 * hands it to setCheckedItem, where subclasses can hook in.
 */
package fr.quavero.api.fragments;

import fr.quavero.api.activities.QuaveroNavigationFragmentActivity;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

@EFragment
public abstract class QuaveroNavigationFragment extends QuaveroFragment {
    public static final String EXTRA_CHECKED_ITEM_ID = "checkedItemId";
    
    @FragmentArg(EXTRA_CHECKED_ITEM_ID)
    protected long checkedItemId = -1;

    @Override
    protected void afterIntent() {
        super.afterIntent();
        
        // Going through setCheckedItem rather than leaving the field alone lets an override react
        // to the initial value, which is -1 when no argument was given.
        setCheckedItem(checkedItemId);
    }
    
    /**
     * The cast requires a QuaveroNavigationFragmentActivity host.
     */
    public void setSelectedFragment(long id) {
        ((QuaveroNavigationFragmentActivity) getActivity()).setSelectedFragment(id);
    }
    
    public void setCheckedItem(long id) {
        checkedItemId = id;
    }
    
    public long getCheckedItem() {
        return checkedItemId;
    }
    
    public CharSequence getItemTitle(long id) {
        return null;
    }
}
