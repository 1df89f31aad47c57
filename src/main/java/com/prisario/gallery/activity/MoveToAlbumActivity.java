/*
 * Lets the user pick a destination album for images handed over through TempDataHolder, then
 * copies or moves them with ImageActions and closes with RESULT_OK. Each reload runs
 * loadInBackground to list one level of albums: the top level when navigationStack is empty,
 * otherwise the children of its top entry. onLoadFinished then shows that list and restores the
 * saved scroll position. directoryHistory keeps one scroll record per level and moves in step with
 * navigationStack as enterAlbum and onBackPressed go down and up. Search filters allAlbums, a flat
 * pool built on the first load, while displayedAlbums keeps the current level for when the search
 * text is cleared.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsLarge;
import app.resources.R;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupDirectory;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.SearchKeyEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.prisario.gallery.view.search.SpannableEditText;
import com.lb.library.CollectionUtils;

import app.gallery.adapter.MoveToAlbumAdapter;

import app.dialog.SortDialog;
import app.dialog.NewFolderDialog;

import app.common.AppSettings;
import app.common.FileType;
import app.common.ViewUtils;
import app.common.FileUtil;
import app.common.GalleryConfig;
import app.common.ImageActions;
import app.common.ImageImporter;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;

import theme.ThemeManager;

import skin.ThemeBackgroundProvider;

import app.gallery.AlbumHelper;
import app.gallery.GridSettings;

import app.database.AlbumDatabase;

import util.KeyboardUtil;
import util.TempDataHolder;

import storage.PermissionUtils;

public class MoveToAlbumActivity extends BaseGalleryActivity implements ImageActions.ResultCallback {

    private ImageView searchIcon;
    private SpannableEditText searchEditText;
    /**
     * Child 1 holds the search field and child 0 the title, as the search button handler switches
     * between them.
     */
    private ViewFlipper viewFlipper;

    private LottieAnimationView loadingView;
    /**
     * Albums of the level currently shown, copied from each load result so the watcher can put
     * them back when the search text becomes empty.
     */
    private final List<GroupEntity> displayedAlbums = new ArrayList<>();
    /**
     * Flat pool that search runs against, filled only while it is still empty; it is locked
     * because both the loader and the text watcher touch it.
     */
    private final List<GroupEntity> allAlbums = new ArrayList<>();
    /**
     * Albums entered so far, with the current parent on top; empty means the top level.
     */
    private final Deque<GroupEntity> navigationStack = new ArrayDeque<>();
    private MoveToAlbumAdapter adapter;
    /**
     * Recomputed on every load from the selection and passed to FileType.needsWriteAccess in
     * moveToAlbum.
     */
    private boolean hasHiddenAlbums;
    private boolean isCopy;
    private List<ImageEntity> selectedImages = new ArrayList<>();
    /**
     * Set by enterAlbum just before it clears the search text, so that the watcher skips putting
     * the old level's list back once; the following reload supplies the new level.
     */
    private boolean searchPending = false;
    /**
     * One scroll record per level, starting with a root entry whose group is null, so it holds one
     * more entry than navigationStack.
     */
    private final ArrayList<GroupDirectory> directoryHistory = new ArrayList<>();
    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            KeyboardUtil.hideKeyboard(searchEditText, MoveToAlbumActivity.this);
            // Returning true consumes every editor action, so only the keyboard is hidden.
            return true;
        }
    };
    private final TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // An album matches when its bucket name contains any search key, ignoring case; the
            // break adds it once even when several keys match, e.g. keys "cam" and "ca" both match
            // "Camera".
            if (charSequence.length() > 0) {
                List<GroupEntity> list = new ArrayList<>();
                List<SearchKeyEntity> keys = searchEditText.getSearchKeys();
                synchronized (allAlbums) {
                    for (GroupEntity group : allAlbums) {
                        for (SearchKeyEntity key : keys) {
                            if (group.getBucketName().toLowerCase().contains(key.getKeyword().toLowerCase())) {
                                list.add(group);
                                break;
                            }
                        }
                    }
                }
                // Results come from allAlbums, so they can include albums from any level, not only
                // the one shown.
                adapter.setGroups(list);
            } else if (searchPending) {
                searchPending = false;
            } else {
                adapter.setGroups(displayedAlbums);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };
    /**
     * Always the last entry of directoryHistory; its scroll state is what onLoadFinished restores.
     */
    private GroupDirectory currentDirectory;

    private LinearLayoutManager linearLayoutManager;

    private GridLayoutManager gridLayoutManager;

    /**
     * Package-level accessors used by NewAlbumInputCallback to reach the copy flag, the stack and
     * the selection.
     */
    static boolean isCopyMode(MoveToAlbumActivity activity) {
        return activity.isCopy;
    }

    static Deque<GroupEntity> getNavigationStack(MoveToAlbumActivity activity) {
        return activity.navigationStack;
    }

    static List<ImageEntity> getSelectedImages(MoveToAlbumActivity activity) {
        return activity.selectedImages;
    }

    // Returns the bucket shared by all selected images, or 0 when they come from different buckets.
    private int getCommonMediaType() {
        // A single image returns its bucket id as is, without the MERGED-to-PRIMARY mapping used
        // for several images.
        if (this.selectedImages != null && this.selectedImages.size() == 1) {
            return this.selectedImages.get(0).resolveBucketId();
        } else if (this.selectedImages == null || this.selectedImages.isEmpty()) {
            return 0;
        } else {
            int type = this.selectedImages.get(0).resolveBucketId();
            // MERGED is counted as PRIMARY, so a selection mixing the two buckets still has a
            // common bucket and returns PRIMARY_BUCKET_ID.
            if (type == AlbumDatabase.MERGED_BUCKET_ID) {
                type = AlbumDatabase.PRIMARY_BUCKET_ID;
            }
            for (ImageEntity image : this.selectedImages) {
                int t = image.resolveBucketId();
                if (t == AlbumDatabase.MERGED_BUCKET_ID) {
                    t = AlbumDatabase.PRIMARY_BUCKET_ID;
                }
                if (type != t) {
                    return 0;
                }
            }
            return type;
        }
    }

    private void resetSearch() {
        // Clearing the text also fires the watcher, which puts displayedAlbums back unless
        // searchPending is set.
        searchEditText.setText("");
        viewFlipper.setDisplayedChild(0);
        searchIcon.setImageResource(ResourceIds.search);
        KeyboardUtil.hideKeyboard(searchEditText, this);
        invalidateOptionsMenu();
    }

    /**
     * The list travels through TempDataHolder under "move_or_copy_list" rather than in the Intent.
     * The result comes back under request code 8.
     */
    public static void launch(BaseActivity baseActivity, List list, boolean copy) {
        Intent intent = new Intent(baseActivity, MoveToAlbumActivity.class);
        intent.putExtra("is_copy", copy);
        // onPreCreate reads this entry back and finishes at once if it is missing.
        TempDataHolder.put("move_or_copy_list", list);
        baseActivity.startActivityForResult(intent, 8);
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsLarge.activityMoveToAlbum;
    }

    @Override
    protected boolean onPreCreate(Bundle bundle) {
        this.isCopy = getIntent().getBooleanExtra("is_copy", false);
        this.selectedImages = (List<ImageEntity>) TempDataHolder.get("move_or_copy_list", true);
        // Without a selection the activity finishes and super.onPreCreate is never called.
        if (this.selectedImages == null) {
            finish();
            return true;
        } else {
            return super.onPreCreate(bundle);
        }
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        findViewById(ResourceIds2.back).setOnClickListener(v -> {
            onBackPressed();
        });

        viewFlipper = (ViewFlipper) this.findViewById(ResourceIds2.titleFlipper);
        ((TextView) findViewById(ResourceIds2.title)).setText(getString(this.isCopy ? ResourceIds3.copyTo : ResourceIds3.moveTo));

        this.loadingView = (LottieAnimationView) rootView.findViewById(ResourceIds2.loading);
        this.searchEditText = (SpannableEditText) this.findViewById(ResourceIds2.searchEdit);
        this.searchEditText.setOnEditorActionListener(this.editorActionListener);
        this.searchEditText.addTextChangedListener(this.searchTextWatcher);
        ThemeBackgroundProvider themeStatus = (ThemeBackgroundProvider) ThemeManager.getInstance().getCurrentTheme();
        // Hint colour depends only on whether the current theme is light.
        this.searchEditText.setHintTextColor(themeStatus.isLight() ? -3355444 : -855638017);
        this.searchEditText.setTextColor(themeStatus.getTextColor());
        this.searchEditText.setHint(ResourceIds3.searchHint);

        this.searchIcon = (ImageView) this.findViewById(ResourceIds2.searchButton);
        // Toggles between search and title: opening focuses the field and shows the keyboard,
        // closing clears the text and hides it.
        this.searchIcon.setOnClickListener(view2 -> {
            if (viewFlipper.getDisplayedChild() == 1) {
                searchEditText.setText("");
                viewFlipper.setDisplayedChild(0);
                KeyboardUtil.hideKeyboard(searchEditText, this);
                searchIcon.setImageResource(ResourceIds.search);
            } else {
                viewFlipper.setDisplayedChild(1);
                searchEditText.requestFocus();
                KeyboardUtil.showKeyboard(searchEditText, this);
                searchIcon.setImageResource(ResourceIds.close);
            }
        });

        GalleryRecyclerView recyclerView = (GalleryRecyclerView) this.findViewById(ResourceIds2.recyclerView);
        int padding = (int) this.getResources().getDimension(R.dimen.itemSpace);
        recyclerView.addItemDecoration(new SpaceItemDecoration(padding));
        // The list-view setting also drives the adapter's select mode.
        boolean select = AppSettings.getInstance().isViewAsList();

        // Both managers are kept because pushDirectory and onLoadFinished pick one by the list
        // setting each time.
        gridLayoutManager = new GridLayoutManager(this, GridSettings.getInstance().getValidMode());
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        if (AppSettings.getInstance().isViewAsList()) {
            recyclerView.setLayoutManager(linearLayoutManager);
        } else {
            recyclerView.setLayoutManager(gridLayoutManager);
        }

        this.adapter = new MoveToAlbumAdapter(this);
        this.adapter.setHasStableIds(false);
        this.adapter.setSelectMode(select);
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(this.adapter);
        recyclerView.setFastScrollEnabled(false);

        // Root scroll record for the top level, matching an empty navigationStack.
        currentDirectory = new GroupDirectory(null);
        currentDirectory.setPosition(0);
        currentDirectory.setOffset(0);
        this.directoryHistory.add(currentDirectory);

        // The animation runs until onLoadFinished hides it.
        this.loadingView.setVisibility(View.VISIBLE);
        this.loadingView.playAnimation();
        reloadData();
    }

    public void moveToAlbum(GroupEntity groupEntity) {
        // Taps are ignored while an import is running or after a fast double tap.
        if (!ImageImporter.running && !SortDialog.isFastDoubleClick()) {
            if (FileType.needsWriteAccess(this, groupEntity.getAlbumPath(), this.hasHiddenAlbums)) {
                // On API 30 and later this only asks for all-files access under code 2003, and
                // nothing is copied or moved; the user has to tap again once access is granted.
                if (Build.VERSION.SDK_INT >= 30) {
                    PermissionUtils.requestAllFilesAccess(this, 2003);
                }
            } else if (this.isCopy) {
                ImageActions.copyToAlbum(this, this.selectedImages, groupEntity, this);
            } else {
                ImageActions.moveToAlbum(this, this.selectedImages, groupEntity, this);
            }
        }
    }

    public void showNewAlbumDialog() {
        if (!ViewUtils.isFastClick()) {
            NewFolderDialog inputTextDialog = new NewFolderDialog(this, new NewAlbumInputCallback(this));
            // Errors from show() are printed and otherwise ignored.
            try {
                inputTextDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected Object loadInBackground(Object param) {
        List albums;
        if (this.navigationStack.isEmpty()) {
            albums = AlbumHelper.getAlbumsForTab(this, GalleryConfig.MEDIA_MODE_ALL);
        } else {
            albums = AlbumHelper.getAlbumChildrenImages(this, this.navigationStack.peek(), GalleryConfig.MEDIA_MODE_ALL);
        }

        // Hide the album the selection already lives in, and the special albums.
        final int commonType = getCommonMediaType();
        // Albums in the bucket the whole selection already shares are dropped, because they cannot
        // be a new destination.
        if (commonType != 0) {
            CollectionUtils.removeIf(albums, o -> commonType == ((GroupEntity) o).getBucketId());
        }

        CollectionUtils.removeIf(albums, o -> ((GroupEntity) o).getAlbumId() == 2 || ((GroupEntity) o).getAlbumId() == 6 || ((GroupEntity) o).getAlbumId() == 3);
        FileUtil.deleteEmptyAlbumDirs();

        // The search pool is built only on the first load, so later loads reuse it as it was.
        if (this.allAlbums.isEmpty()) {
            List searchAlbums = AlbumHelper.getAllAlbums(this, GalleryConfig.MEDIA_MODE_ALL);
            CollectionUtils.removeIf(searchAlbums, o -> ((GroupEntity) o).getAlbumId() == 2 || ((GroupEntity) o).getAlbumId() == 6 || ((GroupEntity) o).getAlbumId() == 3);

            List cache = AlbumHelper.albumCache;
            // The group album cache is read from AlbumDatabase when it is null or empty.
            if (cache == null || cache.isEmpty()) {
                AlbumHelper.albumCache = AlbumDatabase.getInstance().getGroupAlbums();
            }

            // Cover lists are filled only when the first cached group has none, using the filtered
            // search albums as the source set.
            if (!AlbumHelper.albumCache.isEmpty() && ((GroupEntity) AlbumHelper.albumCache.get(0)).getCoverAlbumList().isEmpty()) {
                AlbumHelper.getInstance().fillCoverAlbums(AlbumHelper.albumCache, new HashSet(searchAlbums), GalleryConfig.MEDIA_MODE_ALL);
            }

            searchAlbums.addAll(AlbumHelper.albumCache);
            if (commonType != 0) {
                CollectionUtils.removeIf(searchAlbums, o -> commonType == ((GroupEntity) o).getBucketId());
            }

            // Locked against the text watcher reading the pool at the same time.
            synchronized (this.allAlbums) {
                this.allAlbums.addAll(searchAlbums);
            }
        }

        return albums;
    }

    public void enterAlbum(GroupEntity albumGroup) {
        if (ViewUtils.isFastClick()) {
            return;
        }

        // The scroll position is saved before the stack changes, while the layout managers still
        // show the level being left.
        if (!albumGroup.equals(this.navigationStack.peek())) {
            pushDirectory(albumGroup);
        }

        if (!TextUtils.isEmpty(this.searchEditText.getText())) {
            // searchPending makes the watcher skip putting the old level's list back during
            // resetSearch.
            this.searchPending = true;
            resetSearch();
        }
        // Checked against the same top as above, so a directory record is pushed exactly when a
        // stack entry is.
        if (!albumGroup.equals(this.navigationStack.peek())) {
            this.navigationStack.push(albumGroup);
        }
        reloadData();
    }

    /**
     * Saves the scroll state of the level being left into currentDirectory, then appends a fresh
     * record for the new level. Example: if the first visible child is at adapter position 12 with
     * top -40, going back later calls scrollToPositionWithOffset(12, -40).
     */
    public void pushDirectory(GroupEntity albumGroup) {
        final GroupDirectory newDirectory = new GroupDirectory(albumGroup);
        boolean displayInList = AppSettings.getInstance().isViewAsList();

        View firstVisibleChild = displayInList ? linearLayoutManager.getChildAt(0) : gridLayoutManager.getChildAt(0);

        // Remember the scroll state of the level being left.
        if (firstVisibleChild != null) {
            if (displayInList) {
                currentDirectory.setPosition(linearLayoutManager.getPosition(firstVisibleChild));
            } else {
                currentDirectory.setPosition(gridLayoutManager.getPosition(firstVisibleChild));
            }
            currentDirectory.setOffset(firstVisibleChild.getTop());
        } else {
            currentDirectory.setPosition(0);
            currentDirectory.setOffset(0);
        }

        this.directoryHistory.add(newDirectory);
        currentDirectory = newDirectory;
    }

    /**
     * Drops the record of the level being left, so the parent's record with its saved scroll
     * becomes current; if the list empties, a new root record is added so currentDirectory is
     * never null.
     */
    public void popDirectory() {
        if (!this.directoryHistory.isEmpty()) {
            this.directoryHistory.remove(this.directoryHistory.size() - 1);
        }

        if (!this.directoryHistory.isEmpty()) {
            currentDirectory = directoryHistory.get(directoryHistory.size() - 1);
        } else {
            currentDirectory = new GroupDirectory(null);
            currentDirectory.setPosition(0);
            currentDirectory.setOffset(0);
            directoryHistory.add(currentDirectory);
        }
    }

    @Override
    protected void onLoadFinished(Object o, Object result) {
        List records = (List) result;
        this.displayedAlbums.clear();
        this.displayedAlbums.addAll(records);

        // Recomputed on every load, although the selection does not change while the activity
        // runs.
        this.hasHiddenAlbums = AlbumHelper.hasOnlyNonImages(this.selectedImages);

        adapter.setGroups(records);
        this.loadingView.cancelAnimation();
        this.loadingView.setVisibility(View.GONE);

        // Restores the saved position only when needsRestore reports so, then marks it so later
        // loads of the same level do not jump.
        if (currentDirectory != null && currentDirectory.needsRestore()) {
            if (AppSettings.getInstance().isViewAsList()) {
                linearLayoutManager.scrollToPositionWithOffset(currentDirectory.getPosition(), currentDirectory.getOffset());
            } else {
                gridLayoutManager.scrollToPositionWithOffset(currentDirectory.getPosition(), currentDirectory.getOffset());
            }

            currentDirectory.markRestored();
        }

    }

    @Override
    public void onResult(boolean success) {
        // RESULT_OK is set whether or not the operation succeeded.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the all-files access request returns with access granted, the list is only
        // redrawn; the user still has to pick the album again.
        if (requestCode == 2003 && Build.VERSION.SDK_INT >= 30 && PermissionUtils.hasAllFilesAccess()) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes search, then goes up one level and reloads, and only at the top level
        // leaves the activity.
        if (viewFlipper.getDisplayedChild() == 1) {
            resetSearch();
        } else if (!navigationStack.isEmpty()) {
            navigationStack.pop();
            popDirectory();
            reloadData();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Sets the shared cancel flag on ImageImporter whenever this activity is destroyed, even
        // if nothing is running.
        ImageImporter.cancelled = true;
        super.onDestroy();
    }
}
