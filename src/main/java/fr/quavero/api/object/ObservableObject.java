package fr.quavero.api.object;

import android.os.Bundle;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import fr.quavero.api.QuaveroAPI;
import fr.quavero.api.app.QuaveroApplication_;
import fr.quavero.api.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class ObservableObject
{
	/**
	 * The key of the object type name (the getClass().getSimpleName())
	 */
	public static final String EXTRA_OBJECT_NAME = "fr.quavero.api.object.EXTRA_OBJECT_NAME";
	/**
	 * The key of the ObservableObject.uuid
	 */
	public static final String EXTRA_OBJECT_UUID = "fr.quavero.api.object.EXTRA_OBJECT_UUID";
	/**
	 * The key of the changed field name
	 */
	public static final String EXTRA_FIELD_NAME = "fr.quavero.api.object.EXTRA_FIELD_NAME";

	/**
	 * Listeners are keyed by this string, not by object identity. Every new instance gets its own
	 * random value.
	 */
	protected String uuid = UUID.randomUUID().toString();

	/**
	 * Runs QuaveroAPI.validate() once, when the class is first loaded, before any instance exists.
	 */
	static
	{
		QuaveroAPI.validate();
	}

	/**
	 * Maps uuid to field name to listeners. The empty field name holds listeners for every field.
	 * The map is static and shared by all instances, so entries stay after an object is dropped.
	 */
	@JsonIgnore
	private static transient HashMap<String, HashMap<String, HashSet<ObjectListener>>> mObjectsListeners = new HashMap<String, HashMap<String, HashSet<ObjectListener>>>();

	/**
	 * Add an ObjectListener to the observable list.<br>
	 * This observable list is based on the ObservableObject.uuid field and is used at
	 * each call of the method notifyChanged(String)<br>
	 * If the fieldName is an empty string, the listener will be called
	 * for each field change
	 * 
	 * @param objectListener
	 */
	public void addObjectListener(ObjectListener objectListener)
	{
		addObjectListener("", objectListener);
	}

	/**
	 * The uuid and field entries are created on first use. Because listeners are kept in a
	 * HashSet, adding the same listener twice for a field registers it once.
	 */
	public void addObjectListener(String fieldName, ObjectListener objectListener)
	{
		if(!mObjectsListeners.containsKey(uuid)) {
			mObjectsListeners.put(uuid, new HashMap<String, HashSet<ObjectListener>>());
		}

		HashSet<ObjectListener> objectListeners = mObjectsListeners.get(uuid).get(fieldName);
		if(objectListeners == null)
		{
			objectListeners = new HashSet<ObjectListener>();
		}
		objectListeners.add(objectListener);
		mObjectsListeners.get(uuid).put(fieldName, objectListeners);
	}

	/**
	 * Removes an object listener for all fields
	 * 
	 * @param objectListener
	 */
	public void removeObjectListener(ObjectListener objectListener)
	{
		// Scans every field set of this uuid. Emptied sets and an emptied uuid entry are removed.
		if(mObjectsListeners.containsKey(uuid))
		{
			Iterator<HashSet<ObjectListener>> iterator = mObjectsListeners.get(uuid).values().iterator();
			while(iterator.hasNext())
			{
				HashSet<ObjectListener> objectListeners = iterator.next();
				if(objectListeners.contains(objectListener))
				{
					objectListeners.remove(objectListener);
				}
				if(objectListeners.isEmpty())
				{
					iterator.remove();
				}
			}
			if(mObjectsListeners.get(uuid).isEmpty())
			{
				mObjectsListeners.remove(uuid);
			}
		}
	}
	
	/**
	 * Notify each object listener that one or more field have changed
	 */
	public void notifyChanged() {
		notifyChanged("");
	}
	
	/**
	 * Notify each object listener that the fieldName changed
	 * @param fieldName
	 */
	public void notifyChanged(String fieldName) {
		notifyChanged(fieldName, new Bundle());
	}

	/**
	 * Notify each local object listener and the application that the @param objectName changed on the field
	 * @param fieldName
	 */
	public void notifyChanged(String objectName, String fieldName) {
		notifyChanged(objectName, fieldName, new Bundle());
	}
	
	/**
	 * Notify each local object listener and the application that one or more field have changed
	 * @param extras Bundle to pass any OnChange information to the application
	 */
	public void notifyChanged(Bundle extras)
	{
		notifyChanged("", extras);
	}
	
	/**
	 * Notify each local object listener and the application that the fieldName changed
	 * @param fieldName
	 * @param extras Bundle to pass any OnChange information to the application
	 */
	public void notifyChanged(String fieldName, Bundle extras)
	{
		// The object name defaults to the runtime simple class name, so each subclass reports its
		// own name.
		notifyChanged(getClass().getSimpleName(), fieldName, extras);
	}
	
	/**
	 * Notify each local object listener and the application that the @param objectName changed on the field
	 * @param fieldName
	 * @param extras Bundle to pass any OnChange information to the application
	 */
	public void notifyChanged(String objectName, String fieldName, Bundle extras)
	{
		// Local listeners run first. Then the uuid is written into the caller's extras, replacing
		// any existing EXTRA_OBJECT_UUID value, and the application is notified last.
		notifyObjectListeners(fieldName);
		extras.putString(EXTRA_OBJECT_UUID, uuid);
		QuaveroApplication_.getInstance().notifyChanged(objectName, fieldName, extras);
	}

	/**
	 * Calls the listeners of fieldName together with the all-field ("") listeners. A listener in
	 * both sets is called once. With an empty fieldName, only the "" listeners are called. Nothing
	 * happens if this uuid has no listeners.
	 */
	private void notifyObjectListeners(String fieldName)
	{
		if(mObjectsListeners.containsKey(uuid))
		{
			HashSet<ObjectListener> objectListeners = mObjectsListeners.get(uuid).get(fieldName);
			if(objectListeners == null)
			{
				objectListeners = new HashSet<ObjectListener>();
			}
			
			if(mObjectsListeners.get(uuid).get("") != null)
			{
				objectListeners.addAll(mObjectsListeners.get(uuid).get(""));
			}

			if(objectListeners != null)
			{
				// The loop runs over a copy, so changes to the set during dispatch do not disturb
				// the iteration.
				List<ObjectListener> lockObjectListeners = new ArrayList<ObjectListener>(objectListeners);
				for(ObjectListener objectListener : lockObjectListeners)
				{
					notifyObjectListener(objectListener, fieldName);
				}
			}
		}
	}
	
	private void notifyObjectListener(final ObjectListener objectListener, final String fieldName) {
		// Each listener call goes into its own Runnable handed to ThreadUtils.uiThread. A
		// ClassCastException thrown by the listener is swallowed there.
		ThreadUtils.uiThread(new Runnable() {
			@Override
			public void run() {
				try
				{
					objectListener.onChanged(ObservableObject.this, fieldName);
				}
				catch(ClassCastException e) {}
			}
		});
	}
	
	public static interface ObjectListener
	{
		public void onChanged(Object object, String fieldName);
	}

}
