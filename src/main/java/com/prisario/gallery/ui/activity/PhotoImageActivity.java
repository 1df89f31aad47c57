/*
 * Shows the photos of one album in a grid and lets the user select items and act on them. The
 * album is picked by matching the "image_position" extra against album ids in the GalleryManager
 * singleton. The activity registers with that manager as a SelectionListener, so onDataLoaded runs
 * either at once in onCreate or later when the manager finishes loading. Selection state lives in
 * the manager, and the activity reads it back for move, copy, share, set-as, delete, favorite and
 * encrypt actions. A two-page ViewFlipper title switches between normal and selection mode.
 * Activities started for a result report back through request codes that onActivityResult maps to
 * clearing the selection, refreshing, or finishing.
 */
package com.prisario.gallery.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.prisario.media.bean.Album;
import com.prisario.media.bean.MediaItem;
import com.prisario.media.util.ActivityHelper;
import com.prisario.media.util.ContextHelper;
import com.prisario.appwall.AppWallCountView;
import com.prisario.appwall.AppWallHelper;
import com.prisario.editor.ui.ImagePagerActivity;
import com.prisario.gallery.adapter.PhotoAdapter;
import com.prisario.gallery.dialog.ConfirmDialog;
import com.prisario.gallery.dialog.LoadingDialog;
import com.prisario.gallery.module.task.EncryptManager;
import com.prisario.gallery.module.manager.GalleryManager;
import com.prisario.gallery.module.manager.SelectionListener;
import com.prisario.gallery.view.PopupPositionHelper;
import com.lb.library.AndroidUtil;
import com.lb.library.LibSettings;

import java.util.ArrayList;

import app.resources.R;

public class PhotoImageActivity extends Activity implements
		View.OnClickListener, SelectionListener {

	private TextView titleView;

	/**
	 * Album id from the launching intent, compared as a string against each Album.id.toString().
	 */
	private String imagePosition;

	private GridView gridView;
	/**
	 * Index of the matching album in the manager's album list; the slideshow intent also sends it
	 * as "image_list".
	 */
	int position;

	private LinearLayout titleLayout;

	private ImageView backButton;

	/**
	 * Items of the current album, shared by the adapter, select-all logic and the "whole album
	 * selected" check on move; null until onDataLoaded succeeds.
	 */
	ArrayList imageList;

	PhotoAdapter adapter;

	private ViewFlipper titleSwitcher;

	private ImageView functionButton;

	private ImageView cameraButton;

	RelativeLayout giftLayout;
	private AppWallCountView giftCountView;

	private ImageView selectMoreButton;

	private ImageView selectAllButton;

	private TextView selectedCountView;

	private TextView favoriteView;

	private TextView encryptView;

	private TextView selectAllTextView;

	/**
	 * Cleared in onResume and set after a share; if the activity stops before resuming again,
	 * onStop clears the selection.
	 */
	private boolean needRefresh;

	/**
	 * Starts true; onDataLoaded does nothing while it is false.
	 */
	boolean needLoad = true;

	private TextView picCountView;

	Animation scaleAnimation;

	private PopupWindow popupWindow;

	private static final int FLIPPER_NORMAL = 0;
	private static final int FLIPPER_SELECTED = 1;
	/**
	 * Mirrors which child titleSwitcher shows, assuming the flipper starts on child 0
	 * (FLIPPER_NORMAL).
	 */
	private int flipperIndex = 0;

	private Album currentAlbum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_image_activity);
		// Registered before the views are bound; onDestroy removes the listener so the manager
		// stops calling back into a destroyed activity.
		GalleryManager.getInstance().addListener(this);
		titleLayout = (LinearLayout) findViewById(R.id.title);
		backButton = (ImageView) findViewById(R.id.back);
		titleView = (TextView) findViewById(R.id.PhotoName);
		titleSwitcher = (ViewFlipper) findViewById(R.id.title_switcher);
		picCountView = (TextView) findViewById(R.id.picCount);
		gridView = (GridView) findViewById(R.id.photo_image_gridview);
		functionButton = (ImageView) findViewById(R.id.image_main_iv_function_pup);
		cameraButton = (ImageView) findViewById(R.id.image_main_iv_camera);
		giftLayout = (RelativeLayout) findViewById(R.id.image_main_gift);
		giftCountView = (AppWallCountView) findViewById(R.id.image_main_gift_count);
		selectMoreButton = (ImageView) findViewById(R.id.image_to_select_pup);
		selectAllButton = (ImageView) findViewById(R.id.image_to_select_all);
		selectAllTextView = (TextView) findViewById(R.id.image_select_all_text);
		selectedCountView = (TextView) findViewById(R.id.image_to_selected_text);
		favoriteView = (TextView) findViewById(R.id.image_to_text_favorite);
		encryptView = (TextView) findViewById(R.id.image_to_text_encrypt);
		scaleAnimation = AnimationUtils
				.loadAnimation(this, R.anim.appwall_ainm_scale);
		ActivityHelper.getInstance().attach(this);
		// If loading already finished, populate now; otherwise the manager's onDataLoaded callback
		// does it later.
		if (GalleryManager.getInstance().loaded) {
			onDataLoaded();
		}
		backButton.setOnClickListener(this);
		functionButton.setOnClickListener(this);
		cameraButton.setOnClickListener(this);
		giftLayout.setOnClickListener(this);
		selectMoreButton.setOnClickListener(this);
		selectAllButton.setOnClickListener(this);
		favoriteView.setOnClickListener(this);
		encryptView.setOnClickListener(this);
		gridView.setOnItemClickListener(new ItemClickListener(this));
		gridView.setOnItemLongClickListener(new ItemLongClickListener(this));
	}

	@Override
	public final void onDataLoaded() {
		// Linear search for the album whose id matches; if none matches, the activity finishes
		// without showing anything.
		if (needLoad) {
			imagePosition = (String) getIntent().getExtras().get(
					"image_position");
			ArrayList albumList = GalleryManager.getInstance().getAlbumList();
			boolean found = false;
			for (int i = 0; i < albumList.size(); i++) {
				if (imagePosition.equals(((Album) albumList.get(i)).id
						.toString())) {
					position = i;
					found = true;
					break;
				}
			}
			if (!found) {
				AndroidUtil.end(this);
				return;
			}
			// Any exception while binding the album (for example a null name) is only printed,
			// leaving the grid as it was.
			try {
				currentAlbum = (Album) albumList.get(position);
				imageList = ((Album) albumList.get(position)).items;
				picCountView.setText("(" + imageList.size() + ")");
				// The album named "Camera" in any letter case is titled with the localized camera
				// string.
				if (currentAlbum.name.equalsIgnoreCase("Camera")) {
					titleView.setText(R.string.camera);
				} else {
					titleView.setText(currentAlbum.name);
				}
				// Inside the collection album the favorite button removes from the collection;
				// elsewhere it adds to it.
				if (currentAlbum.name.equalsIgnoreCase(getString(R.string.MyCollection))) {
					favoriteView.setText(getString(R.string.remove_collection));
				} else {
					favoriteView.setText(getString(R.string.collection));
				}
				// The adapter is created once; later loads only replace its items.
				if (adapter == null) {
					adapter = new PhotoAdapter(this);
					gridView.setAdapter(adapter);
				}
				adapter.setItems(imageList);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * The flipper has two pages, so showNext/showPrevious toggle between them; the guard keeps
	 * repeated calls from flipping back. Example: setFlipperPage(1) twice flips only once.
	 */
	public final void setFlipperPage(int index) {
		if (flipperIndex != index) {
			flipperIndex = index;
			if (flipperIndex == FLIPPER_SELECTED) {
				titleSwitcher.showNext();
			} else {
				titleSwitcher.showPrevious();
			}
		}
	}

	@Override
	public final void onSelectionChanged(int count, int max) {
		selectedCountView.setText(getString(R.string.selected_pic_count,
				String.valueOf(count)));
		selectAllButton.setSelected(count == max);
		if (imageList.size() == count) {
			selectAllButton.setImageResource(R.drawable.select_all_image);
			selectAllTextView.setText(R.string.not_selectedAll);
			selectAllButton.setSelected(true);
		} else {
			selectAllButton.setImageResource(R.drawable.all_mark);
			selectAllTextView.setText(R.string.selectedAll);
			selectAllButton.setSelected(false);
		}
	}

	@Override
	public final void onCountChanged(int count, int max) {
	}

	/**
	 * Cancels the manager's selection first, then returns the title to normal and tells the
	 * adapter to leave selection mode; back, several results and onStop use it.
	 */
	public final void clearSelection() {
		GalleryManager.getInstance().cancelSelection();
		setFlipperPage(FLIPPER_NORMAL);
		selectAllTextView.setText(R.string.selectedAll);
		selectAllButton.setImageResource(R.drawable.all_mark);
		adapter.stopSelect();
	}

	public final boolean isSelectMode() {
		return flipperIndex == FLIPPER_SELECTED;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ActivityHelper.handleResult(this, requestCode, resultCode, data);
		// Codes 2 (move), 6 (copy) and 5 (set-as chooser) match those passed to
		// startActivityForResult in onClick; code 5 clears the selection whatever the result.
		if (2 == requestCode && resultCode == RESULT_OK) {
			// 移动图片的操作
			GalleryManager.getInstance().refreshData();
			clearSelection();
		} else if (6 == requestCode
				&& resultCode == RESULT_OK) {
			// 复制图片的操作
			clearSelection();
		} else if (5 == requestCode) {
			// 展示选择器
			clearSelection();
		} else if (3 == requestCode) {
			// Code 3 is not started from onClick here; its result extras decide the outcome. After
			// an edit, data is refreshed and the result is passed on to this activity's caller
			// before finishing.
			if (data != null && data.getBooleanExtra("isEdit", false)) {
				// 编辑图片
				clearSelection();
				GalleryManager.getInstance().refreshData();
				GalleryManager.getInstance().updateAlbums();
				setResult(resultCode, data);
				AndroidUtil.end(this);
			} else if (data != null && data.getBooleanExtra("isDeleteEmpty", false)) {
				AndroidUtil.end(this);
			} else {
				// No flag set: just redraw the grid.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back first leaves selection mode; only a second press closes the activity.
		if (isSelectMode()) {
			clearSelection();
		} else {
			AndroidUtil.end(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_main_iv_camera:
			Intent intent = new Intent();
			intent.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
			// Request code 4 has no branch below; only ActivityHelper.handleResult sees it.
			startActivityForResult(intent, 4);
			break;
		case R.id.image_main_gift:
			AppWallHelper.showAppWall(this);
			break;
		case R.id.image_main_iv_function_pup:
			ImageView fuctionView = functionButton;
			LayoutInflater inflater = LayoutInflater.from(this);
			View popview = inflater.inflate(R.layout.popup_itme, null);
			// -2 is WRAP_CONTENT for both sizes. The background drawable is set so that, with
			// outside-touchable, a touch outside the popup dismisses it.
			popupWindow = new PopupWindow(popview, -2, -2);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);

			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			int poff_x = 0;
			// The helper returns an x,y pair used as the top-left position relative to the
			// function button.
			int[] location = PopupPositionHelper.calculatePosition(fuctionView, popview);
			popupWindow.showAtLocation(fuctionView, Gravity.TOP | Gravity.START,
					location[0] + poff_x, location[1]);
			TextView editorText = (TextView) popview
					.findViewById(R.id.popup_editor);
			TextView playSlideText = (TextView) popview
					.findViewById(R.id.popup_play_slide);
			// Popup items route back into this onClick through the popup_editor and
			// popup_play_slide cases.
			editorText.setOnClickListener(this);
			playSlideText.setOnClickListener(this);
			break;
		case R.id.image_to_select_pup:
			// The action popup opens only when the manager reports a selection.
			if (!GalleryManager.getInstance().isNothingSelected(this)) {
				ImageView moreView = selectMoreButton;
				View morePopView = LayoutInflater.from(this).inflate(
						R.layout.select_more_pop_view, null);
				TextView moveText = (TextView) morePopView
						.findViewById(R.id.select_more_move);
				TextView copyText = (TextView) morePopView
						.findViewById(R.id.select_more_copy);
				TextView shareText = (TextView) morePopView
						.findViewById(R.id.select_more_share);
				TextView setAsText = (TextView) morePopView
						.findViewById(R.id.select_more_set_as);
				TextView deleteText = (TextView) morePopView
						.findViewById(R.id.select_more_delete);
				// "set as" is only made visible when neither check holds
				if (!GalleryManager.getInstance().isMultipleSelected()
						&& !GalleryManager.getInstance().isVideoSelected()) {
					moveText.setVisibility(View.VISIBLE);
					copyText.setVisibility(View.VISIBLE);
					shareText.setVisibility(View.VISIBLE);
					deleteText.setVisibility(View.VISIBLE);
					setAsText.setVisibility(View.VISIBLE);
				} else {
					moveText.setVisibility(View.VISIBLE);
					copyText.setVisibility(View.VISIBLE);
					shareText.setVisibility(View.VISIBLE);
					deleteText.setVisibility(View.VISIBLE);
				}
				// Each popup replaces the popupWindow field, so dismissPopup and the item cases
				// close the most recently shown one.
				popupWindow = new PopupWindow(morePopView, -2, -2);
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				int[] moreLocation = PopupPositionHelper.calculatePosition(moreView, morePopView);
				popupWindow.showAtLocation(moreView, Gravity.TOP | Gravity.START,
						moreLocation[0], moreLocation[1]);
				deleteText.setOnClickListener(this);
				setAsText.setOnClickListener(this);
				moveText.setOnClickListener(this);
				copyText.setOnClickListener(this);
				shareText.setOnClickListener(this);
			}
			break;
		case R.id.back:
			AndroidUtil.end(this);
			break;
		case R.id.popup_editor:
			// Entering selection mode starts the counter at 0 before the adapter shows its
			// selection UI.
			dismissPopup();
			if (!isSelectMode()) {
				setFlipperPage(FLIPPER_SELECTED);
				selectedCountView.setText(getString(
						R.string.selected_pic_count, "0"));
				adapter.startSelect();
			}
			break;
		case R.id.popup_play_slide:
			dismissPopup();
			Intent intent3 = new Intent(this, ImagePagerActivity.class);
			intent3.putExtra("startSlide", 9);
			intent3.putExtra("image_list", position);
			intent3.putExtra("flag", 12);
			startActivity(intent3);
			break;
		case R.id.select_more_share:
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			// Sharing needs a non-empty selection that the manager does not block for sharing.
			if (!GalleryManager.getInstance().isNothingSelected(this)
					&& !GalleryManager.getInstance().isShareBlocked(this)) {
				ArrayList selectList = GalleryManager.getInstance().getSelectedForShare();
				ContextHelper.share(this, selectList);
				needRefresh = true;
			}
			break;
		case R.id.select_more_set_as:
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			// Only the first selected item is used; the popup offers set-as only for a single
			// non-video selection. Flag 1 is FLAG_GRANT_READ_URI_PERMISSION for the file URI.
			MediaItem mediaItem = (MediaItem) GalleryManager.getInstance()
					.getSelectedMedia().get(0);
			Intent intent2 = new Intent("android.intent.action.ATTACH_DATA");
			intent2.setDataAndType(Uri.parse("file://" + mediaItem.getPath()),
					"image/*");
			intent2.putExtra("mimeType", "image/*");
			intent2.addFlags(1);
			startActivityForResult(
					Intent.createChooser(intent2, getString(R.string.set_up_photos)),
					5);
			break;
		case R.id.select_more_copy:
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			if (!GalleryManager.getInstance().isNothingSelected(this)) {
				Intent intent1 = new Intent(this, MoveActivity.class);
				// The same MoveActivity performs both actions: false means copy (result code 6),
				// true means move (result code 2).
				intent1.putExtra("move_or_cpoy", false);
				intent1.putExtra("move_or_cpoy_text", getString(R.string.copy_to));
				startActivityForResult(intent1, 6);
			}
			break;
		case R.id.select_more_move:
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			if (!GalleryManager.getInstance().isNothingSelected(this)) {
				Intent intent5 = new Intent(this, MoveActivity.class);
				intent5.putExtra("move_or_cpoy", true);
				intent5.putExtra("move_or_cpoy_text", getString(R.string.move_to));
				startActivityForResult(intent5, 2);
				// If every item in the album is being moved, this activity finishes right after
				// launching the move, since the album will be left empty.
				if (GalleryManager.getInstance().getSelectedCount() == imageList.size()) {
					AndroidUtil.end(this);
				}
			}
			break;
		case R.id.select_more_delete:
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			// When the manager's album style is 3, delete runs the same path as removing from the
			// collection, loadImages(false), rather than deleting files.
			if (GalleryManager.getInstance().getAlbumStyle() == 3) {
				loadImages(false);
			} else {
				ArrayList selectList = GalleryManager.getInstance()
						.getSelectedForDelete(this);
				if (!GalleryManager.getInstance().checkEmpty(this,
						selectList)) {
					// The loading dialog and the selected list go to DeleteCallback, which the
					// confirm dialog runs with the count shown in its message.
					LoadingDialog loadingDialog = new LoadingDialog(this, 1);
					String confirmDelete = getString(R.string.confirm_delete,
							selectList.size() + "");
					DeleteCallback deleteCallback = new DeleteCallback(this,
							selectList, loadingDialog);
					ConfirmDialog dialog = new ConfirmDialog(this,
							confirmDelete, deleteCallback);
					// A failure to show the dialog is only printed and nothing is deleted.
					try {
						dialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;

		case R.id.image_to_select_all:

			// The new state is the inverse of the button's current selected flag. The manager is
			// updated for the whole album, then the grid is redrawn to show it.
			boolean selectAll = !v.isSelected();

			if (selectAll) {
				selectAllTextView.setText(R.string.not_selectedAll);
				selectAllButton
						.setImageResource(R.drawable.select_all_image);
			} else {
				selectAllTextView.setText(R.string.selectedAll);
				selectAllButton.setImageResource(R.drawable.all_mark);
			}

			v.setSelected(selectAll);

			GalleryManager.getInstance().selectAll(selectAll, imageList);

			adapter.notifyDataSetChanged();

			break;

		case R.id.image_to_text_favorite:
			
			if (currentAlbum.name.equalsIgnoreCase(getString(R.string.MyCollection))) {
				loadImages(false);
			} else {
				loadImages(true);
			}
			
			break;

		case R.id.image_to_text_encrypt:
			if (!GalleryManager.getInstance().isNothingSelected(this)) {
				// If either the unlock or the safe-box setting is null, the selection goes to
				// MainActivity to set up a lock first; otherwise encryption starts at once. The
				// list is read before clearSelection, which cancels the selection in the manager.
				String unlockSetted = MyApplication.settings.getUnlockSetting();
				String safeBoxSetted = MyApplication.settings.getSafeBoxSetting();
				if (unlockSetted == null || safeBoxSetted == null) {
					ArrayList selectList = GalleryManager
							.getInstance().getSelectedForEncrypt();
					((MyApplication) getApplication()).registerActivity(this);
					clearSelection();
					Intent intent4 = new Intent(this, MainActivity.class);
					intent4.putExtra("selected_list", selectList);
					intent4.putExtra(
							"encryptSetLock",
							6);
					startActivity(intent4);
				} else {
					ArrayList selectedList = GalleryManager
							.getInstance().getSelectedForEncrypt();
					if (!GalleryManager.getInstance().checkEmpty(this,
							selectedList)) {
						LoadingDialog loadingDialog = new LoadingDialog(this, 5);
						EncryptCallback encyptCallback = new EncryptCallback(
								this, loadingDialog);
						EncryptManager.getInstance().execute(selectedList,
								encyptCallback);
					}
				}
			}
			break;

		}

	}

	/**
	 * add true puts the selection into the collection and false takes it out. The dialog mode (3
	 * or 2) follows add. The callback receives the album size as it was before the task runs.
	 */
	private void loadImages(boolean add) {
		ArrayList selectList = GalleryManager.getInstance()
				.getSelectedForCollection(add);
		if (!GalleryManager.getInstance().checkEmpty(this,
				selectList)) {
			int totalCount = imageList.size();
			LoadingDialog loadingDialog = new LoadingDialog(this,
					add ? 3 : 2);

			LoadListCallback loadListCallback = new LoadListCallback(
					this, loadingDialog, totalCount, add);

			EncryptManager.getInstance().execute(selectList,
					loadListCallback);
		}
	}

	@Override
	protected void onDestroy() {
		GalleryManager.getInstance().removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		needRefresh = false;
		// RefreshRunnable is posted 700 ms after resume, then the gift badge is updated with the
		// current count.
		giftLayout.postDelayed(new RefreshRunnable(this), 700);
		String appCountGift = AppWallHelper.getGiftCount();
		giftCountView.setCount(appCountGift);
		super.onResume();
	}

	@Override
	public void onStop() {
		LibSettings.log("haha", "onStop");
		if (needRefresh) {
			// Reached after a share that took focus away and did not return through onResume.
			clearSelection();
		}
		super.onStop();
	}

	/**
	 * Closes whichever popup was shown last, if any.
	 */
	private void dismissPopup() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

}
