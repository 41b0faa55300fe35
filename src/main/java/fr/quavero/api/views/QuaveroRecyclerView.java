/*
 * RecyclerView that defaults to a vertical LinearLayoutManager with a DefaultItemAnimator and
 * keeps at most one horizontal and one vertical divider decoration. The public setDivider
 * overloads lead to a private one that removes the decorations added earlier before adding new
 * ones that match the layout orientation, so repeated calls replace dividers rather than stack
 * them.
 */
package fr.quavero.api.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import fr.quavero.api.R;
import fr.quavero.api.recycler.QuaveroItemDecorations;
import fr.quavero.api.recycler.QuaveroRecyclerAdapter;
import fr.quavero.api.utils.DimensionUtils;

public class QuaveroRecyclerView extends RecyclerView {

    /**
     * The decorations last added by setDivider, kept so the next call can remove them.
     */
    RecyclerView.ItemDecoration mDividerDecoration;
    RecyclerView.ItemDecoration mVerticalDividerDecoration;

    public QuaveroRecyclerView(Context context) {
        this(context, null);
    }

    public QuaveroRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuaveroRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        setLayoutManager(llm);
        setItemAnimator(new DefaultItemAnimator());

        TypedArray a = getContext().obtainStyledAttributes(attrs
                ,new int[]{R.attr.recyclerDividerColor}
                ,defStyleAttr, 0);
        int dividerColor = a.getColor(0, -1);
        // hasValue is checked instead of the color, because the -1 fallback from getColor cannot
        // tell an absent attribute from an opaque white one.
        if (a.hasValue(0)) {
            // A divider defined by the attribute is 1 dp thick, with no margin, and forced
            // visible.
            setDivider(dividerColor, DimensionUtils.getPixelsFromDps(getContext(), 1), 0, true);
        }
        a.recycle();
    }

    public QuaveroRecyclerView hideDivider() {
        // Color -1 makes the public overloads pass visible false, so only the removal step runs.
        return setDivider(-1);
    }

    public QuaveroRecyclerView setDivider(int color) {
        return setDivider(color, DimensionUtils.getPixelsFromDps(getContext(), 1));
    }

    public QuaveroRecyclerView setDivider(int color, int dividerSize) {
        return setDivider(color, dividerSize, 0);
    }

    public QuaveroRecyclerView setDivider(int color, int dividerSize, int dividerSizeTop) {
        // -1 is reserved to mean no divider; any other color shows it.
        return setDivider(color, dividerSize, dividerSizeTop, color != -1);
    }

    private QuaveroRecyclerView setDivider(int color, int dividerSize, int dividerSizeTop, boolean visible) {
        // Removing both old decorations first lets a hide, or a change of color or orientation,
        // fully replace what was drawn before.
        if (mDividerDecoration != null)
        {
            removeItemDecoration(mDividerDecoration);
        }
        if (mVerticalDividerDecoration != null)
        {
            removeItemDecoration(mVerticalDividerDecoration);
        }
        // GridLayoutManager extends LinearLayoutManager, so the cast below holds for both; any
        // other layout manager gets no divider. Grids get both decorations, horizontal lists only
        // the VerticalDivider and vertical lists only the HorizontalDivider.
        if (visible && (getLayoutManager() instanceof LinearLayoutManager || getLayoutManager() instanceof GridLayoutManager)) {
            LinearLayoutManager llm = (LinearLayoutManager) getLayoutManager();
            if (llm.getOrientation() == LinearLayoutManager.HORIZONTAL || getLayoutManager() instanceof GridLayoutManager) {
                mVerticalDividerDecoration = new QuaveroItemDecorations.VerticalDivider.Builder(getContext())
                        .color(color)
                        .size(dividerSize)
                        .margin(dividerSizeTop)
                        .build();
                addItemDecoration(mVerticalDividerDecoration);
            }
            if (llm.getOrientation() == LinearLayoutManager.VERTICAL || getLayoutManager() instanceof GridLayoutManager) {
                mDividerDecoration = new QuaveroItemDecorations.HorizontalDivider.Builder(getContext())
                        .color(color)
                        .size(dividerSize)
                        .margin(dividerSizeTop)
                        .build();
                addItemDecoration(mDividerDecoration);
            }
        }
        return this;
    }

    /**
     * Casts the current adapter: throws ClassCastException when an adapter of another type is set,
     * and returns null when none is.
     */
    public QuaveroRecyclerAdapter getRecyclerAdapter() {
        return (QuaveroRecyclerAdapter) super.getAdapter();
    }
}
