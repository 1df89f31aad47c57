/*
 * Reads a fixed set of EXIF tags from one image file into formatted strings or raw numbers. The
 * object is built only through parse, and any tag parse cannot read keeps its empty value. The GPS
 * getters format at call time with the first locale of the given context's configuration.
 */
package com.prisario.gallery.entity;

import android.content.Context;
import android.media.ExifInterface;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The EXIF facts the detail screens show for an image file. A value the file does not carry
 * reads as null.
 */
public class ExifInfo {
    private String title;
    private String maker;
    private String model;
    private String exposure;
    private String aperture;
    private double[] latLong;
    /**
     * NaN, not 0, marks an unknown altitude, so a real sea-level reading of 0 m still shows.
     */
    private double altitude = Double.NaN;

    /** Reads the file's EXIF; a file without any (or unreadable) gives an empty ExifInfo. */
    public static ExifInfo parse(String path) {
        ExifInfo info = new ExifInfo();
        if (TextUtils.isEmpty(path)) {
            return info;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            info.title = exif.getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION);
            info.maker = exif.getAttribute(ExifInterface.TAG_MAKE);
            info.model = exif.getAttribute(ExifInterface.TAG_MODEL);
            // A missing tag comes back as the default 0, and the check below skips it.
            double exposureTime = exif.getAttributeDouble(ExifInterface.TAG_EXPOSURE_TIME, 0);
            if (exposureTime > 0) {
                // Short times become a fraction and long ones a decimal: 0.004 gives 1/250 s, 0.5
                // gives 1/2 s and 2.5 gives 2.5 s.
                info.exposure = exposureTime < 1
                        ? "1/" + Math.round(1 / exposureTime) + " s"
                        : String.format(Locale.US, "%.1f s", exposureTime);
            }
            double fNumber = exif.getAttributeDouble(ExifInterface.TAG_F_NUMBER, 0);
            if (fNumber > 0) {
                info.aperture = String.format(Locale.US, "f/%.1f", fNumber);
            }
            float[] latLong = new float[2];
            // getLatLong fills the array and returns true only when the file holds a usable
            // position; the floats are widened to doubles for storage.
            if (exif.getLatLong(latLong)) {
                info.latLong = new double[]{latLong[0], latLong[1]};
            }
            if (exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE) != null) {
                info.altitude = exif.getAltitude(0);
            }
        } catch (Exception ignored) {
        }
        // Any exception, such as an unreadable file, ends parsing early, and fields read before it
        // keep their values.
        return info;
    }

    public String getTitle() {
        return title;
    }

    public String getMaker() {
        return maker;
    }

    public String getModel() {
        return model;
    }

    public String getExposure() {
        return exposure;
    }

    public String getAperture() {
        return aperture;
    }

    /** Latitude and longitude, in the context's number format. */
    public String getGpsLocation(Context context) {
        if (latLong == null) {
            return null;
        }
        return String.format(locale(context), "%.6f, %.6f", latLong[0], latLong[1]);
    }

    /** Altitude in metres, in the context's number format. */
    public String getAltitude(Context context) {
        if (Double.isNaN(altitude)) {
            return null;
        }
        return String.format(locale(context), "%.1f m", altitude);
    }

    private static Locale locale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }
}
