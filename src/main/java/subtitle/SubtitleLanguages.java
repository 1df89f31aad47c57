package subtitle;

import com.lb.country.Language;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The languages a subtitle search starts with: the device's language.
 */
public final class SubtitleLanguages {

    private SubtitleLanguages() {
    }

    public static List<Language> getSelected() {
        List<Language> list = new ArrayList<>();
        list.add(Language.of(Locale.getDefault()));
        return list;
    }
}
