/*
 * Declares four stored values, a registration id and version plus a server registration id and
 * version, defaulting to empty text and zero; AndroidAnnotations generates the typed accessor
 * class from it.
 */
package fr.quavero.api.preferences;

import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;
import org.androidannotations.annotations.sharedpreferences.SharedPref.Scope;

/**
 * UNIQUE scope gives one file named after the interface, as the generated constructor shows.
 */
@SharedPref(value=Scope.UNIQUE)
public interface GCMPreferences {
	
	@DefaultString("")
	String registrationId();

	@DefaultInt(0)
	int registrationVersion();
	
	@DefaultString("")
	String serverRegistrationId();
	
	@DefaultInt(0)
	int serverRegistrationVersion();
}
