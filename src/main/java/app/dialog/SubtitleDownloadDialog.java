/*
 * Shows a transparent, content-only progress dialog that reacts only to callbacks for its own
 * request. Built without a SubtitleInfo, it is the search phase: it cannot be canceled, and a
 * search result either opens the subtitle picker or shows a failure toast and may resume playback.
 * A finished download, in either phase, registers the file with MediaStore and saves the subtitle
 * path on the entity in the background. It then, on the UI thread, refreshes playback, posts
 * events and shows a success toast.
 */
package app.dialog;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;

import app.gallery.ui.BaseDialog;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsLarge;

import executor.BackgroundExecutor;

import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.subtitle.download.SubtitleInfo;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;
import com.lb.library.CollectionUtils;

import app.database.AlbumDatabase;

import event.DataRefreshEvent;
import org.greenrobot.eventbus.EventBus;

import player.PlaybackController;

import progress.SubtitleDownloadManager;

import store.AlbumOrderStore;

import event.SubtitleDownloadEvent;
import subtitle.listener.SubtitleDownloadListener;

import util.NetworkUtil;
import util.RequestUtil;
import util.ToastUtil;

import java.util.ArrayList;

public class SubtitleDownloadDialog extends BaseDialog implements SubtitleDownloadListener {
    private final SubtitleRequest subtitleRequest;
    /**
     * True when built with a SubtitleInfo, i.e. waiting for a download rather than a search.
     */
    private final boolean hasInfo;
    private final SubtitleInfo subtitleInfo;


    protected SubtitleDownloadDialog(Context context, SubtitleRequest subtitleRequest, SubtitleInfo subtitleInfo) {
        super(context);
        this.subtitleRequest = subtitleRequest;
        this.subtitleInfo = subtitleInfo;
        hasInfo = subtitleInfo != null;
    }


    @Override
    protected boolean shouldCancel() {
        return hasInfo;
    }

    @Override
    protected boolean shouldCancelOnTouchOutside() {
        return hasInfo;
    }

    @Override
    protected Drawable createBackground() {
        return new ColorDrawable(Color.TRANSPARENT);
    }

    public void dismissDownloadProgress() {
        // Progress is hidden through the static SubtitleDownloadManager, not through this dialog's
        // own view.
        SubtitleDownloadManager.hideProgress();
    }

    @Override
    protected android.view.View createContentView() {
        android.view.View view = LayoutInflater.from(hostContext).inflate(ResourceIdsLarge.subtitleProgressDialog, null);
        return view;
    }

    @Override
    public void onSearchResult(SubtitleRequest request, ArrayList arrayList) {
        // Skips results when this dialog waits for a download, or when the result belongs to a
        // different request as judged by RequestUtil.isEqual.
        if (subtitleInfo != null || !RequestUtil.isEqual(subtitleRequest, request)) {
            return;
        }
        dismiss();
        dismissDownloadProgress();
        if (CollectionUtils.size(arrayList) > 0) {
            // Passes this dialog as the listener for the picker it opens.
            DialogHelper.showSubtitleDialog(hostContext, request, arrayList, this);
        } else {
            // Connected means nothing matched, so the not-found message is shown; offline means
            // the search itself failed.
            if (NetworkUtil.isConnected(hostContext)) {
                ToastUtil.showRes(hostContext, ResourceIds3.subtitleNotFound);
            } else {
                ToastUtil.showRes(hostContext, ResourceIds3.subtitleSearchFailed);
            }
            // Playback resumes only if the host is a VideoPlayActivity that reports it should
            // resume.
            if (hostContext instanceof VideoPlayActivity) {
                VideoPlayActivity videoPlayActivity = (VideoPlayActivity) hostContext;
                if (videoPlayActivity.shouldResumePlayback()) {
                    PlaybackController.getInstance().resume();
                }
            }
        }
    }

    @Override
    public void onSubtitleDownloaded(SubtitleRequest request, SubtitleInfo subtitleInfo, String filePath) {
        if (!RequestUtil.isEqual(subtitleRequest, request)) {
            return;
        }
        dismiss();
        dismissDownloadProgress();
        // A null path means the download failed. The parameter subtitleInfo shadows the field here
        // and below.
        if (filePath == null) {
            ToastUtil.showText(hostContext, hostContext.getString(ResourceIds3.subtitleDownloadFailed, subtitleInfo.getTitle()));
            return;
        }
        ContentValues values = new ContentValues();
        values.put("title", subtitleInfo.getTitle());
        // date_added is stored in seconds; for example 12,345 ms becomes 12.
        values.put("date_added", Long.valueOf(System.currentTimeMillis() / 1000));
        values.put("media_type", Integer.valueOf(0));
        values.put("_data", filePath);

        Uri insert = null;
        try {
            // Insert failures are ignored. The scan broadcast is still sent, with a null data URI
            // in that case.
            insert = hostContext.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        } catch (Exception ignored) {}
        hostContext.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", insert));
        ImageEntity entity = request.getImageEntity();
        // Sets the new path and resets track and offset to 0 before the entity is saved.
        entity.setSubtitlePath(filePath);
        entity.setSubtitleTrack(0);
        entity.setSubtitleOffset(0);
        BackgroundExecutor.get().execute(() -> {
            // Runs off the UI thread. Private entities are saved to AlbumOrderStore, others to
            // AlbumDatabase.
            if (entity.isPrivate()) {
                AlbumOrderStore.getInstance().update(entity);
            } else {
                AlbumDatabase.getInstance().updateImage(entity);
            }
            ((BaseActivity) hostContext).runOnUiThread(() -> {
                // Back on the UI thread after saving, which requires the host to be a
                // BaseActivity. Playback and listeners therefore see the updated entity.
                PlaybackController.getInstance().refreshSubtitle(entity);
                EventBus.getDefault().post(new SubtitleDownloadEvent(request, subtitleInfo, filePath));
                EventBus.getDefault().post(DataRefreshEvent.create(0));
                ToastUtil.showText(hostContext, hostContext.getString(ResourceIds3.subtitleDownloadSucceeded, subtitleInfo.getTitle()));
            });
        });
    }

}
