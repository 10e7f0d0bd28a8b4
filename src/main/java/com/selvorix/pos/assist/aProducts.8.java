package com.selvorix.pos.assist;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.devices.fpDeviceScanner;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.gateway.fpGatewayEditText;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.cCommon;

import datahelpers.CursorEndCheck;
import datahelpers.QueryDataSourceFactory;
import datahelpers.QueryRunner;

public class aProducts extends fpGenericData {
    public class aProducts_Card extends fpGenericData {
        public fpGenericDataSource articlesSource;
        public fpGenericDataSource familySource;
        public fpGenericDataSource modificadores;
        public fpGenericDataSource packs;
        public fpGenericDataSource padSource;
        public fpGenericDataSource extrasSource;
        public fpGenericDataSource dataSource;
        public fpDeviceScanner scanner;

        @Override
        public void beforeClose() {
            // Closes in this order, async reading then port then disposal, and drops the reference
            // so a second close skips it.
            if (scanner!=null) {
                scanner.CloseAsync();
                scanner.ClosePort();
                scanner.DisposePort();
                scanner = null;
            }
            // dataSource alone is checked for null; the other sources are cleared without a check,
            // so they must be set before the card closes.
            if (dataSource != null)
                dataSource.clearData("TMP_TARIFAS1");

            modificadores.clearData("TMP_MODIFICADORES1");
            packs.clearData("TMP_PACKS1");
            padSource.clearData("TMP_PAD1");
            extrasSource.clearData("TMP_IEXTRA1");
            articlesSource.clearData("TMP_PROPIEDADES1");
            familySource.clearData("TMP_SUPLEMENTOS1");
        }
        @Override

        public void createActions() {
            // All product editing actions are attached to the articulos view as custom toolbar
            // buttons, with the action name reused as its id.
            addAction("articulos",0,"Ed_Button_Modificar_Propiedades","Ed_Button_Modificar_Propiedades",pEnum.ToolBarAction.Custom,null);
            addAction("articulos",0,"Ed_Button_Modificar_Suplementos","Ed_Button_Modificar_Suplementos",pEnum.ToolBarAction.Custom,null);
            addAction("articulos",0,"Ed_Button_Modificar_Modificadores","Ed_Button_Modificar_Modificadores",pEnum.ToolBarAction.Custom,null);
            addAction("articulos",0,"Ed_Button_Modificar_Allergens","Ed_Button_Modificar_Allergens",pEnum.ToolBarAction.Custom,null);
            addAction("articulos",0,"Ed_Button_Insertar_Producto","Ed_Button_Insertar_Producto",pEnum.ToolBarAction.Custom,null);
            addAction("articulos",0,"Ed_Button_Eliminar_Producto","Ed_Button_Eliminar_Producto",pEnum.ToolBarAction.Custom,null);
            addAction("articulos",0,"Ed_Button_Mover_Producto","Ed_Button_Mover_Producto",pEnum.ToolBarAction.Custom,null);

        }
        /**
         * Escapes through String.valueOf, so a null code becomes the quoted literal 'null' instead
         * of failing.
         */
        private String quoted(String value) {
            return DatabaseUtils.sqlEscapeString(String.valueOf(value));
        }

        /**
         * Fills the product's prices either straight into the fixed price fields, when there are
         * few rates, or into the TMP_TARIFAS1 grid table with one row per active rate.
         */
        public void TarifasToTable(){
            if (hasFewRates()){
                String articulo = null;
                if (this.getCardKind() != pEnum.CardKind.Insert) {
                    if (getDataSourceById("articulos").getCursor().getCursor().getPosition()>-1) {
                        articulo = getDataSourceById("articulos").getCursor().getString("Codigo");
                        String perteneceA = getDataSourceById("articulos").getCursor().getString("PerteneceA");
                        // A product with PerteneceA set belongs to another product, so its prices
                        // are neither loaded into the fields nor into TMP_TARIFAS1.
                        if (pBasics.isNotNullAndEmpty(perteneceA)) return;
                    }
                }

                // On Insert, or when the cursor sits before the first row, articulo stays null;
                // quoted turns it into the text 'null', so the lookup matches no rate row and
                // every field shows 0.0.
                String finalArticulo = articulo;
                fpGenericDataSource ds_tarifaVenta = QueryDataSourceFactory.create(null, "main", "SELECT * FROM tm_Tarifas where Estado = 'A' and Tipo = 1 order by Codigo asc");
                QueryRunner.run(ds_tarifaVenta, false);
                int posTarifa = 1;
                while (!CursorEndCheck.isAtEnd(ds_tarifaVenta)) {
                    // Only the first three active Tipo 1 rates get a field (Ed_Precio_V 1..3);
                    // later rates are still walked but skipped, so posTarifa keeps counting past 3
                    // without touching any component.
                    if (posTarifa < 4) {
                        fpGenericDataSource ds_tarifaArticulo = DataSourceFactory.createDataSource(null,"main");
                        ds_tarifaArticulo.setQuery("select * from tm_TarifasArticulos where Codigo_Articulo = " + quoted(finalArticulo) + " and Codigo_Tarifa = " + quoted(ds_tarifaVenta.getCursor().getString("Codigo")));
                        ds_tarifaArticulo.activateDataConnection(false);
                        ds_tarifaArticulo.getCursor().moveToFirst();
                        Double importe = 0.0;
                        // No price row for this product and rate leaves the field at 0.0 instead
                        // of keeping the last value.
                        if (ds_tarifaArticulo.getCursor().getCount()>0)
                            importe = CursorDoubleReader.readCursorDouble(ds_tarifaArticulo, "Importe");
                        fpGatewayEditText t = (fpGatewayEditText) EditorComponentIndexedLookup.findIndexedComponent("Ed_Precio_V", posTarifa, getDataViewById("articulos"));
                        t.SetValue(String.valueOf(importe));
                        ds_tarifaArticulo.closeDataConnection();
                        ds_tarifaArticulo.destroy();
                    }
                    posTarifa++;
                    ds_tarifaVenta.getCursor().moveToNext();
                }
                ds_tarifaVenta.closeDataConnection();
                ds_tarifaVenta.destroy();

                fpGenericDataSource ds_tarifaVenta2 = new fpGenericDataSource(null);
                ds_tarifaVenta2.setConnectionId("main");
                ds_tarifaVenta2.setQuery("SELECT * FROM tm_Tarifas where Estado = 'A' and Tipo = 2 order by Codigo asc");
                QueryRunner.run(ds_tarifaVenta2, false);
                // Tipo 2 rates start at index 4 and only the first one fills Ed_Precio_C 4; with
                // two Tipo 2 rates, the second reaches posTarifa 5 and is skipped.
                posTarifa = 4;
                while (!CursorEndCheck.isAtEnd(ds_tarifaVenta2)) {
                    if (posTarifa < 5) {
                        fpGenericDataSource ds_tarifaArticulo = DataSourceFactory.createDataSource(null,"main");
                        ds_tarifaArticulo.setQuery("select * from tm_TarifasArticulos where Codigo_Articulo = " + quoted(finalArticulo) + " and Codigo_Tarifa = " + quoted(ds_tarifaVenta2.getCursor().getString("Codigo")));
                        ds_tarifaArticulo.activateDataConnection(false);
                        ds_tarifaArticulo.getCursor().moveToFirst();
                        Double importe = 0.0;
                        if (ds_tarifaArticulo.getCursor().getCount()>0)
                            importe = CursorDoubleReader.readCursorDouble(ds_tarifaArticulo, "Importe");
                        fpGatewayEditText t = (fpGatewayEditText) EditorComponentIndexedLookup.findIndexedComponent("Ed_Precio_C", posTarifa, getDataViewById("articulos"));
                        t.SetValue(String.valueOf(importe));
                        ds_tarifaArticulo.closeDataConnection();
                        ds_tarifaArticulo.destroy();
                    }
                    posTarifa++;
                    ds_tarifaVenta2.getCursor().moveToNext();
                }
                ds_tarifaVenta2.closeDataConnection();
                ds_tarifaVenta2.destroy();
            } else {
                try {
                    String articulo = null;
                    if (this.getCardKind() != pEnum.CardKind.Insert) {
                        if (getDataSourceById("articulos").getCursor().getCursor().getPosition()>-1) {
                            articulo = getDataSourceById("articulos").getCursor().getString("Codigo");
                            String perteneceA = getDataSourceById("articulos").getCursor().getString("PerteneceA");
                            if (pBasics.isNotNullAndEmpty(perteneceA)) return;
                        }
                    }
                    // Cleared first so repeated calls do not stack duplicate rate rows in the
                    // grid.
                    dataSource.clearData("TMP_TARIFAS1");
                    fpGenericDataSource ds_tarifa = new fpGenericDataSource(null);
                    ds_tarifa.setConnectionId("main");
                    // Ordered by Tipo so the grid lists all rates of one type together.
                    ds_tarifa.setQuery("SELECT * FROM tm_Tarifas where Estado = 'A' order by Tipo");
                    ds_tarifa.activateDataConnection(false);
                    pCursor cursor1 = ds_tarifa.getCursor();
                    cursor1.moveToFirst();
                    while (!cursor1.getCursor().isAfterLast()) {
                        // Only an existing, positioned product has prices to read; any other case
                        // gets a blank row with Importe 0 and empty Impuesto so every active rate
                        // still appears.
                        if ((articulo != null) && (this.getCardKind() != pEnum.CardKind.Insert)) {
                            fpGenericDataSource ds_tarifaArticulo = new fpGenericDataSource(null);
                            ds_tarifaArticulo.setConnectionId("main");
                            ds_tarifaArticulo.setQuery("select * from tm_TarifasArticulos where Codigo_Articulo = " + quoted(articulo) + " and Codigo_Tarifa = " + quoted(cursor1.getString("Codigo")));
                            ds_tarifaArticulo.activateDataConnection(false);
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("Codigo", cursor1.getString("Codigo"));
                            contentValues.put("Nombre", cursor1.getString("Nombre"));
                            contentValues.put("TipoTarifa", cursor1.getString("Tipo"));
                            pCursor cursorTarifa = ds_tarifaArticulo.getCursor();
                            cursorTarifa.moveToFirst();
                            if (cursorTarifa.getCount() > 0) {
                                contentValues.put("Importe", cursorTarifa.getDouble("Importe"));
                                contentValues.put("Impuesto", cursorTarifa.getString("Impuesto"));
                            } else {
                                contentValues.put("Importe", 0);
                                contentValues.put("Impuesto", "");
                            }
                            dataSource.insert("TMP_TARIFAS1", contentValues);
                            ds_tarifaArticulo.closeDataConnection();
                            ds_tarifaArticulo.destroy();
                        } else {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("Codigo", cursor1.getString("Codigo"));
                            contentValues.put("Nombre", cursor1.getString("Nombre"));
                            contentValues.put("TipoTarifa", cursor1.getString("Tipo"));
                            contentValues.put("Importe", 0);
                            contentValues.put("Impuesto", "");
                            dataSource.insert("TMP_TARIFAS1", contentValues);
                        }
                        cursor1.moveToNext();
                    }
                    ds_tarifa.closeDataConnection();
                    ds_tarifa.destroy();
                    // The grid cursor is refreshed once after all inserts so it shows the rebuilt
                    // table.
                    dataSource.refreshCursor();
                } catch (Exception x) {
                    cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, x.getMessage(), x.getStackTrace());
                }
            }
        }

    }
}
