/*
 * Loads the store's company details from t0_Empresa as a single StoreInfo. get opens the query,
 * maps the first row through fromCursor when there is one, and closes the data source before
 * returning.
 */
package com.selvorix.pos.server.data

import com.selvorix.base.base64.Base64
import com.selvorix.base.common.pCursor
import com.selvorix.pos.commons.syncro.structs.StoreInfo
import app.db.DataSourceFactory

public class StoreInformation {
  public companion object {
    public fun fromCursor(cursor: pCursor): StoreInfo {
      val data = StoreInfo()

      data.iName = cursor.getString("NombreComercial")
      data.fiscalName = cursor.getString("NombreFiscal")
      data.nif = cursor.getString("NIF")
      data.address = cursor.getString("Direccion")
      data.city = cursor.getString("Poblacion")
      data.zip = cursor.getString("CPostal")
      data.state = cursor.getString("Provincia")
      data.header = cursor.getString("CabeceraLibre")
      // freeHeader holds the UsaCabeceraLibre column as the raw string stored, not converted to a
      // boolean.
      data.freeHeader = cursor.getString("UsaCabeceraLibre")
      data.footer = cursor.getString("PieLibre")
      data.phone = cursor.getString("Telefono")
      data.fax = cursor.getString("Fax")
      data.email = cursor.getString("Email")
      data.urbanization = cursor.getString("Urbanizacion")
      data.district = cursor.getString("Distrito")
      data.idLocal  = cursor.getString("IdLocal")
      data.image = toBase64(cursor.getBlob("Imagen"))

      return data
    }

    public fun toBase64(value: ByteArray?): String? {
      value?.let {
        return Base64.encode(it)
      }
      return null
    }

    public fun get(iChannel: String?): StoreInfo {
      var aRet = StoreInfo()

      val dataSource = DataSourceFactory.createDataSource(null,"main","SELECT * FROM t0_Empresa")
      dataSource.activateDataConnection(false)
      // Checks that the cursor exists and has rows before moving. Otherwise the empty StoreInfo
      // built above is returned instead of null, and any rows after the first are ignored.
      if (dataSource.getCursor() != null && dataSource.cursor!!.getCount() > 0) {
        dataSource.cursor.moveToFirst()
        aRet = fromCursor(dataSource.cursor)
      }

      dataSource.closeDataConnection()
      dataSource.destroy()

      return aRet
    }
  }
}
