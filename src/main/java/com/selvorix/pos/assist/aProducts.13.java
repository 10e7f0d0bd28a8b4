package com.selvorix.pos.assist;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pButtonSimple;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.fpEditGridView;
import com.selvorix.base.data.ContentValuesBuilder;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.cloud.commons.generators.setup.upload.FirstRecordReader;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cProductGenerateMatrix;
import com.selvorix.pos.commons.persistence.cQuestions;
import com.selvorix.pos.commons.persistence.trackers.Entity;
import com.selvorix.pos.commons.persistence.trackers.Kind;
import com.selvorix.pos.commons.persistence.trackers.Trackers;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Generates variant products of a master article, one for each combination of the values chosen in
 * the differentiation grids.
 */
public class aProducts extends fpGenericData {

    public static class cArticulos_Last {
        public static String Tipo;
        public static String PrecioLibre;
        public static String Balanza;
        public static String Impuestos;
        public static String Impuestos2;

    }

    public interface IProductCreated
    {
        public void Completed(boolean ok, String newCodigo, String newNombre);
    }

    /**
     * Builds one button grid for each differentiation, holding that differentiation's values, and
     * turns the selections into child articles of Master.
     */
    public class aCreateProducts extends fpGenericData {
        public aCreateProducts(Object myParent, Context context) {
            super(null);

            this.dataTable = "tm_Familias";
            this.keyFields.add("Codigo");
            this.context = context;
            this.setWindowParent(myParent);
            this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            this.setHelpCaption("");
            this.setHelpMessage("");

            this.setCardHeight(660);
            this.setCardWidth(920);

            this.pageLayout = pEnum.PageLayout.Single_Not_Scroll;
            this.setOnUnboundExitListener(TheCard_OnButtonClick);
        }

        public fpGenericDataSource diffSource;
        public String WhereCondition;
        public fpGenericDataSource SourceRefresc;
        public fpGenericDataSource articleSource;
        public pCursor diffCursor;
        public pCursor articleCursor;
        public String Master;

        public ArrayList<pButtonSimple> buttons = new ArrayList<pButtonSimple>();

        @Override
        public void createDataConnection() {
            this.diffSource = new fpGenericDataSource(null);
            this.diffSource.setConnectionId("main");
            this.diffSource.setQuery("SELECT * FROM t0_Diferenciaciones order by Nombre");
            this.diffSource.activateDataConnection(false);
            this.diffCursor = this.diffSource.getCursor();

            this.diffCursor.moveToFirst();
            while (!this.diffCursor.getCursor().isAfterLast()) {
                // creo los campos
                this.addField(this.diffCursor.getString("Codigo"), "Codigo", "DM_CODIGO_20", true, false);
                this.addField(this.diffCursor.getString("Codigo"), "Nombre", "DM_NOMBRE_60", true, false);

                this.addQuery(this.diffCursor.getString("Codigo"), "SELECT * FROM t0_DiferenciacionesValores where Codigo_Diferenciacion ='" + this.diffCursor.getString("Codigo") + "' order by Nombre","main",false);
                this.diffCursor.moveToNext();
            }

            this.articleSource = new fpGenericDataSource(null);
            this.articleSource.setConnectionId("main");
            // Master must be set before this runs. Every generated article copies its base data
            // from this single row.
            this.articleSource.setQuery("SELECT * FROM tm_Articulos where Codigo ='" + this.Master + "'");
            this.articleSource.activateDataConnection(false);
            this.articleCursor = this.articleSource.getCursor();
            this.articleCursor.moveToFirst();
        }

        @Override
        public void createFields() {
            int toolWidth = 60;

            // The cursor was left past the end by createDataConnection, so it is rewound before
            // walking it again.
            this.diffCursor.moveToFirst();

            this.addEditor("main", pEnum.EditorKindEnum.PanelLinear, "Edd_Panel1", null, 21, toolWidth, -1,-1, null, null, "DM_NOMBRE_60", 0);

            while (!this.diffCursor.getCursor().isAfterLast()) {
                this.addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, this.diffCursor.getString("Codigo"), this.getDataViewById("main").EditorCollectionFindByName("Edd_Panel1"), 0, 0, 0, -1, this.diffCursor.getString("Nombre"), this.getDataSourceById(this.diffCursor.getString("Codigo")), true, "", 0);

                fpEditor myTempEd = this.getDataViewById("main").EditorCollectionFindByName(this.diffCursor.getString("Codigo"));

                // Splits the panel evenly between the grids. For example, 3 differentiations give
                // each grid a weight of 1000/3 = 333. With no rows the loop never runs, so the
                // division is never reached.
                myTempEd.setWeight(1000/this.diffCursor.getCount());
                myTempEd.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
                myTempEd.setGridItemsType("Permission");
                myTempEd.setGridCellsCanDecreaseSize(false);
                myTempEd.setGridCellsCanIncreaseSize(false);
                myTempEd.setGridCols(2);
                myTempEd.setGridColsLow(1);
                myTempEd.setGridRows(8);
                myTempEd.setGridItemsHeight(46.0);
                myTempEd.setButtonsGridMode(pEnum.ButtonsGridModeEnum.Edit);
                myTempEd.setFieldCode(this.getDataSourceById( this.diffCursor.getString("Codigo")).fieldCollectionFindByName("Codigo"));
                EditorFieldsSetup.apply(myTempEd, null, null, null);
                myTempEd.setFieldText(this.getDataSourceById( this.diffCursor.getString("Codigo")).fieldCollectionFindByName("Nombre"));
                myTempEd.setGridCanChangeValues(false);

                this.diffCursor.moveToNext();
            }
        }

        @Override
        public void createToolBar() {

        }

        @Override
        public void createFooterBar() {

        }

        @Override
        public void createActions() {

        }

        @Override
        public void viewInitialized() {

        }

        @Override
        public void manuallyDestroyComponents() {
            this.diffSource.closeDataConnection();
            this.diffSource.destroy();
            this.diffSource = null;

            this.articleSource.closeDataConnection();
            this.articleSource.destroy();
            this.articleSource = null;
        }

        @Override
        public void createFilterBar() {

        }

        protected fpGenericData.OnUnboundExitListener TheCard_OnButtonClick = new fpGenericData.OnUnboundExitListener() {
            @Override
            public Boolean listener(fpEditor editor) {
                if (pBasics.isEquals(editor.getEditorName(), "BTOK")) {
                    // Generation starts only if at least one value is selected in some grid.
                    // Otherwise a message is shown and false is returned.
                    if (HayAlgoSeleccionado())
                        return ProcesaGeneracion();
                    else {
                        cCommon.ShowAbstractMessage(contextOf(aCreateProducts.this), pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ningun_valor_seleccionado_), "");
                        return false;
                    }
                } else if (pBasics.isEquals(editor.getEditorName(), "BTCANCEL"))
                    return true;
                else
                    return false;
            }
        };

        /**
         * Returns true if any differentiation grid has one or more selected values. A null or
         * empty selection list counts as nothing selected.
         */
        public boolean HayAlgoSeleccionado() {
            this.diffCursor.moveToFirst();
            boolean nada = false;

            while (!this.diffCursor.getCursor().isAfterLast()) {

                ArrayList<String> selectedItems = ((fpEditGridView) ((fpGatewayEditGridView) this.getDataViewById("main").EditorCollectionFindByName(this.diffCursor.getString("Codigo")).getComponentReference()).getComponent()).MultiSelectedValues;

                if (selectedItems != null)
                    if (selectedItems.size() > 0)
                        nada = true;

                this.diffCursor.moveToNext();
            }
            return nada;
        }

        public boolean ProcesaGeneracion() {
            // Starts the recursion at differentiation index 0 with no partial combination.
            this.AddLevel(null, 0);
            this.SourceRefresc.refreshCursor();

            return true;
        }

        /**
         * Static accessor so the anonymous listener can reach the outer card's context.
         */
        public static Context contextOf(aCreateProducts aCreate) {
            return aCreate.context;
        }

        /**
         * Recursively builds the cartesian product of the selected values, one differentiation per
         * level, in the diffCursor's name order. For example, sizes {S, M} and colours {Red, Blue}
         * produce 4 leaf combinations, and each leaf creates or updates one article. A level with
         * no selection adds nothing and passes the combination on unchanged.
         */
        public void AddLevel(ArrayList<cProductGenerateMatrix> matrix, int index) {

            // A fresh copy of the incoming entries, so this level never alters its caller's list.
            ArrayList<cProductGenerateMatrix> matrixNew1 = new ArrayList<cProductGenerateMatrix>();

            if (matrix != null) {
                for (cProductGenerateMatrix pro : matrix) {
                    cProductGenerateMatrix curPro1 = new cProductGenerateMatrix();
                    curPro1.OrderCBarra = pro.OrderCBarra;
                    curPro1.OrderCodigo = pro.OrderCodigo;
                    curPro1.PropiedadRow = pro.PropiedadRow;
                    curPro1.ValorRow = pro.ValorRow;
                    matrixNew1.add(curPro1);
                }
            }

            // The recursion moves the shared diffCursor. The current row is therefore copied into
            // curPropiedad before any recursive call, and only that copy is used to build entries.
            this.diffCursor.moveToPosition(index);
            ContentValues curPropiedad = pBasics.getRecord(this.diffCursor.getCursor());

            ArrayList<String> selectedItems = ((fpEditGridView) ((fpGatewayEditGridView) this.getDataViewById("main").EditorCollectionFindByName(curPropiedad.getAsString("Codigo")).getComponentReference()).getComponent()).MultiSelectedValues;

            if (selectedItems != null) {
                if (selectedItems.size() > 0) {
                    for (String s : selectedItems) {
                        // Each selected value starts from its own copy of the partial combination,
                        // so sibling branches do not share or accumulate entries.
                        ArrayList<cProductGenerateMatrix> matrix1 = new ArrayList<cProductGenerateMatrix>();

                        for (cProductGenerateMatrix pro : matrixNew1) {
                            cProductGenerateMatrix curPro1 = new cProductGenerateMatrix();
                            curPro1.OrderCBarra = pro.OrderCBarra;
                            curPro1.OrderCodigo = pro.OrderCodigo;
                            curPro1.PropiedadRow = pro.PropiedadRow;
                            curPro1.ValorRow = pro.ValorRow;
                            matrix1.add(curPro1);
                        }

                        cProductGenerateMatrix curProducto = new cProductGenerateMatrix();

                        // These positions decide where this differentiation's extenders go within
                        // the article code and the barcode.
                        curProducto.OrderCBarra = curPropiedad.getAsInteger("PosCodBarra");
                        curProducto.OrderCodigo = curPropiedad.getAsInteger("PosCodigo");
                        curProducto.PropiedadRow = curPropiedad;

                        String mySql = "SELECT * FROM t0_DiferenciacionesValores where Codigo_Diferenciacion ='" + curPropiedad.getAsString("Codigo") + "' and Codigo = '" + s + "'";

                        fpGenericDataSource dsTemp = DataSourceFactory.createDataSource(null, "main");
                        dsTemp.setQuery(mySql);
                        dsTemp.getCursor();

                        if (dsTemp.getCursor().getCount() > 0) {
                            curProducto.ValorRow = FirstRecordReader.readFirstRecord(dsTemp);
                        } else {
                            if (psCommon.INSTANCE.isExtendedLog())
                                Log.e("NO EXISTE", "Codigo_Diferenciacion ='" + this.diffCursor.getString("Codigo") + "' and Codigo = '" + s + "'");
                        }

                        matrix1.add(curProducto);

                        // Only the last differentiation index finishes a combination. Earlier
                        // indexes descend one level.
                        if (index < this.diffCursor.getCount() - 1) {
                            // hay más campos que procesar
                            AddLevel(matrix1, index + 1);
                        } else {
                            this.ComponeDiferenciacion(matrix1);
                        }
                    }
                } else {
                    if (index < this.diffCursor.getCount() - 1) {
                        // hay más campos que procesar
                        AddLevel(matrixNew1, index + 1);
                    } else {
                        this.ComponeDiferenciacion(matrixNew1);
                    }
                }
            } else {
                if (index < this.diffCursor.getCount() - 1) {
                    // hay más campos que procesar
                    AddLevel(matrixNew1, index + 1);
                } else {
                    this.ComponeDiferenciacion(matrixNew1);
                }
            }
        }

        //region Detalles PRODUCTO

        public void ComponeDiferenciacion(ArrayList<cProductGenerateMatrix> matrix) {
            // The first query opens the connection used for the insert or modify below. It is
            // re-pointed later at the exact code being generated.
            String mySql = "SELECT * FROM tm_Articulos where PerteneceA = '" + this.Master + "'";
            fpGenericDataSource dsTemp = DataSourceFactory.createDataSource(null, "main");
            dsTemp.setQuery(mySql);
            dsTemp.activateDataConnection(false);

            // The code suffixes are joined in OrderCodigo order. The barcode suffixes are joined
            // in a different order, OrderCBarra, after the second sort.
            Collections.sort(matrix, cProductGenerateMatrix.aArticulosGeneraDiferenciacionesComparatorByOrderCodigo);

            // The code is Master followed by each value's Extender_Articulo. For example, "CAM"
            // with extenders "R" and "XL" gives "CAMRXL".
            String newCodigo = this.Master;
            this.articleCursor.moveToFirst();
            StringBuilder sbNombre = new StringBuilder();
            // The name is the master name followed by the value names in parentheses, appended
            // with ";" as the separator argument.
            sbNombre.append(this.articleCursor.getString("Nombre") + " (");

            StringBuilder sbCodBarras = new StringBuilder();

            for (cProductGenerateMatrix prod : matrix) {
                newCodigo = newCodigo + prod.ValorRow.getAsString("Extender_Articulo");
                ValuesStringAppender.appendValueString(prod.ValorRow, "Nombre", sbNombre, ";");
            }
            sbNombre.append(" )");

            Collections.sort(matrix, cProductGenerateMatrix.aArticulosGeneraDiferenciacionesComparatorByOrderCBarra);

            // The barcode is the master's CodBarras followed by each value's Extender_CodBarras,
            // in OrderCBarra order.
            sbCodBarras.append(this.articleCursor.getString("CodBarras"));
            for (cProductGenerateMatrix prod : matrix) {
                sbCodBarras.append(prod.ValorRow.getAsString("Extender_CodBarras"));
            }

            // Looks for an existing child of Master with the same generated code. Running the
            // generation again updates that article instead of duplicating it.
            mySql = "SELECT * FROM tm_Articulos where PerteneceA = '" + this.Master + "' and Codigo = '" + newCodigo + "'";
            dsTemp.setQuery(mySql);

            pCursor curArticulo = dsTemp.getCursor();
            // Registers these fields before writing, so the "articulos" definitions exist with
            // their defaults.
            this.addField("articulos", "UnidadCodigo", "DM_UNIDADES", false, false);
            this.addField("articulos", "UnidadValor", "DM_VISIBLE", true, false, 0.0f);
            this.addField("articulos", "VenderSinStock", "DM_ESTADO", true, false, "A");
            this.addField("articulos", "VendingCode", "DM_NOMBRE_60", false, false, "");

            // No matching child exists, so the article is inserted and tracked as an Insert.
            if (curArticulo.getCount() <= 0) {
                ContentValues curProducto = ContentValuesBuilder.create("Codigo", newCodigo, "Nombre", sbNombre.toString());

                curProducto.put("CodBarras", sbCodBarras.toString());
                curProducto.put("Familia", this.articleCursor.getString("Familia"));
                curProducto.put("Imagen", this.articleCursor.getBlob("Imagen"));
                curProducto.put("Tipo", this.articleCursor.getString("Tipo"));
                curProducto.put("PrecioLibre", this.articleCursor.getString("PrecioLibre"));
                curProducto.put("Balanza", this.articleCursor.getString("Balanza"));
                curProducto.put("UnidadCodigo", this.articleCursor.getString("UnidadCodigo"));
                curProducto.put("UnidadValor", 0.0f);
                curProducto.put("VenderSinStock", this.articleCursor.getString("VenderSinStock"));
                curProducto.put("VendingCode", "");
                curProducto.put("Estado", this.articleCursor.getString("Estado"));
                curProducto.put("PerteneceA", this.Master);
                curProducto.put("Orden", 0);
                curProducto.put("Favorito", "");
                curProducto.put("UVendidas", 0);
                curProducto.put("IVA", this.articleCursor.getString("IVA"));
                curProducto.put("IVA2", this.articleCursor.getString("IVA2"));
                // HasChildren is cleared because a generated variant is always a leaf. Only the
                // master is flagged "S" below.
                curProducto.putNull("HasChildren");

                dsTemp.insert("tm_Articulos", curProducto);
                Trackers.Companion.addTrackerData(Entity.Product, Kind.Insert, newCodigo);
            } else {
                // The update rewrites the same fields as the insert except Codigo. The row is
                // matched by Codigo, and the change is tracked as an Edit.
                ContentValues curProducto = ContentValuesBuilder.create("Codigo", newCodigo, "Nombre", sbNombre.toString());

                curProducto.put("CodBarras", sbCodBarras.toString());
                curProducto.put("Familia", this.articleCursor.getString("Familia"));
                curProducto.put("Imagen", this.articleCursor.getBlob("Imagen"));
                curProducto.put("Tipo", this.articleCursor.getString("Tipo"));
                curProducto.put("PrecioLibre", this.articleCursor.getString("PrecioLibre"));
                curProducto.put("Estado", this.articleCursor.getString("Estado"));
                curProducto.put("Balanza", this.articleCursor.getString("Balanza"));
                curProducto.put("UnidadCodigo", this.articleCursor.getString("UnidadCodigo"));
                curProducto.put("UnidadValor", 0.0f);
                curProducto.put("VenderSinStock", this.articleCursor.getString("VenderSinStock"));
                curProducto.put("VendingCode", "");
                curProducto.put("PerteneceA", this.Master);
                curProducto.put("Orden", 0);
                curProducto.put("Favorito", "");
                curProducto.put("UVendidas", 0);
                curProducto.put("IVA", this.articleCursor.getString("IVA"));
                curProducto.put("IVA2", this.articleCursor.getString("IVA2"));
                curProducto.putNull("HasChildren");

                dsTemp.modify("tm_Articulos", curProducto, "Codigo = ?", new String[] { newCodigo });
                Trackers.Companion.addTrackerData(Entity.Product, Kind.Edit, newCodigo);
            }

            // The temporary source is closed here. It is created again for every combination.
            dsTemp.refreshCursor();
            dsTemp.closeDataConnection();
            dsTemp.destroy();

            // Records the differentiation values of this variant using the same matrix that built
            // its code.
            cQuestions.CreateArticuloDiferenciaciones(newCodigo, null, matrix);
            // Marks the master as having children after every generated variant.
            cQuestions.SetArticuloHasChildren(this.Master, null, "S");

        }

        //endregion
    }

}
