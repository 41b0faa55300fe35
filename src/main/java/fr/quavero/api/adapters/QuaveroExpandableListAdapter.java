/*
 * Turns a list of groups, each exposing its children through getChilds, into rows for an
 * ExpandableListView. setItems and notifyDataSetChanged rebuild the row model: each group becomes
 * a QuaveroGroupListItem holding its wrapped children, and a disabled section row is inserted
 * wherever getGroupSectionType or getChildSectionType returns a type. Positions, counts, types and
 * views are then all answered from that row model. Views come from the
 * QuaveroExpandableListItemAdapter given to setListItemAdapter, which must be set before the list
 * asks for views.
 */
package fr.quavero.api.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import fr.quavero.api.QuaveroAPI;

import java.util.ArrayList;
import java.util.List;

public class QuaveroExpandableListAdapter<T extends QuaveroExpandableListAdapter.QuaveroGroupItem<U>, U> extends BaseExpandableListAdapter {

	/**
	 * Returned by the section-type hooks to mean no section row goes before the item; any other
	 * value becomes that section row's view type.
	 */
	public static final int SECTION_TYPE_NONE = -1;
	
	static {
        // Runs once, when the class is first initialized, before any adapter instance exists.
        QuaveroAPI.validate();
	}

	private QuaveroExpandableListItemAdapter<T, U> mListItemAdapter;
	/**
	 * Groups as given by the caller, kept so notifyDataSetChanged can rebuild rows from them.
	 */
	private List<T> mGroupItems = new ArrayList<T>();
	/**
	 * Row model actually shown; section rows make it longer than mGroupItems, so positions index
	 * this list, not the groups.
	 */
	private List<QuaveroGroupListItem<T, U>> mGroupListItems = new ArrayList<QuaveroGroupListItem<T, U>>();

	@Override
	public void notifyDataSetChanged() {
		// Rebuilds every row from the stored groups, so changes made inside the group list show
		// up; setGroupListItems then calls the base notify, which avoids calling back into this
		// method.
		setItems(mGroupItems);
	}

	public QuaveroExpandableListAdapter<T, U> setListItemAdapter(QuaveroExpandableListItemAdapter<T, U> listItemAdapter) {
		mListItemAdapter = listItemAdapter;
		return this;
	}

	public void setItems(List<T> list) {
		// A null list becomes an empty one; otherwise the caller's list is stored as is and read
		// again on every notify.
		mGroupItems = (list == null) ? new ArrayList<T>() : list;
		setGroupListItems(onCreateListItems(mGroupItems));
	}

	/**
	 * Example: groups A, B with getGroupSectionType(null, A) = 3 and (A, B) = NONE give [section
	 * row (3, A, disabled), A, B]; the section row holds the group it precedes and has no
	 * children.
	 */
	protected List<QuaveroGroupListItem<T, U>> onCreateListItems(List<T> groupItems) {
		List<QuaveroGroupListItem<T, U>> groupListItems = new ArrayList<QuaveroExpandableListAdapter.QuaveroGroupListItem<T,U>>();
		T previousGroupItem = null;
		for(T groupItem : groupItems) {
			int groupSectionType = getGroupSectionType(previousGroupItem, groupItem);
			if(groupSectionType != SECTION_TYPE_NONE) {
				groupListItems.add(new QuaveroGroupListItem<T, U>(groupSectionType, groupItem, false));
			}
			QuaveroGroupListItem<T, U> groupListItem = new QuaveroGroupListItem<T, U>(groupItem);
			List<QuaveroListItem<U>> groupChildListItems = new ArrayList<QuaveroListItem<U>>();
			// A group whose getChilds returns null gets an empty child list, so it shows no
			// children.
			List<U> groupChildItems = groupItem.getChilds();
			if(groupChildItems != null) {
    			U previousChildItem = null;
    			for(U groupChildItem : groupChildItems) {
    				int childSectionType = getChildSectionType(previousChildItem, groupChildItem);
    				if(childSectionType != SECTION_TYPE_NONE) {
    					groupChildListItems.add(new QuaveroListItem<U>(childSectionType, groupChildItem, false));
    				}
    				groupChildListItems.add(new QuaveroListItem<U>(groupChildItem));
    				previousChildItem = groupChildItem;
    			}
			}
			// Set even when empty, so rows built here always have a non-null childs list.
			groupListItem.setChilds(groupChildListItems);
			groupListItems.add(groupListItem);
			previousGroupItem = groupItem;
		}
		return groupListItems;
	}
	
	/**
	 * Default gives no group sections. item1 is the previous group, null for the first one, and
	 * item2 is the group about to be added.
	 */
	public int getGroupSectionType(T item1, T item2) {
		return SECTION_TYPE_NONE;
	}
	
	/**
	 * Same contract as getGroupSectionType, applied within one group: the previous child is null
	 * at the start of each group.
	 */
	public int getChildSectionType(U item1, U item2) {
		return SECTION_TYPE_NONE;
	}

	private void setGroupListItems(List<QuaveroGroupListItem<T, U>> groupListItems) {
		mGroupListItems = groupListItems;
		// The base notify only tells the list to redraw; calling this class's override here would
		// rebuild again without end.
		super.notifyDataSetChanged();
	}

	@Override
	public int getGroupType(int groupPosition) {
		// Plain rows are type 0 (TYPE_ITEM); section rows carry the type returned by the hook.
		return mGroupListItems.get(groupPosition).type;
	}

	@Override
	public int getGroupTypeCount() {
		// The list reads this once, when the adapter is set, so the count covers every type a row
		// may take later, not only those present: section types stay below 1000, as in the list
		// adapters.
		return 1000;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		QuaveroListItem<U> childListItem = getChildListItem(groupPosition, childPosition);
		// Out-of-range positions fall back to type 0.
		return (childListItem != null) ? childListItem.type : 0;
	}

	@Override
	public int getChildTypeCount() {
		return 1000;
	}

	@Override
	public int getGroupCount() {
		return mGroupListItems.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<QuaveroListItem<U>> childsListItem = mGroupListItems.get(groupPosition).childs;
		return (childsListItem != null) ? childsListItem.size() : 0;
	}

	@Override
	public T getGroup(int groupPosition) {
		// For a section row this returns the group that the section precedes.
		return getGroupListItem(groupPosition).item;
	}

	@Override
	public U getChild(int groupPosition, int childPosition) {
		QuaveroListItem<U> listItem = getChildListItem(groupPosition, childPosition);
		return (listItem != null) ? listItem.item : null;
	}
	
	public List<T> getGroupItems() {
		return mGroupItems;
	}
	
	public List<QuaveroGroupListItem<T, U>> getGroupListItems() {
		return mGroupListItems;
	}

	public QuaveroGroupListItem<T, U> getGroupListItem(int groupPosition) {
		// Bounds-checked: any position outside 0 to size - 1 yields null.
		return (groupPosition >= 0 && groupPosition < mGroupListItems.size()) ? mGroupListItems.get(groupPosition) : null;
	}

	public QuaveroListItem<U> getChildListItem(int groupPosition, int childPosition) {
		QuaveroGroupListItem<T, U> groupListItem = getGroupListItem(groupPosition);
		return (groupListItem != null && childPosition >= 0 && childPosition < groupListItem.childs.size()) ? groupListItem.childs
				.get(childPosition) : null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are packed positions, so they follow position rather than item, matching
		// hasStableIds returning false.
		return ExpandableListView.getPackedPositionForGroup(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		QuaveroListItem<U> listItem = getChildListItem(groupPosition, childPosition);
		// Section children are built disabled, so they cannot be selected; a missing child is also
		// not selectable.
		return (listItem != null) ? listItem.isEnable : false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		QuaveroGroupListItem<T, U> listItem = getGroupListItem(groupPosition);
		int viewType = listItem.type;
		// The tag holds the view type set when the view was made; a recycled view of another type
		// is replaced, not rebound.
		if(convertView == null || ((Integer) convertView.getTag()) != viewType) {
			convertView = mListItemAdapter.onCreateGroupListItemView(viewType);
			convertView.setTag(viewType);
		}
		((QuaveroListItemView<T>) convertView).onBind(listItem.item);
		return convertView;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		QuaveroListItem<U> listItem = getChildListItem(groupPosition, childPosition);
		// For an out-of-range child the recycled view is returned as passed, without binding.
		if(listItem != null) {
			int viewType = listItem.type;
			if(convertView == null || ((Integer) convertView.getTag()) != viewType) {
				convertView = mListItemAdapter.onCreateChildListItemView(viewType);
				convertView.setTag(viewType);
			}
			((QuaveroListItemView<U>) convertView).onBind(listItem.item);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Implemented by group items; getChilds may return null, which is read as no children.
	 */
	public static interface QuaveroGroupItem<T> {
		public List<T> getChilds();
	}

	/**
	 * A group row: the group item plus its children already wrapped, with section rows included.
	 */
	public static class QuaveroGroupListItem<T, U> extends QuaveroListItem<T> {
		public List<QuaveroListItem<U>> childs = new ArrayList<QuaveroListItem<U>>();

		public QuaveroGroupListItem(int type) {
			super(type);
		}

		public QuaveroGroupListItem(int type, T item) {
			super(type, item);
		}

		public QuaveroGroupListItem(int type, T item, boolean isEnable) {
			super(type, item, isEnable);
		}

		public QuaveroGroupListItem(T item) {
			super(item);
		}

		/**
		 * Stores the given list itself and returns this for chaining.
		 */
		public QuaveroGroupListItem<T, U> setChilds(List<QuaveroListItem<U>> childs) {
			this.childs = childs;
			return this;
		}
	}
}
