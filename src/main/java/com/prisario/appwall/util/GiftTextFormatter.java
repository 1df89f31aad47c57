package com.prisario.appwall.util;

import android.content.Context;
import android.text.Html;

/**
 * A gift description from the gift server may carry simple HTML markup (line breaks, bold); this
 * turns it into styled text. A missing description gives empty text.
 */
public final class GiftTextFormatter {

    private GiftTextFormatter() {
    }

    public static CharSequence format(Context context, String text) {
        if (text == null) {
            return "";
        }
        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
    }
}
