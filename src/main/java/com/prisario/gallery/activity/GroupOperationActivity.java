/*
 * Lets the user move items into a group, in one of two modes set by the "operation_type" extra. In
 * mode 1 it shows one group's contents, and on confirm it moves the entities picked in the page
 * into that group. In mode 2 it takes a list of groups from TempDataHolder and lets the user
 * browse a group hierarchy to choose where they go. The inherited selectedItems list holds the
 * navigation path from the root down to currentDirectory: pushGroup adds to it, while popGroup and
 * back remove from it. Database moves run on BackgroundExecutor, then post a MediaRefreshEvent and
 * finish on the UI thread.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.ResourceIds;
import app.resources.ResourceIdsLarge;
import app.resources.ResourceIds3;
import app.resources.ResourceIds2;

import app.common.AppSettings;
import app.common.GalleryConfig;

import app.database.AlbumDatabase;

import app.gallery.page.FolderGridPage;
import app.gallery.page.FolderListPage;


import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGroupActivity;
import com.prisario.gallery.entity.GroupDirectory;
import com.prisario.gallery.entity.GroupEntity;

import executor.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import event.MediaRefreshEvent;

import util.ToastUtil;
import util.TempDataHolder;

import app.image.ImageLoader;

public class GroupOperationActivity extends BaseGroupActivity
		implements View.OnClickListener {

	/**
	 * 1 means move the selected entities into groupEntity, and 2 means move selectedGroups into a
	 * browsed group. When the extra is missing it defaults to 2.
	 */
	private int operationType;
	/**
	 * This is the target group in mode 1. It stays null in mode 2, because startForResult puts no
	 * "group_entity" extra.
	 */
	private GroupEntity groupEntity;
	private ViewGroup contentContainer;
	private TextView titleText;
	private View confirmButton;
	private TextView newGroupButton;
	/**
	 * These are the groups being moved in mode 2, read from TempDataHolder in initView.
	 */
	private List selectedGroups;
	private TextView moveButton;

	/**
	 * Opens mode 1 for a single group, and dataType becomes the inherited groupMode.
	 */
	public static void startForGroup(BaseActivity activity, GroupEntity groupEntity, int dataType) {
		Intent intent = new Intent(activity, GroupOperationActivity.class);
		intent.putExtra("group_entity", groupEntity);
		intent.putExtra("data_type", dataType);
		intent.putExtra("operation_type", 1);
		activity.startActivity(intent);
	}

	/**
	 * The list is parked under the key "operation_type", and initView reads it back under that
	 * same key.
	 */
	public static void startForResult(BaseActivity activity, List previewModels) {
		Intent intent = new Intent(activity, GroupOperationActivity.class);
		intent.putExtra("operation_type", 2);
		// the list is too large for the intent, so it is handed over through a shared holder
		TempDataHolder.put("operation_type", previewModels);
		// The caller gets result -1 (RESULT_OK) after a successful move or a tap on the move
		// header.
		activity.startActivityForResult(intent, 8);
	}

	@Override
	protected void initView(View rootView, Bundle savedInstanceState) {
		super.initView(rootView, savedInstanceState);
		groupEntity = getIntent().getParcelableExtra("group_entity");
		groupMode = getIntent().getIntExtra("data_type", GalleryConfig.MEDIA_MODE_ALL);
		operationType = getIntent().getIntExtra("operation_type", 2);
		selectedGroups =(List) TempDataHolder.get("operation_type", false);
		// On a fresh start the path is reset so that it holds only a root entry named from
		// root_group_name.
		if (savedInstanceState == null) {
			GroupEntity entity = new GroupEntity(1);
			entity.setBucketName(getString(ResourceIds3.root_group_name));
			currentDirectory = new GroupDirectory(entity);
			selectedItems.clear();
			selectedItems.add(currentDirectory);
		} else {
			// After recreation, the current directory comes from the Bundle and the path list from
			// TempDataHolder, where onSaveInstanceState stored them. An empty list is used if the
			// holder no longer has it.
			currentDirectory = savedInstanceState.getParcelable("save_data_current_group");
			selectedItems = (ArrayList) TempDataHolder.get("save_data_group_list", true);
			if (selectedItems == null) {
				selectedItems = new ArrayList<>();
			}
		}
		findViewById(ResourceIds2.back).setOnClickListener(this);
		titleText = (TextView) findViewById(ResourceIds2.title);
		confirmButton = findViewById(ResourceIds2.confirm);
		confirmButton.setOnClickListener(this);
		newGroupButton = (TextView) findViewById(ResourceIds2.new_group);
		newGroupButton.setOnClickListener(this);
		moveButton = (TextView) findViewById(ResourceIds2.move);
		moveButton.setOnClickListener(this);
		contentContainer = (ViewGroup) findViewById(ResourceIds2.content_container);
		// setupCover and refreshContent run after the views are looked up, because both need
		// contentContainer and the header views.
		setupCover();
		refreshContent();
	}

	/**
	 * Does anything only in mode 2, where it fills the header with a cover image and the number of
	 * groups being moved.
	 */
	private void setupCover() {
		if (operationType == 2) {
			findViewById(ResourceIds2.group_move_layout).setVisibility(View.VISIBLE);
			findViewById(ResourceIds2.group_move_header).setOnClickListener(this);
			// With nothing to move the screen closes, but initView still goes on to
			// refreshContent.
			if (selectedGroups == null || selectedGroups.isEmpty()) {
				finish();
				return;
			}
			ImageView imageView = findViewById(ResourceIds2.group_move_cover);
			// use the first album, or else the first cover album that has a path
			GroupEntity coverEntity = null;
			// Example: if the first group is not an album and its cover albums are [no path, path
			// p], the inner loop picks p and the outer loop stops, so later groups are never
			// looked at.
			for (GroupEntity group : (List<GroupEntity>) selectedGroups) {
				if (group.isAlbum()) {
					coverEntity = group;
					break;
				}
				for (GroupEntity album : group.getCoverAlbumList()) {
					if (!TextUtils.isEmpty(album.getPath())) {
						coverEntity = album;
						break;
					}
				}
				if (coverEntity != null) {
					break;
				}
			}
			if (coverEntity == null || TextUtils.isEmpty(coverEntity.getPath())) {
				imageView.setImageResource(ResourceIds.default_album_cover);
			} else {
				ImageLoader.loadCover(this, coverEntity, imageView);
			}
			TextView textView = findViewById(ResourceIds2.group_move_count);
			int groupCount = selectedGroups.size();
			// Three groups give the plural string formatted with 3, and one group gives the single
			// string.
			textView.setText(getString(groupCount > 1 ? ResourceIds3.group_count_plural : ResourceIds3.group_count_single, groupCount));
		}
	}

	@Override
	protected int getLayoutId() {
		return ResourceIdsLarge.activity_group_operation;
	}

	/**
	 * Mode 1 shows the selection count. Mode 2 shows the destination and turns the move button on
	 * or off.
	 */
	public void updateTitle() {
		if (operationType == 1) {
			if (groupAdapter != null) {
				showCount(groupAdapter.getSelectedEntities().size());
			}
		} else if (operationType == 2) {
			// The new-group button is hidden once the path holds 5 entries, that is, the root plus
			// four levels.
			newGroupButton.setVisibility(selectedItems.size() < 5 ? View.VISIBLE : View.GONE);
			int parentId = 0;
			if (selectedGroups != null && !selectedGroups.isEmpty()) {
				// Only the first selected group's parent id is compared. It stays 0 when there is
				// nothing to move.
				parentId = ((GroupEntity) selectedGroups.get(0)).getParentId();
			}
			// moving into the group the items already belong to is not allowed
			if (currentDirectory.getGroupEntity().getGroupId() == parentId) {
				titleText.setText(ResourceIds3.current_group_title);
				moveButton.setEnabled(false);
				moveButton.setAlpha(0.4f);
			} else {
				titleText.setText(getString(ResourceIds3.move_to_group_format, currentDirectory.getGroupEntity().getBucketName()));
				moveButton.setEnabled(true);
				moveButton.setAlpha(1.0f);
			}
		}
	}

	/**
	 * Entering the directory already shown is ignored, so repeated taps do not add duplicate path
	 * entries.
	 */
	public void pushGroup(GroupEntity groupEntity) {
		GroupDirectory directory = new GroupDirectory(groupEntity);
		if (!currentDirectory.equals(directory)) {
			groupAdapter.refreshUi();
			currentDirectory = directory;
			selectedItems.add(directory);
			groupAdapter.setDirectory(currentDirectory);
		}
	}

	/**
	 * The path must hold more than one entry. Popping the root leaves an empty list, and then
	 * get(-1) throws. onBackPressed checks the size before calling this.
	 */
	public void popGroup() {
		selectedItems.remove(selectedItems.size() - 1);
		currentDirectory = (GroupDirectory) selectedItems.get(selectedItems.size() - 1);
		groupAdapter.setDirectory(currentDirectory);
	}

	/**
	 * Detaches any old page before building a list or grid page from the current view setting.
	 * Mode 1 fills it with the single groupEntity, and mode 2 fills it with the groups being
	 * moved.
	 */
	public void refreshContent() {
		if (groupAdapter != null) {
			groupAdapter.detachFrom();
		}
		if (AppSettings.getInstance().isViewAsList()) {
			groupAdapter = new FolderListPage(this, currentDirectory, operationType, groupMode);
		} else {
			groupAdapter = new FolderGridPage(this, currentDirectory, operationType, groupMode);
		}
		if (operationType == 1) {
			List list = new ArrayList<>();
			list.add(groupEntity);
			groupAdapter.updateItems(list);
		} else if (operationType == 2) {
			groupAdapter.updateItems(selectedGroups);
		}
		groupAdapter.attachTo(contentContainer);
	}

	/**
	 * With 0 the title shows the group name and confirm is hidden. With 3 the title uses
	 * selected_count_format with 3 and confirm is shown.
	 */
	public void showCount(int count) {
		if (count == 0) {
			titleText.setText(getString(ResourceIds3.group_title_format, groupEntity.getBucketName()));
			confirmButton.setVisibility(View.GONE);
		} else {
			titleText.setText(getString(ResourceIds3.selected_count_format, count));
			confirmButton.setVisibility(View.VISIBLE);
		}
	}

	public void refreshTitle(boolean isWatched) {
		titleText.setText(getString(ResourceIds3.group_title_format, groupEntity.getBucketName()));
	}

	@Override
	public void finish() {
		// Clears the saved path so that a later launch cannot restore a stale one from the holder.
		TempDataHolder.remove("save_data_group_list");
		super.finish();
	}

	@Override
	public void onBackPressed() {

		// go up one level in the group hierarchy before leaving
		if (!selectedItems.isEmpty() && selectedItems.size() > 1) {
			// Going back steps up one directory while deeper than the root. The activity closes
			// only from the root.
			popGroup();
			return;
		}
		super.onBackPressed();

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceIds2.back) {
			onBackPressed();
		} else if (v.getId() == ResourceIds2.confirm) {
			// In mode 1 the move runs off the main thread, and a positive count returned by
			// moveToGroup counts as success.
			BackgroundExecutor.getExecutor().execute(() -> {
				List list = groupAdapter.getSelectedEntities();
				if (AlbumDatabase.getInstance().moveToGroup(list, groupEntity) > 0) {
					EventBus.getDefault().post(new MediaRefreshEvent());
					ToastUtil.show(this, ResourceIds3.operation_success);
					runOnUiThread(() -> finish());
				} else {
					ToastUtil.show(this, ResourceIds3.operation_failed);
				}
			});
		} else if (v.getId() == ResourceIds2.new_group) {
			// The dialog creates a group under the current directory and hands the result to the
			// inherited setCurrentGroup.
			showGroupDialog(currentDirectory.getGroupEntity(), null, this::setCurrentGroup);
		} else if (v.getId() == ResourceIds2.group_move_header) {
			// Tapping the header returns RESULT_OK without moving anything.
			setResult(-1);
			finish();
		} else if (v.getId() == ResourceIds2.move && selectedGroups != null) {
			BackgroundExecutor.getExecutor().execute(() -> {
				// The groups move into whichever directory is being browsed. updateTitle disables
				// this button when that directory is their current parent.
				if (AlbumDatabase.getInstance().moveToGroup(selectedGroups, currentDirectory.getGroupEntity()) > 0) {
					ToastUtil.show(this, ResourceIds3.operation_success);
					EventBus.getDefault().post(new MediaRefreshEvent());
					runOnUiThread(() -> {
						setResult(-1);
						finish();
					});
				} else {
					ToastUtil.show(this, ResourceIds3.operation_failed);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		if (groupAdapter != null) {
			groupAdapter.detachFrom();
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The path list goes through TempDataHolder and the current directory through the Bundle.
		// initView reads both back under these keys.
		TempDataHolder.put("save_data_group_list", selectedItems);
		outState.putParcelable("save_data_current_group", currentDirectory);
		super.onSaveInstanceState(outState);
	}
}
