/*
 * Mirrors the server's employee list into the local ts_Usuarios table and keeps each employee's
 * permissions in step with it. A full download opens the inherited genericData connection, empties
 * both tables and fetches every employee over REST. addRows and addRow then insert the employees
 * one at a time. processTracker applies one tracked change on a temporary connection, either
 * refetching one employee or deleting it. Each of addRow, modifyRow and deleteRow also rewrites or
 * removes that employee's permissions and then calls psCommon.INSTANCE.clearPermissions.
 */
package com.selvorix.pos.server.generators.download;

import android.content.ContentValues;
import android.util.Base64;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.ContentValuesHelper;
import com.selvorix.base.data.QueryDataSourceOpener;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.generators.setup.download.cDownloadEmployees;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.commons.persistence.trackers.Tracker;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetEmployee;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetEmployees;
import com.selvorix.pos.commons.syncro.structs.Employee;

public class DownloadEmployees extends DownloadSkeleton {
    public static String dialogSubCaption="CLOUD_DOWNLOADING_EMPLOYEES";

    /**
     * Opens genericData on ts_Usuarios, ordered by Codigo and writable; addRows inserts through
     * it, so this has to run before processData delivers rows.
     */
    @Override
    public void createDataConnection() {
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM ts_Usuarios order by Codigo");
        genericData.setIsReadOnly(false);
        genericData.activateDataConnection(false);
    }

    /**
     * Empties the permission table along with the employee table, so no permission rows remain
     * from the previous download.
     */
    @Override
    public void clearAllData() {
        this.doDeleteTable("ts_Usuarios");
        this.doDeleteTable("ts_PermisosUsuario");
    }

    /**
     * A successful request with a null result reports true with nothing inserted; any other status
     * reports false without touching the tables.
     */
    @Override
    public void processData(IProcessDataCallback callback) {
        RestfulServerGetEmployees RM = new RestfulServerGetEmployees();
        RM.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(Object tag, cRestfulBase.RequestResultStatus result, Object resultObject) {
                if (result== cRestfulBase.RequestResultStatus.Successful) {
                    if (resultObject!=null) {
                        addRows((Employee[])resultObject,0,callback);
                    } else {
                        if (callback!=null) {
                            callback.completed(true);
                        }
                    }
                } else {
                    if (callback!=null) {
                        callback.completed(false);
                    }
                }
            }

            @Override
            public void onStep(String step) {

            }
        });
        RM.run();
    }

    /**
     * Inserts employees[rowIndex] onward, with one recursive call per row, and reports
     * completed(true) once, after the last row. With 3 employees it inserts indices 0, 1 and 2,
     * and the call with rowIndex 3 reports. An empty array reports at once.
     */
    public final void addRows(Employee[] employees, int rowIndex, IProcessDataCallback callback) {
        if (employees.length<=rowIndex) {
            if (callback!=null) {
                callback.completed(true);
            }
            return;
        }
        addRow(this.genericData,employees[rowIndex]);
        addRows(employees,rowIndex+1,callback);
    }

    /**
     * Inserts the row, then stores the employee's permission list under the same code and clears
     * the permissions held by psCommon.INSTANCE.
     */
    public static void addRow(fpGenericDataSource genericDataTemporal, Employee employee) {

        genericDataTemporal.insert("ts_Usuarios", toValues(employee));
        cDownloadEmployees.setEmployeePermissions(employee.code, employee.permissions);
        psCommon.INSTANCE.clearPermissions();
    }

    public static ContentValues toValues(Employee employee) {
        ContentValues registro = new ContentValues();
        registro.put("Codigo", employee.code );
        registro.put("UserId", employee.id );
        registro.put("Nombre", employee.eName );
        registro.put("Estado", employee.status );
        registro.put("Password", employee.password );
        registro.put("Direccion", employee.address );
        registro.put("Poblacion", employee.city );
        registro.put("CPostal", employee.zip );
        registro.put("Provincia", employee.state);
        registro.put("Telefono", employee.phone );
        registro.put("Mano", employee.hand);
        registro.put("TipoAcceso", employee.accessKind);
        registro.put("CodigoTarjeta", employee.cardCode);
        registro.put("SSOC", employee.socialSecurity);
        registro.put("ShortName",employee.shortName);
        registro.put("Url", employee.url);
        // The image arrives as Base64 text and is stored as raw bytes; when it is null, no Imagen
        // value is written at all.
        if (employee.image!=null) {
            final byte[] decodedString = Base64.decode(employee.image, Base64.DEFAULT);
            registro.put("Imagen", decodedString);
        }
        return registro;
    }

    /**
     * Removes the employee row and every permission row for that code, then clears the permissions
     * held by psCommon.INSTANCE.
     */
    public static void deleteRow(fpGenericDataSource genericDataTemporal, String strCode) {
        genericDataTemporal.delete("ts_Usuarios", "Codigo=?", new String[]{ strCode });
        removePermissions(strCode);
        psCommon.INSTANCE.clearPermissions();
    }

    /**
     * Updates the row whose Codigo equals newCode with every mapped field, including
     * employee.code, so the stored code changes if the two differ; permissions are saved under
     * employee.code.
     */
    public static void modifyRow(fpGenericDataSource genericDataTemporal, Employee employee,String newCode) {
        genericDataTemporal.modify("ts_Usuarios", toValues(employee), "Codigo=?", new String[]{ newCode });
        cDownloadEmployees.setEmployeePermissions(employee.code, employee.permissions);
        psCommon.INSTANCE.clearPermissions();
    }

    /**
     * A null tracker reports success with no change. Delete works locally and reports success
     * before returning. Insert and Edit fetch the single employee by the tracker's code and report
     * from the request callback.
     */
    public static void processTracker(Tracker tracker, IProcessDataCallback callback) {
        if (tracker!=null) {
            switch (tracker.getKindValue()) {
                case Insert, Edit -> {
                    RestfulServerGetEmployee RM = new RestfulServerGetEmployee(tracker.getCode());
                    RM.setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onFinished(Object tag, cRestfulBase.RequestResultStatus result, Object resultObject) {
                            if (result== cRestfulBase.RequestResultStatus.Successful) {
                                switch (tracker.getKindValue()) {
                                    case Insert:
                                    case Edit:
                                        // Both kinds replace the row rather than update it: the
                                        // row and its permissions under the tracker's code are
                                        // deleted, the fetched employee is inserted, and the
                                        // connection is destroyed before completion is reported.
                                        fpGenericDataSource genericDataTemporal = createTemporalDataConnection();
                                        deleteRow(genericDataTemporal,tracker.getCode());
                                        addRow(genericDataTemporal,(Employee) resultObject);
                                        destroyTemporalDataConnection(genericDataTemporal);
                                        break;
                                }
                                if (callback!=null) {
                                    callback.completed(true);
                                }

                            } else {
                                if (callback!=null) {
                                    callback.completed(false);
                                }
                            }
                        }

                        @Override
                        public void onStep(String step) {

                        }
                    });
                    RM.run();
                }
                case Delete -> {
                    fpGenericDataSource genericDataTemporal = createTemporalDataConnection();
                    deleteRow(genericDataTemporal,tracker.getCode());
                    destroyTemporalDataConnection(genericDataTemporal);
                    if (callback!=null) {
                        callback.completed(true);
                    }
                }
            }
        } else {
            // si el tracker es nulo, devolvemos todo bien.
            if (callback!=null) {
                callback.completed(true);
            }
        }
    }

    /**
     * Uses its own short-lived connection on ts_PermisosUsuario, not genericData, and closes and
     * destroys it after deleting the employee's permission rows.
     */
    public static void removePermissions(String strEmployee) {
        fpGenericDataSource genericDataTemporal = QueryDataSourceOpener.open(null, "main", "SELECT * FROM ts_PermisosUsuario");
        genericDataTemporal.delete("ts_PermisosUsuario","Codigo_Usuario=?",new String[] {strEmployee});
        genericDataTemporal.closeDataConnection();
        genericDataTemporal.destroy();
    }

    /**
     * Sets Estado on the row matching both codes: "A" when the flag is true, "I" when false. For
     * example, editPermission("7", 12, true) writes "A" where Codigo_Usuario is 7 and
     * Codigo_Permiso is 12.
     */
    public static void editPermission(String strEmployeeCode, int intPermissionCode, boolean editIgnoreEmployeePermission) {
        ContentValues contetnValues = ContentValuesHelper.createContentValues("Codigo_Usuario",strEmployeeCode);
        contetnValues.put("Codigo_Permiso",intPermissionCode);
        if (editIgnoreEmployeePermission)
            contetnValues.put("Estado","A");
        else
            contetnValues.put("Estado","I");

        fpGenericDataSource genericDataTemporal = QueryDataSourceOpener.open(null, "main", "SELECT * FROM ts_PermisosUsuario");
        genericDataTemporal.modify("ts_PermisosUsuario",contetnValues,"Codigo_Usuario=? and Codigo_Permiso=?",new String[]{strEmployeeCode,String.valueOf(intPermissionCode)});
        genericDataTemporal.closeDataConnection();
        genericDataTemporal.destroy();
    }

}
