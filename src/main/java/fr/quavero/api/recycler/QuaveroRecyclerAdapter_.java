/*
 * Adapter subclass created through getInstance_, which stores the given Context; rebind replaces
 * it, and since init_ is empty both only store the context. EmptyItemView_ adds AndroidAnnotations
 * view-change notification to the blank row view, firing it the first time onFinishInflate runs.
 */
package fr.quavero.api.recycler;

import android.content.Context;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class QuaveroRecyclerAdapter_ extends QuaveroRecyclerAdapter {

    private Context context_;

    private QuaveroRecyclerAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static QuaveroRecyclerAdapter_ getInstance_(Context context) {
        return new QuaveroRecyclerAdapter_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    public static final class EmptyItemView_ extends EmptyItemView
            implements HasViews {

        private boolean alreadyInflated_ = false;
        private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

        public EmptyItemView_(Context context) {
            super(context);
            init_();
        }

        /**
         * The view is built in code rather than inflated from XML, so onFinishInflate is called
         * here directly.
         */
        public static EmptyItemView build(Context context) {
            EmptyItemView_ instance = new EmptyItemView_(context);
            instance.onFinishInflate();
            return instance;
        }

        @Override
        public void onFinishInflate() {
            // alreadyInflated_ makes the notifier fire only on the first call, even if
            // onFinishInflate runs again.
            if (!alreadyInflated_) {
                alreadyInflated_ = true;
                onViewChangedNotifier_.notifyViewChanged(this);
            }
            super.onFinishInflate();
        }

        @Override
        public<T extends View> T internalFindViewById(int id) {
            return ((T) this.findViewById(id));
        }

        private void init_() {
            // Makes this view's notifier the current one and then restores the previous one, with
            // no listener registered between the two calls.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }

    }
}
