/*
 * Holds a radio stream title together with the artist and title set from it, and can travel as a
 * Parcelable or through Java serialization; a parcel carries the three strings in one fixed order.
 */
package fr.quavero.api.media;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Metadata read from a radio stream (ICY "StreamTitle"): the raw stream title, split by
 * RadioMetadataAsyncTask into artist and title. A stream title carries no album.
 */
public class RadioMetadata implements Parcelable, Serializable {

    /**
     * Serialization checks this id, so changing it makes previously serialized instances
     * unreadable.
     */
    private static final long serialVersionUID = 6301844286235187931L;

    public static final Parcelable.Creator<RadioMetadata> CREATOR = new Parcelable.Creator<RadioMetadata>() {

        @Override
        public RadioMetadata createFromParcel(Parcel in) {
            return new RadioMetadata(in);
        }

        @Override
        public RadioMetadata[] newArray(int size) {
            return new RadioMetadata[size];
        }
    };

    private String mStreamTitle;

    private String mArtist;

    private String mTitle;

    /**
     * Artist and title stay null until their setters are called.
     */
    public RadioMetadata(String streamTitle) {
        mStreamTitle = streamTitle;
    }

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    protected RadioMetadata(Parcel in) {
        mStreamTitle = in.readString();
        mArtist = in.readString();
        mTitle = in.readString();
    }

    public String getStreamTitle() {
        return mStreamTitle;
    }

    public String getArtist() {
        return mArtist;
    }

    public void setArtist(String artist) {
        mArtist = artist;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getAlbum() {
        // Always null; no album is kept.
        return null;
    }

    @Override
    public int describeContents() {
        // 0: the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Order must match the Parcel constructor; a null string is written and read back as null.
        out.writeString(mStreamTitle);
        out.writeString(mArtist);
        out.writeString(mTitle);
    }
}
