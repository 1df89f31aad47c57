package com.prisario.gallery.module.video.subtitle.download;

import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * One subtitle search: the video it is for, the languages (com.lb.country.Language) and the name
 * searched for, and the user agent the subtitle service knows the app by.
 */
public class SubtitleRequest {
    private ImageEntity entity;
    private List languages = new ArrayList();
    private String fileName;
    private String userAgent;

    public SubtitleRequest setEntity(ImageEntity entity) {
        this.entity = entity;
        return this;
    }

    public SubtitleRequest setLanguages(List languages) {
        this.languages = languages == null ? new ArrayList() : languages;
        return this;
    }

    public SubtitleRequest setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public SubtitleRequest setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public ImageEntity getImageEntity() {
        return entity;
    }

    public List getLanguages() {
        return languages;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUserAgent() {
        return userAgent;
    }
}
