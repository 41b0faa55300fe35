/*
 * Gives a welcome card item typed access to its toolbar and to a map image inside an aspect-ratio
 * layout, under a CardView root. The constructor maps four views and marks the binding dirty. The
 * value-changed callback set through setVariable with id 3 or its setter is only stored and
 * returned by the getter. executeBindings clears the dirty flags and updates no view. The static
 * inflate and bind methods produce instances from the view_item_welcome layout.
 */
package fr.quavero.trafficalert.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import fr.quavero.api.views.QuaveroAspectRatioLayout;
import fr.quavero.api.views.FormView;
import fr.quavero.trafficalert.R;

public class ViewItemWelcomeBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // The toolbar, map layout and map image take slots 1 to 3 by id. The card root takes slot
        // 0.
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.mapLayout, 2);
        sViewsWithIds.put(R.id.mapImageView, 3);
    }

    @NonNull
    public final ImageView mapImageView;
    @NonNull
    public final QuaveroAspectRatioLayout mapLayout;
    @NonNull
    public final Toolbar toolbar;
    // variables
    private FormView.OnValueChangedCallback mOnValueChangedCallback;
    // dirty flag
    private long mDirtyFlags = -1L;
    @NonNull
    private final CardView rootLayout;

    public ViewItemWelcomeBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Four slots in total: the card root plus the three ids above.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.mapImageView = (ImageView) bindings[3];
        this.mapLayout = (QuaveroAspectRatioLayout) bindings[2];
        this.rootLayout = (CardView) bindings[0];
        // Only the root's mapping tag is cleared, because the other three views were found by id.
        this.rootLayout.setTag(null);
        this.toolbar = (Toolbar) bindings[1];
        setRootTag(root);
        // Sets bit 0x2 so that hasPendingBindings reports true until the first pass runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x2 is the only bit that any method of this class sets.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only id 3 is accepted, and it is cast to FormView.OnValueChangedCallback, so a value of
     * another type throws. Any other id returns false.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            case 3:
                setOnValueChangedCallback((FormView.OnValueChangedCallback) variable);
                variableSet = true;
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    /**
     * Only stores the callback, without marking a dirty bit or scheduling a rebind.
     */
    public void setOnValueChangedCallback(@Nullable FormView.OnValueChangedCallback OnValueChangedCallback) {
        mOnValueChangedCallback = OnValueChangedCallback;
    }
    @Nullable
    public FormView.OnValueChangedCallback getOnValueChangedCallback() {
        return mOnValueChangedCallback;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are no observable fields, so every notification returns false.
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The snapshot and clear under the lock is the whole pass, which makes hasPendingBindings
        // false afterwards.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    @NonNull
    public static ViewItemWelcomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ViewItemWelcomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the welcome layout under the given parent.
        return (ViewItemWelcomeBinding)DataBindingUtil.<ViewItemWelcomeBinding>inflate(inflater, fr.quavero.trafficalert.R.layout.view_item_welcome, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ViewItemWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ViewItemWelcomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflated with no parent, then checked and bound through bind.
        return bind(inflater.inflate(fr.quavero.trafficalert.R.layout.view_item_welcome, null, false), bindingComponent);
    }
    @NonNull
    public static ViewItemWelcomeBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ViewItemWelcomeBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry the view_item_welcome tag, otherwise a RuntimeException reports the
        // tag that was actually found.
        if (!"layout/view_item_welcome_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ViewItemWelcomeBinding(bindingComponent, view);
    }
}
