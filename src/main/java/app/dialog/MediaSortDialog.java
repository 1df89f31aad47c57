/*
 * Picks the sort type and direction for the private folder list and stores them in AppSettings.
 * createContentView loads the current values from settings, so each new content view starts from
 * what is saved. Row taps change only the local fields and repaint through updateSelection. OK
 * writes the type and the reverse flag separately, each only when it differs, and posts one
 * PrivacySortChangeEvent if either changed; Cancel closes without saving.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;

import app.common.AppSettings;

import app.gallery.ui.BaseDialog;

import theme.ThemeManager;

import org.greenrobot.eventbus.EventBus;
import event.PrivacySortChangeEvent;

public class MediaSortDialog extends BaseDialog implements View.OnClickListener {
    private int sortType;
    private boolean descending;
    /**
     * Each icon field holds the check mark of the row it is assigned from in createContentView:
     * this one holds the original row's, sortNameIcon the date row's, sortDateIcon the modified
     * row's and sortSizeIcon the name row's.
     */
    private ImageView sortDefaultIcon;
    private ImageView sortNameIcon;
    private ImageView sortDateIcon;
    private ImageView sortSizeIcon;
    private ImageView ascendingToggleIcon;
    private ImageView descendingToggleIcon;
    private View ascendingButton;
    private View descendingButton;

    public MediaSortDialog(Context hostContext) {
        super(hostContext);
    }

    private void updateSelection() {
        sortDefaultIcon.setSelected(false);
        sortNameIcon.setSelected(false);
        sortDateIcon.setSelected(false);
        sortSizeIcon.setSelected(false);
        ascendingToggleIcon.setSelected(!descending);
        descendingToggleIcon.setSelected(descending);
        // Codes set in onClick: 1 date row, 2 modified row, 3 original row, 4 name row; any other
        // stored value leaves every type mark cleared. Example: tapping the modified row sets 2,
        // which selects sortDateIcon, the modified row's check.
        switch (sortType) {
            case 1:
                sortNameIcon.setSelected(true);
                break;
            case 2:
                sortDateIcon.setSelected(true);
                break;
            case 3:
                sortDefaultIcon.setSelected(true);
                break;
            case 4:
                sortSizeIcon.setSelected(true);
                break;
        }
        // Type 4, the name row, disables both direction buttons and fades them to 0.3 alpha;
        // descending itself is left as it was.
        boolean ascendEnabled = sortType != 4;
        ascendingButton.setEnabled(ascendEnabled);
        ascendingButton.setAlpha(ascendEnabled ? 1.0f : 0.3f);
        descendingButton.setEnabled(ascendEnabled);
        descendingButton.setAlpha(ascendEnabled ? 1.0f : 0.3f);
    }

    @Override
    protected boolean isCompactLayout() {
        return true;
    }

    @Override
    protected Drawable createBackground() {
        return UiUtils.createDialogBackground(ThemeManager.getInstance().getCurrentTheme().getDialogBackgroundColor());
    }

    @Override
    protected View createContentView() {
        View root = LayoutInflater.from(hostContext).inflate(ResourceIdsLarge.dialog_private_sort, null);
        // Loaded here, not in the constructor, so the fields hold 0 and false until the content
        // view is created.
        sortType = AppSettings.getInstance().getPrivateFolderSortType();
        descending = AppSettings.getInstance().isPrivacyFolderSortReverse();
        root.findViewById(ResourceIds2.sort_original_item).setOnClickListener(this);
        root.findViewById(ResourceIds2.sort_date_item).setOnClickListener(this);
        root.findViewById(ResourceIds2.sort_modified_item).setOnClickListener(this);
        root.findViewById(ResourceIds2.sort_name_item).setOnClickListener(this);
        ascendingButton = root.findViewById(ResourceIds2.sort_ascending_item);
        ascendingButton.setOnClickListener(this);
        descendingButton = root.findViewById(ResourceIds2.sort_descending_item);
        descendingButton.setOnClickListener(this);
        root.findViewById(ResourceIds2.dialog_ok).setOnClickListener(this);
        root.findViewById(ResourceIds2.dialog_cancel).setOnClickListener(this);
        sortDefaultIcon = root.findViewById(ResourceIds2.sort_original_check);
        sortNameIcon = root.findViewById(ResourceIds2.sort_date_check);
        sortDateIcon = root.findViewById(ResourceIds2.sort_modified_check);
        sortSizeIcon = root.findViewById(ResourceIds2.sort_name_check);
        ascendingToggleIcon = root.findViewById(ResourceIds2.sort_ascending_check);
        descendingToggleIcon = root.findViewById(ResourceIds2.sort_descending_check);
        // Called after every icon and button field is found, since updateSelection touches all of
        // them.
        updateSelection();
        return root;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds2.sort_original_item) {
            sortType = 3;
            updateSelection();
        } else if (id == ResourceIds2.sort_date_item) {
            sortType = 1;
            updateSelection();
        } else if (id == ResourceIds2.sort_modified_item) {
            sortType = 2;
            updateSelection();
        } else if (id == ResourceIds2.sort_name_item) {
            sortType = 4;
            updateSelection();
        } else if (id == ResourceIds2.sort_ascending_item) {
            descending = false;
            updateSelection();
        } else if (id == ResourceIds2.sort_descending_item) {
            descending = true;
            updateSelection();
        } else if (id == ResourceIds2.dialog_ok) {
            boolean changed = false;
            if (sortType != AppSettings.getInstance().getPrivateFolderSortType()) {
                AppSettings.getInstance().setPrivateFolderSortType(sortType);
                changed = true;
            }
            // The stored flag is flipped with a toggle rather than set. The toggle runs only when
            // the flag differs from descending, so one flip lands on the chosen value.
            if (descending != AppSettings.getInstance().isPrivacyFolderSortReverse()) {
                AppSettings.getInstance().togglePrivacyFolderSortReverse();
                changed = true;
            }
            // One event covers a change to the type, the direction or both.
            if (changed) {
                EventBus.getDefault().post(PrivacySortChangeEvent.create());
            }
            dismiss();
        } else if (id == ResourceIds2.dialog_cancel) {
            dismiss();
        }
    }
}
