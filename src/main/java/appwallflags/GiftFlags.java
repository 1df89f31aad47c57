package appwallflags;

import com.prisario.appwall.GiftEntity;

/**
 * The badges of a gift on the app wall.
 */
public final class GiftFlags {

    private GiftFlags() {
    }

    /**
     * [0]: "new", a gift the server marks new and the user has not tapped yet; [1]: "hot", as the
     * server marks it.
     */
    public static boolean[] getBadgeFlags(GiftEntity gift) {
        return new boolean[]{gift.isNew() && !gift.isClicked(), gift.isHot()};
    }
}
