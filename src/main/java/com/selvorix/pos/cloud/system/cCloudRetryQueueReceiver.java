/*
 * A broadcast receiver that asks cQueuePersistence to retry every queued cloud element right away
 * and shows a long informational toast saying so. It ignores the intent's contents.
 */
package com.selvorix.pos.cloud.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.cloud.commons.sync.cQueuePersistence;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;

public class cCloudRetryQueueReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		cQueuePersistence.retryAllNow();
		inoutToast.ShowInformationLongToast(cCommon.getLanguageString(R.string.RETRIYING_ALL_QUEUE_ELEMENTS));
	}
}
