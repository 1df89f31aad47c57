/*
 * Lets the user pick a folder for moving or copying the gallery's selected images. onCreate reads
 * the mode and title from the intent and groups every gallery image into MediaSelection entries
 * shown in a list. A tap on an entry opens the move or copy dialog, whose MoveInputCallback
 * receives the selection, the selected count and a loading dialog.
 */
package com.prisario.gallery.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisario.base.model.MediaItem;
import com.prisario.base.model.MediaSelection;
import com.prisario.base.util.ActivityHelper;
import com.prisario.gallery.adapter.MoveAdapter;
import com.prisario.gallery.dialog.AlbumDialog;
import com.prisario.gallery.dialog.InputDialog;
import com.prisario.gallery.dialog.LoadingDialog;
import com.prisario.gallery.core.data.FileScanner;
import com.prisario.gallery.core.data.GalleryManager;

import java.util.ArrayList;

import app.resources.R;

public class MoveActivity extends Activity implements AdapterView.OnItemClickListener {
	
	private ListView listView;
	
	private MoveAdapter adapter;
	
	private ArrayList items = new ArrayList();
	
	private TextView titleView;
	
	private String titleText;
	
	boolean moveMode;
	
	static int pendingResult = -2;
	
	private int pendingIndex = 0;
	
	public final void moveOrCopyItem(MediaSelection selection, String targetAlbum, boolean moveMode) {
		String title = null;
		if(moveMode) {
			// The title joins the localized message, filled with the selected count as text, and
			// the folder's name.
			title = getString(R.string.move_picture, GalleryManager.getInstance().getSelectedCount() + "") + selection.getFolder().getName();
		}else {
			title = getString(R.string.copy_picture, GalleryManager.getInstance().getSelectedCount() + "") + selection.getFolder().getName();
		}
		// The count is read now, so the callback gets the number selected when the dialog opened.
		int count = GalleryManager.getInstance().getSelectedCount();
		int type = 7;
		if (moveMode)
			type = 4;
		LoadingDialog loadingDialog = new LoadingDialog(this, type);
		InputDialog typeDialog = new InputDialog(this, title, moveMode, new MoveInputCallback(this, targetAlbum, selection, moveMode, count, loadingDialog));
		try {
			typeDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Its View parameter matches the signature android:onClick layout attributes call.
	 */
	public void handleNewAlbumClicked(View view) {
		AlbumDialog typeDialog = new AlbumDialog(this, new NewAlbumCallback(this));
		try {
			typeDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ActivityHelper.handleResult(this, requestCode, resultCode, data);
	}
	
	public void onBackPressed() {
		// Setting RESULT_CANCELED before super finishes the activity reports cancellation to the
		// caller.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	public void onBackPressed(View view) {
		onBackPressed();
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_move);
		this.listView = (ListView) findViewById(R.id.move_listview);
		this.titleView = (TextView) findViewById(R.id.move_or_copy);
		this.adapter = new MoveAdapter(this, items);
		this.listView.setAdapter(adapter);
		this.listView.setOnItemClickListener(this);
		// Unboxing the move_or_cpoy extra throws NullPointerException if it is absent, and
		// getExtras() is null when no extras were sent.
		this.moveMode = (Boolean) getIntent().getExtras().get("move_or_cpoy");
		this.titleText = (String) getIntent().getExtras().get("move_or_cpoy_text");
		this.titleView.setText(titleText);
		// Each image is offered to the existing selections in order; the first whose tryAdd
		// returns true takes it, otherwise a new selection is seeded with the image and its parent
		// folder.
		items.clear();
		 for (MediaItem mediaItem : (ArrayList<MediaItem>) GalleryManager.getInstance().getImages()) {
			 boolean cantAdd = false;
			 for (MediaSelection item : (ArrayList<MediaSelection>) items) {
				 if (item.tryAdd(mediaItem)) {
					 cantAdd = true;
					 break;
				 }
			 }
			 if (cantAdd) {
				continue;
			 }
			 MediaSelection selection = new MediaSelection();
			 selection.tryAdd(mediaItem);
			 selection.setFolder(mediaItem.getParentFolder());
			 items.add(selection);
		 }
		FileScanner.scan();
		// The adapter holds the same items list, so it only needs notifying after the list is
		// filled.
		adapter.notifyDataSetChanged();
	}

	public void onItemClick(AdapterView parent, View view, int index, long id) {
		MediaSelection selection= adapter.getSelection(index);
		moveOrCopyItem(selection, null, moveMode);
	}
	
}
