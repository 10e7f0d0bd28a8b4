/*
 * Maps rows of tm_Descuentos to Discount structs, either a single row matched by Codigo or every
 * row. Both lookups create a data source on the main connection and read rows through
 * readDiscount. They then close the connection and destroy the source before returning.
 */
package com.selvorix.pos.server.data

import com.selvorix.base.common.pCursor
import com.selvorix.base.data.database.fpGenericDataSource
import com.selvorix.cloud.commons.generators.setup.download.RowCounter
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory
import com.selvorix.pos.assist.QueryBuilderHelper
import com.selvorix.pos.commons.syncro.structs.Discount

import app.db.CursorEndChecker
import app.db.QueryRunner

class Discounts {
    companion object {
        /**
         * Reads the current cursor row by column name without moving the cursor. Percent and
         * amount are both read as doubles, whatever the Tipo value is.
         */
        fun readDiscount(cursor: pCursor): Discount {
            val discount = Discount()
            discount.code=cursor.getString("Codigo")
            discount.id=cursor.getString("DiscountId")
            discount.dName=cursor.getString("Nombre")
            discount.kind=cursor.getString("Tipo")
            discount.percent=cursor.getDouble("Porcentaje")
            discount.amount=cursor.getDouble("Importe")
            return discount
        }

        /**
         * Finds the discount whose Codigo equals the password argument. Returns null when no row
         * matches; otherwise it maps the first row.
         */
        fun getElement(Param:String?, password:String?):Discount? {

            var result:Discount? = null
            var fds: fpGenericDataSource = DataSourceFactory.createDataSource(null,"main")
            val query = "SELECT * FROM tm_Descuentos where Codigo = '"
            // Single quotes are doubled so the code stays inside the SQL literal
            QueryBuilderHelper.setConcatenatedQuery(query,password?.replace("'", "''"),"'",fds)

            if (RowCounter.countRows(fds, false) >0) {
                fds.getCursor().moveToFirst()
                // Procesar el resultado de la consulta
                result = readDiscount(fds.cursor)
            }
            fds.closeDataConnection()
            fds.destroy()

            return result
        }

        /**
         * Returns every discount in the order the query yields them; an empty table gives an empty
         * array.
         */
        fun getList(Param:String?):Array<Discount> {
            val result: ArrayList<Discount> = ArrayList()
            var fds: fpGenericDataSource

            fds = app.db.DataSourceFactory.createDataSource(null,"main","SELECT * FROM tm_Descuentos")
            QueryRunner.activateAndMoveFirst(fds, false)

            while (!CursorEndChecker.isCursorAtEnd(fds)) {
                // Procesar el resultado de la consulta
                result.add(readDiscount(fds.cursor))
                fds!!.cursor.moveToNext()
            }

            fds.closeDataConnection()
            fds.destroy()
            return result.toTypedArray()
        }
    }
}
