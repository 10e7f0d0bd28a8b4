/*
 * Maps rows of tm_Monitors to syncro Monitor structures. getElement fetches one monitor by code
 * and getList fetches all of them. Each hands the current cursor row to fromCursor and then closes
 * and destroys its data source.
 */
package com.selvorix.pos.server.data

import com.selvorix.base.common.pCursor
import com.selvorix.cloud.commons.generators.setup.download.RowCounter
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory
import com.selvorix.pos.assist.QueryBuilderHelper
import com.selvorix.pos.commons.syncro.structs.Monitor
import app.db.CursorEndChecker
import app.db.QueryRunner

import java.util.ArrayList

class Monitors {
    companion object {
        /**
         * Copies four text columns from the row the cursor is on and neither moves nor closes the
         * cursor.
         */
        fun fromCursor(cursor: pCursor): Monitor {
            val ret: Monitor = Monitor()

            ret.code = cursor.getString("Codigo")
            // MonitorId and Codigo are separate columns; lookups by code use the Codigo column.
            ret.id = cursor.getString("MonitorId")
            ret.name = cursor.getString("Nombre")
            ret.mode = cursor.getString("Modo")

            return ret
        }
        fun getElement(
            filter: String?,
            code: String?
        ): Monitor? {
            var ret: Monitor? = null

            val ds = DataSourceFactory.createDataSource(null, "main")
            // The code's single quotes are doubled so it stays one SQL literal. A null code is
            // passed to setConcatenatedQuery as null.
            QueryBuilderHelper.setConcatenatedQuery(
                "SELECT * FROM tm_Monitors where Codigo = '",
                code?.replace("'", "''"),
                "'",
                ds
            )

            // Only the first matching row is used. With no match, the method returns null.
            if (RowCounter.countRows(ds, false) > 0) {
                ds.cursor.moveToFirst()
                ret = fromCursor(ds.cursor)
            }

            ds.closeDataConnection()
            ds.destroy()

            return ret
        }

        fun getList(filter: String?): Array<Monitor> {
            val ret = ArrayList<Monitor>()

            val ds = app.db.DataSourceFactory.createDataSource(
                null,
                "main",
                "SELECT * FROM tm_Monitors"
            )
            // Positions the cursor on the first row. The loop then adds one Monitor per row until
            // the cursor reaches the end.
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
