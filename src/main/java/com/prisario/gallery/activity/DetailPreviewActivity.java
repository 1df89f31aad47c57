/*
 * Single-item variant of the details page. startPreview wraps one entity in a list under the
 * shared "preview_detail" key, so the inherited initView always takes the single-item branch.
 * initView then applies StatusBarUtil on top.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.util.StatusBarUtil;
import util.TempDataHolder;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

public class DetailPreviewActivity extends DetailActivity {

    public static void startPreview(BaseActivity appCompatActivity, ImageEntity entity) {
        Intent intent = new Intent(appCompatActivity, DetailPreviewActivity.class);

        List<ImageEntity> list = new ArrayList<>();
        list.add(entity);
        TempDataHolder.put("preview_detail", list);

        appCompatActivity.startActivity(intent);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        // Runs after super.initView, even when that call has already finished the page.
        StatusBarUtil.apply(this);
    }
}
