package fr.quavero.api.adapters;

import android.view.View;

/**
 * Interface to create views from an expandable list of items
 * The new views must implement QuaveroListItemView to be bound to their items
 * 
 * @param <T>
 *            the group item type
 * @param <U>
 *            the child item type
 */
public interface QuaveroExpandableListItemAdapter<T, U> {

	/**
	 * Called each time new group item view should be created
	 * 
	 * @param viewType
	 *            the group item view type
	 */
	public <V extends View & QuaveroListItemView<T>> V onCreateGroupListItemView(int viewType);

	/**
	 * Called each time new child item view should be created
	 * 
	 * @param viewType
	 *            the child item view type
	 */
	public <V extends View & QuaveroListItemView<U>> V onCreateChildListItemView(int viewType);

}
