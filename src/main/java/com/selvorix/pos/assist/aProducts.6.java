package com.selvorix.pos.assist;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCommonClases;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.gateway.fpGatewayEditComboBox;
import com.selvorix.base.gateway.fpGatewayEditTabComponent;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.licensemgr.cLicenseManager;
import java.util.ArrayList;

public class aProducts extends fpGenericData {

    public class aProducts_Card extends fpGenericData {

        public ArrayList<pCommonClases.ComboBoxData> LookupList;

        public fpGenericDataSource extrasSource;
        public fpGenericDataSource modificadores;
        public fpGenericDataSource packs;
        public fpGenericDataSource padSource;

        /**
         * Enables or disables card tabs by license and article type. Every branch ends with
         * Refresh so the tab component redraws after its pages change.
         */
        public void InitTabs() {
            // License kind ONE only hides tabs 7 and 8 and returns early, so the article type is
            // never read and other tabs keep their current state.
            if (cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.ONE) {
                ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).DisablePageByCodigo("Ed_Tab7", false);
                ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).DisablePageByCodigo("Ed_Tab8", false);
                ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).Refresh();
                return;
            }
            final String tipoArticulo = (String) ProductCardValueGetter.getProductCardValue(this,"articulos", "Ed_TipoArticulo");

            // A core license without the advanced upgrade keeps only tab 4, and only for article
            // types other than 2 and 3.
            if (cLicenseManager.isLicenseCore() && !cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.CoreAddedFunctionalityEnum.advanced_upgrade)) {
                ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).DisablePageByCodigo("Ed_Tab2", false);
                ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).DisablePageByCodigo("Ed_Tab3", false);
                ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).DisablePageByCodigo("Ed_Tab5", false);
                ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).DisablePageByCodigo("Ed_Tab6", false);
                ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).DisablePageByCodigo("Ed_Tab7", false);
                ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).DisablePageByCodigo("Ed_Tab8", false);

                if (pBasics.isEquals(tipoArticulo, "1"))
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).EnablePageByCodigo("Ed_Tab4", false);
                else if (pBasics.isEquals(tipoArticulo, "2"))
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).DisablePageByCodigo("Ed_Tab4", false);
                else if (pBasics.isEquals(tipoArticulo, "3"))
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).DisablePageByCodigo("Ed_Tab4", false);
                else
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).EnablePageByCodigo("Ed_Tab4", false);

                ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).Refresh();
            } else {
                // Full license: type 1 gets every tab except 6; type 2 gets 3, 6, 7 and 8; type 3
                // and unknown types get 2, 3, 7 and 8.
                if (pBasics.isEquals(tipoArticulo, "1")) {
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).EnablePageByCodigo("Ed_Tab2", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).EnablePageByCodigo("Ed_Tab3", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).EnablePageByCodigo("Ed_Tab4", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).EnablePageByCodigo("Ed_Tab5", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).DisablePageByCodigo("Ed_Tab6", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).EnablePageByCodigo("Ed_Tab7", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).EnablePageByCodigo("Ed_Tab8", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).Refresh();
                } else if (pBasics.isEquals(tipoArticulo, "2")) {
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).DisablePageByCodigo("Ed_Tab2", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).EnablePageByCodigo("Ed_Tab3", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).DisablePageByCodigo("Ed_Tab4", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).DisablePageByCodigo("Ed_Tab5", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).EnablePageByCodigo("Ed_Tab6", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).EnablePageByCodigo("Ed_Tab7", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).EnablePageByCodigo("Ed_Tab8", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).Refresh();
                } else if (pBasics.isEquals(tipoArticulo, "3")) {
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).EnablePageByCodigo("Ed_Tab2", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).EnablePageByCodigo("Ed_Tab3", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).DisablePageByCodigo("Ed_Tab4", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).DisablePageByCodigo("Ed_Tab5", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).DisablePageByCodigo("Ed_Tab6", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).EnablePageByCodigo("Ed_Tab7", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).EnablePageByCodigo("Ed_Tab8", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).Refresh();
                } else {
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).EnablePageByCodigo("Ed_Tab2", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).EnablePageByCodigo("Ed_Tab3", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).DisablePageByCodigo("Ed_Tab4", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).DisablePageByCodigo("Ed_Tab5", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).DisablePageByCodigo("Ed_Tab6", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).EnablePageByCodigo("Ed_Tab7", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).EnablePageByCodigo("Ed_Tab8", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).Refresh();
                }
            }
        }

        /**
         * Rebuilds the pack group combo from the groups of the given pack, in their stored order.
         * An unknown or empty code leaves the combo with an empty list.
         */
        public void FillPackItems(String Codigo) {
            LookupList = new ArrayList<>();
            fpGenericDataSource source = DataSourceFactory.createDataSource(null, "main");
            // The code is escaped before being placed between the quotes of the concatenated
            // query.
            QueryBuilderHelper.setConcatenatedQuery("SELECT * from t0_PacksValores where Codigo_Pack = '",escapeSqlText(Codigo),"' order by Orden", source);
            source.activateDataConnection(false);
            pCursor cursor = source.getCursor();
            cursor.moveToFirst();
            while (!cursor.getCursor().isAfterLast()) {
                LookupList.add(new pCommonClases.ComboBoxData(source.getCursor().getString("Codigo"), source.getCursor().getString("Nombre")));
                cursor.moveToNext();
            }

            // The lookup list is attached before the source is closed; the list holds copied
            // strings, so it stays valid after destroy.
            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Grupo_Packs").setLookupList(LookupList);
            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Grupo_Packs").setLookupCode("Codigo");
            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Grupo_Packs").setLookupName("Nombre");

            source.closeDataConnection();
            source.destroy();
        }

        // The pack type can only be changed while the article has no pack lines.
        public final void updateTipoPackEnabled() {
            // The combo may not exist on this card layout; returning avoids a null cast and call.
            if (ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TipoPack") == null) return;
            // Relies on the packs field already holding an open source; this method is to be
            // called after PacksToTable has filled it.
            if (packs.getCursor().getCount()>0) {
                ((fpGatewayEditComboBox)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TipoPack")).setEnabled(false);
            } else {
                ((fpGatewayEditComboBox)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TipoPack")).setEnabled(true);
            }
        }

        public void IExtraToTable() {
            try {
                String ArticuloActual;

                // Same rule as the other loaders: no code on insert or with no current row, and
                // nothing is loaded for an article that belongs to another.
                if ((getCardKind() == pEnum.CardKind.Insert) || getDataSourceById("articulos").getCursor().getCursor().getPosition()==-1)
                    ArticuloActual=null;
                else {
                    ArticuloActual= getDataSourceById("articulos").getCursor().getString("Codigo");
                    if (pBasics.isNotNullAndEmpty(getDataSourceById("articulos").getCursor().getString("PerteneceA"))) return;
                }

                fpGenericDataSource source = new fpGenericDataSource(null);
                source.setConnectionId("main");
                source.setQuery("select * from tm_ArticulosInfoExtra where Codigo = '" + escapeSqlText(ArticuloActual) + "'" );
                source.activateDataConnection(false);

                pCursor cursor = source.getCursor();
                String regCode;
                byte[] regImage;
                String regInfo;

                cursor.moveToFirst();
                while (!cursor.getCursor().isAfterLast()) {
                    ContentValues cv = new ContentValues();
                    regCode = cursor.getString("Codigo");
                    cv.put("Codigo",regCode);
                    regImage = cursor.getBlob("Imagen");
                    cv.put("Imagen", regImage);
                    regInfo = cursor.getString("Info");
                    cv.put("Info",regInfo);
                    extrasSource.insert("TMP_IEXTRA1",cv);
                    cursor.moveToNext();
                }
                (getDataSourceById("iextra")).refreshCursor();

                // Counts the source query, not the temporary table, so an article with no stored
                // extra info gets a fresh blank row to edit.
                if (source.getCursor().getCount() <= 0)
                    (getDataSourceById("iextra")).actionInsert();
                else {
                    (getDataSourceById("iextra")).getCursor().moveToFirst();

                }
                source.closeDataConnection();
                source.destroy();
            } catch (Exception e) {
                // Any failure is shown to the user and swallowed; the temporary sources opened
                // before the failure are not closed on that path.
                cCommon.ShowAbstractMessage(context,pEnum.MessageKind.Error,e.getMessage(), e.getStackTrace());
            }
        }

        public void PadToTable() {
            String articlePadCode;

            try {
                // Written as the inverse of the other loaders' check but with the same outcome: a
                // code only for an existing article on a valid row.
                if (getCardKind() != pEnum.CardKind.Insert && getDataSourceById("articulos").getCursor().getCursor().getPosition() > -1) {
                    articlePadCode = getDataSourceById("articulos").getCursor().getString("Codigo");
                    if (pBasics.isNotNullAndEmpty(getDataSourceById("articulos").getCursor().getString("PerteneceA")))
                        return;
                } else {
                    articlePadCode = null;
                }

                fpGenericDataSource insertedArticlesDB = new fpGenericDataSource(null);
                insertedArticlesDB.setConnectionId("main");
                insertedArticlesDB.setQuery("select * from tm_ArticulosPad where Codigo = '" + escapeSqlText(articlePadCode) + "'");
                insertedArticlesDB.activateDataConnection(false);

                pCursor cursor = insertedArticlesDB.getCursor();

                cursor.moveToFirst();
                while (!cursor.getCursor().isAfterLast()) {
                    ContentValues cv = new ContentValues();
                    String regCode = cursor.getString("Codigo");
                    cv.put("Codigo", regCode);
                    byte[] regImage = cursor.getBlob("Imagen");
                    cv.put("Imagen", regImage);
                    String regInfo = cursor.getString("Info");
                    cv.put("Info", regInfo);
                    padSource.insert("TMP_PAD1", cv);
                    cursor.moveToNext();
                }

                (getDataSourceById("pad")).refreshCursor();

                // Unlike the extra info loader, this counts the temporary table, so rows already
                // present in TMP_PAD1 suppress the blank insert.
                if (padSource.getCursor().getCount() <= 0)
                    (getDataSourceById("pad")).actionInsert();
                else
                    (getDataSourceById("pad")).getCursor().moveToFirst();

                insertedArticlesDB.closeDataConnection();
                insertedArticlesDB.destroy();
            } catch (Exception e) {
                cCommon.ShowAbstractMessage(context,pEnum.MessageKind.Error,e.getMessage(), e.getStackTrace());
            }
        }

        public void ModificadoresToTable() {
            try {

                String articleCode;
                // A new article, or a cursor with no current row, has no code; the query then
                // finds no lines and the temporary table stays empty.
                if ((getCardKind() == pEnum.CardKind.Insert) || getDataSourceById("articulos").getCursor().getCursor().getPosition()==-1)
                    articleCode=null;
                else {
                    articleCode = getDataSourceById("articulos").getCursor().getString("Codigo");
                    // Articles that belong to another one (PerteneceA set) skip loading, leaving
                    // the temporary table untouched.
                    if (pBasics.isNotNullAndEmpty(getDataSourceById("articulos").getCursor().getString("PerteneceA"))) return;
                }

                fpGenericDataSource articles = new fpGenericDataSource(null);
                articles.setConnectionId("main");

                // The first query is only a starting point; it is replaced inside the loop before
                // any row is read.
                articles.setQuery("SELECT * FROM t0_Modificadores order by Nombre");
                articles.activateDataConnection(false);

                fpGenericDataSource source = new fpGenericDataSource(null);
                source.setConnectionId("main");
                source.setQuery("select * from tm_ArticulosModificadores where Codigo_Articulo = '" + escapeSqlText(articleCode) + "'");
                source.activateDataConnection(false);

                pCursor cursor = source.getCursor();

                cursor.moveToFirst();
                while (!cursor.getCursor().isAfterLast()) {
                    ContentValues cv = new ContentValues();
                    String regCode = cursor.getString("Codigo_Modificador");
                    cv.put("Codigo",regCode);

                    // Looks up the modifier name for each line; a code missing from
                    // t0_Modificadores gets a visible placeholder instead of being dropped.
                    articles.setQuery("SELECT * FROM t0_Modificadores where Codigo = '" + escapeSqlText(cursor.getString("Codigo_Modificador")) + "'");
                    pCursor c1 = articles.getCursor();
                    c1.moveToFirst();

                    if (c1.getCount()>0)
                        cv.put("Nombre",c1.getString("Nombre"));
                    else
                        cv.put("Nombre","*** NO EXISTE ***");

                    modificadores.insert("TMP_MODIFICADORES1",cv);
                    cursor.moveToNext();
                }

                (getDataSourceById("modificadores")).refreshCursor();

                source.closeDataConnection();
                source.destroy();

                articles.closeDataConnection();
                articles.destroy();
            } catch (Exception e) {
                cCommon.ShowAbstractMessage(context,pEnum.MessageKind.Error,e.getMessage(), e.getStackTrace());
            }
        }


        public void PacksToTable() {
            String articleCode;
            try {
                if ((getCardKind() == pEnum.CardKind.Insert) || getDataSourceById("articulos").getCursor().getCursor().getPosition()==-1)
                    articleCode=null;
                else {
                    articleCode = getDataSourceById("articulos").getCursor().getString("Codigo");
                    if (pBasics.isNotNullAndEmpty(getDataSourceById("articulos").getCursor().getString("PerteneceA"))) return;
                }

                fpGenericDataSource articles = new fpGenericDataSource(null);
                articles.setConnectionId("main");
                articles.setQuery("SELECT * FROM tm_Articulos where Tipo = '1' and Estado = 'A' order by Nombre");
                articles.activateDataConnection(false);

                fpGenericDataSource source = new fpGenericDataSource(null);
                source.setConnectionId("main");
                source.setQuery("select * from tm_ArticulosPacks where Codigo_Articulo = '" + escapeSqlText(articleCode) + "'");
                source.activateDataConnection(false);

                // This local deliberately shadows the packs field; the copied rows go into
                // this.packs, so the two must not be confused when editing this method.
                fpGenericDataSource packs = new fpGenericDataSource(null);
                packs.setConnectionId("main");
                // Reads TipoPack from the current article row; this runs even when the card is in
                // insert mode or the cursor sits before the first row, where articleCode was set
                // to null.
                packs.setQuery("select * from t0_PacksValores where Codigo_Pack = '" + escapeSqlText(getDataSourceById("articulos").getCursor().getString("TipoPack")) + "'");
                packs.activateDataConnection(false);

                pCursor cursor = source.getCursor();

                cursor.moveToFirst();
                while (!cursor.getCursor().isAfterLast()) {
                    ContentValues cv = new ContentValues();
                    cv.put("Codigo",cursor.getString("Codigo_Pack"));

                    // Reuses the lookup source by swapping its query per pack line, so each row
                    // costs one extra query. Only active articles of Tipo 1 count as existing; any
                    // other match shows the placeholder name.
                    articles.setQuery("SELECT * FROM tm_Articulos where Tipo = '1' and Estado = 'A' and Codigo = '" + escapeSqlText(cursor.getString("Codigo_Pack")) + "'");
                    pCursor c1 = articles.getCursor();
                    c1.moveToFirst();

                    if (c1.getCount()>0) {
                        cv.put("Nombre", c1.getString("Nombre"));
                    } else {
                        cv.put("Nombre", "*** NO EXISTE ***");
                    }

                    cv.put("Grupo",cursor.getString("Grupo"));
                    // The group name is looked up within the current article's pack type, so a
                    // group code from another pack type shows the placeholder.
                    packs.setQuery("select * from t0_PacksValores where Codigo_Pack = '" + escapeSqlText(getDataSourceById("articulos").getCursor().getString("TipoPack")) + "' and Codigo = '" + escapeSqlText(cursor.getString("Grupo")) + "'");
                    c1 = packs.getCursor();
                    c1.moveToFirst();
                    if (c1.getCount()>0) {
                        cv.put("NombreGrupo", c1.getString("Nombre"));
                    } else {
                        cv.put("NombreGrupo", "*** NO EXISTE ***");
                    }

                    cv.put("Recargo",cursor.getDouble("Recargo"));

                    if (pBasics.isEquals("I",cursor.getString("TipoRecargo")) || pBasics.isEquals("T",cursor.getString("TipoRecargo"))) {
                        cv.put("TipoRecargo", cursor.getString("TipoRecargo"));
                    } else
                        cv.put("TipoRecargo", "N");


                    // Guard is required because switching on a null String throws
                    // NullPointerException. Only A and F survive; other values become N.
                    if (cursor.getString("AutoInsercion")!=null) {
                        switch (cursor.getString("AutoInsercion")) {
                            case "A":
                                cv.put("AutoInsercion", "A");
                                break;
                            case "F":
                                cv.put("AutoInsercion", "F");
                                break;
                            default:
                                cv.put("AutoInsercion", "N");
                                break;
                        }
                    } else
                        cv.put("AutoInsercion", "N");

                    // Same null guard as above; only F is kept, everything else becomes N.
                    if (cursor.getString("ModoImpresion")!=null) {
                        switch (cursor.getString("ModoImpresion")) {
                            case "F":
                                cv.put("ModoImpresion", "F");
                                break;
                            default:
                                cv.put("ModoImpresion", "N");
                                break;
                        }
                    } else
                        cv.put("ModoImpresion", "N");

                    // Writes through the field, not the local lookup source of the same name.
                    this.packs.insert("TMP_PACKS1",cv);

                    cursor.moveToNext();
                }

                (getDataSourceById("packs")).refreshCursor();

                packs.closeDataConnection();
                packs.destroy();

                source.closeDataConnection();
                source.destroy();

                articles.closeDataConnection();
                articles.destroy();
            } catch (Exception e) {
                cCommon.ShowAbstractMessage(context,pEnum.MessageKind.Error,e.getMessage(), e.getStackTrace());
            }
        }

        /**
         * True when the named data source has at least one row; the name must match a registered
         * data source.
         */
        public boolean IsLineas(String TableSource) {
            return (getDataSourceById(TableSource).getCursor().getCursor().getCount()>0);
        }

        /**
         * Doubles single quotes so the value can sit inside a quoted SQL string literal, e.g.
         * O'Brien becomes O''Brien. Null is returned unchanged, so a null code reaches the query
         * as the text "null" in quotes, which matches no row rather than failing.
         */
        private String escapeSqlText(String value) {
            if (value == null) return null;
            return value.replace("'", "''");
        }
    }
}
