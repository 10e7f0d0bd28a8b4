/*
 * Asks the KDS server to advance this register's emitter to its next turn and reports the result
 * to a callback. perform calls fetchNext, which reads the emitter code and department from config,
 * runs cRestfulEmitterNext, and maps its completion onto Finalized. When callback is null, the
 * result is ignored.
 */
package com.selvorix.pos.exporters.kds.v1.common;

import android.content.Context;

import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.pos.exporters.kds.v1.restful.cRestfulBase;
import com.selvorix.pos.exporters.kds.v1.restful.cRestfulEmitterNext;
import com.selvorix.pos.exporters.kds.v1.structs.cTurnoData;

public class cKdsNextTurno {

    public fpGenericDataSource dataSource;
    public interface iFactoryKDSNextTurnoCallback {

        /**
         * result holds a cTurnoData on success; on failure it holds whatever response the request
         * produced.
         */
        void Finalized(boolean success, Object result);

    }

    public android.content.Context context;
    public iFactoryKDSNextTurnoCallback callback;

    public cKdsNextTurno(android.content.Context cntx, iFactoryKDSNextTurnoCallback callback) {
        this.context = cntx;

        this.callback = callback;
    }

    public final Context getContext() {
        return this.context;
    }




    public void perform() {
        this.fetchNext();
    }

    public final void fetchNext() {
        // Read here without checks; cKdsCommon.isTurnoActivated is where non-empty values are
        // verified.
        String emitterCode = cKdsCommon.getEmitterCode();
        String emitterDepartment = cKdsCommon.getEmitterDepartment();

        cRestfulBase restfulcommand = new cRestfulEmitterNext(emitterCode,emitterDepartment);
        restfulcommand.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String data) {
            }

            @Override
            public void onFinished(cRestfulBase.RequestResultStatus status, Object response) {
                if (status == cRestfulBase.RequestResultStatus.Succesful) {
                    if (callback != null)
                        callback.Finalized(true, (cTurnoData) response);
                } else {
                    if (callback!=null)
                        callback.Finalized(false, response);

                }
            }

        });
        restfulcommand.Run();
    }

}
