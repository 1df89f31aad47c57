/*
 * Bottom-aligned menu of four actions. Each tap calls the matching MenuCallback method and then
 * closes the dialog. The second and third entries are hidden on older API levels.
 */
package app.dialog;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.gallery.ui.BaseDialog;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;

import callback.MenuCallback;

public class MenuDialog extends BaseDialog implements View.OnClickListener {

    private final MenuCallback callback;

    public MenuDialog(Context context, MenuCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(hostContext).inflate(ResourceIdsLarge.dialogMenu, null);

        TextView tv1 = view.findViewById(ResourceIds2.menuFirstAction);
        tv1.setOnClickListener(this);

        TextView tv2 = view.findViewById(ResourceIds2.menuSecondAction);
        tv2.setOnClickListener(this);

        TextView tv3 = view.findViewById(ResourceIds2.menuThirdAction);
        tv3.setOnClickListener(this);

        // Below API level 24 (Android 7.0) the second and third actions are hidden. On those
        // versions callers only ever receive onFirstAction or onFourthAction.
        if (Build.VERSION.SDK_INT < 24) {
            tv2.setVisibility(View.GONE);
            tv3.setVisibility(View.GONE);
        }

        view.findViewById(ResourceIds2.menuFourthAction).setOnClickListener(this);
        return view;
    }

    @Override
    protected boolean isBottomAligned() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // With a null callback the click returns early and dismiss is never reached, so the menu
        // stays open.
        if (callback == null) return;
        if (v.getId() == ResourceIds2.menuFirstAction) {
            callback.onFirstAction();
        } else if (v.getId() == ResourceIds2.menuSecondAction) {
            callback.onSecondAction();
        } else if (v.getId() == ResourceIds2.menuThirdAction) {
            callback.onThirdAction();
        } else if (v.getId() == ResourceIds2.menuFourthAction) {
            callback.onFourthAction();
        }
        // Dismiss runs after the callback returns. Any exception thrown by dismiss is ignored.
        try {
            dismiss();
        } catch (Exception ignored) {
        }
    }
}
