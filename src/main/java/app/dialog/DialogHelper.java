/*
 * Static entry points that build and show the app's dialogs in three styles. BaseDialog subclasses
 * are created, optionally given LifecycleHelper objects and shown at once. Alert dialogs start
 * from createBuilder, which fills an AlertHelper.Builder from the current theme; each method then
 * overrides fields before AlertHelper shows or builds the dialog. Fragment dialogs are shown
 * through the activity's support fragment manager, tagged with their class name. The public static
 * fields are shared, mutable defaults, and createBuilder and showDeleteDialog read noColor and
 * darkBackgroundColor from them.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import alert.AlertHelper;
import alert.AlertManager;

import app.common.ImageActions;
import app.gallery.AlbumHelper;
import app.gallery.ui.BaseDialog;
import app.resources.R;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsLarge;
import app.resources2.StringIds;

import callback.ActionCallback;
import callback.GroupSelectCallback;
import callback.LifecycleHelper;
import callback.MenuCallback;

import com.prisario.base.activity.BActivity;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import theme.Theme;
import theme.ThemeManager;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;
import com.lb.library.ContextHolder;

import compat.DrawableLoader;

import media.MediaDialog;

import permission.PermissionGroup;
import permission.PermissionManager;

import sort.SortListener;

import subtitle.listener.SubtitleDownloadListener;

import util.DensityUtils;
import util.DrawableUtils;
import util.ScreenUtils;
import util.ToastUtil;

import video.ProgressDialog;
import video.ProgressListener;
import video.RenameDialog;

import java.util.ArrayList;
import java.util.List;

public abstract class DialogHelper {

    /**
     * These fields are public and not final, so a change made anywhere affects every later reader.
     * For example, createBuilder reads noColor and darkBackgroundColor each time it builds.
     */
    public static int iconWidth = 80;
    public static int iconHeight = 80;
    public static int titleColor = ResourceIds.dialogTitle;
    public static int buttonColor = ResourceIds.dialogButton;
    public static int iconResPrimary = ResourceIds.iconPrimary;
    public static int iconResSecondary = ResourceIds.iconSecondary;
    public static int tintColor = ResourceIds.tint;
    public static int tintColorAlt = ResourceIds.tintAlt;
    public static int noColor = -1;
    public static int darkBackgroundColor = -15526890;
    public static float cornerRadius = 24f;
    public static int alphaValue = 128;


    /**
     * Returns the dialog that is already showing, so the caller can dismiss it when its work ends.
     */
    public static Dialog showProgressDialog(Activity activity) {
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.show();
        return dialog;
    }

    /**
     * 弹出选择Group的对话框
     *
     * @param activity         activity
     * @param iSelectGroupList GroupSelectCallback
     */
    public static void showChoiceDialog(BaseActivity activity, List list
            , BaseActivity.ActionCallback actionCallback
            , LifecycleHelper[] lifecycleHelpers, GroupSelectCallback iSelectGroupList) {

        // The choices come from the shared AlbumHelper.groups, and the picked group is reported
        // through iSelectGroupList.
        BaseDialog dialog = new GroupPickerDialog(activity, AlbumHelper.groups, iSelectGroupList);
        // Helpers are handed over before show(), the order used by every method here that takes
        // LifecycleHelper arguments.
        dialog.setLifecycleHelpers(lifecycleHelpers);
        dialog.show();


    }

    public static void showConfirmDialog(BaseActivity activity, LifecycleHelper lifecycleHelpers, View.OnClickListener listener) {
        BaseDialog dialog = new ConfirmDialog4(activity, listener);
        // Any exception from attaching helpers or from show() is swallowed. The call never fails,
        // and the caller gets no sign that the dialog did not appear.
        try {
            dialog.setLifecycleHelpers(lifecycleHelpers);
            dialog.show();
        } catch (Exception e) {
            // ignored.
        }


    }

    /**
     * Starts from the themed defaults, then replaces the layout, title, title colour, background
     * and foreground colour. The delete prompt therefore keeps a black title and the background
     * that createBuilder uses for non-light themes, whatever the current theme is.
     */
    public static void showDeleteDialog(BActivity activity, View.OnClickListener listener) {
        AlertHelper.Builder builder = createBuilder(activity);
        builder.layoutId = ResourceIdsLarge.alertDelete;
        builder.titleColor = Color.BLACK;
        builder.title = activity.getString(ResourceIds3.deleteDialogTitle);
        builder.background = DrawableLoader.getDrawable(activity, ResourceIds.dialogBackground);
        builder.foregroundColor = noColor;
        builder.foregroundColorEnabled = true;
        // The listener receives a null view, so it must not read its argument.
        // AlertManager.dismissAll runs only after the listener returns; if the listener throws,
        // dismissAll is not reached.
        builder.positiveListener = (dialog, which) -> {
            listener.onClick(null);
            AlertManager.dismissAll();
        };
        AlertHelper.show(activity, builder);
    }

    public static void showMenuDialog(BaseActivity activity, LifecycleHelper lifecycleHelpers, MenuCallback callback) {

        BaseDialog dialog = new MenuDialog(activity, callback);
        dialog.setLifecycleHelpers(lifecycleHelpers);
        dialog.show();

    }


    /**
     * Overrides the title, the message and both button texts from the defaults. The positive click
     * follows the same order as in showDeleteDialog: the listener gets a null view, then
     * dismissAll runs.
     */
    public static void showYesNoDialog(BActivity activity, PermissionGroup group, View.OnClickListener listener, LifecycleHelper lifecycleHelper) {

        AlertHelper.Builder builder = createBuilder(activity);
        builder.title = activity.getString(StringIds.stringFourth);
        builder.message = activity.getString(ResourceIds3.yesNoMessage);
        builder.positiveText = activity.getString(StringIds.stringThird);
        builder.negativeText = activity.getString(ResourceIds3.buttonNegative);

        builder.positiveListener = (dialog, which) -> {
            listener.onClick(null);
            AlertManager.dismissAll();
        };
        AlertHelper.show(activity, builder);

    }

    public static void showPermissionDialog(BaseActivity activity) {
        AlertHelper.Builder builder = createBuilder(activity);
        builder.message = activity.getString(ResourceIds3.permissionMessage);
        builder.positiveText = activity.getString(ResourceIds3.permissionPositive);
        builder.positiveListener = (dialog, which) -> {
            // dismissAll is called only when request returns true. When it returns false, only a
            // toast is shown.
            if (PermissionManager.getInstance().request(activity, PermissionGroup.of(32))) {
                AlertManager.dismissAll();
            } else {
                ToastUtil.showToast(activity, ResourceIds3.permissionFailed);
            }
        };
        builder.negativeText = activity.getString(ResourceIds3.buttonNegative);
        AlertHelper.show(activity, builder);
    }

    public static void showInfoDialog(Activity activity, DialogInterface.OnClickListener listener) {
        AlertHelper.Builder builder = createBuilder(activity);

        View bandInfoView = activity.getLayoutInflater().inflate(ResourceIdsLarge.alertInfoContent, null);
        // Below API level 33 (Android 13) the notice text is replaced with the legacy message.
        // From 33 on, the text defined in the layout stays.
        if (Build.VERSION.SDK_INT < 33) {
            ((TextView) bandInfoView.findViewById(ResourceIds2.noticeMessage)).setText(ResourceIds3.legacyNoticeMessage);
        }
        builder.contentView = bandInfoView;
        // Back press and outside touch are both turned off and the default negative text is
        // cleared, which leaves the positive listener as the intended way to close the dialog.
        builder.cancelable = false;
        builder.canceledOnTouchOutside = false;
        builder.positiveListener = listener;
        builder.negativeText = null;
        builder.contentPadding = DensityUtils.dpToPx(activity, 24f);

        AlertHelper.build(activity, builder).show();
    }

    /**
     * Same non-cancelable, positive-only setup as showInfoDialog, but the text comes from the
     * message of createTwoLineBuilder instead of an inflated content view.
     */
    public static void showSimpleDialog(Activity activity, DialogInterface.OnClickListener listener) {
        AlertHelper.Builder builder = createTwoLineBuilder(activity);
        builder.cancelable = false;
        builder.canceledOnTouchOutside = false;
        builder.positiveListener = listener;
        builder.negativeText = null;
        builder.contentPadding = DensityUtils.dpToPx(activity, 24f);
        AlertHelper.build(activity, builder).show();
    }

    public static void showCustomDialog(Context context, CustomDialog.CustomListener listener) {
        new CustomDialog(context, listener).show();

    }

    /**
     * Passes 12 dp to DensityUtils.dpToPx together with the context held by ContextHolder, so the
     * pixel result depends on the screen density.
     */
    public static int getDialogMaxWidth() {
        return DensityUtils.dpToPx(ContextHolder.getInstance().getContext(), 12f);
    }

    /**
     * The negative flag drives both back-press and outside-touch cancel, and visible is passed
     * through to MessageDialog. No LifecycleHelper is attached here, and a failed show is only
     * logged.
     */
    public static void showTwoButtonDialog(BaseActivity activity, String title, String desc, boolean negative, boolean visible, View.OnClickListener listener) {
        BaseDialog dialog = new MessageDialog(activity, title, desc, visible, listener);
        dialog.setCancelableOption(negative);
        dialog.setTouchOutsideCancelableOption(negative);
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Both methods ignore the context and always return WRAP_CONTENT (-2).
     */
    public static int getWrapHeight(Context context) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public static int getWrapWidth(Context context) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public static Drawable getBackgroundDrawable() {

        final Theme theme = ThemeManager.getInstance().getTheme();
        // Builds a rounded drawable with radius 128 and a fill chosen by theme: white in a dark
        // theme, a fixed packed colour constant otherwise. The theme is read on every call.
        return DrawableUtils.createRoundedDrawable(128.0F, theme.isDarkTheme() ? Color.WHITE : -14737633);
    }

    /**
     * Loads from the application context, so the drawable does not depend on an activity's theme.
     * It reads ResourceIds directly, so changing iconResPrimary or iconResSecondary has no effect
     * here.
     */
    public static Drawable getIconDrawable(boolean primary) {
        if (primary) {
            return DrawableLoader.getDrawable(ContextHolder.getInstance().getContext().getApplicationContext(), ResourceIds.iconPrimary);
        } else {
            return DrawableLoader.getDrawable(ContextHolder.getInstance().getContext().getApplicationContext(), ResourceIds.iconSecondary);
        }
    }

    public static int getMaxHeight() {

        // Takes 80% of the screen height and truncates toward zero. A 2000 px screen gives 1600,
        // and a 1999 px screen gives 1599 (1599.2 cast to int).
        return (int) (ScreenUtils.getScreenHeight(ContextHolder.getInstance().getContext().getApplicationContext()) * 0.8F);
    }

    /**
     * Keeps the default builder fields and swaps in the notice layout as the content view. The
     * TextViews are filled after contentView is assigned; this works because the builder holds the
     * same View object, not a copy.
     */
    public static AlertHelper.Builder createTitledBuilder(Activity activity) {
        AlertHelper.Builder builder = createBuilder(activity);
        View bandInfoView = activity.getLayoutInflater().inflate(ResourceIdsLarge.alertNoticeContent, null);
        builder.contentView = bandInfoView;
        ((TextView) bandInfoView.findViewById(ResourceIds2.noticeTitle)).setText(ResourceIds3.titledNoticeTitle);
        ((TextView) bandInfoView.findViewById(ResourceIds2.noticeMessage)).setText(ResourceIds3.titledNoticeMessage);

        return builder;
    }


    /**
     * Uses the same notice layout as createTitledBuilder, filled with the warning title and
     * message.
     */
    public static AlertHelper.Builder createWarningBuilder(Activity activity) {
        AlertHelper.Builder builder = createBuilder(activity);
        View view = activity.getLayoutInflater().inflate(ResourceIdsLarge.alertNoticeContent, null);
        builder.contentView = view;
        ((TextView) view.findViewById(ResourceIds2.noticeTitle)).setText(ResourceIds3.warningTitle);
        ((TextView) view.findViewById(ResourceIds2.noticeMessage)).setText(ResourceIds3.warningMessage);
        return builder;
    }

    /**
     * Base for every alert in this class. Each call reads the current theme, so a builder made
     * after a theme change picks up the new look. Callers then override single fields on the
     * returned builder.
     */
    public static AlertHelper.Builder createBuilder(Activity activity) {

        final Theme theme = ThemeManager.getInstance().getTheme();
        AlertHelper.Builder builder = AlertHelper.Builder.create(activity, true);
        builder.layoutId = ResourceIdsLarge.alertDefault;
        builder.title = activity.getString(ResourceIds3.defaultTitle);


        // The light background is used only when isLightTheme returns true; every other theme gets
        // dialogBackground.
        builder.background = DrawableLoader.getDrawable(activity, theme.isLightTheme() ? ResourceIds.dialogBackgroundLight : ResourceIds.dialogBackground);
        builder.titleColor = theme.getTitleColor();

        builder.titleDividerVisible = false;
        builder.buttonDividerVisible = false;

        // getDimension returns the size already converted to pixels for the current display.
        builder.titleTextSize = activity.getResources().getDimension(R.dimen.alertTitleTextSize);
        // The family is looked up by name. If it is not present, Typeface.create falls back to the
        // default family rather than failing.
        builder.titleTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);

        builder.canceledOnTouchOutside = false;
        builder.positiveTextColor = Color.WHITE;
        builder.negativeTextColor = -8552824;
        builder.neutralTextColor = Color.WHITE;
        builder.messageColor = theme.getButtonColor();


        builder.positiveText = activity.getString(ResourceIds3.buttonPositive);

        builder.negativeText = activity.getString(ResourceIds3.buttonNegative);

        builder.negativeBackground = DrawableLoader.getDrawable(activity, ResourceIds.alertButtonBackgroundAlt);

        builder.buttonMode = 1;


        builder.positiveBackground = DrawableLoader.getDrawable(activity, ResourceIds.alertButtonBackground);
        builder.neutralBackground = DrawableLoader.getDrawable(activity, ResourceIds.alertButtonBackground);

        // Foreground is noColor in a dark theme and darkBackgroundColor otherwise. Both come from
        // the mutable static fields, so changing them alters every builder made afterwards.
        builder.foregroundColor = theme.isDarkTheme() ? noColor : darkBackgroundColor;
        builder.foregroundColorEnabled = true;

        return builder;

    }


    /**
     * Uses the notice layout like createTitledBuilder, but sets text only below API level 33. From
     * 33 on, the layout's own texts remain.
     */
    public static AlertHelper.Builder createEmptyBuilder(Activity activity) {
        AlertHelper.Builder builder = createBuilder(activity);
        View messageView = activity.getLayoutInflater().inflate(ResourceIdsLarge.alertNoticeContent, null);
        builder.contentView = messageView;
        if (Build.VERSION.SDK_INT < 33) {
            ((TextView) messageView.findViewById(ResourceIds2.noticeMessage)).setText(ResourceIds3.legacyNoticeMessage);
        }
        return builder;
    }

    /**
     * The storage-permission rationale shown before the permissions are asked again.
     */
    public static AlertHelper.Builder createRationaleBuilder(Activity activity) {
        // Only the message differs from the default builder; title, buttons and colours stay as
        // createBuilder set them.
        AlertHelper.Builder builder = createBuilder(activity);
        builder.message = activity.getString(ResourceIds3.storagePermissionRationale);
        return builder;
    }

    public static AlertHelper.Builder createTwoLineBuilder(Activity activity) {
        AlertHelper.Builder builder = createBuilder(activity);
        builder.message = activity.getString(ResourceIds3.defaultTitle);
        builder.message = activity.getString(ResourceIds3.twoLineMessage);
        return builder;
    }

    public static void showItemDialog(BaseActivity activity, int animRes, LifecycleHelper lifecycleHelper) {

        // animRes is passed straight to GridCountDialog. As in showConfirmDialog, any failure
        // while attaching helpers or showing is swallowed.
        BaseDialog dialog = new GridCountDialog(activity, animRes);
        try {
            dialog.setLifecycleHelpers(lifecycleHelper);
            dialog.show();
        } catch (Exception ignored) {
        }

    }

    public static void openPrivacyPolicy(BaseActivity activity) {
        try {
            // An explicit intent to MainActivity, marked only by its action string. Whatever reads
            // that action must match the literal exactly. Exceptions from startActivity are logged
            // and dropped.
            Intent intent = new Intent(activity, MainActivity.class);
            intent.setAction("open_privacy"); // 添加标识
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void showFileDialog(BaseActivity activity, LifecycleHelper lifecycleHelpers, ActionCallback callback) {

        BaseDialog dialog = new ConfirmDialog(activity, callback);
        dialog.setLifecycleHelpers(lifecycleHelpers);
        dialog.show();

    }
    public static void showSelectionDialog(BaseActivity activity, List list, ImageActions.ResultCallback resultCallback, LifecycleHelper lifecycleHelpers, View.OnClickListener listener) {
        // Builds ConfirmDialog3 from the list and the click listener. An exception from helper
        // setup or show() is swallowed.
        BaseDialog dialog = new ConfirmDialog3(activity,list, listener);
        try {
            dialog.setLifecycleHelpers(lifecycleHelpers);
            dialog.show();
        } catch (Exception e) {
            // ignored.
        }
    }
  public static void showMediaDialog(BActivity activity, LifecycleHelper lifecycleHelper, MediaDialog.MediaListener mediaListener) {
        BaseDialog dialog = new MediaDialog(activity, mediaListener);
        dialog.setLifecycleHelpers(lifecycleHelper);
        dialog.show();
    }


    public static void showDialogWithListener(BActivity activity, View.OnClickListener listener) {
        // ListenerDialog keeps the listener in a ViewModel scoped to the activity. It is shown
        // through the activity's support fragment manager, tagged with its class name.
        ListenerDialog.newInstance(activity,listener).show(activity.getSupportFragmentManager(),ListenerDialog.class.getName());
    }
    public static void showSettingDialog(BaseActivity activity, LifecycleHelper lifecycleHelper) {
        BaseDialog dialog = new SettingDialog(activity);

        dialog.setLifecycleHelpers(lifecycleHelper);

        dialog.show();

    }

    public static void showTextDialog(final BaseActivity activity, String tt, int type, SortListener listener1) {
        // Shown directly, with no lifecycle helpers and no exception handling, so a failure in
        // show() reaches the caller.
        SortDialog dailog = new SortDialog(activity, tt, type, listener1);
        dailog.show();
    }

    public static void showSelectionDialogDefault(BaseActivity activity, List list, ImageActions.ResultCallback resultCallback, LifecycleHelper lifecycleHelpers, View.OnClickListener listener) {
        // Plain delegation to showSelectionDialog with the same arguments.
        showSelectionDialog(activity, list, resultCallback, lifecycleHelpers, listener);
    }
    public static void showImageDialog(BActivity activity, ImageEntity image, RenameDialog.RenameListener listener) {
        RenameDialog dialog = new RenameDialog(activity, image, listener);
        dialog.show();
    }


    public static void showSubtitleDialog(Context context, SubtitleRequest subtitleRequest, ArrayList subtitleItems, SubtitleDownloadListener listener) {
        // The context must be a BActivity. Any other Context makes this cast throw
        // ClassCastException before a dialog is created.
        BActivity activity = (BActivity) context;
        SubtitleDialog dialog = SubtitleDialog.newInstance(activity, subtitleRequest, subtitleItems, listener);
        dialog.show(activity.getSupportFragmentManager(), SubtitleDialog.class.getName());
    }


    public static ProgressListener showPanelDialog(BActivity activity) {
        // The return type is the ProgressListener interface, so callers can report progress
        // without depending on the concrete dialog class.
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.show();
        return progressDialog;
    }

    public static void showImageInfoDialog(BActivity activity, ImageEntity image) {
        SubtitleDownloadDialog2 newInstance = SubtitleDownloadDialog2.newInstance(activity, image);
        // The fragment is created for the given image and tagged with its class name in the
        // activity's fragment manager.
        newInstance.show(activity.getSupportFragmentManager(), SubtitleDownloadDialog2.class.getName());
    }

    public static void showRetryDialog(Context context, Runnable task) {
        // The click lambda ignores the view and runs task inside whatever click handling
        // ActionButtonDialog performs.
        new ActionButtonDialog(context, v -> task.run()).show();
    }




}
