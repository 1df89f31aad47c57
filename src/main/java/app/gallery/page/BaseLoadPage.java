/*
 * Base for pages that attach a root view to a container, load their data on a background executor
 * and deliver it on the UI thread. attachTo marks the page attached, adds the view and starts a
 * load when needsLoad allows; detachFrom marks it detached and removes the view. A load runs from
 * reload to scheduleLoad, submitLoad and LoadTask, which calls loadInBackground off the main
 * thread and onLoadFinished on it. The shared detached flag drops work for a page that has left
 * the screen, and subclasses override the hooks, list getters and back handling as needed.
 */
package app.gallery.page;

import android.view.View;
import android.view.ViewGroup;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;

import menu.DismissCallback;
import menu.MenuItem2;

import executor.BackgroundExecutor;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseLoadPage
        implements DismissCallback.MenuClickListener
{
    /**
     * Starts true, so a load requested before the first attach never runs. It is read from
     * executor threads as well as the main thread, hence the atomic.
     */
    private final AtomicBoolean detached = new AtomicBoolean(true);

    /**
     * Number of upcoming submitLoad calls to drop; with a value of 2, the next two loads return at
     * once and the third runs.
     */
    protected int pendingSkips = 0;
    protected BaseActivity activity;
    protected View rootView;

    public BaseLoadPage(BaseActivity activity) {
        this.activity = activity;
    }

    public int indexOf(ImageEntity entity) {
        return -1;
    }

    @Override
    public void onMenuItemClick(MenuItem2 item, View anchor) {}

    /**
     * 将页面视图附加到容器
     */
    public void attachTo(ViewGroup container) {
        detached.set(false);
        if (rootView == null) {
            // rootView must be non-null after this step, either set by the subclass before
            // attaching or returned by an override of getRootView, because the next line reads its
            // parent.
            rootView = getRootView();
        }
        // Adding is skipped whenever the view already has a parent, so repeated attaches do not
        // add it twice.
        if (rootView.getParent() == null) {
            container.addView(rootView);
        }
        if (needsLoad()) {
            reload();
        }
    }

    /**
     * 将页面视图从容器中分离
     */
    public void detachFrom() {
        // The flag is set before the view is removed, so any LoadTask finishing now skips its
        // result.
        detached.set(true);
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    /**
     * 获取根视图
     */
    public View getRootView() {
        return rootView;
    }

    /**
     * True when the page used the back press itself. A page with nothing of its own to close
     * leaves it to the host.
     */
    public boolean handleBack() {
        return false;
    }

    /**
     * 附加到容器时是否加载数据
     */
    public boolean needsLoad() {
        return true;
    }

    /**
     * 是否使用重量级加载的线程池
     */
    public boolean isHeavyLoad() {
        return false;
    }

    /**
     * 获取当前条目对应的视图
     */
    public View getCurrentItemView() {
        return null;
    }

    public List getCheckedEntities() {
        return null;
    }

    public List getAllEntities() {
        return null;
    }

    public List getToolbarActions() {
        return null;
    }

    public List getHeaderActions() {
        return null;
    }
    public List getFooterEntities() {
        return null;
    }
    public List getMenuActions() {
        return null;
    }
    public List getSelectedItems() {
        return null;
    }

    /**
     * 执行加载（使用默认参数）
     */
    public void reload() {
        scheduleLoad(null);
    }

    /**
     * 执行加载，可传入自定义参数
     */
    public void scheduleLoad(Object param) {
        // isHeavyLoad picks the heavy executor; by default it returns false, so the normal
        // executor is used.
        Executor exec = isHeavyLoad() ? BackgroundExecutor.getHeavyExecutor()
                : BackgroundExecutor.getExecutor();
        submitLoad(exec, param);
    }

    /**
     * pendingSkips 大于 0 时跳过本次加载
     */
    protected void submitLoad(Executor executor, Object param) {
        if (pendingSkips > 0) {
            pendingSkips--;
            return;
        }
        executor.execute(new LoadTask(toString(), param));
    }

    /**
     * 默认的加载结果
     */
    protected Object getInitialData() {
        return null;
    }

    /**
     * 在后台线程中加载数据
     */
    protected Object loadInBackground(Object param) {
        // Runs on the executor thread; by default it returns getInitialData, which is null unless
        // overridden.
        return getInitialData();
    }

    protected void onDataLoaded(Object data) {}

    /**
     * 后台加载完成后在主线程回调
     */
    protected void onLoadFinished(Object param, Object data) {
        // param is dropped here, so a subclass that needs it overrides this method instead of
        // onDataLoaded.
        onDataLoaded(data);
    }

    /**
     * 后台加载任务，页面分离后不再回调
     */
    class LoadTask
            implements Runnable
    {
        private final String key;
        private final Object param;

        public LoadTask(String key, Object param) {
            this.key = key;
            this.param = param;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            // Equality and hashCode use only the key, which submitLoad sets to the page's
            // toString, so two tasks from one page are equal whatever their param.
            return key.equals(((LoadTask) o).key);
        }

        @Override
        public int hashCode() {
            return key.hashCode();
        }

        @Override
        public void run() {
            // The flag is checked on the executor thread before the work and again on the UI
            // thread before delivery. A page detached in between, for example while
            // loadInBackground runs, gets no onLoadFinished call.
            if (detached.get()) {
                return;
            }
            Object data = loadInBackground(param);
            activity.runOnUiThread(() -> {
                if (!detached.get()) {
                    onLoadFinished(param, data);
                }
            });
        }
    }
}
