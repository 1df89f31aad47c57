package startup;

import app.common.MediaPathUtils;
import executor.BackgroundExecutor;

/**
 * Start-up work of the process that touches the disk, run off the main thread: the roots of the
 * mounted storage volumes, which the path texts are made relative to. Later changes of the volumes
 * reach MyApplication.onConfigurationChanged, which reads them again.
 */
public final class StartupTask {

    private StartupTask() {
    }

    public static void execute() {
        BackgroundExecutor.get().execute(MediaPathUtils::refreshPaths);
    }
}
