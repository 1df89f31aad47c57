package app.gallery;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import com.lb.library.ContextHolder;

import util.ScreenUtils;

/**
 * Facts about the device the app runs on.
 */
public class DeviceUtil {

    /**
     * A large screen (600 dp or more on the shorter side), where screens keep the navigation bar
     * hidden.
     */
    public static boolean isLargeScreen() {
        return ScreenUtils.isLargeScreen(ContextHolder.getInstance().getContext());
    }

    /**
     * A tablet-sized screen: the same check as {@link #isLargeScreen()}, under the name the pickers
     * and the scan screen write.
     */
    public static boolean isPad() {
        return isLargeScreen();
    }

    public static boolean isTablet() {
        return isLargeScreen();
    }

    /**
     * Where the navigation bar stays hidden (large screens), controls need no room above it.
     */
    public static boolean shouldIgnoreBottomInset() {
        return isLargeScreen();
    }

    /**
     * Whether the device decodes MPEG-4 video (the usual codec of AVI files) in hardware, where
     * seeking to the exact frame of such files is unreliable.
     */
    public static boolean isHwDecodeDevice() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase("video/mp4v-es") && isHardwareCodec(info)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isHardwareCodec(MediaCodecInfo info) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return info.isHardwareAccelerated();
        }
        String name = info.getName().toLowerCase();
        return !name.startsWith("omx.google.") && !name.startsWith("c2.android.");
    }
}
