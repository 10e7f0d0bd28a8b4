package com.selvorix.base.data;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.gateway.fpGatewayDialog;
import com.selvorix.base.gateway.fpGatewayEditMemo;
import com.selvorix.base.gateway.fpGatewayEditPanel;
import com.selvorix.base.gateway.fpGatewayEditPanelLinear;
import com.selvorix.base.gateway.fpGatewayEditSwitch;
import com.selvorix.base.gateway.fpGatewayEditTabComponent;
import com.selvorix.base.gateway.fpGatewayEditTabPage;
import com.selvorix.base.gateway.fpGatewayEditText;
import com.selvorix.base.gateway.fpGatewayEditWeb;
import com.selvorix.base.gateway.fpGatewayPage;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpCommonDomains;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.base.persistence.fpSubscriber;
import com.selvorix.base.persistence.fpSubscriberFieldMap;
import com.selvorix.base.persistence.fpSubscriberSource;
import java.util.ArrayList;

public abstract class fpGenericData {

    protected Context context;

    //property CardKind
    public pEnum.CardKind cardKind;
    public void setCardKind (pEnum.CardKind value) { cardKind = value; }
    //property CardKind

    //property CardPreCaption
    public String cardPreCaption;
    public void setCardPreCaption(String value) {
        cardPreCaption = value;
    }
    //property CardPreCaption

    //property CardScrolling
    public boolean cardScrolling;
    public void setCardScrolling(boolean value) { cardScrolling = value; }
    //property CardScrolling

    //property CardWidth
    public int cardWidth;
    public void setCardWidth(int value) {
        this.cardWidth=value;
    }
    //property CardWidth

    //property CardHeight
    public int cardHeight;
    public void setCardHeight(int value) {
        this.cardHeight=value;
    }
    //property CardHeight

    //property CardCaption
    public String cardCaption;
    public void setCardCaption(String value) { cardCaption = value; }
    //property CardCaption

    //property HelpCaption
    public String helpCaption;
    public void setHelpCaption(String value) { helpCaption = value; }
    //property HelpCaption

    //property HelpMessage
    public String helpMessage;
    public void setHelpMessage(String value) { helpMessage = value; }
    //property HelpMessage

    //property Caption
    protected String caption;
    public void setCaption(String value) {
        this.caption=value;
    }
    //property Caption

    //property DialogKind
    protected pEnum.fposDialogKind dialogKind = pEnum.fposDialogKind.None;
    public void setDialogKind (pEnum.fposDialogKind value) { dialogKind = value; }
    //property DialogKind

    //property DataSources
    protected ArrayList<fpGenericDataSource> dataSources = new ArrayList<fpGenericDataSource>();
    /**
     * Marks the sources as supplied from outside. setDataSourcesInternal replaces the list without
     * touching this flag.
     */
    public void setDataSources (ArrayList<fpGenericDataSource> value) { dataSourcesPassed=true; dataSources = value; }
    public void setDataSourcesInternal (ArrayList<fpGenericDataSource> value) { dataSources = value; }
    //property DataSources

    public boolean dataSourcesPassed = false;

    //property DataViews
    protected ArrayList<fpGenericDataView> dataViews = new ArrayList<fpGenericDataView>();
    public void setDataViews (ArrayList<fpGenericDataView> value) { dataViews = value; }
    //property DataViews

    //property DataActions
    protected ArrayList<fpGenericDataAction> dataActions = new ArrayList<fpGenericDataAction>();
    public void setDataActions (ArrayList<fpGenericDataAction> value) { dataActions = value; }
    //property DataActions

    //property DataToolBars
    protected ArrayList<fpGenericDataToolBar> dataToolBars = new ArrayList<fpGenericDataToolBar>();
    public void setDataToolBars (ArrayList<fpGenericDataToolBar> value) { dataToolBars = value; }
    //property DataToolBars

    //property DataFooters
    protected ArrayList<fpGenericDataView> dataFooters = new ArrayList<fpGenericDataView>();
    public void setDataFooters(ArrayList<fpGenericDataView> value) { dataFooters = value; }
    //property DataFooters


    //property ActionExecuteAlternative
    public fpGenericDataAction.IActionExecuteListener actionExecuteAlternative;
    public void setOnDataActionAlternative( fpGenericDataAction.IActionExecuteListener listener ) {
        actionExecuteAlternative = listener;
    }
    //property ActionExecuteAlternative

    //property UnboundExit
    public interface OnUnboundExitListener {
        Boolean listener (fpEditor editor);
    }

    public OnUnboundExitListener onUnboundExitListener;
    public void setOnUnboundExitListener( OnUnboundExitListener listener ) {
        onUnboundExitListener=listener;
    }
    //property UnboundExit


    //property DialogDismiss
    public interface OnDialogDismissListener {
        void dialogDismissed(DialogInterface dialog);
    }

    public OnDialogDismissListener onDialogDismissListener;
    public void setOnDialogDismissListener( OnDialogDismissListener listener ) {
        onDialogDismissListener=listener;
    }
    //property DialogDismiss

    //property WindowClose
    public interface OnWindowCloseListener {
        void listener(boolean windowClose);
    }

    public OnWindowCloseListener onWindowCloseListener;
    public void setOnWindowCloseListener( OnWindowCloseListener listener ) {
        onWindowCloseListener=listener;
    }
    //property WindowClose

    public Object ownerObject;
    public void setWindowParent(Object parent) {
        ownerObject=parent;
    }

    public Object cardParent;
    public void setCardParent(Object parent) {
        cardParent=parent;
    }

    public Object parent;
    public void setParent(Object parent) {
        this.parent=parent;
    }

    /**
     * The toolbar code must match a registered toolbar, because the lookup result is used without
     * a null check.
     */
    public void toolBarAddAction (String toolBarCode, fpAction action) {
        getDataToolBarById(toolBarCode).ActionAdd(action);
    }

    protected fpGatewayDialog gatewayDialog;
    /**
     * Builds and shows a Help-kind dialog whose footer is laid out from the footer view registered
     * under footerCode. The footer code must match a registered footer, since its editor count
     * sizes the footer grid. Always returns true once the dialog is shown.
     */
    public boolean runDialog(String footerCode) {
        gatewayDialog = new fpGatewayDialog(getContext());
        gatewayDialog.setDialogKind(pEnum.fposDialogKind.Help);
        gatewayDialog.setCaption(getCaption());
        gatewayDialog.CreateComponent();
        gatewayDialog.CreateView();

        fpGenericDataView footerData = getDataFooterById(footerCode);
        // The footer is sized as one row with one column per editor. For example, three footer
        // editors give dimensions (3, 1).
        gatewayDialog.SetFooterDimensions(footerData.EditorCollection.size(),1);

        // Components must be created and the view built before the layout is placed into the
        // dialog's context and web view. Show is called last so the footer is already populated.
        displayLayoutDialog(footerCode,gatewayDialog.getDialogContext(),gatewayDialog.getWebView());
        gatewayDialog.Show();
        return true;
    }

    /**
     * Same sequence as runDialog, but with the Question dialog kind. Always returns true.
     */
    public boolean runQuestion(String footerCode) {
        gatewayDialog = new fpGatewayDialog(getContext());
        gatewayDialog.setDialogKind(pEnum.fposDialogKind.Question);
        gatewayDialog.setCaption(getCaption());
        gatewayDialog.CreateComponent();
        gatewayDialog.CreateView();

        fpGenericDataView footerData = getDataFooterById(footerCode);
        gatewayDialog.SetFooterDimensions(footerData.EditorCollection.size(),1);

        displayLayoutDialog(footerCode,gatewayDialog.getDialogContext(),gatewayDialog.getWebView());
        gatewayDialog.Show();
        return true;
    }

    /**
     * Same sequence as runDialog with the WhatsNew kind. This is the only run method that forwards
     * the dialog's dismissal to onDialogDismissListener.
     */
    public boolean runDialogWhatsNew(String footerCode) {
        gatewayDialog = new fpGatewayDialog(getContext());
        gatewayDialog.setDialogKind(pEnum.fposDialogKind.WhatsNew);
        gatewayDialog.setCaption(getCaption());
        gatewayDialog.CreateComponent();
        gatewayDialog.CreateView();

        fpGenericDataView footerData = getDataFooterById(footerCode);
        gatewayDialog.SetFooterDimensions(footerData.EditorCollection.size(),1);

        displayLayoutDialog(footerCode,gatewayDialog.getDialogContext(),gatewayDialog.getWebView());
        // The listener field is read when the dialog is dismissed, not when it is built. A
        // listener set or cleared after this call still takes effect, and a null listener makes
        // dismissal a no-op.
        gatewayDialog.setOnDialogDismissListener( new fpGatewayDialog.OnDialogDismissListener() {
            @Override
            public void DialogDismiss(DialogInterface dialog) {
                if (onDialogDismissListener!=null)
                    onDialogDismissListener.dialogDismissed(dialog);
            }
        });
        gatewayDialog.Show();
        return true;
    }

    /**
     * Does nothing until gatewayPage has been assigned. The page index is passed through
     * unchecked.
     */
    public void showLayer(int page) {
        if (gatewayPage!=null)
            gatewayPage.setCurrentPage(page);
    }

    protected fpGatewayPage gatewayPage;
    protected fpGenericDataView actualView;

    /**
     * Editors must have an editor set, a context, a caption and editor values before
     * CreateVisualComponent. The memo is bound to the field's data source and its current cursor
     * only when both field and source exist. The created gateway is stored back on the editor as
     * its component reference.
     */
    public final void addMemoEditor (final fpEditor objEditor, android.content.Context context, int viewId) {
        fpGatewayEditMemo gatewayEditMemo;
        gatewayEditMemo = new fpGatewayEditMemo();
        gatewayEditMemo.setEditor(objEditor);
        gatewayEditMemo.setContext(context);
        gatewayEditMemo.setCaption(objEditor.getEditorLabel());
        gatewayEditMemo.SetValuesFromEditor();
        if (objEditor.getEditorField()!=null && objEditor.getEditorField().getDataSource()!=null) {
            fpGenericDataSource ds = (fpGenericDataSource) objEditor.getEditorField().getDataSource ();
            gatewayEditMemo.setDataSource( ds );
            gatewayEditMemo.setDataCursor(ds.getCursor());
        }
        gatewayEditMemo.setId(viewId);
        gatewayEditMemo.CreateVisualComponent();
        objEditor.setComponentReference(gatewayEditMemo);
    }

    /**
     * Same creation order as the memo editor, but the web editor renders into the supplied WebView
     * and never binds a data source.
     */
    public final void addWebEditor (final fpEditor objEditor, android.content.Context context, android.webkit.WebView webView, int viewId) {
        fpGatewayEditWeb gatewayEditWeb;
        gatewayEditWeb = new fpGatewayEditWeb();
        gatewayEditWeb.setEditor(objEditor);
        gatewayEditWeb.setContext(context);
        gatewayEditWeb.setCaption(objEditor.getEditorLabel());
        gatewayEditWeb.setWebView(webView);
        gatewayEditWeb.SetValuesFromEditor();
        gatewayEditWeb.setId(viewId);
        gatewayEditWeb.CreateVisualComponent();
        objEditor.setComponentReference(gatewayEditWeb);
    }

    /**
     * viewId is not applied to tab components or panels, so they get no view id here.
     */
    public final void addTabComponentEditor (final fpEditor objEditor, android.content.Context context, int viewId) {
        fpGatewayEditTabComponent gatewayEditTabComponent;
        gatewayEditTabComponent = new fpGatewayEditTabComponent();
        gatewayEditTabComponent.setEditor(objEditor);
        gatewayEditTabComponent.setContext(context);
        gatewayEditTabComponent.setCaption(objEditor.getEditorLabel());
        gatewayEditTabComponent.SetValuesFromEditor();
        gatewayEditTabComponent.CreateVisualComponent();
        objEditor.setComponentReference(gatewayEditTabComponent);
    }

    /**
     * The container editor must already hold a fpGatewayEditTabComponent as its component
     * reference. The cast fails for any other gateway type, so tab components have to be added
     * before their pages. No visual component is created for the page itself.
     */
    public final void addTabPageEditor (final fpEditor objEditor, final fpEditor objContainer, int viewId) {
        fpGatewayEditTabPage gatewayEditTabPage;
        gatewayEditTabPage = new fpGatewayEditTabPage();
        gatewayEditTabPage.codigo = objEditor.getEditorName();
        gatewayEditTabPage.tabComponent = (fpGatewayEditTabComponent) objContainer.getComponentReference();
        objEditor.setComponentReference(gatewayEditTabPage);
    }

    public final void addPanelEditor (final fpEditor objEditor, android.content.Context context, int viewId) {
        fpGatewayEditPanel gatewayEditPanel;
        gatewayEditPanel = new fpGatewayEditPanel();
        gatewayEditPanel.setEditor(objEditor);
        gatewayEditPanel.setContext(context);
        gatewayEditPanel.setCaption(objEditor.getEditorLabel());
        gatewayEditPanel.SetValuesFromEditor();
        gatewayEditPanel.CreateVisualComponent();
        objEditor.setComponentReference(gatewayEditPanel);
    }

    public final void addPanelLinearEditor (final fpEditor objEditor, android.content.Context context, int viewId) {
        fpGatewayEditPanelLinear gatewayEditPanelL;
        gatewayEditPanelL = new fpGatewayEditPanelLinear();
        gatewayEditPanelL.setEditor(objEditor);
        gatewayEditPanelL.setContext(context);
        gatewayEditPanelL.setCaption(objEditor.getEditorLabel());
        gatewayEditPanelL.SetValuesFromEditor();
        gatewayEditPanelL.CreateVisualComponent();
        objEditor.setComponentReference(gatewayEditPanelL);
    }

    /**
     * Switch editors take required and read-only from the bound field. Without a field, both are
     * false and the data source is cleared.
     */
    public final void addSwitchEditor (final fpEditor objEditor, android.content.Context context, int viewId) {
        fpGatewayEditSwitch componentEdit;
        componentEdit = new fpGatewayEditSwitch();
        componentEdit.setEditor(objEditor);
        componentEdit.setContext(context);
        componentEdit.setCaption(objEditor.getEditorLabel());
        componentEdit.setIsTranslationEnabled(objEditor.getSwitchMustBeTranslated());

        if (objEditor.getEditorField()!=null) {
            componentEdit.setRequired(objEditor.getEditorField().getFieldRequired());
            componentEdit.setOnlyRead(objEditor.getEditorField().getFieldReadOnly());
            componentEdit.setEditor(objEditor);
        } else {
            componentEdit.setRequired(false);
            componentEdit.setOnlyRead(false);
            componentEdit.setDataSource(null);
        }
        // The yes/no keys and texts come from the lookup of the editor's domain, so that domain
        // must exist and have a lookup. Each of the four lines repeats the same domain search.
        componentEdit.setValueYes(fpCommonDomains.GetDataDomainFindById(objEditor.getEditorDomain()).getDomain_Lookup().GetStatusKey (pEnum.gsDataDomainLookUpValueStatEnum.True));
        componentEdit.setValueNo(fpCommonDomains.GetDataDomainFindById(objEditor.getEditorDomain()).getDomain_Lookup().GetStatusKey (pEnum.gsDataDomainLookUpValueStatEnum.False));
        componentEdit.setTextYes(fpCommonDomains.GetDataDomainFindById(objEditor.getEditorDomain()).getDomain_Lookup().GetStatusValue (pEnum.gsDataDomainLookUpValueStatEnum.True));
        componentEdit.setTextNo(fpCommonDomains.GetDataDomainFindById(objEditor.getEditorDomain()).getDomain_Lookup().GetStatusValue (pEnum.gsDataDomainLookUpValueStatEnum.False));
        // Values are read from the editor only after the yes/no keys are set, so the stored value
        // can be matched against them.
        componentEdit.SetValuesFromEditor();
        // The source and cursor bind after the values are read and before the visual component is
        // created, as in the memo editor.
        if (objEditor.getEditorField()!=null && objEditor.getEditorField().getDataSource()!=null) {
            fpGenericDataSource ds = (fpGenericDataSource) objEditor.getEditorField().getDataSource ();
            componentEdit.setDataSource( ds );
            componentEdit.setDataCursor(ds.getCursor());
        }
        componentEdit.setId(viewId);
        componentEdit.CreateVisualComponent();
        objEditor.setComponentReference(componentEdit);
    }

    // Focuses the first text editor of the current view that is not a key editor.
    public void setInitialFocusedFieldForInserting() {
        if (actualView==null) return;
        for (fpEditor objEditor : actualView.EditorCollection) {
            if (objEditor.getEditorKind() == pEnum.EditorKindEnum.Edit) {
                if (isKeyEditor(objEditor)) continue;
                if (objEditor.getComponentReference()==null) continue;
                fpGatewayEditText vEdItem = (fpGatewayEditText) objEditor.getComponentReference();
                if (vEdItem.getComponent()==null) continue;
                View v = (View) vEdItem.getComponent();
                v.requestFocus (); break;
            }
        }
    }

    /**
     * Registers the source on the subscriber by name and link. The data source lookup is called,
     * but its result is not used. The returned fpSubscriberSource is a new, empty instance, not
     * the one added to fsub.
     */
    public fpSubscriberSource subscriberAddSource (fpSubscriber fsub, String dataSourceID, String sourceName, Object refLink) {
        getDataSourceById(dataSourceID);
        fpSubscriberSource ds = new fpSubscriberSource();
        fsub.AddSource(sourceName,refLink);
        return ds;
    }

    /**
     * The field map is added to the given source and returned, linking a reference field to a
     * destination editor name.
     */
    public fpSubscriberFieldMap subscriberAddFieldMap (fpSubscriberSource ds, String refField, String destinyEditor) {
        return ds.AddFieldMap(refField,destinyEditor);
    }
}
