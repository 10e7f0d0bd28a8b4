/*
 * Reads sales orders from tm_SalesOrders and turns each row into a SaleOrder with its name in
 * every translated language. getList and getCodeList open a data source on a fixed query, walk the
 * cursor row by row, and release the source once every row has been copied out. getElement builds
 * a query for a single code and maps only its first row. Full rows pass through fromCursor, which
 * also looks up translations under the "SORD" key.
 */
package com.selvorix.pos.server.data

import com.selvorix.base.base64.Base64
import com.selvorix.base.common.pCursor
import com.selvorix.base.common.psCommon
import com.selvorix.cloud.commons.generators.setup.download.RowCounter
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory
import com.selvorix.pos.assist.QueryBuilderHelper
import com.selvorix.pos.commons.persistence.cTranslations
import com.selvorix.pos.commons.syncro.structs.SaleOrder
import com.selvorix.pos.commons.syncro.structs.SaleOrderCode
import com.google.gson.internal.LinkedTreeMap
import app.db.CursorEndChecker
import app.db.QueryRunner

public class SalesOrders {
  public companion object {
    /**
     * Copies the row's columns into a new SaleOrder, then fills nameMulti keyed by language ISO
     * code. The values are copied out of the row, so the result stays usable after the caller
     * closes the data source.
     */
    public fun fromCursor(cursor: pCursor): SaleOrder {
      var data = SaleOrder()

      data.id = cursor.getString("SalesOrderId")
      data.code = cursor.getString("Codigo")
      data.dName = cursor.getString("Nombre")
      data.data = cursor.getString("Data")
      data.data = cursor.getString("Data")
      data.status = cursor.getString("Estado")
      data.kind = cursor.getString("Kind")

      // Name in the default language first, then every other translation
      val traducciones = cTranslations.GetAllTranslations("SORD", data.code)
      data.nameMulti = LinkedTreeMap<String, String>()
      data.nameMulti.set(psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0)), cursor.getString("Nombre"))
      if (traducciones != null) {
        val iterator = traducciones.iterator()
        while (iterator.hasNext()) {
          val item = iterator.next()
          val cd = item.getAsInteger("trIdioma")
          val valor = item.getAsString("Descripcion")
          // A translation whose language resolves to the same ISO code as language 0 is skipped,
          // so the Nombre column stays the default-language name. If two other language codes
          // share an ISO code, the later entry overwrites the earlier one.
          if (psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(cd!!)) != psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0)))
                  data.nameMulti.set(psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(cd)), valor)
        }
      }

      return data
    }

    /**
     * Returns null for a null array, and otherwise the bytes as Base64 text.
     */
    public fun toBase64(value: ByteArray?): String? {
      value?.let {
        return Base64.encode(it)
      }
      return null
    }

    public fun getList(iChannel: String?): Array<SaleOrder> {
      val aRet = ArrayList<SaleOrder>()

      val dataSource = app.db.DataSourceFactory.createDataSource(null,"main","SELECT * FROM tm_SalesOrders")

      QueryRunner.activateAndMoveFirst(dataSource, false)
      // Each pass maps the current row before advancing, so the first row positioned by
      // activateAndMoveFirst is included. An empty table yields an empty array.
      while ( ! CursorEndChecker.isCursorAtEnd(dataSource)) {
        aRet.add(fromCursor(dataSource.cursor))
        dataSource.cursor.moveToNext()
      }

      dataSource.closeDataConnection()
      dataSource.destroy()

      return aRet.toTypedArray()
    }

    public fun getCodeList(iChannel: String?): Array<SaleOrderCode> {
      val aRet = ArrayList<SaleOrderCode>()

      val dataSource = app.db.DataSourceFactory.createDataSource(null,"main","SELECT Codigo FROM tm_SalesOrders")

      QueryRunner.activateAndMoveFirst(dataSource, false)
      while ( ! CursorEndChecker.isCursorAtEnd(dataSource)) {
        aRet.add(SaleOrderCode(dataSource.cursor.getString("Codigo")))
        dataSource.cursor.moveToNext()
      }

      dataSource.closeDataConnection()
      dataSource.destroy()

      return aRet.toTypedArray()
    }

    public fun getElement(iChannel: String?, id: String?): SaleOrder? {
      var aRet: SaleOrder? = null

      val dataSource = DataSourceFactory.createDataSource(null,"main")
      // Quotes are doubled so the code stays inside the SQL literal
      QueryBuilderHelper.setConcatenatedQuery("SELECT * FROM tm_SalesOrders where Codigo = '", id?.replace("'", "''"), "'", dataSource)

      // Only the first matching row is mapped. With no match the method returns null.
      if (RowCounter.countRows(dataSource, false) > 0) {
        dataSource.cursor.moveToFirst()
        aRet = fromCursor(dataSource.cursor)
      }

      dataSource.closeDataConnection()
      dataSource.destroy()

      return aRet
    }
  }
}
