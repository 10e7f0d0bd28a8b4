/*
 * Confirmation callback that acts only on an OK answer: it purges old queue-persistence elements,
 * then reloads the given activity's task list using the current state of its all/errors switch.
 */
package com.selvorix.pos.cloud;

import com.selvorix.base.common.pQuestion;
import com.selvorix.cloud.commons.sync.cQueuePersistence;

public class ClearOldTasksListener  implements pQuestion.OnDialogResult {
    public final pCloudTasksActivity tasksActivity;

    public ClearOldTasksListener(final pCloudTasksActivity tasksActivity) {
        this.tasksActivity = tasksActivity;
    }

    @Override
    public void onResult(Object optionalParams, pQuestion.DialogResult result) {
        if (result == pQuestion.DialogResult.OK) {
            cQueuePersistence.clearQueuePersistenceOldElements();
            tasksActivity.GetTasks(tasksActivity.switchTasks.isChecked());
        }
    }
}
