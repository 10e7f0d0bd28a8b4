/*
 * TimerTask whose run executes on the Timer thread, so it only posts a SelectionRunnable to
 * vista.lineList for the UI thread.
 */
package com.selvorix.pos.components;

import java.util.TimerTask;

public class SelectionTask extends TimerTask {
    final public cDocumentoVista vista;
    final public Integer position;

    public SelectionTask(final cDocumentoVista _vista, final Integer _position) {
        vista = _vista;
        position = _position;
    }

    public void run() {
        vista.lineList.post(new SelectionRunnable(this));
    }
}
