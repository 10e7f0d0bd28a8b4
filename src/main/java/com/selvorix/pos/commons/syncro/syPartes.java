/*
 * Sends a daily-cash report (ParteData) or a receipt (TicketData) to the server for printing, and
 * reports the outcome through a boolean callback. On a local connection nothing is sent and the
 * callback gets true at once. On android or windows each method chains two REST requests: it first
 * sets the printer language for the computed caja, then, only if that succeeds, posts the object
 * as escaped JSON. Every failure along the chain (a non-successful status, a null result or a
 * SimpleResult whose result is false) reports false, and a null callback is tolerated at each
 * point. For any other connection kind neither request is made and the callback is not invoked.
 */
package com.selvorix.pos.commons.syncro;

import com.selvorix.base.common.EscapeStringSerializer;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.structs.ParteData;
import com.selvorix.pos.commons.structs.TicketData;
import com.selvorix.pos.commons.syncro.restful.dailycash.RestfulServerPrintParte;
import com.selvorix.pos.commons.syncro.restful.dailycash.RestfulServerPrintRecibo;
import com.selvorix.pos.commons.syncro.restful.receipts.RestfulServerPrintLanguage;
import com.selvorix.pos.commons.syncro.structs.SimpleResult;
import com.selvorix.pos.commons.syncro.structs.receipts.PrintParte;
import com.selvorix.pos.commons.syncro.structs.receipts.PrintRecibo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class syPartes {

    /**
     * Receives one completion signal per printParte call on the local, android and windows paths.
     */
    public interface IPrintParte {
        void completed(boolean ok);
    }

    public static void printParte(ParteData parte, IPrintParte callback) {
        cCore core = cCore.INSTANCE;
        switch (core.getConnectionKind()) {
            case local:
                if (callback!=null) callback.completed(true);
                break;
            case android:
            case windows:
                // The language is sent as the string form of getComputedPrinterLanguage, so the
                // server is set up before the report body arrives in the nested request.
                RestfulServerPrintLanguage rspl = new RestfulServerPrintLanguage(core.getComputedCaja(),String.valueOf(core.getComputedPrinterLanguage()));
                rspl.setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onStep(String message) {
                    }

                    @Override
                    public void onFinished(Object tag, cRestfulBase.RequestResultStatus status, Object result) {
                        // Only a Successful status with a non-null SimpleResult whose result is
                        // true goes on to the print request; every other outcome lands on one of
                        // the trailing else branches and reports false.
                        if (status==cRestfulBase.RequestResultStatus.Successful) {
                            if (result!=null) {
                                SimpleResult sr = (SimpleResult)result;
                                if (sr.result) {
                                    // The EscapeStringSerializer adapter is registered for String,
                                    // so every string field of the report is written through it
                                    // when serialized.
                                    GsonBuilder builder = new GsonBuilder();
                                    builder.registerTypeAdapter(String.class, new EscapeStringSerializer());
                                    Gson gson = builder.create();

                                    // Clearing Logotipo changes the caller's ParteData object, and
                                    // the field stays null after this method returns.
                                    parte.Logotipo = null;
                                    String data = gson.toJson(parte,ParteData.class);
                                    PrintParte p = new PrintParte();
                                    p.terminal = cCore.INSTANCE.getComputedCaja();
                                    // The report travels as a JSON string field inside PrintParte,
                                    // alongside the terminal's computed caja.
                                    p.parte=data;
                                    RestfulServerPrintParte rspp = new RestfulServerPrintParte(p);
                                    rspp.setRequestCallback(new cRestfulBase.RequestCallback() {
                                        @Override
                                        public void onStep(String message) {
                                        }

                                        @Override
                                        public void onFinished(Object tag, com.selvorix.cloud.commons.restful.cRestfulBase.RequestResultStatus status, Object result) {
                                            if (status== cRestfulBase.RequestResultStatus.Successful ) {
                                                if ((result!=null)) {
                                                    // The callback receives the server's own
                                                    // SimpleResult flag, so a successful exchange can
                                                    // still report false.
                                                    if (callback!=null) callback.completed(((SimpleResult)result).result);
                                                }  else if (callback!=null) callback.completed(false);
                                            }  else if (callback!=null) callback.completed(false);
                                        }
                                    });
                                    rspp.run();
                                } else if (callback!=null) callback.completed(false);
                            } else if (callback!=null) callback.completed(false);
                        } else if (callback!=null) callback.completed(false);
                    }
                });
                // run starts the language request; the print request is only created inside its
                // onFinished handler, so the two always happen in that order.
                rspl.run();
                break;
        }
    }

    public interface IPrintRecibo {
        void completed(boolean ok);
    }

    /**
     * Mirrors printParte step for step, differing only in sending a TicketData as the recibo field
     * of PrintRecibo through RestfulServerPrintRecibo.
     */
    public static void printRecibo (TicketData ticket, IPrintRecibo callback) {
        cCore core = cCore.INSTANCE;
        switch (core.getConnectionKind()) {
            case local:
                if (callback!=null) callback.completed(true);
                break;
            case android:
            case windows:
                RestfulServerPrintLanguage rspl = new RestfulServerPrintLanguage(core.getComputedCaja(),String.valueOf(core.getComputedPrinterLanguage()));
                rspl.setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onStep(String message) {
                    }

                    @Override
                    public void onFinished(Object tag, cRestfulBase.RequestResultStatus status, Object result) {
                        if (status==cRestfulBase.RequestResultStatus.Successful) {
                            if (result!=null) {
                                SimpleResult sr = (SimpleResult)result;
                                if (sr.result) {
                                    GsonBuilder builder = new GsonBuilder();
                                    builder.registerTypeAdapter(String.class, new EscapeStringSerializer());
                                    Gson gson = builder.create();

                                    // As in printParte, the caller's ticket loses its Logotipo
                                    // before serialization.
                                    ticket.Logotipo=null;
                                    String data = gson.toJson(ticket,TicketData.class);
                                    PrintRecibo r = new PrintRecibo();
                                    r.terminal=cCore.INSTANCE.getComputedCaja();
                                    r.recibo=data;

                                    RestfulServerPrintRecibo rspr = new RestfulServerPrintRecibo(r);
                                    rspr.setRequestCallback(new cRestfulBase.RequestCallback() {
                                        @Override
                                        public void onStep(String message) {
                                        }

                                        @Override
                                        public void onFinished(Object tag, com.selvorix.cloud.commons.restful.cRestfulBase.RequestResultStatus status, Object result) {
                                            if (status== com.selvorix.cloud.commons.restful.cRestfulBase.RequestResultStatus.Successful ) {
                                                if ((result!=null)) {
                                                    if (callback!=null) callback.completed(((SimpleResult)result).result);
                                                }  else if (callback!=null) callback.completed(false);
                                            }  else if (callback!=null) callback.completed(false);
                                        }
                                    });
                                    rspr.run();
                                }  else if (callback!=null) callback.completed(false);
                            }  else if (callback!=null) callback.completed(false);
                        }  else if (callback!=null) callback.completed(false);
                    }
                });
                rspl.run();
                break;
        }
    }

}
