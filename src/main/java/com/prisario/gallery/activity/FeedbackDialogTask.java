/*
 * A pending task, tagged by the caller, that shows the feedback result dialog and finishes the
 * feedback page when the dialog's listener fires.
 */
package com.prisario.gallery.activity;

import dialog.FeedbackResultDialog;

import task.PendingTasks;

class FeedbackDialogTask extends PendingTasks.Task {

    final ActivityFeedback activity;

    FeedbackDialogTask(ActivityFeedback activity, String tag) {
        super(tag);
        this.activity = activity;
    }

    @Override
    public void run() {
        new FeedbackResultDialog(activity, v -> activity.finish()).show();
    }
}
