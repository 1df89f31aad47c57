/*
 * Dialog asking for the output name of a cut video and returning the full save path.
 * createContentView proposes a default name that does not collide with an existing file and limits
 * typed input. It selects the text and opens the keyboard. onClick validates the typed name and
 * only then dismisses and reports the path through RenameListener. The extension taken from the
 * entity is stored once and appended both in collision checks and in the final path, so the user
 * edits only the base name.
 */
package video;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import app.common.FileUtil;
import app.common.TextUtils2;
import app.gallery.ui.BaseDialog;
import app.resources.R;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsLarge;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;

import theme.ThemeManager;

import util.FileUtils;
import util.KeyboardUtil;
import util.ToastUtil;

public class RenameDialog extends BaseDialog implements View.OnClickListener {
	private final ImageEntity entity;
	private EditText nameEditor;
	private RenameListener listener;
	private String extension;

	public RenameDialog(Context context, ImageEntity entity, RenameListener listener) {
		super(context);
		this.entity = entity;
		this.listener = listener;
	}

	/**
	 * Builds the candidate name plus the stored extension, resolves it with FileUtil.getSavePath
	 * next to the entity and tests whether that file exists on disk.
	 */
	private boolean isOutputExists(ImageEntity imageEntity, String fileName) {
		String outputName = fileName + this.extension;
		String outputPath = FileUtil.getSavePath(imageEntity, outputName);
		return new File(outputPath).exists();
	}

	@Override
	protected boolean shouldAdjustSoftInput() {
		return true;
	}

	@Override
	protected View createContentView() {
		View root = LayoutInflater.from(this.hostContext).inflate(ResourceIdsLarge.dialogRename, null);
		this.nameEditor = root.findViewById(ResourceIds2.renameEditText);
		// The selection highlight follows the current theme's dark or light mode so selected text
		// stays readable.
		if (ThemeManager.getInstance().getCurrentTheme().isDark()) {
			this.nameEditor.setHighlightColor(this.nameEditor.getResources().getColor(R.color.highlightDark));
		} else {
			this.nameEditor.setHighlightColor(this.nameEditor.getResources().getColor(R.color.highlightLight));
		}
		RenameDialog dialog = this;
		// The first filter caps the text at 121 characters. The second checks each inserted chunk
		// with TextUtils2.checkFileNameChars: a non-empty result is shown in a toast and returning
		// "" drops the whole insertion, while null keeps it.
		this.nameEditor.setFilters(new InputFilter[]{new InputFilter.LengthFilter(121), (source, start, end, dest, dstart, dend) -> {
			String checked = TextUtils2.checkFileNameChars(source.toString());
			if (checked != null && !"".equals(checked)) {
				Context context = dialog.hostContext;
				ToastUtil.showText(context, String.format(context.getString(ResourceIds3.invalidFileNameChars), checked));
				return "";
			}
			return null;
		}});
		root.findViewById(ResourceIds2.renameCancel).setOnClickListener(this);
		root.findViewById(ResourceIds2.renameConfirm).setOnClickListener(this);
		ImageEntity imageEntity = this.entity;
		if (imageEntity != null) {
			String base = FileUtils.getBaseName(imageEntity.getPath());
			this.extension = FileUtils.getExtension(this.entity.getPath(), true);
			// Falls back to ".mp4" when the path yields no extension.
			if (TextUtils.isEmpty(this.extension)) {
				this.extension = ".mp4";
			}
			// Appends a counter until no file exists: if Cut_clip.mp4 exists but Cut_clip_1.mp4
			// does not, the proposal is Cut_clip_1. The counter stops after _999, and that name is
			// proposed even if it also exists.
			String name = "Cut_" + base;
			int duplicate = 1;
			while (duplicate < 1000 && isOutputExists(this.entity, name)) {
				name = ("Cut_" + base) + "_" + duplicate;
				duplicate++;
			}
			this.nameEditor.setText(name);
			this.nameEditor.setSelectAllOnFocus(true);
			KeyboardUtil.showKeyboard(this.nameEditor, this.hostContext);
		}
		root.findViewById(ResourceIds2.renameConfirm).setOnClickListener(this);
		root.findViewById(ResourceIds2.renameCancel).setOnClickListener(this);
		// Hides the keyboard however the dialog closes, including back press and programmatic
		// dismiss.
		setOnDismissListener(dialog1 -> KeyboardUtil.hideKeyboard(this.nameEditor, this.hostContext));
		return root;
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == ResourceIds2.renameCancel) {
			try { dismiss(); } catch (Exception ignored) {}
		} else if (viewId == ResourceIds2.renameConfirm) {
			// Checks run in this order: leading dot, empty text, then an existing file. The first
			// failure shows a toast and keeps the dialog open.
			String newName = this.nameEditor.getText().toString();
			if (newName.startsWith(".")) {
				ToastUtil.showRes(this.hostContext, ResourceIds3.nameStartsWithDot);
				return;
			}
			if (TextUtils.isEmpty(newName)) {
				ToastUtil.showRes(this.hostContext, ResourceIds3.nameEmpty);
				return;
			}
			if (isOutputExists(this.entity, newName)) {
				ToastUtil.showRes(this.hostContext, ResourceIds3.fileAlreadyExists);
				return;
			}
			// Dismisses before notifying, so the listener runs with the dialog already closing.
			try { dismiss(); } catch (Exception ignored) {}
			if (this.listener != null) {
				String resultPath = FileUtil.getSavePath(this.entity, newName + this.extension);
				this.listener.onNameConfirmed(resultPath);
			}
		}
	}

	@Override
	public void show() {
		super.show();
		if (this.nameEditor != null) {
			// Asks for the keyboard again 150 ms after showing, once the window can take focus.
			this.nameEditor.postDelayed(() -> KeyboardUtil.showKeyboard(this.nameEditor, this.hostContext), 150L);
		}
	}

	public interface RenameListener {
		void onNameConfirmed(String newPath);
	}
}
