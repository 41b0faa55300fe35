/*
 * The constructor makes this view's own notifier current only while registering the view on it,
 * then restores the previous one. The first onFinishInflate, called by build or by the framework,
 * inflates the layout into this view and notifies, so onViewChanged sets textView before the
 * superclass's onFinishInflate runs.
 */
package fr.quavero.api.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import fr.quavero.api.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates view_item_separator_text into this view and binds textView.
 */
public final class SeparatorTextItemView_ extends SeparatorTextItemView implements HasViews, OnViewChangedListener {

    /**
     * Keeps the layout from being inflated twice when onFinishInflate is called more than once.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SeparatorTextItemView_(Context context) {
        super(context);
        init_();
    }

    public static SeparatorTextItemView build(Context context) {
        SeparatorTextItemView_ instance = new SeparatorTextItemView_(context);
        // The returned view is already inflated and has textView bound.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_item_separator_text, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) this.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.textView = ((TextView) hasViews.internalFindViewById(R.id.textView));
    }
}
