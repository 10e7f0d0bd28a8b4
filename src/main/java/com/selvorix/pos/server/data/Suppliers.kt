/*
 * Reads suppliers from tm_Proveedores and maps each row to a Supplier. getList returns fixed-size
 * pages of pageSize rows, and getElement returns one supplier by code. Both map rows through
 * fromCursor and close and destroy their data source before returning.
 */
package com.selvorix.pos.server.data

import com.selvorix.base.common.pCursor
import com.selvorix.cloud.commons.generators.setup.download.RowCounter
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory
import com.selvorix.pos.assist.QueryBuilderHelper
import com.selvorix.pos.commons.syncro.structs.Supplier
import app.db.CursorEndChecker
import app.db.QueryRunner

public class Suppliers {
  public companion object {
    /**
     * Number of rows per getList page, also used as the LIMIT value in its query.
     */
    public const val pageSize = 200

    /**
     * Copies the supplier columns straight into a new Supplier; both rate and idRate take the
     * Tarifa column.
     */
    public fun fromCursor(cursor: pCursor): Supplier {
      var data = Supplier()

      data.code = cursor.getString("Codigo")
      data.id = cursor.getString("SupplierId")
      data.sName = cursor.getString("Nombre")
      data.status = cursor.getString("Estado")
      data.address = cursor.getString("Direccion")
      data.city = cursor.getString("Poblacion")
      data.zip = cursor.getString("CPostal")
      data.state = cursor.getString("Provincia")
      data.cardID = cursor.getString("NIF")
      data.email = cursor.getString("Email")
      data.phone = cursor.getString("Telefono")
      data.taxKind = cursor.getString("TipoImpuesto")
      data.rate = cursor.getString("Tarifa")
      data.idRate = cursor.getString("Tarifa")
      data.discount = cursor.getString("Descuento")

      return data
    }

    public fun getElement(iChannel: String?, id: String?): Supplier? {
      var aRet: Supplier? = null

      val dataSource = DataSourceFactory.createDataSource(null,"main")
      // Quotes are doubled so the code stays inside the SQL literal
      QueryBuilderHelper.setConcatenatedQuery("SELECT * FROM tm_Proveedores where Codigo = '", id?.replace("'", "''"), "'", dataSource)

      // No match returns null; several matches map only the first row.
      if (RowCounter.countRows(dataSource, false) > 0) {
        dataSource.cursor.moveToFirst()
        aRet = fromCursor(dataSource.cursor)
      }

      dataSource.closeDataConnection()
      dataSource.destroy()

      return aRet
    }

    public fun getList(iChannel: String?, page: Int): Array<Supplier> {
      val aRet = ArrayList<Supplier>()

      // Page 0 covers rows 1 to 200, while page 2 gives OFFSET 400, which covers rows 401 to 600.
      // A short or empty page means the end of the table was reached.
      var offset = page * pageSize

      val dataSource = DataSourceFactory.createDataSource(null,"main")
      val query = "SELECT * FROM tm_Proveedores LIMIT $pageSize OFFSET $offset"

      dataSource.setQuery(query)

      QueryRunner.activateAndMoveFirst(dataSource, false)
      // Maps the current row before advancing, so the first row is kept.
      while ( ! CursorEndChecker.isCursorAtEnd(dataSource)) {
        aRet.add(fromCursor(dataSource.cursor))
        dataSource.cursor.moveToNext()
      }

      dataSource.closeDataConnection()
      dataSource.destroy()

      return aRet.toTypedArray()
    }
  }
}
