/*
 * Splash screen that decides whether the app may continue to the main screen. initView shows
 * immersive mode and runs checkPermissions. If enough storage or media access is already held,
 * startSplashDelay prepares app data and posts message 0 to welcomeHandler with a 1500 ms delay;
 * the handler then launches MainActivity through StartupHelper.runWhenReady. If access is missing,
 * requestPermissions asks for the SDK-specific list built in the static block. A grant takes the
 * same delayed path, and a refusal closes every activity of the app.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import app.resources.ResourceIdsLarge;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.lb.library.AndroidUtil;

import permission.PermissionRationale;
import permission.Permissions;
import permission.PermissionManager;
import app.gallery.StartupHelper;
import app.util.StatusBarUtil;
import permission.PermissionRequester;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BaseGalleryActivity {

    /**
     * Raw list filled once when the class loads, so it is fixed for the process and shared by
     * every instance.
     */
    private static List permissions;
    private final Handler welcomeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only what 0 is acted on, which is the message startSplashDelay posts.
            if (msg.what == 0) {
                StartupHelper.runWhenReady(WelcomeActivity.this, () -> runLaunchMain(WelcomeActivity.this));
            }
        }
    };

    // 按系统版本选择需要申请的媒体权限
    static {
        int sdk = Build.VERSION.SDK_INT;
        // For example, SDK 33 yields images, video and media location, while SDK 29 falls to the
        // last branch with only read and write storage.
        if (sdk >= 34) {
            permissions = new ArrayList<>();
            permissions.add(Permissions.readMediaVisualUserSelected());
            permissions.add(Permissions.readMediaImages());
            permissions.add(Permissions.readMediaVideo());
            permissions.add(Permissions.accessMediaLocation());
        } else if (sdk == 33) {
            permissions = new ArrayList<>();
            permissions.add(Permissions.readMediaImages());
            permissions.add(Permissions.readMediaVideo());
            permissions.add(Permissions.accessMediaLocation());
        } else if (sdk >= 30) {
            permissions = new ArrayList<>();
            permissions.add(Permissions.readExternalStorage());
            permissions.add(Permissions.writeExternalStorage());
            permissions.add(Permissions.accessMediaLocation());
        } else {
            permissions = new ArrayList<>();
            permissions.add(Permissions.readExternalStorage());
            permissions.add(Permissions.writeExternalStorage());
        }
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        showImmersiveMode();
        checkPermissions();
    }

    @Override
    protected boolean handleIntent(Bundle savedInstanceState) {
        StatusBarUtil.setTransparent(this);
// 检查是否是在根任务中启动，如果不是则关闭自己
        if (!isTaskRoot()) {
            // A copy that is not the task root closes at once and returns true without running the
            // base handling.
            AndroidUtil.end(this);
            return true;
        }
        return super.handleIntent(savedInstanceState);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected int getLayoutId() {
        return ResourceIdsLarge.activity_welcome;
    }

    @Override
    protected boolean shouldRequestPermission() {
        // Returns false because this screen requests its own permissions through checkPermissions
        // and requestPermissions.
        return false;
    }

    @Override
    protected boolean supportsImmersive() {
        return true;
    }

    @Override
    public void showPermissionDialog(int pendingAction, List denied) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List denied) {
    }

    /**
     * Lets the handler's lambda reach the private launchMainActivity.
     */
    static void runLaunchMain(final WelcomeActivity activity) {
        activity.launchMainActivity();
    }

    private void requestPermissions() {
        PermissionRequester.with(this)
                .permissions(permissions)
                .rationale(new PermissionRationale())
                .onResult((granted, denied) ->

                {
// 判断权限是否满足
                    boolean ok = denied.isEmpty();
                    // On 34 and up, partial access is enough. For example, denied [images, video]
                    // with granted containing the user-selected permission gives ok = true.
                    if (!ok && Build.VERSION.SDK_INT >= 34) {
// Android 14 仅检查 Selected 权限
                        ok = granted.contains(Permissions.readMediaVisualUserSelected());
                    }

                    if (ok) {
                        onPermissionsGranted();   // 权限OK -> 执行下一步
                    } else {
                        exitApp();                // 不OK -> 直接退出
                    }
                });
    }


    private void checkPermissions() {
        int sdk = Build.VERSION.SDK_INT;

        // All-files access on R (30) and up skips every other check.
        if (sdk >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) {
            startSplashDelay();
            return;
        } else if (sdk >= 34) {
            // On 34 and up, either the full media set or the user-selected media permission is
            // enough.
            if (PermissionManager.hasPermissions(this, BaseActivity.MEDIA_PERMISSIONS) ||
                    PermissionManager.hasPermissions(this, BaseActivity.SELECTED_MEDIA_PERMISSION)) {
                startSplashDelay();
                return;
            }
        } else if (PermissionManager.hasPermissions(this, BaseActivity.getRequiredPermissions())) {
            startSplashDelay();
            return;
        }

        // Reached only when no branch above found enough access.
        requestPermissions();
    }

    private void launchMainActivity() {
// 移除所有待处理的消息
        welcomeHandler.removeCallbacksAndMessages(null);
        AndroidUtil.start(this, MainActivity.class);
        AndroidUtil.end(this);
    }

    /**
     * Initialization runs before the delay starts. The 1500 ms wait is fixed and does not depend
     * on how long that work took.
     */
    private void startSplashDelay() {
        StartupHelper.initApp(getApplicationContext());
        StartupHelper.initData(getApplicationContext());
        app.database.ImageCacheManager.getInstance().preload();
// 使用 Handler 延迟后再进入主页
        welcomeHandler.sendEmptyMessageDelayed(0, 1500);
    }


    protected void exitApp() {
        // finishAffinity closes this task's activities, and finishAll then closes any others that
        // ActivityStack tracks.
        finishAffinity();
        com.lb.library.ActivityStack.getInstance().finishAll();
    }

    protected void onPermissionsGranted() {
        startSplashDelay();
    }

}
