/*
 * Hosts one content fragment in R.id.contentLayout, chosen by intent extras or by later setters.
 * afterIntent applies the optional action bar options and title, then calls setFragment. The
 * fragment is made either by reflection from fragmentClass or through a FragmentBuilder class,
 * with intent extras merged with fragmentArgs as its arguments. It then replaces the container's
 * content and is passed to onFragmentSet. The setters change the source fields and rebuild the
 * fragment immediately.
 */
package fr.quavero.api.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import fr.quavero.api.R;
import fr.quavero.api.fragments.QuaveroFragment;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.api.builder.FragmentBuilder;

@EActivity
public abstract class QuaveroAbstractFragmentActivity extends QuaveroActivity {

    /**
     * -1 means the action bar's current display options are kept.
     */
    @Extra
    protected int actionBarDisplayOptions = -1;

    @Extra
    protected Class<? extends FragmentBuilder> fragmentBuilderClass;

    @Extra
    protected Class<?> fragmentClass;

    @Extra
    protected Bundle fragmentArgs = new Bundle();

    @Extra
    protected CharSequence title;

    @FragmentById(resName = "contentLayout")
    protected Fragment mContentFragment;

  @Override
  protected void afterIntent() {
    super.afterIntent();
    if (actionBarDisplayOptions != -1) {
      getSupportActionBar().setDisplayOptions(actionBarDisplayOptions);
    }
    if (title != null) {
      setSupportTitle(title);
    }
    setFragment();
  }

  public void setFragmentClass(Class<?> fragmentClass) {
    this.fragmentClass = fragmentClass;
    setFragment();
  }

    public void setFragmentClass(Class<?> fragmentClass, Bundle fragmentArgs) {
        this.fragmentArgs = fragmentArgs;
        setFragmentClass(fragmentClass);
    }

    public void setFragmentBuilder(FragmentBuilder fragmentBuilder) {
        // fragmentClass is cleared because onCreateFragment prefers it over the builder class.
        this.fragmentClass = null;
        this.fragmentBuilderClass = (Class<? extends FragmentBuilder>) fragmentBuilder.getClass();
        this.fragmentArgs = fragmentBuilder.args();
        setFragment();
    }

    public void setFragment() {
        setFragment(this.<QuaveroFragment> onCreateFragment());
    }

    protected <T extends Fragment> void setFragment(T f) {
        mContentFragment = f;
        if (mContentFragment != null) {
            // commitAllowingStateLoss lets the swap happen after state is saved, and
            // executePendingTransactions applies it at once so the fragment is added when this
            // method returns.
            getSupportFragmentManager().beginTransaction().replace(R.id.contentLayout, mContentFragment).commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        }
        // Called with null when no fragment could be created.
        onFragmentSet(mContentFragment);
    }

    protected void onFragmentSet(Fragment fragment) {

    }

    protected <T extends QuaveroFragment> T onCreateFragment() {
        Bundle args = new Bundle();
        if (getIntent().getExtras() != null) {
            args.putAll(getIntent().getExtras());
        }
        // fragmentArgs are added last, so on a duplicate key they override the intent extra.
        if (fragmentArgs != null) {
            args.putAll(fragmentArgs);
        }
        return onCreateFragment(args);
    }

    protected <T extends QuaveroFragment> T onCreateFragment(Bundle args) {
        T fragment = null;
        if (fragmentClass != null) {
            try {
                // A failure while instantiating leaves the result null, so setFragment replaces
                // nothing.
                fragment = (T) fragmentClass.newInstance();
                fragment.setArguments(args);
            } catch (Exception e) {
            }
        } else if (fragmentBuilderClass != null) {
            try {
              fragment = (T) fragmentBuilderClass.newInstance().arg(args).build();
            } catch (Exception e) {
            }
        }

        return fragment;
    }

    public Fragment getFragment() {
        return mContentFragment;
    }
}
