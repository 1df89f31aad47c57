/*
 * Copies or moves a batch of media entities into one album in three stages. First, a background
 * pass sets each entity's target path to the album folder plus its file name and sorts entities
 * into ready tasks or duplicates. Duplicates are found on disk when storage permission 3 is held,
 * otherwise against the album's paths in the database. Back on the UI thread, processNext resolves
 * duplicates one at a time by dialog or by a remembered choice. startImportTasks then runs
 * FileOperationTask, whose per-item callback records each success in the database.
 */
package app.common;

import android.content.Context;
import android.text.TextUtils;

import listener.ItemOperationCallback;
import app.database.AlbumDatabase;
import app.database.ImageCacheManager;
import app.dialog.DialogHelper;
import event.DataRefreshEvent;
import org.greenrobot.eventbus.EventBus;
import executor.BackgroundExecutor;
import app.gallery.AlbumHelper;
import app.gallery.GalleryHooks;
import task.MediaChangeNotifier;
import task.TaskExecutor;
import permission.PermissionManager;
import source.OperationProgressListener;
import app.resources.ResourceIds3;
import storage.PathUtils;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import app.task.CopyTask;
import operation.OperationItem;
import operation.MoveItem;
import operation.FileOperationTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import util.FileUtils;
import util.ToastUtil;

/*
 * 将一组媒体文件(图片/视频)复制或移动到指定相册中。
 * 负责目标路径计算和重名处理。
 */
public class ImageImporter {

    private final BaseActivity activity;
    private final List<ImageEntity> sourceEntities;
    private final GroupEntity group;
    private final String targetDir;
    private final boolean moveMode;
    private final ImageActions.ResultCallback callback;
    /**
     * Counts duplicates that end up not imported. When it equals the batch size, the all-skipped
     * toast is chosen.
     */
    private int skipCount = 0;
    /**
     * Index into duplicateEntities of the next duplicate to resolve; processNext starts the tasks
     * when it reaches the list size.
     */
    private int doneCount = 0;
    /**
     * Choice 1 (skip), 2 (overwrite) or 3 (rename) that the user asked to reuse; null means ask
     * for each duplicate.
     */
    private Integer conflictChoice = null;
    private final List<ImageEntity> duplicateEntities = new ArrayList<>();
    private final List<OperationItem> importEntities = new ArrayList<>();
    /**
     * 数据库中目标相册已有的文件路径
     */
    private Set<String> existingPaths = new HashSet<>();
    /**
     * Target paths already claimed in this run, so two sources with the same file name in one
     * batch collide with each other and not only with existing files.
     */
    private final Set<String> seenPaths = new HashSet<>();

    /**
     * running is true from start until the scan finishes. cancelled is checked before each entity
     * and stops the scan without starting any task.
     */
    public static boolean running;
    public static boolean cancelled;

    public ImageImporter(BaseActivity activity, List<ImageEntity> sourceEntities,
                         GroupEntity group, String targetDir,
                         boolean moveMode, ImageActions.ResultCallback callback) {
        this.activity = activity;
        this.sourceEntities = sourceEntities;
        this.group = group;
        this.targetDir = targetDir;
        this.moveMode = moveMode;
        this.callback = callback;
        // A new importer clears any earlier cancel request, which is static and shared.
        cancelled = false;
    }

    /**
     * Resets the counters, the remembered choice and both path sets before scanning;
     * duplicateEntities and importEntities are not cleared here.
     */
    public void start() {
        doneCount = 0;
        skipCount = 0;
        conflictChoice = null;
        running = true;
        existingPaths.clear();
        seenPaths.clear();
        startImport();
    }

    private void startImport() {
        // 检查存储权限
        if (PermissionManager.hasPermission(activity, 3)) {
            BackgroundExecutor.getExecutor().execute(() -> {
                for (ImageEntity entity : sourceEntities) {
                    if (cancelled) return;
                    String destDir = PathUtils.resolveAlbumDir(targetDir);
                    String name = FileUtils.getBaseName(entity.getPath());
                    String suffix = FileUtils.getExtension(entity.getPath(), true);
                    String destPath = destDir + File.separator + name + suffix;
                    entity.setTargetPath(destPath);
                    // A target already on disk or claimed earlier in this batch is a duplicate.
                    // Its target path is still set, so later steps can rename it.
                    if (new File(destPath).exists() || seenPaths.contains(destPath)) {
                        // When source and target are the same file, the path is recorded so that
                        // overwrite and rename treat the file as already in place.
                        if (destPath.equals(entity.getPath())) {
                            existingPaths.add(destPath);
                        }
                        duplicateEntities.add(entity);
                        continue;
                    }
                    importEntities.add(createImportTask(entity));
                    seenPaths.add(destPath);
                }
                // In this branch the flag is cleared off the UI thread, while the other branch
                // clears it on the UI thread.
                running = false;
                // Duplicate handling shows dialogs, so it continues on the UI thread.
                activity.runOnUiThread(() -> {
                    if (duplicateEntities.isEmpty()) {
                        startImportTasks();
                    } else {
                        processNext();
                    }
                });
            });
        } else {
            // 查询数据库中已有的路径
            BackgroundExecutor.getExecutor().execute(() -> {
                // Replaces the set with the group's recorded paths, so here existingPaths holds
                // every file the album already has.
                existingPaths = AlbumDatabase.getInstance().getGroupPaths(group);
                String destDir = PathUtils.resolveAlbumDir(targetDir);
                for (ImageEntity entity : sourceEntities) {
                    if (cancelled) return;
                    String name = FileUtils.getBaseName(entity.getPath());
                    String suffix = FileUtils.getExtension(entity.getPath(), true);
                    String destPath = destDir + File.separator + name + suffix;
                    entity.setTargetPath(destPath);
                    if (existingPaths.contains(destPath) || seenPaths.contains(destPath)) {
                        duplicateEntities.add(entity);
                    } else {
                        importEntities.add(createImportTask(entity));
                        seenPaths.add(destPath);
                    }
                }
                activity.runOnUiThread(() -> {
                    ImageImporter.running = false;
                    if (duplicateEntities.isEmpty()) {
                        startImportTasks();
                    } else {
                        processNext();
                    }
                });
            });
        }
    }

    /**
     * 移动 or 拷贝 图片资源到指定的对象文件夹中
     * @param entity    媒体实体对象
     * @return  返回媒体(移动|复制)任务对象
     */
    private OperationItem createImportTask(ImageEntity entity) {
        // Move mode builds a MoveItem and copy mode a CopyTask, each wrapping an entity whose
        // target path is already set.
        return moveMode ? new MoveItem(entity) : new CopyTask(entity);
    }

    private void startImportTasks() {
        // With nothing to run, the result goes straight to the toast with a count of 0.
        if (importEntities.isEmpty()) {
            finishWithCount();
            return;
        }
        FileOperationTask task = new FileOperationTask(activity, importEntities).setProgressListener(new OperationProgressListener());
        task.setItemCallback(new ItemOperationCallback() {
            @Override
            public void onItemFinished(Context context, OperationItem item, boolean success) {
                // Only successful items are saved; failed ones leave the database untouched.
                if (success) {
                    ImageEntity e = (ImageEntity) item.getData();
                    saveEntity(e);
                }
            }

            @Override
            public void onItemPrepare(Context context, OperationItem item) {
            }
        });
        task.setResultListener(new FileOperationTask.OperationListener() {
            @Override
            public void onComplete(List list, int type) {
                // The second argument of onComplete is passed on as the success count for the
                // toast.
                showResultToast(type);
            }
        });
        TaskExecutor.getInstance().execute(task);
    }

    private void handleConflictChoice(ImageEntity entity) {
        // Applies the remembered choice with the same rules as the dialog branch in processNext.
        switch (conflictChoice) {
            case 1: // 跳过
                skipCount++;
                doneCount++;
                processNext();
                break;
            case 2: // 覆盖
                // An entity whose own path is in existingPaths already sits at the target, so
                // overwriting it counts as a skip.
                if (existingPaths.contains(entity.getPath())) {
                    skipCount++;
                } else {
                    importEntities.add(createImportTask(entity));
                }
                doneCount++;
                processNext();
                break;
            case 3: // 重命名
                // Renaming is skipped for a move of a file already in the album, while a copy of
                // such a file still gets a new name.
                if (existingPaths.contains(entity.getPath()) && moveMode) {
                    skipCount++;
                    doneCount++;
                    processNext();
                    return;
                }
                // Finding a free name checks the disk, so it runs in the background and the result
                // is queued back on the UI thread.
                BackgroundExecutor.getExecutor().execute(() -> {
                    String destDir = PathUtils.resolveAlbumDir(targetDir);
                    String name = FileUtils.getBaseName(entity.getPath());
                    String ext = FileUtils.getExtension(entity.getPath(), true);
                    String newPath = resolveUniquePath(destDir, name, ext);
                    seenPaths.add(newPath);
                    entity.setTargetPath(newPath);
                    activity.runOnUiThread(() -> {
                        importEntities.add(createImportTask(entity));
                        doneCount++;
                        processNext();
                    });
                });
                break;
        }
    }

    /**
     * Runs once per finished item. oldPath is the source path, and newPath is the target chosen
     * during the scan or rename.
     */
    private void saveEntity(ImageEntity entity) {
        String oldPath = entity.getPath();
        String newPath = entity.getTargetPath();
        if (moveMode) {
            entity.setPath(newPath);
            // Sets the moved file's modified time to now.
            FileUtil.touchFile(entity.getPath());
            entity.setBucketId(PathUtils.getBucketId(this.group.getAlbumPath()));
            entity.setBucketName(this.group.getBucketName());
            // A group with no path is not yet in the database. It gets the next sort position,
            // album type 1 and the first file's path, and is inserted once, since the path is set
            // before the next item arrives.
            if (TextUtils.isEmpty(this.group.getPath())) {
                this.group.setSort(AlbumHelper.getTotalAlbumCount());
                this.group.setDefaultSort(AlbumHelper.getTotalAlbumCount());
                this.group.setAlbumType(1);
                this.group.setPath(newPath);
                AlbumDatabase.getInstance().insertGroup(this.group);
            }
            entity.setGroupId(AlbumDatabase.getInstance().getGroupId(this.group));
            // The old path identifies the row to update; hooks and listeners learn of the path
            // change after the database write.
            AlbumDatabase.getInstance().updateImage(entity, oldPath);
            GalleryHooks.onPathChanged(oldPath, entity.getPath());
            MediaChangeNotifier.getInstance().onMoved(oldPath, newPath);
        } else {
            ImageEntity copyEntity = entity.copy();
            copyEntity.setPath(newPath);
            copyEntity.setBucketId(PathUtils.getBucketId(this.group.getAlbumPath()));
            copyEntity.setBucketName(this.group.getBucketName());
            // The copy's id is cleared to 0, so it does not carry the source row's id into
            // insertImage.
            copyEntity.setId(0L);
            if (TextUtils.isEmpty(this.group.getPath())) {
                this.group.setSort(AlbumHelper.getTotalAlbumCount());
                this.group.setDefaultSort(AlbumHelper.getTotalAlbumCount());
                this.group.setAlbumType(1);
                this.group.setPath(newPath);
                AlbumDatabase.getInstance().insertGroup(this.group);
            }
            AlbumDatabase.getInstance().insertImage(copyEntity);
            MediaChangeNotifier.getInstance().onCopied(oldPath, ImageCacheManager.getKey(copyEntity));
        }
    }

    private void finishWithCount() {
        // This method is called only when importEntities is empty, so count is always 0 here and
        // only the skipped or failed message can appear.
        int count = importEntities.size();
        showResultToast(count);
    }

    private void showResultToast(int count) {
        if (callback != null) {
            // The callback gets true only when at least one item succeeded.
            callback.onResult(count > 0);
        }
        if (count > 0) {
            String toast = moveMode
                    ? activity.getString(ResourceIds3.move_success_count, String.valueOf(count))
                    : activity.getString(ResourceIds3.copy_success_count, String.valueOf(count));
            ToastUtil.show(activity, toast);
            // A refresh event is posted with code 4 for moves and 5 for copies.
            EventBus.getDefault().post(DataRefreshEvent.create(moveMode ? 4 : 5));
        } else if (skipCount == sourceEntities.size()) {
            ToastUtil.show(activity, activity.getString(ResourceIds3.all_files_skipped));
        } else {
            ToastUtil.showResource(activity, ResourceIds3.operation_failed);
        }
    }

    /**
     * Tries name+ext, then name_1, name_2 and so on until neither the disk nor seenPaths has the
     * path. With a.jpg and a_1.jpg taken, a_2.jpg is returned.
     */
    private String resolveUniquePath(String destDir, String name, String ext) {
        int suffix = 0;
        String newPath = destDir + File.separator + name + ext;
        while (new File(newPath).exists() || seenPaths.contains(newPath)) {
            suffix++;
            newPath = destDir + File.separator + name + "_" + suffix + ext;
        }
        return newPath;
    }

    /**
     * 逐个处理重名文件，全部处理完后开始执行导入任务
     */
    private void processNext() {
        // Every handled duplicate advances doneCount before processNext runs again; once all are
        // resolved, the queued tasks start.
        if (doneCount >= duplicateEntities.size()) {
            startImportTasks();
            return;
        }
        ImageEntity entity = duplicateEntities.get(doneCount);
        // A remembered choice settles the remaining duplicates without asking.
        if (conflictChoice != null) {
            handleConflictChoice(entity);
            return;
        }
        // Activity 为空时直接加入导入任务
        if (!Objects.nonNull(activity)) {
            importEntities.add(createImportTask(entity));
            doneCount++;
            processNext();
            return;
        }
        String name = FileUtils.getBaseName(entity.getPath());
        String ext = FileUtils.getExtension(entity.getPath(), true);
        try {
            // When alwaysChoice is set, the choice is stored so later duplicates go through
            // handleConflictChoice.
            DialogHelper.showTextDialog(activity, name + ext, duplicateEntities.size(), (choice, alwaysChoice) -> {
                if (alwaysChoice) conflictChoice = choice;
                switch (choice) {
                    case 2: // 覆盖
                        if (existingPaths.contains(entity.getPath())) {
                            skipCount++;
                        } else {
                            importEntities.add(createImportTask(entity));
                        }
                        doneCount++;
                        processNext();
                        break;
                    case 1: // 跳过
                        skipCount++;
                        doneCount++;
                        processNext();
                        break;
                    case 3: // 重命名
                        // 若存在则跳过
                        if (existingPaths.contains(entity.getPath()) && moveMode) {
                            skipCount++;
                            doneCount++;
                            processNext();
                        } else {
                            BackgroundExecutor.getExecutor().execute(() -> {
                                String destDir = PathUtils.resolveAlbumDir(targetDir);
                                String newPath = resolveUniquePath(destDir, name, ext);
                                seenPaths.add(newPath);
                                entity.setTargetPath(newPath);
                                activity.runOnUiThread(() -> {
                                    importEntities.add(createImportTask(entity));
                                    doneCount++;
                                    processNext();
                                });
                            });
                        }
                        break;
                }
            });
        } catch (Exception e) {
            // If the dialog cannot be shown, the duplicate counts as skipped and the walk
            // continues.
            skipCount++;
            doneCount++;
            processNext();
        }
    }
}
