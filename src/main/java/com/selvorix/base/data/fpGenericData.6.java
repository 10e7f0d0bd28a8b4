package com.selvorix.base.data;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.data.database.fpGenericCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.gateway.fpGatewayCard;
import com.selvorix.base.gateway.fpGatewayCardUnbound;
import com.selvorix.base.gateway.fpGatewayEditButtonSimple;
import com.selvorix.base.gateway.fpGatewayEditGrid;
import com.selvorix.base.gateway.fpGatewayEditImage;
import com.selvorix.base.gateway.fpGatewayEditLabel;
import com.selvorix.base.gateway.fpGatewayEditText;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpDataDomain;
import com.selvorix.base.persistence.fpDataDomainWrapper;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.base.persistence.fpField;
import com.selvorix.components.messages.MessageBox;
import java.util.Date;

public abstract class fpGenericData {

    // ===== Listeners (interfaces anidadas) =====
    public interface OnWindowCloseListener {
        public void listener(boolean value);
    }

    public interface OnUnboundExitListener {
        public Boolean listener(fpEditor editor);
    }

    // ===== Campos de estado =====
    protected Context context;
    protected fpGatewayCard gatewayCard;
    protected fpGatewayCardUnbound gatewayCardUnbound;
    public Date dataDate;
    protected String currentId;
    public OnWindowCloseListener onWindowCloseListener;
    public OnUnboundExitListener onUnboundExitListener;

    protected String operationID = "main";
    protected int idLastLine;
    protected int idLastRow;
    protected int idActual;

    protected fpGenericDataView actualView;

    // =====================================================================
    //  LIFECYCLE / WINDOW METHODS
    // =====================================================================

    public void methodInsertChangeable(Object sender, fpEditor editor, String viewid, ContentValues values, fpGenericData.IPrefetchAction proc_end) {
        // This is the default hook: it continues at once with proceed true. A null callback is
        // ignored.
        if (proc_end != null) proc_end.completed(true);
    }

    public void methodInsertOk(Object sender, fpEditor editor, String viewid) {
        methodInsertOkInner(sender, editor, viewid);
    }

    public void methodInsertOkInner(Object sender, fpEditor editor, String id) {

        // This must run before the snapshot, so numbering codes filled in here become part of the
        // values being checked and saved.
        repairInitialRegValues(id);

        // The snapshot is taken for operationID, which defaults to "main", not for the view id
        // passed in.
        ContentValues values = getValuesSnapshot(operationID);

        // When a required value is missing, the insert stops here and the hook below is never
        // reached. The error box is posted to the main looper so it can be shown even when this
        // method runs off the UI thread.
        if(!areAllValuesFilled(id, values)) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    MessageBox oMessage = new MessageBox(fpGenericCommon.INSTANCE.getMasterLanguageString("Error guardando cambios."), fpGenericCommon.INSTANCE.getMasterLanguageString("Debe_rellenar_todos_los_campos_antes_de_poder_continuar_"), context, MessageBox.MessageBoxKind.Error);
                    oMessage.RunNoModal();
                }
            });
            return;
        }

        // The hook receives the snapshot taken above. It must call completed exactly once for the
        // post-insert modifiers to run. The base implementation completes immediately with true,
        // and subclasses may defer it, for example after asking the user.
        methodInsertChangeable(sender, editor, id, values, new fpGenericData.IPrefetchAction() {

            @Override
            public void completed(boolean proceed) {
                try {
                    if(proceed) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                // The 300 ms delay means "insertcheck" runs after the "inserted"
                                // call below, which executes immediately. The record is looked up
                                // again when the timer fires, so it may no longer exist by then.
                                if (getDataById(id) != null && getDataById(id).modificatorManager != null)
                                    getDataById(id).modificatorManager.execute("insertcheck",true);
                            }
                        }, 300);
                    }

                    // "inserted" runs whether or not the changeable step allowed proceeding. Only
                    // "insertcheck" depends on proceed. Any exception from either call is
                    // swallowed so it cannot escape the callback.
                    if (getDataById(id) != null && getDataById(id).modificatorManager != null)
                        getDataById(id).modificatorManager.execute("inserted",true);
                } catch(Exception ignored) {}
            }
        });
    }

    public void methodInsertCancel(Object sender, fpEditor editor, String viewid) {
        // Ejecutar el pre...
        beforeClose();
        cleanUpResources();

        if (gatewayCard != null) {

            // Button components in the footer are disposed before the card is dismissed. The
            // footer is looked up by viewid even when no footer exists for it.
            for (fpEditor actualEditor : getDataFooterById(viewid).EditorCollection) {
                switch(actualEditor.getEditorKind()) {
                    case Button: {
                        fpGatewayEditButtonSimple controlButton = (fpGatewayEditButtonSimple)actualEditor.getComponentReference();
                        controlButton.Dispose();
                        break;
                    }
                }
            }

            gatewayCard.Dismiss();
        }

        // The close listener gets false on cancel and true on OK. It is notified after dismissal
        // but before the card is destroyed and cleared.
        if (onWindowCloseListener!=null) onWindowCloseListener.listener(false);

        // The reference is nulled so a later close path does not dismiss or destroy the same card
        // twice.
        if(gatewayCard!=null) {
            gatewayCard.Destroy();
            gatewayCard=null;
        }
    }

    public void methodUnboundOkNotOverride(Object sender, fpEditor editor) {
        // When an exit listener is set, it decides whether the window closes. A false result
        // leaves the window open and the close listener is not called.
        if (onUnboundExitListener!=null) {
            Boolean shouldExit = onUnboundExitListener.listener(editor);
            // The Boolean is auto-unboxed, so a listener that returns null throws here.
            if (shouldExit) {
                beforeClose();
                close();

                gatewayCardUnbound.dismiss();

                if (onWindowCloseListener!=null) onWindowCloseListener.listener(true);
            }
        } else {
            beforeClose();
            close();

            gatewayCardUnbound.dismiss();

            if (onWindowCloseListener!=null) onWindowCloseListener.listener(true);
        }
    }

    public void methodUnboundOk(Object sender, fpEditor editor) {
        if (onUnboundExitListener!=null) {
            Boolean shouldExit = onUnboundExitListener.listener(editor);
            if (shouldExit) {
                beforeClose();
                close();

                gatewayCardUnbound.dismiss();

                if (onWindowCloseListener!=null) onWindowCloseListener.listener(true);
            }
        } else {
            beforeClose();
            close();

            // This variant also closes the bound card, if any. Each card is checked for null,
            // unlike the other unbound paths, which assume gatewayCardUnbound is set.
            if(gatewayCardUnbound!=null)
                gatewayCardUnbound.dismiss();

            if(gatewayCard!=null) {
                gatewayCard.Dismiss();
                gatewayCard.Destroy();
                gatewayCard=null;
            }

            if (onWindowCloseListener!=null) onWindowCloseListener.listener(true);
        }
    }

    public void methodUnboundCancel(Object sender, fpEditor editor) {
        if (onUnboundExitListener!=null) {
            Boolean shouldExit = onUnboundExitListener.listener(editor);
            if (shouldExit) {
                beforeClose();
                close();

                gatewayCardUnbound.dismiss();

                // Cancel reports false to the close listener, and OK reports true.
                if (onWindowCloseListener!=null) onWindowCloseListener.listener(false);
            }
        } else {
            beforeClose();
            close();

            gatewayCardUnbound.dismiss();

            if (onWindowCloseListener!=null) onWindowCloseListener.listener(false);
        }
    }

    // =====================================================================
    //  INTERFAZ METHODS (visual components for editors)
    // =====================================================================

    public final void createGridComponent(fpEditor editor, Context context, int id) {
        fpGatewayEditGrid controlGrid = new fpGatewayEditGrid();
        controlGrid.setEditor(editor);
        controlGrid.setContext(context);
        controlGrid.setCaption(editor.getEditorLabel());
        controlGrid.SetValuesFromEditor();

        // The grid is bound only when the editor has a data source. Without one it is created with
        // no cursor.
        if (editor.getDataSource()!=null) {
            controlGrid.setDataSource((fpGenericDataSource)editor.getDataSource());
            controlGrid.setDataCursor(((fpGenericDataSource)editor.getDataSource()).getCursor());
        }

        controlGrid.setId(id);

        controlGrid.setOnValueEditedListener(new fpGatewayEditGrid.OnValueEditedListener() {

            @Override
            public boolean onValueEdited(Object sender, fpEditor editor, ContentValues values) {
                String wherePart="";
                // There is one bound parameter per key column, in the same order as the clauses.
                // With keys {"id","line"}, the result is "id=? and line=?" with two values taken
                // from the current cursor row.
                String[] whereValues = new String[editor.getAutoEditClaves().length];

                int index = 0;

                for(String clave : editor.getAutoEditClaves()) {
                    if ("".equals(wherePart))
                        wherePart = wherePart + clave + "=?";
                    else
                        wherePart = wherePart + " and " + clave + "=?";
                    try {
                        // The key values come from the row the data source cursor is positioned
                        // on. If a column is missing or the cursor is not on a row, the exception
                        // aborts the edit and shows a generic save error.
                        whereValues[index] = getDataSourceById(((fpGenericDataSource) editor.getDataSource()).getId()).getCursor().getCursor().getString(getDataSourceById(((fpGenericDataSource) editor.getDataSource()).getId()).getCursor().getCursor().getColumnIndex(clave));
                        index++;
                    } catch(Exception e) {
                        MessageBox oMessage = new MessageBox(fpGenericCommon.INSTANCE.getMasterLanguageString("Error guardando cambios."), fpGenericCommon.INSTANCE.getMasterLanguageString("Error guardando cambios."), context, MessageBox.MessageBoxKind.Error);
                        oMessage.RunNoModal();
                        return false;
                    }
                }

                // The cursor is refreshed only when modify reports success. The method still
                // returns true when the update did not succeed.
                if (getDataSourceById(((fpGenericDataSource) editor.getDataSource()).getId()).modify(editor.getAutoEditTable(), values, wherePart, whereValues))
                    getDataSourceById(((fpGenericDataSource)editor.getDataSource()).getId()).refreshCursor();

                return true;
            }

            @Override
            public boolean onValueEditedNoRefresh(Object sender, fpEditor editor, ContentValues values) {
                String wherePart="";
                String[] whereValues = new String[editor.getAutoEditClaves().length];

                int index = 0;

                for(String clave : editor.getAutoEditClaves()) {
                    if ("".equals(wherePart))
                        wherePart = wherePart + clave + "=?";
                    else
                        wherePart = wherePart + " and " + clave + "=?";
                    try {
                        whereValues[index] = getDataSourceById(((fpGenericDataSource) editor.getDataSource()).getId()).getCursor().getCursor().getString(getDataSourceById(((fpGenericDataSource) editor.getDataSource()).getId()).getCursor().getCursor().getColumnIndex(clave));
                        index++;
                    } catch(Exception e) {
                        MessageBox oMessage = new MessageBox(fpGenericCommon.INSTANCE.getMasterLanguageString("Error guardando cambios."), fpGenericCommon.INSTANCE.getMasterLanguageString("Error guardando cambios."), context, MessageBox.MessageBoxKind.Error);
                        oMessage.RunNoModal();
                        return false;
                    }
                }

                // This is the same update as onValueEdited, except that the refresh is delayed
                // rather than immediate.
                if (getDataSourceById(((fpGenericDataSource) editor.getDataSource()).getId()).modify(editor.getAutoEditTable(), values, wherePart, whereValues))
                    getDataSourceById(((fpGenericDataSource)editor.getDataSource()).getId()).refreshCursorDelayed();

                return true;
            }

        });

        // The select listener is attached only for auto-edit grids. Taps are ignored and only long
        // presses trigger an edit.
        if (editor.getGridAutoEdit()) {
            controlGrid.setOnControlSelectListener(new fpGatewayEditGrid.OnControlSelectListener() {
                @Override
                public void onSelect(Object sender, Object items, boolean shiftKeyPressed, int status) {
                }

                @Override
                public void onLongSelect(Object sender, Object items, int status) {

                    // A long press runs the edit action matching the current view and the status
                    // reported by the grid. When no action matches, nothing happens.
                    fpAction item = findEditAction(actualView.getId(), status);
                    if (item != null)
                        item.doAction(item);
                }
            });
        }

        // The visual component is built only after every listener is attached, and then it is
        // stored on the editor.
        controlGrid.CreateVisualComponent();
        editor.setComponentReference(controlGrid);
    }

    public final void createEmptyComponent(fpEditor editor, Context context, int id) {

    }

    public final void createTextComponent(fpEditor editor, Context context, int id) {
        fpGatewayEditText controlText = new fpGatewayEditText();
        controlText.setEditor(editor);
        controlText.setContext(context);
        controlText.setCaption(editor.getEditorLabel());
        controlText.SetValuesFromEditor();

        if (editor.getEditorField()!=null) {
            if (editor.getEditorField().getDataSource()!=null) {
                controlText.setDataSource((fpGenericDataSource)editor.getEditorField().getDataSource());
                controlText.setDataCursor(((fpGenericDataSource)editor.getEditorField().getDataSource()).getCursor());
            }
        }

        controlText.setId(id);
        controlText.CreateVisualComponent();
        editor.setComponentReference(controlText);

    }

    public final void createImageComponent(fpEditor editor, Context context, int id) {
        fpGatewayEditImage controlImage = new fpGatewayEditImage();
        controlImage.setEditor(editor);
        controlImage.setContext(context);
        controlImage.setCaption(editor.getEditorLabel());
        controlImage.SetValuesFromEditor();

        if (editor.getEditorField()!=null) {
            if (editor.getEditorField().getDataSource()!=null) {
                controlImage.setDataSource((fpGenericDataSource)editor.getEditorField().getDataSource());
                controlImage.setDataCursor(((fpGenericDataSource)editor.getEditorField().getDataSource()).getCursor());
            }
        }
        else if (editor.getFieldColor()!=null) {
            if (editor.getFieldColor().getDataSource()!=null) {
                controlImage.setDataSource((fpGenericDataSource)editor.getFieldColor().getDataSource());
                controlImage.setDataCursor(((fpGenericDataSource)editor.getFieldColor().getDataSource()).getCursor());
            }
        }

        controlImage.setId(id);
        controlImage.CreateVisualComponent();
        editor.setComponentReference(controlImage);
    }

    public final void createLabelComponent(fpEditor editor, Context context, int id) {
        fpGatewayEditLabel controlLabel = new fpGatewayEditLabel();
        controlLabel.setEditor(editor);
        controlLabel.setContext(context);
        controlLabel.setCaption(editor.getEditorLabel());
        controlLabel.SetValuesFromEditor();

        if (editor.getEditorField()!=null) {
            if (editor.getEditorField().getDataSource()!=null) {
                controlLabel.setDataSource((fpGenericDataSource)editor.getEditorField().getDataSource());
                controlLabel.setDataCursor(((fpGenericDataSource)editor.getEditorField().getDataSource()).getCursor());
            }
        }

        controlLabel.setId(id);
        controlLabel.CreateVisualComponent();
        editor.setComponentReference(controlLabel);
    }

    // =====================================================================
    //  GENERAL
    // =====================================================================

    public void redrawToolbar(String idToolbar) {
        // A null id means the toolbar of the current view is used.
        if (idToolbar==null) idToolbar=currentId;
        for (fpGenericDataToolBar actualTool:this.getDataToolBars()) {
            if (actualTool.getViewId().equals(idToolbar)) {
                if (actualTool.getComponent()!=null) {
                    // Hide followed by Show forces the toolbar component to redraw.
                    actualTool.getComponent().Hide();
                    actualTool.getComponent().Show();
                }
            }
        }
    }

    public interface IPrefetchAction {
        public void completed(boolean value);
    }

    public void resetEditors() {
        // A value of -1 marks that no line or row has been used yet.
        idLastLine = -1;
        idLastRow = -1;
        // This is the starting value for idActual after a reset.
        idActual = 59999;
    }

    /**
     * Rellena con el siguiente código del dominio los editores vacíos cuyos campos
     * tienen un dominio de numeración ("next"); si el dominio no tiene valores, usa "1".
     */
    public void repairInitialRegValues(String domainId) {
        for (fpField campoItem : getDataSourceById(domainId).fieldCollection) {
            // Only fields with a numbering domain are considered. Each one is matched to the
            // editor bound to the field with the same name in the current view.
            if (pBasics.isNotNullAndEmpty(campoItem.getFieldDomainNext())) {
                for(fpEditor editorItem : actualView.EditorCollection) {
                    if (editorItem.getEditorField() != null) {
                        if (pBasics.isEquals(campoItem.getFieldName(),editorItem.getEditorField().getFieldName())) {
                            Object valor = editorItem.GetCurrentValue();
                            if (valor instanceof String) {
                                valor = (String)valor;
                                // Only empty or whitespace-only string values are replaced.
                                // Non-string values and values already typed are kept as they are.
                                if (!pBasics.isNotNullAndEmptyTRIM((String)valor)) {
                                    fpDataDomain domain = fpDataDomainWrapper.InstanciaDomain(campoItem.getFieldDomainNext());
                                    Object allValues = domain.GetAllValues();
                                    // "1" is the code used when the domain returns no cursor or an
                                    // empty one.
                                    valor = "1";

                                    if(allValues != null) {
                                        ((pCursor)allValues).moveToFirst();
                                        // The cursor is moved to the first row before reading, and
                                        // the next code is derived from the domain's lookup
                                        // display column.
                                        if (((pCursor)allValues).getCursor().getCount()>0) {
                                            valor=getNextCode(((pCursor)allValues),domain.getDomain_Lookup().getLookupSourceDisplay());
                                        }
                                        ((pCursor)allValues).Destroy();
                                    }

                                    // Both the cursor and the domain are destroyed before the
                                    // value is stored, so nothing read from them may be used
                                    // afterwards.
                                    domain.Destroy();

                                    // The value is written to the field and echoed to the editor.
                                    // Byte arrays are passed through unchanged, and anything else
                                    // is converted to its string form.
                                    campoItem.setValue(valor);
                                    if ((valor instanceof byte[])) {
                                        editorItem.SetCurrentValue(valor);
                                    }
                                    else
                                        editorItem.SetCurrentValue(String.valueOf(valor));

                                }

                            }

                        }
                    }
                }
            }
        }
    }
}
