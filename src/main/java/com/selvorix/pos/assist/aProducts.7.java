package com.selvorix.pos.assist;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pLogger;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.gateway.fpGatewayEditText;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.trackers.Entity;
import com.selvorix.pos.commons.persistence.trackers.Kind;
import com.selvorix.pos.commons.persistence.trackers.Trackers;

import cursor.CursorEndCheck;
import cursor.DataSourceFactory;

/**
 * Article editing card. The *ToTable methods fill temporary tables from stored data, and the
 * TableTo* methods write the card's data back to the stored tables for one article code.
 */
public class aProducts extends fpGenericData {
    public class aProducts_Card extends fpGenericData {
        public void PropiedadesToTable() {
            try {
                String Articulo = null;
                // On a new card no stored article is read, so Articulo stays null and every
                // property gets an empty value. If the current article has a non-empty PerteneceA,
                // nothing is loaded and the temporary table stays untouched.
                if (!(this.getCardKind() == pEnum.CardKind.Insert)) if (getDataSourceById("articulos").getCursor().getCursor().getPosition() > -1) {
                    Articulo = getDataSourceById("articulos").getCursor().getString("Codigo");
                    if (pBasics.isNotNullAndEmpty(getDataSourceById("articulos").getCursor().getString("PerteneceA")))
                        return;
                }
                fpGenericDataSource superCursor = new fpGenericDataSource(null);
                superCursor.setConnectionId("main");
                superCursor.setQuery("SELECT * FROM t0_Propiedades order by Nombre");
                superCursor.activateDataConnection(false);
                fpGenericDataSource superCursor2 = new fpGenericDataSource(null);
                superCursor2.setConnectionId("main");
                superCursor2.setQuery("SELECT * FROM t0_PropiedadesValores order by Codigo");
                superCursor2.activateDataConnection(false);
                pCursor superCursor3;
                superCursor3 = superCursor.getCursor();
                superCursor3.moveToFirst();
                while (superCursor3.getCursor().isAfterLast() == false) {
                    // Articulo is also null when the article cursor has no current row (position
                    // -1), which takes the same empty-value path as an insert.
                    if ((Articulo == null) || (this.getCardKind() == pEnum.CardKind.Insert)) {
                        ContentValues values = new ContentValues();
                        values.put("Codigo", superCursor3.getString("Codigo"));
                        values.put("Nombre", superCursor3.getString("Nombre"));
                        values.put("Valor", "");
                        values.put("Valor_Nombre", "");
                        articlesSource.insert("TMP_PROPIEDADES1", values);
                    } else {
                        fpGenericDataSource superCursor4 = new fpGenericDataSource(null);
                        superCursor4.setConnectionId("main");
                        superCursor4.setQuery("select * from tm_ArticulosPropiedades where Codigo_Articulo = '" + pBasics.Normalize(Articulo) + "' and Codigo_Propiedad = '" + pBasics.Normalize(superCursor3.getString("Codigo")) + "'");
                        superCursor4.activateDataConnection(false);
                        ContentValues values = new ContentValues();
                        values.put("Codigo", superCursor3.getString("Codigo"));
                        values.put("Nombre", superCursor3.getString("Nombre"));
                        pCursor superCursor5 = superCursor4.getCursor();
                        superCursor5.moveToFirst();
                        if (superCursor5.getCount() > 0) {
                            // The second data source is re-pointed for each property to look up
                            // the value's name. Its initial ordered query only opens the
                            // connection.
                            superCursor2.setQuery("SELECT * FROM t0_PropiedadesValores where Codigo_Propiedad = '" + pBasics.Normalize(superCursor3.getString("Codigo")) + "' and Codigo = '" + pBasics.Normalize(superCursor5.getString("Valor_Propiedad")) + "'");
                            pCursor superCursor6 = superCursor2.getCursor();
                            superCursor6.moveToFirst();
                            // A stored value that no longer exists in t0_PropiedadesValores gets
                            // an empty value, the same as a property with no stored value.
                            if (superCursor6.getCount() > 0) {
                                values.put("Valor", superCursor5.getString("Valor_Propiedad"));
                                values.put("Valor_Nombre", superCursor6.getString("Nombre"));
                            } else {
                                values.put("Valor", "");
                                values.put("Valor_Nombre", "");
                            }
                        } else {
                            values.put("Valor", "");
                            values.put("Valor_Nombre", "");
                        }
                        articlesSource.insert("TMP_PROPIEDADES1", values);
                        superCursor4.closeDataConnection();
                        superCursor4.destroy();
                    }
                    superCursor3.moveToNext();
                }
                // The temporary table is only shown after the "propiedades" source is refreshed,
                // so this must follow all the inserts.
                getDataSourceById("propiedades").refreshCursor();
                superCursor2.closeDataConnection();
                superCursor2.destroy();
                superCursor.closeDataConnection();
                superCursor.destroy();
            } catch (Exception e) {
                cCommon.ShowAbstractMessage(this.context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
            }
        }

        public void SuplementosToTable() {
            try {
                String Articulo = null;
                // Same gate as PropiedadesToTable: nothing is loaded for an article with a
                // non-empty PerteneceA.
                if (!(this.getCardKind() == pEnum.CardKind.Insert)) if (getDataSourceById("articulos").getCursor().getCursor().getPosition() > -1) {
                    Articulo = getDataSourceById("articulos").getCursor().getString("Codigo");
                    if (pBasics.isNotNullAndEmpty(getDataSourceById("articulos").getCursor().getString("PerteneceA")))
                        return;
                }
                fpGenericDataSource superCursor = new fpGenericDataSource(null);
                superCursor.setConnectionId("main");
                superCursor.setQuery("SELECT * FROM tm_Articulos where Tipo = '3' and Estado = 'A' order by Nombre");
                superCursor.activateDataConnection(false);

                pCursor superCursor2;
                fpGenericDataSource superCursor3 = new fpGenericDataSource(null);
                superCursor3.setConnectionId("main");
                // On a new card Articulo is null, and String.valueOf turns it into the text
                // "null", which is then matched as an article code.
                superCursor3.setQuery("select * from tm_ArticulosSuplementos where Codigo_Articulo = '" + pBasics.Normalize(String.valueOf(Articulo)) + "'");
                superCursor3.activateDataConnection(false);
                superCursor2 = superCursor3.getCursor();
                superCursor2.moveToFirst();
                while (superCursor2.getCursor().isAfterLast() == false) {
                    ContentValues values = new ContentValues();
                    values.put("Codigo", superCursor2.getString("Codigo_Suplemento"));
                    // The first query is replaced for each supplement to check that it is still an
                    // active type-3 article.
                    superCursor.setQuery("SELECT * FROM tm_Articulos where Tipo = '3' and Estado = 'A' and Codigo = '" + pBasics.Normalize(superCursor2.getString("Codigo_Suplemento")) + "'");
                    pCursor superCursor4 = superCursor.getCursor();
                    superCursor4.moveToFirst();
                    if (superCursor4.getCount() > 0) {
                        values.put("Nombre", superCursor4.getString("Nombre"));
                    } else {
                        // A linked supplement that is inactive or missing is still listed, with
                        // this placeholder name, so the link stays visible.
                        values.put("Nombre", "*** NO EXISTE ***");
                    }
                    familySource.insert("TMP_SUPLEMENTOS1", values);
                    superCursor2.moveToNext();
                }
                getDataSourceById("suplementos").refreshCursor();
                superCursor3.closeDataConnection();
                superCursor3.destroy();
                superCursor.closeDataConnection();
                superCursor.destroy();
            } catch (Exception e) {
                cCommon.ShowAbstractMessage(this.context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
            }
        }

        /**
         * Replaces all modifier links of the article with the rows in modificadores. An empty
         * source leaves the article with no modifiers.
         */
        public boolean TableToModificadores(String articleCode) {
            try {
                fpGenericDataSource MainDataSource = new fpGenericDataSource(null);
                MainDataSource.setConnectionId("main");
                MainDataSource.setQuery("select * from tm_ArticulosModificadores where Codigo_Articulo = '" + pBasics.Normalize(articleCode) + "'");
                MainDataSource.activateDataConnection(false);
                // Delete-then-insert gives replace semantics. The delete runs before the loop, so
                // a failure during the inserts leaves only some links stored.
                MainDataSource.delete("tm_ArticulosModificadores", "Codigo_Articulo=?", new String[]{
                        pBasics.Normalize(articleCode)
                });
                pCursor superCursor;
                superCursor = modificadores.getCursor();
                superCursor.moveToFirst();
                while (superCursor.getCursor().isAfterLast() == false) {
                    ContentValues values = new ContentValues();
                    values.put("Codigo_Articulo", articleCode);
                    values.put("Codigo_Modificador", superCursor.getString("Codigo"));
                    MainDataSource.insert("tm_ArticulosModificadores", values);
                    superCursor.moveToNext();
                }
                MainDataSource.refreshCursor();
                MainDataSource.closeDataConnection();
                MainDataSource.destroy();
            } catch (Exception e) {
                cCommon.ShowAbstractMessage(this.context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
                return false;
            }
            return true;
        }

        /**
         * Replaces all supplement links of the article with the rows of familySource, the same
         * source that SuplementosToTable fills.
         */
        public boolean TableToSuplementos(String articleCode) {
            try {
                fpGenericDataSource MainDataSource = new fpGenericDataSource(null);
                MainDataSource.setConnectionId("main");
                MainDataSource.setQuery("select * from tm_ArticulosSuplementos where Codigo_Articulo = '" + pBasics.Normalize(articleCode) + "'");
                MainDataSource.activateDataConnection(false);
                MainDataSource.delete("tm_ArticulosSuplementos", "Codigo_Articulo=?", new String[]{
                        pBasics.Normalize(articleCode)
                });
                pCursor superCursor;
                superCursor = familySource.getCursor();
                superCursor.moveToFirst();
                while (superCursor.getCursor().isAfterLast() == false) {
                    ContentValues values = new ContentValues();
                    values.put("Codigo_Articulo", articleCode);
                    values.put("Codigo_Suplemento", superCursor.getString("Codigo"));
                    MainDataSource.insert("tm_ArticulosSuplementos", values);
                    superCursor.moveToNext();
                }
                MainDataSource.refreshCursor();
                MainDataSource.closeDataConnection();
                MainDataSource.destroy();
            } catch (Exception e) {
                cCommon.ShowAbstractMessage(this.context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
                return false;
            }
            return true;
        }

        /**
         * Keeps exactly one extra-info row per article code: it deletes the old row and inserts
         * the current image and text from the editors.
         */
        public boolean TableToIExtra(String articleCode) {
            try {
                fpGenericDataSource MainDataSource = new fpGenericDataSource(null);
                MainDataSource.setConnectionId("main");
                MainDataSource.setQuery("select * from tm_ArticulosInfoExtra where Codigo = '" + pBasics.Normalize(articleCode) + "'");
                MainDataSource.activateDataConnection(false);
                MainDataSource.delete("tm_ArticulosInfoExtra", "Codigo=?", new String[]{
                        pBasics.Normalize(articleCode)
                });
                ContentValues values = new ContentValues();
                values.put("Codigo", articleCode);
                // The editor values are cast directly. A value of another type throws, which is
                // reported and makes the method return false.
                values.put("Imagen", (byte[]) getDataViewById("articulos").EditorCollectionFindByName("Ed_Imagen_IExtra").GetCurrentValue());
                values.put("Info", (String) getDataViewById("articulos").EditorCollectionFindByName("Ed_Info_IExtra").GetCurrentValue());
                MainDataSource.insert("tm_ArticulosInfoExtra", values);
                MainDataSource.closeDataConnection();
                MainDataSource.destroy();
            } catch (Exception e) {
                cCommon.ShowAbstractMessage(this.context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
                return false;
            }
            return true;
        }

        /**
         * Same one-row replace as TableToIExtra, using the Pad editors and table.
         */
        public boolean TableToPad(String articleCode) {
            try {
                fpGenericDataSource MainDataSource = new fpGenericDataSource(null);
                MainDataSource.setConnectionId("main");
                MainDataSource.setQuery("select * from tm_ArticulosPad where Codigo = '" + pBasics.Normalize(articleCode) + "'");
                MainDataSource.activateDataConnection(false);
                MainDataSource.delete("tm_ArticulosPad", "Codigo=?", new String[]{
                        pBasics.Normalize(articleCode)
                });
                ContentValues values = new ContentValues();
                values.put("Codigo", articleCode);
                values.put("Imagen", (byte[]) getDataViewById("articulos").EditorCollectionFindByName("Ed_Imagen_Pad").GetCurrentValue());
                values.put("Info", (String) getDataViewById("articulos").EditorCollectionFindByName("Ed_Info_Pad").GetCurrentValue());
                MainDataSource.insert("tm_ArticulosPad", values);
                MainDataSource.closeDataConnection();
                MainDataSource.destroy();
            } catch (Exception e) {
                cCommon.ShowAbstractMessage(this.context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
                return false;
            }
            return true;
        }

        /**
         * Replaces all pack links of the article with the rows in packs, normalising the coded
         * columns to their allowed letters.
         */
        public boolean TableToPacks(String articleCode) {
            try {
                fpGenericDataSource MainDataSource = new fpGenericDataSource(null);
                MainDataSource.setConnectionId("main");
                MainDataSource.setQuery("select * from tm_ArticulosPacks where Codigo_Articulo = '" + pBasics.Normalize(articleCode) + "'");
                MainDataSource.activateDataConnection(false);
                MainDataSource.delete("tm_ArticulosPacks", "Codigo_Articulo=?", new String[]{
                        pBasics.Normalize(articleCode)
                });
                pCursor superCursor;
                superCursor = packs.getCursor();
                superCursor.moveToFirst();
                while (superCursor.getCursor().isAfterLast() == false) {
                    ContentValues values = new ContentValues();
                    String val = "";
                    values.put("Codigo_Articulo", articleCode);
                    values.put("Codigo_Pack", superCursor.getString("Codigo"));
                    values.put("Grupo", superCursor.getString("Grupo"));
                    values.put("Recargo", superCursor.getDouble("Recargo"));
                    val = superCursor.getString("TipoRecargo");
                    // Only "I" and "T" are kept; any other value, including null, is stored as
                    // "N".
                    if (pBasics.isEquals("I", val))
                        values.put("TipoRecargo", superCursor.getString("TipoRecargo"));
                    else if (pBasics.isEquals("T", val))
                        values.put("TipoRecargo", superCursor.getString("TipoRecargo"));
                    else
                        values.put("TipoRecargo", "N");
                    val = superCursor.getString("AutoInsercion");
                    // A switch on a null String throws NullPointerException. That is caught below,
                    // so a pack with a null AutoInsercion makes the method return false after the
                    // delete has run.
                    switch (val) {
                        case "A":
                            values.put("AutoInsercion", "A");
                            break;

                        case "F":
                            values.put("AutoInsercion", "F");
                            break;

                        default:
                            values.put("AutoInsercion", "N");
                            break;
                    }
                    // Only "F" is kept; every other value is stored as "N". A null value throws,
                    // as for AutoInsercion.
                    val = superCursor.getString("ModoImpresion");
                    switch (val) {
                        case "F":
                            values.put("ModoImpresion", "F");
                            break;

                        default:
                            values.put("ModoImpresion", "N");
                            break;
                    }
                    MainDataSource.insert("tm_ArticulosPacks", values);
                    superCursor.moveToNext();
                }
                MainDataSource.refreshCursor();
                MainDataSource.closeDataConnection();
                MainDataSource.destroy();
            } catch (Exception e) {
                cCommon.ShowAbstractMessage(this.context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
                return false;
            }
            return true;
        }

        public boolean TableToTarifas(String articleCode) {
            // In this mode prices come from the card's price editors, not from dataSource. Active
            // tariffs of Tipo 1 map in code order to Ed_Precio_V1..3, and active tariffs of Tipo 2
            // map to Ed_Precio_C4. This branch has no try/catch, so any exception reaches the
            // caller instead of returning false.
            if (hasFewRates()) {
                fpGenericDataSource MainDataSource = DataSourceFactory.create(null, "main", "select * from tm_TarifasArticulos");
                MainDataSource.activateDataConnection(false);

                int numero = 1;
                fpGenericDataSource tarifasDataSource = new fpGenericDataSource(null);
                tarifasDataSource.setConnectionId("main");
                tarifasDataSource.setQuery("SELECT * FROM tm_Tarifas where Estado = 'A' and Tipo = 1 order by Codigo asc");
                tarifasDataSource.activateDataConnection();
                tarifasDataSource.getCursor().moveToFirst();
                while (CursorEndCheck.isAtEnd(tarifasDataSource) == false) {
                    Double importe = 0.0;
                    // The counter moves on for every tariff, so only the first three Tipo 1
                    // tariffs are written. For example, with five active Tipo 1 tariffs, the 4th
                    // and 5th keep their stored prices.
                    if (numero < 4) {
                        String valorImporte = (String) ((fpGatewayEditText) EditorComponentIndexedLookup.findIndexedComponent("Ed_Precio_V", numero, getDataViewById("articulos"))).GetValue();
                        try {
                            // Empty or unparsable editor text leaves the price at 0.0 and stores
                            // 0.0; it does not skip the tariff.
                            importe = Double.valueOf(valorImporte);
                        } catch (Exception ex) {
                        }

                        // The query is replaced for each tariff only to test whether a price row
                        // exists. One exists means an update, none means an insert, so each
                        // tariff/article pair keeps at most one row from this method.
                        MainDataSource.setQuery("select * from tm_TarifasArticulos where Codigo_Tarifa = '" + pBasics.Normalize(tarifasDataSource.getCursor().getString("Codigo")) + "' and Codigo_Articulo = '" + pBasics.Normalize(articleCode) + "'");
                        if (MainDataSource.getCursor().getCount() > 0) {
                            ContentValues values = new ContentValues();
                            values.put("Importe", importe);

                            // Only Importe is updated here, so an existing Impuesto on a Tipo 1
                            // tariff is kept. The Tipo 2 update below sets it to null.
                            MainDataSource.modify("tm_TarifasArticulos", values, "Codigo_Tarifa=? and Codigo_Articulo=?", new String[]{
                                    tarifasDataSource.getCursor().getString("Codigo"),
                                    articleCode
                            });

                            // Every price write is recorded for tracking and logged with the
                            // written values, on both the update and the insert path.
                            Trackers.Companion.addTrackerData(Entity.PriceLevelProduct, Kind.Edit, tarifasDataSource.getCursor().getString("Codigo"), articleCode);
                            pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Changed price product " + articleCode + " tariff " + tarifasDataSource.getCursor().getString("Codigo"), pLogger.ConvertContentValues(values));
                        } else {
                            ContentValues values = new ContentValues();
                            values.put("Codigo_Tarifa", tarifasDataSource.getCursor().getString("Codigo"));
                            values.put("Codigo_Articulo", articleCode);
                            values.put("Importe", importe);
                            values.putNull("Impuesto");
                            MainDataSource.insert("tm_TarifasArticulos", values);
                            Trackers.Companion.addTrackerData(Entity.PriceLevelProduct, Kind.Insert, tarifasDataSource.getCursor().getString("Codigo"), articleCode);
                            pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Added price product " + articleCode + " tariff " + tarifasDataSource.getCursor().getString("Codigo"), pLogger.ConvertContentValues(values));
                        }
                    }
                    numero++;
                    tarifasDataSource.getCursor().moveToNext();
                }
                tarifasDataSource.closeDataConnection();
                tarifasDataSource.destroy();

                // The Tipo 2 counter starts at 4 and the limit is "< 5", so only the first active
                // Tipo 2 tariff, in code order, is written, from Ed_Precio_C4.
                numero = 4;
                tarifasDataSource = new fpGenericDataSource(null);
                tarifasDataSource.setConnectionId("main");
                tarifasDataSource.setQuery("SELECT * FROM tm_Tarifas where Estado = 'A' and Tipo = 2 order by Codigo asc");
                tarifasDataSource.activateDataConnection();
                tarifasDataSource.getCursor().moveToFirst();
                while (CursorEndCheck.isAtEnd(tarifasDataSource) == false) {
                    Double importe = 0.0;
                    if (numero < 5) {
                        String valorImporte = (String) ((fpGatewayEditText) EditorComponentIndexedLookup.findIndexedComponent("Ed_Precio_C", numero, getDataViewById("articulos"))).GetValue();
                        try {
                            importe = Double.valueOf(valorImporte);
                        } catch (Exception ex) {
                        }

                        MainDataSource.setQuery("select * from tm_TarifasArticulos where Codigo_Tarifa = '" + pBasics.Normalize(tarifasDataSource.getCursor().getString("Codigo")) + "' and Codigo_Articulo = '" + pBasics.Normalize(articleCode) + "'");
                        if (MainDataSource.getCursor().getCount() > 0) {
                            ContentValues values = new ContentValues();
                            values.put("Importe", importe);
                            // Unlike the Tipo 1 update, this clears any existing Impuesto for the
                            // Tipo 2 tariff.
                            values.putNull("Impuesto");

                            MainDataSource.modify("tm_TarifasArticulos", values, "Codigo_Tarifa=? and Codigo_Articulo=?", new String[]{
                                    tarifasDataSource.getCursor().getString("Codigo"),
                                    articleCode
                            });

                            Trackers.Companion.addTrackerData(Entity.PriceLevelProduct, Kind.Edit, tarifasDataSource.getCursor().getString("Codigo"), articleCode);
                            pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Changed price product " + articleCode + " tariff " + tarifasDataSource.getCursor().getString("Codigo"), pLogger.ConvertContentValues(values));
                        } else {
                            ContentValues values = new ContentValues();
                            values.put("Codigo_Tarifa", tarifasDataSource.getCursor().getString("Codigo"));
                            values.put("Codigo_Articulo", articleCode);
                            values.put("Importe", importe);
                            values.putNull("Impuesto");
                            MainDataSource.insert("tm_TarifasArticulos", values);
                            Trackers.Companion.addTrackerData(Entity.PriceLevelProduct, Kind.Insert, tarifasDataSource.getCursor().getString("Codigo"), articleCode);
                            pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Added price product " + articleCode + " tariff " + tarifasDataSource.getCursor().getString("Codigo"), pLogger.ConvertContentValues(values));
                        }
                    }
                    numero++;
                    tarifasDataSource.getCursor().moveToNext();
                }
                tarifasDataSource.closeDataConnection();
                tarifasDataSource.destroy();

                MainDataSource.refreshCursor();
                MainDataSource.closeDataConnection();
                MainDataSource.destroy();
            } else {
                try {
                    fpGenericDataSource MainDataSource = new fpGenericDataSource(null);
                    MainDataSource.setConnectionId("main");
                    MainDataSource.setQuery("select * from tm_TarifasArticulos");
                    MainDataSource.activateDataConnection(false);
                    pCursor superCursor;
                    // Without few rates, every row of dataSource is upserted with its own Importe
                    // and Impuesto. Tariffs missing from dataSource are left as stored.
                    superCursor = dataSource.getCursor();
                    superCursor.moveToFirst();
                    while (superCursor.getCursor().isAfterLast() == false) {
                        MainDataSource.setQuery("select * from tm_TarifasArticulos where Codigo_Tarifa = '" + pBasics.Normalize(superCursor.getString("Codigo")) + "' and Codigo_Articulo = '" + pBasics.Normalize(articleCode) + "'");
                        if (MainDataSource.getCursor().getCount() > 0) {
                            ContentValues values = new ContentValues();
                            values.put("Importe", superCursor.getDouble("Importe"));
                            values.put("Impuesto", superCursor.getString("Impuesto"));

                            MainDataSource.modify("tm_TarifasArticulos", values, "Codigo_Tarifa=? and Codigo_Articulo=?", new String[]{
                                    superCursor.getString("Codigo"),
                                    articleCode
                            });

                            Trackers.Companion.addTrackerData(Entity.PriceLevelProduct, Kind.Edit, superCursor.getString("Codigo"), articleCode);
                            pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Changed price product " + articleCode + " tariff " + superCursor.getString("Codigo"), pLogger.ConvertContentValues(values));
                        } else {
                            ContentValues values = new ContentValues();
                            values.put("Codigo_Tarifa", superCursor.getString("Codigo"));
                            values.put("Codigo_Articulo", articleCode);
                            values.put("Importe", superCursor.getDouble("Importe"));
                            values.put("Impuesto", superCursor.getString("Impuesto"));
                            MainDataSource.insert("tm_TarifasArticulos", values);
                            Trackers.Companion.addTrackerData(Entity.PriceLevelProduct, Kind.Insert, superCursor.getString("Codigo"), articleCode);
                            pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Added price product " + articleCode + " tariff " + superCursor.getString("Codigo"), pLogger.ConvertContentValues(values));
                        }
                        superCursor.moveToNext();
                    }
                    MainDataSource.refreshCursor();
                    MainDataSource.closeDataConnection();
                    MainDataSource.destroy();
                } catch (Exception e) {
                    cCommon.ShowAbstractMessage(this.context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
                    return false;
                }
            }
            return true;
        }

        /**
         * Upserts one row per property in articlesSource, the same temporary source that
         * PropiedadesToTable fills. Nothing is deleted, so stored properties missing from the
         * source stay unchanged.
         */
        public boolean TableToPropiedades(String articleCode) {
            try {
                fpGenericDataSource superCursor = new fpGenericDataSource(null);
                superCursor.setConnectionId("main");
                superCursor.setQuery("select * from tm_ArticulosPropiedades");
                superCursor.activateDataConnection(false);

                pCursor superCursor2 = articlesSource.getCursor();
                superCursor2.moveToFirst();
                while (superCursor2.getCursor().isAfterLast() == false) {
                    // The query is re-pointed for each property only to decide between update and
                    // insert.
                    superCursor.setQuery("select * from tm_ArticulosPropiedades where Codigo_Propiedad = '" + pBasics.Normalize(superCursor2.getString("Codigo")) + "' and Codigo_Articulo = '" + pBasics.Normalize(articleCode) + "'");
                    if (superCursor.getCursor().getCount() > 0) {
                        ContentValues values = new ContentValues();
                        values.put("Valor_Propiedad", superCursor2.getString("Valor"));

                        superCursor.modify("tm_ArticulosPropiedades", values, "Codigo_Propiedad=? and Codigo_Articulo=?", new String[]{
                                superCursor2.getString("Codigo"),
                                articleCode
                        });
                    } else {
                        ContentValues values = new ContentValues();
                        values.put("Codigo_Propiedad", superCursor2.getString("Codigo"));
                        values.put("Codigo_Articulo", articleCode);
                        values.put("Valor_Propiedad", superCursor2.getString("Valor"));
                        superCursor.insert("tm_ArticulosPropiedades", values);
                    }
                    superCursor2.moveToNext();
                }
                superCursor.refreshCursor();
                superCursor.closeDataConnection();
                superCursor.destroy();
            } catch (Exception e) {
                cCommon.ShowAbstractMessage(this.context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
                return false;
            }
            return true;
        }

        /**
         * These sources are assigned from outside the shown code. Each method that reads one
         * expects it to be set and active before the call.
         */
        public fpGenericDataSource articlesSource;
        public fpGenericDataSource modificadores;
        public fpGenericDataSource packs;
        public fpGenericDataSource dataSource;
        public fpGenericDataSource familySource;
    }
}
