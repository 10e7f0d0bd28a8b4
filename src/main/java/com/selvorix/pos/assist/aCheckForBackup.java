/*
 * Page shown while backups are looked up for an initial installation. The constructor inflates one
 * of two assist page layouts, then sets the caption, help text and title. Once the view is ready,
 * performRequest asks pBackupRestoreCLOUD to list backups. Its completed callback calls ForceExit,
 * which runs the OnCloseActions listener set through setOnCloseActions. That listener must be
 * registered before the request completes, or completion does nothing.
 */
package com.selvorix.pos.assist;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.pBackupRestoreCLOUD;

public class aCheckForBackup  extends fpGenericData {
    public LinearLayout pageLayoutView;
    /**
     * Stays null until setOnCloseActions is called; ForceExit checks for this.
     */
    public OnCloseActions closeActions;
    public void close() {
        super.close();
        if (pageLayoutView != null) {
            pageLayoutView.removeAllViews();
            pageLayoutView.removeAllViewsInLayout();
            pageLayoutView = null;
        }
    }

    public aCheckForBackup(Object rootLayout, Context context, cGenericActivity cActivityLink) {
        super(null);

        this.context = context;
        keyFields.add("Codigo");
        instantiatePage((LinearLayout) rootLayout, R.string.LOOKING_FOR_BACKUP);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        HelpInfoSetter.setHelpInfo(cActivityLink, R.string.Ayuda_General, R.string.HELPGENERAL, "AYUDA_CONFIGURACION");
        cActivityLink.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Wizard));

        this.pageLayout = pEnum.PageLayout.Single;
        activityMenu = cActivityLink.getActivityMenu();
        drawerMenu = cActivityLink.getDrawerMenu();
        activityForm = cActivityLink;
        cActivityLink.SetTitle(getCardCaption());
    }

    /**
     * Hands control back to whoever registered the listener; with no listener the page stays open.
     */
    public void ForceExit() {
        if (closeActions!=null)
            closeActions.onClose();
    }

    public void createFooterBar() {}

    public void createFilterBar() {}

    public void createToolBar() {
    }

    public void instantiatePage(LinearLayout rootLayout, int ResTitleId) {
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (psCommon.currentPragma.isNewImage==true)
            pageLayoutView = (LinearLayout) vi.inflate(R.layout.assistpage_fpos, rootLayout);
        else
            pageLayoutView = (LinearLayout) vi.inflate(R.layout.assistpage, rootLayout);

        viewRoot = (RelativeLayout) pageLayoutView.findViewById(R.id.assistpagebody);
        setCardCaption(cCommon.getLanguageString(ResTitleId));

    }

    @Override
    public void createDataConnection() {

    }

    @Override
    public void createFields() {

    }

    @Override
    public void createActions() {}

    /**
     * The backup lookup starts as soon as the view is initialized, with no user action.
     */
    @Override
    public void viewInitialized() {
        performRequest();
    }

    public void performRequest() {
        // The listing runs with this page's context, and only completion is reported back here.
        pBackupRestoreCLOUD.listBackupsForInitialInstallation(context, new pBackupRestoreCLOUD.iRestoreCallback() {
            @Override
            public void completed() {
                ForceExit();
            }
        });
    }

    public void setOnCloseActions(OnCloseActions cBack) {
        closeActions = cBack;
    }

    /**
     * Implemented by the caller to learn when the backup check has finished.
     */
    public interface OnCloseActions {
        void onClose();
    }
}
