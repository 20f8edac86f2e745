/*
 * Holds a photo's title and image path and can be written to and rebuilt from a Parcel.
 * writeToParcel writes title then path, and the Parcel constructor reads them in that same order;
 * changing one order without the other swaps the two fields. CREATOR is the entry Android uses to
 * rebuild instances and arrays.
 */
package com.evdarel.Photo;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoItem implements Parcelable {
    public static final Creator<PhotoItem> CREATOR = new Creator<PhotoItem>() {
        @Override
        public PhotoItem createFromParcel(Parcel in) {
            return new PhotoItem(in);
        }

        @Override
        public PhotoItem[] newArray(int size) {
            return new PhotoItem[size];
        }
    };
    private String title;
    private String path;

    public PhotoItem() {
    }

    public PhotoItem(Parcel in) {
        title = in.readString();
        path = in.readString();
    }

    public PhotoItem( String title ,String path) {
        this.title = title;
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return this.path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(path);
    }

}
