package download;

import android.content.Context;

import java.io.File;
import java.util.List;

import app.resources.ResourceIds3;
import task.ListTask;
import task.TaskListener;
import task.TaskManager;
import util.ToastUtil;

/**
 * Downloads the editor's resource groups from the resource server into their folders, one file
 * per item URL, named after the URL's last segment.
 */
public final class ResourceDownloader {

    private ResourceDownloader() {
    }

    public static String getFileName(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * 0 nothing downloaded, 1 the group is downloading, 2 an earlier download stopped part way,
     * 3 every item is in groupPath.
     */
    public static int getGroupState(String groupName, String groupPath, List<String> urls) {
        if (isRunning(groupName)) {
            return 1;
        }
        int done = 0;
        boolean partial = false;
        for (String url : urls) {
            int state = getDownloadState(url, groupPath + "/" + getFileName(url));
            if (state == 3) {
                done++;
            } else if (state == 2) {
                partial = true;
            }
        }
        if (!urls.isEmpty() && done == urls.size()) {
            return 3;
        }
        return partial || done > 0 ? 2 : 0;
    }

    /**
     * 3 the file is saved at localPath, 2 part of it is, 0 none.
     */
    public static int getDownloadState(String url, String localPath) {
        if (new File(localPath).isFile()) {
            return 3;
        }
        File temp = new File(new DownloadRequest(url, localPath).getTempPath());
        return temp.isFile() && temp.length() > 0 ? 2 : 0;
    }

    /**
     * Queues the group's files under the group's name; a stopped download goes on where it ended.
     */
    public static void downloadGroup(String groupName, List<String> urls, String groupPath, TaskListener listener) {
        TaskManager.add(new ListTask().setKey(groupName).setItems(urls)
                .setNameFilter(url -> groupPath + "/" + getFileName(url))
                .setRetryCountAndTag(2, groupName)
                .setCallback(listener));
    }

    public static void showDownloadDone(Context context) {
        ToastUtil.show(context, ResourceIds3.download_done, 500);
    }

    private static boolean isRunning(String groupName) {
        return TaskManager.getInstance() instanceof TaskServiceImpl
                && ((TaskServiceImpl) TaskManager.getInstance()).isRunning(groupName);
    }
}
