package com.prisario.appwall.data;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import observer.DataObservable;

/**
 * The app wall's gift list as the gift server last gave it, with the user's clicked marks. Every
 * change is told to the observable (the gift manager), so badges and counts can refresh.
 */
public class GiftListStore {

    private final DataObservable observable;
    private volatile List<GiftEntity> giftList = Collections.emptyList();

    public GiftListStore(DataObservable observable) {
        this.observable = observable;
    }

    /**
     * Replaces the list with the server's answer.
     */
    public void setGiftList(List<GiftEntity> gifts) {
        giftList = Collections.unmodifiableList(new ArrayList<>(gifts));
        observable.notifyDataChanged();
    }

    /**
     * The stored entries themselves (not copies), so a mark set on one stays in the store.
     */
    public List<GiftEntity> getGiftList() {
        return giftList;
    }

    /**
     * Sets the clicked mark of the stored entry equal to gift (same package).
     */
    public void markGift(GiftEntity gift, boolean clicked) {
        for (GiftEntity entry : giftList) {
            if (entry.equals(gift)) {
                entry.setClicked(clicked);
                observable.notifyDataChanged();
                return;
            }
        }
    }

    /**
     * Runs finder over the current list and returns what it picks (null when it picks nothing).
     */
    public <T> T find(Function<List<GiftEntity>, T> finder) {
        return finder.apply(giftList);
    }
}
