/*
 * Before super.onCreate, init_ wires up view callbacks, sets the application reference, reads
 * intent extras, restores saved state and calls baseAfterInject. Each setContentView then binds
 * views and the content fragment through onViewChanged, which ends in baseAfterViews. A set of UI
 * methods checks the calling thread and posts to the main looper when needed. IntentBuilder_
 * writes extras under the same keys injectExtras_ reads, and starts the activity from a context, a
 * framework fragment or a support fragment.
 */
package fr.quavero.api.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import fr.quavero.api.R;
import fr.quavero.api.app.QuaveroApplication_;

import java.util.ArrayList;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects extras, saved state and views into QuaveroPhotoActivity, and runs its UI
 * methods on the main thread.
 */
public final class QuaveroPhotoActivity_ extends QuaveroPhotoActivity
    implements HasViews, OnViewChangedListener {

/**
 * These keys are shared by the IntentBuilder_ setters and injectExtras_. Renaming one side alone
 * makes that extra silently ignored.
 */
public static final String ACTION_BAR_DISPLAY_OPTIONS_EXTRA = "actionBarDisplayOptions";

public static final String TITLE_EXTRA = "title";

public static final String FRAGMENT_CLASS_EXTRA = "fragmentClass";

public static final String FRAGMENT_BUILDER_CLASS_EXTRA = "fragmentBuilderClass";

public static final String FRAGMENT_ARGS_EXTRA = "fragmentArgs";

public static final String PHOTO_URL_EXTRA = "photoUrl";

public static final String PHOTOS_URLS_EXTRA = "photosUrls";

public static final String SEND_OPTION_EXTRA = "sendOption";

public static final String SEND_TITLE_EXTRA = "sendTitle";


/**
 * Owned by this instance. It collects listeners registered during init_ and notifies them on each
 * setContentView.
 */
private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

@Override
public void onCreate(Bundle savedInstanceState) {
// Makes this instance's notifier the current one while init_ and super.onCreate run, so listeners
// registered in that window attach here. The previous notifier is put back afterwards.
OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
// Runs before super.onCreate, so extras and restored fields are already set when the parent's
// onCreate runs.
init_(savedInstanceState);
super.onCreate(savedInstanceState);
OnViewChangedNotifier.replaceNotifier(previousNotifier);
// Called after the previous notifier is restored. It notifies this instance's own notifier, which
// triggers onViewChanged.
setContentView(R.layout.activity_fullscreen_fragment);
}

private void init_(Bundle savedInstanceState) {
OnViewChangedNotifier.registerOnViewChangedListener(this);
mQuaveroApplication = QuaveroApplication_.getInstance();
injectExtras_();
restoreSavedInstanceState_(savedInstanceState);
// Runs only after both extras and saved state have been applied.
baseAfterInject();
}

@Override
public void setContentView(int layoutResID) {
super.setContentView(layoutResID);
// Every setContentView overload notifies, so views are bound again and baseAfterViews runs again
// after any content change.
onViewChangedNotifier_.notifyViewChanged(this);
}

@Override
public void setContentView(View view, ViewGroup.LayoutParams params) {
super.setContentView(view, params);
onViewChangedNotifier_.notifyViewChanged(this);
}

@Override
public void setContentView(View view) {
super.setContentView(view);
onViewChangedNotifier_.notifyViewChanged(this);
}

public static QuaveroPhotoActivity_.IntentBuilder_ intent(Context context) {
return new QuaveroPhotoActivity_.IntentBuilder_(context);
}

public static QuaveroPhotoActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
return new QuaveroPhotoActivity_.IntentBuilder_(fragment);
}

public static QuaveroPhotoActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
return new QuaveroPhotoActivity_.IntentBuilder_(fragment);
}

@Override
public<T extends View> T internalFindViewById(int id) {
    // The cast is unchecked; if the type is wrong, a ClassCastException occurs where the result is
    // used.
    return ((T) this.findViewById(id));
}

@Override
public void onViewChanged(HasViews hasViews) {
// A view missing from the current layout is bound as null.
toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
toolbarProgressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.toolbarProgressBar));
swipeRefreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
contentView = ((View) hasViews.internalFindViewById(R.id.contentView));
emptyView = ((View) hasViews.internalFindViewById(R.id.emptyView));
progressView = ((View) hasViews.internalFindViewById(R.id.progressView));
// Looks up the fragment in the contentLayout container; the result is null if none is attached
// yet.
mContentFragment = findSupportFragmentById(R.id.contentLayout);
// Runs only after every view field and the fragment are bound.
baseAfterViews();
}

private android.support.v4.app.Fragment findSupportFragmentById(int id) {
return getSupportFragmentManager().findFragmentById(id);
}

private void injectExtras_() {
Bundle extras_ = getIntent().getExtras();
// With no extras, fields keep their initial values, for example sendOption false, sendTitle "" and
// an empty photosUrls.
if (extras_!= null) {
// The containsKey guards keep an absent key from replacing a field's initial value with the
// getter's default. For example, without "sendTitle" the field stays "" instead of becoming null.
if (extras_.containsKey(ACTION_BAR_DISPLAY_OPTIONS_EXTRA)) {
actionBarDisplayOptions = extras_.getInt(ACTION_BAR_DISPLAY_OPTIONS_EXTRA);
}
if (extras_.containsKey(TITLE_EXTRA)) {
title = ((CharSequence) extras_.getCharSequence(TITLE_EXTRA));
}
if (extras_.containsKey(FRAGMENT_CLASS_EXTRA)) {
fragmentClass = ((Class<?> ) extras_.getSerializable(FRAGMENT_CLASS_EXTRA));
}
if (extras_.containsKey(FRAGMENT_BUILDER_CLASS_EXTRA)) {
fragmentBuilderClass = ((Class<? extends FragmentBuilder> ) extras_.getSerializable(FRAGMENT_BUILDER_CLASS_EXTRA));
}
if (extras_.containsKey(FRAGMENT_ARGS_EXTRA)) {
fragmentArgs = extras_.getBundle(FRAGMENT_ARGS_EXTRA);
}
if (extras_.containsKey(PHOTO_URL_EXTRA)) {
photoUrl = extras_.getString(PHOTO_URL_EXTRA);
}
if (extras_.containsKey(PHOTOS_URLS_EXTRA)) {
// If the key is present with a null value, photosUrls becomes null, not empty.
photosUrls = extras_.getStringArrayList(PHOTOS_URLS_EXTRA);
}
if (extras_.containsKey(SEND_OPTION_EXTRA)) {
sendOption = extras_.getBoolean(SEND_OPTION_EXTRA);
}
if (extras_.containsKey(SEND_TITLE_EXTRA)) {
sendTitle = ((CharSequence) extras_.getCharSequence(SEND_TITLE_EXTRA));
}
}
// Runs after every injection, even with no extras, including injections triggered by setIntent.
baseAfterExtras();
}

@Override
public void setIntent(Intent newIntent) {
super.setIntent(newIntent);
// Injects again from the new intent; fields whose keys are absent keep their earlier values.
injectExtras_();
}

@Override
public void onSaveInstanceState(Bundle bundle_) {
super.onSaveInstanceState(bundle_);
// Writes after super, under the same keys that restoreSavedInstanceState_ reads.
bundle_.putBoolean("mIsEmpty", mIsEmpty);
bundle_.putBoolean("mIsLoading", mIsLoading);
bundle_.putInt("mRefreshingCount", mRefreshingCount);
bundle_.putInt("mToolbarLoadingCount", mToolbarLoadingCount);
bundle_.putInt("mResultCode", mResultCode);
bundle_.putParcelable("mResultData", mResultData);
}

private void restoreSavedInstanceState_(Bundle savedInstanceState) {
// The bundle is null on first creation, and fields keep their initial values.
if (savedInstanceState!= null) {
mIsEmpty = savedInstanceState.getBoolean("mIsEmpty");
mIsLoading = savedInstanceState.getBoolean("mIsLoading");
mRefreshingCount = savedInstanceState.getInt("mRefreshingCount");
mToolbarLoadingCount = savedInstanceState.getInt("mToolbarLoadingCount");
mResultCode = savedInstanceState.getInt("mResultCode");
mResultData = savedInstanceState.getParcelable("mResultData");
}
}

@Override
public void setToolbarLoading(final boolean toolbarLoading) {
// On the main thread the parent runs synchronously. Otherwise the call is posted with delay 0, and
// the caller returns before it runs.
if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
super.setToolbarLoading(toolbarLoading);
} else {
UiThreadExecutor.runTask("", new Runnable() {


@Override
public void run() {
// Qualified super reaches the parent method; a plain call would re-enter this override.
QuaveroPhotoActivity_.super.setToolbarLoading(toolbarLoading);
}


}
, 0);
}
}

@Override
public void addToolbarLoading() {
// Since background calls are posted, a main-thread call made after a background one can run before
// it, which changes the order in which the counter moves.
if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
super.addToolbarLoading();
} else {
UiThreadExecutor.runTask("", new Runnable() {


@Override
public void run() {
QuaveroPhotoActivity_.super.addToolbarLoading();
}


}
, 0);
}
}

@Override
public void removeToolbarLoading() {
// Same routing as addToolbarLoading, so matching add and remove calls from different threads may
// apply out of order.
if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
super.removeToolbarLoading();
} else {
UiThreadExecutor.runTask("", new Runnable() {


@Override
public void run() {
QuaveroPhotoActivity_.super.removeToolbarLoading();
}


}
, 0);
}
}

@Override
public void setRefreshEnable(final boolean enable) {
// Main-thread routing, as in setToolbarLoading.
if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
super.setRefreshEnable(enable);
} else {
UiThreadExecutor.runTask("", new Runnable() {


@Override
public void run() {
QuaveroPhotoActivity_.super.setRefreshEnable(enable);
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
QuaveroPhotoActivity_.super.setRefreshing(refreshing);
}


}
, 0);
}
}

@Override
public void addRefreshing() {
// Same routing and ordering caveat as the toolbar counter methods.
if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
super.addRefreshing();
} else {
UiThreadExecutor.runTask("", new Runnable() {


@Override
public void run() {
QuaveroPhotoActivity_.super.addRefreshing();
}


}
, 0);
}
}

@Override
public void removeRefreshing() {
if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
super.removeRefreshing();
} else {
UiThreadExecutor.runTask("", new Runnable() {


@Override
public void run() {
QuaveroPhotoActivity_.super.removeRefreshing();
}


}
, 0);
}
}

@Override
public void setLoading(final boolean isLoading) {
// Main-thread routing, as in setToolbarLoading.
if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
super.setLoading(isLoading);
} else {
UiThreadExecutor.runTask("", new Runnable() {


@Override
public void run() {
QuaveroPhotoActivity_.super.setLoading(isLoading);
}


}
, 0);
}
}

@Override
public void setEmpty(final boolean isEmpty) {
if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
super.setEmpty(isEmpty);
} else {
UiThreadExecutor.runTask("", new Runnable() {


@Override
public void run() {
QuaveroPhotoActivity_.super.setEmpty(isEmpty);
}


}
, 0);
}
}

@Override
public void showKeyboard(final View v) {
// The view is captured as final so the posted task can use it later.
if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
super.showKeyboard(v);
} else {
UiThreadExecutor.runTask("", new Runnable() {


@Override
public void run() {
QuaveroPhotoActivity_.super.showKeyboard(v);
}


}
, 0);
}
}

@Override
public void hideKeyboard(final View v) {
if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
super.hideKeyboard(v);
} else {
UiThreadExecutor.runTask("", new Runnable() {


@Override
public void run() {
QuaveroPhotoActivity_.super.hideKeyboard(v);
}


}
, 0);
}
}

@Override
public void finish(final int resultCode) {
// From a background thread this returns before the activity actually finishes.
if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
super.finish(resultCode);
} else {
UiThreadExecutor.runTask("", new Runnable() {


@Override
public void run() {
QuaveroPhotoActivity_.super.finish(resultCode);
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
UiThreadExecutor.runTask("", new Runnable() {


@Override
public void run() {
QuaveroPhotoActivity_.super.finish(resultCode, data);
}


}
, 0);
}
}

/**
 * Collects extras into an intent and remembers which fragment, if any, should launch the activity,
 * so that the result is delivered there.
 */
public static class IntentBuilder_
    extends ActivityIntentBuilder<QuaveroPhotoActivity_.IntentBuilder_> {

private android.support.v4.app.Fragment fragmentSupport_;
private android.app.Fragment fragment_;

public IntentBuilder_(Context context) {
super(context, QuaveroPhotoActivity_.class);
}

public IntentBuilder_(android.app.Fragment fragment) {
// Uses the fragment's activity as context, so the fragment must be attached.
super(fragment.getActivity(), QuaveroPhotoActivity_.class);
fragment_ = fragment;
}

public IntentBuilder_(android.support.v4.app.Fragment fragment) {
super(fragment.getActivity(), QuaveroPhotoActivity_.class);
fragmentSupport_ = fragment;
}

@Override
public PostActivityStarter startForResult(int requestCode) {
// Dispatch order: support fragment first, then framework fragment, then an Activity context, then
// a plain context.
if (fragmentSupport_!= null) {
fragmentSupport_.startActivityForResult(intent, requestCode);
} else {
if (fragment_!= null) {
// The overload that takes an options bundle exists only from API 16.
if (Build.VERSION.SDK_INT >= 16) {
fragment_.startActivityForResult(intent, requestCode, lastOptions);
} else {
fragment_.startActivityForResult(intent, requestCode);
}
} else {
// Only an Activity can receive a result; with any other context, the request code is dropped and
// the activity is started plainly.
if (context instanceof Activity) {
Activity activity = ((Activity) context);
ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
} else {
if (Build.VERSION.SDK_INT >= 16) {
context.startActivity(intent, lastOptions);
} else {
context.startActivity(intent);
}
}
}
}
// Wraps the builder's context for post-start calls.
return new PostActivityStarter(context);
}

public QuaveroPhotoActivity_.IntentBuilder_ actionBarDisplayOptions(int actionBarDisplayOptions) {
// super.extra stores the value and returns this builder, so calls can be chained.
return super.extra(ACTION_BAR_DISPLAY_OPTIONS_EXTRA, actionBarDisplayOptions);
}

public QuaveroPhotoActivity_.IntentBuilder_ title(CharSequence title) {
// Stored as a CharSequence, so plain and styled text are both accepted.
intent.putExtra(TITLE_EXTRA, title);
return this;
}

public QuaveroPhotoActivity_.IntentBuilder_ fragmentClass(Class<?> fragmentClass) {
// A Class is Serializable, which is why injectExtras_ reads it back with getSerializable.
return super.extra(FRAGMENT_CLASS_EXTRA, fragmentClass);
}

public QuaveroPhotoActivity_.IntentBuilder_ fragmentBuilderClass(Class<? extends FragmentBuilder> fragmentBuilderClass) {
return super.extra(FRAGMENT_BUILDER_CLASS_EXTRA, fragmentBuilderClass);
}

public QuaveroPhotoActivity_.IntentBuilder_ fragmentArgs(Bundle fragmentArgs) {
return super.extra(FRAGMENT_ARGS_EXTRA, fragmentArgs);
}

public QuaveroPhotoActivity_.IntentBuilder_ photoUrl(String photoUrl) {
return super.extra(PHOTO_URL_EXTRA, photoUrl);
}

public QuaveroPhotoActivity_.IntentBuilder_ photosUrls(ArrayList<String> photosUrls) {
return super.extra(PHOTOS_URLS_EXTRA, photosUrls);
}

public QuaveroPhotoActivity_.IntentBuilder_ sendOption(boolean sendOption) {
return super.extra(SEND_OPTION_EXTRA, sendOption);
}

public QuaveroPhotoActivity_.IntentBuilder_ sendTitle(CharSequence sendTitle) {
// Stored as a CharSequence, like title.
intent.putExtra(SEND_TITLE_EXTRA, sendTitle);
return this;
}

}

}
