/*
 * Describes one picked image or video: its path, name, extension, size, timestamps, duration, MIME
 * type and two content URIs, an origin one and a cropped one. Items are built either from a
 * content URI, with the path resolved through MediaPathUtils, or from query columns with a path,
 * with the URI resolved through UriUtils. Both constructors read the shared
 * PhotoPicker.appContext, which must be set first. Identity for equals and hashCode rests on the
 * two URIs alone, and the Parcel constructor mirrors writeToParcel field by field.
 */
package com.obtanor.sdk.xwidget.photopicker.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.obtanor.sdk.xwidget.photopicker.util.MediaPathUtils;
import com.obtanor.sdk.xwidget.photopicker.util.PhotoPicker;
import com.obtanor.sdk.xwidget.photopicker.util.UriUtils;

public class MediaItem implements Parcelable {
    //Media Type
    private int type;
    public String path;
    public String displayName;
    public String extension;
    public long size;
    public long dateModified;
    public int duration;
    public String mimeType;

    private Uri uriCropped;
    private Uri uriOrigin;

    /**
     * Picks the video or image path lookup by type. If the lookup throws, the path falls back to
     * the URI's own path component, so a failed lookup still yields a path.
     */
    public MediaItem(int type, Uri uri) {
        this.type = type;
        this.uriOrigin = uri;
        try {
                path = type == MediaItem.TYPE_VIDEO ? MediaPathUtils.getVideoPath(PhotoPicker.appContext.getContentResolver(), uri) : MediaPathUtils.getImagePath(PhotoPicker.appContext.getContentResolver(), uri);
        } catch (Exception e) {
            path = uri.getPath();
        }
    }

    public int getType() {
        return type;
    }

    public Uri getUriOrigin() {
        return uriOrigin;
    }

    public boolean isVideo() {
        return type == TYPE_VIDEO;
    }

    /**
     * Two items are equal when both their cropped and origin URIs match, with null matching only
     * null. Path, name and the other fields are ignored, so two items with the same URIs count as
     * equal even if their metadata differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (MediaItem.class != obj.getClass())
            return false;
        MediaItem other = (MediaItem) obj;
        if (uriCropped == null) {
            if (other.uriCropped != null)
                return false;
        } else if (!uriCropped.equals(other.uriCropped))
            return false;
        if (uriOrigin == null) {
            if (other.uriOrigin != null)
                return false;
        } else if (!uriOrigin.equals(other.uriOrigin))
            return false;
        return true;
    }

    /**
     * Combines the same two URIs as equals, so equal items hash alike. For example, with both URIs
     * null the result is 31 * (31 * 1 + 0) + 0 = 961.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((uriCropped == null) ? 0 : uriCropped.hashCode());
        result = prime * result + ((uriOrigin == null) ? 0 : uriOrigin.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "MediaItem [type=" + type + ", uriCropped=" + uriCropped + ", uriOrigin=" + uriOrigin + "]";
    }

    /******************* implements Parcelable ******************************/
    public static final int TYPE_VIDEO = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.path);
        dest.writeString(this.displayName);
        dest.writeString(this.extension);
        dest.writeLong(this.size);
        dest.writeLong(this.dateModified);
        dest.writeInt(this.duration);
        dest.writeString(this.mimeType);

        // A missing URI is written as a null string, so the reader still consumes one string slot
        // per URI and stays aligned.
        if (uriCropped == null) {
            dest.writeString(null);
        } else {
            dest.writeString(uriCropped.toString());
        }
        if (uriOrigin == null) {
            dest.writeString(null);
        } else {
            dest.writeString(uriOrigin.toString());
        }
    }


    public MediaItem(String path, String displayName, long size, int type, long dateModified, int duration, String mimeType) {
        this.path = path;
        this.displayName = displayName;
        // displayName must be non-null; the extension keeps the dot, e.g. "a.b.jpg" gives ".jpg",
        // and a name with no '.' has the empty extension.
        int dot = displayName.lastIndexOf(".");
        this.extension = dot < 0 ? "" : displayName.substring(dot);
        this.size = size;
        this.type = type;
        this.dateModified = dateModified;
        this.duration = duration;
        this.mimeType = mimeType;
        // Only a non-empty path gets an origin URI; otherwise uriOrigin stays null.
        if (!TextUtils.isEmpty(path)) {
            this.uriOrigin = UriUtils.getUri(PhotoPicker.appContext, path);
        }
    }

    /**
     * Reads in the same order writeToParcel writes. A null or empty URI string leaves the matching
     * URI field null.
     */
    public MediaItem(Parcel in) {
        this.type = in.readInt();
        this.path = in.readString();
        this.displayName = in.readString();
        this.extension = in.readString();
        this.size = in.readLong();
        this.dateModified = in.readLong();
        this.duration = in.readInt();
        this.mimeType = in.readString();

        String uriCroppedStr = in.readString();
        if (!TextUtils.isEmpty(uriCroppedStr)) {
            uriCropped = Uri.parse(uriCroppedStr);
        }
        String uriOriginStr = in.readString();
        if (!TextUtils.isEmpty(uriOriginStr)) {
            uriOrigin = Uri.parse(uriOriginStr);
        }
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel source) {
            return new MediaItem(source);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
