/*
 * Maps rows of tm_Fees to Fee structs, either a single row matched by Code or every row. Each
 * method opens a data source on the main connection, reads through readFee, and then closes and
 * destroys the source.
 */
package com.selvorix.pos.server.data

import com.selvorix.base.common.pCursor
import com.selvorix.base.data.database.fpGenericDataSource
import com.selvorix.cloud.commons.generators.setup.download.RowCounter
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory
import com.selvorix.pos.assist.QueryBuilderHelper
import com.selvorix.pos.commons.syncro.structs.Fee

import app.db.CursorEndChecker
import app.db.QueryRunner

class Fees {
    companion object {
        /**
         * Reads Amount, FlatFee and Percentage as doubles from the current row without moving the
         * cursor.
         */
        fun readFee(cursor: pCursor): Fee {
            val fee = Fee()
            fee.code=cursor.getString("Code")
            fee.amount=cursor.getDouble("Amount")
            fee.flatFee=cursor.getDouble("FlatFee")
            fee.percentage=cursor.getDouble("Percentage")
            return fee
        }

        /**
         * Returns the fee whose Code matches the password argument, or null when no row is
         * counted.
         */
        fun getElement(Param:String?, password:String?):Fee? {

            var result:Fee? = null
            var fds: fpGenericDataSource = DataSourceFactory.createDataSource(null,"main")
            val query = "SELECT * FROM tm_Fees where Code = '"
            // Single quotes are doubled so the code stays inside the SQL literal
            QueryBuilderHelper.setConcatenatedQuery(query,password?.replace("'", "''"),"'",fds)

            if (RowCounter.countRows(fds, false) >0) {
                fds.getCursor().moveToFirst()
                // Procesar el resultado de la consulta
                result = readFee(fds.cursor)
            }
            fds.closeDataConnection()
            fds.destroy()

            return result
        }

        /**
         * Returns all fees in query order, or an empty array when the table has no rows.
         */
        fun getList(Param:String?):Array<Fee> {
            val result: ArrayList<Fee> = ArrayList()
            var fds: fpGenericDataSource

            fds = app.db.DataSourceFactory.createDataSource(null,"main","SELECT * FROM tm_Fees")
            QueryRunner.activateAndMoveFirst(fds, false)

            while (!CursorEndChecker.isCursorAtEnd(fds)) {
                // Procesar el resultado de la consulta
                result.add(readFee(fds.cursor))
                fds!!.cursor.moveToNext()
            }

            fds.closeDataConnection()
            fds.destroy()
            return result.toTypedArray()
        }
    }
}
