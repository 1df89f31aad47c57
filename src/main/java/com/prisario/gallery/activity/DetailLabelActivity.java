/*
 * Shows details for a single image passed as a parcelable extra and lets the user add or edit its
 * label in place. initView assigns the label views before calling bindDetails, because bindDetails
 * calls refreshLabel, which uses them. Tapping the label action opens the privacy dialog, whose
 * callback refreshes the label row and posts a LabelChangeEvent on the default EventBus. The other
 * rows, the Exif metadata and the fling-to-close gesture follow the same visibility rules as the
 * plain details page.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.MediaPathUtils;
import org.greenrobot.eventbus.EventBus;
import event.LabelChangeEvent;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsLarge;
import app.resources.R;
import util.FileUtils;
import util.ScreenUtils;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.ExifInfo;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.AndroidUtil;

import java.io.File;
import java.text.DecimalFormat;

public class DetailLabelActivity extends BaseGalleryActivity implements View.OnClickListener {

    public TextView titleView;
    public ImageView labelIcon;
    public GestureDetector gestureDetector;
    private TextView labelView, actionView;
    private ImageEntity entity;

    /**
     * The entity travels in the intent under "group_entity" and is read back from there in
     * initView.
     */
    public static void startLabel(BaseActivity appCompatActivity, ImageEntity entity) {
        Intent intent = new Intent(appCompatActivity, DetailLabelActivity.class);
        intent.putExtra("group_entity", entity);

        appCompatActivity.startActivity(intent);
    }

    @Override
    protected boolean onPreCreate(Bundle savedInstanceState) {
        // Clearing FLAG_DIM_BEHIND before super.onPreCreate keeps the window behind this page from
        // being dimmed.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return super.onPreCreate(savedInstanceState);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        overridePendingTransition(R.anim.enter, R.anim.exit);
        // Without an entity there is nothing to show, so the page closes before any listener or
        // view is wired.
        entity = getIntent().getParcelableExtra("group_entity");
        if (entity == null) {
            finish();
            return;
        }
        findViewById(ResourceIds2.btn_back).setOnClickListener(this);
        titleView = findViewById(ResourceIds2.title_text);
        titleView.setText(ResourceIds3.details);

        // These three fields must be set before bindDetails, since refreshLabel reads all of them
        // and would hit a null view otherwise.
        labelView = findViewById(ResourceIds2.detail_label);
        labelIcon = findViewById(ResourceIds2.label_icon);
        actionView = findViewById(ResourceIds2.label_action);
        // The whole action layout, not just its text, receives clicks; onClick tells it apart from
        // the back button by id.
        findViewById(ResourceIds2.label_action_layout).setOnClickListener(this);

        bindDetails();
        // Only onFling is overridden, so other gestures pass through untouched.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A downward fling over a fifth of the screen height closes the page
                if (Math.round(e2.getRawY() - e1.getRawY()) >= ScreenUtils.getScreenHeight(DetailLabelActivity.this) * 0.2) {
                    // Closes on a downward drag of at least a fifth of the screen height, e.g. 400
                    // pixels on a 2000-pixel screen. Upward drags give a negative difference and
                    // never close.
                    finish();
                }
                return false;
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsLarge.activity_detail_label;
    }


    private void bindDetails() {
        try {
            // The same path feeds the name, the file system modified time, the path row and
            // ExifInfo.parse. File.lastModified yields 0 for a missing file.
            final String pathName = entity.getPath();

            ((TextView) findViewById(ResourceIds2.detail_name)).setText(FileUtils.getFileName(entity.getPath()));
            ((TextView) findViewById(ResourceIds2.detail_modified_time)).setText(MediaPathUtils.formatDate(new File(entity.getPath()).lastModified(), "yyyy-MM-dd HH:mm"));
            ((TextView) findViewById(ResourceIds2.detail_date)).setText(MediaPathUtils.formatDate(entity.getDateModified(), "yyyy-MM-dd HH:mm"));

            // Location is shown only for a non-empty address that is not "unknow_address"; its
            // text comes from getLocationText.
            if (!TextUtils.isEmpty(entity.getAddress()) && !entity.getAddress().equals("unknow_address")) {
                ((TextView) findViewById(ResourceIds2.detail_location)).setText(entity.getLocationText());
            } else {
                findViewById(ResourceIds2.location_layout).setVisibility(View.GONE);
            }
            // Upper-casing turns units such as "kB" into "KB".
            String humanSize = Formatter.formatFileSize(DetailLabelActivity.this, entity.getSize()).toUpperCase();
            ((TextView) findViewById(ResourceIds2.detail_size)).setText(humanSize);

            final int imageWidth = entity.getWidth();
            final int imageHeight = entity.getHeight();
            // Megapixels are width times height over one million with one decimal, e.g. 1920 by
            // 1080 gives 2.0736, shown as "2.1".
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            ((TextView) findViewById(ResourceIds2.detail_resolution)).setText(
                    getString(ResourceIds3.resolution_format, decimalFormat.format(imageWidth * imageHeight / 1000f / 1000f), imageWidth, imageHeight)
            );

            // The text is set before this check, so a zero dimension hides the row instead of
            // showing "0.0".
            if (imageWidth == 0 || imageHeight == 0) {
                findViewById(ResourceIds2.resolution_layout).setVisibility(View.GONE);
            }

            // Sets the label text, action text and icon from the entity's current label.
            refreshLabel();
            ((TextView) findViewById(ResourceIds2.detail_path)).setText(entity.getPath());

            // A zero duration hides the row; other values go through
            // MediaPathUtils.formatDuration.
            if (entity.getDuration() == 0) {
                findViewById(ResourceIds2.duration_layout).setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(ResourceIds2.detail_duration)).setText(MediaPathUtils.formatDuration(entity.getDuration()));
            }

            // Each metadata row below is filled when its value is non-null and hidden otherwise,
            // and only the title also treats empty as missing. getGpsLocation and getAltitude are
            // each called twice.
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
            // An exception ends binding at that point. Rows set so far keep their text and later
            // rows keep their layout defaults.
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches reach the detector first, then normal dispatch continues.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        // The transition follows super.finish, so the fling and the early exit in initView close
        // the same way.
        super.finish();
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds2.btn_back) {
            AndroidUtil.end(this);
        } else if (v.getId() == ResourceIds2.label_action_layout) {
            // The flag is true when the entity has no label yet, matching the add versus edit
            // wording that refreshLabel shows. The callback's path argument is not used.
            showImagePrivacyDialog(entity, TextUtils.isEmpty(entity.getLabel()), path -> {
                refreshLabel();
                // refreshLabel re-reads entity.getLabel, and the event carries this same entity to
                // any subscriber.
                EventBus.getDefault().post(LabelChangeEvent.create(entity));
            }, null);
        }
    }

    private void refreshLabel() {
        String label = entity.getLabel();
        // A null or empty label hides the label text and shows the add wording and icon; any other
        // label is shown with the edit wording and icon.
        if (TextUtils.isEmpty(label)) {
            labelView.setVisibility(View.GONE);
            actionView.setText(ResourceIds3.add_label);
            labelIcon.setImageResource(ResourceIds.ic_label_add);
        } else {
            labelView.setVisibility(View.VISIBLE);
            labelView.setText(label);
            actionView.setText(ResourceIds3.edit_label);
            labelIcon.setImageResource(ResourceIds.ic_label_edit);
        }
    }
}
