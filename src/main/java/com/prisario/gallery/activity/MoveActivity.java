/*
 * Lets the user pick a destination album for the image entries handed over through TempDataHolder,
 * then passes them to FileActionHelper.moveOrCopy. The list has a header row that opens
 * NewAlbumDialog; every row below it is a group from GalleryDatabase. When all entries share one
 * bucket, that bucket id is given to the adapter as excluded and its index in the sorted list is
 * kept, so a tap on it does nothing.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prisario.gallery.adapter.FolderListAdapter;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.data.db.GalleryDatabase;
import com.prisario.gallery.dialog.NewAlbumDialog;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.manager.GroupLoader;
import com.prisario.gallery.util.FileActionHelper;
import com.prisario.gallery.util.MediaScanner;
import util.TempDataHolder;
import util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.resources.R;

/**
 * Picks a target folder for the entries handed over through TempDataHolder and moves or copies
 * them there.
 */
public class MoveActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView listView;
	private FolderListAdapter folderAdapter;
	/**
	 * Replaced in onCreate by the database's group list, which is then sorted and handed to the
	 * adapter.
	 */
	private List groups = new ArrayList();
	List selectedEntries = new ArrayList();
	/**
	 * Index of the entries' shared group in the sorted list, or -1 when there is none.
	 */
	private int currentGroupIndex = -1;

	/**
	 * 从预览界面
	 */
	public static void startFromPreview(Context activity, List list) {
		Intent intent = new Intent(activity, MoveActivity.class);
		intent.putExtra("is_in_preview", true);
		// The entry list travels through TempDataHolder under this key rather than in the Intent.
		TempDataHolder.put("move_or_cpoy_list", list);
		activity.startActivity(intent);
	}

	public static void startForResult(BaseActivity activity, List list) {
		Intent intent = new Intent(activity, MoveActivity.class);
		TempDataHolder.put("move_or_cpoy_list", list);
		// Request code 8 identifies this result in the caller's onActivityResult.
		activity.startActivityForResult(intent, 8);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_move);
		listView = (ListView) findViewById(R.id.move_listview);
		findViewById(R.id.move_cancel).setOnClickListener(new CancelClickListener(this));
		folderAdapter = new FolderListAdapter(this);
		// The header occupies list position 0, so group rows are offset by one; onItemClick
		// subtracts that offset.
		listView.addHeaderView(getLayoutInflater().inflate(R.layout.layout_new_album_item, null));
		listView.setAdapter(folderAdapter);
		listView.setOnItemClickListener(this);
		selectedEntries = (List) TempDataHolder.get("move_or_cpoy_list");

		// The list must already be in TempDataHolder under the start key; if it is absent the page
		// shows a toast and closes.
		if (selectedEntries == null) {
			ToastUtil.show(this, R.string.toast_change_setting_reoperation);
			finish();
			return;
		}

		groups.clear();
		MediaScanner.init();
		groups = GalleryDatabase.getInstance().getAllGroups();
		// 0 means no common bucket: one entry uses its own bucket, buckets 5, 5, 5 give 5, and
		// buckets 5, 7 give 0.
		int currentGroupId = 0;
		if (selectedEntries != null && selectedEntries.size() == 1) {
			currentGroupId = ((ImageEntity) selectedEntries.get(0)).getBucketId();
		} else if (selectedEntries != null && !selectedEntries.isEmpty()) {
			boolean allInOneGroup = true;
			currentGroupId = ((ImageEntity) selectedEntries.get(0)).getBucketId();
			for (Iterator iter = selectedEntries.iterator(); iter.hasNext();) {
				ImageEntity element = (ImageEntity) iter.next();
				if (currentGroupId != element.getBucketId()) {
					allInOneGroup = false;
					break;
				}
			}
			if (!allInOneGroup) {
				currentGroupId = 0;
			}
		}
		if (currentGroupId != 0) {
			// 用来过滤同一文件夹
			folderAdapter.setExcludedGroupId(currentGroupId);
		}
		// The index is searched after sorting so it matches the order of the list given to the
		// adapter.
		GroupLoader.getInstance().sortGroups(groups, false);
		for (int i = 0; i < groups.size(); i++) {
			GroupEntity item = (GroupEntity) groups.get(i);
			if (item.getBucketId() == currentGroupId) {
				currentGroupIndex = i;
				break;
			}
		}
		folderAdapter.setGroups(groups);
		applyTheme();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (position == 0) {
			NewAlbumDialog dialog = new NewAlbumDialog(this, new NewAlbumCallback(this));
			try {
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// The shared group's row sits one below its index because of the header, e.g. index 2
			// is position 3, and tapping it does nothing.
			if (position == currentGroupIndex + 1) {
				return;
			}
			String destPath = folderAdapter.getGroup(position - 1).getCoverPath();
			// The destination is the folder holding the group's cover file, e.g. a cover at
			// /a/b/c.jpg gives /a/b.
			File dest = new File(destPath).getParentFile();
			FileActionHelper.moveOrCopy(this, selectedEntries, dest, dest.getAbsolutePath());
		}
	}
}
