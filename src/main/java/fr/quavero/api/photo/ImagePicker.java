/*
 * Provides the picker as one app-wide instance whose Context is injected by AndroidAnnotations.
 */
package fr.quavero.api.photo;

import android.content.Context;

import fr.quavero.api.QuaveroAPI;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class ImagePicker extends AbstractImagePicker {

	static {
		QuaveroAPI.validate();
	}

	/**
	 * Injected root context that getContext hands to the base class.
	 */
	@RootContext
	protected Context mContext;

	@Override
	protected Context getContext() {
		return mContext;
	}

}
