package com.selvorix.pos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.appcompat.content.res.AppCompatResources;

import com.selvorix.base.common.advCursor;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.ConnectionDataSourceOpener;
import com.selvorix.base.data.ContentValuesBuilder;
import com.selvorix.base.data.ContentValuesHelper;
import com.selvorix.base.data.DataSourceCloser;
import com.selvorix.base.data.QueryDataSourceOpener;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.cloud.commons.generators.setup.download.RecordCollector;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMain;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.QueryCursorLoader;

import app.db.CursorEndChecker;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * All members are static. The only state kept between calls is the permission cache in
 * psCommon.INSTANCE, which isUserAllowed(up) fills and resets.
 */
public class cDBUsers {
    // Doubles single quotes so a value can be placed inside a quoted SQL literal
    private static String escapeSql(String value) {
        // A null value stays null, and any other value has each quote doubled: O'Neil becomes
        // O''Neil, which can then sit between the single quotes of a literal such as Codigo =
        // 'O''Neil'.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Touches the ADMIN row only if it exists. It always replaces Imagen with the admin_user
     * drawable encoded as PNG, and sets Mano to "L" only when it has no usable value. With no
     * ADMIN row nothing is written, and the reading source is still closed.
     */
    public static void updateAdminUserImage() {
        fpGenericDataSource fp = QueryDataSourceOpener.open(null, "main","SELECT * FROM ts_Usuarios where Codigo = \"ADMIN\"");
        Cursor cursor = fp.getCursor().getCursor();
        if (cursor.getCount() >= 1) {
            // The cursor has to be on the first row before fp.getCursor().getString("Mano") below
            // can read the ADMIN row's value.
            cursor.moveToFirst();
            ContentValues values = new ContentValues();
            // The cast assumes the resource inflates to a BitmapDrawable. A drawable of another
            // kind would fail with ClassCastException before anything is written.
            Bitmap bitmap = ((BitmapDrawable) psCommon.INSTANCE.getContext().getResources().getDrawable(R.drawable.admin_user)).getBitmap();
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect. The bytes are stored
            // as they come out of the stream.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bs);
            values.put("Imagen", bs.toByteArray());
            // Mano is added to the update only when pBasics.isNotNullAndEmpty reports false for
            // the current value, so a value that is already set is kept.
            if (!pBasics.isNotNullAndEmpty(fp.getCursor().getString("Mano")))
                values.put("Mano", "L");
            // The write uses a separate data source with its own transaction while fp still holds
            // the read cursor. fp is closed only after this writer has committed and been
            // destroyed.
            fpGenericDataSource f = new fpGenericDataSource(null);
            f.setConnectionId("main");
            f.activateDataConnection();
            f.beginTransaction();
            f.modify("ts_Usuarios", values, "Codigo=?", new String[]{"ADMIN"});
            f.commitTransaction();
            f.closeDataConnection();
            f.destroy();
        }
        fp.closeDataConnection();
        fp.destroy();
    }
    /**
     * Inserts one ts_PermisosUsuario row: isValid true gives Estado "A" and false gives "I". For
     * example, (USER, 28, false) stores USER/28/I. The method does not check for an existing row,
     * so calling it twice for the same pair tries a second insert, and the table's constraints
     * decide what happens. Unlike the other writers here, the insert runs without an explicit
     * transaction.
     */
    public static void addPermission(String codeUser,int codePermission,boolean isValid) {
        ContentValues contentValues = ContentValuesHelper.createContentValues("Codigo_Usuario", codeUser);
        contentValues.put("Codigo_Permiso", codePermission);
        if (isValid)
            contentValues.put("Estado", "A");
        else
            contentValues.put("Estado", "I");
        fpGenericDataSource fp = new fpGenericDataSource(null);
        fp.setConnectionId("main");
        // A query is set before activation even though only the insert below is used.
        fp.setQuery("SELECT * FROM ts_PermisosUsuario");
        fp.activateDataConnection();
        fp.insert("ts_PermisosUsuario", contentValues);
        fp.closeDataConnection();
        fp.destroy();
    }
    /**
     * Upserts by Codigo. If the code is absent, Codigo and Nombre are inserted; otherwise only
     * Nombre is updated, so a later call with new text renames the permission in place. For
     * example, savePermission("3", "P_USEDISCOUNTS") inserts on an empty table and rewrites the
     * same Nombre on every later run.
     */
    public static void savePermission(String permission, String description) {
        fpGenericDataSource fp = DataSourceFactory.createDataSource(null, "main");
        // The lookup builds a quoted literal, so the code passes through escapeSql. The update
        // below binds it as a parameter instead.
        fp.setQuery("SELECT * FROM ts_Permisos where Codigo = '" + escapeSql(permission) + "'");
        fp.activateDataConnection();
        advCursor c = fp.getCursor().getCursor();
        // A count of zero is the only case that inserts. One or more matching rows take the update
        // branch, which changes Nombre on all of them.
        if (c.getCount() <= 0) {
            ContentValues values = ContentValuesBuilder.create(
                    "Codigo", permission,
                    "Nombre", description);
            fpGenericDataSource f = new fpGenericDataSource(null);
            f.setConnectionId("main");
            f.activateDataConnection();
            f.beginTransaction();
            f.insert("ts_Permisos", values);
            f.commitTransaction();
            f.closeDataConnection();
            f.destroy();

        } else {
            ContentValues values = ContentValuesHelper.createContentValues(
                    "Nombre", description);

            fpGenericDataSource f = new fpGenericDataSource(null);
            f.setConnectionId("main");
            f.activateDataConnection();
            f.beginTransaction();
            f.modify("ts_Permisos", values, "Codigo = ?", new String[]{permission});
            f.commitTransaction();
            f.closeDataConnection();
            f.destroy();
        }
        // The read cursor and its data source are released only after whichever write branch ran.
        DataSourceCloser.close(c, fp);
    }
    /**
     * Makes sure the ARBEID family and its two articles, ARBEIDIN and ARBEIDUIT, exist. Each of
     * the three is checked on its own, so when some already exist only the missing ones are
     * inserted. Existing rows are never modified.
     */
    public static void createArbeidFamilyAndArticles() {
        fpGenericDataSource fc = QueryDataSourceOpener.open(null,"main","SELECT * FROM tm_Familias where Codigo = \"ARBEID\"");

        if (fc.getCursor().getCursor().getCount() <= 0) {
            ContentValues values = ContentValuesBuilder.create(
                    "Codigo", "ARBEID",
                    "Nombre", "ARBEID");
            // The family is stored with Visible "I" and Orden "9999".
            values.put("Visible", "I");
            values.put("Orden", "9999");
            fpGenericDataSource f = new fpGenericDataSource(null);
            f.setConnectionId("main");
            f.activateDataConnection();
            f.beginTransaction();
            f.insert("tm_Familias", values);
            f.commitTransaction();
            f.closeDataConnection();
            f.destroy();
        }

        fc.closeDataConnection();
        fc.destroy();

        // The family is created first, so the articles inserted below can point to it through
        // Familia.
        fpGenericDataSource fpCajas = new fpGenericDataSource(null);
        fpCajas.setConnectionId("main");
        fpCajas.setQuery("SELECT * FROM tm_Articulos where Codigo = \"ARBEIDIN\"");
        fpCajas.activateDataConnection();

        if (fpCajas.getCursor().getCursor().getCount() <= 0) {
            ContentValues contentValues = ContentValuesBuilder.create(
                    "Codigo", "ARBEIDIN",
                    "Nombre", "ARBEID IN");
            // Both articles get the same fixed field set: Estado "I", Visible "N", Tipo "1", IVA
            // and IVA2 "4", no free price, no scale, no stock control and UnidadValor "0". Only
            // Codigo and Nombre differ between them.
            contentValues.put("Estado", "I");
            contentValues.put("Visible", "N");
            contentValues.put("Familia", "ARBEID");
            contentValues.put("Tipo", "1");
            contentValues.put("PrecioLibre", "N");
            contentValues.put("Orden", "9999");
            contentValues.put("Balanza", "N");
            contentValues.put("IVA", "4");
            contentValues.put("IVA2", "4");
            contentValues.put("ControlaStock", "N");
            contentValues.put("UnidadValor", "0");

            fpGenericDataSource f = new fpGenericDataSource(null);
            f.setConnectionId("main");
            f.activateDataConnection();
            f.beginTransaction();
            f.insert("tm_Articulos", contentValues);
            f.commitTransaction();
            f.closeDataConnection();
            f.destroy();

        }

        fpCajas.closeDataConnection();
        fpCajas.destroy();

        // The variable is reused for the second article only after the previous source has been
        // closed and destroyed.
        fpCajas = new fpGenericDataSource(null);
        fpCajas.setConnectionId("main");
        fpCajas.setQuery("SELECT * FROM tm_Articulos where Codigo = \"ARBEIDUIT\"");
        fpCajas.activateDataConnection();

        if (fpCajas.getCursor().getCursor().getCount() <= 0) {
            ContentValues contentValues = ContentValuesBuilder.create(
                    "Codigo", "ARBEIDUIT",
                    "Nombre", "ARBEID UIT");
            contentValues.put("Estado", "I");
            contentValues.put("Visible", "N");
            contentValues.put("Familia", "ARBEID");
            contentValues.put("Tipo", "1");
            contentValues.put("PrecioLibre", "N");
            contentValues.put("Orden", "9999");
            contentValues.put("Balanza", "N");
            contentValues.put("IVA", "4");
            contentValues.put("IVA2", "4");
            contentValues.put("ControlaStock", "N");
            contentValues.put("UnidadValor", "0");

            fpGenericDataSource f = new fpGenericDataSource(null);
            f.setConnectionId("main");
            f.activateDataConnection();
            f.beginTransaction();
            f.insert("tm_Articulos", contentValues);
            f.commitTransaction();
            f.closeDataConnection();
            f.destroy();

        }

        fpCajas.closeDataConnection();
        fpCajas.destroy();
    }
    /**
     * Order matters here. The catalog is upserted first so that createMissingUserPermissions sees
     * all 45 codes, and special users are created before that call so they also get rows.
     * createKioskUser deletes KIOSK's rows, and the later createMissingUserPermissions rebuilds
     * them with the kiosk defaults. Running this again is meant to be harmless: catalog entries
     * are updated, and users and articles are created only when missing.
     */
    public static void checkPermissionTable() {
        savePermission("1", "Cierre de Caja ( Informe Z )");
        savePermission("2", "Estadísticas");
        // Some descriptions are readable text and others are constant-style names. savePermission
        // stores either one as Nombre without change.
        savePermission("3", "P_USEDISCOUNTS");
        savePermission("4", "Cambiar Precios");
        savePermission("5", "Borrar Líneas de Venta");
        savePermission("6", "Modificar Clientes");
        savePermission("7", "Modificar Usuarios");
        savePermission("8", "Abrir Cajón");
        savePermission("9", "Documentos");
        savePermission("10", "Utilidades");
        savePermission("11", "Cambiar Nombre en Ticket");
        savePermission("12", "Ver Arqueo");
        savePermission("13", "Cobro Rápido");
        savePermission("14", "Invitaciones");
        savePermission("15", "Modificar Cobros");
        savePermission("16", "Borrar Ticket");
        savePermission("17", "Configurar el programa");
        savePermission("18", "Crear movimientos caja");
        savePermission("19", "Modificar movimientos caja");
        savePermission("20", "Modificar líneas de ticket");
        savePermission("21", "Abonar ticket");
        savePermission("22", "Ver arqueos cerrados");
        savePermission("23", "Rescate tickets bloqueados");
        savePermission("24", "PERMISO_Z");
        savePermission("25", "P_EXTERNALAPPS");
        savePermission("26", "P_ANDROIDCONFIG");
        savePermission("27", "REOPENJORNADA");
        savePermission("28", "P_DELETELINEIFNOTORDERED");
        savePermission("29", "P_COBRARTICKET");
        savePermission("30", "P_CREATE_PRODUCT_SALES");
        savePermission("31", "P_DELETEFEE");
        savePermission("32", "P_SEARCHRECEIPTS");
        savePermission("33", "P_XINSALES");
        savePermission("34", "P_DELETECASHDISCOUNT");
        savePermission("35", "P_CONFIGUREFEES");
        savePermission("36", "P_OVERRIDETICKETLOCK");
        savePermission("37", "P_CREATEDISCOUNTS");
        savePermission("38", "P_CHANGEPRICELEVEL");
        savePermission("39", "P_CHANGEPAYMENTGATEWAY");
        savePermission("40", "P_CASHBACK");
        savePermission("41", "P_CHANGEFISCAL");
        savePermission("42", "P_PROFORMA");
        // cloud
        savePermission("43", "P_CLOUD");

        savePermission("44", "P_BUNDLES");

        savePermission("45", "P_SCALEUSER");

        if (cCore.INSTANCE.getConnectionKind() == cCore.ConnectionKindEnum.local) {
            if (cMainObject.INSTANCE.getCurrentPragma().isKiosk)
                createKioskUser();
            if (cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium) {
                createSupportUser();
                createArbeidFamilyAndArticles();
            }
        } else {
            // estamos en cloud
            if (cMainObject.INSTANCE.getCurrentPragma().isKiosk)
                createKioskUser();
        }
        // The ADMIN image refresh runs on every setup pass, not only when ADMIN is first created.
        updateAdminUserImage();
        // This comes after all user creation so that any users created above receive rows too. It
        // also forces ADMIN/28 to inactive at its end.
        createMissingUserPermissions();

        cCommon.SetAdminPwdPerFlavour();
    }
    /**
     * Removes the USER row and then all of USER's permission rows, each with its own data source
     * and no shared transaction. If no USER exists, both deletes affect zero rows.
     */
    public static void clearDefaultEcrUser() {
        fpGenericDataSource f = ConnectionDataSourceOpener.open(null, "main");
        f.delete("ts_Usuarios", "Codigo=?", new String[]{"USER"});
        f.closeDataConnection();
        f.destroy();

        f = new fpGenericDataSource(null);
        f.setConnectionId("main");
        f.activateDataConnection();
        f.delete("ts_PermisosUsuario", "Codigo_Usuario=?", new String[]{"USER"});
        f.closeDataConnection();
        f.destroy();
    }
    public static void clearKioskUser() {
        switch (psCommon.currentPragma.pragmaKind) {
            case kiosk_market:
            case kiosk_beta:
            case maestro_kiosk:
                break;
            default: {
                fpGenericDataSource f = ConnectionDataSourceOpener.open(null, "main");
                f.delete("ts_Usuarios", "Codigo=?", new String[]{"KIOSK"});
                f.closeDataConnection();
                f.destroy();
                break;
            }
        }
    }

    public static void clearPermissions()  {
        psCommon.INSTANCE.clearPermissions();
    }
    /**
     * Clearing first means repeated calls replace USER and its permission rows instead of adding
     * more next to them. The display name comes from the master language string
     * ECR_DEFAULT_USER_NAME. The password is empty, TipoAcceso is "N" and Mano is "L".
     */
    public static void createDefaultEcrUser() {

        clearDefaultEcrUser();
        ContentValues cv = new ContentValues();
        cv.put("Codigo", "USER");
        cv.put("Nombre", psCommon.INSTANCE.getMasterLanguageString("ECR_DEFAULT_USER_NAME"));
        cv.put("Password", "");
        cv.put("TipoAcceso", "N");
        cv.put("Mano", "L");
        cv.put("Estado", "A");

        fpGenericDataSource f = new fpGenericDataSource(null);
        f.setConnectionId("main");
        f.setQuery("SELECT * FROM ts_Usuarios");
        f.activateDataConnection();

        f.insert("ts_Usuarios", cv);
        f.closeDataConnection();
        f.destroy();

        // The permission rows are inserted only after the user row exists. clearDefaultEcrUser
        // above has already removed any old rows, so addPermission does not meet existing pairs.
        createPermissionsForEcr("USER");
    }
    /**
     * Grants codes 1 to 45 as active except 28 and 45, which are stored inactive. This differs
     * from the ADMIN defaults in createMissingUserPermissions, where only 28 is inactive and 45
     * would be inserted active.
     */
    public static void createPermissionsForAdmin(String codeUser) {
        addPermission(codeUser, 1, true);
        addPermission(codeUser, 2, true);
        addPermission(codeUser, 3, true);
        addPermission(codeUser, 4, true);
        addPermission(codeUser, 5, true);
        addPermission(codeUser, 6, true);
        addPermission(codeUser, 7, true);
        addPermission(codeUser, 8, true);
        addPermission(codeUser, 9, true);
        addPermission(codeUser, 10, true);
        addPermission(codeUser, 11, true);
        addPermission(codeUser, 12, true);
        addPermission(codeUser, 13, true);
        addPermission(codeUser, 14, true);
        addPermission(codeUser, 15, true);
        addPermission(codeUser, 16, true);
        addPermission(codeUser, 17, true);
        addPermission(codeUser, 18, true);
        addPermission(codeUser, 19, true);
        addPermission(codeUser, 20, true);
        addPermission(codeUser, 21, true);
        addPermission(codeUser, 22, true);
        addPermission(codeUser, 23, true);
        addPermission(codeUser, 24, true);
        addPermission(codeUser, 25, true);
        addPermission(codeUser, 26, true);
        addPermission(codeUser, 27, true);
        addPermission(codeUser, 28, false);
        addPermission(codeUser, 29, true);
        addPermission(codeUser, 30, true);
        addPermission(codeUser, 31, true);
        addPermission(codeUser, 32, true);
        addPermission(codeUser, 33, true);
        addPermission(codeUser, 34, true);
        addPermission(codeUser, 35, true);
        addPermission(codeUser, 36, true);
        addPermission(codeUser, 37, true);
        addPermission(codeUser, 38, true);
        addPermission(codeUser, 39, true);
        addPermission(codeUser, 40, true);
        addPermission(codeUser, 41, true);
        addPermission(codeUser, 42, true);
        addPermission(codeUser, 43, true);
        addPermission(codeUser, 44, true);
        addPermission(codeUser, 45, false);
    }
    /**
     * Stores the same states as createPermissionsForAdmin: all of 1 to 45 active except 28 and 45.
     */
    public static void createPermissionsForEcr(String codeUser) {
        addPermission(codeUser, 1, true);
        addPermission(codeUser, 2, true);
        addPermission(codeUser, 3, true);
        addPermission(codeUser, 4, true);
        addPermission(codeUser, 5, true);
        addPermission(codeUser, 6, true);
        addPermission(codeUser, 7, true);
        addPermission(codeUser, 8, true);
        addPermission(codeUser, 9, true);
        addPermission(codeUser, 10, true);
        addPermission(codeUser, 11, true);
        addPermission(codeUser, 12, true);
        addPermission(codeUser, 13, true);
        addPermission(codeUser, 14, true);
        addPermission(codeUser, 15, true);
        addPermission(codeUser, 16, true);
        addPermission(codeUser, 17, true);
        addPermission(codeUser, 18, true);
        addPermission(codeUser, 19, true);
        addPermission(codeUser, 20, true);
        addPermission(codeUser, 21, true);
        addPermission(codeUser, 22, true);
        addPermission(codeUser, 23, true);
        addPermission(codeUser, 24, true);
        addPermission(codeUser, 25, true);
        addPermission(codeUser, 26, true);
        addPermission(codeUser, 27, true);
        addPermission(codeUser, 28, false);
        addPermission(codeUser, 29, true);
        addPermission(codeUser, 30, true);
        addPermission(codeUser, 31, true);
        addPermission(codeUser, 32, true);
        addPermission(codeUser, 33, true);
        addPermission(codeUser, 34, true);
        addPermission(codeUser, 35, true);
        addPermission(codeUser, 36, true);
        addPermission(codeUser, 37, true);
        addPermission(codeUser, 38, true);
        addPermission(codeUser, 39, true);
        addPermission(codeUser, 40, true);
        addPermission(codeUser, 41, true);
        addPermission(codeUser, 42, true);
        addPermission(codeUser, 43, true);
        addPermission(codeUser, 44, true);
        addPermission(codeUser, 45, false);
    }
    /**
     * Only ten codes end up active: 1, 3, 5, 8, 11, 13, 14, 16, 18 and 42. All the others up to 45
     * are inactive. This set differs from the defaults createMissingUserPermissions applies to
     * ordinary users.
     */
    public static void createPermissionsForUser(String codeUser) {
        addPermission(codeUser, 1, true);
        addPermission(codeUser, 2, false);
        addPermission(codeUser, 3, true);
        addPermission(codeUser, 4, false);
        addPermission(codeUser, 5, true);
        addPermission(codeUser, 6, false);
        addPermission(codeUser, 7, false);
        addPermission(codeUser, 8, true);
        addPermission(codeUser, 9, false);
        addPermission(codeUser, 10, false);
        addPermission(codeUser, 11, true);
        addPermission(codeUser, 12, false);
        addPermission(codeUser, 13, true);
        addPermission(codeUser, 14, true);
        addPermission(codeUser, 15, false);
        addPermission(codeUser, 16, true);
        addPermission(codeUser, 17, false);
        addPermission(codeUser, 18, true);
        addPermission(codeUser, 19, false);
        addPermission(codeUser, 20, false);
        addPermission(codeUser, 21, false);
        addPermission(codeUser, 22, false);
        addPermission(codeUser, 23, false);
        addPermission(codeUser, 24, false);
        addPermission(codeUser, 25, false);
        addPermission(codeUser, 26, false);
        addPermission(codeUser, 27, false);
        addPermission(codeUser, 28, false);
        addPermission(codeUser, 29, false);
        addPermission(codeUser, 30, false);
        addPermission(codeUser, 31, false);
        addPermission(codeUser, 32, false);
        addPermission(codeUser, 33, false);
        addPermission(codeUser, 34, false);
        addPermission(codeUser, 35, false);
        addPermission(codeUser, 36, false);
        addPermission(codeUser, 37, false);
        addPermission(codeUser, 38, false);
        addPermission(codeUser, 39, false);
        addPermission(codeUser, 40, false);
        addPermission(codeUser, 41, false);
        addPermission(codeUser, 42, true);
        addPermission(codeUser, 43, false);
        addPermission(codeUser, 44, false);
        addPermission(codeUser, 45, false);
    }
    /**
     * On every call, if ADMIN exists, its Nombre is set to "Admin" and its SSOC is emptied. After
     * that, a support user is created only if no row carries the SSOC marker value, so repeated
     * calls do not create duplicates.
     */
    public static void createSupportUser() {
        // actualizamos el nombre de ADMIN
        fpGenericDataSource fc = QueryDataSourceOpener.open(null,"main","SELECT * FROM ts_Usuarios where Codigo = \"ADMIN\"");
        Cursor c = fc.getCursor().getCursor();
        if (c.getCount() >= 1) {
            c.moveToFirst();
            ContentValues cv = new ContentValues();
            cv.put("Nombre", "Admin");
            cv.put("SSOC","");
            fpGenericDataSource f = new fpGenericDataSource(null);
            f.setConnectionId("main");
            f.activateDataConnection();
            f.beginTransaction();
            f.modify("ts_Usuarios", cv, "Codigo=?", new String[]{"ADMIN"});
            f.commitTransaction();
            f.closeDataConnection();
            f.destroy();
        }
        fc.closeDataConnection();
        fc.destroy();

        fpGenericDataSource fpCajas = new fpGenericDataSource(null);
        fpCajas.setConnectionId("main");
        // The support user is found through its SSOC value, not through Codigo, because its code
        // is generated at creation time.
        fpCajas.setQuery("SELECT * FROM ts_Usuarios where SSOC = \"00000000097\"");
        fpCajas.activateDataConnection();

        Cursor cc = fpCajas.getCursor().getCursor();
        if (cc.getCount() <= 0) {
            cc.moveToFirst();
            // creamos el numero de usuario
            NumberFormat numberFormat = new DecimalFormat("0", psCommon.INSTANCE.getPosDecimalFormatSymbols());
            fpGenericDataSource fpG = new fpGenericDataSource(null);
            fpG.setConnectionId("main");
            // Every Codigo is exposed under the alias NEXT so that fpGenericData.getNextCode can
            // derive the new numeric code from that column.
            fpG.setQuery("SELECT Codigo \"NEXT\" FROM ts_Usuarios");
            fpG.activateDataConnection();
            double d = fpGenericData.getNextCode(fpG.getCursor(), "NEXT");
            fpG.closeDataConnection();
            fpG.destroy();
            String code = numberFormat.format(d);

            ContentValues cv = new ContentValues();
            cv.put("Codigo", code);
            cv.put("Nombre", "SUPPORT");
            cv.put("SSOC", "00000000097");
            cv.put("Estado", "A");
            // TipoAcceso "T" keeps this user out of the getRegular* lists, which all filter out
            // TipoAcceso 'T'.
            cv.put("TipoAcceso", "T");
            Bitmap bitmap = ((BitmapDrawable) cMain.getContext().getResources().getDrawable(R.drawable.supportuser)).getBitmap();
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bs);
            cv.put("Imagen", bs.toByteArray());

            fpGenericDataSource f = new fpGenericDataSource(null);
            f.setConnectionId("main");
            f.activateDataConnection();
            f.beginTransaction();
            f.insert("ts_Usuarios", cv);
            f.commitTransaction();
            f.closeDataConnection();
            f.destroy();

            // Permissions are added only for a newly created support user. If a support user
            // already exists and lacks some rows, createMissingUserPermissions fills them later
            // with the general defaults, because its code is neither ADMIN nor KIOSK.
            createSupportUserPermissions();
        }

        fpCajas.closeDataConnection();
        fpCajas.destroy();
    }
    /**
     * Inserts KIOSK with an empty password, TipoAcceso "N", Mano "L" and the kiosk_user image when
     * it is absent. It then always deletes all of KIOSK's permission rows, so if it is called on
     * its own, KIOSK ends up with no rows and every isUserAllowed check for it returns false.
     */
    public static void createKioskUser() {
        fpGenericDataSource fc = QueryDataSourceOpener.open(null, "main","SELECT * FROM ts_Usuarios where Codigo = 'KIOSK'");
        if (fc.getCursor().getCursor().getCount() <= 0) {
            ContentValues contentValues = ContentValuesBuilder.create("Codigo", "KIOSK","Nombre", "KIOSK");

            contentValues.put("Password", "");
            contentValues.put("TipoAcceso", "N");
            contentValues.put("Estado", "A");
            contentValues.put("Mano", "L");
            Bitmap bitmap = ((BitmapDrawable) AppCompatResources.getDrawable(psCommon.INSTANCE.getContext(), R.drawable.kiosk_user)).getBitmap();
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bs);
            contentValues.put("Imagen", bs.toByteArray());

            fpGenericDataSource f = new fpGenericDataSource(null);
            f.setConnectionId("main");
            f.activateDataConnection();
            f.beginTransaction();
            f.insert("ts_Usuarios", contentValues);
            f.commitTransaction();
            f.closeDataConnection();
            f.destroy();
        }
        fc.closeDataConnection();
        fc.destroy();

        // The delete runs whether or not the user was just inserted. In checkPermissionTable, the
        // createMissingUserPermissions call that follows rebuilds these rows with the kiosk
        // defaults.
        fpGenericDataSource f = new fpGenericDataSource(null);
        f.setConnectionId("main");
        f.activateDataConnection();
        f.delete("ts_PermisosUsuario", "Codigo_Usuario=?", new String[]{"KIOSK"});
        f.closeDataConnection();
        f.destroy();
    }
    /**
     * Walks every user against every permission code, running one lookup per pair and inserting
     * only the pairs that are missing. Existing rows keep their Estado, except ADMIN/28, which is
     * forced inactive at the end. For example, 4 users and 45 codes mean 180 lookup queries, plus
     * one insert for each missing pair.
     */
    public static void createMissingUserPermissions() {
        fpGenericDataSource f = QueryDataSourceOpener.open(null, "main","SELECT * FROM ts_Usuarios");
        fpGenericDataSource fp = QueryDataSourceOpener.open(null,"main", "SELECT * FROM ts_Permisos");

        Cursor crUser = f.getCursor().getCursor();
        Cursor crPermissions = fp.getCursor().getCursor();

        String codeUser = "";
        String codePermission = "";
        crUser.moveToFirst();
        while (!crUser.isAfterLast()) {
            // The permission cursor is rewound for each user, so every user is checked against the
            // full code list.
            crPermissions.moveToFirst();
            while (!crPermissions.isAfterLast()) {
                codeUser = crUser.getString(crUser.getColumnIndex("Codigo"));
                codePermission = crPermissions.getString(crPermissions.getColumnIndex("Codigo"));

                fpGenericDataSource fpCajas = DataSourceFactory.createDataSource(null, "main");
                // Both codes come from the database as text and are escaped before being placed in
                // quoted literals.
                fpCajas.setQuery("SELECT * FROM ts_PermisosUsuario where Codigo_Usuario='" + escapeSql(codeUser) + "' and Codigo_Permiso = '" + escapeSql(codePermission) + "'");
                fpCajas.activateDataConnection();

                Cursor cc = fpCajas.getCursor().getCursor();
                if (cc.getCount() <= 0) {
                    ContentValues cv = ContentValuesBuilder.create(
                            "Codigo_Usuario", codeUser,
                            "Codigo_Permiso", codePermission);

                    // Default states for a new row: ADMIN gets everything active except 28. KIOSK
                    // gets only 5, 13, 16, 20 and 36 active. Every other user gets 16 to 22, 24,
                    // 29, 30, 32, 33, 37, 38 and 42 active and the rest inactive. For example,
                    // USER missing code 20 gets Estado "A", and USER missing code 23 gets "I".
                    if (codeUser.equals("ADMIN")) {
                        if (codePermission.equals("28"))
                            cv.put("Estado", "I");
                        else
                            cv.put("Estado", "A");
                    }
                    else if (codeUser.equals("KIOSK")) {
                        if ((codePermission.equals("16")) ||
                                (codePermission.equals("5")) ||
                                (codePermission.equals("13")) ||
                                (codePermission.equals("20")) ||
                                (codePermission.equals("36")))
                            cv.put("Estado", "A");
                        else
                            cv.put("Estado", "I");
                    }
                    else {
                        if ((codePermission.equals("16")) || (codePermission.equals("17")) ||
                                (codePermission.equals("18")) || (codePermission.equals("19")) ||
                                (codePermission.equals("20")) || (codePermission.equals("21")) ||
                                (codePermission.equals("22")) || (codePermission.equals("24")) ||
                                (codePermission.equals("29")) || (codePermission.equals("30")) ||
                                (codePermission.equals("32")) || (codePermission.equals("33")) ||
                                (codePermission.equals("37")) || (codePermission.equals("38")) ||
                                (codePermission.equals("42")))
                            cv.put("Estado", "A");
                        else
                            cv.put("Estado", "I");
                    }
                    // Each missing pair is inserted in its own short transaction, so a failure
                    // affects only that pair. Rows inserted earlier stay committed.
                    fpGenericDataSource fn = new fpGenericDataSource(null);
                    fn.setConnectionId("main");
                    fn.activateDataConnection();
                    fn.beginTransaction();
                    fn.insert("ts_PermisosUsuario", cv);
                    fn.commitTransaction();
                    fn.closeDataConnection();
                    fn.destroy();

                }
                // The per-pair cursor and data source are released on every iteration; otherwise
                // one source would stay open for each pair checked.
                cc.close();
                fpCajas.closeDataConnection();
                fpCajas.destroy();
                crPermissions.moveToNext();
            }
            crUser.moveToNext();
        }
        crUser.close();
        crPermissions.close();
        fp.closeDataConnection();;
        fp.destroy();
        f.closeDataConnection();
        f.destroy();

        fpGenericDataSource fn = new fpGenericDataSource(null);
        fn.setConnectionId("main");
        fn.activateDataConnection();

        ContentValues cv = new ContentValues();
        cv.put("Estado","I");
        // Without this update, an ADMIN/28 row that already exists as active would stay active,
        // because the loop above only fills missing rows. When no such row exists, the update
        // changes nothing.
        fn.modify("ts_PermisosUsuario",cv ,"Codigo_Usuario = ? and Codigo_Permiso = ?",new String[]{"ADMIN","28"});

        fn.closeDataConnection();
        fn.destroy();
    }
    /**
     * Same pair walk as createMissingUserPermissions, but limited to users with the support SSOC
     * marker. Missing rows are inserted active except code 24, which is inserted inactive.
     * Existing rows are not changed.
     */
    public static void createSupportUserPermissions() {
        fpGenericDataSource f = QueryDataSourceOpener.open(null, "main","SELECT * FROM ts_Usuarios where SSOC = \"00000000097\"");
        fpGenericDataSource fp = QueryDataSourceOpener.open(null,"main","SELECT * FROM ts_Permisos");

        Cursor crUser = f.getCursor().getCursor();
        Cursor crPermissions = fp.getCursor().getCursor();

        String codeUser = "";
        String codePermission = "";
        crUser.moveToFirst();
        while (!crUser.isAfterLast()) {
            crPermissions.moveToFirst();
            while (!crPermissions.isAfterLast()) {
                codeUser = crUser.getString(crUser.getColumnIndex("Codigo"));
                codePermission = crPermissions.getString(crPermissions.getColumnIndex("Codigo"));

                fpGenericDataSource fpCajas = DataSourceFactory.createDataSource(null, "main");
                fpCajas.setQuery("SELECT * FROM ts_PermisosUsuario where Codigo_Usuario='" + escapeSql(codeUser) + "' and Codigo_Permiso = '" + escapeSql(codePermission) + "'");
                fpCajas.activateDataConnection();

                Cursor cc = fpCajas.getCursor().getCursor();
                if (cc.getCount() <= 0) {
                    ContentValues cv = ContentValuesBuilder.create(
                            "Codigo_Usuario", codeUser,
                            "Codigo_Permiso", codePermission);

                    if (codePermission.equals("24"))
                        cv.put("Estado", "I");
                    else
                        cv.put("Estado", "A");

                    fpGenericDataSource fn = new fpGenericDataSource(null);
                    fn.setConnectionId("main");
                    fn.activateDataConnection();
                    fn.beginTransaction();
                    fn.insert("ts_PermisosUsuario", cv);
                    fn.commitTransaction();
                    fn.closeDataConnection();
                    fn.destroy();

                }
                cc.close();
                fpCajas.closeDataConnection();
                fpCajas.destroy();
                crPermissions.moveToNext();
            }
            crUser.moveToNext();
        }
        crUser.close();
        crPermissions.close();
        fp.closeDataConnection();;
        fp.destroy();
        f.closeDataConnection();
        f.destroy();
    }

    /**
     * Takes active users that are not TipoAcceso 'T' and not ADMIN, ordered by Nombre. It then
     * keeps only those whose UP_SCALEUSER row is active, which costs one permission query per
     * user. Each kept row is copied into a ContentValues by pBasics.getRecord.
     */
    public static ArrayList<ContentValues> getRegularScaleUsersWithoutAdmin() {
        ArrayList<ContentValues> users = new ArrayList<ContentValues>();

        fpGenericDataSource fc = QueryDataSourceOpener.open(null,"main","SELECT * FROM ts_Usuarios where Estado ='A' and TipoAcceso <> 'T' and Codigo <> 'ADMIN' order by Nombre");
        fc.getCursor().moveToFirst();
        while (!CursorEndChecker.isCursorAtEnd(fc)) {
            // This uses the uncached per-user overload, so checking other users does not disturb
            // the current user's cache in psCommon.
            if (cDBUsers.isUserAllowed(fc.getCursor().getString("Codigo"), pEnum.UserPermissionsEnum.UP_SCALEUSER))
                users.add(pBasics.getRecord(fc.getCursor().getCursor()));
            fc.getCursor().moveToNext();
        }
        fc.closeDataConnection();
        fc.destroy();

        return users;
    }
    /**
     * Applies the same query and the same filter as getRegularScaleUsersWithoutAdmin, so its
     * result matches that list's size. A change to one filter needs the same change in the other.
     */
    public static int getRegularScaleUsersWithoutAdminCount() {
        int count = 0;
        fpGenericDataSource fc = QueryDataSourceOpener.open(null,"main","SELECT * FROM ts_Usuarios where Estado ='A' and TipoAcceso <> 'T' and Codigo <> 'ADMIN' order by Nombre");
        fc.getCursor().moveToFirst();
        while (!CursorEndChecker.isCursorAtEnd(fc)) {
            if (cDBUsers.isUserAllowed(fc.getCursor().getString("Codigo"), pEnum.UserPermissionsEnum.UP_SCALEUSER))
                count++;
            fc.getCursor().moveToNext();
        }
        fc.closeDataConnection();
        fc.destroy();
        return count;
    }
    /**
     * Active users that are not TipoAcceso 'T', ADMIN included, ordered by Nombre. The loop ends
     * only because RecordCollector.collectRecord moves the cursor on; nothing else in the loop
     * advances it.
     */
    public static ArrayList<ContentValues> getRegularUsers() {
        ArrayList<ContentValues> users = new ArrayList<ContentValues>();

        fpGenericDataSource fc = QueryDataSourceOpener.open(null,"main","SELECT * FROM ts_Usuarios where Estado ='A' and TipoAcceso <> 'T' order by Nombre");
        fc.getCursor().moveToFirst();
        while (!CursorEndChecker.isCursorAtEnd(fc)) {
            RecordCollector.collectRecord(fc,users);
        }
        fc.closeDataConnection();
        fc.destroy();

        return users;
    }
    /**
     * Same as getRegularUsers except that ADMIN is left out, and it also depends on collectRecord
     * advancing the cursor.
     */
    public static ArrayList<ContentValues> getRegularUsersWithoutAdmin() {
        ArrayList<ContentValues> users = new ArrayList<ContentValues>();

        fpGenericDataSource fc = QueryDataSourceOpener.open(null,"main","SELECT * FROM ts_Usuarios where Estado ='A' and TipoAcceso <> 'T' and Codigo <> 'ADMIN' order by Nombre");
        fc.getCursor().moveToFirst();
        while (!CursorEndChecker.isCursorAtEnd(fc)) {
            RecordCollector.collectRecord(fc,users);
        }
        fc.closeDataConnection();
        fc.destroy();

        return users;
    }
    /**
     * Returns the Imagen blob of the given user. The result is null when there is no row, when the
     * stored image is null, or when any exception occurs, because the catch discards the error.
     */
    public static byte[] getUserImage(String userCode) {
        byte[] imagen = null;
        try {
            fpGenericDataSource fp = new fpGenericDataSource(null);
            fp.setConnectionId("main");
            fp.setQuery("SELECT * FROM ts_Usuarios where Codigo ='" + escapeSql(userCode) + "'");
            // The source is silenced, so a failing query yields no cursor or an exception instead
            // of being reported, and both of those cases return null.
            fp.setSilenced(true);
            fp.activateDataConnection();

            if (fp.getCursor() != null) {
                Cursor c = fp.getCursor().getCursor();
                // The count is checked after moveToFirst, so an empty result skips the blob read
                // and leaves the result null.
                c.moveToFirst();
                if (c.getCount() > 0)
                    imagen = c.getBlob(c.getColumnIndex("Imagen"));
            }

            fp.closeDataConnection();
            fp.destroy();
        } catch (Exception e) {
        }
        return imagen;
    }
    /**
     * Reads Nombre for the given code and returns "" when no row matches.
     */
    public static String getUserName(String userCode) {
        String userName = "";
        fpGenericDataSource fc = DataSourceFactory.createDataSource(null, "main");
        Cursor c = QueryCursorLoader.loadCursor("SELECT * FROM ts_Usuarios where Codigo ='", escapeSql(userCode), "'", fc);
        if (c.getCount() > 0) {
            userName = c.getString(c.getColumnIndex("Nombre"));
        }
        fc.closeDataConnection();
        fc.destroy();
        return userName;
    }
    /**
     * Unlike the getRegular* methods, this list keeps TipoAcceso 'T' users and ADMIN; only Estado
     * 'A' is required.
     */
    public static ArrayList<ContentValues> getUsers() {
        ArrayList<ContentValues> users = new ArrayList<ContentValues>();

        fpGenericDataSource fc = QueryDataSourceOpener.open(null,"main","SELECT * FROM ts_Usuarios where Estado ='A' order by Nombre");

        if (fc.getCursor() != null) {
            fc.getCursor().moveToFirst();
            while (!CursorEndChecker.isCursorAtEnd(fc)) {
                RecordCollector.collectRecord(fc,users);
            }
        }
        fc.closeDataConnection();
        fc.destroy();

        return users;
    }
    /**
     * Applies isReverseUser(String) to the current session user.
     */
    public static boolean isReverseUser() {
        return isReverseUser(cMainObject.INSTANCE.getUSUARIO());
    }

    /**
     * Cached check for the current session user. The cache is an array of Boolean with one slot
     * per permission, where slot GetValor() - 1 holds the answer; for example, a permission whose
     * value is 5 uses slot 4. A null slot means the answer has not been looked up yet.
     */
    public static Boolean isUserAllowed(pEnum.UserPermissionsEnum up) {

        // When the session user differs from the cached one, the cache is rebuilt empty for the
        // new user, so answers from a previous user are never reused.
        if (!pBasics.isEquals(psCommon.INSTANCE.getCurrentUser(),cMainObject.INSTANCE.getUSUARIO())) {
            psCommon.INSTANCE.setCurrentUser(cMainObject.INSTANCE.getUSUARIO());
            psCommon.INSTANCE.setCurrentPermissions(new Boolean[pEnum.UserPermissionsEnum.GetCount()]);
            for (int i = 0;i<pEnum.UserPermissionsEnum.GetCount();i++)
                psCommon.INSTANCE.getCurrentPermissions()[i] = null;
        }

        if ((pBasics.isEquals(psCommon.INSTANCE.getCurrentUser(),cMainObject.INSTANCE.getUSUARIO())) && (psCommon.INSTANCE.getCurrentPermissions()[up.GetValor() - 1] != null)) {
            return psCommon.INSTANCE.getCurrentPermissions()[up.GetValor() - 1];
        }

        // A missing row, any Estado other than "A", or an exception all give false. That false is
        // cached too, so a failed lookup is not retried until the cached user changes.
        Boolean resultado = false;
        try {
            fpGenericDataSource fc = new fpGenericDataSource(null);
            fc.setSilenced(true);
            fc.setConnectionId("main");
            fc.setQuery("SELECT * FROM ts_PermisosUsuario where Codigo_Usuario = '" + escapeSql(cMainObject.INSTANCE.getUSUARIO()) + "' and Codigo_Permiso = " + up.GetValor());
            fc.activateDataConnection();

            Cursor c = fc.getCursor().getCursor();
            if (c.getCount() > 0) {
                c.moveToFirst();
                if (c.getString(c.getColumnIndex("Estado")).equals("A"))
                    resultado = true;
            }
            c.close();
            fc.closeDataConnection();
            fc.destroy();
        } catch (Exception e) {
            resultado = false;
        }
        // The computed answer is stored before returning, so later checks of the same permission
        // for this user skip the query.
        psCommon.INSTANCE.getCurrentPermissions()[up.GetValor() - 1] = resultado;
        return resultado;
    }

    /**
     * Returns true only when the user's Mano is exactly "R". If no row matches, the value stays ""
     * and the result is false.
     */
    public static boolean isReverseUser(String userCode) {
        String userHand = "";
        fpGenericDataSource fc = DataSourceFactory.createDataSource(null, "main");
        Cursor c = QueryCursorLoader.loadCursor("SELECT * FROM ts_Usuarios where Codigo ='", escapeSql(userCode), "'", fc);
        if (c.getCount() > 0) {
            userHand = c.getString(c.getColumnIndex("Mano"));
        }
        fc.closeDataConnection();
        fc.destroy();
        if (pBasics.isEquals(userHand, "R"))
            return true;
        else
            return false;
    }

    /**
     * Same rule as the cached overload (only Estado "A" grants, and a missing row or an exception
     * gives false), but for any user code and without touching the psCommon cache.
     */
    public static Boolean isUserAllowed(String userCode,pEnum.UserPermissionsEnum up) {
        Boolean resultado = false;
        try {
            fpGenericDataSource fc = new fpGenericDataSource(null);
            fc.setSilenced(true);
            fc.setConnectionId("main");
            fc.setQuery("SELECT * FROM ts_PermisosUsuario where Codigo_Usuario = '" + escapeSql(userCode) + "' and Codigo_Permiso = " + up.GetValor());
            fc.activateDataConnection();

            Cursor c = fc.getCursor().getCursor();
            if (c.getCount() > 0) {
                c.moveToFirst();
                if (c.getString(c.getColumnIndex("Estado")).equals("A"))
                    resultado = true;
            }
            c.close();
            fc.closeDataConnection();
            fc.destroy();
        } catch (Exception e) {
            resultado = false;
        }

        return resultado;
    }
}
