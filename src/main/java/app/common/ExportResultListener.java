/*
 * Result listener for the export task. It tells the optional callback whether at least one item
 * succeeded, then shows the success or failure toast. On success only, it also posts a
 * DataRefreshEvent with code 10.
 */
package app.common;

import com.prisario.gallery.base.BaseActivity;

import java.util.List;

import event.DataRefreshEvent;
import org.greenrobot.eventbus.EventBus;
import operation.FileOperationTask;
import operation.OperationItem;
import app.resources.ResourceIds3;
import util.ToastUtil;

class ExportResultListener extends FileOperationTask.OperationListener {
    final BaseActivity activity;
    final ImageActions.ResultCallback callback;

    ExportResultListener(ImageActions.ResultCallback resultCallback, BaseActivity baseActivity) {
        this.callback = resultCallback;
        this.activity = baseActivity;
    }

    @Override
    public void onComplete(List<OperationItem> list, int i) {
        ImageActions.ResultCallback resultCallback = this.callback;
        if (resultCallback != null) {
            // A partial export still counts as success, e.g. 2 of 5 items done gives true.
            resultCallback.onResult(i > 0);
        }
        if (i > 0) {
            ToastUtil.show(this.activity, ResourceIds3.export_success);
            EventBus.getDefault().post(DataRefreshEvent.create(10));
            return;
        }
        ToastUtil.show(this.activity, ResourceIds3.export_failed);
    }
}
