/*
 * Gives a custom duration dialog typed access to a message label and two number pickers, hours and
 * minutes, each with its label, inside a LinearLayout root. There are no binding variables, so
 * callers set up and read the pickers directly through the public fields. invalidateAll marks the
 * single dirty bit and requests a pass. executeBindings only clears the bit without changing any
 * view. The static inflate and bind methods create instances from the view_custom_duration_dialog
 * layout.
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
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import fr.quavero.trafficalert.R;

public class ViewCustomDurationDialogBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // All five children are found by id and take slots 1 to 5. The root needs no entry because
        // it always takes slot 0.
        sViewsWithIds.put(R.id.message, 1);
        sViewsWithIds.put(R.id.hours, 2);
        sViewsWithIds.put(R.id.hoursLabel, 3);
        sViewsWithIds.put(R.id.minutes, 4);
        sViewsWithIds.put(R.id.minutesLabel, 5);
    }

    @NonNull
    public final NumberPicker hours;
    @NonNull
    public final TextView hoursLabel;
    @NonNull
    public final TextView message;
    @NonNull
    public final NumberPicker minutes;
    @NonNull
    public final TextView minutesLabel;
    // dirty flag
    private long mDirtyFlags = -1L;
    @NonNull
    private final LinearLayout rootLayout;

    public ViewCustomDurationDialogBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Six slots in total: the root plus the five children listed in sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.hours = (NumberPicker) bindings[2];
        this.hoursLabel = (TextView) bindings[3];
        this.rootLayout = (LinearLayout) bindings[0];
        // Only the root carried a layout tag for mapping, so only the root's tag is cleared here.
        this.rootLayout.setTag(null);
        this.message = (TextView) bindings[1];
        this.minutes = (NumberPicker) bindings[4];
        this.minutesLabel = (TextView) bindings[5];
        setRootTag(root);
        // Sets the one dirty bit, so hasPendingBindings reports true until the first pass has run.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1 is the only bit used in this class, because there are no variables whose changes
            // need their own bits.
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
     * Returns false for every id, because this layout declares no variables to accept.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = false;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so every change notification is reported as not
        // handled.
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Clearing the flags under the lock is the whole pass, since no view depends on any
        // variable.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    @NonNull
    public static ViewCustomDurationDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ViewCustomDurationDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the dialog layout under the given parent.
        return (ViewCustomDurationDialogBinding)DataBindingUtil.<ViewCustomDurationDialogBinding>inflate(inflater, fr.quavero.trafficalert.R.layout.view_custom_duration_dialog, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ViewCustomDurationDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ViewCustomDurationDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflated without a parent, so the caller attaches the returned root itself, for example
        // as a dialog's content view.
        return bind(inflater.inflate(fr.quavero.trafficalert.R.layout.view_custom_duration_dialog, null, false), bindingComponent);
    }
    @NonNull
    public static ViewCustomDurationDialogBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ViewCustomDurationDialogBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Any view not inflated from this layout fails the tag check and throws.
        if (!"layout/view_custom_duration_dialog_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ViewCustomDurationDialogBinding(bindingComponent, view);
    }
}
