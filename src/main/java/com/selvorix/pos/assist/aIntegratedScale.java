/*
 * Shows an information page about the integrated scale, with a button that asks for confirmation
 * and then reboots the scale. The constructor builds the page, sets the help texts and the title.
 * createFields lays out an information label, an empty spacer label and the reboot button, whose
 * click calls confirmReboot. When the user answers OK, the device reboots on the main thread and a
 * message says the restart is in progress.
 */
package com.selvorix.pos.assist;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;

public class aIntegratedScale extends fpGenericData {
    public LinearLayout pageContainer;

    public aIntegratedScale(Object parent, Context ctx, cGenericActivity activityForm) {
        super(null);

        context = ctx;
        this.keyFields.add("Codigo");
        instantiatePage((android.widget.LinearLayout) parent, R.string.SCALE_INTEGRATION);
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        activityForm.setHelpCaption(R.string.Ayuda___Enhorabuena);
        activityForm.setHelpMessage(R.string.HELPFIN);

        this.pageLayout = pEnum.PageLayout.Single;
        this.activityMenu = activityForm.getActivityMenu();
        this.drawerMenu = activityForm.getDrawerMenu();
        this.activityForm = activityForm;

        activityForm.SetTitle(this.getCardCaption());
    }

    /**
     * Returns true unconditionally.
     */
    public final boolean isRebootAllowed () {
        return true;
    }

    /**
     * The question is non-modal, and its answer is posted to the main looper because it may show a
     * message. On OK with no scale device in cCommon.deviceSCA, nothing happens and no message is
     * shown.
     */
    public final void confirmReboot () {
        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.SCALE_INTEGRATION_RESTART_QUESTION),context, new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object caller, pQuestion.DialogResult result) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == pQuestion.DialogResult.OK) {
                            if (cCommon.deviceSCA != null) {
                                cCommon.deviceSCA.rebootScale();
                                pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.SCALE_INTEGRATION_RESTART_INPROGRESS), pEnum.MessageKind.Information);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void close() {
        // The base class is closed first, then the page views are removed and the container
        // reference cleared, so a second call skips the removal.
        super.close();
        if (this.pageContainer != null) {
            pageContainer.removeAllViews();
            pageContainer.removeAllViewsInLayout();
            pageContainer = null;
        }
    }

    @Override
    public void createToolBar() {
    }

    @Override
    public void createFooterBar() {
    }

    @Override
    public void createFilterBar() {
    }


    @Override
    public void createDataConnection() {
    }

    @Override
    public void createFields() {
        this.addEditor("main", pEnum.EditorKindEnum.Label, "Lbl_", null, 50, 90, -1, -2, cCommon.getLanguageString(R.string.INFO_SCALE_INTEGRATION), null, true, "", 0);
        getDataViewById("main").EditorCollectionFindByName("Lbl_").setLabelClass("CENTER");

        // The label has empty text and a height of 50, leaving a gap between the information text
        // and the button.
        this.addEditor("main", pEnum.EditorKindEnum.Label, "Lbl_dummy", null, 50, 91, -1, 50, "", null, true, "", 0);
        this.addEditor("main", pEnum.EditorKindEnum.Button, "rebootButton", null, 50, 100, 180, 120, cCommon.getLanguageString(R.string.SCALE_INTEGRATION_RESTART_BUTTON), null, false, "", 0).setButtonTextImage(true).setTwoLinesCaption(true).setButtonDrawableResource(R.drawable.exp_reboot);
        // CALLBACKS
        getDataViewById("main").EditorCollectionFindByName("rebootButton").setOnControlClickListener(new fpEditor.OnEditorControlClickListener() {
            @Override
            public void onClick (Object activityForm, fpEditor editor) {
                confirmReboot();
            }
        });

    }

    @Override
    public void createActions() {
    }

    /**
     * Creates the page inside the parent and takes the assistpagebody layout as the view root. The
     * caption is stored as the translated string of the resource.
     */
    public void instantiatePage(LinearLayout directParent, int cardCaption) {
        pageContainer = createPage(directParent, cardCaption);
        viewRoot = (RelativeLayout) pageContainer.findViewById(R.id.assistpagebody);
        this.setCardCaption(cCommon.getLanguageString(cardCaption));
    }

}
