/*
 * Builds the suggestion list by walking the app wall's gifts and dropping the chosen one, then
 * starts the display page with both.
 */
package giftui;

import android.content.Context;

import com.prisario.adv.listener.GiftDisplayListener;
import com.prisario.appwall.GiftDisplayActivity;
import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;

import gift.GiftManager;

/**
 * Opens a gift's promotion page, with the other gifts of the app wall as suggestions.
 */
public final class GiftLauncher {

    private GiftLauncher() {
    }

    public static void open(Context context, GiftEntity gift, GiftDisplayListener listener) {
        ArrayList<GiftEntity> others = new ArrayList<>();
        for (GiftEntity entry : GiftManager.getInstance().getGiftListStore().getGiftList()) {
            // Compared with equals, so every entry equal to the gift is skipped; a null gift skips
            // none.
            if (!entry.equals(gift)) {
                others.add(entry);
            }
        }
        GiftDisplayActivity.launch(context, gift, others, listener);
    }
}
