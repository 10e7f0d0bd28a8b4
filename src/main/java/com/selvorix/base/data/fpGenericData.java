package com.selvorix.base.data;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Menu;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pLogger;
import com.selvorix.base.components.devices.DeviceTime;
import com.selvorix.base.data.database.fpGenericCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.gateway.fpGatewayCard;
import com.selvorix.base.gateway.fpGatewayCardUnbound;
import com.selvorix.base.gateway.fpGatewayDialog;
import com.selvorix.base.gateway.fpGatewayEditButtonSimple;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.gateway.fpGatewayPage;
import com.selvorix.base.gateway.fpGatewayToolBar;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpCommonDomains;
import com.selvorix.base.persistence.fpDataDomain;
import com.selvorix.base.persistence.fpDataDomainWrapper;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.base.persistence.fpField;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public abstract class fpGenericData {

    /**
     * Listener llamado cuando se cierra una ventana de diálogo.
     *
     * Se pasa el objeto DialogInterface de la ventana que se ha cerrado.
     */
    public interface OnDialogDismissListener {
        void dialogDismissed(DialogInterface reason);
    }

    /**
     * Listener llamado cuando se cierra la ventana de la tarjeta
     * de datos (CardView).
     *
     * A True significa que se han guardado los datos en la base de datos.
     */
    public interface OnWindowCloseListener {
        void listener(boolean reason);
    }

    /**
     * Listener used in unbound views when the user exits; receives the
     * editor that raised the event.
     */
    public interface OnUnboundExitListener {
        Boolean listener(fpEditor reason);
    }

    protected fpGatewayCard gatewayCard;
    protected fpGatewayCardUnbound gatewayCardUnbound;
    protected fpGatewayDialog gatewayDialog;
    protected fpGatewayPage gatewayPage;
    protected pEnum.gsGenericDataKindEnum gsGenericDataKind;
    protected String currentId;
    protected String dataTable;
    protected ArrayList<fpGenericDataSource.MultiLayout> manualLayout = new ArrayList<fpGenericDataSource.MultiLayout>();
    protected ArrayList<fpGenericDataSource> dataSources = new ArrayList<fpGenericDataSource>();
    protected ArrayList<fpGenericDataView> dataViews = new ArrayList<fpGenericDataView>();
    protected ArrayList<fpGenericDataAction> dataActions = new ArrayList<fpGenericDataAction>();
    protected ArrayList<fpGenericDataToolBar> dataToolBars = new ArrayList<fpGenericDataToolBar>();
    protected ArrayList<fpGenericDataView> dataFooters = new ArrayList<fpGenericDataView>();
    protected pEnum.fposDialogKind dialogKind = pEnum.fposDialogKind.None;
    protected Menu activityMenu = null;
    protected Menu drawerMenu = null;
    protected AppCompatActivity activityForm = null;

    protected String caption;
    public String helpCaption;
    public String helpMessage;

    protected Context context;
    public Object ownerObject;
    public Object parent;
    public Object cardParent;
    public ContentValues actionedRow;

    protected pEnum.PageLayout pageLayout = pEnum.PageLayout.Single;
    protected String operationID = "main";

    protected RelativeLayout viewRoot;

    protected boolean mAsyncDisplay = false;

    public boolean isOnAssistant = false;
    public boolean dataSourcesPassed = false;

    public boolean UNBOUND_CAN_CANCEL = true;
    public boolean UNBOUND_CAN_NEUTRAL  = false;
    public String UNBOUND_OK_BUTTON_CAPTION = null;
    public String UNBOUND_CANCEL_BUTTON_CAPTION = null;
    public String UNBOUND_NEUTRAL_BUTTON_CAPTION = null;

    protected Boolean fullScreen = true;

    public Boolean canDeleteRecord = true;
    public Boolean canEditRecord = true;
    protected Boolean isKiosk;

    /**
     * This assignment also sets isKiosk to false.
     */
    public Boolean isMiniHeader = isKiosk =false;

    public LinearLayout layoutActionsPDA;

    protected int idLastLine = -1;
    protected int idLastRow = -1;
    /**
     * idLastLine and idLastRow start at -1; idActual starts at 59999.
     */
    protected  int idActual = 59999;

    public String cardCaption;
    public int cardWidth;
    public int cardHeight;
    protected fpGenericDataView actualView  = null;
    protected  ArrayList<String> keyFields = new ArrayList<String>();
    public boolean cardScrolling = true;
    public pEnum.CardKind cardKind = pEnum.CardKind.None;
    public String cardPreCaption = null;

    public OnUnboundExitListener onUnboundExitListener;
    public OnWindowCloseListener onWindowCloseListener;

    public List<fpGenericDataSource> dataSubscribers;


    public fpAction.IActionListener actionListener = new fpAction.IActionListener() {
        @Override
        public void doAction(fpAction sender, String code, String dataSourceId) {
            gsGenericData_ActionClicked(sender, code, dataSourceId);
        }

        @Override
        public void enabledChanged(fpAction sender) {

        }
    };

    public fpGenericDataAction.IActionExecuteListener actionExecuteAlternative = null;

    public fpGenericDataAction.IActionExecuteListener actionExecuteStandard = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction dataAction) {
            boolean toReturn = true;

            // Si tenemos un alternative y este no maneja el evento, lo manejamos nosotros
            if (actionExecuteAlternative != null ? !actionExecuteAlternative.executeAction(dataAction) : true) {
                // Every branch looks up the data source named by the action, so the action's data
                // source id must match a registered source.
                switch (dataAction.getToolBarAction()) {
                    case First:
                        getDataSourceById(dataAction.getDataSourceId()).actionFirst();break;
                    case Prior:
                        getDataSourceById(dataAction.getDataSourceId()).actionPrior();break;
                    case Next:
                        getDataSourceById(dataAction.getDataSourceId()).actionNext();break;
                    case Last:
                        getDataSourceById(dataAction.getDataSourceId()).actionLast();break;
                    case Insert:
                        getDataSourceById(dataAction.getDataSourceId()).actionInsert();break;
                    case Delete:
                        getDataSourceById(dataAction.getDataSourceId()).actionDelete(keyFields,context,null);break;
                    case Edit:
                        getDataSourceById(dataAction.getDataSourceId()).actionEdit();break;
                    case Ok:
                        for (fpGenericDataView dataView : getDataViews())
                            for (fpEditor editor : dataView.EditorCollection) {
                                if (editor.getEditorKind() == pEnum.EditorKindEnum.Grid) {
                                    getDataSourceById(dataAction.getDataSourceId());
                                    editor.getDataSource();
                                }
                            }
                        // The grid editor pass runs before actionOK and does not change the
                        // commit.
                        getDataSourceById(dataAction.getDataSourceId()).actionOK();break;
                    case Cancel:
                        getDataSourceById(dataAction.getDataSourceId()).actionCancel();break;
                    case ChangeView:
                        // ChangeView does not touch a data source; it calls run with the action's
                        // data source id.
                        run(dataAction.getDataSourceId());break;
                }
            }
            return toReturn;
        }
    };

    protected boolean DONOTRESIZE = false;

    public OnDialogDismissListener onDialogDismissListener = null;

    public fpGatewayToolBar.OnToolBarActionListener toolBarListener = new fpGatewayToolBar.OnToolBarActionListener() {
        @Override
        public void onDoButtonClick(Object buttonData, String filter) {
            // Al heredar, por defecto no hacemos nada.
        }
    };

    /**
     * The order matters: the parent is set first, then the collections are replaced with fresh
     * empty lists through their setters.
     */
    public fpGenericData(Object parent) {
        setParent(parent);
        dataSubscribers = new ArrayList<>();
        getCardKind();
        setDataSourcesInternal(new ArrayList<>());
        setDataViews(new ArrayList<>());
        setDataActions(new ArrayList<>());
        setDataToolBars(new ArrayList<>());
        setDataFooters(new ArrayList<>());
    }

    /**
     * The delete runs only after a positive confirmation. Once it completes, the Edit action of
     * the main operation's layer-0 toolbar is re-run with the key fields as its context data.
     */
    public final void handleDeleteConfirmed(String value, boolean despuesTablas, boolean isOk) {
        if (isOk)
            getDataSourceById(operationID).actionDelete(keyFields, context, despuesTablas, new fpGenericCommon.IYESNOCANCELListener() {
                @Override
                public void onSelect(String value, Object anyObject) {
                    fpAction editAction = findEditAction(operationID, 0);

                    if (editAction != null) {
                        editAction.setContextData(keyFields);
                        editAction.doAction();
                    }
                }
            });
    }

    /**
     * This saves the edited row and closes the card, but only when the modify call reports
     * success. On failure the card stays open and nothing is logged or refreshed.
     */
    public final void handleEditComplete(ContentValues cv, String where, String[] whereValues, String toolbar, boolean isOk) {
        if (!isOk)
            return;

        if (getDataSourceById(operationID).modify(dataTable, cv, where, whereValues)) {
            trackEdit(operationID, cv);

            pLogger.AddSimpleEntry(pLogger.EntryKind.Programming,"Edit record: "+getCardCaption(),pLogger.ConvertKeys(where,whereValues) + " Modified fields:"+pLogger.ConvertContentValues(cv));

            // beforeClose and cleanUpResources run before the footer buttons are disposed and the
            // card is dismissed. The data source refresh follows the dismiss.
            beforeClose();

            cleanUpResources();

            // Only a bound card owns footer buttons. In unbound or page modes this step is
            // skipped, but the refresh and listener still run.
            if ((gatewayCard != null)) {
                // Only Button editors hold a gateway component that needs explicit disposal; other
                // editor kinds are left alone.
                for (fpEditor editor : getDataFooterById(toolbar).EditorCollection) {
                    switch (editor.getEditorKind()) {
                        case Button:
                            ((fpGatewayEditButtonSimple) editor.getComponentReference()).Dispose();
                            break;
                    }
                }

                gatewayCard.Dismiss();
            }

            getDataSourceById(operationID).refreshCursor();

            // The listener receives true because the record was written. It is called before the
            // card is destroyed, so it can still read the card.
            if (onWindowCloseListener != null)
                onWindowCloseListener.listener(true);

            // Destroy comes after Dismiss and the listener, and the field is cleared so later
            // calls see no card.
            if (gatewayCard != null) {
                gatewayCard.Destroy();
                gatewayCard = null;
            }
        }
    }

    /**
     * This mirrors handleEditComplete but inserts into dataTable, with the same close order and
     * the same success-only behaviour.
     */
    public final void handleInsertComplete(ContentValues cv, String toolbar, boolean isOk) {
        if (!isOk)
            return;

        if (getDataSourceById(operationID).insert(dataTable, cv)) {
            trackInsert(operationID, cv);

            pLogger.AddSimpleEntry(pLogger.EntryKind.Programming,"New record: "+getCardCaption(),pLogger.ConvertContentValues(cv));

            beforeClose();
            cleanUpResources();

            if ((gatewayCard != null)) {
                for (fpEditor editor : getDataFooterById(toolbar).EditorCollection) {
                    switch (editor.getEditorKind()) {
                        case Button:
                            ((fpGatewayEditButtonSimple) editor.getComponentReference()).Dispose();
                            break;
                    }
                }
                gatewayCard.Dismiss();
            }

            getDataSourceById(operationID).refreshCursor();

            if (onWindowCloseListener != null)
                onWindowCloseListener.listener(true);

            if (gatewayCard != null) {
                gatewayCard.Destroy();
                gatewayCard = null;
            }
        }
    }

    /**
     * This returns the "Edit" action from the first toolbar that matches both the view id and the
     * layer. It returns null when no toolbar matches, and can return null when the matching
     * toolbar has no action of that name.
     */
    public final fpAction findEditAction(String operationID, int layer) {
        for (fpGenericDataToolBar toolbar : getDataToolBars()) {
            if (pBasics.isEquals(operationID,toolbar.getViewId()) && toolbar.getLayer() == layer)
                return toolbar.ActionCollectionFindByName("Edit");
        }

        return null;
    }

    public Date dataDate;
    // Evita dobles pulsaciones: solo permite un clic cada 1500 ms
    public final boolean isClickAllowed() {
        if (this.dataDate == null) {
            this.dataDate = new Date();
            return true;
        }
        if (DeviceTime.currentMillis() - this.dataDate.getTime() > 1500) {
            this.dataDate = new Date();
            return true;
        }
        return false;
    }

    public final void invalidatePage() {
        fpGatewayPage page = gatewayPage;
        if (page != null) {
            page.InvalidateFlow();
        }
    }

    /**
     * This returns true as soon as any key field equals the editor's field name. Editors without a
     * field never match, and an empty key list gives false.
     */
    public final boolean isKeyEditor(fpEditor editor) {
        Iterator iterator = keyFields.iterator();
        boolean equals;
        do {
            if (!iterator.hasNext()) {
                return false;
            }
            String keyField = (String )iterator.next();
            equals = false;
            if (editor.getEditorField() != null) {
                equals = pBasics.isEquals(keyField, editor.getEditorField().getFieldName());
            }
        } while (!equals);
        return true;
    }

    /**
     * The next code is the largest numeric code in the cursor plus one. Non-digit characters are
     * stripped first, so "A12B3" counts as 123. With a null or empty cursor, or no usable values,
     * the result is 1.
     */
    public static double getNextCode(pCursor cursor, String fieldName)
    {
        double increment = 1.0D;
        if (cursor == null)
            return increment;
        double maxCode = 0.0D;
        // This moves the shared cursor, so its position is left after the last row when the method
        // returns.
        cursor.getCursor().moveToFirst();
        while(!cursor.getCursor().isAfterLast())
        {
            int columnIndex = cursor.getCursor().getColumnIndex(fieldName);
            String value = cursor.getCursor().getString(columnIndex);
            if(pBasics.isNotNullAndEmpty(value))
            {
                // Solo se tienen en cuenta los dígitos del código
                String digits = value.replaceAll("\\D+", "");
                if(pBasics.isNotNullAndEmpty(digits))
                {
                    // Very long digit strings lose precision as a double, so codes beyond about 15
                    // digits may not increment exactly.
                    double code = Double.valueOf(digits).doubleValue();
                    if(code > maxCode)
                        maxCode = code;
                }
            }
            cursor.getCursor().moveToNext();
        }
        return increment + maxCode;
    }

    /**
     * This does nothing if the source is not already registered. The no-create check prevents
     * getDataSourceById from creating a new source here.
     */
    public void activateDataConnection(String dataSourceId) {
        if (getDataSourceByIdNoCreate(dataSourceId) != null) {
            fpGenericDataSource dataSource = getDataSourceById(dataSourceId);
            for (fpField field : dataSource.fieldCollection) {
                // Each field with a domain name is checked against the common domains. Autoinc
                // domains get their domain object created once; a field that already has one keeps
                // it.
                if (field.getFieldDomain() != null && !"".equals(field.getFieldDomain())) {
                    fpDataDomain domain = fpCommonDomains.GetDataDomainFindById(field.getFieldDomain());
                    if (domain != null) {
                        if (domain.getDomain_InfoKind() == pEnum.DataDomainInfoKind.Autoinc
                                && field.getFieldDomainObject() == null) {
                            field.setFieldDomainObject(fpDataDomainWrapper.InstanciaDomain(field.getFieldDomain()));
                        }
                        continue;
                    }
                    // An unknown domain shows a non-modal error and the loop continues, so the
                    // connection is still activated afterwards.
                    fpGatewayMessage message = new fpGatewayMessage(context);
                    message.setKind(pEnum.MessageKind.Error);
                    fpGenericCommon common = fpGenericCommon.INSTANCE;
                    message.setMessage(common.getLanguageString("eldominio") + " " + field.getFieldDomain() + " "
                            + common.getLanguageString("noexisteContacteconsudistribuidor"));
                    message.setExtendedInfo("Clase: " + getClass().getName() + "\n\nField: " + field.getFieldName());
                    message.RunNoModal();
                }
            }
            // The connection is opened only once, and only for sources that have a query. The
            // cursor is fetched straight away in both branches.
            if (pBasics.isNotNullAndEmpty(dataSource.getQuery()) && !dataSource.getIsConnectionActivated()) {
                if (gsGenericDataKind == pEnum.gsGenericDataKindEnum.OneRecord) {
                    dataSource.activateDataConnection();
                    dataSource.getCursor();
                    return;
                }
                dataSource.activateDataConnection();
                dataSource.getCursor();
            }
        }
    }

    /**
     * Custom actions are routed through actionListener to gsGenericData_ActionClicked, and Insert
     * actions are marked floating. The name is used to find the action, so it must be unique
     * within the action set.
     */
    public fpAction addAction(String dataActionId, int index, String name, String caption, pEnum.ToolBarAction toolBarAction, String dataSourceId) {
        getDataActionById(dataActionId).actionAdd(index, name, caption, toolBarAction, dataSourceId);
        if (toolBarAction == pEnum.ToolBarAction.Custom) {
            getDataActionById(dataActionId).actionCollectionFindByName(name).addActionListener(actionListener);
        }
        if (toolBarAction == pEnum.ToolBarAction.Insert) {
            getDataActionById(dataActionId).actionCollectionFindByName(name).setIsFloating(true);
        }
        return getDataActionById(dataActionId).actionCollectionFindByName(name);
    }

    public fpEditor addEditor(String viewId, pEnum.EditorKindEnum editorKind, String name, fpEditor parentEditor, int column, int row, int width,
            String caption, fpField field, String domain, int layer) {
        // The editor's insert-mode flag is taken from isInsert at the moment the editor is added.
        return getDataViewById(viewId)
                .EditorAdd(editorKind, name, parentEditor, column, row, width, 66, caption, field, domain, layer, Boolean.valueOf(isInsert()));
    }

    public fpField addField(String dataSourceId, String fieldName, String label, Boolean isKey, Boolean isRequired) {
        return getDataSourceById(dataSourceId).fieldAdd(fieldName, label, isKey, isRequired);
    }

    public void addFooter(String footerId, pEnum.EditorKindEnum editorKind, String name, fpEditor parentEditor, int column, int row, int width,
            String caption, fpField field, String domain) {
        // Footers are always added on layer 0.
        getDataFooterById(footerId).EditorAdd(editorKind, name, parentEditor, column, row, width, caption, field, domain, 0, Boolean.valueOf(isInsert()));
    }

}
