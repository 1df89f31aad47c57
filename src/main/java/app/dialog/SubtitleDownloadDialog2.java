/*
 * A full-screen dialog for searching subtitles for one media entity. It shows a source link, the
 * selected languages and an editable file name, and it starts a download. newInstance stores the
 * entity in an activity-scoped SubtitleViewModel that onCreateView reads back, so newInstance must
 * run first. A single onClick serves the buttons and both link spans, dispatching by view id, and
 * the language span opens a picker whose result goes back into updateLanguages. A dismiss listener
 * resumes playback in VideoPlayActivity unless a download was started.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.WindowCompat;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.resources.R;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsLarge;

import skin.ThemeBackgroundProvider;
import theme.ThemeManager;

import player.PlaybackController;

import app.text.LinkSpan;

import app.util.EditTextUtils;
import util.Logger;
import util.ToastUtil;
import app.util.ViewUtil;

import app.web.ExternalLinkUtil;

import subtitle.SubtitleDownloader;
import subtitle.SubtitleLanguages;

import com.prisario.base.activity.BActivity;
import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;
import com.lb.country.Language;

import java.io.File;
import java.util.List;

public class SubtitleDownloadDialog2<T extends BActivity> extends BaseDialogFragment<T> implements View.OnClickListener {

    private EditText fileNameInput;
    private TextView linkView;
    private TextView languageView;
    /**
     * The languages currently shown. Each updateLanguages call replaces them, and they are passed
     * into the SubtitleRequest on download.
     */
    private List languages;
    private ImageEntity entity;
    /**
     * Cleared only when a download starts, so that the dismiss listener does not resume playback
     * in that case.
     */
    private boolean restorePlayback = true;

    /**
     * Builds "label: name1,name2" and makes only the part after the prefix a clickable
     * accent-colored span. For example, with languages A and B the span runs from the end of the
     * prefix to the end of "A,B". An empty list makes start equal the end, which gives an empty
     * span.
     */
    private void updateLanguages(List languages) {
        StringBuilder builder = new StringBuilder(activity.getResources().getString(ResourceIds3.subtitle_language) + ": ");
        int start = builder.length();
        this.languages = languages;
        for (int i = 0; i < this.languages.size(); i++) {
            builder.append(((Language) this.languages.get(i)).getName());
            // A comma goes only between names, never after the last one.
            if (i != this.languages.size() - 1) {
                builder.append(",");
            }
        }
        SpannableStringBuilder spannable = new SpannableStringBuilder(builder.toString());
        LinkSpan span = new LinkSpan(ThemeManager.getInstance().getTheme().getAccentColor());
        span.setOnClickListener(this);
        spannable.setSpan(span, start, builder.length(), 34);
        languageView.setText(spannable);
    }

    /**
     * The returned fragment has no arguments, so the entity reaches it only through the view model
     * in the activity's store.
     */
    public static SubtitleDownloadDialog2 newInstance(BActivity activity, ImageEntity entity) {
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        ViewModelProvider provider = new ViewModelProvider(activity.getViewModelStore(), factory);
        ((SubtitleViewModel) provider.get(SubtitleViewModel.class)).setEntity(entity);
        return new SubtitleDownloadDialog2();
    }

    /**
     * Formats the site name into the source string and turns exactly that substring into a
     * clickable link in the accent color.
     */
    private CharSequence buildLinkText() {
        String text = activity.getResources().getString(ResourceIds3.subtitle_source, new Object[]{"www.opensubtitles.org"});
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        LinkSpan span = new LinkSpan(ThemeManager.getInstance().getTheme().getAccentColor());
        span.setOnClickListener(this);
        int start = text.indexOf("www.opensubtitles.org");
        // If the formatted string does not contain the site name, the span falls back to starting
        // at index 0.
        if (start < 0) {
            start = 0;
        }
        // 21 is the length of the site name
        builder.setSpan(span, start, start + 21, 34);
        return builder;
    }

    protected final int getWidthOverride(Configuration configuration) {
        // Both overrides return -1, the same value onStart passes to setLayout for width and
        // height.
        return -1;
    }

    protected final int getHeightOverride(Configuration configuration) {
        return -1;
    }

    public boolean isLightNavigationBar() {
        return true;
    }

    protected boolean shouldStyleSystemBars() {
        return true;
    }

    public void update() {
        super.update();
    }

    protected void applyWindowFlags(WindowManager.LayoutParams params) {
        // The display cutout mode field exists only from API 28 on, so it is set only on those
        // versions, before the base flags are applied.
        if (Build.VERSION.SDK_INT >= 28) {
            params.layoutInDisplayCutoutMode = 1;
        }
        super.applyWindowFlags(params);
    }

    protected void configureWindow(Dialog dialog, Window window) {
        if (shouldStyleSystemBars()) {
            // Bar colors and the light flags come from overridable getters, and this class forces
            // a light navigation bar.
            ViewUtil.applySystemBars(window, getStatusBarColor(), getNavigationBarColor(), isLightStatusBar(), isLightNavigationBar(), getWindowBackgroundColor());
        }
        if (isFullscreen()) {
            // Hide the navigation bar and keep the window from taking focus
            window.getDecorView().setSystemUiVisibility(4098);
            window.setFlags(8, 8);
        }
    }

    public void openExternal(Activity activity, String url) {
        ExternalLinkUtil.open(activity, url);
    }

    /**
     * Clicks from the two buttons and from the link spans arrive here. The spans in languageView
     * and linkView are matched by the ids those views were found with.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds2.subtitle_download) {
            String fileName = EditTextUtils.getText(this.fileNameInput, true);
            // An empty file name shows a toast and keeps the dialog open.
            if (TextUtils.isEmpty(fileName)) {
                ToastUtil.show(this.activity, ResourceIds3.subtitle_name_empty);
                return;
            }
            SubtitleRequest request = new SubtitleRequest().setEntity(this.entity).setLanguages(this.languages).setFileName(fileName).setUserAgent("YOUR_USER_AGENT");
            // The progress dialog is shown before the download call, so it is already on screen
            // when the download begins.
            SubtitleDownloadDialog downloadDialog = new SubtitleDownloadDialog(activity, request, null);
            downloadDialog.show();
            SubtitleDownloader.download(activity, request, downloadDialog);
            ToastUtil.show(this.activity, ResourceIds3.subtitle_downloading);
            // Set before dismiss, so the dismiss listener sees it and leaves playback paused.
            this.restorePlayback = false;
            dismiss();
        } else if (id == ResourceIds2.subtitle_cancel) {
            dismiss();
        } else if (id == ResourceIds2.subtitle_language) {
            SubtitleDownloadDialog2 dialog = this;
            // The picker's result list goes straight to updateLanguages, which stores it and
            // rebuilds the span text.
            DialogHelper.showCustomDialog(this.activity, list -> dialog.updateLanguages(list));
        } else if (id == ResourceIds2.subtitle_link) {
            this.linkView.setText(this.linkView.getText());
            Uri uri = Uri.parse("https://www.opensubtitles.org");
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            intent.putExtra("com.android.browser.application_id", this.activity.getPackageName());
            try {
                // A failure to start the activity is caught and only logged, and only when debug
                // logging is on.
                this.activity.startActivity(intent);
            } catch (Exception e) {
                if (Logger.debug) {
                    Logger.log("Exception", e.toString());
                }
            }
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        ViewModelProvider provider = new ViewModelProvider(activity.getViewModelStore(), factory);
        // Reads the entity that newInstance stored. Without that call it is null, and getPath
        // below fails.
        entity = ((SubtitleViewModel) provider.get(SubtitleViewModel.class)).getEntity();
        View view = LayoutInflater.from(this.activity).inflate(ResourceIdsLarge.dialog_subtitle_search, null);
        linkView = view.findViewById(ResourceIds2.subtitle_link);
        linkView.setMovementMethod(LinkMovementMethod.getInstance());
        linkView.setText(buildLinkText());
        view.findViewById(ResourceIds2.subtitle_content).setBackground(((ThemeBackgroundProvider) ThemeManager.getInstance().getTheme()).getDialogBackground());
        languageView = view.findViewById(ResourceIds2.subtitle_language);
        languageView.setMovementMethod(LinkMovementMethod.getInstance());
        fileNameInput = view.findViewById(ResourceIds2.subtitle_name);
        // The file name is limited to 80 characters and prefilled with the last segment of the
        // entity's path.
        EditTextUtils.setMaxLength(fileNameInput, 80);
        fileNameInput.setText(new File(this.entity.getPath()).getName());
        if (ThemeManager.getInstance().getTheme().isDarkTheme()) {
            fileNameInput.setHighlightColor(fileNameInput.getResources().getColor(R.color.highlight_dark));
        } else {
            fileNameInput.setHighlightColor(fileNameInput.getResources().getColor(R.color.highlight_light));
        }
        view.findViewById(ResourceIds2.subtitle_cancel).setOnClickListener(this);
        view.findViewById(ResourceIds2.subtitle_download).setOnClickListener(this);
        // The initial languages come from SubtitleLanguages.getSelected().
        updateLanguages(SubtitleLanguages.getSelected());
        SubtitleDownloadDialog2 dialog = this;
        // Any dismissal other than one after a download resumes playback, but only if the host is
        // a VideoPlayActivity that was playing before.
        addOnDismissListener(di -> {
            if (restorePlayback) {
                BActivity act = dialog.activity;
                if (act instanceof VideoPlayActivity) {
                    if (((VideoPlayActivity) act).wasPlaying()) {
                        PlaybackController.getInstance().play();
                    }
                }
            }
        });
        return view;
    }

    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            window.setLayout(-1, -1);
            window.setGravity(17);
            // Lets the content lay out behind the system bars, matching the full-size window
            // layout set just above.
            WindowCompat.setDecorFitsSystemWindows(window, false);
        }
    }

    protected Drawable createBackground() {
        return new ColorDrawable(getWindowBackgroundColor());
    }

    /**
     * Carries the entity from newInstance to onCreateView through the activity's ViewModelStore.
     */
    public static class SubtitleViewModel extends ViewModel {
        private ImageEntity entity;

        public ImageEntity getEntity() {
            return entity;
        }

        public void setEntity(ImageEntity entity) {
            this.entity = entity;
        }
    }
}
