/*
 * Lets the user choose a sort type and direction and saves them to one of three global settings
 * groups, or to a single album's own image order. The constructors load the starting values:
 * sourceMode 2 with a GroupEntity uses that album's sort when its image sort type is above zero,
 * and otherwise the global album image settings; the int constructor picks a settings group by
 * mode. Row clicks only change sortType, sortDescending or customSort and repaint through
 * updateSelection. Nothing is stored until OK, and Cancel drops the edits. On OK each branch
 * writes only when something changed, except that type 6 is always written, and then posts a
 * refresh event.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsLarge;

import app.common.AppSettings;

import app.database.AlbumDatabase;

import app.gallery.ui.BaseDialog;

import com.prisario.gallery.entity.GroupEntity;

import executor.BackgroundExecutor;

import theme.ThemeManager;

import event.DataRefreshEvent;
import org.greenrobot.eventbus.EventBus;
import event.UpdateEvent;

public class ImageSortDialog extends BaseDialog implements View.OnClickListener {
    private final int sourceMode; // 2: 按 GroupEntity 的图片排序；0 与其他值各用一组全局设置
    /**
     * Null when the dialog is built with the int constructor.
     */
    private GroupEntity entity;
    /**
     * True when the album keeps its own image sort instead of the global one; it is set from the
     * entity and toggled by the custom row, which shows only for sourceMode 2 with an entity.
     */
    private boolean customSort;
    /**
     * Codes used here, as set in onClick: 0 default, 1 date, 2 modified, 3 random, 4 name, 5 size,
     * 6 location, 7 count.
     */
    private int sortType;
    private boolean sortDescending;
    private ImageView sortDefaultIcon;
    private ImageView sortNameIcon;
    private ImageView sortDateIcon;
    private ImageView sortSizeIcon;
    private ImageView sortModifiedIcon;
    private ImageView sortCountIcon;
    private ImageView sortRandomIcon;
    private ImageView sortLocationIcon;
    private ImageView ascendingIcon;
    private ImageView descendingIcon;
    private ImageView customSortToggle;
    private View ascendingButton;
    private View descendingButton;

    public ImageSortDialog(Context hostContext, GroupEntity entity) {
        super(hostContext);
        this.sourceMode = 2;
        this.entity = entity;
        // An image sort type of 0 means the album has no order of its own, so the dialog starts
        // from the global album image settings with customSort false.
        if (entity.getImageSortType() > 0) {
            customSort = true;
            sortType = this.entity.getImageSortType();
            sortDescending = this.entity.isImageSortDesc();
        } else {
            sortType = AppSettings.getInstance().getAlbumImageSortType();
            sortDescending = AppSettings.getInstance().isAlbumImageSortReverse();
        }
    }

    /**
     * Mode 2 here has no entity, so the custom row stays hidden and OK writes only the global
     * album image settings. Mode 0 reads the main album sort, and every other value reads the
     * other-album sort.
     */
    public ImageSortDialog(Context hostContext, int sourceMode) {
        super(hostContext);
        this.sourceMode = sourceMode;
        if (sourceMode == 2) {
            sortType = AppSettings.getInstance().getAlbumImageSortType();
            sortDescending = AppSettings.getInstance().isAlbumImageSortReverse();
        } else if (sourceMode == 0) {
            sortType = AppSettings.getInstance().getAlbumSortType();
            sortDescending = AppSettings.getInstance().isMainAlbumSortReverse();
        } else {
            sortType = AppSettings.getInstance().getOtherAlbumSortType();
            sortDescending = AppSettings.getInstance().isOtherAlbumSortReverse();
        }
    }

    /**
     * Repaints every check mark from the three state fields. It needs all icon and button fields,
     * which createContentView assigns before its first call.
     */
    private void updateSelection() {
        sortDefaultIcon.setSelected(false);
        sortNameIcon.setSelected(false);
        sortDateIcon.setSelected(false);
        sortSizeIcon.setSelected(false);
        sortModifiedIcon.setSelected(false);
        sortCountIcon.setSelected(false);
        sortRandomIcon.setSelected(false);
        sortLocationIcon.setSelected(false);
        ascendingIcon.setSelected(!sortDescending);
        descendingIcon.setSelected(sortDescending);
        customSortToggle.setSelected(customSort);
        // Case 1 shares the default label, so any code outside 0 to 7 shows the date mark, while
        // sortType itself keeps the unknown value until the user picks a row.
        switch (sortType) {
            case 0:
                sortDefaultIcon.setSelected(true);
                break;
            case 1:
            default:
                sortDateIcon.setSelected(true);
                break;
            case 2:
                sortModifiedIcon.setSelected(true);
                break;
            case 3:
                sortRandomIcon.setSelected(true);
                break;
            case 4:
                sortNameIcon.setSelected(true);
                break;
            case 5:
                sortSizeIcon.setSelected(true);
                break;
            case 6:
                sortLocationIcon.setSelected(true);
                break;
            case 7:
                sortCountIcon.setSelected(true);
                break;
        }
        // Default (0) and name (4) have no direction, so both direction buttons are disabled and
        // faded to 0.3 alpha. The stored sortDescending is kept, and the direction marks still
        // show it; for example, picking name after descending leaves sortDescending true.
        boolean ascendEnabled = sortType != 0 && sortType != 4;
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
        View root = LayoutInflater.from(hostContext).inflate(ResourceIdsLarge.dialog_sort, null);
        root.findViewById(ResourceIds2.sort_default_item).setOnClickListener(this);
        // Mode 0 forces the default row visible. Mode 2 hides the name row and replaces the date
        // and modified labels with other string resources. Any other mode keeps the layout as
        // inflated.
        if (sourceMode == 0) {
            root.findViewById(ResourceIds2.sort_default_item).setVisibility(View.VISIBLE);
        } else if (sourceMode == 2) {
            root.findViewById(ResourceIds2.sort_name_item).setVisibility(View.GONE);
            ((TextView) root.findViewById(ResourceIds2.sort_modified_text)).setText(ResourceIds3.sort_modified_folder);
            ((TextView) root.findViewById(ResourceIds2.sort_date_text)).setText(ResourceIds3.sort_date_folder);
        }
        root.findViewById(ResourceIds2.sort_name_item).setOnClickListener(this);
        root.findViewById(ResourceIds2.sort_date_item).setOnClickListener(this);
        root.findViewById(ResourceIds2.sort_size_item).setOnClickListener(this);
        root.findViewById(ResourceIds2.sort_modified_item).setOnClickListener(this);
        root.findViewById(ResourceIds2.sort_count_item).setOnClickListener(this);
        root.findViewById(ResourceIds2.sort_random_item).setOnClickListener(this);
        root.findViewById(ResourceIds2.sort_location_item).setOnClickListener(this);
        ascendingButton = root.findViewById(ResourceIds2.sort_ascending_item);
        ascendingButton.setOnClickListener(this);
        descendingButton = root.findViewById(ResourceIds2.sort_descending_item);
        descendingButton.setOnClickListener(this);
        View customContainer = root.findViewById(ResourceIds2.custom_sort_item);
        // The custom row needs an album entity and is hidden for album ids 8, 17 and 6; its
        // divider follows the same flag.
        boolean showCustom = sourceMode == 2 && entity != null && entity.getAlbumId() != 8 && entity.getAlbumId() != 17 && entity.getAlbumId() != 6;
        customContainer.setVisibility(showCustom ? View.VISIBLE : View.GONE);
        customContainer.setOnClickListener(this);
        root.findViewById(ResourceIds2.custom_sort_divider).setVisibility(showCustom ? View.VISIBLE : View.GONE);
        root.findViewById(ResourceIds2.dialog_ok).setOnClickListener(this);
        root.findViewById(ResourceIds2.dialog_cancel).setOnClickListener(this);
        sortDefaultIcon = root.findViewById(ResourceIds2.sort_default_check);
        sortNameIcon = root.findViewById(ResourceIds2.sort_name_check);
        sortDateIcon = root.findViewById(ResourceIds2.sort_date_check);
        sortSizeIcon = root.findViewById(ResourceIds2.sort_size_check);
        sortModifiedIcon = root.findViewById(ResourceIds2.sort_modified_check);
        sortCountIcon = root.findViewById(ResourceIds2.sort_count_check);
        sortRandomIcon = root.findViewById(ResourceIds2.sort_random_check);
        sortLocationIcon = root.findViewById(ResourceIds2.sort_location_check);
        ascendingIcon = root.findViewById(ResourceIds2.sort_ascending_check);
        descendingIcon = root.findViewById(ResourceIds2.sort_descending_check);
        customSortToggle = root.findViewById(ResourceIds2.custom_sort_check);
        // Runs last, after every field it touches has been found, to paint the starting state.
        updateSelection();
        return root;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds2.sort_default_item) {
            sortType = 0;
            updateSelection();
        } else if (id == ResourceIds2.sort_name_item) {
            sortType = 4;
            updateSelection();
        } else if (id == ResourceIds2.sort_date_item) {
            sortType = 1;
            updateSelection();
        } else if (id == ResourceIds2.sort_size_item) {
            sortType = 5;
            updateSelection();
        } else if (id == ResourceIds2.sort_modified_item) {
            sortType = 2;
            updateSelection();
        } else if (id == ResourceIds2.sort_count_item) {
            sortType = 7;
            updateSelection();
        } else if (id == ResourceIds2.sort_random_item) {
            sortType = 3;
            updateSelection();
        } else if (id == ResourceIds2.sort_location_item) {
            sortType = 6;
            updateSelection();
        } else if (id == ResourceIds2.sort_ascending_item) {
            sortDescending = false;
            updateSelection();
        } else if (id == ResourceIds2.sort_descending_item) {
            sortDescending = true;
            updateSelection();
        } else if (id == ResourceIds2.custom_sort_item) {
            // Only flips the flag; the chosen type and direction stay, and the choice takes effect
            // on OK.
            customSort = !customSort;
            updateSelection();
        } else if (id == ResourceIds2.dialog_ok) {
            // Example: an album with image sort type 0 opens with the global values and customSort
            // false. Turning custom on, picking size (5) and pressing OK gives 5 != 0, so the
            // entity takes type 5 and is saved.
            if (sourceMode == 2) {
                if (customSort) {
                    // Type 6 is written even when unchanged, so choosing location always saves and
                    // refreshes again. The database update and its DataRefreshEvent both run
                    // inside the executor task.
                    if (sortType != entity.getImageSortType() || sortDescending != entity.isImageSortDesc() || sortType == 6) {
                        entity.setImageSortType(sortType);
                        entity.setImageSortDesc(sortDescending);
                        BackgroundExecutor.getExecutor().execute(() -> {
                            AlbumDatabase.getInstance().updateGroup(entity);
                            EventBus.getDefault().post(DataRefreshEvent.create(0));
                        });
                    }
                } else {
                    // With custom off, an album that had its own order is reset to type 0
                    // ascending and saved in the background. The global album image settings are
                    // then updated if they differ or the type is 6.
                    boolean changed = false;
                    if (entity != null && entity.getImageSortType() > 0) {
                        entity.setImageSortType(0);
                        entity.setImageSortDesc(false);
                        BackgroundExecutor.getExecutor().execute(() -> {
                            AlbumDatabase.getInstance().updateGroup(entity);
                            EventBus.getDefault().post(DataRefreshEvent.create(0));
                        });
                        changed = true;
                    }
                    if (sortType != AppSettings.getInstance().getAlbumImageSortType() || sortDescending != AppSettings.getInstance().isAlbumImageSortReverse() || sortType == 6) {
                        AppSettings.getInstance().setAlbumImageSortType(sortType);
                        AppSettings.getInstance().setAlbumImageSortReverse(sortDescending);
                        changed = true;
                    }
                    // Posted once here when either step changed anything. The background task from
                    // the reset posts its own event too, so a reset can produce two refresh
                    // events.
                    if (changed) {
                        EventBus.getDefault().post(DataRefreshEvent.create(0));
                    }
                }
            } else if (sourceMode == 0) {
                // Mode 0 writes the main album sort and posts UpdateEvent instead of
                // DataRefreshEvent; the last branch does the same for the other-album settings.
                if (sortType != AppSettings.getInstance().getAlbumSortType() || sortDescending != AppSettings.getInstance().isMainAlbumSortReverse() || sortType == 6) {
                    AppSettings.getInstance().setAlbumSortType(sortType);
                    AppSettings.getInstance().setMainAlbumSortReverse(sortDescending);
                    EventBus.getDefault().post(UpdateEvent.create());
                }
            } else if (sortType != AppSettings.getInstance().getOtherAlbumSortType() || sortDescending != AppSettings.getInstance().isOtherAlbumSortReverse() || sortType == 6) {
                AppSettings.getInstance().setOtherAlbumSortType(sortType);
                AppSettings.getInstance().setOtherAlbumSortReverse(sortDescending);
                EventBus.getDefault().post(UpdateEvent.create());
            }
            // OK always closes the dialog, whether or not anything was saved.
            dismiss();
        } else if (id == ResourceIds2.dialog_cancel) {
            dismiss();
        }
    }
}
