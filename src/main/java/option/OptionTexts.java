package option;

import android.content.Context;

/**
 * The texts of an OptionItem, read from its string resources.
 */
public final class OptionTexts {

    private OptionTexts() {
    }

    public static CharSequence getSummary(Context context, OptionItem item) {
        return context.getText(item.getSummaryRes());
    }

    /**
     * Null when the item has no detail.
     */
    public static CharSequence getDetail(Context context, OptionItem item) {
        if (item.getDetailRes() == 0) {
            return null;
        }
        return context.getText(item.getDetailRes());
    }
}
