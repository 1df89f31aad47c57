/*
 * Immutable kind and matched key plus a changeable display keyword, carried between Android
 * components as a Parcelable through the private parcel constructor and CREATOR.
 */
package com.prisario.gallery.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A search key: its kind (0 typed text, 1 month, 2 place, 3 videos, 4 photos, 5 private), the key
 * matched and the keyword shown.
 */
public class SearchKeyEntity implements Parcelable {
    private final int type;
    private final String key;
    private String keyword;

    public SearchKeyEntity(int type, String key) {
        this.type = type;
        this.key = key;
        // The keyword starts as the key itself and only differs after setKeyword, so a key that is
        // never relabelled shows its own text.
        this.keyword = key;
    }

    public int getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them (int type, then key, then
     * keyword); changing one order without the other would swap key and keyword on the way back.
     */
    private SearchKeyEntity(Parcel in) {
        type = in.readInt();
        key = in.readString();
        keyword = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(key);
        dest.writeString(keyword);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SearchKeyEntity> CREATOR = new Creator<SearchKeyEntity>() {
        @Override
        public SearchKeyEntity createFromParcel(Parcel in) {
            return new SearchKeyEntity(in);
        }

        @Override
        public SearchKeyEntity[] newArray(int size) {
            return new SearchKeyEntity[size];
        }
    };
}
