package com.prisario.gallery.activity;

import android.content.Intent;

import util.TempDataHolder;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;

public class DetailIntentActivity extends DetailActivity {


    /**
     * The entity goes through TempDataHolder under "preview_detail" as a one-item list, not through
     * the intent extras.
     */
    public static void startPreview(BaseActivity baseActivity, ImageEntity entity) {
        Intent intent = new Intent(baseActivity, DetailIntentActivity.class);
        ArrayList<ImageEntity> arrayList = new ArrayList<>();
        arrayList.add(entity);
        TempDataHolder.put("preview_detail", arrayList);
        baseActivity.startActivity(intent);
    }

}
