/*
 * Binds the widget-configure fragment layout: two form item views share one value-changed
 * callback, and the add-alert button forwards clicks to the fragment's addAlert. Setting either
 * variable ORs in its own dirty bit, notifies observers of that property and requests a rebind.
 * executeBindings then tests the bits to decide which views to touch. A single OnClickListenerImpl
 * is cached and pointed at whichever fragment is current, instead of a new listener being built on
 * each pass.
 */
package fr.quavero.trafficalert.databinding;

import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentAlertAppwidgetConfigureBinding extends android.databinding.ViewDataBinding {
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * No view is looked up by id alone, so every slot in the mapped array, 0 to 4, is one of the
     * five bound views.
     */
    private static final android.util.SparseIntArray sViewsWithIds = null;
    private long mDirtyFlags = -1L;
    private fr.quavero.api.views.FormView.OnValueChangedCallback mOnValueChangedCallback;
    private fr.quavero.trafficalert.fragments.AlertAppWidgetConfigureFragment mFragment;
    /**
     * Cached listener that is reused across rebinds. It is created the first time a non-null
     * fragment is bound.
     */
    private OnClickListenerImpl mAddAlertClickListener;

    public final fr.quavero.api.views.FormItemsView alertView;
    public final fr.quavero.api.views.FormItemsView frequencyView;
    private final android.widget.ScrollView scrollView;
    private final android.widget.LinearLayout contentLayout;
    private final android.widget.Button addAlertButton;

    public FragmentAlertAppwidgetConfigureBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.alertView = (fr.quavero.api.views.FormItemsView) bindings[2];
        // Each bound view's tag is cleared once the view has been taken from the mapped array.
        this.alertView.setTag(null);
        this.frequencyView = (fr.quavero.api.views.FormItemsView) bindings[4];
        this.frequencyView.setTag(null);
        this.scrollView = (android.widget.ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.contentLayout = (android.widget.LinearLayout) bindings[1];
        this.contentLayout.setTag(null);
        this.addAlertButton = (android.widget.Button) bindings[3];
        this.addAlertButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    
    public void invalidateAll() {
        synchronized(this) {
                // Sets bit 0x4 alone. Both masks in executeBindings (0x5 and 0x6) include 0x4, so
                // a full invalidation updates the form views and the button together.
                mDirtyFlags = 0x4L;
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
            switch(variableId) {
                // Id 3 goes to the callback setter and id 1 to the fragment setter; any other id
                // returns false. Both casts throw ClassCastException when given a value of the
                // wrong type.
                case 3 :
                    setOnValueChangedCallback((fr.quavero.api.views.FormView.OnValueChangedCallback) variable);
                    variableSet= true;
                    break;
                case 1 :
                    setFragment((fr.quavero.trafficalert.fragments.AlertAppWidgetConfigureFragment) variable);
                    variableSet= true;
                    break;
                default:
                    variableSet = false;
            }
            return variableSet;
        }

    public void setOnValueChangedCallback(fr.quavero.api.views.FormView.OnValueChangedCallback OnValueChangedCallback) {
        this.mOnValueChangedCallback = OnValueChangedCallback;
        synchronized(this) {
            // Marks bit 0x1, which only the 0x5 mask tests, so a change to the callback alone
            // leaves the button's listener as it is.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    public fr.quavero.api.views.FormView.OnValueChangedCallback getOnValueChangedCallback() {
        return mOnValueChangedCallback;
    }
    public void setFragment(fr.quavero.trafficalert.fragments.AlertAppWidgetConfigureFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            // Marks bit 0x2, which only the 0x6 mask tests. For example, flags of 0x2 give 0x2 &
            // 0x5 = 0, so the form views keep their callback and only the button is rebound.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public fr.quavero.trafficalert.fragments.AlertAppWidgetConfigureFragment getFragment() {
        return mFragment;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0x0L;
        }
        // Both fields are read only after the flags have been swapped out. A setter called during
        // this pass therefore raises a new dirty bit and requests another rebind.
        fr.quavero.api.views.FormView.OnValueChangedCallback onValueChangedCallback = mOnValueChangedCallback;
        fr.quavero.trafficalert.fragments.AlertAppWidgetConfigureFragment fragment = mFragment;
        android.view.View.OnClickListener addAlertClickListener = null;

        // With a null fragment the listener stays null, so the button is left with no click
        // listener. Otherwise the cached OnClickListenerImpl is pointed at the fragment and used.
        if (((dirtyFlags & 0x6L) != 0) && (fragment != null)) {
            // read fragment::addAlert
            addAlertClickListener = (((mAddAlertClickListener == null) ? (mAddAlertClickListener = new OnClickListenerImpl()) : mAddAlertClickListener).setValue(fragment));
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // Applies the same callback, null included, to both form views.
            this.alertView.setOnValueChanged(onValueChangedCallback);
            this.frequencyView.setOnValueChanged(onValueChangedCallback);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // Runs whenever bit 0x2 or 0x4 is set, even when the listener built above is null.
            this.addAlertButton.setOnClickListener(addAlertClickListener);
        }
    }
    public static FragmentAlertAppwidgetConfigureBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentAlertAppwidgetConfigureBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<FragmentAlertAppwidgetConfigureBinding>inflate(inflater, fr.quavero.trafficalert.R.layout.fragment_alert_appwidget_configure, root, attachToRoot, bindingComponent);
    }
    public static FragmentAlertAppwidgetConfigureBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentAlertAppwidgetConfigureBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(fr.quavero.trafficalert.R.layout.fragment_alert_appwidget_configure, null, false), bindingComponent);
    }
    public static FragmentAlertAppwidgetConfigureBinding bind(android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentAlertAppwidgetConfigureBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Only a root tagged for this layout is accepted. Any other tag, null included, throws
        // before a binding is built.
        if (!"layout/fragment_alert_appwidget_configure_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentAlertAppwidgetConfigureBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): onValueChangedCallback
        flag 1 (0x2L): fragment
        flag 2 (0x4L): null
    flag mapping end*/
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private fr.quavero.trafficalert.fragments.AlertAppWidgetConfigureFragment value;
        /**
         * Returns this only when the fragment is non-null. For a null fragment the caller gets
         * null and installs no listener, so onClick is never reached with a null value through
         * that path.
         */
        public OnClickListenerImpl setValue(fr.quavero.trafficalert.fragments.AlertAppWidgetConfigureFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        public void onClick(android.view.View arg0) {

            // Passes the clicked view to the fragment held at the most recent setValue.
            this.value.addAlert(arg0); 
        }
    }
}
