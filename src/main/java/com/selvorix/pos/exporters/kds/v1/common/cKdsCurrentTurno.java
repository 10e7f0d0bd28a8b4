/*
 * Asks the KDS server for the current turn of this register's emitter and passes the result to a
 * callback. perform calls fetchCurrent, which reads the emitter code and department from config,
 * runs cRestfulEmitterCurrent, and turns its completion into Finalized(success, data). When
 * callback is null, the outcome is dropped silently.
 */
package com.selvorix.pos.exporters.kds.v1.common;

import android.content.Context;

import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.pos.exporters.kds.v1.restful.cRestfulBase;
import com.selvorix.pos.exporters.kds.v1.restful.cRestfulEmitterCurrent;
import com.selvorix.pos.exporters.kds.v1.structs.cTurnoData;

public class cKdsCurrentTurno {

    public fpGenericDataSource dataSource;
    public interface iFactoryKDSCurrentTurnoCallback {

        /**
         * Called with true and the turn data on success, or with false and null on failure.
         */
        void Finalized(boolean success, cTurnoData turnoData);

    }

    public android.content.Context context;
    public iFactoryKDSCurrentTurnoCallback callback;

    public cKdsCurrentTurno(android.content.Context cntx, iFactoryKDSCurrentTurnoCallback callback) {
        this.context = cntx;

        this.callback = callback;
    }

    public final Context getContext() {
        return this.context;
    }




    public void perform() {
        this.fetchCurrent();
    }

    public final void fetchCurrent() {
        // Values are passed on as read; cKdsCommon.isTurnoActivated checks that both are
        // non-empty, but this method does not.
        String emitterCode = cKdsCommon.getEmitterCode();
        String emitterDepartment = cKdsCommon.getEmitterDepartment();

        cRestfulBase restfulcommand = new cRestfulEmitterCurrent(emitterCode,emitterDepartment);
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
                        callback.Finalized(false, null);

                }
            }

        });
        restfulcommand.Run();
    }

}
