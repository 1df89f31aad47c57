/*
 * Singleton that owns one preconfigured ScaleAnimation and plays it on any view passed in, so
 * every view shares the same animation object. The scale grows from half size to full size about
 * the view's center over one second, eased by ElasticInterpolator. playAnimation clears whatever
 * the view was running first.
 */
package app.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * 脉冲动画管理器（单例模式）
 * <p>
 * 提供视图的脉冲动画效果，采用双重检查锁定实现线程安全的单例
 */
public class PulseAnimator {

    // 单例实例，使用volatile确保多线程环境下的可见性
    private static volatile PulseAnimator instance = null;
    /**
     * 预配置的缩放动画实例
     */
    private final ScaleAnimation animation;

    /**
     * 私有构造函数，初始化动画参数
     * <p>
     * 动画特性：
     * - 从50%缩放到100%（脉冲大小）
     * - 动画时长1000毫秒
     * - 使用弹性插值器产生弹跳效果
     * - 重复模式为反向
     */
    private PulseAnimator() {
        // Pivot values of 0.5 with RELATIVE_TO_SELF put the scaling center at the view's center.
        this.animation = new ScaleAnimation(0.5f,
                1.0f,
                0.5f,
                1.0f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        this.animation.setDuration(1000);
        // With period 0.4, the interpolation at 20% (200 ms) is 2^-2 × sin(π/2) + 1 = 1.25. The
        // scale there is 0.5 + 0.5 × 1.25 = 112.5%, before it settles near 100%; at the start, the
        // value 0 gives 50%.
        this.animation.setInterpolator(new ElasticInterpolator(0.4f));
        this.animation.setRepeatMode(Animation.REVERSE);
    }

    /**
     * 获取PulseAnimator单例实例
     * <p>
     * 采用双重检查锁定模式，确保线程安全的延迟初始化
     *
     * @return PulseAnimator的单例实例
     */
    public static PulseAnimator getInstance() {
        // 第一次检查，避免不必要的同步
        if (instance == null) {
            // 同步块，确保只有一个线程可以创建实例
            synchronized (PulseAnimator.class) {
                // 第二次检查，防止多个线程同时通过第一次检查
                if (instance == null) {
                    // Built only once under the class lock; later calls return the same holder and
                    // animation.
                    instance = new PulseAnimator();
                }
            }
        }
        // 返回单例实例
        return instance;
    }

    /**
     * 播放脉冲动画
     * <p>
     * 清除视图的现有动画并开始新的脉冲动画
     *
     * @param view 要应用脉冲动画的视图
     */
    public void playAnimation(View view) {
        // 清除视图的现有动画，避免多个动画叠加
        view.clearAnimation();

        // 开始脉冲动画
        view.startAnimation(animation);
    }
}
