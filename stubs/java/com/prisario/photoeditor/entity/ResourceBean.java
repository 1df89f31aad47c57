package com.prisario.photoeditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the photo-editor module's model of the resource server's group list: groups of
 * downloadable items (backgrounds, stickers, materials), each item a URL relative to the server.
 */
public class ResourceBean {
    private final List<GroupBean> groupList;

    public ResourceBean(List<GroupBean> groupList) {
        this.groupList = groupList;
    }

    public List<GroupBean> getGroupList() {
        return groupList;
    }

    public static class GroupBean implements Parcelable {
        private final String group_name;
        private final String preview_bg_url;
        private final String preview_d_bg_url;
        private final int light;
        private final float previewRatio;
        private final List<DataListBean> dataList;

        public GroupBean(String groupName, String previewBgUrl, String previewDBgUrl, int light, float previewRatio, List<DataListBean> dataList) {
            this.group_name = groupName;
            this.preview_bg_url = previewBgUrl;
            this.preview_d_bg_url = previewDBgUrl;
            this.light = light;
            this.previewRatio = previewRatio;
            this.dataList = dataList;
        }

        protected GroupBean(Parcel in) {
            group_name = in.readString();
            preview_bg_url = in.readString();
            preview_d_bg_url = in.readString();
            light = in.readInt();
            previewRatio = in.readFloat();
            dataList = new ArrayList<>();
            int n = in.readInt();
            for (int i = 0; i < n; i++) {
                dataList.add(new DataListBean(in.readString()));
            }
        }

        public String getGroup_name() {
            return group_name;
        }

        public String getPreview_bg_url() {
            return preview_bg_url;
        }

        public String getPreview_d_bg_url() {
            return preview_d_bg_url;
        }

        public int getLight() {
            return light;
        }

        public float getPreviewRatio() {
            return previewRatio;
        }

        public List<DataListBean> getDataList() {
            return dataList;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(group_name);
            dest.writeString(preview_bg_url);
            dest.writeString(preview_d_bg_url);
            dest.writeInt(light);
            dest.writeFloat(previewRatio);
            dest.writeInt(dataList == null ? 0 : dataList.size());
            if (dataList != null) {
                for (DataListBean item : dataList) {
                    dest.writeString(item.getUrl());
                }
            }
        }

        public static final Creator<GroupBean> CREATOR = new Creator<GroupBean>() {
            @Override
            public GroupBean createFromParcel(Parcel in) {
                return new GroupBean(in);
            }

            @Override
            public GroupBean[] newArray(int size) {
                return new GroupBean[size];
            }
        };

        public static class DataListBean {
            private final String url;

            public DataListBean(String url) {
                this.url = url;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
