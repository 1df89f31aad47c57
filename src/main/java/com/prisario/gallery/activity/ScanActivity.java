/*
 * Runs a media scan behind a radar animation and then opens the results. The scanner is chosen
 * from the data_type extra, which beforeCreate reads before initView: 1 scans images, 2 scans for
 * hidden items, and any other value runs the general scan. loadInBackground queries the media and
 * starts the scanner. The scanner's callbacks update the count and titles on the UI thread and
 * finally show the results after a minimum animation time. finish and onDestroy both cancel a
 * pending result and stop the scanner and the radar.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.common.GalleryConfig;
import app.common.ViewUtils;
import app.gallery.DeviceUtil;
import app.resources.R;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.RadarView;
import com.lb.library.AndroidUtil;
import com.lb.library.translucent.TranslucentBarLinearLayout;

import app.scan.GeneralScanner;
import app.scan.HiddenScanner;
import app.scan.ImageScanner;
import app.scan.Scanner;

import app.dialog.DialogHelper;

import app.database.AlbumDatabase;

import java.util.List;

public class ScanActivity extends BaseActivity implements Scanner.ScanCallback {
    /**
     * Chosen in initView from dataType, and stopped in both finish and onDestroy.
     */
    private Scanner scanner;
    private TextView titleText;
    private TextView subtitleText;
    private TextView countText;
    /**
     * Set when the background load starts; onScanFinished measures the minimum display time from
     * this moment.
     */
    private long startTime;
    private int dataType;
    private RadarView radarView;
    private Handler handler;
    /**
     * The delayed showResult posted by onScanFinished, kept so that leaving the screen can cancel
     * it.
     */
    private Runnable pendingTask;

    public static void startImageScan(BaseActivity activity) {
        Intent intent = new Intent(activity, ScanActivity.class);
        intent.putExtra("data_type", 1);
        activity.startActivity(intent);
    }

    public static void startVideoScan(BaseActivity activity) {
        Intent intent = new Intent(activity, ScanActivity.class);
        intent.putExtra("data_type", 0);
        activity.startActivity(intent);
    }

    /**
     * Runs on the UI thread and does nothing once the activity is destroyed. A hidden-item scan
     * with no results stops the radar and shows a dialog whose callback finishes the activity.
     * Other scan types open ScanResultActivity with the result groups and end this activity.
     */
    private void showResult(Object result) {
        runOnUiThread(() -> {
            if (!isDestroyed()) {
                if (dataType == 2) {
                    if (((List) result).isEmpty()) {
                        if (radarView != null) {
                            radarView.stop();
                        }
                        DialogHelper.showTwoButtonDialog(this, getString(R.string.initiate_hide), getString(R.string.search_no_hidden_data), false, true, view -> finish());
                        return;
                    }
                } else {
                    ScanResultActivity.startWithGroups(this, (List) result, dataType);
                    AndroidUtil.end(this);
                }
            }
        });
    }

    @Override
    public void onScanCount(int count) {
        // Goes through runOnUiThread, so it may be called from the scanning thread.
        runOnUiThread(() -> countText.setText(getString(R.string.search_count, count)));
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        TranslucentBarLinearLayout translucentBar = findViewById(R.id.translucent_bar_layout);
        if (translucentBar != null) {
            translucentBar.setTranslucent(!DeviceUtil.isPad() && !isFullscreenMode());
        }
        CustomToolbarLayout toolbar = findViewById(R.id.custom_toolbar_layout);
        titleText = findViewById(R.id.scan_title);
        subtitleText = findViewById(R.id.scan_subtitle);
        // Only the image and hidden-item scans set their own title and subtitle; the general scan
        // keeps the layout's texts.
        if (dataType == 1) {
            scanner = new ImageScanner();
            toolbar.setTitle(this, R.string.search_image_scan_title);
            titleText.setText(R.string.scan_read_image);
            subtitleText.setText(R.string.scan_read_image_desc);
        } else if (dataType == 2) {
            scanner = new HiddenScanner();
            toolbar.setTitle(this, R.string.hidden);
            titleText.setText(R.string.scan_hidden);
            subtitleText.setText(R.string.scan_hidden_desc);
        } else {
            scanner = new GeneralScanner();
            toolbar.setTitle(this, R.string.all_image_and_video);
        }
        countText = findViewById(R.id.scan_count);
        countText.setText("0");
        radarView = findViewById(R.id.radar_view);
        radarView.start();
        // Main-looper handler that runs the delayed result.
        handler = new Handler(Looper.getMainLooper());
        reloadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_scan_data;
    }

    @Override
    protected boolean beforeCreate(Bundle savedInstanceState) {
        // Read before the layout is built because initView picks the scanner from it; a missing
        // extra means 0, which is the general scan.
        dataType = getIntent().getIntExtra("data_type", 0);
        return super.beforeCreate(savedInstanceState);
    }

    @Override
    protected Object loadInBackground(Object args) {
        startTime = System.currentTimeMillis();
        // The image scan (type 1) queries MEDIA_MODE_IMAGES; every other type queries MEDIA_MODE_VIDEOS.
        int type = dataType == 1 ? GalleryConfig.MEDIA_MODE_IMAGES : GalleryConfig.MEDIA_MODE_VIDEOS;
        List imageList = AlbumDatabase.getInstance().queryImagesByType(type);
        // Starts the scan over the queried list, with this activity receiving the count, progress
        // and finish callbacks.
        scanner.start(this, imageList, this);
        return super.loadInBackground(args);
    }

    @Override
    public void finish() {
        // Cancels a pending result so it cannot open the results screen after the user has left.
        if (handler != null && pendingTask != null) {
            handler.removeCallbacks(pendingTask);
            pendingTask = null;
        }
        scanner.stop();
        radarView.stop();
        super.finish();
    }

    @Override
    public void onScanFinished(Object result) {
        // keep the scan animation visible for at least 1.5 seconds
        long delay = 1500 - (System.currentTimeMillis() - startTime);
        // Example: a scan that finishes after 400 ms gives a delay of 1100 ms, while one that
        // finishes after 2000 ms gives -500, so the result shows at once.
        if (delay > 0) {
            pendingTask = () -> showResult(result);
            handler.postDelayed(pendingTask, delay);
        } else {
            showResult(result);
        }
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of leaving; the dialog's callback calls finish, which
        // also stops the scan.
        if (!ViewUtils.isFastClick()) {
            String message;
            if (dataType == 1) {
                message = getString(R.string.stop_scan_pic_message);
            } else if (dataType == 2) {
                message = getString(R.string.stop_scan_hidden_message);
            } else {
                message = getString(R.string.stop_scan_content_message);
            }
            DialogHelper.showTwoButtonDialog(this, getString(R.string.stop_scan), message, true, false, view -> finish());
        }
    }

    @Override
    protected void onDestroy() {
        // Repeats finish's cleanup for a destroy that does not go through finish.
        if (handler != null && pendingTask != null) {
            handler.removeCallbacks(pendingTask);
            pendingTask = null;
        }
        scanner.stop();
        radarView.stop();
        super.onDestroy();
    }

    @Override
    public void onScanProgress(int current, int total) {
        runOnUiThread(() -> {
            if (!isDestroyed()) {
                countText.setText(String.valueOf(current));
                // When the count reaches the total, the title and subtitle switch to the
                // processing stage, with separate texts for the image scan.
                if (total == current) {
                    if (dataType == 1) {
                        titleText.setText(R.string.scan_analysis_category_label);
                        subtitleText.setText(R.string.scan_analysis_category_label_desc);
                    } else {
                        titleText.setText(R.string.scan_processing_result);
                        subtitleText.setText(R.string.scan_processing_result_desc);
                    }
                }
            }
        });
    }
}
