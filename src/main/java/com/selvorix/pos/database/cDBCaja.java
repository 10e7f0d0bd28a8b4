/*
 * Wraps syCaja's cash-movement calls in small command objects: a caller fills a data holder,
 * registers a listener and calls execute, and the listener receives syCaja's result.
 * cCommSetMovimiento and cCommDeleteMovimiento pass the result through as it arrives.
 * cCommGetSaldoCliente turns the text reply into a balance and delivers it on the main thread.
 */
package com.selvorix.pos.database;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.syncro.syCaja;

public class  cDBCaja {

    public static interface OncCommCompleted {
        public void onCompleted(syCaja.syResult retval);
    }
    public static interface OncCommCompletedSaldo {
        public void onCompleted(syCaja.syResult retval, Double rSaldo);
    }

    /**
     * Identifies a movement by till, part and line; MOVIMIENTO is read only by the set command,
     * and the delete command ignores it.
     */
    public static class cCommMovimientoData {
        public boolean TRAINING;
        public String CAJA;
        public Integer PARTE;
        public Integer LINEA;
        public ContentValues MOVIMIENTO;
    }

    public static class cCommGetSaldoClienteData {
        public boolean TRAINING;
        public String ANALITICA;
    }

    public static class cCommSetMovimiento {
        /**
         * Register the listener before the reply arrives; a reply that comes with no listener set
         * is dropped.
         */
        private OncCommCompleted listener = null;
        public void SetOncCommCompleted(OncCommCompleted value) {
            listener = value;
        }

        public void execute(cCommMovimientoData pData) {
            syCaja.SetMovimiento(pData.TRAINING, pData.CAJA, pData.PARTE, pData.LINEA, pData.MOVIMIENTO, new syCaja.ISetMovimiento() {
                @Override
                public void completed(syCaja.syResult retval) {
                    if (listener != null) listener.onCompleted(retval);
                }
            });
        }
    }

    public static class cCommDeleteMovimiento {
        private OncCommCompleted listener = null;
        public void SetOncCommCompleted(OncCommCompleted value) {
            listener = value;
        }

        public void execute(cCommMovimientoData pData) {
            syCaja.DeleteMovimiento(pData.TRAINING, pData.CAJA, pData.PARTE, pData.LINEA, new syCaja.IDeleteMovimiento() {
                @Override
                public void completed(syCaja.syResult retval) {
                    if (listener != null) listener.onCompleted(retval);
                }
            });
        }
    }

    public static class cCommGetSaldoCliente {
        private OncCommCompletedSaldo listener = null;

        public void SetOncCommCompleted(OncCommCompletedSaldo value) {
            listener = value;
        }

        public void execute(cCommGetSaldoClienteData pData) {
            syCaja.GetSaldoCliente(pData.TRAINING, pData.ANALITICA, new syCaja.IGetSaldoCliente() {
                @Override
                public void completed(String retval) {
                    // The balance starts at 0.0, so on any error the listener still receives a
                    // number, paired with syERROR.
                    Double rSaldo = 0.0D;

                    syCaja.syResult tmpResult = syCaja.syResult.syOK;
                    if (retval == null) tmpResult = syCaja.syResult.syERROR;
                    else {
                        // Both the bare word ERROR and its JSON-quoted form count as failure.
                        if (retval.equals("ERROR") | retval.equals("\"ERROR\""))
                            tmpResult = syCaja.syResult.syERROR;
                        else {
                            try {
                                // Quotes and newlines are stripped and a decimal comma becomes a
                                // point, so a reply of "12,50" parses to 12.5; a reply such as
                                // 1.234,56 becomes 1.234.56, fails to parse and is reported as
                                // syERROR.
                                String tmp = retval.replaceAll("\"", "");
                                tmp = tmp.replaceAll("\n", "");
                                tmp = tmp.replaceAll(",", ".");
                                rSaldo = Double.parseDouble(tmp);
                            } catch (Exception e) {
                                tmpResult = syCaja.syResult.syERROR;
                            }
                        }
                    }
                    final syCaja.syResult finalResult = tmpResult;
                    final Double finalSaldo = rSaldo;

                    // Unlike the other two commands, this result is posted to the main thread, so
                    // the listener runs there whatever thread syCaja replies on.
                    android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            if (listener != null) listener.onCompleted(finalResult, finalSaldo);
                        }
                    });
                }
            });
        }
    }

}
