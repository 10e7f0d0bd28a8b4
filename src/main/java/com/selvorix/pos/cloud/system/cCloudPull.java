/*
 * Pulls cloud changes into the register through doProcess, the entry point. When the persisted
 * CloudFullSync flag is set, doProcess asks the user for a mandatory full download, or drops the
 * flag if there is no live setup link. Otherwise it fetches pending commits and, depending on the
 * resolved method and whether the pull is manual, shows a dialog listing them, processes them at
 * once or shows a toast. In the dialog, Ok starts processing and Cancel marks the commits
 * dismissed. processPendingCommits and startFullDownload set the shared static syncing flag, which
 * blocks further fetches until a result or error handler clears it.
 */
package com.selvorix.pos.cloud.system;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.forms.AbsListLayoutHelper;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.generators.setup.download.cDownloadAllData;
import com.selvorix.cloud.commons.generators.setup.sync.cPendingCommits;
import com.selvorix.cloud.commons.generators.setup.sync.cProcessCommits;
import com.selvorix.cloud.commons.structs.setup.sync.cCommit;
import com.selvorix.components.messages.ContentBox;
import com.selvorix.components.ui.VerticalSpaceItemDecoration;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMain;

public class cCloudPull {

    /**
     * Guards doProcess: while true, no new pending-commit fetch starts. It is set by
     * processPendingCommits and startFullDownload, and cleared by result handlers, resumeSync,
     * continueSync, showResyncRestartMessage and the error callbacks.
     */
    public static boolean syncing;
    /**
     * The last pending-commits dialog shown, kept so that a newer dialog can dismiss it before
     * replacing it.
     */
    public static ContentBox dialog;
    /**
     * Runs a non-manual pull through the main looper, so any thread can trigger a refresh.
     */
    public static void postRefresh() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> doProcess(false));
    }

    /**
     * Persists the flag read by isFullSyncActive. While it is set, every doProcess call turns into
     * the full-download prompt instead of a commit fetch.
     */
    public static void activateFullSync () {
        fpConfigData.setConfig("CAJA","CloudFullSync","1");
    }

    public static void completeFullSync () {
        fpConfigData.delConfig("CAJA","CloudFullSync");
    }

    /**
     * Runs when the processed-OK message for a finished run closes. It clears syncing and asks for
     * a restart, which restartApp performs once this message closes.
     */
    public static void showResyncRestartMessage () {
        syncing = false;
        pMessage.ShowMessage(psCommon.INSTANCE.getContext(),
                cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                cComponentsCommon.INSTANCE.getMasterLanguageString("RESYNC_NEEDS_RESTART"),
                pEnum.MessageKind.Information,5,
                cCloudPull::restartApp);
    }

    /**
     * Re-evaluates the commits already fetched, without fetching again. Regular shows a dialog
     * with a delay button unless the user has dismissed the batch, Forced shows one without a
     * delay button, and Silenced processes the batch immediately through showInformationToUser.
     */
    public static void doCheckProcess () {
        if (cPendingCommits.arePendingCommits()) {
            switch (cPendingCommits.getResolvedMethod()) {
                case Regular:
                    if (!cPendingCommits.isDismissed()) showInformationToUser(true,false);
                    break;
                case Forced:
                    showInformationToUser(false,false);
                    break;
                case Silenced:
                    showInformationToUser(false,true);
                    break;
            }
        }
    }

    /**
     * manual selects how a successful fetch is presented: like doCheckProcess when true, mostly as
     * a toast when false.
     */
    public static void doProcess (boolean manual) {
        if (isFullSyncActive()) {
            // Without a live setup link the flag is dropped instead of prompting, so the next call
            // falls through to the regular commit fetch.
            if (cCloudCommon.isSetupLinkAlive()) pQuestion.RunNoModal(
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.CLOUD_MANDATORY_DOWNLOAD),
                    psCommon.INSTANCE.getContext(),
                    cCommon.getLanguageString(R.string.DOWNLOAD_FROM_CLOUD),
                    "*HIDE*",
                    null,
                    cCloudPull::onFullDownloadQuestionResult);
            else completeFullSync();
        }
        else {
            // The fetch is skipped entirely while a download or a commit run is in progress.
            if (!syncing) {
                cPendingCommits.syncPendingCommits((success, lastSynced) -> {
                    if (success) {
                        if (manual) {
                            switch (cPendingCommits.getResolvedMethod()) {
                                case Regular:
                                    if (!cPendingCommits.isDismissed()) showInformationToUser(true, false);
                                    break;
                                case Forced:
                                    showInformationToUser(false, false);
                                    break;
                                case Silenced:
                                    showInformationToUser(false, true);
                                    break;
                            }
                        } else {
                            // Examples for automatic pulls: a Silenced batch holding only
                            // customers is processed at once, a Silenced batch with other data
                            // does nothing, and Regular or Forced batches only raise a toast.
                            if ((cPendingCommits.getResolvedMethod() == cPendingCommits.Method.Silenced) && (cPendingCommits.areOnlyCustomers())) showInformationToUser(false,true);
                            else {
                                if (cPendingCommits.getResolvedMethod() != cPendingCommits.Method.Silenced) {
                                    Context ctx = psCommon.INSTANCE.getContext();
                                    // No toast is shown when no context is registered.
                                    if (ctx != null)
                                        inoutToast.ShowInformationLongToast(cCommon.getLanguageString(R.string.CLOUD_NEW_PENDING_COMMITS));
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Result callback of cDownloadAllData. On success, SetupDownloadCallback runs when the message
     * closes and finishes the sync. On failure, syncing is cleared here and the setup-link mark is
     * removed, so the failure does not block later pulls.
     */
    public static void onSetupDownloadResult (boolean bOK) {
        if (bOK) {
            pMessage.ShowMessage(psCommon.INSTANCE.getContext(),
                    cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                    cComponentsCommon.INSTANCE.getMasterLanguageString("SETUP_DOWNLOAD_OK"),
                    pEnum.MessageKind.Information,
                    new SetupDownloadCallback());
        } else {
            syncing = false;
            cCloudCommon.clearSetupLinkEstablished();
            pMessage.ShowMessage(psCommon.INSTANCE.getContext(),
                    cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                    cComponentsCommon.INSTANCE.getMasterLanguageString("SETUP_DOWNLOAD_KO"),
                    pEnum.MessageKind.Error);
        }
    }

    /**
     * Both casts assume the current context is an Activity and the application object is a cMain.
     */
    public static void restartApp () {
        psCommon common = psCommon.INSTANCE;
        ((cMain) common.getContext().getApplicationContext()).RestartApp((Activity) common.getContext());
    }

    public static void showCommitsDismissedMessage () {
        pMessage.ShowMessage(psCommon.INSTANCE.getContext(),
                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                cCommon.getLanguageString(R.string.CLOUD_COMMITS_DISMISSED),
                pEnum.MessageKind.Information);
    }

    /**
     * Any answer other than OK leaves the full-sync flag set, so the prompt returns on the next
     * doProcess call.
     */
    public static void onFullDownloadQuestionResult (Object sender, pQuestion.DialogResult result) {
        if (result == pQuestion.DialogResult.OK) startFullDownload();
    }

    /**
     * Ok processes the listed commits with showMessage false. Cancel marks the batch dismissed,
     * which suppresses later Regular dialogs, and then confirms that to the user. Both actions are
     * posted to run after the dialog's own handling. The method returns true for every result.
     */
    public static boolean onCommitsDialogResult (View view, ContentBox.DialogResult dialogResult) {
        if (dialogResult== ContentBox.DialogResult.Ok) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(cCloudPull::retryPendingCommits);
        }
        if (dialogResult== ContentBox.DialogResult.Cancel) {
            cPendingCommits.setDismiss();
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(cCloudPull::showCommitsDismissedMessage);
        }
        return true;
    }

    /**
     * bDelayPossible false hides the delay button. continueNow true skips the dialog and processes
     * commits immediately with showMessage true.
     */
    public static void showInformationToUser(boolean bDelayPossible,boolean continueNow) {
        if (!continueNow) {
            String captionUpload = cCommon.getLanguageString(R.string.PENDING_COMMITS_UPDATE);
            String captionDelay = cCommon.getLanguageString(R.string.PENDING_COMMITS_DELAY);
            // Screens smaller than 7 inches use the short button captions.
            if (!pBasics.isPlus7Inch()) {
                captionUpload = cCommon.getLanguageString(R.string.PENDING_COMMITS_UPDATE_SHORT);
                captionDelay = cCommon.getLanguageString(R.string.PENDING_COMMITS_DELAY_SHORT);
            }

            // "*HIDE*" hides the corresponding button
            if (!bDelayPossible) captionDelay = "*HIDE*";

            View dialogView;
            psCommon common = psCommon.INSTANCE;
            final LayoutInflater inflater = pBasics.GetLayoutInflater(common.getContext());

            // The landscape cash-register layout is used on that device type; all others use the
            // short dialog layout.
            if (pBasics.isLandscapeCashRegister()) dialogView = inflater.inflate(R.layout.commits_ecr_shortdialog, null);
            else dialogView = inflater.inflate(R.layout.commits_shortdialog, null);

            // Dismisses a previous dialog that is still open, so only one commit list is on
            // screen.
            if (dialog!=null) {
                if (dialog.getAlertDialog()!=null) {
                    if (dialog.getAlertDialog().isShowing()) dialog.getAlertDialog().dismiss();
                }
            }

            dialog = new ContentBox(
                    cCommon.getLanguageString(R.string.PENDING_COMMITS_CAPTION),
                    R.layout.commits_dialog,
                    common.getContext(),
                    ContentBox.ContentBoxKind.Regular,
                    captionUpload,
                    captionDelay,
                    "*HIDE*",
                    cCloudPull::onCommitsDialogResult).setColor(psCommon.currentPragma.getContentBoxColor()).setCleanHeader(true).setInnerView(dialogView);

            // Up to 4 commits get AutoSize. More commits get the maximum height with a width share
            // of 95% below 8 inches or 50% from 8 inches up. Below 8 inches, landscape cash
            // registers always use the Ecr size regardless of count.
            if (!pBasics.isPlus8Inch()) {
                dialog.setRemoveBodyPadding(false);
                if (pBasics.isLandscapeCashRegister()) dialog.setSize(ContentBox.ContentBoxSize.Ecr);
                else {
                    if (cPendingCommits.getLastReadPendingCommits()!=null) {
                        if (cPendingCommits.getLastReadPendingCommits().length <= 4 ) dialog.setSize(ContentBox.ContentBoxSize.AutoSize);
                        else {
                            dialog.mWidthPercentage = 0.95f;
                            dialog.setSize(ContentBox.ContentBoxSize.MaximizeHeightAutoWidth);
                        }
                    }
                    else dialog.setSize(ContentBox.ContentBoxSize.AutoSize);
                }
            } else {
                dialog.setRemoveBodyPadding(false);
                if (cPendingCommits.getLastReadPendingCommits()!=null) {
                    if (cPendingCommits.getLastReadPendingCommits().length <= 4 ) dialog.setSize(ContentBox.ContentBoxSize.AutoSize);
                    else {
                        dialog.mWidthPercentage = 0.5f;
                        dialog.setSize(ContentBox.ContentBoxSize.MaximizeHeightAutoWidth);
                    }
                }
                else dialog.setSize(ContentBox.ContentBoxSize.AutoSize);
            }

            dialog.RunNoModal();

            // The inner views are filled in after RunNoModal, on the dialogView instance that was
            // handed to setInnerView.
            if (dialogView != null) {
                TextView textAction = null;
                if (pBasics.isLandscapeCashRegister()) {
                    textAction = (TextView) dialogView.findViewById(R.id.textAction);
                    textAction.setText(cCommon.getLanguageString(R.string.PENDING_COMMITS_LABEL_ECR));
                } else {
                    textAction = (TextView) dialogView.findViewById(R.id.textAction);
                    textAction.setText(cCommon.getLanguageString(R.string.PENDING_COMMITS_LABEL));
                }

                // Landscape cash registers get 12sp text and a 60dp picture, and other screens
                // below 6 inches get 14sp and 70dp. Larger screens keep the layout's own values.
                if (pBasics.isLandscapeCashRegister()) {
                    textAction.setTextSize(TypedValue.COMPLEX_UNIT_SP,12f);
                    ((AppCompatImageView) dialogView.findViewById(R.id.picture)).getLayoutParams().height = pBasics.DPtoPixels(60);
                } else if (!pBasics.isPlus6Inch()) {
                    textAction.setTextSize(TypedValue.COMPLEX_UNIT_SP,14f);
                    ((AppCompatImageView) dialogView.findViewById(R.id.picture)).getLayoutParams().height = pBasics.DPtoPixels(70);
                }

                RecyclerView mRecyclerView =  (RecyclerView) dialogView.findViewById(R.id.commitsList);
                // Below 6 inches the list height is capped at 180dp, so long batches scroll inside
                // the list instead of growing the dialog.
                if (!pBasics.isPlus6Inch()) {
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mRecyclerView.getLayoutParams();
                    params.matchConstraintMaxHeight = pBasics.DPtoPixels(180);
                    mRecyclerView.setLayoutParams(params);
                }

                mRecyclerView.setVerticalScrollBarEnabled(true);
                mRecyclerView.setHasFixedSize(false);
                mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(pBasics.DPtoPixels(15)));

                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(common.getContext());
                ((LinearLayoutManager)mLayoutManager).setOrientation(RecyclerView.VERTICAL);
                mRecyclerView.setLayoutManager(mLayoutManager);
                mRecyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_ALWAYS);
                // The adapter shows the same array that processPendingCommits later passes to
                // cProcessCommits, so the user sees exactly what will be applied.
                mRecyclerView.setAdapter(new CommitsAdapter(common.getContext(),cPendingCommits.getLastReadPendingCommits()));
            }
        }
        else processPendingCommits(true);
    }

    /**
     * Binds each cCommit to one row showing its creation date, id and add, edit and delete counts.
     * A null array yields an empty list.
     */
    public static class CommitsAdapter extends RecyclerView.Adapter<CommitsAdapter.DataObjectHolder> {

        public Context context;
        public final LayoutInflater inflater;

        public cCommit[] commits;

        public class DataObjectHolder extends RecyclerView.ViewHolder {
            public TextView textDate;
            public TextView textCommitId;
            public TextView textAdd;
            public TextView textEdit;
            public TextView textDelete;

            public DataObjectHolder(View itemView) {
                super(itemView);
                textDate = (TextView) itemView.findViewById(R.id.textDate);
                textCommitId = (TextView) itemView.findViewById(R.id.textCommitId);
                textAdd = (TextView) itemView.findViewById(R.id.textAdd);
                textEdit = (TextView) itemView.findViewById(R.id.textEdit);
                textDelete = (TextView) itemView.findViewById(R.id.textDelete);
                // From 8 inches up the sizes are 13, 13 and 11sp, and below that 11, 10 and 10sp.
                // The null checks size only the fields present in the inflated layout.
                if (pBasics.isPlus8Inch()) {
                    if (textDate!=null) textDate.setTextSize(TypedValue.COMPLEX_UNIT_SP,13f);
                    if (textCommitId!=null) textCommitId.setTextSize(TypedValue.COMPLEX_UNIT_SP,13f);
                    if (textAdd!=null) textAdd.setTextSize(TypedValue.COMPLEX_UNIT_SP,11f);
                    if (textEdit!=null) textEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP,11f);
                    if (textDelete!=null) textDelete.setTextSize(TypedValue.COMPLEX_UNIT_SP,11f);
                } else {
                    if (textDate!=null) textDate.setTextSize(TypedValue.COMPLEX_UNIT_SP,11f);
                    if (textCommitId!=null) textCommitId.setTextSize(TypedValue.COMPLEX_UNIT_SP,10f);
                    if (textAdd!=null) textAdd.setTextSize(TypedValue.COMPLEX_UNIT_SP,10f);
                    if (textEdit!=null) textEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP,10f);
                    if (textDelete!=null) textDelete.setTextSize(TypedValue.COMPLEX_UNIT_SP,10f);
                }
            }

            public View getComponentById(int resId) {
                return null;
            }

        }

        public CommitsAdapter(Context context,cCommit[] data) {
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.commits = data;
        }

        public Object getItem(int position) {
            return commits[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * There is a single view type, 0, which is the one case onCreateViewHolder inflates.
         */
        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @NonNull
        @Override
        public DataObjectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case 0:
                    view = inflater.inflate(R.layout.commits_item, parent, false);
                    // Rows fill the list width and wrap their content height.
                    AbsListLayoutHelper.applyListLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,view);
                    break;
            }
            return new DataObjectHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final DataObjectHolder holder, int position) {
            // created is an RFC 3339 string that is parsed and then reformatted for display.
            String created = pBasics.getStringFromDateTime(pBasics.getDateFromRFC3339(commits[position].created));
            holder.textDate.setText(created);
            holder.textCommitId.setText("id: " + commits[position].id);
            // Each master string is a format pattern that takes the count of elements of its kind.
            holder.textAdd.setText(String.format(cComponentsCommon.INSTANCE.getMasterLanguageString("CLOUD_TRACKER_ADD"),commits[position].getAddElementsCount()));
            holder.textEdit.setText(String.format(cComponentsCommon.INSTANCE.getMasterLanguageString("CLOUD_TRACKER_EDIT"),commits[position].getEditElementsCount()));
            holder.textDelete.setText(String.format(cComponentsCommon.INSTANCE.getMasterLanguageString("CLOUD_TRACKER_DELETE"),commits[position].getDeleteElementsCount()));
        }

        @Override
        public int getItemCount() {
            return commits == null ? 0 : commits.length;
        }

    }

    /**
     * True only when the stored value equals "1", which is what activateFullSync writes.
     */
    public static boolean isFullSyncActive () { return pBasics.isEquals("1", fpConfigData.getConfig("CAJA","CloudFullSync")); }

    /**
     * Uses showMessage false, so a partial run ends with an OK message whose close calls
     * resumeSync.
     */
    public static void retryPendingCommits () { processPendingCommits(false); }

    public static void notifyCommitsUpdated () {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(cCloudPull::doCheckProcess);
    }

    /**
     * Clears syncing first because doProcess(true) would otherwise skip the fetch. The next batch
     * is then fetched and presented as a manual pull.
     */
    public static void resumeSync () {
        syncing = false;
        doProcess(true);
    }

    /**
     * Same steps as resumeSync, reached without a message in between when processPendingCommits
     * ran with showMessage true.
     */
    public static void continueSync () {
        syncing = false;
        doProcess(true);
    }

    public static void setSyncing (boolean value) {
        syncing = value;
    }

    public static void startDownloadAll () {
        startFullDownload();
    }

    /**
     * Sets syncing and processes the last read commits. A failed run shows an alert whose close
     * opens ProcessErrorCallback with showMessage. A finished run shows OK, then the restart
     * message. A partial run continues through resumeSync after an OK message when showMessage is
     * false, or through continueSync straight away when it is true. Either path fetches the next
     * batch.
     */
    public static void processPendingCommits (boolean showMessage) {
        syncing = true;
        cProcessCommits process = new cProcessCommits().setProcessCommitsCallback((success,finished) -> {
            Handler handler = new Handler(Looper.getMainLooper());
            // The result is handed to the main looper before any message is shown.
            handler.post(() -> {
                if (!success) {
                    pMessage.ShowMessage(psCommon.INSTANCE.getContext(),
                            cCommon.getLanguageString(R.string.Informacion_al_usuario),
                            "Commits processed ko",
                            pEnum.MessageKind.Alert,
                            new ProcessErrorCallback(showMessage));
                }
                else {
                    if (finished) {
                        pMessage.ShowMessage(psCommon.INSTANCE.getContext(),
                                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(R.string.CLOUD_COMMITS_PROCESSED_OK),
                                pEnum.MessageKind.Information,
                                cCloudPull::showResyncRestartMessage);
                        // Cleared as soon as the message is up, so a pull started before the
                        // restart is not blocked.
                        syncing = false;
                    }
                    else {
                        if (!showMessage) {
                            pMessage.ShowMessage(psCommon.INSTANCE.getContext(),
                                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                    cCommon.getLanguageString(R.string.CLOUD_COMMITS_PROCESSED_OK),
                                    pEnum.MessageKind.Information,
                                    cCloudPull::resumeSync);
                        }
                        else {
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(cCloudPull::continueSync);
                        }
                    }
                }
            });
        });
        process.processCommits(showMessage,cPendingCommits.getLastReadPendingCommits());
    }

    /**
     * Sets syncing before the download starts, so doProcess stays idle until onSetupDownloadResult
     * or SetupDownloadCallback clears it.
     */
    public static void startFullDownload () {
        syncing = true;
        cDownloadAllData setup = new cDownloadAllData(cCloudPull::onSetupDownloadResult);
        setup.run();
    }
}
