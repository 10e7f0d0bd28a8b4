/*
 * Asks the server for its build description with one REST request and reports it to a caller's
 * callback as a success flag plus text. The request object is built and given an anonymous
 * callback that turns the request status into that flag. Only then is it run, so the callback is
 * in place before any result can arrive.
 */
package com.selvorix.pos.commons.syncro;

import com.selvorix.base.common.pBasics;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetJsonBuild;
import com.selvorix.pos.commons.syncro.structs.SimpleResult;

public class syAdmin {
    public static String BBDDServerVersion;

    public static void getJsonServerVersion(IJsonServerVersionCallback listener) {
        RestfulServerGetJsonBuild restfulServerGetJsonBuild = new RestfulServerGetJsonBuild();
        restfulServerGetJsonBuild.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String step) {
            }

            @Override
            public void onFinished(Object context, cRestfulBase.RequestResultStatus results, Object result) {
                // Only a Successful status reads the payload; any other status reports false with
                // a null version.
                if (results==cRestfulBase.RequestResultStatus.Successful) {
                    if (listener!=null) {
                        SimpleResult simpleResult=(SimpleResult)result;
                        // Success also needs text that pBasics.isNotNullAndEmpty accepts, so a
                        // successful reply with blank text still reports false and passes that
                        // text through unchanged.
                        listener.completed(pBasics.isNotNullAndEmpty(simpleResult.resultText),simpleResult.resultText);
                    }
                } else {
                    if (listener!=null)
                        listener.completed(false,null);
                }
            }
        });
        restfulServerGetJsonBuild.run();
    }

    public interface IJsonServerVersionCallback {
        void completed(boolean result, String version);
    }

    public interface RequestCallback {
        void onResponseReceived(String response);
        void onError(Throwable error);
    }
}
