package com.prisario.gallery.activity;

import android.content.Intent;

import common.app.gallery.util.DataHolder;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;

public class DetailIntentActivity extends DetailActivity {


    /**
     * The entity goes through DataHolder under "preview_detail" as a one-item list, not through
     * the intent extras.
     */
    public static void startPreview(BaseActivity baseActivity, ImageEntity entity) {
        Intent intent = new Intent(baseActivity, DetailIntentActivity.class);
        ArrayList<ImageEntity> arrayList = new ArrayList<>();
        arrayList.add(entity);
        DataHolder.put("preview_detail", arrayList);
        baseActivity.startActivity(intent);
    }

}
