/*
 * Static text helpers: file-name character checking, grouped number formatting, whitespace removal
 * and SQL LIKE pattern escaping.
 */
package app.common;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 常用文本处理工具类，尽量实现成static方法
 *
 */

public abstract class TextUtils2 {
    private static DecimalFormat decimalFormat;

    /**
     * Returns a fixed list of the forbidden characters to show when any of them appears, and null
     * when none does.
     */
    public static String checkFileNameChars(String text) {
        Pattern pattern = Pattern.compile("[\\[\\\\/:*?\"<>|\\]]");
        Matcher matcher = pattern.matcher(text);
        if (matcher.matches() || matcher.find())
            return "[\\\"/|:*?<>]";
        return null;
    }

    public static String formatNumber(int number) {
        if (decimalFormat == null) {
            decimalFormat = new DecimalFormat("#,###");
        }
        return decimalFormat.format(number);
    }

    public static String stripWhitespace(String text) {
        if (text != null) {
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(text);
            text = m.replaceAll("");
            return text;
        }
        return "";
    }

    /**
     * Wraps the text in % for a contains match, and a null gives "%" alone. Backslash is escaped
     * first, so the escapes added after it are not doubled.
     */
    public static String escapeLikePattern(String pattern) {
        if(pattern == null)
            return "%";
        return "%" + pattern.replace("\\", "\\\\").replace("%", "\\%")
                .replace("_", "\\_").replace("-", "\\-") + "%";
    }
}
