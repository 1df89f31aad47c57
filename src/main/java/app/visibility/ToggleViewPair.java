/*
 * Lifecycle helper that hides a pair of views in onShow and makes them visible again in onDismiss;
 * both do nothing while Settings2.enabled is false. The showing flag is fixed at construction and
 * is reported by isImmersive only while the setting is on. The animation flag can be changed
 * through its setter, but it likewise reads false while the setting is off.
 */
package app.visibility;

import android.view.View;

import app.gallery.Settings2;

import callback.LifecycleHelper;

import java.util.ArrayList;
import java.util.List;

public class ToggleViewPair implements LifecycleHelper {

    // 视图列表
    private final List views;
    // 动画启用状态
    private boolean animationEnabled;
    // 显示状态标志
    private boolean showing;

    public ToggleViewPair(View view, View view2, boolean isShowing) {
        this.views = new ArrayList();
        this.animationEnabled = true;
        // 将视图添加到列表中（避免重复添加）
        this.views.remove(view);
        // Removing before adding keeps a single entry when both arguments are the same view.
        this.views.add(view);
        this.views.remove(view2);
        this.views.add(view2);
        this.showing = isShowing;
    }

    /**
     * 隐藏视图
     * 当设置功能启用时，遍历所有视图并设置为不可见
     */
    @Override
    public void onShow() {
        if (!Settings2.enabled) {
            return;
        }
        for (View view : (List<View>) views) {
            if (view != null) {
                // INVISIBLE keeps the views' layout space, so surrounding views do not shift while
                // the pair is hidden.
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 显示视图
     * 当设置功能启用时，遍历所有视图并设置为可见
     */
    @Override
    public void onDismiss() {
        // Same gate as onShow: with Settings2.enabled false, the views keep whatever visibility
        // they already had.
        if (!Settings2.enabled) {
            return;
        }
        for (View view : (List<View>) views) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 获取显示状态
     *
     * @return true表示应该显示，false表示应该隐藏
     */
    @Override
    public boolean isImmersive() {
        if (!Settings2.enabled) {
            return false;
        }
        return showing;
    }

    /**
     * 获取动画启用状态
     *
     * @return true表示启用动画，false表示禁用动画
     */
    public boolean isAnimationEnabled() {
        if (!Settings2.enabled) {
            return false;
        }
        return animationEnabled;
    }

    /**
     * 设置动画启用状态
     *
     * @param enabled true启用动画，false禁用动画
     */
    public void setAnimationEnabled(boolean enabled) {
        // The flag is stored even while Settings2.enabled is false, and it shows in
        // isAnimationEnabled once the setting is on.
        this.animationEnabled = enabled;
    }
}
