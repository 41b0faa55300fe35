/*
 * Filters like the searchable list adapter, but passes the matches to the section adapter, so
 * section rows are computed from neighbouring matching items. The text is stored before each run,
 * and setItems filters new data again while text is set. performFiltering builds the result off
 * the UI thread, and publishResults hands it on.
 */
package fr.quavero.api.adapters;

import android.text.TextUtils;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters like QuaveroSearchableListAdapter, and sections are computed only over the matching items.
 */
public class QuaveroSearchableSectionListAdapter<T extends QuaveroSearchableListAdapter.Searchable, U> extends QuaveroSectionListAdapter<T, U> implements Filterable {

	private List<T> mAllItems = new ArrayList<T>();
	private Filter mFilter = new Filter() {

		@Override
	    protected void publishResults(CharSequence constraint, FilterResults results) {
	        // A run that built no result list leaves the shown rows unchanged.
	        if(results.values != null) {
				setSearchedItems((List<T>) results.values);
			}
	    }

	    @SuppressWarnings("unchecked")
		@Override
	    protected FilterResults performFiltering(CharSequence constraint) {
			final String filterText = constraint == null ? "" : constraint.toString();
	        FilterResults results = new FilterResults();
			// Null or empty text matches everything and returns a copy of the full list.
			if(!TextUtils.isEmpty(filterText)) {
				List<T> matchItems = new ArrayList<T>();
				for(T item : mAllItems) {
					if(item.matches(filterText)) {
						matchItems.add(item);
					}
				}
				results.count = matchItems.size();
	            results.values = matchItems;
			}
			else {
				synchronized(this) {
					results.values = new ArrayList<T>(mAllItems);
					results.count = mAllItems.size();
				}
			}
	        return results;
	    }
	};
	private String mFilterText = "";

	public Filter getFilter() {
        return mFilter;
    }

	public String getFilterText() {
		return mFilterText;
	}

	public void filter(CharSequence constraint) {
		// Text equal to the current text starts no run.
		if(getFilter() != null && !TextUtils.equals(constraint, getFilterText())) {
			mFilterText = constraint == null ? "" : constraint.toString();
			getFilter().filter(constraint);
		}
	}

	@Override
	public void setItems(List<T> items) {
		mAllItems = items;
		// Non-empty text makes the rows arrive later, from publishResults.
		if(!TextUtils.isEmpty(mFilterText)) {
			getFilter().filter(mFilterText);
		}
		else {
			setSearchedItems(items);
		}
	}

	/**
	 * Builds the section rows over exactly these items, with no filtering.
	 */
	public void setSearchedItems(List<T> items) {
		super.setItems(items);
	}

}
