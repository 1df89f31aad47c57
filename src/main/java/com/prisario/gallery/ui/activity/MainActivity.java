/*
 * Hosts the gallery's main screen: a MyViewPager of three fragments (album, encrypted, local
 * photos) tied to a TabLayout, plus a camera button and a function menu popup. currentMode,
 * restored from the saved last tab or forced to 2 by an encryptSetLock extra of 6, picks the
 * starting page and decides which popup layout and actions appear, while currentPage gates whether
 * the popup opens. Back presses go to each fragment before the activity acts. A static pickMode
 * flag, set from a PICK action, makes results and back presses return to the caller and close the
 * activity.
 */
package com.prisario.gallery.ui.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.analytics.agent.Analytics;
import com.prisario.base.util.ActivityHelper;
import com.prisario.base.util.LoginUtil;
import util.ToastUtil;
import com.prisario.adv.AdManager;
import com.prisario.appwall.AppWallCountView;
import com.prisario.appwall.AppWallHelper;
import com.prisario.gallery.adapter.ViewPagerAdapter;
import com.prisario.gallery.core.data.GalleryManager;
import com.prisario.gallery.ui.fragment.AlbumFragment;
import com.prisario.gallery.ui.fragment.EncryptedFragment;
import com.prisario.gallery.ui.fragment.PhotoFragment;
import com.prisario.gallery.view.viewpager.MyViewPager;
import com.prisario.gallery.view.PopupPositionHelper;
import com.lb.library.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

import app.resources.R;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
	
	private ArrayList selectedList;
	
	private FragmentPagerAdapter pagerAdapter;
	
	private FragmentManager fragmentManager;
	
	private List fragments;
	
	private List tabTitles;
	
	/**
	 * Static, so the flag is shared by every instance and must be cleared before the activity
	 * ends, as the result and back paths do.
	 */
	public static boolean pickMode = false;
	
	MyViewPager viewPager;
	
	TabLayout tabLayout; 
	
	private int sortOrder;
	
	private ImageView cameraButton;
	
	private ImageView functionButton;
	
	/**
	 * Page index last passed to onPageChanged; the popup uses it to decide whether to open and
	 * which entries to hide.
	 */
	int currentPage;

	/**
	 * Tab mode restored in onCreate and reset to 0 by showMyPics; value 2 selects the encrypted
	 * popup layout and password actions, and skips ads at start-up.
	 */
	int currentMode;
	
	PopupWindow popupWindow;
	
	View bottomLine;
	
	PhotoFragment localFragment;

	AlbumFragment albumFragment;
	
	EncryptedFragment encryptedFragment;
	
	Animation giftAnimation;
	
	private int encryptSetLock;

	private AppWallCountView giftCountView;

	RelativeLayout giftLayout;
	
	TextView favoriteText;

	TextView picEncryptText;

	ImageView picSelectAll;

	TextView photoEncryptText;

	ImageView photoSelectAll;

	TextView encryptDecodeText;

	ImageView encryptSelectAll;

	ImageView picSelectPopup;

	ImageView photoSelectPopup;

	ImageView encryptSelectPopup;

	// 按页面切换顶部选择栏中显示的控件
	void updateSelectBar(int page) {
		switch (page) {
		case 0:
			favoriteText.setVisibility(View.VISIBLE);
			picSelectAll.setVisibility(View.VISIBLE);
			picEncryptText.setVisibility(View.VISIBLE);
			picSelectPopup.setVisibility(View.VISIBLE);
			photoSelectAll.setVisibility(View.GONE);
			photoEncryptText.setVisibility(View.GONE);
			photoSelectPopup.setVisibility(View.GONE);
			encryptSelectAll.setVisibility(View.GONE);
			encryptDecodeText.setVisibility(View.GONE);
			encryptSelectPopup.setVisibility(View.GONE);
			break;
		case 1:
			favoriteText.setVisibility(View.GONE);
			picSelectAll.setVisibility(View.GONE);
			picEncryptText.setVisibility(View.GONE);
			picSelectPopup.setVisibility(View.GONE);
			photoSelectAll.setVisibility(View.VISIBLE);
			photoEncryptText.setVisibility(View.VISIBLE);
			photoSelectPopup.setVisibility(View.VISIBLE);
			encryptSelectAll.setVisibility(View.GONE);
			encryptDecodeText.setVisibility(View.GONE);
			encryptSelectPopup.setVisibility(View.GONE);
			break;
		case 2:
			favoriteText.setVisibility(View.GONE);
			picSelectAll.setVisibility(View.GONE);
			picEncryptText.setVisibility(View.GONE);
			picSelectPopup.setVisibility(View.GONE);
			photoSelectAll.setVisibility(View.GONE);
			photoEncryptText.setVisibility(View.GONE);
			photoSelectPopup.setVisibility(View.GONE);
			encryptSelectAll.setVisibility(View.VISIBLE);
			encryptDecodeText.setVisibility(View.VISIBLE);
			encryptSelectPopup.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	static void saveLastTab(int tab) {
		// settings is assigned in MyApplication.onCreate, so this must not run earlier.
		MyApplication.settings.setLastTab(tab);
	}

	void dismissPopup() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	public final void onPageChanged(int index) {
		// Only mode 2 on page 2 shows PhotoFragment's actions; mode 2 on pages 0 to 4 hides the
		// bottom line, and anything else, such as mode 0 on page 2, shows the line and hides the
		// actions.
		if (currentMode == 2 && index == 0) {
			bottomLine.setVisibility(View.GONE);
			PhotoFragment.hideActions();
		} else if (currentMode == 2 && index == 1) {
			bottomLine.setVisibility(View.GONE);
			PhotoFragment.hideActions();
		} else if (currentMode == 2 && index == 2) {
			bottomLine.setVisibility(View.GONE);
			if (currentMode == 2)
				PhotoFragment.showActions();
			else
				PhotoFragment.hideActions();
		} else if (currentMode == 2 && index == 3) {
			bottomLine.setVisibility(View.GONE);
			PhotoFragment.hideActions();
		} else if (currentMode == 2 && index == 4) {
			bottomLine.setVisibility(View.GONE);
			PhotoFragment.hideActions();
		} else {
			bottomLine.setVisibility(View.VISIBLE);
			PhotoFragment.hideActions();
		}
		this.currentPage = index;
	}
	
	public final void setSelectedList(ArrayList list) {
		this.selectedList = list;
	}
	
	public final void setSortOrder(int order) {
		this.sortOrder = order;
	}
	
	public final ArrayList getSelectedList() {
		return this.selectedList;
	}
	
	public final int getCurrentPage() {
		return currentPage;
	}
	
	public final void resetPage() {
		// Resets both the activity's record and the local photo fragment, which may not exist yet.
		currentPage = 0;
		if (localFragment != null) {
			localFragment.setPage(0);
		}
	}

	public final void showMyPics() {
		currentMode = 0;
		viewPager.setCurrentItem(currentMode);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ActivityHelper.handleResult(this, requestCode, resultCode, data);
		// Code 4 is the request code the camera button uses, so a new photo triggers a gallery
		// reload, a change notice and an album refresh.
		if (requestCode == 4) {
			GalleryManager.getInstance().reload();
			GalleryManager.getInstance().notifyChanged();
			this.albumFragment.refresh();
		}
		// In pick mode the result is passed back unchanged and the activity closes; clearing the
		// static flag first keeps it from carrying over to the next instance.
		if (pickMode && resultCode == RESULT_OK) {
			setResult(resultCode, data);
			pickMode = false;
			AndroidUtil.end(this);
		}
	}

	public void onBackPressed() {
		// Each fragment, in the order album, encrypted, local, may consume the press; the first to
		// return true stops the chain.
		if (albumFragment.onBackPressed())
			return;
		if (encryptedFragment.onBackPressed())
			return;
		if (localFragment.onBackPressed())
			return;

		// Back in Pick mode
		if (pickMode) {
			setResult(RESULT_CANCELED, new Intent());
			pickMode = false;
			AndroidUtil.end(this);
			return;
		}
		
		// Outside pick mode the exit is handed to AdManager with an AdCloseCallback.
		AdManager.getInstance().showExitAd(this, new AdCloseCallback(this));
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.main_iv_function_pup:
			View contentView = null;
			ImageView menuImageView = functionButton;
			// Modes 0 and 1 share one layout and mode 2 uses the encrypted one; the lookups below
			// need contentView, so only modes 0 to 2 are handled here.
			switch (currentMode) {
			case 0:
				contentView = LayoutInflater.from(this).inflate(R.layout.popup_itme, null);
				break;
			case 1:
				contentView = LayoutInflater.from(this).inflate(R.layout.popup_itme, null);
				break;
			case 2:
				contentView = LayoutInflater.from(this).inflate(R.layout.popup_encrypted_itme, null);
				break;
			}
			// -2 is LayoutParams.WRAP_CONTENT, so the popup sizes itself to its content; the
			// background drawable lets outside touches dismiss it on older Android versions.
			popupWindow = new PopupWindow(contentView, -2, -2);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			int[] popupOffsets = PopupPositionHelper.calculatePosition(menuImageView, contentView);
			popupOffsets[0] = popupOffsets[0] + 0;
			// In mode 2 the popup stays closed on pages 0 and 3 and a toast asks for a password to
			// be set first; the buttons below are still looked up and wired either way.
			if ((currentMode != 2) || (currentPage != 0 && currentPage != 3)) {
				// 8388659 is Gravity.TOP | Gravity.START, so the offsets from PopupPositionHelper
				// count from the window's top-start corner.
				popupWindow.showAtLocation(menuImageView, 8388659, popupOffsets[0], popupOffsets[1]);
			} else {
				ToastUtil.show(this, getString(R.string.set_pwd_first));
			}
			TextView editorButton = (TextView) contentView.findViewById(R.id.popup_editor);
			TextView playSlideButton = (TextView) contentView.findViewById(R.id.popup_play_slide);
			TextView changePwdButton = (TextView) contentView.findViewById(R.id.change_password);
			TextView changeEncryptedButton = (TextView) contentView.findViewById(R.id.change_encrypted);
			TextView forgetPwdButton = (TextView) contentView.findViewById(R.id.forget_password);
			// Mode 2 on page 2 leaves only forget-password visible; other mode-2 pages hide just
			// that entry.
			if ((currentMode == 2) && (currentPage == 2)) {

				editorButton.setVisibility(View.GONE);
				playSlideButton.setVisibility(View.GONE);
				changePwdButton.setVisibility(View.GONE);
				changeEncryptedButton.setVisibility(View.GONE);
			} else if (currentMode == 2) {
				forgetPwdButton.setVisibility(View.GONE);
			}
			editorButton.setOnClickListener(new EditorClickListener(this));
			playSlideButton.setOnClickListener(new PlaySlideClickListener(this));
			// Password actions are wired only in mode 2, the mode that inflates the encrypted
			// layout.
			if (currentMode == 2) {
				changePwdButton.setOnClickListener(new ChangePasswordClickListener(this));
				changeEncryptedButton.setOnClickListener(new ChangeEncryptedClickListener(this));
				forgetPwdButton.setOnClickListener(new ForgetPasswordClickListener(this));
			}
			break;
		case R.id.main_iv_camera:
			Intent intent = new Intent();
			intent.setAction("android.media.action.STILL_IMAGE_CAMERA");
			startActivityForResult(intent, 4);
			break;
		}
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_to);
		((MyApplication) getApplication()).registerActivity(this);
		bottomLine = findViewById(R.id.bottom_line);
		tabLayout = (TabLayout) findViewById(R.id.main_tab_title);
		viewPager = (MyViewPager) findViewById(R.id.main_viewpager);
		cameraButton = (ImageView) findViewById(R.id.main_iv_camera);
		functionButton = (ImageView) findViewById(R.id.main_iv_function_pup);
		favoriteText = (TextView) findViewById(R.id.text_favorite);
		picSelectAll = (ImageView) findViewById(R.id.pic_select_all);
		picEncryptText = (TextView) findViewById(R.id.pic_text_encrypt);
		picSelectPopup = (ImageView) findViewById(R.id.pic_select_pup);
		photoSelectAll = (ImageView) findViewById(R.id.photo_select_all);
		photoEncryptText = (TextView) findViewById(R.id.photo_text_encrypt);
		photoSelectPopup = (ImageView) findViewById(R.id.photo_select_pup);
		encryptSelectAll = (ImageView) findViewById(R.id.encrypt_select_all);
		encryptDecodeText = (TextView) findViewById(R.id.encrypt_text_decode);
		encryptSelectPopup = (ImageView) findViewById(R.id.encrypt_select_pup);
		giftLayout = (RelativeLayout) findViewById(R.id.main_gift);
		giftCountView = (AppWallCountView) findViewById(R.id.main_gift_count);
		GalleryManager.getInstance().setSelectMode(0);
		giftAnimation = AnimationUtils.loadAnimation(this, R.anim.appwall_ainm_scale);
		currentMode = MyApplication.settings.getLastTab();
		this.tabLayout.removeAllTabs();
		localFragment = new PhotoFragment();
		albumFragment = new AlbumFragment();
		encryptedFragment = new EncryptedFragment();
		// Fragment order fixes the page index: album 0, encrypted 1, local photos 2.
		fragments = new ArrayList();
		fragments.add(albumFragment);
		fragments.add(encryptedFragment);
		fragments.add(localFragment);
		tabTitles = new ArrayList();
		tabTitles.add(getString(R.string.my_pic));
		tabTitles.add(getString(R.string.album));
		tabTitles.add(getString(R.string.encrypt_pic));
		tabLayout.addTab(tabLayout.newTab().setText((CharSequence) tabTitles.get(0)));
		tabLayout.addTab(tabLayout.newTab().setText((CharSequence) tabTitles.get(1)));
		tabLayout.addTab(tabLayout.newTab().setText((CharSequence) tabTitles.get(2)));
		this.fragmentManager = getSupportFragmentManager();
		this.pagerAdapter = new ViewPagerAdapter(this.fragmentManager, this.fragments, this.tabTitles);
		// A limit of 2 with three pages keeps all three pages alive from any position.
		this.viewPager.setOffscreenPageLimit(2);
		this.viewPager.setAdapter(this.pagerAdapter);
		// setupWithViewPager rebuilds the tabs from the adapter's page titles.
		this.tabLayout.setupWithViewPager(this.viewPager);
		LoginUtil.setupTabs(this, tabLayout, currentMode);
		this.tabLayout.addOnTabSelectedListener(new TabSelectedListener(this));
		// A selected_list extra that is not an ArrayList throws into the catch, which logs it and
		// leaves currentMode at the saved tab; a missing extra just yields 0 or null.
		try {
			this.encryptSetLock = getIntent().getIntExtra("encryptSetLock", 0);
			ArrayList list = (ArrayList) getIntent().getSerializableExtra("selected_list");
			// Value 6 opens straight into mode 2 with ads paused; a null list keeps any earlier
			// selection.
			if (this.encryptSetLock == 6) {
				if (list != null)
					selectedList = list;
				currentMode = 2;
				AdManager.getInstance().pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.viewPager.setCurrentItem(currentMode);
		// Ads are skipped whenever the screen opens in mode 2.
		if (currentMode != 2)
			AdManager.getInstance().showAds(this);
		ActivityHelper.getInstance().attach(this);
		this.giftLayout.setOnClickListener(new GiftClickListener(this));
		this.cameraButton.setOnClickListener(this);
		this.functionButton.setOnClickListener(this);
		this.viewPager.addOnPageChangeListener(new PageChangeListener(this));
		String str = getIntent().getAction();
		// pickMode is recomputed from the launch action on every creation.
		pickMode = str != null && str.equals("android.intent.action.PICK");
	}

	protected void onPause() {
		super.onPause();
		Analytics.onPause(this);
	}

	protected void onResume() {
		// The gift animation runnable runs 700 ms after resume, and the count text is refreshed on
		// every resume.
		this.giftLayout.postDelayed(new GiftAnimationRunnable(this), 700L);
		String countText = AppWallHelper.getCountText();
		this.giftCountView.setCount(countText);
		super.onResume();
		Analytics.onResume(this);
	}
	
}
