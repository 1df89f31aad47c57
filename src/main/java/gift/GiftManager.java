package gift;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lb.library.ContextHolder;
import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.data.GiftListStore;
import com.prisario.appwall.display.GiftActivity;

import observer.DataObservable;
import stubs.appwall.GiftServerStandIn;
import util.AppUtils;

/**
 * The cross-promotion app wall: the gift list fetched from the gift server when the manager is first
 * used, the count of gifts not tapped yet, the app wall page, and opening a promoted app (the app
 * itself when installed, else its store page). Listeners hear every change of the list or its marks.
 */
public class GiftManager extends DataObservable {

    private static volatile GiftManager instance;

    private final GiftListStore giftListStore;

    private GiftManager() {
        giftListStore = new GiftListStore(this);
        giftListStore.setGiftList(GiftServerStandIn.fetchGiftList());
    }

    public static GiftManager getInstance() {
        if (instance == null) {
            synchronized (GiftManager.class) {
                if (instance == null) {
                    instance = new GiftManager();
                }
            }
        }
        return instance;
    }

    public GiftListStore getGiftListStore() {
        return giftListStore;
    }

    /**
     * Gifts not tapped yet; 0 hides the gift badge.
     */
    public int getGiftCount() {
        int count = 0;
        for (GiftEntity gift : giftListStore.getGiftList()) {
            if (!gift.isClicked()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Opens the app wall page.
     */
    public void showGift(Activity activity) {
        GiftActivity.launch(activity, 0);
    }

    /**
     * "More apps": the app wall page, as showGift.
     */
    public void showMore(Activity activity) {
        GiftActivity.launch(activity, 0);
    }

    /**
     * Starts the promoted app when it is installed, else opens its page in the app store.
     */
    public void openGift(GiftEntity gift) {
        if (gift == null) {
            return;
        }
        Context context = ContextHolder.getInstance().getContext();
        if (gift.isInstalled()) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(gift.getPackageName());
            if (launch != null) {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launch);
                return;
            }
        }
        AppUtils.openLink(context, AppUtils.getStoreLink(gift.getPackageName()));
    }

    /**
     * Reports a tap on the gift to the gift server.
     */
    public void onGiftClick(GiftEntity gift) {
        GiftServerStandIn.reportClick(gift.getPackageName());
    }
}
