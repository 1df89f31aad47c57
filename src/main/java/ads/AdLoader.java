/*
 * Declares ad operations keyed by a string: load, query state, check readiness for an id group,
 * preload a list, request and show with a callback.
 */
package ads;

import admodel.AdState;

import com.prisario.adv.request.AdmobIdGroup;

import java.util.List;

public interface AdLoader {
    void loadAd(String str);

    AdState getAdState(String str);

    boolean isReady(AdmobIdGroup admobidgroup);

    void preloadAll(List list, boolean flag);

    void requestAd(String str, AlbumMigrator.AdCallback adcallback);

    void showAd(String str, boolean flag, AlbumMigrator.AdCallback adcallback);
}
