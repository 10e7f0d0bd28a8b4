/*
 * Reads price levels from tm_Tarifas and their per-product prices from tm_TarifasArticulos. Every
 * method opens its own data source, maps rows through readPriceLevel or readPriceLevelProduct,
 * then closes and destroys the source before returning. Price rows can be read for one level, for
 * one level and product, or in pages across all levels. getPriceProductsCount gives the total row
 * count a caller can use to size those pages.
 */
package com.selvorix.pos.server.data

import com.selvorix.base.common.pCursor
import com.selvorix.cloud.commons.generators.setup.download.RowCounter
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory
import com.selvorix.pos.assist.QueryBuilderHelper
import com.selvorix.pos.commons.syncro.structs.PriceLevel
import com.selvorix.pos.commons.syncro.structs.PriceLevelProduct
import com.selvorix.pos.commons.syncro.structs.SimpleResult
import app.db.CursorEndChecker
import app.db.QueryRunner

class PriceLevels {

    companion object {

        fun getList(auth: String?): Array<PriceLevel> {
            val result = ArrayList<PriceLevel>()

            val ds = app.db.DataSourceFactory.createDataSource(null,"main", "SELECT * FROM tm_Tarifas")
            QueryRunner.activateAndMoveFirst(ds, false)
            while (!CursorEndChecker.isCursorAtEnd(ds)) {
                result.add(readPriceLevel(ds.cursor))
                ds.cursor.moveToNext()
            }
            ds.closeDataConnection()
            ds.destroy()

            return result.toTypedArray()
        }

        /**
         * Returns null when no tarifa has the given Codigo; with several matches only the first
         * row is read.
         */
        fun getElement(auth: String?, priceLevelId: String?): PriceLevel? {
            var result: PriceLevel? = null

            val ds = DataSourceFactory.createDataSource(null,"main")
            QueryBuilderHelper.setConcatenatedQuery("SELECT * FROM tm_Tarifas where Codigo = '", priceLevelId?.replace("'", "''"), "'", ds)
            if (RowCounter.countRows(ds,false)>0) {
                ds.cursor.moveToFirst()
                result = readPriceLevel(ds.cursor)
            }
            ds.closeDataConnection()
            ds.destroy()
            return result
        }

        /**
         * Lists every product price row of one price level. A level code with no rows yields an
         * empty array.
         */
        fun getPriceList(auth: String?, idPriceLevel: String?): Array<PriceLevelProduct> {
            val result = ArrayList<PriceLevelProduct>()

            val ds = DataSourceFactory.createDataSource(null,"main")
            QueryBuilderHelper.setConcatenatedQuery("SELECT * FROM tm_TarifasArticulos where Codigo_Tarifa = '", idPriceLevel?.replace("'", "''"), "'", ds)
            QueryRunner.activateAndMoveFirst(ds, false)
            while (!CursorEndChecker.isCursorAtEnd(ds)) {
                result.add(readPriceLevelProduct(ds.cursor))
                ds.cursor.moveToNext()
            }
            ds.closeDataConnection()
            ds.destroy()

            return result.toTypedArray()
        }

        /**
         * Unlike getElement, this never returns null. When no row matches both codes, the caller
         * gets a fresh PriceLevelProduct with its default field values.
         */
        fun getPriceElement(auth: String?, idPriceLevel: String?, idProduct: String?): PriceLevelProduct {
            var result = PriceLevelProduct()

            val ds = DataSourceFactory.createDataSource(null,"main")
            // Both codes have their single quotes doubled before going into the string template,
            // so a product code A'B is matched as 'A''B'.
            ds.setQuery("SELECT * FROM tm_TarifasArticulos where Codigo_Tarifa = '${idPriceLevel?.replace("'", "''")}' and Codigo_Articulo = '${idProduct?.replace("'", "''")}'")
            if (RowCounter.countRows(ds,false)>0) {
                ds.cursor.moveToFirst()
                result = readPriceLevelProduct(ds.cursor)
            }
            ds.closeDataConnection()
            ds.destroy()
            return result
        }

        /**
         * Counts all price rows across every level and returns the number as text inside
         * SimpleResult; for example, a count of 1234 becomes the string 1234.
         */
        fun getPriceProductsCount(auth: String?) : SimpleResult {
            val ds = app.db.DataSourceFactory.createDataSource(null,"main", "SELECT COUNT(*) as count FROM tm_TarifasArticulos")
            // COUNT(*) yields exactly one row, so the cursor moves straight to it without a row
            // count check.
            ds.activateDataConnection(false)
            ds.getCursor().moveToFirst()
            val count = ds.cursor.getInt("count")
            ds.closeDataConnection()
            ds.destroy()
            return SimpleResult(count.toString())
        }

        /**
         * Pages are zero-based: page 2 with pageSize 50 gives LIMIT 50 OFFSET 100, which is rows
         * 101 to 150 of the query result. A page past the end returns an empty array.
         */
        fun getPriceProductsList(auth: String?, page: Int, pageSize: Int): Array<PriceLevelProduct> {
            val result = ArrayList<PriceLevelProduct>()

            val ds = DataSourceFactory.createDataSource(null,"main")
            ds.setQuery("SELECT * FROM tm_TarifasArticulos LIMIT ${pageSize} OFFSET ${page*pageSize}")
            QueryRunner.activateAndMoveFirst(ds, false)
            while (!CursorEndChecker.isCursorAtEnd(ds)) {
                result.add(readPriceLevelProduct(ds.cursor))
                ds.cursor.moveToNext()
            }
            ds.closeDataConnection()
            ds.destroy()

            return result.toTypedArray()
        }

        fun readPriceLevel(cursor: pCursor): PriceLevel {
            var priceLevel = PriceLevel()
            priceLevel.id = cursor.getString("PriceLevelId")
            priceLevel.code = cursor.getString("Codigo")
            priceLevel.rName = cursor.getString("Nombre")
            priceLevel.status = cursor.getString("Estado")
            priceLevel.kind = cursor.getString("Tipo")
            priceLevel.tax = cursor.getString("ImpuestoTarifa")
            priceLevel.taxIncluded = cursor.getString("ImpuestoIncluido")
            priceLevel.askCustomer = cursor.getString("AskCustomer")
            priceLevel.askGuests = cursor.getString("AskComensales")
            // A null DefaultComensales falls back to one guest, so defaultGuests is set on every
            // level read here.
            if (!cursor.isNull("DefaultComensales"))
                priceLevel.defaultGuests = cursor.getInt("DefaultComensales")
            else
                priceLevel.defaultGuests = 1
            priceLevel.changePrices = cursor.getString("ChangePrices")
            return priceLevel
        }
        /**
         * Maps one tm_TarifasArticulos row without moving the cursor; Importe is read as a Double.
         */
        fun readPriceLevelProduct(cursor: pCursor): PriceLevelProduct {
            val priceLevelProduct = PriceLevelProduct()
            priceLevelProduct.idRate = cursor.getString("Codigo_Tarifa")
            priceLevelProduct.idProduct = cursor.getString("Codigo_Articulo")
            priceLevelProduct.idTax = cursor.getString("Impuesto")
            priceLevelProduct.amount = cursor.getDouble("Importe")
            return priceLevelProduct
        }
    }
}
