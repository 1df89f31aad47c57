/*
 * Builds and themes a page for ActivityAccredit with a main button and a second button. createView
 * inflates the layout and keeps its content container in rootView. It also gives the main button a
 * rounded background in the theme colour and routes each button's clicks to one of the two
 * runnables passed in. setup then sets rootView's background from the current theme and applies
 * status bar and window settings; since it reads rootView, it must run after createView.
 */
package app.gallery;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.dialog.ActivityAccreditView;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;
import theme.Theme;
import skin.ThemeBackgroundProvider;
import theme.ThemeManager;
import util.DensityUtils;
import util.DrawableUtils;
import app.util.StatusBarUtil;
import app.util.ViewUtil;

import com.prisario.file.dialog.ActivityAccredit;
import com.prisario.file.entity.OperationParam;

public class ActivityAccreditPage implements ActivityAccreditView {
    private View rootView;

    @Override public View createView(ActivityAccredit activityAccredit,
            Runnable runnable, Runnable runnable2) {

        LayoutInflater from = LayoutInflater.from(activityAccredit);
        View inflate = from.inflate(ResourceIdsLarge.activity_accredit, null);
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        rootView = inflate.findViewById(ResourceIds2.accredit_content);
        // The corner radius is 100 dp converted to pixels for this activity's density, so the
        // rounding keeps its physical size across screen densities.
        Drawable b = DrawableUtils.createRoundedDrawable(theme.getThemeColor(), -1275068417,
                DensityUtils.dpToPx(activityAccredit, 100.0f));
        View textView = (TextView) inflate.findViewById(ResourceIds2.accredit_button);
        textView.setBackground(b);
        // The first runnable is bound to the main button and the second one to the other button.
        textView.setOnClickListener(v -> runnable.run());
        inflate.findViewById(ResourceIds2.accredit_other_button).setOnClickListener(v -> runnable2.run());
        return inflate;
    }

    @Override public void setVisible(ActivityAccredit activityAccredit,
            boolean visible) {
    }

    @Override public void setup(ActivityAccredit activityAccredit,
            OperationParam operationParam) {
        StatusBarUtil.apply(activityAccredit);
        ThemeBackgroundProvider themeBackgroundProvider =
                (ThemeBackgroundProvider) ThemeManager.getInstance().getCurrentTheme();
        // ResourceIds here is the imported app.resources class, which hides the same-named
        // app.gallery.ResourceIds of this package. The cast expects the current theme to implement
        // ThemeBackgroundProvider; any other theme type throws ClassCastException.
        rootView.setBackgroundResource(
                themeBackgroundProvider.isLightTheme() ? ResourceIds.accredit_background_light : ResourceIds.accredit_background_dark);
        ViewUtil.prepareWindow(activityAccredit);
        ViewUtil.setSystemBars(activityAccredit, false, 0, true, 0);
    }
}
