/*
 * Checks and claims licences for a client identifier against the server, each check being one REST
 * request whose outcome is reduced to a boolean. No method here looks at the connection kind, so
 * every call goes to the server. Each method builds its request, attaches a callback that reads
 * SimpleResult.result, and then runs it. The listener may be null.
 */
package com.selvorix.pos.commons.syncro;

import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.commons.syncro.restful.RestfulServerCliIsFree;
import com.selvorix.pos.commons.syncro.restful.RestfulServerCliLicenceOk;
import com.selvorix.pos.commons.syncro.restful.RestfulServerCliLicenceUse;
import com.selvorix.pos.commons.syncro.restful.RestfulServerCliPragmaSuitable;
import com.selvorix.pos.commons.syncro.structs.SimpleResult;

public class syCli {
    /**
     * Outcome codes declared alongside these checks; the methods here report plain booleans
     * through ICli instead.
     */
    public enum syResult {
        syOK,
        syERROR,
        sySERVERERROR,
        syIOERROR
    }

    /**
     * Single callback shared by all four checks; true means the server answered and its result
     * flag was set.
     */
    public interface ICli {
        public void completed(boolean result);
    }

    /**
     * Sends the client and licence pair to the licence-use request; the server's own result flag
     * decides the value reported.
     */
    public static void addCli(String cli, String licence, ICli listener) {
        RestfulServerCliLicenceUse restfulServerCliLicenceUse=new RestfulServerCliLicenceUse(cli, licence);
        restfulServerCliLicenceUse.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String step) {

            }

            @Override
            public void onFinished(Object context, cRestfulBase.RequestResultStatus results, Object result) {
                // A failed request and a successful one with an empty body both report false, so
                // false alone does not tell a refusal from a transport failure.
                if (results==cRestfulBase.RequestResultStatus.Successful) {
                    if (result!=null) {
                        SimpleResult res=(SimpleResult)result;

                        if (listener!=null) listener.completed(res.result);
                    } else {
                        if (listener!=null) listener.completed(false);
                    }
                } else {
                    if (listener!=null) listener.completed(false);
                }
            }
        });
        // run is called only after the callback is set, so the outcome always has a receiver.
        restfulServerCliLicenceUse.run();
    }

    /**
     * Asks whether the client identifier is free; any failure also reports false, the same as a
     * negative answer.
     */
    public static void isFreeCli(String cli, ICli listener) {
        RestfulServerCliIsFree restfulServerCliIsFree=new RestfulServerCliIsFree(cli);
        restfulServerCliIsFree.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String step) {

            }

            @Override
            public void onFinished(Object context, cRestfulBase.RequestResultStatus results, Object result) {
                if (results==cRestfulBase.RequestResultStatus.Successful) {
                    if (result!=null) {
                        SimpleResult res=(SimpleResult)result;

                        if (listener!=null) listener.completed(res.result);
                    } else {
                        if (listener!=null) listener.completed(false);
                    }
                } else {
                    if (listener!=null) listener.completed(false);
                }
            }
        });
        restfulServerCliIsFree.run();
    }

    /**
     * Asks the server whether the client passes its suitability check, with the same
     * false-on-failure rule.
     */
    public static void isPragmaSuitable(String cli, ICli listener) {
        RestfulServerCliPragmaSuitable restfulServerCliPragmaSuitable=new RestfulServerCliPragmaSuitable(cli);
        restfulServerCliPragmaSuitable.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String step) {

            }

            @Override
            public void onFinished(Object context, cRestfulBase.RequestResultStatus results, Object result) {
                if (results==cRestfulBase.RequestResultStatus.Successful) {
                    if (result!=null) {
                        SimpleResult res=(SimpleResult)result;

                        if (listener!=null) listener.completed(res.result);
                    } else {
                        if (listener!=null) listener.completed(false);
                    }
                } else {
                    if (listener!=null) listener.completed(false);
                }
            }
        });
        restfulServerCliPragmaSuitable.run();
    }

    /**
     * Sends the client and licence pair to the licence-check request and reports its result flag;
     * failures again report false.
     */
    public static void isValidCli(String cli, String licence, ICli listener) {
        RestfulServerCliLicenceOk restfulServerCliLicenceOk=new RestfulServerCliLicenceOk(cli, licence);
        restfulServerCliLicenceOk.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String step) {

            }

            @Override
            public void onFinished(Object context, cRestfulBase.RequestResultStatus results, Object result) {
                if (results==cRestfulBase.RequestResultStatus.Successful) {
                    if (result!=null) {
                        SimpleResult res=(SimpleResult)result;

                        if (listener!=null) listener.completed(res.result);
                    } else {
                        if (listener!=null) listener.completed(false);
                    }
                } else {
                    if (listener!=null) listener.completed(false);
                }
            }
        });
        restfulServerCliLicenceOk.run();
    }
}
