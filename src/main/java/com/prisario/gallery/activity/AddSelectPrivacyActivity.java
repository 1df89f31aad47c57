/*
 * Lets the user pick images from the gallery and add them to a named private album. Images are
 * loaded off the main thread, grouped, and shown in a grid whose adapter enters selection mode as
 * soon as the data is set. From then on, selection callbacks drive the title and whether the
 * select-all and confirm buttons are visible. Confirming hands the selection to AlbumOrderStore
 * and registers the album when the new-album extra was set. It then opens the album's privacy
 * screen, posts a GroupRenamedEvent and closes this screen.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsLarge;

import org.greenrobot.eventbus.EventBus;
import event.CancelLockEvent;
import event.GroupRenamedEvent;
import event.LockPrivateEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import store.AlbumOrderStore;

import app.gallery.AlbumHelper;
import app.gallery.GridSettings;
import app.gallery.SelectionManager2;

import app.gallery.adapter.GroupImageAdapter;

import util.ToastUtil;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePrivacyActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.preview.PreviewLayout;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.HeaderItemDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.lb.library.AndroidUtil;

import java.util.List;

public class AddSelectPrivacyActivity extends BasePrivacyActivity implements SelectionManager2.SelectionListener, View.OnClickListener {
    private SlidingSelectLayout slidingSelectLayout;
    private GalleryRecyclerView recyclerView;
    private GroupImageAdapter adapter;
    private TextView titleView;
    private ColorImageView selectButton;
    private View confirmButton;
    private View emptyView;
    private GridLayoutManager layoutManager;
    /**
     * Flipped by each tap on select-all and passed to the adapter; the selection callbacks below
     * do not reset it.
     */
    private boolean allSelected;
    /**
     * Both values come from launch extras read in initList; isNewAlbum falls back to false when
     * the key_new extra is absent.
     */
    private String albumName;
    private boolean isNewAlbum;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        findViewById(ResourceIds2.back).setOnClickListener(this);
        selectButton = (ColorImageView) findViewById(ResourceIds2.privacy_select_all);
        selectButton.bindView(findViewById(ResourceIds2.privacy_select_all_layout));
        confirmButton = findViewById(ResourceIds2.privacy_add);
        titleView = findViewById(ResourceIds2.title);
        selectButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        slidingSelectLayout = (SlidingSelectLayout) findViewById(ResourceIds2.sliding_select_layout);
        recyclerView = (GalleryRecyclerView) findViewById(ResourceIds2.recycler_view);
        emptyView = findViewById(ResourceIds2.empty_view);
        initList();
    }

    /**
     * The extras are read before the list is built so the title and the confirm handler can use
     * them. The adapter is created only when none exists, and the header decoration is added after
     * it because that decoration takes the adapter as both of its arguments.
     */
    private void initList() {
        albumName = getIntent().getStringExtra("key_album");
        isNewAlbum = getIntent().getBooleanExtra("key_new", false);
        layoutManager = new GridLayoutManager(this, GridSettings.getInstance().getColumnCount());
        this.recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(2));
        if (adapter == null) {
            adapter = new GroupImageAdapter(this, null);
            adapter.attachViews(slidingSelectLayout, recyclerView);
            recyclerView.setAdapter(adapter);
            adapter.getSelectionManager().setListener(this);
        }
        recyclerView.addItemDecoration(new HeaderItemDecoration(this, adapter, adapter));
        reloadData();
    }

    /**
     * Puts only the album name in the intent, so an activity launched this way sees isNewAlbum as
     * false and does not register the album on confirm.
     */
    public static void start(BaseActivity baseActivity, String albumName) {
        Intent intent = new Intent(baseActivity, AddSelectPrivacyActivity.class);
        intent.putExtra("key_album", albumName);
        baseActivity.startActivity(intent);
    }

    /**
     * Uses the position stored in mode by onImageChanged, and returns null when that position is
     * negative, the list is not built yet, or no holder is laid out for it.
     */
    @Override
    public View getAnchorView() {
        int position = getMode();
        if (position < 0 || recyclerView == null) {
            return null;
        }
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsLarge.activity_add_select_privacy;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (previewLayout != null && previewLayout.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    public void releaseAdapter() {
        adapter.exitSelectionMode();
    }

    @Override
    protected void onDestroy() {
        releaseAdapter();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelLock(CancelLockEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLockPrivate(LockPrivateEvent event) {
        onStorageReady();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds2.back) {
            AndroidUtil.end(this);
        } else if (v.getId() == ResourceIds2.privacy_select_all) {
            // Toggles selection of every image in the list
            allSelected = !allSelected;
            adapter.setSelectionMode(allSelected);
        } else if (v.getId() == ResourceIds2.privacy_add) {
            // With nothing selected, only a toast is shown and the screen stays open.
            if (adapter.getSelectionManager().getSelected().isEmpty()) {
                ToastUtil.show(this, getString(ResourceIds3.select_image_first));
            } else {
                // addToPrivateAlbum reports success as a boolean; on false only a failure toast
                // appears and the selection is kept.
                if (AlbumOrderStore.getInstance().addToPrivateAlbum(adapter.getSelectionManager().getSelected(), albumName)) {
                    // One image uses the singular string and two or more use the plural one; each
                    // is filled with the selected count, e.g. 3 selected gives the plural text
                    // with 3.
                    ToastUtil.show(this, getString(adapter.getSelectionManager().getSelected().size() > 1 ? ResourceIds3.added_images_plural : ResourceIds3.added_images, adapter.getSelectionManager().getSelected().size()));
                    // The album is registered only after its images were added successfully.
                    if (isNewAlbum) {
                        AlbumOrderStore.getInstance().registerAlbum(albumName);
                    }
                    // A new GroupEntity carrying just the bucket name is what the album screen is
                    // opened with.
                    GroupEntity group = new GroupEntity();
                    group.setBucketName(albumName);
                    AlbumPrivacyActivity.start(this, group);
                    EventBus.getDefault().post(new GroupRenamedEvent());
                    finish();
                } else {
                    ToastUtil.showRes(this, ResourceIds3.operation_failed);
                }
            }
        }
    }

    @Override
    protected Object loadInBackground(Object obj) {
        return AlbumHelper.groupImages(AlbumOrderStore.getInstance().loadImages(true));
    }

    @Override
    public void onImageChanged(ImageEntity changeImage) {
        if (adapter == null || recyclerView == null) {
            return;
        }
        // The index doubles as the anchor position read by getAnchorView; a negative index is
        // stored too but skips the scroll.
        int index = adapter.indexOfImage(changeImage);
        mode = index;
        if (index >= 0) {
            recyclerView.scrollToPosition(index);
        }
    }

    @Override
    public void onCountChanged(int count) {
        if (count == 0) {
            titleView.setText(getString(ResourceIds3.add_to_album_title, albumName));
            selectButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
        } else {
            titleView.setText(getString(ResourceIds3.selected_count, count));
            selectButton.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
        }
        selectButton.setSelected(count == adapter.countImages());
    }

    @Override
    protected void onLoadFinished(Object arg, Object result) {
        // Unchecked cast that relies on loadInBackground returning the grouped list.
        List<GroupEntity> groups = (List<GroupEntity>) result;
        recyclerView.setEmptyView(emptyView);
        adapter.setItems(groups);
        // Selection mode is entered right after the items are set, so the grid opens ready for
        // picking.
        adapter.enterSelectionMode();
        invalidateOptionsMenu();
    }

    @Override
    public void onSelectionChanged() {
        adapter.refreshChecked();
    }

    @Override
    public void onSelectionModeChanged(boolean selectionMode) {
        titleView.setText(getString(ResourceIds3.add_to_album_title, albumName));
        selectButton.setSelected(false);
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }
}
