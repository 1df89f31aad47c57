/*
 * Base class for popups that keeps every registered instance on one static stack shared across all
 * activities. An activity can forward back presses and touch-downs to close the most recently
 * registered popup it owns. Subclasses supply the layout, background, animation and focus
 * settings. The constructor or a later inflateContent call fills the FrameLayout container, and
 * show applies the settings once, hands the anchor to bindContent and pushes the popup. A plain
 * dismiss pops it through onDismiss, while the dispatch methods pop it through DismissFilter and
 * the stack iterator.
 */
package app.popup;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.prisario.base.activity.BActivity;
import com.lb.library.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import util.Logger;

/**
 * 弹出窗口基类
 * 封装了PopupWindow的通用功能，提供栈式管理和点击事件分发处理
 */
public abstract class BasePopupWindow implements PopupWindow.OnDismissListener {

    // 存储所有显示的弹出窗口的栈
    private static final List popupStack = new ArrayList();
    protected BActivity activity;
    protected PopupWindow popupWindow;
    protected FrameLayout container;
    // 是否已初始化PopupWindow的基本属性
    protected boolean initialized = false;

    /**
     * 构造函数，初始化基本组件
     *
     * @param activity   绑定的Activity
     * @param inflateNow 是否立即加载布局
     */
    public BasePopupWindow(BActivity activity, boolean inflateNow) {
        // With inflateNow false, the container stays empty until inflateContent is called. This
        // lets a subclass constructor set its own fields before onContentViewReady runs.
        this.activity = activity;
        popupWindow = new PopupWindow(this.activity);
        container = new FrameLayout(this.activity);

        // 如果需要立即加载，则立即填充内容
        if (inflateNow) {
            inflateContent();
        }
    }

    /**
     * 将弹出窗口添加到栈中
     * 确保同一窗口不会重复添加，使用同步防止并发问题
     */
    public static synchronized void pushToStack(BasePopupWindow popupWindow) {
        // contains uses equals, so a popup shown again while still on the stack keeps its old
        // position instead of moving to the top.
        if (!popupStack.contains(popupWindow)) {
            popupStack.add(popupWindow);
        }
    }

    /**
     * 处理返回键事件
     * 当按下返回键时，关闭最上层的可见弹出窗口
     * 使用逆向迭代确保先关闭最新显示的窗口
     */
    public static boolean dispatchBackPressed(Activity activity, int keyCode) {
        // Returns true only when a popup was closed. It returns false for other keys, for an empty
        // stack, or when no popup on the stack belongs to this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && !popupStack.isEmpty()) {
            DismissFilter dismissFilter = new DismissFilter(activity);
            // 从栈顶向下查找，找到第一个可以关闭的窗口就关闭并返回true
            for (ListIterator iterator = popupStack.listIterator(popupStack.size()); iterator.hasPrevious(); ) {
                // At most one popup closes per call, searched from the last pushed entry downward.
                if (dismissFilter.dismissPopup((BasePopupWindow) iterator.previous())) {
                    // dismissPopup detaches the dismiss listener, so onDismiss's removeIf does not
                    // change the list while this iterator walks it; iterator.remove takes the
                    // entry off instead. The entry goes even if the dismiss threw, because
                    // dismissPopup still returns true.
                    iterator.remove();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 处理触摸事件分发
     * 按下时关闭最上层可关闭的弹出窗口
     * 使用逆向迭代确保先关闭最新显示的窗口
     */
    public static boolean dispatchTouchEvent(Activity activity, MotionEvent motionEvent) {
        // Any ACTION_DOWN closes the topmost popup owned by this activity and reports true. Other
        // actions, including the move and up events that follow, return false.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && !popupStack.isEmpty()) {
            DismissFilter dismissFilter = new DismissFilter(activity);
            // 从栈顶向下查找，找到第一个可以关闭的窗口就关闭并返回true
            for (ListIterator iterator = popupStack.listIterator(popupStack.size()); iterator.hasPrevious(); ) {
                if (dismissFilter.dismissPopup((BasePopupWindow) iterator.previous())) {
                    iterator.remove();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 显示弹出窗口，并绑定到指定anchor视图上
     *
     * @param anchorView 锚点视图，弹出窗口将显示在其附近
     */
    public void show(View anchorView) {
        // 首次显示时初始化PopupWindow属性
        if (!initialized) {
            // The flag is set and the getters are read only on the first show. Later changes to
            // what getPopupWidth, isFocusable or the other getters return never reach the
            // PopupWindow.
            initialized = true;
            popupWindow.setContentView(container);
            popupWindow.setWidth(getPopupWidth());
            popupWindow.setHeight(getPopupHeight());
            popupWindow.setFocusable(isFocusable());
            popupWindow.setOutsideTouchable(isOutsideTouchable());
            popupWindow.setBackgroundDrawable(getBackgroundDrawable());
            popupWindow.setAnimationStyle(getAnimationStyle());
            // Registering this object as the listener makes a plain dismiss run onDismiss, which
            // pops the stack and calls onDismissed.
            popupWindow.setOnDismissListener(this);
        }
        // 绑定内容并注册到弹出窗口栈
        bindContent(anchorView);
        // show never calls a PopupWindow show method itself; bindContent receives the anchor and
        // is where a subclass displays the popup. The stack push happens after bindContent
        // returns.
        registerPopup();
    }

    /**
     * 关闭弹出窗口
     */
    public void dismiss() {
        // Removal from the stack relies on the listener set in show. Before the first show no
        // listener is set, and nothing was pushed either.
        popupWindow.dismiss();
    }

    // 子类必须实现的抽象方法

    /**
     * 获取弹出窗口的背景
     */
    protected abstract Drawable getBackgroundDrawable();

    /**
     * 获取布局资源ID
     */
    protected abstract int getLayoutId();

    /**
     * 内容视图准备完成后的回调，用于对视图进行初始化
     */
    protected abstract void onContentViewReady(View contentView);

    /**
     * 获取动画样式
     */
    protected abstract int getAnimationStyle();

    /**
     * 弹出窗口是否可获得焦点
     */
    protected abstract boolean isFocusable();

    /**
     * 点击弹出窗口外部区域时是否可关闭（默认可关闭）
     */
    protected boolean isOutsideTouchable() {
        return true;
    }

    /**
     * 弹出窗口消失时的回调（默认无操作）
     */
    protected void onDismissed() {
    }

    /**
     * 获取弹出窗口高度（默认自适应内容高度）
     */
    protected int getPopupHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * 获取弹出窗口宽度（默认自适应内容宽度）
     */
    protected int getPopupWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * 将当前弹出窗口添加到栈中
     */
    protected void registerPopup() {
        // A subclass overriding this to skip pushToStack keeps its popup out of back-press and
        // touch dispatch.
        pushToStack(this);
    }

    /**
     * 绑定内容到视图
     */
    protected abstract void bindContent(View contentView);

    /**
     * 创建内容视图
     */
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        // With attachToRoot false, the inflated view stays detached so inflateContent can add it.
        // Passing the container still lets the layout's root params be built for a FrameLayout.
        return inflater.inflate(getLayoutId(), parent, false);
    }

    /**
     * 填充内容视图到容器中
     */
    protected void inflateContent() {
        // onContentViewReady runs only once the view is already inside the container.
        View contentView = createContentView(activity.getLayoutInflater(), container);
        container.addView(contentView);
        // 内容视图填充完成后的回调
        onContentViewReady(contentView);
    }

    /**
     * 检查弹出窗口是否正在显示
     */
    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * PopupWindow消失时的回调
     * 从栈中移除当前窗口并触发onDismissed回调
     */
    @Override
    public final void onDismiss() {
        // 使用lambda表达式从栈中移除当前窗口
        CollectionUtils.removeIf(popupStack, obj -> obj == this);
        // Removal compares by identity, taking off every entry that is this exact object, and
        // happens before subclasses get onDismissed.
        onDismissed();
    }

    /**
     * 弹出窗口关闭过滤器
     * 用于判断是否可以关闭特定的弹出窗口
     */
    protected static class DismissFilter implements CollectionUtils.Filter {
        // 记录触发关闭操作的Activity
        private final Activity activity;

        /**
         * A null activity makes the filter match popups of every activity.
         */
        public DismissFilter(Activity activity) {
            this.activity = activity;
        }

        /**
         * 过滤判断方法，实现CollectionUtils.Filter接口
         */
        @Override
        public boolean accept(Object obj) {
            // Accepting an entry also dismisses it, so testing a popup with this filter closes it
            // as a side effect.
            return dismissPopup((BasePopupWindow) obj);
        }

        /**
         * 尝试关闭弹出窗口
         *
         * @param popupWindow 要关闭的弹出窗口
         * @return 是否成功关闭
         */
        public boolean dismissPopup(BasePopupWindow popupWindow) {
            // 只有当窗口所属Activity与触发Activity一致或后者为null时才关闭
            if (popupWindow != null && (activity == null || popupWindow.activity == activity)) {
                // The listener is detached for this dismiss and restored afterwards. The caller's
                // iterator removes the entry, and onDismissed is called here directly instead of
                // through onDismiss.
                try {
                    // 移除消失监听器并关闭窗口
                    popupWindow.popupWindow.setOnDismissListener(null);
                    popupWindow.popupWindow.dismiss();
                    // 恢复监听器，以便下次显示后正常关闭时仍能出栈
                    popupWindow.popupWindow.setOnDismissListener(popupWindow);
                    popupWindow.onDismissed();
                } catch (Exception e) {
                    Logger.error("BasePopupWindow", e);
                }
                // Returns true even when the dismiss threw and was logged, so the caller still
                // drops the popup from the stack.
                return true;
            } else {
                return false;
            }
        }
    }
}
