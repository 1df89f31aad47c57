package app.gallery;

import app.common.AppSettings;
import app.common.GalleryConfig;
import org.greenrobot.eventbus.EventBus;
import event.ColumnsChangeEvent;
import event.GridColumnsChangeEvent;

public class GridSettings {


    private int columnCount;
    private int mode;
    /**
     * Lazily created without a lock, so getInstance assumes calls from one thread.
     */
    private static GridSettings instance;


    /**
     * In DATE_VIEW_EVERY_DAY mode the column count uses the month setting, otherwise the general one; reload
     * and setColumnCount branch the same way so reads and writes hit the same key.
     */
    private GridSettings() {
        if (GalleryConfig.dateViewType == GalleryConfig.DATE_VIEW_EVERY_DAY) {
            this.columnCount = AppSettings.getInstance().getMonthImageColumn();
        } else {
            this.columnCount = AppSettings.getInstance().getColumnsSize();
        }
        this.mode = AppSettings.getInstance().getAlbumViewSize();
    }

    public static GridSettings getInstance() {
        if (null == instance) {
            instance = new GridSettings();
        }
        return instance;
    }

    /**
     * Modes 0 and 1 both read as 3; other values pass through, so getMode and getValidMode can
     * differ.
     */
    public int getValidMode() {
        int n = this.mode;
        if (n == 0) {
            return 3;
        }
        if (n == 1) {
            return 3;
        }
        return n;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Rereads only the column count, for example after dateViewType changes; mode stays as it was.
     */
    public void reload() {
        if (GalleryConfig.dateViewType == GalleryConfig.DATE_VIEW_EVERY_DAY) {
            this.columnCount = AppSettings.getInstance().getMonthImageColumn();
        } else {
            this.columnCount = AppSettings.getInstance().getColumnsSize();
        }
        EventBus.getDefault().post(new ColumnsChangeEvent());
    }

    /**
     * Saved before posting, so listeners that read AppSettings see the new value.
     */
    public void setMode(int n) {
        this.mode = n;
        AppSettings.getInstance().setAlbumViewSize(n);
        EventBus.getDefault().post(new GridColumnsChangeEvent());
    }

    public void setColumnCount(int n) {
        this.columnCount = n;
        if (GalleryConfig.dateViewType == GalleryConfig.DATE_VIEW_EVERY_DAY) {
            AppSettings.getInstance().setMonthImageColumn(n);
        } else {
            AppSettings.getInstance().setColumnsSize(n);
        }
        EventBus.getDefault().post(new ColumnsChangeEvent());
    }
}
