/*
 * Builds and shows a dialog of utility actions for the current till. Each action is included only
 * when its conditions hold: the stored install type, whether the setup is cloud-managed, the
 * user's utilities permission, the demo licence, the Belgian fiscal engine and the region's
 * CLEAR_SALES flag. Tapping an entry starts pConfigurationLauncher for the matching page, and the
 * result comes back to the caller's onActivityResult under request code 30.
 */
package com.selvorix.pos;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.licensemgr.cLicenseManager;

import java.util.ArrayList;

/**
 * Popup list of the utilities that the "Utilidades" tab of pConfiguration offers. The items and
 * their conditions follow pConfiguration.buildMenuForInstallType and updateItemStates: items that
 * pConfiguration would disable are left out here.
 */
public class cUtilities {

    public static void showPopup(final Activity activity) {
        String tipoInstalacion = fpConfigData.getConfig("CAJA", "TIPOINSTALACION");
        boolean allowed = cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_UTILIDADES);
        boolean belgium = (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium);

        // pages and captions are filled in lockstep, so the tapped index i selects caption i and
        // page i; adding to one list without the other would launch the wrong page.
        final ArrayList<cCommon.AssistPagesEnum> pages = new ArrayList<>();
        ArrayList<String> captions = new ArrayList<>();

        // Import and export are built only in the full layout (install type "1", not cloud-managed).
        if (pBasics.isEquals(tipoInstalacion, "1") && !cCore.INSTANCE.isCloudManaged()) {
            if (allowed && !cLicenseManager.isDemo()) {
                pages.add(cCommon.AssistPagesEnum.ImportarDatos);
                captions.add(cCommon.getLanguageString(R.string.Importacion_de_Datos));
            }
            if (allowed) {
                pages.add(cCommon.AssistPagesEnum.ExportarDatos);
                captions.add(cCommon.getLanguageString(R.string.Exportacion_de_Datos));
            }
        }

        // Data-wipe and backup are built for install type "1" (full or cloud layout) and "3".
        if (pBasics.isEquals(tipoInstalacion, "1") || pBasics.isEquals(tipoInstalacion, "3")) {
            // A sales wipe also needs the region's CLEAR_SALES flag or a demo licence, and the
            // Belgian engine hides both wipe options.
            if (allowed && !belgium && (psCommon.INSTANCE.getRegionConfigBoolean("CLEAR_SALES") || cLicenseManager.isDemo())) {
                pages.add(cCommon.AssistPagesEnum.BorradoVentas);
                captions.add(cCommon.getLanguageString(R.string.Vaciado_datos_de_ventas));
            }
            if (allowed && !belgium) {
                pages.add(cCommon.AssistPagesEnum.BorradoTotal);
                captions.add(cCommon.getLanguageString(R.string.Vaciado_bases_de_datos));
            }
            // Backup has no permission check, so install types "1" and "3" always give at least
            // one entry; any other type, such as "2", shows a dialog with a title and no items.
            pages.add(cCommon.AssistPagesEnum.Backup);
            captions.add(cCommon.getLanguageString(R.string.Copia_de_Seguridad));
        }

        final CharSequence[] items = captions.toArray(new CharSequence[captions.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, psCommon.currentPragma.getDialogStyle());
        builder.setTitle(cCommon.getLanguageString(R.string.Utilidades));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                Intent myIntent = new Intent(activity, pConfigurationLauncher.class);
                // The page's numeric value, not its enum name, is sent as the LAUNCH extra.
                Integer launchId = pages.get(item).value();
                myIntent.putExtra("LAUNCH", launchId);
                activity.startActivityForResult(myIntent, 30);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
