/*
 * Video album screen that hosts one of two pages, GroupGridPage or VideoAlbumPage, chosen by a
 * stored setting and swappable at runtime through setupPresenter. The page supplies the toolbar,
 * header, footer and menu lists and handles any menu ids this activity does not. The page also
 * drives the toolbar ViewFlipper through switchToContentView and the title count through
 * updateCount. Back presses go to the preview overlay first, then to the page, and only then close
 * the screen.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;
import app.resources.ResourceIds3;

import app.common.AppSettings;
import app.common.ImageActions;

import app.dialog.DialogHelper;
import app.dialog.ImageSortDialog;
import app.dialog.SortOrderDialog;

import manager.StoragePermission;
import app.gallery.page.BaseAlbumPage;
import app.gallery.page.GroupGridPage;
import app.gallery.page.VideoAlbumPage;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.ActivityStack;
import com.lb.library.AndroidUtil;

import menu.ItemMenuPopup;
import menu.DismissCallback;
import menu.MenuItem2;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import event.SettingChangedEvent;

public class VideoAlbumActivity extends BasePreviewActivity implements View.OnClickListener, DismissCallback.MenuClickListener {

    private ViewFlipper viewFlipper;
    private BaseAlbumPage contentPresenter;
    private ViewGroup contentContainer;
    private ViewGroup presenterContainer;
    private TextView countText;

    public static void start(BaseActivity activity) {
        // The screen is opened inside the callback given to StoragePermission.runWithPermission
        // rather than directly.
        StoragePermission.runWithPermission(activity, () -> AndroidUtil.start(activity, VideoAlbumActivity.class));
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        this.viewFlipper = (ViewFlipper) findViewById(ResourceIds2.toolbar_flipper);
        ImageView backButton = (ImageView) findViewById(ResourceIds2.title_back);
        backButton.setOnClickListener(this);
        TextView titleText = (TextView) findViewById(ResourceIds2.title_text);
        titleText.setText(ResourceIds3.videos);
        countText = (TextView) findViewById(ResourceIds2.title_count);
        View hidden = findViewById(ResourceIds2.title_menu);
        hidden.setOnClickListener(this);
        findViewById(ResourceIds2.title_extra).setVisibility(View.GONE);
        // This container sits inside the flipper; switchToContentView puts the page's content view
        // into it.
        this.contentContainer = (ViewGroup) viewFlipper.findViewById(ResourceIds2.select_container);
        this.presenterContainer = (ViewGroup) findViewById(ResourceIds2.page_container);
        // A stored value of true builds GroupGridPage and false builds VideoAlbumPage.
        setupPresenter(AppSettings.getInstance().isVideoAlbumShowType());
    }

    @Override
    public View getAnchorView() {
        // Delegates to the page; initView creates the page, so this call expects initView to have
        // run first.
        return contentPresenter.getCurrentItemView();
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsLarge.activity_video_album;
    }

    public void updateCount(int count) {
        if (countText != null) {
            // Counts above 1 use the plural format; 0 and 1 use the singular one.
            if (count > 1) {
                countText.setText(getString(ResourceIds3.selected_items_format, count));
            } else {
                countText.setText(getString(ResourceIds3.selected_item_format, count));
            }
        }
    }

    public void switchToContentView(boolean switchToItem) {
        if (switchToItem) {
            // If the page has no content view, the flipper stays on its current child.
            View itemView = contentPresenter.getContentView();
            if (itemView != null) {
                // Old children are removed first, so the container holds only the current page's
                // view.
                contentContainer.removeAllViews();
                contentContainer.addView(itemView);
                viewFlipper.setDisplayedChild(1);
            }
        } else {
            viewFlipper.setDisplayedChild(0);
        }
    }

    @Override
    public List getEntityList() {
        if (contentPresenter == null) {
            return null;
        }
        // Each of these list getters returns null while no page exists and otherwise delegates to
        // the page.
        return contentPresenter.getToolbarActions();
    }

    public void setupPresenter(boolean newPresenter) {
        if (contentPresenter != null) {
            // The old page is detached before the new one is attached, so only one page is ever
            // attached to the container.
            contentPresenter.detachFrom();
        }
        if (newPresenter) {
            contentPresenter = new GroupGridPage(this);
        } else {
            contentPresenter = new VideoAlbumPage(this);
        }
        contentPresenter.attachTo(presenterContainer);
    }

    @Override
    public List getFolderList() {
        if (contentPresenter == null) {
            return null;
        }
        return contentPresenter.getHeaderActions();
    }

    @Override
    public void onMenuItemClick(MenuItem2 item, View anchor) {
        if (item.getId() == ResourceIds3.view_as || item.getId() == ResourceIds3.view_type) {
            // The dialog reads the current choice through isAscending, which returns the stored
            // show-type flag. A change is saved and the page is rebuilt at once.
            new SortOrderDialog(this, 2, new SortOrderDialog.OrderListener() {
                @Override
                public void onOrderChanged(boolean value) {
                    AppSettings.getInstance().setVideoAlbumShowType(value);
                    setupPresenter(value);
                }

                @Override
                public boolean isAscending() {
                    return AppSettings.getInstance().isVideoAlbumShowType();
                }
            }).show();
        } else if (item.getId() == ResourceIds3.sort_by) {
            new ImageSortDialog(this, 1).show();
        } else if (item.getId() == ResourceIds3.columns) {
            // Passes 0 when the current page is VideoAlbumPage and 1 otherwise.
            DialogHelper.showItemDialog(this, contentPresenter instanceof VideoAlbumPage ? 0 : 1, null);
        } else if (item.getId() == ResourceIds3.more_apps) {
            ImageActions.openPromoApp(this);
        } else if (item.getId() == ResourceIds3.settings) {
            SettingActivity.start(this);
        } else if (contentPresenter != null) {
            // Any id not matched above goes to the page, so page-specific actions need no branch
            // here.
            contentPresenter.onMenuItemClick(item, anchor);
        }
    }

    @Override
    public List getTagList() {
        if (contentPresenter == null) {
            return null;
        }
        return contentPresenter.getFooterEntities();
    }

    @Override
    public List getHiddenList() {
        if (contentPresenter == null) {
            return null;
        }
        return contentPresenter.getMenuActions();
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request codes 6 or 8 makes the page handle a back step.
        if (resultCode == Activity.RESULT_OK && (requestCode == 6 || requestCode == 8)) {
            if (contentPresenter != null) {
                contentPresenter.handleBack();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (previewLayout == null || !previewLayout.handleBackPressed()) {
            if (contentPresenter != null && contentPresenter.handleBack()) {
                return;
            }
            // When this is the only activity left on the stack, the app's launch intent is started
            // before finishing. Any exception from that is only printed, and the screen still
            // closes.
            if (ActivityStack.getInstance().getActivityCount() <= 1) {
                try {
                    Intent launchAppIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    startActivity(launchAppIntent);
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds2.title_back) {
            onBackPressed();
        } else if (id == ResourceIds2.title_menu) {
            new ItemMenuPopup(this, this).show(v);
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the page before the activity is torn down, the same way setupPresenter does
        // when replacing it.
        if (contentPresenter != null) {
            contentPresenter.detachFrom();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A SettingChangedEvent is posted on every resume. This screen returns false from
        // shouldRegisterEventBus and has no @Subscribe methods of its own.
        EventBus.getDefault().post(SettingChangedEvent.create());
    }

    @Override
    public void onImageChanged(ImageEntity currentImage) {
        if (contentPresenter != null) {
            // Updates `mode` with the page's index for the current image; with no page, `mode`
            // keeps its previous value.
            mode = contentPresenter.indexOf(currentImage);
        }
    }
}
