/*
 * Gives every gallery screen a common base. It picks and requests the storage or media permissions
 * for the running platform. It builds the window on the night style when the current theme is
 * dark, and rebuilds it when that changes. It hosts the name-input dialogs that create, rename and
 * relabel groups, albums and images, doing the database or file work on the background executor
 * and returning to the UI thread to dismiss, call back and post a refresh event. Requests that
 * must outlive a trip to another screen are parked in TempDataHolder under this activity's hash
 * code and picked up again in onResume or onActivityResult. Setup runs in the order onPreCreate
 * (theme, target SDK, event bus), handleIntent, initView, and onDestroy undoes the registrations.
 */
package com.prisario.gallery.base;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.ImageActions;

import alert.AlertHelper;

import callback.GroupSelectCallback;
import callback.InputCallback;
import callback.LifecycleHelper;
import callback.RenameListener;

import com.prisario.base.activity.BActivity;
import com.prisario.gallery.activity.AddPrivacyActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.GroupParent;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.ActivityStack;
import com.lb.library.CollectionUtils;
import com.lb.library.permission.PermissionSettingsDialog;


import app.database.AlbumDatabase;
import app.database.ImageCacheManager;

import app.dialog.DialogHelper;
import app.dialog.GroupPickerDialog;
import app.dialog.TextInputDialog;
import app.dialog.TextInputDialog2;

import event.ConfigChangeEvent;
import event.DataRefreshEvent;
import org.greenrobot.eventbus.EventBus;
import event.MediaRefreshEvent;
import event.PermissionGrantedEvent;

import executor.BackgroundExecutor;

import app.gallery.AlbumHelper;
import app.gallery.DeviceUtil;
import helper.PrivacyHelper;

import menu.DismissHandler;

import listener.GroupCreatedListener;

import locale.LocaleUtils;

import store.AlbumOrderStore;

import permission.PermissionManager;
import permission.PermissionRequest;

import app.resources.R;
import app.resources.ResourceIds3;
import app.resources.ResourceIds2;

import skin.ThemeBackgroundProvider;

import storage.PathUtils;
import storage.PermissionUtils;

import theme.Theme;
import theme.ThemeListener;
import theme.ThemeManager;

import tracker.LifecycleTracker;

import app.gallery.ui.BaseDialog;
import app.gallery.ui.BaseDialogFragment;
import app.gallery.ui.GalleryApplication;

import util.FileUtils;
import util.KeyboardUtil;
import util.TempDataHolder;
import app.util.StatusBarUtil;
import util.ToastUtil;
import app.util.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseActivity extends BActivity implements PermissionManager.PermissionCallbacks, ThemeListener {
    /**
     * Target SDK of the app, copied in onPreCreate and shared by every instance;
     * getRequiredPermissions reads it, so it stays 0 until a screen has passed onPreCreate.
     */
    private static int targetSdk;
    public static final String[] CAMERA_PERMISSIONS = {"android.permission.CAMERA"};
    /**
     * Returned by getRequiredPermissions below API 30: read and write storage only.
     */
    private static final String[] STORAGE_PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"};
    /**
     * Returned from API 30 through 32, and on API 33 when the target SDK is below 33.
     */
    private static final String[] STORAGE_LOCATION_PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_MEDIA_LOCATION"};
    /**
     * Returned only on API 33 when the app also targets 33 or higher.
     */
    private static final String[] TIRAMISU_MEDIA_PERMISSIONS = {"android.permission.READ_MEDIA_IMAGES",
            "android.permission.READ_MEDIA_VIDEO", "android.permission.ACCESS_MEDIA_LOCATION"};
    /**
     * The set requested from API 34 on; either the user-selected-media permission alone or the
     * full media set counts as access in onPermissionsGranted and onPermissionsDenied.
     */
    public static final String[] VISUAL_MEDIA_PERMISSIONS = {"android.permission.READ_MEDIA_VISUAL_USER_SELECTED",
            "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO",
            "android.permission.ACCESS_MEDIA_LOCATION"};
    /**
     * Checked on its own to tell a limited, user-selected grant from no grant at all on API 34 and
     * later.
     */
    public static final String[] SELECTED_MEDIA_PERMISSION = {"android.permission.READ_MEDIA_VISUAL_USER_SELECTED"};
    /**
     * Full media access; on API 34 and later, holding all of these or only
     * SELECTED_MEDIA_PERMISSION stops both the request and the settings dialog.
     */
    public static final String[] MEDIA_PERMISSIONS = {"android.permission.READ_MEDIA_IMAGES",
            "android.permission.READ_MEDIA_VIDEO", "android.permission.ACCESS_MEDIA_LOCATION"};
    /**
     * The two API 34 media sets under the names the file actions read them: access to the
     * user-selected media only, and the full media set.
     */
    public static final String[] partialMediaPermissions = SELECTED_MEDIA_PERMISSION;
    public static final String[] fullMediaPermissions = MEDIA_PERMISSIONS;
    /**
     * Returned by getMode; nothing in this class assigns it, so it stays 0 unless a subclass sets
     * it.
     */
    public int mode;
    /**
     * The context handed to attachBaseContext before LocaleUtils.wrap, so it lacks whatever the
     * locale wrapper adds.
     */
    public Context originalContext;
    /**
     * Dismissed in onConfigurationChanged, so a picker opened under the old configuration does not
     * outlive a rotation or a locale change.
     */
    protected GroupPickerDialog configDialog;
    /**
     * Held weakly so the activity does not keep a popup alive; while its canDismiss is true, the
     * next touch down and the back key go to it instead of the views.
     */
    private WeakReference<DismissHandler> backPressListener;
    /**
     * Created in initView; onPause and onResume forward to it only for non-sub activities or when
     * shouldKeepLifecycle returns true.
     */
    private LifecycleTracker lifecycleHelper;
    /**
     * Whether this screen was built on the night style; onThemeChanged and onResume compare it
     * with the current theme to decide on recreate().
     */
    private boolean builtDark;

    /**
     * Storage permissions to request, depending on the platform and target SDK level.
     */
    public static String[] getRequiredPermissions() {
        // The API 34 test must come first, since 34 also passes the later sdk >= 30 test. Example:
        // API 33 with target 32 fails the second test and gets STORAGE_LOCATION_PERMISSIONS; API
        // 29 falls through to STORAGE_PERMISSIONS.
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 34) {
            return VISUAL_MEDIA_PERMISSIONS;
        }
        if (sdk == 33 && targetSdk >= 33) {
            return TIRAMISU_MEDIA_PERMISSIONS;
        }
        if (sdk >= 30) {
            return STORAGE_LOCATION_PERMISSIONS;
        }
        return STORAGE_PERMISSIONS;
    }

    /**
     * The move runs on the background executor. Only when the database reports success does the UI
     * thread prune the cache, call the listener with true and post MediaRefreshEvent; otherwise a
     * failure toast appears and the listener is not called.
     */
    public void moveImagesToGroup(GroupEntity eb, List list,
                                  ImageActions.ResultCallback listener) {
        BackgroundExecutor.getInstance().execute(()->{
            boolean flag = AlbumDatabase.getInstance().moveImages(eb, list);
            runOnUiThread(()-> {
                if (flag) {
                    // Drops the moved items from the album cache so lists built from it no longer
                    // show them; skipped when either list is null.
                    if (AlbumHelper.albumCache != null && list != null) {
                        CollectionUtils.removeIf(AlbumHelper.albumCache, item -> list.contains(item));
                    }
                    if (listener != null) {
                        listener.onResult(true);
                    }
                    EventBus.getDefault().post(new MediaRefreshEvent());
                } else {
                    ToastUtil.show(this, ResourceIds3.operationFailed);
                }
            });
        });
    }

    /**
     * Clears only the fullscreen bit, so navigation stays hidden if hideSystemBars or
     * enterImmersiveMode set its flags.
     */
    public void exitFullScreen() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Acts only from API 26 and does nothing below that; true sets
     * SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, false clears it, and all other visibility bits are
     * kept.
     */
    public void setNavigationBarStyle(int statusBarColor, boolean lightIcons) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setNavigationBarColor(statusBarColor);
            View decorView = getWindow().getDecorView();
            int systemUiVisibility = decorView.getSystemUiVisibility();
            if (lightIcons) {
                systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            } else {
                systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
            decorView.setSystemUiVisibility(systemUiVisibility);
        }
    }

    /**
     * Applied only when shouldApplyTheme() allows it. The current theme is cast to
     * ThemeBackgroundProvider without a check, so it must implement that interface.
     */
    public void applyThemeColors() {
        if (shouldApplyTheme()) {
            ViewUtil.setStatusBarColor(this, ThemeManager.getInstance().getTheme().getStatusBarColor(), true);
            setNavigationBarStyle(Color.TRANSPARENT,
                    ((ThemeBackgroundProvider) ThemeManager.getInstance().getTheme()).isLightNavigationBar());
        }
    }

    /**
     * Same as addImagesToAlbum with toasts turned off.
     */
    public void addImages(List images, ImageActions.ResultCallback listener) {
        addImagesToAlbum(images, false, listener);
    }

    /**
     * Inserts the images with their flattened groups in the background. On success, the UI thread
     * calls the listener with true, shows a toast when asked and posts MediaRefreshEvent. On
     * failure only a toast appears, and only when toast is true; the listener is not called.
     */
    public void addImagesToAlbum(List images, boolean toast,
                                 ImageActions.ResultCallback listener) {
        BackgroundExecutor.getInstance().execute(() -> {
            List groups = AlbumHelper.getInstance().flattenGroups(images);
            boolean success = AlbumDatabase.getInstance().insertImages(images, groups);
            // The isEmpty test guards images.get(0) below, and that first element is cast to
            // GroupEntity for its parent id, so it must be one. An empty list the database accepts
            // still reaches the success branch on the UI thread.
            if (success && !images.isEmpty()) {
                if (AlbumHelper.albumCache != null) {
                    CollectionUtils.removeIf(AlbumHelper.albumCache, item -> images.contains(item));
                }
                List groupList = new ArrayList();
                GroupParent eb = new GroupEntity(1);
                eb.setGroupId(((GroupEntity) images.get(0)).getParentId());
                groupList.add(eb);
                AlbumDatabase.getInstance().saveGroups(groupList);
            }
            runOnUiThread(() -> {
                if (success) {
                    if (listener != null) {
                        listener.onResult(true);
                    }
                    if (toast) {
                        ToastUtil.show(this, ResourceIds3.addedSuccessfully);
                    }
                    EventBus.getDefault().post(new MediaRefreshEvent());
                } else if (toast) {
                    ToastUtil.show(this, ResourceIds3.operationFailed);
                }
            });

        });
    }

    /**
     * Filled by addDialog and addPopup, emptied by identity in removeDialog and removePopup, and
     * all dismissed in onDestroy; each list is created on first add, so null means nothing was
     * ever added.
     */
    private List<BaseDialog> dialogs;
    private List<BaseDialogFragment> popups;


    /**
     * Called once a move into the private album reports success; never called on failure.
     */
    public interface ActionCallback {
        void onFinish();
    }

    /**
     * Loops over copies, so the loop is not broken if dismissing one removes it from the list
     * through removeDialog or removePopup.
     */
    public void dismissAllDialogs() {
        if (dialogs != null) {
            for (BaseDialog dialog : new ArrayList<>(dialogs)) {
                dialog.dismiss();
            }
        }
        if (popups != null) {
            for (BaseDialogFragment popup : new ArrayList<>(popups)) {
                popup.dismiss();
            }
        }
    }

    /**
     * Operation kept across an activity round trip, keyed by the activity's hash code.
     */
    public static class PendingRequest {
        /**
         * 0 for a private-album move parked by savePendingPrivacyMove and run in onResume; 1 for a
         * delete parked by savePendingOperation and run in onActivityResult with request code
         * 2005.
         */
        int type;
        private List<ImageEntity> images;
        private ImageActions.ResultCallback callback;
        /**
         * Four slots by default; savePendingOperation fills only slot 0, while
         * savePendingPrivacyMove replaces the whole array with the caller's.
         */
        private LifecycleHelper[] actions;
        /**
         * Set and read only for type 0 requests.
         */
        String folderName;

        public PendingRequest(int type) {
            this.type = type;
            this.actions = new LifecycleHelper[4];
        }
    }

    @Override
    public void onInitApplication(Application app) {
        super.onInitApplication(app);
        // Runs after the base class's own init, so the gallery setup sees an application that init
        // has already prepared.
        new GalleryApplication().initialize(app);
    }

    /**
     * Null here, like the other list getters below; screens that have a selection or a listing
     * override it.
     */
    public List getSelectedGroups() {
        return null;
    }

    public View getAnchorView() {
        return null;
    }

    public List getGroupList() {
        return null;
    }

    public List getImageList() {
        return null;
    }

    public List getEntityList() {
        return null;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Empty hook for screens that show an image which has changed.
     */
    public void onImageChanged(ImageEntity eb) {
    }

    /**
     * Matches by reference and removes every occurrence of the fragment; a null list means nothing
     * was added yet.
     */
    public void removePopup(BaseDialogFragment df) {
        if (popups != null) {
            Iterator it = popups.iterator();
            while (it.hasNext()) {
                Object obj = it.next();
                BaseDialogFragment popup = (BaseDialogFragment) obj;
                if (popup == df) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Same reference match as removePopup, for dialogs.
     */
    public void removeDialog(BaseDialog dialog) {
        if (dialogs != null) {
            Iterator it = dialogs.iterator();
            while (it.hasNext()) {
                Object obj = it.next();
                BaseDialog dlg = (BaseDialog) obj;
                if (dlg == dialog) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Any exception from dismiss is swallowed, so callers never see one.
     */
    protected void dismissPrivacyDialog() {
        if (privacyDialog != null) {
            try {
                privacyDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List perms) {
        // Permission callbacks can arrive with only part of a set held, so the full camera set is
        // checked again; if it is missing, the settings dialog path runs instead.
        if (requestCode == 1999) {
            if (PermissionManager.hasPermissions(this, CAMERA_PERMISSIONS)) {
                ImageActions.openCamera(this);
                return;
            }
            onPermissionsDenied(requestCode, perms);
            return;
        }
        // Any request code other than 1999 and 2000 is ignored here.
        if (requestCode == 2000) {
            // On API 34 and later a limited grant counts as enough; listeners get a
            // PermissionGrantedEvent before the image cache reloads.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                    && (PermissionManager.hasPermissions(this, SELECTED_MEDIA_PERMISSION)
                    || PermissionManager.hasPermissions(this, MEDIA_PERMISSIONS))) {
                EventBus.getDefault().post(new PermissionGrantedEvent());
                ImageCacheManager.getInstance().reload();
                return;
            }
            // Older platforms need every permission that getRequiredPermissions returns.
            if (PermissionManager.hasPermissions(this, getRequiredPermissions())) {
                ImageCacheManager.getInstance().reload();
                return;
            }
            onPermissionsDenied(requestCode, perms);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // onPause and onResume check this for null, so lifecycle calls that arrive before initView
        // are skipped.
        lifecycleHelper = new LifecycleTracker(this);
        // If the layout has a status bar placeholder view, it is sized to fit the status bar.
        View view = rootView;
        if (view != null) {
            View statusBarView = view.findViewById(ResourceIds2.statusBarView);
            if (statusBarView != null) {
                ViewUtil.fitStatusBar(statusBarView);
            }
        }
        // Runs once per process. Only a non-sub activity may run it, and the ActivityStack flag
        // stops later activities from repeating it.
        if (!isSubActivity() && !ActivityStack.getInstance().isInitialized()) {
            PrivacyHelper.init(getApplicationContext());
            ActivityStack.getInstance().setInitialized(true);
        }
        // Runs for every screen; requestMediaPermissionsIfNeeded returns early when access is
        // already held or shouldRequestPermission is false.
        requestMediaPermissionsIfNeeded();
        if (shouldRegisterListener()) {
            // Registered here and unregistered in onDestroy under the same test, so an override
            // must return the same value at both times.
            ThemeManager.getInstance().registerListener(this);
        }
        // Applies the current theme now; the recreate branch in onThemeChanged only fires if the
        // theme turned dark or light after onPreCreate and this screen is on top.
        onThemeChanged(ThemeManager.getInstance().getTheme());
        // Large screens and fullscreen screens start with navigation hidden; onWindowFocusChanged
        // repeats this.
        if (DeviceUtil.isLargeScreen() || isFullscreenMode()) {
            hideSystemBars();
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Saved before wrapping, so originalContext always holds the context the system passed in.
        originalContext = context;
        super.attachBaseContext(LocaleUtils.wrap(context));
    }

    /**
     * The trimmed name is checked: an empty one shows the hint, and one already in
     * AlbumHelper.groups shows the exists toast; in both cases the dialog stays open. A valid name
     * dismisses the dialog and starts AddPrivacyActivity with the text as typed, untrimmed. The
     * dialog is kept in privacyDialog so dismissPrivacyDialog can close it.
     */
    public void showAddPrivacyDialog() {
        privacyDialog = new TextInputDialog2(this, 2,
                new InputCallback() {
                    @Override
                    public void onBind(EditText edittext) {
                        edittext.setText(AlbumHelper.generateUniqueName(BaseActivity.this,
                                AlbumHelper.groups));
                        edittext.setSelectAllOnFocus(true);
                        edittext.setHint(ResourceIds3.folderNameHint);
                        KeyboardUtil.showKeyboard(edittext, BaseActivity.this);
                    }

                    @Override
                    public void onConfirm(Dialog d, String text) {
                        String folder = text.trim();
                        if (TextUtils.isEmpty(folder)) {
                            ToastUtil.show(BaseActivity.this, ResourceIds3.folderNameHint);
                            return;
                        }
                        if (AlbumHelper.containsBucketName(folder, AlbumHelper.groups)) {
                            ToastUtil.show(BaseActivity.this, ResourceIds3.nameAlreadyExists);
                            return;
                        }
                        d.dismiss();
                        AddPrivacyActivity.start(BaseActivity.this, text);
                    }
                });
        // Any exception from show is swallowed, so the dialog simply does not appear.
        try {
            privacyDialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Adds immersive-sticky and hide-navigation to the current flags and leaves the status bar
     * bits as they are.
     */
    @SuppressLint("WrongConstant")
    public void hideSystemBars() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Passes false, so the fullscreen bit is set without immersive-sticky; see setStatusBarHidden.
     */
    public void hideStatusBar() {
        setStatusBarHidden(false);
    }

    /**
     * Returning true makes initView and onWindowFocusChanged hide the system bars.
     */
    public boolean isFullscreenMode() {
        return false;
    }

    /**
     * Inverse of hideSystemBars: it clears only those two bits, so a fullscreen bit set by
     * enterImmersiveMode or setStatusBarHidden stays.
     */
    @SuppressLint("WrongConstant")
    public void showSystemBars() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                & ~(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
    }

    /**
     * Hides both bars; exitFullScreen clears only the fullscreen part and showSystemBars clears
     * the rest.
     */
    @SuppressLint("WrongConstant")
    public void enterImmersiveMode() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * The fullscreen bit ends up set in every case, since it is OR-ed in whenever it is absent;
     * hidden only decides whether immersive-sticky is added. Example: flags 0 with hidden false
     * give FULLSCREEN, and with true give FULLSCREEN plus IMMERSIVE_STICKY.
     */
    @SuppressLint("WrongConstant")
    public void setStatusBarHidden(boolean hidden) {
        View decorView = getWindow().getDecorView();
        int visibility = decorView.getSystemUiVisibility();
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
            visibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (hidden) visibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(visibility);
    }

    /**
     * Starts true; written by setEnabled2 and setActionEnabled, and read in this class only
     * through isEnabled.
     */
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled2(boolean enable) {
        this.enabled = enable;
    }

    /**
     * Sends the images through ImageActions.moveToPrivateAlbum with no folder name. When it
     * reports success, the keys are removed from AlbumOrderStore on the background executor and cb
     * runs without waiting for that removal; on failure neither happens.
     */
    public void deleteImages(List keys, List images,
                             BaseActivity.ActionCallback cb, LifecycleHelper... actions) {
        ImageActions.moveToPrivateAlbum(this, images, null,
                result -> {
                    if (result) {
                        BackgroundExecutor.getInstance().execute(() ->
                                AlbumOrderStore.getInstance().removeImages(keys));
                        if (cb != null) {
                            cb.onFinish();
                        }
                    }
                }, actions);
    }


    /**
     * Same as deleteImages, except each image's display name is set first: recycled entries get
     * the recycle-bin label and the others their original name. Every element is cast to
     * ImageEntity, so the list must hold only those.
     */
    public void markAndDeleteImages(List orderedKeys, List images,
                                    ActionCallback cb, LifecycleHelper... helpers) {
        for (Object obj : images) {
            ImageEntity eb = (ImageEntity) obj;
            if (eb.getType() == AlbumDatabase.TYPE_RECYCLED) {
                eb.setDisplayName(getString(ResourceIds3.recycleBin));
            } else {
                eb.setDisplayName(eb.getOriginalName());
            }
        }
        ImageActions.moveToPrivateAlbum(this, images, null,
                result -> {
                    if (result) {
                        BackgroundExecutor.getInstance().execute(() ->
                                AlbumOrderStore.getInstance().removeImages(orderedKeys));
                        if (cb != null) cb.onFinish();
                    }
                }, helpers);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev != null) {
            // Every non-null event reaches PrivacyHelper, even one that the dismiss handler goes
            // on to consume.
            PrivacyHelper.handleTouch(this, ev);
        }
        // A touch down that closes a dismissible popup is consumed, so the same tap does not also
        // reach the view beneath it.
        if (ev != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (backPressListener != null) {
                DismissHandler listener = backPressListener.get();
                if (listener != null && listener.canDismiss()) {
                    listener.onDismiss();
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    protected boolean isTopActivity() {
        // Compares by reference with the top of ActivityStack.
        return ActivityStack.getInstance().getTopActivity() == this;
    }

    /**
     * Returning true lets a sub activity still forward onPause and onResume to its
     * LifecycleTracker.
     */
    public boolean shouldKeepLifecycle() {
        return false;
    }

    /**
     * Opens DialogHelper's choice dialog for the images. Picking an existing group moves them
     * there with removeFromAlbum false; creating one opens a name dialog whose valid name moves
     * them with removeFromAlbum true.
     */
    public void requestStoragePermission(List images,
                                         ActionCallback cb, LifecycleHelper... actions) {
        DialogHelper.showChoiceDialog(this, images,
                cb, actions, new GroupSelectCallback() {
                    @Override
                    public void onCreateGroup() {
                        privacyDialog = new TextInputDialog2(BaseActivity.this,
                                2, new InputCallback() {
                            @Override
                            public void onBind(EditText edittext) {
                                edittext.setText(AlbumHelper.generateUniqueName(BaseActivity.this,
                                        AlbumHelper.groups));
                                edittext.setSelectAllOnFocus(true);
                                edittext.setHint(ResourceIds3.folderNameHint);
                                KeyboardUtil.showKeyboard(edittext, BaseActivity.this);
                            }

                            @Override
                            public void onConfirm(Dialog d, String text) {
                                // Same checks as showAddPrivacyDialog: empty or duplicate names
                                // keep the dialog open, and the text is passed on untrimmed.
                                String raw = text.trim();
                                if (TextUtils.isEmpty(raw)) {
                                    ToastUtil.show(BaseActivity.this, ResourceIds3.folderNameHint);
                                    return;
                                }
                                if (AlbumHelper.containsBucketName(raw, AlbumHelper.groups)) {
                                    ToastUtil.show(BaseActivity.this, ResourceIds3.nameAlreadyExists);
                                    return;
                                }
                                d.dismiss();
                                addImagesToGroupByName(text, images, true, cb, actions);
                            }
                        });
                        try {
                            // Helpers are attached inside the try, so an exception from either
                            // call is swallowed along with one from show.
                            privacyDialog.setLifecycleHelpers(actions);
                            privacyDialog.show();
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onGroupSelected(GroupEntity eb) {
                        String name = null;
                        // A null entry, or one whose album id is 100, sends a null folder name.
                        if (eb != null && eb.getAlbumId() != 100) {
                            name = eb.getBucketName();
                        }
                        addImagesToGroupByName(name, images, false, cb, actions);
                    }
                });
    }

    /**
     * A previous handler that is still alive and dismissible is closed first, so only one popup at
     * a time receives the touch and back routing; passing null clears the routing once the old
     * handler is closed.
     */
    public void setBackPressListener(DismissHandler listener) {
        if (backPressListener != null) {
            DismissHandler old = backPressListener.get();
            if (old != null && old.canDismiss()) {
                old.onDismiss();
            }
        }
        backPressListener = new WeakReference<>(listener);
    }

    @Override
    public void onThemeChanged(Theme theme) {
        // Colours are applied before any recreate, so even a screen about to be rebuilt repaints
        // its bars first.
        applyTheme(theme);
        // The screen in front takes a theme that turned dark or light at once; the others on their next onResume.
        if (theme.isDark() != builtDark && isTopActivity()) {
            recreate();
        }
    }

    /**
     * Colours the screen from the theme; screens that colour views of their own extend it.
     */
    public void applyTheme(Theme theme) {
        applyThemeColors();
    }

    /**
     * Whether this is the main (tabbed) screen.
     */
    public boolean isMainActivity() {
        return false;
    }

    /**
     * Starts the screen's content once its views are set up: its data load.
     */
    protected void setupContent() {
        reloadData();
    }

    /**
     * Shows the dialog that leads to the app's settings page for permissions that were refused.
     */
    public void showPermissionDialog(int requestCode, List perms) {
        // Delegates to onPermissionsDenied, so on API 34 and later, code 2000 with some media
        // access held shows nothing.
        onPermissionsDenied(requestCode, perms);
    }

    @Override
    protected boolean onPreCreate(Bundle savedInstanceState) {
        // Must run before anything calls getRequiredPermissions, including
        // requestMediaPermissionsIfNeeded in initView.
        targetSdk = getApplicationInfo().targetSdkVersion;
        // The dark theme needs a dark window and light texts, so the screen is built on the night style.
        builtDark = ThemeManager.getInstance().getTheme() != null && ThemeManager.getInstance().getTheme().isDark();
        // setTheme only affects views inflated afterwards, so it has to run before the layout is
        // built.
        if (builtDark) {
            setTheme(R.style.AppTheme_Night);
        }
        LocaleUtils.onCreate(this, savedInstanceState);
        StatusBarUtil.init(this);
        // Registered here and unregistered in onDestroy only when shouldRegisterEventBus returns
        // true; EventBus rejects a subscriber that has no @Subscribe method, so a screen that
        // turns this on needs one.
        if (shouldRegisterEventBus()) {
            EventBus.getDefault().register(this);
        }
        return super.onPreCreate(savedInstanceState);
    }

    protected boolean shouldRegisterListener() {
        return true;
    }

    public void showGroupDialog(GroupEntity root, final List<ImageEntity> imagesToAdd,
                                final GroupCreatedListener cb) {
        // Same as showNewGroupDialog with no lifecycle helper.
        showNewGroupDialog(root, imagesToAdd, cb, null);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List perms) {

        // On API 34 and later, for code 2000, any limited or full media grant means the request
        // did not fail, so no dialog is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                && requestCode == 2000) {
            if (PermissionManager.hasPermissions(this,
                    SELECTED_MEDIA_PERMISSION) || PermissionManager.hasPermissions(this,
                    MEDIA_PERMISSIONS)) {
                return;
            }
        }
        AlertHelper.Builder builder;
        // The settings dialog's builder is chosen by request code: 1999 gets the warning builder,
        // 2012 the titled one, and every other code the empty one.
        if (requestCode == 1999) {
            builder = DialogHelper.createWarningBuilder(this);
        } else if (requestCode == 2012) {
            builder = DialogHelper.createTitledBuilder(this);
        } else {
            builder = DialogHelper.createEmptyBuilder(this);
        }
        new PermissionSettingsDialog.Builder(this).setDialogParams(builder).setRequestCode(requestCode).build().show();
    }

    /**
     * The trimmed name must be non-empty and unknown to albumNameExists; otherwise a toast appears
     * and the dialog stays open. The insert under root runs in the background, and an id of -1
     * means failure: a failure toast, with the dialog left open. On success the group joins the
     * album cache and receives the images; the UI thread then dismisses, calls back and posts
     * MediaRefreshEvent.
     */
    public void showNewGroupDialog(GroupEntity root, List<ImageEntity> imagesToAdd,
                                   GroupCreatedListener onCreatedCallback, LifecycleHelper actions) {
        TextInputDialog2 dialog = new TextInputDialog2(this,
                4, new InputCallback() {
            @Override
            public void onBind(EditText edittext) {
                String defaultName = AlbumHelper.generateNewAlbumName(BaseActivity.this);
                edittext.setText(defaultName);
                edittext.setSelectAllOnFocus(true);
                edittext.setHint(ResourceIds3.groupNameHint);
                KeyboardUtil.showKeyboard(edittext, BaseActivity.this);
            }

            @Override
            public void onConfirm(Dialog d, String text) {
                String groupName = text.trim();
                if (TextUtils.isEmpty(groupName)) {
                    ToastUtil.show(BaseActivity.this, ResourceIds3.groupNameHint);
                    return;
                }
                if (AlbumHelper.albumNameExists(groupName)) {
                    ToastUtil.show(BaseActivity.this, ResourceIds3.nameAlreadyExists);
                    return;
                }
                GroupEntity group = new GroupEntity(1);
                group.setBucketName(groupName);
                BackgroundExecutor.getInstance().execute(() -> {
                    long id = AlbumDatabase.getInstance().insertGroup(group, root);
                    // The id is stored before the -1 test, so a failed insert leaves -1 in the
                    // group; the int cast keeps only the low 32 bits of the row id.
                    group.setGroupId((int) id);

                    if (id != -1) {
                        if (AlbumHelper.albumCache != null) {
                            AlbumHelper.albumCache.add(group);
                        }
                        if (imagesToAdd != null && !imagesToAdd.isEmpty()) {
                            AlbumDatabase.getInstance().addImagesToGroup(imagesToAdd, group);
                        }
                    }
                    runOnUiThread(()-> {
                        if (id != -1) {
                            d.dismiss();
                            if (onCreatedCallback != null)
                                onCreatedCallback.onGroupCreated(group);
                            EventBus.getDefault().post(new MediaRefreshEvent());
                        } else {
                            ToastUtil.show(BaseActivity.this, ResourceIds3.operationFailed);
                        }
                    });
                });
            }
        });

        try {
            dialog.setLifecycleHelpers(actions);
            dialog.show();
        } catch (Exception ignored) {
        }
    }


    public void showRenameImageDialog(ImageEntity image,
                                      final ImageActions.ResultCallback resultListener) {
        // Same as showRenameImageDialogWithCallback with no lifecycle helper.
        showRenameImageDialogWithCallback(image, null, resultListener);
    }

    /**
     * The field shows the file name without its extension, fully selected. An empty name gets a
     * toast; otherwise ImageActions.renameImage decides, and the dialog closes only when it
     * returns true, so a rejected name stays open for another try. Here setLifecycleHelpers and
     * show sit outside any try, so their exceptions reach the caller.
     */
    public void showRenameImageDialogWithCallback(final ImageEntity image,
                                                  LifecycleHelper actions, final ImageActions.ResultCallback resultListener) {
        TextInputDialog2 dialog = new TextInputDialog2(this,
                new InputCallback() {
                    @Override
                    public void onBind(EditText edittext) {
                        String name = FileUtils.removeExtension(image.getFileName());
                        edittext.setText(name);
                        edittext.selectAll();
                        edittext.setHint(image.isVideo() ? ResourceIds3.videoNameHint : ResourceIds3.imageNameHint);
                        KeyboardUtil.showKeyboard(edittext, BaseActivity.this);
                    }

                    @Override
                    public void onConfirm(Dialog d, String text) {
                        if (TextUtils.isEmpty(text.trim())) {
                            ToastUtil.showMessage(BaseActivity.this,
                                    getString(ResourceIds3.nameCannotBeEmpty));
                            return;
                        }
                        if (ImageActions.renameImage(BaseActivity.this, image, text, actions,
                                resultListener)) {
                            d.dismiss();
                        }
                    }
                });
        dialog.setLifecycleHelpers(actions);
        dialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 3 and 2 refresh the cache whatever the result, 4 refreshes only on
        // RESULT_OK, 1 clears it, and 2005 is the return from the all-files access screen.
        if (requestCode == 3 || requestCode == 2) {
            ImageCacheManager.getInstance().refresh();
        } else if (requestCode == 4) {
            if (resultCode == RESULT_OK)
                ImageCacheManager.getInstance().refresh();
        } else if (requestCode == 1) {
            ImageCacheManager.getInstance().clear();
        } else if (requestCode == 2005) {
            // Without all-files access the parked delete is not run.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    && Environment.isExternalStorageManager()) {
                // Reads the request that savePendingOperation parked under this screen's hash
                // code; only a type 1 entry resumes the delete, with a copy of its images and the
                // helper in slot 0.
                PendingRequest req = (PendingRequest) TempDataHolder.get(String.valueOf(hashCode()), true);
                if (req != null && req.type == 1) {
                    try {
                        ImageActions.deleteImagesWithPermission(this, new ArrayList<>(req.images),
                                req.callback, req.actions[0]);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The event is posted before LocaleUtils and super handle the change; configDialog is
        // dismissed afterwards, and any error from that is ignored.
        EventBus.getDefault().post(ConfigChangeEvent.from(newConfig));
        LocaleUtils.onConfigurationChanged(this, newConfig);
        super.onConfigurationChanged(newConfig);
        if (configDialog != null) {
            try {
                configDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the onPreCreate and initView registrations under the same tests, then dismisses
        // every tracked dialog and popup before super.
        LocaleUtils.onDestroy(this);
        if (shouldRegisterEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        if (shouldRegisterListener())
            ThemeManager.getInstance().unregisterListener(this);

        dismissAllDialogs();

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first closes a dismissible popup and is consumed there; otherwise it gets
        // the normal handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backPressListener != null) {
                DismissHandler listener = backPressListener.get();
                if (listener != null && listener.canDismiss()) {
                    listener.onDismiss();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (lifecycleHelper != null && (!isSubActivity() || shouldKeepLifecycle())) {
            lifecycleHelper.onPause();
        }
    }

    @Override
    protected void onResume() {
        LocaleUtils.onResume(this);
        super.onResume();
        // A screen built before the theme turned dark or light is built again with its window and text colours.
        if (ThemeManager.getInstance().getTheme().isDark() != builtDark) {
            recreate();
        }
        if (lifecycleHelper != null && (!isSubActivity() || shouldKeepLifecycle())) {
            lifecycleHelper.onResume();
        }
        try {
            // A type 0 request parked by savePendingPrivacyMove runs once here. The move happens
            // only if ImageActions.hasPrivacyPassword() is true, but the entry is removed either
            // way, so without a password it is dropped. Type 1 entries stay for onActivityResult.
            PendingRequest req = (PendingRequest) TempDataHolder.get(String.valueOf(hashCode()), false);
            if (req != null && req.type == 0) {
                if (ImageActions.hasPrivacyPassword()) {
                    ImageActions.moveToPrivateAlbum(this,
                            new ArrayList<>(req.images), req.folderName,
                            req.callback, req.actions);
                }
                TempDataHolder.remove(String.valueOf(hashCode()));
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Large and fullscreen screens hide the bars again whenever focus changes, whether it is
        // gained or lost.
        if (DeviceUtil.isLargeScreen() || isFullscreenMode()) {
            hideSystemBars();
        }
    }

    /**
     * Off by default; see onPreCreate and onDestroy for what turning it on involves.
     */
    protected boolean shouldRegisterEventBus() {
        return false;
    }

    /**
     * Requests code 2000 only when all four tests hold. First, on API 34 and later, neither
     * limited nor full media access is held; this is always true below 34. Second, on API 30 and
     * later, the app is not a storage manager. Third, the set from getRequiredPermissions is not
     * fully held. Fourth, shouldRequestPermission allows it. Example: API 34 with only
     * user-selected media granted fails the first test, so nothing is requested.
     */
    protected void requestMediaPermissionsIfNeeded() {
        int sdk = Build.VERSION.SDK_INT;
        if ((sdk < 34 || !PermissionManager.hasPermissions(this, SELECTED_MEDIA_PERMISSION)
                && !PermissionManager.hasPermissions(this, MEDIA_PERMISSIONS))
                && (sdk < 30 || !PermissionUtils.isStorageManager())
                && !PermissionManager.hasPermissions(this, getRequiredPermissions())
                && shouldRequestPermission()) {
            // The outcome returns through onRequestPermissionsResult to onPermissionsGranted or
            // onPermissionsDenied with code 2000.
            PermissionManager.requestPermissions(new PermissionRequest.Builder(this, 2000, getRequiredPermissions())
                    .setDialogParams(DialogHelper.createRationaleBuilder(this)).build());
        }
    }

    // Kept until the activity returns from the all-files access screen.
    public void savePendingOperation(List list, ImageActions.ResultCallback callback, LifecycleHelper helper) {
        // Replaces any request already parked under this hash code, since savePendingPrivacyMove
        // uses the same key.
        PendingRequest request = new PendingRequest(1);
        request.images = list;
        request.callback = callback;
        request.actions[0] = helper;
        TempDataHolder.put(String.valueOf(hashCode()), request);
    }

    // Kept until the activity resumes, then moved to the private album if a password is set.
    public void savePendingPrivacyMove(List list, String folderName, ImageActions.ResultCallback callback,
                                       LifecycleHelper[] actions) {
        // Shares its key with savePendingOperation, so whichever saver runs last wins.
        PendingRequest request = new PendingRequest(0);
        request.images = list;
        request.folderName = folderName;
        request.callback = callback;
        request.actions = actions;
        TempDataHolder.put(String.valueOf(hashCode()), request);
    }

    /**
     * Empty hook for screens that reload their content on request.
     */
    public void refreshData() {
    }

    /**
     * Set by each runWithGroupCheck or addImagesToGroupByName call; a move that finishes after a
     * newer call has set it runs the newer callback.
     */
    private ActionCallback resultCallback;

    public void runAction(@Nullable List imagesToProcess, LifecycleHelper... helpers) {
        // Same as runWithGroupCheck with no callback.
        runWithGroupCheck(imagesToProcess, null, helpers);
    }

    public void runWithGroupCheck(final List imagesToProcess,
                                  final ActionCallback cb, LifecycleHelper... helpers) {
        resultCallback = cb;
        // With no groups known, the images go straight to the private album with a null folder
        // name; otherwise the choice dialog lets the user pick a group or create one.
        if (AlbumHelper.groups == null || AlbumHelper.groups.isEmpty()) {
            addImagesToGroupByName(null, imagesToProcess,
                    false, cb, helpers);
        } else {
            requestStoragePermission(imagesToProcess, cb, helpers);
        }
    }

    /**
     * Shared by showAddPrivacyDialog and the create-group dialog in requestStoragePermission; each
     * new dialog replaces the reference, so dismissPrivacyDialog closes only the latest one.
     */
    private TextInputDialog2 privacyDialog;

    public void addImagesToGroupByName(final String folderName,
                                       final List imagesToMove, final boolean removeFromAlbum,
                                       final ActionCallback cb,
                                       LifecycleHelper... actions) {
        resultCallback = cb;
        // The result reads the resultCallback field, not cb, when the move ends.
        ImageActions.moveToPrivateAlbum(this, imagesToMove, folderName, result -> {
            if (result) {
                // Only when removeFromAlbum is true is folderName dropped from AlbumOrderStore in
                // the background, and this does not delay the callback.
                if (removeFromAlbum) {
                    BackgroundExecutor.getInstance().execute(() ->
                            AlbumOrderStore.getInstance().removeAlbum(folderName));
                }
                if (resultCallback != null) {
                    resultCallback.onFinish();
                }
            }
        }, actions);
    }

    /**
     * OnDismissListener is the LifecycleHelper attached to the dialog and handed on to
     * createFileInAlbum. Albums are renamed through ImageActions.createFileInAlbum; groups are
     * renamed as database rows.
     */
    public void showGroupRenameDialog(GroupEntity album, LifecycleHelper OnDismissListener,
                                      final RenameListener l) {
        TextInputDialog2 dialog = new TextInputDialog2(this,
                new InputCallback() {
                    @Override
                    public void onBind(final EditText edittext) {
                        edittext.setHint(album.isAlbum() ? ResourceIds3.albumNameHint : ResourceIds3.groupNameHint);
                        edittext.setText(album.getBucketName());
                        edittext.setSelectAllOnFocus(true);
                        KeyboardUtil.showKeyboard(edittext, BaseActivity.this);
                    }

                    @Override
                    public void onConfirm(Dialog d, String text) {
                        String name = text.trim();
                        boolean isAlbum = album.isAlbum();
                        if (TextUtils.isEmpty(name)) {
                            ToastUtil.show(BaseActivity.this,
                                    isAlbum ? ResourceIds3.albumNameHint : ResourceIds3.groupNameHint);
                            return;
                        }
                        // Album names skip albumNameExists; their clash test is done in the
                        // background against the joined path.
                        if (!isAlbum && AlbumHelper.albumNameExists(name)) {
                            ToastUtil.show(BaseActivity.this, ResourceIds3.nameAlreadyExists);
                            return;
                        }
                        if (isAlbum) {
                            BackgroundExecutor.getInstance().execute(()->{
                                String newPath = PathUtils.joinPath(album.getAlbumPath(), name);
                                if (AlbumHelper.hasAlbumWithPath(newPath)) {
                                    ToastUtil.show(BaseActivity.this,
                                            ResourceIds3.nameAlreadyExists);
                                    return;
                                }
                                runOnUiThread(()-> {
                                    d.dismiss();
                                    // The progress dialog appears only below API 30 or when the
                                    // app has all-files access; otherwise it stays null and
                                    // nothing is dismissed later.
                                    Dialog progressDialog = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                                            && !PermissionUtils.isStorageManager()
                                            ? null : DialogHelper.showProgressDialog(BaseActivity.this);
                                    ImageActions.createFileInAlbum(BaseActivity.this, album, name, OnDismissListener,
                                            success -> {
                                        // The listener hears only about success; the progress
                                        // dialog closes either way.
                                        if (success) {
                                            if (l != null) {
                                                l.onSuccess(name);
                                            }
                                        }
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                    });
                                });
                            });
                        } else {
                            BackgroundExecutor.getInstance().execute(()-> {
                                int rows = AlbumDatabase.getInstance().renameGroup(album,
                                        name);
                                // Zero rows leaves the dialog open with no message and no event.
                                if (rows > 0) {
                                    EventBus.getDefault().post(new MediaRefreshEvent());
                                    runOnUiThread(()-> {
                                        if (l != null) {
                                            l.onSuccess(name);
                                        }
                                        d.dismiss();
                                    });
                                }
                            });
                        }
                    }
                });
        dialog.setLifecycleHelpers(OnDismissListener);
        dialog.show();
    }

    public void showGroupRename(GroupEntity album,
                                final RenameListener l) {
        showGroupRenameDialog(album, null, l);
    }

    public void showBatchDialog(final List list, boolean log,
                                final ImageActions.ResultCallback listener) {
        // Same as showBatchRenameDialog with no lifecycle helper.
        showBatchRenameDialog(list, log, listener, null);
    }

    /**
     * Pre-fills the current display name, or empty when there is none. Confirming dismisses at
     * once and renames in the background. DataRefreshEvent.create(2) is posted only when rows
     * changed, a toast reports the outcome, and the listener gets true on the UI thread in either
     * case.
     */
    public void showImagePrivacyDialog(final ImageEntity image, boolean log,
                                       final ImageActions.ResultCallback listener,
                                       LifecycleHelper actions) {
        TextInputDialog dialog = new TextInputDialog(this,
                log, new InputCallback() {

            @Override
            public void onBind(EditText edittext) {
                if (!TextUtils.isEmpty(image.getDisplayName())) {
                    edittext.setText(image.getDisplayName());
                } else {
                    edittext.setText("");
                }
                edittext.setSelectAllOnFocus(true);
                edittext.setHint(ResourceIds3.displayNameHint);
                KeyboardUtil.showKeyboard(edittext, BaseActivity.this);
            }

            @Override
            public void onConfirm(Dialog d, String text) {
                d.dismiss();
                BackgroundExecutor.getInstance().execute(()-> {
                    int rows = AlbumDatabase.getInstance().renameImage(image, text);
                    if (rows > 0) {
                        EventBus.getDefault().post(DataRefreshEvent.create(2));
                    }
                    ToastUtil.show(BaseActivity.this, rows > 0 ? ResourceIds3.operationSucceeded :
                            ResourceIds3.operationFailed);
                    runOnUiThread(()-> {
                        if (listener != null) listener.onResult(true);
                    });
                });
            }
        });

        try {
            dialog.setLifecycleHelpers(actions);
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    public void addPopup(BaseDialogFragment dialog) {
        // Created on first use; the same fragment can be added twice, and removePopup then drops
        // both entries.
        if (popups == null) popups = new ArrayList<>();
        popups.add(dialog);
    }

    public void addDialog(BaseDialog dialog) {
        // Created on first use; duplicates are kept, as in addPopup.
        if (dialogs == null) dialogs = new ArrayList<>();
        dialogs.add(dialog);
    }

    /**
     * Pre-fills the display name only for a one-item list that has one, and starts empty
     * otherwise. All items get the same name in one background call. The callback runs with true
     * right after that work is queued, before the rename is done, so it cannot rely on the new
     * names.
     */
    public void showBatchRenameDialog(final List list, boolean log,
                                      final ImageActions.ResultCallback callback, LifecycleHelper helper) {
        TextInputDialog dialog = new TextInputDialog(this,
                log, new InputCallback() {
            @Override
            public void onBind(final EditText edittext) {
                if (list.size() == 1 && !TextUtils.isEmpty(((ImageEntity) list.get(0)).getDisplayName())) {
                    edittext.setText(((ImageEntity) list.get(0)).getDisplayName());
                } else {
                    edittext.setText("");
                }
                edittext.setSelectAllOnFocus(true);
                edittext.setHint(ResourceIds3.displayNameHint);
                KeyboardUtil.showKeyboard(edittext, BaseActivity.this);
            }

            @Override
            public void onConfirm(Dialog d, String text) {
                d.dismiss();
                BackgroundExecutor.getInstance().execute(()->{
                    int rows = AlbumDatabase.getInstance().renameImages(list, text);
                    if (rows > 0) {
                        EventBus.getDefault().post(DataRefreshEvent.create(2));
                    }
                    ToastUtil.show(BaseActivity.this, rows > 0 ? ResourceIds3.operationSucceeded :
                            ResourceIds3.operationFailed);
                });
                if (callback != null) callback.onResult(true);
            }
        });

        try {
            dialog.setLifecycleHelpers(helper);
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes this as the callbacks, so the result ends in onPermissionsGranted or
        // onPermissionsDenied.
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    public List getSelectedImages() {
        return null;
    }

    public List getFolderList() {
        return null;
    }

    public List getTagList() {
        return null;
    }

    public List getHiddenList() {
        return null;
    }

    /**
     * Returning false keeps requestMediaPermissionsIfNeeded from asking.
     */
    protected boolean shouldRequestPermission() {
        return true;
    }

    /**
     * Runs the task now, or with waitForResume once this screen is resumed (a later task of the
     * same tag replaces one still waiting).
     */
    public void runTask(task.PendingTasks.Task pending, boolean waitForResume) {
        task.PendingTasks.run(this, pending, waitForResume);
    }

    /**
     * Loads the screen's data: {@link #loadInBackground(Object)} runs on the background pool, then
     * {@link #onLoadFinished(Object, Object)} gets its result on the UI thread, unless the screen
     * is finishing or gone by then.
     */
    protected void reloadData() {
        // args is always null here, so loadInBackground and onLoadFinished both receive null.
        final Object args = null;
        BackgroundExecutor.getExecutor().execute(() -> {
            final Object result = loadInBackground(args);
            runOnUiThread(() -> {
                // A result that arrives after the screen started finishing or was destroyed is
                // dropped.
                if (!isFinishing() && !isDestroyed()) {
                    onLoadFinished(args, result);
                }
            });
        });
    }

    /**
     * The same load as {@link #reloadData()}, under the name some screens write.
     */
    protected void startLoad() {
        reloadData();
    }

    /**
     * The screen's data, read off the UI thread; by default what {@link #doInBackground(Object)}
     * reads.
     */
    protected Object loadInBackground(Object args) {
        return doInBackground(args);
    }

    /**
     * Shows what {@link #loadInBackground(Object)} returned; runs on the UI thread. By default it
     * hands the result to {@link #onDataLoaded(Object, Object)}.
     */
    protected void onLoadFinished(Object args, Object result) {
        onDataLoaded(args, result);
    }

    /**
     * The background read of {@link #reloadData()} under the name some screens write; by default
     * what {@link #loadTrashItems(Object)} reads.
     */
    protected Object doInBackground(Object args) {
        return loadTrashItems(args);
    }

    /**
     * The background read of {@link #reloadData()} as the trash screen writes it; none by default.
     */
    protected Object loadTrashItems(Object args) {
        return null;
    }

    /**
     * The UI-thread half of {@link #reloadData()} under the name some screens write.
     */
    protected void onDataLoaded(Object args, Object result) {
    }

    /**
     * Runs {@link #beforeCreate(Bundle)} and then {@link #loadIntentData(Bundle)} before the
     * content view is built; true from either means the screen is closing.
     */
    @Override
    protected boolean handleIntent(Bundle savedInstanceState) {
        // Short-circuits: true from beforeCreate skips loadIntentData and the base class's
        // handling.
        return beforeCreate(savedInstanceState) || loadIntentData(savedInstanceState)
                || super.handleIntent(savedInstanceState);
    }

    /**
     * Reads what the screen needs before its views exist. Returning true means the screen is
     * closing.
     */
    protected boolean beforeCreate(Bundle savedInstanceState) {
        return false;
    }

    /**
     * Reads the launch intent's data before the views exist. Returning true means the screen is
     * closing.
     */
    protected boolean loadIntentData(Bundle savedInstanceState) {
        return false;
    }

    /**
     * Enables or disables the screen's actions, as {@link #setEnabled2(boolean)} does.
     */
    public void setActionEnabled(boolean enable) {
        setEnabled2(enable);
    }

    /**
     * Whether a move into the private album ends with the result dialog (its follow-up actions)
     * rather than a toast.
     */
    public boolean shouldShowResultDialog() {
        return true;
    }

    /**
     * Returns the most recently added dialog, or null when none is tracked or reading the list
     * throws.
     */
    public BaseDialog getTopDialog() {
        try {
            if (dialogs != null && !dialogs.isEmpty()) {
                return (BaseDialog) dialogs.get(dialogs.size() - 1);
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
