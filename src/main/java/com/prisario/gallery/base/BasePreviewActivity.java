/*
 * Wraps each subclass layout in a FrameLayout with a PreviewLayout overlay on top, and the show
 * methods delegate to that overlay. Across recreation, the visible preview's entities go to
 * TempDataHolder under a per-class key, while album and position go into the Bundle; initView
 * restores them, and finish drops the stored list. Pause, resume, activity results and window
 * insets are also forwarded or recorded here.
 */
package com.prisario.gallery.base;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.prisario.file.dialog.DialogProgress;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.preview.PreviewLayout;

import java.util.ArrayList;
import java.util.List;

import app.gallery.SelectionManager2;

import util.ClassUtil;
import util.TempDataHolder;

public abstract class BasePreviewActivity extends BaseGalleryActivity {

    /**
     * Static, so all preview screens share one value. It only grows within a process.
     */
    private static int maxBottomInset; // 取最大底边 inset 作为持久值
    /**
     * Static flag with no logic here; other code sets and reads it.
     */
    private static boolean previewOpen;

    public PreviewLayout previewLayout;

    public List pendingImages = new ArrayList<>();

    public static int getMaxBottomInset() {
        return maxBottomInset;
    }

    public static boolean isPreviewOpen() {
        return previewOpen;
    }

    public static void setPreviewOpen(boolean opened) {
        previewOpen = opened;
    }

    public String getPreviewStateKey() {
        // The key includes the subclass name, so two screens never overwrite each other's saved
        // preview list in TempDataHolder.
        return getClass().getName() + "out_state_preview_images";
    }

    public boolean isPreviewEnabled() {
        return true;
    }

    public void showPreview(List entities, int position, GroupEntity groupEntity) {
        // Does nothing when preview is disabled or the overlay was not created.
        if (!isPreviewEnabled()) return;
        if (previewLayout != null) {
            previewLayout.showPreview(this, entities, position, groupEntity);
        }
    }

    public void showPreviewWithSource(List entities, int position, SelectionManager2 source) {
        if (!isPreviewEnabled()) return;
        if (previewLayout != null) {
            previewLayout.showForSelection(this, entities, position, source);
        }
    }

    public void showPreviewInAlbum(List entities, GroupEntity groupEntity) {
        if (!isPreviewEnabled()) return;
        if (previewLayout != null) {
            previewLayout.showSlideshow(this, entities, groupEntity);
        }
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // Must return early when preview is disabled, because previewLayout is only created then
        // and the lines below would dereference null. Returning early also skips the soft input
        // setting.
        if (!isPreviewEnabled()) return;
        if (savedInstanceState != null) {
            try {
                // The entity list comes from TempDataHolder, not the Bundle; album and position come
                // from the Bundle written in onSaveInstanceState.
                List<Object> entities = (List<Object>) TempDataHolder.get(
                        getPreviewStateKey(), true);
                if (entities != null && !entities.isEmpty()) {
                    GroupEntity groupEntity = savedInstanceState.getParcelable("out_state_preview_album");
                    int position = savedInstanceState.getInt("out_state_preview_position");
                    previewLayout.showPreview(this, entities, position, groupEntity);
                } else {
                    // An empty or missing list hides the overlay instead of showing nothing.
                    previewLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
// 恢复预览失败，安全回退
                previewLayout.setVisibility(View.GONE);
            }
        } else {
            previewLayout.setVisibility(View.GONE);
        }
        // The soft keyboard does not resize the window, so the overlay keeps its size while
        // typing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    protected View createContentView() {
        FrameLayout container = new FrameLayout(this);
// 添加子类布局
        container.addView(getLayoutInflater().inflate(getLayoutId(), null));
// 添加预览层
        if (isPreviewEnabled()) {
            previewLayout = new PreviewLayout(this);
            // Added second, so it draws above the subclass layout.
            container.addView(previewLayout);
        }

        ViewCompat.setOnApplyWindowInsetsListener(container, (view, insets) -> {
            // For example, bottom insets of 0, then 126, then 0 leave maxBottomInset at 126.
            if (maxBottomInset <= insets.getSystemWindowInsetBottom()) {
                maxBottomInset = insets.getSystemWindowInsetBottom();
            }
            // Returned unchanged, so child views still receive the insets.
            return insets;
        });

        return container;
    }

    @Override
    public void finish() {
        // Drops the saved preview list when the screen really closes, so TempDataHolder does not keep
        // it.
        TempDataHolder.remove(getPreviewStateKey());
        // The key depends on getClass, so removal must use the same class that saved the list.
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (previewLayout != null) {
            // Only the request code reaches the overlay; result code and data are not passed.
            previewLayout.onPermissionResult(requestCode);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isPreviewEnabled() && previewLayout != null) {
            previewLayout.onHostPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isPreviewEnabled() && previewLayout != null) {
            previewLayout.onHostResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves nothing while the preview is hidden, so on restore initView finds no list and
        // hides the overlay.
        if (previewLayout != null && previewLayout.getVisibility() == View.VISIBLE) {
            TempDataHolder.put(getPreviewStateKey(), previewLayout.getEntities());
            outState.putParcelable("out_state_preview_album", previewLayout.getGroup());
            outState.putInt("out_state_preview_position", previewLayout.getPosition());
        }
        super.onSaveInstanceState(outState);
    }


    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (previewLayout != null && previewLayout.getVisibility() == View.VISIBLE) {
            ComponentName componentName = intent.getComponent();
            // Opening DialogProgress while a preview is visible first hides the preview's
            // overlays.
            if (componentName != null && ClassUtil.isSameClass(componentName.getClassName(), DialogProgress.class)) {
                previewLayout.hideOverlays();
            }
        }
        super.startActivityForResult(intent, requestCode, options);
    }
}
