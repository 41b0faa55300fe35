package fr.quavero.api.activities;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * Stored in the activity's own default preferences, so each activity keeps its own flag.
 */
@SharedPref(SharedPref.Scope.ACTIVITY_DEFAULT)
interface QuaveroNavigationActivityPreferences {

    /**
     * Mesure la première ouverture du drawer, pour le présenter à l'utilisateur
     */
    boolean userLearnedDrawer();
}
