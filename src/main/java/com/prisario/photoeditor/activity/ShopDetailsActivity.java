/*
 * Shows one downloadable resource group: a title, an item count, a preview image and a grid of the
 * group's items, plus an action button. The button's initial state comes from the downloader's
 * group state. Tapping it either starts the download or, once the download is done, returns the
 * group name as an OK result. Download callbacks update the button's state and progress. Grid
 * items load from the local file when it is fully downloaded, and from the URL otherwise.
 * groupPath, set in bindGroup, is the download target used by startDownload and by each view
 * holder, so bindGroup must run before either of them.
 */
package com.prisario.photoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.model.download.ButtonProgressView;

import gallery.grid.decoration.GridSpacingDecoration;

import dialog.GroupDetailDialog;

import download.ResourceDownloader;
import download.ResourcePaths;

import app.gallery2.PhotoEditorLauncher;

import app.image.ImageLoader;
import imaging.NameUtils;

import java.util.ArrayList;
import java.util.List;

import app.resources.ResourceIdsLarge;
import app.resources.ResourceIds;
import app.resources.ResourceIds3;
import app.resources.ResourceIds2;

import task.TaskListener;

import util.DensityUtils;
import util.NetworkUtil;
import util.ScreenUtils;
import util.ToastUtil;

public class ShopDetailsActivity extends BaseActivity {
    private TextView titleText;
    private TextView countText;
    private ImageView previewImage;
    private RecyclerView recyclerView;
    private ButtonProgressView actionButton;
    /**
     * 0 selects the background title and folder. 1 and 2 choose only the toolbar title; both use
     * the sticker folder and count string.
     */
    private int resourceType;
    private ResourceBean.GroupBean group;
    /**
     * Local folder of this group's files. Set in bindGroup before any download or item binding
     * reads it.
     */
    private String groupPath;
    private ResourceAdapter adapter;
    private GroupDetailDialog detailDialog;

    /**
     * The group travels as a parcelable extra, and initView reads it back under the same key.
     */
    public static void startFromActivity(AppCompatActivity activity, int resourceType, ResourceBean.GroupBean group, int requestCode) {
        Intent intent = new Intent(activity, ShopDetailsActivity.class);
        intent.putExtra("key_resource_type", resourceType);
        intent.putExtra("key_group_bean", group);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startFromFragment(Fragment fragment, int resourceType, ResourceBean.GroupBean group, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), ShopDetailsActivity.class);
        intent.putExtra("key_resource_type", resourceType);
        intent.putExtra("key_group_bean", group);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsLarge.ttpic_activity_shop_details;
    }

    @Override
    protected void initView(View rootView, Bundle bundle) {
        Toolbar toolbar = findViewById(ResourceIds2.title_bar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        titleText = findViewById(ResourceIds2.title);
        countText = findViewById(ResourceIds2.count);
        previewImage = findViewById(ResourceIds2.preview_img);
        recyclerView = findViewById(ResourceIds2.recycler_view);
        actionButton = findViewById(ResourceIds2.action_button);

        resourceType = getIntent().getIntExtra("key_resource_type", 0);
        // bindGroup dereferences this group right away, so the launch must include the
        // key_group_bean extra.
        group = getIntent().getParcelableExtra("key_group_bean");
        // Types other than 0, 1 and 2 keep whatever title the layout gives the toolbar.
        if (resourceType == 0) {
            toolbar.setTitle(ResourceIds3.title_background);
        } else if (resourceType == 1) {
            toolbar.setTitle(ResourceIds3.title_sticker);
        } else if (resourceType == 2) {
            toolbar.setTitle(ResourceIds3.title_resource);
        }
        bindGroup();
    }

    private void bindGroup() {
        if (resourceType == 0) {
            countText.setText(String.format(getString(ResourceIds3.background_count), group.getDataList().size()));
            // Background groups are stored under localDir/Background/<group name>, and every other
            // type under localDir/Sticker/<group name>.
            groupPath = ResourcePaths.localDir + "/Background/" + group.getGroup_name();
        } else {
            countText.setText(String.format(getString(ResourceIds3.sticker_count), group.getDataList().size()));
            groupPath = ResourcePaths.localDir + "/Sticker/" + group.getGroup_name();
        }
        titleText.setText(NameUtils.getName(this, group.getGroup_name()));

        // The dark preview is preferred when its URL is present, and it also selects the taller
        // 1.33 aspect ratio instead of 2.4.
        boolean hasDark = group.getPreview_d_bg_url() != null;
        String previewPath = hasDark ? group.getPreview_d_bg_url() : group.getPreview_bg_url();
        // Posted because the image width is known only after layout. Example: width 720 gives
        // height 541 with a dark preview and 300 without.
        previewImage.post(() -> {
            int w = previewImage.getWidth();
            float h = hasDark ? w / 1.33f : w / 2.4f;
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) previewImage.getLayoutParams();
            lp.width = w;
            lp.height = (int) h;
            previewImage.setLayoutParams(lp);
            ImageLoader.load(this, ResourcePaths.baseUrl + previewPath, previewImage, 8);
        });

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setHasFixedSize(false);
        recyclerView.addItemDecoration(new GridSpacingDecoration(DensityUtils.dpToPx(this, 8), true, true));
        // Four columns on large screens, three otherwise.
        int spanCount = ScreenUtils.isLargeScreen(this) ? 4 : 3;
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ResourceAdapter(group.getDataList());
        recyclerView.setAdapter(adapter);

        // State 0 starts the download, state 2 returns the group to the caller.
        actionButton.setOnClickListener(v -> {
            // Taps are acted on only in state 0 and state 2; other states, such as while a
            // download runs, are ignored.
            if (actionButton.getState() == 0) {
                // Without a network the tap shows a toast and returns before anything starts.
                if (!NetworkUtil.isConnected(this)) {
                    ToastUtil.show(this, ResourceIds3.network_unavailable, 500);
                    return;
                }
                // The detail dialog is optional, and the download starts whether or not it is
                // shown.
                if (PhotoEditorLauncher.showDownloadDialog) {
                    detailDialog = GroupDetailDialog.newInstance(group);
                    detailDialog.show(getSupportFragmentManager(), detailDialog.getTag());
                }
                startDownload();
            } else if (actionButton.getState() == 2) {
                Intent intent = new Intent();
                intent.putExtra("key_use_group", group.getGroup_name());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Builds URLs the same way startDownload does, so the state lookup and the download refer
        // to the same files.
        List<String> downloadUrls = new ArrayList<>();
        for (ResourceBean.GroupBean.DataListBean item : group.getDataList()) {
            downloadUrls.add(ResourcePaths.baseUrl + item.getUrl());
        }
        int state = ResourceDownloader.getGroupState(group.getGroup_name(), groupPath, downloadUrls);
        // 0 shows the download button, 1 shows progress at 0, 2 calls startDownload again, and 3
        // shows the done state so a tap returns the group. Any other value leaves the button
        // unchanged.
        switch (state) {
            case 0:
                actionButton.setState(0);
                break;
            case 1:
                actionButton.setProgress(0);
                break;
            case 2:
                startDownload();
                break;
            case 3:
                actionButton.setState(2);
                break;
        }
    }

    @Override
    public boolean isLightNavigationBar() {
        return true;
    }

    @Override
    public boolean isLightStatusBar() {
        return true;
    }

    /**
     * Rebuilds the full URL list and downloads it into groupPath. The listener drives the button,
     * and progress is reset to 0 right after the request is made.
     */
    private void startDownload() {
        List<String> downloadUrls = new ArrayList<>();
        for (int i = 0; i < group.getDataList().size(); i++) {
            downloadUrls.add(ResourcePaths.baseUrl + group.getDataList().get(i).getUrl());
        }
        ResourceDownloader.downloadGroup(group.getGroup_name(), downloadUrls, groupPath, new TaskListener() {
            @Override
            public void onFinish(String id) {

            }

            @Override
            public void onStatusChanged(String id, int status) {
                // Status 2 marks the group done, 1 reports failure and resets the button to state
                // 0 so the user can try again, and 0 fills the bar to 100.
                if (status == 2) {
                    actionButton.setState(2);
                    ResourceDownloader.showDownloadDone(ShopDetailsActivity.this);
                } else if (status == 1) {
                    ToastUtil.show(ShopDetailsActivity.this, ResourceIds3.download_failed, 500);
                    actionButton.setState(0);
                } else if (status == 0) {
                    actionButton.setProgress(100);
                }
            }

            @Override
            public void onProgress(String id, long downloaded, long total) {
                // Converts bytes to a percentage; 3 MB of 4 MB gives 75.
                actionButton.setProgress(((float) downloaded / total) * 100);
            }
        });
        actionButton.setProgress(0);
    }

    @Override
    public void onBackPressed() {
        // Like the shop, back always returns OK with an empty intent, so the caller sees no
        // key_use_group extra.
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
    }

    class ResourceViewHolder extends RecyclerView.ViewHolder {
        private String localPath;
        private String imageUrl;

        public ResourceViewHolder(View itemView) {
            super(itemView);
            // Background items fill their cell with no padding, and other types get 20 dp of
            // padding on every side.
            if (resourceType == 0) {
                itemView.setPadding(0, 0, 0, 0);
            } else {
                int padding = DensityUtils.dpToPx(ShopDetailsActivity.this, 20);
                itemView.setPadding(padding, padding, padding, padding);
            }
            // Groups marked light == 1 get a backing drawable behind each item, and all other
            // groups get none.
            itemView.setBackground(group.getLight() == 1 ? ContextCompat.getDrawable(ShopDetailsActivity.this, ResourceIds.light_item_background) : null);
        }

        public void bindImage(String data, int position) {
            // The expected local file is the item's downloader file name inside groupPath,
            // matching where downloadGroup stores it.
            localPath = groupPath + "/" + ResourceDownloader.getFileName(data);
            int state = ResourceDownloader.getDownloadState(data, localPath);
            // Use the local file once it is fully downloaded.
            imageUrl = state == 3 ? localPath : data;
            // A ratio of 0 loads the image at its natural size. Otherwise the height is itemWidth
            // / ratio; for example width 300 with ratio 0.75 gives 400.
            if (group.getPreviewRatio() == 0f) {
                ImageLoader.load(ShopDetailsActivity.this, imageUrl, (ImageView) itemView, 8);
            } else {
                // itemWidth stays 0 until the first holder has been laid out. That holder waits
                // for layout and stores its width on the adapter, and later holders reuse it.
                if (adapter.itemWidth == 0) {
                    itemView.post(() -> {
                        adapter.itemWidth = itemView.getWidth();
                        ImageLoader.loadWithRatio(ShopDetailsActivity.this, imageUrl, (ImageView) itemView, 8,
                                group.getPreviewRatio(), (int) (adapter.itemWidth / group.getPreviewRatio()));
                    });
                } else {
                    ImageLoader.loadWithRatio(ShopDetailsActivity.this, imageUrl, (ImageView) itemView, 8,
                            group.getPreviewRatio(), (int) (adapter.itemWidth / group.getPreviewRatio()));
                }
            }
        }
    }

    private class ResourceAdapter extends RecyclerView.Adapter {

        /**
         * May be null, in which case getItemCount reports 0.
         */
        private List<ResourceBean.GroupBean.DataListBean> items;
        private int itemWidth;
        private LayoutInflater inflater;

        ResourceAdapter(List<ResourceBean.GroupBean.DataListBean> items) {
            this.items = items;
            this.inflater = getLayoutInflater();
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ResourceViewHolder) holder, position);
        }

        public void bindItem(ResourceViewHolder holder, int position) {
            // Prefixes baseUrl the same way as the download URLs, so the downloader's state and
            // file name lookups match the downloaded files.
            holder.bindImage(ResourcePaths.baseUrl + items.get(position).getUrl(), position);
        }

        @Override
        public ResourceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates against the parent for layout params but leaves attaching to the
            // RecyclerView.
            return new ResourceViewHolder(inflater.inflate(ResourceIdsLarge.ttpic_item_shop_details, parent, false));
        }
    }
}
