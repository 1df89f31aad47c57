/*
 * Captures the running device's maker, model, Android release, API level and default locale in an
 * immutable value; get() reads them and toString() renders them as three labelled lines.
 */
package info;

import android.os.Build;

import java.util.Locale;

/**
 * The device facts a feedback message carries: maker, model, Android version and language.
 */
public final class AppInfo {

    public final String manufacturer;
    public final String model;
    public final String androidVersion;
    public final int sdkInt;
    public final String language;

    private AppInfo(String manufacturer, String model, String androidVersion, int sdkInt, String language) {
        this.manufacturer = manufacturer;
        this.model = model;
        this.androidVersion = androidVersion;
        this.sdkInt = sdkInt;
        this.language = language;
    }

    /**
     * Reads the Build constants and the default Locale at call time, so a later locale change
     * appears only in a new instance.
     */
    public static AppInfo get() {
        return new AppInfo(Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT,
                Locale.getDefault().toString());
    }

    @Override
    public String toString() {
        // For a release of 14 at API 34, the second line reads "Android: 14 (API 34)".
        return "Device: " + manufacturer + " " + model + "\nAndroid: " + androidVersion + " (API " + sdkInt + ")"
                + "\nLanguage: " + language;
    }
}
