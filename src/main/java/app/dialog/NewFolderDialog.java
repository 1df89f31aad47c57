/*
 * Asks for a new album folder name, checks it and builds the full folder path. It hands that path
 * to an InputCallback once a background check finds no album already using it. When at least two
 * storage volumes are found and storage access allows it, the dialog also offers internal storage
 * or the second volume, recorded in useInternal. Input filters reject banned characters and cap
 * the length, a text watcher removes the character past 120, and OK rejects names that start with
 * a dot or are blank. The keyboard opens shortly after show and is hidden on dismiss.
 */
package app.dialog;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.resources.R;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsLarge;

import app.common.FileUtil;
import app.common.PathUtil;
import app.common.TextUtils2;

import app.gallery.AlbumHelper;

import app.gallery.ui.BaseDialog;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.module.theme.view.ColorImageView;

import util.FileUtils;
import util.KeyboardUtil;
import util.ToastUtil;

import executor.BackgroundExecutor;

import callback.InputCallback;

import theme.ThemeManager;

import java.io.File;
import java.util.List;

import storage.PermissionUtils;

public class NewFolderDialog extends BaseDialog implements View.OnClickListener {
    private final InputCallback callback;
    private ColorImageView primaryOption;
    private ColorImageView secondaryOption;
    private EditText nameInput;
    /**
     * Defaults to true, so when the storage picker is hidden the folder is always built with
     * FileUtil.getAlbumFile.
     */
    private boolean useInternal = true;
    /**
     * Set only when the storage picker is shown, to the second volume path. It is read only when
     * useInternal is false, which only a click on the external row sets.
     */
    private String externalPath;

    public NewFolderDialog(Context context, InputCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(this.hostContext).inflate(ResourceIdsLarge.dialog_new_folder, null);
        View pathLayout = contentView.findViewById(ResourceIds2.storage_layout);
        List volumePaths = FileUtils.getVolumePaths(this.hostContext);
        // Hidden with fewer than two volumes, or on API 30 and above without the manage-storage
        // permission. In that case primaryOption, secondaryOption and externalPath stay null and
        // the storage rows get no click listener.
        if (volumePaths.size() < 2 || (Build.VERSION.SDK_INT >= 30 && !PermissionUtils.hasManageStoragePermission())) {
            pathLayout.setVisibility(View.GONE);
        } else {
            this.externalPath = (String) volumePaths.get(1);
            FileUtils.StorageInfo primaryStorage = FileUtils.getStorageInfo((String) volumePaths.get(0));
            FileUtils.StorageInfo secondaryStorage = FileUtils.getStorageInfo((String) volumePaths.get(1));
            pathLayout.findViewById(ResourceIds2.internal_storage_layout).setOnClickListener(this);
            pathLayout.findViewById(ResourceIds2.external_storage_layout).setOnClickListener(this);
            TextView storageLabel = pathLayout.findViewById(ResourceIds2.internal_storage_text);
            this.primaryOption = pathLayout.findViewById(ResourceIds2.internal_storage_check);
            Context context = this.hostContext;
            storageLabel.setText(context.getString(ResourceIds3.internal_storage_free, Formatter.formatFileSize(context, primaryStorage.availableBytes)));
            this.primaryOption.setSelected(true);
            this.primaryOption.setHighlighted(true);
            storageLabel = pathLayout.findViewById(ResourceIds2.external_storage_text);
            this.secondaryOption = pathLayout.findViewById(ResourceIds2.external_storage_check);
            this.secondaryOption.setHighlighted(false);
            Context context2 = this.hostContext;
            storageLabel.setText(context2.getString(ResourceIds3.external_storage_free, Formatter.formatFileSize(context2, secondaryStorage.availableBytes)));
        }
        this.nameInput = (EditText) contentView.findViewById(ResourceIds2.dialog_edit);
        if (ThemeManager.getInstance().getTheme().isDark()) {
            this.nameInput.setHighlightColor(this.nameInput.getResources().getColor(R.color.highlight_dark));
        } else {
            this.nameInput.setHighlightColor(this.nameInput.getResources().getColor(R.color.highlight_light));
        }
        this.nameInput.addTextChangedListener(new TextWatcher() {
            private CharSequence lastText;

            @Override
            public void afterTextChanged(Editable editable) {
                // onTextChanged has already stored the new text in lastText. Past 120 characters
                // with the cursor after the start, the character before the cursor is deleted. For
                // example, typing a 121st character at the end puts the cursor at 121, so index
                // 120 is removed and 120 remain. The setText call re-enters this watcher, but the
                // length is now 120, so it stops.
                int selectionStart = NewFolderDialog.this.nameInput.getSelectionStart();
                int selectionEnd = NewFolderDialog.this.nameInput.getSelectionEnd();
                if (this.lastText.length() > 120 && selectionStart != 0) {
                    ToastUtil.showToast(NewFolderDialog.this.hostContext, NewFolderDialog.this.hostContext.getString(ResourceIds3.name_too_long, Integer.valueOf(120)));
                    editable.delete(selectionStart - 1, selectionEnd);
                    NewFolderDialog.this.nameInput.setText(editable);
                    NewFolderDialog.this.nameInput.setSelection(editable.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                this.lastText = charSequence;
            }
        });
        // Rejects typed text that contains characters not allowed in a folder name
        this.nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(121), (source, start, end, dest, dstart, dend) -> {
            // The LengthFilter of 121 lets one character past the limit through, so the watcher
            // can show its message and remove it. This filter then returns null to keep the
            // inserted text, or "" to drop the whole inserted piece when checkFileNameChars
            // reports an invalid character.
            String invalidChar = TextUtils2.checkFileNameChars(source.toString());
            if (invalidChar == null || invalidChar.isEmpty()) {
                return null;
            }
            Context context = NewFolderDialog.this.hostContext;
            ToastUtil.showToast(context, String.format(context.getString(ResourceIds3.name_invalid_char), invalidChar));
            return "";
        }});
        // The callback receives the name field only after its filters and watcher are in place.
        this.callback.onBind(this.nameInput);
        contentView.findViewById(ResourceIds2.dialog_ok).setOnClickListener(this);
        contentView.findViewById(ResourceIds2.dialog_cancel).setOnClickListener(this);
        // Hides the keyboard on every dismiss, whatever closed the dialog.
        setOnDismissListener(dialog -> KeyboardUtil.hideKeyboard(NewFolderDialog.this.nameInput, NewFolderDialog.this.hostContext));
        return contentView;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId != ResourceIds2.dialog_ok) {
            if (viewId == ResourceIds2.dialog_cancel) {
                try {
                    dismiss();
                } catch (Exception e) {
                }
            } else if (viewId == ResourceIds2.internal_storage_layout) {
                this.primaryOption.setSelected(true);
                this.primaryOption.setHighlighted(true);
                this.secondaryOption.setSelected(false);
                this.secondaryOption.setHighlighted(false);
                this.useInternal = true;
            } else if (viewId == ResourceIds2.external_storage_layout) {
                this.primaryOption.setSelected(false);
                this.primaryOption.setHighlighted(false);
                this.secondaryOption.setSelected(true);
                this.secondaryOption.setHighlighted(true);
                this.useInternal = false;
            }
        } else if (this.callback != null) {
            // The dot check comes before the blank check, so a name of only spaces passes the
            // first and fails the second. Otherwise the untrimmed name is used in the path.
            String name = this.nameInput.getText().toString();
            if (name.startsWith(".")) {
                ToastUtil.showToast(this.hostContext, ResourceIds3.name_starts_with_dot);
            } else if (TextUtils.isEmpty(name.trim())) {
                ToastUtil.showToast(this.hostContext, ResourceIds3.name_empty);
            } else {
                // On external storage the path is externalPath, then the album relative path, a
                // separator and the name, so "Trips" lands under the album folder on the second
                // volume.
                String path = this.useInternal ? FileUtil.getAlbumFile(name).getAbsolutePath() : this.externalPath + PathUtil.getAlbumRelativePath() + File.separator + name;
                // The album lookup runs off the UI thread, and both outcomes are posted back with
                // runOnUiThread, which needs hostContext to be a BaseActivity. The dialog is not
                // dismissed here, and a name already in use only shows a toast.
                BackgroundExecutor.getInstance().execute(() -> {
                    if (AlbumHelper.hasAlbumWithPath(path)) {
                        ((BaseActivity) NewFolderDialog.this.hostContext).runOnUiThread(() -> ToastUtil.showToast(NewFolderDialog.this.hostContext, ResourceIds3.album_exists));
                    } else {
                        ((BaseActivity) NewFolderDialog.this.hostContext).runOnUiThread(() -> NewFolderDialog.this.callback.onConfirm(NewFolderDialog.this, path));
                    }
                });
            }
        }
    }

    @Override
    public void show() {
        super.show();
        if (this.nameInput != null) {
            // Waits 150 ms after show, and is skipped if the name field has not been created yet.
            this.nameInput.postDelayed(() -> KeyboardUtil.showKeyboard(NewFolderDialog.this.nameInput, NewFolderDialog.this.hostContext), 150);
        }
    }

    @Override
    protected boolean shouldAdjustSoftInput() {
        return true;
    }
}
