/*
 * Maps generated data-binding layouts to their binding classes. getLayoutId turns a layout tag
 * string into a layout resource id, getDataBinder turns a resource id plus an inflated root view
 * into the matching generated binding, and convertBrIdToString turns a small property index into
 * its name. The lookups share no state and work only from their argument and the fixed tables
 * here. Ten layouts are covered, and any other input yields null or zero.
 */
package android.databinding;

import android.view.View;

import fr.quavero.trafficalert.R;
import fr.quavero.trafficalert.databinding.ActivityMapBinding;
import fr.quavero.trafficalert.databinding.FragmentAlertAppwidgetConfigureBinding;
import fr.quavero.trafficalert.databinding.FragmentAlertBinding;
import fr.quavero.trafficalert.databinding.FragmentAlertEditBinding;
import fr.quavero.trafficalert.databinding.FragmentAlertsBinding;
import fr.quavero.trafficalert.databinding.FragmentSubscriptionsBinding;
import fr.quavero.trafficalert.databinding.ViewCustomDurationDialogBinding;
import fr.quavero.trafficalert.databinding.ViewItemAlertBinding;
import fr.quavero.trafficalert.databinding.ViewItemSubscriptionBinding;
import fr.quavero.trafficalert.databinding.ViewItemWelcomeBinding;

class DataBinderMapper {
    /**
     * Assigned 16 by the static initializer at the end of the class, not at its declaration, and
     * never changed after the class loads.
     */
    static final int TARGET_MIN_SDK;

    private static class InnerBrLookup {
        /**
         * Property names indexed by local id: 0 is "_all", 1 "fragment", 2 "onClickListener", 3
         * "onValueChangedCallback". convertBrIdToString reads this array directly, so the order of
         * entries is the id mapping.
         */
        static String[] sKeys = new String[]{"_all", "fragment", "onClickListener", "onValueChangedCallback"};

        private InnerBrLookup() {
        }
    }

    public DataBinderMapper() {
    }

    /**
     * Calls the generated bind method for the given layout with the view and component; for
     * example R.layout.fragment_alert yields FragmentAlertBinding.bind(view, bindingComponent).
     * Any id not listed, including the 0 that getLayoutId returns for an unknown tag, falls to
     * default and returns null.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        ViewDataBinding viewDataBinding;

        switch (layoutId) {
            case R.layout.activity_map:
                return ActivityMapBinding.bind(view, bindingComponent);
            case R.layout.fragment_alert:
                return FragmentAlertBinding.bind(view, bindingComponent);
            case R.layout.fragment_alert_appwidget_configure:
                return FragmentAlertAppwidgetConfigureBinding.bind(view, bindingComponent);
            case R.layout.fragment_alert_edit:
                return FragmentAlertEditBinding.bind(view, bindingComponent);
            case R.layout.fragment_alerts:
                return FragmentAlertsBinding.bind(view, bindingComponent);
            case R.layout.fragment_subscriptions:
                return FragmentSubscriptionsBinding.bind(view, bindingComponent);
            case R.layout.view_custom_duration_dialog:
                return ViewCustomDurationDialogBinding.bind(view, bindingComponent);
            case R.layout.view_item_alert:
                return ViewItemAlertBinding.bind(view, bindingComponent);
            case R.layout.view_item_subscription:
                return ViewItemSubscriptionBinding.bind(view, bindingComponent);
            case R.layout.view_item_welcome:
                return ViewItemWelcomeBinding.bind(view, bindingComponent);
            default:
                viewDataBinding = null;
                break;
        }
        return viewDataBinding;
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId) {
        return null;
    }

    /**
     * Resolves a root tag such as "layout/fragment_alert_0" to its layout id. The hash picks one
     * candidate and equals then confirms it, so a different string that shares a hash gets 0
     * rather than a wrong layout. A null or unlisted tag returns 0.
     */
    int getLayoutId(String tag) {
        int result = 0;
        if (tag != null) {
            int hashCode = tag.hashCode();
            // One candidate hash is tested before the switch: on a match only
            // "layout/fragment_alert_edit_0" is accepted, and otherwise the switch handles the
            // other nine tags.
            if (hashCode != -2087026712) {
                switch (hashCode) {
                    case -1648892318:
                        if (tag.equals("layout/activity_map_0")) {
                            result = R.layout.activity_map;
                            break;
                        }
                        break;
                    case -1127270250:
                        if (tag.equals("layout/view_item_alert_0")) {
                            result = R.layout.view_item_alert;
                            break;
                        }
                        break;
                    case -938226971:
                        if (tag.equals("layout/view_item_subscription_0")) {
                            result = R.layout.view_item_subscription;
                            break;
                        }
                        break;
                    case -921954830:
                        if (tag.equals("layout/fragment_alerts_0")) {
                            result = R.layout.fragment_alerts;
                            break;
                        }
                        break;
                    case -122768259:
                        if (tag.equals("layout/fragment_subscriptions_0")) {
                            result = R.layout.fragment_subscriptions;
                            break;
                        }
                        break;
                    case 84959964:
                        if (tag.equals("layout/view_item_welcome_0")) {
                            result = R.layout.view_item_welcome;
                            break;
                        }
                        break;
                    case 96591915:
                        if (tag.equals("layout/view_custom_duration_dialog_0")) {
                            result = R.layout.view_custom_duration_dialog;
                            break;
                        }
                        break;
                    case 563143472:
                        if (tag.equals("layout/fragment_alert_appwidget_configure_0")) {
                            result = R.layout.fragment_alert_appwidget_configure;
                            break;
                        }
                        break;
                    case 2048468835:
                        if (tag.equals("layout/fragment_alert_0")) {
                            result = R.layout.fragment_alert;
                            break;
                        }
                        break;
                }
            } else if (tag.equals("layout/fragment_alert_edit_0")) {
                result = R.layout.fragment_alert_edit;
            }
        }
        return result;
    }

    /**
     * Out-of-range ids return null instead of throwing: 1 gives "fragment", while 4 or -1 gives
     * null.
     */
    String convertBrIdToString(int localId) {
        if (localId < 0 || localId >= InnerBrLookup.sKeys.length) {
            return null;
        }
        return InnerBrLookup.sKeys[localId];
    }

    static {
        TARGET_MIN_SDK = 16;
    }
}
