/*
 * Launch screen that does one-time EXIF setup, reads EXIF from an incoming image URI, then opens
 * MainActivity and finishes at once.
 */
package com.prisario.gallery.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.prisario.gallery.module.manager.ImageExif;
import com.lb.library.AndroidUtil;

public class WelcomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The static flag limits ImageExif.init to once per process.
		if(!MyApplication.isInitialized){
			MyApplication.isInitialized = true;
			ImageExif.init(this);
		}
		Intent intent = getIntent();
		if(intent != null){
		    Uri uri = intent.getData();
		    Log.e("haha", "data---" + uri);
		    if(uri != null){
		       String type = intent.getType();
		       // Only image MIME types are read, and only when the intent also carries a data URI.
		       if(type != null && type.startsWith("image")){
		    	   ImageExif.readFromUri(uri, this);
		       }
		    }
		  }
		AndroidUtil.start(this, MainActivity.class);
		AndroidUtil.end(this);
	}

}
