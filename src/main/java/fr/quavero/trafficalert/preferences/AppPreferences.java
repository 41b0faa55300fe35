/*
 * Declares the app's persistent settings for AndroidAnnotations' SharedPref support. Each method
 * names a preference whose key comes from a string resource and whose default comes from its
 * annotation. AppPreferences_ exposes the same keys and defaults as typed fields backed by one
 * preferences file.
 */
package fr.quavero.trafficalert.preferences;

import fr.quavero.trafficalert.R;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * UNIQUE scope keeps these values in a single file named after the interface, shared across the
 * app.
 */
@SharedPref(SharedPref.Scope.UNIQUE)
public interface AppPreferences
{
    @DefaultInt(keyRes = R.string.preferenceVersionCode, value = 0)
    int versionCode();

    @DefaultString(keyRes = R.string.preferenceUserManager, value = "")
    String userManager();

    @DefaultString(keyRes = R.string.preferenceDataManager, value = "")
    String dataManager();

    @DefaultBoolean(keyRes = R.string.preferenceNotifications, value = true)
    boolean notifications();

    @DefaultInt(keyRes = R.string.preferenceTimeBetweenRepetitions, value = 60)
    int timeBetweenRepetitions();

    @DefaultBoolean(keyRes = R.string.preferenceVoiceAlert, value = true)
    boolean voiceAlert();
}
