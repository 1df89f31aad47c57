/*
 * Sets up the app's shared services when the process starts: push notifications in
 * attachBaseContext, then in onCreate the image, encryption, gallery, app wall and ad managers
 * plus the settings store kept in the static settings field that activities read. registerActivity
 * appends activities to a list, and onTerminate releases the gallery manager.
 */
package com.prisario.gallery.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.prisario.base.service.ServiceManager;
import com.prisario.base.util.AppConfig;
import com.prisario.base.util.ContextHelper;
import com.prisario.base.util.SettingsStore;
import com.prisario.adv.AdConfig;
import com.prisario.adv.AdManager;
import com.prisario.appwall.AppWallConfig;
import com.prisario.appwall.AppWallManager;
import com.prisario.gallery.core.encrypt.EncryptManager;
import com.prisario.gallery.core.image.AppSettingsManager;
import com.prisario.gallery.core.image.ImageCache;
import com.prisario.gallery.core.data.GalleryManager;
import com.prisario.push.PushBuilder;
import com.prisario.push.PushManager;
import com.lb.library.AndroidUtil;
import com.lb.library.LibSettings;

import java.util.LinkedList;
import java.util.List;

import app.resources.R;

public class MyApplication extends Application {
	
	private Context appContext;
	
	/**
	 * Null until onCreate creates it, so readers such as MainActivity must run after application
	 * start-up.
	 */
	public static SettingsStore settings;
	
	public static boolean isLaunched = false;
	
	public static boolean isInitialized;
	
	List activities = new LinkedList();
	
	@Override
	protected void attachBaseContext(Context base) {
		// Push setup runs only while the push manager is uninitialised; the interval is 2 days, 2
		// × 24 × 60 × 60 × 1000 = 172,800,000 ms, and the legacy style is chosen below Lollipop.
		if(!PushManager.getInstance().isInitialized()) {
			super.attachBaseContext(base);
			PushManager.getInstance()
			.init(
					this,
					new PushBuilder()
							.setMessages(new int[] { R.string.push_notification_1,
									R.string.push_notification_2,
									R.string.push_notification_3,
									R.string.push_notification_4,
									R.string.push_notification_5 })
							.setInterval(2 * 24 * 60 * 60 * 1000).enableSound().enableVibrate().enableLights()
							.setLaunchActivity(MainActivity.class)
							.setLegacyStyle(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP).build());
		}
	}
	
	public final void registerActivity(Activity activity) {
		activities.add(activity);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// appContext is the application context, later passed to the settings store and AdManager.
		appContext = this.getApplicationContext();
		AppSettingsManager.getInstance().init();
		ServiceManager.getInstance().init();
		AndroidUtil.init(this, -316442077, 1510473246);
		LibSettings.debug = false;
		ImageCache.init(this.getApplicationContext());
		EncryptManager.getInstance().init(this);
		GalleryManager.getInstance().init(this);
		GalleryManager.getInstance().setConfig(ContextHelper.loadConfig(this));
		AppWallConfig wallConfig = new AppWallConfig();
		AppWallManager.getInstance().init(getApplicationContext(),wallConfig);
		settings = new SettingsStore(appContext);
		AdConfig adConfig = new AdConfig();
		String encodedString1 = "ew]w'']'Oz]GSKG4\"#CC\"##\"994l4@GGK\"4SSS";
		String encodedString2 = "ew]w'']'Oz]GSKG4\"#CC\"##\"994lK4K4#4G#S4"; 
		String encodedString3 = "ew]w'']'Oz]GSKG4\"#CC\"##\"994l#KS\"CC\"CS<";
		// ad config
		AdManager.getInstance().init(appContext, adConfig.enableBanner().enableInterstitial().enableNative().enableExitAd().enableVideo()
				.setBannerKey(encodedString1).setInterstitialKey(encodedString2).setNativeKey(encodedString3));
		AppConfig.mode = 2;
	}
	
	@Override
	public void onTerminate() {
		// Android calls onTerminate only in emulated process environments, so this release is not
		// reached on real devices.
		GalleryManager.getInstance().release();
		super.onTerminate();
	}

}
