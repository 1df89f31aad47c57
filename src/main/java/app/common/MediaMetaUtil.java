package app.common;

import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.prisario.gallery.entity.ImageEntity;

import java.util.Date;

/**
 * 从媒体文件中提取和读取元数据的工具类。
 * 提供 EXIF 信息（拍摄日期、经纬度）和视频信息（时长、经纬度）的读取能力。
 * 各方法将提取的数据直接写入 ImageEntity 实体对象中。
 * 静态工具类，不可被实例化或继承。
 */
public abstract class MediaMetaUtil {

    /**
     * 从图片文件的 EXIF 信息中读取拍摄日期，并写入 ImageEntity。
     *
     * @param imageEntity 目标实体，读取成功后通过 setDateTaken 方法写入拍摄时间戳
     * @param exif        已初始化的 ExifInterface 对象，持有目标文件的 EXIF 数据
     * @param fm          用于将 EXIF 日期字符串解析为 Date 对象的格式化工具
     */
    public static void readExifDate(ImageEntity imageEntity, ExifInterface exif, DateFormatter fm) {
        // Any lookup or parse failure is swallowed, so the entity keeps whatever date taken it
        // already had.
        try {
            String exifDate = exif.getAttribute(ExifInterface.TAG_DATETIME);
            if (!TextUtils.isEmpty(exifDate)) {
                Date date = null;
                // 长度超过 20 个字符时先尝试另一种格式解析
                if (exifDate.length() > 20) {
                    date = fm.parseExifDateMillis(exifDate);
                }
                // Falls back to the plain format when the longer form was not tried or did not
                // parse.
                if (date == null) {
                    date = fm.parseExifDate(exifDate);
                }
                if (date != null) {
                    long dateMillis = date.getTime();
                    // 校验时间戳合法性：必须在合理范围内（大于 ~2001 年，小于实体的最后修改时间）
                    if (dateMillis > 1000000000000L && dateMillis < imageEntity.getLastModified()) {
                        imageEntity.setDateTaken(dateMillis);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 从图片文件的 EXIF 信息中读取经纬度坐标，并写入 ImageEntity。
     * 读取成功时写入实际经纬度值；未找到时设为 -360 作为无效占位值。
     *
     * @param imageEntity 目标实体，通过 setLatitude 和 setLongitude 写入经纬度
     * @param exif        已初始化的 ExifInterface 对象，持有目标文件的 EXIF 数据
     */
    public static void readExifLatLong(ImageEntity imageEntity, ExifInterface exif) {
        try {
            float[] latlong = new float[2];
            exif.getLatLong(latlong);
            // A real point on the equator or prime meridian, where either coordinate is exactly 0,
            // is also treated as missing.
            if (latlong[0] != 0 && latlong[1] != 0) {
                imageEntity.setLatitude(latlong[0]);
                imageEntity.setLongitude(latlong[1]);
            } else {
                // 经纬度为 0 被视为无效，写入 -360 标记
                imageEntity.setLatitude(-360);
                imageEntity.setLongitude(-360);
            }
        } catch (Exception ignored) {
            // 提取过程中发生异常，写入无效占位值
            imageEntity.setLatitude(-360);
            imageEntity.setLongitude(-360);
        }
    }

    /**
     * 从视频文件中读取时长，并写入 ImageEntity。
     * 结果大于 0 时才写入实体。
     *
     * @param imageEntity 目标实体，通过 setDuration 方法写入视频时长
     * @param retriever   已设置数据源的 MediaMetadataRetriever，持有目标文件引用
     */
    public static void readVideoDuration(ImageEntity imageEntity, MediaMetadataRetriever retriever) {
        try {
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing key yields null, which parseLong rejects by throwing, so the duration is
            // left unchanged.
            long videoTime = Long.parseLong(duration);
            if (videoTime > 0) {
                imageEntity.setDuration(videoTime);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 从视频文件中读取经纬度坐标，并写入 ImageEntity。
     * 读取失败时写入 -360 作为无效占位值。
     *
     * @param imageEntity 目标实体，通过 setLatitude 和 setLongitude 写入经纬度
     * @param retriever   已设置数据源的 MediaMetadataRetriever，持有目标文件引用
     */
    public static void readVideoLatLong(ImageEntity imageEntity, MediaMetadataRetriever retriever) {
        try {
            String degree = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
            // 经纬度格式：+纬度-经度/
            char[] chars = degree.toCharArray();
            String key1 = null;
            String key2 = null;
            // 找到第一个不在开头的正负符号，将字符串拆分为纬度和经度
            for (int i = 0; i < chars.length; i++) {
                if (chars[i] == '+' || chars[i] == '-') {
                    // Requiring i > 0 skips the latitude's leading sign, so "+37.42-122.08/"
                    // splits into "+37.42" and "-122.08/".
                    if (i > 0) {
                        key1 = degree.substring(0, i);
                        key2 = degree.substring(i, chars.length);
                        break;
                    }
                }
            }
            if (key1 != null) {
                // 移除除数字、小数点和负号以外的字符（+、/）
                String pattern = "[^0-9.-]+";
                key1 = key1.replaceAll(pattern, "");
                key2 = key2.replaceAll(pattern, "");
                double lat = Double.parseDouble(key1);
                double lgt = Double.parseDouble(key2);
                imageEntity.setLatitude(lat);
                imageEntity.setLongitude(lgt);
            } else {
                // 无法解析经纬度字符串，写入无效占位值
                imageEntity.setLatitude(-360);
                imageEntity.setLongitude(-360);
            }
        } catch (Exception ignored) {
            // -360 lies outside both valid ranges (±90 and ±180), so it cannot be mistaken for a
            // real coordinate.
            imageEntity.setLatitude(-360);
            imageEntity.setLongitude(-360);
        }
    }

}
