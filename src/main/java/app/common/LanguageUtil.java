/*
 * Reports whether the app locale's language code is one of six listed codes. Matching uses only
 * the language part, so any region variant of those languages also counts.
 */
package app.common;

import locale.LocaleUtils;

/**
 * 用于判断特殊语言的语言检测工具类。
 * 静态工具类，不可被实例化或继承。
 */
public abstract class LanguageUtil {
    
    /**
     * 判断当前应用语言是否为特殊语言（葡萄牙语、西班牙语、俄语、希腊语、乌克兰语或法语）。
     *
     * @return 当前语言为上述特殊语言之一时返回 true，否则返回 false
     */
    public static boolean isSpecialLanguage() {
        String language = LocaleUtils.getLocale().getLanguage();
        return language.equals("pt") || language.equals("es") || language.equals("ru")
                || language.equals("el") || language.equals("uk") || language.equals("fr");
    }
    
}
