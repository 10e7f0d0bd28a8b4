package com.selvorix.pos.assist;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cQuestions;
import com.selvorix.pos.commons.persistence.trackers.Entity;
import com.selvorix.pos.commons.persistence.trackers.Kind;
import com.selvorix.pos.commons.persistence.trackers.Trackers;
import java.util.ArrayList;

public class aProducts extends fpGenericData{


    /**
     * This is a grid editor for the differentiation products of one master product, named by
     * Master. It keeps the master's HasChildren flag in step with the rows left after each delete.
     */
    public class aProductDifferentiations extends fpGenericData{
        @Override
        public void createFields() {
            addField("articulos", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_ARTICULO");
            addField("articulos", "Nombre", "DM_NOMBRE_60", true, false);
            addField("articulos", "Familia", "DM_CODIGO_20", true, false);
            addField("articulos", "CodBarras", "DM_CODIGO_20", false, false);
            addField("articulos", "Estado", "DM_ESTADO", true, false, "A");
            addField("articulos", "PrecioLibre", "DM_ESTADO", true, false, "N");
            addField("articulos", "Tipo", "DM_CODIGO_20", true, false, "1");
            addField("articulos", "Orden", "DM_ORDEN_ARTICULOS", true, false).setFieldDomainNext("DM_NEXT_ORDEN_ARTICULOS");
            addField("articulos", "Imagen", "DM_IMAGEN", false, false,(Object)null);
            addField("articulos", "IVA", "DM_IMPUESTOS", true, false);
            addField("articulos", "IVA2", "DM_IMPUESTOS", true, false);
            addField("articulos", "HasChildren","DM_NOMBRE_20", false, false);
            addField("articulos", "Balanza","DM_BALANZA_ARTICULO", true, false, "N");
            addField("articulos", "Color","", false, false, null);
            addField("articulos", "StMax", "DM_NUMERIC_3DEC", false, false,(Object) null);
            addField("articulos", "StMin", "DM_NUMERIC_3DEC", false, false,(Object) null);
            addField("articulos", "GrupoProd", "DM_GRUPOS_PRODUCCION", false, false,(Object) null);
            addField("articulos", "TipoPack", "DM_PACKS", false, false,(Object) null);
            addField("articulos", "ControlaStock", "DM_CONTROLASTOCK", true, false, "N");
            addField("articulos", "Devolucion", "DM_DEVOLUCION", true, false, "S");
            addField("articulos", "FuerzaModificadores", "DM_FUERZAMODIFICADORES", true, false, "N");
            addField("articulos", "FuerzaSuplementos", "DM_FUERZASUPLEMENTOS", true, false, "N");
            addField("articulos", "Visible", "DM_VISIBLE", true, false, "S");
            addField("articulos", "UnidadCodigo", "DM_UNIDADES", false, false);
            addField("articulos", "UnidadValor", "DM_VISIBLE", true, false, (float) 0);
            addField("articulos", "VenderSinStock", "DM_ESTADO", true, false, "A");
            addField("articulos", "VendingCode", "DM_NOMBRE_60", false, false, "");
            addField("articulos", "Favorito", "DM_FAVORITO", false, false, "N");

            // These fields are read-only. They only feed the header labels with the master's code,
            // name and image.
            addField("articulo", "Codigo", "DM_CODIGO_20", false, true);
            addField("articulo", "Nombre", "DM_NOMBRE_60", false, true);
            addField("articulo", "Imagen", "DM_IMAGEN", false, true);

            addField("articulos", "AgeVerification", "DM_ACTIVO", false, false, "N");

            addField("articulos", "OrderCocina", "DM_ORDENPRODUCCION", false, false);

            addField("articulos", "IdFiscal", "DM_NOMBRE_60", false, false);
            addField("articulos", "UnidadDefecto", "DM_NUMERIC_3DEC", false, false, 1.0d);
            addField("articulos", "PreparationTime", "DM_NUMERIC_0DEC", false, false, 0d);
            addField("articulos", "Allergens", "DM_NOMBRE_60", false, false, "");



            // Editors
            addEditor("main", pEnum.EditorKindEnum.Panel, "Edd_Panel", null, 20, 60, -1, -2, null, null, "DM_NOMBRE_60", 0);
            getDataViewById("main").EditorCollectionFindByName("Edd_Panel").setLabelClass("BorderlessBlack");

            addEditor("main", pEnum.EditorKindEnum.Label, "Edd_Codigo",  getDataViewById("main").EditorCollectionFindByName("Edd_Panel"),150,60,100,25,  cCommon.getLanguageString(R.string.Nombre),getDataSourceById("articulo").fieldCollectionFindByName("Codigo"), "DM_NOMBRE_60", 0);
            getDataViewById("main").EditorCollectionFindByName("Edd_Codigo").setLabelClass("LeftBigTransparent");

            addEditor("main", pEnum.EditorKindEnum.Label, "Edd_Nombre",  getDataViewById("main").EditorCollectionFindByName("Edd_Panel"),150,60,250,25,  cCommon.getLanguageString(R.string.Nombre),getDataSourceById("articulo").fieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
            getDataViewById("main").EditorCollectionFindByName("Edd_Nombre").setLabelClass("LeftNormalTransparent");

            addEditor("main", pEnum.EditorKindEnum.Grid, "Gr_Articulos", null, 20, 180, 580, 420, cCommon.getLanguageString(R.string.Lista_de_Articulos), getDataSourceById("articulos"), true, "",0);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo",      getDataViewById("main").EditorCollectionFindByName("Gr_Articulos"), 50, 170, 70, cCommon.getLanguageString(R.string.Codigo), getDataSourceById("articulos").fieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre",      getDataViewById("main").EditorCollectionFindByName("Gr_Articulos"), 50, 210, 325, cCommon.getLanguageString(R.string.Nombre), getDataSourceById("articulos").fieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Estado",      getDataViewById("main").EditorCollectionFindByName("Gr_Articulos"), 50, 210, 100, cCommon.getLanguageString(R.string.Estado), getDataSourceById("articulos").fieldCollectionFindByName("Estado"), "DM_ESTADO", 0);

            addField("tarifas", "Codigo", "DM_CODIGO_20", true, true);
            addField("tarifas", "Nombre", "DM_NOMBRE_60", true, true);
            addField("tarifas", "TipoTarifa", "DM_TIPO_TARIFA", true, true);
            addField("tarifas", "Importe", "DM_MONEY", false, false);

            addField("propiedades", "Codigo", "DM_CODIGO_20", true, true);
            addField("propiedades", "Nombre", "DM_NOMBRE_60", true, true);
            addField("propiedades", "Valor", "DM_NOMBRE_60", true, true);
            addField("propiedades", "Valor_Nombre", "DM_NOMBRE_60", true, true);

            addField("suplementos", "Codigo", "DM_CODIGO_50", true, true);
            addField("suplementos", "Nombre", "DM_NOMBRE_60", true, true);

            addField("modificadores", "Codigo", "DM_CODIGO_50", true, true);
            addField("modificadores", "Nombre", "DM_NOMBRE_60", true, true);

            addField("packs", "Codigo", "DM_CODIGO_50", true, true);
            addField("packs", "Nombre", "DM_NOMBRE_60", true, true);
            addField("packs", "Grupo", "DM_CODIGO_20", true, true);
            addField("packs", "NombreGrupo", "DM_NOMBRE_60", true, true);

            addField("pad", "Codigo", "DM_CODIGO_50", true, true);
            addField("pad", "Imagen", "DM_IMAGEN", false, false);
            addField("pad", "Info", "DM_MEMO", false, false);

            addField("iextra", "Codigo", "DM_CODIGO_50", true, true);
            addField("iextra", "Imagen", "DM_IMAGEN", false, false);
            addField("iextra", "Info", "DM_MEMO", false, false);

            addField("padf", "Codigo", "DM_CODIGO_50", true, true);
            addField("padf", "Imagen", "DM_IMAGEN", false, false);
            addField("padf", "Info", "DM_MEMO", false, false);

        }

        @Override
        public void createDataConnection() {
            // quotes in the code are doubled so it stays inside the SQL literal
            String master = Master == null ? null : Master.replace("'", "''");
            // Both queries for this screen filter on Master, so Master must be set before the data
            // connection is created. If Master is null, string concatenation inserts the text null
            // into the filter.
            addQuery("main", "SELECT * FROM tm_Familias order by Orden", "main");
            // This lists the differentiation products whose PerteneceA points at the master
            // product, ordered by code. The grid and every delete path work on this cursor.
            addQuery("articulos", "SELECT * FROM tm_Articulos where PerteneceA ='" + master + "' order by Codigo", "main");
            // This loads the single master product shown in the header labels. It should return at
            // most one row, because only the first row is read.
            addQuery("articulo", "SELECT * FROM tm_Articulos where Codigo ='" + master + "'", "main");

            // Every single-row delete from the grid goes through these hooks. The before hook can
            // refuse the delete, and the after hook updates the master's HasChildren flag.
            getDataSourceById("articulos").addOnBeforeDelete(cArticulosDiferenciaciones_OnBeforeDelete);
            getDataSourceById("articulos").addOnAfterDelete(cArticulosDiferenciaciones_OnAfterDelete);

            // These data sources have an empty query and "internal" as their target. They are not
            // loaded by this screen's queries.
            addQuery("tarifas", "", "internal");
            addQuery("propiedades", "", "internal");
            addQuery("suplementos", "", "internal");
            addQuery("modificadores", "", "internal");
            addQuery("packs", "", "internal");
            addQuery("pad", "", "internal");
            addQuery("iextra", "", "internal");
        }

        public String Master;

        /**
         * The context is kept because the message and list helpers below return it for dialogs.
         */
        public aProductDifferentiations(Object WindowParent, Context context) {
            super(null);
            this.context = context;
            dataTable = "tm_ArticulosDiferenciaciones";
            keyFields.add("Codigo");
            setWindowParent(WindowParent);
            gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            setHelpCaption("");
            setHelpMessage("");
            setCardHeight(700);
            setCardWidth(715);
            pageLayout = pEnum.PageLayout.Single_Not_Scroll_Actions;
            setOnDataActionAlternative(ActionExecuteListener);
        }


        protected fpGenericDataSource.OnBeforeDelete cArticulosDiferenciaciones_OnBeforeDelete=new fpGenericDataSource.OnBeforeDelete() {
            @Override
            public boolean onBeforeDelete(pCursor cursor, ContentValues masterKeyValues) {
                boolean retorno=true;
                cQuestions.Holder<String> strMessage=new cQuestions.Holder<String>(null);

                // The product is only removed when CanDeleteArticulo allows it. Otherwise the
                // reason it fills into strMessage is shown and false is returned, so the row
                // stays.
                if (!cQuestions.CanDeleteArticulo(masterKeyValues.getAsString("Codigo"),null,strMessage)) {
                    cCommon.ShowAbstractMessage(getMessageContext(aProductDifferentiations.this), pEnum.MessageKind.Alert, strMessage.value,"");
                    retorno=false;
                } else {
                    // The product and its own differentiations are removed here, before the data
                    // source deletes its row.
                    cQuestions.DeleteArticulo(masterKeyValues.getAsString("Codigo"),null);
                    cQuestions.RemoveArticuloDiferenciaciones(masterKeyValues.getAsString("Codigo"),null);
                }
                return retorno;
            }
        };
        protected fpGenericDataSource.OnAfterDelete cArticulosDiferenciaciones_OnAfterDelete=new fpGenericDataSource.OnAfterDelete() {
            @Override
            public void onAfterDelete(pCursor cursor, ContentValues masterKeyValues) {
                // The cursor is reloaded first, so the count below reflects the row that was just
                // deleted. HasChildren becomes "S" while any differentiation remains and is
                // cleared when none are left.
                getDataSourceById("articulos").refreshCursor();
                if (getDataSourceById("articulos").getCursor().getCount()>0)
                    cQuestions.SetArticuloHasChildren(Master, null, "S");
                else
                    cQuestions.SetArticuloHasChildren(Master, null, null);
            }
        };


        public static Context getMessageContext(aProductDifferentiations clase) {
            return clase.context;
        }
        public static Context getListContext(aProductDifferentiations clase) {
            return clase.context;
        }


        @Override
        public void createActions() {
            // The Custom branch of ActionExecuteListener matches "Delete ALL" and "Automatico" by
            // these action names. Renaming an action here without updating that branch stops it
            // from running.
            addAction("main", 0, "ButtonGrid", "ButtonGrid", pEnum.ToolBarAction.ChangeView, "grid");
            addAction("mainarticulos",0,"Edit", cCommon.getLanguageString(R.string.Editar), pEnum.ToolBarAction.Edit,"articulos");

            addAction("mainarticulos",1,"Delete", cCommon.getLanguageString(R.string.Eliminar), pEnum.ToolBarAction.Delete,"articulos");
            addAction("mainarticulos",2,"Delete ALL", cCommon.getLanguageString(R.string.Eliminar_TODO), pEnum.ToolBarAction.Custom,"articulos","deleteall");
            addAction("mainarticulos",3,"Automatico", cCommon.getLanguageString(R.string.Generar), pEnum.ToolBarAction.Custom,"articulos","diferenciaciones");
        }

        @Override
        public void createFilterBar() {

        }

        @Override
        public void createToolBar() {
            // The default toolbar carries Edit and Delete. The two custom actions have to be added
            // explicitly.
            createDefaultToolBar("mainarticulos", "articulos", "mainarticulos", 0, "main");

            toolBarAddAction("mainarticulos",getDataActionById("mainarticulos").actionCollectionFindByName("Delete ALL"));
            toolBarAddAction("mainarticulos",getDataActionById("mainarticulos").actionCollectionFindByName("Automatico"));
        }

        @Override
        public void createFooterBar() {

        }


        public fpGenericDataAction.IActionExecuteListener ActionExecuteListener=new fpGenericDataAction.IActionExecuteListener() {
            @Override
            public boolean executeAction(fpAction action) {
                boolean retorno=true;
                switch (action.getToolBarAction()) {
                    case Edit:
                        ExecEditar();
                        break;
                    case Custom:
                        // generacion automatica
                        if (pBasics.isEquals(action.getCode(),"Automatico")) {
                            ExecGenerar();
                            getDataSourceById("articulos").refreshCursor();
                        }
                        if (pBasics.isEquals(action.getCode(),"Delete ALL")) {
                            // The confirmation dialog is non-modal, so this refresh runs before
                            // the user answers. The real reload happens inside the posted runnable
                            // once deletion is done.
                            ExecDeleteAll();
                            getDataSourceById("articulos").refreshCursor();
                        }
                        break;
                    default:
                        retorno=false;
                }
                return retorno;
            }
        };

        public void ExecDeleteAll() {
            pQuestion question = new pQuestion(cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string._Esta_seguro_que_desea_eliminar_todas_las_diferenciaciones_),context);
            question.setOnDialogResult(new pQuestion.OnDialogResult() {
                @Override
                public void onResult(Object Sender, pQuestion.DialogResult result) {
                    if(result== pQuestion.DialogResult.OK){
                        // Each product is checked before it is deleted
                        Handler mainHandler = new Handler(cComponentsCommon.INSTANCE.getContext().getMainLooper());
                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // The loop walks the underlying cursor from the first row to past
                                // the last one. The code is read from the current row before
                                // actionDelete runs, so the tracker entry and the cascade use that
                                // row's code.
                                getDataSourceById("articulos").getCursor().getCursor().moveToFirst();
                                boolean AllGroupsDeleted = true;
                                while (!getDataSourceById("articulos").getCursor().getCursor().isAfterLast()) {
                                    cQuestions.Holder<String> strMessage = new cQuestions.Holder<String>(null);
                                    if (cQuestions.CanDeleteArticulo(getDataSourceById("articulos").getCursor().getString("Codigo"), null, strMessage)) {
                                        // Here the differentiations are removed before the product
                                        // itself, which is the reverse of the single-delete hook.
                                        cQuestions.RemoveArticuloDiferenciaciones(getDataSourceById("articulos").getCursor().getString("Codigo"), null);
                                        cQuestions.DeleteArticulo(getDataSourceById("articulos").getCursor().getString("Codigo"), null);
                                        ArrayList<String> mKeys=new ArrayList<String>();
                                        mKeys.add("Codigo");
                                        // A delete is recorded for the normalized product code,
                                        // and only for rows that were actually deleted.
                                        Trackers.Companion.addTrackerData(Entity.Product, Kind.Delete,pBasics.Normalize(getDataSourceById("articulos").getCursor().getString("Codigo")));
                                        getDataSourceById("articulos").actionDelete(mKeys,null,null);
                                    } else
                                        AllGroupsDeleted=false;
                                    getDataSourceById("articulos").getCursor().getCursor().moveToNext();
                                }
                                if (!AllGroupsDeleted) {
                                    cQuestions.SetArticuloHasChildren(Master, null, "S");
                                    cCommon.ShowAbstractMessage(getListContext(aProductDifferentiations.this), pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.No_se_han_podido_borrar_todas_las_diferenciaciones_), "");
                                } else {
                                    // Every row was deleted, so the master no longer has children.
                                    cQuestions.SetArticuloHasChildren(Master, null, null);
                                }
                                // The grid is reloaded after the loop, so it shows only the rows
                                // that were refused.
                                getDataSourceById("articulos").refreshCursor();
                            }
                        };
                        mainHandler.post(myRunnable);
                    }
                }
            });
            question.RunNoModal();
        }

        public void ExecEditar() {
            // The edit card shares this screen's data sources. Any change to field flags on them
            // affects this grid as well.
            aProducts_Card card=new aProducts_Card(getWindowParent(),context);
            card.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Articulo_existente));
            card.setCardKind(pEnum.CardKind.Edit);
            card.setCardParent(getWindowParent());
            card.setDataSources(getDataSources());
            // Familia and Tipo are locked only while the card builds its layout. They are unlocked
            // right after, so the shared fields are not left read-only for later cards.
            card.getDataSourceById("articulos").fieldCollectionFindByName("Familia").setFieldReadOnly(true);
            card.getDataSourceById("articulos").fieldCollectionFindByName("Tipo").setFieldReadOnly(true);
            card.createLayout("articulos");
            card.getDataSourceById("articulos").fieldCollectionFindByName("Familia").setFieldReadOnly(false);
            card.getDataSourceById("articulos").fieldCollectionFindByName("Tipo").setFieldReadOnly(false);
        }
        public void ExecGenerar() {
            // The generation card receives the master code, so new differentiations belong to the
            // same product.
            aCreateProducts card=new aCreateProducts(getWindowParent(),context);
            card.Master=Master;
            card.setCardCaption(cCommon.getLanguageString(R.string.Generar_Diferenciaciones));
            card.setCardKind(pEnum.CardKind.Unbound);
            card.setCardParent(getWindowParent());
            card.SourceRefresc=getDataSourceById("articulos");
            card.createLayout("main");
        }


        @Override
        public void dataInitialized() {
            // The header label editors read the current row, so the master product cursor is
            // placed on its first row once the data is ready.
            getDataSourceById("articulo").getCursor().moveToFirst();
        }
    }

}
