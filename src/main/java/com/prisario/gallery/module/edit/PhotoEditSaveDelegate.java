/*
 * Holds only the original picture's path, which is all that is written to and read back from a
 * parcel. onPhotoSaved turns each saved entry into a path string, drops the original's cache when
 * a saved path equals it, has the media scanner index the files and posts a refresh event.
 * onGoShare sends one picture through a send intent and a chooser.
 */
package com.prisario.gallery.module.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.lb.library.ContextHolder;
import com.prisario.photoeditor.manager.IGoShareDelegate;
import com.prisario.photoeditor.manager.IPhotoSaveListener;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import analytics.AnalyticsHelper;
import app.common.FileType;
import event.DataRefreshEvent;

/**
 * Handed to the photo editor with the picture it edits. A saved result is scanned into the media
 * store and the lists are refreshed; a result written over the original also drops the original's
 * cached pictures. The editor's share button sends the saved picture through a chooser.
 */
public class PhotoEditSaveDelegate implements IPhotoSaveListener, IGoShareDelegate {

    private final String originPath;

    public PhotoEditSaveDelegate(String originPath) {
        this.originPath = originPath;
    }

    protected PhotoEditSaveDelegate(Parcel in) {
        this.originPath = in.readString();
    }

    @Override
    public void onPhotoSaved(List paths) {
        // With a null or empty list nothing is scanned and no refresh event is posted.
        if (paths == null || paths.isEmpty()) {
            return;
        }
        String[] files = new String[paths.size()];
        for (int i = 0; i < files.length; i++) {
            // String.valueOf accepts entries of any type; a null entry becomes the text "null" and
            // is passed to the scanner as such.
            files[i] = String.valueOf(paths.get(i));
            // An exact string comparison, so the same file named by a differently written path
            // does not clear the cache.
            if (files[i].equals(originPath)) {
                AnalyticsHelper.clearCache(originPath);
            }
        }
        Context context = ContextHolder.getInstance().getContext();
        // Without a context the scan is skipped, but the refresh event below is still posted.
        if (context != null) {
            MediaScannerConnection.scanFile(context, files, null, null);
        }
        EventBus.getDefault().post(DataRefreshEvent.create(5));
    }

    @Override
    public void onGoShare(Activity activity, String path) {
        if (activity == null || path == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, FileType.getShareUri(activity, path));
        if (Build.VERSION.SDK_INT >= 24) {
            // On API 24 and up the receiving app is granted read access to the shared URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            // A failure to start the chooser is caught and printed, so pressing share cannot crash
            // the editor.
            activity.startActivity(Intent.createChooser(intent, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(originPath);
    }

    public static final Parcelable.Creator<PhotoEditSaveDelegate> CREATOR = new Parcelable.Creator<PhotoEditSaveDelegate>() {
        @Override
        public PhotoEditSaveDelegate createFromParcel(Parcel in) {
            return new PhotoEditSaveDelegate(in);
        }

        @Override
        public PhotoEditSaveDelegate[] newArray(int size) {
            return new PhotoEditSaveDelegate[size];
        }
    };
}
