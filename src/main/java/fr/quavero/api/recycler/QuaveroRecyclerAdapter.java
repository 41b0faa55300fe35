/*
 * Flattens header rows, optional sections (each a section row followed by its items) and footer
 * rows into one RecyclerView position space. Counts, views, bindable objects and ids come from an
 * ItemViewAdapter, which setViewAdapter must supply before the RecyclerView queries the adapter.
 * getItemProperties maps a flat position to (viewType, section, position) and getItemFlatPosition
 * does the reverse. getItemId turns rows into stable ids, generating one where the delegate
 * returns -1 and caching every id by flat position. A data observer registered in the constructor
 * shifts that cache on inserts, moves and removals, while check state is kept by id and clicks
 * drive it according to the choice mode.
 */
package fr.quavero.api.recycler;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;

import fr.quavero.api.QuaveroAPI;

import java.io.Serializable;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.EViewGroup;

/**
 * Runs QuaveroAPI.validate() once, when the class loads, before any adapter is built.
 */
@EBean
public class QuaveroRecyclerAdapter extends RecyclerView.Adapter<QuaveroRecyclerAdapter.QuaveroRecyclerViewHolder> {
    static {
        QuaveroAPI.validate();
    }

    /**
     * Choice modes read by the click handler and setItemIdChecked: NONE ignores every check
     * change, SINGLE keeps at most one checked id, MULTIPLE toggles ids independently.
     */
    public static final int CHOICE_MODE_NONE     = 0;
    public static final int CHOICE_MODE_SINGLE   = 1;
    public static final int CHOICE_MODE_MULTIPLE = 2;

    int mChoiceMode = CHOICE_MODE_NONE;

    /**
     * Checked item ids; only checked ids are stored, always with the value true, so its size is
     * the checked count and a row keeps its check across position changes as long as its id stays
     * the same.
     */
    LongSparseArray<Boolean> mCheckedIds = new LongSparseArray<Boolean>();

    /**
     * Cache of flat position to id, filled by getItemId and shifted by the data observer;
     * getItemFlatPosition can only find ids that are in here.
     */
    SparseArray<Long> mFlatPositionIds = new SparseArray<Long>();
    /**
     * Number of ids generated since the last full change; generated ids are Long.MIN_VALUE plus
     * this counter, so they lie below Long.MIN_VALUE + mItemIdIncrement.
     */
    long mItemIdIncrement = 0;

    ItemViewAdapter mItemViewAdapter;

    /**
     * Location of one flat row. For item rows position is the index inside its section, or inside
     * the whole list when there are no sections; headers and footers use their index among headers
     * or footers with section 0; section rows carry the section index and the flat position.
     */
    public static class ItemProperties implements Serializable {
        public int position;
        public int section;
        public int viewType;
    }

    /**
     * Item view types share one int space with ItemView.TYPE_SECTION, TYPE_HEADER and TYPE_FOOTER,
     * so item types of 1 to 3 are read as those row kinds; an id getter returning -1 makes the
     * adapter generate the id.
     */
    public interface ItemViewAdapter {
        int getItemViewType(int section, int position);

        ItemView onCreateItemView(ViewGroup parent, int viewType);
        /**
         * Returning false skips ItemView.onBind, so the view keeps whatever it last bound; the
         * check state has already been applied by then.
         */
        boolean onBindItemView(int viewType, int section, int position);
        Object getItemBindable(int viewType, int section, int position);
        int getItemCount(int section);
        long getItemId(int viewType, int section, int position);

        int getSectionCount();
        ItemView onCreateSectionView(ViewGroup parent);
        Object getSectionBindable(int section);
        long getSectionId(int section);

        int getHeaderCount();
        ItemView onCreateHeaderView(ViewGroup parent);
        Object getHeaderBindable(int position);
        long getHeaderId(int position);

        int getFooterCount();
        ItemView onCreateFooterView(ViewGroup parent);
        Object getFooterBindable(int position);
        long getFooterId(int position);
    }

    /**
     * Delegate whose methods all do nothing: zero counts, null views (replaced by EmptyItemView),
     * -1 ids so the adapter generates them, and onBindItemView true so the null bindable reaches
     * onBind.
     */
    public static class SimpleItemViewAdapter implements ItemViewAdapter {
        @Override
        public int getItemViewType(int section, int position) { return 0; }

        @Override
        public ItemView onCreateItemView(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public boolean onBindItemView(int viewType, int section, int position) {
            return true;
        }

        @Override
        public Object getItemBindable(int viewType, int section, int position) {
            return null;
        }

        @Override
        public int getItemCount(int section) { return 0; }
        public long getItemId(int viewType, int section, int position) { return -1; }

        @Override
        public int getSectionCount() { return 0; }

        @Override
        public ItemView onCreateSectionView(ViewGroup parent) {
            return null;
        }

        @Override
        public Object getSectionBindable(int section) {
            return null;
        }

        public long getSectionId(int position) { return -1; }

        @Override
        public int getHeaderCount() { return 0; }

        @Override
        public ItemView onCreateHeaderView(ViewGroup parent) {
            return null;
        }

        @Override
        public Object getHeaderBindable(int position) {
            return null;
        }

        public long getHeaderId(int position) { return -1; }

        @Override
        public int getFooterCount() { return 0; }

        @Override
        public ItemView onCreateFooterView(ViewGroup parent) {
            return null;
        }

        @Override
        public Object getFooterBindable(int position) {
            return null;
        }

        @Override
        public long getFooterId(int position) { return -1; }
    }

    @EViewGroup
    public static class EmptyItemView extends ItemView<Void> {
        public EmptyItemView(Context context) {
            super(context);
        }
    }

    @EViewGroup
    public static abstract class ItemView<T> extends FrameLayout {
        public static final int TYPE_ITEM   = 0;
        public static final int TYPE_SECTION = 1;
        public static final int TYPE_HEADER = 2;
        public static final int TYPE_FOOTER = 3;

        ItemProperties  mItemProperties;
        QuaveroRecyclerViewHolder mHolder;
        boolean         mIsChecked;
        T               mItem;

        public ItemView(Context context) {
            this(context, null);
        }
        public ItemView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }
        public ItemView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);

            setLayoutParams(getViewLayoutParams());

            if (hasSelector()) {
                // Uses the theme's selectableItemBackground as the foreground so touches give the
                // standard feedback; the TypedArray is recycled once the drawable is read.
                TypedArray a = getContext().obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
                setForeground(a.getDrawable(0));
                a.recycle();
            }
        }

        /**
         * Called by onBindViewHolder; it stores the properties and then goes through onBind(T), so
         * an override of onBind(T) that skips super leaves getItem returning the previous item.
         */
        public void onBind(ItemProperties properties, T item) {
            mItemProperties = properties;
            onBind(item);
        }
        public void onBind(T item) { mItem = item; }

        public ViewGroup.LayoutParams getViewLayoutParams() {
            return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        public boolean hasSelector() {
            return isClickable();
        }

        /**
         * Returns true whatever setClickable was given, so by default every row gets click and
         * long-click listeners, a selector, and counts as checkable.
         */
        @Override
        public boolean isClickable() { return true; }
        public boolean isCheckable() { return isClickable(); }

        public T getItem() { return mItem; }

        public ItemView<T> setHolder(QuaveroRecyclerViewHolder holder) {
            mHolder = holder;
            return this;
        }
        public QuaveroRecyclerViewHolder getHolder() { return mHolder; }

        /**
         * The check shows on the first child when it is Checkable, otherwise as the activated
         * state of this view, which state-list drawables can react to; the flag is stored either
         * way for isChecked.
         */
        public ItemView<T> setChecked(boolean checked) {
            this.mIsChecked = checked;

            View view = getChildAt(0);
            if (view != null && view instanceof Checkable) {
                ((Checkable)view).setChecked(checked);
            } else {
                setActivated(checked);
            }

            return this;
        }
        public boolean isChecked() { return mIsChecked; }
    }

    public static class QuaveroRecyclerViewHolder extends RecyclerView.ViewHolder {
        public interface AdapterPositionGetter {
            public int getAdapterPosition();
        }

        /**
         * When set, this replaces RecyclerView's getAdapterPosition in getRealAdapterPosition,
         * which both click handlers use to locate the clicked row.
         */
        public AdapterPositionGetter adapterPositionGetter;

        private ItemView mView;

        public QuaveroRecyclerViewHolder(ItemView view) {
            super(view);
            mView = view;
            view.setHolder(this);
        }

        public ItemView getView() {
            return mView;
        }

        public int getRealAdapterPosition() {
            if (adapterPositionGetter != null) {
                return adapterPositionGetter.getAdapterPosition();
            } else {
                return super.getAdapterPosition();
            }
        }
    }

    public QuaveroRecyclerAdapter() {
        // Stable ids are needed because the click handlers read ViewHolder.getItemId, and check
        // state and the id cache are keyed by those ids.
        setHasStableIds(true);

        // The observer receives this adapter's own notify calls and keeps mFlatPositionIds in
        // step; each handler expects the delegate to already hold the new data, so getItemCount()
        // gives the new count.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // A full change drops every cached id, and the generated id counter restarts from 0.
                // Checks kept under generated ids are dropped too, as those ids will name other items.
                for (int i = mCheckedIds.size() - 1; i >= 0; i--) {
                    // Walks from the end because removeAt shifts later entries down. With a
                    // counter of 3, keys Long.MIN_VALUE to Long.MIN_VALUE + 2 are removed and
                    // delegate ids above that range are kept.
                    if (mCheckedIds.keyAt(i) < Long.MIN_VALUE + mItemIdIncrement) {
                        mCheckedIds.removeAt(i);
                    }
                }
                mFlatPositionIds.clear();
                mItemIdIncrement = 0;
                super.onChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // adjust flat positions
                for (int i = getItemCount() - 1 - itemCount; i >= positionStart; i--) {
                    // Starts at the old last index and walks down so each id moves into a slot
                    // already vacated. Example: 4 rows, 2 inserted at 1, new count 6: ids at 3, 2,
                    // 1 move to 5, 4, 3, leaving 1 and 2 for getItemId to fill.
                    Long id = mFlatPositionIds.get(i, -1l);
                    mFlatPositionIds.delete(i);
                    if (id != -1l) {
                        mFlatPositionIds.put(i + itemCount, id);
                    }
                }

                super.onItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // shift the ids of the moved range
                int start = Math.min(fromPosition, toPosition);
                int end = Math.max(fromPosition, toPosition) + itemCount;
                // A snapshot is needed because targets fall inside the range being read. Example:
                // moving 1 row from 1 to 4 covers 1 to 4; the id at 1 goes to 4 and those at 2, 3,
                // 4 go to 1, 2, 3. From 4 to 1, 4 goes to 1 and 1, 2, 3 go to 2, 3, 4.
                SparseArray<Long> previous = mFlatPositionIds.clone();
                for (int i = start; i < end; i++) {
                    mFlatPositionIds.delete(i);
                }
                for (int i = start; i < end; i++) {
                    Long id = previous.get(i, -1l);
                    if (id != -1l) {
                        int target = i >= fromPosition && i < fromPosition + itemCount ? toPosition + i - fromPosition
                                : fromPosition < toPosition ? i - itemCount : i + itemCount;
                        mFlatPositionIds.put(target, id);
                    }
                }

                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                // adjust flat positions
                for (int i = positionStart; i < getItemCount() + itemCount; i++) {
                    // Runs from positionStart to the old last index, pulling each id down by
                    // itemCount; ascending order reads every source slot before it is deleted.
                    // Example: 5 rows, 2 removed at 1, new count 3: ids at 3 and 4 move to 1 and
                    // 2, and slots 3 and 4 are emptied.
                    Long id = mFlatPositionIds.get(i + itemCount, -1l);
                    mFlatPositionIds.delete(i);
                    if (id != -1l && i < getItemCount()) {
                        mFlatPositionIds.put(i, id);
                    }
                }

                super.onItemRangeRemoved(positionStart, itemCount);
            }
        });
    }

    @Override
    public QuaveroRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Dispatches on the reserved view types; any other value is an item type passed on to
        // onCreateItemView.
        ItemView view;
        if (viewType == ItemView.TYPE_HEADER) {
            view = mItemViewAdapter.onCreateHeaderView(parent);
        } else if (viewType == ItemView.TYPE_FOOTER) {
            view = mItemViewAdapter.onCreateFooterView(parent);
        } else if (viewType == ItemView.TYPE_SECTION) {
            view = mItemViewAdapter.onCreateSectionView(parent);
        } else {
            view = mItemViewAdapter.onCreateItemView(parent, viewType);
        }

        final QuaveroRecyclerViewHolder recyclerViewHolder = new QuaveroRecyclerViewHolder(view != null ? view : new EmptyItemView(parent.getContext()));

        // Listeners are attached only to clickable views, and they look up the row at click time
        // through the holder because the holder is reused for other rows.
        if (recyclerViewHolder.getView().isClickable()) {
            recyclerViewHolder.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long id = recyclerViewHolder.getItemId();

                    // In SINGLE mode a click only checks, so clicking the checked row leaves it
                    // checked; MULTIPLE toggles. The item click listener runs only for views that
                    // are not checkable or when the mode is NONE.
                    if (recyclerViewHolder.getView().isCheckable() && mChoiceMode == CHOICE_MODE_SINGLE) {
                        if (!isItemIdChecked(id)) {
                            setItemIdChecked(id, true);
                        }

                    } else if (recyclerViewHolder.getView().isCheckable() && mChoiceMode == CHOICE_MODE_MULTIPLE) {
                        setItemIdChecked(id, !isItemIdChecked(id));

                    } else {
                        if (mOnItemClickListener != null) {
                            int adapterPosition = recyclerViewHolder.getRealAdapterPosition();
                            ItemProperties properties = getItemProperties(adapterPosition);
                            mOnItemClickListener.onItemClick(properties.viewType, properties.section, properties.position, id, (ItemView) v);
                        }
                    }
                }
            });

            recyclerViewHolder.getView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    boolean consumed = false;
                    if (mOnItemLongClickListener != null) {
                        int adapterPosition = recyclerViewHolder.getRealAdapterPosition();
                        long id = recyclerViewHolder.getItemId();
                        ItemProperties properties = getItemProperties(adapterPosition);
                        consumed = mOnItemLongClickListener.onItemLongClick(properties.viewType, properties.section, properties.position, id, (ItemView) v);
                    }

                    // Stays false when no long-click listener is set, so the long press is not
                    // consumed.
                    return consumed;
                }
            });
        }

        return recyclerViewHolder;
    }

    @Override
    public long getItemId(int position) {
        // The delegate's id for the row kind is tried first; -1 means none, and then the id cached
        // for this position is reused or a new one generated. Example: with no delegate ids and an
        // empty cache, positions 0 and 1 get Long.MIN_VALUE and Long.MIN_VALUE + 1, and asking
        // again for 0 returns Long.MIN_VALUE.
        long id;
        ItemProperties properties = getItemProperties(position);
        if (properties.viewType == ItemView.TYPE_HEADER) {
            id = mItemViewAdapter.getHeaderId(properties.position);
        } else if (properties.viewType == ItemView.TYPE_FOOTER) {
            id = mItemViewAdapter.getFooterId(properties.position);
        } else if (properties.viewType == ItemView.TYPE_SECTION) {
            id = mItemViewAdapter.getSectionId(properties.section);
        } else {
            id = mItemViewAdapter.getItemId(properties.viewType, properties.section, properties.position);
        }

        if (id == -1l) {
            id = mFlatPositionIds.get(position, -1l);
            if (id == -1l) {
                // item has no user id, allocate a generated one instead
                id = Long.MIN_VALUE + mItemIdIncrement;
                mItemIdIncrement = mItemIdIncrement + 1;
            }
        }

        // Every result is cached, delegate ids included, so getItemFlatPosition(id) can later find
        // this row.
        mFlatPositionIds.put(position, id);

        return id;
    }

    public long getItemId(int viewType, int section, int position) {
        // Going through the flat position means the id comes from, and is stored in, the same
        // cache as RecyclerView's own calls.
        return getItemId(getItemFlatPosition(viewType, section, position));
    }

    @Override
    public void onBindViewHolder(QuaveroRecyclerViewHolder holder, int position) {
        ItemProperties properties = getItemProperties(position);
        // The check state is applied before the delegate's bind hook; looking it up also caches
        // this row's id.
        holder.getView().setChecked(isItemChecked(properties.viewType, properties.section, properties.position));

        boolean consumed = mItemViewAdapter.onBindItemView(properties.viewType, properties.section, properties.position);
        if (consumed) {
            holder.getView().onBind(properties, getObject(properties));
        }
    }

    public Object getObject(ItemProperties properties) {
        // Section rows pass the section index; headers, footers and items pass their position
        // within their own kind.
        return properties.viewType == ItemView.TYPE_HEADER ? mItemViewAdapter.getHeaderBindable(properties.position) :
               properties.viewType == ItemView.TYPE_FOOTER ? mItemViewAdapter.getFooterBindable(properties.position) :
               properties.viewType == ItemView.TYPE_SECTION ? mItemViewAdapter.getSectionBindable(properties.section) :
               mItemViewAdapter.getItemBindable(properties.viewType, properties.section, properties.position);
    }

    @Override
    public int getItemViewType(int position) {
        ItemProperties properties = getItemProperties(position);

        // headers, footers and sections use their reserved view types
        return properties.viewType == ItemView.TYPE_HEADER              ? properties.viewType :
               properties.viewType == ItemView.TYPE_FOOTER              ? properties.viewType :
               properties.viewType == ItemView.TYPE_SECTION             ? properties.viewType :
               mItemViewAdapter.getItemViewType(properties.section, properties.position);
    }

    @Override
    public int getItemCount() {
        // Counts headers, one row per section, the items of each section, and footers; with no
        // sections getItemCount(0) gives the items of the whole list. Example: 1 header, sections
        // of 2 and 3 items, 1 footer: 1 + 2 + 5 + 1 = 9.
        int itemCount = mItemViewAdapter.getHeaderCount();
        if (mItemViewAdapter.getSectionCount() > 0) {
            itemCount += mItemViewAdapter.getSectionCount();
            for (int i = 0; i < mItemViewAdapter.getSectionCount(); i++) {
                itemCount += mItemViewAdapter.getItemCount(i);
            }
        } else {
            itemCount += mItemViewAdapter.getItemCount(0);
        }
        itemCount += mItemViewAdapter.getFooterCount();

        return itemCount;
    }

    public ItemProperties getItemIdProperties(long id) {
        // Only ids already cached by getItemId have a position; for others the lookup is done with
        // -1.
        return getItemProperties(getItemFlatPosition(id));
    }

    public ItemProperties getItemProperties(int position) {
        ItemProperties properties = new ItemProperties();
        properties.section = 0;
        properties.position = position;

        if (position < mItemViewAdapter.getHeaderCount()) {
            properties.viewType = ItemView.TYPE_HEADER;
            properties.position = position;

        } else if (position >= getItemCount() - mItemViewAdapter.getFooterCount()) {
            // Footers are the last getFooterCount rows; with 10 rows and 2 footers, positions 8
            // and 9 give 2 - (10 - 8) = 0 and 2 - (10 - 9) = 1.
            properties.viewType = ItemView.TYPE_FOOTER;
            properties.position = mItemViewAdapter.getFooterCount() - (getItemCount() - position);

        } else if (mItemViewAdapter.getSectionCount() > 0) {
            // index sits on each section row and indexNext on that section's last item. Example: 1
            // header, sections of 2 and 3 items: section 0 at 1 with items at 2 and 3, section 1
            // at 4 with items 5 to 7; position 5 fails section 0 (5 > 3), index becomes 4, and it
            // resolves to item 5 - 4 - 1 = 0 of section 1.
            int index = mItemViewAdapter.getHeaderCount();
            sections:
            for (int i = 0; i < mItemViewAdapter.getSectionCount(); i++) {
                if (index == position) {
                    // this is the section itself
                    properties.position = position;
                    properties.viewType = ItemView.TYPE_SECTION;

                    break sections;
                }

                int indexNext = index + mItemViewAdapter.getItemCount(i);
                if (position <= indexNext) {
                    // this is one of section's item
                    properties.position = position - index - 1;
                    properties.viewType = mItemViewAdapter.getItemViewType(properties.section, properties.position);

                    break sections;
                }

                // Keeps properties.section equal to i for the next pass, so section rows and items
                // report the right section.
                properties.section++;
                index = indexNext + 1;
            }
        } else {
            // no section
            properties.position -= mItemViewAdapter.getHeaderCount();
            properties.viewType = mItemViewAdapter.getItemViewType(properties.section, properties.position);
        }

        return properties;
    }

    /**
     * Linear scan of the cache; returns the lowest position holding the id, or -1 when getItemId
     * has not cached it since the last full change.
     */
    public int getItemFlatPosition(long id) {
        for (int i = 0; i < mFlatPositionIds.size(); i++) {
            if (mFlatPositionIds.valueAt(i) == id) {
                return mFlatPositionIds.keyAt(i);
            }
        }

        return -1;
    }

    /**
     * Inverse of getItemProperties. With 1 header and sections of 2 and 3 items, section 1's row
     * is 1 + (2 + 1) = 4 and its item 2 is 4 + 2 + 1 = 7; section is ignored for headers, footers
     * and lists without sections.
     */
    public int getItemFlatPosition(int viewType, int section, int position) {
        if (viewType == ItemView.TYPE_HEADER) {
            return position;
        }

        if (viewType == ItemView.TYPE_FOOTER) {
            return getItemCount() - mItemViewAdapter.getFooterCount() + position;
        }

        int idx = mItemViewAdapter.getHeaderCount();

        if (mItemViewAdapter.getSectionCount() > 0) {

            for (int i = 0; i < section; i++) {
                idx += mItemViewAdapter.getItemCount(i) + 1;
            }

            if (viewType == ItemView.TYPE_SECTION) {
                idx += 0; // section is its first item
            } else {
                idx += position + 1; // skip prior items + the section item itself
            }
        } else {
            idx += position;
        }

        return idx;
    }

    public QuaveroRecyclerAdapter setViewAdapter(ItemViewAdapter adapter) {
        // The count, type, id and bind methods all read this delegate, so it has to be set before
        // the RecyclerView uses the adapter.
        this.mItemViewAdapter = adapter;
        return this;
    }

    public int getCheckedItemCount() {
        return mCheckedIds.size();
    }
    public boolean isItemIdChecked(long id) {
        return mCheckedIds.get(id, false);
    }
    public boolean isItemChecked(int viewType, int section, int position) {
        return isItemIdChecked(getItemId(viewType, section, position));
    }

    public long getCheckedItemId() {
        // LongSparseArray keeps keys sorted, so this is the lowest checked id, which in SINGLE
        // mode is the only one; -1 when nothing is checked.
        return mCheckedIds.size() > 0 ? mCheckedIds.keyAt(0) : -1;
    }

    public ItemProperties getCheckedItem() {
        long id = getCheckedItemId();
        return id != -1 ? getItemIdProperties(id) : null;
    }

    public int[] getCheckedItemPositions() {
        // Each entry is the row's position within its header, footer or section, not its flat
        // position.
        int[] positions = new int[mCheckedIds.size()];
        for (int i = 0; i < mCheckedIds.size(); i++) {
            positions[i] = mCheckedIds.keyAt(i) != -1 ? getItemIdProperties(mCheckedIds.keyAt(i)).position : -1;
        }
        return positions;
    }
    public ItemProperties[] getCheckedItems() {
        ItemProperties[] items = new ItemProperties[mCheckedIds.size()];
        for (int i = 0; i < mCheckedIds.size(); i++) {
            items[i] = mCheckedIds.keyAt(i) != -1 ? getItemIdProperties(mCheckedIds.keyAt(i)) : null;
        }
        return items;
    }

    public long[] getCheckedItemIds() {
        long[] ids = new long[mCheckedIds.size()];
        for (int i = 0; i < mCheckedIds.size(); i++) {
            ids[i] = mCheckedIds.keyAt(i);
        }
        return ids;
    }

    public void setItemChecked(int viewType, int section, int position, boolean checked) {
        long id = getItemId(viewType, section, position);
        setItemIdChecked(id, checked);
    }

    public void setItemIdChecked(long id, boolean checked) {
        // Nothing happens in NONE mode or when the id already has the requested state. Example in
        // SINGLE mode: with A checked, checking B removes A and reports it false, then stores B
        // and reports it true; unchecking B alone just removes it and reports B false once.
        if (mChoiceMode != CHOICE_MODE_NONE && mCheckedIds.get(id, false) != checked) {
            if (mChoiceMode == CHOICE_MODE_MULTIPLE) {
                if (checked) {
                    mCheckedIds.put(id, checked);
                } else {
                    mCheckedIds.delete(id);
                }
            } else if (mChoiceMode == CHOICE_MODE_SINGLE) {
                // Removing index 0 until empty clears every entry; the id itself is skipped here
                // because it is reported once after the mode branch.
                while (mCheckedIds.size() > 0) {
                    long checkedId = mCheckedIds.keyAt(0);
                    mCheckedIds.removeAt(0);
                    if (checkedId != id) {
                        notifyItemCheckedChanged(checkedId, false);
                    }
                }

                if (checked) {
                    mCheckedIds.put(id, checked);
                }
            }

            notifyItemCheckedChanged(id, checked);
        }
    }

    public void setItemIdsChecked(long[] ids, boolean checked) {
        for (long id : ids) {
            setItemIdChecked(id, checked);
        }
    }

    void notifyItemCheckedChanged(long id, boolean checked) {
        // Rows whose id has no cached position get neither a rebind nor a listener call.
        // notifyItemChanged makes RecyclerView rebind the row, which reapplies setChecked.
        int position = getItemFlatPosition(id);
        if (position == -1) {
            return;
        }
        notifyItemChanged(position);

        if (mOnItemCheckedChangeListener != null) {
            ItemProperties properties = getItemIdProperties(id);
            mOnItemCheckedChangeListener.onItemCheckedChange(properties.viewType, properties.section, properties.position, id, checked);
        }
    }

    public int getChoiceMode() {
        return mChoiceMode;
    }

    public QuaveroRecyclerAdapter setChoiceMode(int choiceMode) {
        // Choices are cleared while the old mode still applies, because setItemIdChecked ignores
        // every change once the mode is NONE.
        if (mChoiceMode != choiceMode) {
            clearChoices();
            mChoiceMode = choiceMode;
        }
        return this;
    }

    public QuaveroRecyclerAdapter clearChoices() {
        // getCheckedItemIds copies the keys into a new array, so unchecking inside the loop does
        // not disturb the array being walked.
        setItemIdsChecked(getCheckedItemIds(), false);
        return this;
    }

    public QuaveroRecyclerAdapter selectAll() {
        // Only item rows are checked, each id read through getItemId so it gets cached. In SINGLE
        // mode each check replaces the previous one, leaving the last item row checked; in NONE
        // mode nothing changes.
        for (int position = 0; position < getItemCount(); position++) {
            int viewType = getItemProperties(position).viewType;
            if (viewType != ItemView.TYPE_HEADER && viewType != ItemView.TYPE_FOOTER && viewType != ItemView.TYPE_SECTION) {
                setItemIdChecked(getItemId(position), true);
            }
        }

        return this;
    }

    public interface OnItemClickListener {
        void onItemClick(int viewType, int section, int position, long id, ItemView view);
    }
    OnItemClickListener mOnItemClickListener;

    public interface OnItemLongClickListener {
        boolean onItemLongClick(int viewType, int section, int position, long id, ItemView view);
    }
    OnItemLongClickListener mOnItemLongClickListener;

    public interface OnItemCheckedChangeListener {
        /**
         * Called from notifyItemCheckedChanged for every state change whose row has a cached
         * position, including those made by clearChoices and setChoiceMode.
         */
        void onItemCheckedChange(int viewType, int section, int position, long id, boolean checked);
    }
    OnItemCheckedChangeListener mOnItemCheckedChangeListener;

    public QuaveroRecyclerAdapter setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }

    public QuaveroRecyclerAdapter setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
        return this;
    }

    public QuaveroRecyclerAdapter setOnItemCheckedChangeListener(OnItemCheckedChangeListener listener) {
        mOnItemCheckedChangeListener = listener;
        return this;
    }
}
