/*
 * Supplies the locale utilities with a provider whose native-ad switch reads the application's
 * stored flag and whose locale comes from the library defaults.
 */
package app.gallery.ui;

import locale.LocaleProviderDefaults;
import locale.LocaleUtils;

import java.util.Locale;

public final class AppLocaleProvider implements LocaleUtils.LocaleProvider {
    @Override
    public final boolean isNativeAdEnabled() {
        return GalleryApplication.isAdmobNativeEnabled();
    }

    @Override
    public Locale getLocale() {
        return LocaleProviderDefaults.getLocale(this);
    }
}
