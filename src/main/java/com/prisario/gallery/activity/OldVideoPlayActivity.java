/*
 * Plays one video file full screen from an ImageEntity passed in the intent under
 * imageEntityExtra. beforeInitView validates the intent and applies an optional orientation, and
 * initView builds a VideoViewHelper over the file. The screen acts as the controller's listener,
 * so show and hide toggle the control bar. Playback follows the activity's pause and resume.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.MyController;
import com.prisario.gallery.module.video.VideoViewHelper;

import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;

import java.io.File;

import util.FileUtils;

public class OldVideoPlayActivity extends BaseActivity implements View.OnClickListener, MyController.ControllerListener {
    /**
     * Intent key under which callers put the Parcelable ImageEntity to play.
     */
    public static String imageEntityExtra = "imageEntity";
    private LinearLayout controllerLayout;
    private ImageEntity imageEntity;
    private VideoViewHelper videoPlayer;

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceIds2.back) {
            finish();
        }
    }

    @Override
    protected boolean beforeInitView(Bundle bundle) {
        // A missing intent or entity finishes the screen and returns true without reaching
        // super.beforeInitView.
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return true;
        }
        this.imageEntity = (ImageEntity) intent.getParcelableExtra(imageEntityExtra);
        if (this.imageEntity == null) {
            finish();
            return true;
        }
        if (intent.hasExtra("android.intent.extra.screenOrientation")) {
            // Applied only when the extra is present and differs from the current orientation. The
            // -1 default is never used, because hasExtra has already confirmed the key.
            int intExtra = intent.getIntExtra("android.intent.extra.screenOrientation", -1);
            if (intExtra != getRequestedOrientation()) {
                setRequestedOrientation(intExtra);
            }
        }
        return super.beforeInitView(bundle);
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        // The video title shows only the file name taken from the entity's path.
        View findViewById = findViewById(ResourceIds2.video_layout);
        ((TextView) findViewById(ResourceIds2.video_title)).setText(FileUtils.getFileName(this.imageEntity.getFilePath()));
        findViewById(ResourceIds2.title_bar).setOnClickListener(this);
        findViewById(ResourceIds2.back).setOnClickListener(this);
        // The file path is turned into a file Uri with its characters encoded. Playback finishing closes the screen.
        this.videoPlayer = new VideoViewHelper(findViewById, this, Uri.fromFile(new File(this.imageEntity.getFilePath()))) {
            @Override
            public void onFinish() {
                OldVideoPlayActivity.this.finish();
            }

            // Errors are passed to VideoViewHelper's own handling unchanged.
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
                return super.onError(mediaPlayer, i, i2);
            }
        };
        this.videoPlayer.getController().setListener(this);
        this.controllerLayout = (LinearLayout) findViewById(ResourceIds2.controller_layout);
        // INVISIBLE keeps the control bar's layout space while hidden, so show and hide do not
        // shift the video view.
        this.controllerLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected boolean isSkinEnabled() {
        return false;
    }

    @Override
    public void onPause() {
        // The player is paused before the base onPause and resumed before the base onResume.
        this.videoPlayer.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        this.videoPlayer.resume();
        super.onResume();
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsLarge.activity_old_video_play;
    }

    @Override
    public void hide() {
        this.controllerLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void show() {
        this.controllerLayout.setVisibility(View.VISIBLE);
    }
}
