/*
 * Wraps the private preferences file "GCMPreferences" with typed access to four keys. Reads go
 * through field objects built on each call with the interface's defaults, and writes go through an
 * editor returned by edit(), whose field methods hand back the editor so setters can chain.
 */
package fr.quavero.api.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class GCMPreferences_ extends SharedPreferencesHelper {

  public GCMPreferences_(Context context) {
    // Renaming this file orphans values already stored under the old name.
    super(context.getSharedPreferences("GCMPreferences", Context.MODE_PRIVATE));
  }

  public GCMPreferencesEditor_ edit() {
    // Each call builds a new editor over the same preferences object.
    return new GCMPreferencesEditor_(getSharedPreferences());
  }

  public StringPrefField registrationId() {
    // Key and default must match the editor's key below, or writes and reads would hit different
    // entries; an unset id reads as "".
    return stringField("registrationId", "");
  }

  public IntPrefField registrationVersion() {
    // Zero is what callers see before any version is stored.
    return intField("registrationVersion", 0);
  }

  public StringPrefField serverRegistrationId() {
    return stringField("serverRegistrationId", "");
  }

  public IntPrefField serverRegistrationVersion() {
    return intField("serverRegistrationVersion", 0);
  }

  public static final class GCMPreferencesEditor_
      extends EditorHelper<GCMPreferencesEditor_> {

    /**
     * Package-private, so editors are obtained only through edit().
     */
    GCMPreferencesEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }

    public StringPrefEditorField<GCMPreferencesEditor_> registrationId() {
      return stringField("registrationId");
    }

    public IntPrefEditorField<GCMPreferencesEditor_> registrationVersion() {
      return intField("registrationVersion");
    }

    public StringPrefEditorField<GCMPreferencesEditor_> serverRegistrationId() {
      return stringField("serverRegistrationId");
    }

    public IntPrefEditorField<GCMPreferencesEditor_> serverRegistrationVersion() {
      return intField("serverRegistrationVersion");
    }
  }
}
