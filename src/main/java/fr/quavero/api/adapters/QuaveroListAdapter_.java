/*
 * Adapter holding a Context, built only through getInstance_ because the constructor is private;
 * rebind swaps the stored context and reruns init_, which does nothing.
 */
package fr.quavero.api.adapters;

import android.content.Context;

public final class QuaveroListAdapter_<T>
		extends QuaveroListAdapter<T> {

	private Context context_;

	private QuaveroListAdapter_(Context context) {
		context_ = context;
		init_();
	}

	@SuppressWarnings("unchecked")
	public static <T> QuaveroListAdapter_<T> getInstance_(Context context) {
		return new QuaveroListAdapter_<T>(context);
	}

	private void init_() {}

	public void rebind(Context context) {
		context_ = context;
		init_();
	}

}
