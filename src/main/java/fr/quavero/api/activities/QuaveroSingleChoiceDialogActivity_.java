/*
 * Wires up a single-choice dialog activity. Before the superclass onCreate runs, it injects the
 * application instance, reads the launch Intent extras into fields, restores saved state and calls
 * baseAfterInject. Once setContentView inflates the layout, the notifier calls onViewChanged,
 * which binds the toolbar, progress, refresh, content, empty and progress views and the content
 * fragment, then calls baseAfterViews. The UI-state methods run directly when called on the main
 * thread and are posted to it from any other thread. The nested IntentBuilder_ writes the extra
 * keys that injectExtras_ reads and starts the activity from a context, a framework fragment or a
 * support fragment.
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
import fr.quavero.api.fragments.QuaveroSingleChoiceDialogFragment;

import java.util.ArrayList;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class QuaveroSingleChoiceDialogActivity_ extends QuaveroSingleChoiceDialogActivity
	implements HasViews, OnViewChangedListener {

	/**
	 * These keys are read by injectExtras_, while the builder setters write the same strings as
	 * literals. Changing one side only makes the extra silently ignored, because a field is
	 * assigned only when containsKey matches.
	 */
	public final static String CHOICES_EXTRA = "choices";
	public final static String FRAGMENT_ARGS_EXTRA = "fragmentArgs";
	public final static String FRAGMENT_BUILDER_CLASS_EXTRA = "fragmentBuilderClass";
	public final static String FRAGMENT_CLASS_EXTRA = "fragmentClass";
	public final static String ACTION_BAR_DISPLAY_OPTIONS_EXTRA = "actionBarDisplayOptions";
	public final static String VIEW_ID_EXTRA = "viewId";
	public final static String TITLE_EXTRA = "title";
	/**
	 * This notifier belongs to this activity, and this activity is its registered listener; each
	 * setContentView overload fires it.
	 */
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Installing this activity's notifier makes the registration in init_ attach to it. The
		// previous notifier is put back right after super.onCreate, so the swap covers only
		// injection and the superclass onCreate.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		// Injection runs before super.onCreate, so the extras, the application instance and the
		// restored fields are already set when the superclass code runs.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// The overridden setContentView triggers onViewChanged, so views are bound only after the
		// injection step above.
		setContentView(R.layout.activity_fragment);
	}

	/**
	 * The order is: register the listener, get the application, read the extras (which ends in
	 * baseAfterExtras), restore state, then call baseAfterInject. baseAfterInject therefore sees
	 * both the extras and the restored values.
	 */
	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		mQuaveroApplication = QuaveroApplication_.getInstance();
		injectExtras_();
		// On a fresh start savedInstanceState is null and the state fields keep their initial
		// values.
		restoreSavedInstanceState_(savedInstanceState);
		baseAfterInject();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// The notification comes after super has installed the views, so the lookups in
		// onViewChanged can find them. Calling setContentView again rebinds every view field and
		// runs baseAfterViews again.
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

	/**
	 * Typical use is intent(context), then chained extra setters, then a start or startForResult
	 * call from the base builder.
	 */
	public static QuaveroSingleChoiceDialogActivity_.IntentBuilder_ intent(Context context) {
		return new QuaveroSingleChoiceDialogActivity_.IntentBuilder_(context);
	}

	public static QuaveroSingleChoiceDialogActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
		return new QuaveroSingleChoiceDialogActivity_.IntentBuilder_(fragment);
	}

	public static QuaveroSingleChoiceDialogActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
		return new QuaveroSingleChoiceDialogActivity_.IntentBuilder_(supportFragment);
	}

	@Override
	public<T extends View> T internalFindViewById(int id) {
		// The cast is unchecked, so a view whose class differs from the caller's target type fails
		// with ClassCastException at the caller's assignment.
		return ((T) this.findViewById(id));
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// Each lookup returns null when the id is absent from the inflated layout, and casting
		// null does not throw, so the field simply stays null.
		toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
		toolbarProgressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.toolbarProgressBar));
		swipeRefreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
		contentView = hasViews.internalFindViewById(R.id.contentView);
		emptyView = hasViews.internalFindViewById(R.id.emptyView);
		progressView = hasViews.internalFindViewById(R.id.progressView);
		// The fragment is looked up by its container id in the support FragmentManager, so this is
		// non-null only if a fragment is already attached to that container at this point.
		mContentFragment = findSupportFragmentById(R.id.contentLayout);
		baseAfterViews();
	}

	private android.support.v4.app.Fragment findSupportFragmentById(int id) {
		return ((android.support.v4.app.FragmentActivity) this).getSupportFragmentManager().findFragmentById(id);
	}

	private void injectExtras_() {
		// getExtras returns null for an Intent without extras. In that case no field is touched,
		// but baseAfterExtras still runs.
		Bundle extras_ = getIntent().getExtras();
		if (extras_!= null) {
			// Each field is assigned only when its key is present, so a missing extra leaves the
			// current value in place. On the first run that is the initializer; after setIntent it
			// is the previous Intent's value.
			if (extras_.containsKey(ACTION_BAR_DISPLAY_OPTIONS_EXTRA)) {
				actionBarDisplayOptions = extras_.getInt(ACTION_BAR_DISPLAY_OPTIONS_EXTRA);
			}
			if (extras_.containsKey(TITLE_EXTRA)) {
				title = ((CharSequence) extras_.getCharSequence(TITLE_EXTRA));
			}
			if (extras_.containsKey(FRAGMENT_CLASS_EXTRA)) {
				// Only the raw types Class and ArrayList are checked by these casts; their generic
				// arguments are not verified here.
				fragmentClass = ((Class<? extends android.support.v4.app.Fragment>) extras_.getSerializable(FRAGMENT_CLASS_EXTRA));
			}
			if (extras_.containsKey(FRAGMENT_BUILDER_CLASS_EXTRA)) {
				fragmentBuilderClass = ((Class<? extends FragmentBuilder>) extras_.getSerializable(FRAGMENT_BUILDER_CLASS_EXTRA));
			}
			if (extras_.containsKey(FRAGMENT_ARGS_EXTRA)) {
				fragmentArgs = ((Bundle) extras_.getBundle(FRAGMENT_ARGS_EXTRA));
			}
			if (extras_.containsKey(VIEW_ID_EXTRA)) {
				viewId = ((int) extras_.getInt(VIEW_ID_EXTRA));
			}
			if (extras_.containsKey(CHOICES_EXTRA)) {
				choices = ((ArrayList<QuaveroSingleChoiceDialogFragment.SingleChoice>) extras_.getSerializable(CHOICES_EXTRA));
			}
		}
		baseAfterExtras();
	}

	@Override
	public void setIntent(Intent newIntent) {
		// Replacing the Intent re-reads the extras and calls baseAfterExtras again, but views and
		// saved state are not touched.
		super.setIntent(newIntent);
		injectExtras_();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle_) {
		// The six state fields are saved under their own names, and restoreSavedInstanceState_
		// reads the same keys, so any rename must change both methods.
		super.onSaveInstanceState(bundle_);
		bundle_.putBoolean("mIsEmpty", mIsEmpty);
		bundle_.putBoolean("mIsLoading", mIsLoading);
		bundle_.putInt("mRefreshingCount", mRefreshingCount);
		bundle_.putInt("mToolbarLoadingCount", mToolbarLoadingCount);
		bundle_.putInt("mResultCode", mResultCode);
		// A null mResultData is stored as null and comes back as null on restore.
		bundle_.putParcelable("mResultData", mResultData);
	}

	private void restoreSavedInstanceState_(Bundle savedInstanceState) {
		if (savedInstanceState!= null) {
			mIsEmpty = savedInstanceState.getBoolean("mIsEmpty");
			mIsLoading = savedInstanceState.getBoolean("mIsLoading");
			mRefreshingCount = savedInstanceState.getInt("mRefreshingCount");
			mToolbarLoadingCount = savedInstanceState.getInt("mToolbarLoadingCount");
			mResultCode = savedInstanceState.getInt("mResultCode");
			mResultData = ((Intent) savedInstanceState.getParcelable("mResultData"));
		}
	}

	@Override
	public void setToolbarLoading(final boolean loading) {
		// Every UI method below follows this pattern. On the main thread the superclass method
		// runs at once. On any other thread it is posted through UiThreadExecutor with delay 0, so
		// the call returns before the work runs and the caller cannot rely on its effect being
		// visible yet.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.setToolbarLoading(loading);
		} else {
			// The parameters are final so the anonymous Runnable can capture them.
			UiThreadExecutor.runTask("", new Runnable() {


				@Override
				public void run() {
					// The qualified super form lets the Runnable call the superclass method
					// directly, skipping this override's thread check.
					QuaveroSingleChoiceDialogActivity_.super.setToolbarLoading(loading);
				}

			}
			, 0);
		}
	}

	@Override
	public void addToolbarLoading() {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.addToolbarLoading();
		} else {
			UiThreadExecutor.runTask("", new Runnable() {


				@Override
				public void run() {
					QuaveroSingleChoiceDialogActivity_.super.addToolbarLoading();
				}

			}
			, 0);
		}
	}

	@Override
	public void removeToolbarLoading() {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.removeToolbarLoading();
		} else {
			UiThreadExecutor.runTask("", new Runnable() {


				@Override
				public void run() {
					QuaveroSingleChoiceDialogActivity_.super.removeToolbarLoading();
				}

			}
			, 0);
		}
	}

	@Override
	public void setRefreshEnable(final boolean enable) {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.setRefreshEnable(enable);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {


				@Override
				public void run() {
					QuaveroSingleChoiceDialogActivity_.super.setRefreshEnable(enable);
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
					QuaveroSingleChoiceDialogActivity_.super.setRefreshing(refreshing);
				}

			}
			, 0);
		}
	}

	@Override
	public void addRefreshing() {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.addRefreshing();
		} else {
			UiThreadExecutor.runTask("", new Runnable() {


				@Override
				public void run() {
					QuaveroSingleChoiceDialogActivity_.super.addRefreshing();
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
					QuaveroSingleChoiceDialogActivity_.super.removeRefreshing();
				}

			}
			, 0);
		}
	}

	@Override
	public void setLoading(final boolean loading) {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.setLoading(loading);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {


				@Override
				public void run() {
					QuaveroSingleChoiceDialogActivity_.super.setLoading(loading);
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
					QuaveroSingleChoiceDialogActivity_.super.setEmpty(isEmpty);
				}

			}
			, 0);
		}
	}

	@Override
	public void showKeyboard(final View view) {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.showKeyboard(view);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {


				@Override
				public void run() {
					QuaveroSingleChoiceDialogActivity_.super.showKeyboard(view);
				}

			}
			, 0);
		}
	}

	@Override
	public void hideKeyboard(final View view) {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.hideKeyboard(view);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {


				@Override
				public void run() {
					QuaveroSingleChoiceDialogActivity_.super.hideKeyboard(view);
				}

			}
			, 0);
		}
	}

	@Override
	public void finish(final int resultCode) {
		// Called off the main thread, this returns immediately and the activity finishes later, so
		// the caller's following code still runs first.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.finish(resultCode);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {


				@Override
				public void run() {
					QuaveroSingleChoiceDialogActivity_.super.finish(resultCode);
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
					QuaveroSingleChoiceDialogActivity_.super.finish(resultCode, data);
				}

			}
			, 0);
		}
	}

	/**
	 * Only one of the two fragment fields is set, chosen by the constructor used. That field
	 * decides which object launches the activity and so receives the result.
	 */
	public static class IntentBuilder_
		extends ActivityIntentBuilder<QuaveroSingleChoiceDialogActivity_.IntentBuilder_> {

		private Fragment fragment_;
		private android.support.v4.app.Fragment fragmentSupport_;

		public IntentBuilder_(Context context) {
			super(context, QuaveroSingleChoiceDialogActivity_.class);
		}

		public IntentBuilder_(Fragment fragment) {
			// getActivity returns null when the fragment is not attached, and that null becomes
			// the builder's context.
			super(fragment.getActivity(), QuaveroSingleChoiceDialogActivity_.class);
			fragment_ = fragment;
		}

		public IntentBuilder_(android.support.v4.app.Fragment fragment) {
			super(fragment.getActivity(), QuaveroSingleChoiceDialogActivity_.class);
			fragmentSupport_ = fragment;
		}

		@Override
		public PostActivityStarter startForResult(int requestCode) {
			// Launch targets are tried in this order: support fragment, framework fragment,
			// Activity context, plain context. Only the last one drops requestCode, because
			// Context.startActivity cannot deliver a result.
			if (fragmentSupport_!= null) {
				fragmentSupport_.startActivityForResult(intent, requestCode);
			} else {
				if (fragment_!= null) {
					// The fragment overload taking an options Bundle exists from Jelly Bean on, so
					// on older versions lastOptions is not passed.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						fragment_.startActivityForResult(intent, requestCode, lastOptions);
					} else {
						fragment_.startActivityForResult(intent, requestCode);
					}
				} else {
					if (context instanceof Activity) {
						Activity activity = ((Activity) context);
						// ActivityCompat takes the options on every version, so no version check
						// is needed on this branch.
						ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
					} else {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							context.startActivity(intent, lastOptions);
						} else {
							context.startActivity(intent);
						}
					}
				}
			}
			return new PostActivityStarter(context);
		}

		public QuaveroSingleChoiceDialogActivity_.IntentBuilder_ actionBarDisplayOptions(int actionBarDisplayOptions) {
			return ((QuaveroSingleChoiceDialogActivity_.IntentBuilder_) super.extra("actionBarDisplayOptions", actionBarDisplayOptions));
		}

		/**
		 * Unlike the other setters, this writes to the Intent directly as a CharSequence extra,
		 * which injectExtras_ reads with getCharSequence.
		 */
		public QuaveroSingleChoiceDialogActivity_.IntentBuilder_ title(CharSequence title) {
			intent.putExtra("title", title);
			return this;
		}

		public QuaveroSingleChoiceDialogActivity_.IntentBuilder_ fragmentClass(Class<?> fragmentClass) {
			return ((QuaveroSingleChoiceDialogActivity_.IntentBuilder_) super.extra("fragmentClass", fragmentClass));
		}

		public QuaveroSingleChoiceDialogActivity_.IntentBuilder_ fragmentBuilderClass(Class<? extends FragmentBuilder> fragmentBuilderClass) {
			return ((QuaveroSingleChoiceDialogActivity_.IntentBuilder_) super.extra("fragmentBuilderClass", fragmentBuilderClass));
		}

		public QuaveroSingleChoiceDialogActivity_.IntentBuilder_ fragmentArgs(Bundle fragmentArgs) {
			return ((QuaveroSingleChoiceDialogActivity_.IntentBuilder_) super.extra("fragmentArgs", fragmentArgs));
		}

		public QuaveroSingleChoiceDialogActivity_.IntentBuilder_ viewId(int viewId) {
			return ((QuaveroSingleChoiceDialogActivity_.IntentBuilder_) super.extra("viewId", viewId));
		}

		/**
		 * The list is stored as a Serializable and read back by injectExtras_ through
		 * getSerializable under the same key.
		 */
		public QuaveroSingleChoiceDialogActivity_.IntentBuilder_ choices(ArrayList<? extends QuaveroSingleChoiceDialogFragment.SingleChoice> choices) {
			return ((QuaveroSingleChoiceDialogActivity_.IntentBuilder_) super.extra("choices", choices));
		}

	}

}
