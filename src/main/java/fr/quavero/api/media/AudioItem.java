/*
 * Describes one audio track for the player service: its source URL, title, artist and album, a
 * cover as a resource id or URL, a notification icon and tap intent, and whether a seek bar is
 * shown. Setters return the item, so calls can be chained. Items move between components as a
 * Parcel and can also be Java-serialized, in which case the notification intent is dropped. The
 * URL alone decides equality.
 */
package fr.quavero.api.media;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

public class AudioItem implements Parcelable, Serializable {

	/**
	 * Changing this value makes previously serialized items unreadable.
	 */
	private static final long serialVersionUID = 3958711530705604867L;
	
	// Source du son (nécessaire pour une recherche)
	private String mUrl;	
	// Infos du média
	private String mTitle;
	private String mArtist;
	private String mAlbum;
	
	// Pochette
	private int mDefaultCover = -1;
	private String mCoverUrl = null;
	
	// Icone de notification
	private int mNotificationSmallIcon = -1;
	/**
	 * Transient, so Java serialization drops it, though it is kept when the item is parcelled.
	 */
	private transient Intent mNotificationIntent = null;
	
	// Barre de seek affiché
	private boolean mIsSeekable = true;

	/**
	 * Android uses this to rebuild items from a Parcel through the protected constructor.
	 */
	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		public AudioItem createFromParcel(Parcel in) {
			return new AudioItem(in);
		}
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};

	public AudioItem() {
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; a field added to one method
	 * must be added at the same position in the other.
	 */
	protected AudioItem(Parcel in) {
		mUrl = in.readString();
		
		mTitle = in.readString();
		mArtist = in.readString();
		mAlbum = in.readString();
		
		mDefaultCover = in.readInt();
		mCoverUrl = in.readString();
		
		mNotificationSmallIcon = in.readInt();
		mNotificationIntent = in.readParcelable(Intent.class.getClassLoader());
		
		// The flag travels as an int: 1 for true, 0 for false.
		mIsSeekable = in.readInt() != 0;
	}

	public String getTitle() {
		return mTitle;
	}
	
	public AudioItem setTitle(String title) {
		mTitle = title;
		return this;
	}
	
	public String getArtist() {
		return mArtist;
	}
	
	public AudioItem setArtist(String artist) {
		mArtist = artist;
		return this;
	}
	
	public String getAlbum() {
		return mAlbum;
	}
	
	public AudioItem setAlbum(String album) {
		mAlbum = album;
		return this;
	}
	
	public String getUrl() {
		return mUrl;
	}
	
	public AudioItem setUrl(String url) {
		mUrl = url;
		return this;
	}
	
	public int getDefaultCover() {
		return mDefaultCover;
	}

	public AudioItem setDefaultCover(int coverResId) {
		mDefaultCover = coverResId;
		return this;
	}
	
	public String getCoverUrl() {
		return mCoverUrl;
	}

	public AudioItem setCoverUrl(String coverUrl) {
		mCoverUrl = coverUrl;
		return this;
	}
	
	public int getNotificationSmallIcon() {
		return mNotificationSmallIcon;
	}
	
	public AudioItem setNotificationSmallIcon(int smallIconResId) {
		mNotificationSmallIcon = smallIconResId;
		return this;
	}
	
	public Intent getNotificationIntent() {
		return mNotificationIntent;
	}
	
	public AudioItem setNotificationIntent(Intent intent) {
		mNotificationIntent = intent;
		return this;
	}
	
	public boolean isSeekable() {
		return mIsSeekable;
	}
	
	public AudioItem setSeekable(boolean seekable) {
		mIsSeekable = seekable;
		return this;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {		
		out.writeString(mUrl);
		
		out.writeString(mTitle);
		out.writeString(mArtist);
		out.writeString(mAlbum);
		
		out.writeInt(mDefaultCover);
		out.writeString(mCoverUrl);

		out.writeInt(mNotificationSmallIcon);
		// writeParcelable accepts a null intent, and readParcelable gives it back as null.
		out.writeParcelable(mNotificationIntent, flags);
		
		out.writeInt(mIsSeekable ? 1 : 0);
	}
	
	@Override
	public boolean equals(Object o) {
		// Items with equal URLs are equal whatever their titles, and two items without a URL are
		// also equal.
		if (o != null && o instanceof AudioItem) {
			return TextUtils.equals(((AudioItem)o).getUrl(), getUrl());
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Matches equals by hashing the URL only, with 0 when the URL is null.
		return mUrl == null ? 0 : mUrl.hashCode();
	}
}
