/*
 * Shows a question dialog in which a single label carries the body text and a footer offers accept
 * and cancel buttons. createFields puts a label named Help in the main view, and createFooterBar
 * adds BTOK and BTCANCEL to the main footer. viewInitialized then writes the body into that
 * label's component, so the label must already be built and bound to a component. Each button
 * reports its outcome through DialogResult to the registered OnDialogResult listener and then
 * dismisses gatewayDialog.
 */
package com.selvorix.base.data;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.data.database.fpGenericCommon;
import com.selvorix.base.gateway.fpGatewayEditWeb;
import com.selvorix.base.persistence.fpEditor;

public class fpGenericQuestion extends fpGenericData {
    protected String  questionCaption;
    protected String  questionBody;

    public fpGenericQuestion(String questionCaption,String questionBody){
		super(null);
		this.setDialogKind(pEnum.fposDialogKind.Help);
        this.context = fpGenericCommon.INSTANCE.getContext();
		this.questionCaption = questionCaption;
		this.questionBody = questionBody;
        this.setCaption(questionCaption);
    }

    public interface OnDialogResult {
        public void onResult(Object sender, Boolean acceptResult);
    }

    /**
     * Optional callback; when it is null, button clicks only close the dialog.
     */
    public OnDialogResult onDialogResult = null;

    public void DialogResult(final Object sender,final Boolean acceptResult) {
        if (onDialogResult!=null) {
            onDialogResult.onResult(sender, acceptResult);
        }
    }

    public void createFields(){
        this.addEditor("main", pEnum.EditorKindEnum.Label,"Help", null, 0, 0, -1, -1, "", null, null, 0);
    }
    public void createDataConnection(){
    }
    public void createToolBar(){
    }
    public void createFilterBar() {
    }
    public void createFooterBar(){
        this.addFooter("main", pEnum.EditorKindEnum.Button,"BTOK", null, 0, 0, -2, -2, fpGenericCommon.INSTANCE.getLanguageString("Aceptar"), null, null);
        this.addFooter("main", pEnum.EditorKindEnum.Button,"BTCANCEL", null, 0, 0, -2, -2, fpGenericCommon.INSTANCE.getLanguageString("Cancelar"), null, null);
        // The lookup by name relies on both addFooter calls above having run; otherwise the search
        // returns null and this line throws.
        this.getDataFooterByIdNoCreate("main").EditorCollectionFindByName("BTOK").setOnControlClickListener(new fpEditor.OnEditorControlClickListener() {
            @Override
            public void onClick(Object sender, fpEditor editor) {
                // The result is reported before dismissal, so the listener runs while the dialog
                // is still open.
                DialogResult(this,true);
                gatewayDialog.Dismiss();
            }
        });
        this.getDataFooterByIdNoCreate("main").EditorCollectionFindByName("BTCANCEL").setOnControlClickListener(new fpEditor.OnEditorControlClickListener() {
            @Override
            public void onClick(Object sender, fpEditor editor) {
                DialogResult(this,false);
                gatewayDialog.Dismiss();
            }
        });
    }
    public void createActions(){
    }
    public void viewInitialized(){
        // A null body falls back to a fixed placeholder text instead of passing null to the
        // component.
        if (this.questionBody==null) {
            ((fpGatewayEditWeb)this.getDataViewById("main").EditorCollectionFindByName("Help").getComponentReference()).SetValue("Testo de la pregunta no disponible.");
            return;
        }

        ((fpGatewayEditWeb)this.getDataViewById("main").EditorCollectionFindByName("Help").getComponentReference()).SetValue(this.questionBody);
    }
    public void setOnDialogResult(OnDialogResult onDialogResult) {
        this.onDialogResult = onDialogResult;
    }
}
