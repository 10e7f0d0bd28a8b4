/*
 * Exports every row of t0_Configuracion as Configuration structs, keeping the Clase, Codigo and
 * Valor columns, and appends one extra entry built from tracker data. The struct type is written
 * with its full package because this class shares its name.
 */
package com.selvorix.pos.server.data

import com.selvorix.base.common.pCursor
import com.selvorix.pos.commons.persistence.trackers.Trackers
import app.db.CursorEndChecker
import app.db.QueryRunner

import app.db.DataSourceFactory as CursorDataSourceFactory
import java.util.ArrayList

class Configuration {

    companion object {

        fun fromCursor(pDS: pCursor): com.selvorix.pos.commons.syncro.structs.Configuration {
            val t = com.selvorix.pos.commons.syncro.structs.Configuration()
            t.configClass = pDS.getString("Clase")
            t.code =  pDS.getString("Codigo")
            t.value =  pDS.getString("Valor")
            return t
        }

        /**
         * Builds an entry that is not stored in the table: class TRKR, code LAST, with the last
         * tracker code from the database as its text value.
         */
        fun createLastTrackerConfiguration():com.selvorix.pos.commons.syncro.structs.Configuration {
            val t = com.selvorix.pos.commons.syncro.structs.Configuration()
            t.configClass = "TRKR"
            t.code =  "LAST"
            t.value =  Trackers.databaseGetLastTrackerCode().toString()
            return t
        }

        fun getList(client:String?): Array<com.selvorix.pos.commons.syncro.structs.Configuration> {
            val oList :ArrayList<com.selvorix.pos.commons.syncro.structs.Configuration> = ArrayList()

            val myData = CursorDataSourceFactory.createDataSource(null, "main", "SELECT * FROM t0_Configuracion")
            QueryRunner.activateAndMoveFirst(myData,false)

            while (!CursorEndChecker.isCursorAtEnd(myData)) {
                oList.add(fromCursor(myData.cursor))
                myData.cursor.moveToNext()
            }

            // Because it is added after the loop, the tracker entry is always the last element,
            // and the returned array is never empty.
            oList.add(createLastTrackerConfiguration())

            myData.closeDataConnection()
            myData.destroy()

            return oList!!.toTypedArray()
        }
    }
}
