/*
 * Shows the resource shop as pages in a ViewPager2. Either every page from the launcher's page
 * manager is shown with tabs, or one page picked by openPager is shown with the tab bar hidden.
 * The pick callbacks act on openModule, which is read from the launch intent. With -1 they open
 * photo selection that carries the pick. With 0, 1, 2, 4 or 5 they return the pick as an OK result
 * and finish, and any other value leaves the activity open. Pressing back always returns OK with
 * an empty intent. Two main-thread event subscribers handle lock events.
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.prisario.gallery.activity.LockActivity;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.view.collage.template.Template;
import com.lb.library.ActivityStack;

import config.Settings;

import app.gallery2.PhotoEditorLauncher;

import event.CancelLockEvent;
import event.LockPrivateEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import pages.PageTab;

import app.resources.R;
import app.resources.ResourceIdsLarge;
import app.resources.ResourceIds2;

import shop.BackgroundShopFragment;
import shop.FontShopFragment;
import shop.FrameShopFragment;
import shop.ShopHost;
import shop.MaterialShopFragment;
import shop.StickerShopFragment;
import shop.TemplateShopFragment;

import tabs.TabIndicatorDrawable;
import com.google.android.material.tabs.TabLayoutMediator;

import ui.TabLayoutUtils;

import app.common.ColorUtils;
import util.DensityUtils;

public class ShopActivity extends BaseActivity implements ShopHost {

    /**
     * -1 when the launch intent has no module extra; the pick callbacks branch on this value.
     */
    private int openModule;
    private ViewPager2 viewPager;
    private TabLayout tabLayout;

    /**
     * The extras written here are read back in initView with defaults -1, 0 and true. openPager is
     * compared with page types, not positions.
     */
    public static void startFromActivity(Activity activity, int openModule, int openPager, boolean showAll, int requestCode) {
        Intent intent = new Intent(activity, ShopActivity.class);
        intent.putExtra("key_open_module", openModule);
        intent.putExtra("key_shop_open_pager", openPager);
        intent.putExtra("key_shop_show_all_pager", showAll);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Launches through the fragment so the result is delivered to that fragment rather than only
     * to its activity.
     */
    public static void startFromFragment(Fragment fragment, int openModule, int openPager, boolean showAll, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), ShopActivity.class);
        intent.putExtra("key_open_module", openModule);
        intent.putExtra("key_shop_open_pager", openPager);
        intent.putExtra("key_shop_show_all_pager", showAll);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Limits the photo count to the template's amount, so the number of selected photos fits the
     * template.
     */
    public void selectPhotosForTemplate(Template template) {
        PhotoEditorLauncher.openPhotoSelect(this, 0,
                PhotoEditorLauncher.getConfig().getCallback(),
                new PhotoSelectParams().setOpenTag(-1).setMaxPhotoCount(template.getAmount()).setTemplate(template));
    }

    /**
     * A null group name is ignored. With openModule 3 or any value other than -1, 0, 1, 2, 4 and
     * 5, nothing happens.
     */
    public void onResourceGroupPicked(int usePage, String groupName) {
        if (groupName == null) {
            return;
        }
        if (openModule == -1) {
            // usePage 2 limits the selection to 1 photo, and every other page allows 18.
            PhotoEditorLauncher.openPhotoSelect(this, 0,
                    PhotoEditorLauncher.getConfig().getCallback(),
                    new PhotoSelectParams().setOpenTag(-1).setMaxPhotoCount(usePage == 2 ? 1 : 18).setOpenResourceType(usePage).setOpenResourceGroupName(groupName));
        } else if (openModule == 0 || openModule == 1 || openModule == 2 || openModule == 4 || openModule == 5) {
            Intent intent = new Intent();
            // The caller reads the picked group name from this extra after finish().
            intent.putExtra("key_use_group", groupName);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsLarge.ttpic_activity_shop;
    }

    @Override
    public boolean isLightStatusBar() {
        return true;
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected void initView(View rootView, Bundle bundle) {
        Toolbar toolbar = findViewById(ResourceIds2.title_bar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        // The screen lock menu item is shown only when Settings.enabled is set.
        findViewById(ResourceIds2.menu_screen_lock).setVisibility(Settings.enabled ? View.VISIBLE : View.GONE);

        openModule = getIntent().getIntExtra("key_open_module", -1);
        int openPager = getIntent().getIntExtra("key_shop_open_pager", 0);
        boolean showAllPager = getIntent().getBooleanExtra("key_shop_show_all_pager", true);

        tabLayout = findViewById(ResourceIds2.tab_layout);
        viewPager = findViewById(ResourceIds2.view_pager);
        // Keeps up to three pages on each side of the current one alive, so switching between
        // nearby shop tabs does not recreate them.
        viewPager.setOffscreenPageLimit(3);

        // The same list drives fragment creation, page count and tab titles, so position i means
        // the same page in all three.
        List<PageTab> pages = PhotoEditorLauncher.getConfig().getPageManager().getPages();

        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                // In all-pages mode the fragment follows the tab's type: 0 background, 1 sticker,
                // 2 material, 3 template, 4 font. Any other type falls through to the frame shop.
                if (showAllPager) {
                    PageTab tab = pages.get(position);
                    if (tab.getType() == 0) {
                        return new BackgroundShopFragment();
                    } else if (tab.getType() == 1) {
                        return new StickerShopFragment();
                    } else if (tab.getType() == 2) {
                        return new MaterialShopFragment();
                    } else if (tab.getType() == 3) {
                        return new TemplateShopFragment();
                    } else if (tab.getType() == 4) {
                        return new FontShopFragment();
                    } else {
                        return new FrameShopFragment();
                    }
                } else {
                    // In single-page mode openPager uses the same type mapping, and position is
                    // ignored because getItemCount returns 1.
                    if (openPager == 0) {
                        return new BackgroundShopFragment();
                    } else if (openPager == 1) {
                        return new StickerShopFragment();
                    } else if (openPager == 2) {
                        return new MaterialShopFragment();
                    } else if (openPager == 3) {
                        return new TemplateShopFragment();
                    } else if (openPager == 4) {
                        return new FontShopFragment();
                    } else {
                        return new FrameShopFragment();
                    }
                }
            }

            @Override
            public int getItemCount() {
                if (showAllPager) {
                    return pages.size();
                }
                return 1;
            }
        });

        // Returns before the tab mediator and setCurrentItem, so the single page stays at position
        // 0 with no tabs.
        if (!showAllPager) {
            tabLayout.setVisibility(View.GONE);
            return;
        }

        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            // Each tab gets a custom view whose text colour switches between the normal and
            // selected colours.
            View view = LayoutInflater.from(this).inflate(ResourceIdsLarge.ttpic_shop_tab_text, tab.view, false);
            TextView textView = view.findViewById(ResourceIds2.tab_title);
            textView.setTextColor(ColorUtils.createColorStateList(
                    ContextCompat.getColor(this, R.color.tab_text_normal),
                    ContextCompat.getColor(this, R.color.tab_text_selected)));
            textView.setText(pages.get(position).getTitle());
            tab.setCustomView(view);
        }).attach();
        tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(this, DensityUtils.dpToPx(this, 30), DensityUtils.dpToPx(this, 4)));
        TabLayoutUtils.applyStyle(tabLayout);

        // Finds the page whose type equals openPager; the last match wins, and index stays 0 when
        // none matches. Example: page types [0, 1, 3] with openPager 3 gives index 2.
        int index = 0;
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).getType() == openPager) {
                index = i;
            }
        }
        // false jumps to the page without the smooth-scroll animation.
        viewPager.setCurrentItem(index, false);
    }

    @Override
    public void onBackPressed() {
        // Always reports OK with no key_use_* extra, so the caller sees a successful return
        // without a pick.
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelLock(CancelLockEvent event) {
        // A lock-cancel event closes the shop the same way a back press does.
        onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLockPrivate(LockPrivateEvent event) {
        // Only the activity at the top of the stack opens the lock screen, so activities
        // underneath that also receive the event do nothing.
        if (ActivityStack.getInstance().getTopActivity() == this) {
            LockActivity.start(this);
        }
    }

    @Override
    public boolean isLightNavigationBar() {
        return true;
    }

    /**
     * Same routing as onResourceGroupPicked, but photo selection always allows 18 photos and the
     * returned extra is key_use_font.
     */
    public void onFontPicked(FontEntity fontEntity) {
        if (openModule == -1) {
            PhotoEditorLauncher.openPhotoSelect(this, 0,
                    PhotoEditorLauncher.getConfig().getCallback(),
                    new PhotoSelectParams().setOpenTag(-1).setMaxPhotoCount(18).setFontEntity(fontEntity));
        } else if (openModule == 0 || openModule == 1 || openModule == 2 || openModule == 4 || openModule == 5) {
            Intent intent = new Intent();
            intent.putExtra("key_use_font", fontEntity);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Same routing as onFontPicked; the frame goes either into the photo selection params or into
     * the key_use_frame result extra.
     */
    public void onFramePicked(FrameBean.Frame frame) {
        if (openModule == -1) {
            PhotoEditorLauncher.openPhotoSelect(this, 0,
                    PhotoEditorLauncher.getConfig().getCallback(),
                    new PhotoSelectParams().setOpenTag(-1).setMaxPhotoCount(18).setFrame(frame));
        } else if (openModule == 0 || openModule == 1 || openModule == 2 || openModule == 4 || openModule == 5) {
            Intent intent = new Intent();
            intent.putExtra("key_use_frame", frame);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
