/*
 * Keeps the full list in mAllItems and shows only items whose matches returns true for the current
 * text. filter starts a Filter run only when the text changes; performFiltering builds the result,
 * and publishResults hands it to the base setItems. setItems with empty text shows everything at
 * once; otherwise it reruns the filter, so new data stays filtered.
 */
package fr.quavero.api.adapters;

import android.text.TextUtils;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

public class QuaveroSearchableListAdapter<T extends QuaveroSearchableListAdapter.Searchable> extends QuaveroListAdapter<T> implements Filterable {

	public interface Searchable {
		public boolean matches(String filterText);
	}

	private List<T> mAllItems = new ArrayList<T>();
	private Filter mFilter = new Filter() {

		@Override
	    protected void publishResults(CharSequence constraint, FilterResults results) {
	        // A run that built no result list leaves the shown items unchanged.
	        if(results.values != null) {
				setSearchedItems((List<T>) results.values);
			}
	    }

	    @SuppressWarnings("unchecked")
		@Override
	    protected FilterResults performFiltering(CharSequence constraint) {
			// Filter runs performFiltering on a worker thread, off the UI thread.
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
		// Text equal to the current text starts no run, and the text is stored before the run
		// starts.
		if(getFilter() != null && !TextUtils.equals(constraint, getFilterText())) {
			mFilterText = constraint == null ? "" : constraint.toString();
			getFilter().filter(constraint);
		}
	}

	@Override
	public void setItems(List<T> items) {
		mAllItems = items;
		// Non-empty text makes the shown list arrive later, from publishResults, not during this
		// call.
		if(!TextUtils.isEmpty(mFilterText)) {
			getFilter().filter(mFilterText);
		}
		else {
			setSearchedItems(items);
		}
	}

	/**
	 * Shows the given items without filtering them.
	 */
	public void setSearchedItems(List<T> items) {
		super.setItems(items);
	}

}
