/*
 * Keeps direct references to the four labelled views and the root of the view_item_subscription
 * layout, so callers never search the tree themselves. mapBindings walks the inflated views once
 * and fills a five-slot array: slot 0 is the root, found by its layout tag, and slots 1 to 4 are
 * the views whose ids sViewsWithIds maps to those indexes. The constructor copies the slots into
 * the final fields, clears the root tag and schedules a first rebind. Since no variable is
 * declared, a rebind only clears the dirty flag.
 */
package fr.quavero.trafficalert.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.quavero.trafficalert.R;

/**
 * Binds view_item_subscription. The root is the tagged slot 0; the labels and the subscribe
 * button are found by id. No variable is read.
 */
public class ViewItemSubscriptionBinding extends ViewDataBinding {
    /**
     * No included layouts, so mapBindings has no include slots to fill.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array; slot 0 is left for the root, which is
     * found by tag rather than by id.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.titleLabel, 1);
        sViewsWithIds.put(R.id.descriptionLabel, 2);
        sViewsWithIds.put(R.id.subscribeButton, 3);
        sViewsWithIds.put(R.id.subscribedLabel, 4);
    }

    @NonNull
    public final TextView descriptionLabel;
    @NonNull
    public final Button subscribeButton;
    @NonNull
    public final TextView subscribedLabel;
    @NonNull
    public final TextView titleLabel;
    // variables
    // dirty flag
    private long mDirtyFlags = -1L;
    /**
     * Kept private; callers reach the root through getRoot().
     */
    @NonNull
    private final LinearLayout rootLayout;

    public ViewItemSubscriptionBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 5 is the slot count, the root plus the four id-mapped views. The indexes read below must
        // match the values put into sViewsWithIds, or a field gets the wrong view or a
        // ClassCastException.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.descriptionLabel = (TextView) bindings[2];
        this.rootLayout = (LinearLayout) bindings[0];
        // Clearing the layout tag means a second call to bind on this view fails the tag check
        // instead of binding it twice.
        this.rootLayout.setTag(null);
        this.subscribeButton = (Button) bindings[3];
        this.subscribedLabel = (TextView) bindings[4];
        this.titleLabel = (TextView) bindings[1];
        // Stores this binding on the root view, where DataBindingUtil can find it again from the
        // view.
        setRootTag(root);
        // Sets the dirty bit and requests a rebind, so hasPendingBindings reports true until
        // executeBindings runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1 is the only bit set here; any non-zero value means a rebind is pending.
            mDirtyFlags = 0x1L;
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
     * The layout declares no variables, so every id is rejected with false.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable field is bound, so no change notification is handled.
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the pending flags under the same lock as invalidateAll; there are no
        // expressions to evaluate with them.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    @NonNull
    public static ViewItemSubscriptionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * DataBindingUtil picks the binding for this layout id; bindingComponent may be null, in which
     * case no custom component is used.
     */
    public static ViewItemSubscriptionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ViewItemSubscriptionBinding)DataBindingUtil.<ViewItemSubscriptionBinding>inflate(inflater, fr.quavero.trafficalert.R.layout.view_item_subscription, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ViewItemSubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ViewItemSubscriptionBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, so the root's layout parameters are not applied, then checks
        // and binds the result.
        return bind(inflater.inflate(fr.quavero.trafficalert.R.layout.view_item_subscription, null, false), bindingComponent);
    }
    @NonNull
    public static ViewItemSubscriptionBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ViewItemSubscriptionBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag; a view from another layout, or one already bound
        // and so with its tag cleared, throws here.
        if (!"layout/view_item_subscription_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ViewItemSubscriptionBinding(bindingComponent, view);
    }
}
