/*
 * A feedback form: the user picks a type, writes a message and attaches images, then sends it
 * through FeedbackHelper. The helper holds the message and image list and runs the pick and send
 * steps. Pick and send results come back through onActivityResult. A pick reaches pickerCallback,
 * which appends the Uri and refreshes the horizontal image strip; a finished send queues
 * FeedbackDialogTask. The submit button stays disabled until the text watcher counts at least five
 * non-whitespace characters, and onThemeChanged recolors the header, footer, root and status bar.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.adapter.ImageGridAdapter3;

import info.AppInfo;

import feedback.FeedbackHelper;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsLarge;

import com.google.android.flexbox.FlexboxLayout;
import com.prisario.gallery.base.BaseActivity;

import theme.Theme;
import theme.ThemeManager;
import theme.ThemeListener;

import skin.ThemeBackgroundProvider;

import support.FeedbackTypeSelector;

import utils.Callbacks;
import util.DensityUtils;
import util.DrawableUtils;
import app.util.EditTextUtils;
import util.Logger;
import app.util.ViewUtil;

public class ActivityFeedback extends BaseActivity implements ThemeListener {

    private ImageGridAdapter3 imageAdapter;

    /**
     * Handed to handlePickResult. After each change the adapter gets the whole list again, and the
     * strip scrolls to its last item so the new image is visible.
     */
    private final Callbacks.Callback pickerCallback = new Callbacks.Callback() {
        @Override
        public void onResult(Object object) {
            addImage((Uri) object);
        }

        public void addImage(Uri uri) {
            feedbackHelper.getImages().add(uri);
            imageAdapter.setUris(feedbackHelper.getImages());
            imageList.scrollToPosition(imageAdapter.getItemCount() - 1);
        }
    };
    private EditText contentEdit;

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Whitespace is not counted: "a b c d" has 4 characters and keeps the button disabled
            // at half alpha, while "hello" has 5 and enables it.
            int len = countChars(s);
            submitButton.setEnabled(len >= 5);
            submitButton.setAlpha(len >= 5 ? 1.0f : 0.5f);
        }

        // Counts the non-whitespace characters.
        public int countChars(CharSequence s) {
            if (s == null) return 0;
            int count = 0;
            for (int i = 0; i < s.length(); i++) {
                if (!Character.isWhitespace(s.charAt(i))) count++;
            }
            return count;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    private TextView submitButton;
    private RecyclerView imageList;
    private final ImageGridAdapter3.OnImageClickListener adapterListener = new ImageGridAdapter3.OnImageClickListener() {
        @Override
        public void onItemClick(Uri uri, View view, int position) {
            // The placeholder entry opens the picker. Tapping any other image removes it from the
            // helper's list and refreshes the strip.
            if (ImageGridAdapter3.placeholder.equals(uri)) {
                feedbackHelper.pickImage();
            } else {
                feedbackHelper.getImages().remove(uri);
                imageAdapter.setUris(feedbackHelper.getImages());
            }
        }
    };
    private FeedbackHelper feedbackHelper;
    private View headerView;
    private View footerView;
    private View rootView;

    private void submitFeedback() {
        // The text is copied into the helper only at submit time, not on each edit.
        String content = EditTextUtils.getText(contentEdit, true);
        feedbackHelper.setContent(content);
        feedbackHelper.send();
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // The helper is built first because pickerCallback, adapterListener and submitFeedback all
        // read this field.
        feedbackHelper = new FeedbackHelper(this)
                .setAppName(getString(ResourceIds3.appName))
                .setVersionName("6.9.5")
                .setSubject(getString(ResourceIds3.feedbackSubject))
                .setAppInfo(AppInfo.get());
        // FeedbackTypeSelector binds the type and subtype rows to the helper; the selector object
        // itself is not kept.
        new FeedbackTypeSelector(feedbackHelper, (FlexboxLayout) view.findViewById(ResourceIds2.feedbackTypeLayout),
                (FlexboxLayout) view.findViewById(ResourceIds2.feedbackSubTypeLayout)).bind();
        findViewById(ResourceIds2.feedbackBack).setOnClickListener(v -> onBackPressed());
        findViewById(ResourceIds2.feedbackFaq).setOnClickListener(v -> ActivityFaq.start(this));
        submitButton = view.findViewById(ResourceIds2.feedbackSubmit);
        // Starts disabled at half alpha, the same state the watcher sets for fewer than five
        // characters, because an empty field fires no text change.
        submitButton.setEnabled(false);
        submitButton.setAlpha(0.5f);
        submitButton.setOnClickListener(v -> submitFeedback());
        // The current theme is cast to ThemeBackgroundProvider. Its theme and content colors drive
        // the submit button and the edit text, and on API 29 and later its cursor and handles.
        ThemeBackgroundProvider bgProvider = (ThemeBackgroundProvider) ThemeManager.getInstance().getCurrentTheme();
        Drawable submitBtnBg = DrawableUtils.createSelector(bgProvider.getThemeColor(),
                0xB3FFFFFF, DensityUtils.dp2px(this, 100.0f));
        submitButton.setBackground(submitBtnBg);
        contentEdit = view.findViewById(ResourceIds2.feedbackEdit);
        contentEdit.addTextChangedListener(textWatcher);
        EditTextUtils.setColors(contentEdit,
                bgProvider.getContentColor(),
                bgProvider.getThemeColor());
        // setTextCursorDrawable and the select-handle getters exist only from API 29, so older
        // versions keep the default cursor and handles.
        if (Build.VERSION.SDK_INT >= 29) {
            contentEdit.setTextCursorDrawable(new ColorDrawable(bgProvider.getThemeColor()));
            Drawable selectHandle = contentEdit.getTextSelectHandle();
            Drawable leftHandle = contentEdit.getTextSelectHandleLeft();
            Drawable rightHandle = contentEdit.getTextSelectHandleRight();

            selectHandle.setTint(bgProvider.getThemeColor());
            leftHandle.setTint(bgProvider.getThemeColor());
            rightHandle.setTint(bgProvider.getThemeColor());
        }
        headerView = view.findViewById(ResourceIds2.feedbackHeader);
        footerView = view.findViewById(ResourceIds2.feedbackFooter);
        rootView = view.findViewById(ResourceIds2.root);

        imageList = view.findViewById(ResourceIds2.feedbackImageList);
        imageList.setLayoutManager(new LinearLayoutManager(ActivityFeedback.this, RecyclerView.HORIZONTAL, false));
        imageAdapter = new ImageGridAdapter3(ActivityFeedback.this);
        // Starts with no images; every later list comes from feedbackHelper.getImages().
        imageAdapter.setUris(null);
        imageAdapter.setOnItemClickListener(adapterListener);
        imageList.setAdapter(imageAdapter);
    }

    @Override
    protected int getLayoutResId() {
        return ResourceIdsLarge.activityFeedback;
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        headerView.setBackgroundResource(theme.isLightTheme() ? ResourceIds.feedbackCardLight : ResourceIds.feedbackCardDark);
        footerView.setBackgroundResource(theme.isLightTheme() ? ResourceIds.feedbackCardLight : ResourceIds.feedbackCardDark);
        rootView.setBackgroundColor(theme.isLightTheme() ? 0xFFF9FAFC : 0xFF131416);

        if (theme.isLightTheme()) {
            ViewUtil.setStatusBarColor(this, 0xFFF9FAFC, true);
        } else {
            ViewUtil.setStatusBarColor(this, 0xFF131416, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Logger.debug)
            Log.e("FeedbackManager", "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);

        // Pick results are tested first and end handling when consumed. A send result then shows
        // the result dialog through runTask, and anything else goes to the base class.
        if (feedbackHelper.handlePickResult(requestCode, resultCode, data, pickerCallback)) return;

        if (feedbackHelper.handleSendResult(requestCode, resultCode, data)) {
            runTask(new FeedbackDialogTask(this, "showFeedbackDialog"), true);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
