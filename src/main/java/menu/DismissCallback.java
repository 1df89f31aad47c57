/*
 * Base for menu popups. A subclass supplies entries through getItems and may override getTitle.
 * show builds a new focusable PopupWindow below the anchor, with one text row per entry inside a
 * scroll view. A row click first closes the window through onDismiss, then passes the entry and
 * its row to the MenuClickListener. The optional dismiss runnable runs whenever the window closes,
 * whether by a row click, an outside touch or back.
 */
package menu;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup listing menu entries by their titles. Choosing one closes the popup and hands the
 * entry and its row to the listener.
 */
public abstract class DismissCallback implements DismissHandler {
    protected final Activity activity;
    protected final MenuClickListener listener;
    /**
     * Replaced on every show that has entries; it stays null until the first such show, and
     * isShowing treats null as not showing.
     */
    private PopupWindow popupWindow;
    private Runnable onDismissListener;

    public interface MenuClickListener {
        void onMenuItemClick(MenuItem2 item, View view);
    }

    protected DismissCallback(Activity activity, MenuClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * The entries, asked for each time the popup opens.
     */
    protected abstract List<MenuItem2> getItems();

    public void setOnDismissListener(Runnable onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public void show(View anchor) {
        // getItems may return null, so its entries are copied into a new list. With no entries
        // nothing opens, and the field keeps whatever window it held before.
        List<MenuItem2> items = new ArrayList<>();
        List<MenuItem2> supplied = getItems();
        if (supplied != null) {
            items.addAll(supplied);
        }
        if (items.isEmpty()) {
            return;
        }
        // Uses the platform popup-menu style for the window's look.
        popupWindow = new PopupWindow(activity, null, android.R.attr.popupMenuStyle);
        popupWindow.setContentView(createContentView(items));
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // The runnable is read when the window closes, so one set after show still applies.
        popupWindow.setOnDismissListener(() -> {
            if (onDismissListener != null) {
                onDismissListener.run();
            }
        });
        popupWindow.showAsDropDown(anchor);
    }

    public void showAt(View anchor) {
        show(anchor);
    }

    private View createContentView(List<MenuItem2> items) {
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(16);
        TypedValue background = new TypedValue();
        // Resolved once for all rows. A resourceId of 0 means the attribute gave no resource, and
        // the rows then get no background.
        activity.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, background, true);
        for (MenuItem2 item : items) {
            TextView row = new TextView(activity);
            row.setText(getTitle(item));
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setPadding(padding, dp(12), padding, dp(12));
            row.setMinWidth(dp(160));
            if (background.resourceId != 0) {
                row.setBackgroundResource(background.resourceId);
            }
            // Closing before the callback lets the listener open another popup or dialog with this
            // one already gone; the dismiss runnable fires as part of that close.
            row.setOnClickListener(v -> {
                onDismiss();
                if (listener != null) {
                    listener.onMenuItemClick(item, v);
                }
            });
            list.addView(row);
        }
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(list);
        return scroll;
    }

    /**
     * The text of an entry's row: the string its id names. A popup whose entries carry plain
     * numbers as ids gives their titles here.
     */
    protected CharSequence getTitle(MenuItem2 item) {
        // getText throws Resources.NotFoundException for an id that names no resource.
        return activity.getText(item.getTitleId());
    }

    private int dp(int value) {
        // Scales by the display density and truncates: 12 dp at density 2.625 is 31.5, which gives
        // 31.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }

    @Override
    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    @Override
    public boolean canDismiss() {
        // A popup can be dismissed only while its window is showing.
        return isShowing();
    }

    @Override
    public void onDismiss() {
        // On a popup that was never opened or is already closed, this does nothing.
        if (isShowing()) {
            popupWindow.dismiss();
        }
    }
}
