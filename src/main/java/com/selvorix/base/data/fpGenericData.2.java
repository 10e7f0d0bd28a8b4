package com.selvorix.base.data;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pLogger;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.gateway.fpGatewayCardUnbound;
import com.selvorix.base.gateway.fpGatewayPage;
import com.selvorix.base.persistence.fpDataDomain;
import com.selvorix.base.persistence.fpDataDomainWrapper;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.base.persistence.fpField;
import com.selvorix.base.persistence.fpSubscriber;
import com.selvorix.components.messages.MessageBox;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

public abstract class fpGenericData {

    protected RelativeLayout viewRoot;

    protected fpGatewayPage gatewayPage;
    protected fpGatewayCardUnbound gatewayCardUnbound;
    protected ArrayList<fpGenericDataSource.MultiLayout> manualLayout = new ArrayList<>();

    public boolean dataSourcesPassed = false;
    protected Context context;
    protected String operationID = "main";

    protected pEnum.gsGenericDataKindEnum gsGenericDataKind;

    public boolean isOnAssistant = false;

    protected fpGenericDataView actualView;

    public interface IAsyncLoad {
        void completed();
    }

    public void addQuery (String forcedID, String query, String dbConnection) {

        fpGenericDataSource dataSource = getDataSourceById(forcedID);
        dataSource.setQuery(query);
        dataSource.setConnectionId(dbConnection);
        // A data source given an explicit query is marked as not subscribed.
        dataSource.setIsSubscribed(false);

    }

    public void addLayer(Boolean toolBarOnTheLeft, int actualDimensionsPercentage) {
        fpGenericDataSource.MultiLayout itm = new fpGenericDataSource.MultiLayout();
        itm.hasToolbar = toolBarOnTheLeft;
        itm.layout_params = actualDimensionsPercentage;
        manualLayout.add(itm);
    }

    public fpSubscriber addSubscriber(String sourceID, String fieldName, Object value) {
        getDataSourceById(sourceID);
        fpSubscriber subscriber = new fpSubscriber();
        return subscriber;
    }

    public void asyncLoad (IAsyncLoad asyncCall) {
        // The callback is called at once on the calling thread.
        if (asyncCall!=null) asyncCall.completed();
    }

    public LinearLayout createPage(LinearLayout layout, int label) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout view;

        // The layout resource depends on the image kind, and the page is inflated into the given
        // layout as its root.
        switch (psCommon.currentPragma.getImageKind()) {
            case newImage:
                view = (LinearLayout) inflater.inflate(ResourceHelper.getResourceId(psCommon.INSTANCE,
                        psCommon.INSTANCE.getContext().getResources(), "assistpage_fpos", "layout"), layout);
                break;
            default:
                view = (LinearLayout) inflater.inflate(ResourceHelper.getResourceId(psCommon.INSTANCE,
                        psCommon.INSTANCE.getContext().getResources(), "assistpage", "layout"), layout);
                break;
        }

        return view;
    }

    public void cleanUpResources() {
        // Nothing is cleaned up when no view is set.
        if (actualView!=null) {
            for (fpEditor editor : actualView.EditorCollection) {
                try {
                    disposeEditorComponent(editor);
                } catch (Exception e) {
                    if (psCommon.INSTANCE.isExtendedLog()) {
                        Log.e("cleanUpResources ERROR", e.getMessage());
                    }
                }
            }
            //searches for all the tool bars to clean them up
            for (fpGenericDataToolBar toolbar : getDataToolBars()) {
                //if you are using multiple dataviews, only clean-up the necessary one
                if (toolbar.getViewId().equals(actualView.getId())) {
                    try {
                        toolbar.getComponent().Dispose();
                        toolbar.setComponent(null);
                    } catch (Exception e) {

                    }
                }
            }
            // The order below is editors, toolbars, manual components, views, then the gateway
            // page, which is dismissed before it is disposed and then dropped.
            manuallyDestroyComponents();
            if (viewRoot != null) {
                viewRoot.removeAllViews();
                viewRoot.removeAllViewsInLayout();
            }
            if (this.gatewayPage != null) {
                this.gatewayPage.Dismiss();
                this.gatewayPage.Dispose();
                this.gatewayPage = null;
            }
            if (this.gatewayCardUnbound != null) {
                this.gatewayCardUnbound.clearViews();
            }
        }
    }

    public void close() {
        cleanUpResources();

        // When the data sources were passed in, they are left open here; otherwise each source,
        // and every lookup source reached through its fields' lookup domains, is closed and
        // destroyed.
        if (!dataSourcesPassed) {
            for (fpGenericDataSource dataSource : getDataSources()) {
                for (fpField field : dataSource.fieldCollection) {
                    if (field.getFieldDomainObject() != null) {
                        if (((fpDataDomain)field.getFieldDomainObject()).getDomain_Kind() == pEnum.DataDomainKind.LookupData) {
                            if (((fpDataDomain) field.getFieldDomainObject()).getDomain_Lookup() != null) {
                                if (((fpDataDomain) field.getFieldDomainObject()).getDomain_Lookup().getLookBBDD() != null) {
                                    ((fpGenericDataSource) ((fpDataDomain) field.getFieldDomainObject()).getDomain_Lookup().getLookBBDD()).closeDataConnection();
                                    ((fpGenericDataSource) ((fpDataDomain) field.getFieldDomainObject()).getDomain_Lookup().getLookBBDD()).destroy();
                                }
                            }
                        }
                    }
                }
                dataSource.closeDataConnection();
                dataSource.destroy();
            }
        }
    }

    /**
     * Fills the new row of the given data source with initial values and mirrors each one into the
     * matching editors of the current view, matched by field name.
     */
    public void createInitialRegValues(String goGroupID) {
        for (fpField field : getDataSourceById(goGroupID).fieldCollection) {
            Object valueRegister = null;
            if (pBasics.isNotNullAndEmpty(field.getFieldDomainNext())) {
                // An external listener, when present, gets the first chance to supply the next
                // value; only a null result falls through to the domain lookup.
                if (field.isNextValueExternalListener())
                    valueRegister = field.fieldNextValueExternalLaunch();
                if (valueRegister==null) {
                    fpDataDomain domain = fpDataDomainWrapper.InstanciaDomain(field.getFieldDomainNext());
                    Object codes = domain.GetAllValues();
                    // "1" is the code used when the domain returns no cursor or an empty one, so a
                    // first record always gets code 1.
                    String Code = "1";
                    if (codes != null) {
                        pCursor cCodes = (pCursor) codes;
                        cCodes.moveToFirst();
                        if (cCodes.getCursor().getCount() > 0) {
                            // If computing the next code fails for any reason, the code falls back
                            // to "1", the same value used for an empty domain.
                            try {
                                double num = getNextCode(cCodes, domain.getDomain_Lookup().getLookupSourceDisplay());
                                // The "#" pattern prints the next code with no decimals, using the
                                // POS decimal symbols, so a computed 42.0 becomes "42".
                                DecimalFormat df = new DecimalFormat("#", psCommon.INSTANCE.getPosDecimalFormatSymbols());
                                Code = df.format(num);
                            } catch (Exception e) {
                                Code = "1";
                            }
                        }
                        cCodes.Destroy();
                    }
                    valueRegister = Code;
                    domain.Destroy();
                }
            } else if (field.getFieldDefaultValue()!=null) {
                valueRegister = field.getFieldDefaultValue();
            }

            if (valueRegister!=null) {
                field.setValue(valueRegister);
                for (fpEditor fpEditor:this.actualView.EditorCollection) {
                    if (fpEditor.getEditorField()!=null) {
                        if (pBasics.isEquals(field.getFieldName(),fpEditor.getEditorField().getFieldName())) {
                            // Byte arrays are passed to the editor as they are; every other value
                            // is handed over as its string form.
                            if (valueRegister instanceof byte[]) fpEditor.SetCurrentValue(valueRegister);
                            else fpEditor.SetCurrentValue(String.valueOf(valueRegister));
                        }
                    }
                }
            }
        }

        //now process subscribed values
        for (Map.Entry<String, Object> itm: getDataSourceById(goGroupID).bindingSource_OnNewRowSubscribedValues().valueSet()) {
            for (fpEditor fpEditor:this.actualView.EditorCollection) {
                if (fpEditor.getEditorField()!=null) {
                    if (pBasics.isEquals(itm.getKey(), fpEditor.getEditorField().getFieldName())) {
                        fpEditor.SetCurrentValue(itm.getValue());
                    }
                }
            }
        }
    }

    public Boolean canClose() {
        Boolean result = Boolean.TRUE;
        switch (gsGenericDataKind) {
            case OneRecord:
                if (isOnAssistant) {
                    ArrayList<fpGenericDataSource> dataSources = getDataSources();
                    for (fpGenericDataSource dataSource:dataSources) {
                        // The whole table behind the query is emptied and then refilled from the
                        // current snapshot, so a one-record form always holds exactly one row
                        // afterwards.
                        dataSource.delete(fpGenericDataSource.getTableName(dataSource.getQuery()), "", new String[]{});
                        dataSource.insert(fpGenericDataSource.getTableName(dataSource.getQuery()), getValuesSnapshot(operationID));
                        pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Insert record " + getCardCaption(), " Modified fields:" + pLogger.ConvertContentValues(getValuesSnapshot(operationID)));
                    }
                } else {
                    // Outside an assistant the user is asked first; the save runs later in the
                    // dialog callback, after this method has already returned.
                    new MessageBox(fpGenericCommon.INSTANCE.getMasterLanguageString("Guardar"), fpGenericCommon.INSTANCE.getMasterLanguageString("_Desea_guardar_los_cambios_"), context, MessageBox.MessageBoxKind.Question, new MessageBox.OnDialogResult() {
                        @Override
                        public void onResult(Object sender, MessageBox.DialogResult result) {
                            if (result== MessageBox.DialogResult.Ok) {
                                ArrayList<fpGenericDataSource> dataSources = getDataSources();
                                for (fpGenericDataSource dataSource:dataSources) {
                                    dataSource.delete(fpGenericDataSource.getTableName(dataSource.getQuery()), "", new String[]{});
                                    dataSource.insert(fpGenericDataSource.getTableName(dataSource.getQuery()), getValuesSnapshot(operationID));
                                    pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Edit record " + getCardCaption(), " Modified fields:" + pLogger.ConvertContentValues(getValuesSnapshot(operationID)));
                                }
                            }
                        }
                    }).RunNoModal();
                }
                break;
            default:
                break;
        }
        // The result is always TRUE, whatever the data kind and whatever the user later answers.
        return result;
    }

    public void createDefaultToolBar (String toolBarId, String goGroupID, String actionGroup) {
        // Fixed default geometry: a 3-row, 1-column strip at top 100, left 900, 80 wide and 300
        // high.
        getDataToolBarById(toolBarId).setTop(100);
        getDataToolBarById(toolBarId).setLeft(900);
        getDataToolBarById(toolBarId).setWidth(80);
        getDataToolBarById(toolBarId).setHeight(300);
        getDataToolBarById(toolBarId).setRows(3);
        getDataToolBarById(toolBarId).setCols(1);
        getDataToolBarById(toolBarId).setViewId(toolBarId);
        getDataToolBarById(toolBarId).setDataSource(getDataSourceById(goGroupID));
        // Only the Insert, Edit and Delete actions already registered in the action group are
        // added, in that order; missing ones are skipped.
        if (getDataActionById(actionGroup).actionCollectionFindByName("Insert")!=null) {
            toolBarAddAction(toolBarId, getDataActionById(actionGroup).actionCollectionFindByName("Insert"));
        }
        if (getDataActionById(actionGroup).actionCollectionFindByName("Edit")!=null) {
            toolBarAddAction(toolBarId, getDataActionById(actionGroup).actionCollectionFindByName("Edit"));
        }
        if (getDataActionById(actionGroup).actionCollectionFindByName("Delete")!=null) {
            toolBarAddAction(toolBarId, getDataActionById(actionGroup).actionCollectionFindByName("Delete"));
        }

    }

    public void createDefaultActions(String OperationId, String applyToElements) {

        addAction(OperationId,0,"First","Primero", pEnum.ToolBarAction.First, applyToElements);
        addAction(OperationId,0,"Prior","Anterior", pEnum.ToolBarAction.Prior, applyToElements);
        addAction(OperationId,0,"Next","Siguiente", pEnum.ToolBarAction.Next, applyToElements);
        addAction(OperationId,0,"Last","Último", pEnum.ToolBarAction.Last, applyToElements);

        addAction(OperationId,0,"Insert","Insertar", pEnum.ToolBarAction.Insert, applyToElements);
        addAction(OperationId,0,"Delete","Eliminar", pEnum.ToolBarAction.Delete, applyToElements);

        addAction(OperationId,0,"Ok","Aceptar", pEnum.ToolBarAction.Ok, applyToElements);
        addAction(OperationId,0,"Cancel","Cancelar", pEnum.ToolBarAction.Cancel, applyToElements);
        addAction(OperationId,0,"Edit","Modificar", pEnum.ToolBarAction.Edit, applyToElements);

    }

    public boolean areAllValuesFilled(String goGroupID, ContentValues values) {
        boolean result = true;
        // The data source is looked up without creating it, so the id must already exist.
        ArrayList <fpField> fieldCollection = getDataSourceByIdNoCreate(goGroupID).fieldCollection;
        // Every required field is checked; the loop does not stop at the first empty one.
        for (fpField field:fieldCollection) {
            if (field.getFieldRequired()) {
                // A required field counts as empty when the value is missing, null or an empty
                // string.
                if (!pBasics.isNotNullAndEmpty(values.getAsString(field.getFieldName()))) {
                    result = false;
                    if (psCommon.INSTANCE.isExtendedLog()) {
                        field.getFieldName();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Steps run in this order: connection, actions, filter bar, fields, toolbar, footer bar, then
     * run.
     */
    public Boolean createLayout(String operationID) {
        createDataConnection();

        createActions();
        createFilterBar();

        createFields();
        createToolBar();

        createFooterBar();

        return run(operationID);
    }

}
