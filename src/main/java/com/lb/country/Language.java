package com.lb.country;

import java.util.Locale;

/**
 * A language: its ISO 639-2 code (the subtitle service's language id, e.g. "eng") and its name in
 * the user's language.
 */
public class Language {
    private final String code;
    private final String name;

    public Language(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public static Language of(Locale locale) {
        return new Language(locale.getISO3Language(), locale.getDisplayLanguage());
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * Two languages are the same when their codes are.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Language && code.equals(((Language) o).code);
    }

    @Override
    public int hashCode() {
        return code.hashCode();
    }
}
