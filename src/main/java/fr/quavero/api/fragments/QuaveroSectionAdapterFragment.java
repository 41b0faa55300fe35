/*
 * Abstract list fragment that groups items into sections: it supplies a QuaveroSectionListAdapter,
 * and subclasses decide the section shared by two items and build the section views.
 */
package fr.quavero.api.fragments;

import android.view.View;

import fr.quavero.api.adapters.QuaveroListAdapter;
import fr.quavero.api.adapters.QuaveroListItemView;
import fr.quavero.api.adapters.QuaveroSearchableSectionListAdapter;
import fr.quavero.api.adapters.QuaveroSectionListAdapter;
import fr.quavero.api.adapters.QuaveroSectionListItemAdapter;

import org.androidannotations.annotations.EFragment;

@EFragment
public abstract class QuaveroSectionAdapterFragment<T, U> extends QuaveroAdapterFragment<T> implements QuaveroSectionListItemAdapter<T, U> {

    //Build the adapter
    protected QuaveroListAdapter<T> onCreateListAdapter() {
        return new QuaveroSectionListAdapter<T, U>();
    }

    public abstract U getSection(T item1, T item2);

    public abstract <V extends View & QuaveroListItemView<U>> V onCreateSectionListItemView();

    /**
     * Every view type gets the same section view unless a subclass overrides this variant.
     */
    public <V extends View & QuaveroListItemView<U>> V onCreateSectionListItemView(int viewType) {
        return onCreateSectionListItemView();
    }

    //
    //  Searchable
    //

    @Override
    protected void onSearch(String search) {
        // Filtering is left to the adapter and only happens when it is a searchable section
        // adapter; otherwise the search text has no effect.
        if (isSearchable() && getAdapter() instanceof QuaveroSearchableSectionListAdapter) {
            ((QuaveroSearchableSectionListAdapter) getAdapter()).filter(search);
        }
    }

    @Override
    public boolean isSearchable() {
        // Search is only possible with a QuaveroSearchableSectionListAdapter; instanceof also gives
        // false when the adapter is null.
        return (getAdapter() != null && getAdapter() instanceof QuaveroSearchableSectionListAdapter);
    }

}
