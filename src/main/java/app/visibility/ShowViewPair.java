/*
 * Lifecycle helper for two views that only ever makes them visible: onShow sets both to VISIBLE
 * and onDismiss does nothing. The showing and animation flags are fixed at construction, with
 * animation always true. isImmersive and isAnimationEnabled return these flags while
 * Settings2.enabled is true, and false otherwise.
 */
package app.visibility;

import android.view.View;

import app.gallery.Settings2;

import callback.LifecycleHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示/隐藏视图对管理器
 * <p>
 * 管理一对视图的显示和隐藏切换，只负责显示操作
 */
public class ShowViewPair implements LifecycleHelper {

    /**
     * 需要管理的视图列表
     */
    private final List views;
    /**
     * 是否启用动画效果
     */
    private boolean animationEnabled;
    /**
     * 可见性状态标志，true表示视图可见，false表示隐藏
     */
    private boolean showing;

    /**
     * 构造函数
     *
     * @param view      第一个要管理的视图
     * @param view2     第二个要管理的视图
     * @param isShowing 初始可见性状态
     */
    public ShowViewPair(View view, View view2, boolean isShowing) {
        this.views = new ArrayList();
        this.animationEnabled = true; // 默认启用动画
        // 确保每个视图只被添加一次
        this.views.remove(view);
        // Removing before each add keeps one entry when both arguments are the same view; on the
        // new list, the first remove finds nothing.
        this.views.add(view);
        this.views.remove(view2);
        this.views.add(view2);
        this.showing = isShowing;
    }

    /**
     * 显示操作
     * 将所有视图设置为可见状态
     */
    @Override
    public void onShow() {
        // 遍历所有视图，设置为可见状态
        for (View view : (List<View>) views) {
            // Null views may be in the list and are skipped here. Unlike the flag getters, onShow
            // acts even when Settings2.enabled is false.
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * ShowViewPair不做隐藏，为空实现
     */
    @Override
    public void onDismiss() {
        // 不做任何操作
    }

    /**
     * 获取当前是否应该显示
     *
     * @return false表示应该隐藏，true表示应该显示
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
}
