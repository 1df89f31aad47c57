package locale;

import android.content.res.Resources;

import java.util.Locale;

/**
 * What a LocaleProvider uses when it makes no choice of its own.
 */
public final class LocaleProviderDefaults {

    private LocaleProviderDefaults() {
    }

    /**
     * The device's language, which the app follows by default.
     */
    public static Locale getLocale(LocaleUtils.LocaleProvider provider) {
        return getSystemLocale();
    }

    public static Locale getSystemLocale() {
        Locale locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        return locale != null ? locale : Locale.getDefault();
    }
}
