/*
 * Downloads the selected company's employees from the cloud REST service and writes those assigned
 * to the selected store into the local ts_Usuarios table, together with their rows in
 * ts_PermisosUsuario. processData fetches the list and hands it to addRowsFrom, which walks it
 * through the inherited genericData connection inside one transaction. The static addRow and
 * modifyRow helpers store the row with its downloaded image and rewrite the user's permission
 * rows, deleteRow removes the row and its permissions, and all three then call
 * psCommon.INSTANCE.clearPermissions. processTracker applies single-record changes: an insert or
 * edit refetches that employee and rebuilds the local row, while a delete only removes it locally.
 * Results are reported through IProcessDataCallback.completed, true on success and false when a
 * request fails.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pDownloader;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pImage;
import com.selvorix.base.common.pImageDir;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.ContentValuesHelper;
import com.selvorix.base.data.QueryDataSourceOpener;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetEmployee;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetEmployees;
import com.selvorix.cloud.commons.structs.setup.cEmployee;
import com.selvorix.cloud.commons.structs.setup.sync.cTracker;

import java.util.Arrays;

public class cDownloadEmployees extends cDownloadSkeleton {
    public static String dialogSubCaption = "CLOUD_DOWNLOADING_EMPLOYEES";

    public cDownloadEmployees() {

    }

    @Override
    public void createDataConnection() {
        // Fills the inherited genericData field that addRowsFrom inserts through; the query spans
        // the whole ts_Usuarios table ordered by Codigo, and the source is made writable because
        // the download inserts rows into it.
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM ts_Usuarios order by Codigo");
        genericData.setIsReadOnly(false);
        genericData.activateDataConnection(false);
    }
    @Override
    public void processData(IProcessDataCallback processDataCallback) {
        // The request is given only the selected company, so every employee of that company comes
        // back and the store filter is applied locally afterwards in addRowsFrom.
        new cRestfulGetEmployees(cCloudCommon.getSelectedCompany()).setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String step) {

            }

            @Override
            public void onFinished(Object request, cRestfulBase.RequestResultStatus status, Object resultData) {
                // Three outcomes: a successful response with data starts the insert chain at index
                // 0, a successful response with null data finishes at once with true and leaves
                // the table as it was, and any other status finishes with false.
                if (status == cRestfulBase.RequestResultStatus.Successful) {
                    if (resultData != null) {
                        // The cast relies on the list request delivering a cEmployee array as its
                        // result data.
                        cEmployee[] employees = (cEmployee[]) resultData;
                        addRowsFrom(employees, 0, processDataCallback);
                    } else {
                        if (processDataCallback != null)
                            processDataCallback.completed(true);
                    }
                } else {
                    if (processDataCallback != null)
                        processDataCallback.completed(false);
                }
            }
        }).run();
    }

    // Inserts the employees one by one inside a single transaction, committed after the last one
    public final void addRowsFrom(cEmployee[] employees, int index, IProcessDataCallback processDataCallback) {
        // Ends the recursion once index passes the last element: for a 3-element array the calls
        // run with index 0, 1 and 2, and the call with index 3 commits and reports success.
        if (employees.length <= index) {
            genericData.commitTransaction();
            if (processDataCallback != null)
                processDataCallback.completed(true);
            return;
        }

        // The transaction is opened only on the first call, so every later step of the chain adds
        // to that same transaction.
        if (index == 0) {
            genericData.beginTransaction();
        }

        // Employees not assigned to the selected store are skipped but still advance the index, so
        // the chain still reaches the commit.
        if (isForSelectedStore(employees[index])) {
            addRow(genericData,employees[index]);
        }
        // Recursion takes the place of a loop: each element adds one nested call, and the callback
        // fires from the deepest call.
        addRowsFrom(employees, index + 1, processDataCallback);
    }

    /**
     * Store filter shared by the full download and processTracker; it delegates entirely to
     * isAssignedToSelectedStore.
     */
    public static boolean isForSelectedStore(cEmployee object) {
        return isAssignedToSelectedStore(object);
    }

    public static boolean isAssignedToSelectedStore(cEmployee object) {
        // An employee without a stores array counts as belonging to no store and is filtered out.
        if (object.stores == null)
            return false;
        // Linear match against the selected store with pBasics.isEquals; for stores {"S1","S2"}
        // and selected store "S2" the second pass returns true, while with selected store "S3" the
        // loop ends and false is returned.
        for (String store : object.stores) {
            if (pBasics.isEquals(store, cCloudCommon.getSelectedStore()))
                return true;
        }
        return false;
    }

    @Override
    public void clearAllData() {
        // Both tables are emptied, so permission rows of employees that are no longer downloaded
        // do not outlive their ts_Usuarios rows.
        doDeleteTable("ts_Usuarios");
        doDeleteTable("ts_PermisosUsuario");
    }

    /**
     * Maps a cEmployee onto ts_Usuarios column names; the Imagen column is not set here and is
     * filled by addRow and modifyRow after the image download.
     */
    public static ContentValues toContentValues(cEmployee object) {
        ContentValues result = new ContentValues();
        result.put("Codigo", object.code);
        result.put("UserId", object.id);
        result.put("Nombre", object.eName);
        result.put("Estado", object.status);
        result.put("Password", object.password);
        result.put("Direccion", object.address);
        result.put("Poblacion", object.city);
        result.put("CPostal", object.zip);
        result.put("Provincia", object.state);
        result.put("Telefono", object.phone);
        // The hand value is stored as the other letter: "L" becomes "R", and any other value, such
        // as "R", becomes "L".
        if (pBasics.isEquals("L",object.hand))
            result.put("Mano", "R");
        else
            result.put("Mano", "L");
        result.put("TipoAcceso", object.accessKind);
        result.put("CodigoTarjeta", object.cardCode);
        result.put("SSOC", object.socialSecurity);
        result.put("Url", object.thumbnail);
        result.put("ShortName", object.shortName);

        return result;
    }

    /**
     * Inserts one employee and then replaces all of its permission rows; unlike addRowsFrom it
     * neither filters by store nor opens or commits a transaction itself.
     */
    public static void addRow(fpGenericDataSource genericData, cEmployee rowObject) {
        ContentValues employeeValues = toContentValues(rowObject);
        String localImagePath = null;

        // With a thumbnail URL the image is downloaded to a local path derived from that URL, read
        // as bytes through pImage.getBytesFromFileLimited and put into Imagen; without one Imagen
        // is set to NULL explicitly.
        if (pBasics.isNotNullAndEmpty(rowObject.thumbnail)) {
            localImagePath = pImageDir.getImageForUrl(rowObject.thumbnail);
            // The path returned by the download replaces the computed one, and that returned path
            // is the file that is read and later deleted.
            localImagePath = pDownloader.LargeDownloadFromUrl(rowObject.thumbnail, localImagePath, null, 0, false);
            employeeValues.put("Imagen",pImage.getBytesFromFileLimited(localImagePath));
        } else {
            employeeValues.putNull("Imagen");
        }
        genericData.insert("ts_Usuarios", employeeValues);
        // The temporary image file is removed only after the insert, once its bytes are already
        // held in the row values.
        if (pBasics.isNotNullAndEmpty(localImagePath)) {
            FileDeleter.deleteFile(localImagePath);
        }

        // Permission rows are keyed by rowObject.code, the same value written to the Codigo
        // column.
        setEmployeePermissions(rowObject.code, rowObject.permissions);
        // Runs after the permission table writes, so it follows the newest state of
        // ts_PermisosUsuario.
        psCommon.INSTANCE.clearPermissions();
    }

    /**
     * Updates the ts_Usuarios row matched by the Codigo argument with every column taken from
     * rowObject, handling the image as addRow does.
     */
    public static void modifyRow(fpGenericDataSource genericData, cEmployee rowObject, String Codigo) {
        ContentValues employeeValues = toContentValues(rowObject);
        String localImagePath = null;

        if (pBasics.isNotNullAndEmpty(rowObject.thumbnail)) {
            localImagePath = pImageDir.getImageForUrl(rowObject.thumbnail);
            localImagePath = pDownloader.LargeDownloadFromUrl(rowObject.thumbnail, localImagePath, null, 0, false);
            employeeValues.put("Imagen",pImage.getBytesFromFileLimited(localImagePath));
        } else {
            // Because Imagen is part of the update, a missing thumbnail clears any image already
            // stored for this employee.
            employeeValues.putNull("Imagen");
        }
        genericData.modify("ts_Usuarios", employeeValues,"Codigo=?",new String[]{Codigo});
        if (pBasics.isNotNullAndEmpty(localImagePath)) {
            FileDeleter.deleteFile(localImagePath);
        }

        // Permission rows are rewritten under rowObject.code, not under the Codigo argument used
        // to find the row.
        setEmployeePermissions(rowObject.code, rowObject.permissions);
        psCommon.INSTANCE.clearPermissions();
    }

    /**
     * Removes the employee row and every permission row for the same Codigo, then calls
     * clearPermissions like the insert and update paths.
     */
    public static void deleteRow(fpGenericDataSource genericData,String Codigo) {
        genericData.delete("ts_Usuarios", "Codigo=?", new String[]{Codigo});
        removePermissions(Codigo);
        psCommon.INSTANCE.clearPermissions();
    }

    public static void setEmployeePermissions(String Codigo_Usuario, String[] userPermissions) {
        removePermissions(Codigo_Usuario);
        // A null list is treated as empty, so the user still gets all 45 rows, every one of them
        // inactive.
        if (userPermissions == null)
            userPermissions = new String[0];

        // Names are matched exactly and case-sensitively through List.contains; unknown names are
        // ignored and a repeated name still gives one row. For userPermissions {"UP_COMPRAS"} the
        // UP_COMPRAS row gets A and the other 44 get I. The stored Codigo_Permiso is the enum's
        // GetValor number, not the name.
        if (Arrays.asList(userPermissions).contains("UP_CIERRE_CAJA")) {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_CIERRE_CAJA.GetValor(), true);
        } else {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_CIERRE_CAJA.GetValor(), false);
        }

        if (Arrays.asList(userPermissions).contains("UP_ESTADISTICAS")) {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_ESTADISTICAS.GetValor(), true);
        } else {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_ESTADISTICAS.GetValor(), false);
        }

        if (Arrays.asList(userPermissions).contains("UP_DESCUENTOS")) {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_DESCUENTOS.GetValor(), true);
        } else {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_DESCUENTOS.GetValor(), false);
        }

        if (Arrays.asList(userPermissions).contains("UP_CAMBIARPRECIOS")) {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_CAMBIARPRECIOS.GetValor(), true);
        } else {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_CAMBIARPRECIOS.GetValor(), false);
        }

        if (Arrays.asList(userPermissions).contains("UP_BORRARLINEAS")) {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_BORRARLINEAS.GetValor(), true);
        } else {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_BORRARLINEAS.GetValor(), false);
        }

        if (Arrays.asList(userPermissions).contains("UP_MODIFICARCLIENTES")) {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_MODIFICARCLIENTES.GetValor(), true);
        } else {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_MODIFICARCLIENTES.GetValor(), false);
        }

        if (Arrays.asList(userPermissions).contains("UP_MODIFICARUSUARIOS")) {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_MODIFICARUSUARIOS.GetValor(), true);
        } else {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_MODIFICARUSUARIOS.GetValor(), false);
        }

        if (Arrays.asList(userPermissions).contains("UP_ABRIRCAJON")) {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_ABRIRCAJON.GetValor(), true);
        } else {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_ABRIRCAJON.GetValor(), false);
        }

        if (Arrays.asList(userPermissions).contains("UP_COMPRAS")) {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_COMPRAS.GetValor(), true);
        } else {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_COMPRAS.GetValor(), false);
        }

        if (Arrays.asList(userPermissions).contains("UP_UTILIDADES")) {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_UTILIDADES.GetValor(), true);
        } else {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_UTILIDADES.GetValor(), false);
        }

        if (Arrays.asList(userPermissions).contains("UP_CAMBIARNOMBRE")) {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_CAMBIARNOMBRE.GetValor(), true);
        } else {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_CAMBIARNOMBRE.GetValor(), false);
        }

        if (Arrays.asList(userPermissions).contains("UP_VERARQUEO")) {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_VERARQUEO.GetValor(), true);
        } else {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_VERARQUEO.GetValor(), false);
        }

        if (Arrays.asList(userPermissions).contains("UP_COBRORAPIDO")) {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_COBRORAPIDO.GetValor(), true);
        } else {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_COBRORAPIDO.GetValor(), false);
        }

        if (Arrays.asList(userPermissions).contains("UP_INVITACIONES")) {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_INVITACIONES.GetValor(), true);
        } else {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_INVITACIONES.GetValor(), false);
        }

        if (Arrays.asList(userPermissions).contains("UP_CAMBIARCOBRO")) {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_CAMBIARCOBRO.GetValor(), true);
        } else {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_CAMBIARCOBRO.GetValor(), false);
        }

        if (Arrays.asList(userPermissions).contains("UP_BORRARTICKET")) {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_BORRARTICKET.GetValor(), true);
        } else {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_BORRARTICKET.GetValor(), false);
        }

        if (Arrays.asList(userPermissions).contains("UP_CONFIGURACION")) {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_CONFIGURACION.GetValor(), true);
        } else {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_CONFIGURACION.GetValor(), false);
        }

        if (Arrays.asList(userPermissions).contains("UP_NUEVOMOVIMIENTO")) {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_NUEVOMOVIMIENTO.GetValor(), true);
        } else {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_NUEVOMOVIMIENTO.GetValor(), false);
        }

        if (Arrays.asList(userPermissions).contains("UP_EDITARMOVIMIENTO")) {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_EDITARMOVIMIENTO.GetValor(), true);
        } else {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_EDITARMOVIMIENTO.GetValor(), false);
        }

        if (Arrays.asList(userPermissions).contains("UP_MODIFICARLINEAS")) {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_MODIFICARLINEAS.GetValor(), true);
        } else {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_MODIFICARLINEAS.GetValor(), false);
        }

        if (Arrays.asList(userPermissions).contains("UP_ABONARTICKET")) {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_ABONARTICKET.GetValor(), true);
        } else {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_ABONARTICKET.GetValor(), false);
        }

        if (Arrays.asList(userPermissions).contains("UP_VERARQUEOSCERRADOS")) {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_VERARQUEOSCERRADOS.GetValor(), true);
        } else {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_VERARQUEOSCERRADOS.GetValor(), false);
        }

        if (Arrays.asList(userPermissions).contains("UP_RESCATEBLOQUEADO")) {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_RESCATEBLOQUEADO.GetValor(), true);
        } else {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_RESCATEBLOQUEADO.GetValor(), false);
        }

        if (Arrays.asList(userPermissions).contains("UP_PERMISO_Z")) {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_PERMISO_Z.GetValor(), true);
        } else {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_PERMISO_Z.GetValor(), false);
        }

        if (Arrays.asList(userPermissions).contains("UP_EXTERNALAPPS")) {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_EXTERNALAPPS.GetValor(), true);
        } else {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_EXTERNALAPPS.GetValor(), false);
        }

        if (Arrays.asList(userPermissions).contains("UP_ANDROIDCONFIG")) {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_ANDROIDCONFIG.GetValor(), true);
        } else {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_ANDROIDCONFIG.GetValor(), false);
        }

        if (Arrays.asList(userPermissions).contains("UP_REOPENJORNADA")) {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_REOPENJORNADA.GetValor(), true);
        } else {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_REOPENJORNADA.GetValor(), false);
        }

        if (Arrays.asList(userPermissions).contains("UP_DELETEIFNOTORDERED")) {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_DELETEIFNOTORDERED.GetValor(), true);
        } else {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_DELETEIFNOTORDERED.GetValor(), false);
        }

        if (Arrays.asList(userPermissions).contains("UP_COBRO")) {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_COBRO.GetValor(), true);
        } else {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_COBRO.GetValor(), false);
        }

        if (Arrays.asList(userPermissions).contains("UP_CREATE_PRODUCT_SALES")) {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_CREATE_PRODUCT_SALES.GetValor(), true);
        } else {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_CREATE_PRODUCT_SALES.GetValor(), false);
        }

        if (Arrays.asList(userPermissions).contains("UP_DELETE_FEE")) {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_DELETE_FEE.GetValor(), true);
        } else {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_DELETE_FEE.GetValor(), false);
        }

        if (Arrays.asList(userPermissions).contains("UP_SEARCH_RECEIPTS")) {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_SEARCH_RECEIPTS.GetValor(), true);
        } else {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_SEARCH_RECEIPTS.GetValor(), false);
        }
        if (Arrays.asList(userPermissions).contains("UP_X_IN_SALES")) {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_X_IN_SALES.GetValor(), true);
        } else {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_X_IN_SALES.GetValor(), false);
        }
        if (Arrays.asList(userPermissions).contains("UP_DELETE_CASHDISCOUNT")) {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_DELETE_CASHDISCOUNT.GetValor(), true);
        } else {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_DELETE_CASHDISCOUNT.GetValor(), false);
        }
        if (Arrays.asList(userPermissions).contains("UP_CONFIGUREFEES")) {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_CONFIGUREFEES.GetValor(), true);
        } else {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_CONFIGUREFEES.GetValor(), false);
        }
        if (Arrays.asList(userPermissions).contains("UP_OVERRIDETICKETLOCK")) {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_OVERRIDETICKETLOCK.GetValor(), true);
        } else {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_OVERRIDETICKETLOCK.GetValor(), false);
        }
        if (Arrays.asList(userPermissions).contains("UP_CREATEDISCOUNTS")) {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_CREATEDISCOUNTS.GetValor(), true);
        } else {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_CREATEDISCOUNTS.GetValor(), false);
        }
        if (Arrays.asList(userPermissions).contains("UP_CHANGEPRICELEVEL")) {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_CHANGEPRICELEVEL.GetValor(), true);
        } else {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_CHANGEPRICELEVEL.GetValor(), false);
        }

        if (Arrays.asList(userPermissions).contains("UP_CHANGE_PAYMENT_GATEWAY")) {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_CHANGE_PAYMENT_GATEWAY.GetValor(), true);
        } else {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_CHANGE_PAYMENT_GATEWAY.GetValor(), false);
        }

        if (Arrays.asList(userPermissions).contains("UP_CASHBACK")) {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_CASHBACK.GetValor(), true);
        } else {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_CASHBACK.GetValor(), false);
        }

        if (Arrays.asList(userPermissions).contains("UP_CHANGE_FISCAL")) {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_CHANGE_FISCAL.GetValor(), true);
        } else {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_CHANGE_FISCAL.GetValor(), false);
        }

        if (Arrays.asList(userPermissions).contains("UP_PROFORMA")) {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_PROFORMA.GetValor(), true);
        } else {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_PROFORMA.GetValor(), false);
        }

        if (Arrays.asList(userPermissions).contains("UP_CLOUD")) {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_CLOUD.GetValor(), true);
        } else {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_CLOUD.GetValor(), false);
        }

        if (Arrays.asList(userPermissions).contains("UP_BUNDLES")) {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_BUNDLES.GetValor(), true);
        } else {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_BUNDLES.GetValor(), false);
        }

        // Last permission written; a name sent in userPermissions is only stored if a block like
        // this one checks it, so a new permission needs its own block here and a matching constant
        // in pEnum.UserPermissionsEnum.
        if (Arrays.asList(userPermissions).contains("UP_SCALEUSER")) {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_SCALEUSER.GetValor(), true);
        } else {
            addPermission(Codigo_Usuario, pEnum.UserPermissionsEnum.UP_SCALEUSER.GetValor(), false);
        }
    }

    /**
     * Deletes every permission row of one user through a short-lived data source that is closed
     * and destroyed before returning.
     */
    public static void removePermissions(String Codigo_Usuario) {
        // QueryDataSourceOpener.open receives the same connection id and query that addPermission
        // sets up by hand.
        fpGenericDataSource permissionsData = QueryDataSourceOpener.open(null, "main", "SELECT * FROM ts_PermisosUsuario");
        permissionsData.delete("ts_PermisosUsuario", "Codigo_Usuario=?", new String[]{Codigo_Usuario});
        permissionsData.closeDataConnection();
        permissionsData.destroy();
    }

    public static void addPermission(String Codigo_Usuario, int Codigo_Permiso, boolean enabled) {
        ContentValues permissionValues = ContentValuesHelper.createContentValues("Codigo_Usuario", Codigo_Usuario);
        permissionValues.put("Codigo_Permiso", Codigo_Permiso);
        if (enabled)
            permissionValues.put("Estado", "A");
        else
            permissionValues.put("Estado", "I");

        // A new data source is opened and destroyed on each call, so setEmployeePermissions opens
        // 45 of them for every employee.
        fpGenericDataSource permissionsData = new fpGenericDataSource(null);
        permissionsData.setConnectionId("main");
        permissionsData.setQuery("SELECT * FROM ts_PermisosUsuario");
        permissionsData.activateDataConnection();
        permissionsData.insert("ts_PermisosUsuario", permissionValues);
        permissionsData.closeDataConnection();
        permissionsData.destroy();
    }

    /**
     * Changes the Estado of one user and permission pair in place, matched by Codigo_Usuario and
     * Codigo_Permiso, instead of deleting and inserting as setEmployeePermissions does.
     */
    public static void editPermission(String Codigo_Usuario, int Codigo_Permiso, boolean enabled) {
        ContentValues permissionValues = ContentValuesHelper.createContentValues("Codigo_Usuario", Codigo_Usuario);
        permissionValues.put("Codigo_Permiso", Codigo_Permiso);
        if (enabled)
            permissionValues.put("Estado", "A");
        else
            permissionValues.put("Estado", "I");

        fpGenericDataSource permissionsData = QueryDataSourceOpener.open(null, "main", "SELECT * FROM ts_PermisosUsuario");
        // The permission code goes into the selection arguments as a string, since that array is
        // typed String[].
        permissionsData.modify("ts_PermisosUsuario",permissionValues, "Codigo_Usuario=? and Codigo_Permiso=?", new String[]{Codigo_Usuario, String.valueOf(Codigo_Permiso)});
        permissionsData.closeDataConnection();
        permissionsData.destroy();
    }



    /**
     * Applies one tracked change to the local tables; a null tracker counts as nothing to do and
     * reports success.
     */
    public static void processTracker(cTracker rowTracker, IProcessDataCallback processDataCallback) {
        if (rowTracker != null) {
            switch (rowTracker.getKind()) {
                case Insert:
                case Edit:
                    // Insert and Edit share one path that refetches the employee by
                    // rowTracker.idData, because the local row is rebuilt from the fetched object
                    // in both cases.
                    cRestfulBase rows = new cRestfulGetEmployee(rowTracker.idData).setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onStep(String step) {

                        }

                        @Override
                        public void onFinished(Object request, cRestfulBase.RequestResultStatus status, Object resultData) {
                            if (status == cRestfulBase.RequestResultStatus.Successful) {
                                // The kind is checked again inside the callback; only Insert and
                                // Edit reach this request, so the default branch does nothing.
                                switch (rowTracker.getKind()) {
                                    case Insert:
                                    case Edit:
                                        cEmployee rowObject = (cEmployee) resultData;
                                        fpGenericDataSource genericData;
                                        // The row is replaced by deleting whatever matches
                                        // rowTracker.code and adding the fetched object; an
                                        // employee not assigned to the selected store leaves the
                                        // local tables untouched, yet the callback still reports
                                        // success.
                                        if (isForSelectedStore(rowObject)) {
                                            // A temporary connection is needed because this static
                                            // method cannot reach the instance genericData field,
                                            // and it is destroyed right after the replace.
                                            genericData = createTemporalDataConnection();
                                            deleteRow(genericData,rowTracker.code);
                                            addRow(genericData,rowObject);
                                            destroyTemporalDataConnection(genericData);
                                        }
                                        break;
                                    default:
                                }
                                if (processDataCallback != null)
                                    processDataCallback.completed(true);
                            } else {
                                if (processDataCallback != null)
                                    processDataCallback.completed(false);
                            }

                        }
                    });
                    rows.run();
                    break;
                // Delete needs no request: the row and its permissions are removed by
                // rowTracker.code and success is reported at once.
                case Delete:
                    fpGenericDataSource genericData = createTemporalDataConnection();
                    deleteRow(genericData,rowTracker.code);
                    destroyTemporalDataConnection(genericData);
                    if (processDataCallback != null)
                        processDataCallback.completed(true);
                    break;
            }
        } else {
            if (processDataCallback != null)
                processDataCallback.completed(true);
        }
    }

}
