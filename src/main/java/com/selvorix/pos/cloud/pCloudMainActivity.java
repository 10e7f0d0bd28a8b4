package com.selvorix.pos.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.generators.setup.sync.cPendingCommits;
import com.selvorix.cloud.commons.restful.setup.cRestfulGetIsDataInTheCloud;
import com.selvorix.cloud.commons.sync.cQueuePersistence;
import com.selvorix.components.core.UIColorAuto;
import com.selvorix.components.messages.ProgressDialogCustomized;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cloud.system.cCloudPull;
import com.selvorix.pos.commons.persistence.cZReport;

/**
 * The cloud screen opened from the main menu (EnrollmentProcess, request code 60). It leads through
 * welcome, sign-in and company/store selection first; then it offers the setup sync (CloudSyncCallback
 * and its chain), sending the closed reports (Z reports, then daily cash, then daily sales:
 * ZReportsUploadListener), retrying the send queue now, and the tasks and parameters screens.
 */
public class pCloudMainActivity extends cGenericActivity {
    public static final int REQUEST_WELCOME = 1000;
    public static final int REQUEST_SIGNIN = 1001;
    public static final int REQUEST_COMPANY_AND_STORE = 1002;

    /** Progress shared by the stages of the report upload chain. */
    public int sendCounter = 0;

    /**
     * Before the app restarts after a full setup sync: the pending commits read before it are
     * obsolete, so they and their dismissal are forgotten and the sync state is cleared.
     */
    public static void prepareForRestart() {
        // Cleared before the restart so the restarted app does not resume from these values.
        cCloudPull.setSyncing(false);
        cPendingCommits.setPendingCommits(null);
        cPendingCommits.clearDismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The actions are shown only when every enrollment step is done. Otherwise the screen gets
        // its content after the child activities return.
        continueCreationSequence();
    }

    /**
     * Welcome first, then sign-in, then the company and store; each comes back through
     * onActivityResult and the sequence goes on.
     */
    public void continueCreationSequence() {
        // Each step is skipped once done, so every return here resumes at the first step still
        // missing.
        if (!cCloudCommon.isWelcomeShowed()) {
            startActivityForResult(new Intent(this, pWelcomeActivity.class), REQUEST_WELCOME);
        } else if (!cCloudCommon.isLogged()) {
            startActivityForResult(new Intent(this, pSignInActivity.class), REQUEST_SIGNIN);
        } else if (!cCloudCommon.isCompanyAndStoreSelected()) {
            startActivityForResult(new Intent(this, pCompanyAndStoreActivity.class), REQUEST_COMPANY_AND_STORE);
        } else {
            initializeView();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_WELCOME:
                // The welcome counts as shown only on RESULT_OK; any other result closes the cloud
                // screen.
                if (resultCode == RESULT_OK) {
                    cCloudCommon.setIsWelcomeShowed(true);
                    continueCreationSequence();
                } else finish();
                break;
            case REQUEST_SIGNIN:
                // Sign-in and company selection are judged by the stored state, not by resultCode,
                // so backing out after success still goes on.
                if (cCloudCommon.isLogged()) continueCreationSequence();
                else finish();
                break;
            case REQUEST_COMPANY_AND_STORE:
                if (cCloudCommon.isCompanyAndStoreSelected()) continueCreationSequence();
                else finish();
                break;
            default:
                // Other request codes go to the base activity.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void initializeView() {
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        addAction(list, cCommon.getLanguageString(R.string.Sincronizar), v -> syncSetup());
        addAction(list, cCommon.getLanguageString("Enviar_Zs_Cloud"), v -> sendAllReports());
        // Retries the whole send queue at once, with no confirmation.
        addAction(list, cCommon.getLanguageString("FACTORYCLOUD_FORCE_SENDING"), v -> cQueuePersistence.retryAllNow());
        addAction(list, cCommon.getLanguageString("TASKS_ALL"), v -> startActivity(new Intent(this, pCloudTasksActivity.class)));
        addAction(list, cCommon.getLanguageString("P_CLOUD"), v -> startActivity(new Intent(this, pCloudParametersActivity.class)));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }

    private void addAction(LinearLayout list, String caption, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(caption);
        button.setOnClickListener(listener);
        list.addView(button);
    }

    /** Asks the cloud whether the company holds data, then lets the user pick the sync direction. */
    public void syncSetup() {
        new cRestfulGetIsDataInTheCloud(cCloudCommon.getSelectedCompany())
                .setRequestCallback(new CloudSyncCallback(this))
                .run();
    }

    /** Closes and sends every Z report, then the daily cash and the daily sales, in one progress. */
    public void sendAllReports() {
        // Reset before every run because the stages of the chain share it.
        sendCounter = 0;
        ProgressDialogCustomized.createProgressDialog(cCommon.getLanguageString("Enviar_Zs_Cloud"), "", 0, 0, UIColorAuto.Auto, null);
        // The listener gets a handler of the main looper, so anything it posts runs on the main
        // thread.
        cZReport.CloseAllZReports(true, new ZReportsUploadListener(this, new Handler(Looper.getMainLooper())));
    }
}
