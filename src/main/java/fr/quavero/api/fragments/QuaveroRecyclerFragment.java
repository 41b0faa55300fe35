/*
 * Base fragment that connects a QuaveroRecyclerAdapter to a RecyclerView, to a plain ViewGroup, or
 * to both, and acts by default as the adapter's item view adapter over the flat mItems list.
 * afterViews builds the layout manager, the theme divider and the adapter, then registers an
 * observer so that every adapter change rebuilds the ViewGroup's children. The fragment receives
 * the adapter's click, long-click and check events and forwards them to optional outside
 * listeners. A long click can start a support action mode in multiple choice, and check changes
 * update its title or end it. Search text is stored here, each change refreshes the adapter, and
 * the search menu appears only when isSearchable returns true.
 */
package fr.quavero.api.fragments;

import android.content.res.TypedArray;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import fr.quavero.api.R;
import fr.quavero.api.recycler.QuaveroItemDecorations;
import fr.quavero.api.recycler.QuaveroRecyclerAdapter;
import fr.quavero.api.utils.DimensionUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Fragment for {@link android.support.v7.widget.RecyclerView}
 */
@EFragment
public abstract class QuaveroRecyclerFragment extends QuaveroFragment
		implements QuaveroRecyclerAdapter.ItemViewAdapter, QuaveroRecyclerAdapter.OnItemClickListener, QuaveroRecyclerAdapter.OnItemLongClickListener, QuaveroRecyclerAdapter.OnItemCheckedChangeListener, ActionMode.Callback, SearchView.OnQueryTextListener {

	/**
	 * Keys for fragment arguments injected into the checked fields below; afterViews reads those
	 * fields once to restore an initially checked item.
	 */
	public static final String EXTRA_CHECKED_ID = "checkedId";
	public static final String EXTRA_CHECKED_VIEW_TYPE = "checkedViewType";
	public static final String EXTRA_CHECKED_SECTION = "checkedSection";
	public static final String EXTRA_CHECKED_POSITION = "checkedPosition";

	/**
	 * Choice modes handed to the adapter through setChoiceMode; a long click with action mode
	 * enabled switches to MULTIPLE, and destroying the action mode switches back to NONE.
	 */
	public static final int CHOICE_MODE_NONE = 0;
	public static final int CHOICE_MODE_SINGLE = 1;
	public static final int CHOICE_MODE_MULTIPLE = 2;

	/**
	 * May be null when the layout has no view with this name; layout manager, dividers and
	 * setAdapter are then skipped.
	 */
	@ViewById(resName = "recyclerView")
	protected RecyclerView recyclerView;
	/**
	 * Built by onCreateLayoutManager in afterViews and installed on recyclerView.
	 */
	RecyclerView.LayoutManager mLayoutManager;
	/**
	 * Decorations currently attached, remembered so setDivider can remove them before adding new
	 * ones instead of stacking dividers.
	 */
	RecyclerView.ItemDecoration mDividerDecoration;
	RecyclerView.ItemDecoration mVerticalDividerDecoration;

	/**
	 * When present, onAdapterChanged inflates every adapter item straight into this group, with no
	 * recycling.
	 */
	@ViewById(resName = "adapterView")
	protected ViewGroup adapterView;

	/**
	 * -1 means no id to restore; in afterViews a set id wins over checkedPosition.
	 */
	@FragmentArg(EXTRA_CHECKED_ID)
	protected long checkedId = -1;
	@FragmentArg(EXTRA_CHECKED_VIEW_TYPE)
	protected int checkedViewType = 0;
	@FragmentArg(EXTRA_CHECKED_SECTION)
	protected int checkedSection = 0;
	@FragmentArg(EXTRA_CHECKED_POSITION)
	protected int checkedPosition = -1;

	/**
	 * Created in afterViews; getAdapter and all check and notify methods dereference it, so they
	 * must not run before afterViews.
	 */
	QuaveroRecyclerAdapter mAdapter;

	/**
	 * Optional outside listeners, called after the fragment's own handling of the adapter events.
	 */
	QuaveroRecyclerAdapter.OnItemClickListener mOnItemClickListener;
	QuaveroRecyclerAdapter.OnItemLongClickListener mOnItemLongClickListener;
	QuaveroRecyclerAdapter.OnItemCheckedChangeListener mOnItemCheckedChangeListener;

	/**
	 * Enabled through setHasActionMode; mActionMode is non-null only while a mode started by a
	 * long click is running.
	 */
	boolean mHasActionMode = false;
	ActionMode mActionMode;

	/**
	 * Backing list of the default item view adapter: every section reports its size and reads
	 * items from it.
	 */
	public List<?> mItems = new ArrayList<>();

	/**
	 * Last search text; it is reset to empty each time the search menu is created.
	 */
	String mSearchText = "";

	@Override
	protected void afterViews() {
		super.afterViews();

		// recyclerView is optional, so all RecyclerView setup is guarded.
		if (getRecyclerView() != null) {
			mLayoutManager = onCreateLayoutManager();
			getRecyclerView().setLayoutManager(mLayoutManager);
			// Items animation
			getRecyclerView().setItemAnimator(new DefaultItemAnimator());
			// Items divider
			TypedArray ta = getContext().obtainStyledAttributes(new int[]{R.attr.recyclerDividerColor});
			// The theme may not define recyclerDividerColor. Then no divider is set.
			int dividerColor = ta.getColor(0, -1);
			if (ta.hasValue(0)) {
				// Theme divider is 1dp, has no margin and is forced visible, so an opaque white
				// theme color is not mistaken for the -1 "no divider" value.
				setDivider(dividerColor, DimensionUtils.getPixelsFromDps(getContext(), 1), 0, true);
			}
			// The TypedArray must be returned with recycle once the color is read.
			ta.recycle();
		}

		// The fragment registers itself as the click, long-click and check listener;
		// onCreateViewAdapter also returns this unless overridden.
		mAdapter = onCreateAdapter()
				.setViewAdapter(onCreateViewAdapter())
				.setOnItemClickListener(this)
				.setOnItemLongClickListener(this)
				.setOnItemCheckedChangeListener(this);

		onAdapterCreated(mAdapter);

		// Every kind of change, whole or ranged, leads to the same full rebuild of adapterView,
		// since onAdapterChanged ignores positions.
		mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				onAdapterChanged();
			}

			@Override
			public void onItemRangeChanged(int positionStart, int count) {
				super.onItemRangeChanged(positionStart, count);
				onAdapterChanged();
			}

			@Override
			public void onItemRangeInserted(int positionStart, int itemCount) {
				super.onItemRangeInserted(positionStart, itemCount);
				onAdapterChanged();
			}

			@Override
			public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
				super.onItemRangeMoved(fromPosition, toPosition, itemCount);
				onAdapterChanged();
			}

			@Override
			public void onItemRangeRemoved(int positionStart, int itemCount) {
				super.onItemRangeRemoved(positionStart, itemCount);
				onAdapterChanged();
			}
		});

		// The framework calls onCreateOptionsMenu only for fragments that declared an options
		// menu, so searchable fragments must turn it on.
		if (isSearchable()) {
			if (!hasOptionsMenu()) {
				setHasOptionsMenu(true);
			}
		}

		// Attached only after listeners and the observer are in place, so the first layout already
		// reports events.
		if (getRecyclerView() != null) {
			getRecyclerView().setAdapter(mAdapter);
		}

		// Restore order: id first, position only when no id was given; for example checkedId -1
		// and checkedPosition 3 checks position 3 in checkedViewType and checkedSection.
		if (checkedId != -1) {
			setItemIdChecked(checkedId, true);
		} else if (checkedPosition != -1) {
			setItemChecked(checkedViewType, checkedSection, checkedPosition, true);
		}

		// Explicit first call fills adapterView even before the adapter sends any change
		// notification.
		onAdapterChanged();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		if (isSearchable()) {
			inflater.inflate(R.menu.adapter_search, menu);

			// Skips search setup when the fragment is not attached to its activity.
			if (isAdded()) {
				// A search left from a previous menu is cleared, and setSearch refreshes the
				// adapter.
				if (!TextUtils.isEmpty(getSearch())) {
					setSearch("");
				}

				final MenuItem searchMenuItem = menu.findItem(R.id.menuSearch);
				if (searchMenuItem != null) {
					final SearchView searchView = (SearchView) searchMenuItem.getActionView();
					if (searchView != null) {
						searchView.setIconifiedByDefault(true);
						// Both callbacks return false so the SearchView keeps its default
						// behaviour; the fragment's own return values are ignored here.
						searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
							@Override
							public boolean onQueryTextSubmit(String query) {
								QuaveroRecyclerFragment.this.onQueryTextSubmit(query);
								return false;
							}

							@Override
							public boolean onQueryTextChange(String newText) {
								QuaveroRecyclerFragment.this.onQueryTextChange(newText);
								return false;
							}
						});
						// Closing with a non-empty query submits "" so mSearchText is reset;
						// returning false lets the SearchView collapse as usual.
						searchView.setOnCloseListener(new SearchView.OnCloseListener() {
							@Override
							public boolean onClose() {
								if (!TextUtils.isEmpty(searchView.getQuery())) {
									onQueryTextSubmit("");
								}

								return false;
							}
						});
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Rebuilds adapterView from scratch: removes all children, then for each flat position creates
	 * a holder with onCreateViewHolder, binds it and adds its view, so the cost grows with the
	 * item count.
	 */
	private void onAdapterChanged() {
		if (getAdapterView() != null) {
			getAdapterView().removeAllViews();

			for (int position = 0; position < getAdapter().getItemCount(); position++) {
				final int viewType = getAdapter().getItemViewType(position);
				final QuaveroRecyclerAdapter.QuaveroRecyclerViewHolder viewHolder = getAdapter().onCreateViewHolder(getAdapterView(), viewType);
				getAdapter().onBindViewHolder(viewHolder, position);

				// The position is read from the view's current index in adapterView at call time,
				// not fixed when the holder is bound.
				viewHolder.adapterPositionGetter = new QuaveroRecyclerAdapter.QuaveroRecyclerViewHolder.AdapterPositionGetter() {
					@Override
					public int getAdapterPosition() {
						return getAdapterView().indexOfChild(viewHolder.getView());
					}
				};
				getAdapterView().addView(viewHolder.getView());
			}
		}
	}

	/**
	 * Create an adapter
	 * You can override this method to create a custom adapter
	 */
	protected QuaveroRecyclerAdapter onCreateAdapter() {
		return new QuaveroRecyclerAdapter();
	}

	/**
	 * Called when adapter is created
	 */
	protected void onAdapterCreated(QuaveroRecyclerAdapter adapter) {

	}

	/**
	 * Create a {@link android.support.v7.widget.RecyclerView.LayoutManager} for {@link android.support.v7.widget.RecyclerView}
	 * You can override this method to create a custom layout manager
	 */
	protected RecyclerView.LayoutManager onCreateLayoutManager() {
		// Default is a vertical linear list, which setDivider decorates with horizontal dividers
		// only.
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		return linearLayoutManager;
	}

	/**
	 * Create an instance of a view adapter
	 * You can override this method to create a custom view adapter
	 */
	protected QuaveroRecyclerAdapter.ItemViewAdapter onCreateViewAdapter() {
		// The fragment itself serves the item data unless a subclass supplies another view
		// adapter.
		return this;
	}

	/**
	 * Passing -1 makes the visible flag false, so existing dividers are removed and none is added.
	 */
	public QuaveroRecyclerFragment hideDivider() {
		return setDivider(-1);
	}

	/**
	 * Default size is 1dp converted to pixels for the current context.
	 */
	public QuaveroRecyclerFragment setDivider(int color) {
		return setDivider(color, DimensionUtils.getPixelsFromDps(getContext(), 1));
	}

	public QuaveroRecyclerFragment setDivider(int color, int size) {
		return setDivider(color, size, 0);
	}

	public QuaveroRecyclerFragment setDivider(int color, int size, int margin) {
		// The visible flag is derived from color: -1 means hide, any other value shows the
		// divider.
		return setDivider(color, size, margin, color != -1);
	}

	private QuaveroRecyclerFragment setDivider(int color, int size, int margin, boolean visible) {
		// Without a RecyclerView nothing changes, but the fragment is still returned for chaining.
		if (getRecyclerView() != null) {
			if (mDividerDecoration != null) {
				getRecyclerView().removeItemDecoration(mDividerDecoration);
			}
			if (mVerticalDividerDecoration != null) {
				getRecyclerView().removeItemDecoration(mVerticalDividerDecoration);
			}

			// A public setDivider call with -1 means "no divider". As an ARGB int, -1 is 0xFFFFFFFF
			// (opaque white), so only the theme attribute can ask for an opaque white divider.
			if (visible) {
				// Only linear and grid managers get dividers; GridLayoutManager extends
				// LinearLayoutManager, which makes the cast below valid for both.
				if (getRecyclerView().getLayoutManager() instanceof LinearLayoutManager || getRecyclerView().getLayoutManager() instanceof GridLayoutManager) {

					LinearLayoutManager linearLayoutManager = (LinearLayoutManager) getRecyclerView().getLayoutManager();
					// Horizontal lists get vertical dividers and vertical lists horizontal ones,
					// while a grid gets both; for example a vertical LinearLayoutManager only gets
					// the HorizontalDivider.
					if (linearLayoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL || getRecyclerView().getLayoutManager() instanceof GridLayoutManager) {
						mVerticalDividerDecoration = new QuaveroItemDecorations.VerticalDivider.Builder(getContext())
								.color(color)
								.size(size)
								.margin(margin)
								.build();
						getRecyclerView().addItemDecoration(mVerticalDividerDecoration);
					}

					if (linearLayoutManager.getOrientation() == LinearLayoutManager.VERTICAL || getRecyclerView().getLayoutManager() instanceof GridLayoutManager) {
						mDividerDecoration = new QuaveroItemDecorations.HorizontalDivider.Builder(getContext())
								.color(color)
								.size(size)
								.margin(margin)
								.build();
						getRecyclerView().addItemDecoration(mDividerDecoration);
					}
				}
			}
		}
		return this;
	}

	/**
	 * Setters return the fragment so calls can be chained.
	 */
	public QuaveroRecyclerFragment setOnItemClickListener(QuaveroRecyclerAdapter.OnItemClickListener listener) {
		mOnItemClickListener = listener;
		return this;
	}

	public QuaveroRecyclerFragment setOnItemLongClickListener(QuaveroRecyclerAdapter.OnItemLongClickListener listener) {
		mOnItemLongClickListener = listener;
		return this;
	}

	public QuaveroRecyclerFragment setOnItemCheckedChangeListener(QuaveroRecyclerAdapter.OnItemCheckedChangeListener listener) {
		mOnItemCheckedChangeListener = listener;
		return this;
	}

	/**
	 * Replaces the list reference as given and refreshes the adapter; it needs afterViews to have
	 * created the adapter.
	 */
	public void setObjects(List<Object> objects) {
		mItems = objects;
		getAdapter().notifyDataSetChanged();
	}

	/**
	 * Every section reports the full list size.
	 */
	@Override
	public int getItemCount(int section) {
		return mItems.size();
	}

	/**
	 * Every item gets id -1 unless a subclass overrides this.
	 */
	@Override
	public long getItemId(int viewType, int section, int position) {
		return -1;
	}

	@Override
	public int getItemViewType(int section, int position) {
		return 0;
	}

	@Override
	public boolean onBindItemView(int viewType, int section, int position) {
		return true;
	}

	/**
	 * An out-of-range position yields null instead of an IndexOutOfBoundsException.
	 */
	@Override
	public Object getItemBindable(int viewType, int section, int position) {
		// Check validity of position
		return position < 0 || position >= mItems.size() ? null : mItems.get(position);
	}

	/**
	 * By default there are no sections, headers or footers, and their view factories return null.
	 */
	@Override
	public int getSectionCount() {
		return 0;
	}

	@Override
	public long getSectionId(int section) {
		return -1;
	}

	@Override
	public QuaveroRecyclerAdapter.ItemView onCreateSectionView(ViewGroup parent) {
		return null;
	}

	@Override
	public Object getSectionBindable(int section) {
		return null;
	}

	@Override
	public int getHeaderCount() {
		return 0;
	}

	@Override
	public long getHeaderId(int position) {
		return -1;
	}

	@Override
	public QuaveroRecyclerAdapter.ItemView onCreateHeaderView(ViewGroup parent) {
		return null;
	}

	@Override
	public Object getHeaderBindable(int position) {
		return null;
	}

	@Override
	public int getFooterCount() {
		return 0;
	}

	@Override
	public long getFooterId(int position) {
		return -1;
	}

	@Override
	public QuaveroRecyclerAdapter.ItemView onCreateFooterView(ViewGroup parent) {
		return null;
	}

	@Override
	public Object getFooterBindable(int position) {
		return null;
	}

	@Override
	public void onItemClick(int viewType, int section, int position, long id, QuaveroRecyclerAdapter.ItemView itemView) {
		if (mOnItemClickListener != null) {
			mOnItemClickListener.onItemClick(viewType, section, position, id, itemView);
		}
	}

	/**
	 * Starts the action mode only when it is enabled and none is running, then switches to
	 * multiple choice and checks the pressed item; true consumes the long click. The outside
	 * listener is still called, and its result is ignored.
	 */
	@Override
	public boolean onItemLongClick(int viewType, int section, int position, long id, QuaveroRecyclerAdapter.ItemView itemView) {
		boolean result = false;

		if (mHasActionMode && mActionMode == null) {
			mActionMode = getQuaveroActivity().startSupportActionMode(this);
			result = true;
			setChoiceMode(CHOICE_MODE_MULTIPLE);
			mAdapter.setItemChecked(viewType, section, position, true);
		}

		if (mOnItemLongClickListener != null) {
			mOnItemLongClickListener.onItemLongClick(viewType, section, position, id, itemView);
		}

		return result;
	}

	@Override
	public void onItemCheckedChange(int viewType, int section, int position, long id, boolean checked) {
		// During action mode the title shows the count of checked ids, for example "2" with two
		// items checked; unchecking the last item ends the mode.
		if (mHasActionMode && mActionMode != null) {
			if (getCheckedItemIds().length > 0) {
				mActionMode.setTitle(String.valueOf(getCheckedItemIds().length));
			} else {
				stopActionMode();
			}
		}

		if (mOnItemCheckedChangeListener != null) {
			mOnItemCheckedChangeListener.onItemCheckedChange(viewType, section, position, id, checked);
		}
	}

	public void stopActionMode() {
		// Finishing triggers onDestroyActionMode, which clears the reference and the choice mode.
		if (mHasActionMode && mActionMode != null) {
			mActionMode.finish();
		}
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// Returning false when action mode is disabled makes the support library cancel the mode.
		if (mHasActionMode) {
			// Create menu
			onCreateActionModeOptionsMenu(menu, mode.getMenuInflater());
			return true;
		}
		return false;
	}

	public void onCreateActionModeOptionsMenu(Menu menu, MenuInflater inflater) {

	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// Any action item click closes the mode after the click.
		if (mActionMode != null) {
			mActionMode.finish();
		}
		return false;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Cleared so the next long click can start a new mode; switching to CHOICE_MODE_NONE is
		// left to the adapter.
		mActionMode = null;
		setChoiceMode(CHOICE_MODE_NONE);
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Submit returns false so the SearchView's default submit handling still runs; text
		// changes return true.
		setSearch(query);
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		setSearch(newText);
		return true;
	}

	/**
	 * Stores the text and refreshes every item; mItems itself is not filtered here.
	 */
	public void setSearch(String search) {
		mSearchText = search;
		notifyDataSetChanged();
	}

	public String getSearch() {
		return mSearchText;
	}

	/**
	 * Default false; subclasses override it to get the search menu and options menu.
	 */
	public boolean isSearchable() {
		return false;
	}

	public QuaveroRecyclerFragment setHasActionMode(boolean hasActionMode) {
		mHasActionMode = hasActionMode;
		return this;
	}

	public RecyclerView getRecyclerView() {
		return recyclerView;
	}

	public ViewGroup getAdapterView() {
		return adapterView;
	}

	public QuaveroRecyclerAdapter getAdapter() {
		return mAdapter;
	}

	public boolean isItemIdChecked(long itemId) {
		return mAdapter.isItemIdChecked(itemId);
	}

	public boolean isItemChecked(int viewType, int section, int position) {
		return mAdapter.isItemChecked(viewType, section, position);
	}

	/**
	 * Assumes the adapter has a checked item; these getters dereference getCheckedItem directly.
	 */
	public int getCheckedItemViewType() {
		return mAdapter.getCheckedItem().viewType;
	}

	public int getCheckedItemSection() {
		return mAdapter.getCheckedItem().section;
	}

	public int getCheckedItemPosition() {
		return mAdapter.getCheckedItem().position;
	}

	public int[] getCheckedItemPositions() {
		return mAdapter.getCheckedItemPositions();
	}

	public QuaveroRecyclerAdapter.ItemProperties[] getCheckedItems() {
		return mAdapter.getCheckedItems();
	}

	public long getCheckedItemId() {
		return mAdapter.getCheckedItemId();
	}

	public long[] getCheckedItemIds() {
		return mAdapter.getCheckedItemIds();
	}

	public void setItemChecked(int viewType, int section, int position, boolean checked) {
		mAdapter.setItemChecked(viewType, section, position, checked);
	}

	public void setItemIdChecked(long itemId, boolean checked) {
		mAdapter.setItemIdChecked(itemId, checked);
	}

	public int getChoiceMode() {
		return mAdapter.getChoiceMode();
	}

	public void setChoiceMode(int choiceMode) {
		mAdapter.setChoiceMode(choiceMode);
	}

	/**
	 * With REUSE, AndroidAnnotations runs the call directly on the UI thread and posts it there
	 * from any other thread.
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void notifyDataSetChanged() {
		getAdapter().notifyDataSetChanged();
	}

	public void notifyItemChanged(int viewType, int section, int position) {
		// Converts viewType, section and position into the adapter's flat position before
		// notifying.
		notifyItemChanged(getAdapter().getItemFlatPosition(viewType, section, position));
	}

	public void notifyItemIdChanged(long id) {
		// Looks up the flat position of the item with this id before notifying.
		getAdapter().notifyItemChanged(getAdapter().getItemFlatPosition(id));
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void notifyItemChanged(int flatPosition) {
		getAdapter().notifyItemChanged(flatPosition);
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void notifyItemInserted(int flatPosition) {
		getAdapter().notifyItemInserted(flatPosition);
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void notifyItemMoved(int fromFlatPosition, int toFlatPosition) {
		getAdapter().notifyItemMoved(fromFlatPosition, toFlatPosition);
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void notifyItemRangeChanged(int flatPositionStart, int itemCount) {
		getAdapter().notifyItemRangeChanged(flatPositionStart, itemCount);
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void notifyItemRangeInserted(int flatPositionStart, int itemCount) {
		getAdapter().notifyItemRangeInserted(flatPositionStart, itemCount);
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void notifyItemRangeRemoved(int flatPositionStart, int itemCount) {
		getAdapter().notifyItemRangeRemoved(flatPositionStart, itemCount);
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void notifyItemRemoved(int flatPositionStart) {
		getAdapter().notifyItemRemoved(flatPositionStart);
	}
}
