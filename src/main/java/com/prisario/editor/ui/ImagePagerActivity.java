/*
 * Full-screen pager that shows a list of image items picked from the shared media data by the
 * "flag" mode, with tools to select, favourite, encrypt, decrypt, delete, rotate, edit and share
 * the current one. onCreate builds imageList and currentPosition from the intent extras, then
 * wires the pager, adapter and bars, and may start a slideshow. onStartClick sends each tap to its
 * action, which reads imageList at currentPosition. onPageSelected keeps currentPosition and the
 * title, favourite and select icons in step with the page. onBackPressed stops a running slideshow
 * first, and otherwise keeps part of the bitmap cache before leaving.
 */
package com.prisario.editor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisario.adv.AdvManager;
import com.prisario.base.model.MediaEntity;
import com.prisario.base.model.MediaFolder;
import com.prisario.base.model.MediaItem;
import com.prisario.base.util.ActivityHelper;
import app.common.ViewUtils;
import com.prisario.base.util.HiddenListStore;
import com.prisario.base.util.ImageMenuPopup;
import util.DensityUtils;
import util.ScreenUtils;
import util.ToastUtil;
import com.prisario.editor.view.HackyViewPager;
import com.prisario.editor.view.SlideView;
import com.prisario.gallery.adapter.ImagePagerAdapter;
import com.prisario.gallery.manager.data.MediaDataManager;
import com.prisario.gallery.manager.data.MediaStoreHelper;
import com.prisario.gallery.manager.encrypt.DecryptHelper;
import com.prisario.gallery.manager.encrypt.EncryptManager;
import com.prisario.gallery.manager.encrypt.EncryptTask;
import com.prisario.gallery.manager.image.BitmapLoader;
import com.prisario.gallery.ui.activity.MainActivity;
import com.prisario.gallery.ui.activity.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.resources.R;

public class ImagePagerActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Pager showing imageList; its current item is kept equal to currentPosition by onPageSelected
	 * and stopSlideShow.
	 */
	HackyViewPager viewPager;
	/**
	 * Index into imageList, not into the source list, because onCreate counts only image items; it
	 * stays 0 when no item matches imageId.
	 */
	int currentPosition = 0;
	private ImageView collectImageView;
	private TextView titleView;
	private LinearLayout collectLayout;
	private LinearLayout editLayout;// 编辑布局
	private RelativeLayout actionBarLayout;// 顶部栏
	private long imageId = 0;
	private SlideView slideView;
	ImagePagerAdapter pagerAdapter;
	/**
	 * Holds only MediaItem entries whose isImage is true, copied in onCreate from the source
	 * chosen by mode.
	 */
	ArrayList imageList = new ArrayList();
	private ArrayList folderImages;
	/**
	 * Set only in modes 10 and 13; the decode action removes items from it and saves it with
	 * HiddenListStore.
	 */
	ArrayList hiddenImages;
	/**
	 * Read from the "flag" extra: 11 uses all images, 12 one folder, 10 and 13 hidden images; it
	 * also decides which select taps take effect.
	 */
	int mode;
	public boolean isSelectMode;// 是否选择
	/**
	 * Starts at -1 so the first image found is counted as position 0.
	 */
	private int visibleCount = -1;

	public boolean autoHideEnabled = true;

	private LinearLayout advBannerLayout;
	private LinearLayout advLayout;

	/**
	 * While true, back press and the slide view tap end the slideshow instead of leaving the
	 * screen.
	 */
	private boolean slideShowRunning = false;

	/**
	 * Set false by the adv_close button, after which showAdvLayout never shows the ad layout
	 * again.
	 */
	private boolean advShown = true;

	/**
	 * Shows the ad container only when the banner layout is visible and the user has not closed
	 * the ad; hideControls calls it so the ad takes the place of the hidden bars.
	 */
	final void showAdvLayout() {
		if (advBannerLayout.getVisibility() == View.VISIBLE && advShown) {
			if (advLayout.getVisibility() == View.GONE)
				advLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 开始slide show
	 */
	public final void startSlideShow(ArrayList images) {
		// The flag is set before playback so a back press during the slideshow is routed to
		// stopSlideShow.
		slideShowRunning = true;
		
		slideView.setImages(images, currentPosition);
		slideView.setVisibility(View.VISIBLE);
		slideView.startSlideshow();
	}

	/**
	 * 停止slide show
	 */
	private void stopSlideShow() {
		slideShowRunning = false;
		
		// The pager jumps without animation to the index the slide view reports, so leaving the
		// slideshow lands on that picture; this relies on the slideshow playing the same list as
		// the pager.
		currentPosition = slideView.getPreviousIndex();
		viewPager.setCurrentItem(currentPosition, false);
		slideView.stopSlideshow();
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	@Override
	public final void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public final void onPageSelected(int position) {
		// getPageView may return null for a page with no view, so it is checked before reset is
		// called.
		if (pagerAdapter.getPageView(position) != null) {
			pagerAdapter.getPageView(position).reset();
		}
		currentPosition = position;
		// The title and favourite icon are refreshed from the newly selected item, because both
		// views are shared by all pages.
		titleView.setText(((MediaItem) imageList.get(currentPosition)).getTitle());
		if (((MediaItem) imageList.get(currentPosition)).isCollected()) {
			collectImageView.setBackgroundResource(R.drawable.house_select);
		} else {
			collectImageView.setBackgroundResource(R.drawable.house);
		}

		// The select icon is visible only in select mode, so it is refreshed only then.
		if (isSelectMode) {
			if (((MediaItem) imageList.get(currentPosition)).isSelected()) {
				((ImageView) findViewById(R.id.select_image)).setImageResource(R.drawable.imagepager_select_checked);
			} else {
				((ImageView) findViewById(R.id.select_image)).setImageResource(R.drawable.imagepager_select_default);
			}
		}
	}

	/**
	 * 显示顶部/底部栏
	 */
	public final void showControls() {
		titleView.setText(((MediaItem) imageList.get(currentPosition)).getTitle());

		actionBarLayout.setVisibility(View.VISIBLE);
		editLayout.setVisibility(View.VISIBLE);

		// The ad layout is hidden whenever the bars are shown, so it is never visible together
		// with the controls.
		advLayout.setVisibility(View.GONE);
	}

	/**
	 * 隐藏顶部/底部栏
	 */
	public final void hideControls() {
		actionBarLayout.setVisibility(View.GONE);
		editLayout.setVisibility(View.GONE);

		showAdvLayout();
	}

	/**
	 * 顶部/底部栏是否显示
	 */
	public final boolean isControlsVisible() {
		// Only the bottom edit layout is checked; the top bar is shown and hidden along with it.
		return editLayout.getVisibility() == View.VISIBLE;
	}

	public void onStartClick(View view) {
		// 防止快速重复点击
		if (ViewUtils.isFastClick())
			return;
		switch (view.getId()) {
		case R.id.imagePager_back: // 返回
			onBackPressed();
			break;

		case R.id.imagePager_menu: // 菜单
			new ImageMenuPopup(this, (MediaItem) imageList.get(currentPosition), imageList);
			break;

		case R.id.select_image: // 选择

			// Modes 10, 11 and 12 run the same steps; in mode 13 the tap does nothing. The icon is
			// set from the state before the toggle, so an item that was selected now shows the
			// unchecked icon.
			if (mode == 10) {
				if (((MediaItem) imageList.get(currentPosition)).isSelected()) {
					((ImageView) findViewById(R.id.select_image)).setImageResource(R.drawable.imagepager_select_default);
				} else {
					((ImageView) findViewById(R.id.select_image)).setImageResource(R.drawable.imagepager_select_checked);
				}
				MediaDataManager.getInstance().toggleSelect((MediaItem) imageList.get(currentPosition));
			} else if (mode == 11 || mode == 12) {
				if (((MediaItem) imageList.get(currentPosition)).isSelected()) {
					((ImageView) findViewById(R.id.select_image)).setImageResource(R.drawable.imagepager_select_default);
				} else {
					((ImageView) findViewById(R.id.select_image)).setImageResource(R.drawable.imagepager_select_checked);
				}
				MediaDataManager.getInstance().toggleSelect((MediaItem) imageList.get(currentPosition));
			}
			break;

		case R.id.imagePager_SlideView:
			stopSlideShow();
			break;
		case R.id.imagePager_decode:
			MediaItem item = (MediaItem) imageList.get(currentPosition);
			// The steps below run only when decryption succeeds. For example, with three hidden
			// images and the second one decrypted, it is removed from both lists and the pager
			// stays at index 1, now showing the former third image.
			if (DecryptHelper.decrypt(item)) {
				if (hiddenImages.contains(item)) {
					hiddenImages.remove(item);
					imageList.remove(currentPosition);
					pagerAdapter.notifyDataSetChanged();
					viewPager.setCurrentItem(currentPosition);
					HiddenListStore.save(hiddenImages);
				}
				// The decrypted item goes back into the full image list, and a MediaStore row is
				// inserted under the image or video table so the system media library lists it
				// again.
				MediaDataManager.getInstance().getAllImages().add(item);
				// 通知媒体库更新文件夹
				if (item.isImage()) {
					getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, item.toContentValues());
				} else {
					getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, item.toContentValues());
				}
				MediaDataManager.getInstance().notifyDataChanged();
				ToastUtil.show(this, getString(R.string.unencrypt_success));
			} else {
				ToastUtil.show(this, getString(R.string.unencrypt_failed));
			}

			// The last image decrypted leaves nothing to show, so the screen is closed.
			if (imageList.size() == 0) {
				onBackPressed();
			}
			break;

		case R.id.imagePager_encrypt:
			String password = MyApplication.settings.getUnlockSetting();
			String question = MyApplication.settings.getSafeBoxSetting();
			// With no unlock password or security question stored yet, the encrypt task is handed
			// to MainActivity with the "encryptSetLock" extra; otherwise it is encrypted here and
			// the result goes to EncryptCallback.
			if (password == null || question == null) {
				ArrayList selectedList = new ArrayList();
				selectedList.add(new EncryptTask((MediaItem) imageList
						.get(currentPosition)));
				((MyApplication) getApplication()).registerActivity(this);
				Intent intent = new Intent(this,
						MainActivity.class);
				intent.putExtra("selected_list", selectedList);
				intent.putExtra("encryptSetLock", 6);
				startActivity(intent);
			} else {
				List selectedList = new ArrayList();
				selectedList.add(new EncryptTask((MediaItem) imageList
						.get(currentPosition)));
				EncryptManager.getInstance().encrypt(selectedList, new EncryptCallback(this));
			}
			break;

		case R.id.imagePager_delete:// 垃圾桶,删除
			final Dialog dialog = new Dialog(this,R.style.CustomDialog);
			View view1 = getLayoutInflater().inflate(R.layout.dialog_delete_new, null);
			TextView messageText = (TextView) view1.findViewById(R.id.dialog_message);
			TextView buttomOk = (TextView) view1.findViewById(R.id.dialog_button_ok);
			TextView buttomCancle = (TextView) view1.findViewById(R.id.dialog_button_cancel);
			messageText.setText(getString(R.string.delete_image));
			dialog.setContentView(view1);
			// Not cancelable by touch; the key listener and the two buttons handle closing it.
			dialog.setCancelable(false);
			try {
				dialog.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
			// The dialog width is nine tenths of the screen, for example 1080 px gives 972 px; the
			// window attributes are changed after show.
			layoutParams.width = ScreenUtils.getScreenWidth(this)*9 / 10;
			dialog.getWindow().setAttributes(layoutParams);
			dialog.setOnKeyListener(new DeleteDialogKeyListener(this));
			buttomOk.setOnClickListener(new DeleteConfirmListener(this, dialog));
			buttomCancle.setOnClickListener(new DeleteCancelListener(this, dialog));
			break;
		case R.id.imagePager_collect:// 收藏
			MediaItem item2 = ((MediaItem) imageList.get(currentPosition));
			// Toggles first, then reads the new state to pick the icon and toast, so the UI shows
			// the result of the toggle.
			MediaDataManager.getInstance().toggleCollect(item2);

			if (!item2.isCollected()) {
				collectImageView.setBackgroundResource(R.drawable.house);
				ToastUtil.show(this, getString(R.string.add_collection_no));
				MediaDataManager.getInstance().notifyDataChanged();
			} else {
				collectImageView.setBackgroundResource(R.drawable.house_select);
				ToastUtil.show(this, getString(R.string.add_collection_ok));
				MediaDataManager.getInstance().notifyDataChanged();
			}
			break;

		case R.id.imagePager_edit:// 编辑

			// Opening the editor goes through an interstitial ad, and EditAdvListener receives the
			// callback.
			AdvManager.getInstance().showInterstitial(this, new EditAdvListener(this));
			break;

		case R.id.imagePager_share: // 分享
			Intent intent = new Intent("android.intent.action.SEND");
			// The shared stream is a file URI built from the item's path, with the MIME type set
			// to any image.
			intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(((MediaItem) imageList.get(currentPosition)).getPath())));
			intent.setType("image/*");
			startActivity(Intent.createChooser(intent, getString(R.string.main_share)));
			break;
		case R.id.adv_close:// 关闭adv
			advShown = false;
			advLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * 旋转当前图片
	 */
	public final void rotateImage() {
		MediaEntity item = (MediaEntity) imageList.get(currentPosition);
		// Adds a quarter turn and wraps at 360, for example 270 becomes 0.
		int rotation = (item.getRotation() + 90) % 360;
		item.setRotation(rotation);
		// The current page is redrawn from a fresh bitmap before the new rotation is written to
		// the media store.
		pagerAdapter.getPageView(viewPager.getCurrentItem()).setImageBitmap(BitmapLoader.loadBitmap(item, 2));
		// 写入数据库
		MediaStoreHelper.updateRotation(getContentResolver(), item.getId(), rotation);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		ActivityHelper.handleActivityResult(this, requestCode, resultCode, intent);
		// A successful result for request code 3 is passed back to the caller with "isEdit" set to
		// true, and this screen is closed through onBackPressed so the cache trimming still runs.
		if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
			intent.putExtra("isEdit", true);
			setResult(resultCode, intent);
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		if (slideShowRunning) {
			stopSlideShow();
			return;
		}
		// 销毁bitmap缓存
		BitmapLoader.clearCache();

		// "image_cache" carries indices into the full image list whose bitmaps should stay cached
		// after the whole cache is cleared.
		ArrayList<Integer> cacheIndex = getIntent().getIntegerArrayListExtra("image_cache");
		ArrayList list = cacheIndex != null ? cacheIndex : new ArrayList();
		List allImageList = MediaDataManager.getInstance().getAllImages();
		List reserveList = new ArrayList();
		int allSize = allImageList.size();
		if (!list.isEmpty()) {
			Iterator iterator = list.iterator();
			while (iterator.hasNext()) {
				int index = ((Integer) iterator.next()).intValue();
				// Indices past the end of the current list are skipped, as the list may have
				// shrunk, for example through decryption or deletion.
				if (index < allSize) {
					reserveList.add(allImageList.get(index));
				}
			}
		} else {// 如果缓存为空
			// With no index list, the first 40 images are kept; with only 25 images all 25 are
			// kept.
			for (int i = 0; i < 40; i++) {
				if (i < allSize) {
					reserveList.add(allImageList.get(i));
				}
			}
		}
		BitmapLoader.retainCache(reserveList);
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.image_detail_pager);
		ActivityHelper.getInstance().register(this);

		advLayout = (LinearLayout) findViewById(R.id.adv_layout);
		advBannerLayout = (LinearLayout) findViewById(R.id.main_adv_banner_layout);

		collectLayout = (LinearLayout) findViewById(R.id.imagePager_collect);

		// 加载广告
		AdvManager.getInstance().loadBanner(advBannerLayout,new AdvBannerListener(this));

		imageId = getIntent().getLongExtra("imageId", 0);
		// getExtras is read directly here, so callers must always pass extras with this intent.
		isSelectMode = getIntent().getExtras().getBoolean("isSelected");
		int index = getIntent().getExtras().getInt("image_list");// 列表中的位置
		mode = getIntent().getExtras().getInt("flag");

		ArrayList foldersList = MediaDataManager.getInstance().getFolders();
		ArrayList imagesList = MediaDataManager.getInstance().getAllImages();

		// The four modes share one pattern: walk the source list, keep images only, and set
		// currentPosition where the id equals imageId. For example, with the list [video, image A,
		// image B] and imageId equal to B's id, B gets position 1.
		if (mode == 11) {
			collectLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < imagesList.size(); i++) {
				MediaItem imageItem = (MediaItem) imagesList.get(i);
				if (imageItem.isImage()) {
					visibleCount++;
					if (imageId == imageItem.getId()) {
						currentPosition = visibleCount;
					}
					imageList.add(imageItem);
				}
			}
		} else if (mode == 12) {
			collectLayout.setVisibility(View.VISIBLE);
			// "image_list" is used as an index into the folder list in this mode and is not read
			// in the others.
			folderImages = ((MediaFolder) foldersList.get(index)).items;
			if (folderImages != null) {
				for (int i = 0; i < folderImages.size(); i++) {
					MediaItem image = (MediaItem) folderImages.get(i);
					if (image.isImage()) {
						visibleCount++;
						if (imageId == image.getId()) {
							currentPosition = visibleCount;
						}
						imageList.add(image);
					}
				}
			}
		} else if (mode == 10) {
			collectLayout.setVisibility(View.GONE);
			findViewById(R.id.imagePager_encrypt).setVisibility(View.GONE);
			findViewById(R.id.imagePager_decode).setVisibility(View.VISIBLE);
			// Modes 10 and 13 hide encrypt and show decode, because their items are hidden ones;
			// mode 10 reads them from MediaDataManager, mode 13 from HiddenListStore.
			hiddenImages = MediaDataManager.getInstance().getHiddenImages(false);
			if (hiddenImages != null) {
				for (int i = 0; i < hiddenImages.size(); i++) {
					MediaItem item = (MediaItem) hiddenImages.get(i);
					if (item.isImage()) {
						visibleCount++;
						if (imageId == item.getId()) {
							currentPosition = visibleCount;
						}
						imageList.add(item);
					}
				}
			}

		} else if (mode == 13) {
			hiddenImages = HiddenListStore.load();
			collectLayout.setVisibility(View.GONE);
			findViewById(R.id.imagePager_encrypt).setVisibility(View.GONE);
			findViewById(R.id.imagePager_decode).setVisibility(View.VISIBLE);
			if (hiddenImages != null) {
				for (int i = 0; i < hiddenImages.size(); i++) {
					MediaItem image = (MediaItem) hiddenImages.get(i);
					if (image.isImage()) {
						visibleCount++;
						if (imageId == image.getId()) {
							currentPosition = visibleCount;
						}
						imageList.add(image);
					}
				}
			}
		}

		slideView = ((SlideView) findViewById(R.id.imagePager_SlideView));

		actionBarLayout = (RelativeLayout) findViewById(R.id.actionbar_layout);
		editLayout = (LinearLayout) findViewById(R.id.edit_layout);
		titleView = (TextView) findViewById(R.id.imagePager_title);

		viewPager = ((HackyViewPager) findViewById(R.id.pager));
		pagerAdapter = new ImagePagerAdapter(this, viewPager, imageList);
		// Keeps three pages on each side of the current page alive, with a 20 dp gap drawn between
		// pages.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setPageMargin(DensityUtils.dpToPx(this, 20.0F));
		viewPager.setAdapter(pagerAdapter);
		if (imageList.size() != 0) {
			// The title is set only when it is not empty, so the layout's default text stays
			// otherwise.
			if (!((MediaItem) imageList.get(currentPosition)).getTitle().equals("")) {
				titleView.setText(((MediaItem) imageList.get(currentPosition)).getTitle());
			}
		}
		collectImageView = (ImageView) findViewById(R.id.imagePager_collect_imageView);
		viewPager.addOnPageChangeListener(this);
		// The listener is added before setCurrentItem, so onPageSelected may run here and refresh
		// the title and icons.
		viewPager.setCurrentItem(currentPosition);
		// A list without images leaves nothing to page through.
		if (imageList.isEmpty()) {
			finish();
			return;
		}

		if (((MediaItem) imageList.get(currentPosition)).isCollected()) {
			collectImageView.setBackgroundResource(R.drawable.house_select);
		} else {
			collectImageView.setBackgroundResource(R.drawable.house);
		}

		// 选择图片
		if (isSelectMode) {
			// In select mode the top bar stays visible, and the menu button is swapped for the
			// select toggle.
			actionBarLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.imagePager_menu).setVisibility(View.GONE);
			findViewById(R.id.select_image).setVisibility(View.VISIBLE);
			if (((MediaItem) imageList.get(currentPosition)).isSelected()) {
				((ImageView) findViewById(R.id.select_image)).setImageResource(R.drawable.imagepager_select_checked);
			} else {
				((ImageView) findViewById(R.id.select_image)).setImageResource(R.drawable.imagepager_select_default);
			}
		}

		if (!isSelectMode && autoHideEnabled) {
			showControls();
			// Bars are shown at first, and HideControlsRunnable is posted on editLayout to run
			// after 5000 ms.
			editLayout.postDelayed(new HideControlsRunnable(this), 5000L);
		}

		// 1, 9 and 99 all play imageList, the images the pager shows, so slideshow and pager
		// indices match.
		int startSlide = (Integer) getIntent().getExtras().get("startSlide");
		// A missing "startSlide" extra leaves the slideshow off only if the caller passes a value
		// other than 1, 9 or 99; the unboxing needs the extra to be present.
		if (startSlide == 1) {// 全部图片slideshow
			startSlideShow(imageList);
			ToastUtil.show(this, R.string.play_slide_show);
		} else if (startSlide == 9) {// 文件夹slideshow
			startSlideShow(imageList);
			ToastUtil.show(this, R.string.play_slide_show);
		} else if (startSlide == 99) {// 隐藏图片slideshow
			startSlideShow(imageList);
			ToastUtil.show(this, R.string.play_slide_show);
		}
	}

}
