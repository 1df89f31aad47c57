/*
 * Handles the new-album dialog opened from the album picker: onBind fills the field with a
 * suggested album name, and onConfirm turns the entered path into a GroupEntity that becomes the
 * copy or move destination.
 */
package com.prisario.gallery.activity;

import android.app.Dialog;
import android.widget.EditText;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.GroupParent;

import app.common.FileUtil;
import app.common.ImageActions;

import callback.InputCallback;

import executor.BackgroundExecutor;

import util.KeyboardUtil;

class NewAlbumInputCallback implements InputCallback {

    final MoveToAlbumActivity hostActivity;

    NewAlbumInputCallback(MoveToAlbumActivity activity) {
        this.hostActivity = activity;
    }

    @Override
    public void onBind(EditText textView) {
        // The name is built on the background executor, then text, selection and keyboard are set
        // on the UI thread.
        BackgroundExecutor.getExecutor().execute(() -> {
            String id = FileUtil.newAlbumName(hostActivity);
            hostActivity.runOnUiThread(() -> {
                textView.setText(id);
                textView.selectAll();
                textView.setSelectAllOnFocus(true);
                KeyboardUtil.showKeyboard(textView, hostActivity);
            });
        });
    }

    @Override
    public void onConfirm(Dialog dialog, String inputText) {
        dialog.dismiss();
        GroupEntity targetGroup = new GroupEntity();
        targetGroup.setAlbumPath(inputText);
        // The bucket id is the hash of the lower-cased path, so paths that differ only in case get
        // the same id.
        targetGroup.setBucketId(inputText.toLowerCase().hashCode());
        targetGroup.setBucketName(FileUtil.getFileName(inputText));

        // Inside an album the new album takes the current parent's id; at the top level no parent
        // id is set.
        GroupParent parentGroup = (GroupEntity) MoveToAlbumActivity.getNavigationStack(hostActivity).peek();
        if (parentGroup != null) {
            targetGroup.setParentId(parentGroup.getGroupId());
        }

        // The host is passed as the result callback, so its onResult sets RESULT_OK and finishes
        // it.
        if (MoveToAlbumActivity.isCopyMode(hostActivity)) {
            ImageActions.copyToAlbum(hostActivity, MoveToAlbumActivity.getSelectedImages(hostActivity), targetGroup, hostActivity);
        } else {
            ImageActions.moveToAlbum(hostActivity, MoveToAlbumActivity.getSelectedImages(hostActivity), targetGroup, hostActivity);
        }
    }
}
