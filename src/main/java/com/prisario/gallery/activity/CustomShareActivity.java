/*
 * Shows a share sheet for media handed over through TempDataHolder. It has a horizontal strip of
 * previews whose items can be toggled in and out of the selection, and a list of installed apps
 * that accept a send intent. start or startForEntity store the media list and selector under fixed
 * keys, loadData reads them back, loadInBackground builds the target list with loadShareTargets,
 * and onLoadFinished fills the target list and builds the preview strip. Preview taps change the
 * shared selector, and refreshSelection reloads targets when the count crosses to or from one,
 * because the intent action and type depend on it. Tapping a target records its use, builds URIs
 * in the background and sends them to that app's activity.
 */
package com.prisario.gallery.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.R;

import app.common.FileType;
import app.common.TextUtils2;
import app.common.ViewUtils;

import executor.BackgroundExecutor;

import app.database.AlbumDatabase;

import app.dialog.ShareDialog;

import app.gallery.SelectionManager2;

import app.gallery.adapter.BaseGroupAdapter;

import gallery.grid.decoration.GridSpacingDecoration;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ShareTarget;
import com.prisario.gallery.module.behavior.BottomViewBehavior;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.module.theme.view.ColorTextView;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.prisario.gallery.view.recyclerview.layoutmanager.ScrollToCenterLayoutManager;
import com.prisario.gallery.view.square.SquareFrameLayout;
import com.prisario.gallery.view.square.SquareRatio;
import com.lb.library.AndroidUtil;

import decoration.SpacingDecoration;

import theme.Theme;
import theme.ThemeManager;

import outline.ViewOutlineUtils;

import app.image.ImageLoader;

import util.DensityUtils;
import util.ScreenUtils;
import util.ToastUtil;
import util.TempDataHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomShareActivity extends BaseActivity {
    /**
     * Full list shown in the preview strip; PreviewAdapter positions index straight into it, and
     * the centering scroll looks up the last selected item in it.
     */
    private List<ImageEntity> images;
    /**
     * Selection shared with whoever launched the activity; preview taps write it, and the title,
     * the target query and sendTo read it.
     */
    private SelectionManager2 selector;
    private RecyclerView previewRecycler;
    private PreviewAdapter previewAdapter;
    private ShareTargetAdapter shareAdapter;
    private RecyclerView shareRecycler;
    private LinearLayoutManager layoutManager;
    /**
     * Selection size as of the last refresh; refreshSelection compares the new size with it before
     * overwriting it, and loadShareTargets and sendTo use it to choose between a single and a
     * multiple send.
     */
    private int selectedCount;
    private TextView titleView;
    private LottieAnimationView loadingView;
    private View bottomPanel;


    /**
     * Reloads targets only when the selection moves to or from exactly one item, since that
     * switches between ACTION_SEND and ACTION_SEND_MULTIPLE; for example 2 to 1 or 1 to 0 reloads,
     * while 3 to 2 does not.
     */
    private void refreshSelection() {
        if ((selectedCount != 1 && selector.getSelected().size() == 1)
                || (selectedCount == 1 && selector.getSelected().size() != 1)) {
            // Set before startLoad so that the target query builds its intent for the new count.
            selectedCount = selector.getSelected().size();
            startLoad();
        }
        // Runs whether or not a reload happened, so the title follows every change in size, down
        // to 0.
        selectedCount = selector.getSelected().size();
        updateTitle();
    }

    /**
     * Width-to-height ratio for a preview item, with a floor so that a thin item is never narrower
     * than 15% of the screen width at the strip's height, and a cap of 1 so no item is wider than
     * it is tall. Example: a 600 px strip on a 1080 px screen gives a floor of 162/600 = 0.27; a
     * 4000x3000 photo gives 1.33, capped to 1; a 1000x5000 one gives 0.2, raised to 0.27.
     */
    private float computeRatio(ImageEntity image) {
        int rvH = previewRecycler.getHeight();
        float minItemH = ScreenUtils.getScreenWidth(this) * 0.15f;
        float ratioByMinH = minItemH / rvH;

        float ratio;
        // A missing entity or unknown dimensions fall back to 3:4 without the floor; with a strip
        // height of 0 the floor becomes infinite, so any item of known size comes out as 1.
        if (image == null || image.getHeight() == 0 || image.getWidth() == 0) {
            ratio = 3f / 4f;
        } else {
            float imageRatio = (float) image.getWidth() / image.getHeight();
            ratio = Math.max(ratioByMinH, imageRatio);
        }

        return Math.min(ratio, 1f);
    }

    /**
     * Queries activities for the same action and type that sendTo will later use, keeps the
     * exported ones, copies use count and rank from stored records by package name, and returns
     * them sorted.
     */
    private List<ShareTarget> loadShareTargets() {
        List<ShareTarget> shareTargets = new ArrayList<>();
        Intent actionSend = new Intent();
        if (selectedCount == 1) {
            actionSend.setAction(Intent.ACTION_SEND);
            // For a single share, the kind of the first selected item decides the MIME type.
            if (((ImageEntity) selector.getSelected().get(0)).isImage()) {
                actionSend.setType("image/*");
            } else {
                actionSend.setType("video/*");
            }
        } else {
            actionSend.setAction(Intent.ACTION_SEND_MULTIPLE);
            actionSend.setType("image/*");
        }

        actionSend.addCategory(Intent.CATEGORY_DEFAULT);
        List<ResolveInfo> readyActivities = this.getPackageManager()
                .queryIntentActivities(actionSend, 0);
        PackageManager packageManager = this.getPackageManager();
        for (ResolveInfo info : readyActivities) {
            ShareTarget shareTarget = new ShareTarget();
            shareTarget.setLabel(info.loadLabel(packageManager).toString());
            shareTarget.setPackageName(info.activityInfo.packageName);
            shareTarget.setActivityName(info.activityInfo.name);
            shareTarget.setIcon(info.loadIcon(packageManager));
            // Only exported activities can be started by explicit component from another app, so
            // the others are dropped.
            if (info.activityInfo.exported) {
                shareTargets.add(shareTarget);
            }
        }

        // 取出数据库中的数据,刷新数据
        List<ShareTarget> shareTargetRecords = AlbumDatabase.getInstance()
                .getShareTargets();
        // Records are matched by package only, so every activity in a package gets the same
        // values, and if several records share a package the last one wins.
        for (ShareTarget shareTarget : shareTargets) {
            for (ShareTarget shareTargetRecord : shareTargetRecords) {
                if (shareTarget.getPackageName()
                        .equals(shareTargetRecord.getPackageName())) {
                    shareTarget.setUseCount(shareTargetRecord.getUseCount());
                    shareTarget.setRank(shareTargetRecord.getRank());
                }
            }
        }
        // Collections.sort is stable, so sorting by use count and then by rank makes rank the main
        // key, with use count breaking ties. Example: (rank, count) pairs (2,5), (1,0), (2,9) end
        // up as (2,9), (2,5), (1,0).
        Collections.sort(shareTargets,
                (o1, o2) -> Integer.compare(o2.getUseCount(), o1.getUseCount()));
        Collections.sort(shareTargets,
                (o1, o2) -> Integer.compare(o2.getRank(), o1.getRank()));
        return shareTargets;
    }

    /**
     * Reads the hand-off written by start or startForEntity; if either value is missing the
     * activity ends at once, otherwise it shows the loading animation, sets the title and starts
     * the target query.
     */
    private void loadData() {
        images = (List<ImageEntity>) TempDataHolder.get("share_data", false);
        selector = (SelectionManager2) TempDataHolder.get("share_selector", false);
        if (images != null && selector != null) {

            loadingView.setVisibility(View.VISIBLE);
            loadingView.playAnimation();

            selectedCount = selector.getSelected().size();
            updateTitle();
            // Created before startLoad because onLoadFinished calls setTargets on it.
            shareAdapter = new ShareTargetAdapter();
            shareRecycler.setAdapter(shareAdapter);
            startLoad();
        } else {
            AndroidUtil.end(this);
        }
    }

    /**
     * Looks up views, picks light or dark backgrounds from the current theme, sets up both
     * recyclers, and makes the activity end when the bottom sheet behavior reports state 4; it
     * then sizes the layout and loads the data.
     */
    private void initViews() {

        loadingView = findViewById(R.id.loading_animation_view);

        titleView = (TextView) findViewById(R.id.title);
        View bg = findViewById(R.id.bg);
        View cancel = findViewById(R.id.cancel);
        View confirm = findViewById(R.id.ok);
        View bgShadow = findViewById(R.id.bg_shadow);
        View titleDivider = findViewById(R.id.title_divider);

        Theme theme = ThemeManager.getInstance().getTheme();
        cancel.setBackgroundResource(theme.isLight() ? R.drawable.gallery_shape_btn_complete_bg
                : R.drawable.gallery_shape_btn_complete_bg_dark);
        confirm.setBackgroundResource(theme.isLight() ? R.drawable.gallery_night_btn_complete_bg
                : R.drawable.gallery_night_btn_complete_bg_dark);
        titleDivider.setBackgroundColor(
                theme.isLight() ? 0xffefeff4 : 0x1affffff);
        bgShadow.setBackgroundColor(
                theme.isLight() ? 0xffd7d7d7 : 0x1affffff);
        bg.setBackgroundColor(
                theme.isLight() ? 0xffffffff : 0xff242527);
        bottomPanel = findViewById(R.id.panel_share);

        previewRecycler = findViewById(R.id.preview_recycler);
        // Stays invisible until onLoadFinished has scrolled the selected item into place.
        previewRecycler.setVisibility(View.INVISIBLE);
        layoutManager = new ScrollToCenterLayoutManager(this, RecyclerView.HORIZONTAL, false);
        previewRecycler.setLayoutManager(layoutManager);
        previewRecycler.addItemDecoration(new SpaceItemDecoration(2, 6));
        previewRecycler.addItemDecoration(
                new SpacingDecoration(DensityUtils.dpToPx(CustomShareActivity.this, 32), 0));
        int h2 = DensityUtils.dpToPx(CustomShareActivity.this, 32);
        previewRecycler.addItemDecoration(new GridSpacingDecoration(h2, 0));

        shareRecycler = findViewById(R.id.share_target_recycler);

        shareRecycler.addItemDecoration(new SpaceItemDecoration(
                DensityUtils.dpToPx(this, 4), DensityUtils.dpToPx(this, 2)));

        // The cast needs the content layout to sit in a CoordinatorLayout with a
        // BottomViewBehavior set; a missing behavior only skips the listener.
        BottomViewBehavior bottomViewBehavior = (BottomViewBehavior) ((CoordinatorLayout.LayoutParams) findViewById(
                R.id.layout_share_content).getLayoutParams()).getBehavior();
        if (bottomViewBehavior != null) {
            bottomViewBehavior
                    .setStateListener(newState -> {
                        if (newState == 4) {
                            AndroidUtil.end(CustomShareActivity.this);
                        }
                    });
        }

        hideStatusBar();
        // updateLayout needs bottomPanel and shareRecycler, which are found above.
        updateLayout();
        loadData();
    }

    /**
     * With no selector, a new one is built from images through retainSelected. More than 150
     * selected items shows a toast and opens nothing; otherwise the data goes through
     * TempDataHolder and the activity starts for a result with request code 6.
     */
    public static void start(BaseActivity activity, List<ImageEntity> images,
            SelectionManager2 selector) {
        if (selector == null) {
            selector = new SelectionManager2();
            selector.retainSelected(images);
        }

        if (selector.getSelected().size() > 150) {
            ToastUtil.show(activity, R.string.gallery_share_toast_over_count);
            return;
        }
        Intent intent = new Intent(activity, CustomShareActivity.class);
        TempDataHolder.put("share_data", images);
        TempDataHolder.put("share_selector", selector);
        activity.startActivityForResult(intent, 6);
    }

    /**
     * Works like start but has no 150-item check and does not wait for a result; with no selector,
     * deleteResultEntity is also marked selected after retainSelected.
     */
    public static void startForEntity(BaseActivity activity, List<ImageEntity> images,
            SelectionManager2 selector, ImageEntity deleteResultEntity) {
        if (selector == null) {
            selector = new SelectionManager2();
            selector.retainSelected(images);
            selector.applySelection(deleteResultEntity, true);
        }
        Intent intent = new Intent(activity, CustomShareActivity.class);
        TempDataHolder.put("share_data", images);
        TempDataHolder.put("share_selector", selector);
        activity.startActivity(intent);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        initViews();
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gallery_dialog_share;
    }

    /**
     * Sizes for the current orientation: landscape uses a 110 dp horizontal row inside a 200 dp
     * panel, and portrait uses a five-column grid 220 dp tall inside a 310 dp panel. Adapters are
     * refreshed afterwards because item widths in both lists also depend on orientation.
     */
    public void updateLayout() {
        LinearLayout.LayoutParams bottomParams = (LinearLayout.LayoutParams) bottomPanel
                .getLayoutParams();
        LinearLayout.LayoutParams shareParams = (LinearLayout.LayoutParams) shareRecycler
                .getLayoutParams();
        if (ScreenUtils.isLandscape(CustomShareActivity.this)) {
            shareParams.height = DensityUtils.dpToPx(this, 110);
            bottomParams.height = DensityUtils.dpToPx(this, 200);
            shareRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL,
                    false));
        } else {
            shareParams.height = DensityUtils.dpToPx(this, 220);
            bottomParams.height = DensityUtils.dpToPx(this, 310);
            shareRecycler.setLayoutManager(new GridLayoutManager(this, 5, RecyclerView.VERTICAL,
                    false));
        }

        if (previewAdapter != null) {
            previewAdapter.notifyDataSetChanged();
        }
        if (previewAdapter != null) {
            shareAdapter.notifyDataSetChanged();
        }
    }

    /**
     * pic stays true only if no selected item is a video, and video only if none is an image, so a
     * mixed selection falls to the generic item string. An empty selection leaves both flags true,
     * but its count of 0 sends it to the last branch.
     */
    public void updateTitle() {
        boolean pic = true;
        boolean video = true;
        for (ImageEntity i : (List<ImageEntity>) selector.getSelected()) {
            if (i.isImage()) {
                video = false;
            } else {
                pic = false;
            }
        }
        if (pic && selectedCount != 0) {
            if (selectedCount > 1) {
                titleView.setText(getString(R.string.gallery_share_content_pics,
                        TextUtils2.formatNumber(selectedCount)));
            } else {
                titleView.setText(getString(R.string.gallery_share_content_one_pic,
                        TextUtils2.formatNumber(selectedCount)));
            }
        } else if (video && selectedCount != 0) {
            if (selectedCount > 1) {
                titleView.setText(getString(R.string.gallery_share_content_videos,
                        TextUtils2.formatNumber(selectedCount)));
            } else {
                titleView.setText(getString(R.string.gallery_share_content_one_videos,
                        TextUtils2.formatNumber(selectedCount)));
            }
        } else {
            if (selectedCount == 0) {
                titleView.setText(getString(R.string.gallery_share_content, selectedCount));
            } else {
                titleView.setText(getString(R.string.gallery_share_content_item, selectedCount));
            }
        }
    }

    @Override
    protected Object loadInBackground(Object arg) {
        return loadShareTargets();
    }

    @Override
    protected void onLoadFinished(Object arg, Object result) {
        List<ShareTarget> shareTargets = (List<ShareTarget>) result;
        if (shareTargets != null) {
            shareAdapter.setTargets(shareTargets);
        }
        if (previewAdapter == null) {
            previewAdapter = new PreviewAdapter();
            previewRecycler.setAdapter(previewAdapter);
            // Posted so that the strip has its measured height before computeRatio and the offset
            // use it. Example: a height of 600 with a ratio of 0.75 gives an item 450 px wide, and
            // on a 1080 px screen the offset is (1080-450)/2 = 315, which centers the last
            // selected item.
            previewRecycler.post(() -> {
                ImageEntity selectedImage = selector.getLastSelected();
                float w = computeRatio(selectedImage);
                int itemWidth = (int) (previewRecycler.getHeight() * w);
                layoutManager.scrollToPositionWithOffset(images.indexOf(selectedImage),
                        (ScreenUtils.getScreenWidth(this) - itemWidth) / 2);
                previewRecycler.setVisibility(View.VISIBLE);
                loadingView.cancelAnimation();
                loadingView.setVisibility(View.GONE);

            });
        }
    }

    /**
     * Content-only adapter over images that sizes each preview cell by orientation.
     */
    private class PreviewAdapter extends BaseGroupAdapter {
        @Override
        protected int getDataCount() {
            if (images == null)
                return 0;
            return images.size();
        }

        @Override
        public void onBindContentHolder(BaseGroupAdapter.AlbumBaseHolder baseHolder, int position, List payloads) {
            PreviewViewHolder viewHolder = (PreviewViewHolder) baseHolder;
            viewHolder.bind(images.get(position));
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) viewHolder.container
                    .getLayoutParams();
            if (ScreenUtils.isLandscape(CustomShareActivity.this)) {
                lp.width = (int) (ScreenUtils.getScreenHeight(CustomShareActivity.this) * 0.4f);
                lp.height = (int) (ScreenUtils.getScreenHeight(CustomShareActivity.this) * 0.4f);
            } else {
                lp.width = (int) ((int) (ScreenUtils.getScreenWidth(CustomShareActivity.this) * 0.75f)
                        * computeRatio(images.get(position)));
                lp.height = (int) (ScreenUtils.getScreenWidth(CustomShareActivity.this) * 0.75f);
            }
        }

        @Override
        public BaseGroupAdapter.AlbumBaseHolder onCreateContentHolder(ViewGroup parent, int viewType) {
            return new PreviewViewHolder(getLayoutInflater().inflate(R.layout.share_item,
                    parent, false));
        }

        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            releaseHolder((BaseGroupAdapter.AlbumBaseHolder) holder);
        }

        public void releaseHolder(BaseGroupAdapter.AlbumBaseHolder holder) {
            if (holder instanceof PreviewViewHolder) {
                PreviewViewHolder previewViewHolder = (PreviewViewHolder) holder;
                ImageLoader.clear(CustomShareActivity.this, previewViewHolder.imageView);
            }
        }

    }

    /**
     * One preview cell with a selection box and a play badge for videos; a tap toggles its item in
     * the shared selector.
     */
    private class PreviewViewHolder extends BaseGroupAdapter.AlbumBaseHolder implements View.OnClickListener {
        private final SquareFrameLayout container;
        private final ImageView imageView;
        private final ColorImageView selectBox;
        private final ImageView badge;
        private ImageEntity entity;
        /**
         * The first bind defers the ratio to a post, since the strip may not have a height yet
         * when computeRatio runs.
         */
        private boolean firstBind = true;

        PreviewViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.preview_item_container);
            imageView = itemView.findViewById(R.id.image);
            selectBox = itemView.findViewById(R.id.select_box);
            selectBox.setOutlineView(itemView.findViewById(R.id.select_box_outline));
            badge = itemView.findViewById(R.id.play_icon);
            itemView.setOnClickListener(this);
            ViewOutlineUtils.setRoundedOutline(imageView, DensityUtils.dpToPx(
                    CustomShareActivity.this, 6));
        }

        void bind(ImageEntity entity) {
            this.entity = entity;
            if (firstBind) {
                // Reads this.entity when the post runs, so a rebind before then uses the newer
                // entity.
                itemView.post(() -> {
                    container.setRatio(SquareRatio.of(1, computeRatio(this.entity)));
                });
                firstBind = false;
            } else {
                container.setRatio(SquareRatio.of(1, computeRatio(entity)));
            }

            boolean selected = selector.isSelected(this.entity);
            selectBox.setSelected(selected);
            badge.setVisibility(this.entity.isImage() ? View.GONE : View.VISIBLE);
            // Square and wider items use the landscape loader, taller ones the portrait loader.
            if (this.entity.getWidth() >= this.entity.getHeight()) {
                ImageLoader.loadLandscape(CustomShareActivity.this, this.entity, imageView);
            } else {
                ImageLoader.loadPortrait(CustomShareActivity.this, this.entity, imageView);
            }
        }

        @Override
        public void onClick(View v) {
            // Flips the box in the view and in the selector, then refreshSelection updates the
            // title and may reload the targets.
            boolean newState = !selectBox.isSelected();
            selector.applySelection(entity, newState);
            selectBox.setSelected(newState);
            refreshSelection();
        }
    }


    /**
     * Shows at most 10 targets; when there are more than 10, the tenth cell becomes a More entry
     * that opens ShareDialog with the full list.
     */
    private class ShareTargetAdapter extends RecyclerView.Adapter<ShareTargetViewHolder> {
        private List<ShareTarget> targets = new ArrayList<>();
        @NonNull
        @Override
        public ShareTargetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ShareTargetViewHolder(getLayoutInflater().inflate(R.layout.share_item3,
                    parent, false));
        }

        public void bindItem(@NonNull ShareTargetViewHolder holder,
                int position) {
            ShareTarget shareTarget = targets.get(position);
            // Example: 14 targets give 10 cells, with positions 0 to 8 as apps and position 9 as
            // More; exactly 10 targets show all 10 as apps.
            boolean isMore = targets.size() > 10 && position == 9;
            holder.bind(shareTarget, targets, isMore);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            if (ScreenUtils.isLandscape(CustomShareActivity.this)) {
                // A fifth of the screen height in landscape, or of the width in portrait, after 20
                // dp of margin. Example: a 1080 px wide screen at 3x density gives (1080-60)/5 =
                // 204 px.
                lp.width = (ScreenUtils.getScreenHeight(CustomShareActivity.this) - DensityUtils.dpToPx(
                        CustomShareActivity.this, 20)) / 5;
            } else {
                lp.width = (ScreenUtils.getScreenWidth(CustomShareActivity.this) - DensityUtils.dpToPx(
                        CustomShareActivity.this, 20)) / 5;
            }
        }

        @Override
        public int getItemCount() {
            if (targets != null) {
                return Math.min(targets.size(), 10);
            }
            return 0;
        }

        /**
         * Keeps the given list itself, so More cells pass this same list to ShareDialog.
         */
        public void setTargets(List<ShareTarget> targets) {
            this.targets = targets;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull ShareTargetViewHolder holder, int position) {
            bindItem(holder, position);
        }
    }

    /**
     * One app cell, or the More cell; a tap shares the current selection with that app.
     */
    private class ShareTargetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView icon;
        private final ColorTextView label;
        private boolean isMore;
        private List<ShareTarget> shareTargets;
        private ShareTarget target;

        ShareTargetViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.share_target_icon);
            label = itemView.findViewById(R.id.share_target_label);
            itemView.setOnClickListener(this);
        }

        /**
         * A More cell shows the theme's more icon and label instead of the app's own icon and
         * label.
         */
        void bind(ShareTarget target, List<ShareTarget> list, boolean isMore) {
            this.isMore = isMore;
            this.shareTargets = list;
            this.target = target;

            Theme theme = ThemeManager.getInstance().getTheme();
            if (isMore) {
                icon.setImageResource(theme.isDark() ? R.drawable.gallery_share_more_night
                        : R.drawable.gallery_share_more);
                label.setText(getString(R.string.more));
            } else {
                icon.setImageDrawable(target.getIcon());
                label.setText(target.getLabel());
            }
        }

        @Override
        public void onClick(View v) {
            if (ViewUtils.isFastClick()) {
                return;
            }
            if (selector.getSelected().isEmpty()) {
                ToastUtil.show(CustomShareActivity.this,
                        R.string.no_item_selected);
                return;
            }
            if (selector.getSelected().size() > 150) {
                ToastUtil.show(CustomShareActivity.this, R.string.gallery_share_toast_over_count);
                return;
            }
            if (isMore) {
                ShareDialog.newInstance(CustomShareActivity.this, selector.getSelected(),
                        shareTargets).show(getSupportFragmentManager(), ShareDialog.class.getName());
                return;
            }

            try {
                // The selection is copied on the UI thread, so later preview taps do not change
                // the list being converted in the background.
                List<ImageEntity> selectedList = new ArrayList<>(selector.getSelected());
                // Records the use of this target, then builds the URIs off the UI thread, and
                // hands them back to the UI thread for sendTo.
                BackgroundExecutor.getInstance().execute(() -> {
                    AlbumDatabase.getInstance().recordUsage(target);
                    ArrayList<Uri> uris = FileType.toShareUris(
                            CustomShareActivity.this, selectedList);
                    runOnUiThread(() -> sendTo(uris));
                });
            } catch (Exception ignored) {}
        }


        /**
         * Starts the chosen activity by explicit component, using the same action and type rule as
         * loadShareTargets; one item goes as a single EXTRA_STREAM Uri and several go as a list.
         */
        private void sendTo(ArrayList<Uri> uris) {

            Intent intent = new Intent();
            ComponentName component = new ComponentName(target.getPackageName(),
                    target.getActivityName());
            intent.setComponent(component);

            if (selectedCount == 1) {
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                if (((ImageEntity) selector.getSelected().get(0)).isImage()) {
                    intent.setType("image/*");
                } else {
                    intent.setType("video/*");
                }
            } else {
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putExtra(Intent.EXTRA_STREAM, uris);
                intent.setType("image/*");
            }

            // From API 24 on, read and write grants are added so the receiving app can open the
            // shared URIs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            // Starts the target app in its own task, with request code 2018.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(intent, 2018);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(-1);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        exitFullScreen();
    }
}
