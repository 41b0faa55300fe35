/*
 * A QuaveroWebFragment subclass that fills the base class's fields from the fragment arguments,
 * the application singleton and saved state, binds its views, and runs its UI-changing calls on
 * the main thread. Setup happens in onCreate through init_, which registers this fragment for a
 * view-changed callback; onViewCreated later fires that callback to look up the views by id.
 * FragmentBuilder_ writes the same argument keys that injectFragmentArguments_ reads back, so the
 * two must stay in step. Overridden state and finish methods check the calling thread and post to
 * the main looper when needed, so calls from other threads take effect later.
 */
package fr.quavero.api.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.quavero.api.R;
import fr.quavero.api.app.QuaveroApplication_;
import fr.quavero.api.views.QuaveroWebView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class QuaveroWebFragment_ extends QuaveroWebFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered while onCreate runs and fires them from onViewCreated,
     * once the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * The root view from onCreateView; it is null before the view exists and after onDestroyView,
     * and view lookups return null in those windows.
     */
    private View contentView_;
    /**
     * These keys are shared by the builder setters and injectFragmentArguments_; renaming one on
     * only one side silently drops that argument.
     */
    public final static String TITLE_ARG = "title";
    public final static String URL_ARG = "url";
    public final static String DATA_ARG = "data";
    public final static String TEMPLATE_URL_ARG = "templateUrl";
    public final static String TEMPLATE_DATA_ARG = "templateData";
    public final static String ZOOMABLE_ARG = "zoomable";
    public final static String CLEAR_CACHE_FIRST_ARG = "clearCacheFirst";
    public final static String BACKGROUND_COLOR_ARG = "backgroundColor";
    public final static String BACKGROUND_RESOURCE_ARG = "backgroundResource";
    public final static String SHOW_PAGE_TITLE_ARG = "showPageTitle";
    public final static String SHOW_REFRESH_ARG = "showRefresh";
    public final static String HREF_TARGET_ARG = "hrefTarget";
    public final static String FIX_VIDEOS_ARG = "fixVideos";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier as the current one so that the registration inside
        // init_ lands on it; the previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate so that arguments, the application and restored state
        // are already set when the base class's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        // Unchecked cast: a wrong target type fails with ClassCastException where the result is
        // assigned, not here.
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may supply its own view; only when it returns null is the fragment_web
        // layout inflated.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.fragment_web, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clears every view reference after the base teardown, so a fragment kept on the back
        // stack holds no destroyed views; they are bound again on the next onViewCreated.
        super.onDestroyView();
        contentView_ = null;
        swipeRefreshLayout = null;
        contentView = null;
        emptyView = null;
        progressView = null;
        webView = null;
    }

    /**
     * Order matters: arguments, then the application instance, then saved state, and last
     * baseAfterInject, so that hook sees every injected field.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        mQuaveroApplication = QuaveroApplication_.getInstance();
        restoreSavedInstanceState_(savedInstanceState);
        baseAfterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so that contentView_ is already set and the lookups in onViewChanged
        // can find the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup goes through internalFindViewById, so an id missing from the layout leaves
        // that field null rather than failing here.
        swipeRefreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
        contentView = ((View) hasViews.internalFindViewById(R.id.contentView));
        emptyView = ((View) hasViews.internalFindViewById(R.id.emptyView));
        progressView = ((View) hasViews.internalFindViewById(R.id.progressView));
        webView = ((QuaveroWebView) hasViews.internalFindViewById(R.id.webView));
        // Called only after all five views are assigned, so the base class can use any of them.
        baseAfterViews();
    }

    private void injectFragmentArguments_() {
        // Null when the fragment was made without the builder; every field then keeps its default.
        Bundle args_ = getArguments();
        if (args_!= null) {
            // The containsKey checks mean an absent key leaves the field at its default instead of
            // overwriting it with the Bundle's fallback of null, false or 0.
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
            if (args_.containsKey(URL_ARG)) {
                url = args_.getString(URL_ARG);
            }
            if (args_.containsKey(DATA_ARG)) {
                data = args_.getString(DATA_ARG);
            }
            if (args_.containsKey(TEMPLATE_URL_ARG)) {
                templateUrl = args_.getString(TEMPLATE_URL_ARG);
            }
            if (args_.containsKey(TEMPLATE_DATA_ARG)) {
                templateData = args_.getString(TEMPLATE_DATA_ARG);
            }
            if (args_.containsKey(ZOOMABLE_ARG)) {
                zoomable = args_.getBoolean(ZOOMABLE_ARG);
            }
            if (args_.containsKey(CLEAR_CACHE_FIRST_ARG)) {
                clearCacheFirst = args_.getBoolean(CLEAR_CACHE_FIRST_ARG);
            }
            if (args_.containsKey(BACKGROUND_COLOR_ARG)) {
                backgroundColor = args_.getInt(BACKGROUND_COLOR_ARG);
            }
            if (args_.containsKey(BACKGROUND_RESOURCE_ARG)) {
                backgroundResource = args_.getInt(BACKGROUND_RESOURCE_ARG);
            }
            if (args_.containsKey(SHOW_PAGE_TITLE_ARG)) {
                showPageTitle = args_.getBoolean(SHOW_PAGE_TITLE_ARG);
            }
            if (args_.containsKey(SHOW_REFRESH_ARG)) {
                showRefresh = args_.getBoolean(SHOW_REFRESH_ARG);
            }
            if (args_.containsKey(HREF_TARGET_ARG)) {
                hrefTarget = args_.getInt(HREF_TARGET_ARG);
            }
            if (args_.containsKey(FIX_VIDEOS_ARG)) {
                fixVideos = args_.getBoolean(FIX_VIDEOS_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // These keys must match the ones read in restoreSavedInstanceState_.
        bundle_.putBoolean("mIsEmpty", mIsEmpty);
        bundle_.putBoolean("mIsLoading", mIsLoading);
        bundle_.putCharSequence("mTitle", mTitle);
        bundle_.putInt("mRefreshingCount", mRefreshingCount);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // Null on a first creation. A missing key reads back as false, 0 or null, so the four
        // fields are always overwritten once any saved state exists.
        if (savedInstanceState != null) {
            mIsEmpty = savedInstanceState.getBoolean("mIsEmpty");
            mIsLoading = savedInstanceState.getBoolean("mIsLoading");
            mTitle = savedInstanceState.getCharSequence("mTitle");
            mRefreshingCount = savedInstanceState.getInt("mRefreshingCount");
        }
    }

    @Override
    public void addRefreshing() {
        // Checked against the main looper's thread: on the main thread the call runs at once,
        // otherwise it is posted with no delay and this method returns before the change is made.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Skipped when the fragment is not attached to an activity, since the base method acts
            // on the UI.
            if (getActivity() != null) {
                super.addRefreshing();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                // The attachment is checked again at run time, because the fragment may be
                // detached between posting and running.
                if (getActivity() != null) {
                    QuaveroWebFragment_.super.addRefreshing();
                }
                }

            }
            , 0);
        }
    }

    @Override
    public void removeRefreshing() {
        // Same thread dispatch as addRefreshing; e.g. addRefreshing then removeRefreshing from a
        // worker thread both run later on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity() != null) {
                super.removeRefreshing();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                if (getActivity() != null) {
                    QuaveroWebFragment_.super.removeRefreshing();
                }
                }

            }
            , 0);
        }
    }

    @Override
    public void setLoading(final boolean loading) {
        // The loading flag is captured in the final parameter, so the posted task applies the
        // value given at call time.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity() != null) {
                super.setLoading(loading);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                if (getActivity() != null) {
                    QuaveroWebFragment_.super.setLoading(loading);
                }
                }

            }
            , 0);
        }
    }

    @Override
    public void setEmpty(final boolean isEmpty) {
        // Same pattern: runs at once on the main thread, otherwise posted, and in both cases only
        // while attached.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity() != null) {
                super.setEmpty(isEmpty);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                if (getActivity() != null) {
                    QuaveroWebFragment_.super.setEmpty(isEmpty);
                }
                }

            }
            , 0);
        }
    }

    @Override
    public void finish() {
        // Unlike the state setters above, the finish variants and refresh setters run without the
        // attachment check.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.finish();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    QuaveroWebFragment_.super.finish();
                }

            }
            , 0);
        }
    }

    @Override
    public void finish(final int resultCode) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.finish(resultCode);
        } else {
            // resultCode is captured for the posted task, so a later change in the caller has no
            // effect.
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    QuaveroWebFragment_.super.finish(resultCode);
                }

            }
            , 0);
        }
    }

    @Override
    public void finish(final int resultCode, final Intent data) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.finish(resultCode, data);
        } else {
            // The Intent passed in is the same object the posted task later uses; it is not copied
            // here.
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    QuaveroWebFragment_.super.finish(resultCode, data);
                }

            }
            , 0);
        }
    }

    @Override
    public void setRefreshEnable(final boolean refreshEnable) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Runs immediately on the main thread and otherwise is posted with no delay.
            super.setRefreshEnable(refreshEnable);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    QuaveroWebFragment_.super.setRefreshEnable(refreshEnable);
                }

            }
            , 0);
        }
    }

    @Override
    public void setRefreshing(final boolean refreshing) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setRefreshing(refreshing);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    QuaveroWebFragment_.super.setRefreshing(refreshing);
                }

            }
            , 0);
        }
    }

    /**
     * Collects arguments in a Bundle and builds the fragment; each setter returns the builder so
     * that calls can be chained.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, QuaveroWebFragment>
    {


        @Override
        public QuaveroWebFragment build() {
            // The concrete subclass is created so that the injection in onCreate runs; the return
            // type is the base class.
            QuaveroWebFragment_ fragment_ = new QuaveroWebFragment_();
            // The arguments must be set before the fragment is added, because
            // injectFragmentArguments_ reads them in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ title(String title) {
            // Writing the same key twice keeps only the last value, as with any Bundle put.
            args.putString(TITLE_ARG, title);
            return this;
        }

        public FragmentBuilder_ url(String url) {
            args.putString(URL_ARG, url);
            return this;
        }

        public FragmentBuilder_ data(String data) {
            args.putString(DATA_ARG, data);
            return this;
        }

        public FragmentBuilder_ templateUrl(String templateUrl) {
            args.putString(TEMPLATE_URL_ARG, templateUrl);
            return this;
        }

        public FragmentBuilder_ templateData(String templateData) {
            args.putString(TEMPLATE_DATA_ARG, templateData);
            return this;
        }

        public FragmentBuilder_ zoomable(boolean zoomable) {
            args.putBoolean(ZOOMABLE_ARG, zoomable);
            return this;
        }

        public FragmentBuilder_ clearCacheFirst(boolean clearCacheFirst) {
            args.putBoolean(CLEAR_CACHE_FIRST_ARG, clearCacheFirst);
            return this;
        }

        public FragmentBuilder_ backgroundColor(int backgroundColor) {
            // A plain int is stored; nothing here checks whether it is a colour or a resource id.
            args.putInt(BACKGROUND_COLOR_ARG, backgroundColor);
            return this;
        }

        public FragmentBuilder_ backgroundResource(int backgroundResource) {
            args.putInt(BACKGROUND_RESOURCE_ARG, backgroundResource);
            return this;
        }

        public FragmentBuilder_ showPageTitle(boolean showPageTitle) {
            args.putBoolean(SHOW_PAGE_TITLE_ARG, showPageTitle);
            return this;
        }

        public FragmentBuilder_ showRefresh(boolean showRefresh) {
            args.putBoolean(SHOW_REFRESH_ARG, showRefresh);
            return this;
        }

        public FragmentBuilder_ hrefTarget(int hrefTarget) {
            args.putInt(HREF_TARGET_ARG, hrefTarget);
            return this;
        }

        public FragmentBuilder_ fixVideos(boolean fixVideos) {
            // A setter that is never called leaves its key out of the bundle, so the fragment
            // keeps that field's default.
            args.putBoolean(FIX_VIDEOS_ARG, fixVideos);
            return this;
        }

    }

}
