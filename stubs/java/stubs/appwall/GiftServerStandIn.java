package stubs.appwall;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A stand-in for the cross-promotion (app wall) gift server, which is not here. The app wall asks it
 * for the list of promoted apps and reports taps on them to it.
 *
 * <p>It serves the gifts it was given with {@link #setGifts(List)} (none until then, as with no
 * server), a fresh copy on each fetch as a server answer would be, and records the package of every
 * reported click in order ({@link #getReportedClicks()}).
 */
public final class GiftServerStandIn {

    private static final List<GiftEntity> gifts = new ArrayList<>();
    private static final List<String> reportedClicks = new ArrayList<>();

    private GiftServerStandIn() {
    }

    public static synchronized void setGifts(List<GiftEntity> list) {
        gifts.clear();
        if (list != null) {
            gifts.addAll(list);
        }
        reportedClicks.clear();
    }

    /**
     * The server's gift list: new entities with the server's fields and no user marks.
     */
    public static synchronized List<GiftEntity> fetchGiftList() {
        List<GiftEntity> answer = new ArrayList<>();
        for (GiftEntity g : gifts) {
            answer.add(new GiftEntity(g.getPackageName(), g.getName(), g.getTitle(), g.getDescription(),
                    g.getIconUrl(), g.isNew(), g.isHot()));
        }
        return answer;
    }

    public static synchronized void reportClick(String packageName) {
        reportedClicks.add(packageName);
    }

    public static synchronized List<String> getReportedClicks() {
        return new ArrayList<>(reportedClicks);
    }
}
