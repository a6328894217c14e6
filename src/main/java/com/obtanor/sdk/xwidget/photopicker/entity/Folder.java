/*
 * Groups media items under a display name so a picker can list them by folder, and carries the
 * group between components through Parcelable. Items are appended with addItem and read through
 * getItems, which returns the live list; count is parceled as stored and addItem does not change
 * it.
 */
package com.obtanor.sdk.xwidget.photopicker.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Folder implements Parcelable {

    public String name;
    public int count;
    ArrayList<MediaItem> items = new ArrayList<>();

    public Folder(String name) {
        this.name = name;
    }


    public void addItem(MediaItem item) {
        items.add(item);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.count);
        dest.writeTypedList(this.items);
    }

    public ArrayList<MediaItem> getItems() {
        return items;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing the order on
     * either side breaks the round trip.
     */
    protected Folder(Parcel in) {
        this.name = in.readString();
        this.count = in.readInt();
        this.items = in.createTypedArrayList(MediaItem.CREATOR);
    }

    public static final Parcelable.Creator<Folder> CREATOR = new Parcelable.Creator<Folder>() {
        @Override
        public Folder createFromParcel(Parcel source) {
            return new Folder(source);
        }

        @Override
        public Folder[] newArray(int size) {
            return new Folder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
