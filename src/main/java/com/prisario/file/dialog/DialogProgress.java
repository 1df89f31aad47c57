package com.prisario.file.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.prisario.file.entity.OperationParam;

import app.dialog.ProgressDialogView;
import app.gallery.ProgressDialogHolder;

/**
 * The progress screen of a file operation: a dialog-like activity whose content and drawing come
 * from a ProgressDialogView. The operation is handed in as the OperationParam extra, how far it is
 * as the done and count extras, again with each item (onNewIntent); the last item closes it.
 */
public class DialogProgress extends Activity {

    public static final String EXTRA_OPERATION_PARAM = "operation_param";
    public static final String EXTRA_DONE = "done";
    public static final String EXTRA_COUNT = "count";

    private ProgressDialogView dialogView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OperationParam operationParam = getIntent().getParcelableExtra(EXTRA_OPERATION_PARAM);
        if (operationParam == null) {
            operationParam = new OperationParam();
        }
        dialogView = new ProgressDialogHolder();
        dialogView.setup(this, operationParam);
        setContentView(dialogView.createView(this, operationParam, this::finish, this::finish));
        dialogView.showProgress();
        showProgress(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showProgress(intent);
    }

    private void showProgress(Intent intent) {
        dialogView.updateProgress(this, intent.getIntExtra(EXTRA_DONE, 0), intent.getIntExtra(EXTRA_COUNT, 0));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        dialogView.updateWidth(this, newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }
}
