/*
 * Maps rows of ts_Usuarios to Employee structs, either a single row matched by Codigo or every
 * row. Each row is read through readEmployee, which Base64-encodes the image blob. It also fetches
 * the employee's permissions from cUploadEmployees by code, so each mapped row adds one
 * permissions call. Query methods open a data source on the main connection, read, and then close
 * and destroy it.
 */
package com.selvorix.pos.server.data

import com.selvorix.base.base64.Base64
import com.selvorix.base.common.pCursor
import com.selvorix.base.data.database.fpGenericDataSource
import com.selvorix.cloud.commons.generators.setup.download.RowCounter
import com.selvorix.cloud.commons.generators.setup.upload.cUploadEmployees
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory
import com.selvorix.pos.assist.QueryBuilderHelper
import com.selvorix.pos.commons.syncro.structs.Employee

import app.db.CursorEndChecker
import app.db.QueryRunner

class Employees {
    companion object {
        /**
         * Copies the columns of the current row as they are, including Password, and leaves the
         * cursor where it is.
         */
        fun readEmployee(cursor: pCursor): Employee {
            val user = Employee()
            user.code = cursor.getString("Codigo")
            user.id=cursor.getString("UserId")
            user.eName=cursor.getString("Nombre")
            user.status = cursor.getString("Estado")
            user.password = cursor.getString("Password")
            user.address = cursor.getString("Direccion")
            user.city = cursor.getString("Poblacion")
            user.zip=cursor.getString("CPostal")
            user.state=cursor.getString("Provincia")
            user.phone=cursor.getString("Telefono")
            user.hand=cursor.getString("Mano")
            user.accessKind=cursor.getString("TipoAcceso")
            user.cardCode=cursor.getString("CodigoTarjeta")
            user.socialSecurity=cursor.getString("SSOC")
            user.shortName=cursor.getString("ShortName")
            user.url=cursor.getString("Url")
            user.image = encodeImage(cursor.getBlob("Imagen"))
            // Permissions are looked up by the same Codigo that was just read, so each employee
            // triggers one call here, including every pass of getList's loop.
            user.permissions = cUploadEmployees.getEmployeePermissions(cursor.getString("Codigo"))
            return user
        }

        /**
         * Uses the same encoding as the other readers here: Base64 text, or null when there is no
         * blob.
         */
        fun encodeImage(imageBytes: ByteArray?): String? {
            return if (imageBytes != null) Base64.encode(imageBytes) else null
        }

        /**
         * Returns the user whose Codigo matches the password argument, or null when countRows
         * finds no row.
         */
        fun getElement(Param:String?, password:String?):Employee? {
            var result:Employee? = null
            var fds: fpGenericDataSource = DataSourceFactory.createDataSource(null,"main")
            val query = "SELECT * FROM ts_Usuarios where Codigo = '"
            // Single quotes are doubled so the code stays inside the SQL literal
            QueryBuilderHelper.setConcatenatedQuery(query,password?.replace("'", "''"),"'",fds)

            if (RowCounter.countRows(fds, false) >0) {
                fds.getCursor().moveToFirst()
                // Procesar el resultado de la consulta
                result = readEmployee(fds.cursor)
            }
            fds.closeDataConnection()
            fds.destroy()

            return result
        }

        /**
         * Builds the full employee list. The cursor advances only after each row is fully mapped,
         * including its permissions.
         */
        fun getList(Param:String?):Array<Employee> {
            val result: ArrayList<Employee> = ArrayList()
            var fds: fpGenericDataSource

            fds = app.db.DataSourceFactory.createDataSource(null,"main","SELECT * FROM ts_Usuarios")
            QueryRunner.activateAndMoveFirst(fds, false)

            while (!CursorEndChecker.isCursorAtEnd(fds)) {
                // Procesar el resultado de la consulta
                result.add(readEmployee(fds.cursor))
                fds!!.cursor.moveToNext()
            }

            fds.closeDataConnection()
            fds.destroy()
            return result.toTypedArray()
        }
    }
}
