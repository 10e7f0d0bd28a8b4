/*
 * Reads price time slots from tm_PricesTimeSlot into PricesTimeSlot objects, either all rows
 * through getList or the single row with a given Codigo through getElement. Both open a data
 * source, pass the cursor to readPricesTimeSlot for each row read, then close and destroy the
 * source.
 */
package com.selvorix.pos.server.data

import com.selvorix.base.common.pCursor
import com.selvorix.cloud.commons.generators.setup.download.RowCounter
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory
import com.selvorix.pos.assist.QueryBuilderHelper
import com.selvorix.pos.commons.syncro.structs.PricesTimeSlot
import app.db.CursorEndChecker
import app.db.QueryRunner

class PricesTimeSlots {

    companion object {

        fun getList(auth: String?): Array<PricesTimeSlot> {
            val result = ArrayList<PricesTimeSlot>()

            val ds = app.db.DataSourceFactory.createDataSource(null,"main", "SELECT * FROM tm_PricesTimeSlot")
            QueryRunner.activateAndMoveFirst(ds, false)
            while (!CursorEndChecker.isCursorAtEnd(ds)) {
                result.add(readPricesTimeSlot(ds.cursor))
                ds.cursor.moveToNext()
            }
            ds.closeDataConnection()
            ds.destroy()

            return result.toTypedArray()
        }

        /**
         * Quotes in the id are doubled before the concatenation. With no matching row the result
         * stays null, and with several matches only the first is read.
         */
        fun getElement(auth: String?, pricesTimeSlotId: String?): PricesTimeSlot? {
            var result: PricesTimeSlot? = null

            val ds = DataSourceFactory.createDataSource(null,"main")
            QueryBuilderHelper.setConcatenatedQuery("SELECT * FROM tm_PricesTimeSlot where Codigo = '", pricesTimeSlotId?.replace("'", "''"), "'", ds)
            if (RowCounter.countRows(ds,false)>0) {
                ds.cursor.moveToFirst()
                result = readPricesTimeSlot(ds.cursor)
            }
            ds.closeDataConnection()
            ds.destroy()
            return result
        }

        /**
         * FechaInicio, FechaFin and Data are copied as raw strings, with no date parsing or
         * validation here, so their format is whatever the table stores.
         */
        fun readPricesTimeSlot(cursor: pCursor): PricesTimeSlot {
            val pricesTimeSlot = PricesTimeSlot()
            pricesTimeSlot.id = cursor.getString("PricesTimeSlotId")
            pricesTimeSlot.code = cursor.getString("Codigo")
            pricesTimeSlot.rName = cursor.getString("Nombre")
            pricesTimeSlot.status = cursor.getString("Estado")
            pricesTimeSlot.fromDate = cursor.getString("FechaInicio")
            pricesTimeSlot.toDate = cursor.getString("FechaFin")
            pricesTimeSlot.data = cursor.getString("Data")
            return pricesTimeSlot
        }
    }

}
