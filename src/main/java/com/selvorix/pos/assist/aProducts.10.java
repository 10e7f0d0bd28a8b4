package com.selvorix.pos.assist;

import android.content.ContentValues;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.fpDeviceScanner;
import com.selvorix.base.components.fpEditImage;
import com.selvorix.base.components.fpEditText;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.gateway.fpGatewayEditComboBox;
import com.selvorix.base.gateway.fpGatewayEditImage;
import com.selvorix.base.gateway.fpGatewayEditTabComponent;
import com.selvorix.base.gateway.fpGatewayEditText;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cDocument;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.selvorix.pos.commons.persistence.trackers.Entity;
import com.selvorix.pos.commons.persistence.trackers.Kind;
import com.selvorix.pos.commons.persistence.trackers.Trackers;
import com.selvorix.pos.database.cDBPriceLevels;
import com.selvorix.pos.licensemgr.cLicenseManager;
import com.selvorix.pos.pAssist;
import java.util.ArrayList;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class aProducts extends fpGenericData {

    public LinearLayout contentLayout;
    public String AUTOCREATECODFAMILIA = "";
    public cLicenseManager.LicenseKind licenseKind = null;

    /**
     * These static fields hold values from the last product across card instances, so every new
     * product card starts with them.
     */
    public static class cArticulos_Last {
        public static String Tipo;
        public static String Impuestos;
        public static String Impuestos2;
        public static String Balanza;
        public static String PrecioLibre;
    }

    public class aProducts_Card extends fpGenericData {
        public ArrayList<ContentValues> nameTranslations = null;
        public ArrayList<ContentValues> padTranslations = null;
        public ArrayList<ContentValues> iextraTranslations = null;
        public ArrayList<ContentValues> kitchenNameTranslations = null;
        public fpDeviceScanner scanner;

        protected String justEditedProductCode;
        protected String justEditedFamilyCode;
        public String AUTOCREATECODFAMILIA;

        @Override
        public void createFilterBar() { }

        @Override
        public void createToolBar() { }

        @Override
        public void createFooterBar() { }

        @Override
        public void createDataConnection() { }

        @Override
        public void manuallyDestroyComponents() {
            // para remover los eventos del datasource
            getDataSourceById("articulos").removeOnAfterPost(cArticulos_Card_OnAfterPost);
            getDataSourceById("articulos").removeOnBeforePost(cArticulos_Card_OnBeforePost);
            // The scanner may never have been created, so it is closed only when present.
            if (scanner!=null)
                scanner.CloseAsync();
        }



        @Override
        public void manuallyCreateComponents() {
            // Post listeners are attached here and must be removed in manuallyDestroyComponents
            // with the same references, or they would keep firing after the card closes.
            getDataSourceById("articulos").addOnAfterPost(cArticulos_Card_OnAfterPost);
            getDataSourceById("articulos").addOnBeforePost(cArticulos_Card_OnBeforePost);
        }


        @SuppressWarnings("ConstantConditions")
        @Override
        public void viewInitialized() {

            ((fpEditText)((fpGatewayEditText)ProductCardComponentGetter.getProductCardComponent(this,"articulos","Ed_Allergens")).getComponent()).setVisibility(View.GONE);

            FillAlergenos();

            // The rates grid is shown only when there are at most 3 price levels.
            if (hasFewRates()) TarifasToTable();

            // An empty or null unit code defaults to "U".
            if (!pBasics.isNotNullAndEmpty((String)ProductCardValueGetter.getProductCardValue(this,"articulos","Ed_CodigoUnidades"))) {
                getDataViewById("articulos").EditorCollectionFindByName("Ed_CodigoUnidades").SetCurrentValue("U");
            }

            if (getCardKind()== pEnum.CardKind.Edit) {
                // Stock display below runs only for PRO or SERVER licences. Any other licence
                // kind, including a null licenseKind, leaves Ed_StockActual as loaded.
                if (licenseKind != cLicenseManager.LicenseKind.PRO && licenseKind != cLicenseManager.LicenseKind.SERVER) ;
                else {
                    // A product that does not control stock (anything but "S") shows "N/A" and the
                    // stock field is locked, so no stock figure can be typed in.
                    if (!pBasics.isEquals("S", (String)ProductCardValueGetter.getProductCardValue(this,"articulos","Ed_Controla"))) {
                        getDataViewById("articulos").EditorCollectionFindByName("Ed_StockActual").SetCurrentValue("N/A");
                        ((fpGatewayEditText)getDataViewById("articulos").EditorCollectionFindByName("Ed_StockActual").getComponentReference()).setEnabled(false);
                    } else {
                        // The connection id must be set before FillStocksInfo so the stock is read
                        // under the current training user's connection.
                        cDocument.setConnectionId(psCommon.INSTANCE.getMTrainingUsuario());
                        cPersistProducts.cArticulo article = new cPersistProducts.cArticulo();
                        article.codigo = (String)ProductCardValueGetter.getProductCardValue(this,"articulos","Ed_Codigo");
                        article.controlastock = true;
                        article.setOnCacheArticuloListener(new cPersistProducts.cArticulo.OnCacheArticuloListener() {
                            @Override
                            public void onStockInfoUpgraded(cPersistProducts.cArticulo mArticulo) {
                                // Stock arrives through the listener rather than as a return
                                // value, so the field is only updated once FillStocksInfo reports
                                // back.
                                getDataViewById("articulos").EditorCollectionFindByName("Ed_StockActual").SetCurrentValue(String.valueOf(article.stockactual));
                            }
                        });
                        article.FillStocksInfo();
                    }
                }
            }

            if (getCardKind()== pEnum.CardKind.Insert) {

                // Each remembered value from the last saved product is copied only when non-empty.
                // A null or "" leaves the editor's own default in place.
                if (pBasics.isNotNullAndEmpty(cArticulos_Last.Impuestos))
                    getDataViewById("articulos").EditorCollectionFindByName("Ed_Iva").SetCurrentValue(cArticulos_Last.Impuestos);
                if (pBasics.isNotNullAndEmpty(cArticulos_Last.Impuestos2))
                    getDataViewById("articulos").EditorCollectionFindByName("Ed_Iva2").SetCurrentValue(cArticulos_Last.Impuestos2);
                // Ed_Balanza may not exist on this card, so it is looked up first and skipped when
                // absent.
                if (pBasics.isNotNullAndEmpty(cArticulos_Last.Balanza))
                    if (getDataViewById("articulos").EditorCollectionFindByName("Ed_Balanza")==null) {

                    } else {
                        getDataViewById("articulos").EditorCollectionFindByName("Ed_Balanza").SetCurrentValue(cArticulos_Last.Balanza);
                    }
                if (pBasics.isNotNullAndEmpty(cArticulos_Last.PrecioLibre))
                    getDataViewById("articulos").EditorCollectionFindByName("Ed_PrecioLibre").SetCurrentValue(cArticulos_Last.PrecioLibre);
                if (pBasics.isNotNullAndEmpty(cArticulos_Last.Tipo))
                    getDataViewById("articulos").EditorCollectionFindByName("Ed_TipoArticulo").SetCurrentValue(cArticulos_Last.Tipo);

                // A family code handed in for auto-creation overrides any family default on a new
                // product.
                if (pBasics.isNotNullAndEmpty(AUTOCREATECODFAMILIA)) {
                    getDataViewById("articulos").EditorCollectionFindByName("Ed_Familia").SetCurrentValue(AUTOCREATECODFAMILIA);
                }
            }

            ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos","Ed_TabComponent")).ShowPage("Ed_Tab1");

            InitTabs();


            // The production printer summary is built from the group shown when the card opens.
            // Later group changes go through the same method as a listener.
            showProductionPrinters(null,getDataViewById("articulos").EditorCollectionFindByName("Ed_GrupProd").GetCurrentValue());

            getDataViewById("articulos").EditorCollectionFindByName("Ed_TipoArticulo").addOnCurrentValueChangedListener(currentValueChangedListener);

            // Once a pack already has items, its pack type is locked so the items cannot end up
            // under a different type.
            if (getDataSourceById("packs").getCursor().getCount()>0) {
                ((fpGatewayEditComboBox)ProductCardComponentGetter.getProductCardComponent(this,"articulos","Ed_TipoPack")).setEnabled(false);
            } else {
                ((fpGatewayEditComboBox)ProductCardComponentGetter.getProductCardComponent(this,"articulos","Ed_TipoPack")).setEnabled(true);
            }

            // On insert, the new product takes its colour and image from the current row of the
            // "main" source, but only when that cursor sits on a real row (position 0 or more) and
            // its Color is not null. A null colour leaves both fields at their defaults.
            if ((getCardKind() == pEnum.CardKind.Insert) && (getDataSourceById("main").getCursor() != null))
                if ((getDataSourceById("main").getCursor().getCursor().getPosition() >= 0) && (!getDataSourceById("main").getCursor().isNull("Color"))) {
                    getDataSourceById("articulos").fieldCollectionFindByName("Color").setValue(getDataSourceById("main").getCursor().getInt("Color"));
                    getDataSourceById("articulos").fieldCollectionFindByName("Imagen").setValue(getDataSourceById("main").getCursor().getBlob("Imagen"));
                    ((fpEditImage)((fpGatewayEditImage)getDataViewById("articulos").EditorCollectionFindByName("Ed_Imagen").getComponentReference()).getComponent()).SetValue(getDataSourceById("main").getCursor().getBlob("Imagen"));
                }
            int count_translations = cTranslations.GetCount();
            if (count_translations>=1) {
                getDataViewById("articulos").EditorCollectionFindByName("Ed_Image_First").SetCurrentValue(cTranslations.GetDefaultLanguageFlag());
                if (getDataViewById("articulos").EditorCollectionFindByName("Ed_Image_First_C")!=null) {
                    getDataViewById("articulos").EditorCollectionFindByName("Ed_Image_First_C").SetCurrentValue(cTranslations.GetDefaultLanguageFlag());
                }
            }
            // The second name and flag are filled only when exactly two languages exist. Position
            // 0 is the non-default language. With three or more, only the default flag is set.
            if (count_translations==2) {
                getDataViewById("articulos").EditorCollectionFindByName("Ed_Image_Second").SetCurrentValue(cTranslations.GetLanguageFlagAtPos(0));
                if (getDataViewById("articulos").EditorCollectionFindByName("Ed_Image_Second_C")!=null) {
                    getDataViewById("articulos").EditorCollectionFindByName("Ed_Image_Second_C").SetCurrentValue(cTranslations.GetLanguageFlagAtPos(0));
                }
                if (getCardKind() == pEnum.CardKind.Edit) {
                    int _code = cTranslations.GetLanguageCodeAtPos(0);
                    String _a = cTranslations.GetTranslationForClassCode("PROD", getDataSourceById("articulos").getCursor().getString("Codigo"), _code);
                    getDataViewById("articulos").EditorCollectionFindByName("Ed_Nombre_Second").SetCurrentValue(_a);
                    // Kitchen-name translations exist only when production or modifiers are
                    // active. Otherwise their editors are left untouched.
                    if ((pAssist.isProductionActive()) || (pAssist.isModifiersActive())) {
                        _a = cTranslations.GetTranslationForClassCode("NCOC", getDataSourceById("articulos").getCursor().getString("Codigo"), _code);
                        getDataViewById("articulos").EditorCollectionFindByName("Ed_NombreCocina_Second").SetCurrentValue(_a);
                    }
                }
            }
            getDataViewById("articulos").EditorCollectionFindByName("Ed_Language_Pad").SetCurrentValue(cTranslations.GetDefaultLanguageFlag());
            getDataViewById("articulos").EditorCollectionFindByName("Ed_Language_IExtra").SetCurrentValue(cTranslations.GetDefaultLanguageFlag());
            // On edit, all translation lists are loaded for the product's Codigo. On insert they
            // start empty rather than null, so later code can iterate them without a null check.
            if (getCardKind()== pEnum.CardKind.Edit) {
                nameTranslations = cTranslations.GetAllTranslations("PROD", getDataSourceById("articulos").getCursor().getString("Codigo"));
                padTranslations = cTranslations.GetAllTranslationsPad("PROD", getDataSourceById("articulos").getCursor().getString("Codigo"));
                iextraTranslations = cTranslations.GetAllTranslationsPad("PROI", getDataSourceById("articulos").getCursor().getString("Codigo"));
                if ((pAssist.isProductionActive()) || (pAssist.isModifiersActive())) {
                    kitchenNameTranslations = cTranslations.GetAllTranslations("NCOC", getDataSourceById("articulos").getCursor().getString("Codigo"));
                } else {
                    kitchenNameTranslations = new ArrayList<>();
                }
            } else {
                nameTranslations = new ArrayList<>();
                padTranslations = new ArrayList<>();
                iextraTranslations = new ArrayList<>();
                kitchenNameTranslations = new ArrayList<>();
            }
            // Pack items are loaded only for product type "2", using the pack type currently
            // selected.
            if (pBasics.isEquals((String)ProductCardValueGetter.getProductCardValue(this,"articulos","Ed_TipoArticulo"),"2")) {
                FillPackItems((String)ProductCardValueGetter.getProductCardValue(this,"articulos","Ed_TipoPack"));
            }
        }



        public void showProductionPrinters(Object editor, Object value) {
            String _productionGroup = (String) value;
            // A null or empty group skips the query entirely.
            if (pBasics.isNotNullAndEmpty(_productionGroup)) {
                fpGenericDataSource _ds = DataSourceFactory.createDataSource(null, "main");
                // quotes are doubled so the code cannot break out of the SQL literal
                String sentence = "SELECT * from tm_GruposProduccion where Codigo = '" + _productionGroup.replace("'", "''") + "'";
                _ds.getCursor().BuildCursorSentence(sentence);
                String result = "";
                // The data source is activated and its rows counted here. With zero rows, result
                // stays "".
                int recordCount = DataConnectionCounter.activateAndCountRows(_ds, Boolean.FALSE);
                if (recordCount > 0) {
                    _ds.getCursor().getCursor().moveToFirst();
                    // Printers 1 to 6 are each listed when their flag is "A". With 1 and 3 active,
                    // result is "<Imp> 1; <Imp> 3; ".
                    if (pBasics.isEquals(_ds.getCursor().getCursor().getString(_ds.getCursor().getCursor().getColumnIndex("Impresora1")),"A")) {
                        result = cCommon.getLanguageString(R.string.Imp) + " 1; ";
                    }
                    if (pBasics.isEquals(_ds.getCursor().getCursor().getString(_ds.getCursor().getCursor().getColumnIndex("Impresora2")),"A")) {
                        result = result + cCommon.getLanguageString(R.string.Imp) + " 2; ";
                    }
                    if (pBasics.isEquals(_ds.getCursor().getCursor().getString(_ds.getCursor().getCursor().getColumnIndex("Impresora3")),"A")) {
                        result = result + cCommon.getLanguageString(R.string.Imp) + " 3; ";
                    }
                    if (pBasics.isEquals(_ds.getCursor().getCursor().getString(_ds.getCursor().getCursor().getColumnIndex("Impresora4")),"A")) {
                        result = result + cCommon.getLanguageString(R.string.Imp) + " 4; ";
                    }
                    if (pBasics.isEquals(_ds.getCursor().getCursor().getString(_ds.getCursor().getCursor().getColumnIndex("Impresora5")),"A")) {
                        result = result + cCommon.getLanguageString(R.string.Imp) + " 5; ";
                    }
                    if (pBasics.isEquals(_ds.getCursor().getCursor().getString(_ds.getCursor().getCursor().getColumnIndex("Impresora6")),"A")) {
                        result = result + cCommon.getLanguageString(R.string.Imp) + " 6; ";
                    }
                }
                // Close and destroy run whether or not a row was found, so the temporary source
                // never stays open.
                _ds.closeDataConnection();
                _ds.destroy();
            }
        }

        public final boolean hasFewRates() {
            return cDBPriceLevels.getNumTarifas()<=3;
        }

        public String getJustEditedFamilyCode() {
            return justEditedFamilyCode;
        }

        public String getJustEditedProductCode() {
            return justEditedProductCode;
        }

        /**
         * Each RGB channel is scaled by factor and capped at 255, while alpha is kept. With factor
         * 1.2, a red of 200 becomes 240, and 230 becomes 276, capped to 255. Factors below 1
         * darken. A negative factor is not clamped at 0.
         */
        public int manipulateColor(int color, float factor) {
            int a = Color.alpha(color);
            int r = Math.round(Color.red(color) * factor);
            int g = Math.round(Color.green(color) * factor);
            int b = Math.round(Color.blue(color) * factor);
            return Color.argb(a,
                    Math.min(r,255),
                    Math.min(g,255),
                    Math.min(b,255));
        }

        @Override
        public void trackInsert(String id, ContentValues data) {
            // The tracker key is the product Codigo taken from the posted values, not the id
            // argument. Edits below use the same key.
            Trackers.Companion.addTrackerData(Entity.Product, Kind.Insert, data.getAsString("Codigo"));
        }

        @Override
        public void trackEdit(String id, ContentValues data) {
            Trackers.Companion.addTrackerData(Entity.Product, Kind.Edit, data.getAsString("Codigo"));
        }
    }
}
