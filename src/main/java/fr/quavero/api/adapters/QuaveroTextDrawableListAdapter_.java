/*
 * Subclass that creates the adapter and fills its context field; rebind swaps the context later
 * without building a new adapter.
 */
package fr.quavero.api.adapters;

import android.content.Context;

public final class QuaveroTextDrawableListAdapter_
    extends QuaveroTextDrawableListAdapter {
  private Context context_;

  private QuaveroTextDrawableListAdapter_(Context context) {
    context_ = context;
    init_();
  }

  public static QuaveroTextDrawableListAdapter_ getInstance_(Context context) {
    return new QuaveroTextDrawableListAdapter_(context);
  }

  private void init_() {
    mContext = context_;
  }

  /**
   * Only rows built after this call use the new context.
   */
  public void rebind(Context context) {
    context_ = context;
    init_();
  }
}
