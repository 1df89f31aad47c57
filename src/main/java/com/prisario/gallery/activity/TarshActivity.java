/*
 * Shows the media items held in the trash as a grid, and lets the user restore them, delete them
 * for good, or empty the trash. The activity is its own Runnable: onCreate and each
 * DataChangeEvent or MediaChangeEvent hand it to BackgroundExecutor, run reads
 * MediaDataManager.getTrashList off the main thread, and the list goes back to the UI thread
 * through TrashLoadedRunnable. Selection state lives in the adapter's selector, which reports back
 * through the SelectionListener methods to flip the title bar and update the count. The activity
 * registers with EventBus in onCreate and unregisters in onDestroy, so events reach it only while
 * it exists.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.prisario.gallery.adapter.MediaAdapter;
import com.prisario.gallery.base.BaseActivity;
import event.ConfigChangeEvent;
import event.DataChangeEvent;
import org.greenrobot.eventbus.EventBus;
import event.MediaChangeEvent;
import com.prisario.gallery.module.MediaDataManager;
import com.prisario.gallery.module.SelectionListener;
import com.prisario.gallery.popup.PopupMenuHelper;
import com.prisario.gallery.util.ColumnUtil;
import com.prisario.gallery.util.MediaOperationUtil;
import com.prisario.gallery.util.PreferenceUtil;
import executor.BackgroundExecutor;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import gallery.grid.decoration.GridSpacingDecoration;
import com.prisario.gallery.view.recyclerview.MediaItemTouchHelper;
import com.lb.library.AndroidUtil;
import util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import app.resources.R;

public class TarshActivity extends BaseActivity implements View.OnClickListener, SelectionListener, Runnable {
    private ImageView backButton;
    ImageView functionButton;
    private TextView selectCountText;
    private ViewFlipper titleSwitcher;

    private ImageView selectAll2;
    private TextView selectShareText2;
    private TextView selectDeleteText2;

    GalleryRecyclerView recyclerView;
    MediaAdapter adapter;
    View emptyView;
    GridLayoutManager layoutManager;
    /**
     * Set to true in onCreate and cleared only through clearFirstLoad; while it is true,
     * onTrashLoaded defers to FirstLoadRunnable.
     */
    boolean firstLoad;
    TextView restoreText;

    /**
     * Rebuilt on each tap of the function button; the popup item cases dismiss it, and they can
     * only be clicked once this popup has been shown.
     */
    private PopupMenuHelper functionPopup;

    // Hands the loaded trash items to the adapter; on the first load the list is shown through a posted task.
    static void onTrashLoaded(TarshActivity activity, List list) {
        activity.adapter.setData(list);
        if (activity.firstLoad) {
            activity.recyclerView.post(new FirstLoadRunnable(activity));
            return;
        }
        activity.recyclerView.setEmptyView(activity.emptyView);
    }

    /**
     * Always returns false, after marking the first load as done.
     */
    static boolean clearFirstLoad(TarshActivity activity) {
        activity.firstLoad = false;
        return false;
    }

    @Override
    public final void onSelectedCountChanged(int selectedCount) {
        // Shows the formatted count, then keeps the select-all icon in sync. When nothing is
        // selectable, 0 equals 0 and the icon shows as selected.
        selectCountText.setText(getString(R.string.selected_count, selectedCount));
        boolean selected = selectedCount == adapter.getSelectableCount();
        selectAll2.setSelected(selected);
    }

    @Override
    public final void onSelectionModeChanged(boolean selectionMode) {
        // The switcher steps forward on entering selection mode and back on leaving it, so its
        // order of children matters.
        if (selectionMode) {
            titleSwitcher.showNext();
        } else {
            titleSwitcher.showPrevious();
        }
        // The selection is empty on both entering and leaving the mode, so the count and the
        // select-all state are reset.
        selectCountText.setText("0");
        selectAll2.setSelected(false);
    }

    @Override
    public final void refreshData() {
        adapter.refreshItems();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves selection mode; only a second press closes the activity.
        if (adapter.getSelector().isSelectMode()) {
            adapter.exitSelectMode();
        } else {
            AndroidUtil.end(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: {
                AndroidUtil.end(this);
                break;
            }
            case R.id.image_main_iv_function_pup: {
                ImageView imageView = functionButton;
                // A new helper and layout are inflated on every tap, and both popup entries route
                // their clicks back to onClick.
                functionPopup = new PopupMenuHelper(this);
                View contentView = LayoutInflater.from(this).inflate(R.layout.popup_tarsh, null);
                contentView.findViewById(R.id.popup_tarsh_edit).setOnClickListener(this);
                contentView.findViewById(R.id.popup_tarsh_empty).setOnClickListener(this);
                functionPopup.show(imageView, contentView);
                break;
            }

            case R.id.image_main_tv_restore: {
                List items = adapter.getItems();
                // With an empty trash, tapping restore does nothing; the popup edit entry shows a
                // toast in the same case.
                if (items.size() == 0) {
                    return;
                }
                adapter.enterSelectMode();
                break;
            }

            case R.id.popup_tarsh_edit: {
                functionPopup.dismiss();
                List items = adapter.getItems();
                if (items.size() == 0) {
                    ToastUtil.show(this, R.string.not_play_edit);
                } else {
                    adapter.enterSelectMode();
                }
                break;
            }

            case R.id.popup_tarsh_empty: {
                functionPopup.dismiss();
                List items = adapter.getItems();
                // Passes the adapter's whole item list, so every trashed item is deleted.
                if (items.isEmpty()) {
                    return;
                }
                MediaOperationUtil.delete(this, items, new EmptyTrashCallback(this));
                break;
            }

            case R.id.select_all: {
                // The view's current selected state, kept in sync by onSelectedCountChanged,
                // decides whether this selects all or clears all.
                adapter.selectAll(!v.isSelected());
                break;
            }
            case R.id.select_delete: {
                // Copies the selection into a new list before the operation runs, so later
                // selection changes do not alter the list being deleted.
                List items = new ArrayList<>(adapter.getSelector().getSelectedItems());
                if (items.isEmpty()) {
                    ToastUtil.show(this, R.string.selected_picture);
                    return;
                }
                MediaOperationUtil.delete(this, items, new DeleteSelectedCallback(this));
                break;
            }
            case R.id.select_share: {
                List items = new ArrayList<>(adapter.getSelector().getSelectedItems());
                if (items.isEmpty()) {
                    ToastUtil.show(this, R.string.selected_picture);
                    return;
                }
                // The share button was relabelled in onCreate; here it restores the selected items
                // instead of sharing them.
                MediaOperationUtil.restore(TarshActivity.this, items, new RestoreSelectedCallback(this));
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConfigChange(ConfigChangeEvent event) {
        // getInstance is called before the static column getter, in the same order as in onCreate.
        PreferenceUtil.getInstance();
        layoutManager.setSpanCount(ColumnUtil.getSpanCount(this, PreferenceUtil.getColumnSetting()));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation and other configuration changes are rebroadcast as an event, so onConfigChange
        // recomputes the span count.
        EventBus.getDefault().post(ConfigChangeEvent.create());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tarsh);
        EventBus.getDefault().register(this);

        firstLoad = true;
        titleSwitcher = (ViewFlipper) findViewById(R.id.title_switcher);
        backButton = (ImageView) findViewById(R.id.back);
        functionButton = (ImageView) findViewById(R.id.image_main_iv_function_pup);

        selectAll2 = (ImageView) findViewById(R.id.select_all);
        selectCountText = (TextView) findViewById(R.id.select_count);
        selectDeleteText2 = (TextView) findViewById(R.id.select_delete);
        selectShareText2 = (TextView) findViewById(R.id.select_share);
        // In the trash the share button serves as the restore action
        selectShareText2.setText(R.string.main_restore);

        restoreText = (TextView) findViewById(R.id.image_main_tv_restore);

        // The general selection menu is hidden on this screen; only delete and restore are
        // offered.
        findViewById(R.id.select_menu).setVisibility(View.GONE);

        recyclerView = (GalleryRecyclerView) findViewById(R.id.recyclerview);
        // The 2 is passed straight to GridSpacingDecoration; its meaning is defined there.
        recyclerView.addItemDecoration(new GridSpacingDecoration(2));

        // The list starts hidden, while the first load is handled through FirstLoadRunnable.
        recyclerView.setVisibility(View.GONE);

        emptyView = findViewById(R.id.empty_view);
        TextView emptyMessage = (TextView) emptyView.findViewById(R.id.empty_message);
        TextView emptyInfoMessage = (TextView) emptyView.findViewById(R.id.empty_message_info);

        emptyMessage.setText(getString(R.string.image_no_items));
        emptyInfoMessage.setText(getString(R.string.delete_no_item_info));

        Drawable drawable = getResources().getDrawable(R.drawable.trash_none);
        // setCompoundDrawables draws nothing sensible without bounds, so they are set to the
        // drawable's minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        emptyMessage.setCompoundDrawables(null, drawable, null, null);
        PreferenceUtil.getInstance();
        int columnCount = ColumnUtil.getSpanCount(this, PreferenceUtil.getColumnSetting());
        layoutManager = new GridLayoutManager(this, columnCount);
        recyclerView.setLayoutManager(layoutManager);
        // TrashSpanSizeLookup receives the activity and decides how many columns each position
        // spans.
        layoutManager.setSpanSizeLookup(new TrashSpanSizeLookup(this));
        // The adapter is created only once. Its selector reports to this activity, which drives
        // the title bar and the count.
        if (adapter == null) {
            adapter = new MediaAdapter(this);
            recyclerView.setAdapter(adapter);
            adapter.getSelector().setSelectionListener(this);
        }
        recyclerView.addOnItemTouchListener(new MediaItemTouchHelper(this, adapter));
        // Starts the first background load, which calls run below.
        BackgroundExecutor.getExecutor().execute(this);
        backButton.setOnClickListener(this);
        functionButton.setOnClickListener(this);
        selectAll2.setOnClickListener(this);
        selectDeleteText2.setOnClickListener(this);
        selectShareText2.setOnClickListener(this);
        restoreText.setOnClickListener(this);

        // Applies the theme once all views have been looked up.
        applyTheme();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataChangeEvent event) {
        // Any data change reloads the whole trash list in the background.
        BackgroundExecutor.getExecutor().execute(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(MediaChangeEvent event) {
        BackgroundExecutor.getExecutor().execute(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void run() {
        MediaDataManager.getInstance();
        // Runs on the executor thread. The list is handed to runOnUiThread, because the adapter
        // and views may only be touched on the main thread.
        List trashs = MediaDataManager.getTrashList();
        runOnUiThread(new TrashLoadedRunnable(this, trashs));
    }

    /**
     * Launches this screen from any Context; no extras are passed.
     */
    public static void start(Context activity) {
        activity.startActivity(new Intent(activity, TarshActivity.class));
    }

}
