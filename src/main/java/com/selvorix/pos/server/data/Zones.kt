/*
 * Loads zones and their detail rows from the "main" database into Zone objects. getList and
 * getElement query tm_Zonas and pass each row to readZone. readZone maps the zone columns, then
 * calls loadDetails, which runs a second query on tm_PuestosConsumo using the zone's code. Every
 * zone read therefore opens one extra data source and runs one extra query. Each query method
 * creates its own data source and closes and destroys it before returning.
 */
package com.selvorix.pos.server.data

import android.content.ContentValues
import com.selvorix.base.base64.Base64
import com.selvorix.base.common.pBasics
import com.selvorix.base.common.pCursor
import com.selvorix.base.data.database.fpGenericDataSource
import com.selvorix.cloud.commons.generators.setup.download.QueryConfigurer
import com.selvorix.cloud.commons.generators.setup.download.RecordCollector
import com.selvorix.cloud.commons.generators.setup.download.RowCounter
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory
import com.selvorix.pos.assist.QueryBuilderHelper
import com.selvorix.pos.commons.syncro.structs.Zone
import app.db.CursorEndChecker
import app.db.QueryRunner

class Zones {
    companion object {

        /**
         * Maps the row the cursor is currently on and does not move the cursor, so callers must
         * position it first and advance it afterwards. isExternal is set true only when the
         * IsExternal column matches "A".
         */
        fun readZone(cr: pCursor): Zone {
            val item = Zone()
            item.id = cr.getString("ZoneId")
            item.code = cr.getString("Codigo")
            item.zName = cr.getString("Nombre")
            item.idRate = cr.getString("Tarifa")
            item.isExternal = pBasics.isEquals("A", cr.getString("IsExternal"))

            val tmpDetails = ArrayList<Zone.Detail>()
            // Details are matched by the zone's Codigo value, not by ZoneId, so two zones with the
            // same code would get the same details.
            val data = Zones.loadDetails(item.code)
            for (rec in data) {
                val det = Zone.Detail()
                det.codeDetail = rec.getAsString("Codigo")
                det.dName = rec.getAsString("Nombre")
                det.kind = rec.getAsString("Tipo")
                det.groupable = rec.getAsString("Agrupable")
                det.imageCode = rec.getAsString("Codigo_Grafico")
                // Color is assigned only when the column is non-null, so a null keeps the Detail's
                // default value. For example, 255 is stored as the string "255".
                if (rec.getAsInteger("Color") != null) det.color = (rec.getAsInteger("Color").toString())
                // A null diner count falls back to 1, while the null size, position and resize
                // columns below fall back to 0.0.
                det.guests = (if (rec.getAsInteger("NumComensales") != null) rec.getAsInteger("NumComensales")
                    .toInt() else 1)
                det.width = (if (rec.getAsDouble("WIDTH") != null) rec.getAsDouble("WIDTH")
                    .toDouble() else 0.0)
                det.height = (if (rec.getAsDouble("HEIGHT") != null) rec.getAsDouble("HEIGHT")
                    .toDouble() else 0.0)
                det.xPos = (if (rec.getAsDouble("XPOS") != null) rec.getAsDouble("XPOS")
                    .toDouble() else 0.0)
                det.yPos = (if (rec.getAsDouble("YPOS") != null) rec.getAsDouble("YPOS")
                    .toDouble() else 0.0)
                det.xResize = (if (rec.getAsDouble("XRESIZE") != null) rec.getAsDouble("XRESIZE")
                    .toDouble() else 0.0)
                det.yResize = (if (rec.getAsDouble("YRESIZE") != null) rec.getAsDouble("YRESIZE")
                    .toDouble() else 0.0)
                tmpDetails.add(det)
            }
            item.details = tmpDetails.toTypedArray()
            return item
        }

        /**
         * A null input gives null rather than an encoded empty string.
         */
        fun toBase64(data: ByteArray?): String? {
            return if (data != null) Base64.encode(data) else null
        }


        /**
         * Returns the zone's tm_PuestosConsumo rows as ContentValues, ordered by Codigo, or an
         * empty list when nothing matches.
         */
        fun loadDetails(zoneCode: String): ArrayList<ContentValues> {
            val lista = ArrayList<ContentValues>()
            val ds = DataSourceFactory.createDataSource(null, "main")
            // Quotes are doubled so the value stays inside the SQL literal
            QueryConfigurer.configureQuery("SELECT * FROM tm_PuestosConsumo where Zona_Codigo = '", zoneCode.replace("'", "''"), "' order by Codigo", ds, true)
            // The row count check means an empty result skips moveToFirst and the collection loop
            // entirely.
            if (RowCounter.countRows(ds, false) > 0) {
                ds.cursor.moveToFirst()
                while (!CursorEndChecker.isCursorAtEnd(ds)) {
                    RecordCollector.collectRecord(ds, lista)
                }
            }
            ds.closeDataConnection()
            ds.destroy()
            return lista
        }


        /**
         * Returns the zone whose Codigo equals id, or null when no row matches. If several rows
         * match, only the first is mapped.
         */
        fun getElement(terminal: String?, id: String?): Zone? {
            var item: Zone? = null
            val ds: fpGenericDataSource = DataSourceFactory.createDataSource(null, "main")
            // Quotes are doubled so the value stays inside the SQL literal
            QueryBuilderHelper.setConcatenatedQuery("SELECT * FROM tm_Zonas where Codigo = '", id?.replace("'", "''"), "'", ds)
            if (RowCounter.countRows(ds, false) > 0) {
                ds.cursor.moveToFirst()
                val cr = ds.cursor
                item = readZone(cr)
            }
            ds.closeDataConnection()
            ds.destroy()
            return item
        }

        fun getList(terminal: String?): Array<Zone> {
            val lista = ArrayList<Zone>()
            // Unlike the other two methods, this one takes the data source from app.db's factory
            // with its query built in. The query has no filter, so every zone is returned.
            val ds = app.db.DataSourceFactory.createDataSource(null, "main", "SELECT * FROM tm_Zonas")
            QueryRunner.activateAndMoveFirst(ds, false)
            while (!CursorEndChecker.isCursorAtEnd(ds)) {
                val cr = ds.cursor
                lista.add(readZone(cr))
                // The cursor is advanced here because readZone leaves it in place.
                ds.cursor.moveToNext()
            }
            ds.closeDataConnection()
            ds.destroy()
            return lista.toTypedArray<Zone>()
        }
    }
}
