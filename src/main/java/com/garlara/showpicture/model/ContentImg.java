/*
 * Carries two URL strings between activities through a Parcel. writeToParcel writes imgUrl and
 * then thumbUrl, and the Parcel constructor reads them back in that order. CREATOR is what Android
 * uses to rebuild single instances and arrays.
 */
package com.garlara.showpicture.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture for SimpleShowPictureActivity: the big image and its thumbnail.
 */
public class ContentImg implements Parcelable {
    public String imgUrl;
    public String thumbUrl;

    public ContentImg() {
    }

    protected ContentImg(Parcel in) {
        // The read order must match the order in which writeToParcel writes.
        imgUrl = in.readString();
        thumbUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imgUrl);
        dest.writeString(thumbUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ContentImg> CREATOR = new Creator<ContentImg>() {
        @Override
        public ContentImg createFromParcel(Parcel in) {
            return new ContentImg(in);
        }

        @Override
        public ContentImg[] newArray(int size) {
            return new ContentImg[size];
        }
    };
}
