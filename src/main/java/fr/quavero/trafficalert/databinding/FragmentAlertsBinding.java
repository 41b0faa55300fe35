/*
 * Gives the alerts screen typed access to its views and routes clicks on two add buttons to the
 * fragment's onAddClick. The constructor locates the six views of the layout and then calls
 * invalidateAll. setFragment and invalidateAll set bits in mDirtyFlags and ask for a rebind. The
 * later executeBindings pass reads and clears those bits, then installs one shared click listener
 * on both buttons. The listener is built from the current fragment, or no listener is installed
 * when the fragment is null. The static inflate and bind methods are the entry points that produce
 * an instance from the fragment_alerts layout.
 */
package fr.quavero.trafficalert.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import fr.quavero.trafficalert.R;
import fr.quavero.trafficalert.fragments.AlertsFragment;

public class FragmentAlertsBinding extends ViewDataBinding {
    /**
     * No layouts are included into this one, so mapBindings gets no include table.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots in the bindings array. The welcome card, swipe layout and list are
     * found by id in slots 3 to 5, while slots 0 to 2 are found through the layout's own tags.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.welcomeView, 3);
        sViewsWithIds.put(R.id.swipeRefreshLayout, 4);
        sViewsWithIds.put(R.id.recyclerView, 5);
    }

    @NonNull
    public final FloatingActionButton floatingActionButton;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final SwipeRefreshLayout swipeRefreshLayout;
    @NonNull
    public final AppCompatButton welcomeAddButton;
    @NonNull
    public final CardView welcomeView;
    // variables
    private AlertsFragment mFragment;
    /**
     * Created once on the first bind that has a fragment, then reused with a new value on later
     * passes.
     */
    private OnClickListenerImpl mFragmentOnAddClickListener;
    // dirty flag
    private long mDirtyFlags = -1L;
    @NonNull
    private final RelativeLayout rootLayout;

    public FragmentAlertsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Fills six slots: 0 is the root layout, 1 the welcome add button, 2 the floating button,
        // and 3 to 5 come from sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.floatingActionButton = (FloatingActionButton) bindings[2];
        // The tag was only needed to find this view during mapping, so it is cleared to leave the
        // view's tag free. The views found by id keep their tags untouched.
        this.floatingActionButton.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.recyclerView = (RecyclerView) bindings[5];
        this.swipeRefreshLayout = (SwipeRefreshLayout) bindings[4];
        this.welcomeAddButton = (AppCompatButton) bindings[1];
        this.welcomeAddButton.setTag(null);
        this.welcomeView = (CardView) bindings[3];
        setRootTag(root);
        // Forces the first executeBindings to run the listener step, so both buttons get a defined
        // listener state even before a fragment is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assignment rather than OR drops a pending 0x1 bit, but nothing is lost because
            // executeBindings treats both bits alike through the 0x3 mask.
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
     * Id 1 is the only accepted variable, and it is cast to AlertsFragment, so a value of another
     * type throws ClassCastException. Any other id returns false and changes nothing.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            case 1:
                setFragment((AlertsFragment) variable);
                variableSet = true;
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    /**
     * Only records the fragment and marks bit 0x1. The buttons are updated later, when the
     * requested rebind runs executeBindings.
     */
    public void setFragment(@Nullable AlertsFragment Fragment) {
        mFragment = Fragment;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Nullable
    public AlertsFragment getFragment() {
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
        synchronized (this) {
            // The flags are copied and cleared under the lock, so a setFragment call that arrives
            // during binding sets a fresh bit for the next pass instead of being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.view.View.OnClickListener fragmentOnAddClick = null;
        fr.quavero.trafficalert.fragments.AlertsFragment fragment = mFragment;

        // Runs when either bit is set. For example, right after construction dirtyFlags is 0x2 and
        // mFragment is null, so fragmentOnAddClick stays null and both buttons get a null
        // listener.
        if ((dirtyFlags & 0x3L) != 0) {
                if (fragment != null) {
                    // read fragment::onAddClick
                    fragmentOnAddClick = (((mFragmentOnAddClickListener == null) ? (mFragmentOnAddClickListener = new OnClickListenerImpl()) : mFragmentOnAddClickListener).setValue(fragment));
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // Both buttons share the same listener, so a click on either one calls the same
            // onAddClick.
            this.floatingActionButton.setOnClickListener(fragmentOnAddClick);
            this.welcomeAddButton.setOnClickListener(fragmentOnAddClick);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private fr.quavero.trafficalert.fragments.AlertsFragment value;
        /**
         * Returns null for a null fragment, so the binder installs no listener rather than one
         * that would dereference null inside onClick.
         */
        public OnClickListenerImpl setValue(fr.quavero.trafficalert.fragments.AlertsFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Passes the clicked view through unchanged, so the fragment can tell which button
            // fired.
            this.value.onAddClick(arg0);
        }
    }
    @NonNull
    public static FragmentAlertsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the process-wide default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentAlertsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Lets DataBindingUtil inflate under the given parent, which creates the binding for the
        // layout.
        return (FragmentAlertsBinding)DataBindingUtil.<FragmentAlertsBinding>inflate(inflater, fr.quavero.trafficalert.R.layout.fragment_alerts, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentAlertsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentAlertsBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, then runs it through bind so the tag check still applies.
        return bind(inflater.inflate(fr.quavero.trafficalert.R.layout.fragment_alerts, null, false), bindingComponent);
    }
    @NonNull
    public static FragmentAlertsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentAlertsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag. A view inflated from any other layout, or one
        // with no tag, throws before any cast is tried.
        if (!"layout/fragment_alerts_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentAlertsBinding(bindingComponent, view);
    }
}
