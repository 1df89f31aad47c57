package locale;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.LocaleList;

import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The app's language. A LocaleProvider chooses the locale; it is applied to the application's
 * configuration, to each activity's base context, and an activity still showing another locale
 * is recreated when it comes back to the front.
 */
public final class LocaleUtils {

    public interface LocaleProvider {

        boolean isNativeAdEnabled();

        Locale getLocale();
    }

    private static volatile LocaleProvider provider;

    /**
     * The locale each live activity was created with.
     */
    private static final Map<Activity, Locale> activityLocales = new WeakHashMap<>();

    private LocaleUtils() {
    }

    public static void setProvider(LocaleProvider localeProvider) {
        provider = localeProvider;
    }

    public static LocaleProvider getProvider() {
        return provider;
    }

    /**
     * The chosen locale, or the system's when nothing chooses one.
     */
    public static Locale getLocale() {
        LocaleProvider current = provider;
        Locale locale = current != null ? current.getLocale() : null;
        return locale != null ? locale : LocaleProviderDefaults.getSystemLocale();
    }

    @SuppressWarnings("deprecation")
    private static void setLocale(Configuration configuration, Locale locale) {
        configuration.setLocale(locale);
        configuration.setLocales(new LocaleList(locale));
    }

    /**
     * A context whose resources use the chosen locale.
     */
    public static Context wrap(Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        setLocale(configuration, getLocale());
        return context.createConfigurationContext(configuration);
    }

    /**
     * Puts the chosen locale into configuration and applies it to the context's resources.
     */
    @SuppressWarnings("deprecation")
    public static void updateLocale(Context context, Configuration configuration) {
        Locale locale = getLocale();
        if (configuration != null) {
            setLocale(configuration, locale);
        }
        Resources resources = context.getResources();
        Configuration current = new Configuration(resources.getConfiguration());
        setLocale(current, locale);
        resources.updateConfiguration(current, resources.getDisplayMetrics());
        Locale.setDefault(locale);
    }

    /**
     * Applies the chosen locale to the application and to the context; an activity is recreated
     * so its views pick it up.
     */
    public static void apply(Context context) {
        Context app = context.getApplicationContext();
        if (app != null && app != context) {
            updateLocale(app, null);
        }
        updateLocale(context, null);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            synchronized (activityLocales) {
                activityLocales.put(activity, getLocale());
            }
            activity.recreate();
        }
    }

    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        synchronized (activityLocales) {
            activityLocales.put(activity, getLocale());
        }
    }

    /**
     * Recreates the activity when the chosen locale changed since it was created.
     */
    public static void onResume(Activity activity) {
        Locale created;
        synchronized (activityLocales) {
            created = activityLocales.get(activity);
        }
        Locale locale = getLocale();
        if (created != null && !created.equals(locale)) {
            synchronized (activityLocales) {
                activityLocales.put(activity, locale);
            }
            activity.recreate();
        }
    }

    public static void onDestroy(Activity activity) {
        synchronized (activityLocales) {
            activityLocales.remove(activity);
        }
    }

    /**
     * A system configuration change (rotation, a new system language) would reset the locale;
     * the chosen one is put back.
     */
    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        updateLocale(activity, newConfig);
    }
}
