/*
 * Lets the user choose a sort type, a sort direction and whether an album keeps its own sort
 * settings, then saves the choice on confirm. createContentView takes the starting values from
 * AppSettings, or from the GroupEntity for an album with its own sort type. It also hides the rows
 * that do not apply and caches the check views. onClick edits sortType, sortDesc and grouped, and
 * updateSelection redraws the checks from them. On confirm, mode 0 stores only the privacy sort
 * type; other modes store either per-album settings on a background executor or the global
 * settings, posting PrivacySortChangeEvent when something changed.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;

import com.prisario.gallery.entity.GroupEntity;

import app.gallery.ui.BaseDialog;

import org.greenrobot.eventbus.EventBus;
import event.PrivacySortChangeEvent;

import app.common.AppSettings;

import executor.BackgroundExecutor;
import store.AlbumOrderStore;
import theme.ThemeManager;

public class ImageSortDialog2 extends BaseDialog implements View.OnClickListener {

    /**
     * The confirm branch tests mode against this constant, while createContentView tests the
     * literal 0; both mean the same mode.
     */
    private static final int MODE_LOCKED_FOLDER = 0;

    private final int mode;

    /**
     * Null when the two-argument constructor was used; the per-album row is then hidden, so
     * grouped stays false.
     */
    private GroupEntity group;
    /**
     * Sort type code from 1 to 6, in the order name, date, size, type, rating, extra, as used by
     * updateSelection and onClick; any other value shows no type check.
     */
    private int sortType;
    private boolean sortDesc;
    /**
     * True when confirm should store the choice on group rather than in the global settings.
     */
    private boolean grouped;
    private ImageView sortNameView;
    private ImageView sortDateView;
    private ImageView sortSizeView;
    private ImageView sortTypeView;
    private ImageView sortRatingView;
    private ImageView sortExtraView;
    private ImageView ascView;
    private ImageView descView;
    private ImageView groupToggleView;

    public ImageSortDialog2(Context context, int mode) {
        super(context);
        this.mode = mode;
    }

    public ImageSortDialog2(Context context, GroupEntity group, int mode) {
        this(context, mode);
        this.group = group;
    }

    /**
     * All six type checks are cleared before one is set, so exactly one is lit for codes 1 to 6
     * and none otherwise; the direction and per-album checks mirror their fields directly.
     */
    private void updateSelection() {
        sortNameView.setSelected(false);
        sortDateView.setSelected(false);
        sortSizeView.setSelected(false);
        sortTypeView.setSelected(false);
        sortRatingView.setSelected(false);
        sortExtraView.setSelected(false);
        ascView.setSelected(!sortDesc);
        descView.setSelected(sortDesc);
        groupToggleView.setSelected(grouped);

        switch (sortType) {
            case 1:
                sortNameView.setSelected(true);
                break;
            case 2:
                sortDateView.setSelected(true);
                break;
            case 3:
                sortSizeView.setSelected(true);
                break;
            case 4:
                sortTypeView.setSelected(true);
                break;
            case 5:
                sortRatingView.setSelected(true);
                break;
            case 6:
                sortExtraView.setSelected(true);
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean isCompactLayout() {
        return true;
    }

    @Override
    protected Drawable createBackground() {
        return UiUtils.createDialogBackground(
            ThemeManager.getInstance().getTheme().getDialogBackgroundColor());
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(hostContext).inflate(ResourceIdsLarge.dialogImageSort, null);
        if (mode == 0) {
            // This mode only offers the first two sort types and no order or per-album options
            sortType = app.common.AppSettings.getInstance().getPrivacySortType();
            // sortDesc and grouped stay false in this mode, and the confirm branch for it never
            // reads them.
            view.findViewById(ResourceIds2.sortSizeItem).setVisibility(View.GONE);
            view.findViewById(ResourceIds2.sortTypeItem).setVisibility(View.GONE);
            view.findViewById(ResourceIds2.sortRatingItem).setVisibility(View.GONE);
            view.findViewById(ResourceIds2.sortExtraItem).setVisibility(View.GONE);
            view.findViewById(ResourceIds2.sortOrderTitle).setVisibility(View.GONE);
            view.findViewById(ResourceIds2.sortAscItem).setVisibility(View.GONE);
            view.findViewById(ResourceIds2.sortDescItem).setVisibility(View.GONE);
            view.findViewById(ResourceIds2.groupSortDivider).setVisibility(View.GONE);
            view.findViewById(ResourceIds2.groupSortItem).setVisibility(View.GONE);
        } else {
            if (group == null) {
                view.findViewById(ResourceIds2.groupSortDivider).setVisibility(View.GONE);
                view.findViewById(ResourceIds2.groupSortItem).setVisibility(View.GONE);
            }
            // A group whose image sort type is 0 or below has no settings of its own, so it starts
            // from the global values with grouped false. E.g. an album with type 3 and desc true
            // starts grouped, with size selected and descending order.
            if (group == null || group.getImageSortType() <= 0) {
                sortType = app.common.AppSettings.getInstance().getPrivateGridSortType();
                sortDesc = app.common.AppSettings.getInstance().isPrivacyGridSortReverse();
            } else {
                grouped = true;
                sortType = group.getImageSortType();
                sortDesc = group.isImageSortDesc();
            }
        }

        view.findViewById(ResourceIds2.sortNameItem).setOnClickListener(this);
        view.findViewById(ResourceIds2.sortDateItem).setOnClickListener(this);
        view.findViewById(ResourceIds2.sortSizeItem).setOnClickListener(this);
        view.findViewById(ResourceIds2.sortTypeItem).setOnClickListener(this);
        view.findViewById(ResourceIds2.sortRatingItem).setOnClickListener(this);
        view.findViewById(ResourceIds2.sortExtraItem).setOnClickListener(this);
        view.findViewById(ResourceIds2.sortAscItem).setOnClickListener(this);
        view.findViewById(ResourceIds2.sortDescItem).setOnClickListener(this);
        view.findViewById(ResourceIds2.groupSortItem).setOnClickListener(this);
        view.findViewById(ResourceIds2.confirmButton).setOnClickListener(this);
        view.findViewById(ResourceIds2.cancelButton).setOnClickListener(this);

        sortNameView = (ImageView) view.findViewById(ResourceIds2.sortNameCheck);
        sortDateView = (ImageView) view.findViewById(ResourceIds2.sortDateCheck);
        sortSizeView = (ImageView) view.findViewById(ResourceIds2.sortSizeCheck);
        sortTypeView = (ImageView) view.findViewById(ResourceIds2.sortTypeCheck);
        sortRatingView = (ImageView) view.findViewById(ResourceIds2.sortRatingCheck);
        sortExtraView = (ImageView) view.findViewById(ResourceIds2.sortExtraCheck);
        ascView = (ImageView) view.findViewById(ResourceIds2.sortAscCheck);
        descView = (ImageView) view.findViewById(ResourceIds2.sortDescCheck);
        groupToggleView = (ImageView) view.findViewById(ResourceIds2.groupSortCheck);
        updateSelection();
        return view;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds2.sortNameItem) {
            sortType = 1;
            updateSelection();
        } else if (id == ResourceIds2.sortDateItem) {
            sortType = 2;
            updateSelection();
        } else if (id == ResourceIds2.sortSizeItem) {
            sortType = 3;
            updateSelection();
        } else if (id == ResourceIds2.sortTypeItem) {
            sortType = 4;
            updateSelection();
        } else if (id == ResourceIds2.sortRatingItem) {
            sortType = 5;
            updateSelection();
        } else if (id == ResourceIds2.sortExtraItem) {
            sortType = 6;
            updateSelection();
        } else if (id == ResourceIds2.sortAscItem) {
            sortDesc = false;
            updateSelection();
        } else if (id == ResourceIds2.sortDescItem) {
            sortDesc = true;
            updateSelection();
        } else if (id == ResourceIds2.groupSortItem) {
            // Toggling changes only where the choice is stored; the selected type and direction
            // stay as they are.
            grouped = !grouped;
            updateSelection();
        } else if (id == ResourceIds2.confirmButton) {
            if (mode == MODE_LOCKED_FOLDER) {
                // The event is posted only when the stored type actually changes.
                if (app.common.AppSettings.getInstance().getPrivacySortType() != sortType) {
                    app.common.AppSettings.getInstance().setPrivacySortType(sortType);
                    EventBus.getDefault().post(PrivacySortChangeEvent.create());
                }
            } else {
                boolean changed = false;
                if (grouped) {
                    // Sort settings stored on this album only
                    if (sortType != group.getImageSortType() || sortDesc != group.isImageSortDesc()) {
                        group.setImageSortType(sortType);
                        group.setImageSortDesc(sortDesc);
                        // The in-memory group is updated on this thread before the background task
                        // writes it to the store and posts the event. group is non-null here:
                        // grouped becomes true only for an album with its own type, or through the
                        // per-album row, which is hidden when group is null.
                        BackgroundExecutor.getExecutor().execute(() -> {
                            AlbumOrderStore.getInstance().updateGroup(group);
                            EventBus.getDefault().post(PrivacySortChangeEvent.create());
                        });
                    }
                } else {
                    // Drop the album's own sort settings and fall back to the global ones
                    if (group != null && group.getImageSortType() > 0) {
                        // Resetting to type 0 and ascending is how createContentView later
                        // recognises an album without its own settings. changed is set as well, so
                        // the event is also posted on this thread at the end.
                        group.setImageSortType(0);
                        group.setImageSortDesc(false);
                        BackgroundExecutor.getExecutor().execute(() -> {
                            AlbumOrderStore.getInstance().updateGroup(group);
                            EventBus.getDefault().post(PrivacySortChangeEvent.create());
                        });
                        changed = true;
                    }
                    // The stored direction can only be toggled, not set, so the two flags are
                    // compared as 0/1 first; e.g. stored reverse true and sortDesc false give 1
                    // versus 0, which means one toggle.
                    int currentReverse = app.common.AppSettings.getInstance().isPrivacyGridSortReverse() ? 1 : 0;
                    int newReverse = sortDesc ? 1 : 0;
                    if (currentReverse != newReverse) {
                        app.common.AppSettings.getInstance().togglePrivacyGridSortReverse();
                        changed = true;
                    }
                    if (app.common.AppSettings.getInstance().getPrivateGridSortType() != sortType) {
                        app.common.AppSettings.getInstance().setPrivateGridSortType(sortType);
                        changed = true;
                    }
                    // One event covers any combination of global changes; nothing is posted when
                    // every setting already matches.
                    if (changed) {
                        EventBus.getDefault().post(PrivacySortChangeEvent.create());
                    }
                }
            }
            // Confirm closes the dialog whether or not anything was saved.
            dismiss();
        } else if (id == ResourceIds2.cancelButton) {
            dismiss();
        }
    }
}
