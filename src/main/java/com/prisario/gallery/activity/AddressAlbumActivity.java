/*
 * Shows the address albums as a grid of groups, with a toolbar that switches between browsing and
 * multi-select. Sorted album groups are loaded in the background and handed to the adapter. Its
 * selection listener updates the count, the select-all state and the move button, and swaps the
 * view flipper between the two toolbars. A popup menu offers selection, display options and a full
 * preview, while delete and the more menu act on the selected groups. Data-change, refresh and
 * sort events each trigger a reload, and the screen is launched through PrivacyGate.
 */
package com.prisario.gallery.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.GridLayoutManager;

import app.resources.R;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsLarge;

import app.common.GalleryConfig;
import app.common.LanguageUtil;
import app.common.ViewUtils;

import app.database.AlbumDatabase;

import app.dialog.ImageChoiceDialog;

import event.DataChangeEvent2;
import event.DataRefreshEvent;
import event.UpdateEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.gallery.AlbumHelper;
import app.gallery.GridSettings;
import manager.PrivacyGate;
import app.gallery.SelectionManager;

import app.gallery.adapter.AlbumGroupAdapter;

import menu.DismissCallback;
import menu.ItemMenuPopup;
import menu.ItemPopupMenu;
import menu.MenuItem2;

import util.DensityUtils;
import util.ToastUtil;

import decoration.ListSpacingDecoration;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;
import com.lb.library.ActivityStack;
import com.lb.library.AndroidUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddressAlbumActivity extends BasePreviewActivity implements DismissCallback.MenuClickListener, View.OnClickListener, SelectionManager.SelectionListener {
    private GalleryRecyclerView recyclerView;
    private View emptyView;
    private AlbumGroupAdapter adapter;
    private ImageView backButton;
    private TextView titleView;
    private ImageView menuButton;
    private ImageView moveButton;
    private ViewFlipper viewFlipper;
    private ColorImageView selectAllView;
    private TextView countView;
    private AutoRefreshLayout refreshLayout;

    /**
     * The launch is wrapped in a lambda handed to PrivacyGate.runChecked rather than started
     * directly.
     */
    public static void start(BaseActivity activity) {
        PrivacyGate.runChecked(activity, () -> AndroidUtil.start(activity, AddressAlbumActivity.class));
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        viewFlipper = (ViewFlipper) findViewById(ResourceIds2.view_flipper);
        backButton = (ImageView) findViewById(ResourceIds2.back);
        ((TextView) findViewById(ResourceIds2.title)).setText(getString(ResourceIds3.address_album));
        titleView = (TextView) findViewById(ResourceIds2.subtitle);
        menuButton = (ImageView) findViewById(ResourceIds2.menu_more);
        // The secondary menu button and the secondary selection action are hidden on this screen.
        findViewById(ResourceIds2.menu_secondary).setVisibility(View.GONE);
        selectAllView = (ColorImageView) findViewById(ResourceIds2.select_all);
        selectAllView.bindView(findViewById(ResourceIds2.select_all_layout));
        countView = (TextView) findViewById(ResourceIds2.select_count);
        findViewById(ResourceIds2.select_secondary).setVisibility(View.GONE);
        findViewById(ResourceIds2.select_delete).setOnClickListener(this);
        findViewById(ResourceIds2.select_delete_alt).setOnClickListener(this);
        // Only one of the two delete buttons is shown, depending on the language
        boolean specialLanguage = LanguageUtil.isSpecialLanguage();
        rootView.findViewById(ResourceIds2.select_delete).setVisibility(specialLanguage ? View.GONE : View.VISIBLE);
        rootView.findViewById(ResourceIds2.select_delete_alt).setVisibility(specialLanguage ? View.VISIBLE : View.GONE);
        moveButton = (ImageView) findViewById(ResourceIds2.select_more);
        refreshLayout = (AutoRefreshLayout) findViewById(ResourceIds2.refresh_layout);
        recyclerView = (GalleryRecyclerView) findViewById(ResourceIds2.recycler_view);
        refreshLayout.setTargetView(recyclerView);
        recyclerView.setHasFixedSize(false);
        // Two decorations stack: 8 dp of list spacing converted to pixels, then the album spacing
        // dimension. The column count comes from GridSettings.getValidMode.
        recyclerView.addItemDecoration(new ListSpacingDecoration(DensityUtils.dpToPx(this, 8.0f), 0));
        recyclerView.addItemDecoration(new SpaceItemDecoration((int) getResources().getDimension(R.dimen.album_spacing)));
        recyclerView.setLayoutManager(new GridLayoutManager(this, GridSettings.getInstance().getValidMode()));
        emptyView = findViewById(ResourceIds2.empty_view);
        // The empty view is bound to a placeholder group carrying the address album name; it is
        // attached to the list in onLoadFinished.
        ViewUtils.bindEmptyView(emptyView, new GroupEntity(6, getString(ResourceIds3.address_album)));
        adapter = new AlbumGroupAdapter(this);
        // Stable ids are set before the adapter is attached, since RecyclerView rejects changing
        // this once the adapter has observers.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        adapter.getSelector().setListener(this);
        // Loading starts before the click listeners are wired; loadInBackground supplies the
        // groups and onLoadFinished applies them.
        reloadData();
        initClickListeners();
    }

    private void initClickListeners() {
        backButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        moveButton.setOnClickListener(this);
        selectAllView.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsLarge.activity_address_album;
    }

    @Override
    public List getEntityList() {
        List<MenuItem2> list = new ArrayList<>();
        list.add(MenuItem2.create(ResourceIds3.select));
        list.add(MenuItem2.createSecondary(ResourceIds3.display_options));
        list.add(MenuItem2.create(ResourceIds3.preview_all));
        return list;
    }

    @Override
    public void onMenuItemClick(MenuItem2 entity, View view) {
        if (entity.getTitleRes() == ResourceIds3.select) {
            // Selection mode is refused with a toast when no groups are visible.
            if (adapter.getVisibleGroups().isEmpty()) {
                ToastUtil.showRes(this, ResourceIds3.no_images);
            } else {
                adapter.enterSelectionMode();
            }
        } else if (entity.getTitleRes() == ResourceIds3.display_options) {
            new ImageChoiceDialog(this).show();
        } else if (entity.getTitleRes() == ResourceIds3.preview_all) {
            // 预览
            List<ImageEntity> images = AlbumDatabase.getInstance().getAllImages();
            if (images.size() == 0) {
                ToastUtil.showRes(this, ResourceIds3.no_images);
                return;
            }
            // With bottomToTop set, the list is reversed before preview, e.g. images A, B, C open
            // as C, B, A.
            if (GalleryConfig.bottomToTop) {
                Collections.reverse(images);
            }
            showPreviewInAlbum(images, null);
        } else if (entity.getTitleRes() == ResourceIds3.settings) {
            SettingActivity.start(this);
        } else if (entity.getTitleRes() == ResourceIds3.details) {
            // get(0) needs at least one selected group; the select_more handler opens its popup
            // only after checking that the selection is not empty.
            DetailAlbumActivity.startAlbum(this, (GroupEntity) adapter.getSelector().getSelected().get(0), false);
        }
    }

    @Override
    public List getHiddenList() {
        List<MenuItem2> list = new ArrayList<>();
        list.add(MenuItem2.create(ResourceIds3.details));
        return list;
    }

    @Override
    protected Object loadInBackground(Object obj) {
        return AlbumHelper.getSortedAlbumGroups();
    }

    @Override
    public void onCountChanged(int count) {
        countView.setText(getString(ResourceIds3.selected_count, count));
        selectAllView.setSelected(count == adapter.getVisibleGroups().size());
        if (count > 1) {
            moveButton.setAlpha(0.3f);
            moveButton.setEnabled(false);
        } else {
            moveButton.setAlpha(1f);
            moveButton.setEnabled(true);
        }
    }

    @Override
    protected void onLoadFinished(Object arg, Object result) {
        List<GroupEntity> groups = (List<GroupEntity>) result;
        adapter.setGroups(groups);
        // The empty view is attached after the groups are set.
        recyclerView.setEmptyView(emptyView);
        // Two or more groups use the plural string, and zero or one use the singular; each is
        // given the visible group count.
        if (adapter.getVisibleGroups().size() > 1) {
            titleView.setText(getString(ResourceIds3.album_count_plural, adapter.getVisibleGroups().size()));
        } else {
            titleView.setText(getString(ResourceIds3.album_count, adapter.getVisibleGroups().size()));
        }
        // Stops any refresh indicator left running by a pull-to-refresh.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onSelectionModeChanged(boolean selectionMode) {
        // Pull-to-refresh is disabled while selecting. Flipper child 1 is the selection toolbar
        // and child 0 is the normal one.
        refreshLayout.setRefreshDisabled(selectionMode);
        if (selectionMode) {
            viewFlipper.setDisplayedChild(1);
        } else {
            viewFlipper.setDisplayedChild(0);
        }
        // The counter, select-all state and move button are reset on every mode change, because
        // onCountChanged only updates them as the selection changes.
        countView.setText(getString(ResourceIds3.selected_count, 0));
        selectAllView.setSelected(false);
        moveButton.setAlpha(1f);
        moveButton.setEnabled(true);
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataChangeEvent2 dataChangeEvent) {
        reloadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSortTypeChange(UpdateEvent updateEvent) {
        reloadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataRefreshEvent dataChangeEvent) {
        reloadData();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves selection mode and keeps the screen open.
        if (adapter.getSelector().isSelectionMode()) {
            adapter.exitSelectionMode();
            return;
        }
        // Reopen the launcher activity when this is the last activity in the stack
        if (ActivityStack.getInstance().getActivityCount() <= 1) {
            // Any exception from building or starting the launch intent is printed, and the
            // activity still ends below.
            try {
                startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AndroidUtil.end(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds2.menu_more) {
            new ItemMenuPopup(this, this).show(v);
        } else if (v.getId() == ResourceIds2.back) {
            onBackPressed();
        } else if (v.getId() == ResourceIds2.select_all) {
            // Passes the inverse of the button's selected state, which onCountChanged keeps in
            // step with the selection, so each tap requests the opposite of the current select-all
            // state.
            adapter.setSelectionMode(!v.isSelected());
        } else if (v.getId() == ResourceIds2.select_delete || v.getId() == ResourceIds2.select_delete_alt) {
            List<GroupEntity> list = adapter.getSelector().getSelected();
            if (list.isEmpty()) {
                ToastUtil.showRes(this, ResourceIds3.select_album_first);
            } else {
                AddressAlbumActivity activity = this;
                // The images of every selected group are fetched from the database and passed to
                // deleteImages with the groups; the callback given to it exits selection mode.
                deleteImages(list, AlbumDatabase.getInstance().getImagesInGroups(list), () -> activity.adapter.exitSelectionMode());
            }
        } else if (v.getId() == ResourceIds2.select_more) {
            // The more popup needs a selection; with none, only a toast appears.
            if (adapter.getSelector().getSelected().isEmpty()) {
                ToastUtil.showRes(this, ResourceIds3.select_album_first);
                return;
            }
            ItemPopupMenu popupMenu = new ItemPopupMenu(this, this);
            popupMenu.show(v);
        }
    }
}
