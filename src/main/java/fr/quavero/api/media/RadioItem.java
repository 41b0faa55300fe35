/*
 * Describes a live radio stream as an audio item that cannot be seeked and can carry the latest
 * stream metadata. Once setMetadatas gives it a RadioMetadata, the title, artist and album getters
 * read from it, and getCoverUrl builds a cover address from its stream title. Without metadata,
 * every getter falls back to the base item. The fields are written to and read from a Parcel in
 * one fixed order.
 */
package fr.quavero.api.media;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.net.URLEncoder;

public class RadioItem extends AudioItem implements Parcelable, Serializable {

    /**
     * Starting value of mMetadatasPollingFrequency; setMetadatasPollingFrequency stores any value
     * it is given, with no range check.
     */
    public static final int DEFAULT_METADATA_POLLING_FREQUENCY = 5000;

    private static final long serialVersionUID = -2332479275878499391L;

    public static final Parcelable.Creator<RadioItem> CREATOR = new Parcelable.Creator<RadioItem>() {

        @Override
        public RadioItem createFromParcel(Parcel in) {
            return new RadioItem(in);
        }

        @Override
        public RadioItem[] newArray(int size) {
            return new RadioItem[size];
        }
    };

    private String mCoverFormatUrl;

    private boolean mSupportMetadatas = true;

    private long mMetadatasPollingFrequency = DEFAULT_METADATA_POLLING_FREQUENCY;

    private RadioMetadata mMetadata;

    public RadioItem() {
        setSeekable(false);
    }

    /**
     * Reads the base fields through super first, then the four fields of this class in exactly the
     * order writeToParcel writes them; changing one order without the other misreads every later
     * field.
     */
    protected RadioItem(Parcel in) {
        super(in);
        mCoverFormatUrl = in.readString();
        mSupportMetadatas = in.readInt() != 0;
        mMetadatasPollingFrequency = in.readLong();
        mMetadata = in.readParcelable(RadioMetadata.class.getClassLoader());
    }

    /**
     * While metadata is set, its value is returned even when empty; for a stream title with no
     * dash, parseMetadata leaves the title as the empty string.
     */
    @Override
    public String getTitle() {
        return mMetadata != null ? mMetadata.getTitle() : super.getTitle();
    }

    @Override
    public String getArtist() {
        return mMetadata != null ? mMetadata.getArtist() : super.getArtist();
    }

    @Override
    public String getAlbum() {
        return mMetadata != null ? mMetadata.getAlbum() : super.getAlbum();
    }

    @Override
    public String getCoverUrl() {
        String s;
        // A cover address is built only when both metadata and a non-empty format are present.
        // Example: stream title 'Artist - Song' encodes to 'Artist+-+Song', the plus signs become
        // %20, and 'Artist%20-%20Song' is passed to String.format as the format's first argument.
        if (mMetadata != null && !TextUtils.isEmpty(mCoverFormatUrl)) {
            String fileName;
            try {
                fileName = URLEncoder.encode(mMetadata.getStreamTitle(), "UTF-8").replace("+", "%20");
            } catch (Exception e) {
                fileName = mMetadata.getStreamTitle();
            }
            s = String.format(mCoverFormatUrl, fileName);
        } else {
            s = super.getCoverUrl();
        }
        return s;
    }

    public String getCoverFormatUrl() {
        return mCoverFormatUrl;
    }

    public void setCoverFormatUrl(String coverFormatUrl) {
        this.mCoverFormatUrl = coverFormatUrl;
    }

    public boolean isSupportMetadatas() {
        return mSupportMetadatas;
    }

    public void setSupportMetadatas(boolean supportMetadatas) {
        this.mSupportMetadatas = supportMetadatas;
    }

    public long getMetadatasPollingFrequency() {
        return mMetadatasPollingFrequency;
    }

    public void setMetadatasPollingFrequency(long metadatasPollingFrequency) {
        this.mMetadatasPollingFrequency = metadatasPollingFrequency;
    }

    public void setMetadatas(RadioMetadata metadata) {
        mMetadata = metadata;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(mCoverFormatUrl);
        out.writeInt(mSupportMetadatas ? 1 : 0);
        out.writeLong(mMetadatasPollingFrequency);
        // Metadata goes last, matching the last read in the Parcel constructor.
        out.writeParcelable(mMetadata, flags);
    }
}
