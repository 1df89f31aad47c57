/*
 * Static actions the gallery screens run on ImageEntity lists: permanent delete, trash, moving
 * into and out of the private vault, rename, copy, export, rotation, and handing images to other
 * apps through intents. Most file actions wrap each entity in an OperationItem and attach an
 * ItemOperationCallback. Where that callback's onItemPrepare is used, it sets the entity's
 * destination path; its onItemFinished updates AlbumDatabase, AlbumOrderStore and
 * MediaChangeNotifier. A result listener then calls the optional ResultCallback, shows a toast and
 * posts a DataRefreshEvent, and the FileOperationTask is handed to TaskExecutor. Flag, hide,
 * rotate and shortcut work runs on BackgroundExecutor instead. The short methods at the end
 * forward to these actions.
 */
package app.common;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.prisario.appwall.GiftEntity;
import com.prisario.file.entity.OperationParam;
import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.gallery.activity.CustomShareActivity;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.activity.SetPasswordActivity;
import com.prisario.gallery.activity.SetWallpaperActivity;
import com.prisario.gallery.activity.SettingActivity;
import com.prisario.gallery.activity.VideoCutActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePrivacyActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.edit.PhotoEditSaveDelegate;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.lb.library.AndroidUtil;
import com.lb.library.CollectionUtils;

import callback.ActionCallback;
import callback.LifecycleHelper;
import callback.MenuCallback;
import analytics.AnalyticsHelper;
import app.database.AlbumDatabase;
import app.database.ImageCacheManager;
import app.dialog.DialogHelper;
import app.dialog.ItemCountDialog;
import app.dialog.PreviewMenuDialog;
import disk.StorageSpace;
import app.gallery2.PhotoEditorLauncher;
import event.DataChangeEvent;
import event.DataRefreshEvent;
import org.greenrobot.eventbus.EventBus;
import event.ImageRotateEvent;
import event.UpdateEvent;
import executor.BackgroundExecutor;
import gift.GiftManager;
import giftui.GiftLauncher;
import listener.ItemOperationCallback;
import app.image.ImageLoader;
import app.gallery.AlbumHelper;
import app.gallery.GalleryHooks;
import manager.PrivacyGate;
import operation.FileOperationTask;
import operation.ImageItem;
import operation.MoveItem;
import operation.OperationItem;
import operation.SourceItem;
import permission.PermissionManager;
import player.PlaybackController;
import app.resources.ResourceIds3;
import app.security.SecuritySettings;
import shortcut.ShortcutCreator;
import source.ImageSource;
import source.OperationProgressListener;
import storage.NamingUtils;
import storage.PathUtils;
import storage.PermissionUtils;
import store.AlbumOrderStore;
import task.MediaChangeNotifier;
import task.TaskExecutor;
import util.AppUtils;
import util.FileUtils;
import util.MiuiUtils;
import util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class ImageActions {

    /**
     * Receives the outcome once an action ends; each action decides what counts as success, e.g.
     * any item done or every item done.
     */
    public interface ResultCallback {
        void onResult(boolean success);
    }

    /**
     * Returns true at once, before the background job has run; the database flag change and the
     * UpdateEvent follow on BackgroundExecutor, so the flag is not yet stored when this returns.
     */
    public static boolean setImagesFlag(final List<ImageEntity> images, final boolean flag) {
        BackgroundExecutor.getExecutor().execute(() -> {
            AlbumDatabase.getInstance().setFlag(images, flag);
            EventBus.getDefault().post(UpdateEvent.create());
        });
        return true;
    }

    public static void copyToAlbum(final BaseActivity activity, final List<ImageEntity> images, final GroupEntity group, final ResultCallback callback) {
        // When FileUtil.checkSpaceAvailable returns false nothing runs and the callback is never
        // called.
        if (!FileUtil.checkSpaceAvailable(activity, images, group.getAlbumPath())) {
            return;
        }
        // When the album path is not an existing directory a separator is appended, e.g.
        // "/sdcard/New" becomes "/sdcard/New/".
        String dest = new File(group.getAlbumPath()).isDirectory() ? group.getAlbumPath() : group.getAlbumPath() + File.separator;
        // ImageImporter gets false here and true in moveToAlbum; that flag is the only difference
        // between the two methods.
        new ImageImporter(activity, images, group, dest, false, callback).start();
    }

    public static void deleteImages(BaseActivity activity, List<ImageEntity> images, ResultCallback callback) {
        deleteImagesWithPermission(activity, images, callback, null);
    }

    /**
     * Chooses between three routes. On API 30 and later without all-files access the selection
     * dialog is skipped. Otherwise the dialog's confirm handler either deletes permanently or
     * moves to the trash.
     */
    public static void deleteImagesWithPermission(final BaseActivity activity, final List<ImageEntity> images, final ResultCallback callback, LifecycleHelper options) {
        if (Build.VERSION.SDK_INT >= 30 && !PermissionUtils.hasManageStorage()) {
            // Above 1000 items nothing is deleted here: images, callback and options are saved on
            // the activity and all-files access is requested with request code 2005. With 1000 or
            // fewer, performDelete runs at once.
            if (images.size() > 1000) {
                activity.savePendingOperation(images, callback, options);
                PermissionUtils.requestAllFilesAccess(activity, 2005, options != null && options.useDarkTheme());
            } else {
                performDelete(activity, images, callback, options);
            }
            return;
        }
        DialogHelper.showSelectionDialog(activity, images, callback, options, view -> {
            // Example: with all-files access, trashKeepDays 30 and plenty of free space this is
            // false and the images go to the trash; with trashKeepDays 0 they are deleted
            // permanently.
            if (needsStoragePermission()) {
                performDelete(activity, images, callback, options);
            } else {
                moveImagesToTrash(activity, images, callback, options);
            }
        });
    }

    public static void recycleImages(BaseActivity activity, List<ImageEntity> images, ResultCallback callback) {
        recycleImagesWithOptions(activity, images, callback, null);
    }

    public static void recycleImagesWithOptions(final BaseActivity activity, final List<ImageEntity> images, final ResultCallback callback, LifecycleHelper options) {
        // Always deletes permanently after the default selection dialog; the dialog receives the
        // options, while performDelete is given null.
        DialogHelper.showSelectionDialogDefault(activity, images, callback, options, view -> performDelete(activity, images, callback, null));
    }

    /**
     * Returns true before the job runs. The toast shows whatever the count, but refresh code 1 is
     * posted only when setHidden returns a count above 0.
     */
    public static boolean setImagesHidden(final Context context, final List<ImageEntity> images, final boolean hidden) {
        BackgroundExecutor.getExecutor().execute(() -> {
            int count = AlbumDatabase.getInstance().setHidden(images, hidden);
            ToastUtil.show(context, hidden ? ResourceIds3.hide_success : ResourceIds3.unhide_success);
            if (count > 0) {
                EventBus.getDefault().post(DataRefreshEvent.create(1));
            }
        });
        return true;
    }

    /**
     * Permanently deletes each image through a FileOperationTask. permissionDenied is a
     * one-element array so the permission-check lambda can set it and the result listener can read
     * it afterwards.
     */
    public static void performDelete(final Context context, final List<ImageEntity> images, final ResultCallback callback, LifecycleHelper options) {
        final boolean[] permissionDenied = {false};
        final List<OperationItem> operationItems = new ArrayList();
        FileOperationTask task = new FileOperationTask(context, operationItems);
        if (options != null) {
            task.setDarkTheme(options.useDarkTheme());
        }
        for (ImageEntity image : images) {
            operationItems.add(new ImageItem(image));
        }
        task.setItemCallback(new ItemOperationCallback() {
            @Override
            public void onItemFinished(Context ctx, OperationItem item, boolean success) {
                if (success) {
                    ImageEntity image2 = (ImageEntity) item.getData();
                    // Playback state and GalleryHooks hear about every deleted item before the
                    // branch below.
                    PlaybackController.getInstance().onImageRemoved(image2.getKey(), image2);
                    GalleryHooks.onDeleted(image2);
                    // Ordinary items lose their database row and a removal is announced. Trashed
                    // or vault items are the ones moveImagesToTrash and moveToPrivateAlbum add to
                    // AlbumOrderStore, so only their path entry there is dropped.
                    if (!image2.isTrashed() && !image2.isPrivate()) {
                        AlbumDatabase.getInstance().delete(image2);
                        MediaChangeNotifier.getInstance().notifyRemoved(image2.getFilePath());
                    } else {
                        AlbumOrderStore.getInstance().remove(image2.getFilePath());
                    }
                }
            }

            @Override
            public void onItemPrepare(Context ctx, OperationItem item) {
            }
        });
        // With only partial media access, files that cannot be read are dropped from the database
        task.setPermissionCheck(item -> {
            // All four conditions must hold: API 34 or later, partial media permission granted,
            // full media permission not granted, and no all-files access. Otherwise the check does
            // nothing.
            if (Build.VERSION.SDK_INT >= 34 && PermissionManager.hasPermissions(context, BaseActivity.partialMediaPermissions) && !PermissionManager.hasPermissions(context, BaseActivity.fullMediaPermissions) && !Environment.isExternalStorageManager()) {
                ImageEntity image2 = (ImageEntity) item.getData();
                boolean canRead = false;
                try {
                    // Any exception from canRead leaves canRead false, so the item is treated as
                    // unreadable.
                    canRead = new File(image2.getFilePath()).canRead();
                } catch (Exception ignored) {
                }
                // A readable file returns here and is left to the task as usual.
                if (canRead) {
                    return;
                }
                GalleryHooks.onDeleted(image2);
                AlbumDatabase.getInstance().delete(image2);
                permissionDenied[0] = true;
            }
        });
        task.setResultListener(new FileOperationTask.OperationListener() {
            @Override
            public void onComplete(List<OperationItem> result, int count) {
                ResultCallback resultCallback = callback;
                if (resultCallback != null) {
                    // Success means every item was deleted, or at least one unreadable item was
                    // dropped. E.g. 3 images with 2 deleted and none dropped gives false, yet the
                    // success toast below still shows because the count is above 0.
                    resultCallback.onResult(count == images.size() || permissionDenied[0]);
                }
                // The failure toast appears only when nothing was deleted and nothing was dropped;
                // a drop alone takes the success path and posts refresh code 8.
                if (count <= 0 && !permissionDenied[0]) {
                    ToastUtil.show(context, ResourceIds3.delete_failed);
                } else {
                    ToastUtil.show(context, ResourceIds3.delete_success);
                    EventBus.getDefault().post(DataRefreshEvent.create(8));
                }
            }
        });
        TaskExecutor.getInstance().execute(task);
    }

    /**
     * Moves images into the private area. Returns false only when no privacy password is set: the
     * move is then stored on the activity and SetPasswordActivity opens, without any task.
     */
    public static boolean moveToPrivateAlbum(final BaseActivity activity, final List<ImageEntity> images, final String newName, final ResultCallback callback, final LifecycleHelper... callbacks) {
        if (!hasPrivacyPassword()) {
            activity.savePendingPrivacyMove(images, newName, callback, callbacks);
            SetPasswordActivity.start(activity);
            return false;
        }
        List<OperationItem> operationItems = new ArrayList<>();
        for (final ImageEntity image : images) {
            operationItems.add(new MoveItem(image));
        }
        final FileOperationTask task = new FileOperationTask(activity, operationItems);
        // The first LifecycleHelper, when present, sets the task's theme; an empty or null varargs
        // array leaves the task's default.
        if (callbacks != null && callbacks.length >= 1) {
            task.setDarkTheme(callbacks[0].useDarkTheme());
        }
        task.setRequestPermission(true);
        task.setItemCallback(new ItemOperationCallback() {
            @Override
            public void onItemFinished(Context context, OperationItem item, boolean success) {
                if (success) {
                    ImageEntity image2 = (ImageEntity) item.getData();
                    String oldPath = image2.getFilePath();
                    PlaybackController.getInstance().onImageRemoved(image2.getKey(), image2);
                    // The old row is deleted while the entity still holds its old path. oldPath
                    // was kept before the path switch so it can become the original path and be
                    // announced as removed.
                    AlbumDatabase.getInstance().delete(image2);
                    image2.setOriginalPath(oldPath);
                    image2.setPrivateTime(System.currentTimeMillis());
                    image2.setFilePath(image2.getDestPath());
                    // A null or empty newName keeps the current album name.
                    if (!TextUtils.isEmpty(newName)) {
                        image2.setAlbumName(newName);
                    }
                    AlbumOrderStore.getInstance().add(image2);
                    MediaChangeNotifier.getInstance().notifyAdded(image2.getDestPath());
                    MediaChangeNotifier.getInstance().notifyRemoved(oldPath);
                }
            }

            @Override
            public void onItemPrepare(Context ctx, OperationItem item) {
                ImageEntity image2 = (ImageEntity) item.getData();
                // The private destination is computed from the current path, with type 1 for
                // images and 3 for anything else.
                image2.setDestPath(NamingUtils.getPrivateDest(ctx, image2.getFilePath(), image2.isImage() ? 1 : 3));
            }
        });
        task.setResultListener(new FileOperationTask.OperationListener() {
            @Override
            public void onComplete(List<OperationItem> result, int count) {
                ResultCallback resultCallback = callback;
                if (resultCallback != null) {
                    resultCallback.onResult(count > 0);
                }
                if (count > 0) {
                    // On success, a PreviewMenuDialog carrying the helpers is shown when the
                    // activity asks for a result dialog and is not a BasePrivacyActivity;
                    // otherwise a toast is shown. Refresh code 6 follows either way.
                    if (activity.shouldShowResultDialog() && !(activity instanceof BasePrivacyActivity)) {
                        PreviewMenuDialog dialog = new PreviewMenuDialog(activity);
                        dialog.setLifecycleHelpers(callbacks);
                        dialog.show();
                    } else {
                        ToastUtil.show(activity, ResourceIds3.private_success);
                    }
                    EventBus.getDefault().post(DataRefreshEvent.create(6));
                } else {
                    ToastUtil.show(activity, ResourceIds3.operation_failed);
                }
            }
        });
        TaskExecutor.getInstance().execute(task);
        return true;
    }

    /**
     * Same flow as copyToAlbum, except that ImageImporter is told to move.
     */
    public static void moveToAlbum(BaseActivity activity, List<ImageEntity> images, GroupEntity group, ResultCallback callback) {
        if (!FileUtil.checkSpaceAvailable(activity, images, group.getAlbumPath())) {
            return;
        }
        String dest = new File(group.getAlbumPath()).isDirectory() ? group.getAlbumPath() : group.getAlbumPath() + File.separator;
        new ImageImporter(activity, images, group, dest, true, callback).start();
    }

    public static boolean renameImage(Context context, ImageEntity image, String newName, LifecycleHelper options, ResultCallback callback) {
        return renameImageFile(context, image, newName, false, options, callback);
    }

    /**
     * Renames one file through a task with a single SourceItem. requestPermission is false on the
     * first call from renameImage. setOnDenied sets permissionDenied so the result listener can
     * tell a denial from another failure.
     */
    public static boolean renameImageFile(final Context context, final ImageEntity image, final String newName, boolean requestPermission, LifecycleHelper options, final ResultCallback callback) {
        final boolean[] permissionDenied = {false};
        String extension = FileUtils.getExtension(image.getFilePath(), true);
        // The clash check joins parent, separator, newName and the old extension from FileUtils.
        // E.g. /DCIM/a.jpg with "b" is checked as /DCIM/b plus that extension; an existing file
        // stops the rename with a toast and false.
        String newPath = new File(image.getFilePath()).getParent() + File.separator + newName + extension;
        if (new File(newPath).exists()) {
            ToastUtil.show(context, ResourceIds3.name_exists);
            return false;
        }
        List<OperationItem> operationItems = new ArrayList<>();
        // The task's actual destination comes from PathUtils.getRenamedPath and is set before the
        // item is queued, because onItemPrepare here does nothing.
        image.setDestPath(PathUtils.getRenamedPath(image.getFilePath(), newName));
        operationItems.add(new SourceItem(image));
        FileOperationTask task = new FileOperationTask(context, operationItems);
        if (options != null) {
            task.setDarkTheme(options.useDarkTheme());
        }
        task.setItemCallback(new ItemOperationCallback() {
            @Override
            public void onItemFinished(Context ctx, OperationItem item, boolean success) {
                if (success) {
                    String[] paths = new String[1];
                    ImageEntity image2 = (ImageEntity) item.getData();
                    String oldPath = image2.getFilePath();
                    // The entity switches to the new path before the database rename, which
                    // receives the old path to locate the row.
                    image2.setFilePath(image2.getDestPath());
                    AlbumDatabase.getInstance().rename(image2, oldPath);
                    GalleryHooks.onRenamed(oldPath, image2.getFilePath());
                    MediaChangeNotifier.getInstance().notifyRenamed(oldPath, image2.getDestPath());
                    FileUtil.refreshFile(image2.getFilePath());
                    paths[0] = image2.getFilePath();
                    // MediaScannerConnection reports back asynchronously; the new media id is
                    // stored only when the scanned path still equals the entity's path.
                    MediaScannerConnection.scanFile(ctx, paths, null, (path, uri) -> {
                        if (path.equals(image2.getFilePath())) {
                            image2.setMediaId(ContentUris.parseId(uri));
                        }
                    });
                }
            }

            @Override
            public void onItemPrepare(Context ctx, OperationItem item) {
            }
        });
        task.setRequestPermission(requestPermission);
        task.setOnDenied(() -> permissionDenied[0] = true);
        task.setResultListener(new FileOperationTask.OperationListener() {
            @Override
            public void onComplete(List<OperationItem> result, int count) {
                ResultCallback resultCallback = callback;
                if (resultCallback != null) {
                    resultCallback.onResult(count > 0);
                }
                if (count > 0) {
                    Context ctx = context;
                    ToastUtil.showText(ctx, ctx.getString(ResourceIds3.rename_success));
                    EventBus.getDefault().post(DataRefreshEvent.create(2));
                    return;
                }
                // Retry once with the permission request when the first attempt failed without a denial
                if (Build.VERSION.SDK_INT >= 30 && !permissionDenied[0]) {
                    // The retry runs the whole method again, clash check included, with the
                    // permission request switched on.
                    ImageActions.renameImageFile(context, image, newName, true, options, callback);
                } else {
                    Context ctx = context;
                    ToastUtil.showText(ctx, ctx.getString(ResourceIds3.rename_failed));
                }
            }
        });
        TaskExecutor.getInstance().execute(task);
        return true;
    }

    /**
     * The single item's source path is the album folder itself and its destination is
     * PathUtils.getRenamedAlbumPath(albumPath, newName). It uses the same SourceItem kind as
     * renameImageFile, with no uri and an empty mime type.
     */
    public static void createFileInAlbum(final Context context, final GroupEntity group, final String newName, LifecycleHelper options, final ResultCallback callback) {
        List<OperationItem> operationItems = new ArrayList<>();
        final String albumPath = group.getAlbumPath();
        final String newPath = PathUtils.getRenamedAlbumPath(albumPath, newName);
        operationItems.add(new SourceItem(new ImageSource() {
            @Override
            public Uri getUri(int requestType) {
                return null;
            }

            @Override
            public String getDestPath() {
                return newPath;
            }

            @Override
            public String getMimeType() {
                return "";
            }

            @Override
            public String getPath() {
                return albumPath;
            }
        }));
        FileOperationTask task = new FileOperationTask(context, operationItems);
        if (options != null) {
            task.setDarkTheme(options.useDarkTheme());
        }
        task.setItemCallback(new ItemOperationCallback() {
            @Override
            public void onItemFinished(Context ctx, OperationItem item, boolean success) {
                if (success) {
                    // On success AlbumHelper.addAlbumAtPath returns the paths to scan, which are
                    // turned into an array for MediaScannerConnection with no completion callback.
                    MediaScannerConnection.scanFile(ctx, (String[]) AlbumHelper.addAlbumAtPath(group, newPath, newName).toArray(new String[0]), null, null);
                }
            }

            @Override
            public void onItemPrepare(Context ctx, OperationItem item) {
            }
        });
        task.setRequestPermission(true);
        task.setResultListener(new FileOperationTask.OperationListener() {
            @Override
            public void onComplete(List<OperationItem> result, int count) {
                ResultCallback resultCallback = callback;
                if (resultCallback != null) {
                    resultCallback.onResult(count > 0);
                }
                if (count > 0) {
                    Context ctx = context;
                    ToastUtil.showText(ctx, ctx.getString(ResourceIds3.rename_success));
                    EventBus.getDefault().post(DataRefreshEvent.create(2));
                    return;
                }
                Context ctx = context;
                ToastUtil.showText(ctx, ctx.getString(ResourceIds3.rename_failed));
            }
        });
        // This listener ignores every progress update.
        task.setProgressListener(new OperationProgressListener() {
            @Override
            public void onProgress(Context context2, int position, int count, int progress, OperationParam param) {
            }
        });
        TaskExecutor.getInstance().execute(task);
    }

    public static void exportImages(BaseActivity activity, List<ImageEntity> images, ResultCallback callback) {
        exportImagesWithChecks(activity, images, callback, null);
    }

    /**
     * Stops with a long low-storage toast when 50,000,000 bytes or less are free; otherwise
     * nothing happens until the confirm dialog is accepted.
     */
    public static void exportImagesWithChecks(final BaseActivity activity, final List<ImageEntity> images, final ResultCallback callback, LifecycleHelper options) {
        if (StorageSpace.getAvailableBytes() <= 50000000L) {
            ToastUtil.showLong(activity, ResourceIds3.storage_low);
            return;
        }
        DialogHelper.showConfirmDialog(activity, options, view -> {
            List<OperationItem> operationItems = new ArrayList<>();
            List<ImageEntity> privateImages = new ArrayList<>();
            // Vault items that were trashed go back into the vault through AlbumOrderStore.move
            // instead of a file task.
            for (ImageEntity image : images) {
                if (image.isPrivate()) {
                    privateImages.add(image);
                } else {
                    operationItems.add(new MoveItem(image));
                }
            }
            // With a mix, e.g. 2 vault items and 3 others, AlbumOrderStore moves the 2 and the
            // task handles the 3, and only the task's listener reports the result. With only vault
            // items the task is never built.
            if (!privateImages.isEmpty()) {
                AlbumOrderStore.getInstance().move(privateImages, false);
                if (privateImages.size() == images.size()) {
                    if (callback != null) {
                        // The callback is posted to the UI thread; the toast and refresh code 10
                        // match ExportResultListener's success path.
                        activity.runOnUiThread(() -> callback.onResult(true));
                    }
                    ToastUtil.show(activity, ResourceIds3.export_success);
                    EventBus.getDefault().post(DataRefreshEvent.create(10));
                    return;
                }
            }
            // ExportImageCallback sets each destination from the original path and re-inserts the
            // row; ExportResultListener reports success when any item finished.
            FileOperationTask task = new FileOperationTask(activity, operationItems).setProgressListener(new OperationProgressListener());
            task.setParam(OperationParam.EXPORT);
            task.setItemCallback(new ExportImageCallback());
            task.setResultListener(new ExportResultListener(callback, activity));
            TaskExecutor.getInstance().execute(task);
        });
    }

    public static void rotateImage(final BaseActivity activity, final ImageEntity image, final int degrees) {
        // The serial executor makes repeated rotations apply one after another, in order.
        BackgroundExecutor.getSerialExecutor().execute(() -> {
            // Example: rotation 270 plus 180 gives 90. Java's % keeps the sign, so 0 plus -90
            // gives -90.
            int newRotation = (image.getRotation() + degrees) % 360;
            int oldWidth = image.getWidth();
            int oldHeight = image.getHeight();
            // Any angle other than 180 swaps the stored size, e.g. 4000x3000 becomes 3000x4000 for
            // 90.
            if (degrees != 180) {
                image.setWidth(oldHeight);
                image.setHeight(oldWidth);
            }
            // The modify time is read before any change and sent with ImageRotateEvent.
            long id = image.getModifyTime();
            if (image.isExternal()) {
                // With the helper disabled, access is requested and caches are cleared.
                // newRotation is not stored in this branch, so the original dimensions are put back.
                if (!AnalyticsHelper.isEnabled()) {
                    image.setWidth(oldWidth);
                    image.setHeight(oldHeight);
                    PermissionUtils.requestAllFilesAccess(activity, GalleryHooks.getRequest());
                    AnalyticsHelper.clearCache(image.getFilePath());
                    GalleryHooks.release(image.getFilePath());
                } else {
                    String tempPath = image.getFilePath();
                    // Success means the file itself was rotated, so the stored rotation returns to
                    // 0 and the old thumbnail is cleared.
                    boolean success = GalleryHooks.rotate(image, newRotation);
                    AnalyticsHelper.clearCache(tempPath);
                    if (success) {
                        image.setRotation(0);
                        AnalyticsHelper.clearThumbnail(image.getKey());
                        File tempFile = new File(tempPath);
                        // The size is updated only for an existing, non-empty file.
                        if (tempFile.exists() && tempFile.length() != 0) {
                            image.setSize(tempFile.length());
                        }
                        // Entities in AlbumOrderStore are updated there and others in
                        // AlbumDatabase; applyRotation makes the same choice.
                        if (image.isInStore()) {
                            AlbumOrderStore.getInstance().updateRotation(image, 0);
                        } else {
                            AlbumDatabase.getInstance().updateRotation(image, 0);
                        }
                        MediaScannerConnection.scanFile(activity, new String[]{tempPath}, null, null);
                    } else {
                        // When rotating the file fails, the new angle is only recorded on the
                        // entity and its store through applyRotation.
                        applyRotation(image, newRotation);
                        AnalyticsHelper.clearCache(image.getFilePath());
                    }
                }
                EventBus.getDefault().post(ImageRotateEvent.create(image, id));
                EventBus.getDefault().post(DataRefreshEvent.create(3));
                return;
            }
            // useOriginalFile stays true, so only the angle is recorded, unless three things hold:
            // the helper is enabled, FileUtil does not ask to skip the image, and the path is not
            // protected. Then AnalyticsHelper rewrites the file.
            boolean useOriginalFile = true;
            if (AnalyticsHelper.isEnabled()) {
                if (!FileUtil.shouldSkipRotation(image)) {
                    if (!FileUtils.isProtectedPath(image.getFilePath())) {
                        useOriginalFile = false;
                    }
                }
            }
            if (useOriginalFile) {
                applyRotation(image, newRotation);
                AnalyticsHelper.clearCache(image.getFilePath());
            } else {
                String tempPath = image.getFilePath();
                boolean success = AnalyticsHelper.rotateFile(activity, image, newRotation);
                if (success) {
                    image.setRotation(0);
                    AnalyticsHelper.clearThumbnail(image.getKey());
                    File tempFile = new File(tempPath);
                    if (tempFile.exists() && tempFile.length() != 0) {
                        image.setSize(tempFile.length());
                    }
                    if (image.isInStore()) {
                        AlbumOrderStore.getInstance().updateRotation(image, 0);
                    } else {
                        AlbumDatabase.getInstance().updateRotation(image, 0);
                    }
                    MediaScannerConnection.scanFile(activity, new String[]{tempPath}, null, null);
                } else {
                    applyRotation(image, newRotation);
                    AnalyticsHelper.clearCache(image.getFilePath());
                }
            }
            EventBus.getDefault().post(ImageRotateEvent.create(image, id));
            EventBus.getDefault().post(DataRefreshEvent.create(3));
        });
    }

    /**
     * Any failure, including a package with no launch intent, is swallowed and nothing opens.
     */
    private static void launchPackage(Context context, String packageName) {
        try {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            launchIntent.addCategory("android.intent.category.LAUNCHER");
            launchIntent.setFlags(270532608);
            context.startActivity(launchIntent);
        } catch (Exception e) {
        }
    }

    /**
     * Moves images to the trash folder through a RECYCLE task with the permission request on; the
     * list is checked for vault items first.
     */
    public static void moveImagesToTrash(BaseActivity activity, List<ImageEntity> images, ResultCallback callback, LifecycleHelper options) {
        List<OperationItem> operationItems = new ArrayList<>();
        for (final ImageEntity image : images) {
            // A single vault item sends the whole list to the trash through AlbumOrderStore.move in
            // the background and returns. Items that are not in the vault are included and never
            // queued as a file task.
            if (image.isPrivate()) {
                BackgroundExecutor.getExecutor().execute(() -> {
                    AlbumOrderStore.getInstance().move(images, true);
                    if (callback != null) {
                        activity.runOnUiThread(() -> callback.onResult(true));
                    }
                    ToastUtil.show(activity, ResourceIds3.delete_success);
                    EventBus.getDefault().post(DataRefreshEvent.create(6));
                });
                return;
            }
            operationItems.add(new MoveItem(image));
        }
        FileOperationTask task = new FileOperationTask(activity, operationItems);
        task.setParam(OperationParam.RECYCLE);
        if (options != null) {
            task.setDarkTheme(options.useDarkTheme());
        }
        task.setRequestPermission(true);
        task.setItemCallback(new ItemOperationCallback() {
            @Override
            public void onItemFinished(Context context, OperationItem item, boolean success) {
                if (success) {
                    ImageEntity image2 = (ImageEntity) item.getData();
                    // Same order as the private move: delete the row under the old path, record
                    // the original path and the delete time, then switch to the trash destination
                    // and add the entity to AlbumOrderStore.
                    String oldPath = image2.getFilePath();
                    PlaybackController.getInstance().onImageRemoved(image2.getKey(), image2);
                    AlbumDatabase.getInstance().delete(image2);
                    image2.setOriginalPath(oldPath);
                    image2.setDeleteTime(System.currentTimeMillis());
                    image2.setFilePath(image2.getDestPath());
                    AlbumOrderStore.getInstance().add(image2);
                    MediaChangeNotifier.getInstance().notifyAdded(image2.getDestPath());
                    MediaChangeNotifier.getInstance().notifyRemoved(oldPath);
                }
            }

            @Override
            public void onItemPrepare(Context ctx, OperationItem item) {
                ImageEntity image2 = (ImageEntity) item.getData();
                // The trash destination uses type 1 for images and 3 for anything else, as the
                // private move does.
                image2.setDestPath(NamingUtils.getRecycleDest(ctx, image2.getFilePath(), image2.isImage() ? 1 : 3));
            }
        });
        task.setResultListener(new FileOperationTask.OperationListener() {
            @Override
            public void onComplete(List<OperationItem> result, int count) {
                ResultCallback resultCallback = callback;
                if (resultCallback != null) {
                    // The callback gets true only when every image was moved. E.g. 4 of 5 gives
                    // false, yet the success toast shows because the count is above 0.
                    resultCallback.onResult(count == images.size());
                }
                if (count > 0) {
                    ToastUtil.show(activity, ResourceIds3.delete_success);
                    EventBus.getDefault().post(DataRefreshEvent.create(6));
                } else {
                    ToastUtil.show(activity, ResourceIds3.delete_failed);
                }
            }
        });
        TaskExecutor.getInstance().execute(task);
    }

    /**
     * Moves each item, under the COPY parameter, to the path NamingUtils.getRestoreDest derives
     * from its current and original paths. setLocked(false) and unlock use this to bring items
     * back from the vault. It matches ExportImageCallback except that the delete time is left as
     * it is.
     */
    public static void copyImages(final Context context, List<ImageEntity> images, final ResultCallback callback) {
        List<OperationItem> operationItems = new ArrayList<>();
        for (ImageEntity image : images) {
            operationItems.add(new MoveItem(image));
        }
        FileOperationTask task = new FileOperationTask(context, operationItems).setProgressListener(new OperationProgressListener());
        task.setParam(OperationParam.COPY);
        task.setItemCallback(new ItemOperationCallback() {
            @Override
            public void onItemFinished(Context context2, OperationItem item, boolean success) {
                if (success) {
                    ImageEntity copyImage = (ImageEntity) item.getData();
                    String oldPath = copyImage.getFilePath();
                    String newPath = copyImage.getDestPath();
                    copyImage.setFilePath(newPath);
                    AlbumDatabase.getInstance().insert(copyImage);
                    // The old path is dropped from AlbumOrderStore only after the entity has its
                    // new database row.
                    AlbumOrderStore.getInstance().remove(oldPath);
                    MediaChangeNotifier.getInstance().notifyRestored(newPath, ImageCacheManager.getType(copyImage));
                }
            }

            @Override
            public void onItemPrepare(Context context2, OperationItem item) {
                ImageEntity image2 = (ImageEntity) item.getData();
                image2.setDestPath(NamingUtils.getRestoreDest(image2.getFilePath(), image2.getOriginalPath()));
            }
        });
        task.setResultListener(new FileOperationTask.OperationListener() {
            @Override
            public void onComplete(List<OperationItem> result, int count) {
                ResultCallback resultCallback = callback;
                if (resultCallback != null) {
                    resultCallback.onResult(count > 0);
                }
                if (count > 0) {
                    ToastUtil.show(context, ResourceIds3.copy_success);
                    EventBus.getDefault().post(DataRefreshEvent.create(7));
                } else {
                    ToastUtil.show(context, ResourceIds3.operation_failed);
                }
            }
        });
        TaskExecutor.getInstance().execute(task);
    }

    /**
     * True when SecuritySettings holds a non-empty email.
     */
    public static boolean hasCloudAccount() {
        return !TextUtils.isEmpty(SecuritySettings.getInstance().getEmail());
    }

    /**
     * Either password being non-empty is enough; moveToPrivateAlbum checks this before moving
     * anything.
     */
    public static boolean hasPrivacyPassword() {
        return !TextUtils.isEmpty(AppSettings.getInstance().getPasswordA()) || !TextUtils.isEmpty(AppSettings.getInstance().getPasswordB());
    }

    /**
     * Both the question and the answer must be non-empty.
     */
    public static boolean hasSecurityQuestion() {
        return !TextUtils.isEmpty(AppSettings.getInstance().getSecurityQuestion()) && !TextUtils.isEmpty(AppSettings.getInstance().getSecurityAnswer());
    }

    /**
     * Used by deleteImagesWithPermission's confirm handler: true sends the images to
     * performDelete, false to the trash.
     */
    public static boolean needsStoragePermission() {
        return (Build.VERSION.SDK_INT >= 30 && !PermissionUtils.hasManageStorage()) || GalleryConfig.trashKeepDays == 0 || StorageSpace.getAvailableBytes() <= 50000000L;
    }

    public static void openCamera(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setAction("android.media.action.STILL_IMAGE_CAMERA");
        try {
            // Request code 1; a missing camera app or any other failure is only printed.
            activity.startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void editPhoto(final BaseActivity activity, final ImageEntity image) {
        if (!FileUtil.isEditable(image)) {
            ToastUtil.show(activity, ResourceIds3.edit_unsupported);
            return;
        }
        PrivacyGate.runChecked(activity, () -> {
            String originPath = image.getFilePath();
            String outputDir = null;
            // The output folder is set only when FileType.isWritable accepts the path. A trashed
            // image saves into its original folder rather than the trash folder; otherwise the
            // folder stays null.
            if (FileType.isWritable(originPath)) {
                outputDir = image.isTrashed() ? new File(image.getOriginalPath()).getParent() : new File(image.getFilePath()).getParent();
            }
            PhotoEditSaveDelegate delegate = new PhotoEditSaveDelegate(originPath);
            // The same PhotoEditSaveDelegate serves as share delegate and save listener; the
            // editor opens with request code 3.
            PhotoEditorLauncher.openEditor(activity, 3, new EditorParams()
                    .setOutputDir(outputDir)
                    .setGoShareDelegate(delegate)
                    .setPhotoSaveListener(delegate)
                    .setImageEntity(image));
        });
    }

    public static boolean startCollageMax9(final BaseActivity activity, final List<ImageEntity> images) {
        // More than 9 items shows the limit toast and returns false without opening anything.
        if (images.size() > 9) {
            ToastUtil.showText(activity, activity.getString(ResourceIds3.select_limit, 9));
            return false;
        }
        PrivacyGate.runChecked(activity, () -> {
            // When started from MainActivity, PrivacyGate's skip-lock flag is set before the
            // collage screen starts.
            if (activity instanceof MainActivity) {
                PrivacyGate.setSkipLock(true);
            }
            CollageSelectActivity.startFreestyle(activity, images);
        });
        return true;
    }

    public static boolean startCollageMax18(final BaseActivity activity, final List<ImageEntity> images) {
        // Videos are removed from the selection
        CollectionUtils.removeIf(images, item -> !((ImageEntity) item).isImage());
        // removeIf changes the caller's own list, and the limit of 18 is checked after videos are
        // gone, e.g. 20 items with 3 videos pass as 17.
        if (images.size() > 18) {
            ToastUtil.showText(activity, activity.getString(ResourceIds3.select_limit, 18));
            return false;
        }
        PrivacyGate.runChecked(activity, () -> {
            if (activity instanceof MainActivity) {
                PrivacyGate.setSkipLock(true);
            }
            CollageSelectActivity.startCollage(activity, images);
        });
        return true;
    }

    public static void createShortcut(final BaseActivity activity, final ImageEntity image) {
        BackgroundExecutor.getExecutor().execute(() -> {
            try {
                // The label is the file's display name from PathUtils, or the app's package name
                // when that is null. Any failure, such as a bitmap load error, is printed and no
                // shortcut is made.
                ShortcutCreator creator = new ShortcutCreator(activity.originalContext);
                creator.setType(1);
                Bitmap icon = ImageLoader.loadBitmap(activity, image);
                String packageName = PathUtils.getDisplayName(image.getFilePath());
                if (packageName == null) {
                    packageName = activity.getPackageName();
                }
                creator.create(packageName, icon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public static void selectImagesForCollage(BaseActivity activity, List<ImageEntity> images) {
        selectImagesForCollageWithCallback(activity, images, null);
    }

    public static void selectImagesForCollageWithCallback(final BaseActivity activity, final List<ImageEntity> images, LifecycleHelper options) {
        // Videos leave the caller's list before the dialog, so the primary action's limit of 9
        // counts pictures only; the secondary action opens the collage with a limit of 18.
        CollectionUtils.removeIf(images, item -> !((ImageEntity) item).isImage());
        DialogHelper.showFileDialog(activity, options, new ActionCallback() {
            @Override
            public boolean onPrimaryAction() {
                return ImageActions.startCollageMax9(activity, images);
            }

            @Override
            public boolean onSecondaryAction() {
                return ImageActions.startCollageMax18(activity, images);
            }
        });
    }

    public static void cutVideo(final BaseActivity activity, final ImageEntity image) {
        // The cut screen opens with request code 4 once PrivacyGate allows it.
        PrivacyGate.runChecked(activity, () -> VideoCutActivity.launch(activity, image, 4));
    }

    public static void viewImage(Context context, ImageEntity image) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(FileType.getShareUri(context, image.getFilePath()), image.isImage() ? "image/*" : "video/*");
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(3);
        }
        try {
            // Samsung devices get the intent directly; others see a chooser titled open_with. A
            // failure to start is only printed.
            if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                context.startActivity(intent);
            } else {
                context.startActivity(Intent.createChooser(intent, context.getString(ResourceIds3.open_with)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the angle without touching the file: on the entity, then in AlbumOrderStore or
     * AlbumDatabase, followed by a DataChangeEvent.
     */
    private static void applyRotation(ImageEntity image, int rotation) {
        image.setRotation(rotation);
        if (image.isInStore()) {
            AlbumOrderStore.getInstance().updateRotation(image, rotation);
        } else {
            AlbumDatabase.getInstance().updateRotation(image, rotation);
        }
        EventBus.getDefault().post(new DataChangeEvent());
    }

    public static void setAsWallpaper(BaseActivity activity, final ImageEntity image) {
        setAsWallpaperWithMiui(activity, image, null);
    }

    public static void setAsWallpaperWithMiui(BaseActivity activity, final ImageEntity image, LifecycleHelper options) {
        // On MIUI at API 35 or below, the system theme manager's wallpaper screen is tried first.
        // If starting it throws, the chooser dialog is the fallback, as it is on every other
        // device.
        if (MiuiUtils.isMiui() && Build.VERSION.SDK_INT <= 35) {
            try {
                Uri uri = FileType.getShareUri(activity, image.getFilePath());
                ComponentName componentName = new ComponentName("com.android.thememanager", "com.android.thememanager.activity.WallpaperDetailActivity");
                Intent intent = new Intent("miui.intent.action.START_WALLPAPER_DETAIL");
                intent.addFlags(1);
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("mimeType", "image/*");
                intent.setComponent(componentName);
                activity.startActivity(intent);
                return;
            } catch (Exception e) {
                showWallpaperChooser(activity, image, options);
                return;
            }
        }
        showWallpaperChooser(activity, image, options);
    }

    public static void attachImage(BaseActivity activity, ImageEntity image) {
        Intent intent = new Intent("android.intent.action.ATTACH_DATA");
        intent.putExtra("mimeType", "image/*");
        intent.putExtra("image_orientation", image.getRotation());
        intent.addFlags(1);
        // Trashed images, and any image on API 31 or later without all-files access, get the share
        // uri; otherwise the media uri from FileType.
        Uri uri = image.isTrashed() || (Build.VERSION.SDK_INT >= 31 && !PermissionUtils.hasManageStorage())
                ? FileType.getShareUri(activity, image.getFilePath())
                : FileType.getMediaUri(activity, image.getFilePath());
        intent.setDataAndType(uri, "image/*");
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(3);
        }
        try {
            // Opens a chooser titled set_as with request code 7; a failure is only printed.
            activity.startActivityForResult(Intent.createChooser(intent, activity.getString(ResourceIds3.set_as)), 7);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void shareImage(Context context, ImageEntity image) {
        // A null image returns without doing anything.
        if (image == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.SEND");
        if (image.isImage()) {
            intent.setType("image/*");
        } else {
            intent.setType("video/*");
        }
        // Without all-files access on API 30 or later the stream is the share uri; otherwise
        // FileType.getStreamUri builds it from the entity.
        if (Build.VERSION.SDK_INT >= 30 && !PermissionUtils.hasManageStorage()) {
            intent.putExtra("android.intent.extra.STREAM", FileType.getShareUri(context, image.getFilePath()));
        } else {
            intent.putExtra("android.intent.extra.STREAM", FileType.getStreamUri(context, image));
        }
        intent.setFlags(268435456);
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(3);
        }
        try {
            context.startActivity(Intent.createChooser(intent, context.getString(ResourceIds3.share)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The four menu actions map in order to attach, home screen, lock screen and both.
     */
    private static void showWallpaperChooser(final BaseActivity activity, final ImageEntity image, LifecycleHelper options) {
        DialogHelper.showMenuDialog(activity, options, new MenuCallback() {
            @Override
            public void onFirstAction() {
                ImageActions.attachImage(activity, image);
            }

            @Override
            public void onSecondAction() {
                SetWallpaperActivity.setHome(activity, image);
            }

            @Override
            public void onThirdAction() {
                SetWallpaperActivity.setLock(activity, image);
            }

            @Override
            public void onFourthAction() {
                SetWallpaperActivity.setBoth(activity, image);
            }
        });
    }

    public static void returnImageResult(BaseActivity activity, ImageEntity image) {
        Intent intent = new Intent();
        Uri uri = null;
        try {
            // The media id is appended to the external Images or Video content uri, according to
            // the entity's type.
            if (image.isImage()) {
                uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image.getMediaId());
            } else {
                uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, image.getMediaId());
            }
        } catch (Exception e) {
        }
        // A media id of 0, or a failed uri build, falls back to the share uri of the file.
        if (image.getMediaId() == 0 || uri == null) {
            intent.setData(FileType.getShareUri(activity, image.getFilePath()));
        } else {
            intent.setData(uri);
        }
        try {
            intent.addFlags(1);
            // -1 is Activity.RESULT_OK. If setting the result or finishing throws, an error toast
            // shows and an empty OK result is set before finishing.
            activity.setResult(-1, intent);
            AndroidUtil.end(activity);
        } catch (Exception e) {
            ToastUtil.show(activity, ResourceIds3.error);
            activity.setResult(-1, new Intent());
            AndroidUtil.end(activity);
        }
    }

    /**
     * Permanently deletes trash items older than GalleryConfig.trashKeepDays; a negative value
     * turns this off.
     */
    public static void deleteExpiredImages(Context context, List<ImageEntity> images, final ResultCallback callback) {
        if (GalleryConfig.trashKeepDays < 0) {
            return;
        }
        List<OperationItem> operationItems = new ArrayList<>();
        FileOperationTask task = new FileOperationTask(context, operationItems).setProgressListener(null);
        long currentTime = System.currentTimeMillis();
        for (ImageEntity image : images) {
            // An item qualifies when more than trashKeepDays * 86,400,000 ms have passed since its
            // delete time. E.g. with 30 days, an item deleted 31 days ago goes; with 0 days,
            // anything deleted before now qualifies. The long literal keeps the product in long
            // arithmetic.
            if (currentTime - image.getDeleteTime() > GalleryConfig.trashKeepDays * 86400000L) {
                operationItems.add(new ImageItem(image));
            }
        }
        // With nothing expired the method returns without calling the callback.
        if (operationItems.isEmpty()) {
            return;
        }
        task.setItemCallback(new ItemOperationCallback() {
            @Override
            public void onItemFinished(Context ctx, OperationItem item, boolean success) {
                if (success) {
                    ImageEntity image2 = (ImageEntity) item.getData();
                    AlbumOrderStore.getInstance().remove(image2.getFilePath());
                }
            }

            @Override
            public void onItemPrepare(Context ctx, OperationItem item) {
            }
        });
        task.setResultListener(new FileOperationTask.OperationListener() {
            @Override
            public void onComplete(List<OperationItem> result, int count) {
                ResultCallback resultCallback = callback;
                if (resultCallback != null) {
                    // Success is any deleted item, and refresh code 0 is posted only then.
                    resultCallback.onResult(count > 0);
                }
                if (count > 0) {
                    EventBus.getDefault().post(DataRefreshEvent.create(0));
                }
            }
        });
        TaskExecutor.getInstance().execute(task);
    }

    public static void openPromoApp(BaseActivity activity) {
        // Searches GiftManager's list in three passes: a title containing "videomaker", then one
        // containing "veditorMaker", then a package name containing the fixed package; the first
        // pass that matches wins.
        GiftEntity target = (GiftEntity) GiftManager.getInstance().getGiftListStore().find(gifts -> {
            for (GiftEntity gift : gifts) {
                String title = gift.getTitle();
                if (title != null && title.contains("videomaker")) {
                    return gift;
                }
            }

            for (GiftEntity gift : gifts) {
                String title = gift.getTitle();
                if (title != null && title.contains("veditorMaker")) {
                    return gift;
                }
            }

            for (GiftEntity gift : gifts) {
                String pkg = gift.getPackageName();
                if (pkg != null && pkg.contains("photo.video.maker.music.slideshow")) {
                    return gift;
                }
            }

            return null;
        });
        if (target != null) {
            // A found entry opens through GiftLauncher when not installed and is launched when
            // installed. Without an entry, the fixed package is launched if installed; otherwise
            // its store link is opened, and GiftManager.showMore runs only if that link fails.
            if (!target.isInstalled()) {
                GiftLauncher.open(activity, target, null);
            } else {
                launchPackage(activity, target.getPackageName());
            }
        } else if (AppUtils.isInstalled(activity, "photo.video.maker.music.slideshow")) {
            launchPackage(activity, "photo.video.maker.music.slideshow");
        } else if (!AppUtils.openLink(activity, AppUtils.getStoreLink("photo.video.maker.music.slideshow"))) {
            GiftManager.getInstance().showMore(activity);
        }
    }

    public static void moveImagesToAlbum(BaseActivity activity, List<ImageEntity> images, GroupEntity group) {
        transferImagesToAlbum(activity, images, group, true);
    }

    /**
     * After the space check, an ItemCountDialog showing the count and bucket name asks for move or
     * copy. On success with finishActivity true, the activity ends with RESULT_OK (-1).
     */
    public static void transferImagesToAlbum(final BaseActivity activity, final List<ImageEntity> images, final GroupEntity group, final boolean finishActivity) {
        if (!FileUtil.checkSpaceAvailable(activity, images, group.getAlbumPath())) {
            return;
        }
        new ItemCountDialog(activity, images.size(), group.getBucketName(), isMove -> {
            if (isMove) {
                moveToAlbum(activity, images, group, success -> {
                    if (success && finishActivity) {
                        activity.setResult(-1);
                        AndroidUtil.end(activity);
                    }
                });
            } else {
                copyToAlbum(activity, images, group, success -> {
                    if (success && finishActivity) {
                        activity.setResult(-1);
                        AndroidUtil.end(activity);
                    }
                });
            }
        }).show();
    }

    /**
     * Copies the image beside itself, into its own folder.
     */
    public static void copy(BaseActivity activity, ImageEntity image, LifecycleHelper helper) {
        GroupEntity group = new GroupEntity();
        // Only the album path is set on the group, the value copyToAlbum uses for its space check
        // and destination; no callback is passed.
        group.setAlbumPath(new File(image.getFilePath()).getParent());
        List<ImageEntity> images = new ArrayList<>(1);
        images.add(image);
        copyToAlbum(activity, images, group, null);
    }

    /**
     * Opens the album picker to copy the images; the copy runs once an album is picked.
     */
    public static void copyToAlbum(BaseActivity activity, List<ImageEntity> images, LifecycleHelper helper) {
        MoveToAlbumActivity.launch(activity, images, true);
    }

    public static void copyTo(BaseActivity activity, ImageEntity image) {
        List<ImageEntity> images = new ArrayList<>(1);
        images.add(image);
        // True here matches copyToAlbum's picker launch; moveTo passes false.
        MoveToAlbumActivity.launch(activity, images, true);
    }

    public static void moveTo(BaseActivity activity, ImageEntity image) {
        List<ImageEntity> images = new ArrayList<>(1);
        images.add(image);
        MoveToAlbumActivity.launch(activity, images, false);
    }

    /**
     * Deletes as deleteImages does, the helper hiding the preview's overlays while the dialog is up.
     */
    public static void deleteWithAnimation(BaseActivity activity, List<ImageEntity> images, ResultCallback callback, LifecycleHelper helper) {
        deleteImagesWithPermission(activity, images, callback, helper);
    }

    // The entry points below are the names the screens call; each runs one of the actions above.

    public static boolean isSecuritySet() {
        return hasSecurityQuestion();
    }

    public static void delete(BaseActivity activity, List<ImageEntity> images, ResultCallback callback) {
        deleteImages(activity, images, callback);
    }

    public static void deleteWithConfirm(BaseActivity activity, List<ImageEntity> images, ResultCallback callback) {
        deleteImages(activity, images, callback);
    }

    public static void deleteImage(BaseActivity activity, ImageEntity image) {
        deleteImages(activity, singleList(image), null);
    }

    public static void trash(BaseActivity activity, List<ImageEntity> images, ResultCallback callback) {
        moveImagesToTrash(activity, images, callback, null);
    }

    /**
     * Marks the images as favourites (true) or takes the mark away (false).
     */
    public static boolean setFavorite(BaseActivity activity, List<ImageEntity> images, boolean favorite) {
        return setImagesFlag(images, favorite);
    }

    public static void hideImage(Context context, ImageEntity image) {
        setImagesHidden(context, singleList(image), true);
    }

    /**
     * True locks the images into the vault, false restores them out of it.
     */
    public static boolean setLocked(BaseActivity activity, List<ImageEntity> images, boolean lock) {
        // Locking can return false when no privacy password is set; unlocking through copyImages
        // returns true before the task has run.
        if (lock) {
            return moveToPrivateAlbum(activity, images, null, null);
        }
        copyImages(activity, images, null);
        return true;
    }

    public static void unlock(BaseActivity activity, List<ImageEntity> images, ResultCallback callback) {
        copyImages(activity, images, callback);
    }

    public static void moveImage(BaseActivity activity, ImageEntity image) {
        moveTo(activity, image);
    }

    public static void renameImage(BaseActivity activity, ImageEntity image) {
        activity.showRenameImageDialog(image, null);
    }

    public static void shareImages(BaseActivity activity, List<ImageEntity> images) {
        CustomShareActivity.start(activity, images, null);
    }

    public static void share(BaseActivity activity, List<ImageEntity> images, LifecycleHelper options) {
        CustomShareActivity.start(activity, images, null);
    }

    public static void rotate(BaseActivity activity, ImageEntity image, int degrees) {
        rotateImage(activity, image, degrees);
    }

    public static void editImage(BaseActivity activity, ImageEntity image) {
        editPhoto(activity, image);
    }

    public static void editVideo(BaseActivity activity, ImageEntity image) {
        cutVideo(activity, image);
    }

    /**
     * The first picture of the selection becomes the wallpaper.
     */
    public static void setWallpaper(BaseActivity activity, List<ImageEntity> images) {
        // An empty list does nothing.
        if (!images.isEmpty()) {
            setAsWallpaper(activity, images.get(0));
        }
    }

    public static void setAs(BaseActivity activity, ImageEntity image) {
        attachImage(activity, image);
    }

    /**
     * The "list" action of an album's selection menu: offered when the selection can be a
     * wallpaper.
     */
    public static void handleListAction(BaseActivity activity, List<ImageEntity> images) {
        setWallpaper(activity, images);
    }

    /**
     * The "single" action of an album's selection menu: offered for one picture that can be set
     * as something.
     */
    public static void handleSingleAction(BaseActivity activity, ImageEntity image) {
        setAs(activity, image);
    }

    public static void openSetting(BaseActivity activity, ImageEntity image) {
        SettingActivity.start(activity);
    }

    private static List<ImageEntity> singleList(ImageEntity image) {
        // A fresh, changeable ArrayList holding only the one image.
        List<ImageEntity> list = new ArrayList<>(1);
        list.add(image);
        return list;
    }
}
