/*
 * Shows a full-screen pager over an image list. launch and launchWithSelector put the list and an
 * optional selector in TempDataHolder and put the clicked entity in the intent. initView binds the
 * views and then calls initData, which reads these values back, picks the start page and attaches
 * the adapter. currentPosition is the index shared by the info line, the detail request, deletion
 * and the select toggle. It follows page swipes and DataRefreshEvent removals. Deleting from the
 * popup only calls ImageActions; the list itself shrinks when the matching event comes back.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import app.gallery.adapter.PhotoPreviewAdapter;
import common.app.gallery.popup.ImagePopupMenu;
import app.gallery.SelectionManager2;
import event.DataRefreshEvent;
import app.common.ViewUtils;
import util.TempDataHolder;
import app.common.AppSettings;
import app.common.ImageActions;
import util.TimeFormatter;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.PopupMenuHolder;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.dragview.SlideUpLayout;
import com.lb.library.AndroidUtil;
import com.lb.library.NavigationBarUtil;
import app.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import app.resources.R;

/**
 * Pager over an image list handed in through TempDataHolder. With a selector it shows a select toggle
 * and hides the menu. Without one, the action bar hides itself 5 s after the last touch.
 */
public class PhotoPreviewSimilarPhotoActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * viewPager
     */
    private ViewPager2 pager;
    /**
     * initData replaces this with the list from TempDataHolder; the empty list only covers the
     * time before that.
     */
    private ArrayList<ImageEntity> imageEntities = new ArrayList<>();
    /**
     * Stays 0 unless initData sets it. A clicked entity that is not found in the list gives -1.
     */
    private int currentPosition;
    /**
     * actionBar
     */
    private ViewGroup actionBar;
    /**
     * 图片详情
     */
    private ViewGroup infoLayout;
    private TextView timeView, addressView;
    /**
     * Null after launch and non-null after launchWithSelector; it chooses between select mode and
     * the self-hiding action bar.
     */
    private SelectionManager2 selector;
    private PopupMenuHolder popupMenu;

    private PhotoPreviewAdapter adapter;

    /**
     * 隐藏actionBar
     */
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            // Checks visibility so that a late run after the bar has already hidden does nothing.
            if (actionBar.getVisibility() == View.VISIBLE) {
                hideActionBar();
            }
        }
    };

    private ImageView selectImage;

    private void initData() {
        // The list is passed through TempDataHolder, not the intent. If it is missing, the activity
        // closes at once.
        imageEntities = (ArrayList<ImageEntity>) TempDataHolder.get("preview_data", false);
        if (imageEntities == null) {
            AndroidUtil.end(this);
            return;
        }
        selector = (SelectionManager2) TempDataHolder.get("picture_selector", false);

        //点击的image
        ImageEntity clickImage = getIntent().getParcelableExtra("preview_position");

        // With bottomToTop on and no clicked entity, the pager opens on the last item. indexOf
        // relies on ImageEntity.equals, because the extra is a separate object read back from the
        // intent.
        if (app.common.GalleryConfig.bottomToTop && clickImage == null) {
            currentPosition = imageEntities.size() - 1;
        } else if (clickImage != null) {
            currentPosition = imageEntities.indexOf(clickImage);
        }

        adapter = new PhotoPreviewAdapter(this, imageEntities, null);
        pager.setAdapter(adapter);
        // false jumps straight to the page without a smooth scroll.
        pager.setCurrentItem(currentPosition, false);
        // The callback is registered after setCurrentItem, so the first page gets no
        // onPageSelected here; the updateInfo call at the end of this method covers it.
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                updateInfo();
            }

        });
        // In select mode the bar stays visible, with no hide timer effect, and the menu is
        // replaced by the select toggle.
        if (selector != null) {
            actionBar.setVisibility(View.VISIBLE);
            findViewById(R.id.imagePager_menu).setVisibility(View.GONE);
            selectImage.setVisibility(View.VISIBLE);
        } else {
            showActionBar();
        }
        updateInfo();
    }


    /**
     * Putting null clears any selector left over from an earlier launchWithSelector, so the
     * activity opens in plain mode. position must be a valid index into the list.
     */
    public static void launch(BaseActivity baseActivity, List<ImageEntity> arrayList, int position, GroupEntity groupEntity) {
        Intent intent = new Intent(baseActivity, PhotoPreviewSimilarPhotoActivity.class);
        TempDataHolder.put("preview_data", arrayList);
        TempDataHolder.put("picture_selector", null);
        intent.putExtra("preview_position", arrayList.get(position));
        baseActivity.startActivity(intent);
    }


    /**
     * 带有imageSelector的启动活动
     *
     * @param context      上下文
     * @param images       图片列表
     * @param imageSelector 图片选择器
     * @param currentItem  当前点击的图片位置
     */
    public static void launchWithSelector(Context context, List<ImageEntity> images, SelectionManager2 imageSelector,
                                          int currentItem) {
        Intent intent = new Intent(context, PhotoPreviewSimilarPhotoActivity.class);
        TempDataHolder.put("preview_data", images);
        TempDataHolder.put("picture_selector", imageSelector);
        intent.putExtra("preview_position", images.get(currentItem));
        context.startActivity(intent);
    }


    /**
     * The action bar and the info layout take turns: showing the bar hides the info and starts the
     * hide timer again.
     */
    private void showActionBar() {
        if (selector == null) {
            actionBar.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.GONE);
            scheduleHide();
        }
    }

    /**
     * Removing the pending task first keeps at most one hide queued: touches at 0 s and 3 s hide
     * the bar at 8 s.
     */
    private void scheduleHide() {
        actionBar.removeCallbacks(hideTask);
        actionBar.postDelayed(hideTask, 5000);
    }

    private void updateInfo() {
        // Guards an empty list and a position of -1, which comes from a missed indexOf.
        if (imageEntities.size() == 0 || this.currentPosition <= -1) {
            return;
        }
        ImageEntity imageEntity = imageEntities.get(this.currentPosition);

        long dataTime = imageEntity.getDateTime();
        // A date time of 0 is treated as no date, so the time text is cleared.
        if (dataTime != 0) {
            timeView.setText(TimeFormatter.format(imageEntity.getDateTime()));
        } else {
            timeView.setText("");
        }
        if (!TextUtils.isEmpty(imageEntity.getAddress())) {
            addressView.setText(imageEntity.getAddress());
        } else {
            addressView.setText("");
        }
        if (selector != null) {
            // Syncs the toggle with the selector's state for each page the user lands on.
            selectImage.setSelected(selector.isSelected(imageEntity));
        }
    }

    private void hideActionBar() {
        if (selector == null) {
            actionBar.setVisibility(View.GONE);
            infoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every touch, including swipes on the pager, restarts the hide timer. Any exception thrown
     * during dispatch is caught, and the touch is then reported as not handled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        scheduleHide();
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }


    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        StatusBarUtil.applyTranslucent(this);
        NavigationBarUtil.setLightMode(this, false);
        pager = findViewById(R.id.preview_view_pager);
        SlideUpLayout slideUpLayout = findViewById(R.id.preview_slide_up_layout);
        slideUpLayout.setListener(new SlideUpLayout.Listener() {
            @Override
            public void onDetailRequest() {
                // Opens the detail screen for the current image only.
                List<ImageEntity> dataList = new ArrayList<>();
                dataList.add(imageEntities.get(currentPosition));
                DetailActivity.startPreviewList(PhotoPreviewSimilarPhotoActivity.this, dataList);
            }

        });

        actionBar = findViewById(R.id.actionbar_layout);
        findViewById(R.id.bottombar_layotu).setVisibility(View.GONE);
        infoLayout = findViewById(R.id.preview_info);
        selectImage = findViewById(R.id.select_image);
        // The select toggle, back button and menu all go through onStartClick, so they share its
        // fast-click check.
        selectImage.setOnClickListener(this::onStartClick);

        timeView = findViewById(R.id.preview_time);
        // Time and address are made visible only when the setting is on; otherwise they keep the
        // layout's visibility.
        if (AppSettings.getInstance().isShowPicTime()) {
            timeView.setVisibility(View.VISIBLE);
        }
        addressView = findViewById(R.id.preview_addr);
        if (AppSettings.getInstance().isShowPicAddr()) {
            addressView.setVisibility(View.VISIBLE);
        }

        //返回键
        findViewById(R.id.imagePager_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartClick(v);
            }

        });

        //menu
        findViewById(R.id.imagePager_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartClick(v);
            }
        });
        // Must run last, because initData uses the pager, action bar, toggle and text views found
        // above.
        initData();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_photo_preview_similar;
    }

    @Override
    public boolean isFullscreenMode() {
        return false;
    }

    protected boolean isActionBarShown() {
        return true;
    }

    /**
     * Receives clicks from the popup menu, which is built with this activity as its listener. Only
     * the trash item acts, deleting the current image.
     */
    @Override
    public void onClick(View v) {
        if (popupMenu != null) {
            popupMenu.dismiss();
        }
        if (v.getId() == R.id.popup_tarsh_empty) {
            List trashList = new ArrayList(1);
            trashList.add(imageEntities.get(currentPosition));
            ImageActions.deleteImages(this, trashList, null);
        }
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataRefreshEvent event) {
        // Only these two event types shrink the list. The entry at currentPosition is removed, not
        // an entity named by the event.
        int changeType = event.type;
        if (changeType == 8
                || changeType == 9) {
            imageEntities.remove(currentPosition);
            // Position steps back one. After removing the first item it stays at 0.
            currentPosition = Math.max(currentPosition - 1, 0);
            if (imageEntities.size() == 0) {
                AndroidUtil.end(this);
            } else {
                if (currentPosition >= 0) {
                    pager.setCurrentItem(currentPosition, false);
                }
                // The adapter is told about the change after the jump, and the info line is then
                // refreshed for the new current item.
                adapter.notifyDataSetChanged();
                updateInfo();
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Cancels the pending hide so that it cannot run after the activity is destroyed.
        actionBar.removeCallbacks(hideTask);
        super.onDestroy();
    }


    public void onStartClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.imagePager_back) {
            onBackPressed();
        } else if (id == R.id.imagePager_menu) {
            // The menu opens only in plain mode and only while the bar is showing. The popup's
            // edit item is hidden, and its trash item is relabeled as delete.
            if (selector != null || actionBar.getVisibility() != View.VISIBLE) {
                return;
            }
            popupMenu = new ImagePopupMenu(this, this);
            popupMenu.show(v);
            popupMenu.popupWindow.getContentView().findViewById(R.id.popup_tarsh_edit).setVisibility(View.GONE);
            TextView tarsh = popupMenu.popupWindow.getContentView().findViewById(R.id.popup_tarsh_empty);
            tarsh.setText(R.string.delete);

        } else if (id == R.id.select_image) {
            if (selector != null) {
                // The selector gets the opposite of the toggle's current state, and the toggle
                // then flips to match it.
                selector.setSelected(imageEntities.get(currentPosition), !selectImage.isSelected());
            }
            selectImage.setSelected(!selectImage.isSelected());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The timer runs only while the window has focus; regaining focus starts a full 5 s again.
        if (hasFocus) {
            scheduleHide();
        } else {
            actionBar.removeCallbacks(hideTask);
        }
    }
}
