/*
 * Runs a slideshow on two stacked ImageViews filled from an image list through ImageCache.
 * setImages must run before startSlideshow: it builds both views, loads the first image into the
 * front one and gives each view a zoom-and-fade animation with its own listener. stopSlideshow
 * removes the views and hides the layout.
 */
package com.prisario.editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prisario.base.model.MediaItem;
import com.prisario.gallery.core.image.ImageCache;

import java.util.ArrayList;

public class SlideView extends RelativeLayout {
	
	private int currentIndex;
	
	private ArrayList images;
	
	private int imageCount;
	
	ImageView backImage;
	
	ImageView frontImage;
	
	Animation backAnimation;
	
	Animation frontAnimation;
	
	long lastSwitchTime = 0;
	
	final void loadImage(ImageView imageView) {
		// currentIndex is the next image to load, not the one on screen: it wraps before reading
		// and advances after, so with 5 images loading index 4 leaves 5 and the next call wraps to
		// 0; an empty list makes images.get(0) throw IndexOutOfBoundsException.
		if(this.currentIndex >= imageCount) {
			currentIndex = 0;
		}
		Bitmap bitmap = ImageCache.loadBitmap((MediaItem) images.get(currentIndex), 3);
		imageView.setImageBitmap(bitmap);
		currentIndex ++;
	}
	
	private static Animation createSlideAnimation() {
		AnimationSet set = new AnimationSet(true);  
        Animation scaleAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);  
        scaleAnimation.setDuration(5000);  
        scaleAnimation.setFillAfter(true);
        Animation alphaAnimation = new AlphaAnimation(1, 0);  
        // The fade starts at 3000 ms and lasts 2000 ms, so it ends at 5000 ms with the 1.0 to 1.5
        // zoom about the centre; fill-after leaves the view enlarged and transparent.
        alphaAnimation.setStartOffset(3000);
        alphaAnimation.setDuration(2000);
        alphaAnimation.setFillAfter(true);
        set.addAnimation(scaleAnimation);  
        set.addAnimation(alphaAnimation);
        return set;
	}

	public SlideView(Context context) {
		super(context);
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	// 根据当前动画进度推算正在显示的图片下标
	public final int getPreviousIndex() {
		// With currentIndex 3, 4000 ms after the switch returns 2, the last image loaded; at 1000
		// ms it returns 1, and with currentIndex 1 the negative result becomes imageCount - 1.
		long delta = System.currentTimeMillis() - lastSwitchTime;
		if(delta > 3500 && delta <= 5000) {
			return (currentIndex - 1) < 0 ? this.imageCount - 1 : (currentIndex - 1);
		}
		return (currentIndex - 2) < 0 ? this.imageCount - 1 : (currentIndex - 2);
	}
	
	public final void startSlideshow() {
		frontImage.clearAnimation();
		backImage.clearAnimation();
		frontImage.startAnimation(frontAnimation);
	}
	
	public final void stopSlideshow() {
		backImage.clearAnimation();
		frontImage.clearAnimation();
		removeAllViews();
		setVisibility(View.GONE);
	}
	
	public final void setImages(ArrayList list, int index) {
		images = list;
		currentIndex = index;
		imageCount = images.size();
		backImage = new ImageView(getContext());
		frontImage = new ImageView(getContext());
		frontImage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		frontImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		backImage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		backImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		frontImage.setBackgroundColor(Color.BLACK);
		backImage.setBackgroundColor(Color.BLACK);
		loadImage(frontImage);
		// The back view is added first so the front view draws over it.
		addView(backImage);
		addView(frontImage);
		frontAnimation = createSlideAnimation();
		frontAnimation.setAnimationListener(new SlideAnimationListener(this));
		backAnimation = createSlideAnimation();
		backAnimation.setAnimationListener(new ReverseAnimationListener(this));
	}
	

}
