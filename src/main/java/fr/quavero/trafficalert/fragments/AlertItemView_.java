/*
 * Wires AlertItemView for use from code: the constructor fetches the application and DataManager
 * singletons and registers for the view-ready notice on this view's own notifier. build then calls
 * onFinishInflate, which sends that notice once, so onViewChanged runs afterViews before the
 * parent's onFinishInflate. updateUpdateLabel is reposted to the main thread when it is called
 * from any other thread.
 */
package fr.quavero.trafficalert.fragments;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import fr.quavero.trafficalert.Application_;
import fr.quavero.trafficalert.managers.DataManager_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that assigns the injected fields, runs afterViews once this view is ready and moves
 * the label updates of the timer onto the UI thread.
 */
public final class AlertItemView_ extends AlertItemView implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate so later calls do not run afterViews again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AlertItemView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Use this instead of the constructor. It calls onFinishInflate, which runs afterViews and
     * creates mBinding.
     */
    public static AlertItemView build(Context context) {
        AlertItemView_ instance = new AlertItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Only the first call notifies, so afterViews runs once however often the method is
        // called.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swapping in this view's notifier makes the registration below attach to it; the previous
        // notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        mApplication = Application_.getInstance();
        mDataManager = DataManager_.getInstance_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Searches this view and its children; returns null when the id is absent.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        afterViews();
    }

    @Override
    void updateUpdateLabel() {
        // Runs directly on the main thread; from any other thread it is posted with no delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateUpdateLabel();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    AlertItemView_.super.updateUpdateLabel();
                }
            }, 0L);
        }
    }
}
