/*
 * Gives typed read and write access to the AppPreferences settings kept in the private
 * SharedPreferences file "AppPreferences". Readers call an accessor such as versionCode() to get a
 * field with its default. edit() returns AppPreferencesEditor_, whose fields chain back to the
 * same editor so several values can be set in one pass. Both sides look keys up from string
 * resources through the stored Context on every call, so keys and defaults here must match the
 * annotations in AppPreferences.
 */
package fr.quavero.trafficalert.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import fr.quavero.trafficalert.R;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class AppPreferences_
        extends SharedPreferencesHelper
{

    /**
     * Used only to resolve key strings from resources.
     */
    private Context context_;

    public AppPreferences_(Context context)
    {
        super(context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE));
        context_ = context;
    }

    /**
     * Each call returns a new editor over the same preferences file and Context.
     */
    public AppPreferencesEditor_ edit()
    {
        return new AppPreferencesEditor_(getSharedPreferences(), context_);
    }

    public IntPrefField versionCode()
    {
        // These defaults repeat those in AppPreferences; changing one without the other makes
        // reads disagree with the declared default.
        return intField(context_.getString(R.string.preferenceVersionCode), 0);
    }

    public StringPrefField userManager()
    {
        return stringField(context_.getString(R.string.preferenceUserManager), "");
    }

    public StringPrefField dataManager()
    {
        return stringField(context_.getString(R.string.preferenceDataManager), "");
    }

    public BooleanPrefField notifications()
    {
        return booleanField(context_.getString(R.string.preferenceNotifications), true);
    }

    public IntPrefField timeBetweenRepetitions()
    {
        return intField(context_.getString(R.string.preferenceTimeBetweenRepetitions), 60);
    }

    public BooleanPrefField voiceAlert()
    {
        return booleanField(context_.getString(R.string.preferenceVoiceAlert), true);
    }

    public static final class AppPreferencesEditor_
            extends EditorHelper<AppPreferencesEditor_>
    {

        private Context context_;

        /**
         * Built from edit(), sharing the parent's preferences and Context.
         */
        AppPreferencesEditor_(SharedPreferences sharedPreferences, Context context)
        {
            super(sharedPreferences);
            context_ = context;
        }

        public IntPrefEditorField<AppPreferencesEditor_> versionCode()
        {
            // Editor fields carry no default; they only write under the resource key.
            return intField(context_.getString(R.string.preferenceVersionCode));
        }

        public StringPrefEditorField<AppPreferencesEditor_> userManager()
        {
            return stringField(context_.getString(R.string.preferenceUserManager));
        }

        public StringPrefEditorField<AppPreferencesEditor_> dataManager()
        {
            return stringField(context_.getString(R.string.preferenceDataManager));
        }

        public BooleanPrefEditorField<AppPreferencesEditor_> notifications()
        {
            return booleanField(context_.getString(R.string.preferenceNotifications));
        }

        public IntPrefEditorField<AppPreferencesEditor_> timeBetweenRepetitions()
        {
            return intField(context_.getString(R.string.preferenceTimeBetweenRepetitions));
        }

        public BooleanPrefEditorField<AppPreferencesEditor_> voiceAlert()
        {
            return booleanField(context_.getString(R.string.preferenceVoiceAlert));
        }
    }
}
