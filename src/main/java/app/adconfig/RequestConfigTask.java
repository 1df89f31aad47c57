/*
 * Loads the ad configuration for a key. When the configuration enables official ads, it passes the
 * MediaManager and its ad info to the callback on the main thread. run first reads the JSON cached
 * under the root path's adv folder. It fetches the JSON with HttpClient only when the cache is
 * missing or unparseable, and it caches the fetched text before parsing it. Both paths share
 * parseConfig, which reads the enableOfficialAds flag.
 */
package app.adconfig;

import android.util.Log;

import http.HttpClient;

import ads.MediaManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import request.RequestParams;

import util.FileUtils;
import util.IoUtils;
import util.Logger;
import util.MainHandler;

/**
 * 远程广告配置加载任务
 * <p>
 * 负责从远程服务器获取广告配置，并根据配置决定是否显示官方广告
 */
public class RequestConfigTask implements Runnable {

    private final AdCallback callback;
    private final String configKey;

    /**
     * Key and callback are taken from the params once, at construction, and every later run uses
     * them.
     */
    public RequestConfigTask(RequestParams param) {
        this.configKey = param.getConfigKey();
        this.callback = param.getCallback();
    }

    @Override
    public void run() {
        // 构造配置文件存储路径
        String configPath = FileUtils.getRootPath() + "adv/" +
                FileUtils.getFileName(configKey, true);
        File configFile = new File(configPath);

        AdConfig config = null;

        // 先尝试从磁盘读取配置
        String diskContent = IoUtils.readText(configFile);
        // Disk content that is not valid JSON makes parseConfig return null, which sends the task
        // to the network below. Valid JSON without the flag still counts as a config and skips the
        // fetch.
        if (diskContent != null) {
            config = parseConfig(diskContent);
            if (Logger.debug) {
                Log.e("RequestConfigTask", "loadBetaAdConfigFromDisk :" + config);
            }
        }

        // 如果磁盘无配置，则从网络获取
        if (config == null) {
            config = fetchConfigFromNet(configKey, configPath);
            if (Logger.debug) {
                Log.e("RequestConfigTask", "loadBetaAdConfigFromNet :" + config);
            }
        }

        // 获取到配置且官方广告已启用，则通知回调
        if (config != null && config.getOfficialAdsEnabled()) {
            // The callback runs only on the main thread, and only when a config was found with the
            // flag true; otherwise it is never called.
            MainHandler.getInstance().post(() -> {
                MediaManager mediaManager = MediaManager.getInstance();
                callback.onAdLoaded(mediaManager, mediaManager.getAdInfo());
            });
        }
    }

    /**
     * 从网络获取广告配置并保存到磁盘
     *
     * @param key      配置键
     * @param filePath 配置文件存储路径
     * @return 解析后的广告配置，失败时返回null
     */
    private AdConfig fetchConfigFromNet(String key, String filePath) {
        // 通过网络请求获取配置内容
        String response = HttpClient.get(key);
        if (response != null) {
            // The raw response is written before it is parsed. A body that fails to parse is
            // therefore still cached, and the next run reads it, fails to parse it and fetches
            // again.
            FileUtils.createFile(filePath, true);
            File configFile = new File(filePath);
            IoUtils.writeText(response, configFile);
            return parseConfig(response);
        }
        return null;
    }

    /**
     * 解析JSON格式的广告配置
     *
     * @param json JSON配置字符串
     * @return 解析后的广告配置对象，JSON无效时返回null
     */
    private AdConfig parseConfig(String json) {
        // A missing enableOfficialAds key leaves the default false. For example,
        // {"enableOfficialAds":true} enables ads and {} does not. optBoolean also accepts the
        // strings "true" and "false". Only malformed JSON makes this method return null.
        AdConfig config = new AdConfig();
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("enableOfficialAds")) {
                config.setOfficialAdsEnabled(jsonObject.optBoolean("enableOfficialAds"));
            }
        } catch (JSONException e) {
            Logger.error("RequestConfigTask", e);
            return null;
        }
        return config;
    }
}
