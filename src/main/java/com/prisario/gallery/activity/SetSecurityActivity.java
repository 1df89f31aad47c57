/*
 * Sets, resets or checks a security question and answer kept in AppSettings, with the mode chosen
 * by intent extras read in initView. Check mode shows the stored question read-only and, when the
 * answer matches exactly, opens password reset. Set and reset modes let the user pick a preset
 * question from a popup list or type their own, then save both texts and post
 * SecurityChangedEvent. In first-setup mode, saving or going back posts UnLockPrivateEvent. The
 * popup's adapter highlights the entry equal to the question text captured when the popup opened,
 * falling back to the last entry, which serves as the free-text choice.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.common.AppSettings;
import app.common.ColorUtils;
import app.common.GalleryConfig;
import app.common.TextUtils2;
import app.resources.R;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;
import app.resources.ResourceIds3;

import com.prisario.gallery.base.BasePrivacyActivity;
import com.prisario.gallery.view.CustomToolbarLayout;

import theme.ThemeManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import event.LockPrivateEvent;
import event.UnLockPrivateEvent;
import event.SecurityChangedEvent;
import event.CancelLockEvent;

import util.DensityUtils;
import util.DrawableUtils;
import util.KeyboardUtil;
import util.ScreenUtils;
import util.ToastUtil;
import app.common.ViewUtils;

import outline.ViewOutlineUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// 设置或验证安全问题的Activity
public class SetSecurityActivity extends BasePrivacyActivity {
    private boolean isFirst; // 是否为首次设置
    private boolean isCheck; // 是否为验证模式
    private boolean isReset; // 是否为重置模式
    private EditText questionInput; // 问题输入框
    private EditText answerInput; // 答案输入框
    private View anchorView; // 弹出框锚点视图

    /**
     * Question text captured when the popup opens; the adapter compares against it to decide which
     * row is highlighted.
     */
    private String selectedQuestion;
    /**
     * Created on first use and reused afterwards, so its adapter's list is built only once.
     */
    private PopupWindow questionPopup;
    private float dimenOffset; // 弹出框尺寸
    private int selectedIndex = -1; // 选中项索引，-1表示未选择
    private SecurityQuestionAdapter questionAdapter;

    // 启动验证模式
    public static void startCheck(Context context) {
        Intent intent = new Intent(context, SetSecurityActivity.class);
        intent.putExtra("check", true);
        context.startActivity(intent);
    }

    // 提交答案
    private void submitAnswer() {
        // Both texts are taken raw. The blank checks strip whitespace, but the stored and compared
        // values keep it.
        String question = questionInput.getText().toString();
        String answer = answerInput.getText().toString();
        if (isCheck) { // 验证模式
            String storedAnswer = AppSettings.getInstance().getSecurityAnswer();
            if (TextUtils.isEmpty(TextUtils2.stripWhitespace(answer))) {
                ToastUtil.show(this, ResourceIds3.answer_empty); // 提示输入答案
                return;
            }
            // The answer must equal the stored one character for character, including case and
            // spacing.
            if (!answer.equals(storedAnswer)) {
                ToastUtil.show(this, ResourceIds3.answer_wrong); // 提示验证错误
                return;
            }
            // On a match the password-reset screen opens, and this screen closes below.
            SetPasswordActivity.startReset(this); // 进入密码重置
        } else { // 设置或重置模式
            // A question is required whatever was picked, since a picked question can be cleared.
            if (TextUtils.isEmpty(TextUtils2.stripWhitespace(question))) {
                ToastUtil.show(this, ResourceIds3.question_empty); // 提示问题为空
                return;
            }
            if (TextUtils.isEmpty(TextUtils2.stripWhitespace(answer))) {
                ToastUtil.show(this, ResourceIds3.answer_empty); // 提示答案为空
                return;
            }
            // Question and answer are saved as typed. showSecurityTip is cleared, and
            // SecurityChangedEvent tells subscribers that the pair changed.
            AppSettings.getInstance().setSecurityQuestion(question); // 保存问题
            AppSettings.getInstance().setSecurityAnswer(answer); // 保存答案
            GalleryConfig.showSecurityTip = false;
            EventBus.getDefault().post(SecurityChangedEvent.create());
            // Only set mode returns RESULT_OK; reset mode shows its own toast without a result.
            if (isReset) {
                ToastUtil.show(this, ResourceIds3.security_reset_done); // 提示重置成功
            } else {
                setResult(RESULT_OK);
                ToastUtil.show(this, ResourceIds3.security_saved); // 提示保存成功
            }
        }
        // Once input has passed validation, in any mode, the keyboard is hidden for both fields
        // before closing.
        KeyboardUtil.hideKeyboard(questionInput, this);
        KeyboardUtil.hideKeyboard(answerInput, this);
        // In first-setup mode UnLockPrivateEvent is posted before finishing, the same as when
        // backing out.
        if (isFirst) {
            EventBus.getDefault().post(new UnLockPrivateEvent()); // 解锁事件
        }
        finish();
    }

    // 首次设置启动
    public static void startFirst(Context context) {
        Intent intent = new Intent(context, SetSecurityActivity.class);
        intent.putExtra("is_first", true);
        context.startActivity(intent);
    }

    // 构建问题列表
    private List buildQuestionList() {
        // Starts from the preset array. A saved question not found in it is inserted just before
        // the last preset, so the last entry stays last. Example: presets [A, B, C, D] and saved
        // question X give [A, B, C, X, D].
        String[] questions = getResources().getStringArray(R.array.security_questions);
        List questionList = new ArrayList(Arrays.asList(questions));
        String customQuestion = AppSettings.getInstance().getSecurityQuestion();
        // With no saved question the presets come back unchanged.
        if (TextUtils.isEmpty(customQuestion)) {
            return questionList;
        }
        boolean exists = false;
        for (String q : questions) {
            if (q.equals(customQuestion)) {
                exists = true;
                break;
            }
        }
        if (!exists) {
            questionList.add(questions.length - 1, customQuestion); // 插入到倒数第二个位置
        }
        return questionList;
    }

    // 初始化视图
    private void setupViews() {
        CustomToolbarLayout toolbar = findViewById(ResourceIds2.toolbar);
        toolbar.setTitleRes(this, ResourceIds3.set_security_question);

        TextView questionLabel = findViewById(ResourceIds2.question_label);
        anchorView = findViewById(ResourceIds2.question_anchor);
        questionInput = findViewById(ResourceIds2.question_edit);

        View dropdownIcon = findViewById(ResourceIds2.question_dropdown);
        dropdownIcon.setOnClickListener(this);

        View warningContainer = findViewById(ResourceIds2.warning_bar);
        // When hasStoredFlagA is true the warning bar is shown, tapping it acts as back, and
        // setStoredFlagB(false) is called at once.
        if (AppSettings.getInstance().hasStoredFlagA()) {
            warningContainer.setVisibility(View.VISIBLE);
            warningContainer.setOnClickListener(this);
            AppSettings.getInstance().setStoredFlagB(false);
        }

        answerInput = findViewById(ResourceIds2.answer_edit);
        findViewById(ResourceIds2.submit_button).setOnClickListener(this);

        TextView descriptionText = findViewById(ResourceIds2.description_text);
        // Check mode fills in the stored question and locks the field. It hides the dropdown and
        // its label, so only the answer can be typed.
        if (isCheck) {
            toolbar.setTitle(getString(ResourceIds3.verify_security_question)); // 验证模式标题
            descriptionText.setText(ResourceIds3.answer_question_hint);
            questionInput.setText(AppSettings.getInstance().getSecurityQuestion());
            questionInput.setEnabled(false);
            questionInput.setFocusable(false);
            dropdownIcon.setVisibility(View.GONE);
            questionLabel.setVisibility(View.GONE);
        } else {
            // Reset mode leaves the question field empty; set mode prefills the default question
            // and moves focus to the answer.
            if (isReset) {
                toolbar.setTitle(getString(ResourceIds3.reset_security_question)); // 重置模式标题
                descriptionText.setText(ResourceIds3.set_question_hint);
            } else {
                questionInput.setText(ResourceIds3.default_question); // 默认问题
                questionInput.clearFocus();
                answerInput.requestFocus();
                toolbar.setTitle(getString(ResourceIds3.set_security_question)); // 设置模式标题
                descriptionText.setText(ResourceIds3.set_question_hint);
            }
        }
        dimenOffset = getResources().getDimension(R.dimen.popup_radius);
    }

    // 重置模式启动
    public static void startReset(Context context) {
        Intent intent = new Intent(context, SetSecurityActivity.class);
        intent.putExtra("reset", true);
        context.startActivity(intent);
    }

    // 显示问题选择弹出框
    private void showQuestionPopup() {
        KeyboardUtil.hideKeyboard(questionInput, this);
        // The current text is captured on every opening, so the highlight reflects the field now
        // even though the list itself is fixed after the first build.
        selectedQuestion = questionInput.getText().toString();

        if (questionPopup == null) {
            View popupView = getLayoutInflater().inflate(ResourceIdsLarge.popup_question_list, null);
            ListView questionList = popupView.findViewById(ResourceIds2.question_list);
            questionList.setDividerHeight(0);
            questionAdapter = new SecurityQuestionAdapter(buildQuestionList());
            questionList.setAdapter(questionAdapter);

            // Width is the screen width less 24 dp on each side, and height -2 is WRAP_CONTENT.
            // The popup is focusable and dismisses on outside touches.
            int margin = DensityUtils.dipToPx(this, 24.0f);
            int popupWidth = ScreenUtils.getScreenWidth(this) - margin * 2;
            questionPopup = new PopupWindow(popupView, popupWidth, -2, true);
            questionPopup.setBackgroundDrawable(ThemeManager.getInstance().getTheme().getPopupBackground());
            questionPopup.setTouchable(true);
            questionPopup.setOutsideTouchable(true);
            // The window is dimmed to 0.8 alpha while the popup shows and set back to full alpha
            // on any dismissal.
            questionPopup.setOnDismissListener(() -> setWindowAlpha(1.0f));
            questionList.setOnItemClickListener((adapterView, view, position, id) -> {
                SetSecurityActivity.this.questionPopup.dismiss();
                selectedIndex = position;
                // Any row except the last copies its text into the question field and focuses the
                // answer. The last row empties the field and focuses it for a typed question. With
                // four rows, positions 0 to 2 copy and position 3 clears.
                if (position != SetSecurityActivity.this.questionAdapter.getCount() - 1) {
                    questionInput.setText(SetSecurityActivity.this.questionAdapter.getItem(position));
                    questionInput.clearFocus();
                    answerInput.requestFocus();
                } else {
                    answerInput.clearFocus();
                    questionInput.requestFocus();
                    questionInput.setText("");
                }
            });
            ViewOutlineUtils.clipToRoundRect(questionList, getResources().getDimension(R.dimen.popup_radius));
        }
        setWindowAlpha(0.8f);
        questionPopup.showAsDropDown(anchorView);
    }

    // 设置窗口透明度
    private void setWindowAlpha(float alpha) {
        // Changes the alpha of the whole activity window; the changed params must be passed back
        // through setAttributes to take effect.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        window.setAttributes(params);
    }

    // 默认启动
    public static void start(Context context) {
        Intent intent = new Intent(context, SetSecurityActivity.class);
        context.startActivity(intent);
    }

    // 禁用预览模式
    @Override
    public boolean isPreviewEnabled() {
        return false;
    }

    // 视图创建后初始化
    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        // Extras must be read before setupViews, which branches on isCheck and isReset.
        isFirst = getIntent().getBooleanExtra("is_first", false);
        isReset = getIntent().getBooleanExtra("reset", false);
        isCheck = getIntent().getBooleanExtra("check", false);
        setupViews();
    }

    // 获取布局ID
    @Override
    protected int getLayoutId() {
        return ResourceIdsLarge.activity_set_security;
    }

    // 是否注册EventBus
    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    // 处理返回键
    @Override
    public void onBackPressed() {
        // Back in first-setup mode posts the same unlock event as a successful save.
        if (isFirst) {
            EventBus.getDefault().post(new UnLockPrivateEvent()); // 首次设置时解锁
        }
        super.onBackPressed();
    }

    // 取消锁定事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelLock(CancelLockEvent event) {
        finish();
    }

    // 处理点击事件
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The warning bar behaves like the back button, including the first-setup unlock post.
        if (id == ResourceIds2.back_button || id == ResourceIds2.warning_bar) { // 返回按钮或警告条
            onBackPressed();
        } else if (id == ResourceIds2.question_dropdown) { // 显示问题选择
            showQuestionPopup();
        } else if (id == ResourceIds2.submit_button) { // 提交答案
            submitAnswer();
        }
    }

    // 锁定私有事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLockPrivate(LockPrivateEvent event) {
        onStorageReady();
    }

    // 解锁私有事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnLockPrivate(UnLockPrivateEvent event) {
        onPrivacyEvent();
    }

    // 存储就绪时处理
    @Override
    public void onStorageReady() {
        // In check mode the base storage-ready handling is skipped, so a LockPrivateEvent does
        // nothing here.
        if (!isCheck) {
            super.onStorageReady();
        }
    }

    // 问题列表适配器
    private class SecurityQuestionAdapter extends BaseAdapter {
        /**
         * Holds the list from buildQuestionList. Positions index straight into it, and getItemId
         * returns the position.
         */
        List items;

        public SecurityQuestionAdapter(List list) {
            this.items = list;
        }

        // 获取背景Drawable
        private Drawable createItemBackground(boolean isSelected) {
            // Selected rows get a fill with radius 0 in the theme's primary color at full alpha;
            // other rows use the item background drawable.
            if (isSelected) {
                return DrawableUtils.createRoundDrawable(0.0f, ColorUtils.withAlpha(ThemeManager.getInstance().getTheme().getPrimaryColor(), 1.0f));
            }
            return ContextCompat.getDrawable(SetSecurityActivity.this, ResourceIds.question_item_background);
        }

        // 检查是否为选中项
        private boolean isSelectedItem(int position) {
            // A row matches when its text equals selectedQuestion. The last row also counts as
            // selected when the field was empty or held text not in the list. Example: with [A, B,
            // C], selectedQuestion X highlights only C, and selectedQuestion A highlights only A.
            String item = (String) items.get(position);
            if (item != null && item.equals(selectedQuestion)) {
                return true;
            }
            if (position == items.size() - 1) {
                return TextUtils.isEmpty(selectedQuestion) || !items.contains(selectedQuestion);
            }
            return false;
        }

        @Override
        public String getItem(int position) {
            return (String) items.get(position);
        }

        public int getTextColor(boolean isSelected) {
            if (isSelected) {
                return -1;
            }
            return -16777216; // 选中时白色，否则黑色
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row stores a ViewHolder in its tag, and a reused row reads
            // it back.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(ResourceIdsLarge.item_question, parent, false);
                holder = new ViewHolder();
                holder.textView = convertView.findViewById(ResourceIds2.question_item_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String item = (String) items.get(position);
            holder.textView.setText(item);
            // Selection changes the text color only when the theme tints text; otherwise every row
            // gets -1.
            if (ThemeManager.getInstance().getTheme().isTextTinted()) {
                holder.textView.setTextColor(getTextColor(isSelectedItem(position)));
            } else {
                holder.textView.setTextColor(-1);
            }
            // The background is set on every bind, so a recycled row does not keep the previous
            // row's highlight.
            ViewUtils.setBackground(convertView, createItemBackground(isSelectedItem(position)));
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        class ViewHolder {
            TextView textView;

            ViewHolder() {
            }
        }
    }
}
