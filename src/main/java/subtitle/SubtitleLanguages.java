package subtitle;

import android.text.TextUtils;

import com.lb.country.Language;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.common.AppSettings;

/**
 * The languages a subtitle search starts with: the ones chosen in the language picker, else the
 * device's language.
 */
public final class SubtitleLanguages {

    private static final String KEY_SELECTED = "key_subtitle_languages";

    private SubtitleLanguages() {
    }

    public static List<Language> getSelected() {
        List<Language> list = new ArrayList<>();
        String codes = AppSettings.getInstance().getString(KEY_SELECTED, null);
        if (!TextUtils.isEmpty(codes)) {
            for (Language language : getAll()) {
                for (String code : codes.split(",")) {
                    if (code.equals(language.getCode())) {
                        list.add(language);
                    }
                }
            }
        }
        if (list.isEmpty()) {
            list.add(Language.of(Locale.getDefault()));
        }
        return list;
    }

    /**
     * Keeps the chosen languages by code; an empty choice goes back to the device's language.
     */
    public static void setSelected(List<Language> languages) {
        List<String> codes = new ArrayList<>();
        for (Language language : languages) {
            codes.add(language.getCode());
        }
        AppSettings.getInstance().putString(KEY_SELECTED, TextUtils.join(",", codes));
    }

    /**
     * Every language the device knows, once per code, sorted by name.
     */
    public static List<Language> getAll() {
        List<Language> list = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (String iso : Locale.getISOLanguages()) {
            Language language;
            try {
                language = Language.of(new Locale(iso));
            } catch (java.util.MissingResourceException e) {
                continue;
            }
            if (!TextUtils.isEmpty(language.getCode()) && seen.add(language.getCode())) {
                list.add(language);
            }
        }
        Collections.sort(list, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        return list;
    }
}
