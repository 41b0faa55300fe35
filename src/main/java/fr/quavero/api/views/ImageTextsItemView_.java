/*
 * The constructor makes this view's own notifier current just long enough to register the view on
 * it, then restores the previous one. The first onFinishInflate, from build or from the framework,
 * inflates the layout into this view and notifies, so onViewChanged sets imageView, textView and
 * subtextView before the superclass's onFinishInflate runs.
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
 * Subclass that inflates view_item_image_texts into this view and binds imageView, textView and
 * subtextView.
 */
public final class ImageTextsItemView_<T> extends ImageTextsItemView<T> implements HasViews, OnViewChangedListener {

    /**
     * Keeps the layout from being inflated twice when onFinishInflate is called more than once.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ImageTextsItemView_(Context context) {
        super(context);
        init_();
    }

    public static<T> ImageTextsItemView<T> build(Context context) {
        ImageTextsItemView_<T> instance = new ImageTextsItemView_<T>(context);
        // Calling onFinishInflate here means the returned view already has its children and bound
        // fields.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_item_image_texts, this);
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
        this.imageView = ((QuaveroImageView) hasViews.internalFindViewById(R.id.imageView));
        this.textView = ((TextView) hasViews.internalFindViewById(R.id.textView));
        this.subtextView = ((TextView) hasViews.internalFindViewById(R.id.subtextView));
    }
}
