/*
 * Keeps settings in a SharedPreferences file named after the given context's class, with the app
 * package prefix removed, so each class gets its own file. It holds one boolean key,
 * "userLearnedDrawer", which defaults to false. Reads go through the field that
 * userLearnedDrawer() returns. Writes go through an editor from edit(), which wraps the same
 * SharedPreferences object.
 */
package fr.quavero.api.activities;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class QuaveroNavigationActivityPreferences_
    extends SharedPreferencesHelper {

public QuaveroNavigationActivityPreferences_(Context context) {
// Mode 0 is Context.MODE_PRIVATE. Two contexts of the same class share one file, while contexts of
// different classes each get their own.
super(context.getSharedPreferences(getLocalClassName(context), 0));
}

/**
 * Each call builds a new editor over the same preferences instance.
 */
public QuaveroNavigationActivityPreferencesEditor_ edit() {
return new QuaveroNavigationActivityPreferencesEditor_(getSharedPreferences());
}

/**
 * Strips the app package only when a dot follows it. Package "fr.quavero.app" and class
 * "fr.quavero.app.ui.Main" give "ui.Main"; a class outside the package keeps its full name.
 */
private static String getLocalClassName(Context context) {
String packageName = context.getPackageName();
String className = context.getClass().getName();
int packageLen = packageName.length();
// The length check keeps charAt in range when the class name equals the package name exactly; that
// name is returned unchanged.
if (!className.startsWith(packageName) || className.length() <= packageLen || className.charAt(packageLen) != '.') {
return className;
}
return className.substring(packageLen + 1);
}

public BooleanPrefField userLearnedDrawer() {
// Returns false until a value has been stored under this key.
return booleanField("userLearnedDrawer", false);
}

public static final class QuaveroNavigationActivityPreferencesEditor_
    extends EditorHelper<QuaveroNavigationActivityPreferencesEditor_> {

/**
 * Package-private, so code outside this package gets an editor only through edit().
 */
QuaveroNavigationActivityPreferencesEditor_(SharedPreferences sharedPreferences) {
super(sharedPreferences);
}

public BooleanPrefEditorField<QuaveroNavigationActivityPreferencesEditor_> userLearnedDrawer() {
// The key must match the one the reader uses, or writes land in a different entry.
return booleanField("userLearnedDrawer");
}

}

}
