/*
 * Lets the user pick a destination album for a list of images handed over by start(), or create a
 * new album for them. initView reads the selection from TempDataHolder, builds the search bar and
 * the grid or list, and calls startLoad. loadInBackground gathers saved albums, and onLoadFinished
 * fills two shared lists: allGroups, which is displayed and searched, and albumNames, the full set
 * used by CreateAlbumCallback. A tap on an album row calls AlbumOrderStore.moveToAlbum directly.
 * The create-album entry opens a dialog whose callback does the same move in the background.
 * Either success posts GroupRenamedEvent, sets RESULT_OK and finishes.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;

import app.gallery.adapter.BaseGroupAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePrivacyActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.SearchKeyEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.prisario.gallery.view.search.SpannableEditText;
import com.lb.library.CollectionUtils;

import app.common.AppSettings;
import app.common.FileUtil;
import app.common.GalleryConfig;
import app.common.ImageImporter;
import app.common.TextUtils2;
import app.common.ViewUtils;

import app.dialog.SortDialog;
import app.dialog.TextInputDialog2;

import event.CancelLockEvent;
import org.greenrobot.eventbus.EventBus;
import event.GroupRenamedEvent;
import event.LockPrivateEvent;
import event.UnLockPrivateEvent;

import app.gallery.AlbumHelper;
import app.gallery.GridSettings;

import app.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.resources.R;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsLarge;

import theme.ThemeManager;

import store.AlbumOrderStore;

import theme.AppTheme;

import util.FileUtils;
import util.KeyboardUtil;
import util.ToastUtil;
import util.TempDataHolder;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MoveToPrivacyAlbumActivity extends BasePrivacyActivity {

    /**
     * Albums offered as targets, which excludes the album that already holds the whole selection.
     * The search watcher filters this list.
     */
    private final List<GroupEntity> allGroups = new ArrayList<>();
    /**
     * Every saved album, including the excluded one, so that name-uniqueness checks in
     * CreateAlbumCallback see all names.
     */
    private final List<GroupEntity> albumNames = new ArrayList<>();
    private GroupAdapter adapter;
    private LottieAnimationView loadingView;
    private SpannableEditText searchEditText;
    /**
     * Replaced in initView by the list that start() stored, and read by the move handlers and by
     * getCommonAlbumName.
     */
    private List<ImageEntity> selectedImages = new ArrayList<>();

    /**
     * Child 1 holds the search field and child 0 is the non-search state. The search toggle and
     * onBackPressed switch between them.
     */
    private ViewFlipper searchFlipper;
    private ImageView searchToggleView;

    /**
     * Any editor action, such as the keyboard's search key, only hides the keyboard. Filtering
     * already happens as the text changes.
     */
    private final TextView.OnEditorActionListener searchEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int i, KeyEvent event) {
            KeyboardUtil.hideSoftInput(searchEditText, MoveToPrivacyAlbumActivity.this);
            return true;
        }
    };

    private final TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A non-empty query keeps each album whose bucket name contains any search key,
            // ignoring case. For example, keys "tr" and "cam" match "Trip" and "Camera" but not
            // "Docs". The keys come from getSearchKeys, not from the raw text s.
            if (s.length() > 0) {
                List<GroupEntity> matchedGroups = new ArrayList<>();
                List<SearchKeyEntity> keywords = searchEditText.getSearchKeys();
                for (GroupEntity groupEntity : allGroups) {
                    for (SearchKeyEntity keyword : keywords) {
                        if (groupEntity.getBucketName().toLowerCase().contains(keyword.getKey().toLowerCase())) {
                            matchedGroups.add(groupEntity);
                            // Stops after the first matching key, so a group that matches several
                            // keys is added only once.
                            break;
                        }
                    }
                }
                adapter.setGroups(matchedGroups);
                return;
            }
            // An empty query shows allGroups again. Clearing the field in the toggle and back
            // handlers restores the full list this way.
            adapter.setGroups(allGroups);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Static accessors let CreateAlbumCallback reach the private lists. They return the live
     * lists, not copies.
     */
    static List<GroupEntity> getAlbumNames(MoveToPrivacyAlbumActivity activity) {
        return activity.albumNames;
    }

    static List<ImageEntity> getSelectedImages(MoveToPrivacyAlbumActivity activity) {
        return activity.selectedImages;
    }

    /**
     * Adapter for the target albums, with the create-album entry fixed at position 0. Album rows
     * are offset by one in every lookup into groups.
     */
    class GroupAdapter extends BaseGroupAdapter {

        private final List<GroupEntity> groups = new ArrayList<>();
        /**
         * Set from the "view as list" setting. True selects list rows and false selects grid
         * cells.
         */
        private boolean privacyMode;
        private final BaseGalleryActivity activity;

        GroupAdapter(BaseGalleryActivity activity) {
            this.activity = activity;
        }

        /**
         * Copies the given list into its own, so later changes to the caller's list do not affect
         * what is shown until the next call.
         */
        public void setGroups(List<GroupEntity> groups) {
            this.groups.clear();
            this.groups.addAll(groups);
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            // The extra 1 is the create-album entry, so an empty album list still shows one item.
            return groups.size() + 1;
        }

        public void setPrivacyMode(boolean privacyMode) {
            this.privacyMode = privacyMode;
        }

        // Position 0 is the create-album entry, the albums follow it
        @Override
        public int getItemViewType(int position) {
            // Types: 8 for the list-mode create entry, 4 for the grid-mode create entry, 6 for a
            // list album row and 1 for a grid album cell.
            if (position == 0) {
                return privacyMode ? 8 : 4;
            }
            return privacyMode ? 6 : 1;
        }

        @Override
        public AlbumBaseHolder onCreateHolder(ViewGroup parent, int viewType) {
            // Any type other than 4, 8 or 6 gets a grid GroupHolder.
            if (viewType == 4) {
                return new CreateAlbumHolder(LayoutInflater.from(activity).inflate(ResourceIdsLarge.item_create_album_grid, parent, false));
            } else if (viewType == 8) {
                return new CreateAlbumFooterHolder(LayoutInflater.from(activity).inflate(ResourceIdsLarge.item_create_album_list, parent, false));
            } else {
                return viewType == 6 ? new PrivacyGroupHolder(LayoutInflater.from(activity).inflate(ResourceIdsLarge.item_album_list, parent, false)) : new GroupHolder(LayoutInflater.from(activity).inflate(ResourceIdsLarge.item_album_grid, parent, false));
            }
        }

        @Override
        public int getDataCount() {
            return groups.size();
        }

        @Override
        public void onBindHolder(AlbumBaseHolder holder, int position, List payloads) {
            if (holder instanceof GroupHolder) {
                GroupHolder groupHolder = (GroupHolder) holder;
                // The index is one less than the position: position 1 binds groups.get(0).
                // Create-album holders match neither branch and bind nothing here.
                GroupEntity groupEntity = groups.get(position - 1);
                groupHolder.itemView.setAlpha(1.0f);
                groupHolder.nameText.setText(groupEntity.getBucketName());
                ImageLoader.loadCover(MoveToPrivacyAlbumActivity.this, groupEntity, groupHolder.coverImage);
                groupHolder.countText.setText(TextUtils2.formatNumber(groupEntity.getCount()));
            } else if (holder instanceof PrivacyGroupHolder) {
                PrivacyGroupHolder privacyGroupHolder = (PrivacyGroupHolder) holder;
                privacyGroupHolder.bind(groups.get(position - 1));
            }
        }

        class CreateAlbumHolder extends AlbumBaseHolder implements View.OnClickListener {

            ClickAnimImageView addButton;

            CreateAlbumHolder(View view) {
                super(view);
                view.setOnClickListener(this);
                addButton = view.findViewById(ResourceIds2.item_image);
                ((TextView) view.findViewById(ResourceIds2.item_title)).setText(ResourceIds3.new_album);
            }

            @Override
            public void onClick(View v) {
                addButton.startClickAnim();
                MoveToPrivacyAlbumActivity.this.showCreateAlbumDialog();
            }
        }

        class CreateAlbumFooterHolder extends AlbumBaseHolder implements View.OnClickListener {

            ClickAnimImageView addButton;

            CreateAlbumFooterHolder(View view) {
                super(view);
                addButton = view.findViewById(ResourceIds2.item_image);
                ((TextView) view.findViewById(ResourceIds2.item_title)).setText(ResourceIds3.new_album);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                addButton.startClickAnim();
                MoveToPrivacyAlbumActivity.this.showCreateAlbumDialog();
            }
        }

        /**
         * List-mode album row. A click moves the selection into this row's album.
         */
        private class PrivacyGroupHolder extends AlbumBaseHolder implements View.OnClickListener {

            ClickAnimImageView coverImage;
            GroupEntity group;
            ImageView pinIcon;
            ColorImageView pinColorView;
            ImageView privacyIcon;
            TextView countText;
            TextView nameText;

            PrivacyGroupHolder(View view) {
                super(view);
                coverImage = (ClickAnimImageView) view.findViewById(ResourceIds2.album_cover);
                pinIcon = (ImageView) view.findViewById(ResourceIds2.pin_icon);
                pinColorView = (ColorImageView) view.findViewById(ResourceIds2.pin_background);
                privacyIcon = (ImageView) view.findViewById(ResourceIds2.album_lock);
                nameText = (TextView) view.findViewById(ResourceIds2.album_name);
                countText = (TextView) view.findViewById(ResourceIds2.album_count);
                itemView.setOnClickListener(this);
            }

            /**
             * Keeps the entity in group so that updateIcons can read its pin and path state.
             */
            public void bind(GroupEntity groupEntity) {
                this.group = groupEntity;
                coverImage.setBackgroundResource(ResourceIds.album_cover_background);
                coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.loadCover(MoveToPrivacyAlbumActivity.this, groupEntity, coverImage);
                updateIcons();
                nameText.setText(groupEntity.getBucketName());
                countText.setText(TextUtils2.formatNumber(groupEntity.getCount()));
            }

            void updateIcons() {
                pinIcon.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);
                pinColorView.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);
                // The lock icon shows only when the GalleryConfig.showSdLogo flag is on, the album
                // is not a system album and FileUtils.checkPath accepts its path.
                boolean showPrivacy = GalleryConfig.showSdLogo && !AlbumHelper.isSystemAlbum(group) && FileUtils.checkPath(group.getPath());
                privacyIcon.setVisibility(showPrivacy ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onClick(View v) {
                // Clicks are ignored while a fast double click is detected or while
                // ImageImporter.running is set.
                if (!SortDialog.isFastDoubleClick() && !ImageImporter.running) {
                    // Subtracts the create-album entry: adapter position 3 maps to groups index 2.
                    int adapterPosition = getAdapterPosition() - 1;
                    String targetPrivacyName = "";
                    // For an album whose id is 100 the target name stays the empty string instead
                    // of the bucket name.
                    if (((GroupEntity) GroupAdapter.this.groups.get(adapterPosition)).getAlbumId() != 100) {
                        targetPrivacyName = ((GroupEntity) GroupAdapter.this.groups.get(adapterPosition)).getBucketName();
                    }
                    // The move runs synchronously on the click's thread, unlike the create-album
                    // path. Success ends the screen with RESULT_OK; failure keeps it open with a
                    // toast.
                    if (AlbumOrderStore.getInstance().moveToAlbum(MoveToPrivacyAlbumActivity.this.selectedImages, targetPrivacyName)) {
                        // Picks the plural message for more than one item; the count fills the
                        // message's format argument.
                        boolean multi = MoveToPrivacyAlbumActivity.this.selectedImages.size() > 1;
                        ToastUtil.showText(MoveToPrivacyAlbumActivity.this, MoveToPrivacyAlbumActivity.this.getString(multi ? ResourceIds3.moved_files : ResourceIds3.moved_file, Integer.valueOf(MoveToPrivacyAlbumActivity.this.selectedImages.size())));
                        EventBus.getDefault().post(new GroupRenamedEvent());
                        MoveToPrivacyAlbumActivity.this.setResult(-1);
                        MoveToPrivacyAlbumActivity.this.finish();
                    } else {
                        ToastUtil.showMessage(MoveToPrivacyAlbumActivity.this, ResourceIds3.move_failed);
                    }
                }
            }
        }

        class GroupHolder extends AlbumBaseHolder implements View.OnClickListener {

            AppCompatImageView coverImage;
            public TextView nameText;
            public TextView countText;

            GroupHolder(View view) {
                super(view);
                coverImage = view.findViewById(ResourceIds2.album_cover);
                nameText = view.findViewById(ResourceIds2.album_name);
                countText = view.findViewById(ResourceIds2.album_count);
                view.setOnClickListener(this);
            }

            /**
             * Same move flow as PrivacyGroupHolder.onClick, used for grid cells.
             */
            @Override
            public void onClick(View v) {
                if (!SortDialog.isFastDoubleClick() && !ImageImporter.running) {
                    int adapterPosition = getAdapterPosition() - 1;
                    String targetPrivacyName = "";
                    if (((GroupEntity) GroupAdapter.this.groups.get(adapterPosition)).getAlbumId() != 100) {
                        targetPrivacyName = ((GroupEntity) GroupAdapter.this.groups.get(adapterPosition)).getBucketName();
                    }
                    if (AlbumOrderStore.getInstance().moveToAlbum(MoveToPrivacyAlbumActivity.this.selectedImages, targetPrivacyName)) {
                        boolean multi = MoveToPrivacyAlbumActivity.this.selectedImages.size() > 1;
                        ToastUtil.showText(MoveToPrivacyAlbumActivity.this, MoveToPrivacyAlbumActivity.this.getString(multi ? ResourceIds3.moved_files : ResourceIds3.moved_file, Integer.valueOf(MoveToPrivacyAlbumActivity.this.selectedImages.size())));
                        EventBus.getDefault().post(new GroupRenamedEvent());
                        MoveToPrivacyAlbumActivity.this.setResult(-1);
                        MoveToPrivacyAlbumActivity.this.finish();
                    } else {
                        ToastUtil.showMessage(MoveToPrivacyAlbumActivity.this, ResourceIds3.move_failed);
                    }
                }
            }
        }


    }

    /**
     * Returns without a dialog while ViewUtils.isBusy() reports true. The 2 passed to
     * TextInputDialog2 is forwarded as is.
     */
    private void showCreateAlbumDialog() {
        if (ViewUtils.isBusy()) {
            return;
        }
        TextInputDialog2 dialog = new TextInputDialog2(this, 2, new CreateAlbumCallback(this));
        // An exception from show() is printed and swallowed, so the screen stays usable without a
        // dialog.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The selection goes through TempDataHolder under "move_list" instead of the intent. initView
     * reads the same key, so both must change together. Request code 8 identifies this screen's
     * result to the caller.
     */
    public static void start(BaseActivity activity, List<ImageEntity> list) {
        Intent intent = new Intent(activity, MoveToPrivacyAlbumActivity.class);
        TempDataHolder.put("move_list", list);
        activity.startActivityForResult(intent, 8);
    }

    /**
     * Wires the title bar, search and recycler view, then loads the selection and starts the album
     * load. The adapter is attached before the selection check, so an early finish still leaves it
     * set.
     */
    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        // The back button goes through onBackPressed, so it closes an open search first instead of
        // leaving the screen.
        findViewById(ResourceIds2.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        this.searchFlipper = (ViewFlipper) findViewById(ResourceIds2.title_flipper);
        ((TextView) findViewById(ResourceIds2.title_text)).setText(ResourceIds3.move_to);

        this.loadingView = (LottieAnimationView) rootView.findViewById(ResourceIds2.loading_view);
        this.searchEditText = (SpannableEditText) findViewById(ResourceIds2.search_edit);
        this.searchEditText.setOnEditorActionListener(this.searchEditorActionListener);
        this.searchEditText.addTextChangedListener(this.searchTextWatcher);
        AppTheme theme = (AppTheme) ThemeManager.getInstance().getTheme();
        this.searchEditText.setHintTextColor(theme.isLightTheme() ? -3355444 : -855638017);
        this.searchEditText.setTextColor(theme.getTextColor());
        this.searchEditText.setHint(ResourceIds3.search_hint);
        this.searchToggleView = findViewById(ResourceIds2.search_button);
        this.searchToggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing search clears the text first, which makes the watcher restore the full
                // album list before the field is hidden.
                if (searchFlipper.getDisplayedChild() == 1) {
                    searchEditText.setText("");
                    searchFlipper.setDisplayedChild(0);
                    KeyboardUtil.hideSoftInput(searchEditText, MoveToPrivacyAlbumActivity.this);
                    searchToggleView.setImageResource(ResourceIds.ic_search);
                    return;
                }
                searchFlipper.setDisplayedChild(1);
                searchEditText.requestFocus();
                KeyboardUtil.showSoftInput(searchEditText, MoveToPrivacyAlbumActivity.this);
                searchToggleView.setImageResource(ResourceIds.ic_close);
            }
        });
        GalleryRecyclerView recyclerView = findViewById(ResourceIds2.recycler_view);
        recyclerView.addItemDecoration(new SpaceItemDecoration((int) getResources().getDimension(R.dimen.item_spacing)));
        boolean isList = AppSettings.getInstance().isViewAsList();
        // List mode uses one column, and grid mode uses the column count from GridSettings.
        recyclerView.setLayoutManager(new GridLayoutManager(this, isList ? 1 : GridSettings.getInstance().getValidMode()));
        recyclerView.setFastScrollEnabled(false);
        adapter = new GroupAdapter(this);
        // The same flag that picks one column also makes the adapter use list-row view types.
        adapter.setPrivacyMode(isList);
        recyclerView.setAdapter(adapter);
        // Reads the list that start() stored under "move_list".
        this.selectedImages = (List) TempDataHolder.get("move_list", true);
        // A missing selection shows a toast and finishes before startLoad, so the load never runs
        // without a selection.
        if (this.selectedImages == null) {
            ToastUtil.showMessage(this, ResourceIds3.load_failed);
            finish();
            return;
        }
        // The loading animation runs until onLoadFinished stops and hides it.
        this.loadingView.setVisibility(View.VISIBLE);
        this.loadingView.playAnimation();
        startLoad();
    }

    /**
     * Returns the album name shared by every selected item, or null when the selection is null,
     * empty or mixed. For example, three items all in "Camera" give "Camera", and one item in
     * "Screenshots" among them gives null. A single item returns its own album name directly.
     */
    private String getCommonAlbumName() {
        if (this.selectedImages != null && this.selectedImages.size() == 1) {
            return this.selectedImages.get(0).getAlbumName();
        }
        if (this.selectedImages == null || this.selectedImages.isEmpty()) {
            return null;
        }
        String bucketName = this.selectedImages.get(0).getAlbumName();
        for (ImageEntity imageEntity : this.selectedImages) {
            // Objects.equals treats two null album names as equal, so a selection whose names are
            // all null returns null through bucketName.
            if (!Objects.equals(bucketName, imageEntity.getAlbumName())) {
                return null;
            }
        }
        return bucketName;
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    /**
     * CancelLockEvent closes this screen. All three handlers run on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelLock(CancelLockEvent cancelLockEvent) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Sets the shared ImageImporter.cancelled flag on every destroy, before the base class
        // tears down.
        ImageImporter.cancelled = true;
        super.onDestroy();
    }

    /**
     * Lock and unlock events are passed on to the base class's onStorageReady and onPrivacyEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLockPrivate(LockPrivateEvent lockPrivateEvent) {
        onStorageReady();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnLockPrivate(UnLockPrivateEvent unLockPrivateEvent) {
        onPrivacyEvent();
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsLarge.activity_move_to_privacy_album;
    }

    /**
     * Carries the two album lists from loadInBackground to onLoadFinished. groups is the filtered
     * list and originalGroups the full one.
     */
    static class LoadedData {
        List groups;
        List originalGroups;
    }


    /**
     * The local allGroups hides the field of the same name. Only the LoadedData result reaches the
     * fields, in onLoadFinished.
     */
    @Override
    protected Object loadInBackground(Object param) {
        LoadedData data = new LoadedData();
        // Empty album folders are deleted before the saved albums are listed, on every load.
        FileUtil.deleteEmptyAlbumDirs();
        List<GroupEntity> allGroups = AlbumHelper.getSavedAlbums();
        // Copied before the removal below, so this list keeps every album while allGroups loses
        // the common one.
        ArrayList<GroupEntity> filteredGroups = new ArrayList<>(allGroups);
        String commonAlbumName = getCommonAlbumName();
        // Example: for saved albums A, B and C with every item in B, groups becomes [A, C] and
        // originalGroups stays [A, B, C].
        if (commonAlbumName != null) {
            // Leave out the album that already holds every selected item
            CollectionUtils.removeIf(allGroups, item -> commonAlbumName.equals(((GroupEntity) item).getBucketName()));
        }
        data.groups = allGroups;
        data.originalGroups = filteredGroups;
        return data;
    }

    @Override
    protected void onLoadFinished(Object param, Object result) {
        LoadedData loadedData = (LoadedData) result;
        // The displayed and searchable list gets the filtered albums.
        this.allGroups.clear();
        this.allGroups.addAll(loadedData.groups);
        // The name-check list gets every album, so CreateAlbumCallback also refuses the name of
        // the hidden album.
        this.albumNames.clear();
        this.albumNames.addAll(loadedData.originalGroups);
        // The adapter shows the filtered list directly, and the loading animation is then stopped
        // and hidden.
        this.adapter.setGroups(loadedData.groups);
        this.loadingView.cancelAnimation();
        this.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // While search is open, the first back press closes it and clears the query; only a later
        // press leaves the screen.
        if (searchFlipper.getDisplayedChild() == 1) {
            searchEditText.setText("");
            searchFlipper.setDisplayedChild(0);
            KeyboardUtil.hideSoftInput(searchEditText, this);
            searchToggleView.setImageResource(ResourceIds.ic_search);
            invalidateOptionsMenu();
            return;
        }
        super.onBackPressed();
    }


}
