/*
 * Helpers for an EditText: reading its text with null treated as empty, capping its length, and
 * deriving hint and selection colours from two base colours.
 */
package app.util;

import android.graphics.Color;
import android.text.InputFilter;
import android.widget.EditText;

public final class EditTextUtils {

    private EditTextUtils() {
    }

    public static String getText(EditText editText, boolean trim) {
        // A null Editable reads as "", so the result is never null.
        String text = editText.getText() == null ? "" : editText.getText().toString();
        return trim ? text.trim() : text;
    }

    public static void setMaxLength(EditText editText, int maxLength) {
        // setFilters replaces every filter the EditText already had rather than adding one.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * Text in textColor, the hint in textColor at 40% and the selection highlight in accentColor
     * at 30%.
     */
    public static void setColors(EditText editText, int textColor, int accentColor) {
        editText.setTextColor(textColor);
        // 0x66 is 102 of 255, about 40%; 0x4D is 77, about 30%.
        editText.setHintTextColor(withAlpha(textColor, 0x66));
        editText.setHighlightColor(withAlpha(accentColor, 0x4D));
    }

    private static int withAlpha(int color, int alpha) {
        // Keeps the colour's RGB and drops its own alpha; e.g. 0xFF112233 with alpha 0x66 gives
        // 0x66112233.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
