package com.prisario.gallery.module.video.subtitle.download;

/**
 * One subtitle file the service found: its title (file name), language, size in bytes, format
 * (file extension) and where to download it.
 */
public class SubtitleInfo {
    private final String id;
    private final String title;
    private final String language;
    private final long size;
    private final String format;
    private final String downloadLink;

    public SubtitleInfo(String id, String title, String language, long size, String format, String downloadLink) {
        this.id = id;
        this.title = title;
        this.language = language;
        this.size = size;
        this.format = format;
        this.downloadLink = downloadLink;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLanguage() {
        return language;
    }

    public long getSize() {
        return size;
    }

    public String getFormat() {
        return format;
    }

    public String getDownloadLink() {
        return downloadLink;
    }
}
