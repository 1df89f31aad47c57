package com.prisario.photoeditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stands in for the photo-editor module's frame model: a frame's name and the URL of its picture
 * on the resource server. Frame is passed between screens as an extra.
 */
public class FrameBean {

    public static class Frame implements Parcelable {
        private final String name;
        private final String url;

        public Frame(String name, String url) {
            this.name = name;
            this.url = url;
        }

        protected Frame(Parcel in) {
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

        public static final Creator<Frame> CREATOR = new Creator<Frame>() {
            @Override
            public Frame createFromParcel(Parcel in) {
                return new Frame(in);
            }

            @Override
            public Frame[] newArray(int size) {
                return new Frame[size];
            }
        };
    }
}
