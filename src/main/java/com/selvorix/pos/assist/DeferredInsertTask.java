/*
 * Runnable that passes the values of a newly inserted puesto to the floor plan design, with the
 * code and scale the design gave when it asked for the new element.
 */
package com.selvorix.pos.assist;

import android.content.ContentValues;

public class DeferredInsertTask implements Runnable {

    public final PuestoInsertListener puestoListener;
    public final ContentValues values;

    public DeferredInsertTask(PuestoInsertListener puestoListener, ContentValues values) {
        this.puestoListener = puestoListener;
        this.values = values;
    }

    @Override
    public void run() {
        puestoListener.listener.design.addNewPuesto(values, puestoListener.code, puestoListener.scale);
    }
}
