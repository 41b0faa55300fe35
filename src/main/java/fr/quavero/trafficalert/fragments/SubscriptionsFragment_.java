/*
 * Concrete fragment class that wires SubscriptionsFragment into the framework. It injects fields
 * and arguments, looks up the list views, dispatches the options menu, saves and restores list
 * state, and moves UI calls onto the main thread. onCreate runs init_ before the superclass, so
 * injection, argument reading and state restore are finished first. onCreateView keeps the root
 * view, and onViewCreated fires the notifier, whose onViewChanged fills the view fields and calls
 * baseAfterViews. Most of the list and state methods check which thread they run on and, when it
 * is not the main thread, post the same superclass call through UiThreadExecutor. FragmentBuilder_
 * creates instances that carry the arguments.
 */
package fr.quavero.trafficalert.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.vending.billing.util.SkuDetails;

import fr.quavero.api.app.QuaveroApplication_;
import fr.quavero.trafficalert.Application_;
import fr.quavero.trafficalert.R;
import fr.quavero.trafficalert.managers.IabManager_;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SubscriptionsFragment_ extends SubscriptionsFragment implements HasViews, OnViewChangedListener {

    /**
     * These values match the literal keys used by FragmentBuilder_ and injectFragmentArguments_,
     * but those methods do not read these constants, so renaming one does not rename the others.
     */
    public static final String CHECKED_ID_ARG = "checkedId";
    public static final String CHECKED_POSITION_ARG = "checkedPosition";
    public static final String CHECKED_SECTION_ARG = "checkedSection";
    public static final String CHECKED_VIEW_TYPE_ARG = "checkedViewType";
    public static final String TITLE_ARG = "title";
    /**
     * Root view kept from onCreateView. It is null before that call and after onDestroyView, and
     * during those times internalFindViewById returns null.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier while init_ registers the listener, then restores the
        // previous notifier so it is left untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the injected beans, arguments and restored state
        // are already in place when the superclass runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (contentView_ == null)
                ? null
                : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass may supply its own root view. Only when it returns null is
        // fragment_subscriptions inflated here, without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_subscriptions, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every view reference so that a fragment outliving its view holds nothing from the
        // destroyed hierarchy. onViewChanged fills these fields again for the next view.
        contentView_ = null;
        swipeRefreshLayout = null;
        contentView = null;
        emptyView = null;
        progressView = null;
        adapterView = null;
        recyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with the notifier that onCreate has just installed, which is this fragment's
        // own.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        mQuaveroApplication = QuaveroApplication_.getInstance();
        mApplication = Application_.getInstance();
        mIabManager = IabManager_.getInstance_(getActivity());
        // On a first creation the bundle is null and nothing is restored. After recreation, the
        // four fields saved by onSaveInstanceState are reloaded.
        restoreSavedInstanceState_(savedInstanceState);
        baseAfterInject();
        // Without this call the fragment's menu callbacks would not run and the restore-purchases
        // item would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged only after the superclass has handled the new view, so contentView_
        // is already set for the lookups.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each view is looked up through internalFindViewById, so only inside contentView_. An id
        // missing from the layout leaves its field null.
        swipeRefreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
        contentView = hasViews.internalFindViewById(R.id.contentView);
        emptyView = hasViews.internalFindViewById(R.id.emptyView);
        progressView = hasViews.internalFindViewById(R.id.progressView);
        adapterView = ((ViewGroup) hasViews.internalFindViewById(R.id.adapterView));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        // Called last so that it sees every view field filled.
        baseAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Each key is read only if it is present, so fields keep their defaults for arguments the
        // builder never set. With no arguments bundle at all, all five fields stay unchanged.
        if (args_ != null) {
            if (args_.containsKey("title")) {
                title = args_.getString("title");
            }
            if (args_.containsKey("checkedId")) {
                checkedId = args_.getLong("checkedId");
            }
            if (args_.containsKey("checkedViewType")) {
                checkedViewType = args_.getInt("checkedViewType");
            }
            if (args_.containsKey("checkedSection")) {
                checkedSection = args_.getInt("checkedSection");
            }
            if (args_.containsKey("checkedPosition")) {
                checkedPosition = args_.getInt("checkedPosition");
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Inflates this fragment's menu before the superclass adds its own items.
        menuInflater.inflate(R.menu.fragment_subscriptions, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true so that the handled restore-purchases item reports the event as consumed.
        // Any other id returns the superclass's answer.
        boolean result_ = true;
        switch (item.getItemId()) {
            case R.id.menuRestorePurchases:
                menuRestorePurchases();
                break;
            default:
                result_ = super.onOptionsItemSelected(item);
                break;
        }
        return result_;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // These keys must match the ones read in restoreSavedInstanceState_, or the restored
        // values fall back to false, null and 0.
        bundle_.putBoolean("mIsEmpty", mIsEmpty);
        bundle_.putBoolean("mIsLoading", mIsLoading);
        bundle_.putCharSequence("mTitle", mTitle);
        bundle_.putInt("mRefreshingCount", mRefreshingCount);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mIsEmpty = savedInstanceState.getBoolean("mIsEmpty");
            mIsLoading = savedInstanceState.getBoolean("mIsLoading");
            mTitle = savedInstanceState.getCharSequence("mTitle");
            mRefreshingCount = savedInstanceState.getInt("mRefreshingCount");
        }
    }

    @Override
    public void addRefreshing() {
        // A call made on the main thread runs at once, and any other call is posted to the main
        // thread with no delay. The getActivity check is made both directly and inside the posted
        // task, so the call is skipped if the fragment is detached by the time it would run.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity() != null) {
                super.addRefreshing();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        SubscriptionsFragment_.super.addRefreshing();
                    }
                }
            }, 0L);
        }
    }

    @Override
    public void removeRefreshing() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity() != null) {
                super.removeRefreshing();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        SubscriptionsFragment_.super.removeRefreshing();
                    }
                }
            }, 0L);
        }
    }

    @Override
    public void setLoading(final boolean loading) {
        // Same thread rule and detached-fragment check as addRefreshing. The flag is final so the
        // posted task passes the value it was called with.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity() != null) {
                super.setLoading(loading);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        SubscriptionsFragment_.super.setLoading(loading);
                    }
                }
            }, 0L);
        }
    }

    @Override
    public void setEmpty(final boolean isEmpty) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity() != null) {
                super.setEmpty(isEmpty);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        SubscriptionsFragment_.super.setEmpty(isEmpty);
                    }
                }
            }, 0L);
        }
    }

    @Override
    public void finish() {
        // Unlike the methods above, there is no getActivity check: the call only moves to the main
        // thread and always reaches the superclass.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.finish();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    SubscriptionsFragment_.super.finish();
                }
            }, 0L);
        }
    }

    @Override
    public void finish(final int resultCode) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.finish(resultCode);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    SubscriptionsFragment_.super.finish(resultCode);
                }
            }, 0L);
        }
    }

    @Override
    public void finish(final int resultCode, final Intent data) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.finish(resultCode, data);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    SubscriptionsFragment_.super.finish(resultCode, data);
                }
            }, 0L);
        }
    }

    @Override
    public void setRefreshEnable(final boolean enable) {
        // There is no detached-fragment check here, so a posted call reaches the superclass even
        // if the fragment has been detached in the meantime.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setRefreshEnable(enable);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    SubscriptionsFragment_.super.setRefreshEnable(enable);
                }
            }, 0L);
        }
    }

    @Override
    public void setRefreshing(final boolean refreshing) {
        // When the inventory callback from refresh arrives off the main thread, this posts the
        // indicator change instead of touching the view from that thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setRefreshing(refreshing);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    SubscriptionsFragment_.super.setRefreshing(refreshing);
                }
            }, 0L);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Ends in exactly one superclass call on the main thread, either at once or from a posted
        // task that checks the thread again before calling.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                super.notifyDataSetChanged();
            } else {
                UiThreadExecutor.runTask("", new Runnable() {
                    @Override
                    public void run() {
                        SubscriptionsFragment_.super.notifyDataSetChanged();
                    }
                }, 0L);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                        SubscriptionsFragment_.super.notifyDataSetChanged();
                    } else {
                        UiThreadExecutor.runTask("", new Runnable() {
                            @Override
                            public void run() {
                                SubscriptionsFragment_.super.notifyDataSetChanged();
                            }
                        }, 0L);
                    }
                }
            }, 0L);
        }
    }

    @Override
    public void notifyItemChanged(final int flatPosition) {
        // The position arguments here and in the other notify methods are final, so a posted task
        // reports the same positions the caller passed.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyItemChanged(flatPosition);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    SubscriptionsFragment_.super.notifyItemChanged(flatPosition);
                }
            }, 0L);
        }
    }

    @Override
    public void notifyItemInserted(final int flatPosition) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyItemInserted(flatPosition);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    SubscriptionsFragment_.super.notifyItemInserted(flatPosition);
                }
            }, 0L);
        }
    }

    @Override
    public void notifyItemMoved(final int fromFlatPosition, final int toFlatPosition) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyItemMoved(fromFlatPosition, toFlatPosition);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    SubscriptionsFragment_.super.notifyItemMoved(fromFlatPosition, toFlatPosition);
                }
            }, 0L);
        }
    }

    @Override
    public void notifyItemRangeChanged(final int flatPositionStart, final int itemCount) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyItemRangeChanged(flatPositionStart, itemCount);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    SubscriptionsFragment_.super.notifyItemRangeChanged(flatPositionStart, itemCount);
                }
            }, 0L);
        }
    }

    @Override
    public void notifyItemRangeInserted(final int flatPositionStart, final int itemCount) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyItemRangeInserted(flatPositionStart, itemCount);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    SubscriptionsFragment_.super.notifyItemRangeInserted(flatPositionStart, itemCount);
                }
            }, 0L);
        }
    }

    @Override
    public void notifyItemRangeRemoved(final int flatPositionStart, final int itemCount) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyItemRangeRemoved(flatPositionStart, itemCount);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    SubscriptionsFragment_.super.notifyItemRangeRemoved(flatPositionStart, itemCount);
                }
            }, 0L);
        }
    }

    @Override
    public void notifyItemRemoved(final int flatPositionStart) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyItemRemoved(flatPositionStart);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    SubscriptionsFragment_.super.notifyItemRemoved(flatPositionStart);
                }
            }, 0L);
        }
    }

    @Override
    public void setItems(final List<SkuDetails> items) {
        // Called from afterViews and onChanged. If IabManager reports from another thread, the
        // items are replaced on the main thread, and the posted task holds the same list reference
        // the caller passed.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setItems(items);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    SubscriptionsFragment_.super.setItems(items);
                }
            }, 0L);
        }
    }

    /**
     * Collects arguments in the inherited args bundle. build attaches that bundle to a new
     * SubscriptionsFragment_, which reads it in injectFragmentArguments_ during onCreate.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, SubscriptionsFragment> {


        @Override
        public SubscriptionsFragment build() {
            SubscriptionsFragment_ fragment_ = new SubscriptionsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter stores one key and returns this for chaining, and keys never set stay
         * absent. For example, builder().title("Plans").checkedPosition(2).build() gives a
         * fragment with title "Plans" and checkedPosition 2, while the other three fields keep
         * their defaults.
         */
        public FragmentBuilder_ title(String title) {
            args.putString("title", title);
            return this;
        }

        public FragmentBuilder_ checkedId(long checkedId) {
            args.putLong("checkedId", checkedId);
            return this;
        }

        public FragmentBuilder_ checkedViewType(int checkedViewType) {
            args.putInt("checkedViewType", checkedViewType);
            return this;
        }

        public FragmentBuilder_ checkedSection(int checkedSection) {
            args.putInt("checkedSection", checkedSection);
            return this;
        }

        public FragmentBuilder_ checkedPosition(int checkedPosition) {
            args.putInt("checkedPosition", checkedPosition);
            return this;
        }
    }
}
