/*
 * Collects what the privacy-policy screen needs through setters that each return this, so they can
 * be chained. When the screen asks for the page address, it is picked by language.
 */
package policy;

import android.graphics.drawable.Drawable;

/**
 * What the privacy-policy screen shows and how: the page address (a separate one for Chinese),
 * title, background and colours.
 */
public class PolicyConfig {
    /**
     * The default address, returned for every language except a matched "zh", is null if never
     * set.
     */
    private String url;
    private String chineseUrl;
    private Drawable background;
    /**
     * Colour fields stay 0 until set, and 0 as an ARGB value is fully transparent.
     */
    private int primaryColor;
    private int textColor;
    private int secondaryTextColor;
    private int accentColor;
    private String title;

    public PolicyConfig setUrl(String url) {
        this.url = url;
        return this;
    }

    public PolicyConfig setChineseUrl(String chineseUrl) {
        this.chineseUrl = chineseUrl;
        return this;
    }

    public PolicyConfig setBackground(Drawable background) {
        this.background = background;
        return this;
    }

    public PolicyConfig setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
        return this;
    }

    public PolicyConfig setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public PolicyConfig setSecondaryTextColor(int secondaryTextColor) {
        this.secondaryTextColor = secondaryTextColor;
        return this;
    }

    public PolicyConfig setAccentColor(int accentColor) {
        this.accentColor = accentColor;
        return this;
    }

    public PolicyConfig setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * The address for the given language: the Chinese page for "zh" when there is one.
     */
    public String getUrl(String language) {
        // Only the exact code "zh" selects the Chinese page. With both addresses set, "zh" gives
        // chineseUrl, while "zh-CN" or "en" give url. With chineseUrl null, "zh" also falls back
        // to url.
        if ("zh".equals(language) && chineseUrl != null) {
            return chineseUrl;
        }
        return url;
    }

    public Drawable getBackground() {
        return background;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getSecondaryTextColor() {
        return secondaryTextColor;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public String getTitle() {
        return title;
    }
}
