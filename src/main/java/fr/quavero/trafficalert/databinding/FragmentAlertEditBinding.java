/*
 * Binds the alert edit form, where all fourteen form views share one value-changed callback. These
 * are the title, the origin and destination places, the arrive-by time, the notification switches,
 * the add-notification items and seven weekday check views. Setting the callback ORs in dirty bit
 * 0x1, notifies observers and requests a rebind. executeBindings then passes the callback to every
 * form view whenever bit 0x1 or the invalidation bit 0x4 is set. The layout containers and the
 * scroll view are exposed by id for the owner to use directly.
 */
package fr.quavero.trafficalert.databinding;

import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentAlertEditBinding extends android.databinding.ViewDataBinding {
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Views found by id alone take the upper slots 15 to 18, after the root at 0 and the
        // fourteen bound views at 1 to 14. That gives the array size of 19 used in the
        // constructor.
        sViewsWithIds.put(fr.quavero.trafficalert.R.id.scrollView, 15);
        sViewsWithIds.put(fr.quavero.trafficalert.R.id.addNotificationsLayout, 16);
        sViewsWithIds.put(fr.quavero.trafficalert.R.id.notificationsLayout, 17);
        sViewsWithIds.put(fr.quavero.trafficalert.R.id.notificationDaysLayout, 18);
    }
    /**
     * All bits are set until invalidateAll narrows the value to 0x4. Bit 0x1 tracks the callback
     * and 0x4 a full invalidation.
     */
    private long mDirtyFlags = -1L;
    private fr.quavero.api.views.FormView.OnValueChangedCallback mOnValueChangedCallback;
    private android.view.View.OnClickListener mOnClickListener;

    public final fr.quavero.api.views.FormItemsView addNotificationView;
    public final android.widget.LinearLayout addNotificationsLayout;
    public final fr.quavero.api.views.FormTimeView arriveByView;
    public final fr.quavero.trafficalert.views.FormPlaceView fromView;
    private final android.widget.RelativeLayout rootLayout;
    public final fr.quavero.api.views.FormCheckedTextView notificationDaysFridayView;
    public final android.widget.LinearLayout notificationDaysLayout;
    public final fr.quavero.api.views.FormCheckedTextView notificationDaysMondayView;
    public final fr.quavero.api.views.FormCheckedTextView notificationDaysSaturdayView;
    public final fr.quavero.api.views.FormCheckedTextView notificationDaysSundayView;
    public final fr.quavero.api.views.FormCheckedTextView notificationDaysThursdayView;
    public final fr.quavero.api.views.FormCheckedTextView notificationDaysTuesdayView;
    public final fr.quavero.api.views.FormCheckedTextView notificationDaysWednesdayView;
    public final fr.quavero.api.views.FormSwitchView notificationRepeatSwitchView;
    public final android.widget.LinearLayout notificationsLayout;
    public final fr.quavero.api.views.FormSwitchView notificationsSwitchView;
    public final android.widget.ScrollView scrollView;
    public final fr.quavero.api.views.FormTextView titleView;
    public final fr.quavero.trafficalert.views.FormPlaceView toView;

    public FragmentAlertEditBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds);
        this.addNotificationView = (fr.quavero.api.views.FormItemsView) bindings[5];
        // The bound views in slots 1 to 14 have their tags cleared. The layouts and the scroll
        // view found by id are left as they are.
        this.addNotificationView.setTag(null);
        this.addNotificationsLayout = (android.widget.LinearLayout) bindings[16];
        this.arriveByView = (fr.quavero.api.views.FormTimeView) bindings[3];
        this.arriveByView.setTag(null);
        this.fromView = (fr.quavero.trafficalert.views.FormPlaceView) bindings[1];
        this.fromView.setTag(null);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.notificationDaysFridayView = (fr.quavero.api.views.FormCheckedTextView) bindings[12];
        this.notificationDaysFridayView.setTag(null);
        this.notificationDaysLayout = (android.widget.LinearLayout) bindings[18];
        this.notificationDaysMondayView = (fr.quavero.api.views.FormCheckedTextView) bindings[8];
        this.notificationDaysMondayView.setTag(null);
        this.notificationDaysSaturdayView = (fr.quavero.api.views.FormCheckedTextView) bindings[13];
        this.notificationDaysSaturdayView.setTag(null);
        // Weekday slots run Sunday first: Sunday is slot 7, then Monday at 8 through Saturday at
        // 13.
        this.notificationDaysSundayView = (fr.quavero.api.views.FormCheckedTextView) bindings[7];
        this.notificationDaysSundayView.setTag(null);
        this.notificationDaysThursdayView = (fr.quavero.api.views.FormCheckedTextView) bindings[11];
        this.notificationDaysThursdayView.setTag(null);
        this.notificationDaysTuesdayView = (fr.quavero.api.views.FormCheckedTextView) bindings[9];
        this.notificationDaysTuesdayView.setTag(null);
        this.notificationDaysWednesdayView = (fr.quavero.api.views.FormCheckedTextView) bindings[10];
        this.notificationDaysWednesdayView.setTag(null);
        this.notificationRepeatSwitchView = (fr.quavero.api.views.FormSwitchView) bindings[6];
        this.notificationRepeatSwitchView.setTag(null);
        this.notificationsLayout = (android.widget.LinearLayout) bindings[17];
        this.notificationsSwitchView = (fr.quavero.api.views.FormSwitchView) bindings[4];
        this.notificationsSwitchView.setTag(null);
        this.scrollView = (android.widget.ScrollView) bindings[15];
        this.titleView = (fr.quavero.api.views.FormTextView) bindings[14];
        this.titleView.setTag(null);
        this.toView = (fr.quavero.trafficalert.views.FormPlaceView) bindings[2];
        this.toView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    
    public void invalidateAll() {
        synchronized(this) {
                // Sets only 0x4, which the 0x5 mask in executeBindings catches. The first pass
                // after construction therefore installs the callback, even while it is still null.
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
            // Id 3 goes to the callback setter and id 2 to the click-listener setter; any other id
            // returns false. A value of the wrong type under either id throws ClassCastException.
            switch(variableId) {
                case 3 :
                    setOnValueChangedCallback((fr.quavero.api.views.FormView.OnValueChangedCallback) variable);
                    variableSet= true;
                    break;
                case 2 :
                    setOnClickListener((android.view.View.OnClickListener) variable);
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
            // ORing keeps any invalidation bit already pending. With 0x4 and 0x1 both set, the
            // next pass still performs one combined update.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    public fr.quavero.api.views.FormView.OnValueChangedCallback getOnValueChangedCallback() {
        return mOnValueChangedCallback;
    }
    public void setOnClickListener(android.view.View.OnClickListener OnClickListener) {
        this.mOnClickListener = OnClickListener;
    }
    public android.view.View.OnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The snapshot is taken before the callback field is read below. A callback set while
            // this pass runs sets 0x1 again and is applied on the following pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0x0L;
        }
        fr.quavero.api.views.FormView.OnValueChangedCallback onValueChangedCallback = mOnValueChangedCallback;

        // Worked case: flags of 0x4 after invalidateAll give 0x4 & 0x5 = 0x4, and flags of 0x1
        // after a callback change give 0x1. Either way, all fourteen views receive the current
        // callback, null included.
        if ((dirtyFlags & 0x5L) != 0) {
            this.addNotificationView.setOnValueChanged(onValueChangedCallback);
            this.arriveByView.setOnValueChanged(onValueChangedCallback);
            // fromView and toView come from the app's own views package while the rest come from
            // the shared views package, yet all of them take the same callback type.
            this.fromView.setOnValueChanged(onValueChangedCallback);
            this.notificationDaysFridayView.setOnValueChanged(onValueChangedCallback);
            this.notificationDaysMondayView.setOnValueChanged(onValueChangedCallback);
            this.notificationDaysSaturdayView.setOnValueChanged(onValueChangedCallback);
            this.notificationDaysSundayView.setOnValueChanged(onValueChangedCallback);
            this.notificationDaysThursdayView.setOnValueChanged(onValueChangedCallback);
            this.notificationDaysTuesdayView.setOnValueChanged(onValueChangedCallback);
            this.notificationDaysWednesdayView.setOnValueChanged(onValueChangedCallback);
            this.notificationRepeatSwitchView.setOnValueChanged(onValueChangedCallback);
            this.notificationsSwitchView.setOnValueChanged(onValueChangedCallback);
            this.titleView.setOnValueChanged(onValueChangedCallback);
            this.toView.setOnValueChanged(onValueChangedCallback);
        }
    }
    public static FragmentAlertEditBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentAlertEditBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<FragmentAlertEditBinding>inflate(inflater, fr.quavero.trafficalert.R.layout.fragment_alert_edit, root, attachToRoot, bindingComponent);
    }
    public static FragmentAlertEditBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentAlertEditBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then goes through the same tag check as a
        // view bound later.
        return bind(inflater.inflate(fr.quavero.trafficalert.R.layout.fragment_alert_edit, null, false), bindingComponent);
    }
    public static FragmentAlertEditBinding bind(android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentAlertEditBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Refuses any view not tagged for this layout with a RuntimeException that names the tag
        // the view carries.
        if (!"layout/fragment_alert_edit_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentAlertEditBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): onValueChangedCallback
        flag 1 (0x2L): null
    flag mapping end*/
}
