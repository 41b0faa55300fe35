package fr.quavero.api.calligraphy;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/**
 * A LayoutInflater that hands every view it creates to its {@link CalligraphyFactory}: views made by
 * the factories (AppCompat's, the activity's) and the ones it makes itself. Its clones share the
 * factory, so a listener set on an activity's inflater also sees its fragments' views.
 */
public class CalligraphyLayoutInflater extends LayoutInflater implements CalligraphyActivityFactory {

    // As the platform's inflater: short class names are looked up in these packages, then android.view.
    private static final String[] sClassPrefixList = {"android.widget.", "android.webkit.", "android.app."};

    private final CalligraphyFactory mCalligraphyFactory;

    protected CalligraphyLayoutInflater(LayoutInflater original, Context newContext, CalligraphyFactory calligraphyFactory) {
        super(original, newContext);
        mCalligraphyFactory = calligraphyFactory;
    }

    @Override
    public LayoutInflater cloneInContext(Context newContext) {
        return new CalligraphyLayoutInflater(this, newContext, mCalligraphyFactory);
    }

    public void setFactoryListener(CalligraphyFactory.FactoryListener factoryListener) {
        mCalligraphyFactory.setFactoryListener(factoryListener);
    }

    @Override
    public void setFactory2(Factory2 factory) {
        super.setFactory2(factory instanceof WrapperFactory2 ? factory : new WrapperFactory2(factory, false));
    }

    /**
     * The activity's own factory (hidden platform method, called when the activity is attached).
     */
    @Override
    public void setPrivateFactory(Factory2 factory) {
        super.setPrivateFactory(factory instanceof WrapperFactory2 ? factory : new WrapperFactory2(factory, true));
    }

    /**
     * Creates the custom view (a class name with a package) no factory made, then hands it on.
     */
    @Override
    public View onActivityCreateView(View parent, View view, String name, Context context, AttributeSet attrs) {
        if (view == null && name.indexOf('.') > -1) {
            try {
                view = Build.VERSION.SDK_INT >= 29 ? createView(context, name, null, attrs) : createView(name, null, attrs);
            } catch (ClassNotFoundException ignored) {
                // left to LayoutInflater, which reports it
            }
            return mCalligraphyFactory.onViewCreated(view, context, attrs);
        }
        return view;
    }

    @Override
    protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
        View view = null;
        for (String prefix : sClassPrefixList) {
            try {
                view = createView(name, prefix, attrs);
                if (view != null)
                    break;
            } catch (ClassNotFoundException ignored) {
                // next package
            }
        }
        if (view == null)
            view = super.onCreateView(name, attrs);
        return mCalligraphyFactory.onViewCreated(view, view.getContext(), attrs);
    }

    private class WrapperFactory2 implements Factory2 {
        private final Factory2 mFactory2;
        private final boolean mPrivate;

        WrapperFactory2(Factory2 factory2, boolean isPrivate) {
            mFactory2 = factory2;
            mPrivate = isPrivate;
        }

        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            View view = mFactory2.onCreateView(parent, name, context, attrs);
            return mPrivate ? onActivityCreateView(parent, view, name, context, attrs) : mCalligraphyFactory.onViewCreated(view, context, attrs);
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            return onCreateView(null, name, context, attrs);
        }
    }
}
