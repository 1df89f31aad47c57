/*
 * Checks LocaleUtils against providers built by choosing, which return a fixed locale and report
 * native ads off. One test shows the chosen locale wins in a wrapped context, in an incoming
 * configuration and in the application's resources, and that apply picks up a newly set provider.
 * The other shows that a null provider or a null locale falls back to the system locale. The
 * static provider is cleared after each test so no locale carries over.
 */
package locale;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The chosen locale reaches the application's configuration and the contexts activities use.
 */
@RunWith(RobolectricTestRunner.class)
public class LocaleUtilsTest {

    /**
     * The locale is captured as given; passing null exercises the system fallback.
     */
    private static LocaleUtils.LocaleProvider choosing(final Locale locale) {
        return new LocaleUtils.LocaleProvider() {
            @Override
            public boolean isNativeAdEnabled() {
                return false;
            }

            @Override
            public Locale getLocale() {
                return locale;
            }
        };
    }

    @After
    public void tearDown() {
        LocaleUtils.setProvider(null);
    }

    @Test
    public void appliesTheChosenLocale() {
        Application app = RuntimeEnvironment.getApplication();
        LocaleUtils.setProvider(choosing(Locale.FRENCH));
        assertEquals(Locale.FRENCH, LocaleUtils.getLocale());

        Context wrapped = LocaleUtils.wrap(app);
        assertEquals(Locale.FRENCH, wrapped.getResources().getConfiguration().getLocales().get(0));

        Configuration incoming = new Configuration(app.getResources().getConfiguration());
        incoming.setLocale(Locale.US);
        // The incoming configuration asks for US; updateLocale overwrites it with the chosen
        // French and also updates the application's resources.
        LocaleUtils.updateLocale(app, incoming);
        assertEquals(Locale.FRENCH, incoming.getLocales().get(0));
        assertEquals(Locale.FRENCH, app.getResources().getConfiguration().getLocales().get(0));

        LocaleUtils.setProvider(choosing(Locale.GERMAN));
        // apply is what pushes the new provider's German into the application's configuration.
        LocaleUtils.apply(app);
        assertEquals(Locale.GERMAN, app.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void followsTheSystemWhenNothingIsChosen() {
        LocaleUtils.setProvider(null);
        assertEquals(LocaleProviderDefaults.getSystemLocale(), LocaleUtils.getLocale());
        LocaleUtils.setProvider(choosing(null));
        assertEquals(LocaleProviderDefaults.getSystemLocale(), LocaleUtils.getLocale());
    }
}
