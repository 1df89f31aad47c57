package com.prisario.file.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import com.prisario.file.entity.OperationParam;

import app.dialog.ActivityAccreditView;
import app.gallery.ActivityAccreditPage;
import app.resources.R;
import theme.ThemeManager;

/**
 * Explains why a file operation needs all-files access and leads to the system page that grants
 * it. The screen ends with RESULT_OK once access is held, RESULT_CANCELED when the user declines.
 * The operation is handed in as the OperationParam extra.
 */
public class ActivityAccredit extends Activity {

    public static final String EXTRA_OPERATION_PARAM = "operation_param";

    private ActivityAccreditView accreditView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Light texts on the dark theme's background.
        if (ThemeManager.getInstance().getTheme().isDark()) {
            setTheme(R.style.AppTheme_Night);
        }
        super.onCreate(savedInstanceState);
        OperationParam operationParam = getIntent().getParcelableExtra(EXTRA_OPERATION_PARAM);
        if (operationParam == null) {
            operationParam = new OperationParam();
        }
        accreditView = new ActivityAccreditPage();
        setContentView(accreditView.createView(this, this::openAccessSettings, this::finish));
        accreditView.setup(this, operationParam);
    }

    private void openAccessSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            try {
                startActivity(intent);
            } catch (Exception e) {
                startActivity(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION));
            }
        } else {
            // Before API 30 there is no all-files access to grant.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the system page with access granted ends the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        accreditView.setVisible(this, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        accreditView.setVisible(this, false);
    }
}
