/*
 * Shows one image that another app hands over in an intent, or forwards a crop request to
 * PhotoCropActivity. onCreate resolves the intent's Uri to a file path with getPathFromUri. For
 * the camera crop action it starts PhotoCropActivity and relays that result back in
 * onActivityResult. Otherwise it wraps the path in a one-item list and binds it to the pager.
 * Controls are shown and then hidden after five seconds, and the ad layout may take their place
 * while they are hidden. onStartClick routes every button by view id and always acts on list item
 * 0.
 */
package com.prisario.editor.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisario.common.model.MediaItem;
import com.prisario.common.model.EditableImageItem;
import com.prisario.common.util.ActivityHelper;
import util.DensityUtils;
import util.ScreenUtils;
import com.prisario.adv.AdManager;
import com.prisario.editor.view.HackyViewPager;
import com.prisario.editor.view.SlideView;
import com.prisario.editor.view.photo.GestureImageView;
import com.prisario.gallery.core.bitmap.ImageCache;
import com.prisario.gallery.core.media.ImageExif;
import com.prisario.photoeditor.ui.PhotoCropActivity;
import com.lb.library.AndroidUtil;

import java.io.File;
import java.util.ArrayList;

import app.resources.R;

/**
 * 查看大图Activity
 */
public class ImageIntentViewActivity extends FragmentActivity {

    private RelativeLayout actionBarLayout; //ActionBar布局
    private LinearLayout bannerLayout; //adv banner
    private LinearLayout editLayout; //编辑布局
    private LinearLayout advLayout; //adv 布局
    private TextView titleView; //标题
    HackyViewPager viewPager; //viewPager对象
    public boolean selectMode; //是否多选状态
    /**
     * Holds at most one EditableImageItem, added in onCreate, so every lookup here reads index 0.
     */
    ArrayList itemList = new ArrayList(); //图片列表
    /**
     * Cleared only by the adv_close click, after which showAdvLayout never shows the ad layout
     * again for this activity.
     */
    private boolean advEnabled = true; //观看广告开关
    private SlideView slideView; //幻灯片对象
    /**
     * Together with selectMode, decides whether onCreate shows the controls and schedules them to
     * hide.
     */
    public boolean autoHide = true; //自动隐藏控件开关
    private boolean slideViewShown = false; //幻灯片是否显示
    private ImageView collectImageView; //收藏ImageView
    /**
     * Matched in onActivityResult so that only the PhotoCropActivity result is forwarded to the
     * caller.
     */
    private int cropRequestCode = 11; //crop 裁剪请求码
    private LinearLayout collectLayout; //收藏layout

    /**
     * Created in onCreate; the rotate click reads its imageViews by the pager's current position.
     */
    ImagePagerAdapter imagePagerAdapter;

    /**
     * 通过uri找到本地路径
     */
    private static String getPathFromUri(Context context, Uri uri) {
        // Only the DATA column is requested, which is the file path column of the media store.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            // A file Uri already carries the path, so the content resolver is skipped.
            if ("file".equals(uri.getScheme())) {//file:// 开头的直接取路径

                return uri.getPath();

            }


            // Reads the DATA column of the first row. A null Uri, a null cursor, no row or no such
            // column throws here, and the catch below turns that into a null result.
            cursor = context.getContentResolver().query(uri, proj, null, null, null);
            cursor.moveToFirst();
            String path = cursor.getString(cursor.getColumnIndex(proj[0]));
            return path;
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            // Runs on the early file return too, when cursor is still null.
            if (cursor != null) {
                cursor.close();
            }
        }


        // Null tells onCreate to fall back to the Uri's string form.
        return null;
    }

    /**
     * 广告显示
     */
    final void showAdvLayout() {
        // All three must hold: the banner is visible, the ad was not closed by the user, and the
        // ad layout is not already showing.
        if (this.bannerLayout.getVisibility() == View.VISIBLE && this.advEnabled && this.advLayout.getVisibility() == View.GONE) {
            advLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 关闭幻灯片
     */
    private void closeSlideView() {
        // Cleared first so that the next back press goes to the default handling.
        this.slideViewShown = false;
        // Jumps back to page 0 with no scroll animation.
        this.viewPager.setCurrentItem(0, false);
        this.slideView.stopSlide();
    }

    /**
     * 展示幻灯片
     */
    public final void showSlideView(ArrayList mediaItems) {
        // Set before the slideshow starts so that a back press closes the slideshow instead of the
        // activity.
        slideViewShown = true;
        slideView.setItems(mediaItems, 0);
        slideView.setVisibility(View.VISIBLE);
        slideView.startSlide();
    }

    /**
     * 显示控件
     */
    public final void showControls() {
        // The title is refreshed from item 0 each time the controls reappear.
        this.titleView.setText(((MediaItem) this.itemList.get(0)).getName());
        actionBarLayout.setVisibility(View.VISIBLE);
        editLayout.setVisibility(View.VISIBLE);
        // The ad layout is hidden while the controls are visible; hideControls may bring it back.
        advLayout.setVisibility(View.GONE);
    }

    /**
     * 隐藏控制
     */
    public final void hideControls() {
        this.actionBarLayout.setVisibility(View.GONE);
        this.editLayout.setVisibility(View.GONE);
        showAdvLayout();
    }

    /**
     * 编辑区显示
     */
    public final boolean isEditLayoutShown() {
        return this.editLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the crop request is handled. Its result code and data are passed unchanged to
        // whoever started this activity, then AndroidUtil.end is called on it.
        if (requestCode == this.cropRequestCode) {
            setResult(resultCode, data);
            AndroidUtil.end(this);
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press during a slideshow only stops the slideshow.
        if (slideViewShown) {
            closeSlideView();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.image_detail_pager);
        // Registers this activity with the shared ActivityHelper instance.
        ActivityHelper.getInstance().addActivity(this);
        this.advLayout = ((LinearLayout) findViewById(R.id.adv_layout));
        this.bannerLayout = ((LinearLayout) findViewById(R.id.main_adv_banner_layout));
        this.collectLayout = ((LinearLayout) findViewById(R.id.imagePager_collect));
        // The collect and encrypt buttons are hidden and rotate is shown, so the menu offers
        // rotate but not collect.
        this.collectLayout.setVisibility(View.GONE);
        findViewById(R.id.imagePager_encrypt).setVisibility(View.GONE);
	    findViewById(R.id.imagePager_rotate).setVisibility(View.VISIBLE);
        AdManager.getInstance().loadBanner(this.bannerLayout, new AdvLoadListener(this));
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            Uri data = intent.getData();
            String filePath = getPathFromUri(this, data);
            if (filePath == null) {
                filePath = data == null ? "" : data.toString().replace("file://", "");
            }
            File file = new File(filePath);
            // Without both an action and a Uri nothing more is set up, so the pager and other
            // views stay unbound.
            if (action != null && data != null) {
                // The crop branch binds no pager or slide views; this activity only waits for the
                // crop result.
                if (action.equals("com.android.camera.action.CROP")) {
                    try {
                        Intent intent2 = new Intent(this, PhotoCropActivity.class);
                        intent2.setData(data);
                        startActivityForResult(intent2, cropRequestCode);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } else {
                    // The name is the last path segment, and the MIME type comes from the intent
                    // unchanged.
                    String fileName = file.getName();
                    String type = intent.getType();
                    MediaItem editableImageItem = new EditableImageItem();
                    editableImageItem.setPath(filePath);
                    editableImageItem.setName(fileName);
                    editableImageItem.setMimeType(type);
                    this.itemList.add(editableImageItem);
                    this.slideView = ((SlideView) findViewById(R.id.imagePager_SlideView));
                    this.actionBarLayout = ((RelativeLayout) findViewById(R.id.actionbar_layout));
                    this.editLayout = ((LinearLayout) findViewById(R.id.edit_layout));
                    this.titleView = ((TextView) findViewById(R.id.imagePager_title));
                    this.viewPager = ((HackyViewPager) findViewById(R.id.pager));
                    this.imagePagerAdapter = new ImagePagerAdapter(this, this, this.viewPager, this.itemList);
                    // Keeps up to three pages on each side alive, although the list here holds a
                    // single item.
                    this.viewPager.setOffscreenPageLimit(3);
                    // Puts a 20dp gap between pages, converted to pixels for this screen's
                    // density.
                    this.viewPager.setPageMargin(DensityUtils.dp2px(this, 20.0F));
                    this.viewPager.setAdapter(this.imagePagerAdapter);
                    // An empty name, for example from an empty fallback path, leaves the layout's
                    // default title in place.
                    if ((this.itemList.size() != 0) && !((MediaItem) this.itemList.get(0)).getName().equals("")) {
                        this.titleView.setText(((MediaItem) this.itemList.get(0)).getName());
                    }
                    this.collectImageView = ((ImageView) findViewById(R.id.imagePager_collect_imageView));
                    // The collect icon reflects the item's collected flag, even though its layout
                    // was hidden earlier.
                    if (((MediaItem) itemList.get(0)).isCollected())
                        collectImageView.setBackgroundResource(R.drawable.house_select);
                    else
                        collectImageView.setBackgroundResource(R.drawable.house);
                    // In select mode the menu button is replaced by a check image that mirrors the
                    // item's selected flag.
                    if (this.selectMode) {
                        this.actionBarLayout.setVisibility(View.VISIBLE);
                        findViewById(R.id.imagePager_menu).setVisibility(View.GONE);
                        findViewById(R.id.select_image).setVisibility(View.VISIBLE);
                        if (((MediaItem) this.itemList.get(0)).isSelected())
                            ((ImageView) findViewById(R.id.select_image)).setImageResource(R.drawable.imagepager_select_checked);
                        else
                            ((ImageView) findViewById(R.id.select_image)).setImageResource(R.drawable.imagepager_select_default);
                    }
                    // Controls start visible and a HideControlsRunnable is posted on editLayout to
                    // run after 5000 ms.
                    if ((!this.selectMode) && (this.autoHide)) {
                        showControls();
                        this.editLayout.postDelayed(new HideControlsRunnable(this), 5000L);
                    }
                }
            }
        }
    }

    /**
     * 处理所有点击事件
     */
    public void onStartClick(View v) {
        // Each case matches a view id; unknown ids fall through to default and do nothing.
        switch (v.getId()) {
            case R.id.imagePager_edit:
                // The edit action runs through EditAdClickListener, which is handed to the
                // interstitial call.
                AdManager.getInstance().showInterstitial(this, new EditAdClickListener(this));
                break;
            case R.id.imagePager_rotate:
				EditableImageItem editableImageItem = (EditableImageItem) itemList.get(0);
				// Adds 90 degrees and wraps at 360, for example 270 becomes 0 and 90 becomes 180.
				int rotate = (editableImageItem.getRotation() + 90) % 360;
				editableImageItem.setRotation(rotate);
				// The current page's GestureImageView is reloaded through ImageCache with the new
				// rotation. The rotation is then written for the item's storage path.
				int position = viewPager.getCurrentItem();
				((GestureImageView) imagePagerAdapter.imageViews.get(position)).setImageBitmap(ImageCache.loadBitmap(editableImageItem, 2));
				ImageExif.updateRotation(ImageIntentViewActivity.this.getContentResolver(), editableImageItem.getStoragePath(), rotate);
				break;
            case R.id.imagePager_share:
                Intent intent = new Intent("android.intent.action.SEND");
                // Shares the item's path as a file Uri stream through the system chooser.
                intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(((MediaItem) itemList.get(0)).getPath())));
                intent.setType("image/*");
                startActivity(Intent.createChooser(intent, getString(R.string.main_share)));
                break;
            case R.id.imagePager_delete:
                // The delete dialog cannot be cancelled by touch or back, so DeleteKeyListener and
                // the two buttons are its only way out.
                final Dialog dialog = new Dialog(this, R.style.CustomDialog);
                View view = getLayoutInflater().inflate(R.layout.dialog_delete_new, null);
                final TextView dialogMessage = (TextView) view.findViewById(R.id.dialog_message);
                final TextView dialogButtonOk = (TextView) view.findViewById(R.id.dialog_button_ok);
                final TextView dialogButtonCancel = (TextView) view.findViewById(R.id.dialog_button_cancel);
                dialogMessage.setText(getString(R.string.delete_image));
                dialog.setContentView(view);
                dialog.setCancelable(false);
                // A failing show is logged, and the width and listeners are still applied
                // afterwards.
                try {
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                android.view.WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                // Multiplies before dividing in integers, for example a 1080 px wide screen gives
                // 972 px.
                layoutParams.width = ScreenUtils.getScreenWidth(this) * 9 / 10;
                dialog.getWindow().setAttributes(layoutParams);
                dialog.setOnKeyListener(new DeleteKeyListener(this));
                dialogButtonOk.setOnClickListener(new DeleteOkListener(this, dialog));
                dialogButtonCancel.setOnClickListener(new DeleteCancelListener(this, dialog));
                break;
            case R.id.adv_close:
                // Closing the ad keeps it hidden for the rest of this activity's life.
                advEnabled = false;
                advLayout.setVisibility(View.GONE);
                break;
            case R.id.imagePager_back:
            	onBackPressed();
                break;
            case R.id.imagePager_menu:
                // The popup receives item 0 and the whole list.
                new MenuPopup(this, this, (MediaItem) itemList.get(0), itemList);
                break;
            // A tap on the slideshow view ends it, like a back press does.
            case R.id.imagePager_SlideView:
            	closeSlideView();
                break;
            default:
            	break;
        }
    }
}
