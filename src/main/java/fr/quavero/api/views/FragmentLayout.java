/*
 * Layout that stores a fragment class and a fragment builder class, taken from XML attributes or
 * set in code. Names given as strings are resolved with Class.forName, and an unknown name becomes
 * an IllegalArgumentException.
 */
package fr.quavero.api.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import fr.quavero.api.R;
import fr.quavero.api.fragments.QuaveroFragment;

import org.androidannotations.api.builder.FragmentBuilder;

public class FragmentLayout extends FrameLayout {

    /**
     * Null until set, either from the fragmentClass attribute or through a setter.
     */
    Class<? extends QuaveroFragment> mFragmentClass;
    Class<? extends FragmentBuilder<?, ? extends QuaveroFragment>> mFragmentBuilderClass;

    public FragmentLayout(Context context) {
        this(context, null);
    }

    public FragmentLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public FragmentLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        // In the editor preview neither attribute is resolved, so both classes stay null there.
        if (!isInEditMode()) {
            TypedArray ta = context.obtainStyledAttributes(attributeSet, R.styleable.FragmentLayout, defStyle, 0);

            String fragmentClass = ta.getString(R.styleable.FragmentLayout_fragmentClass);
            // A missing or empty attribute is skipped, leaving the field null rather than
            // throwing.
            if (!TextUtils.isEmpty(fragmentClass)) {
                setFragmentClass(fragmentClass);
            }

            String fragmentBuilderClass = ta.getString(R.styleable.FragmentLayout_fragmentBuilderClass);
            if (!TextUtils.isEmpty(fragmentBuilderClass)) {
                setFragmentBuilderClass(fragmentBuilderClass);
            }

            ta.recycle();
        }
    }

    public Class<? extends QuaveroFragment> getFragmentClass() {
        return mFragmentClass;
    }

    public void setFragmentClass(String clazz) {
        try {
            // The cast is unchecked, so the class is not verified to extend QuaveroFragment here.
            setFragmentClass((Class<? extends QuaveroFragment>) Class.forName(clazz));
        } catch (ClassNotFoundException e) {
            // An unknown name is reported at once, and the field keeps its previous value.
            throw new IllegalArgumentException("Fragment class not found: " + clazz, e);
        }
    }

    public void setFragmentClass(Class<? extends QuaveroFragment> clazz) {
        mFragmentClass = clazz;
    }

    /**
     * Unchecked cast: the caller picks T, and nothing here checks that the stored builder really
     * produces that fragment type.
     */
    public <T extends QuaveroFragment> Class<? extends FragmentBuilder<?, T>> getFragmentBuilderClass() {
        return (Class<? extends FragmentBuilder<?, T>>)mFragmentBuilderClass;
    }

    public void setFragmentBuilderClass(String clazz) {
        try {
            // Like setFragmentClass, the cast is unchecked. A name that resolves to an unrelated
            // class is stored without error, and only a missing name throws.
            setFragmentBuilderClass((Class<? extends FragmentBuilder<?, ? extends QuaveroFragment>>) Class.forName(clazz));
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Fragment builder class not found: " + clazz, e);
        }
    }

    public void setFragmentBuilderClass(Class<? extends FragmentBuilder<?, ? extends QuaveroFragment>> clazz) {
        mFragmentBuilderClass = clazz;
    }
}
