package com.prisario.file.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.prisario.file.entity.OperationParam;

import app.dialog.ScopeAccreditView;
import app.gallery.ScopeAccreditPage;
import app.resources.R;
import theme.ThemeManager;

/**
 * Explains why a file operation needs access to a folder and lets the user pick it in the system
 * folder picker. The screen ends with RESULT_OK and the granted tree uri as its data, kept across
 * restarts, or RESULT_CANCELED. The operation is handed in as the OperationParam extra.
 */
public class ActivityScopeAccredit extends Activity {

    public static final String EXTRA_OPERATION_PARAM = "operation_param";

    private static final int REQUEST_TREE = 1;

    private ScopeAccreditView accreditView;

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
        accreditView = new ScopeAccreditPage();
        setContentView(accreditView.createView(this, this::openFolderPicker, this::finish));
        accreditView.setup(this, operationParam);
    }

    private void openFolderPicker() {
        startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_TREE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_TREE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri tree = data.getData();
        getContentResolver().takePersistableUriPermission(tree,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        setResult(RESULT_OK, new Intent().setData(tree));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        accreditView.setVisible(this, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        accreditView.setVisible(this, false);
    }
}
