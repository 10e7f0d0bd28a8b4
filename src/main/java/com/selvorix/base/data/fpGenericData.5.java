package com.selvorix.base.data;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.selvorix.base.common.StringConcat;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.gateway.fpGatewayCard;
import com.selvorix.base.gateway.fpGatewayEditBaseControl;
import com.selvorix.base.gateway.fpGatewayEditButtonSimple;
import com.selvorix.base.gateway.fpGatewayEditChart;
import com.selvorix.base.gateway.fpGatewayEditComboBox;
import com.selvorix.base.gateway.fpGatewayEditDateRange;
import com.selvorix.base.gateway.fpGatewayEditDay;
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.gateway.fpGatewayToolBar;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpCommonDomains;
import com.selvorix.base.persistence.fpDataDomain;
import com.selvorix.base.persistence.fpDataDomainWrapper;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.base.persistence.fpField;
import com.selvorix.components.messages.MessageBox;
import java.util.ArrayList;

public abstract class fpGenericData {

    protected Context context;
    protected fpGatewayCard gatewayCard;
    protected ArrayList<String> keyFields;

    public int cardWidth, cardHeight;

    protected String operationID = "main";

    public Object ownerObject;
    public Object parent;

    public OnWindowCloseListener onWindowCloseListener;
    public fpGatewayToolBar.OnToolBarActionListener toolBarActionListener;

    public interface IPrefetchAction {
        void completed(boolean operationResult);
    }
    public interface IPrefetchDeleteAction {
        void completed(boolean operationResult, boolean externalEdit);
    }
    public interface OnWindowCloseListener {
        void listener(boolean someData);
    }

    public Object getParent() {
        return this.parent;
    }

    public Object getWindowParent() {
        return this.ownerObject;
    }

    protected fpGenericDataView actualView;

    /**
     * Builds the column values to write for data source _ID. Assumes the data source and
     * actualView already exist.
     */
    public ContentValues getValuesSnapshot(String _ID) {
        ContentValues values = new ContentValues();
        // Only bound fields are captured; each takes its value from a matching editor if one
        // exists, otherwise from the field's stored value. Stored values of types other than those
        // listed below are skipped silently.
        for (fpField field : this.getDataSourceByIdNoCreate(_ID).fieldCollection) {
            if (!field.getIsUnbound()) {
                boolean isVisual = false;
                for (fpEditor editor : this.actualView.EditorCollection) {
                    if (this.match(field, editor.getEditorField())) {
                        try {
                            if (editor.getEditorKind() == pEnum.EditorKindEnum.Edit ||
                                    editor.getEditorKind() == pEnum.EditorKindEnum.Memo ||
                                    editor.getEditorKind() == pEnum.EditorKindEnum.ComboBox ||
                                    editor.getEditorKind() == pEnum.EditorKindEnum.Switch) {
                                // The widget value is cast to String, so an editor of these kinds
                                // whose control returns another type throws here; the catch below
                                // logs it and the field is left out of the snapshot.
                                values.put(editor.getEditorField().getFieldName(), (String) ((fpGatewayEditBaseControl) editor.getComponentReference()).GetValue());
                            }
                            if (editor.getEditorKind() == pEnum.EditorKindEnum.Image)
                                values.put(editor.getEditorField().getFieldName(), (byte[]) ((fpGatewayEditBaseControl) editor.getComponentReference()).GetValue());
                            if (editor.getEditorKind() == pEnum.EditorKindEnum.ButtonsGrid) {
                                values.put(editor.getEditorField().getFieldName(), (String) ((fpGatewayEditBaseControl) editor.getComponentReference()).GetValue());
                            }
                        } catch (Exception e) {
                            pMessage.AddErrorLog("InfoExpresa", e.getMessage(), e.fillInStackTrace());
                            if (psCommon.INSTANCE.isExtendedLog()) {
                                Log.e("getValuesSnapShot()", "Error: " + e.getMessage() + " in Editor " + editor.getEditorName() + " -- " + editor.getEditorLabel());
                            }
                        }
                        // Set even when reading the control failed, so a field with an editor
                        // never falls back to its stored value.
                        isVisual = true;
                    }
                }
                // Fields without an editor take their stored value
                if (!isVisual) {
                    // A null stored value is written as an explicit SQL NULL rather than being
                    // omitted, so the column is cleared on save.
                    if (field.getValue() == null) {
                        values.putNull(field.getFieldName());
                    } else if (field.getValue() instanceof String)
                        values.put(field.getFieldName(), (String) field.getValue());
                    else if (field.getValue() instanceof byte[])
                        values.put(field.getFieldName(), (byte[]) field.getValue());
                    else if (field.getValue() instanceof Float)
                        values.put(field.getFieldName(), (Float) field.getValue());
                    else if (field.getValue() instanceof Double)
                        values.put(field.getFieldName(), (Double) field.getValue());
                    else if (field.getValue() instanceof Integer)
                        values.put(field.getFieldName(), (Integer) field.getValue());
                    else if (field.getValue() instanceof Long)
                        values.put(field.getFieldName(), (Long) field.getValue());
                }
            }
        }
        return values;
    }

    public final void createButton(fpEditor editor, Context innerContext, int index, boolean transparent) {
        fpGatewayEditButtonSimple control = new fpGatewayEditButtonSimple();
        control.setEditor(editor);
        control.setContext(innerContext);
        control.setCaption(editor.getEditorLabel());
        control.setHideCaption(transparent);
        control.SetValuesFromEditor();
        control.CreateVisualComponent();
        editor.setComponentReference(control);
    }

    public final void createGridView(fpEditor editor, Context innerContext, int index) {
        fpGatewayEditGridView control = new fpGatewayEditGridView();
        control.setEditor(editor);
        control.setContext(innerContext);
        control.setCaption(editor.getEditorLabel());
        control.SetValuesFromEditor();
        if (editor.getDataSource()!=null) {
            control.setDataSource((fpGenericDataSource) editor.getDataSource());
            control.setDataCursor(((fpGenericDataSource) editor.getDataSource()).getCursor());
        }
        control.setId(index);
        if (editor.getGridAutoEdit()) {
            control.setOnControlSelectListener(new fpGatewayEditGridView.OnControlSelectListener() {
                @Override
                public void onSelect(Object _guid, Object parent, boolean entered, int index) {

                }
                @Override
                public void onLongSelect(Object _guid, Object parent, int index) {
                    // A long press runs the edit action for the pressed row; nothing happens if
                    // the view has no such action.
                    fpAction theAction = findEditAction(actualView.getId(),index);
                    if (theAction!=null) {
                        theAction.doAction(theAction);
                    }
                }
            });
        }
        control.CreateVisualComponent();
        editor.setComponentReference(control);

        if (editor.getButtonsGridMode() == pEnum.ButtonsGridModeEnum.Edit) {
            control.setOnItemMultiSelectChange(new fpGatewayEditGridView.OnItemMultiSelectChange() {
                @Override
                public void onChange(fpEditor editor, int position, boolean selected) {
                    if (editor!=null) {
                        fpGenericDataSource actualDS = (fpGenericDataSource)editor.getDataSource();
                        if (actualDS != null) {
                            if (pBasics.isNotNullAndEmpty(editor.getTableName())) {
                                if (editor.getKeyFields() != null) {
                                    String filter = "";
                                    int keyIdx = 0;
                                    String[] filterArgs = new String[editor.getKeyFields().length];
                                    // Moves the shared cursor to the toggled row before reading
                                    // its keys; the cursor stays on that row afterwards.
                                    actualDS.getCursor().moveToPosition(position);
                                    for (String keyField : editor.getKeyFields()) {
                                        if ("".equals(filter))
                                            filter = keyField + "=?";
                                        else
                                            filter = StringConcat.concat(filter, " and ", keyField, "=?");
                                        try {
                                            String value = actualDS.getCursor().getString(keyField);
                                            filterArgs[keyIdx] = value;
                                            keyIdx++;
                                        } catch (Exception e) {
                                            // If any key column cannot be read the toggle is
                                            // dropped without writing, leaving the stored
                                            // selection unchanged.
                                            return;
                                        }
                                    }
                                    // Selected rows are stored as "A", unselected as "I"
                                    ContentValues cSet = new ContentValues();
                                    if (selected)
                                        cSet.put(editor.getFieldSelected().getFieldName(), "A");
                                    else
                                        cSet.put(editor.getFieldSelected().getFieldName(), "I");

                                    // The cursor is refreshed only when the update succeeded, so
                                    // the grid keeps showing old state after a failed write.
                                    if (actualDS.modify(editor.getTableName(), cSet, filter, filterArgs))
                                        actualDS.refreshCursor();
                                }
                            }
                        }
                    }
                }
            });
        }
    }
    public boolean isInsert() {
        // Insert only when the card is an insert card shown outside any dialog kind.
        return ((this.getDialogKind()==pEnum.fposDialogKind.None) && (this.getCardKind()== pEnum.CardKind.Insert));
    }

    public final void createChart(fpEditor editor, Context innerContext, int index) {
        fpGatewayEditChart control = new fpGatewayEditChart();
        control.setEditor(editor);
        control.setContext(innerContext);
        control.setCaption(editor.getEditorLabel());
        control.SetValuesFromEditor();
        if (editor.getDataSource()!=null) {
            control.setDataSource((fpGenericDataSource) editor.getDataSource());
            control.setDataCursor(((fpGenericDataSource) editor.getDataSource()).getCursor());
        }
        control.setId(index);
        control.CreateVisualComponent();
        // Charts marked as initially frozen are built but not filled until something calls DoNow
        // later.
        if (!editor.getChartInitiallyFreezed())
            control.DoNow();
        editor.setComponentReference(control);
    }

    public final void createComboBox(fpEditor editor, Context innerContext, int index) {
        fpGatewayEditComboBox control = new fpGatewayEditComboBox();
        control.setEditor(editor);
        control.setContext(innerContext);
        control.setCaption(editor.getEditorLabel());
        control.SetValuesFromEditor();
        control.setId(index);
        if (editor.getEditorField() != null) {
            if (editor.getEditorField().getDataSource()!=null) {
                control.setDataSource((fpGenericDataSource) editor.getEditorField().getDataSource());
                control.setDataCursor(((fpGenericDataSource) editor.getEditorField().getDataSource()).getCursor());
            }
        }
        fpDataDomain theDomain = fpCommonDomains.GetDataDomainFindById(editor.getEditorDomain());
        if (theDomain != null) {
            // AsIs domains have no lookup list; every other kind gets a fresh domain instance
            // whose lookup feeds the combo's list, key and display path.
            if (theDomain.getDomain_Kind() != pEnum.DataDomainKind.AsIs) {
                theDomain = fpDataDomainWrapper.InstanciaDomain(editor.getEditorDomain());
                editor.setEditorDomainObject(theDomain);
                control.setDataSourceList(theDomain.getDomain_Lookup().getLookupSourceList());
                control.setDataSourceListKey(theDomain.getDomain_Lookup().getLookupSourceKey());
                control.setDataSourceListPath(theDomain.getDomain_Lookup().getLookupSourceDisplay());
            }
        }
        // The same lookup wiring is repeated on refresh so the combo picks up a freshly
        // instantiated domain rather than the one captured at creation.
        control.setOnDataDomainRefreshListener(new fpGatewayEditComboBox.OnDataDomainRefreshListener() {
            @Override
            public void onRefresh(fpGatewayEditComboBox comboBox) {
                fpDataDomain theDomain = fpCommonDomains.GetDataDomainFindById(editor.getEditorDomain());
                if (theDomain != null) {
                    if (theDomain.getDomain_Kind() != pEnum.DataDomainKind.AsIs) {
                        theDomain = fpDataDomainWrapper.InstanciaDomain(editor.getEditorDomain());
                        editor.setEditorDomainObject(theDomain);
                        comboBox.setDataSourceList(theDomain.getDomain_Lookup().getLookupSourceList());
                        comboBox.setDataSourceListKey(theDomain.getDomain_Lookup().getLookupSourceKey());
                        comboBox.setDataSourceListPath(theDomain.getDomain_Lookup().getLookupSourceDisplay());
                    }
                }
            }
        });
        control.CreateVisualComponent();
        editor.setComponentReference(control);
    }

    public final void createDay(fpEditor editor, Context innerContext, int index) {
        fpGatewayEditDay control = new fpGatewayEditDay();
        control.setEditor(editor);
        control.setContext(innerContext);
        control.setCaption(editor.getEditorLabel());
        control.SetValuesFromEditor();
        if (editor.getEditorField()!=null) {
            if (editor.getEditorField().getDataSource()!=null) {
                control.setDataSource((fpGenericDataSource) editor.getEditorField().getDataSource());
                control.setDataCursor(((fpGenericDataSource) editor.getEditorField().getDataSource()).getCursor());
            }
        }
        control.setId(index);
        control.CreateVisualComponent();
        editor.setComponentReference(control);
    }

    public final void createDateRange(fpEditor editor, Context innerContext, int index) {
        fpGatewayEditDateRange control = new fpGatewayEditDateRange();
        control.setEditor(editor);
        control.setContext(innerContext);
        control.setCaption(editor.getEditorLabel());
        control.SetValuesFromEditor();
        control.setId(index);
        control.CreateVisualComponent();
        editor.setComponentReference(control);
        // The date range also exposes its inner component as the final reference, unlike the other
        // controls created here.
        editor.setComponentFinalReference(control.getComponent());
    }

    public boolean match(fpEditor editor, fpEditor editorField) {
        // Two nulls count as a match, so an unbound editor field matches a null field.
        if ((editor==null) && (editorField==null)) return true;
        if ((editor==null) && (editorField!=null)) return false;
        // Relies on fpEditor.equals; a non-null editor against a null editorField goes through
        // equals.
        if (editor.equals(editorField)) return true;
        return false;
    }

    public void methodDelete(Object _guid, fpEditor _editor, String _ID) {
        // The default methodDeleteChangeable reports success with externalEdit false, so
        // deleteCompleted runs immediately unless a subclass overrides it.
        methodDeleteChangeable(_guid,_editor,_ID,(operationResult, externalEdit) -> deleteCompleted(_ID, operationResult, externalEdit));
    }

    public void methodDeleteChangeable(Object _guid, fpEditor _editor, String _ID, IPrefetchDeleteAction action) {
        if (action!=null)
            action.completed(true, false);
    }

    public void methodEditCancel(Object _guid, fpEditor _editor, String _ID) {
        // Resources are released before the card is dismissed, and the close listener fires before
        // the card is destroyed, so listeners still see a live card reference.
        beforeClose();
        cleanUpResources();
        if (this.gatewayCard!=null) {
            for (fpEditor editor : getDataFooterById(_ID).EditorCollection) {
                switch (editor.getEditorKind()) {
                    case Button:
                        ((fpGatewayEditButtonSimple)editor.getComponentReference()).Dispose();
                        break;
                    default:
                        break;
                }
            }
            this.gatewayCard.Dismiss();
        }
        if (this.onWindowCloseListener!=null)
            this.onWindowCloseListener.listener(false);
        if (this.gatewayCard!=null) {
            this.gatewayCard.Destroy();
            // Cleared so a second cancel does not dismiss or destroy the card again.
            this.gatewayCard = null;
        }
    }

    public void methodEditChangeable(Object _guid, fpEditor _editor, String _ID, ContentValues values, IPrefetchAction action) {
        if (action!=null)
            action.completed(true);
    }

    public void methodEditOk(Object _guid, fpEditor _editor, String _ID) {
        methodEditOkInner(_guid,_editor,_ID);
    }

    public void methodEditOkInner(Object _guid, fpEditor _editor, String _ID) {
        final fpEditor editor = _editor;
        // The snapshot is always taken from operationID, not _ID; _ID is only used for the
        // completeness check and the completion callback.
        ContentValues values = getValuesSnapshot(this.operationID);

        if (!areAllValuesFilled(_ID,values)) {
            // Posted to the main looper because this method may run off the UI thread and
            // MessageBox needs the UI thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    fpGenericCommon mensaje = fpGenericCommon.INSTANCE;
                    new MessageBox(mensaje.getMasterLanguageString("Error guardando cambios."),
                            mensaje.getMasterLanguageString("Debe_rellenar_todos_los_campos_antes_de_poder_continuar_"),
                            context, MessageBox.MessageBoxKind.Error).RunNoModal();
                }
            });
            return;
        }
        String filter = "";
        // One "?" argument per key field, in keyFields order; e.g. keys [A, B] give "A=? and B=?"
        // with two arguments.
        String[] filterArgs = new String[keyFields.size()];
        int indexKey = 0;
        for (String keyField : keyFields) {
            if ("".equals(filter))
                filter = keyField +"=?";
            else
                filter = StringConcat.concat(filter, " and ", keyField, "=?");
            try {
                // Key values are read from the current row of the operationID cursor, so the
                // cursor must already be positioned on the edited record.
                int position = this.getDataSourceById(this.operationID).getCursor().getCursor().getColumnIndex(keyField);
                filterArgs[indexKey] = this.getDataSourceById(this.operationID).getCursor().getCursor().getString(position);
                indexKey++;
            } catch(Exception e) {
                final Context theContext = this.context;
                fpGenericCommon mensaje = fpGenericCommon.INSTANCE;
                new MessageBox(mensaje.getMasterLanguageString("Error guardando cambios."),
                        mensaje.getMasterLanguageString("Error guardando cambios."),
                        theContext, MessageBox.MessageBoxKind.Error).RunNoModal();
                return;
            }
        }

        // Copied into an effectively final local so the lambda can capture it; filter itself is
        // reassigned in the loop.
        String finalFilter = filter;
        // Subclasses may override methodEditChangeable to validate or prefetch; the default
        // reports success at once, which leads straight to editCompleted.
        methodEditChangeable(_guid,editor,_ID,values,(operationResult) -> editCompleted(values,finalFilter,filterArgs,_ID,operationResult));
    }

}
