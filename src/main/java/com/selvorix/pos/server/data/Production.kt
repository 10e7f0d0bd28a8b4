/*
 * Reads production groups from tm_GruposProduccion and maps each row to the Production struct.
 * getList returns all rows and getElement returns the row with a given Codigo; each closes and
 * destroys its data source after reading. The struct is named by its full package because it
 * shares its simple name with this class.
 */
package com.selvorix.pos.server.data

import com.selvorix.base.common.pCursor
import com.selvorix.cloud.commons.generators.setup.download.RowCounter
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory
import com.selvorix.pos.assist.QueryBuilderHelper
import app.db.CursorEndChecker
import app.db.QueryRunner

class Production {

    companion object {
        fun getList(auth: String?): Array<com.selvorix.pos.commons.syncro.structs.Production> {
            val result = ArrayList<com.selvorix.pos.commons.syncro.structs.Production>()

            val ds = app.db.DataSourceFactory.createDataSource(null,"main", "SELECT * FROM tm_GruposProduccion")
            QueryRunner.activateAndMoveFirst(ds, false)
            while (!CursorEndChecker.isCursorAtEnd(ds)) {
                result.add(readProduction(ds.cursor))
                ds.cursor.moveToNext()
            }
            ds.closeDataConnection()
            ds.destroy()

            return result.toTypedArray()
        }

        /**
         * Doubles single quotes in the id and returns null when no group matches. When several
         * groups match, only the first is read.
         */
        fun getElement(auth: String?, productionId: String?): com.selvorix.pos.commons.syncro.structs.Production? {
            var result: com.selvorix.pos.commons.syncro.structs.Production? = null
            val ds = DataSourceFactory.createDataSource(null,"main")
            QueryBuilderHelper.setConcatenatedQuery("SELECT * FROM tm_GruposProduccion where Codigo = '", productionId?.replace("'", "''"), "'", ds)
            if (RowCounter.countRows(ds,false)>0) {
                ds.cursor.moveToFirst()
                result = readProduction(ds.cursor)
            }
            ds.closeDataConnection()
            ds.destroy()
            return result
        }

        /**
         * Reads the current row without moving the cursor, so getList advances it after each call.
         */
        fun readProduction(cursor: pCursor): com.selvorix.pos.commons.syncro.structs.Production {
            val production = com.selvorix.pos.commons.syncro.structs.Production()
            production.code = cursor.getString("Codigo")
            production.id = cursor.getString("ProductionId")
            production.aName = cursor.getString("Nombre")
            production.grouped = cursor.getString("Agrupado")
            production.header = cursor.getString("Cabecera")
            production.printPrices = cursor.getString("Precios")
            production.printKind = cursor.getString("TipoImpresion")
            // monitors is not read from the row and is set to null on every group built here.
            production.monitors = null
            // The six columns Impresora1 to Impresora6 are copied one by one into printer1 to
            // printer6, keeping the same slot numbers.
            production.printer1 = cursor.getString("Impresora1")
            production.printer2 = cursor.getString("Impresora2")
            production.printer3 = cursor.getString("Impresora3")
            production.printer4 = cursor.getString("Impresora4")
            production.printer5 = cursor.getString("Impresora5")
            production.printer6 = cursor.getString("Impresora6")
            return production

        }
    }
}
