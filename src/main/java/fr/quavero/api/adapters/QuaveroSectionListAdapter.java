/*
 * Inserts a section row before each item for which getSection(previous, item) returns non-null;
 * previous is null for the first item, so a leading section is possible. Section view types are
 * offset by 1000, so getView asks onCreateSectionListItemView for them and never reuses an item
 * view for a section. Header and footer rows are added afterwards by onListItemsCreated.
 */
package fr.quavero.api.adapters;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * @param <T>
 *            the content type
 * @param <U>
 *            the section type
 */
public class QuaveroSectionListAdapter<T, U> extends QuaveroListAdapter<T> {

	@Override
	protected List<QuaveroListItem<?>> onCreateListItems(List<T> items) {
		List<QuaveroListItem<?>> listItems = new ArrayList<QuaveroListItem<?>>();
		T previousItem = null;
		for(T item : items) {
			QuaveroSectionListItem<U> sectionListItem = getSectionListItem(previousItem, item);
			if(sectionListItem != null) {
				listItems.add(sectionListItem);
			}
			// The item row always follows its section row, if there is one.
			listItems.add(onCreateListItem(item));

			previousItem = item;
		}
		onListItemsCreated(listItems);
		return listItems;
	}

	protected QuaveroSectionListItem<U> getSectionListItem(T previousItem, T nextItem) {
		U section = getSection(previousItem, nextItem);
		// A null section adds no row.
		return (section != null) ? new QuaveroSectionListItem<U>(section) : null;
	}

	@SuppressWarnings("unchecked")
	protected U getSection(T previousItem, T nextItem) {
		// mListItemAdapter must be a QuaveroSectionListItemAdapter, or this cast throws
		// ClassCastException.
		return ((QuaveroSectionListItemAdapter<T, U>) mListItemAdapter).getSection(previousItem, nextItem);
	}

	@Override
	public int getItemViewType(int position) {
		QuaveroListItem<?> listItem = mListItems.get(position);
		int type = listItem.type;
		// Example: an item row of type 0 gives view type 0, and a section row, whose type is also
		// 0 (TYPE_ITEM), gives 1000.
		return type + ((listItem instanceof QuaveroSectionListItem) ? 1000 : 0);
	}

	@Override
	public int getViewTypeCount() {
		// Section types too stay below 1000, after the item types.
		return 1000 + super.getViewTypeCount();
	}

	@SuppressWarnings("unchecked")
	public U getSection(int position) {
		// Only meaningful at section positions; at other positions it returns that row's item cast
		// to U.
		return (U) mListItems.get(position).item;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QuaveroListItem<?> listItem = getListItem(position);
		int viewType = getItemViewType(position);
		if(convertView == null || ((Integer) convertView.getTag()) != viewType) {
			if(listItem instanceof QuaveroSectionListItem) {
				// Removes the 1000 offset, so the section factory receives the section row's own
				// type.
				convertView = ((QuaveroSectionListItemAdapter<T, U>) mListItemAdapter).onCreateSectionListItemView(viewType - 1000);
				onSectionListItemViewCreated(convertView);
			}
			else {
				convertView = mListItemAdapter.onCreateListItemView(viewType);
				onListItemViewCreated(convertView);
			}
			convertView.setTag(viewType);
		}
		// The binding type is chosen from the row's class, so items and sections each get their
		// own item type.
		if(listItem instanceof QuaveroSectionListItem) {
			((QuaveroListItemView<U>) convertView).onBind((U) listItem.item);
		}
		else {
			((QuaveroListItemView<T>) convertView).onBind((T) listItem.item);
		}
		return convertView;
	}

    /**
     * Called freshly created section views, just before the call to
     * {@link fr.quavero.api.adapters.QuaveroListItemView#onBind(T)}
     *
     * @param convertView
     *        the created view
     */
	protected void onSectionListItemViewCreated(View convertView) {}

}
