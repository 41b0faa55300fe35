/*
 * Gives the subscriptions screen typed access to its swipe-to-refresh root and the list inside it.
 * The constructor maps the two views and marks everything dirty. The fragment set through
 * setVariable or setFragment is only stored and returned by getFragment. Each executeBindings pass
 * just clears the dirty flags without touching any view. The static inflate and bind methods
 * produce instances from the fragment_subscriptions layout after checking the root's tag.
 */
package fr.quavero.trafficalert.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.quavero.trafficalert.R;
import fr.quavero.trafficalert.fragments.SubscriptionsFragment;

public class FragmentSubscriptionsBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Only the list is found by id, in slot 1. The swipe layout is the root and takes slot 0.
        sViewsWithIds.put(R.id.recyclerView, 1);
    }

    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final SwipeRefreshLayout swipeRefreshLayout;
    // variables
    private SubscriptionsFragment mFragment;
    // dirty flag
    private long mDirtyFlags = -1L;

    public FragmentSubscriptionsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Two slots: 0 is the root swipe layout and 1 is the list.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.recyclerView = (RecyclerView) bindings[1];
        this.swipeRefreshLayout = (SwipeRefreshLayout) bindings[0];
        this.swipeRefreshLayout.setTag(null);
        // After the layout tag is cleared, setRootTag links this binding to the root view so it
        // can be looked up from that view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets only bit 0x2 and schedules a pass. That pass clears the bit, which is what
            // makes hasPendingBindings go back to false.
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
     * Id 1 is cast to SubscriptionsFragment, so a mismatched type throws ClassCastException. Any
     * other id returns false.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            case 1:
                setFragment((SubscriptionsFragment) variable);
                variableSet = true;
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    /**
     * Stores the reference only, setting no dirty bit and requesting no rebind, so nothing on
     * screen depends on this call.
     */
    public void setFragment(@Nullable SubscriptionsFragment Fragment) {
        mFragment = Fragment;
    }
    @Nullable
    public SubscriptionsFragment getFragment() {
        return mFragment;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are snapshotted and cleared under the lock, and no view depends on them, so
        // the pass ends there.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    @NonNull
    public static FragmentSubscriptionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentSubscriptionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout under the given parent and returns its binding.
        return (FragmentSubscriptionsBinding)DataBindingUtil.<FragmentSubscriptionsBinding>inflate(inflater, fr.quavero.trafficalert.R.layout.fragment_subscriptions, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentSubscriptionsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentSubscriptionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflated without a parent, then checked and bound through bind.
        return bind(inflater.inflate(fr.quavero.trafficalert.R.layout.fragment_subscriptions, null, false), bindingComponent);
    }
    @NonNull
    public static FragmentSubscriptionsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentSubscriptionsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A root without this layout's tag throws RuntimeException, naming the tag it actually
        // found.
        if (!"layout/fragment_subscriptions_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentSubscriptionsBinding(bindingComponent, view);
    }
}
