package fr.quavero.api.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import fr.quavero.api.QuaveroAPI;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;

/**
 * Adapter creating views from a list of items, with optional header and
 * footer list items.
 * Views implementing QuaveroListItemView are bound to their items
 *
 * @param <T>
 *        the item type
 */
@EBean
public class QuaveroListAdapter<T> extends BaseAdapter {

	static {
		// Runs once, when the class is first loaded.
		QuaveroAPI.validate();
	}

	QuaveroListItemAdapter<T> mListItemAdapter;
	// Items
	private List<T> mItems = new ArrayList<T>();
	// Items List Items
	List<QuaveroListItem<?>> mListItems = new ArrayList<QuaveroListItem<?>>();
	// Header List Items
	List<QuaveroListItem<?>> mHeaderListItems = new ArrayList<QuaveroListItem<?>>();
	// Footer List Items
	List<QuaveroListItem<?>> mFooterListItems = new ArrayList<QuaveroListItem<?>>();

	// *** Items ***

	protected List<QuaveroListItem<?>> onCreateListItems(List<T> items) {
		// Final row order is headers, then items, then footers.
		final List<QuaveroListItem<?>> listItems = new ArrayList<>();
		for (T item : items) {
			listItems.add(onCreateListItem(item));
		}
		onListItemsCreated(listItems);
		return listItems;
	}

	protected void onListItemsCreated(List<QuaveroListItem<?>> listItems) {
		// Headers go in at index 0 in their own order, and footers are appended. Example: headers
		// [H], items [a, b] and footers [F] give [H, a, b, F], so a sits at position 1.
		listItems.addAll(0, mHeaderListItems);
		listItems.addAll(mFooterListItems);
	}

	// *** Header ***

	public QuaveroListAdapter<T> setHeaderListItems(List<QuaveroListItem<?>> listItems, boolean notifyDataSetChanged) {
		// The list is kept by reference. With the flag false, the change appears only at the next
		// rebuild.
		mHeaderListItems = listItems;
		if(notifyDataSetChanged) {
			notifyDataSetChanged();
		}
		return this;
	}

	public QuaveroListAdapter<T> setHeaderListItem(QuaveroListItem<?> listItem, boolean notifyDataSetChanged) {
		// Clear and add each notify when the flag is true, so this rebuilds twice.
		clearHeaderListItems(notifyDataSetChanged);
		addHeaderListItem(listItem, notifyDataSetChanged);
		return this;
	}

	public QuaveroListAdapter<T> addHeaderListItem(QuaveroListItem<?> listItem, boolean notifyDataSetChanged) {
		mHeaderListItems.add(listItem);
		if(notifyDataSetChanged) {
			notifyDataSetChanged();
		}
		return this;
	}

	public QuaveroListAdapter<T> removeHeaderListItem(QuaveroListItem<?> listItem, boolean notifyDataSetChanged) {
		// Removes the first equal entry and does nothing if the entry is absent.
		mHeaderListItems.remove(listItem);
		if(notifyDataSetChanged) {
			notifyDataSetChanged();
		}
		return this;
	}

	public QuaveroListAdapter<T> clearHeaderListItems(boolean notifyDataSetChanged) {
		mHeaderListItems.clear();
		if(notifyDataSetChanged) {
			notifyDataSetChanged();
		}
		return this;
	}

	// *** Footer ***

	public QuaveroListAdapter<T> setFooterListItems(List<QuaveroListItem<?>> listItems, boolean notifyDataSetChanged) {
		mFooterListItems = listItems;
		if(notifyDataSetChanged) {
			notifyDataSetChanged();
		}
		return this;
	}

	public QuaveroListAdapter<T> setFooterListItem(QuaveroListItem<?> listItem, boolean notifyDataSetChanged) {
		clearFooterListItems(notifyDataSetChanged);
		addFooterListItem(listItem, notifyDataSetChanged);
		return this;
	}

	public QuaveroListAdapter<T> addFooterListItem(QuaveroListItem<?> listItem, boolean notifyDataSetChanged) {
		mFooterListItems.add(listItem);
		if(notifyDataSetChanged) {
			notifyDataSetChanged();
		}
		return this;
	}

	public QuaveroListAdapter<T> removeFooterListItem(QuaveroListItem<?> listItem, boolean notifyDataSetChanged) {
		mFooterListItems.remove(listItem);
		if(notifyDataSetChanged) {
			notifyDataSetChanged();
		}
		return this;
	}

	public QuaveroListAdapter<T> clearFooterListItems(boolean notifyDataSetChanged) {
		mFooterListItems.clear();
		if(notifyDataSetChanged) {
			notifyDataSetChanged();
		}
		return this;
	}

	@Override
	public void notifyDataSetChanged() {
		// Rebuilds all rows from the current items, headers and footers. The base notification
		// comes from setListItems.
		setItems(getItems());
	}

	public QuaveroListAdapter<T> setListItemAdapter(QuaveroListItemAdapter<T> listItemAdapter) {
		mListItemAdapter = listItemAdapter;
		return this;
	}

	public QuaveroListItem<T> onCreateListItem(T item) {
		return new QuaveroListItem<T>(item);
	}

	public List<QuaveroListItem<?>> getListItems() {
		return mListItems;
	}

	public void setListItems(List<QuaveroListItem<?>> listItems) {
		mListItems = listItems;
		// This calls super because this class's notifyDataSetChanged would re-enter setItems.
		super.notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		return mListItems.get(position).type;
	}

	@Override
	public int getViewTypeCount() {
		// A list reads this once, when the adapter is set, so the count covers every type a row
		// may take later, not only those present: item types stay below 1000, as
		// QuaveroSectionListAdapter requires.
		return 1000;
	}

	@Override
	public int getCount() {
		return mListItems.size();
	}

	@SuppressWarnings("unchecked")
	@Override
	public T getItem(int position) {
		// The cast is unchecked, so a header or footer item of another type fails only where the
		// caller uses it.
		return (T) mListItems.get(position).item;
	}

	@Override
	public long getItemId(int position) {
		// The id equals the position, so it is not stable across data changes.
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// A row created with isEnable false cannot be selected.
		return getListItem(position).isEnable;
	}

	public List<T> getItems() {
		return mItems;
	}

	public void setItems(List<T> list) {
		// A null list becomes an empty one.
		mItems = (list == null) ? new ArrayList<T>() : list;
		setListItems(onCreateListItems(mItems));
	}

	public QuaveroListItem<?> getListItem(int position) {
		return mListItems.get(position);
	}

	@Override
	@SuppressWarnings("unchecked")
	public View getView(int position, View convertView, ViewGroup parent) {
		QuaveroListItem<?> listItem = getListItem(position);
		int viewType = listItem.type;
		// The tag holds the view type. A recycled view of another type is recreated.
		if(convertView == null || ((Integer) convertView.getTag()) != viewType) {
			convertView = mListItemAdapter.onCreateListItemView(viewType);
			// The hook runs before the tag is set and before any bind.
			onListItemViewCreated(convertView);
			convertView.setTag(viewType);
		}
		// Views that do not implement QuaveroListItemView are returned unbound.
		if(convertView instanceof QuaveroListItemView) {
			// A ClassCastException from binding a mismatched item is swallowed, and
			// onListItemViewBinded is then skipped.
			try {
				((QuaveroListItemView<T>) convertView).onBind((T) listItem.item);
				onListItemViewBinded((QuaveroListItemView<?>) convertView, listItem);
			}
			catch(ClassCastException e) {}
		}
		return convertView;
	}

	/**
	 * Called freshly created views, just before any call to
	 * {@link fr.quavero.api.adapters.QuaveroListItemView#onBind(T)} or
	 * {@link #onListItemViewBinded(fr.quavero.api.adapters.QuaveroListItemView, QuaveroListItem)}}
	 *
	 * @param convertView
	 *        the created view
	 */
	protected void onListItemViewCreated(View convertView) {}

	/**
	 * Called each time a view is created or recycled to be displayed
	 * It is called after init or bind operations
	 *
	 * @param convertView
	 *        the view to be used
	 * @param listItem
	 *        the list item to be displayed
	 */
	protected void onListItemViewBinded(QuaveroListItemView<?> convertView, QuaveroListItem<?> listItem) {}

}
