package fr.quavero.api.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import fr.quavero.api.QuaveroAPI;
import fr.quavero.api.activities.QuaveroActivity;
import fr.quavero.api.activities.QuaveroFragmentActivity_;
import fr.quavero.api.app.QuaveroApplication;

import java.io.Serializable;
import java.util.HashSet;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.builder.ActivityIntentBuilder;

/**
 * Base class for all Quavero fragments.
 * 
 * Fr : Classe de base pour tous les fragments de Quavero. Gère le swipe refresh
 * layout, les view holders, le titre et les ressources associées à la view.
 *
 */
@EFragment
public abstract class QuaveroFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        QuaveroActivity.OnFinishListener, QuaveroActivity.OnBackPressedListener {

    static {
        // Runs once, when the class is first loaded, before any fragment instance exists.
        QuaveroAPI.validate();
    }

    @App
    protected QuaveroApplication mQuaveroApplication;

    /** ViewHolder du swipe refresh layout */
    @ViewById(resName = "swipeRefreshLayout")
    protected SwipeRefreshLayout swipeRefreshLayout;

    /** Artribut spécifiant si la view est vide, @InstanceState pour avoir la même valeur au recreate() */
    @InstanceState
    protected boolean mIsEmpty = false;
    
    /** Artribut spécifiant si la view est en cours de loading, @InstanceState pour avoir la même valeur au recreate() */
    @InstanceState
    protected boolean mIsLoading = false;

    // Title
    /** Titre du fragment si utiliser la fonction setTitle */
    @InstanceState
    protected CharSequence mTitle = null;
    
    /** Icône du fragment */
    private Drawable mIcon = null;
    
    /** Logo du fragment */
    private Drawable mLogo = null;

    /** Titre passé en argument du fragment */
    @FragmentArg
    protected String title;

    /** ViewHolder de contentView */
    @ViewById(resName = "contentView")
    protected View contentView;
    /** ViewHolder d'empty view */
    @ViewById(resName = "emptyView")
    protected View emptyView;
    /** ViewHolder de progress view */
    @ViewById(resName = "progressView")
    protected View progressView;

    /** Conteur de swipe refreshing  pour pouvoir gérer plusieurs appels de setRefreshing au même temps*/
    @InstanceState
    protected int mRefreshingCount = 0;
    
    // listeners
    protected HashSet<OnCreateListener> mOnCreateListeners = new HashSet<OnCreateListener>();
    protected HashSet<OnDestroyListener> mOnDestroyListeners = new HashSet<OnDestroyListener>();

    public interface OnCreateListener {
        void onCreate(QuaveroFragment fragment);
    }

    public interface OnDestroyListener {
        void onDestroy(QuaveroFragment fragment);
    }

    /**
     * Starts every fragment with an empty bundle, so getStartIntent and into() never put null
     * arguments in the extras unless a caller replaces the bundle later.
     */
    public QuaveroFragment() {
        setArguments(new Bundle());
    }

    @AfterInject
    protected void baseAfterInject() {
        afterInject();
    }

    protected void afterInject() {
    };

    /**
     * The refresh gesture is off by default; a subclass must call setRefreshEnable(true) to let
     * the user pull to refresh. The title argument is applied before afterViews, so a subclass can
     * still override it there.
     */
    @AfterViews
    protected void baseAfterViews() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeColors(mQuaveroApplication.getColorPrimary(), 
                                                    mQuaveroApplication.getColorAccent());
            swipeRefreshLayout.setOnRefreshListener(this);
            setRefreshEnable(false);
        }
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        
        // afterViews runs before afterIntent, so views are bound by the time afterIntent runs.
        afterViews();
        baseAfterIntent();
    }

    protected void afterViews() {
    };

    public void baseAfterIntent() {
        afterIntent();
    }

    protected void afterIntent() {
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order: the application is told first, then the host activity when it is a QuaveroActivity,
        // then this fragment's own listeners.
        mQuaveroApplication.onFragmentCreated(this);
        if (getActivity() instanceof QuaveroActivity)
            ((QuaveroActivity) getActivity()).onFragmentCreate(this);
        for (OnCreateListener listener : mOnCreateListeners)
            listener.onCreate(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a QuaveroActivity from here on, because getQuaveroActivity casts without
        // checking. onCreate instead checks with instanceof.
        if (savedInstanceState != null)
            restoreViewTag(savedInstanceState, getView());
        getQuaveroActivity().addOnFinishListener(this);
        getQuaveroActivity().addOnBackPressedListener(this);
    }

    @Override
    public void onDestroy() {
        // The refresh listener is removed before the spinner is stopped, so no onRefresh reaches a
        // fragment that is being destroyed.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(null);
            setRefreshing(false);
        }

        getQuaveroActivity().removeOnFinishListener(this);
        getQuaveroActivity().removeOnBackPressedListener(this);
        mQuaveroApplication.onFragmentDestroyed(this);
        if (getActivity() instanceof QuaveroActivity)
            ((QuaveroActivity) getActivity()).onFragmentDestroy(this);
        for (OnDestroyListener listener : mOnDestroyListeners)
            listener.onDestroy(this);
        // super.onDestroy is called last, so every listener above is notified while the fragment
        // is still attached.
        super.onDestroy();
    }

    /**
     * REUSE runs the call at once when already on the UI thread and posts it otherwise. Nothing
     * happens when there is no host activity.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void finish() {
        if (getQuaveroActivity() != null)
            getQuaveroActivity().finish();
    }
    
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void finish(int resultCode) {
        if (getQuaveroActivity() != null)
            getQuaveroActivity().finish(resultCode);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void finish(int resultCode, Intent data) {
        if (getQuaveroActivity() != null)
            getQuaveroActivity().finish(resultCode, data);
    }

    @Override
    public void onFinish(int resultCode, Intent data) {}
    
    @Override
    public boolean onBackPressed(boolean fromNavigation) {
        return true;
    }
    
    /**
     * Keys are "viewTag_" plus the view id. Views that share an id, including every view without
     * one, share one key, so they all get back the last tag saved under it.
     */
    public void restoreViewTag(Bundle savedInstanceState, View view) {
        // Any failure, including a null root view, is swallowed, so restoring a tag never
        // interrupts activity creation.
        try { if (savedInstanceState.containsKey("viewTag_" + view.getId())) view.setTag(savedInstanceState.get("viewTag_" + view.getId())); }
        catch (Exception ignored) {}
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                restoreViewTag(savedInstanceState, ((ViewGroup) view).getChildAt(i));
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Tags are written before super, so they are in the bundle that gets saved.
        saveViewTag(outState, getView());
        super.onSaveInstanceState(outState);
    }
    
    public void saveViewTag(Bundle outState, View view) {
        // A tag that is not Serializable throws on the cast and is skipped silently. That view
        // gets no tag back on restore.
        try { outState.putSerializable("viewTag_" + view.getId(), (Serializable) view.getTag()); }
        catch (Exception ignored) {}
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                saveViewTag(outState, ((ViewGroup) view).getChildAt(i));
    }

    @Override
    public void onRefresh() {
    };

    /*************************************/
    /********** Menu and title  **********/
    /*************************************/

    public ActionBar getSupportActionBar() {
        return getQuaveroActivity().getSupportActionBar();
    }

    public void setSupportActionBar(Toolbar toolbar) {
        getQuaveroActivity().setSupportActionBar(toolbar);
    }

    public void setTitle(int title) {
        setTitle(getString(title));
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(title);
    }

    public CharSequence getTitle() {
        // mTitle wins when set. Otherwise the action bar title is read, but only while the
        // fragment is added and has an action bar, and null is returned otherwise.
        return mTitle != null ? mTitle : (isAdded() && getSupportActionBar() != null ? getSupportActionBar().getTitle() : null);
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
    }

    public Drawable getIcon() {
        return mIcon;
    }
    
    public void setLogo(Drawable logo) {
        mLogo = logo;
    }

    public Drawable getLogo() {
        return mLogo;
    }
    
    /***************************************/
    /********** Layout & Fragment **********/
    /***************************************/

    public QuaveroActivity getQuaveroActivity() {
        return ((QuaveroActivity) super.getActivity());
    }
    
    public FragmentManager getCurrentFragmentManager() {
        return getChildFragmentManager() != null ? getChildFragmentManager() : getFragmentManager();
    }

    /**
     * Retourne la view a mettre en visible ou invisible si on utilise la
     * fonction setLoading.<br/>
     * Overrider cette fonction pour remplacer la view principale par defaut.
     */
    protected View getContentView() {
        return contentView;
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void setRefreshEnable(boolean enable) {
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setEnabled(enable);
    }

    public boolean isRefreshing() {
        return swipeRefreshLayout != null ? swipeRefreshLayout.isRefreshing() : false;
    }

    /**
     * Utiliser la variable de @UiThread(propagation = UiThread.Propagation.REUSE) <br/>
     * pour executer directement l'appel si on est deja sur le thread UI.<br/>
     * 
     * @param refreshing
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void setRefreshing(final boolean refreshing) {
        // invalidateOptionsMenu() craches si la fragment n'a pas encore était charger parce que getActivity return null
        try {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        try { swipeRefreshLayout.setRefreshing(refreshing); }
                        catch (Exception ignored) {}
                    }
                });
            }
            getActivity().invalidateOptionsMenu();
        } catch (Exception ignored) {}
    }

    /**
     * Incrémente le compteur des taches de refresh et active le refresh du swipeRefreshLayout.
     */
    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void addRefreshing() {
        // Every addRefreshing needs a matching removeRefreshing. For example, two loads bring the
        // count to 2. The first removal leaves it at 1 and the spinner keeps going. The second
        // brings it to 0 and stops it. Calls made while detached are dropped, so the count is not
        // changed by them.
        mRefreshingCount++;
        setRefreshing(true);
    }

    /**
     * Décrémente le compteur des taches de refresh et arrête le refresh quand il n'en reste plus.
     */
    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void removeRefreshing() {
        mRefreshingCount--;
        // Uses <= 0 so that extra removals still stop the spinner. The count can go negative, and
        // a later add then only brings it back toward 0, but it still shows the spinner.
        if (mRefreshingCount <= 0)
            setRefreshing(false);
    }

    /**
     * Retourner si PreExecute a été lancé sans qu'il y ait un PostExecute
     * consécutif. Par défaut la valeur est false donc il faut toujours l'activer
     * avec setLoading(true).
     */
    public boolean isLoading() {
        return mIsLoading;
    }

    /**
     * Activer manuellement lors du <code>@Background</code> l'execution de
     * PreExecute (true | activé) ou de PostExecute (false | désactivé)
     * 
     * @param loading
     */
    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void setLoading(boolean loading) {
        // Swaps the content view and the progress view and leaves emptyView alone. setEmpty also
        // sets the content view's visibility, so whichever of the two is called last decides it.
        mIsLoading = loading;
        if (getContentView() != null) {
            getContentView().setVisibility(loading ? View.GONE : View.VISIBLE);
        }
        if (progressView != null) {
            progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    /** Retourner si la view empty est active ou pas */
    public boolean isEmpty() {
        return mIsEmpty;
    }
    
    /**
     * Activer manuellement le changement du vue empty à normal.
     * a utiliser seulement si on est sur que le fragment ne sera pas detacher
     */
    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void setEmpty(boolean isEmpty) {
        mIsEmpty = isEmpty;
        // Visibility is only set when it differs from the current value.
        if (getContentView() != null && getContentView().getVisibility() != (isEmpty ? View.GONE : View.VISIBLE)) {
            getContentView().setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        }
        if (emptyView != null && emptyView.getVisibility() != (isEmpty ? View.VISIBLE : View.GONE)) {
            emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }
    }

    public void showKeyboard() { showKeyboard(getView()); }
    public void showKeyboard(View viewWantEditor) {
        getQuaveroActivity().showKeyboard(viewWantEditor);
    }
    
    public void hideKeyboard() { hideKeyboard(getView()); }
    public void hideKeyboard(View viewHasEditor) {
        getQuaveroActivity().hideKeyboard(viewHasEditor);
    }
    
    /********************************/
    /********** Listeners  **********/
    /********************************/

    public void addOnCreateListener(OnCreateListener listener) {
        // HashSet ignores duplicate listeners and does not guarantee the order in which they are
        // notified.
        mOnCreateListeners.add(listener);
    }

    public void removeOnCreateListener(OnCreateListener listener) {
        mOnCreateListeners.remove(listener);
    }

    public void addOnOnDestroyListener(OnDestroyListener listener) {
        mOnDestroyListeners.add(listener);
    }

    public void removeOnDestroyListener(OnDestroyListener listener) {
        mOnDestroyListeners.remove(listener);
    }
    
    /*****************************************/
    /********** Quavero fragment Intent  **********/
    /*****************************************/
    
    public void start() {
        start(QuaveroFragmentActivity_.class);
    }
    
    public void start(Class<?> activityClass) {
        QuaveroApplication.getInstance().startActivity(getStartIntent(activityClass));
    }
    
    public void startForResult(Fragment fragment, Class<?> activityClass, int requestCode) {
        fragment.startActivityForResult(getStartIntent(activityClass), requestCode);
    }
    
    /**
     * Uses the same two extra keys as into(); the two must stay in step.
     */
    public Intent getStartIntent(Class<?> activityClass) {
        return new Intent(QuaveroApplication.getInstance(), activityClass)
                .putExtra("fragmentClass", getClass())
                .putExtra("fragmentArgs", getArguments());
    }

    public <I extends ActivityIntentBuilder<I>, T extends ActivityIntentBuilder<I>> I into(T intentBuilder) {
        return intentBuilder.extra("fragmentClass", getClass())
                            .extra("fragmentArgs", getArguments());
    }
}
