/*
 * HookActivity records each hook BActivity calls during onCreate. Two subclasses set its closing
 * flags in instance initialisers, so the flags hold before onCreate runs. The tests compare the
 * recorded calls and the inherited rootView field for a normal setup and for each closing case.
 */
package com.prisario.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * onCreate must reach the screen's hooks in order, and stop building when onPreCreate or initData
 * report that the screen is closing.
 */
@RunWith(RobolectricTestRunner.class)
public class BActivityHookTest {

    public static class HookActivity extends BActivity {
        final List<String> calls = new ArrayList<>();
        boolean closeInPreCreate;
        boolean closeInInitData;

        @Override
        protected boolean onPreCreate(Bundle savedInstanceState) {
            // The AppCompat NoActionBar theme is set first on every path, including the closing
            // one.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            calls.add("onPreCreate");
            if (closeInPreCreate) {
                finish();
                // finish comes before returning true, so isFinishing reads true afterwards.
                return true;
            }
            // When not closing, the base class's answer is kept.
            return super.onPreCreate(savedInstanceState);
        }

        @Override
        protected boolean initData(Bundle savedInstanceState) {
            calls.add("initData");
            // Returning true reports that the screen is closing.
            return closeInInitData;
        }

        @Override
        protected int getLayoutResId() {
            // The framework row layout is a single TextView, so rootView becomes a TextView.
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void initView(View rootView, Bundle savedInstanceState) {
            // Records whether the given root is a TextView, showing it is the inflated
            // getLayoutResId layout.
            calls.add("initView:" + (rootView instanceof TextView));
        }
    }

    public static class PreCreateClosing extends HookActivity {
        {
            // Instance initialisers run in the constructor, before the activity's onCreate.
            closeInPreCreate = true;
        }
    }

    public static class InitDataClosing extends HookActivity {
        {
            closeInInitData = true;
        }
    }

    @Test
    public void hooksRunInOrderOnTheLayoutGivenAsLayoutResId() {
        HookActivity activity = Robolectric.buildActivity(HookActivity.class).setup().get();
        assertEquals(List.of("onPreCreate", "initData", "initView:true"), activity.calls);
        assertTrue(activity.rootView instanceof TextView);
    }

    @Test
    public void closingInOnPreCreateOrInitDataBuildsNoContent() {
        // Only create is run, since a closing screen is not taken further.
        HookActivity pre = Robolectric.buildActivity(PreCreateClosing.class).create().get();
        assertEquals(List.of("onPreCreate"), pre.calls);
        // No content was built, so rootView is still null.
        assertNull(pre.rootView);
        assertTrue(pre.isFinishing());

        HookActivity data = Robolectric.buildActivity(InitDataClosing.class).create().get();
        assertEquals(List.of("onPreCreate", "initData"), data.calls);
        // initData returning true stops the build before initView, so no root is set.
        assertNull(data.rootView);
    }
}
