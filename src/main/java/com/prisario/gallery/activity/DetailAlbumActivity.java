/*
 * Shows details of one album, a GroupEntity passed as a parcelable intent extra together with a
 * flag saying whether its folder path may be shown. initView sets up the translucent bar and the
 * toolbar, then binds the group. It then builds a fling detector fed from dispatchTouchEvent and
 * applies theme colors last. finish adds the shared enter/exit transition to every close that goes
 * through it.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.gallery.DeviceUtil;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsLarge;
import app.resources.R;
import theme.ThemeManager;
import app.common.DateFormatter;
import util.ScreenUtils;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.lb.library.translucent.TranslucentBarLinearLayout;

import java.io.File;

public class DetailAlbumActivity extends BaseActivity {

    public GestureDetector gestureDetector;

    public static void startAlbum(BaseActivity appCompatActivity, GroupEntity groupEntity, boolean hasPath) {
        Intent intent = new Intent(appCompatActivity, DetailAlbumActivity.class);
        // These keys must match the ones read in initView, where hasPath defaults to true when the
        // extra is missing.
        intent.putExtra("preview_detail", groupEntity);
        intent.putExtra("hasPath_detail", hasPath);

        appCompatActivity.startActivity(intent);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        TranslucentBarLinearLayout layout = findViewById(ResourceIds2.translucent_layout);
        if (layout != null) {
            // The bar is translucent only on non-pad devices outside fullscreen mode; a layout
            // without this view skips the step.
            layout.setTranslucent(!DeviceUtil.isPad() && !isFullscreenMode());
        }

        CustomToolbarLayout custom_toolbar_layout = findViewById(ResourceIds2.toolbar_layout);
        custom_toolbar_layout.setup(this, ResourceIds3.details);
        overridePendingTransition(R.anim.enter, R.anim.exit);
        // A missing group extra gives null, which bindGroup treats as nothing to bind, leaving the
        // layout's own text on screen.
        bindGroup(getIntent().getParcelableExtra("preview_detail"), getIntent().getBooleanExtra("hasPath_detail", true));
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A downward fling over a fifth of the screen height closes the page
                if (Math.round(e2.getRawY() - e1.getRawY()) >= ScreenUtils.getScreenHeight(DetailAlbumActivity.this) * 0.2) {
                    // Same threshold as the file detail pages: a downward drag of at least a fifth
                    // of the screen height, e.g. 400 pixels on a 2000-pixel screen.
                    finish();
                }
                return false;
            }
        });
        applyThemeColors();
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsLarge.activity_detail_album;
    }

    private void bindGroup(GroupEntity groupEntity, boolean hasPath) {
        if (groupEntity == null) {
            return;
        }

        // Unlike the file detail pages, this size string is not upper-cased.
        String humanSize = Formatter.formatFileSize(DetailAlbumActivity.this, groupEntity.getSize());
        ((TextView) findViewById(ResourceIds2.detail_name)).setText(groupEntity.getBucketName());
        ((TextView) findViewById(ResourceIds2.detail_modified_time)).setText(DateFormatter.format(groupEntity.getLastModify(), "yyyy-MM-dd HH:mm:ss"));
        ((TextView) findViewById(ResourceIds2.detail_size)).setText(humanSize);
        ((TextView) findViewById(ResourceIds2.detail_count)).setText(getString(ResourceIds3.album_item_count, groupEntity.getCount()));
        if (hasPath) {
            // The shown path is the parent folder of the group's path, e.g.
            // "/sdcard/DCIM/Camera/a.jpg" gives "/sdcard/DCIM/Camera". A path with no parent
            // leaves the path text unset but visible.
            File parent = new File(groupEntity.getPath()).getParentFile();
            if (parent != null) {
                ((TextView) findViewById(ResourceIds2.detail_path)).setText(parent.getAbsolutePath());
            }
        } else {
            // When the caller passes false for hasPath, both the path row and its text view are
            // hidden.
            findViewById(ResourceIds2.path_layout).setVisibility(View.GONE);
            findViewById(ResourceIds2.detail_path).setVisibility(View.GONE);
        }
        // A group whose album id equals 17 hides album_info_layout and album_info_line; every
        // other id keeps them.
        if (groupEntity.getAlbumId() == 17) {
            findViewById(ResourceIds2.album_info_layout).setVisibility(View.GONE);
            findViewById(ResourceIds2.album_info_line).setVisibility(View.GONE);
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches go to the detector first and then through normal dispatch, so the toolbar still
        // receives them.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }
}
