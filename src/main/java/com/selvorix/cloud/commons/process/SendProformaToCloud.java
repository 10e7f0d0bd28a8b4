/*
 * Sends a ticket to the cloud as a proforma. SendV2 stamps the legacy ticket with the selected
 * store and status "A", converts it to a Ticket and serializes it to pretty JSON. It then enters
 * postProforma, which posts a ProformaSendTask to the main looper to drive the user dialog. SendV2
 * wraps the caller's callback so the final outcome is reposted to the main looper; a failure while
 * preparing the JSON is logged and reported as false immediately.
 */
package com.selvorix.cloud.commons.process;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pMessage;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.ticket.Ticket;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class SendProformaToCloud {
    /**
     * A single outcome per send: true or false.
     */
    public interface ISendV2Callback {
        void completed(boolean success);
    }

    public static void SendV2(boolean networkChecked, sdTicket ticket, ISendV2Callback cbk) {
        try {
            // Stamped onto the caller's ticket before conversion, so the change stays on it.
            ticket.idStore = cCloudCommon.getSelectedStore();
            ticket.status = "A";

            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson _gson = gsonBuilder.setPrettyPrinting().create();

            Ticket proforma = Ticket.Companion.setFromLegacyTicket(ticket);

            String data = _gson.toJson(proforma, Ticket.class);

            postProforma(data,new ISendV2Callback() {
                @Override
                public void completed(boolean success) {
                    // The outcome is posted to the main looper again, and a null cbk is skipped
                    // there.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (cbk!=null)
                                cbk.completed(success);
                        }
                    });
                }
            });
        } catch (Exception ex) {
            // Covers failures during stamping, conversion or serialization; these report false on
            // the caller's thread without any dialog.
            pMessage.AddErrorLog("SendProformaToCloudV2",ex.getMessage(),ex);
            if (cbk!=null)
                cbk.completed(false);
        }
    }

    /**
     * Same behaviour as postProforma.
     */
    public static void sendProforma(String data,ISendV2Callback cbk) {
        postProforma(data,cbk);
    }

    public static void postProforma(String data,ISendV2Callback cbk) {
        // Nothing is sent here directly; the JSON and callback go to a ProformaSendTask run on the
        // main looper.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new ProformaSendTask(false, cbk,data));
    }
}
