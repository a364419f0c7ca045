package com.brivovio.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A photo's caption, filled by Gson from the photo's "caption" object. Parcelable because Photo
 * writes it into its own Parcel.
 */
public class Caption implements Parcelable {

    @SerializedName("text")
    private String text;

    public Caption() {
    }

    public String getText() {
        return text;
    }

    protected Caption(Parcel in) {
        text = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
    }

    public static final Parcelable.Creator<Caption> CREATOR = new Parcelable.Creator<Caption>() {
        @Override
        public Caption createFromParcel(Parcel in) {
            return new Caption(in);
        }

        @Override
        public Caption[] newArray(int size) {
            return new Caption[size];
        }
    };
}
