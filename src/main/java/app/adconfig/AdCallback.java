package app.adconfig;

import ads.AdInfo;
import ads.MediaManager;

/**
 * 广告加载回调接口
 */
public interface AdCallback {

    /**
     * 广告配置加载完成回调
     * @param manager    媒体管理器
     * @param adInfo 广告基础信息对象
     */
    void onAdLoaded(MediaManager manager, AdInfo adInfo);
}
