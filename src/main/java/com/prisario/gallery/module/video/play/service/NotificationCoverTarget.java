package com.prisario.gallery.module.video.play.service;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.prisario.gallery.entity.ImageEntity;

import imagetarget.ImageTarget;

import imagetransition.LoadTransition;

/**
 * Forwards the cover load result to the service. A cleared or failed load reports a null bitmap,
 * so the notification still updates without a cover.
 */
class NotificationCoverTarget extends ImageTarget {
    private final VideoPlayService service;
    private final ImageEntity entity;

    NotificationCoverTarget(VideoPlayService service, ImageEntity entity) {
        this.service = service;
        this.entity = entity;
    }

    public void onBitmapReady(Bitmap resource, LoadTransition transition) {
        VideoPlayService.onCoverLoaded(service, entity, resource);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        VideoPlayService.onCoverLoaded(service, entity, null);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        VideoPlayService.onCoverLoaded(service, entity, null);
    }

    @Override
    public void onResourceReady(Object resource, LoadTransition transition) {
        this.onBitmapReady((Bitmap) resource, transition);
    }
}
