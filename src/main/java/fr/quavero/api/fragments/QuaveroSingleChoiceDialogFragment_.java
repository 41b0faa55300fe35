/*
 * Connects the single-choice fragment to the Android lifecycle. onCreate fills fields from the
 * fragment arguments, the application instance and the saved state before the superclass runs.
 * onCreateView falls back to inflating fragment_recycler, and onViewCreated leads to
 * onViewChanged, which looks up the refresh, content, empty, progress, adapter and recycler views
 * and then calls baseAfterViews. onDestroyView clears those view fields. Most UI-touching
 * overrides move their call onto the main thread. A static FragmentBuilder_ writes arguments under
 * the same keys that injectFragmentArguments_ reads, and SingleChoiceItemView_ inflates the row
 * layout once.
 */
package fr.quavero.api.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.quavero.api.R;
import fr.quavero.api.app.QuaveroApplication_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class QuaveroSingleChoiceDialogFragment_ extends QuaveroSingleChoiceDialogFragment implements HasViews, OnViewChangedListener {

	/**
	 * These Bundle keys are shared by FragmentBuilder_, which writes them, and
	 * injectFragmentArguments_, which reads them. Changing one side alone silently stops that
	 * argument from arriving.
	 */
	public static final String CHECKED_ID_ARG = "checkedId";
	public static final String CHECKED_POSITION_ARG = "checkedPosition";
	public static final String CHECKED_SECTION_ARG = "checkedSection";
	public static final String CHECKED_VIEW_TYPE_ARG = "checkedViewType";
	public static final String CHOICES_ARG = "choices";
	public static final String TITLE_ARG = "title";
	public static final String VIEW_ID_ARG = "viewId";
	private View contentView_;
	/**
	 * Holds this fragment as a view-changed listener; onViewCreated fires it so onViewChanged runs
	 * once the view exists.
	 */
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Makes this fragment's notifier the current one while init_ registers the listener, then
		// puts the previous notifier back. init_ runs before super.onCreate so arguments and saved
		// state are already in fields when the superclass's onCreate runs.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public<T extends View> T internalFindViewById(int id) {
		// Returns null before onCreateView and after onDestroyView, because contentView_ is null
		// at those times.
		return (T) ((contentView_ == null)?null:contentView_.findViewById(id));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view from the superclass is kept. Otherwise the layout is inflated with attach set to
		// false, because the fragment's container adds the returned view itself.
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.fragment_recycler, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		// Dropping the view references once the view is gone stops the fragment holding the old
		// hierarchy. onViewChanged assigns them again when a new view is created.
		super.onDestroyView();
		contentView_ = null;
		swipeRefreshLayout = null;
		contentView = null;
		emptyView = null;
		progressView = null;
		adapterView = null;
		recyclerView = null;
	}

	private void init_(Bundle savedInstanceState) {
		// Registers on whatever notifier onCreate made current, which is onViewChangedNotifier_.
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		// Order matters. Arguments come first, then the application, then the saved state, and
		// baseAfterInject runs last so it sees all of them.
		injectFragmentArguments_();
		this.mQuaveroApplication = QuaveroApplication_.getInstance();
		restoreSavedInstanceState_(savedInstanceState);
		baseAfterInject();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Calls onViewChanged on this fragment, the listener registered in init_.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// findViewById returns null for an id that is absent from the layout, so such a field
		// stays null rather than failing here.
		this.swipeRefreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
		this.contentView = ((View) hasViews.internalFindViewById(R.id.contentView));
		this.emptyView = ((View) hasViews.internalFindViewById(R.id.emptyView));
		this.progressView = ((View) hasViews.internalFindViewById(R.id.progressView));
		this.adapterView = ((ViewGroup) hasViews.internalFindViewById(R.id.adapterView));
		this.recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
		// baseAfterViews runs only after all six view fields are assigned.
		baseAfterViews();
	}

	private void injectFragmentArguments_() {
		// A null Bundle leaves every field unchanged. A field is set only when its key is present,
		// so a missing key keeps the field's declared default.
		Bundle args_ = getArguments();
		if (args_ != null) {
			if (args_.containsKey(TITLE_ARG)) {
				this.title = args_.getString(TITLE_ARG);
			}
			if (args_.containsKey(CHECKED_ID_ARG)) {
				this.checkedId = args_.getLong(CHECKED_ID_ARG);
			}
			if (args_.containsKey(CHECKED_VIEW_TYPE_ARG)) {
				this.checkedViewType = args_.getInt(CHECKED_VIEW_TYPE_ARG);
			}
			if (args_.containsKey(CHECKED_SECTION_ARG)) {
				this.checkedSection = args_.getInt(CHECKED_SECTION_ARG);
			}
			if (args_.containsKey(CHECKED_POSITION_ARG)) {
				this.checkedPosition = args_.getInt(CHECKED_POSITION_ARG);
			}
			if (args_.containsKey(VIEW_ID_ARG)) {
				this.viewId = args_.getInt(VIEW_ID_ARG);
			}
			if (args_.containsKey(CHOICES_ARG)) {
				// The Bundle must hold an ArrayList of SingleChoice, as FragmentBuilder_.choices
				// stores it.
				this.choices = ((ArrayList<QuaveroSingleChoiceDialogFragment.SingleChoice> ) args_.getSerializable(CHOICES_ARG));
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
		if (savedInstanceState != null) {
			// Restored during init_, before super.onCreate. Without saved state the fields keep
			// their current values.
			mIsEmpty = savedInstanceState.getBoolean("mIsEmpty");
			mIsLoading = savedInstanceState.getBoolean("mIsLoading");
			mTitle = savedInstanceState.getCharSequence("mTitle");
			mRefreshingCount = savedInstanceState.getInt("mRefreshingCount");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Only request code 1981, the code onChildsChoiceSelected starts with, is handled
			// here. Any other code reaches only the superclass.
			case 1981:
				onSingleChoiceActivityResult(resultCode, data);
				break;
			default:
				break;
		}
	}

	@Override
	public void addRefreshing() {
		// On the main thread the call runs directly. Otherwise it is posted through
		// UiThreadExecutor with no delay. In both paths getActivity() is checked at the moment the
		// call would run, so the call is dropped if the fragment has been detached by then.
		if (Thread.currentThread() == android.os.Looper.getMainLooper().getThread()) {
			if (getActivity() != null) {
				super.addRefreshing();
			}
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					if (getActivity() != null) {
						QuaveroSingleChoiceDialogFragment_.super.addRefreshing();
					}
				}
			}, 0L);
		}
	}

	@Override
	public void removeRefreshing() {
		// Same main-thread and detached-fragment handling as addRefreshing.
		if (Thread.currentThread() == android.os.Looper.getMainLooper().getThread()) {
			if (getActivity() != null) {
				super.removeRefreshing();
			}
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					if (getActivity() != null) {
						QuaveroSingleChoiceDialogFragment_.super.removeRefreshing();
					}
				}
			}, 0L);
		}
	}

	@Override
	public void setLoading(final boolean loading) {
		// Same pattern; the final parameter lets the posted task see the value.
		if (Thread.currentThread() == android.os.Looper.getMainLooper().getThread()) {
			if (getActivity() != null) {
				super.setLoading(loading);
			}
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					if (getActivity() != null) {
						QuaveroSingleChoiceDialogFragment_.super.setLoading(loading);
					}
				}
			}, 0L);
		}
	}

	@Override
	public void setEmpty(final boolean isEmpty) {
		// Same pattern as setLoading, including dropping the call when there is no activity.
		if (Thread.currentThread() == android.os.Looper.getMainLooper().getThread()) {
			if (getActivity() != null) {
				super.setEmpty(isEmpty);
			}
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					if (getActivity() != null) {
						QuaveroSingleChoiceDialogFragment_.super.setEmpty(isEmpty);
					}
				}
			}, 0L);
		}
	}

	@Override
	public void finish() {
		// Unlike the refreshing, loading and empty setters, the finish variants do not check
		// getActivity() before calling the superclass.
		if (Thread.currentThread() == android.os.Looper.getMainLooper().getThread()) {
			super.finish();
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					QuaveroSingleChoiceDialogFragment_.super.finish();
				}
			}, 0L);
		}
	}

	@Override
	public void finish(final int resultCode) {
		if (Thread.currentThread() == android.os.Looper.getMainLooper().getThread()) {
			// Posts to the main thread when called elsewhere; resultCode is final so the task can
			// read it.
			super.finish(resultCode);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					QuaveroSingleChoiceDialogFragment_.super.finish(resultCode);
				}
			}, 0L);
		}
	}

	@Override
	public void finish(final int resultCode, final Intent data) {
		if (Thread.currentThread() == android.os.Looper.getMainLooper().getThread()) {
			// The Intent is captured by reference, so changes made to it before the posted task
			// runs are seen by super.finish.
			super.finish(resultCode, data);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					QuaveroSingleChoiceDialogFragment_.super.finish(resultCode, data);
				}
			}, 0L);
		}
	}

	@Override
	public void setRefreshEnable(final boolean enable) {
		// Main-thread marshalling with no getActivity() check.
		if (Thread.currentThread() == android.os.Looper.getMainLooper().getThread()) {
			super.setRefreshEnable(enable);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					QuaveroSingleChoiceDialogFragment_.super.setRefreshEnable(enable);
				}
			}, 0L);
		}
	}

	@Override
	public void setRefreshing(final boolean refreshing) {
		// Same as setRefreshEnable.
		if (Thread.currentThread() == android.os.Looper.getMainLooper().getThread()) {
			super.setRefreshing(refreshing);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					QuaveroSingleChoiceDialogFragment_.super.setRefreshing(refreshing);
				}
			}, 0L);
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// Whichever thread calls, super.notifyDataSetChanged runs once on the main thread. The
		// inner checks then take their direct branch, because the posted task already runs there.
		if (Thread.currentThread() == android.os.Looper.getMainLooper().getThread()) {
			if (Thread.currentThread() == android.os.Looper.getMainLooper().getThread()) {
				super.notifyDataSetChanged();
			} else {
				UiThreadExecutor.runTask("", new Runnable() {
					@Override
					public void run() {
						QuaveroSingleChoiceDialogFragment_.super.notifyDataSetChanged();
					}
				}, 0L);
			}
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					if (Thread.currentThread() == android.os.Looper.getMainLooper().getThread()) {
						QuaveroSingleChoiceDialogFragment_.super.notifyDataSetChanged();
					} else {
						UiThreadExecutor.runTask("", new Runnable() {
							@Override
							public void run() {
								QuaveroSingleChoiceDialogFragment_.super.notifyDataSetChanged();
							}
						}, 0L);
					}
				}
			}, 0L);
		}
	}

	@Override
	public void notifyItemChanged(final int flatPosition) {
		if (Thread.currentThread() == android.os.Looper.getMainLooper().getThread()) {
			// This and the other notify overrides follow the same pattern without a getActivity()
			// check, so positions are applied to the adapter on the main thread.
			super.notifyItemChanged(flatPosition);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					QuaveroSingleChoiceDialogFragment_.super.notifyItemChanged(flatPosition);
				}
			}, 0L);
		}
	}

	@Override
	public void notifyItemInserted(final int flatPosition) {
		if (Thread.currentThread() == android.os.Looper.getMainLooper().getThread()) {
			super.notifyItemInserted(flatPosition);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					QuaveroSingleChoiceDialogFragment_.super.notifyItemInserted(flatPosition);
				}
			}, 0L);
		}
	}

	@Override
	public void notifyItemMoved(final int fromFlatPosition, final int toFlatPosition) {
		if (Thread.currentThread() == android.os.Looper.getMainLooper().getThread()) {
			// Both positions are captured as finals for the posted task.
			super.notifyItemMoved(fromFlatPosition, toFlatPosition);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					QuaveroSingleChoiceDialogFragment_.super.notifyItemMoved(fromFlatPosition, toFlatPosition);
				}
			}, 0L);
		}
	}

	@Override
	public void notifyItemRangeChanged(final int flatPositionStart, final int itemCount) {
		if (Thread.currentThread() == android.os.Looper.getMainLooper().getThread()) {
			// itemCount is passed through unchanged.
			super.notifyItemRangeChanged(flatPositionStart, itemCount);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					QuaveroSingleChoiceDialogFragment_.super.notifyItemRangeChanged(flatPositionStart, itemCount);
				}
			}, 0L);
		}
	}

	@Override
	public void notifyItemRangeInserted(final int flatPositionStart, final int itemCount) {
		if (Thread.currentThread() == android.os.Looper.getMainLooper().getThread()) {
			super.notifyItemRangeInserted(flatPositionStart, itemCount);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					QuaveroSingleChoiceDialogFragment_.super.notifyItemRangeInserted(flatPositionStart, itemCount);
				}
			}, 0L);
		}
	}

	@Override
	public void notifyItemRangeRemoved(final int flatPositionStart, final int itemCount) {
		if (Thread.currentThread() == android.os.Looper.getMainLooper().getThread()) {
			super.notifyItemRangeRemoved(flatPositionStart, itemCount);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					QuaveroSingleChoiceDialogFragment_.super.notifyItemRangeRemoved(flatPositionStart, itemCount);
				}
			}, 0L);
		}
	}

	@Override
	public void notifyItemRemoved(final int flatPositionStart) {
		if (Thread.currentThread() == android.os.Looper.getMainLooper().getThread()) {
			super.notifyItemRemoved(flatPositionStart);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					QuaveroSingleChoiceDialogFragment_.super.notifyItemRemoved(flatPositionStart);
				}
			}, 0L);
		}
	}

	@Override
	public void setItems(final List<QuaveroSingleChoiceDialogFragment.SingleChoice> items) {
		if (Thread.currentThread() == android.os.Looper.getMainLooper().getThread()) {
			super.setItems(items);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					QuaveroSingleChoiceDialogFragment_.super.setItems(items);
				}
			}, 0L);
		}
	}

	public static final class SingleChoiceItemView_ extends QuaveroSingleChoiceDialogFragment.SingleChoiceItemView implements HasViews {

		/**
		 * Ensures the row layout is inflated into this view only once, even if onFinishInflate is
		 * called again.
		 */
		private boolean alreadyInflated_ = false;
		private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

		public SingleChoiceItemView_(Context context) {
			super(context);
			init_();
		}

		public static QuaveroSingleChoiceDialogFragment.SingleChoiceItemView build(Context context) {
			SingleChoiceItemView_ instance = new SingleChoiceItemView_(context);
			// A view constructed in code does not get onFinishInflate from a layout inflater, so
			// build calls it to inflate the row layout.
			instance.onFinishInflate();
			return instance;
		}

		@Override
		public void onFinishInflate() {
			if (!alreadyInflated_) {
				alreadyInflated_ = true;
				// Using this view as the root adds the layout's children directly under this view
				// group.
				inflate(getContext(), R.layout.view_item_single_choice, this);
				onViewChangedNotifier_.notifyViewChanged(this);
			}
			super.onFinishInflate();
		}

		private void init_() {
			OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
			OnViewChangedNotifier.replaceNotifier(previousNotifier);
		}

		@Override
		public<T extends View> T internalFindViewById(int id) {
			// The search covers only this row's own subviews.
			return ((T) this.findViewById(id));
		}
	}

	public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, QuaveroSingleChoiceDialogFragment> {

		@Override
		public QuaveroSingleChoiceDialogFragment build() {
			// args is the Bundle filled by the setter methods below, under the ARG key constants.
			QuaveroSingleChoiceDialogFragment_ fragment_ = new QuaveroSingleChoiceDialogFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}

		public FragmentBuilder_ title(String title) {
			args.putString(TITLE_ARG, title);
			return this;
		}

		public FragmentBuilder_ checkedId(long checkedId) {
			args.putLong(CHECKED_ID_ARG, checkedId);
			return this;
		}

		public FragmentBuilder_ checkedViewType(int checkedViewType) {
			args.putInt(CHECKED_VIEW_TYPE_ARG, checkedViewType);
			return this;
		}

		public FragmentBuilder_ checkedSection(int checkedSection) {
			args.putInt(CHECKED_SECTION_ARG, checkedSection);
			return this;
		}

		public FragmentBuilder_ checkedPosition(int checkedPosition) {
			args.putInt(CHECKED_POSITION_ARG, checkedPosition);
			return this;
		}

		public FragmentBuilder_ viewId(int viewId) {
			args.putInt(VIEW_ID_ARG, viewId);
			return this;
		}

		public FragmentBuilder_ choices(ArrayList<QuaveroSingleChoiceDialogFragment.SingleChoice> choices) {
			// Stored as Serializable, so every element must be serializable, as SimpleSingleChoice
			// is, for the argument Bundle to be written out.
			args.putSerializable(CHOICES_ARG, choices);
			return this;
		}
	}
}
