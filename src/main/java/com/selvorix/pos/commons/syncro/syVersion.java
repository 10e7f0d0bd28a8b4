/*
 * Static helpers that each build one REST request, register a callback that turns the base class's
 * status and result into a simple value, and then call run(). Each helper reports through its own
 * small interface, and failures are reported as fixed fallbacks rather than exceptions. The
 * fallbacks are "IOERROR", false, "" or "KO", depending on the helper. Besides the network
 * helpers, the class has letter checks on a core properties string and a fixed table of
 * server-to-client build ranges.
 */
package com.selvorix.pos.commons.syncro;

import com.selvorix.base.common.pBasics;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.commons.parsingstructs.sVersion;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetCoreProperties;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetFreeTerminal;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetIsCore;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetJsonBuild;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetServerLicense;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetVersion;
import com.selvorix.pos.commons.syncro.structs.SimpleResult;

import java.util.ArrayList;

public class syVersion {
    /**
     * Receives "" with the version on success, or "IOERROR" with null when the status is not
     * Successful or the result is null.
     */
    public interface IGetVersion {
        public void completed(String error, sVersion version);
    }

    // Upper bound used for open-ended version ranges
    public static int defaultBuild=0xFFFF;

    public static void getVersion(IGetVersion callback) {
        RestfulServerGetVersion rSV=new RestfulServerGetVersion();
        rSV.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String message) {

            }

            @Override
            public void onFinished(Object request, cRestfulBase.RequestResultStatus status, Object oResult) {
                // A Successful status with a null result still counts as an error, so callers
                // never receive an empty version alongside an empty error string.
                if (status == cRestfulBase.RequestResultStatus.Successful) {
                    sVersion version = null;
                    if (oResult != null) {
                        version = (sVersion) oResult;
                        if (callback != null) callback.completed("", version);
                    } else {
                        if (callback != null) callback.completed("IOERROR", null);
                    }
                } else {
                    if (callback != null) callback.completed("IOERROR", null);
                }
            }
        });
        // run() comes only after setRequestCallback, so the handler is already in place when the
        // request finishes.
        rSV.run();
    }

    public interface IIsCore {
        public void completed(boolean result);
    }

    public static void isCore(String cliCode, IIsCore callback) {
        RestfulServerGetIsCore rSIC=new RestfulServerGetIsCore(cliCode);
        rSIC.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String message) {

            }

            @Override
            public void onFinished(Object request, cRestfulBase.RequestResultStatus status, Object oResult) {
                if (status== cRestfulBase.RequestResultStatus.Successful) {
                    // On success the result is cast to SimpleResult and its boolean is passed on.
                    // Any other status reports false.
                    if (callback!=null) callback.completed(((SimpleResult)oResult).result);
                } else {
                    if (callback!=null) callback.completed(false);
                }
            }
        });
        rSIC.run();
    }

    public interface IGetCoreProperties {
        public void completed(String result);
    }

    public static void getCoreProperties(String cliCode, IGetCoreProperties callback) {
        RestfulServerGetCoreProperties rSGCP=new RestfulServerGetCoreProperties(cliCode);
        rSGCP.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String message) {

            }

            @Override
            public void onFinished(Object request, cRestfulBase.RequestResultStatus status, Object oResult) {
                if (status== cRestfulBase.RequestResultStatus.Successful) {
                    // Failure yields "", which the isCore*Upgrade checks below treat as having no
                    // letters.
                    if (callback!=null) callback.completed(((SimpleResult)oResult).resultText);
                } else {
                    if (callback!=null) callback.completed("");
                }
            }
        });
        rSGCP.run();
    }

    /**
     * This check is case-sensitive and looks only for the presence of the letter. For example,
     * "SD" makes the stocks and database checks true and the advances check false. A null string
     * throws NullPointerException.
     */
    public static boolean isCoreStocksUpgrade(String propertiesCore) {
        if (propertiesCore.contains("S")) return true;
        return false;
    }

    public static boolean isCoreDatabaseUpgrade(String propertiesCore) {
        if (propertiesCore.contains("D")) return true;
        return false;
    }

    public static boolean isCoreAdvancesUpgrade(String propertiesCore) {
        if (propertiesCore.contains("A")) return true;
        return false;
    }

    /**
     * Holds one row of the compatibility table: an inclusive-looking server build range and the
     * client build range listed beside it, stored as plain public ints.
     */
    public static class MatchingVersion {
        public int SERVER_FROM_VERSION;
        public int SERVER_TO_VERSION;
        public int CLIENT_FROM_VERSION;
        public int CLIENT_TO_VERSION;

        public MatchingVersion(int SERVER_FROM_VERSION,int SERVER_TO_VERSION,int CLIENT_FROM_VERSION,int CLIENT_TO_VERSION) {
            this.SERVER_FROM_VERSION=SERVER_FROM_VERSION;
            this.SERVER_TO_VERSION=SERVER_TO_VERSION;
            this.CLIENT_FROM_VERSION=CLIENT_FROM_VERSION;
            this.CLIENT_TO_VERSION=CLIENT_TO_VERSION;
        }
    }

    /**
     * Builds a new list on each call, so callers may modify it. The first row pairs server builds
     * 1133 to 1309 with client builds 1749 to 2324. The second row starts at server 1310 and
     * client 2325 and runs to defaultBuild, which is 65535.
     */
    public static ArrayList<MatchingVersion> getMatchingVersionsWindows() {
        ArrayList<MatchingVersion> result=new ArrayList<MatchingVersion>();
        result.add(new MatchingVersion(1133,1309,1749,2324));
        result.add(new MatchingVersion(1310,defaultBuild,2325,defaultBuild));
        return result;
    }

    public interface IAreVersionsMatched {
        public void completed(boolean result);
    }

    public interface IGetServerLicense {
        public void completed(String result);
    }

    public interface IGetFreeCaja {
        public void completed(String result);
    }

    public static void getFreeCaja(String cliCode, String cajaRequested, String version, IGetFreeCaja callback) {
        RestfulServerGetFreeTerminal rCajaFree=new RestfulServerGetFreeTerminal(cliCode,cajaRequested,version);
        rCajaFree.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String message) {

            }

            @Override
            public void onFinished(Object request, cRestfulBase.RequestResultStatus status, Object oResult) {
                if (status== cRestfulBase.RequestResultStatus.Successful) {
                    if (oResult!=null) {
                        SimpleResult result=(SimpleResult)oResult;
                        // When isNotNullAndEmpty accepts resultText, that text is passed on as is.
                        // Otherwise the boolean decides between "OK" and "KO". For example,
                        // resultText "" with result true gives "OK".
                        if (pBasics.isNotNullAndEmpty(result.resultText)) {
                            if (callback!=null) callback.completed(result.resultText);
                        } else {
                            if (result.result) {
                                if (callback!=null) callback.completed("OK");
                            } else {
                                if (callback!=null) callback.completed("KO");
                            }
                        }
                    } else {
                        // A null result, like a failed status, is reported as "KO". Callers
                        // therefore cannot tell a refusal from a transport error.
                        if (callback!=null) callback.completed("KO");
                    }
                } else {
                    if (callback!=null) callback.completed("KO");
                }
            }
        });
        rCajaFree.run();
    }

    public static void getServerLicense(IGetServerLicense callback) {
        RestfulServerGetServerLicense rGLic=new RestfulServerGetServerLicense();
        rGLic.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String message) {

            }

            @Override
            public void onFinished(Object request, cRestfulBase.RequestResultStatus status, Object oResult) {
                if (status== cRestfulBase.RequestResultStatus.Successful) {
                    // Passes resultText, which may itself be null, on success, and "" on any other
                    // status.
                    if (callback!=null) callback.completed(((SimpleResult)oResult).resultText);
                } else {
                    if (callback!=null) callback.completed("");
                }
            }
        });
        rGLic.run();
    }

    public static void areVersionsMatched(IAreVersionsMatched callback) {
        RestfulServerGetJsonBuild rGJ=new RestfulServerGetJsonBuild();
        rGJ.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String message) {

            }

            @Override
            public void onFinished(Object request, cRestfulBase.RequestResultStatus status, Object oResult) {
                if (status== cRestfulBase.RequestResultStatus.Successful) {
                    // The local build number is compared with the server's build, which is sent as
                    // text.
                    int compilation= pBasics.GetBuild();
                    int build=0;
                    try {
                        SimpleResult result=(SimpleResult)oResult;
                        // Any failure here, whether a wrong type, a null result or non-numeric
                        // text, leaves build at 0. For example, "abc" gives 0, so the versions
                        // match only if the local build is also 0.
                        build=Integer.valueOf(result.resultText);
                    } catch (Exception ignored) {

                    }
                    // Exact equality is required. For example, a local build of 2400 matches
                    // "2400" but not "2401".
                    if (compilation==build) {
                        if (callback!=null) callback.completed(true);
                    } else {
                        if (callback!=null) callback.completed(false);
                    }
                } else {
                    if (callback!=null) callback.completed(false);
                }
            }
        });
        rGJ.run();
    }
}
