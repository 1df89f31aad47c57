/*
 * Single-item details page that also listens on EventBus. startPrivacy stores a one-element list
 * under "preview_detail" for the inherited initView, and returning true from
 * shouldRegisterEventBus opts this page into event delivery. A CancelLockEvent closes the page and
 * a LockPrivateEvent calls onStorageReady, both on the main thread.
 */
package com.prisario.gallery.activity;

import android.content.Intent;

import event.CancelLockEvent;
import event.LockPrivateEvent;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import util.TempDataHolder;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

public class DetailPrivacyActivity extends DetailActivity {
    public static void startPrivacy(BaseActivity appCompatActivity, ImageEntity entity) {
        Intent intent = new Intent(appCompatActivity, DetailPrivacyActivity.class);

        List<ImageEntity> list = new ArrayList<>();
        list.add(entity);
        TempDataHolder.put("preview_detail", list);
        appCompatActivity.startActivity(intent);
    }


    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelLock(CancelLockEvent cancelLockEvent) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLockPrivate(LockPrivateEvent lockPrivateEvent) {
        onStorageReady();
    }
}
