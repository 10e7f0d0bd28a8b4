/*
 * Reads matrix definitions and their value rows from the main database and builds syncro Matrix
 * structures from them. getList and getElement each open a data source, position its cursor and
 * pass the current row to fromCursor. fromCursor reads the header columns, then calls
 * queryDetails, which loads that matrix's value rows through a second data source. Every method
 * closes the connection and then destroys its data source before returning.
 */
package com.selvorix.pos.server.data

import android.content.ContentValues
import com.selvorix.base.common.pCursor
import com.selvorix.cloud.commons.generators.setup.download.RecordCollector
import com.selvorix.cloud.commons.generators.setup.download.QueryConfigurer
import com.selvorix.cloud.commons.generators.setup.download.RowCounter
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory
import com.selvorix.pos.assist.QueryBuilderHelper
import app.db.CursorEndChecker
import app.db.QueryRunner

import java.util.ArrayList

class Matrix {
    companion object {
        /**
         * Reads only the row the cursor is on, so the caller must position it first. Each call
         * runs one extra detail query, so a list of N matrices issues N detail queries.
         */
        fun fromCursor(cursor: pCursor): com.selvorix.pos.commons.syncro.structs.Matrix {
            val ret = com.selvorix.pos.commons.syncro.structs.Matrix()
            ret.code = cursor.getString("Codigo")
            ret.mName = cursor.getString("Nombre")
            ret.codePosition = cursor.getInt("PosCodigo")
            ret.barCodePosition = cursor.getInt("PosCodBarra")
            // counter is not read from the row and always starts as the string "0".
            ret.counter = "0"

            val details =
                ArrayList<com.selvorix.pos.commons.syncro.structs.Matrix.Detail>()
            // queryDetails returns the details in Codigo order. When it finds none, details
            // becomes an empty array rather than null.
            queryDetails(ret.code)
                .forEach {
                    val detail = com.selvorix.pos.commons.syncro.structs.Matrix.Detail()
                    detail.codeDetail = it.getAsString("Codigo")
                    detail.dName = it.getAsString("Nombre")
                    detail.itemSubFix = it.getAsString("Extender_Articulo")
                    detail.barCodeSubFix = it.getAsString("Extender_CodBarras")
                    details.add(
                        detail
                    )
                }
            ret.details = details.toTypedArray()

            return ret
        }

        /**
         * Returns every t0_DiferenciacionesValores row for the given matrix code as ContentValues,
         * or an empty list when none match.
         */
        fun queryDetails(code: String): ArrayList<ContentValues> {
            val ret = ArrayList<ContentValues>()

            val ds = DataSourceFactory.createDataSource(null, "main")
            // Single quotes in the code are doubled so the value stays inside the SQL literal. For
            // example, O'K becomes O''K.
            QueryConfigurer.configureQuery(
                "SELECT * FROM t0_DiferenciacionesValores where Codigo_Diferenciacion = '",
                code.replace("'", "''"),
                "' order by Codigo",
                ds,
                true
            )

            // The cursor is moved only when the count is positive. Nothing in this loop advances
            // it, so each collectRecord call is what moves it on.
            if (RowCounter.countRows(ds, false) > 0) {
                ds.cursor.moveToFirst()
                while (!CursorEndChecker.isCursorAtEnd(ds)) {
                    RecordCollector.collectRecord(ds, ret)
                }
            }

            ds.closeDataConnection()
            ds.destroy()

            return ret
        }

        /**
         * Returns the first t0_Diferenciaciones row whose Codigo equals code as a Matrix, or null
         * when the count is zero.
         */
        fun getElement(filter: String?, code: String?): com.selvorix.pos.commons.syncro.structs.Matrix? {
            var ret: com.selvorix.pos.commons.syncro.structs.Matrix? = null

            val ds = DataSourceFactory.createDataSource(null, "main")
            QueryBuilderHelper.setConcatenatedQuery(
                "SELECT * FROM t0_Diferenciaciones where Codigo = '",
                code?.replace("'", "''"),
                "'",
                ds
            )

            if (RowCounter.countRows(ds, false) > 0) {
                ds.cursor.moveToFirst()
                ret = fromCursor(ds.cursor)
            }

            ds.closeDataConnection()
            ds.destroy()

            return ret
        }

        fun getList(filter: String?): Array<com.selvorix.pos.commons.syncro.structs.Matrix> {
            val ret = ArrayList<com.selvorix.pos.commons.syncro.structs.Matrix>()

            // Unlike getElement, the SQL is given when the data source is created and no row count
            // is checked. activateAndMoveFirst positions the cursor before the loop.
            val ds = app.db.DataSourceFactory.createDataSource(
                null,
                "main",
                "SELECT * FROM t0_Diferenciaciones"
            )
            QueryRunner.activateAndMoveFirst(ds, false)

            while (!CursorEndChecker.isCursorAtEnd(ds)) {
                ret.add(fromCursor(ds.cursor))
                ds.cursor.moveToNext()
            }


            ds.closeDataConnection()
            ds.destroy()

            return ret.toTypedArray()
        }
    }
}
