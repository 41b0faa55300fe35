/*
 * Robolectric test of the contact picker, run against a fake contacts provider registered under
 * the contacts authority. The picker gets an OK result whose data is the URI of contact 42. It
 * then reads the name, phone number and e-mail address from the provider and passes the filled
 * contact to its listener, which the test inspects.
 */
package fr.quavero.api.contact;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import fr.quavero.api.app.QuaveroApplication_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Contact picker: the picked contact's name, phone and mail from the contacts provider. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuaveroApplication_.class)
public class ContactPickerTest {

    /** The device's contacts, holding one contact (id 42). */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Only queries whose first selection argument is "42" get an answer; any other query
            // gets null.
            if (args == null || !"42".equals(args[0]))
                return null;
            // Phone and e-mail are matched by content URI. Any other URI is answered only when the
            // second selection argument is the structured-name MIME type.
            if (uri.equals(CommonDataKinds.Phone.CONTENT_URI))
                return row(CommonDataKinds.Phone.NUMBER, "0102030405");
            if (uri.equals(CommonDataKinds.Email.CONTENT_URI))
                return row(CommonDataKinds.Email.DATA, "ann@example.com");
            if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(args[1]))
                return row(CommonDataKinds.StructuredName.FAMILY_NAME, "Martin", CommonDataKinds.StructuredName.GIVEN_NAME, "Ann");
            return null;
        }

        /**
         * Turns alternating column/value arguments into a one-row cursor. For example,
         * ("a","1","b","2") gives the columns a and b and the single row 1, 2.
         */
        private static Cursor row(String... columnsAndValues) {
            // The column count is half the arguments, rounded down, so an odd trailing name would
            // be dropped.
            String[] columns = new String[columnsAndValues.length / 2];
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                columns[i] = columnsAndValues[2 * i];
                values[i] = columnsAndValues[2 * i + 1];
            }
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(values);
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void pickedContactIsReadFromTheProvider() {
        // Registering under ContactsContract.AUTHORITY sends the picker's content resolver queries
        // to this provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        final ContactPicker.Contact[] picked = new ContactPicker.Contact[1];
        ContactPicker picker = ContactPicker_.getInstance_(RuntimeEnvironment.getApplication())
                .setOnContactPickListener(contact -> picked[0] = contact);

        // RESULT_OK with a contact URI ending in 42 is the result of a completed pick.
        picker.onResult(Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "42")));

        assertEquals("Ann", picked[0].firstName);
        assertEquals("Martin", picked[0].lastName);
        assertEquals("0102030405", picked[0].phone);
        assertEquals("ann@example.com", picked[0].mail);
        // The provider returns no address row, and the city comes out as an empty string.
        assertEquals("", picked[0].city);
    }
}
