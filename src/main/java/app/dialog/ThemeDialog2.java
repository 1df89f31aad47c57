/*
 * Lets the user choose the theme mode (0 automatic, 1 light, 2 dark) and applies it on confirm.
 * The constructor records the stored mode twice, as originalMode and as the editable selectedMode.
 * Row clicks change selectedMode, and updateSelection redraws the three check views. Confirm only
 * closes the dialog when the mode is unchanged; otherwise it saves the mode, reports its display
 * name to the listener and switches ThemeManager to the day or night theme of the current
 * background set.
 */
package app.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;

import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;

import com.prisario.gallery.module.theme.view.ColorImageView;

import app.gallery.ui.BaseDialog;

import theme.ThemeManager;
import skin.ThemeBackgroundProvider;
import app.theme.model.ThemeBackgroundSet;
import theme.ThemeNames;

import app.common.AppSettings;

public class ThemeDialog2 extends BaseDialog implements View.OnClickListener {

    private final OnThemeChangedListener listener;
    /**
     * 0 automatic, 1 light, 2 dark; any other stored value leaves every check cleared.
     */
    private int selectedMode;
    private int originalMode;
    private ColorImageView lightView;
    private ColorImageView darkView;
    private ColorImageView autoView;

    public ThemeDialog2(Context context, OnThemeChangedListener listener) {
        super(context);
        this.listener = listener;
        this.originalMode = app.common.AppSettings.getInstance().getThemeMode();
        this.selectedMode = this.originalMode;
    }

    private void updateSelection() {
        clearSelection();
        switch (selectedMode) {
            case 0:
                autoView.setSelected(true);
                break;
            case 1:
                lightView.setSelected(true);
                break;
            case 2:
                darkView.setSelected(true);
                break;
        }
    }

    private void clearSelection() {
        lightView.setSelected(false);
        darkView.setSelected(false);
        autoView.setSelected(false);
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(hostContext).inflate(ResourceIdsLarge.dialogThemeMode, null);
        view.findViewById(ResourceIds2.themeLightItem).setOnClickListener(this);
        view.findViewById(ResourceIds2.themeDarkItem).setOnClickListener(this);
        view.findViewById(ResourceIds2.themeAutoItem).setOnClickListener(this);
        view.findViewById(ResourceIds2.confirmButton).setOnClickListener(this);
        view.findViewById(ResourceIds2.cancelButton).setOnClickListener(this);
        lightView = (ColorImageView) view.findViewById(ResourceIds2.themeLightCheck);
        darkView = (ColorImageView) view.findViewById(ResourceIds2.themeDarkCheck);
        autoView = (ColorImageView) view.findViewById(ResourceIds2.themeAutoCheck);
        updateSelection();
        return view;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds2.themeLightItem) {
            selectedMode = 1;
            updateSelection();
        } else if (id == ResourceIds2.themeDarkItem) {
            selectedMode = 2;
            updateSelection();
        } else if (id == ResourceIds2.themeAutoItem) {
            selectedMode = 0;
            updateSelection();
        } else if (id == ResourceIds2.confirmButton) {
            // The comparison uses the value from construction, so picking the original mode again,
            // even after trying others, skips saving, notifying and switching.
            if (originalMode != selectedMode) {
                app.common.AppSettings.getInstance().setThemeMode(selectedMode);
                if (listener != null) {
                    // NAMES is indexed by mode value, so it needs entries for 0, 1 and 2 in
                    // that order.
                    listener.onThemeChanged(hostContext.getString(ThemeNames.NAMES[selectedMode]));
                }
                // The cast requires the current theme set to be a ThemeBackgroundSet that supplies
                // both a day and a night theme.
                final ThemeBackgroundSet backgroundSet =
                        (ThemeBackgroundSet) ThemeManager.getInstance().getThemeSet();
                ThemeBackgroundProvider background;
                if (selectedMode == 0) {
                    // Follow the system night mode
                    int uiMode = hostContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                    // The masked uiMode equals 32, Configuration.UI_MODE_NIGHT_YES, only in night
                    // mode; any other value, including undefined, picks the day theme.
                    background = (uiMode == 32) ? backgroundSet.getNightTheme() : backgroundSet.getDayTheme();
                } else if (selectedMode == 2) {
                    background = backgroundSet.getNightTheme();
                } else {
                    // Mode 1 and any unexpected value use the day theme.
                    background = backgroundSet.getDayTheme();
                }
                // The theme switches after the listener call, so the listener runs while the old
                // theme is still active.
                ThemeManager.getInstance().setTheme(background);
            }
            dismiss();
        } else if (id == ResourceIds2.cancelButton) {
            dismiss();
        }
    }

    public interface OnThemeChangedListener {
        void onThemeChanged(String modeName);
    }
}
