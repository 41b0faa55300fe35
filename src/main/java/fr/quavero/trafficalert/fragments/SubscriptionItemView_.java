/*
 * Subclass that supplies the injected fields of SubscriptionItemView and runs its afterViews. The
 * constructor injects the Application and IabManager instances and registers this view with its
 * own notifier. build then calls onFinishInflate, whose first call fires that notifier, so
 * onViewChanged runs afterViews once.
 */
package fr.quavero.trafficalert.fragments;

import android.content.Context;
import android.view.View;

import fr.quavero.trafficalert.Application_;
import fr.quavero.trafficalert.managers.IabManager_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SubscriptionItemView_ extends SubscriptionItemView implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SubscriptionItemView_(Context context) {
        super(context);
        init_();
    }

    /**
     * A view built in code never gets onFinishInflate from a layout inflater, so build calls it
     * itself. Create rows through this method rather than the constructor, or afterViews never
     * runs and mBinding stays null.
     */
    public static SubscriptionItemView build(Context context) {
        SubscriptionItemView_ instance = new SubscriptionItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag limits afterViews, and the inflation inside it, to a single run if
        // onFinishInflate is called again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier so the registration below attaches to it. The previous
        // notifier is then put back so it is left as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        mApplication = Application_.getInstance();
        mIabManager = IabManager_.getInstance_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        afterViews();
    }
}
