/*
 * Makes the layout inflater service of a context return one CalligraphyLayoutInflater, created on
 * first request from the base context's inflater with a CalligraphyFactory reading Calligraphy's
 * configured font attribute; every other service comes from the base context.
 */
package fr.quavero.api.calligraphy;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Wraps an activity's base context so that its LayoutInflater is a {@link CalligraphyLayoutInflater}.
 */
public class CalligraphyContextWrapper extends ContextWrapper {

    private CalligraphyLayoutInflater mInflater;

    public static ContextWrapper wrap(Context base) {
        return new CalligraphyContextWrapper(base);
    }

    CalligraphyContextWrapper(Context base) {
        super(base);
    }

    @Override
    public Object getSystemService(String name) {
        if (LAYOUT_INFLATER_SERVICE.equals(name)) {
            // Created once and cached, so every later request returns the same inflater and
            // factory.
            if (mInflater == null)
                mInflater = new CalligraphyLayoutInflater(LayoutInflater.from(getBaseContext()), this,
                        new CalligraphyFactory(CalligraphyConfig.get().getAttrId()));
            return mInflater;
        }
        return super.getSystemService(name);
    }
}
