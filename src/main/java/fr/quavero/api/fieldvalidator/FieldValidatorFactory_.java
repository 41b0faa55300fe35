/*
 * Builds a FieldValidatorFactory bound to a context. The constructor and rebind store the context
 * and set mActivity only when the context is an Activity, logging a warning otherwise. Both then
 * call afterInject, which hooks the factory into that activity's inflater.
 */
package fr.quavero.api.fieldvalidator;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * Generated implementation of {@link FieldValidatorFactory}.
 */
@SuppressLint("UseSparseArrays")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public final class FieldValidatorFactory_
    extends FieldValidatorFactory
{

    private Context context_;

    private FieldValidatorFactory_(Context context) {
        context_ = context;
        init_();
    }

    public static FieldValidatorFactory_ getInstance_(Context context) {
        return new FieldValidatorFactory_(context);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            mActivity = ((Activity) context_);
        } else {
            mActivity = null;
            // With a context that is not an activity, init is never called, so views inflated
            // later are not registered automatically.
            Log.w("FieldValidatorFactory_", ("Due to Context class "+ context_ .getClass().getSimpleName())+", the @RootContext Activity won't be populated");
        }
        afterInject();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
