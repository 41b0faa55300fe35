/*
 * Abstract fragment that feeds a QuaveroRecyclerAdapter from a plain list of items. It shows the
 * list in a RecyclerView, or rebuilds every row by hand in a plain ViewGroup. afterViews wires
 * everything once the views are injected, in this order: layout manager and themed divider, then
 * the adapter with this fragment as item source and as click, long-click and checked-change
 * listener, then a data observer, then any checked item passed as a fragment argument. Clicks and
 * checks are passed on to optional external listeners, and a long click can open a support action
 * mode in multiple-choice mode that closes once nothing is checked. Search text from an optional
 * menu SearchView is stored and triggers a full adapter refresh, which subclasses can use to
 * filter.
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

@EFragment
public abstract class QuaveroRecyclerFragmentOld extends QuaveroFragment
        implements QuaveroRecyclerAdapter.ItemViewAdapter, QuaveroRecyclerAdapter.OnItemClickListener, QuaveroRecyclerAdapter.OnItemLongClickListener, QuaveroRecyclerAdapter.OnItemCheckedChangeListener,
        ActionMode.Callback, SearchView.OnQueryTextListener {

    /**
     * Values passed through setChoiceMode to the adapter; MULTIPLE is set when a long click starts
     * the action mode and NONE is restored when it ends.
     */
    public static final int CHOICE_MODE_NONE = 0;
    public static final int CHOICE_MODE_SINGLE = 1;
    public static final int CHOICE_MODE_MULTIPLE = 2;

    //Fragment argument keys for the checked item
    public static final String EXTRA_CHECKED_SECTION = "checkedSection";
    public static final String EXTRA_CHECKED_VIEW_TYPE = "checkedViewType";
    public static final String EXTRA_CHECKED_POSITION = "checkedPosition";
    /**
     * A value of -1 for the id or the position means there is nothing to restore; afterViews
     * prefers the id when both are set, so checkedViewType and checkedSection only matter when
     * restoring by position.
     */
    public static final String EXTRA_CHECKED_ID = "checkedId";

    //The recycle view
    @ViewById(resName = "recyclerView")
    protected RecyclerView recyclerView;

    //The adapter view
    @ViewById(resName = "adapterView")
    protected ViewGroup adapterView;

    //Item selection id, set programatically or via a fragment argument
    @FragmentArg(EXTRA_CHECKED_ID)
    protected long checkedId = -1;

    //Item selection view type, set programatically or via a fragment argument
    @FragmentArg(EXTRA_CHECKED_VIEW_TYPE)
    protected int checkedViewType = 0;

    //Item selection section, set programatically or via a fragment argument
    @FragmentArg(EXTRA_CHECKED_SECTION)
    protected int checkedSection = 0;

    //Item selection position, set programatically or via a fragment argument
    @FragmentArg(EXTRA_CHECKED_POSITION)
    protected int checkedPosition = -1;

    //Layout manager
    RecyclerView.LayoutManager mLayoutManager;

    //The adapter
    QuaveroRecyclerAdapter mAdapter;

    //Divider decoration
    RecyclerView.ItemDecoration mDividerDecoration;
    /**
     * Both decorations are kept so that every setDivider call can remove the previous pair before
     * adding new ones; without that, dividers would stack up on repeated calls.
     */
    RecyclerView.ItemDecoration mVerticalDividerDecoration;

    //Click listener
    QuaveroRecyclerAdapter.OnItemClickListener mOnItemClickListener;

    //Long click listener
    QuaveroRecyclerAdapter.OnItemLongClickListener mOnItemLongClickListener;

    //Checked changed listener
    QuaveroRecyclerAdapter.OnItemCheckedChangeListener mOnItemCheckedChangeListener;

    //Whether a long click starts an action mode
    boolean mHasActionMode = false;

    //Action mode instance
    ActionMode mActionMode;

    //The search text
    String mSearchText = "";

    /**
     * The list of items to display
     */
    public List<?> mItems = new ArrayList<>();

    // The lifecycle methods

    @Override
    protected void afterViews() {
        // ViewById fields are injected by the time this runs, but either view is null when the
        // layout lacks it, hence the null checks below.
        super.afterViews();

        //Set layout manager
        if (getRecyclerView() != null) {
            // The layout manager must be installed before the divider, because setDivider inspects
            // its type and orientation to choose which lines to draw.
            getRecyclerView().setLayoutManager(mLayoutManager = onCreateLayoutManager());
            getRecyclerView().setItemAnimator(new DefaultItemAnimator());

            //Divider decoration
            TypedArray a = getContext().obtainStyledAttributes(new int[]{R.attr.recyclerDividerColor});
            // -1 is the "no divider" sentinel in the public setDivider, so an attribute resolving
            // to 0xFFFFFFFF (which equals -1) is passed on as visible.
            int dividerColor = a.getColor(0, -1);
            // Only a divider colour defined in the theme adds a divider, 1dp thick with no margin;
            // without the attribute the list starts with none.
            if (a.hasValue(0))
                setDivider(dividerColor, DimensionUtils.getPixelsFromDps(getContext(), 1), 0, true);
            // TypedArray instances are pooled and must be recycled once read.
            a.recycle();
        }

        //Create adapter
        mAdapter = onCreateAdapter()
                .setViewAdapter(onCreateViewAdapter())
                .setOnItemClickListener(this)
                .setOnItemLongClickListener(this)
                .setOnItemCheckedChangeListener(this);
        // Hook for subclasses, called once the adapter has its listeners but before the observer
        // is registered and before the adapter is attached to the RecyclerView.
        onAdapterCreated(mAdapter);

        //Observe changes in adapter
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // Every kind of change, whole or ranged, ends in the same full rebuild of
                // adapterView, so the plain ViewGroup mirrors the adapter's whole content rather
                // than the changed range.
                onAdapterChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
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


        //Set search capability if ever implementing search
        if (isSearchable() && !hasOptionsMenu()) {
            // Without an options menu onCreateOptionsMenu is never called and the search item
            // would not appear.
            setHasOptionsMenu(true);
        }

        //Plug the adapter to the recycler view
        if (getRecyclerView() != null) {
            // The adapter is attached only after its listeners and observer are in place.
            getRecyclerView().setAdapter(mAdapter);
        }

        //Restore selection if any
        if (checkedId != -1) {
            // Example: with checkedId 42 passed as an argument, the item whose adapter id is 42 is
            // checked and checkedPosition is ignored; with checkedId -1 and checkedPosition 3, the
            // item at position 3 of checkedSection with checkedViewType is checked.
            setItemIdChecked(checkedId, true);
        } else if (checkedPosition != -1) {
            setItemChecked(checkedViewType, checkedSection, checkedPosition, true);
        }

        // Called once directly because the observer only fires on later changes, so adapterView
        // gets its first rows here.
        onAdapterChanged();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        //Add search menu
        if (isSearchable()) {
            // Adds the menu whose menuSearch item is looked up below.
            inflater.inflate(R.menu.adapter_search, menu);

            // When the fragment is not added, the search item is inflated but left without
            // listeners.
            if (isAdded()) {
                //Clean previous search
                if (!TextUtils.isEmpty(getSearch())) {
                    // A newly created menu has an empty SearchView, so any stored search is
                    // cleared and the adapter refreshed to match it.
                    setSearch("");
                }

                //Initialize the search view
                MenuItem item = menu.findItem(R.id.menuSearch);
                if (item != null) {
                    final SearchView searchView = (SearchView) item.getActionView();
                    if (searchView != null) {
                        // The search view starts collapsed to its icon.
                        searchView.setIconifiedByDefault(true);
                        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                            @Override
                            public boolean onQueryTextSubmit(String s) {
                                QuaveroRecyclerFragmentOld.this.onQueryTextSubmit(s);
                                // Both callbacks store the text through the fragment's own
                                // handlers but return false, so the SearchView keeps its default
                                // handling whatever those handlers return.
                                return false;
                            }

                            @Override
                            public boolean onQueryTextChange(String s) {
                                QuaveroRecyclerFragmentOld.this.onQueryTextChange(s);
                                return false;
                            }
                        });
                        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                            @Override
                            public boolean onClose() {
                                // Closing with text still entered resets the search to empty so it
                                // no longer applies; returning false lets the view collapse
                                // normally.
                                if (!TextUtils.isEmpty(searchView.getQuery())) {
                                    QuaveroRecyclerFragmentOld.this.onQueryTextSubmit("");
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

    // The adapter methods


    private void onAdapterChanged() {
        // Nothing happens without an adapterView. Otherwise every child is dropped and one view
        // holder per item is created and bound directly through the adapter, with no recycling, so
        // each change costs a full rebuild.
        if (getAdapterView() != null) {
            getAdapterView().removeAllViews();

            for (int i = 0; i < getAdapter().getItemCount(); i++) {
                final int viewType = getAdapter().getItemViewType(i);
                final QuaveroRecyclerAdapter.QuaveroRecyclerViewHolder viewHolder = getAdapter().onCreateViewHolder(getAdapterView(), viewType);
                getAdapter().onBindViewHolder(viewHolder, i);
                // A holder in a plain ViewGroup has no RecyclerView position, so its position is
                // its child index, read at call time; for example the third child added reports 2.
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
     * Factory hook; afterViews configures the result and stores it in mAdapter.
     */
    protected QuaveroRecyclerAdapter onCreateAdapter() {
        return new QuaveroRecyclerAdapter();
    }

    /**
     * The default is a vertical list, for which setDivider adds only the horizontal divider
     * decoration.
     */
    protected RecyclerView.LayoutManager onCreateLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        return layoutManager;
    }

    /**
     * The fragment itself supplies item counts, ids, view types and bindables unless a subclass
     * returns another source.
     */
    protected QuaveroRecyclerAdapter.ItemViewAdapter onCreateViewAdapter() {
        return this;
    }

    protected void onAdapterCreated(QuaveroRecyclerAdapter adapter) {
    }

    // The listener methods

    public QuaveroRecyclerFragmentOld hideDivider() {
        // A colour of -1 makes visible false, so only the current decorations are removed.
        return setDivider(-1);
    }

    public QuaveroRecyclerFragmentOld setDivider(int color) {
        // Example: setDivider(color) gives a divider 1dp thick, converted to pixels for the device
        // density, with a margin of 0.
        return setDivider(color, DimensionUtils.getPixelsFromDps(getContext(), 1));
    }

    public QuaveroRecyclerFragmentOld setDivider(int color, int size) {
        return setDivider(color, size, 0);
    }

    public QuaveroRecyclerFragmentOld setDivider(int color, int size, int margin) {
        // Visibility follows from the colour: any colour other than -1 shows the divider.
        return setDivider(color, size, margin, color != -1);
    }

    /**
     * Does nothing without a RecyclerView. New dividers are only added for linear or grid layout
     * managers; with any other manager the old ones are just removed.
     */
    private QuaveroRecyclerFragmentOld setDivider(int color, int size, int margin, boolean visible) {

        if (getRecyclerView() != null) {
            //Clear actual divider
            if (mDividerDecoration != null) {
                getRecyclerView().removeItemDecoration(mDividerDecoration);
            }
            if (mVerticalDividerDecoration != null) {
                getRecyclerView().removeItemDecoration(mVerticalDividerDecoration);
            }

            //Apply the new divider decoration
            if (visible && (getRecyclerView().getLayoutManager() instanceof LinearLayoutManager || getRecyclerView().getLayoutManager() instanceof GridLayoutManager)) {
                // GridLayoutManager extends LinearLayoutManager, so this cast holds for both
                // accepted managers.
                LinearLayoutManager layoutManager = (LinearLayoutManager) getRecyclerView().getLayoutManager();
                // A horizontal list gets the VerticalDivider and a vertical list the
                // HorizontalDivider. A grid passes both checks and gets both, whatever its
                // orientation.
                if (layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL || getRecyclerView().getLayoutManager() instanceof GridLayoutManager) {
                    mVerticalDividerDecoration = new QuaveroItemDecorations.VerticalDivider.Builder(getContext())
                            .color(color)
                            .size(size)
                            .margin(margin)
                            .build();
                    getRecyclerView().addItemDecoration(mVerticalDividerDecoration);
                }

                if (layoutManager.getOrientation() == LinearLayoutManager.VERTICAL || getRecyclerView().getLayoutManager() instanceof GridLayoutManager) {
                    mDividerDecoration = new QuaveroItemDecorations.HorizontalDivider.Builder(getContext())
                            .color(color)
                            .size(size)
                            .margin(margin)
                            .build();
                    getRecyclerView().addItemDecoration(mDividerDecoration);
                }
            }
        }
        return this;
    }

    public QuaveroRecyclerFragmentOld setOnItemClickListener(QuaveroRecyclerAdapter.OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }

    public QuaveroRecyclerFragmentOld setOnItemLongClickListener(QuaveroRecyclerAdapter.OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
        return this;
    }

    public QuaveroRecyclerFragmentOld setOnItemCheckedChangeListener(QuaveroRecyclerAdapter.OnItemCheckedChangeListener listener) {
        mOnItemCheckedChangeListener = listener;
        return this;
    }

    // The items methods

    public void setObjects(List<Object> objects) {
        // The given list is stored itself, not copied, and the adapter is notified on the calling
        // thread.
        mItems = objects;
        getAdapter().notifyDataSetChanged();
    }

    // The ItemViewAdapter methods


    @Override
    public int getItemCount(int section) {
        // The same count is returned for every section.
        return mItems.size();
    }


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


    @Override
    public Object getItemBindable(int viewType, int section, int position) {
        // Out-of-range positions give null instead of an IndexOutOfBoundsException.
        return (position >= 0 && position < mItems.size()) ? mItems.get(position) : null;
    }


    // The SectionViewAdapter methods

    @Override
    public int getSectionCount() {
        // Sections, headers and footers are all off by default: counts of 0, ids of -1 and no
        // views or bindables.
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


    // The HeaderViewAdapter methods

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


    // The FooterViewAdapter methods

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


    // The adapter item management

    @Override
    public void onItemClick(int viewType, int section, int position, long id, QuaveroRecyclerAdapter.ItemView itemView) {
        // Clicks are only passed on; with no listener set, a click does nothing here.
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(viewType, section, position, id, itemView);
        }
    }

    @Override
    public boolean onItemLongClick(int viewType, int section, int position, long id, QuaveroRecyclerAdapter.ItemView itemView) {
        boolean result = false;

        // A long click opens the action mode only when it is enabled and none is open yet; the
        // pressed item becomes the first checked item of a multiple-choice selection.
        if (mHasActionMode && mActionMode == null) {
            mActionMode = getQuaveroActivity().startSupportActionMode(this);
            setChoiceMode(CHOICE_MODE_MULTIPLE);
            mAdapter.setItemChecked(viewType, section, position, true);
            result = true;
        }

        if (mOnItemLongClickListener != null) {
            // The external listener hears about every long click, but its answer is ignored; only
            // opening the action mode makes this return true.
            mOnItemLongClickListener.onItemLongClick(viewType, section, position, id, itemView);
        }

        return result;
    }

    @Override
    public void onItemCheckedChange(int viewType, int section, int position, long id, boolean isChecked) {
        // While the action mode is open, its title shows how many items are checked, for example
        // "3". Unchecking the last one finishes it, and onDestroyActionMode then clears
        // mActionMode and turns choice mode off.
        if (mHasActionMode && mActionMode != null) {
            if (getCheckedItemIds().length > 0) {
                mActionMode.setTitle(String.valueOf(getCheckedItemIds().length));
            } else {
                stopActionMode();
            }
        }

        if (mOnItemCheckedChangeListener != null) {
            mOnItemCheckedChangeListener.onItemCheckedChange(viewType, section, position, id, isChecked);
        }
    }


    // The ActionBarMode methods

    public void stopActionMode() {
        // Does nothing when action mode is disabled or not open; finish leads to
        // onDestroyActionMode, which resets the state.
        if (mHasActionMode) {
            if (mActionMode != null) {
                mActionMode.finish();
            }
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        boolean result = false;

        // Returning false when action mode is disabled stops the mode from being created.
        if (mHasActionMode) {
            onCreateActionModeOptionsMenu(menu, mode.getMenuInflater());
            result = true;
        }

        return result;
    }

    /**
     * Override to inflate the action mode's own menu items.
     */
    public void onCreateActionModeOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Any action item click closes the mode, and false reports the click as not handled here.
        if (mActionMode != null) {
            mActionMode.finish();
        }
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs however the mode ends, whether through finish or the user closing it, so the reset
        // lives here and not in stopActionMode.
        mActionMode = null;
        setChoiceMode(CHOICE_MODE_NONE);
    }


    // The search query methods

    @Override
    public boolean onQueryTextSubmit(String s) {
        this.setSearch(s);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String text) {
        // Each keystroke refreshes the adapter at once.
        setSearch(text);
        return true;
    }


    /**
     * Set the search text and refresh the adapter
     */
    public void setSearch(String search) {
        // The text is stored before the refresh so that an overriding notifyDataSetChanged reads
        // the new value; an empty string means no search.
        mSearchText = search;
        notifyDataSetChanged();
    }

    public String getSearch() {
        return mSearchText;
    }

    public boolean isSearchable() {
        // With false, afterViews never requests an options menu and no search item is added;
        // subclasses return true to turn search on.
        return false;
    }


    // The configuration methods

    public QuaveroRecyclerFragmentOld setHasActionMode(boolean hasActionMode) {
        // Must be true for long clicks to open an action mode; with false, every action mode
        // callback here stays inactive.
        mHasActionMode = hasActionMode;
        return this;
    }

    // The getter methods

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public ViewGroup getAdapterView() {
        return adapterView;
    }

    public QuaveroRecyclerAdapter getAdapter() {
        return mAdapter;
    }

    public boolean isItemIdChecked(long itemId){
        // All selection accessors call mAdapter directly, so they throw a NullPointerException
        // before afterViews has created it.
        return mAdapter.isItemIdChecked(itemId);
    }

    public boolean isItemChecked(int viewType, int section, int position){
        return mAdapter.isItemChecked(viewType, section, position);
    }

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

    public void setItemChecked(int viewType, int section, int position, boolean isChecked) {
        mAdapter.setItemChecked(viewType, section, position, isChecked);
    }

    public void setItemIdChecked(long itemId, boolean isChecked) {
        mAdapter.setItemIdChecked(itemId, isChecked);
    }

    public int getChoiceMode() {
        return mAdapter.getChoiceMode();
    }

    public void setChoiceMode(int choiceMode) {
        mAdapter.setChoiceMode(choiceMode);
    }

    //Adapter helper methods

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void notifyDataSetChanged() {
        // The UiThread annotation posts this to the UI thread when it is called from another
        // thread, and with REUSE it runs at once when already on it.
        getAdapter().notifyDataSetChanged();
    }

    //
    //  notifyItemChanged
    //

    public void notifyItemChanged(int viewType, int section, int position) {
        // Converts the sectioned coordinates into the adapter's flat position, then goes through
        // the UI-thread wrapper below.
        notifyItemChanged(getAdapter().getItemFlatPosition(viewType, section, position));
    }

    public void notifyItemIdChanged(long itemId) {
        // Resolves the id to a flat position and calls the adapter directly.
        getAdapter().notifyItemChanged(getAdapter().getItemFlatPosition(itemId));
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void notifyItemChanged(int flatPosition) {
        getAdapter().notifyItemChanged(flatPosition);
    }

    //
    //  notifyItemInserted
    //

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void notifyItemInserted(int flatPosition) {
        getAdapter().notifyItemInserted(flatPosition);
    }

    //
    //  notifyItemMoved
    //

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void notifyItemMoved(int fromFlatPosition, int toFlatPosition) {
        getAdapter().notifyItemMoved(fromFlatPosition, toFlatPosition);
    }

    //
    //  notifyItemRangeChanged
    //

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void notifyItemRangeChanged(int flatPositionStart, int itemCount) {
        getAdapter().notifyItemRangeChanged(flatPositionStart, itemCount);
    }

    //
    //  notifyItemRangeInserted
    //

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void notifyItemRangeInserted(int flatPositionStart, int itemCount) {
        getAdapter().notifyItemRangeInserted(flatPositionStart, itemCount);
    }

    //
    //  notifyItemRangeRemoved
    //

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void notifyItemRangeRemoved(int flatPositionStart, int itemCount) {
        getAdapter().notifyItemRangeRemoved(flatPositionStart, itemCount);
    }

    //
    //  notifyItemRemoved
    //

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void notifyItemRemoved(int flatPositionStart) {
        getAdapter().notifyItemRemoved(flatPositionStart);
    }


}
