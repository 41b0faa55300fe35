/*
 * Binds the activity_map layout to a two-slot view array, exposing the aspect-ratio map container
 * as a public field and keeping the root LinearLayout private. Every inflate and bind factory ends
 * in the tag-checked constructor, which maps the views, clears the root's tag and marks the whole
 * binding dirty. A value-changed callback can be stored and read back, but executeBindings only
 * clears the dirty bits, so no view here is updated from it.
 */
package fr.quavero.trafficalert.databinding;

import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ActivityMapBinding extends android.databinding.ViewDataBinding {
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Puts the view with id areaMapLayout in slot 1 of the array that mapBindings returns.
        // Slot 0 holds the root, which is why the constructor asks for an array of size 2.
        sViewsWithIds.put(fr.quavero.trafficalert.R.id.areaMapLayout, 1);
    }
    /**
     * Starts with all bits set, so hasPendingBindings is already true before invalidateAll runs.
     * Per the mapping at the end, bit 0x1 pairs with the callback and bit 0x2 with a full
     * invalidation.
     */
    private long mDirtyFlags = -1L;
    private fr.quavero.api.views.FormView.OnValueChangedCallback mOnValueChangedCallback;

    public final fr.quavero.api.views.QuaveroAspectRatioLayout areaMapLayout;
    private final android.widget.LinearLayout rootLayout;

    public ActivityMapBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.areaMapLayout = (fr.quavero.api.views.QuaveroAspectRatioLayout) bindings[1];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // Clears the root's tag once it has been taken from the array; setRootTag then ties this
        // binding to the root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so any bits still pending collapse to the single
                // invalidation bit 0x2 before a rebind is requested.
                mDirtyFlags = 0x2L;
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

    /**
     * Returns true only for variable id 3, whose value is cast to the callback type, so a value of
     * the wrong type under that id throws ClassCastException. Every other id returns false and
     * leaves the state unchanged.
     */
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
            switch(variableId) {
                case 3 :
                    setOnValueChangedCallback((fr.quavero.api.views.FormView.OnValueChangedCallback) variable);
                    variableSet= true;
                    break;
                default:
                    variableSet = false;
            }
            return variableSet;
        }

    public void setOnValueChangedCallback(fr.quavero.api.views.FormView.OnValueChangedCallback OnValueChangedCallback) {
        this.mOnValueChangedCallback = OnValueChangedCallback;
        }
    public fr.quavero.api.views.FormView.OnValueChangedCallback getOnValueChangedCallback() {
        return mOnValueChangedCallback;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Takes a snapshot of the flags and zeroes them under the lock, so hasPendingBindings
        // turns false after a pass. No view in this layout depends on the flags, so the snapshot
        // itself is not read.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0x0L;
        }
    }
    public static ActivityMapBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityMapBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ActivityMapBinding>inflate(inflater, fr.quavero.trafficalert.R.layout.activity_map, root, attachToRoot, bindingComponent);
    }
    public static ActivityMapBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityMapBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(fr.quavero.trafficalert.R.layout.activity_map, null, false), bindingComponent);
    }
    public static ActivityMapBinding bind(android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityMapBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Rejects any view whose tag is not the exact marker for this layout, a null tag included.
        // It throws a RuntimeException that names the tag it found.
        if (!"layout/activity_map_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityMapBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): onValueChangedCallback
        flag 1 (0x2L): null
    flag mapping end*/
}
