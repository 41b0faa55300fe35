/*
 * Holds a static flag saying whether the app's API key was validated; init computes it from the
 * manifest entry, and validate throws when it is false.
 */
package fr.quavero.api;

import android.content.Context;
import android.view.View;

public class QuaveroAPI {

  private static final String METADATA_API_KEY = "fr.quavero.api.API_KEY";

  /**
   * Stays false until init succeeds, so any call to validate before init throws.
   */
  private static boolean isValidated = false;



  public static void init(Context context) {
    isValidated = APIKeyChecker.isAppValidated(context, METADATA_API_KEY);
  }

  public static final void validate(final View view) {
    // Skips the check when the view is drawn in a layout editor preview.
    if (!view.isInEditMode()) {
      validate();
    }
  }

  public static final void validate() {
    if(!isValidated) {
      throw new RuntimeException("\n****************************************************************\n" +
              " QuaveroAPI validation failed:\n" +
              " ---------------------------\n" +
              "\n Please check that\n" +
              " <meta-data\n" +
              "      android:name=\"fr.quavero.api.API_KEY\"\n" +
              "      android:value=\"<yourAPIKey>\" />\n" +
              " is in your manifest.\n" +
              "\n And that you are extending QuaveroApplication or you first call QuaveroAPI.init(context) before any over API call.\n" +
              "****************************************************************\n");
    }
  }

}
