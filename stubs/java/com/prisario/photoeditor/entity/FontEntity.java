package com.prisario.photoeditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stands in for the photo-editor module's font record: a font's name and the URL of its file on
 * the resource server. Passed between screens as an extra.
 */
public class FontEntity implements Parcelable {
    private final String name;
    private final String url;

    public FontEntity(String name, String url) {
        this.name = name;
        this.url = url;
    }

    protected FontEntity(Parcel in) {
        name = in.readString();
        url = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
    }

    public static final Creator<FontEntity> CREATOR = new Creator<FontEntity>() {
        @Override
        public FontEntity createFromParcel(Parcel in) {
            return new FontEntity(in);
        }

        @Override
        public FontEntity[] newArray(int size) {
            return new FontEntity[size];
        }
    };
}
