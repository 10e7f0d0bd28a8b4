/*
 * Shows a card that lets the user pick one or more values for each differentiation used by the
 * variants of a master article, then finds the variant article matching the picks.
 * createDataConnection loads the master article, the list of differentiations and one value source
 * per differentiation, and createFields reads those sources to build one button grid per
 * differentiation, so it must run after them. On the OK button, HayAlgoSeleccionado checks the
 * grids and AddLevel walks the differentiations in cursor order, building every combination of
 * picked values. Each combination goes to ComponeDiferenciacion, which joins the values' code
 * suffixes to the master code, looks up that article and stores it in RESULTADO, which is then
 * passed to the registered handler.
 */
package com.selvorix.pos.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.fpEditGridView;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.cloud.commons.generators.setup.upload.FirstRecordReader;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.ConnectionIdBuilder;
import com.selvorix.pos.assist.ValuesStringAppender;
import com.selvorix.pos.assist.EditorFieldSetter;
import com.selvorix.pos.assist.NormalizedQueryBuilder;
import com.selvorix.pos.assist.QueryAppender;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cProductGenerateMatrix;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketLine;

import app.db.CursorEndChecker;

import app.text.StringBuilders;

import java.util.ArrayList;
import java.util.Collections;

public class cSalesMatrix extends fpGenericData {
    /**
     * Receives the chosen article record when OK succeeds; when null, OnSetValueButtonClick
     * returns false and the result goes nowhere.
     */
    public cSalesMatrix.OnSetValueButtonClickDiferenciacionesHandler onSetValueButtonClickHandler;
    /**
     * Owned here rather than registered through addQuery; its cursor rows give both the grid order
     * in createFields and the level order in AddLevel.
     */
    public fpGenericDataSource diferenciacionesSource;
    public pCursor diferenciacionesCursor;
    public fpGenericDataSource articulosSource;
    public pCursor articulosCursor;
    /**
     * Holds the record found by the latest ComponeDiferenciacion call, or null when no article
     * matched; each combination overwrites it, so only the last one reaches the handler.
     */
    public ContentValues RESULTADO = null;
    public fpEditor editor;
    public sdTicket TicketActual;
    public sdTicketLine LineaActual;
    /**
     * Code of the parent article; every query embeds it, so it must be set before
     * createDataConnection runs.
     */
    public String Master;

    /**
     * Callback for the OK result; UniqueID is always 0 from this card and result may be null.
     */
    public interface OnSetValueButtonClickDiferenciacionesHandler {
        boolean ValueButtonClick(Object sender, int UniqueID, ContentValues result);
    }

    /**
     * Sets up a 660 by 660 single-page grid card bound to tm_Familias keyed by Codigo, and routes
     * its OK and Cancel buttons to TheCard_OnButtonClick.
     */
    public cSalesMatrix(Object handle, Context ctx) {
        // The base class is built with no context, so the given one is stored in the field right
        // after.
        super((Context)null);
        this.dataTable = "tm_Familias";
        this.keyFields.add("Codigo");
        this.context = ctx;
        this.setWindowParent(handle);
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        this.setHelpCaption("");
        this.setHelpMessage("");
        this.setCardHeight(660);
        this.setCardWidth(660);
        this.setOnUnboundExitListener(this.TheCard_OnButtonClick);
        this.pageLayout = pEnum.PageLayout.Single_Not_Scroll;
    }

    protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {
        @Override
        public Boolean listener(fpEditor Editor) {
            // OK validates first: generation runs only when every checked grid has a selection,
            // and only that failure returns false.
            if (pBasics.isEquals(Editor.getEditorName(), "BTOK")) {
                if (!HayAlgoSeleccionado()) {
                    pMessage.ShowMessage(cSalesMatrix.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_ha_seleccionado_todos_los_valores_));
                    return false;
                }
                // ProcesaGeneracion fills RESULTADO as a side effect before it is handed on.
                ProcesaGeneracion();
                cSalesMatrix.this.OnSetValueButtonClick(0, RESULTADO);
                return true;
            } else if (pBasics.isEquals(Editor.getEditorName(), "BTCANCEL")) {
                return true;
            }
            return true;
        }
    };

    public boolean OnSetValueButtonClick(int UniqueID, ContentValues Result) {
        if (this.onSetValueButtonClickHandler != null)
            return this.onSetValueButtonClickHandler.ValueButtonClick(this, UniqueID, Result);
        else
            return false;
    }

    public void setOnSetValueButtonClickHandler(cSalesMatrix.OnSetValueButtonClickDiferenciacionesHandler Handler) {
        this.onSetValueButtonClickHandler = Handler;
    }

    public boolean ProcesaGeneracion() {
        ArrayList<cProductGenerateMatrix> Productos = null;
        // Starting with a null list means level 0 begins with no earlier values to copy.
        AddLevel(Productos, 0);

        return true;
    }

    // Recursively builds every combination of the selected values, one differentiation per level
    public void AddLevel(ArrayList<cProductGenerateMatrix> TheList, int Level) {
        // Copies each earlier entry into a new object so branches for different values never share
        // entries.
        ArrayList<cProductGenerateMatrix> newlist = new ArrayList < cProductGenerateMatrix > ();

        if (TheList != null) {
            for (cProductGenerateMatrix item : TheList) {
                cProductGenerateMatrix oitem = new cProductGenerateMatrix();
                oitem.OrderCBarra = item.OrderCBarra;
                oitem.OrderCodigo = item.OrderCodigo;
                oitem.PropiedadRow = item.PropiedadRow;
                oitem.ValorRow = item.ValorRow;
                newlist.add(oitem);
            }
        }

        // Level is a row index into the differentiations cursor, which follows the same DI.Nombre
        // order used to create the grids.
        diferenciacionesCursor.moveToPosition(Level);
        // The row is captured before the loop because the recursive calls below move the shared
        // cursor.
        ContentValues mster = pBasics.getRecord(diferenciacionesCursor.getCursor());
        String key = mster.getAsString("Codigo");
        // Each grid editor is named after its differentiation code in createFields, which makes
        // this lookup possible.
        fpEditor eee = this.getDataViewById("main").EditorCollectionFindByName(key);
        fpEditGridView editGridView = (fpEditGridView) ((fpGatewayEditGridView) eee.getComponentReference()).getComponent();
        ArrayList<String> itemsSelecteds = editGridView.MultiSelectedValues;

        // With two colours and three sizes picked, this loop runs twice at level 0 and three times
        // per colour at level 1, giving six calls to ComponeDiferenciacion.
        if ((itemsSelecteds != null) && (itemsSelecteds.size() > 0)) {
            for (String itemSelected : itemsSelecteds) {
                // Each picked value starts from a fresh copy of the earlier entries, so sibling
                // values do not pile up in one list.
                ArrayList<cProductGenerateMatrix> newlist2 = new ArrayList < cProductGenerateMatrix > ();

                for (cProductGenerateMatrix item : newlist) {
                    cProductGenerateMatrix oitem = new cProductGenerateMatrix();
                    oitem.OrderCBarra = item.OrderCBarra;
                    oitem.OrderCodigo = item.OrderCodigo;
                    oitem.PropiedadRow = item.PropiedadRow;
                    oitem.ValorRow = item.ValorRow;
                    newlist2.add(oitem);
                }

                cProductGenerateMatrix a2 = new cProductGenerateMatrix();
                // The two position columns decide the order in which this value's suffixes are
                // joined to the article code and the barcode.
                a2.OrderCBarra = mster.getAsInteger("PosCodBarra");
                a2.OrderCodigo = mster.getAsInteger("PosCodigo");
                a2.PropiedadRow = mster;

                // A separate source per value fetches the full value row, including
                // Extender_Articulo and Extender_CodBarras; it is closed and destroyed right
                // after, so each picked value costs one query.
                fpGenericDataSource dsnr = DataSourceFactory.createDataSource(null, "main");
                String query = "SELECT * FROM t0_DiferenciacionesValores where " +
                        "Codigo_Diferenciacion ='" + mster.getAsString("Codigo") + "' and " +
                        "Codigo = '" + itemSelected + "'";
                dsnr.setQuery(query);
                pCursor nr = dsnr.getCursor();

                // ValorRow is filled only when the value row exists; otherwise the entry keeps
                // whatever cProductGenerateMatrix starts with.
                if (dsnr.getCursor().getCount() > 0)
                    a2.ValorRow = FirstRecordReader.readFirstRecord(dsnr);
                else if (psCommon.INSTANCE.isExtendedLog())
                    Log.e("NO EXISTE","Codigo_Diferenciacion ='" + diferenciacionesCursor.getString("Codigo") + "' and " +
                            "Codigo = '" + itemSelected + "'");

                dsnr.closeDataConnection();
                dsnr.destroy();

                newlist2.add(a2);

                // The last index is count minus 1; past it the list is complete and is composed
                // instead of extended.
                if (Level < (diferenciacionesCursor.getCount() - 1))
                    AddLevel(newlist2, Level + 1);
                else
                    ComponeDiferenciacion(newlist2);
            }
        } else {
            // A level with no selection is skipped, passing the list on unchanged; after
            // HayAlgoSeleccionado succeeds this happens only for grids whose component reference
            // was null.
            if (Level < (diferenciacionesCursor.getCount() - 1))
                AddLevel(newlist, Level + 1);
            else
                ComponeDiferenciacion(newlist);
        }
    }

    public void ComponeDiferenciacion(ArrayList<cProductGenerateMatrix> TheList) {
        fpGenericDataSource dsArticulo = DataSourceFactory.createDataSource(null, "main");
        QueryAppender.appendAndSetQuery(new StringBuilder("SELECT * FROM tm_Articulos where PerteneceA = '"), this.Master, "'", dsArticulo);
        dsArticulo.activateDataConnection(false);

        String ExtAR = "";
        // Sorting by the code position fixes the suffix order, so the same picks always build the
        // same code whatever order the grids were used in.
        Collections.sort(TheList, cProductGenerateMatrix.aArticulosGeneraDiferenciacionesComparatorByOrderCodigo);

        // For example, Master "CAM" with suffixes "-R" and then "-M" yields the code "CAM-R-M".
        ExtAR = this.Master;
        articulosCursor.moveToFirst();

        String Nombre = articulosCursor.getString("Nombre") + " (";
        for (cProductGenerateMatrix permission : TheList) {
            ExtAR = StringBuilders.newStringBuilder(ExtAR).append(permission.ValorRow.getAsString("Extender_Articulo")).toString();
            Nombre = ValuesStringAppender.appendValueString(permission.ValorRow, "Nombre", StringBuilders.newStringBuilder(Nombre), ";");
        }

        // The variant must both belong to Master and carry the composed code.
        ExtAR = new StringBuilder("SELECT * FROM tm_Articulos where " +
                "PerteneceA = '").append(this.Master).append("' and Codigo = '").append(ExtAR).append("'").toString();


        // The list is re-sorted with the barcode comparator before the barcode suffixes are
        // joined.
        Collections.sort(TheList, cProductGenerateMatrix.aArticulosGeneraDiferenciacionesComparatorByOrderCBarra);

        // Barcode suffixes are appended to the master article's barcode in the same way as the
        // code suffixes.
        String CBBarra = articulosCursor.getString("CodBarras");
        for (cProductGenerateMatrix permission : TheList) {
            CBBarra = StringBuilders.newStringBuilder(CBBarra).append(permission.ValorRow.getAsString("Extender_CodBarras")).toString();
        }

        // Replaces the broad query set at the start with the exact variant lookup.
        dsArticulo.setQuery(ExtAR);
        pCursor art = dsArticulo.getCursor();
        // No match leaves RESULTADO null, which the handler then receives.
        if (art.getCount() <= 0) {
            RESULTADO = null;
        } else {
            art.moveToFirst();
            RESULTADO = pBasics.getRecord(art.getCursor());
        }
        dsArticulo.refreshCursor();
        dsArticulo.closeDataConnection();
        // The record was already copied into RESULTADO, so the source can be destroyed.
        dsArticulo.destroy();
    }

    /**
     * Returns true only if every differentiation whose grid has a component reference holds at
     * least one picked value; with no differentiations it stays true.
     */
    public boolean HayAlgoSeleccionado() {
        boolean val = false;

        this.diferenciacionesCursor.moveToFirst();

        val = true;

        // Walks the whole cursor and leaves it past the last row; AddLevel repositions it with
        // moveToPosition, so this does no harm.
        while(!diferenciacionesCursor.getCursor().isAfterLast()) {
            String key = diferenciacionesCursor.getString("Codigo");
            fpGatewayEditGridView editor = (fpGatewayEditGridView)getDataViewById("main").EditorCollectionFindByName(key).getComponentReference();
            // A grid without a component reference is not checked and cannot cause a false result.
            if (editor != null) {
                fpEditGridView editGridView = (fpEditGridView) editor.getComponent();
                ArrayList<String> itemsSelecteds = editGridView.MultiSelectedValues;
                if ((itemsSelecteds == null) || (itemsSelecteds.size() <= 0)) {
                    val = false;
                }
            }
            this.diferenciacionesCursor.moveToNext();
        }

        return val;
    }

    @Override
    public void createFields() {
        fpEditor tmpEditor;

        // The articulo source comes from createDataConnection and feeds the two header labels.
        super.addField("articulo", "Codigo", "DM_CODIGO_20", false, true);
        super.addField("articulo", "Nombre", "DM_NOMBRE_60", false, true);
        super.addField("articulo", "Imagen", "DM_IMAGEN", false, true);


        super.addEditor("main", pEnum.EditorKindEnum.Panel, "Edd_Panel", null, 20, 60, -1, -2, null, null, "DM_NOMBRE_60", 0);
        this.getDataViewById("main").EditorCollectionFindByName("Edd_Panel").setLabelClass("BorderlessBlack");

        super.addEditor("main", pEnum.EditorKindEnum.Label, "Edd_Codigo", getDataViewById("main").EditorCollectionFindByName("Edd_Panel"), 1, 1, 50, 30, cCommon.getLanguageString(R.string.Codigo), getDataSourceById("articulo").fieldCollectionFindByName("Codigo"), "DM_NOMBRE_60", 0);
        this.getDataViewById("main").EditorCollectionFindByName("Edd_Codigo").setLabelClass("LeftBigTransparent");

        super.addEditor("main", pEnum.EditorKindEnum.Label, "Edd_Nombre", getDataViewById("main").EditorCollectionFindByName("Edd_Panel"), 2, 1, 250, 30, cCommon.getLanguageString(R.string.Nombre), getDataSourceById("articulo").fieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
        this.getDataViewById("main").EditorCollectionFindByName("Edd_Nombre").setLabelClass("LeftNormalTransparent");

        // Linear container that holds one button grid per differentiation.
        super.addEditor("main", pEnum.EditorKindEnum.PanelLinear, "Edd_Panel1", null, 21, 60, -1, -1, null, null, "DM_NOMBRE_60", 0);

        // Reads the source built in createDataConnection, so that method must already have run.
        this.diferenciacionesSource.getCursor().moveToFirst();

        while(!CursorEndChecker.isCursorAtEnd(diferenciacionesSource)) {
            // The editor name and its bound source are both the differentiation code, linking each
            // grid to the value query of the same name.
            super.addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, diferenciacionesSource.getCursor().getString("Codigo"), getDataViewById("main").EditorCollectionFindByName("Edd_Panel1"), 0, 0, 0, -1, diferenciacionesSource.getCursor().getString("Nombre"), getDataSourceById(diferenciacionesSource.getCursor().getString("Codigo")), true, "", 0);
            tmpEditor = getDataViewById("main").EditorCollectionFindByName(diferenciacionesSource.getCursor().getString("Codigo"));
            // Integer share of 1000; with three differentiations each grid gets weight 333.
            tmpEditor.setWeight(1000/diferenciacionesSource.getCursor().getCount());
            tmpEditor.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
            tmpEditor.setGridItemsType("Permission");
            tmpEditor.setGridCellsCanDecreaseSize(false);
            tmpEditor.setGridCellsCanIncreaseSize(false);
            tmpEditor.setGridCols(2);
            tmpEditor.setGridColsLow(1);
            tmpEditor.setGridRows(8);
            tmpEditor.setGridItemsHeight(46.0);
            tmpEditor.setButtonsGridMode(pEnum.ButtonsGridModeEnum.EditOne);
            tmpEditor.setFieldCode(getDataSourceById(diferenciacionesSource.getCursor().getString("Codigo")).fieldCollectionFindByName("Codigo"));
            EditorFieldSetter.setEditorFields(tmpEditor, null, null, null);
            tmpEditor.setFieldText(getDataSourceById(diferenciacionesSource.getCursor().getString("Codigo")).fieldCollectionFindByName("Nombre"));
            // Grids only pick from the loaded values and cannot change them.
            tmpEditor.setGridCanChangeValues(false);
            diferenciacionesSource.getCursor().moveToNext();
        }

    }
    @Override
    public void createDataConnection() {
        String sSQL;

        // Loads the master article itself for the header labels.
        super.addQuery("articulo", "SELECT * FROM tm_Articulos where " +
                "Codigo ='" + pBasics.Normalize(this.Master) + "'", "main");
        this.diferenciacionesSource = new fpGenericDataSource((Context)null);
        // Lists each differentiation used by at least one child of Master once, with its code and
        // barcode positions, ordered by name.
        String query = ConnectionIdBuilder.setConnectionIdAndBuild(
                this.diferenciacionesSource,
                "main",
                "SELECT distinct(DI.Codigo), DI.Nombre, DI.PosCodigo, DI.PosCodBarra FROM t0_Diferenciaciones DI, tm_ArticulosDiferenciaciones AD, tm_Articulos AR where AR.PerteneceA = '"
        ).append(pBasics.Normalize(this.Master)).append("' and AD.Codigo_Articulo = AR.Codigo and DI.Codigo = Ad.Codigo_Diferenciacion order by DI.Nombre").toString();
        this.diferenciacionesSource.setQuery(query);
        this.diferenciacionesSource.activateDataConnection(false);
        this.diferenciacionesCursor = this.diferenciacionesSource.getCursor();
        this.diferenciacionesSource.getCursor().moveToFirst();

        while(!CursorEndChecker.isCursorAtEnd(diferenciacionesSource)) {
            // Each differentiation gets its own source, named by its code, with Codigo and Nombre
            // fields.
            super.addField(diferenciacionesSource.getCursor().getString("Codigo"), "Codigo", "DM_CODIGO_20", true, false);
            super.addField(diferenciacionesSource.getCursor().getString("Codigo"), "Nombre", "DM_NOMBRE_60", true, false);
            // Only values that some child article of Master actually uses are offered, together
            // with their code and barcode suffixes.
            sSQL = new StringBuilder("SELECT DISTINCT PV.Codigo \"Codigo\", PV.Nombre \"Nombre\", PV.Extender_Articulo \"Extender_Articulo\", PV.Extender_CodBarras \"Extender_CodBarras\" FROM tm_ArticulosDiferenciaciones AP, t0_DiferenciacionesValores PV where " +
                    "AP.Codigo_Diferenciacion ='" + pBasics.Normalize(diferenciacionesSource.getCursor().getString("Codigo")) + "' " +
                    "AND PV.Codigo_Diferenciacion = AP.Codigo_Diferenciacion " +
                    "AND PV.Codigo = AP.Valor_Diferenciacion ").append("and AP.Codigo_Articulo in (SELECT Codigo from tm_Articulos where PerteneceA = '")
                    .append(pBasics.Normalize(this.Master)).append("') order by PV.Nombre").toString();
            super.addQuery(diferenciacionesSource.getCursor().getString("Codigo"), sSQL, "main", false);
            diferenciacionesSource.getCursor().moveToNext();
        }

        // Separate cursor on the master article, read by ComponeDiferenciacion for its name and
        // barcode.
        this.articulosSource = new fpGenericDataSource((Context)null);
        this.articulosSource.setConnectionId("main");
        NormalizedQueryBuilder.buildNormalizedQuery(this.Master, new StringBuilder("SELECT * FROM tm_Articulos where Codigo ='"), "'", this.articulosSource);
        this.articulosSource.activateDataConnection(false);
        this.articulosCursor = this.articulosSource.getCursor();
        this.articulosCursor.moveToFirst();
    }

    @Override
    public void viewInitialized() {

    }

    @Override
    public void dataInitialized() {
        // Puts the articulo cursor on its only expected row so the labels show the master article.
        getDataSourceById("articulo").getCursor().moveToFirst();
    }

    /**
     * Empty override: this card adds no toolbar, and the filter bar, footer bar and actions
     * overrides below are empty as well.
     */
    @Override
    public void createToolBar() {
    }

    @Override
    public void createFilterBar() {

    }

    @Override
    public void createFooterBar() {
    }

    @Override
    public void createActions() {

    }
}
