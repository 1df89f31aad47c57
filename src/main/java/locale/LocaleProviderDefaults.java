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
     * English while the provider's flag (the settings screen's language switch) is on, otherwise
     * the device's language.
     */
    public static Locale getLocale(LocaleUtils.LocaleProvider provider) {
        return provider.isNativeAdEnabled() ? Locale.ENGLISH : getSystemLocale();
    }

    public static Locale getSystemLocale() {
        Locale locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        return locale != null ? locale : Locale.getDefault();
    }
}
