/*
 * Fetches the list of emitters known to the KDS server and passes it to a callback. perform calls
 * fetchQueue, which runs cRestfulEmitterList with no filter from config and maps its completion
 * onto Finalized(success, emitters). When callback is null, the outcome is dropped.
 */
package com.selvorix.pos.exporters.kds.v1.common;

import android.content.Context;

import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.pos.exporters.kds.v1.restful.cRestfulBase;
import com.selvorix.pos.exporters.kds.v1.restful.cRestfulEmitterList;
import com.selvorix.pos.exporters.kds.v1.structs.cEmitter;

public class cKdsQueue  {

    public fpGenericDataSource dataSource;
    public interface iFactoryKDSQueueCallback {

        /**
         * result holds the emitter array on success and null on failure.
         */
        void Finalized(boolean success, cEmitter[] result);

    }

    public android.content.Context context;
    public iFactoryKDSQueueCallback callback;

    public cKdsQueue(android.content.Context cntx, iFactoryKDSQueueCallback callback) {
        this.context = cntx;

        this.callback = callback;
    }

    public final Context getContext() {
        return this.context;
    }


    public void perform() {
        this.fetchQueue();
    }

    public final void fetchQueue() {

        cRestfulBase restfulcommand = new cRestfulEmitterList();
        restfulcommand.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String data) {
            }

            @Override
            public void onFinished(cRestfulBase.RequestResultStatus status, Object response) {
                if (status == cRestfulBase.RequestResultStatus.Succesful) {
                    if (callback != null)
                        callback.Finalized(true, (cEmitter[]) response);
                } else {
                    if (callback!=null)
                        callback.Finalized(false, null);

                }
            }

        });
        restfulcommand.Run();
    }
}
