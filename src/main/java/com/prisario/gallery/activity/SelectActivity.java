/*
 * Lets the user pick pictures and albums to add to the folder passed as "key_path". A view pager
 * shows a picture grid at page 0 and an album list at page 1, both fed by run(), which loads off
 * the main thread and hands an AlbumLoadResult to the UI thread. Opening an album loads its images
 * through loadGroupTask, then swaps the album page into a grouped picture grid until back is
 * pressed. One SelectionManager is shared by every adapter, and its callbacks keep the header
 * text, the select-all state and the visible items in step. The complete button passes the
 * selection to FileActionHelper.moveOrCopy with folderPath as the target.
 */
package com.prisario.gallery.activity;

import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.gallery.adapter.AlbumAdapter;
import com.prisario.gallery.adapter.PictureAdapter;
import app.gallery.adapter.TabPagerAdapter;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.data.db.GalleryDatabase;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.manager.GroupLoader;
import com.prisario.gallery.manager.SelectionListener;
import com.prisario.gallery.manager.SelectionManager;
import com.prisario.gallery.util.ColumnCalculator;
import com.prisario.gallery.util.FileActionHelper;
import com.prisario.gallery.util.LayoutPrefs;
import executor.BackgroundExecutor;
import com.prisario.gallery.view.viewpager.MyViewPager;
import com.prisario.gallery.view.viewpager.PagerSlidingTabStrip;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.HeaderItemDecoration;
import com.lb.library.PathUtil;
import util.ScreenUtils;
import util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import app.resources.R;

public class SelectActivity extends BaseActivity implements View.OnClickListener, SelectionListener, Runnable {

	private ImageView backButton;
	private ImageView selectAllButton;
	private ImageView completeButton;
	private TextView selectedCountText;
	private PagerSlidingTabStrip tabStrip;
	private MyViewPager viewPager;
	GalleryRecyclerView pictureRecycler;
	PictureAdapter pictureAdapter;
	private String folderPath;
	private List pageViews;
	GalleryRecyclerView albumRecycler;
	AlbumAdapter albumAdapter;
	private GridLayoutManager albumLayoutManager;
	private LinearLayoutManager listLayoutManager;
	GridLayoutManager groupedLayoutManager;
	/**
	 * Runs on the background executor after openGroup has set currentGroup, which the task reads.
	 */
	private Runnable loadGroupTask = new LoadGroupRunnable(this);
	SelectionManager selectionManager;
	boolean showingAlbumContent;
	HeaderItemDecoration albumDecoration;
	PictureAdapter albumContentAdapter;
	GroupEntity currentGroup;

	// 把加载好的图片和专辑交给两个页面
	static void onAlbumsLoaded(SelectActivity activity, AlbumLoadResult result) {
		// Both adapters are filled before the follow-up is posted, so it runs on the picture
		// list's message queue after the data is in place.
		activity.pictureAdapter.setImages(result.images);
		activity.albumAdapter.setGroups(result.groups);
		activity.pictureRecycler.post(new PictureListLoadedRunnable(activity));
	}

	// 在专辑页面中显示所打开专辑的图片
	static void onGroupImagesLoaded(SelectActivity activity, List images) {
		activity.showingAlbumContent = true;
		activity.albumContentAdapter.setImages(images);
		// Removing before adding keeps the decoration from being attached twice when albums are
		// opened again.
		activity.albumRecycler.removeItemDecoration(activity.albumDecoration);
		activity.albumRecycler.addItemDecoration(activity.albumDecoration);
		activity.albumRecycler.setFastScrollVisibility(true);
		activity.albumRecycler.setLayoutManager(activity.groupedLayoutManager);
		activity.albumRecycler.setAdapter(activity.albumContentAdapter);
		// Recounting makes the select-all state reflect the album's images rather than the album
		// list.
		if (activity.selectionManager != null) {
			activity.onSelectedCountChanged(activity.selectionManager.getSelected().size());
		}
	}

	private void setSelectAllChecked(boolean selectAll) {
		selectAllButton.setSelected(selectAll);
	}

	@Override
	public final void onSelectedCountChanged(int selectCount) {
		boolean selectAll = false;
		// With nothing selected the header returns to the "add photos to" folder text and the
		// action buttons are hidden.
		if (selectCount == 0) {
			selectedCountText.setText(getString(R.string.add_photos_to, PathUtil.getFileName(folderPath)));
			selectAllButton.setVisibility(View.GONE);
			completeButton.setVisibility(View.GONE);
		} else {
			selectedCountText.setText(getString(R.string.selected_count, Integer.valueOf(selectCount)));
			selectAllButton.setVisibility(View.VISIBLE);
			completeButton.setVisibility(View.VISIBLE);
		}
		// Page 1 is the album page, from the order views were added to pageViews. Select-all is
		// checked only when the count reaches the visible item count and every visible item is
		// selected, e.g. 10 of 10 album images.
		if (showingAlbumContent && viewPager.getCurrentPage() == 1) {
			selectAll = selectCount >= albumContentAdapter.getImageCount()
					&& selectionManager.isAllSelected(albumContentAdapter.getImages());
		} else if (viewPager.getCurrentPage() == 1) {
			selectAll = selectCount >= albumAdapter.getGroups().size()
					&& selectionManager.isAllSelected(albumAdapter.getGroups());
		} else {
			selectAll = selectCount >= pictureAdapter.getImageCount()
					&& selectionManager.isAllSelected(pictureAdapter.getImages());
		}
		setSelectAllChecked(selectAll);
		pictureAdapter.refresh();
		albumContentAdapter.refresh();
	}

	public final void openGroup(GroupEntity group) {
		// Set before queuing because the background task reads currentGroup.
		currentGroup = group;
		BackgroundExecutor.getExecutor().execute(loadGroupTask);
	}

	@Override
	public final void onSelectionReset(boolean completed) {
		selectedCountText.setText(getString(R.string.add_photos_to, PathUtil.getFileName(folderPath)));
		selectAllButton.setSelected(false);
	}

	@Override
	public final void onSelectionRefresh() {
		pictureAdapter.refresh();
		albumContentAdapter.refresh();
	}

	@Override
	public void onBackPressed() {
		// Back first leaves an opened album, restoring the list or grid chosen in LayoutPrefs,
		// which is re-read through init; only otherwise does it leave the page.
		if (showingAlbumContent && viewPager.getCurrentPage() == 1) {
			showingAlbumContent = false;
			albumRecycler.removeItemDecoration(albumDecoration);
			albumRecycler.setFastScrollVisibility(false);
			LayoutPrefs.init();
			LinearLayoutManager layoutManager;
			if (LayoutPrefs.isAlbumListMode()) {
				layoutManager = listLayoutManager;
			} else {
				layoutManager = albumLayoutManager;
			}
			albumRecycler.setLayoutManager(layoutManager);
			albumRecycler.setAdapter(albumAdapter);
			if (selectionManager != null) {
				onSelectedCountChanged(selectionManager.getSelected().size());
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.image_to_select_all:
			// Inside an opened album only that album's images toggle, and the early return skips
			// the picture refresh below; on the album page whole groups toggle, and on the picture
			// page images toggle.
			if (showingAlbumContent && viewPager.getCurrentPage() == 1) {
				selectionManager.setSelected(albumContentAdapter.getImages(),
						!selectionManager.isAllSelected(albumContentAdapter.getImages()));
				albumContentAdapter.refresh();
				return;
			} else if (viewPager.getCurrentPage() == 1 && selectionManager.isAllSelected(albumAdapter.getGroups())) {
				selectionManager.clear();
			} else if (viewPager.getCurrentPage() == 1 && !selectionManager.isAllSelected(albumAdapter.getGroups())) {
				selectionManager.selectAll(albumAdapter.getGroups());
			} else {
				if (selectionManager.isAllSelected(pictureAdapter.getImages())) {
					selectionManager.clear();
				} else {
					selectionManager.selectAll(pictureAdapter.getImages());
				}
			}
			pictureAdapter.refresh();
			break;
		case R.id.image_to_complete:
			// An empty selection shows a toast and moves nothing; otherwise the destination is
			// given by folderPath with a null directory.
			if (selectionManager.getSelected().isEmpty()) {
				ToastUtil.show(this, getString(R.string.selected_picture));
				return;
			}
			FileActionHelper.moveOrCopy(this, selectionManager.getSelected(), null, folderPath);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_select);
		backButton = (ImageView) findViewById(R.id.back);
		selectAllButton = (ImageView) findViewById(R.id.image_to_select_all);
		completeButton = (ImageView) findViewById(R.id.image_to_complete);
		selectedCountText = (TextView) findViewById(R.id.image_to_selected_text);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.main_tab_title);
		viewPager = (MyViewPager) findViewById(R.id.main_viewpager);

		folderPath = getIntent().getStringExtra("key_path");
		// The folder name appears in the header only when a path was passed.
		if (!TextUtils.isEmpty(folderPath)) {
			selectedCountText.setText(getString(R.string.add_photos_to,
					PathUtil.getFileName(folderPath)));
		}
		pictureRecycler = new GalleryRecyclerView(this);
		albumRecycler = new GalleryRecyclerView(this);
		// The order here fixes page indices: pictures are page 0 and albums page 1, which the
		// getCurrentPage() checks rely on.
		pageViews = new ArrayList(2);
		pageViews.add(pictureRecycler);
		pageViews.add(albumRecycler);
		List titles = new ArrayList(2);
		titles.add(getString(R.string.picture));
		titles.add(getString(R.string.album));
		TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(pageViews, titles);
		viewPager.setPagerAdapter(tabPagerAdapter);
		tabStrip.setViewPager(viewPager);
		viewPager.addPageChangeListener(new PageChangeListener(this));

		// 图片列表
		selectionManager = new SelectionManager();
		selectionManager.setListener(this);
		pictureAdapter = new PictureAdapter(this, selectionManager);
		LayoutPrefs.init();
		int columnCount = ColumnCalculator.getColumnCount(this, LayoutPrefs.getPictureColumnSetting());
		GridLayoutManager layoutManager = new GridLayoutManager(columnCount);
		layoutManager.setSpanSizeLookup(new ColumnSpanLookup(this, (GridLayoutManager) layoutManager));
		pictureRecycler.setLayoutManager(layoutManager);
		pictureRecycler.setAdapter(pictureAdapter);
		pictureRecycler.addItemDecoration(new HeaderItemDecoration(this, pictureAdapter));

		albumAdapter = new AlbumAdapter(this);
		// The album grid uses 2 columns in portrait and 3 in landscape.
		int type = 2;
		if (ScreenUtils.isLandscape(this)) {
			type = 3;
		}
		albumLayoutManager = new GridLayoutManager(type);
		listLayoutManager = new LinearLayoutManager(1);
		LayoutPrefs.init();
		LinearLayoutManager layoutManager2;
		if (LayoutPrefs.isAlbumListMode()) {
			layoutManager2 = listLayoutManager;
		} else {
			layoutManager2 = albumLayoutManager;
		}
		albumRecycler.setLayoutManager(layoutManager2);
		albumRecycler.setAdapter(albumAdapter);
		albumRecycler.setFastScrollVisibility(false);

		// 专辑详情
		albumContentAdapter = new PictureAdapter(this,
				selectionManager);
		// albumContentAdapter shares selectionManager with pictureAdapter, so selections made in
		// an album and on the picture page form one set.
		albumDecoration = new HeaderItemDecoration(this, albumContentAdapter);
		LayoutPrefs.init();
		columnCount = ColumnCalculator.getColumnCount(this, LayoutPrefs.getPictureColumnSetting());
		// Built now but attached only when an album is opened in onGroupImagesLoaded.
		groupedLayoutManager = new GridLayoutManager(columnCount);
		groupedLayoutManager.setSpanSizeLookup(new ListSpanLookup(this));

		// Starts run() on the background executor so loading stays off the main thread.
		BackgroundExecutor.getExecutor().execute(this);

		backButton.setOnClickListener(this);
		selectAllButton.setOnClickListener(this);
		completeButton.setOnClickListener(this);

		applyTheme();
	}

	@Override
	public void run() {

		AlbumLoadResult result = new AlbumLoadResult(this);

		// The bucket id is the hash of the lowercased folder path, so the lookup matches that id
		// whatever the path's letter case.
		result.images = GalleryDatabase.getInstance().getImagesByBucketId(folderPath.toLowerCase().hashCode());
		result.groups = GroupLoader.loadGroups(this, true);
		int groupIndex = -1;
		// The target folder is dropped from the album list, matched by exact, case-sensitive path
		// equality; only the first match is removed.
		for (int i = 0; i < result.groups.size(); i++) {
			if (((GroupEntity) result.groups.get(i)).getFolderPath().equals(folderPath)) {
				groupIndex = i;
				break;
			}
		}
		if (groupIndex != -1) {
			result.groups.remove(groupIndex);
		}

		// Views may only be touched on the UI thread, so the result is passed there to update the
		// adapters.
		runOnUiThread(new UiUpdateRunnable(this, result));
	}
}
