/*
 * Loads tax definitions from the tm_Impuestos table and turns them into Tax objects, either every
 * row or the single row whose Codigo matches. Both public methods follow the same sequence: open a
 * data source on the "main" connection, position its cursor, pass each row to readTax, then close
 * and destroy the data source before returning. readTax only maps columns and expects the cursor
 * to be on a valid row already.
 */
package com.selvorix.pos.server.data

import com.selvorix.base.common.pCursor
import com.selvorix.cloud.commons.generators.setup.download.RowCounter
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory
import com.selvorix.pos.assist.QueryBuilderHelper
import com.selvorix.pos.commons.syncro.structs.Tax
import app.db.CursorEndChecker
import app.db.QueryRunner

class Taxes {
    companion object {
        fun getList(filter: String?): Array<Tax> {
            val list = ArrayList<Tax>()

            val sql = "SELECT * FROM tm_Impuestos"
            val ds = app.db.DataSourceFactory.createDataSource(null, "main", sql)

            // Runs the query and puts the cursor on the first row. The loop then reads rows until
            // the end checker reports that the cursor is past the last row.
            QueryRunner.activateAndMoveFirst(ds, false)
            while (!CursorEndChecker.isCursorAtEnd(ds)) {
                val c = ds.cursor
                val i = readTax(c)
                list.add(i)
                // Advancing the cursor is what moves the loop toward its exit; without this call
                // the same row would be read again forever.
                ds.cursor.moveToNext()
            }

            // Each row has already been copied into a Tax, so the cursor can be released before
            // the result is built.
            ds.closeDataConnection()
            ds.destroy()

            // An empty table gives an empty array, not null.
            return list.toTypedArray()
        }

        fun getElement(terminal: String?, id: String?): Tax? {
            var i: Tax? = null
            val ds = DataSourceFactory.createDataSource(null, "main")
            // Quotes are doubled so the code stays inside the SQL literal
            QueryBuilderHelper.setConcatenatedQuery("SELECT * FROM tm_Impuestos where Codigo = '", id?.replace("'", "''"), "'", ds)
            // The rows are counted before the cursor is positioned. With no match, i stays null
            // and the caller gets null. With more than one match, only the first row is read.
            if (RowCounter.countRows(ds, false) > 0) {
                ds.cursor.moveToFirst()
                val c = ds.cursor
                i = readTax(c)
            }
            ds.closeDataConnection()
            ds.destroy()

            return i
        }

        /**
         * Maps one cursor row to a Tax field by field, using the table's column names; the caller
         * owns the cursor position.
         */
        private fun readTax(c: pCursor): Tax {
            val i: Tax = Tax()

            i.code = c.getString("Codigo")
            i.id = c.getString("TaxId")
            i.tName = c.getString("Nombre")
            i.kind = c.getString("TIPO_IMPUESTO")
            // Numeric columns that are SQL NULL become 0.0 and are never read as doubles; string
            // columns are copied exactly as getString returns them.
            i.lineal = if (c.isNull("IMPUESTO_LINEAL")) 0.0 else c.getDouble("IMPUESTO_LINEAL")
            i.calculation = c.getString("CALCULO_IMPUESTO")
            i.byTax = if (c.isNull("PorImpuesto")) 0.0 else c.getDouble("PorImpuesto")
            i.bySurcharge = if (c.isNull("PorRecargo")) 0.0 else c.getDouble("PorRecargo")
            i.byFicheRep = if (c.isNull("PorFicheRepas")) 0.0 else c.getDouble("PorFicheRepas")

            i.group1 = c.getString("ImpuestoGrupo_1")
            i.group2 = c.getString("ImpuestoGrupo_2")
            i.group3 = c.getString("ImpuestoGrupo_3")
            i.group4 = c.getString("ImpuestoGrupo_4")
            i.group5 = c.getString("ImpuestoGrupo_5")
            i.group6 = c.getString("ImpuestoGrupo_6")
            i.group7 = c.getString("ImpuestoGrupo_7")
            i.group8 = c.getString("ImpuestoGrupo_8")
            i.group9 = c.getString("ImpuestoGrupo_9")
            i.group10 = c.getString("ImpuestoGrupo_10")

            i.baseAccountingCode = c.getString("BaseAccountingCode")
            i.amountAccountingCode = c.getString("AmountAccountingCode")

            return i
        }
    }
}
