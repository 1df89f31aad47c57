/*
 * Scans every image from AlbumDatabase for similar photos on a background thread while showing a
 * radar animation and a progress counter. initView starts the radar and hands run() to
 * BackgroundExecutor, and run() passes the images to SimilarPhotoScanner with this activity as the
 * listener. Scanner callbacks are posted to the UI thread: progress updates the counter, and the
 * groups found open SimilarPhotoActivity and end this screen. finish() and onDestroy() both cancel
 * the scan and stop the radar.
 */
package com.prisario.gallery.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.RadarView;
import com.lb.library.AndroidUtil;

import app.database.AlbumDatabase;

import app.dialog.MessageDialog;

import java.util.List;

import scan.SimilarPhotoScanner;

import executor.BackgroundExecutor;

import app.resources.ResourceIdsLarge;
import app.resources.ResourceIds3;
import app.resources.ResourceIds2;

public class SimilarPhotoScanActivity extends BaseActivity implements Runnable, SimilarPhotoScanner.ScanListener {

    private RadarView radarView;
    private TextView titleText;
    private TextView subtitleText;
    private TextView progressText;
    private SimilarPhotoScanner scanner;

    /**
     * Writes through the complete_and_number format, while onScanUpdate writes the bare completed
     * count into the same view.
     */
    private void showProgressCount(int progress) {
        progressText.setText(getString(ResourceIds3.complete_and_number, progress));
    }

    private void onScanUpdate(int completed, int total) {
        // Posted callbacks can arrive after destruction, so the views are only touched while the
        // activity is alive.
        if (!isDestroyed()) {
            progressText.setText(String.valueOf(completed));
            // When the last image is done, e.g. 120 of 120, the titles switch to the preparing and
            // please-wait texts.
            if (completed == total) {
                titleText.setText(ResourceIds3.preparing);
                subtitleText.setText(ResourceIds3.please_waiting);
            }
        }
    }

    private void onScanFinished(List groups) {
        if (!isDestroyed()) {
            // The groups travel through SimilarPhotoActivity.start, which stores them in
            // TempDataHolder.
            SimilarPhotoActivity.start(this, groups);
            AndroidUtil.end(this);
        }
    }

    private void exitScan(View v) {
        finish();
    }

    @Override
    public void onProgressChanged(int progress) {
        runOnUiThread(() -> showProgressCount(progress));
    }

    @Override
    public void onGroupsFound(List list) {
        runOnUiThread(() -> onScanFinished(list));
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        scanner = new SimilarPhotoScanner();
        CustomToolbarLayout toolbarLayout = (CustomToolbarLayout) findViewById(ResourceIds2.toolbar_layout);
        toolbarLayout.setup(this, ResourceIds3.scan_similar_photos);
        titleText = (TextView) findViewById(ResourceIds2.radar_title_text);
        subtitleText = (TextView) findViewById(ResourceIds2.radar_subtitle_text);
        progressText = (TextView) findViewById(ResourceIds2.scan_progress_text);
        progressText.setText("0");
        radarView = (RadarView) findViewById(ResourceIds2.radar_view);
        radarView.start();
        BackgroundExecutor.getInstance().execute(this);
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsLarge.activity_similar_photo_scan;
    }

    @Override
    public void onScanProgress(int completed, int total) {
        runOnUiThread(() -> onScanUpdate(completed, total));
    }

    @Override
    public void finish() {
        // The scan stops as soon as the screen finishes, e.g. after exitScan is confirmed;
        // onDestroy repeats these calls for destruction without finish.
        scanner.cancel();
        radarView.stop();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        new MessageDialog(this, getString(ResourceIds3.confirm_title), getString(ResourceIds3.exit_confirm),
            this::exitScan
        ).show();
    }

    @Override
    protected void onDestroy() {
        scanner.cancel();
        radarView.stop();
        super.onDestroy();
    }

    @Override
    public void run() {
        // Runs on the executor thread, so the database read and the scan stay off the UI thread.
        List imageList = AlbumDatabase.getInstance().getAllImages();
        scanner.scan(this, imageList, this);
    }

}
