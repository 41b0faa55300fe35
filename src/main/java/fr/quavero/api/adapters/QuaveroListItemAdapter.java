package fr.quavero.api.adapters;

import android.view.View;

/**
 * Interface to create views from a list of items.
 *
 * @param <T>
 *        the item type
 */
public interface QuaveroListItemAdapter<T> {

    /**
     * Called each time new item view should be created
     *
     * @param viewType
     *        the item view type
     * @return the view which implements the QuaveroListItemView for type redirection
     */
	public View onCreateListItemView(int viewType);

}
