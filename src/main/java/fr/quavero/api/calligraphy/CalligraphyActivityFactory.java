/*
 * Package-private single-method contract taking a parent, view, name, context and attributes and
 * returning a View.
 */
package fr.quavero.api.calligraphy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

interface CalligraphyActivityFactory {
    View onActivityCreateView(View parent, View view, String name, Context context, AttributeSet attrs);
}
