/*
 * Lets an activity pick a device contact and delivers it as a Contact to a registered listener.
 * startContactPick checks the contacts-read permission, registers a one-shot result listener on
 * the activity and launches the system picker. onResult then loads the photo (optionally resized),
 * name, phone, e-mail and postal address through separate content queries. Thumbnail settings and
 * the listener are held as singleton state, so they apply to every later pick until changed.
 */
package fr.quavero.api.contact;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import fr.quavero.api.QuaveroAPI;
import fr.quavero.api.activities.QuaveroActivity;
import fr.quavero.api.activities.QuaveroActivity.OnActivityResultListener;
import fr.quavero.api.app.QuaveroApplication;
import fr.quavero.api.photo.ImagePicker;

import java.io.InputStream;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.EBean.Scope;

@EBean(scope = Scope.Singleton)
public class ContactPicker {
	/**
	 * Request code shared by the launched intent and the result filter; results carrying any other
	 * code are ignored here.
	 */
	public final static int REQUEST_CODE_PICK_CONTACT = 10003;
	
	public interface OnContactPickListener {
		void onContactPicked(Contact mContact);
	}
	
	@App QuaveroApplication mApplication;
	
	private boolean						mThumbedResult				= false;
	/**
	 * -1 in either dimension means no size has been set; setThumbedSize only turns thumbing on
	 * when neither value is -1.
	 */
	private int							mThumbedWidth				= -1;
	private int							mThumbedHeight				= -1;
	private OnContactPickListener		mListener;
	
	static {
		QuaveroAPI.validate();
	}
	
	/**
	 * The picker is launched only from inside the Runnable passed to verifyPermission together
	 * with READ_CONTACTS.
	 */
	public void startContactPick(final QuaveroActivity activity) {
		
		// Check and request permissions
		mApplication.verifyPermission(activity, new Runnable() {
			
			@Override
			public void run() {
				
				// Forward result to passed activity
				activity.addOnActivityResultListener(new OnActivityResultListener() {
					@Override
					public void onActivityResult(int requestCode, int resultCode, Intent data) {
						if(requestCode == REQUEST_CODE_PICK_CONTACT) {
							// The listener removes itself on the first matching result, so each
							// call to startContactPick leads to at most one onResult.
							activity.removeOnActivityResultListener(this);
							ContactPicker.this.onResult(resultCode, data);
						}
					}
				});
				
				Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				activity.startActivityForResult(intent, REQUEST_CODE_PICK_CONTACT);
			}
		}, Manifest.permission.READ_CONTACTS);
	}
	
	/**
	 * Does nothing unless resultCode is RESULT_OK. Each lookup has its own try block, so a failed
	 * photo, name, phone, mail or address query leaves that field at its Contact default while the
	 * others still load. If reading the picked URI fails before the Contact is created, the
	 * listener receives null.
	 */
	public void onResult(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			Contact oResult = null;
			Cursor cursor = null;
			
			try {
				Uri singleUri = data.getData();

				// The last path segment of the picked URI is the contact id: used as a string for
				// the data queries and parsed to a long for the photo URI.
				String mId = singleUri.getLastPathSegment();
				long contactId = 0;
				
				try {
					// A non-numeric segment leaves contactId at 0, so the photo lookup targets id
					// 0 while the text queries still use mId.
					contactId = Long.parseLong(mId);
				} catch (Exception e) {}
				
				oResult = new Contact();
				
				// Get thumb
				InputStream input = null;
				try {
					Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
					input = ContactsContract.Contacts.openContactPhotoInputStream(mApplication.getContentResolver(), uri);

					if (input != null) {
						Bitmap oReturnObject = BitmapFactory.decodeStream(input, null, null);
						
						// With thumbing on, the decoded bitmap is resized to mThumbedWidth by
						// mThumbedHeight before saving; photoPath stays null when the contact has
						// no photo stream.
						if(isThumbedResult()) {
							Bitmap oResizedSuppINTImage =  ImagePicker.getThumbedBitmap(oReturnObject, mThumbedWidth, mThumbedHeight);
							
							oResult.photoPath = ImagePicker.saveBitmap(mApplication, oResizedSuppINTImage, null);
						} else {
							oResult.photoPath = ImagePicker.saveBitmap(mApplication, oReturnObject, null);
						}
					}
				} catch (Exception e) {
					System.out.println(e);
				} finally {
					try {
						if (input != null) {
							input.close();
						}
					} catch (Exception e) {}
				}

				// Fill contact's informations
				// Last name & first name
				try {
					cursor = mApplication.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?", new String[] { mId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE }, null);
					// On an empty result, moveToFirst leaves no current row, so the following
					// getString throws and the empty catch keeps the field's default empty string.
					cursor.moveToFirst();
					
					oResult.lastName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
					oResult.firstName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
				} catch (Exception e) {}
				
				// Phone
				try {
					// One cursor variable is reused across the lookups, so each block closes the
					// previous cursor before querying again and the outer finally closes the last
					// one.
					if(cursor != null) cursor.close();
					cursor = mApplication.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{ mId }, null);
					cursor.moveToFirst();
					
					// Only the first row is read, so a contact with several numbers yields just
					// one of them; the same holds for mail and address below.
					oResult.phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				} catch (Exception e) {}
				
				// Mail
				try {
					if(cursor != null) cursor.close();
					cursor = mApplication.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[]{ mId }, null);
					cursor.moveToFirst();
					
					oResult.mail = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
				} catch (Exception e) {}
				
				// Address
				try {
					if(cursor != null) cursor.close();
					cursor = mApplication.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
							ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + " = ?",
							new String[] { mId, StructuredPostal.CONTENT_ITEM_TYPE },
							null);
					cursor.moveToFirst();
					
					oResult.street = cursor.getString(cursor.getColumnIndex(StructuredPostal.STREET));
					oResult.postalCode = cursor.getString(cursor.getColumnIndex(StructuredPostal.POSTCODE));
					oResult.city = cursor.getString(cursor.getColumnIndex(StructuredPostal.CITY));
					oResult.country = cursor.getString(cursor.getColumnIndex(StructuredPostal.COUNTRY));
				} catch (Exception e) {}
			} catch (Exception e) {} finally {
				if(cursor != null) cursor.close();
			}
			// Reached even when every lookup failed, so the listener may get a Contact holding
			// only defaults.
			if(mListener != null) {
				mListener.onContactPicked(oResult);
			}
		}
	}
	
	public ContactPicker setThumbedResult(boolean isThumbedResult) {
		mThumbedResult = isThumbedResult;
		
		return this;
	}
	public boolean isThumbedResult() {
		return mThumbedResult;
	}
	public int getThumbedWidth() {
		return mThumbedWidth;
	}
	public int getThumbedHeight() {
		return mThumbedHeight;
	}
	/**
	 * Example: setThumbedSize(120, 80) stores both sizes and enables thumbing; setThumbedSize(-1,
	 * 80) stores the sizes but leaves mThumbedResult as it was.
	 */
	public ContactPicker setThumbedSize(int thumbedWidth, int thumbedHeight) {
		mThumbedWidth = thumbedWidth;
		mThumbedHeight = thumbedHeight;
		
		if(mThumbedWidth != -1 && mThumbedHeight != -1) {
			mThumbedResult = true;
		}
		
		return this;
	}
	
	public ContactPicker setOnContactPickListener(OnContactPickListener mListener) {
		this.mListener = mListener;
		return this;
	}
	
	/**
	 * Result holder: text fields default to empty strings and photoPath to null, which is what the
	 * listener sees for any value that couldn't be read.
	 */
	public static class Contact {
		public String photoPath = null;
		public String lastName = "";
		public String firstName = "";
		public String phone = "";
		public String mail = "";
		public String street = "";
		public String postalCode = "";
		public String city = "";
		public String country = "";
	}
}
