/*
 * Runs the gallery's search screen. It shows a hint panel with key, album and face group lists
 * plus saved history tags, and a result grid with its own selection bar. SearchTextWatcher turns
 * each edit into startSearch, which restarts a DebouncedTask; its onExecute callback queries
 * images, albums, locations and tags for the entered keys and hands them to applySearchResults
 * through runOnUiThread. One MediaGroupAdapter, searchManager, holds the results and four
 * selections (image, album, face and tag); their listeners flip the header to the selection bar
 * and drive its count and buttons. loadInBackground and onLoadFinished fill the group lists, and
 * EventBus events and activity results refresh both through reloadSearch. Most methods expect
 * initView to have run first.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;
import app.resources.ResourceIds3;

import com.google.android.flexbox.FlexboxLayout;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.SearchKeyEntity;
import com.prisario.gallery.module.preview.PreviewLayout;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.prisario.gallery.view.search.SpannableEditText;
import com.lb.library.CollectionUtils;

import app.gallery.adapter.AlbumAdapter2;
import app.gallery.adapter.MediaGroupAdapter;
import app.gallery.adapter.SearchKeyAdapter;

import menu.DismissCallback;
import menu.ItemMenuPopup;
import menu.ItemPopupMenu;
import menu.MenuItem2;

import app.common.GalleryConfig;
import app.common.ImageActions;
import app.common.LanguageUtil;
import app.common.ViewUtils;

import app.dialog.MessageDialog;

import java.util.ArrayList;
import java.util.List;

import app.gallery.AlbumHelper;
import app.gallery.DebouncedTask;
import app.gallery.GridSettings;
import app.gallery.SelectionManager;
import app.gallery.SelectionManager2;

import app.database.AlbumDatabase;

import event.ClickEvent;
import event.ColumnsChangeEvent;
import event.DataChangeEvent2;
import event.DataRefreshEvent;
import org.greenrobot.eventbus.EventBus;
import event.GridColumnsChangeEvent;
import event.ImageRotateEvent;
import event.MediaRefreshEvent;
import event.MissingImagesEvent;

import util.DensityUtils;
import util.KeyboardUtil;
import util.ToastUtil;

import theme.ThemeManager;
import theme.Theme;
import theme.ThemeValues;
import skin.ThemeBackgroundProvider;

import executor.BackgroundExecutor;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import gallery.grid.decoration.ItemSpacingDecoration;

public class SearchActivity extends BasePreviewActivity implements View.OnClickListener, SearchKeyAdapter.OnKeyClickListener, DebouncedTask.Callback, DismissCallback.MenuClickListener {
    /**
     * Acts only on the search and done IME actions, saving the current search text to history and
     * hiding the keyboard. It still returns true for every action, so the edit text never falls
     * back to its default editor-action handling.
     */
    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                String text = searchEditText.getSearchText();
                saveSearchKey(text);
                KeyboardUtil.hideKeyboard(searchEditText, SearchActivity.this);
            }
            return true;
        }
    };
    private Group historyTagGroup;
    private FlexboxLayout historyTagLayout;
    /**
     * Built during field initialization with this; the watcher only keeps the reference, and the
     * activity's fields are read later from afterTextChanged, once initView has set them.
     */
    private final TextWatcher textWatcher = new SearchTextWatcher(this);
    /**
     * Created on first use in startSearch with this activity as its callback, which is how
     * onExecute gets called.
     */
    private DebouncedTask searchLoader;
    private SearchKeyAdapter historyAdapter;
    private SpannableEditText searchEditText;
    private View clearTextButton;
    private SlidingSelectLayout slidingLayout;
    private GalleryRecyclerView keyRecyclerView, albumRecyclerView, faceRecyclerView, groupRecyclerView, gridRecyclerView;
    private AlbumAdapter2 keyAdapter, albumAdapter, faceAdapter;
    /**
     * Result grid adapter that also owns the image, album, face and tag selections; most methods
     * use it without a null check, so they must run after initAdapters.
     */
    private MediaGroupAdapter searchManager;
    private ViewFlipper contentFlipper;
    private ImageView filterButton;
    private Group historyKeyGroup, historyAlbumGroup, historyListGroup;
    private TextView selectAlbumTab, selectKeyTab;
    private View resultPanel, searchHintPanel;
    private View faceTab;
    private ColorImageView selectAllIcon;
    private TextView selectedCountText;
    private View selectTagTab;
    private View loadingView;
    /**
     * Copied from the image selection's isAllLocked on each count change; it picks lock or unlock
     * in getEntityList and is inverted when passed to setLocked.
     */
    private boolean isLockedMode;
    private View emptyResultView;
    /**
     * True when onLoadFinished found at least one key group or album group; face groups and
     * history do not count. It chooses between the hint panel and the empty view, and decides
     * whether back clears the query.
     */
    private boolean hasSearchResults = true;
    /**
     * Reloads the group lists and, only if keys are entered, reruns the search with deferred set,
     * so the current results stay on screen until fresh ones arrive.
     */
    private void reloadSearch() {
        reloadData();
        if (!searchEditText.getKeys().isEmpty()) {
            startSearch(true);
        }
    }

    /**
     * Rebuilds the history tag row from scratch on every call; an empty list just leaves the row
     * empty.
     */
    private void showSearchKeys(List<String> keys) {
        historyTagLayout.removeAllViews();
        for (int i2 = 0; i2 < keys.size(); i2++) {
            String key = keys.get(i2);
            View convertView = this.getLayoutInflater().inflate(ResourceIdsLarge.item_search_history, null);
            TextView keyText = convertView.findViewById(ResourceIds2.history_tag_text);
            keyText.setMaxLines(1);
            keyText.setEllipsize(TextUtils.TruncateAt.END);
            keyText.setText(key);
            // Each tag view gets its own listener holding that key, so a tap adds exactly the key
            // shown.
            convertView.setOnClickListener(new SearchKeyClickListener(keys.get(i2)));
            historyTagLayout.addView(convertView);
        }
    }

    /**
     * Shows a count of 0 and unchecks select-all; switchContentView calls this both on entering
     * and on leaving selection.
     */
    private void resetSelectionCount() {
        selectedCountText.setText(getString(ResourceIds3.selected_count, 0));
        selectAllIcon.setSelected(false);
    }

    private void setupLayoutManagers() {
        keyRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        albumRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        faceRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        groupRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // The span count is the product of both column settings, so both item widths divide it
        // exactly. Example: getColumnCount 4 and getValidMode 3 give 12 spans; headers take 12,
        // group items 12 / 3 = 4 (three per row) and images 12 / 4 = 3 (four per row).
        GridLayoutManager layoutManager = new GridLayoutManager(this, GridSettings.getInstance().getColumnCount() * GridSettings.getInstance().getValidMode());
        gridRecyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers span the full row; group items use the group column count, images the image column count
                if (searchManager.isHeader(position)) {
                    return layoutManager.getSpanCount();
                }
                if (searchManager.isAlbumItem(position) || searchManager.isCoverGroupItem(position) || searchManager.isGroupItem(position)) {
                    return layoutManager.getSpanCount() / GridSettings.getInstance().getValidMode();
                }
                return layoutManager.getSpanCount() / GridSettings.getInstance().getColumnCount();
            }
        });
        // Runs on every column or configuration change after the grid's layout manager is
        // replaced, so the adapter lays its items out again against the new spans.
        searchManager.updateLayout();
    }

    /**
     * Child 1 of the flipper is the selection bar and child 0 the normal header; the history
     * adapter stays disabled for the whole selection.
     */
    private void switchContentView(boolean mediaSelected) {
        if (historyAdapter != null) {
            historyAdapter.setEnabled(!mediaSelected);
        }
        if (mediaSelected) {
            contentFlipper.setDisplayedChild(1);
        } else {
            contentFlipper.setDisplayedChild(0);
        }
        resetSelectionCount();
        if (mediaSelected) {
            ViewUtils.applySelectionStyle(this);
        }
    }

    /**
     * Does nothing before initAdapters has created searchManager. Selections are exited before the
     * adapter is cleared. Then either the hint panel or the empty view is shown, depending on
     * hasSearchResults.
     */
    private void resetSearchPanels() {
        if (searchManager != null) {
            clearAllSelections();
            searchManager.clear();
            clearTextButton.setVisibility(View.GONE);
            resultPanel.setVisibility(View.GONE);
            searchHintPanel.setVisibility(hasSearchResults ? View.VISIBLE : View.GONE);
            emptyResultView.setVisibility(hasSearchResults ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Collects search hits that the grid does not hold yet, matched with ImageEntity.equals, and
     * posts them in one event; the event is posted even when nothing is missing.
     */
    private void postMissingImages(List<ImageEntity> searchResults) {
        ArrayList<ImageEntity> extra = new ArrayList<>();
        List<ImageEntity> current = searchManager.getImages();
        for (ImageEntity e : searchResults) {
            if (!current.contains(e)) {
                extra.add(e);
            }
        }
        EventBus.getDefault().post(MissingImagesEvent.create(extra));
    }

    /**
     * Tag-selection listener; counts that arrive while tag selection is off are ignored. With more
     * than one tag selected the more button is dimmed and disabled; getHiddenList and
     * onMenuItemClick read only the first selected group.
     */
    private final SelectionManager.SelectionListener moveCallback = new SelectionManager.SelectionListener() {
        @Override
        public void onCountChanged(int count) {
            if (!searchManager.getTagSelection().isSelecting()) {
                return;
            }
            selectedCountText.setText(getString(ResourceIds3.selected_count, count));
            // Select-all shows checked only when every tag in the results is selected: 3 of 3
            // checks it, 2 of 3 clears it.
            boolean allSelected = count == searchManager.getTagCount();
            selectAllIcon.setSelected(allSelected);
            if (count > 1) {
                filterButton.setAlpha(0.3f);
                filterButton.setClickable(false);
            } else {
                filterButton.setAlpha(1f);
                filterButton.setClickable(true);
            }
        }

        // On entering or leaving tag selection, the key-action text or the tag-action icon is
        // shown according to the language. The album and face tabs are hidden, and the alpha and
        // clickability that face selection may have dimmed are restored.
        @Override
        public void onSelectionModeChanged(boolean mediaSelected) {
            switchContentView(mediaSelected);
            boolean special = LanguageUtil.isSpecialLanguage();
            selectKeyTab.setVisibility(special ? View.GONE : View.VISIBLE);
            selectTagTab.setVisibility(special ? View.VISIBLE : View.GONE);
            selectAlbumTab.setVisibility(View.GONE);
            faceTab.setVisibility(View.GONE);
            selectKeyTab.setAlpha(1f);
            selectKeyTab.setClickable(true);
            selectTagTab.setAlpha(1f);
            selectTagTab.setClickable(true);
            filterButton.setAlpha(1f);
            filterButton.setClickable(true);
        }
    };
    /**
     * Same handling as the tag listener, but driven by the album selection and the album count.
     */
    private final SelectionManager.SelectionListener albumSelectCallback = new SelectionManager.SelectionListener() {
        @Override
        public void onCountChanged(int count) {
            if (!searchManager.getAlbumSelection().isSelecting()) {
                return;
            }
            selectedCountText.setText(getString(ResourceIds3.selected_count, count));
            boolean allSelected = count == searchManager.getAlbumCount();
            selectAllIcon.setSelected(allSelected);
            // Example: selecting 2 albums dims the more button to 0.3 alpha and blocks taps;
            // dropping back to 1 restores both.
            if (count > 1) {
                filterButton.setAlpha(0.3f);
                filterButton.setClickable(false);
            } else {
                filterButton.setAlpha(1f);
                filterButton.setClickable(true);
            }
        }

        @Override
        public void onSelectionModeChanged(boolean mediaSelected) {
            switchContentView(mediaSelected);
            boolean special = LanguageUtil.isSpecialLanguage();
            selectKeyTab.setVisibility(special ? View.GONE : View.VISIBLE);
            selectTagTab.setVisibility(special ? View.VISIBLE : View.GONE);
            selectAlbumTab.setVisibility(View.GONE);
            faceTab.setVisibility(View.GONE);
            selectKeyTab.setAlpha(1f);
            selectKeyTab.setClickable(true);
            selectTagTab.setAlpha(1f);
            selectTagTab.setClickable(true);
            filterButton.setAlpha(1f);
            filterButton.setClickable(true);
        }
    };
    /**
     * Face-selection listener; the count is compared with getFaceCount to set select-all.
     */
    private final SelectionManager.SelectionListener faceSelectCallback = new SelectionManager.SelectionListener() {
        @Override
        public void onCountChanged(int count) {
            if (!searchManager.getFaceSelection().isSelecting()) {
                return;
            }
            selectedCountText.setText(getString(ResourceIds3.selected_count, count));
            boolean allSelected = count == searchManager.getFaceCount();
            selectAllIcon.setSelected(allSelected);
            if (count > 1) {
                filterButton.setAlpha(0.3f);
                filterButton.setClickable(false);
            } else {
                filterButton.setAlpha(1f);
                filterButton.setClickable(true);
            }
        }

        // Face mode shows the key-action text but dimmed and unclickable; unlike the other group
        // modes, it leaves selectTagTab's visibility as the previous mode set it.
        @Override
        public void onSelectionModeChanged(boolean mediaSelected) {
            switchContentView(mediaSelected);
            selectAlbumTab.setVisibility(View.GONE);
            selectKeyTab.setVisibility(View.VISIBLE);
            selectKeyTab.setAlpha(0.3f);
            selectKeyTab.setClickable(false);
            filterButton.setAlpha(1f);
            filterButton.setClickable(true);
        }
    };

    // Accessors used by SearchTextWatcher
    static View getClearTextButton(SearchActivity activity) {
        return activity.clearTextButton;
    }

    static SpannableEditText getSearchEditText(SearchActivity activity) {
        return activity.searchEditText;
    }

    /**
     * Package-private bridges let SearchTextWatcher, in the same package, reach the private
     * resetSearchPanels and startSearch.
     */
    static void resetSearchView(SearchActivity activity) {
        activity.resetSearchPanels();
    }

    static void refreshSearchResults(SearchActivity activity, boolean deferred) {
        activity.startSearch(deferred);
    }

    /**
     * Image-selection listener; it refreshes isLockedMode on each count change, so the next image
     * menu offers lock or unlock to match. Entering image mode shows the share text or icon
     * according to the language and hides both group-action tabs.
     */
    private final SelectionManager2.SelectionListener keySelectCallback = new SelectionManager2.SelectionListener() {
        @Override
        public void onCountChanged(int count) {
            if (!searchManager.getImageSelection().isSelectionMode()) {
                return;
            }
            selectedCountText.setText(getString(ResourceIds3.selected_count, count));
            boolean allSelected = count == searchManager.getImageCount();
            selectAllIcon.setSelected(allSelected);
            isLockedMode = searchManager.getImageSelection().isAllLocked();
        }

        // Lays out the grid again each time the set of selected images changes.
        @Override
        public void onSelectionChanged() {
            searchManager.updateLayout();
        }

        @Override
        public void onSelectionModeChanged(boolean mediaSelected) {
            switchContentView(mediaSelected);
            boolean special = LanguageUtil.isSpecialLanguage();
            selectAlbumTab.setVisibility(special ? View.GONE : View.VISIBLE);
            faceTab.setVisibility(special ? View.VISIBLE : View.GONE);
            selectKeyTab.setVisibility(View.GONE);
            selectTagTab.setVisibility(View.GONE);
        }
    };

    /**
     * Holder passed from loadInBackground to onLoadFinished, which casts it back; the raw lists
     * hold whatever the database helpers return.
     */
    static class SearchResult {
        List keys;
        List albums;
        List faces;
        List<String> history;
    }
    /**
     * With deferred false, the hint panel hides and the grid is cleared at once behind a spinner;
     * with deferred true, the visible results stay. Either way the debounce delay restarts, so
     * each keystroke pushes the query back again.
     */
    private void startSearch(boolean deferred) {
        if (searchLoader == null) {
            searchLoader = new DebouncedTask(this);
        }
        if (!deferred) {
            searchHintPanel.setVisibility(View.GONE);
            resultPanel.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            groupRecyclerView.setVisibility(View.GONE);
            searchManager.clear();
            gridRecyclerView.setVisibility(View.INVISIBLE);
            emptyResultView.setVisibility(View.GONE);
        }
        searchLoader.restartDelay();
    }

    /**
     * Results are dropped when the result panel is no longer visible, for example when the text
     * was cleared or back reset the screen while a search ran. The empty view appears only when
     * images, albums, locations and tags are all empty; suggestion keys alone never count as a
     * result.
     */
    private void applySearchResults(List<ImageEntity> images, List albums, List locations, List tags, List<SearchKeyEntity> keys) {
        if (resultPanel.getVisibility() == View.VISIBLE) {
            historyAdapter.setKeys(keys);
            searchManager.setData(images, albums, locations, tags);
            loadingView.setVisibility(View.GONE);
            if (images.isEmpty() && albums.isEmpty() && locations.isEmpty() && tags.isEmpty()) {
                emptyResultView.setVisibility(View.VISIBLE);
                groupRecyclerView.setVisibility(View.GONE);
                gridRecyclerView.setVisibility(View.INVISIBLE);
            } else {
                emptyResultView.setVisibility(View.GONE);
                groupRecyclerView.setVisibility(View.VISIBLE);
                gridRecyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each selection is checked and exited on its own, so every active one ends and the inactive
     * ones are untouched.
     */
    protected void clearAllSelections() {
        if (searchManager.getImageSelection().isSelectionMode()) {
            searchManager.exitImageSelection();
        }
        if (searchManager.getAlbumSelection().isSelecting()) {
            searchManager.exitAlbumSelection();
        }
        if (searchManager.getFaceSelection().isSelecting()) {
            searchManager.exitFaceSelection();
        }
        if (searchManager.getTagSelection().isSelecting()) {
            searchManager.exitTagSelection();
        }
    }

    /**
     * Reads the entered keys, runs the image, album, location and tag searches, then builds key
     * suggestions from the matched images. A suggestion whose key string equals an entered key is
     * dropped; example: entered [beach] and suggestions [beach, sunset] leave [sunset].
     */
    @Override
    public void onExecute() {
        List<SearchKeyEntity> keys = searchEditText.getKeys();
        final List<ImageEntity> images = AlbumDatabase.getInstance().searchImages(keys);
        final List albums = AlbumDatabase.getInstance().searchAlbums(keys);
        AlbumHelper.sort(albums);
        final List locations = AlbumHelper.searchLocations(this, keys);
        final List tags = AlbumDatabase.getInstance().searchTags(keys);
        final List<SearchKeyEntity> keyMatches = AlbumHelper.buildKeySuggestions(images);
        CollectionUtils.removeIf(keyMatches, inner -> {
            for (SearchKeyEntity inner2 : keys) {
                if (inner2.getKey().equals(((SearchKeyEntity) inner).getKey())) {
                    return true;
                }
            }
            return false;
        });
        // While the preview is visible it is sent the hits that the grid lacks, before the grid
        // itself is refreshed.
        if (previewLayout != null && previewLayout.getVisibility() == View.VISIBLE) {
            postMissingImages(images);
        }

        // All view updates run through runOnUiThread; consumePending is called only after the
        // results are applied.
        runOnUiThread(() -> {
            applySearchResults(images, albums, locations, tags, keyMatches);
            searchLoader.consumePending();
        });
    }

    /**
     * Binds every view and listener, creates the adapters, restores saved keys and starts the
     * group load; the other methods rely on the fields set here.
     */
    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        findViewById(ResourceIds2.back).setOnClickListener(this);
        contentFlipper = findViewById(ResourceIds2.content_flipper);
        selectAllIcon = findViewById(ResourceIds2.select_all);
        selectAllIcon.bindView(findViewById(ResourceIds2.select_all_layout));
        selectAllIcon.setOnClickListener(this);
        selectedCountText = findViewById(ResourceIds2.selected_count);
        findViewById(ResourceIds2.delete_text).setOnClickListener(this);
        selectAlbumTab = findViewById(ResourceIds2.share_text);
        selectKeyTab = findViewById(ResourceIds2.group_action_text);
        filterButton = findViewById(ResourceIds2.more);
        faceTab = findViewById(ResourceIds2.share_icon);
        selectTagTab = findViewById(ResourceIds2.group_action_icon);
        // Languages flagged special get icon versions of the delete, share and group actions
        // instead of text ones; the selection listeners apply the same rule.
        boolean special = LanguageUtil.isSpecialLanguage();
        findViewById(ResourceIds2.delete_text).setVisibility(special ? View.GONE : View.VISIBLE);
        findViewById(ResourceIds2.delete_icon).setVisibility(special ? View.VISIBLE : View.GONE);
        findViewById(ResourceIds2.delete_text).setOnClickListener(this);
        findViewById(ResourceIds2.delete_icon).setOnClickListener(this);
        selectAlbumTab.setOnClickListener(this);
        selectKeyTab.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        faceTab.setOnClickListener(this);
        selectTagTab.setOnClickListener(this);
        searchEditText = findViewById(ResourceIds2.search_edit);
        searchEditText.setOnEditorActionListener(editorActionListener);
        searchEditText.addTextChangedListener(textWatcher);
        clearTextButton = findViewById(ResourceIds2.clear_text);
        clearTextButton.setOnClickListener(this);
        searchHintPanel = findViewById(ResourceIds2.search_hint_panel);
        resultPanel = findViewById(ResourceIds2.result_panel);
        historyKeyGroup = findViewById(ResourceIds2.history_key_group);
        historyAlbumGroup = findViewById(ResourceIds2.history_album_group);
        historyTagGroup = rootView.findViewById(ResourceIds2.history_tag_group);
        historyListGroup = findViewById(ResourceIds2.history_list_group);
        findViewById(ResourceIds2.clear_history).setOnClickListener(this);
        keyRecyclerView = findViewById(ResourceIds2.key_list);
        // 2 dp of spacing between items in each horizontal group list.
        keyRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(this, 2f)));
        albumRecyclerView = findViewById(ResourceIds2.album_list);
        albumRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(this, 2f)));
        faceRecyclerView = rootView.findViewById(ResourceIds2.face_list);
        faceRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(this, 2f)));
        historyTagLayout = findViewById(ResourceIds2.history_tag_layout);
        groupRecyclerView = findViewById(ResourceIds2.group_list);
        slidingLayout = findViewById(ResourceIds2.sliding_layout);
        gridRecyclerView = findViewById(ResourceIds2.grid_list);
        gridRecyclerView.setFastScrollEnabled(false);
        // Grid items get 2 dp of spacing; fast scroll is disabled although its padding is set
        // next.
        gridRecyclerView.addItemDecoration(new ItemSpacingDecoration(2, DensityUtils.dp2px(this, 2f)));
        gridRecyclerView.setFastScrollPadding(DensityUtils.dp2px(this, 40));
        emptyResultView = rootView.findViewById(ResourceIds2.empty_view);
        // Binds the no-result message into the empty view used by both the search and the group
        // load.
        ViewUtils.bindEmptyView(emptyResultView, new GroupEntity(9, getString(ResourceIds3.search_no_result)));
        loadingView = rootView.findViewById(ResourceIds2.loading_view);
        ProgressBar progress = rootView.findViewById(ResourceIds2.loading_progress);
        // The spinner tint follows the current theme's primary color, read once here.
        progress.setIndeterminateTintList(ColorStateList.valueOf(ThemeManager.getInstance().getCurrentTheme().getPrimaryColor()));
        // Must follow the findViewById calls, because adapters and layout managers are attached to
        // the recycler views found above.
        initAdapters();
        // Keys saved in onSaveInstanceState are posted to the edit text's queue, so they are
        // applied after initView returns.
        if (savedInstanceState != null) {
            final List<SearchKeyEntity> saved = savedInstanceState.getParcelableArrayList("search_key_list");
            if (saved != null && !saved.isEmpty()) {
                searchEditText.post(() -> searchEditText.setKeys(saved));
            }
        }
        this.reloadData();
    }

    /**
     * The three horizontal group lists each get their own AlbumAdapter2; groupRecyclerView takes
     * the suggestion adapter and gridRecyclerView the result adapter. Selection listeners are
     * wired before setupLayoutManagers, whose span lookup reads searchManager.
     */
    private void initAdapters() {
        keyAdapter = new AlbumAdapter2(this);
        keyAdapter.setHasStableIds(false);
        keyRecyclerView.setHasFixedSize(false);
        keyRecyclerView.setAdapter(keyAdapter);
        albumAdapter = new AlbumAdapter2(this);
        albumAdapter.setHasStableIds(false);
        albumRecyclerView.setHasFixedSize(false);
        albumRecyclerView.setAdapter(albumAdapter);
        faceAdapter = new AlbumAdapter2(this);
        faceAdapter.setHasStableIds(false);
        faceRecyclerView.setHasFixedSize(false);
        faceRecyclerView.setAdapter(faceAdapter);
        historyAdapter = new SearchKeyAdapter(this, this);
        groupRecyclerView.setAdapter(historyAdapter);
        searchManager = new MediaGroupAdapter(this, new GroupEntity(9, null));
        searchManager.attach(slidingLayout, gridRecyclerView);
        gridRecyclerView.setAdapter(searchManager);
        searchManager.getImageSelection().setListener(keySelectCallback);
        searchManager.getAlbumSelection().setListener(albumSelectCallback);
        searchManager.getFaceSelection().setListener(faceSelectCallback);
        searchManager.getTagSelection().setListener(moveCallback);
        this.setupLayoutManagers();
    }

    /**
     * Screen-coordinate hit test with strict bounds, so the edges count as outside. Example: a
     * view at x 100 with width 50 contains raw x from 101 to 149, but not 100 or 150.
     */
    private boolean isTouchInsideView(float rawX, float rawY, View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        int width = v.getWidth();
        int height = v.getHeight();
        return rawX > x && rawX < x + width && rawY > y && rawY < y + height;
    }

    /**
     * mode holds the grid position set by onImageChanged; the result is null when that position is
     * negative or its item is not laid out, such as after scrolling away.
     */
    @Override
    public View getAnchorView() {
        if (mode < 0 || gridRecyclerView == null) return null;
        RecyclerView.ViewHolder holder = gridRecyclerView.findViewHolderForAdapterPosition(mode);
        if (holder == null) return null;
        return holder.itemView;
    }

    @Override
    protected int getLayoutResId() {
        return ResourceIdsLarge.activity_search;
    }

    /**
     * Image selection menu. Rename and set as appear only for exactly one image. Add label appears
     * while a selected image has no place (address) set, edit label otherwise.
     */
    @Override
    public List<MenuItem2> getEntityList() {
        List<ImageEntity> media = searchManager.getImageSelection().getSelected();
        List<MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(MenuItem2.create(ResourceIds3.move_to_album));
        menuItems.add(MenuItem2.create(ResourceIds3.copy_to_album));
        if (media.size() == 1) {
            menuItems.add(MenuItem2.create(ResourceIds3.rename));
        }
        menuItems.add(MenuItem2.create(ResourceIds3.add_to));
        // The lock item follows isLockedMode, which keySelectCallback refreshes on each count
        // change.
        menuItems.add(MenuItem2.create(isLockedMode ? ResourceIds3.unlock : ResourceIds3.lock));
        if (!AlbumHelper.cannotSetWallpaper(media)) {
            menuItems.add(MenuItem2.create(ResourceIds3.set_wallpaper));
        }
        if (media.size() == 1 && !AlbumHelper.cannotSetAs(media)) {
            menuItems.add(MenuItem2.create(ResourceIds3.set_as));
        }
        if (AlbumHelper.hasMissingAddress(media)) {
            menuItems.add(MenuItem2.create(ResourceIds3.batch_add));
        } else {
            menuItems.add(MenuItem2.create(ResourceIds3.batch_remove));
        }
        menuItems.add(MenuItem2.create(ResourceIds3.details));
        return menuItems;
    }

    @Override
    public void onMenuItemClick(MenuItem2 menuItem, View anchor) {
        ArrayList<ImageEntity> media = new ArrayList<>(searchManager.getImageSelection().getSelected());
        if (menuItem.getTitleId() == ResourceIds3.move_to_album) {
            MoveToAlbumActivity.launch(this, media, false);
        } else if (menuItem.getTitleId() == ResourceIds3.copy_to_album) {
            MoveToAlbumActivity.launch(this, media, true);
        } else if (menuItem.getTitleId() == ResourceIds3.add_to) {
            // Add-to leaves selection only through the callback passed to runWithGroupCheck.
            runWithGroupCheck(media, () -> searchManager.exitImageSelection());
        } else if (menuItem.getTitleId() == ResourceIds3.unlock || menuItem.getTitleId() == ResourceIds3.lock) {
            // Passing !isLockedMode locks a mixed or unlocked selection and unlocks a fully locked
            // one; selection ends only when the call reports success.
            boolean success = ImageActions.setLocked(this, media, !isLockedMode);
            if (success) {
                searchManager.exitImageSelection();
            }
        } else if (menuItem.getTitleId() == ResourceIds3.set_wallpaper) {
            ImageActions.setWallpaper(this, media);
        } else if (menuItem.getTitleId() == ResourceIds3.set_as) {
            ImageActions.setAs(this, media.get(0));
        } else if (menuItem.getTitleId() == ResourceIds3.batch_add || menuItem.getTitleId() == ResourceIds3.batch_remove) {
            // One dialog serves both batch items; the boolean says which one was tapped.
            showBatchDialog(media, menuItem.getTitleId() == ResourceIds3.batch_add, obj -> searchManager.exitImageSelection());
        } else if (menuItem.getTitleId() == ResourceIds3.details) {
            if (searchManager.getAlbumSelection().isSelecting() || searchManager.getTagSelection().isSelecting()) {
                DetailAlbumActivity.startAlbum(this, (GroupEntity) searchManager.getSelectedGroups().get(0), true);
            } else {
                DetailActivity.startPreviewList(this, media);
            }
        } else if ((searchManager.getAlbumSelection().isSelecting() || searchManager.getFaceSelection().isSelecting()) && menuItem.getTitleId() == ResourceIds3.rename) {
            showGroupRename((GroupEntity) searchManager.getSelectedGroups().get(0), obj -> clearAllSelections());
        } else if (searchManager.getImageSelection().isSelectionMode() && menuItem.getTitleId() == ResourceIds3.rename) {
            showRenameImageDialog(media.get(0), obj -> searchManager.exitImageSelection());
        }
    }

    /**
     * Menu for a group selection. get(0) throws on an empty selection; the more button's click
     * handler returns early in that case. System albums get no rename item, and face selection
     * gets no details item.
     */
    @Override
    public List<MenuItem2> getHiddenList() {
        GroupEntity group = (GroupEntity) searchManager.getSelectedGroups().get(0);
        List<MenuItem2> list = new ArrayList<>();
        MenuItem2 rename = MenuItem2.create(ResourceIds3.rename);
        if (!AlbumHelper.isSystemAlbum(group)) {
            list.add(rename);
        }
        if (!searchManager.getFaceSelection().isSelecting()) {
            list.add(MenuItem2.create(ResourceIds3.details));
        }
        return list;
    }
    /**
     * Gathers key, album and face groups plus the saved search history into a SearchResult, which
     * onLoadFinished reads back.
     */
    @Override
    protected Object loadInBackground(Object defaultState) {
        SearchResult state = new SearchResult();
        state.keys = AlbumDatabase.getInstance().getKeyGroups(SearchActivity.this);
        state.albums = AlbumDatabase.getInstance().getAlbumGroups();
        state.faces = AlbumDatabase.getInstance().getFaceGroups();
        state.history = AlbumHelper.getSavedPathList();
        return state;
    }

    /**
     * Each section hides when its list is empty. The panels change in only two cases: groups
     * present with no keys entered shows the hint, and no groups once media has loaded shows the
     * empty view. Otherwise they keep their state, so an active search stays in place.
     */
    @Override
    protected void onLoadFinished(Object defaultState, Object state) {
        SearchResult search = (SearchResult) state;
        hasSearchResults = !search.keys.isEmpty() || !search.albums.isEmpty();
        if (search.keys.isEmpty()) {
            historyKeyGroup.setVisibility(View.GONE);
        } else {
            historyKeyGroup.setVisibility(View.VISIBLE);
            keyAdapter.setGroups(search.keys);
        }
        if (search.albums.isEmpty()) {
            historyAlbumGroup.setVisibility(View.GONE);
        } else {
            historyAlbumGroup.setVisibility(View.VISIBLE);
            albumAdapter.setGroups(search.albums);
        }
        if (search.faces.isEmpty()) {
            historyTagGroup.setVisibility(View.GONE);
        } else {
            historyTagGroup.setVisibility(View.VISIBLE);
            faceAdapter.setGroups(search.faces);
        }
        if (search.history.isEmpty()) {
            historyListGroup.setVisibility(View.GONE);
        } else {
            historyListGroup.setVisibility(View.VISIBLE);
            showSearchKeys(search.history);
        }
        if (hasSearchResults && searchEditText.getKeys().isEmpty()) {
            searchHintPanel.setVisibility(View.VISIBLE);
            emptyResultView.setVisibility(View.GONE);
        } else if (!hasSearchResults && GalleryConfig.mediaLoaded) {
            searchHintPanel.setVisibility(View.GONE);
            emptyResultView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On each ACTION_DOWN outside the focused edit text, the keyboard hides and focus is dropped;
     * the event is dispatched normally either way.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText && !isTouchInsideView(event.getRawX(), event.getRawY(), v)) {
                KeyboardUtil.hideKeyboard(searchEditText, this);
                v.clearFocus();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    /**
     * Codes 2 and 3 clear selections and rerun the search whatever the result. Codes 6, 7 and 8
     * with RESULT_OK go through onBackPressed, which may first exit a selection or clear the query
     * rather than finish.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3 || requestCode == 2) {
            clearAllSelections();
            reloadSearch();
        } else if (resultCode == RESULT_OK && (requestCode == 6 || requestCode == 7 || requestCode == 8)) {
            onBackPressed();
        }
    }

    /**
     * Back unwinds one layer per press: first the preview, then image, album, face and tag
     * selection, then an active result view, and only then the activity itself.
     */
    @Override
    public void onBackPressed() {
        if (previewLayout != null && previewLayout.handleBackPressed()) {
            return;
        }
        if (searchManager.getImageSelection().isSelectionMode()) {
            searchManager.exitImageSelection();
            return;
        }
        if (searchManager.getAlbumSelection().isSelecting()) {
            searchManager.exitAlbumSelection();
            return;
        }
        if (searchManager.getFaceSelection().isSelecting()) {
            searchManager.exitFaceSelection();
            return;
        }
        if (searchManager.getTagSelection().isSelecting()) {
            searchManager.exitTagSelection();
            return;
        }
        // Applies only when groups exist; clearing the text also fires the watcher's reset. With
        // no groups, back finishes the activity.
        if (hasSearchResults && searchHintPanel.getVisibility() != View.VISIBLE) {
            searchEditText.setText("");
            searchManager.clear();
            searchHintPanel.setVisibility(View.VISIBLE);
            resultPanel.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    /**
     * One handler serves every header and selection-bar view, matched by id.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds2.back) {
            onBackPressed();
        } else if (v.getId() == ResourceIds2.clear_text) {
            // The text watcher sees the empty text and resets the panels.
            searchEditText.setText("");
        } else if (v.getId() == ResourceIds2.clear_history) {
            new MessageDialog(this, getString(ResourceIds3.clear_history), getString(ResourceIds3.clear_history_message),
                    obj -> {
                        List<String> keys = new ArrayList<>();
                        // Saves an empty list through saveAlbumOrder, the same call saveSearchKey
                        // uses to store history, and empties the tag row.
                        AlbumHelper.saveAlbumOrder(keys);
                        showSearchKeys(keys);
                        historyListGroup.setVisibility(View.GONE);
                    }).show();
        } else if (v.getId() == ResourceIds2.select_all) {
            // The icon's selected state is the current all-selected state, so a tap toggles it.
            searchManager.setAllSelected(!v.isSelected());
        } else if (v.getId() == ResourceIds2.delete_text || v.getId() == ResourceIds2.delete_icon) {
            // In image mode the selected images are deleted directly; the group modes take the
            // else branch.
            if (!searchManager.getAlbumSelection().isSelecting() && !searchManager.getFaceSelection().isSelecting() && !searchManager.getTagSelection().isSelecting()) {
                ArrayList<ImageEntity> media = new ArrayList<>(searchManager.getImageSelection().getSelected());
                if (media.isEmpty()) {
                    ToastUtil.show(this, ResourceIds3.no_image_selected);
                    return;
                }
                ImageActions.delete(this, media, changed -> {
                    if (changed) {
                        searchManager.exitImageSelection();
                    }
                });
            } else {
                // Group images are loaded off the UI thread. If there are any, they are deleted,
                // and once the deletion changed something the album rows go too. Groups with no
                // images go to addImagesToAlbum with true instead.
                List<GroupEntity> groups = searchManager.getSelectedGroups();
                if (groups.isEmpty()) {
                    ToastUtil.show(this, ResourceIds3.no_album_selected);
                    return;
                }
                BackgroundExecutor.get().execute(() -> {
                    List<ImageEntity> result = AlbumDatabase.getInstance().getGroupImages(groups);
                    runOnUiThread(() -> {
                        if (!result.isEmpty()) {
                            ImageActions.delete(this, result, changed -> {
                                if (changed) {
                                    deleteGroups(groups, done -> clearAllSelections());
                                }
                            });
                            return;
                        }
                        addImagesToAlbum(groups, true, ok -> clearAllSelections());
                    });
                });
            }
        } else if (v.getId() == ResourceIds2.share_text || v.getId() == ResourceIds2.share_icon) {
            ArrayList<ImageEntity> media = new ArrayList<>(searchManager.getImageSelection().getSelected());
            if (media.isEmpty()) {
                ToastUtil.show(this, ResourceIds3.no_image_selected);
                return;
            }
            // Passes the full result list together with the live selection, not the copy that was
            // just checked.
            CustomShareActivity.start(this, searchManager.getImages(), searchManager.getImageSelection());
        } else if (v.getId() == ResourceIds2.group_action_text || v.getId() == ResourceIds2.group_action_icon) {
            List<GroupEntity> list = searchManager.getSelectedGroups();
            if (list.isEmpty()) {
                ToastUtil.show(this, ResourceIds3.no_album_selected);
                return;
            }
            // Images of the selected groups are loaded on a background executor and handed to
            // markAndDeleteImages on the UI thread; selections clear afterwards.
            BackgroundExecutor.get().execute(() -> {
                List<ImageEntity> images = AlbumDatabase.getInstance().getGroupImages(list);
                this.runOnUiThread(() -> markAndDeleteImages(list, images, this::clearAllSelections));
            });
        } else if (v.getId() == ResourceIds2.more) {
            // Any group selection opens the group popup, otherwise the image popup opens; both
            // refuse an empty selection with a toast.
            if (searchManager.getAlbumSelection().isSelecting() || searchManager.getFaceSelection().isSelecting() || searchManager.getTagSelection().isSelecting()) {
                if (searchManager.getSelectedGroups().isEmpty()) {
                    ToastUtil.show(this, ResourceIds3.no_album_selected);
                    return;
                }
                new ItemPopupMenu(this, this).show(v);
            } else {
                if (searchManager.getImageSelection().getSelected().isEmpty()) {
                    ToastUtil.show(this, ResourceIds3.no_image_selected);
                    return;
                }
                new ItemMenuPopup(this, this).show(v);
            }
        }
    }

    /**
     * Column changes from either event rebuild the grid's layout manager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onColumnsChange(ColumnsChangeEvent event) {
        setupLayoutManagers();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setupLayoutManagers();
    }

    /**
     * Each of the three data events reloads the groups and, when keys are entered, reruns the
     * search.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataChangeEvent2 event) {
        reloadSearch();
    }

    /**
     * Patches, in place, result items whose path matches the rotated image: the image gets its new
     * size, orientation, dimensions and time, and album or face covers get the path, orientation
     * and time. Returns early when nothing matches; any exception while patching is swallowed and
     * the redraw is skipped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageRotate(ImageRotateEvent rotateEvent) {
        ImageEntity rotated = rotateEvent.getImage();
        if (rotated == null || searchManager == null) return;
        ImageEntity target = searchManager.findImage(rotated.getPath());
        GroupEntity albumTarget = searchManager.findAlbum(rotated.getPath());
        GroupEntity faceTarget = searchManager.findFace(rotated.getPath());
        if (target == null && albumTarget == null && faceTarget == null) return;
        try {
            if (target != null) {
                target.setSize(rotated.getSize());
                target.setOrientation(rotated.getOrientation());
                target.setWidth(rotated.getWidth());
                target.setHeight(rotated.getHeight());
                target.setLastModify(rotated.getLastModify());
            }
            if (albumTarget != null) {
                albumTarget.setPath(rotated.getPath());
                albumTarget.setOrientation(rotated.getOrientation());
                albumTarget.setLastModify(rotated.getLastModify());
            }
            if (faceTarget != null) {
                faceTarget.setPath(rotated.getPath());
                faceTarget.setOrientation(rotated.getOrientation());
                faceTarget.setLastModify(rotated.getLastModify());
            }
            searchManager.notifyDataSetChanged();
        } catch (Exception ignored) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onColumnsChange(GridColumnsChangeEvent event) {
        setupLayoutManagers();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataRefreshEvent event) {
        reloadSearch();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(MediaRefreshEvent event) {
        reloadSearch();
    }

    /**
     * A history tag tap adds the key with id 0 to the edit text and moves it to the front of the
     * history.
     */
    class SearchKeyClickListener implements View.OnClickListener {
        String key;

        SearchKeyClickListener(String key) {
            this.key = key;
        }

        @Override
        public void onClick(View v) {
            searchEditText.addKey(new SearchKeyEntity(0, key));
            saveSearchKey(key);
        }
    }

    /**
     * Saves the raw typed text, not the key chips, to history; ignored before initView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveSearchText(ClickEvent event) {
        if (searchEditText == null) {
            return;
        }
        KeyboardUtil.hideKeyboard(searchEditText, this);
        saveSearchKey(searchEditText.getInputText());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read back under the same name in initView. getKeys must return an ArrayList, or this
        // cast throws.
        outState.putParcelableArrayList("search_key_list", (ArrayList<? extends Parcelable>) searchEditText.getKeys());
        super.onSaveInstanceState(outState);
    }

    /**
     * Stores the item's grid position in mode for getAnchorView; a negative position skips the
     * scroll and makes getAnchorView return null.
     */
    @Override
    public void onImageChanged(ImageEntity media) {
        if (searchManager == null || gridRecyclerView == null) {
            return;
        }
        mode = searchManager.getPosition(media);
        if (mode >= 0) {
            gridRecyclerView.scrollToPosition(mode);
        }
    }

    /**
     * A suggestion tap first saves any loose typed text to history, then adds the key. A key
     * already entered, by SearchKeyEntity.equals, only hides the keyboard.
     */
    @Override
    public void onKeyClick(SearchKeyEntity key) {
        KeyboardUtil.hideKeyboard(searchEditText, this);
        if (!searchEditText.getKeys().contains(key)) {
            saveSearchKey(searchEditText.getInputText());
            searchEditText.addKey(key);
        }
    }

    /**
     * Keeps history most-recent-first without duplicates. Example: [cat, dog] plus dog gives [dog,
     * cat], and plus sun gives [sun, cat, dog]. Null or empty keys are ignored, and the list has
     * no cap here.
     */
    public void saveSearchKey(String key) {
        if (!TextUtils.isEmpty(key)) {
            List<String> keys = AlbumHelper.getSavedPathList();
            if (!keys.contains(key)) {
                historyListGroup.setVisibility(View.VISIBLE);
            } else {
                keys.remove(key);
            }
            keys.add(0, key);
            AlbumHelper.saveAlbumOrder(keys);
            showSearchKeys(keys);
        }
    }

    /**
     * Drops the album rows of groups whose media were deleted, off the UI thread, then refreshes
     * the lists and reports back on the UI thread.
     */
    private void deleteGroups(List<GroupEntity> groups, ImageActions.ResultCallback callback) {
        BackgroundExecutor.get().execute(() -> {
            // Sums the rows removed across all groups; any nonzero total reports success.
            int count = 0;
            for (GroupEntity group : groups) {
                count += AlbumDatabase.getInstance().deleteAlbum(group.getBucketName());
            }
            final boolean deleted = count > 0;
            runOnUiThread(() -> {
                // Posted whatever the outcome; this activity also subscribes to it, so
                // reloadSearch runs before the callback.
                EventBus.getDefault().post(DataRefreshEvent.create(8));
                callback.onResult(deleted);
            });
        });
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // The theme must implement ThemeBackgroundProvider, or the cast throws. searchEditText is
        // null until initView runs.
        ThemeValues themeBackgroundProvider = (ThemeBackgroundProvider) theme;
        if (searchEditText != null) {
            searchEditText.setTextColor(themeBackgroundProvider.getTextColor());
        }
    }
}
