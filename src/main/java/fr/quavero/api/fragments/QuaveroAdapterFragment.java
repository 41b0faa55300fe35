package fr.quavero.api.fragments;

import android.database.DataSetObserver;
import android.os.Build;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import fr.quavero.api.R;
import fr.quavero.api.adapters.QuaveroListAdapter;
import fr.quavero.api.adapters.QuaveroListItem;
import fr.quavero.api.adapters.QuaveroListItemAdapter;
import fr.quavero.api.adapters.QuaveroListItemView;
import fr.quavero.api.adapters.QuaveroSearchableListAdapter;
import fr.quavero.api.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Binds a QuaveroListAdapter either to an AbsListView (ListView or GridView) or to a plain
 * ViewGroup. The ViewGroup is fully rebuilt on every data change.
 */
@EFragment
public abstract class QuaveroAdapterFragment<T>
        extends QuaveroFragment
        implements
        QuaveroListItemAdapter<T>,
        AdapterView.OnItemClickListener,
        View.OnClickListener,
        SearchView.OnQueryTextListener {

    // # Bindable ====================================================================================

    @ViewById(resName = "adapterView")
    protected View adapterView;

    @ViewById(resName = "listView")
    protected AbsListView listView;

    // # Fields ======================================================================================

    private QuaveroListAdapter<T> mListAdapter;
    /**
     * Never null: setItems replaces a null list with an empty one.
     */
    private List<T> mItems = new ArrayList<T>();
    private boolean mRegisterForContextMenu = false;
    private ViewGroup mAdapterViewGroup;
    /**
     * Kept for the ViewGroup case, where setItemChecked emulates single choice with setSelected.
     */
    private int mChoiceMode;

    // # Initialization ==============================================================================

    @Override
    protected void afterViews() {
        super.afterViews();

        // Create list adapter
        mListAdapter = onCreateListAdapter();
        // The adapter must exist before the search check below, since isSearchable depends on
        // mListAdapter's type.
        onListAdapterCreated(mListAdapter);

        // Configure adapter
        mListAdapter.setListItemAdapter(onCreateListItemAdapter());

        // Is searchable?
        if (isSearchable() &&

                // No menu?
                !hasOptionsMenu()) {

            // Activate search
            setHasOptionsMenu(true);
        }

        // No adapter view?
        if (adapterView == null) {

            // Use ListView to configure adapter
            adapterView = listView;
        }

        // Is this a absolute list?
        if (adapterView instanceof AbsListView) {

            // Get the list view
            listView = (AbsListView) adapterView;

            // Configure list view
            listView.setCacheColorHint(0);
            // Clicks arrive with header rows counted; onItemClick subtracts them.
            listView.setOnItemClickListener(this);

            // Define empty view
            if (emptyView != null) {
                listView.setEmptyView(emptyView);
            }

            // Should register for context menu?
            if (mRegisterForContextMenu) {

                // Covers a setRegisterForContextMenu(true) call made before the views were bound.
                registerForContextMenu(listView);
            }

            // Get a list view?
            if (listView instanceof ListView) {

                // Set the adapter to the list view
                ((ListView) listView).setAdapter(mListAdapter);
            }

            // Or a grid view?
            else if (listView instanceof GridView) {

                // Set the adapter to the grid view
                ((GridView) listView).setAdapter(mListAdapter);
            }
        }

        // Is this a view group?
        else if (adapterView instanceof ViewGroup) {

            // Get the view group
            mAdapterViewGroup = (ViewGroup) adapterView;

            // Register for data changes events
            mListAdapter.registerDataSetObserver(new DataSetObserver() {

                // Without view recycling, every change removes all children and inflates one view
                // per position. Each child's click maps back to its item by child index in
                // onClick.
                @Override
                public void onChanged() {
                    super.onChanged();

                    // Has a view group?
                    if (mAdapterViewGroup != null) {
                        // Clear view group items
                        mAdapterViewGroup.removeAllViews();

                        // Rebuild view group items
                        int count = mListAdapter.getCount();
                        for (int position = 0; position < count; position++) {

                            // Get the item view
                            View itemView = mListAdapter.getView(position, null, null);

                            // Configure the item view
                            itemView.setOnClickListener(QuaveroAdapterFragment.this);

                            // Should register for context menu?
                            if (mRegisterForContextMenu) {

                                registerForContextMenu(itemView);
                            }

                            // Add item view
                            mAdapterViewGroup.addView(itemView);
                        }

                        // Update empty view
                        setEmpty(count == 0);
                    }
                }
            });
        }
    }

    // # Search =====================================================================================

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Is searchable?
        if (isSearchable()) {

            // Add items
            inflater.inflate(R.menu.adapter_search, menu);

            // Added?
            if (isAdded()) {

                // Get menu item
                MenuItem menuItem = menu.findItem(R.id.menuSearch);
                // Both the menu item and its action view may be absent; search is then silently
                // skipped.
                if (menuItem != null) {

                    // Get search view
                    SearchView searchView = (SearchView) menuItem.getActionView();

                    // Has search view?
                    if (searchView != null) {

                        // Configure search view
                        searchView.setIconifiedByDefault(true);
                        // Both callbacks return true whatever the fragment's own onQueryText*
                        // methods return.
                        searchView.setOnQueryTextListener(
                                new SearchView.OnQueryTextListener() {

                                    @Override
                                    public boolean onQueryTextSubmit(String query) {

                                        // Clear focus from search view
                                        searchView.clearFocus();

                                        // Notify query
                                        QuaveroAdapterFragment.this.onQueryTextSubmit(query);
                                        return true;
                                    }

                                    @Override
                                    public boolean onQueryTextChange(String newText) {

                                        // Notify modification
                                        QuaveroAdapterFragment.this.onQueryTextChange(newText);
                                        return true;
                                    }
                                });
                        searchView.setOnCloseListener(
                                new SearchView.OnCloseListener() {

                                    // Submits "" only when a query exists, to restore unfiltered
                                    // results. Returning true tells SearchView the close is
                                    // handled, overriding its default clearing and collapsing.
                                    @Override
                                    public boolean onClose() {

                                        // Has a previous query?
                                        if (!TextUtils.isEmpty(searchView.getQuery())) {

                                            // Submit an empty string to reset the search results
                                            QuaveroAdapterFragment.this.onQueryTextSubmit("");
                                        }

                                        // Do propagate action
                                        return true;
                                    }
                                });
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {

        // Parent
        super.onDestroy();
    }

    // # Events handling =============================================================================

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // Notify list item click
        onListItemClick(mListAdapter.getListItem(position - getHeaderViewsCount()));
    }

    /**
     * Only ListView has header rows. Example: with 2 headers, adapter position 5 is item 3.
     * GridView and ViewGroup use 0.
     */
    private int getHeaderViewsCount() {
        return adapterView instanceof ListView ? ((ListView) adapterView).getHeaderViewsCount() : 0;
    }

    @Override
    public void onClick(View view) {

        // Has a view group?
        if (mAdapterViewGroup != null) {

            // Get child index
            int index = mAdapterViewGroup.indexOfChild(view);
            // -1 when the clicked view is not a direct child of the group.
            if (index >= 0) {

                // Notify list item click
                onListItemClick(mListAdapter.getListItem(index));
            }
        }
    }

    protected void onListItemClick(QuaveroListItem<?> listItem) {

        // Do nothing by default
    }

    // # Adapter handling ===========================================================================

    protected QuaveroListAdapter<T> onCreateListAdapter() {

        // Create a simple list adapter
        return new QuaveroListAdapter<T>();
    }

    protected void onListAdapterCreated(QuaveroListAdapter<T> listAdapter) {

        // Do nothing
    }

    protected QuaveroListItemAdapter<T> onCreateListItemAdapter() {

        // This fragment as adapter for all items
        return this;
    }

    @Override
    public View onCreateListItemView(int type) {

        // No handling on type
        return onCreateListItemView();
    }

    /**
     * Each item view must be both a View and a QuaveroListItemView of T.
     */
    protected abstract <V extends View & QuaveroListItemView<T>> V onCreateListItemView();

    // # Search =====================================================================================

    @Override
    public boolean onQueryTextSubmit(String newText) {

        // Filter items by query
        onSearch(newText);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // Filter items by query
        onSearch(newText);
        return true;
    }

    protected void onSearch(String text) {

        // Is searchable?
        if (isSearchable()) {

            // Get the adapter
            if (mListAdapter instanceof QuaveroSearchableListAdapter) {

                // Filter items with typed text
                ((QuaveroSearchableListAdapter) mListAdapter).filter(text);
            }
        }
    }

    /**
     * False before afterViews creates the adapter. Also false for any adapter that is not a
     * QuaveroSearchableListAdapter.
     */
    public boolean isSearchable() {

        // Use of QuaveroSearchableListAdapter?
        return mListAdapter != null &&
                mListAdapter instanceof QuaveroSearchableListAdapter;
    }

    // # Items handling =============================================================================

    public List<T> getItems() {
        return mItems;
    }

    /**
     * REUSE runs inline when already on the UI thread and posts otherwise. The given list is
     * sorted in place and kept as mItems. mListAdapter must already exist.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void setItems(List<T> items) {

        // Set items
        mItems = items != null ? items : new ArrayList<T>();

        // Has comparator?
        Comparator<T> comparator = onCreateItemsComparator();
        if (comparator != null) {

            // Sort items
            Collections.sort(mItems, comparator);
        }

        // Has filter?
        CollectionUtils.Predicator<T> predicator = getFilter();
        // mItems stays unfiltered; only the adapter sees the filtered subset.
        List<T> filterItems = predicator != null ? CollectionUtils.findAll(mItems, predicator) : mItems;

        // Submit items
        mListAdapter.setItems(filterItems);
    }

    protected CollectionUtils.Predicator<T> getFilter() {
        return null;
    }

    // # Events handling ============================================================================

    public void notifyDataSetChanged() {
        // Re-sorts and re-filters the current items and resubmits them.
        setItems(getItems());
    }

    // # Selections handling =========================================================================

    public void setChoiceMode(int choiceMode) {

        // Store the given choice mode
        mChoiceMode = choiceMode;

        // Has view?
        if (listView != null) {

            // Is this a list view?
            if (listView instanceof ListView) {

                // Set choice mode to the list view
                ((ListView) listView).setChoiceMode(choiceMode);
            }

            // Is this a grid view?
            else if (listView instanceof GridView &&

                    // Need at least API 11
                    Build.VERSION.SDK_INT > 10) {

                // Set choice mode to the grid view
                ((GridView) listView).setChoiceMode(choiceMode);
            }
        }
    }

    /**
     * Positions are item indices; for a ListView the header count is added. Example: with 1
     * header, position 0 checks row 1. In a ViewGroup the position is the child index.
     */
    public void setItemChecked(int position, boolean value) {

        // Shift the position by the header views
        position = position + getHeaderViewsCount();
        if (listView != null) {

            // Is this a list view?
            if (listView instanceof ListView) {

                // Set selected item to the list view
                ((ListView) listView).setItemChecked(position, value);
            }

            // Is this a grid view?
            else if (listView instanceof GridView) {

                // Set selected item to the grid view
                ((GridView) listView).setItemChecked(position, value);
            }
        }

        // This is a view group?
        else if (mAdapterViewGroup != null) {

            // Is signel choice mode?
            if (mChoiceMode == ListView.CHOICE_MODE_SINGLE) {

                // Deactivate other items
                for (int count = 0; count < mAdapterViewGroup.getChildCount(); count++) {

                    // Is selected?
                    if (mAdapterViewGroup.getChildAt(count).isSelected()) {

                        // Force to deselected
                        mAdapterViewGroup.getChildAt(count).setSelected(false);
                    }
                }
            }

            // Select the view group
            mAdapterViewGroup.getChildAt(position).setSelected(value);
        }
    }

    // # Getters & Setters ===========================================================================

    public Comparator<T> onCreateItemsComparator() {
        return null;
    }

    public View getAdapterView() {
        return adapterView;
    }

    /**
     * Null when no list is bound. Throws ClassCastException when the bound list is the other type.
     */
    public ListView getListView() {
        return (ListView) listView;
    }

    public GridView getGridView() {
        return (GridView) listView;
    }

    public ViewGroup getAdapterViewGroup() {
        return mAdapterViewGroup;
    }

    public QuaveroListAdapter<T> getAdapter() {
        return mListAdapter;
    }

    /**
     * Applies at once to the views already present. The stored flag also covers views created
     * later in afterViews or by each rebuild.
     */
    public void setRegisterForContextMenu(boolean value) {

        // Store the value
        mRegisterForContextMenu = value;

        // Is true?
        if (value) {

            // Has an absolute list view?
            if (listView != null) {

                // Register the list for context menu
                registerForContextMenu(listView);
            }

            // Has a group view?
            else if (mAdapterViewGroup != null) {

                // Register all childs for context menu
                for (int count = 0; count < mAdapterViewGroup.getChildCount(); count++) {

                    // Register the item for context menu
                    QuaveroAdapterFragment.this.registerForContextMenu(mAdapterViewGroup.getChildAt(count));
                }
            }
        }
    }

    // # Delegates ===================================================================================

    @Override
    protected View getContentView() {
        return adapterView;
    }
}
