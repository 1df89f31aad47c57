/*
 * Shows the name dialog that creates a new album and moves the selected items into it. onBind
 * pre-fills a name, and onConfirm checks the typed name against the activity's album list before
 * running the move on BackgroundExecutor. The toasts, event and finish then run back on the UI
 * thread. The album list and the selection are read through MoveToPrivacyAlbumActivity's static
 * accessors, and albumNames stays empty until that activity's load finishes, so a check made
 * earlier sees no existing names.
 */
package com.prisario.gallery.activity;

import android.app.Dialog;
import android.text.TextUtils;
import android.widget.EditText;

import callback.InputCallback;

import org.greenrobot.eventbus.EventBus;
import event.GroupRenamedEvent;

import app.gallery.AlbumHelper;

import app.resources.ResourceIds3;

import store.AlbumOrderStore;

import executor.BackgroundExecutor;

import util.KeyboardUtil;
import util.ToastUtil;

class CreateAlbumCallback implements InputCallback {

        final MoveToPrivacyAlbumActivity activity;

        CreateAlbumCallback(MoveToPrivacyAlbumActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onBind(EditText editText) {
            // The suggested name is made unique against albumNames, the unfiltered list that still
            // includes the album the selection already sits in. Select-all-on-focus lets the first
            // keystroke replace the suggestion.
            editText.setText(AlbumHelper.generateUniqueName(activity, MoveToPrivacyAlbumActivity.getAlbumNames(activity)));
            editText.setSelectAllOnFocus(true);
            editText.setHint(ResourceIds3.album_name_hint);
            KeyboardUtil.showSoftInput(editText, activity);
        }

        @Override
        public void onConfirm(final Dialog dialog, String text) {
            final String name = text.trim();
            // A blank name, such as "   " trimmed to "", shows the hint as a toast and leaves the
            // dialog open. Only a name that passes both checks dismisses it.
            if (TextUtils.isEmpty(name)) {
                ToastUtil.showMessage(activity, ResourceIds3.album_name_hint);
            } else if (AlbumHelper.containsBucketName(name, MoveToPrivacyAlbumActivity.getAlbumNames(activity))) {
                ToastUtil.showMessage(activity, ResourceIds3.album_exists);
            } else {
                dialog.dismiss();
                BackgroundExecutor.get().execute(new Runnable() {
                    @Override
                    public void run() {
                        // addAlbum runs only after moveToAlbum reports success, so a failed move
                        // never registers the new album.
                        if (AlbumOrderStore.getInstance().moveToAlbum(MoveToPrivacyAlbumActivity.getSelectedImages(activity), name)) {
                            AlbumOrderStore.getInstance().addAlbum(name);
                            // Toast, event, result and finish all touch the activity, so they are
                            // posted to the main thread from the background task. setResult(-1) is
                            // Activity.RESULT_OK.
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    boolean multi = MoveToPrivacyAlbumActivity.getSelectedImages(activity).size() > 1;
                                    ToastUtil.showText(activity, activity.getString(multi ? ResourceIds3.moved_files : ResourceIds3.moved_file, Integer.valueOf(MoveToPrivacyAlbumActivity.getSelectedImages(activity).size())));
                                    EventBus.getDefault().post(new GroupRenamedEvent());
                                    activity.setResult(-1);
                                    activity.finish();
                                }
                            });
                            return;
                        }
                        // Failure path: only a toast is shown, the screen stays open and no album
                        // is added.
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ToastUtil.showMessage(activity, ResourceIds3.move_failed);
                            }
                        });
                    }
                });
            }
        }
}
