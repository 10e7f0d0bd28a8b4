/*
 * Checks that a KDS server answers by asking for its version and then its build, and shows the
 * user either both values or a not-found message. The two requests are chained: the build request
 * is created and run only inside the version request's success callback. A shared cVersionBuild
 * object carries the version into that second callback. The one-argument overload passes a null
 * server to the full version.
 */
package com.selvorix.pos.exporters.kds.v1.common;

import android.content.Context;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.exporters.kds.v1.restful.cRestfulBase;
import com.selvorix.pos.exporters.kds.v1.restful.cRestfulGetBuild;
import com.selvorix.pos.exporters.kds.v1.restful.cRestfulGetVersion;
import com.selvorix.pos.exporters.kds.v1.structs.cVersion;

public class cKdsTest {
    /**
     * Mutable holder so the anonymous callbacks can store results, since the captured local
     * reference itself must stay final.
     */
    public static class cVersionBuild
    {
        String version;
        String build;
    }

    public cKdsTest() {
    }

    public static void doTest(android.content.Context context) {
        // Passes a null server value to cRestfulGetVersion and cRestfulGetBuild.
        cKdsTest.doTest(context,null);
    }
    public static void doTest(final android.content.Context context, String FactoryKDSServer) {
        final cVersionBuild VersionBuild = new cKdsTest.cVersionBuild();

        cRestfulBase restfulcommand = new cRestfulGetVersion(FactoryKDSServer);
        restfulcommand.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String data) {
            }

            @Override
            public void onFinished(cRestfulBase.RequestResultStatus status, Object response) {
                if (status == cRestfulBase.RequestResultStatus.Succesful) {
                    VersionBuild.version = ((cVersion)response).Data;
                    // Runs only after the version succeeds, so a build is never requested from a
                    // server that failed the first check.
                    cRestfulBase restfulcommand = new cRestfulGetBuild(FactoryKDSServer);
                    restfulcommand.setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onStep(String data) {
                        }

                        @Override
                        public void onFinished(cRestfulBase.RequestResultStatus status, Object response) {
                            if (status == cRestfulBase.RequestResultStatus.Succesful) {
                                VersionBuild.build = ((cVersion)response).Data;
                                // Builds the found text, a newline, then the word for Version
                                // followed by "<version> <build>" separated by single spaces.
                                String message = cCore.INSTANCE.getMasterLanguageString("FACTORYKDS_FOUND") + "\n" + cCore.INSTANCE.getMasterLanguageString("Version") + " " + VersionBuild.version + " " + VersionBuild.build;
                                pMessage.ShowMessage(context,cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),message, pEnum.MessageKind.Information);
                            } else {
                                // A build failure gives the same not-found message as a version
                                // failure, so the user cannot tell which step failed.
                                String message = cCore.INSTANCE.getMasterLanguageString("FACTORYKDS_NOT_FOUND");
                                pMessage.ShowMessage(context,cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),message, pEnum.MessageKind.Error);
                            }
                        }

                    });
                    restfulcommand.Run();

                } else {
                    // A version failure stops the chain here, and no build request is made.
                    String message = cCore.INSTANCE.getMasterLanguageString("FACTORYKDS_NOT_FOUND");
                    pMessage.ShowMessage(context,cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),message, pEnum.MessageKind.Error);
                }
            }

        });
        restfulcommand.Run();
    }

}
