/*
 * Uploads the employee records in ts_Usuarios to the cloud, one row per processData call.
 * createDataConnection must run first: it stores a read-only query, ordered by Codigo, in the
 * inherited genericData, and processData reads the current row of that cursor. buildEmployee maps
 * the row to a cEmployee, tags it with the currently selected company and store, and gathers its
 * permission names through getEmployeePermissions. That method calls hasPermission once per
 * permission, and each call runs its own query on ts_PermisosUsuario. The record is sent with
 * cRestfulCreateEmployee together with an image file, which is deleted when the request finishes,
 * and the callback receives true only for a successful request.
 */
package com.selvorix.cloud.commons.generators.setup.upload;

import android.content.ContentValues;
import android.database.Cursor;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.upload.cRestfulCreateEmployee;
import com.selvorix.cloud.commons.structs.setup.cEmployee;

import java.io.File;
import java.util.ArrayList;

public class cUploadEmployees extends cUploadSkeleton{
    public static String dialogSubCaption = "CLOUD_UPLOADING_EMPLOYEES";

    /**
     * Collects the names of the permissions granted to the given user code, in the order they are
     * checked below. The returned strings are written as literals rather than taken from the enum,
     * so each name must be kept in step with its enum constant by hand. With 45 checks, this runs
     * 45 separate queries per employee. A user with no granted rows, or a database that fails on
     * every query, yields an empty array, since hasPermission reports false in both cases.
     */
    public static String[] getEmployeePermissions(String codigoUsuario) {
        ArrayList<String> resultado = new ArrayList<String>();
        if (hasPermission(codigoUsuario, pEnum.UserPermissionsEnum.UP_CIERRE_CAJA))
            resultado.add("UP_CIERRE_CAJA");
        if (hasPermission(codigoUsuario, pEnum.UserPermissionsEnum.UP_ESTADISTICAS))
            resultado.add("UP_ESTADISTICAS");
        if (hasPermission(codigoUsuario, pEnum.UserPermissionsEnum.UP_DESCUENTOS))
            resultado.add("UP_DESCUENTOS");
        if (hasPermission(codigoUsuario, pEnum.UserPermissionsEnum.UP_CAMBIARPRECIOS))
            resultado.add("UP_CAMBIARPRECIOS");
        if (hasPermission(codigoUsuario, pEnum.UserPermissionsEnum.UP_BORRARLINEAS))
            resultado.add("UP_BORRARLINEAS");
        if (hasPermission(codigoUsuario, pEnum.UserPermissionsEnum.UP_MODIFICARCLIENTES))
            resultado.add("UP_MODIFICARCLIENTES");
        if (hasPermission(codigoUsuario, pEnum.UserPermissionsEnum.UP_MODIFICARUSUARIOS))
            resultado.add("UP_MODIFICARUSUARIOS");
        if (hasPermission(codigoUsuario, pEnum.UserPermissionsEnum.UP_ABRIRCAJON))
            resultado.add("UP_ABRIRCAJON");
        if (hasPermission(codigoUsuario, pEnum.UserPermissionsEnum.UP_COMPRAS))
            resultado.add("UP_COMPRAS");
        if (hasPermission(codigoUsuario, pEnum.UserPermissionsEnum.UP_UTILIDADES))
            resultado.add("UP_UTILIDADES");
        if (hasPermission(codigoUsuario, pEnum.UserPermissionsEnum.UP_CAMBIARNOMBRE))
            resultado.add("UP_CAMBIARNOMBRE");
        if (hasPermission(codigoUsuario, pEnum.UserPermissionsEnum.UP_VERARQUEO))
            resultado.add("UP_VERARQUEO");
        if (hasPermission(codigoUsuario, pEnum.UserPermissionsEnum.UP_COBRORAPIDO))
            resultado.add("UP_COBRORAPIDO");
        if (hasPermission(codigoUsuario, pEnum.UserPermissionsEnum.UP_INVITACIONES))
            resultado.add("UP_INVITACIONES");
        if (hasPermission(codigoUsuario, pEnum.UserPermissionsEnum.UP_CAMBIARCOBRO))
            resultado.add("UP_CAMBIARCOBRO");
        if (hasPermission(codigoUsuario, pEnum.UserPermissionsEnum.UP_BORRARTICKET))
            resultado.add("UP_BORRARTICKET");
        if (hasPermission(codigoUsuario, pEnum.UserPermissionsEnum.UP_CONFIGURACION))
            resultado.add("UP_CONFIGURACION");
        if (hasPermission(codigoUsuario, pEnum.UserPermissionsEnum.UP_NUEVOMOVIMIENTO))
            resultado.add("UP_NUEVOMOVIMIENTO");
        if (hasPermission(codigoUsuario, pEnum.UserPermissionsEnum.UP_EDITARMOVIMIENTO))
            resultado.add("UP_EDITARMOVIMIENTO");
        if (hasPermission(codigoUsuario, pEnum.UserPermissionsEnum.UP_MODIFICARLINEAS))
            resultado.add("UP_MODIFICARLINEAS");
        if (hasPermission(codigoUsuario, pEnum.UserPermissionsEnum.UP_ABONARTICKET))
            resultado.add("UP_ABONARTICKET");
        if (hasPermission(codigoUsuario, pEnum.UserPermissionsEnum.UP_VERARQUEOSCERRADOS))
            resultado.add("UP_VERARQUEOSCERRADOS");
        if (hasPermission(codigoUsuario, pEnum.UserPermissionsEnum.UP_RESCATEBLOQUEADO))
            resultado.add("UP_RESCATEBLOQUEADO");
        if (hasPermission(codigoUsuario, pEnum.UserPermissionsEnum.UP_PERMISO_Z))
            resultado.add("UP_PERMISO_Z");
        if (hasPermission(codigoUsuario, pEnum.UserPermissionsEnum.UP_EXTERNALAPPS))
            resultado.add("UP_EXTERNALAPPS");
        if (hasPermission(codigoUsuario, pEnum.UserPermissionsEnum.UP_ANDROIDCONFIG))
            resultado.add("UP_ANDROIDCONFIG");
        if (hasPermission(codigoUsuario, pEnum.UserPermissionsEnum.UP_REOPENJORNADA))
            resultado.add("UP_REOPENJORNADA");
        if (hasPermission(codigoUsuario, pEnum.UserPermissionsEnum.UP_DELETEIFNOTORDERED))
            resultado.add("UP_DELETEIFNOTORDERED");
        if (hasPermission(codigoUsuario, pEnum.UserPermissionsEnum.UP_COBRO))
            resultado.add("UP_COBRO");
        if (hasPermission(codigoUsuario, pEnum.UserPermissionsEnum.UP_CREATE_PRODUCT_SALES))
            resultado.add("UP_CREATE_PRODUCT_SALES");
        if (hasPermission(codigoUsuario, pEnum.UserPermissionsEnum.UP_DELETE_FEE))
            resultado.add("UP_DELETE_FEE");
        if (hasPermission(codigoUsuario, pEnum.UserPermissionsEnum.UP_SEARCH_RECEIPTS))
            resultado.add("UP_SEARCH_RECEIPTS");
        if (hasPermission(codigoUsuario, pEnum.UserPermissionsEnum.UP_X_IN_SALES))
            resultado.add("UP_X_IN_SALES");
        if (hasPermission(codigoUsuario, pEnum.UserPermissionsEnum.UP_DELETE_CASHDISCOUNT))
            resultado.add("UP_DELETE_CASHDISCOUNT");
        if (hasPermission(codigoUsuario, pEnum.UserPermissionsEnum.UP_CONFIGUREFEES))
            resultado.add("UP_CONFIGUREFEES");
        if (hasPermission(codigoUsuario, pEnum.UserPermissionsEnum.UP_OVERRIDETICKETLOCK))
            resultado.add("UP_OVERRIDETICKETLOCK");
        if (hasPermission(codigoUsuario, pEnum.UserPermissionsEnum.UP_CREATEDISCOUNTS))
            resultado.add("UP_CREATEDISCOUNTS");
        if (hasPermission(codigoUsuario, pEnum.UserPermissionsEnum.UP_CHANGEPRICELEVEL))
            resultado.add("UP_CHANGEPRICELEVEL");
        if (hasPermission(codigoUsuario, pEnum.UserPermissionsEnum.UP_CHANGE_PAYMENT_GATEWAY))
            resultado.add("UP_CHANGE_PAYMENT_GATEWAY");
        if (hasPermission(codigoUsuario, pEnum.UserPermissionsEnum.UP_CASHBACK))
            resultado.add("UP_CASHBACK");
        if (hasPermission(codigoUsuario, pEnum.UserPermissionsEnum.UP_CHANGE_FISCAL))
            resultado.add("UP_CHANGE_FISCAL");
        if (hasPermission(codigoUsuario, pEnum.UserPermissionsEnum.UP_PROFORMA))
            resultado.add("UP_PROFORMA");
        if (hasPermission(codigoUsuario, pEnum.UserPermissionsEnum.UP_CLOUD))
            resultado.add("UP_CLOUD");
        if (hasPermission(codigoUsuario, pEnum.UserPermissionsEnum.UP_BUNDLES))
            resultado.add("UP_BUNDLES");
        if (hasPermission(codigoUsuario, pEnum.UserPermissionsEnum.UP_SCALEUSER))
            resultado.add("UP_SCALEUSER");

        // The array is sized from the list, so an empty list gives a zero-length array, never
        // null.
        return resultado.toArray(new String[0]);
    }

    /**
     * Returns true only when a row for this user and permission exists and its Estado column is
     * exactly "A". No row, any other state, or any exception (a failed connection, a missing
     * column, a null Estado) gives false. Each call opens, reads and closes its own data source on
     * the "main" connection.
     */
    public static boolean hasPermission(String codigoUsuario, pEnum.UserPermissionsEnum permiso) {
        try {
            boolean asignado = false;
            fpGenericDataSource genericData = new fpGenericDataSource(null);
            genericData.setSilenced(true);
            genericData.setConnectionId("main");
            // Single quotes in the user code are doubled so the value stays inside the SQL string
            // literal, for example O'Neil becomes 'O''Neil'. String.valueOf turns a null code into
            // the text "null". The permission's GetValor result is appended unquoted, as a number.
            String query = "SELECT * FROM ts_PermisosUsuario where Codigo_Usuario = '" + String.valueOf(codigoUsuario).replace("'", "''") + "' and Codigo_Permiso = " + permiso.GetValor();
            genericData.setQuery(query);
            genericData.activateDataConnection();
            Cursor cursor = genericData.getCursor().getCursor();
            if (cursor.getCount() > 0) {
                // Only the first matching row is read, so any duplicate rows are ignored.
                cursor.moveToFirst();
                String estado = cursor.getString(cursor.getColumnIndex("Estado"));
                // Example: an Estado of "A" gives true and "B" gives false. A null Estado throws
                // here, and the catch below turns it into false.
                asignado = estado.equals("A");
            } else {
                asignado = false;
            }
            cursor.close();
            genericData.closeDataConnection();
            genericData.destroy();
            return asignado;
        }catch(Exception ex) {
            return false;
        }
    }

    @Override
    public void createDataConnection() {
        // Replaces the inherited genericData with a read-only query over every user, ordered by
        // Codigo, which processData and buildEmployee then read row by row.
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM ts_Usuarios order by Codigo");
        genericData.setIsReadOnly(true);
        genericData.activateDataConnection(Boolean.FALSE);
    }

    /**
     * Maps one ts_Usuarios row to a cEmployee. A null record gives null, which processData reports
     * as a failure without sending anything.
     */
    public final cEmployee buildEmployee(ContentValues contentValues) {
        cEmployee emp = null;
        if (contentValues==null)
            return emp;
        else {
            emp = new cEmployee();
            emp.code = contentValues.getAsString("Codigo");
            // Company and store come from the current cloud selection, so the employee is listed
            // under exactly one store.
            emp.idCompany = cCloudCommon.getSelectedCompany();
            emp.eName = contentValues.getAsString("Nombre");
            emp.status = contentValues.getAsString("Estado");
            emp.password = contentValues.getAsString("Password");
            emp.address = contentValues.getAsString("Direccion");
            emp.city = contentValues.getAsString("Poblacion");
            emp.zip = contentValues.getAsString("CPostal");
            emp.state = contentValues.getAsString("Provincia");
            emp.phone = contentValues.getAsString("Telefono");
            // The stored hand value is swapped: "R" is sent as "L", and any other value, null
            // included, is sent as "R".
            if (pBasics.isEquals("R",contentValues.getAsString("Mano")))
                emp.hand = "L";
            else
                emp.hand = "R";
            emp.accessKind = contentValues.getAsString("TipoAcceso");
            emp.cardCode = contentValues.getAsString("CodigoTarjeta");
            emp.socialSecurity = contentValues.getAsString("SSOC");
            emp.stores = new String[]{cCloudCommon.getSelectedStore()};
            // This runs one permission query per checked permission for this employee.
            emp.permissions = getEmployeePermissions(contentValues.getAsString("Codigo"));
            return emp;
        }
    }

    @Override
    public void processData(IProcessDataCallback callback) {
        // Builds the employee from the row the cursor currently points at; nothing here advances
        // to the next row.
        cEmployee employee = this.buildEmployee(pBasics.getRecord(genericData.getCursor().getCursor()));
        if (employee!=null) {
            // The image file name is resolved before the request and passed along with the
            // employee.
            String imageName = this.getImageFileName("Imagen");
            new cRestfulCreateEmployee(employee, imageName).setRequestCallback(new cRestfulBase.RequestCallback() {
                @Override
                public void onStep(String message) {
                }

                @Override
                public void onFinished(Object instance, cRestfulBase.RequestResultStatus result, Object data) {
                    // The image file is deleted whether the upload succeeded or not; a null or
                    // empty name skips the deletion.
                    if (pBasics.isNotNullAndEmpty(imageName)) {
                        File path = new File(imageName);
                        path.delete();
                    }
                    // Only a Successful status reports true; every other status reports false.
                    if (callback!=null)
                        callback.completed(result == cRestfulBase.RequestResultStatus.Successful);
                }

            }).run();
        } else {
            // With no record to build, the step is reported as failed and no request is made.
            if (callback != null)
                callback.completed(false);
        }

    }
}
