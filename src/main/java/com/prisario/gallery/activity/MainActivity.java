/*
 * Runs the main gallery screen. It builds the photo, group and optional privacy pages into a
 * ViewPager and tab strip, and keeps currentBasePage pointing at the selected page. Toolbar
 * clicks, popup-menu items, activity results and the list getters are all routed to that page. The
 * privacy tab is one DelegatingGalleryPage whose delegate is swapped between a LockPage and an
 * image grid. That swap is driven by refreshPrivacyPage, the lock events and storage-permission
 * results. PageChangeListener keeps storeTabIndex and currentBasePage in step with the pager, and
 * initPages reads both when it rebuilds the tabs.
 */
package com.prisario.gallery.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.resources.ResourceIdsLarge;
import app.resources.ResourceIds3;
import app.resources.ResourceIds2;

import app.common.AppSettings;
import app.common.GalleryConfig;
import app.common.ImageActions;
import app.common.ViewUtils;

import store.AlbumOrderStore;

import app.dialog.CollageMenuDialog;

import helper.LifecycleHelper;
import app.gallery.ViewConfig;

import app.gallery.adapter.TitledPagerAdapter;

import app.gallery.page.AbstractSelectPage;
import app.gallery.page.BaseAlbumPage;
import app.gallery.page.BaseLoadPage;
import app.gallery.page.DelegatingGalleryPage;
import app.gallery.page.GroupPage;
import app.gallery.page.ImageGridPage;
import app.gallery.page.LockPage;
import app.gallery.page.PhotoListPage;
import app.gallery.page.SimpleImageGridPage;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.behavior.HeaderLayoutBehavior;
import com.prisario.gallery.receiver.DataChangeReceiver;
import com.prisario.gallery.receiver.LocaleChangeReceiver;
import com.prisario.gallery.view.viewpager.MyViewPager;
import com.prisario.gallery.view.viewpager.PagerSlidingTabStrip;
import com.lb.library.ActivityStack;
import com.lb.library.AndroidUtil;

import storage.PermissionUtils;

import app.database.AlbumMigrator;

import menu.DismissHandler;
import menu.ItemMenuPopup;
import menu.DismissCallback;
import menu.MenuItem2;

import theme.Theme;
import theme.ThemeManager;

import event.CancelLockEvent;
import org.greenrobot.eventbus.EventBus;
import event.GalleryChangedEvent;
import event.HeaderOffsetEvent;
import event.HidePrivacyTabEvent;
import event.LockPrivateEvent;
import event.ResumeEvent;
import event.UnLockPrivateEvent;
import event.UpdateEvent;

import util.ClassUtil;
import util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.database.MediaObserver;

import permission.PermissionManager;

import registry.ActivityRegistry;

import state.StateManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the photo, group and (when GalleryConfig.hidePrivacyTab is false) privacy tabs, and can swap
 * the pager for a single page's content view in preview mode. Privacy state is kept in
 * GalleryConfig.privacyUnlocked, which showPage sets to true only while the privacy tab holds an
 * AbstractSelectPage.
 */
public class MainActivity extends
        BasePreviewActivity implements View.OnClickListener, DismissCallback.MenuClickListener {

    /**
     * Child 0 shows the tabbed pager and child 1 shows the content container; setPreviewMode
     * switches between them.
     */
    private ViewFlipper viewFlipper;
    private ViewGroup content;
    private boolean isPreview;
    /**
     * Pages report their item count through setItemCount; the collage menu entry refuses to open
     * while it is below 1.
     */
    private int itemCount;
    /**
     * Set by setNotifyAlbumChange and used up on the next onResume, which then calls
     * onAlbumChanged on the current page once.
     */
    private boolean notifyAlbumChange;
    /**
     * Holds the last popup shown from the more button, so that locking or refreshing the privacy
     * tab can close it.
     */
    private DismissHandler popupMenu;

    /**
     * The page of the selected tab. getAnchorView and the list getters call it without a null
     * check.
     */
    private BaseAlbumPage currentBasePage;
    private PhotoListPage photoListPage;
    /**
     * Pages are kept in the same order as the tab titles: photos, groups, then privacy when it is
     * shown. A list index is therefore a tab position.
     */
    private List<BaseAlbumPage> pageList;
    private MyViewPager viewPager;
    /**
     * A single wrapper stays in the pager while its delegate changes, so the adapter never has to
     * swap pages.
     */
    private DelegatingGalleryPage privacyPage;
    private GroupPage groupPage;
    private PagerSlidingTabStrip tabStrip;
    private PageChangeListener pageChangeListener;

    private View btnEdit;
    private View btnConfirm;

    /**
     * Loaded from AppSettings in initData, written by PageChangeListener on every selection, and
     * used by initPages to restore the tab.
     */
    private int storeTabIndex;

    private HeaderLayoutBehavior headerLayoutBehavior;
    /**
     * Set on every onResume and cleared at the next window focus gain, so the lock page asks for
     * input once per resume.
     */
    private boolean resumeLockPrivacy;

    // Accessors used by PageChangeListener
    static int getStoreTabIndex(MainActivity activity) {
        return activity.storeTabIndex;
    }

    static MyViewPager getViewPager(MainActivity activity) {
        return activity.viewPager;
    }

    static List<BaseAlbumPage> getPageList(MainActivity activity) {
        return activity.pageList;
    }

    static void setCurrentBasePage(MainActivity activity, BaseAlbumPage basePage) {
        activity.currentBasePage = basePage;
    }

    static void setStoreTabIndex(MainActivity activity, int index) {
        activity.storeTabIndex = index;
    }

    static void callActivateLockPage(MainActivity activity) {
        activity.activateLockPage();
    }

    static void callDeactivateLockPage(MainActivity activity) {
        activity.deactivateLockPage();
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        // LifecycleHelper is initialised only on a fresh start, not when the activity is recreated
        // from saved state.
        if (savedInstanceState == null) {
            LifecycleHelper.init(this);
        }
        this.viewFlipper = findViewById(ResourceIds2.main_flipper);
        this.content = viewFlipper.findViewById(ResourceIds2.main_preview_container);
        findViewById(ResourceIds2.main_search).setOnClickListener(this);
        findViewById(ResourceIds2.main_more).setOnClickListener(this);
        findViewById(ResourceIds2.main_action_bar).setVisibility(View.VISIBLE);
        this.tabStrip = findViewById(ResourceIds2.main_tab_strip);
        this.viewPager = findViewById(ResourceIds2.main_view_pager);

        btnConfirm = findViewById(ResourceIds2.main_confirm);
        btnConfirm.setOnClickListener(this);
        findViewById(ResourceIds2.main_security_tip_close).setOnClickListener(this);
        // btnEdit holds the security tip view; clicking it opens the security set-up or reset
        // screen.
        btnEdit = this.rootView.findViewById(ResourceIds2.main_security_tip);
        btnEdit.setOnClickListener(this);

        AlbumMigrator.getInstance().start();
        // initPages needs the viewPager and tabStrip found above, and applyTheme styles the
        // tabStrip, so both run after these lookups.
        initPages();
        setupContent();
        applyTheme(ThemeManager.getInstance().getTheme());
    }

    @Override
    public View getAnchorView() {
        // The preview is anchored to the current item view of the selected page.
        return currentBasePage.getCurrentItemView();
    }

    @Override
    public boolean isPreviewEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsLarge.activity_main;
    }

    /**
     * Also called again on HidePrivacyTabEvent, rebuilding pageList and the adapter from the
     * current hidePrivacyTab value.
     */
    private void initPages() {
        AppSettings.getInstance().setFirstOpen(false);
        GalleryConfig.bottomToTop = AppSettings.getInstance().isBottomToTopSlide();
        photoListPage = new PhotoListPage(this);
        groupPage = new GroupPage(this);
        privacyPage = new DelegatingGalleryPage(this);
        // GalleryConfig.privacyUnlocked is static, so a rebuilt page set goes straight to a grid
        // when the area is already unlocked.
        if (GalleryConfig.privacyUnlocked) {
            refreshPrivacyPage();
        } else {
            privacyPage.setDelegate(new LockPage(this));
        }
        List<String> titleList = new ArrayList<>();
        titleList.add(getString(ResourceIds3.tab_photos));
        titleList.add(getString(ResourceIds3.tab_groups));
        // The titles and the pages use the same hidePrivacyTab test, which keeps both lists the
        // same length for the adapter.
        if (!GalleryConfig.hidePrivacyTab) {
            titleList.add(getString(ResourceIds3.tab_privacy));
        }

        pageList = new ArrayList<>();
        pageList.add(photoListPage);
        pageList.add(groupPage);
        if (!GalleryConfig.hidePrivacyTab) {
            pageList.add(privacyPage);
        }
        TitledPagerAdapter adapter = new TitledPagerAdapter(pageList, titleList);
        // There are at most three tabs, so a limit of 2 keeps every page attached whichever tab is
        // selected.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        // On a rebuild the old listener is removed first; otherwise each selection would run
        // onPageSelected twice.
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new PageChangeListener(this);
        viewPager.addOnPageChangeListener(pageChangeListener);
        tabStrip.setViewPager(viewPager);

        // This cast needs the header layout to sit in a CoordinatorLayout. Its behavior must be a
        // HeaderLayoutBehavior or null.
        this.headerLayoutBehavior = (HeaderLayoutBehavior) (
                (CoordinatorLayout.LayoutParams) findViewById(ResourceIds2.main_header_layout).getLayoutParams()).getBehavior();
        if (headerLayoutBehavior != null) {
            headerLayoutBehavior.setOnStateChangeListener(
                    state -> {
                        if (photoListPage != null) {
                            // The photo list may expand only while the header is fully expanded.
                            photoListPage.setExpandEnabled(state == HeaderLayoutBehavior.STATE_EXPANDED);
                        }
                    });
            // Every header offset change is posted on the EventBus as a HeaderOffsetEvent for any
            // subscriber.
            headerLayoutBehavior.setOnOffsetChangeListener(offset -> EventBus.getDefault().post(new HeaderOffsetEvent(offset)));
        }

        // A non-default tab is selected after layout so the page listener updates the current page
        if (storeTabIndex != 0) {
            viewPager.post(() -> viewPager.setCurrentItem(storeTabIndex, false));
        } else {
            // On tab 0 no selection change happens, so currentBasePage is set here directly
            // instead of by PageChangeListener.
            currentBasePage = pageList.get(storeTabIndex);
        }
        updateButtonVisibility();
    }

    private void activateLockPage() {
        // Input focus and the keyboard are requested only when the privacy tab is selected and
        // currently holds the lock page.
        if (currentBasePage != null && privacyPage != null && currentBasePage == privacyPage && privacyPage.getDelegate() instanceof LockPage) {
            LockPage lockPage = (LockPage) privacyPage.getDelegate();
            lockPage.requestInputFocus();
            lockPage.showKeyboard();
        }
    }

    private void deactivateLockPage() {
        // The keyboard is hidden whichever tab is selected, as long as the privacy delegate is a
        // lock page.
        if (privacyPage != null && privacyPage.getDelegate() instanceof LockPage) {
            LockPage lockPage = (LockPage) privacyPage.getDelegate();
            lockPage.hideKeyboard();
        }
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        this.storeTabIndex = AppSettings.getInstance().getMainTabIndex();
        // Each registration made here is undone in onDestroy.
        DataChangeReceiver.getInstance().register(this);
        LocaleChangeReceiver.getInstance().register(this);
        ActivityRegistry.getInstance().register(this);
        MediaObserver.getInstance().register(getApplicationContext());
        StateManager.getInstance().attach(this, savedInstanceState);
        return super.initData(savedInstanceState);
    }

    @Override
    public List getImageList() {
        // Each list getter forwards to a differently named method of the current page;
        // getFolderList, for example, returns getHeaderActions.
        return currentBasePage.getCheckedEntities();
    }

    @Override
    public List getFolderList() {
        return currentBasePage.getHeaderActions();
    }

    @Override
    public List getGroupList() {
        return currentBasePage.getAllEntities();
    }

    @Override
    public List getTagList() {
        return currentBasePage.getFooterEntities();
    }

    @Override
    public List getHiddenList() {
        return currentBasePage.getMenuActions();
    }

    @Override
    public List getSelectedImages() {
        return currentBasePage.getSelectedItems();
    }

    @Override
    public List getEntityList() {
        return currentBasePage.getToolbarActions();
    }

    @Override
    protected Object loadInBackground(Object o) {
        // The background load returns the stored album order from AlbumOrderStore.
        return AlbumOrderStore.getInstance().load();
    }

    public boolean canSwipePage() {
        // A missing page counts as swipeable. Otherwise the page's isSwipeDisabled flag decides.
        BaseAlbumPage basePage = pageList.get(viewPager.getCurrentItem());
        return basePage == null || !basePage.isSwipeDisabled();
    }

    @Override
    protected void onLoadFinished(Object o, Object o1) {
        // Expired images are deleted from the list passed as the second argument, with no
        // callback.
        ImageActions.deleteExpiredImages(this, (List) o1, null);
    }

    public void setItemCount(int count) {
        this.itemCount = count;
    }

    public void setPreviewMode(boolean isPreview) {
        // Entering preview first sets the header to expanded, so the preview starts with the
        // header fully shown.
        if (headerLayoutBehavior != null && isPreview) {
            headerLayoutBehavior.setExpanded(true, false);
        }
        // Swiping and the tab strip are turned off for the whole preview and turned back on when
        // it ends.
        viewPager.setScrollEnabled(!isPreview);
        ViewUtils.setVisible(tabStrip, !isPreview);
        // The flipper and content change only on a real mode change, while the scroll, tab and
        // button state above and below are reapplied on every call.
        if (this.isPreview != isPreview) {
            this.isPreview = isPreview;
            if (this.isPreview) {
                // The current page's content view moves into the preview container. If the page
                // has none, isPreview is still true but the flipper stays on the pager.
                View conentView = pageList.get(viewPager.getCurrentItem()).getContentView();
                if (conentView != null) {
                    // Clearing the container first leaves exactly one previewed view in it.
                    content.removeAllViews();
                    content.addView(conentView);
                    viewFlipper.setDisplayedChild(1);
                }
            } else {
                viewFlipper.setDisplayedChild(0);
            }
        }
        // Both buttons are hidden while isPreview is true.
        updateButtonVisibility();
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // The tab text colours and the selection indicator both follow the theme's accent colour.
        tabStrip.setTextColors(theme.getAccentColor(), theme.getTextColor());
        tabStrip.setIndicatorColor(theme.getAccentColor());
    }

    public void updateButtonVisibility() {
        // Confirm shows outside preview unless the page hides it. The security tip also needs the
        // page's flag and GalleryConfig.showSecurityTip.
        btnConfirm.setVisibility(!isPreview && (currentBasePage == null || currentBasePage.isConfirmButtonVisible()) ? View.VISIBLE : View.GONE);
        btnEdit.setVisibility(currentBasePage != null && currentBasePage.isSecurityTipVisible() && GalleryConfig.showSecurityTip && !isPreview ? View.VISIBLE : View.GONE);
    }

    /**
     * Called by the pages when their selection or data changed the buttons they allow.
     */
    public void updateButtons() {
        updateButtonVisibility();
    }

    /**
     * Called by the lock page once the private area is unlocked: the grid the view-as setting asks
     * for takes its place.
     */
    public void chooseLaunchPage() {
        refreshPrivacyPage();
    }

    /**
     * Called by the lock page once the recovery e-mail of a first set-up is saved: the private
     * area opens on the grid the view-as setting asks for.
     */
    public void showDefaultPage() {
        refreshPrivacyPage();
    }

    /**
     * Reloads every tab's data, after a page changed albums the other tabs show.
     */
    public void requestRefresh() {
        // The privacy wrapper is reloaded together with the photo and group pages.
        for (BaseAlbumPage page : pageList) {
            page.reload();
        }
    }

    public int getItemCount() {
        return this.itemCount;
    }

    public void showLockPage() {
        // A new LockPage is built on each call; showPage then clears the unlocked flag.
        showPage(new LockPage(this));
    }

    public void showPage(BaseAlbumPage basePage) {
        // privacyPage is created in initPages, so a call before that does nothing.
        if (this.privacyPage != null) {
            privacyPage.setDelegate(basePage);
            // The privacy tab counts as unlocked while it shows a selectable page
            GalleryConfig.privacyUnlocked = basePage instanceof AbstractSelectPage;
            // The popup is closed only when the new page locks the area, so menus of an unlocked
            // grid stay open.
            if (popupMenu != null && !GalleryConfig.privacyUnlocked) {
                popupMenu.onDismiss();
            }
            dismissPrivacyDialog();
            updateButtonVisibility();
        }
    }

    public void setNotifyAlbumChange() {
        notifyAlbumChange = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getAction() != null && intent.getAction().equals("open_privacy")) {
            if (previewLayout != null) {
                previewLayout.dismissPreview(false);
            }
            // Position 2 is the privacy tab, which exists only when hidePrivacyTab is false.
            viewPager.setCurrentItem(2, false);
        }
    }

    public void refreshPrivacyPage() {
        // An open popup menu is closed before the privacy delegate is replaced.
        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.onDismiss();
        }
        // A grid is built when the privacy tab is selected or has no delegate yet. From another
        // tab, an existing delegate is only replaced by a lock page while the area is locked.
        if (currentBasePage == privacyPage || privacyPage.getDelegate() == null) {
            // From API 30 the grid needs all-files access. Without it, access is requested under
            // code 2002 and the lock page is kept; onActivityResult retries this method once
            // access is granted.
            if (Build.VERSION.SDK_INT >= 30) {
                if (PermissionUtils.hasManageStorage()) {
                    // The view-as setting picks the page: timeline gives a SimpleImageGridPage,
                    // and any other value gives an ImageGridPage.
                    if (AppSettings.getInstance().getPrivacyViewAs() == GalleryConfig.PRIVACY_VIEW_TIMELINE) {
                        showPage(new SimpleImageGridPage(this));
                    } else {
                        showPage(new ImageGridPage(this));
                    }
                } else {
                    PermissionUtils.requestAllFilesAccess(this, 2002);
                    showPage(new LockPage(this));
                }
            } else {

                if (AppSettings.getInstance().getPrivacyViewAs() == GalleryConfig.PRIVACY_VIEW_TIMELINE) {
                    showPage(new SimpleImageGridPage(this));
                } else {
                    showPage(new ImageGridPage(this));
                }
            }
        } else {
            // An unlocked grid on a tab that is not selected is left as it is.
            if (!GalleryConfig.privacyUnlocked) {
                showPage(new LockPage(this));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 3 and 2 call handleBack on the current page whatever the result; codes 6, 7 and 8
        // do so only on RESULT_OK.
        if (requestCode == 3) {
            if (currentBasePage != null) {
                currentBasePage.handleBack();
            }
        } else if (requestCode == 2) {
            if (currentBasePage != null) {
                currentBasePage.handleBack();
            }
        } else if (resultCode == RESULT_OK && (requestCode == 6 || requestCode == 7 || requestCode == 8)) {
            if (currentBasePage != null) {
                currentBasePage.handleBack();
            }
        } else {
            // Code 2002 comes from the privacy permission request and 2001 from the trash menu.
            // Once access is granted, 2001 turns the trash on with a 30-day keep, stores both
            // values and posts an UpdateEvent. It does not open the trash itself.
            if (requestCode == 2002 && Build.VERSION.SDK_INT >= 30 && Environment.isExternalStorageManager()) {
                refreshPrivacyPage();
            } else if (requestCode == 2001 && Build.VERSION.SDK_INT >= 30 && Environment.isExternalStorageManager()) {
                GalleryConfig.hideTrash = false;
                GalleryConfig.trashKeepDays = 30;
                AppSettings.getInstance().setHideTrash(GalleryConfig.hideTrash);
                AppSettings.getInstance().setTrashTime(GalleryConfig.trashKeepDays);
                EventBus.getDefault().post(UpdateEvent.create());
            }
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Showing the keyboard waits for window focus after a resume; it is tried once per resume.
        if (hasFocus && resumeLockPrivacy) {
            activateLockPage();
            resumeLockPrivacy = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The keyboard is hidden only when this activity is on top of the stack.
        if (isTopActivity()) {
            deactivateLockPage();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().post(ResumeEvent.create());
        LifecycleHelper.onResume(this);
        if (notifyAlbumChange) {
            notifyAlbumChange = false;
            // Only the current page is told about album changes that were flagged while the
            // activity was away.
            currentBasePage.onAlbumChanged();
        }
        resumeLockPrivacy = true;
    }

    @Override
    protected void onDestroy() {
        // Each page is detached before the observers and receivers are unregistered.
        for (BaseLoadPage basePage : pageList) {
            basePage.detachFrom();
        }
        MediaObserver.getInstance().unregister(getApplicationContext());
        DataChangeReceiver.getInstance().unregister(this);
        LocaleChangeReceiver.getInstance().unregister(this);
        ActivityRegistry.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == ResourceIds2.main_confirm) {
            // The confirm button acts on the group and privacy tabs only. On the privacy tab it
            // acts only when the delegate is a selectable page.
            if (currentBasePage == groupPage) {
                groupPage.onAddAlbumClick();
            } else if (currentBasePage == privacyPage) {
                BaseAlbumPage basePage = privacyPage.getDelegate();
                if (basePage instanceof AbstractSelectPage) {
                    ((AbstractSelectPage) basePage).addToPrivacy();
                }
            }
        } else if (i == ResourceIds2.main_search) {
            if (currentBasePage == privacyPage) {
                // When search is opened from the privacy tab, a LockPrivateEvent is posted after
                // 500 ms if ViewConfig requires a lock.
                rootView.postDelayed(() -> {
                    if (ViewConfig.getInstance().isLockRequired()) {
                        EventBus.getDefault().post(new LockPrivateEvent());
                    }
                }, 500);
            }
            AndroidUtil.start(MainActivity.this, SearchActivity.class);
        } else if (i == ResourceIds2.main_more) {
            // A new popup is built on each click and kept in popupMenu so it can be closed later.
            this.popupMenu = new ItemMenuPopup(this, this);
            this.popupMenu.show(view);
        } else if (i == ResourceIds2.main_security_tip_close) {
            // Clearing showSecurityTip keeps updateButtonVisibility from showing the tip again.
            GalleryConfig.showSecurityTip = false;
            // The close count is stored in AppSettings, while showSecurityTip is only a static
            // flag for this process.
            int pos = AppSettings.getInstance().getSecurityTipCloseCount();
            AppSettings.getInstance().setSecurityTipCloseCount(pos + 1);
            btnEdit.setVisibility(View.GONE);
        } else if (i == ResourceIds2.main_security_tip) {
            // An existing security question leads to the reset flow; otherwise the first set-up is
            // started.
            if (ImageActions.hasSecurityQuestion()) {
                SetSecurityActivity.startReset(MainActivity.this);
            } else {
                SetSecurityActivity.start(MainActivity.this);
            }
        }
    }

    @Override
    public void onMenuItemClick(MenuItem2 item, View view) {
        if (item.getTextId() == ResourceIds3.menu_search) {
            AndroidUtil.start(MainActivity.this, SearchActivity.class);
        } else if (item.getTextId() == ResourceIds3.menu_collage) {
            // For example, an itemCount of 0 shows the no_items toast and no collage dialog.
            if (itemCount < 1) {
                ToastUtil.show(this, ResourceIds3.no_items);
                return;
            }
            new CollageMenuDialog(this).show();
        } else if (item.getTextId() == ResourceIds3.menu_more_apps) {
            ImageActions.openPromoApp(MainActivity.this);
        } else if (item.getTextId() == ResourceIds3.menu_trash) {
            // From API 30 the trash needs all-files access; without it, access is requested under
            // code 2001 and the trash is not opened.
            if (Build.VERSION.SDK_INT >= 30) {
                if (!PermissionUtils.hasManageStorage()) {
                    PermissionUtils.requestAllFilesAccess(this, 2001);
                    return;
                }
            }
            TrashActivity.start(this);
        } else if (item.getTextId() == ResourceIds3.settings) {
            SettingActivity.start(MainActivity.this);
        } else {
            // Any menu item not handled here goes to the current page.
            if (currentBasePage != null) {
                currentBasePage.onMenuItemClick(item, view);
            }
        }
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLockPrivate(LockPrivateEvent event) {
        // Nothing happens while the area is locked. This handler is also called directly by
        // PageChangeListener, and unlike onCancelLock it closes all dialogs.
        if (GalleryConfig.privacyUnlocked) {
            privacyPage.handleBack();
            showPage(new LockPage(this));
            dismissAllDialogs();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrivacyViewAsChange(GalleryChangedEvent event) {
        // A view-as change rebuilds the privacy grid under the same rules as an unlock.
        refreshPrivacyPage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelLock(CancelLockEvent event) {
        if (GalleryConfig.privacyUnlocked) {
            privacyPage.handleBack();
            showPage(new LockPage(this));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnLockPrivate(UnLockPrivateEvent event) {
        refreshPrivacyPage();
    }

    @Override
    public void onBackPressed() {
        // Back is handled in this order: first the preview, then the current page, then the app
        // exit.
        if (previewLayout != null && previewLayout.handleBackPressed()) {
            return;
        }
        if (currentBasePage != null && currentBasePage.handleBack()) {
            return;
        }
        LifecycleHelper.exit(this, () -> {
            // The exit callback clears the unlocked flag before finishing every activity.
            GalleryConfig.privacyUnlocked = false;
            ActivityStack.getInstance().finishAll();
        });
    }

    @Override
    public void onImageChanged(ImageEntity entity) {
        if (currentBasePage != null) {
            // The inherited mode field takes the position of the shown image within the current
            // page, as returned by indexOf.
            mode = currentBasePage.indexOf(entity);
        }

    }

    @Override
    public boolean isMainActivity() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHidePrivacyTab(HidePrivacyTabEvent event) {
        // When the privacy tab's visibility changes, the pager, the adapter and the listener are
        // rebuilt.
        initPages();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ComponentName component = intent.getComponent();
        // Launches of BaseActivity subclasses are marked as internal for LifecycleHelper.
        if (component != null && ClassUtil.isSubclassOf(component.getClassName(), BaseActivity.class)) {
            LifecycleHelper.setInternalLaunch(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // From API 34, request 2000 refreshes the media observer if either the selected-media or
        // the full media permissions are now held.
        if (Build.VERSION.SDK_INT >= 34) {
            switch (requestCode) {
                case 2000:
                    if (PermissionManager.hasPermissions(this, BaseActivity.SELECTED_MEDIA_PERMISSION) ||
                            PermissionManager.hasPermissions(this, BaseActivity.MEDIA_PERMISSIONS)) {
                        MediaObserver.getInstance().refresh();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
