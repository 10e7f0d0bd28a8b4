/*
 * Shows a filterable grid of document headers from td_CabecerasDocumento for one document class,
 * and lets the user create, edit, soft-delete, open or close, and print them. The constructor
 * builds the page and help for the class and registers ActionExecuteListener through
 * setOnDataActionAlternative. createActions, createFields, createDataConnection and createToolBar
 * define actions, grid columns, query and toolbar by name, and the editor and toolbar lookups
 * expect createActions to have already created those actions. Every query and update is scoped by
 * Clase. Estado drives behaviour: D rows are hidden, C rows cannot be edited or deleted, and A
 * toggles to C and back, with the main cursor refreshed after each change.
 */
package com.selvorix.pos.documents;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pDateRange;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.components.fpEditGrid;
import com.selvorix.base.data.ContentValuesHelper;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditGrid;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.EditorButtonStyler;
import com.selvorix.pos.assist.HelpInfoSetter;
import com.selvorix.pos.assist.MessageDialogs;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cDocument;
import com.selvorix.pos.commons.persistence.DateFieldStringBuilder;
import com.selvorix.pos.commons.persistence.DateFieldAppender;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.sdDocument;
import com.selvorix.pos.reports.aReportFramework;
import com.selvorix.pos.themes.api.cInterface;

import java.util.Calendar;
import java.util.Date;

public class aDocumentSelection extends fpGenericData {
    
    /**
     * Page built by instantiatePage inside the parent layout. It stays null when Clase is none of
     * the four classes handled in the constructor, and close clears it back to null.
     */
    public LinearLayout pageContainer;
    /**
     * Two-letter document class code. It selects the help, caption, columns and actions, is
     * concatenated into every list query, and is passed as the Clase argument of each update, so
     * it also decides which rows are visible and changeable.
     */
    public String Clase;
    
    /**
     * The activity's menus and form are copied before any page is built, because instantiatePage
     * sets the title through activityForm. Only PP, PC, AC and IN get help and a page here; for
     * other codes viewRoot is not set by this constructor.
     */
    public aDocumentSelection(Object oParent, Context context, cGenericActivity activity, String Clase) {
        super(null);
        this.Clase = Clase;
        this.context = context;
        // Codigo is the key of the header rows; the edit, toggle and delete paths all read it from
        // the current cursor row.
        keyFields.add("Codigo");

        activityMenu = activity.getActivityMenu();
        drawerMenu = activity.getDrawerMenu();
        activityForm = activity;

        if (pBasics.isEquals("PP",Clase)) {
            HelpInfoSetter.setHelpInfo(activity, R.string.Ayuda___Lista_Documentos, R.string.HELPLISTADOCUMENTOS, "Ayuda___Lista_Documentos");
            activity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.PropuestaPedido));

            instantiatePage((LinearLayout) oParent,R.string.Propuestas_de_Pedido);
        }

        if (pBasics.isEquals("PC",Clase)) {
            HelpInfoSetter.setHelpInfo(activity, R.string.Ayuda___Lista_Documentos, R.string.HELPLISTADOCUMENTOS, "Ayuda___Lista_Documentos");
            activity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.PedidoCompra));

            instantiatePage((LinearLayout) oParent,R.string.Pedidos_de_Compra);
        }

        if (pBasics.isEquals("AC",Clase)) {
            HelpInfoSetter.setHelpInfo(activity, R.string.Ayuda___Lista_Documentos, R.string.HELPLISTADOCUMENTOS, "Ayuda___Lista_Documentos");
            activity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.AlbaranCompra));

            instantiatePage((LinearLayout) oParent,R.string.Albaranes_de_Compra);
        }

        if (pBasics.isEquals("IN",Clase)) {
            HelpInfoSetter.setHelpInfo(activity, R.string.Ayuda___Lista_Documentos, R.string.HELPLISTADOCUMENTOS, "Ayuda___Lista_Documentos");
            activity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Inventario));

            instantiatePage((LinearLayout) oParent,R.string.Inventarios);
        }

        // Set after the page exists: a grid page with single actions, whose actions are handled by
        // ActionExecuteListener as the alternative handler.
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        pageLayout = pEnum.PageLayout.Single_Actions;
        setOnDataActionAlternative(ActionExecuteListener);
    }

    /**
     * Returns true when the action was handled here; kinds other than Insert, Edit, Delete and
     * Custom return false. Custom actions are matched by code, and a Custom code that matches none
     * of the three branches is still reported as handled.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {
            boolean RetVal = false;

            switch (action.getToolBarAction()) {
                case Insert:
                    ((cGenericActivity) activityForm).setOnDocumentInsertEndAction(new cGenericActivity.OnDocumentEndAction() {
                        @Override
                        public void onEndAction() {
                            getDataSourceById("main").refreshCursor();
                        }
                    });

                    Intent intent = new Intent(context, pDocument.class);
                    Bundle bundle = new Bundle();
                    intent.putExtra("CLASE",Clase);
                    // CODIGO -1 asks pDocument for a new document instead of an existing code.
                    // Request code 200 marks the insert and 201 the edit.
                    intent.putExtra("CODIGO",-1);
                    intent.putExtra("AUTOCREATE",true);

                    ((cGenericActivity)activityForm).startActivityForResult(intent, 200);

                    RetVal = true;
                    break;
                case Edit:
                    // A cursor position below zero means no row is selected, for example in an
                    // empty list. That case gets an alert instead of opening the editor.
                    if (getDataSourceById("main").getCursor().getCursor().getPosition()>=0) {
                        // Headers in state C are closed and may not be edited;
                        // deleteSelectedDocument applies the same check.
                        if (pBasics.isEquals("C",getDataSourceById("main").getCursor().getString("Estado"))) {
                            MessageDialogs.showAlert(new fpGatewayMessage(context),pEnum.MessageKind.Alert,R.string.No_se_puede_editar_un_documento_cerrado_,"");
                        } else {
                            ((cGenericActivity) activityForm).setOnDocumentEditEndAction(new cGenericActivity.OnDocumentEndAction() {
                                @Override
                                public void onEndAction() {
                                    getDataSourceById("main").refreshCursor();
                                }
                            });

                            Intent intent2 = new Intent(context, pDocument.class);
                            Bundle bundle2 = new Bundle();
                            intent2.putExtra("CLASE", Clase);
                            // The code is read while the cursor still sits on the selected row, so
                            // pDocument opens that document.
                            intent2.putExtra("CODIGO", getDataSourceById("main").getCursor().getInt("Codigo"));
                            intent2.putExtra("AUTOCREATE", true);

                            ((cGenericActivity) activityForm).startActivityForResult(intent2, 201);
                        }
                    } else {
                        MessageDialogs.showAlert(new fpGatewayMessage(context),pEnum.MessageKind.Alert,R.string.No_tiene_ningun_documento_seleccionado_,"");
                    }

                    RetVal = true;
                    break;
                case Delete:
                    deleteSelectedDocument();

                    RetVal = true;
                    break;
                case Custom:
                    // Eliminar is the custom delete button created in createActions; it shares
                    // deleteSelectedDocument with the standard Delete action.
                    if (pBasics.isEquals(action.getCode(),"Eliminar"))
                        deleteSelectedDocument();
                    if (pBasics.isEquals(action.getCode(),"Bt_ButtonFiltro")) {
                        pDateRange DateRange;

                        // The range is read from the date range editor when the button is clicked,
                        // so the filter uses whatever the user last chose.
                        DateRange = (pDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                        if (DateRange.AllDates) {
                            // With all dates chosen, the range bounds are ignored and only the
                            // class and the non-deleted state filter the list, newest first.
                            getDataSourceById("main").setQuery("SELECT * FROM td_CabecerasDocumento where Clase = '" + Clase + "' and Estado <> 'D'  order by FechaCreacion desc");
                            getDataSourceById("main").refreshCursor();
                        } else {
                            StringBuilder stringBuilder = new StringBuilder();
                            // For a range, the query has the same shape as in
                            // createDataConnection: FromDate goes between the two FechaCreacion
                            // comparisons. DateQueryBuilder then appends ToDate and the ordering
                            // clause, and it also receives the main data source.
                            stringBuilder.append("SELECT * FROM td_CabecerasDocumento where Clase = '" + Clase + "' and Estado <> 'D'  and FechaCreacion >= '");
                            DateFieldAppender.appendDateField(DateRange.FromDate, stringBuilder, "' and FechaCreacion <= '");
                            com.selvorix.pos.documents.DateQueryBuilder.appendDateClause(DateRange.ToDate, stringBuilder, "' order by FechaCreacion desc", getDataSourceById("main"));
                        }
                    }
                    // AbrirCerrar exists only for PP and PC, since createActions adds it only for
                    // those classes.
                    if (pBasics.isEquals("AbrirCerrar",action.getCode()))
                        toggleOpenClose();

                    RetVal = true;
                    break;
                default:
                    RetVal = false;
                    break;
            }

            return(RetVal);
        }
    };

    @Override
    public void createFields() {
        // Codigo gets extra flags. The unbound name column uses the lookup Analitica: suppliers
        // for PC and AC, customers for AV, and no name column for other classes.
        addField("main","Codigo", "DM_CODIGO_20",true,false,true);
        addField("main","FechaCreacion", "DM_DATETIME",false,false);
        if ((pBasics.isEquals("PC",Clase)) || (pBasics.isEquals("AC",Clase)))
            addField("main","Unbound_NombreAnalitica", "DM_NOMBREPROVEEDORES_ACTIVOS",false,false,true,"Analitica");
        if ((pBasics.isEquals("AV",Clase)))
            addField("main","Unbound_NombreAnalitica", "DM_NOMBRECLIENTES_ACTIVOS",false,false,true,"Analitica");

        addField("main","Importe", "DM_MONEY",false,false);
        addField("main","Estado", "DM_ESTADO_DOCUMENTO",false,false);

        // The date range editor, filter button and grid are placed on the page. The column editors
        // below take the grid as their parent, so they become its columns bound to the fields
        // above.
        addEditor("main", pEnum.EditorKindEnum.DateRange,"Ed_RangoFechas",null,100,90,210,50,"",null,"DM_NOMBRE_20", 0);
        addEditor("main", pEnum.EditorKindEnum.Button,"Bt_ButtonFiltro",null,410,90,0,50,cCommon.getLanguageString("Filtrar"),getDataSourceById("main"),false,"",0).setHideCaption(true);
        EditorButtonStyler.styleEditorButton(getDataViewById("main").EditorCollectionFindByName("Bt_ButtonFiltro"), true, true, R.drawable.aa_filter);
        addEditor("main", pEnum.EditorKindEnum.Grid,"Gr_Documentos",null,100,160,-1,-1,"",getDataSourceById("main"),true,"",0).setHideCaption(true);

        addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Codigo",getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,170, 70,0,cCommon.getLanguageString("Código"),getDataSourceById("main").fieldCollectionFindByName("Codigo"),"DM_CODIGO_20",true,0);
        addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Fecha",getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,150,0,cCommon.getLanguageString("Fecha"),getDataSourceById("main").fieldCollectionFindByName("FechaCreacion"),"DM_DATETIME",true,0);
        if (pBasics.isEquals("PC",Clase) || pBasics.isEquals("AC",Clase)) {
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 200,0, cCommon.getLanguageString("Proveedor"), getDataSourceById("main").fieldCollectionFindByName("Unbound_NombreAnalitica"), "DM_NOMBRE_60", true,0);
        }
        if (pBasics.isEquals("AV",Clase)) {
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 200,0, cCommon.getLanguageString("Cliente"), getDataSourceById("main").fieldCollectionFindByName("Unbound_NombreAnalitica"), "DM_NOMBRE_60", true,0);
        }
        // Inventories (IN) carry no amount column.
        if (!pBasics.isEquals("IN",Clase)) {
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110,0, cCommon.getLanguageString("Importe"), getDataSourceById("main").fieldCollectionFindByName("Importe"), "DM_MONEY", true,0);
        }
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Estado", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 70,0, cCommon.getLanguageString("Estado"), getDataSourceById("main").fieldCollectionFindByName("Estado"), "DM_ESTADO_DOCUMENTO", true,0);

        // Binds the filter button to the Bt_ButtonFiltro action, which must already exist from
        // createActions, so a click reaches the Custom branch of ActionExecuteListener.
        getDataViewById("main").EditorCollectionFindByName("Bt_ButtonFiltro").setActionOnClick(getDataActionById("main").actionCollectionFindByName("Bt_ButtonFiltro"));
    }

    @Override
    public void createDataConnection() {
        StringBuilder stringBuilder;
        pDateRange DateRange;

        // The default range is the current calendar month. Date's year argument counts from 1900
        // and getYear returns the same offset. FromDate is therefore day 1 at 00:00:00, and ToDate
        // is the month's last day at 23:59:59; in a 30-day month getActualMaximum gives 30.
        DateRange = new pDateRange();
        DateRange.FromDate = new Date(new Date().getYear(), new Date().getMonth(), 1, 0, 0, 0);
        Calendar mycal = Calendar.getInstance(); mycal.setTime(DateRange.FromDate);
        DateRange.ToDate = new Date(new Date().getYear(), new Date().getMonth(), mycal.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);

        // Both branches build the same query text; only the connection differs, main for normal
        // users and training when the current user is in training mode.
        if (!cCore.INSTANCE.getTrainingUsuario()) {
            stringBuilder = new StringBuilder();
            stringBuilder.append("SELECT * FROM td_CabecerasDocumento where Clase = '" + Clase + "' and Estado <> 'D'  and FechaCreacion >= '");
            DateFieldAppender.appendDateField(DateRange.FromDate, stringBuilder, "' and FechaCreacion <= '");
            addQuery("main", DateFieldStringBuilder.buildDateString(DateRange.ToDate, stringBuilder, "' order by FechaCreacion desc"),"main");
        } else {
            stringBuilder = new StringBuilder();
            stringBuilder.append("SELECT * FROM td_CabecerasDocumento where Clase = '" + Clase + "' and Estado <> 'D'  and FechaCreacion >= '");
            DateFieldAppender.appendDateField(DateRange.FromDate, stringBuilder, "' and FechaCreacion <= '");
            addQuery("main", DateFieldStringBuilder.buildDateString(DateRange.ToDate, stringBuilder, "' order by FechaCreacion desc"),"training");
        }
    }

    @Override
    public void createFilterBar() {
    }

    @Override
    public void createToolBar() {
        // The default toolbar comes first, then the custom Eliminar action, plus AbrirCerrar for
        // PP and PC. These lookups find actions created in createActions.
        createDefaultToolBar("main", "main","main",0);

        toolBarAddAction("main",getDataActionById("main").actionCollectionFindByName("Eliminar"));
        if (pBasics.isEquals("PP",Clase) || pBasics.isEquals("PC",Clase))
            toolBarAddAction("main",getDataActionById("main").actionCollectionFindByName("AbrirCerrar"));
    }

    @Override
    public void createFooterBar() {
    }

    @Override
    public void createActions() {
        createDefaultActions("main","main");

        // The theme flag only picks white or black icon names; codes, captions and kinds are the
        // same in both branches.
        if (cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"CommonActionBarWhiteIcons",""))
        {
            addAction("main", 3, "Eliminar", cCommon.getLanguageString(R.string.Eliminar), pEnum.ToolBarAction.Custom, "main","delete").setTopBarForced(true);
            if (pBasics.isEquals("PP",Clase) || pBasics.isEquals("PC",Clase))
                addAction("main", 4, "AbrirCerrar", cCommon.getLanguageString(R.string.Abrir_Cerrar), pEnum.ToolBarAction.Custom, "main","cambio").setTopBarForced(true);
        } else {
            addAction("main", 3, "Eliminar", cCommon.getLanguageString(R.string.Eliminar), pEnum.ToolBarAction.Custom, "main","delete_black").setTopBarForced(true);
            if (pBasics.isEquals("PP",Clase) || pBasics.isEquals("PC",Clase))
                addAction("main", 4, "AbrirCerrar", cCommon.getLanguageString(R.string.Abrir_Cerrar), pEnum.ToolBarAction.Custom, "main","cambio_black").setTopBarForced(true);
        }
        // Forces these custom actions to be shown as icons.
        getDataActionById("main").actionCollectionFindByName("Eliminar").setForceShow(fpAction.ForceShowEnum.Icon);
        if (pBasics.isEquals("PP",Clase) || pBasics.isEquals("PC",Clase))
            getDataActionById("main").actionCollectionFindByName("AbrirCerrar").setForceShow(fpAction.ForceShowEnum.Icon);
        // Bt_ButtonFiltro has no icon and is not added to the toolbar; it exists so createFields
        // can bind the filter button to it.
        addAction("main", 5, "Bt_ButtonFiltro", "Bt_ButtonFiltro", pEnum.ToolBarAction.Custom, "main");
    }

    /**
     * Runs the given print action on the grid under the Lista_de_Tickets caption, reaching the
     * concrete fpEditGrid through its gateway. The date range editor decides the dates passed on:
     * null bounds when all dates are chosen, otherwise the chosen FromDate and ToDate.
     */
    public void Command_Generic(pEnum.PrintAction Accion) {
        pDateRange DateRange;
        fpEditGrid ConcreteControl;
        fpGatewayEditGrid GatewayGrid;

        DateRange = (pDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

        GatewayGrid = (fpGatewayEditGrid)getDataViewById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
        ConcreteControl = (fpEditGrid)GatewayGrid.getComponent();

        if (DateRange.AllDates)
            aReportFramework.doPrintCommand(Accion, ConcreteControl, ((cGenericActivity) activityForm), cCommon.getLanguageString(R.string.Lista_de_Tickets), aReportFramework.getParsedDates(null,null));
        else
            aReportFramework.doPrintCommand(Accion, ConcreteControl, ((cGenericActivity) activityForm), cCommon.getLanguageString(R.string.Lista_de_Tickets), aReportFramework.getParsedDates(DateRange.FromDate,DateRange.ToDate));
    }

    /**
     * Flips the selected header between open (A) and closed (C) after a confirmation. Any state
     * other than A, including C, is offered for reopening and set to A.
     */
    public void toggleOpenClose() {
        if (getDataSourceById("main").getCursor().getCursor().getPosition()>=0) {
            if (pBasics.isEquals("A", getDataSourceById("main").getCursor().getString("Estado"))) {
                // The dialog is non-modal, so the update runs in the callback, and the row code is
                // read from the cursor at the moment the user confirms.
                pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_cerrar_el_documento__), context, new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object result, pQuestion.DialogResult dr) {
                        if (dr == pQuestion.DialogResult.OK) {
                            ContentValues cv = ContentValuesHelper.createContentValues("Estado","C");
                            // A separate data source performs the update on the connection the
                            // list uses, chosen by the training flag as in createDataConnection.
                            // The row is matched by both Clase and Codigo.
                            fpGenericDataSource dsCloseDocuments = new fpGenericDataSource(null);

                            if (!cCore.INSTANCE.getTrainingUsuario()) {
                                dsCloseDocuments.setConnectionId("main");
                            } else {
                                dsCloseDocuments.setConnectionId("training");
                            }

                            dsCloseDocuments.modify("td_CabecerasDocumento",cv,"Clase = ? and Codigo = ?",new String[] {Clase,String.valueOf(getDataSourceById("main").getCursor().getInt("Codigo"))});

                            // Refreshes the cursor so the grid shows the new state.
                            getDataSourceById("main").refreshCursor();
                        }
                    }
                });
            } else {
                pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_reabrir_el_documento__), context, new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object result, pQuestion.DialogResult dr) {
                        if (dr == pQuestion.DialogResult.OK) {
                            ContentValues cv = ContentValuesHelper.createContentValues("Estado","A");
                            fpGenericDataSource dsCloseDocuments = new fpGenericDataSource(null);

                            if (!cCore.INSTANCE.getTrainingUsuario()) {
                                dsCloseDocuments.setConnectionId("main");
                            } else {
                                dsCloseDocuments.setConnectionId("training");
                            }

                            dsCloseDocuments.modify("td_CabecerasDocumento",cv,"Clase = ? and Codigo = ?",new String[] {Clase,String.valueOf(getDataSourceById("main").getCursor().getInt("Codigo"))});

                            getDataSourceById("main").refreshCursor();
                        }
                    }
                });
            }
        } else
            MessageDialogs.showAlert(new fpGatewayMessage(context),pEnum.MessageKind.Alert,R.string.No_tiene_ningun_documento_seleccionado_,"");
    }

    /**
     * Soft-deletes the selected header after confirmation, refusing closed documents. The full
     * document is loaded, AccionBorrar is applied, the header state is set to D, and the document
     * is saved. The list query excludes D, so the refresh drops the row. If no document is found
     * for the code, nothing changes and only the refresh runs.
     */
    public void deleteSelectedDocument() {
        if (getDataSourceById("main").getCursor().getCursor().getPosition()>=0) {
            if (pBasics.isEquals("C",getDataSourceById("main").getCursor().getString("Estado"))) {
                MessageDialogs.showAlert(new fpGatewayMessage(context),pEnum.MessageKind.Alert,R.string.No_se_puede_eliminar_un_documento_cerrado_,"");
            } else {
                pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_eliminar_el_documento_seleccionado_), context, new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object result, pQuestion.DialogResult dr) {
                        if (dr == pQuestion.DialogResult.OK) {
                            sdDocument Documento;

                            Documento = cDocument.getDocumentByCode(Clase,getDataSourceById("main").getCursor().getInt("Codigo"));
                            if (Documento!=null) {
                                cDocument.AccionBorrar(Clase,Documento);
                                Documento.GetCabecera().setEstado("D");
                                cDocument.saveDocument(Documento);
                            }

                            getDataSourceById("main").refreshCursor();
                        }
                    }
                });
            }
        } else
            MessageDialogs.showAlert(new fpGatewayMessage(context),pEnum.MessageKind.Alert,R.string.No_tiene_ningun_documento_seleccionado_,"");
    }

    /**
     * The list holds no unsaved edits, so closing is always allowed.
     */
    @Override
    public Boolean canClose() {
        return true;
    }

    /**
     * Creates the page inside container and keeps its body as viewRoot. The caption string becomes
     * both the activity title and the card caption.
     */
    public void instantiatePage(LinearLayout container, int CaptionId) {
        pageContainer = createPage(container,CaptionId);
        viewRoot = (RelativeLayout) pageContainer.findViewById(R.id.assistpagebody);
        ((cGenericActivity)activityForm).SetTitle(cCommon.getLanguageString(CaptionId));
        setCardCaption(cCommon.getLanguageString(CaptionId));
    }

    @Override
    public void close() {
        // Base cleanup runs first, then the page views are removed and the reference is dropped;
        // the null check makes a second close harmless.
        super.close();
        if (pageContainer!=null) {
            pageContainer.removeAllViews();
            pageContainer.removeAllViewsInLayout();
            pageContainer = null;
        }
    }

    @Override
    public void viewInitialized() {
        // After the base setup, the activity builds its action bar from the toolbars of the
        // current view, which include the forced-icon actions from createActions.
        super.viewInitialized();

        ((cGenericActivity)activityForm).autoCreateActionBarElements(getDataToolBarsForView(currentId));
    }
}
