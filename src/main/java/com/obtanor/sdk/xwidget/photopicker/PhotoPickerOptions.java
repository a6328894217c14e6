/*
 * Holds the picker's settings: which media to offer, whether to show a camera entry, how many
 * items and how large a file may be picked, video duration bounds, and the items already picked. A
 * caller fills it through the Builder. It travels to the picker screen as a Parcelable, written
 * field by field in writeToParcel and read back in the same order by readFromParcel through
 * CREATOR.
 */
package com.obtanor.sdk.xwidget.photopicker;

import android.os.Parcel;
import android.os.Parcelable;

import com.obtanor.sdk.xwidget.photopicker.entity.MediaItem;

import java.util.ArrayList;

/**
 * What PhotoPickerActivity offers and how much may be picked. Made with a Builder.
 */
public class PhotoPickerOptions implements Parcelable {

    /** 1: images, 3: videos (the media store's media types), anything else: both. */
    int mediaType;
    /**
     * With showVideo below, this decides which of the two media kinds are listed, separately from
     * mediaType.
     */
    boolean showImage = true;
    boolean showVideo = true;
    /**
     * Off unless the Builder turns it on.
     */
    boolean showCamera;
    boolean multiSelect = true;
    /** Whether images and videos may be picked together. */
    boolean mixedSelection;
    /**
     * Defaults to 9 items; whether multiSelect being false also limits picking to one is not
     * decided here.
     */
    int maxSelectCount = 9;
    /** Largest file that may be picked, in bytes; 0 for no limit. */
    long maxFileSize;
    boolean videoDurationLimited;
    int minVideoDuration;
    int maxVideoDuration;
    /** Picked before the picker opens; shown as picked. */
    ArrayList<MediaItem> selected = new ArrayList<>();

    /**
     * Package-private, so callers outside the package get an instance only through the Builder or
     * CREATOR.
     */
    PhotoPickerOptions() {
    }

    public int getMaxSelectCount() {
        return maxSelectCount;
    }

    /**
     * Every setter writes straight into one options object and returns the Builder, so calls can
     * be chained.
     */
    public static class Builder {
        private final PhotoPickerOptions options = new PhotoPickerOptions();

        public Builder setMediaType(int mediaType) {
            options.mediaType = mediaType;
            return this;
        }

        public Builder setShowImage(boolean showImage) {
            options.showImage = showImage;
            return this;
        }

        public Builder setShowVideo(boolean showVideo) {
            options.showVideo = showVideo;
            return this;
        }

        public Builder setShowCamera(boolean showCamera) {
            options.showCamera = showCamera;
            return this;
        }

        public Builder setMultiSelect(boolean multiSelect) {
            options.multiSelect = multiSelect;
            return this;
        }

        public Builder enableMixedSelection() {
            options.mixedSelection = true;
            return this;
        }

        public Builder setMaxCount(int maxCount) {
            options.maxSelectCount = maxCount;
            return this;
        }

        public Builder setMaxFileSize(long maxFileSize) {
            options.maxFileSize = maxFileSize;
            return this;
        }

        public Builder setVideoDurationLimited(boolean limited) {
            options.videoDurationLimited = limited;
            return this;
        }

        public Builder setMinVideoDuration(int minVideoDuration) {
            options.minVideoDuration = minVideoDuration;
            return this;
        }

        public Builder setMaxVideoDuration(int maxVideoDuration) {
            options.maxVideoDuration = maxVideoDuration;
            return this;
        }

        /**
         * Stores the given list object itself, so changes the caller makes to that list later show
         * up in the options.
         */
        public Builder setSelected(ArrayList<MediaItem> selected) {
            options.selected = selected;
            return this;
        }

        /**
         * Returns the object the setters have been writing to, not a copy, so a setter called
         * after build still changes the built options.
         */
        public PhotoPickerOptions build() {
            return options;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the wire format: readFromParcel must read the same types in the
        // same order, so a new field has to be added at the same place in both methods. Booleans
        // go out as the ints 1 and 0.
        dest.writeInt(mediaType);
        dest.writeInt(showImage ? 1 : 0);
        dest.writeInt(showVideo ? 1 : 0);
        dest.writeInt(showCamera ? 1 : 0);
        dest.writeInt(multiSelect ? 1 : 0);
        dest.writeInt(mixedSelection ? 1 : 0);
        dest.writeInt(maxSelectCount);
        dest.writeLong(maxFileSize);
        dest.writeInt(videoDurationLimited ? 1 : 0);
        dest.writeInt(minVideoDuration);
        dest.writeInt(maxVideoDuration);
        // A null list is written as -1 and read back as null by createTypedArrayList, so selected
        // may be null after a round trip.
        dest.writeTypedList(selected);
    }

    private void readFromParcel(Parcel in) {
        mediaType = in.readInt();
        // Only exactly 1 reads back as true, which matches the 1/0 written above.
        showImage = in.readInt() == 1;
        showVideo = in.readInt() == 1;
        showCamera = in.readInt() == 1;
        multiSelect = in.readInt() == 1;
        mixedSelection = in.readInt() == 1;
        maxSelectCount = in.readInt();
        maxFileSize = in.readLong();
        videoDurationLimited = in.readInt() == 1;
        minVideoDuration = in.readInt();
        maxVideoDuration = in.readInt();
        selected = in.createTypedArrayList(MediaItem.CREATOR);
    }

    public static final Creator<PhotoPickerOptions> CREATOR = new Creator<PhotoPickerOptions>() {
        @Override
        public PhotoPickerOptions createFromParcel(Parcel source) {
            PhotoPickerOptions options = new PhotoPickerOptions();
            options.readFromParcel(source);
            return options;
        }

        @Override
        public PhotoPickerOptions[] newArray(int size) {
            return new PhotoPickerOptions[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }
}
