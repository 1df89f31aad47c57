/*
 * Glide target that hands a video's loaded cover bitmap, or null when the load fails or is
 * cleared, back to VideoPlayService together with the video it was requested for.
 */
package com.prisario.gallery.module.video.play.service;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.prisario.gallery.entity.ImageEntity;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

class NotificationCoverTarget extends CustomTarget {
    private final VideoPlayService service;
    private final ImageEntity entity;

    NotificationCoverTarget(VideoPlayService service, ImageEntity entity) {
        this.service = service;
        this.entity = entity;
    }

    public void onBitmapReady(Bitmap resource, Transition transition) {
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
    public void onResourceReady(Object resource, Transition transition) {
        // Glide delivers an untyped resource; the request is built with asBitmap, so the cast
        // holds.
        this.onBitmapReady((Bitmap) resource, transition);
    }
}
