/*
 * Activity that closes itself as soon as it resumes, and on destruction resets shared session
 * state; unless started in server mode, it then ends the whole process.
 */
package com.selvorix.pos;

import android.os.Bundle;

import com.selvorix.base.common.psCommon;

public class pExiter extends cGenericActivity {
    public boolean serverMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing ISSERVER extra reads as false, so the process exit is the default.
        serverMode = (getIntent().getBooleanExtra("ISSERVER",false));
    }

    @Override
    public void onResume() {
        super.onResume();
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        cMainObject.INSTANCE.setPermissionsAlreadyRequested(false);
        cMainObject.INSTANCE.setFirstExecution( true );
        cMainObject.INSTANCE.setUSUARIO("");

        psCommon.INSTANCE.setMCaducarInformado(false);
        psCommon.INSTANCE.setIS_CLOUD_ALREADY_CHECKED(false);

        // In server mode only the flags are reset and the process keeps running.
        if (!serverMode) {
            System.runFinalization();
            System.exit(0);
        }
    }

}
