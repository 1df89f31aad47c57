/*
 * Shows a native ad page and reports its lifecycle to a NativeAdListener passed in through
 * TempDataHolder rather than the intent. onCreate fetches the listener, finds the ad container,
 * applies the optional group name and label extras, and only then reports onAdOpened. closeAd
 * reports onAdClosed and finishes.
 */
package com.prisario.adv.shower.ui;

import android.os.Bundle;
import android.util.Log;

import com.prisario.adv.NativeAdsContainer;
import com.prisario.adv.base.BaseFullNativeAdActivity;

import app.resources.ResourceIds2;

import adunit.NativeAdListener;

import util.Logger;
import util.TempDataHolder;

public class SimpleNativeAdActivity extends BaseFullNativeAdActivity {

    private NativeAdListener adListener;

    @Override
    protected void closeAd() {
        if (Logger.debug) Log.d("AdvManager", "LimitFullNativeShower SimpleNativeAdActivity doNextOperation");
        // The listener is cleared after its first use, so a back press followed by a close tap
        // reports onAdClosed only once.
        if (adListener != null) {
            adListener.onAdClosed();
            adListener = null;
        }
        finish();
    }

    protected NativeAdsContainer getAdsContainer() {
        return findViewById(ResourceIds2.nativeAdsContainer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (adListener == null) {
            // Taken from TempDataHolder only when not already set. With no listener, the page
            // finishes before anything opens.
            adListener = (NativeAdListener) TempDataHolder.get("com.prisario.ads.admob_native_listener", true);
            if (adListener == null) {
                if (Logger.debug) Log.d("AdvManager", "LimitFullNativeShower SimpleNativeAdActivity finish because of onAdListener == null");
                finish();
                return;
            }
        }

        NativeAdsContainer nativeAdsContainer = getAdsContainer();
        // Going through closeAd here means onAdClosed is reported even though onAdOpened never
        // was.
        if (nativeAdsContainer == null) {
            if (Logger.debug) Log.d("AdvManager", "LimitFullNativeShower SimpleNativeAdActivity finish because of nativeAdsContainer == null");
            closeAd();
            return;
        }

        String groupName = getIntent().getStringExtra("admob_group_name");
        String groupLabel = getIntent().getStringExtra("admob_group_label");

        // Both extras are optional; a missing one leaves the container's current value untouched.
        if (groupName != null) {
            nativeAdsContainer.setGroupName(groupName);
        }
        if (groupLabel != null) {
            nativeAdsContainer.setGroupLabel(groupLabel);
        }

        adListener.onAdOpened();
        if (Logger.debug) Log.d("AdvManager", "LimitFullNativeShower SimpleNativeAdActivity onCreate end");
    }
}
