/*
 * Builds and themes a two-button page for ActivityScopeAccredit. createView inflates the layout,
 * keeps the content container and title for later styling and routes each button's clicks to one
 * of the two runnables. setup needs those views, so it must follow createView. It picks the
 * content background and title colour from whether the current theme is light, then applies status
 * bar and window settings.
 */
package app.gallery;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.dialog.ScopeAccreditView;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;
import skin.ThemeBackgroundProvider;
import theme.ThemeManager;
import app.util.StatusBarUtil;
import app.util.ViewUtil;

import com.prisario.file.dialog.ActivityScopeAccredit;
import com.prisario.file.entity.OperationParam;

public class ScopeAccreditPage implements ScopeAccreditView {

    private View rootView;

    private TextView titleText;

    @Override public View createView(ActivityScopeAccredit activityScopeAccredit,
            Runnable runnable, Runnable runnable2) {
        LayoutInflater from = LayoutInflater.from(activityScopeAccredit);
        View inflate = from.inflate(ResourceIdsLarge.activity_scope_accredit, null);
        rootView = inflate.findViewById(ResourceIds2.scope_accredit_content);
        titleText = (TextView) inflate.findViewById(ResourceIds2.scope_accredit_title);
        View textView = (TextView) inflate.findViewById(ResourceIds2.scope_accredit_other_button);
        View textView2 = (TextView) inflate.findViewById(ResourceIds2.scope_accredit_button);
        // The other button runs runnable2 and the main button runs runnable, the same order
        // ActivityAccreditPage uses.
        textView.setOnClickListener(v -> runnable2.run());
        textView2.setOnClickListener(v -> runnable.run());
        return inflate;

    }

    @Override public void setVisible(ActivityScopeAccredit activityScopeAccredit,
            boolean visible) {
    }

    @Override public void setup(ActivityScopeAccredit activityScopeAccredit,
            OperationParam operationParam) {
        StatusBarUtil.apply(activityScopeAccredit);
        ThemeBackgroundProvider themeBackgroundProvider =
                (ThemeBackgroundProvider) ThemeManager.getInstance().getCurrentTheme();
        rootView.setBackgroundResource(
                themeBackgroundProvider.isLightTheme() ? ResourceIds.accredit_background_light : ResourceIds.accredit_background_dark);

        // Light themes get one fixed text colour and dark themes another; both are raw ARGB ints
        // rather than colour resources.
        titleText.setTextColor(
                themeBackgroundProvider.isLightTheme() ? Integer.MIN_VALUE : -1711276033);
        ViewUtil.prepareWindow(activityScopeAccredit);
        ViewUtil.setSystemBars(activityScopeAccredit, false, 0, true, 0);
    }
}
