/*
 * Creates and updates customers on the server and fetches the next customer code from it. Customer
 * data arrives as ContentValues keyed by database column names and is copied into a Customer
 * struct by generateData before sending. Each server operation runs only for the Windows and
 * Android connection kinds; any other kind, local included, reports "ERROR" at once. Results are
 * strings passed to nullable listeners: a code or "OK" on success, and the "ERROR" sentinel on
 * every failure.
 */
package com.selvorix.pos.commons.syncro;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.syncro.restful.RestfulServerCreateCustomer;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetNextCustomer;
import com.selvorix.pos.commons.syncro.restful.RestfulServerUpdateCustomer;
import com.selvorix.pos.commons.syncro.structs.Customer;
import com.selvorix.pos.commons.syncro.structs.NextCode;
import com.selvorix.pos.commons.syncro.structs.SimpleResult;

public class syClientes {

    /**
     * Receives either the next code or the literal "ERROR"; callers must test for that sentinel
     * before using the value.
     */
    public interface IGetNextServerCode {
        public void completed(String code);
    }

    /**
     * Outcome codes declared here; the methods of this class report strings instead.
     */
    public static enum syResult {
        syOK,
        syERROR,
        sySERVERERROR,
        syIOERROR
    }

    /**
     * Maps column names to Customer fields one to one, for example "Poblacion" to city and
     * "Tarifa" to idRate. Every field is read as a string, so a missing key leaves its field null.
     * values must not be null, which is why both callers check it first.
     */
    public static Customer generateData(ContentValues values) {
        Customer data = new Customer();
        data.code=values.getAsString("Codigo");
        data.cName=values.getAsString("Nombre");
        data.status=values.getAsString("Estado");
        data.address=values.getAsString("Direccion");
        data.city=values.getAsString("Poblacion");
        data.zip=values.getAsString("CPostal");
        data.state=values.getAsString("Provincia");
        data.cardID=values.getAsString("NIF");
        data.cardID2=values.getAsString("NIF2");
        data.email=values.getAsString("Email");
        data.phone=values.getAsString("Telefono");
        data.country=values.getAsString("Country");
        data.documentKind=values.getAsString("DocumentKind");
        data.idRate=values.getAsString("Tarifa");
        data.discount=values.getAsString("Descuento");
        data.cardCode=values.getAsString("CodigoTarjeta");
        data.detail=values.getAsString("Observaciones");
        data.printTicket=values.getAsString("PrintTicket");
        data.sendMail=values.getAsString("SendEmail");
        data.taxKind=values.getAsString("TipoImpuesto");
        return data;
    }

    public static void getNextServerCode(IGetNextServerCode listener) {
        switch (cCore.INSTANCE.getConnectionKind()) {
            case windows:
            case android:
                final RestfulServerGetNextCustomer rst_next = new RestfulServerGetNextCustomer();
                rst_next.setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onStep(String step) {

                    }

                    @Override
                    public void onFinished(Object context, cRestfulBase.RequestResultStatus results, Object result) {
                        // Three failures collapse into "ERROR": an unsuccessful request, an empty
                        // body, and a NextCode whose value fails pBasics.isNotNullAndEmpty.
                        if (results==cRestfulBase.RequestResultStatus.Successful) {
                            if (result!=null) {
                                NextCode nextCode=(NextCode)result;
                                if ((pBasics.isNotNullAndEmpty(nextCode.value))) {
                                    if (listener!=null) listener.completed(nextCode.value);
                                } else {
                                    if (listener!=null) listener.completed("ERROR");
                                }
                            } else {
                                if (listener!=null) listener.completed("ERROR");
                            }
                        } else {
                            if (listener!=null) listener.completed("ERROR");
                        }
                    }
                });
                rst_next.run();
                break;
            // The local kind and any other connection kind cannot ask the server, so they report
            // the sentinel.
            default:
                if (listener!=null) listener.completed("ERROR");
                break;
        }
    }

    /**
     * Receives "OK" when the server accepted the new customer, otherwise "ERROR".
     */
    public interface IInsertServerCustomer {
        public void completed(String code);
    }

    public static void insertServerCustomer(ContentValues values, IInsertServerCustomer listener) {
        // A null record is rejected before mapping, because generateData reads from values
        // directly.
        if (values==null) {
            if (listener!=null) listener.completed("ERROR");
            return;
        }

        // The customer is built before the connection kind is checked, so local mode still maps
        // the record and then reports "ERROR".
        Customer customer = generateData(values);

        switch (cCore.INSTANCE.getConnectionKind()) {
            case windows:
            case android:
                final RestfulServerCreateCustomer restfulServerCreateCustomer = new RestfulServerCreateCustomer(customer);
                restfulServerCreateCustomer.setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onStep(String step) {

                    }

                    @Override
                    public void onFinished(Object context, cRestfulBase.RequestResultStatus results, Object result) {
                        if (results==cRestfulBase.RequestResultStatus.Successful) {
                            if (result!=null) {
                                SimpleResult ret=(SimpleResult) result;
                                // Only a true result flag counts as success; a false flag, an
                                // empty body or a failed request all give "ERROR".
                                if (ret.result) {
                                    if (listener!=null) listener.completed("OK");
                                } else {
                                    if (listener!=null) listener.completed("ERROR");
                                }
                            } else {
                                if (listener != null) listener.completed("ERROR");
                            }
                        } else {
                            if (listener != null) listener.completed("ERROR");
                        }
                    }
                });
                restfulServerCreateCustomer.run();
                break;
            default:
                if (listener!=null) listener.completed("ERROR");
                break;
        }
    }

    /**
     * Receives "OK" or "ERROR" for an update.
     */
    public interface IUpdateServerCustomer {
        public void completed(String code);
    }

    /**
     * Same flow as insertServerCustomer, but the request is addressed by the customer code taken
     * from the "Codigo" column.
     */
    public static void updateServerCustomer(ContentValues values, IUpdateServerCustomer listener) {
        if (values==null) {
            if (listener!=null) listener.completed("ERROR");
            return;
        }

        Customer customer = generateData(values);

        switch (cCore.INSTANCE.getConnectionKind()) {
            case windows:
            case android:
                // customer.code is passed both as the target key and inside the body; if the
                // record has no "Codigo" key it is null.
                final RestfulServerUpdateCustomer restfulServerUpdateCustomer = new RestfulServerUpdateCustomer(customer.code, customer);
                restfulServerUpdateCustomer.setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onStep(String step) {

                    }

                    @Override
                    public void onFinished(Object context, cRestfulBase.RequestResultStatus results, Object result) {
                        if (results==cRestfulBase.RequestResultStatus.Successful) {
                            if (result!=null) {
                                SimpleResult ret=(SimpleResult) result;
                                // As for creation, only a true result flag reports "OK".
                                if (ret.result) {
                                    if (listener!=null) listener.completed("OK");
                                } else {
                                    if (listener!=null) listener.completed("ERROR");
                                }
                            } else {
                                if (listener != null) listener.completed("ERROR");
                            }
                        } else {
                            if (listener != null) listener.completed("ERROR");
                        }
                    }
                });
                restfulServerUpdateCustomer.run();
                break;
            default:
                if (listener!=null) listener.completed("ERROR");
                break;
        }
    }
}
