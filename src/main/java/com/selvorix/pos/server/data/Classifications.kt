/*
 * Loads classifications from t0_Propiedades together with their detail values from
 * t0_PropiedadesValores. getElement and getList map each header row with fromCursor, which calls
 * getPropertyValues to run a separate query for that row's code. A list of n classifications
 * therefore opens n + 1 data sources. Every data source is closed and destroyed before its method
 * returns.
 */
package com.selvorix.pos.server.data

import android.content.ContentValues
import com.selvorix.base.common.pCursor
import com.selvorix.cloud.commons.generators.setup.download.RowCounter
import com.selvorix.cloud.commons.generators.setup.download.QueryConfigurer
import com.selvorix.cloud.commons.generators.setup.download.RecordCollector
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory
import com.selvorix.pos.assist.QueryBuilderHelper
import com.selvorix.pos.commons.syncro.structs.Classification
import app.db.CursorEndChecker
import app.db.QueryRunner

import app.db.DataSourceFactory as CursorDataSourceFactory
import java.util.ArrayList

class Classifications {

    companion object {

        fun fromCursor(pDS: pCursor): Classification {
            val t = Classification()
            t.code = pDS.getString("Codigo")
            t.gName = pDS.getString("Nombre")
            val oList = ArrayList<Classification.Detail>()
            // Details keep the order of the Codigo column because the value query sorts by it; a
            // classification with no values gets an empty details array.
            val myList = getPropertyValues(t.code)
            for (itm in myList) {
                val det = Classification.Detail()
                det.codeDetail = itm.getAsString("Codigo")
                det.dName = itm.getAsString("Nombre")
                oList.add(det)
            }
            t.details = oList.toTypedArray()
            return t
        }

        /**
         * Returns the raw value rows for one property code as ContentValues, or an empty list when
         * the query finds none.
         */
        fun getPropertyValues(code:String) : ArrayList<ContentValues> {
            val lst = ArrayList<ContentValues>()

            val myData = DataSourceFactory.createDataSource(null, "main")
            // Doubling single quotes keeps the property code inside the SQL literal.
            QueryConfigurer.configureQuery("SELECT * FROM t0_PropiedadesValores where Codigo_Propiedad = '",code.replace("'", "''"),"' order by Codigo",myData,true)
            if (RowCounter.countRows(myData,false) > 0) {
                myData.cursor.moveToFirst()
                // This loop does not move the cursor itself, so stepping through the rows rests on
                // RecordCollector.collectRecord.
                while (!CursorEndChecker.isCursorAtEnd(myData)) {
                    RecordCollector.collectRecord(myData,lst)
                }
            }
            myData.closeDataConnection()
            myData.destroy()

            return lst
        }

        fun getElement(client:String?, code: String?): Classification? {
            var t: Classification? = null
            val myData = DataSourceFactory.createDataSource(null, "main")
            QueryBuilderHelper.setConcatenatedQuery("SELECT * FROM t0_Propiedades where Codigo = '", code?.replace("'", "''"), "'", myData)
            // Only the first matching header row is mapped; null is returned when the code is not
            // found.
            if (RowCounter.countRows(myData,false) > 0) {
                myData.cursor.moveToFirst()
                t = fromCursor(myData.cursor)
            }
            myData.closeDataConnection()
            myData.destroy()

            return t
        }
        fun getList(client:String?): Array<Classification> {
            val oList :ArrayList<Classification> = ArrayList()

            val myData = CursorDataSourceFactory.createDataSource(null, "main", "SELECT * FROM t0_Propiedades")
            QueryRunner.activateAndMoveFirst(myData,false)
            while (!CursorEndChecker.isCursorAtEnd(myData)) {
                oList.add(fromCursor(myData.cursor))
                myData.cursor.moveToNext()
            }
            myData.closeDataConnection()
            myData.destroy()

            return oList!!.toTypedArray()
        }
    }
}
