/*
 * Shows a details page for one or more media items handed over through TempDataHolder under the
 * "preview_detail" key. startPreviewList stores the list and launches the page. initView reads the
 * list back and finishes at once when it is null or empty; otherwise bindEntities fills either the
 * multi-selection summary or the single-item rows. A GestureDetector fed from dispatchTouchEvent
 * closes the page on a long downward fling, and finish is overridden so every close through it
 * plays the same enter/exit transition.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.common.MediaPathUtils;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsLarge;
import app.resources.R;
import util.FileUtils;
import util.ScreenUtils;
import util.TempDataHolder;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.ExifInfo;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.AndroidUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class DetailActivity extends BaseGalleryActivity implements View.OnClickListener {

    public TextView titleView;
    public GestureDetector gestureDetector;

    /**
     * A single-element list gets the single-item rows, while two or more elements get only the
     * count and total size.
     */
    public static void startPreviewList(BaseActivity appCompatActivity, List<ImageEntity> imageEntities) {
        Intent intent = new Intent(appCompatActivity, DetailActivity.class);
        // The list travels through TempDataHolder, not the intent, and the key must match the one
        // read in initView.
        TempDataHolder.put("preview_detail", imageEntities);

        appCompatActivity.startActivity(intent);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // Uses the same transition pair that finish applies, so opening and closing look alike.
        overridePendingTransition(R.anim.enter, R.anim.exit);

        findViewById(ResourceIds2.btn_back).setOnClickListener(this);

        titleView = findViewById(ResourceIds2.title_text);
        titleView.setText(ResourceIds3.details);

        // Reads back the list stored by startPreviewList or by the subclass launchers, which all
        // use this same key.
        List<ImageEntity> entities = (List<ImageEntity>) TempDataHolder.get("preview_detail", false);

        // With nothing to show, the page closes before any view beyond the title is bound.
        if (entities == null || entities.isEmpty()) {
            finish();
            return;
        }

        bindEntities(entities);
        // Built after binding; only onFling is overridden, so taps and scrolls pass through
        // unchanged.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A downward fling over a fifth of the screen height closes the page
                if (Math.round(e2.getRawY() - e1.getRawY()) >= ScreenUtils.getScreenHeight(DetailActivity.this) * 0.2) {
                    // On a 2000-pixel-high screen the threshold is 400 pixels, so a 450-pixel
                    // downward drag closes the page. An upward drag gives a negative difference
                    // and never does.
                    finish();
                }
                // Returning false reports the fling as unhandled; dispatchTouchEvent ignores this
                // result and forwards every event to super anyway.
                return false;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsLarge.activity_detail;
    }

    private void bindEntities(List<ImageEntity> entities) {
        try {
            // Two or more items show only how many were selected and their combined size; the
            // single-item layout is never made visible on this path.
            if (entities.size() > 1) {
                findViewById(ResourceIds2.multi_info_layout).setVisibility(View.VISIBLE);
                // Accumulated as a long so the total of several large files does not wrap at the
                // int limit.
                long selectSize = 0L;
                for (ImageEntity entity : entities) {
                    selectSize += entity.getSize();
                }

                // formatFileSize gives a localized size with units, and toUpperCase turns units
                // such as "kB" into "KB". The single-item size below gets the same upper-casing.
                String humanSize = Formatter.formatFileSize(this, selectSize).toUpperCase();

                ((TextView) findViewById(ResourceIds2.multi_count_text)).setText(getString(ResourceIds3.selected_count, entities.size()));
                ((TextView) findViewById(ResourceIds2.multi_size_text)).setText(humanSize);
                return;
            }
            findViewById(ResourceIds2.single_info_layout).setVisibility(View.VISIBLE);
            // Exactly one entity here, since empty lists are rejected in initView and larger
            // ones returned above.
            ImageEntity currentImage = entities.get(0);
            String humanSize = Formatter.formatFileSize(DetailActivity.this, currentImage.getSize()).toUpperCase();
            // The same path feeds the name, the file system modified time, the path row and
            // ExifInfo.parse. File.lastModified yields 0 when the file does not exist.
            final String pathName = currentImage.getPath();

            ((TextView) findViewById(ResourceIds2.detail_name)).setText(FileUtils.getFileName(currentImage.getPath()));
            ((TextView) findViewById(ResourceIds2.detail_modified_time)).setText(MediaPathUtils.formatDate(new File(currentImage.getPath()).lastModified(), "yyyy-MM-dd HH:mm"));
            ((TextView) findViewById(ResourceIds2.detail_date)).setText(MediaPathUtils.formatDate(currentImage.getDateModified(), "yyyy-MM-dd HH:mm"));

            // The location row appears only for a non-empty address that is not the literal
            // "unknow_address", and either case hides the whole row. The shown text comes from
            // getLocationText, not from getAddress.
            if (!TextUtils.isEmpty(currentImage.getAddress()) && !currentImage.getAddress().equals("unknow_address")) {
                ((TextView) findViewById(ResourceIds2.detail_location)).setText(currentImage.getLocationText());
            } else {
                findViewById(ResourceIds2.location_layout).setVisibility(View.GONE);
            }

            ((TextView) findViewById(ResourceIds2.detail_size)).setText(humanSize);

            final int imageWidth = currentImage.getWidth();
            final int imageHeight = currentImage.getHeight();
            // The megapixel figure is width times height over one million with one decimal, e.g.
            // 4000 by 3000 gives "12.0" next to the raw 4000 and 3000.
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            ((TextView) findViewById(ResourceIds2.detail_resolution)).setText(
                    getString(ResourceIds3.resolution_format, decimalFormat.format(imageWidth * imageHeight / 1000f / 1000f), imageWidth, imageHeight)
            );

            // The resolution text is set first and only then hidden when either dimension is 0, so
            // a zero size never shows "0.0".
            if (imageWidth == 0 || imageHeight == 0) {
                findViewById(ResourceIds2.resolution_layout).setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(currentImage.getLabel())) {
                findViewById(ResourceIds2.label_layout).setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(ResourceIds2.detail_label)).setText(currentImage.getLabel());
            }
            ((TextView) findViewById(ResourceIds2.detail_path)).setText(currentImage.getPath());

            // A duration of 0 hides the duration row; any other value is formatted by
            // MediaPathUtils.formatDuration.
            if (currentImage.getDuration() == 0) {
                findViewById(ResourceIds2.duration_layout).setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(ResourceIds2.detail_duration)).setText(MediaPathUtils.formatDuration(currentImage.getDuration()));
            }

            // The metadata rows below follow one pattern: a non-null value fills the row and null
            // hides the whole row. Only the title also treats an empty string as missing.
            ExifInfo exifInfo = ExifInfo.parse(pathName);

            if (!TextUtils.isEmpty(exifInfo.getTitle())) {
                ((TextView) findViewById(ResourceIds2.detail_title)).setText(exifInfo.getTitle());
            } else {
                findViewById(ResourceIds2.title_layout).setVisibility(View.GONE);
            }

            if (exifInfo.getMaker() != null) {
                ((TextView) findViewById(ResourceIds2.detail_maker)).setText(exifInfo.getMaker());
            } else {
                findViewById(ResourceIds2.maker_layout).setVisibility(View.GONE);
            }
            if (exifInfo.getModel() != null) {
                ((TextView) findViewById(ResourceIds2.detail_model)).setText(exifInfo.getModel());
            } else {
                findViewById(ResourceIds2.model_layout).setVisibility(View.GONE);
            }
            if (exifInfo.getExposure() != null) {
                ((TextView) findViewById(ResourceIds2.detail_exposure)).setText(exifInfo.getExposure());
            } else {
                findViewById(ResourceIds2.exposure_layout).setVisibility(View.GONE);
            }

            // getGpsLocation and getAltitude are each called twice, once for the null test and
            // once for the text, and both receive this Activity as a Context.
            if (exifInfo.getGpsLocation(this) != null) {
                ((TextView) findViewById(ResourceIds2.detail_gps)).setText(exifInfo.getGpsLocation(this));
            } else {
                findViewById(ResourceIds2.gps_layout).setVisibility(View.GONE);
            }

            if (exifInfo.getAltitude(this) != null) {
                ((TextView) findViewById(ResourceIds2.detail_altitude)).setText(exifInfo.getAltitude(this));
            } else {
                findViewById(ResourceIds2.altitude_layout).setVisibility(View.GONE);
            }

            if (exifInfo.getAperture() != null) {
                ((TextView) findViewById(ResourceIds2.detail_aperture)).setText(exifInfo.getAperture());
            } else {
                findViewById(ResourceIds2.aperture_layout).setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // An exception stops binding at that point. Rows already set keep their text, later
            // rows keep their layout defaults, and the page stays open.
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to the gesture detector first, then through normal dispatch, so buttons
        // and scrolling still work.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        // The transition is applied after super.finish so it replaces the default close animation.
        // The fling listener and the early exit in initView both go through this override.
        super.finish();
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Override
    public void onClick(View v) {
        // In initView only the back button is registered with this listener.
        if (v.getId() == ResourceIds2.btn_back) {
            AndroidUtil.end(this);
        }

    }
}
