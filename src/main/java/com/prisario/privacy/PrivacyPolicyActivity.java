/*
 * start passes a PolicyConfig to onCreate through TempDataHolder rather than in the intent.
 * onCreate then builds a vertical layout in code: a padded title above a WebView that takes the
 * rest of the height and loads the config's page for the device language.
 */
package com.prisario.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import policy.PolicyConfig;
import util.TempDataHolder;

/**
 * Shows the privacy policy page of a {@link PolicyConfig} under its title, in the given colours.
 */
public class PrivacyPolicyActivity extends Activity {

    private static final String KEY_CONFIG = "privacy_policy_config";

    public static void start(Context context, PolicyConfig config) {
        TempDataHolder.put(KEY_CONFIG, config);
        Intent intent = new Intent(context, PrivacyPolicyActivity.class);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an activity needs a new task, or
            // startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PolicyConfig config = (PolicyConfig) TempDataHolder.get(KEY_CONFIG);
        if (config == null) {
            // With no config held there is nothing to show, so the screen closes at once.
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (config.getBackground() != null) {
            root.setBackground(config.getBackground());
        }
        getWindow().setStatusBarColor(config.getPrimaryColor());
        TextView title = new TextView(this);
        // 16dp in pixels; at density 2.0 this is 32 px on each side.
        int pad = (int) (getResources().getDisplayMetrics().density * 16);
        title.setPadding(pad, pad, pad, pad);
        title.setText(config.getTitle());
        title.setTextColor(config.getTextColor());
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps links opening inside this view rather than handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        webView.loadUrl(config.getUrl(Locale.getDefault().getLanguage()));
    }

    @Override
    protected void onDestroy() {
        // A configuration change also destroys the activity, so the config is kept then, letting
        // the recreated activity read it again.
        if (isFinishing()) {
            TempDataHolder.remove(KEY_CONFIG);
        }
        super.onDestroy();
    }
}
