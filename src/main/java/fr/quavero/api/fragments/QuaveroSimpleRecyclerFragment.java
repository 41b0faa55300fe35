/*
 * Abstract recycler fragment that keeps the full item list and displays a filtered copy of it.
 * Each notifyDataSetChanged first rebuilds the displayed list from all items, applying the
 * optional filter predicate and then the optional searcher with the current search text, and only
 * then notifies the adapter. The adapter's count and bindables therefore always come from the
 * filtered list.
 */
package fr.quavero.api.fragments;

import android.text.TextUtils;

import fr.quavero.api.recycler.QuaveroRecyclerAdapter;
import fr.quavero.api.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

@EFragment
public abstract class QuaveroSimpleRecyclerFragment<T> extends QuaveroRecyclerFragment {

    //All items, before filtering
    List<T> mAllItems = new ArrayList<>();

    //List of filtered items, the one displayed
    List<T> mItems = new ArrayList<>();

    //The predicator to filter items to display in the adapter
    CollectionUtils.Predicator<T> mFilter;


    //
    //  The lifecycle
    //

    @Override
    protected void afterViews() {
        super.afterViews();
    }

    /**
     * Builds the displayed list as soon as the adapter exists, so its first count already reflects
     * the filter and the search.
     */
    @Override
    protected void onAdapterCreated(QuaveroRecyclerAdapter adapter) {
        //Filter items
        filterItems();
    }

    //
    //  The adapter methods
    //

    @Override
    public int getItemCount(int section) {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int section, int position) {
        return 0;
    }

    @Override
    public long getItemId(int viewType, int section, int position) {
        // Ids come from the bound item; the default of -1 applies to every item until
        // getItemId(Object) is overridden.
        return getItemId(getItemBindable(viewType, section, position));
    }

    public long getItemId(Object bindable) {
        return -1;
    }

    @Override
    public Object getItemBindable(int viewType, int section, int position) {
        return getItemBindable(position);
    }

    public Object getItemBindable(int position) {
        // Positions index the filtered list, not mAllItems; an out-of-range position throws
        // IndexOutOfBoundsException.
        return mItems.get(position);
    }

    //
    //  Items management
    //

    public List<T> getItems() {
        // Returns all items, unfiltered, as the same list object that was passed to setItems.
        return mAllItems;
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    @Override
    public void notifyDataSetChanged() {
        filterItems();
        super.notifyDataSetChanged();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void setItems(List<T> items) {
        // The list is kept by reference, not copied; null becomes an empty list.
        mAllItems = (items == null) ? new ArrayList<T>() : items;
        notifyDataSetChanged();
    }

    //
    //  Filter & search methods
    //

    protected void filterItems() {
        mItems = filterItems(getItems());
    }

    protected List<T> filterItems(final List<T> items) {
        // Filtering works on a copy, so the list returned by getItems is never passed to it.
        List<T> output = new ArrayList<>(items);

        //Filtering the items
        if (mFilter != null) {
            output = CollectionUtils.findAll(output, mFilter);
        }

        //Search string
        output = searchItems(output, mSearchText);

        //Return filtered output
        return output;
    }

    public List<T> searchItems(final List<T> items, final String search) {
        List<T> output = new ArrayList<>(items);

        //Filter the existing values
        if (mSearcher != null && !TextUtils.isEmpty(search)) {
            output = CollectionUtils.findAll(output, new CollectionUtils.Predicator<T>() {
                @Override
                public boolean evaluate(T t) {
                    return (mSearcher.match(t, search));
                }
            });
        }

        return output;
    }

    //
    //  The searcher methods
    //

    public interface Searcher<T, U> {
        boolean match(T t, U u);
    }

    Searcher<T, String> mSearcher;

    public QuaveroSimpleRecyclerFragment setSearcher(Searcher<T, String> searcher) {
        this.mSearcher = searcher;
        return this;
    }

    //
    //  The filter configuration methods
    //

    public QuaveroSimpleRecyclerFragment setFilter(CollectionUtils.Predicator<T> filter) {
        this.mFilter = filter;
        return this;
    }


}
