/*
 * Gives an alert list item typed access to its views: a top area with a toolbar, description and
 * updated labels, and a map area whose image sits inside an aspect-ratio layout, all under a
 * FrameLayout root. The constructor maps seven views by id and marks everything dirty. A
 * value-changed callback can be set through setVariable with id 3 or through its setter, and it is
 * stored for the getter. executeBindings clears the dirty flags without updating any view, so
 * callers fill the public fields directly. The static inflate and bind methods produce instances
 * from the view_item_alert layout.
 */
package fr.quavero.trafficalert.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.quavero.api.views.QuaveroAspectRatioLayout;
import fr.quavero.api.views.FormView;
import fr.quavero.trafficalert.R;

public class ViewItemAlertBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slots 1 to 6 are all found by id. Only the root, slot 0, is found by its layout tag.
        sViewsWithIds.put(R.id.topLayout, 1);
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.descriptionLabel, 3);
        sViewsWithIds.put(R.id.updatedLabel, 4);
        sViewsWithIds.put(R.id.mapLayout, 5);
        sViewsWithIds.put(R.id.mapImageView, 6);
    }

    @NonNull
    public final TextView descriptionLabel;
    @NonNull
    public final ImageView mapImageView;
    @NonNull
    public final QuaveroAspectRatioLayout mapLayout;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final LinearLayout topLayout;
    @NonNull
    public final TextView updatedLabel;
    // variables
    private FormView.OnValueChangedCallback mOnValueChangedCallback;
    // dirty flag
    private long mDirtyFlags = -1L;
    @NonNull
    private final FrameLayout rootLayout;

    public ViewItemAlertBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Seven slots in total: the root plus the six ids listed above.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.descriptionLabel = (TextView) bindings[3];
        this.mapImageView = (ImageView) bindings[6];
        this.mapLayout = (QuaveroAspectRatioLayout) bindings[5];
        this.rootLayout = (FrameLayout) bindings[0];
        // Clearing the root's mapping tag leaves the slot free before setRootTag links this
        // binding to the root view.
        this.rootLayout.setTag(null);
        this.toolbar = (Toolbar) bindings[2];
        this.topLayout = (LinearLayout) bindings[1];
        this.updatedLabel = (TextView) bindings[4];
        setRootTag(root);
        // Leaves bit 0x2 set, so hasPendingBindings is true until the first pass runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x2 is the only bit any method in this class sets.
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
     * Id 3 is cast to FormView.OnValueChangedCallback, so a value of another type throws
     * ClassCastException. Any other id returns false.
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
     * Only stores the callback, without setting a dirty bit or requesting a rebind.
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
        // No observable fields are registered, so no field change is ever handled.
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The pass consists only of this snapshot and clear, with no view updates after it.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    @NonNull
    public static ViewItemAlertBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ViewItemAlertBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the item layout under the given parent, which is typically the
        // RecyclerView when a holder is created.
        return (ViewItemAlertBinding)DataBindingUtil.<ViewItemAlertBinding>inflate(inflater, fr.quavero.trafficalert.R.layout.view_item_alert, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ViewItemAlertBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ViewItemAlertBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflated with no parent, then routed through bind for the tag check.
        return bind(inflater.inflate(fr.quavero.trafficalert.R.layout.view_item_alert, null, false), bindingComponent);
    }
    @NonNull
    public static ViewItemAlertBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ViewItemAlertBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Throws when the root does not carry the view_item_alert tag, for example on a view from
        // another item layout.
        if (!"layout/view_item_alert_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ViewItemAlertBinding(bindingComponent, view);
    }
}
