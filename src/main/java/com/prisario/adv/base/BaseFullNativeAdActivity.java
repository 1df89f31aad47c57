/*
 * A full-screen base page for native ads: it hides the system bars before super.onCreate, inflates
 * getLayoutId, and routes both the back key and the close view to the subclass's closeAd.
 */
package com.prisario.adv.base;

import android.os.Bundle;

import com.prisario.appwall.BaseGiftActivity;

import app.resources.ResourceIdsLarge;
import app.resources.ResourceIds2;

import app.util.StatusBarUtil;
import app.util.ViewUtil;

public abstract class BaseFullNativeAdActivity extends BaseGiftActivity {

    protected int getLayoutId() {
        return ResourceIdsLarge.fullNativeAd;
    }

    @Override
    public void onBackPressed() {
        closeAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ViewUtil.hideNavigationBar(this);
        StatusBarUtil.applyFullScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // The layout must contain a view with this id, or findViewById returns null and this line
        // throws.
        findViewById(ResourceIds2.close).setOnClickListener(p -> closeAd());
    }

    protected abstract void closeAd();
}
