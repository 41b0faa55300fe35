/*
 * Binds the alert fragment layout and exposes its toolbar, progress bar, two labels and the map
 * and top containers as fields for the owner to drive directly. The layout declares no variables:
 * setVariable refuses every id and executeBindings updates no views. The binding therefore only
 * maps views and tracks whether a rebind is pending. The constructor maps seven slots, clears the
 * root's tag and marks the binding dirty; the inflate and bind factories reach it only through the
 * tag check.
 */
package fr.quavero.trafficalert.databinding;

import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentAlertBinding extends android.databinding.ViewDataBinding {
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Each id gets a fixed slot, 1 to 6, in the array that mapBindings returns. Slot 0 holds
        // the root, hence the array size 7 in the constructor.
        sViewsWithIds.put(fr.quavero.trafficalert.R.id.mapLayout, 1);
        sViewsWithIds.put(fr.quavero.trafficalert.R.id.topLayout, 2);
        sViewsWithIds.put(fr.quavero.trafficalert.R.id.toolbar, 3);
        sViewsWithIds.put(fr.quavero.trafficalert.R.id.toolbarProgressBar, 4);
        sViewsWithIds.put(fr.quavero.trafficalert.R.id.descriptionLabel, 5);
        sViewsWithIds.put(fr.quavero.trafficalert.R.id.updatedLabel, 6);
    }
    /**
     * All bits are set until the constructor's invalidateAll narrows the value to 0x1, the only
     * flag this layout defines.
     */
    private long mDirtyFlags = -1L;

    public final android.widget.TextView descriptionLabel;
    public final android.widget.FrameLayout mapLayout;
    private final android.widget.RelativeLayout rootLayout;
    public final android.support.v7.widget.Toolbar toolbar;
    public final android.widget.ProgressBar toolbarProgressBar;
    public final android.widget.LinearLayout topLayout;
    public final android.widget.TextView updatedLabel;

    public FragmentAlertBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.descriptionLabel = (android.widget.TextView) bindings[5];
        this.mapLayout = (android.widget.FrameLayout) bindings[1];
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        // Only the root's tag is cleared here; this code leaves the tags of the six views found by
        // id untouched.
        this.rootLayout.setTag(null);
        this.toolbar = (android.support.v7.widget.Toolbar) bindings[3];
        this.toolbarProgressBar = (android.widget.ProgressBar) bindings[4];
        this.topLayout = (android.widget.LinearLayout) bindings[2];
        this.updatedLabel = (android.widget.TextView) bindings[6];
        setRootTag(root);
        invalidateAll();
    }
    
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x1 is the only flag, so an invalidation here always leaves exactly 0x1
                // pending until the next pass.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }
    
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
            // Every id, known or not, is refused with false, because this layout declares no
            // variables.
            variableSet = false;
            return variableSet;
        }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Swaps the flags to zero under the lock, so hasPendingBindings reports false after a
        // pass. There are no expressions to evaluate.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0x0L;
        }
    }
    public static FragmentAlertBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentAlertBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<FragmentAlertBinding>inflate(inflater, fr.quavero.trafficalert.R.layout.fragment_alert, root, attachToRoot, bindingComponent);
    }
    public static FragmentAlertBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentAlertBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(fr.quavero.trafficalert.R.layout.fragment_alert, null, false), bindingComponent);
    }
    public static FragmentAlertBinding bind(android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentAlertBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Refuses a view inflated from another layout, or one with no tag, and puts the tag it
        // found in the exception message.
        if (!"layout/fragment_alert_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentAlertBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
