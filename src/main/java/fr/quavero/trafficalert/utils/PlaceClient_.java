/*
 * Concrete PlaceClient created by getInstance_, which makes a new object on each call;
 * construction and rebind store the context, set the application reference and run afterInject.
 */
package fr.quavero.trafficalert.utils;

import android.content.Context;

import fr.quavero.api.app.QuaveroApplication_;

public final class PlaceClient_ extends PlaceClient {
  private Context context_;

  private PlaceClient_(Context context) {
    context_ = context;
    init_();
  }

  public static PlaceClient_ getInstance_(Context context) {
    return new PlaceClient_(context);
  }

  private void init_() {
    mQuaveroApplication = QuaveroApplication_.getInstance();
    afterInject();
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }
}
