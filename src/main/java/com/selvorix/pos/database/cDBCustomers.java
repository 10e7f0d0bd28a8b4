/*
 * Wraps three asynchronous customer calls from syClientes: fetching the next server customer code,
 * inserting a customer and updating one. Each execute passes a callback that turns the server's
 * reply string into a syResult. The callback stores that result, and any code, in public fields of
 * the command, then calls the listener if one is set. The listener must be set before the reply
 * arrives or it is not notified, and result stays null until then. The static getters and setters
 * read and write those fields on the given command.
 */
package com.selvorix.pos.database;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.pos.commons.syncro.syClientes;

public class cDBCustomers {
    public static class cCommNextCode {
        public interface OnNextCodeListener {
            void	onResult(syClientes.syResult syRes, String cliNewCode);
        }

        public syClientes.syResult result;
        public String code = null;

        public OnNextCodeListener listener = null;

        public void setOnNextCodeListener(OnNextCodeListener listener) {
            this.listener = listener;
        }
        public void execute() {
            syClientes.getNextServerCode(new syClientes.IGetNextServerCode() {
                @Override
                public void completed(String err) {
                    // Double quotes are stripped from the reply, so a reply of C12 wrapped in
                    // quotes becomes C12.
                    if (pBasics.isNotNullAndEmpty(err))
                        err = err.replace("\"","");
                    // Only the replies ERROR and IOERROR count as failure; any other reply is
                    // taken as the new code.
                    if (pBasics.isEquals("ERROR",err) || pBasics.isEquals("IOERROR",err)) {
                        result = syClientes.syResult.syERROR;
                    } else {
                        code = err;
                        result = syClientes.syResult.syOK;
                    }
                    // On failure, code keeps its earlier value, which is null unless it was set
                    // before.
                    if (listener != null) listener.onResult(result, code);
                }
            });
        }

        public static syClientes.syResult getResult(cCommNextCode comm) { return comm.result; };
        public static String getCode(cCommNextCode comm) { return comm.code; };

        public static void setResult(cCommNextCode comm,syClientes.syResult result) {
            comm.result = result;
        }
        public static void setCode(cCommNextCode comm,String code) {
            comm.code = code;
        }


    };
    public static class cCommInsert {
        public interface OnInsertListener {
            void	onResult(syClientes.syResult syRes, String cliNewCode);
        }

        public syClientes.syResult result;
        public String newCode = null;
        public ContentValues values;

        public OnInsertListener listener = null;

        public void setOnInsertListener(OnInsertListener listener) {
            this.listener = listener;
        }
        public void execute(ContentValues values) {
            syClientes.insertServerCustomer(values, new syClientes.IInsertServerCustomer() {
                @Override
                public void completed(String err) {
                    // ERROR and IOERROR mean failure; unlike the next-code reply, quotes are not
                    // stripped here.
                    if (pBasics.isEquals("ERROR",err) || pBasics.isEquals("IOERROR",err)) {
                        result = syClientes.syResult.syERROR;
                    } else {
                        result = syClientes.syResult.syOK;
                        // A plain OK means success without a code. Any other reply is the code the
                        // server gave the customer, so C12 goes into newCode.
                        if (!pBasics.isEquals("OK",err)) newCode = err;
                    }
                    // newCode is still null after an OK reply unless it was set earlier.
                    if (listener != null) listener.onResult(result, newCode);
                }
            });
        }

        public static syClientes.syResult getResult(cCommInsert comm) { return comm.result; };
        public static String getNewCode(cCommInsert comm) { return comm.newCode; };

        public static void setResult(cCommInsert comm,syClientes.syResult result) {
            comm.result = result;
        }

        public static void setNewCode(cCommInsert comm,String newCode) {
            comm.newCode = newCode;
        }


    };
    public static class cCommUpdate {
        public interface OnUpdateListener {
            void	onResult(syClientes.syResult syRes);
        }

        public syClientes.syResult result;
        public ContentValues values;

        public OnUpdateListener listener = null;

        public void setOnUpdateListener(OnUpdateListener listener) {
            this.listener = listener;
        }
        public void execute(ContentValues cliValues) {
            syClientes.updateServerCustomer(cliValues, new syClientes.IUpdateServerCustomer() {
                @Override
                public void completed(String err) {
                    // Same failure rule as insert, but the reply carries no code, so the listener
                    // gets only the result.
                    if ((pBasics.isEquals("ERROR",err) || (pBasics.isEquals("IOERROR",err)))) {
                        result = syClientes.syResult.syERROR;
                    } else {
                        result = syClientes.syResult.syOK;
                    }

                    if (listener != null) listener.onResult(result);
                }
            });
        }

        public static syClientes.syResult getResult(cCommUpdate comm) { return comm.result; };


        public static void setResult(cCommUpdate comm,syClientes.syResult result) {
            comm.result = result;
        }


    };
}
