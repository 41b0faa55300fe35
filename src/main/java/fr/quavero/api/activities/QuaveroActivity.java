/*
 * Abstract AppCompatActivity base that tracks lifecycle flags, keeps listener registries, sets up
 * the toolbar and swipe-refresh layout, and toggles the content, empty and progress views.
 * AndroidAnnotations calls baseAfterInject, baseAfterExtras and baseAfterViews, and each runs a
 * before/after hook pair for subclasses. The intent hooks in baseAfterIntent run once views are
 * bound, and run again when extras are injected after creation. Refresh and toolbar-loading
 * counters let several overlapping tasks share one indicator. Back, up, finish, result and
 * permission events are passed on to the registered listeners.
 */
package fr.quavero.api.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NavUtils;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import fr.quavero.api.QuaveroAPI;
import fr.quavero.api.R;
import fr.quavero.api.app.QuaveroApplication;
import fr.quavero.api.calligraphy.CalligraphyContextWrapper;
import fr.quavero.api.fragments.QuaveroFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity
public abstract class QuaveroActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

	static {
		// Runs once when the class is loaded, before any instance exists.
		QuaveroAPI.validate();
	}

	/**
	 * Injected application instance; it supplies the swipe-refresh colors in baseAfterViews.
	 */
	@App
	protected QuaveroApplication mQuaveroApplication;

	/**
	 * Optional view; stays null when the layout has no view with this id, so every use is
	 * null-checked.
	 */
	@Nullable @ViewById(resName = "toolbar")
	protected Toolbar toolbar;
	/**
	 * Toolbar most recently passed to setSupportActionBar, which may differ from the layout
	 * toolbar; tintMenu reads it.
	 */
	protected Toolbar mActionBarToolBar;
	/**
	 * Hidden by both setLoading(true) and setEmpty(true); subclasses can point elsewhere by
	 * overriding getContentView.
	 */
	@Nullable @ViewById(resName = "contentView")
	protected View contentView;
	@Nullable @ViewById(resName = "emptyView")
	protected View emptyView;
	@Nullable @ViewById(resName = "swipeRefreshLayout")
	protected SwipeRefreshLayout swipeRefreshLayout;
	@Nullable @ViewById(resName = "toolbarProgressBar")
	protected ProgressBar toolbarProgressBar;
	@Nullable @ViewById(resName = "progressView")
	protected View progressView;

	@InstanceState
	protected boolean mIsEmpty = false;
	@InstanceState
	protected boolean mIsLoading = false;
	/**
	 * Number of addRefreshing calls not yet matched by removeRefreshing; the spinner stops only
	 * when it drops to zero or below.
	 */
	@InstanceState
	protected int mRefreshingCount = 0;
	@InstanceState
	protected int mToolbarLoadingCount = 0;

	private boolean mIsCreated = false;
	/**
	 * Starts true so isActivityDestroyed reports true before onCreate has run.
	 */
	private boolean mIsDestroyed = true;
	private boolean mIsResumed = false;

	/**
	 * Updated only by the finish(int...) overloads, so a direct setResult call does not change
	 * what finish listeners receive.
	 */
	@InstanceState
	protected int mResultCode = Activity.RESULT_CANCELED;
	@InstanceState
	protected Intent mResultData = null;

	/**
	 * The lists accept duplicates and are walked from the last added to the first; the sets ignore
	 * a second add of the same listener and have no defined order.
	 */
	protected List<OnActivityResultListener> mOnActivityResultListeners = new ArrayList<>();
	protected List<OnRequestPermissionsResultListener> mOnRequestPermissionsResultListeners = new ArrayList<>();
	protected HashSet<OnCreateListener> mOnCreateListeners = new HashSet<>();
	protected HashSet<OnFinishListener> mOnFinishListeners = new HashSet<>();
	protected HashSet<OnBackPressedListener> mOnBackPressedListeners = new HashSet<>();

	// **********************************************************************
	// Listeners
	// **********************************************************************

	public interface OnCreateListener {
		void onCreate();
	}

	public interface OnRequestPermissionsResultListener {
		void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
	}

	public interface OnActivityResultListener {
		void onActivityResult(int requestCode, int resultCode, Intent data);
	}

	public interface OnFinishListener {
		void onFinish(int resultCode, Intent data);
	}

	public interface OnBackPressedListener {
		/**
		 * Returning false vetoes the back or up action; fromNavigation is true for toolbar up
		 * navigation.
		 */
		boolean onBackPressed(boolean fromNavigation);
	}

	// ***********************************
	// Activity creation
	// ***********************************

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIsCreated = true;
		mIsDestroyed = false;
		// Only listeners registered before this point are called; later registrations wait for the
		// next creation.
		for(OnCreateListener listener : mOnCreateListeners)
			listener.onCreate();
	}

	/**
	 * Called after injection, before extras and views are bound.
	 */
	@AfterInject
	protected void baseAfterInject() {
		beforeInject();
		afterInject();
	}
	protected void beforeInject() { }
	protected void afterInject() { }

	@AfterViews
	protected void baseAfterViews() {

		// action bar
		if(toolbar != null) {
			// Goes through the override below, which records mActionBarToolBar and applies the
			// toolbarTheme display flags.
			setSupportActionBar(toolbar);
		}

		// refresh
		if(swipeRefreshLayout != null) {
			swipeRefreshLayout.setColorSchemeColors(
					mQuaveroApplication.getColorPrimary(),
					mQuaveroApplication.getColorAccent()
			);
			// The activity itself handles refresh gestures; onRefresh does nothing unless
			// overridden. Cleared again in onDestroy.
			swipeRefreshLayout.setOnRefreshListener(this);
		}

		// Hooks run after the action bar and refresh layout are set up, so subclasses can rely on
		// both.
		beforeViews();
		afterViews();

		// Intent hooks run here, on first creation, because views are bound only now.
		baseAfterIntent();
	}
	protected void beforeViews() { }
	protected void afterViews() { }

	@AfterExtras
	protected void baseAfterExtras() {
		beforeExtras();
		afterExtras();

		// FragmentActivity onCreate called already
		if(isActivityCreated())
			baseAfterIntent();
	}
	protected void beforeExtras() { }
	protected void afterExtras() { }

	protected void baseAfterIntent() {
		beforeIntent();
		afterIntent();
	}
	protected void beforeIntent() {}
	protected void afterIntent() {}

	@Override
	public Intent getIntent() {
		Intent intent = super.getIntent();
		// Intent without extras gets a marker extra
		if(intent.getExtras() == null)
			intent.putExtra(QuaveroActivity.class.getName(), true);
		return intent;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		//setIntent override intent.Extras when it's extracted with @Extra
		if (!TextUtils.equals("4.3.0", "3.3.2")) {
			setIntent(intent);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Unregistered before teardown so the layout holds no callback into a destroyed activity.
		if(swipeRefreshLayout != null)
			swipeRefreshLayout.setOnRefreshListener(null);
		// Set before super.onDestroy and mIsCreated cleared after it, so during super.onDestroy
		// both isActivityCreated and isActivityDestroyed return true.
		mIsDestroyed = true;
		super.onDestroy();
		mIsCreated = false;
	}

	// Fragments activity's interface
	public void onFragmentCreate(QuaveroFragment fragment) { }
	public void onFragmentDestroy(QuaveroFragment fragment) { }

	@Override
	protected void onResume() {
		super.onResume();
		// Set after super.onResume and cleared before super.onPause, so the flag is false during
		// both super calls.
		mIsResumed = true;
	}

	@Override
	protected void onPause() {
		mIsResumed = false;
		super.onPause();
	}

	/** {@link Activity#onResume} called and {@link Activity#onPause} not called?
	 *
	 * @return true if onResume called and onPause not called since
	 */
	public boolean isActivityResumed() { return mIsResumed; }

	/** {@link Activity#onCreate} called and {@link Activity#onDestroy} not called
	 *
	 * @return true if {@link Activity#onCreate} called and {@link Activity#onDestroy} not called
	 */
	public boolean isActivityCreated() { return mIsCreated; }
	/** {@link Activity#onDestroy} called or {@link Activity#onCreate} not called yet
	 *
	 * @return true if {@link Activity#onDestroy} called or {@link Activity#onCreate} not called yet
	 */
	public boolean isActivityDestroyed() { return mIsDestroyed; }

	@Override
	public void onRefresh() { }

	// ***********************************
	// Custom Font
	// ***********************************

	@Override
	protected void attachBaseContext(Context newBase) {
		// The base context is wrapped here, before any layout is inflated, so every view this
		// activity inflates goes through the wrapper.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	// ***********************************
	// Menu
	// ***********************************

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Refresh menu item is hidden while the swipe layout is refreshing; setRefreshing calls
		// invalidateOptionsMenu so this runs again.
		MenuItem menuRefresh = menu.findItem(R.id.menuRefresh);
		if(menuRefresh != null)
			menuRefresh.setVisible(!isRefreshing());

		return super.onPrepareOptionsMenu(menu);
	}

	// ***********************************
	// Action Bar
	// ***********************************

	@Override
	public boolean onSupportNavigateUp() {
		// Back listeners are asked with fromNavigation true; any veto returns false and the
		// activity stays. At the task root, with a parent intent and not launched with
		// ACTION_MAIN, super performs up navigation; otherwise the activity just finishes.
		if(onBackPressed(true)) {
			if(isTaskRoot() && shouldUpRecreateTask())
				return super.onSupportNavigateUp();
			else
				finish();
			return true;
		}
		return false;
	}

	/**
	 * Returns the {@link Toolbar} last set as <code>ActionBar</code>
	 * @return
	 * 		Current <code>ToolBar</code>
	 */
	public Toolbar getActionBarToolBar() {
		return mActionBarToolBar;
	}

	/**
	 * Sets the specified <code>Toolbar</code> as <code>ActionBar</code> and applies its display properties.
	 * The layout <code>Toolbar</code> is hidden if another one is set.
	 * <p>
	 * Display properties are read from the <code>toolbarTheme</code> attribute, falling back on
	 * current <code>ActionBar</code> properties.
	 *
	 * @param toolbar
	 *      The <code>ToolBar</code> to set as <code>ActionBar</code>
	 * @see android.app.ActionBar
	 */
	@Override
	public void setSupportActionBar(@Nullable Toolbar toolbar) {
		super.setSupportActionBar(toolbar);

		mActionBarToolBar = toolbar;
		// The layout toolbar is hidden whenever a different toolbar, or null, becomes the action
		// bar.
		if(this.toolbar != null && this.toolbar != toolbar)
			this.toolbar.setVisibility(View.GONE);

		// set properties
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {

			// up navigation
			actionBar.setDisplayHomeAsUpEnabled(getParentActivityIntent() != null);

			// get actionbar options
			TypedArray tbArray = actionBar.getThemedContext().obtainStyledAttributes(
					null, R.styleable.Toolbar,
					R.attr.toolbarTheme, 0
			);

			// app icon
			actionBar.setDisplayShowHomeEnabled(tbArray.getBoolean(
					R.styleable.Toolbar_displayShowHome,
					(actionBar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_HOME) == ActionBar.DISPLAY_SHOW_HOME
			));
			// title
			actionBar.setDisplayShowTitleEnabled(tbArray.getBoolean(
					R.styleable.Toolbar_displayShowTitle,
					(actionBar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE) == ActionBar.DISPLAY_SHOW_TITLE
			));
			// custom
			actionBar.setDisplayShowCustomEnabled(tbArray.getBoolean(
					R.styleable.Toolbar_displayShowCustom,
					(actionBar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) == ActionBar.DISPLAY_SHOW_CUSTOM
			));

			// Recycled only after all three reads, since the TypedArray must not be used
			// afterwards.
			tbArray.recycle();
		}
	}

	public void setSupportTitle(int title) { setSupportTitle(getString(title)); }
	public void setSupportTitle(CharSequence title) {
		// Does nothing when no action bar is set.
		if(getSupportActionBar() != null)
			getSupportActionBar().setTitle(title);
	}

	// ***********************************
	// Navigation
	// ***********************************

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public boolean navigateUp() {
		// Unlike onSupportNavigateUp, this asks no back listeners before leaving.
		if(isTaskRoot() && shouldUpRecreateTask())
			NavUtils.navigateUpFromSameTask(this);
		else
			finish();
		return true;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public boolean navigateUpTo(Intent upIntent) {
		// When the task must be recreated, a back stack is built from upIntent's parent chain and
		// started; otherwise the platform or NavUtils navigates up within the current task.
		if(shouldUpRecreateTask(upIntent))
			TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
		else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				return super.navigateUpTo(upIntent);
			else
				NavUtils.navigateUpTo(this, upIntent);
		}
		return true;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private boolean shouldUpRecreateTask() {
		return shouldUpRecreateTask(getParentActivityIntent());
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public boolean shouldUpRecreateTask(Intent targetIntent) {
		// Recreate the task only if there is a parent and the activity
		// was not launched with the main action
		return targetIntent != null
				&& !TextUtils.equals(getIntent().getAction(), Intent.ACTION_MAIN);
	}

	@Nullable
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public Intent getParentActivityIntent() {
		// From API 16 the framework resolves the manifest parent; older versions use the support
		// library's NavUtils.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)

			return super.getParentActivityIntent();
		else
			return NavUtils.getParentActivityIntent(this);
	}

	// ***********************************
	// SWIPE REFRESH
	// ***********************************

	protected View getContentView() { return contentView; }

	public boolean isToolbarLoading() {
		// Reflects the progress bar's visibility, not mToolbarLoadingCount.
		return toolbarProgressBar != null
				&& toolbarProgressBar.getVisibility() == View.VISIBLE;
	}

	/**
	 * REUSE runs the call directly on the UI thread and posts it there from other threads.
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void setToolbarLoading(final boolean loading) {
		if(toolbarProgressBar != null)
			toolbarProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void addToolbarLoading() {
		mToolbarLoadingCount++;
		setToolbarLoading(true);
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void removeToolbarLoading() {
		mToolbarLoadingCount--;
		// Two adds followed by one remove leave the count at 1 and the bar visible; the second
		// remove hides it. The counter is not clamped at zero.
		if(mToolbarLoadingCount <= 0)
			setToolbarLoading(false);
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void setRefreshEnable(final boolean enable) {
		if(swipeRefreshLayout != null)
			swipeRefreshLayout.setEnabled(enable);
	}

	public boolean isRefreshing() {
		// Reports false when the layout has no swipe-refresh view.
		return swipeRefreshLayout != null ? swipeRefreshLayout.isRefreshing() : false;
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void setRefreshing(final boolean refreshing) {
		try {
			// The change is posted to the layout's queue, so it applies after the current UI work;
			// exceptions from both the post and the run are swallowed.
			if (swipeRefreshLayout != null)
				swipeRefreshLayout.post(new Runnable() {
					@Override
					public void run() {
						try {
							swipeRefreshLayout.setRefreshing(refreshing);
						} catch (Exception ex) { }
					}});
			// Menu is invalidated even without a swipe layout, so onPrepareOptionsMenu
			// re-evaluates the refresh item.
			invalidateOptionsMenu();
		}
		catch (Exception ex) { }
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void addRefreshing() {
		mRefreshingCount++;
		setRefreshing(true);
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void removeRefreshing() {
		mRefreshingCount--;
		// Same counter rule as removeToolbarLoading: only the last matching remove stops the
		// spinner.
		if(mRefreshingCount <= 0)
			setRefreshing(false);
	}

	// ***********************************
	// LOADING
	// ***********************************

	public boolean isLoading() { return mIsLoading; }

	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void setLoading(boolean loading) {
		// setLoading and setEmpty both set contentView's visibility, so it reflects whichever of
		// the two ran last.
		this.mIsLoading = loading;
		if(getContentView() != null)
			getContentView().setVisibility(loading ? View.GONE : View.VISIBLE);
		if(progressView != null)
			progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	// ***********************************
	// Empty
	// ***********************************

	public boolean isEmpty() { return mIsEmpty; }

	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void setEmpty(boolean empty) {
		this.mIsEmpty = empty;
		if(getContentView() != null)
			getContentView().setVisibility(empty ? View.GONE : View.VISIBLE);
		if(emptyView != null)
			emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
	}

	// ***********************************
	// Tint
	// ***********************************

	public void tintMenu(Menu menu) {
		// Uses the toolbar last set as action bar; with none set, tinting is skipped.
		tintMenu(getActionBarToolBar(), menu);
	}

	public static void tintMenu(Toolbar toolbar, Menu menu) {
		if(toolbar != null) {
			// Color is read from the toolbar's own context, so a toolbar with its own theme gets
			// that theme's colorControlNormal.
			int colorControlNormal = QuaveroApplication.getThemeColor(toolbar.getContext(), R.attr.colorControlNormal);

			for(int i=0 ; i<menu.size() ; i++) {
				Drawable drawable = menu.getItem(i).getIcon();
				if(drawable != null) {
					// The icon is wrapped so DrawableCompat can tint it on older API levels, then
					// set back in place of the original.
					drawable = DrawableCompat.wrap(drawable);
					DrawableCompat.setTint(drawable, colorControlNormal);
					menu.getItem(i).setIcon(drawable);
				}
			}
		}
	}

	// ***********************************
	// Keyboard
	// ***********************************

	// Show keyboard after a short delay
	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void showKeyboard(final View view) {
		// Runs on the view's message queue 100 ms later, giving the view time to take focus before
		// the input method is asked to show.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(view, 0);
			}
		}, 100);
	}

	// Hide keyboard
	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any view attached to the window works, since only its window token is used.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	// ***********************************
	// Results
	// ***********************************

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Walks from last to first, so later-registered listeners are called first; null entries
		// are skipped.
		for(int i = mOnActivityResultListeners.size() - 1 ; i >= 0; i--)
			if(mOnActivityResultListeners.get(i) != null)
				mOnActivityResultListeners.get(i).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Call for activities back button
		if(onBackPressed(false))
			super.onBackPressed();
	}

	public boolean onBackPressed(boolean fromNavigation) {
		// Every listener is called even after a veto; any false makes the result false, and with
		// no listeners it is true.
		boolean backPressed = true;
		for(OnBackPressedListener listener : mOnBackPressedListeners)
			if(!listener.onBackPressed(fromNavigation))
				backPressed = false;
		return backPressed;
	}

	public int getResultCode() {
		return mResultCode;
	}
	public Intent getResultData() {
		return mResultData;
	}

	@Override
	public void finish() {
		// Listeners receive the stored result fields, which reflect only the finish(int...)
		// overloads.
		for(OnFinishListener listener : mOnFinishListeners)
			listener.onFinish(mResultCode, mResultData);
		super.finish();
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void finish(int resultCode) {
		// Stored for the finish listeners and also passed to setResult for the caller; mResultData
		// keeps whatever value it had before.
		mResultCode = resultCode;
		setResult(resultCode);
		finish();
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void finish(int resultCode, Intent resultData) {
		mResultCode = resultCode;
		mResultData = resultData;
		setResult(resultCode, resultData);
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Same order as onActivityResult: newest listener first, nulls skipped.
		for(int i = mOnRequestPermissionsResultListeners.size() - 1; i >= 0; i--)
			if(mOnRequestPermissionsResultListeners.get(i) != null)
				mOnRequestPermissionsResultListeners.get(i).onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void addOnActivityResultListener(OnActivityResultListener listener) {
		// The same listener can be added twice and is then called twice; remove takes out one
		// occurrence.
		mOnActivityResultListeners.add(listener);
	}

	public void removeOnActivityResultListener(OnActivityResultListener listener) {
		mOnActivityResultListeners.remove(listener);
	}
	public void addOnRequestPermissionsResultListener(OnRequestPermissionsResultListener listener) {
		mOnRequestPermissionsResultListeners.add(listener);
	}

	public void removeOnRequestPermissionsResultListener(OnRequestPermissionsResultListener listener) {
		mOnRequestPermissionsResultListeners.remove(listener);
	}

	/**
	 * Set-backed: adding a listener again has no effect, and one remove drops it entirely.
	 */
	public void addOnCreateListener(OnCreateListener listener) { mOnCreateListeners.add(listener); }
	public void removeOnCreateListener(OnCreateListener listener) { mOnCreateListeners.remove(listener); }
	public void addOnFinishListener(OnFinishListener listener) { mOnFinishListeners.add(listener); }
	public void removeOnFinishListener(OnFinishListener listener) { mOnFinishListeners.remove(listener); }
	public void addOnBackPressedListener(OnBackPressedListener listener) { mOnBackPressedListeners.add(listener); }
	public void removeOnBackPressedListener(OnBackPressedListener listener) { mOnBackPressedListeners.remove(listener); }
}
