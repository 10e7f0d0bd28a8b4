/*
 * Reads product data from the local tm_Articulos table and its related tables and builds Product
 * sync structures, along with counts, code lists, images and stock sums. readProduct does the main
 * work: it maps one tm_Articulos row, then calls loadTranslations with the rows fetched by
 * getPadValues and getInfoExtraValues, then the load*Details methods. Each of those helpers opens
 * its own data source keyed by the product code, reads it, then closes and destroys it, so they do
 * not share any cursor state. Every code is placed in a quoted SQL literal after going through
 * escapeLiteral. Images become Base64 strings or the "*LOAD*" marker.
 */
package com.selvorix.pos.server.data

import android.content.ContentValues
import com.selvorix.base.base64.Base64
import com.selvorix.base.common.pBasics
import com.selvorix.base.common.pCursor
import com.selvorix.base.common.psCommon
import com.selvorix.base.data.database.fpGenericDataSource
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory
import com.selvorix.cloud.commons.generators.setup.download.QueryConfigurer
import com.selvorix.cloud.commons.generators.setup.download.RowCounter
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory
import com.selvorix.cloud.commons.generators.setup.upload.PadValuesReader
import com.selvorix.pos.assist.QueryBuilderHelper
import com.selvorix.pos.commons.persistence.cTranslations
import com.selvorix.pos.commons.syncro.structs.Product
import com.selvorix.pos.commons.syncro.structs.ProductCode
import com.selvorix.pos.commons.syncro.structs.ProductStock
import com.selvorix.pos.commons.syncro.structs.SimpleResult
import com.google.gson.internal.LinkedTreeMap
import app.db.CursorEndChecker
import app.db.QueryRunner

import app.db.DataSourceFactory as CursorDataSourceFactory

/**
 * Has only companion functions and no instance fields, so each call creates and releases the data
 * sources it needs.
 */
class Products {
    companion object {
        /**
         * Fills p.groupDetail with one entry per tm_ArticulosPropiedades row for the product code,
         * pairing the property code with its value. If no rows match, the array is empty, not
         * null. A null product leaves everything untouched and opens no data source.
         */
        fun loadGroupDetails(cursor: pCursor, p: Product?) {
            if (p != null) {
                val oldDS = DataSourceFactory.createDataSource(null, "main")
                QueryConfigurer.configureQuery("SELECT * FROM tm_ArticulosPropiedades where Codigo_Articulo = '",escapeLiteral(p.code),"'",oldDS,true)
                oldDS.activateDataConnection(false)
                val grupos = ArrayList<Product.GroupDetail>()
                // The count check means moveToFirst runs only on a non-empty cursor. The loop then
                // goes forward until CursorEndChecker reports the end.
                if (oldDS.getCursor().getCount()>0) {
                    oldDS.getCursor().moveToFirst()
                    while (!CursorEndChecker.isCursorAtEnd(oldDS)) {
                        val g = Product.GroupDetail()
                        g.idGroup = oldDS.getCursor().getString("Codigo_Propiedad")
                        g.value = oldDS.getCursor().getString("Valor_Propiedad")
                        grupos.add(g)
                        oldDS.getCursor().moveToNext()
                    }
                }
                p.groupDetail = grupos.toTypedArray<Product.GroupDetail>()
                // Close comes before destroy, and both run whether or not any rows matched, so
                // each call releases the source it created.
                oldDS.closeDataConnection()
                oldDS.destroy()
            }
        }

        /**
         * Same pattern as loadGroupDetails, but reads tm_ArticulosDiferenciaciones into
         * p.matrixDetail as pairs of matrix code and value. No rows gives an empty array.
         */
        fun loadMatrixDetails(cursor: pCursor, p: Product?) {
            if (p != null) {
                val oldDS = DataSourceFactory.createDataSource(null, "main")
                QueryConfigurer.configureQuery("SELECT * FROM tm_ArticulosDiferenciaciones where Codigo_Articulo = '",escapeLiteral(p.code),"'",oldDS,true)
                oldDS.activateDataConnection(false)
                val diffs = ArrayList<Product.MatrixDetail>()
                if (oldDS.getCursor().getCount()>0) {
                    oldDS.getCursor().moveToFirst()
                    while (!CursorEndChecker.isCursorAtEnd(oldDS)) {
                        val g = Product.MatrixDetail()
                        g.idMatrix = oldDS.getCursor().getString("Codigo_Diferenciacion")
                        g.value = oldDS.getCursor().getString("Valor_Diferenciacion")
                        diffs.add(g)
                        oldDS.getCursor().moveToNext()
                    }
                }
                p.matrixDetail = diffs.toTypedArray<Product.MatrixDetail>()
                oldDS.closeDataConnection()
                oldDS.destroy()
            }
        }

        /**
         * Reads tm_ArticulosModificadores into p.modifiersDetail. Only the modifier code is copied
         * from each row. No other column is read.
         */
        fun loadModifiersDetails(cursor: pCursor, p: Product?) {
            if (p != null) {
                val oldDS = DataSourceFactory.createDataSource(null, "main")
                QueryConfigurer.configureQuery("SELECT * FROM tm_ArticulosModificadores where Codigo_Articulo = '",escapeLiteral(p.code),"'",oldDS,true)
                oldDS.activateDataConnection(false)
                val mods = ArrayList<Product.ModifiersDetail>()
                if (oldDS.getCursor().getCount()>0) {
                    oldDS.getCursor().moveToFirst()
                    while (!CursorEndChecker.isCursorAtEnd(oldDS)) {
                        val g = Product.ModifiersDetail()
                        g.idModifier = oldDS.getCursor().getString("Codigo_Modificador")
                        mods.add(g)
                        oldDS.getCursor().moveToNext()
                    }
                }
                p.modifiersDetail = mods.toTypedArray<Product.ModifiersDetail>()
                oldDS.closeDataConnection()
                oldDS.destroy()
            }
        }

        /**
         * Reads tm_ArticulosPacks into p.packDetail, one PackDetail per pack row. Each holds the
         * pack code, group, surcharge amount and kind, print mode, auto-insert flag and order.
         */
        fun loadPackDetails(cursor: pCursor, p: Product?) {
            if (p != null) {
                val oldDS = DataSourceFactory.createDataSource(null, "main")
                QueryConfigurer.configureQuery("SELECT * FROM tm_ArticulosPacks where Codigo_Articulo = '",escapeLiteral(p.code),"'",oldDS,true)
                oldDS.activateDataConnection(false)
                val packs = ArrayList<Product.PackDetail>()
                if (oldDS.getCursor().getCount()>0) {
                    oldDS.getCursor().moveToFirst()
                    while (!CursorEndChecker.isCursorAtEnd(oldDS)) {
                        val g = Product.PackDetail()
                        g.idProductDetail = oldDS.getCursor().getString("Codigo_Pack")
                        g.codePackDetail = oldDS.getCursor().getString("Grupo")
                        g.surcharge = oldDS.getCursor().getDouble("Recargo")
                        g.surchargeKind = oldDS.getCursor().getString("TipoRecargo")
                        g.printMode = oldDS.getCursor().getString("ModoImpresion")
                        g.autoInsert = oldDS.getCursor().getString("AutoInsercion")
                        // A null Orden is stored as 0 and is not read through getInt, so every
                        // pack entry gets a numeric order.
                        if (!oldDS.getCursor().isNull("Orden")) {
                            g.order = oldDS.getCursor().getInt("Orden")
                        } else {
                            g.order = 0
                        }
                        packs.add(g)
                        oldDS.getCursor().moveToNext()
                    }
                }
                p.packDetail = packs.toTypedArray<Product.PackDetail>()
                oldDS.closeDataConnection()
                oldDS.destroy()
            }
        }

        /**
         * Reads tm_ArticulosSuplementos into p.supplementDetail. Only the supplement code is taken
         * from each row.
         */
        fun loadSupplementDetails(cursor: pCursor, p: Product?) {
            if (p != null) {
                val oldDS = DataSourceFactory.createDataSource(null, "main")
                QueryConfigurer.configureQuery("SELECT * FROM tm_ArticulosSuplementos where Codigo_Articulo = '",escapeLiteral(p.code),"'",oldDS,true)
                oldDS.activateDataConnection(false)
                val sups = ArrayList<Product.SupplementDetail>()
                if (oldDS.getCursor().getCount()>0) {
                    oldDS.getCursor().moveToFirst()
                    while (!CursorEndChecker.isCursorAtEnd(oldDS)) {
                        val g = Product.SupplementDetail()
                        g.idSupplement = oldDS.getCursor().getString("Codigo_Suplemento")
                        sups.add(g)
                        oldDS.getCursor().moveToNext()
                    }
                }
                p.supplementDetail = sups.toTypedArray<Product.SupplementDetail>()
                oldDS.closeDataConnection()
                oldDS.destroy()
            }
        }

        /**
         * Builds maps from language ISO to text for the product name, the kitchen name, and the
         * info text of the kiosk and monitor details. The entry for language code 0 always comes
         * from the product row or detail row, and translations can only add other languages. The
         * kiosk and monitor details are created only when their ContentValues are non-null.
         */
        fun loadTranslations(cursor: pCursor, padValues: ContentValues?, infoExtraValues: ContentValues?, p: Product, loadImages: Boolean) {
            var lstTrans: MutableList<ContentValues>? = cTranslations.GetAllTranslations("PROD",p.code)
            p.nameMulti = LinkedTreeMap()
            // The entry for the base language, code 0, is taken from the cursor's Nombre column
            // and not from the translation table.
            p.nameMulti.put(psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0)), cursor.getString("Nombre"))
            if (lstTrans != null) {
                for (vals in lstTrans) {
                    val langCode = vals.getAsInteger("trIdioma")
                    val desc = vals.getAsString("Descripcion")
                    // A translation is skipped when its language has the same ISO as language 0,
                    // so the base name set above is never overwritten. If both codes give the same
                    // ISO, only the cursor value stays in the map.
                    if (psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(langCode)) != psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0)))
                        p.nameMulti.put(psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(langCode)), desc)
                }
            }
            // lstTrans is reused for the kitchen-name translations, which use the "NCOC" key, with
            // the base entry taken from NombreCocina.
            lstTrans = cTranslations.GetAllTranslations("NCOC",p.code)
            p.kitchenNameMulti = LinkedTreeMap()
            p.kitchenNameMulti.put(psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0)), cursor.getString("NombreCocina"))
            if (lstTrans != null) {
                for (vals in lstTrans) {
                    val langCode = vals.getAsInteger("trIdioma")
                    val desc = vals.getAsString("Descripcion")
                    if (psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(langCode)) != psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0)))
                        p.kitchenNameMulti.put(psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(langCode)), desc)
                }
            }
            // The kiosk detail comes from the tm_ArticulosPad row. When there is no pad row,
            // p.kioskDetail is not assigned here.
            if (padValues != null) {
                p.kioskDetail = Product.Detail()
                p.kioskDetail.info = padValues.getAsString("Info")
                p.kioskDetail.url = padValues.getAsString("Url")
                // With no image bytes, image stays unset. Otherwise it is either the "*LOAD*"
                // marker or the full Base64 text, depending on loadImages.
                if (padValues.getAsByteArray("Imagen") != null) {
                    if (!loadImages) p.kioskDetail.image = "*LOAD*" else p.kioskDetail.image = Products.encodeImage(padValues.getAsByteArray("Imagen"))
                }
                // Kiosk info translations come from the pad translation source under the "PROD"
                // key, with the base entry taken from the pad Info column.
                lstTrans = cTranslations.GetAllTranslationsPad("PROD",p.code)
                p.kioskDetail.infoMulti = LinkedTreeMap()
                p.kioskDetail.infoMulti.put(psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0)), padValues.getAsString("Info"))
                if (lstTrans != null) {
                    for (vals in lstTrans) {
                        val langCode = vals.getAsInteger("trIdioma")
                        val desc = vals.getAsString("Descripcion")
                        if (psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(langCode)) != psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0)))
                            p.kioskDetail.infoMulti.put(psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(langCode)), desc)
                    }
                }
            }
            // The monitor detail is built the same way from the tm_ArticulosInfoExtra row, and its
            // translations use the "PROI" key.
            if (infoExtraValues != null) {
                p.monitorDetail = Product.Detail()
                p.monitorDetail.info = infoExtraValues.getAsString("Info")
                p.monitorDetail.url = infoExtraValues.getAsString("Url")
                if (infoExtraValues.getAsByteArray("Imagen") != null) {
                    if (!loadImages) p.monitorDetail.image = "*LOAD*" else p.monitorDetail.image = Products.encodeImage(infoExtraValues.getAsByteArray("Imagen"))
                }
                lstTrans = cTranslations.GetAllTranslationsPad("PROI",p.code)
                p.monitorDetail.infoMulti = LinkedTreeMap()
                p.monitorDetail.infoMulti.put(psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0)), infoExtraValues.getAsString("Info"))
                if (lstTrans != null) {
                    for (vals in lstTrans) {
                        val langCode = vals.getAsInteger("trIdioma")
                        val desc = vals.getAsString("Descripcion")
                        if (psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(langCode)) != psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0)))
                            p.monitorDetail.infoMulti.put(psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(langCode)), desc)
                    }
                }
            }
        }

        // Without loadImages, images are replaced by the "*LOAD*" marker and fetched later via getProductImage
        fun readProduct(cursor: pCursor,loadImages: Boolean) : Product {
            // Copies the tm_Articulos columns onto a new Product. Nullable columns are turned into
            // defaults where the code sets them, and then the related tables are loaded.
            val p = Product()
            p.code = cursor.getString("Codigo")
            p.pName = cursor.getString("Nombre")
            p.order = cursor.getInt("Orden")
            if (!cursor.isNull("Color")) {
                // Color is stored as the decimal string of the integer column. For example,
                // 16711680 becomes "16711680". A null Color leaves p.color unset.
                p.color = cursor.getInt("Color").toString()
            }
            p.url = cursor.getString("Url")
            if (cursor.getBlob("Imagen") != null) {
                if (!loadImages) p.image = "*LOAD*" else p.image = encodeImage(cursor.getBlob("Imagen"))
            }
            p.visible = cursor.getString("Visible")
            p.idDepartment = cursor.getString("Familia")
            p.idSubDepartment = cursor.getString("SubFamilia")
            p.idBusinessSources = cursor.getString("BusinessSources")
            p.id = cursor.getString("ProductId")
            // A non-empty CodBarras becomes a single BarCodeDetail with 1.0 units. Other barcodes
            // are not read here.
            if (pBasics.isNotNullAndEmpty(cursor.getString("CodBarras"))) {
                p.barCodeDetail = arrayOfNulls<Product.BarCodeDetail>(1)
                p.barCodeDetail[0] = Product.BarCodeDetail()
                p.barCodeDetail[0].barCode = cursor.getString("CodBarras")
                p.barCodeDetail[0].units = 1.0
            }
            p.kind = cursor.getString("Tipo")
            p.freePrice = cursor.getString("PrecioLibre")
            p.status = cursor.getString("Estado")
            if (pBasics.isNotNullAndEmpty(cursor.getString("PerteneceA")))
                p.idOwner = cursor.getString("PerteneceA")
            p.favorite = cursor.getString("Favorito")
            p.idTaxSale = cursor.getString("IVA")
            if (pBasics.isNotNullAndEmpty(cursor.getString("IVA2")))
                p.idTaxPurchase = cursor.getString("IVA2")
            // hasChildren is true only when the column equals "S". Any other value, including
            // null, gives false.
            p.hasChildren = pBasics.isEquals(cursor.getString("HasChildren"),"S")
            p.isWeight = cursor.getString("Balanza")
            // isWeight is reduced to two values: "S" stays "S", and everything else, null
            // included, becomes "N".
            if (!pBasics.isEquals(p.isWeight,"S")) p.isWeight="N"
            p.idArea = cursor.getString("GrupoProd")
            p.idPack = cursor.getString("TipoPack")
            p.forcedModifiers = cursor.getString("FuerzaModificadores")
            p.forcedSupplements = cursor.getString("FuerzaSuplementos")
            p.allowReturn = cursor.getString("Devolucion")
            p.unitCode = cursor.getString("UnidadCodigo")
            p.unitValue = cursor.getDouble("UnidadValor")
            p.stockControl = cursor.getString("ControlaStock")
            p.sellWithoutStock = cursor.getString("VenderSinStock")
            p.ageVerification = cursor.getString("AgeVerification")
            p.idKitchenOrder = cursor.getString("OrderCocina")
            p.idFiscal = cursor.getString("IdFiscal")
            p.unitDefault = cursor.getDouble("UnidadDefecto")
            p.tare = cursor.getDouble("Tare")
            if (pBasics.isNotNullAndEmpty(cursor.getString("Allergens"))) {
                val allergensList = ArrayList<String>()
                // Allergens holds a JSON string array that Gson parses. For example,
                // ["GLUTEN","MILK"] becomes a two-element array. Any other JSON shape would make
                // the parse or the cast throw.
                val templ = GsonFactory.createGson().fromJson<Any>(cursor.getString("Allergens"), Array<String>::class.java) as Array<String>
                for (it in templ) allergensList.add(it)
                p.allergens = allergensList.toTypedArray()
            }
            p.preparationTime = cursor.getInt("PreparationTime")
            p.productionCircuitCode = cursor.getString("ProductionCircuitCode")
            p.plu = cursor.getDouble("Plu")
            // stockDetail always has exactly one entry. UVendidas, StMax and StMin each become 0.0
            // when they are null.
            p.stockDetail = arrayOfNulls<Product.StockDetail>(1)
            p.stockDetail[0] = Product.StockDetail()
            if (!cursor.isNull("UVendidas")) {
                p.stockDetail[0].stockCurrent = cursor.getDouble("UVendidas")
            } else {
                p.stockDetail[0].stockCurrent = 0.0
            }
            if (!cursor.isNull("StMax")) {
                p.stockDetail[0].stockMax = cursor.getDouble("StMax")
            } else {
                p.stockDetail[0].stockMax = 0.0
            }
            if (!cursor.isNull("StMin")) {
                p.stockDetail[0].stockMin = cursor.getDouble("StMin")
            } else {
                p.stockDetail[0].stockMin = 0.0
            }
            // Fetches the pad and extra-info rows by product code before the translations are
            // loaded. Each lookup opens its own data source while this cursor is still positioned
            // on the current row.
            loadTranslations(cursor,Products.getPadValues(cursor.getString("Codigo")),Products.getInfoExtraValues(cursor.getString("Codigo")),p,loadImages)
            // Each of these calls runs its own query on the product code and replaces the matching
            // detail array on p.
            loadModifiersDetails(cursor, p)
            loadSupplementDetails(cursor, p)
            loadGroupDetails(cursor, p)
            loadPackDetails(cursor, p)
            loadMatrixDetails(cursor, p)
            return p
        }

        /**
         * Returns one page of products in the order the query yields them, with images replaced by
         * the "*LOAD*" marker. Pages are zero-based.
         */
        fun getList(training: String?,currentPage: Int, pageSize: Int): Array<Product> {
            val list = ArrayList<Product>()
            val ds = DataSourceFactory.createDataSource(null, "main")
            // The offset is pageSize times currentPage. For example, pageSize 20 and currentPage 2
            // give LIMIT 20 OFFSET 40, which is the 41st to 60th rows.
            ds.setQuery("SELECT * FROM tm_Articulos LIMIT $pageSize OFFSET ${(pageSize * currentPage)}")
            // activateAndMoveFirst opens the query and positions the cursor before the loop checks
            // for the end.
            QueryRunner.activateAndMoveFirst(ds,false)
            while(!CursorEndChecker.isCursorAtEnd(ds)) {
                val cursor = ds.cursor
                // Each readProduct call runs several more queries for its row, so one page of N
                // products issues several further queries per product.
                list.add(readProduct(cursor,false))
                ds.cursor.moveToNext()
            }
            ds.closeDataConnection()
            ds.destroy()
            return list.toTypedArray()
        }

        /**
         * Returns the total number of tm_Articulos rows as text inside SimpleResult. For example,
         * a count of 137 is returned as "137".
         */
        fun getCount(training: String?): SimpleResult {
            val oldDS = CursorDataSourceFactory.createDataSource(null, "main","SELECT COUNT(*) as count FROM tm_Articulos")
            oldDS.activateDataConnection(false)
            // COUNT(*) without GROUP BY always gives one row, so moving to the first row is enough
            // to read it.
            oldDS.getCursor().moveToFirst()
            var count = oldDS.getCursor().getInt("count")
            oldDS.closeDataConnection()
            oldDS.destroy()
            return SimpleResult(count.toString())
        }

        /**
         * Returns only the Codigo of every product row, with no detail lookups, which makes it
         * much lighter than getList.
         */
        fun getCodeList(training: String?): Array<ProductCode> {
            val list = ArrayList<ProductCode>()
            val ds = CursorDataSourceFactory.createDataSource(null, "main","SELECT Codigo FROM tm_Articulos")
            QueryRunner.activateAndMoveFirst(ds,false)
            while(!CursorEndChecker.isCursorAtEnd(ds)) {
                list.add(ProductCode(ds.cursor.getString("Codigo")))
                ds.cursor.moveToNext()
            }
            ds.closeDataConnection()
            ds.destroy()
            return list.toTypedArray()
        }

        /**
         * Looks up one product by code and loads its images in full. Returns null when no row
         * matches.
         */
        fun getElement(training: String?, code: String?): Product? {
            var ret : Product? = null
            val oldDS = DataSourceFactory.createDataSource(null, "main")
            QueryBuilderHelper.setConcatenatedQuery("SELECT * FROM tm_Articulos where Codigo = '",escapeLiteral(code),"'",oldDS)
            // The row count decides whether the cursor is read. If nothing matches, ret stays null
            // and the source is still closed and destroyed.
            if (RowCounter.countRows(oldDS, false) > 0) {
                oldDS.getCursor().moveToFirst()
                ret = readProduct(oldDS.getCursor(),true)
            }
            oldDS.closeDataConnection()
            oldDS.destroy()
            return ret
        }

        /**
         * Returns a Product that carries only the code and the Base64 images from tm_Articulos,
         * the pad row and the extra-info row. This is how images marked "*LOAD*" elsewhere are
         * fetched. When there is no tm_Articulos row, p.code and p.image stay unset, but the pad
         * and extra-info images are still looked up.
         */
        fun getProductImage(training: String?, code: String?): Product {
            val p = Product()
            val oldDS = DataSourceFactory.createDataSource(null, "main")
            QueryBuilderHelper.setConcatenatedQuery("SELECT Imagen FROM tm_Articulos where Codigo = '",escapeLiteral(code),"'",oldDS)
            if (RowCounter.countRows(oldDS, false) > 0) {
                oldDS.getCursor().moveToFirst()
                p.code = code
                p.image = encodeImage(oldDS.getCursor().getBlob("Imagen"))
            }
            oldDS.closeDataConnection()
            oldDS.destroy()
            // The pad and extra-info lookups run after the first data source is destroyed, so only
            // one of this method's sources is open at a time.
            val padValues = Products.getPadValues(code.toString())
            if ((padValues != null)&&(padValues.getAsByteArray("Imagen") != null)) {
                p.kioskDetail = Product.Detail()
                p.kioskDetail.image = encodeImage(padValues.getAsByteArray("Imagen"))
            }
            val infoExtraValues = Products.getInfoExtraValues(code.toString())
            if ((infoExtraValues != null)&&(infoExtraValues.getAsByteArray("Imagen") != null)) {
                p.monitorDetail = Product.Detail()
                p.monitorDetail.image = encodeImage(infoExtraValues.getAsByteArray("Imagen"))
            }
            return p
        }

        /**
         * Sums Unidades from td_Stocks for the product. If no stock rows exist, the result is 0.0.
         */
        fun getStock(training: String?, productCode: String): ProductStock? {
            val stock = ProductStock(0.0)
            val ds: fpGenericDataSource
            // A training value of "S" selects the "training" data source. Any other value,
            // including null, queries "main" with the same SQL.
            if (pBasics.isEquals(training,"S")) {
                ds = DataSourceFactory.createDataSource(null, "training")
                QueryConfigurer.configureQuery("SELECT SUM(td_Stocks.Unidades) \"SUMA\" FROM td_Stocks WHERE (td_Stocks.Articulo = '",escapeLiteral(productCode),"') GROUP BY td_Stocks.Articulo",ds,true)
            } else {
                ds = DataSourceFactory.createDataSource(null, "main")
                QueryConfigurer.configureQuery("SELECT SUM(td_Stocks.Unidades) \"SUMA\" FROM td_Stocks WHERE (td_Stocks.Articulo = '",escapeLiteral(productCode),"') GROUP BY td_Stocks.Articulo",ds,true)
            }
            ds.activateDataConnection()
            // GROUP BY on a single article gives at most one row. The sum is read from column 0,
            // which is the SUMA alias.
            if (ds.getCursor().cursor.count>0) {
                ds.cursor.cursor.moveToFirst()
                stock.stock = ds.cursor.getDouble(0)
            }
            ds.closeDataConnection()
            ds.destroy()
            return stock
        }

        /**
         * Doubles each single quote so the value fits inside a quoted SQL literal. For example,
         * O'Neil becomes O''Neil. A null input gives null.
         */
        private fun escapeLiteral(value: String?): String? {
            return value?.replace("'", "''")
        }

        /**
         * Gives the Base64 text of the bytes, or null when there are no bytes.
         */
        fun encodeImage(image: ByteArray?): String? {
            if (image != null) return Base64.encode(image)
            return null
        }

        /**
         * Returns the first tm_ArticulosPad row for the code as ContentValues, or null when there
         * is none. loadTranslations and getProductImage read its Info, Url and Imagen keys.
         */
        fun getPadValues(code: String?) : ContentValues? {
            val oldDS = DataSourceFactory.createDataSource(null, "main")
            QueryConfigurer.configureQuery("SELECT * FROM tm_ArticulosPad where Codigo = '",escapeLiteral(code),"'",oldDS,true)
            var ret : ContentValues? = null
            // Only the first record is read, even if several rows share the code.
            if (RowCounter.countRows(oldDS, false) > 0) ret = PadValuesReader.readFirstRecord(oldDS)
            oldDS.closeDataConnection()
            oldDS.destroy()
            return ret
        }

        /**
         * Same lookup as getPadValues, but against tm_ArticulosInfoExtra. This row feeds the
         * monitor detail.
         */
        fun getInfoExtraValues(code: String?) : ContentValues? {
            val oldDS = DataSourceFactory.createDataSource(null, "main")
            QueryConfigurer.configureQuery("SELECT * FROM tm_ArticulosInfoExtra where Codigo = '",escapeLiteral(code),"'",oldDS,true)
            var ret : ContentValues? = null
            if (RowCounter.countRows(oldDS, false) > 0) ret = PadValuesReader.readFirstRecord(oldDS)
            oldDS.closeDataConnection()
            oldDS.destroy()
            return ret
        }
    }
}
