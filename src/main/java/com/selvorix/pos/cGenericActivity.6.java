package com.selvorix.pos;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import com.selvorix.base.common.DateFormatter;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pPragma;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.components.core.CommonVariables;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.components.cAdMob;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.fiscalization.signatures.cSignatureSkeleton;
import com.selvorix.pos.helpers.cSearchReceipts;
import com.selvorix.pos.licensemgr.cLicenseManager;
import com.selvorix.pos.themes.api.cInterface;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

public class cGenericActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    public ActionBar actionBar = null;
    public Object adyenResultManager;

    public Menu DrawerMenu;

    /**
     * Builds the navigation drawer from main_drawer and then trims it. Each item is looked up by
     * id and skipped when absent, so the same routine works for layouts that omit some entries.
     * The menu is kept in DrawerMenu for later updates.
     */
    public final void populateDrawerMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_drawer, menu);
        MenuItem menuItem;
        this.DrawerMenu = menu;

        //Si es un KIOSK
        // Y el usuario es KIOSK
        //muestro menu reducido
        if ((cMainObject.INSTANCE.getCurrentPragma().isKiosk) && (pBasics.isEquals(cMainObject.INSTANCE.getUSUARIO(),"KIOSK"))) {
            //backup&restore, Sincronizar, Enviar Datos, Utilidades, Configurar, QR (Infoventa), Idioma,
            //mainmenu_item_sendevents,mainmenu_item_whatsnew, mainmenu_item_stresstest,mainmenu_item_inout,
            //mainmenu_item_invoices,mainmenu_item_documents,mainmenu_item_setdemo,mainmenu_item_news,
            //mainmenu_item_androidconfig,mainmenu_item_updates,mainmenu_item_sendticketjson, mainmenu_item_exit, mainmenu_item_configurar
            menuItem = menu.findItem(R.id.mainmenu_item_backuprestore);
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.mainmenu_item_sincronizar);
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.mainmenu_item_senddata);
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.mainmenu_item_utilities);
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.mainmenu_item_configurar);
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.mainmenu_item_qrcode);
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.mainmenu_item_tbai);
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.mainmenu_item_verifactu);
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.mainmenu_item_feed);
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.mainmenu_item_idioma);
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.mainmenu_item_sendevents);
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.mainmenu_item_whatsnew);
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.mainmenu_item_stresstest);
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.mainmenu_item_inout);
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.mainmenu_item_invoices);
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.mainmenu_item_documents);
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.mainmenu_item_setdemo);
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.mainmenu_item_news);
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.mainmenu_item_androidconfig);
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.mainmenu_item_updates);
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.mainmenu_item_sendticketjson);
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.mainmenu_item_exit);
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.mainmenu_item_configurar);
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.mainmenu_item_databasesetup);
            if (menuItem != null) {
                menuItem.setVisible(false);
                menuItem.setEnabled(false);
            }
            // Called in both branches so subclasses get their post-build hook only after every
            // item's visibility has been settled; moving it earlier would expose the full inflated
            // menu to that hook.
            this.menuCreated();
        }
        else {
            // Menu
            menuItem = menu.findItem(R.id.mainmenu_item_androidconfig);
            if (menuItem != null) menuItem.setVisible(false);

            menuItem = menu.findItem(R.id.mainmenu_item_backuprestore);
            if (menuItem != null) {
                if (cMainObject.INSTANCE.isDemo()) {
                    menuItem.setEnabled(true);
                }
                else {
                    menuItem.setEnabled(true);
                }
            }

            menuItem = menu.findItem(R.id.mainmenu_item_sincronizar);
            if (menuItem != null) {
                if (cCore.INSTANCE.getConnectionKind() == cCore.ConnectionKindEnum.local) {
                    menuItem.setEnabled(false);
                    menuItem.setVisible(false);
                }
                else {
                    menuItem.setEnabled(true);
                    menuItem.setVisible(true);
                }
            }

            menuItem = menu.findItem(R.id.mainmenu_item_senddata);
            if (menuItem != null) {
                if (cCore.INSTANCE.getConnectionKind() == cCore.ConnectionKindEnum.local) {
                    // Sending data is available only from a local install holding one of the
                    // server-type licences. A remote connection always hides it, because the data
                    // is then already on the server.
                    switch (cLicenseManager.getLicenseKindExtended()) {
                        case Server:
                        case ProToServer:
                        case KioskServer:
                        case Server3:
                        case Server6:
                            menuItem.setVisible(true);
                            menuItem.setEnabled(true);
                            break;
                        default:
                            menuItem.setVisible(false);
                            menuItem.setEnabled(false);
                    }
                }
                else {
                    menuItem.setEnabled(false);
                    menuItem.setVisible(false);
                }
            }

            menuItem = menu.findItem(R.id.mainmenu_item_feed);
            if (menuItem != null) {
                menuItem.setVisible(false);
            }

            menuItem = menu.findItem(R.id.mainmenu_item_stresstest);
            if (menuItem != null) {
                if (fpConfigData.isLicensePropertyEnabled("DEV_FORCE_STRESS_TEST")) {
                    menuItem.setVisible(true);
                }
                else {
                    menuItem.setVisible(false);
                }
            }

            menuItem = menu.findItem(R.id.mainmenu_item_inout);
            if (menuItem != null) {
                // Disabled while the current activity is the login screen, matched by class name
                // containing "loginnew" in any case. Visibility is still decided by the two checks
                // below, which can only hide it.
                if (this.getLocalClassName().toLowerCase().contains("loginnew")) menuItem.setEnabled(false);
                else  menuItem.setEnabled(true);
                // The marking flag defaults to "I" and becomes "A" only when USE_MARCAJES reads
                // true. If reading it throws, it stays "I" and the item ends up hidden.
                String tMarcajes = "I";
                try {
                    if (cMainObject.INSTANCE.getUSE_MARCAJES())
                        tMarcajes = "A";
                }
                catch(Exception e) {}
                // Check-in/out is offered only on a local connection with markings enabled. Either
                // failing check hides it, whatever the login-screen test decided above.
                if (cCore.INSTANCE.getConnectionKind() != cCore.ConnectionKindEnum.local) {
                    menuItem.setEnabled(false);
                    menuItem.setVisible(false);
                }
                if (!pBasics.isEquals(tMarcajes,"A")) {
                    menuItem.setEnabled(false);
                    menuItem.setVisible(false);
                }

            }

            menuItem = menu.findItem(R.id.mainmenu_item_configurar);
            if (menuItem != null) {
                if (pBasics.isCHDROID()) {
                    menuItem.setEnabled(false);
                    menuItem.setVisible(false);
                }
            }

            menuItem = menu.findItem(R.id.mainmenu_item_qrcode);
            if (menuItem != null) {
                // Se muestra solo si el licenseKind es Server

                switch (cLicenseManager.getLicenseKindExtended()) {
                    case Server:
                    case ProToServer:
                    case KioskServer:
                    case Server3:
                    case Server6:
                        menuItem.setVisible(true);
                        menuItem.setEnabled(true);
                        break;
                    default:
                        menuItem.setVisible(false);
                        menuItem.setEnabled(false);
                }
            }

            menuItem = menu.findItem(R.id.mainmenu_item_tbai);
            if (menuItem != null) {
                // TicketBAI appears only when it is the active fiscal engine and its fiscalization
                // is also switched on. Verifactu, below, needs only the engine match.
                if (cCommon.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.TBAI) {
                    if (cSignatureSkeleton.isTBaiFiscalizationEnabled()) {
                        menuItem.setVisible(true);
                        menuItem.setEnabled(true);
                    }
                    else {
                        menuItem.setVisible(false);
                        menuItem.setEnabled(false);
                    }
                }
                else {
                    menuItem.setVisible(false);
                    menuItem.setEnabled(false);
                }
            }

            menuItem = menu.findItem(R.id.mainmenu_item_verifactu);
            if (menuItem != null) {
                if (cCommon.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Verifactu){
                    menuItem.setVisible(true);
                    menuItem.setEnabled(true);
                }
                else {
                    menuItem.setVisible(false);
                    menuItem.setEnabled(false);
                }
            }


            // Documents stays visible only if every check passes: main menu screen, portrait or
            // landscape cash register, documents enabled, and the stock upgrade on core licences.
            // It also needs a non-CLI build and a user holding the purchases permission. Each
            // check can only hide the item and none re-shows it, so the order does not matter.
            menuItem = menu.findItem(R.id.mainmenu_item_documents);
            if (menuItem != null) {
                if (!(this instanceof pMainMenu)) menuItem.setVisible(false);
                if ((!pBasics.isDisplayPortrait()) && (!pBasics.isLandscapeCashRegister())) menuItem.setVisible(false);
                if (!cCommon.IsDocumentsEnabled()) menuItem.setVisible(false);
                if (cLicenseManager.isLicenseCore()) {
                    if (!cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.CoreAddedFunctionalityEnum.stocks_upgrade)) menuItem.setVisible(false);
                }
                if (cMainObject.INSTANCE.getCurrentPragma().isCli) menuItem.setVisible(false);
                // An empty or null user hides the item without asking the permission table.
                if (!pBasics.isNotNullAndEmpty(cMainObject.INSTANCE.getUSUARIO())) menuItem.setVisible(false);
                else {
                    if (!cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_COMPRAS)) menuItem.setVisible(false);
                }
            }

            menuItem = menu.findItem(R.id.mainmenu_item_setdemo);
            if (menuItem != null) {
                pPragma currentPragma = psCommon.currentPragma;
                if (currentPragma != null) {
                    if (currentPragma.isBeta) menuItem.setVisible(true);
                    else {
                        if (fpConfigData.isLicensePropertyEnabled("DEV_SEND_DEMO")) menuItem.setVisible(true);
                        else menuItem.setVisible(false);
                    }
                }
                else menuItem.setVisible(false);
            }

            menuItem = menu.findItem(R.id.mainmenu_item_news);
            if (menuItem != null) {
                // The title is chosen from the ad state so it reads as the opposite action (hide
                // when ads are on, show when off), but the item itself is kept hidden in every
                // case.
                if (cCommon.IsAsistenteFinalizado()) {
                    menuItem.setVisible(false);
                    if (cAdMob.isAdMobEnabled()) menuItem.setTitle(cCommon.getLanguageString(R.string.HIDENEWS));
                    else menuItem.setTitle(cCommon.getLanguageString(R.string.SHOWNEWS));
                }
                else menuItem.setVisible(false);
            }

            menuItem = menu.findItem(R.id.mainmenu_item_sendticketjson);
            if (menuItem != null) {
                // Sending the receipt as JSON requires both the developer licence property and the
                // payment screen.
                if (!fpConfigData.isLicensePropertyEnabled("DEV_SENDRECEIPTJSON") || !(this instanceof pPayment)) {
                    menuItem.setVisible(false);
                    menuItem.setEnabled(false);
                }
            }

            menuItem = menu.findItem(R.id.mainmenu_item_updates);
            if (menuItem != null) {
                if (psCommon.currentPragma != null) menuItem.setVisible(false);
                else menuItem.setVisible(false);
            }

            menuItem = menu.findItem(R.id.mainmenu_item_sendevents);
            if (menuItem != null) {
                    if (cMainObject.INSTANCE.isDemo()) menuItem.setVisible(false);
                else {
                    if (psCommon.currentPragma.isBeta) menuItem.setVisible(true);
                    else {
                        if (pBasics.isEquals("ADMIN",cMainObject.INSTANCE.getUSUARIO())) menuItem.setVisible(true);
                        else menuItem.setVisible(false);
                    }
                }
            }

            menuItem = menu.findItem(R.id.mainmenu_item_databasesetup);
            if (menuItem != null) {
                // On the main menu in a supported orientation, database setup stays visible and
                // only its enabled state follows the configuration permission. Elsewhere it is
                // hidden outright.
                if ((this instanceof pMainMenu) && (pBasics.isDisplayPortrait() || pBasics.isLandscapeCashRegister())) {
                    if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_CONFIGURACION)) {
                        menuItem.setEnabled(true);
                    }
                    else {
                        menuItem.setEnabled(false);
                    }
                }
                else {
                    menuItem.setVisible(false);
                    menuItem.setEnabled(false);
                }
            }

            // Invoices only make sense from the main menu. There, visibility is kept and the
            // search-receipts permission decides whether the item can be tapped.
            menuItem = menu.findItem(R.id.mainmenu_item_invoices);
            if (menuItem != null) {
                if ((!(this instanceof pMainMenu))) {
                    menuItem.setVisible(false);
                    menuItem.setEnabled(false);
                }
                else {
                    if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_SEARCH_RECEIPTS)) menuItem.setEnabled(true);
                    else menuItem.setEnabled(false);
                }
            }

            menuItem = menu.findItem(R.id.mainmenu_item_exit);
            if (menuItem != null) {
                if ((!(this instanceof pMainMenu))) {
                    menuItem.setVisible(false);
                    menuItem.setEnabled(false);
                }
                else {
                    // Launcher builds hide exit from the main menu as well, so the user cannot
                    // leave the launcher through the drawer.
                    if (cMainObject.INSTANCE.getCurrentPragma().isLauncher) {
                        menuItem.setVisible(false);
                        menuItem.setEnabled(false);
                    }

                }
            }

            this.menuCreated();
        }
    }

    /**
     * Creates an empty uniquely named .jpg in the public Pictures folder. For example, a call at
     * 14:05:09 on a given day yields JPEG_yyyyMMdd_140509_<random>.jpg. The random part comes from
     * createTempFile, so two calls in the same second still get distinct files.
     */
    public final File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = DateFormatter.formatNow(new SimpleDateFormat("yyyyMMdd_HHmmss"));
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The folder may not exist on a fresh device. mkdirs creates any missing parents, and
        // createTempFile throws IOException if the folder is still unusable.
        if (!storageDir.exists()) storageDir.mkdirs();
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        return image;
    }

    /**
     * Rebuilds global state after configuration changes. Converters and core need the currency
     * settings before the context and databases are reloaded, and the permission table is checked
     * only after reloadDatabases.
     */
    public void ReinitializeProgram() {
        psCommon.INSTANCE.initializeConverters(cMainObject.INSTANCE.getCurrencyFormat(),cMainObject.INSTANCE.getCurrencyDecimals(),cMainObject.INSTANCE.getCurrencySymbol(),cMainObject.INSTANCE.getCurrencyDerecha());

        cCommon.UpdateContext(this);

        cCommon.InitializeCommonSpecial();
        cCore.INSTANCE.initializeCore(cMainObject.INSTANCE.getCurrencyFormat(),cMainObject.INSTANCE.getCurrencyDecimals(),cMainObject.INSTANCE.getCurrencySymbol(),cMainObject.INSTANCE.getCurrencyDerecha());
        cCommon.IsConfigured();

        cSequence.initializeParams();
        cSequence.initializeSubscribers();
        psCommon.INSTANCE.reloadDatabases();
        cDBUsers.checkPermissionTable();

        cSequence.initializeRegion();
        cSequence.initializeTickets();
        cSequence.initializeBroadcastReceiver();
        // Marked initialized after region, tickets and the broadcast receiver are set up. The card
        // reader and user recovery come afterwards, so they can rely on that flag being true.
        cSequence.isInitialized = true;

        cSequence.initializeBlueCardReader();

        // The user is restored last, once permissions and databases are ready for the lookups it
        // may make.
        cCommon.RecoverUser();
    }

    /**
     * Inflates the image context menu and gives its items localized titles. The resource must
     * contain all six image item ids, because findItem results are used without a null check.
     */
    public final void createImageContextMenu(int menuResource, ContextMenu menu, String title) {
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(menuResource, menu);

        MenuItem item = menu.findItem(R.id.imagen_catalogo);
        item.setTitle(psCommon.INSTANCE.getMasterLanguageString("IMAGEN_CATALOGO"));
        item = menu.findItem(R.id.imagen_colores);
        item.setTitle(psCommon.INSTANCE.getMasterLanguageString("IMAGEN_COLORES"));
        item = menu.findItem(R.id.imagen_galeria);
        item.setTitle(psCommon.INSTANCE.getMasterLanguageString("IMAGEN_GALERIA"));
        item = menu.findItem(R.id.imagen_camara);
        item.setTitle(psCommon.INSTANCE.getMasterLanguageString("IMAGEN_CAMARA"));
        item = menu.findItem(R.id.imagen_catalogo_web);
        item.setTitle(psCommon.INSTANCE.getMasterLanguageString("IMAGEN_CATALOGO_WEB"));
        item = menu.findItem(R.id.imagen_eliminar);
        item.setTitle(psCommon.INSTANCE.getMasterLanguageString("IMAGEN_ELIMINAR"));


        PackageManager pm = getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) == false)
        {
            // no front facing camera
        }
        // Devices without any camera lose the camera option. The front-camera check above changes
        // nothing.
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
        } else {
            // no camera on this device
            menu.findItem(R.id.imagen_camara).setEnabled(false);
            menu.findItem(R.id.imagen_camara).setVisible(false);
        }

        // The web catalogue option is shown only when access to it has been granted.
        if (!psCommon.INSTANCE.isWebCatalogAccessGranted()) {
            menu.findItem(R.id.imagen_catalogo_web).setEnabled(false);
            menu.findItem(R.id.imagen_catalogo_web).setVisible(false);
        }

        menu.setHeaderTitle(title);
    }

    /**
     * Receipt search opens only when a default currency and sales price levels are configured.
     * Each check returns false to abort the search.
     */
    public void SearchReceipts() {
        if (!checkDefaultCurrency()) return;
        if (!checkSalesPriceLevels()) return;

        cSearchReceipts sRec = new cSearchReceipts(this,this);
        // The external device result launcher is passed through so payments started from a found
        // receipt can report back to this activity.
        sRec.setExternalDeviceResultLauncher(this.adyenResultManager);
        sRec.setCardCaption(cCommon.getLanguageString(R.string.searchReceipts));
        sRec.setCardKind(pEnum.CardKind.Unbound);
        sRec.isMiniHeader = true;
        sRec.setCardParent(this);
        sRec.setCanEdit(false);
        sRec.createLayout("tickets");
    }

    /**
     * Convenience overload that passes true and null as the last two arguments of the full
     * version.
     */
    public void SendEmailFileAttach(String emailTo, String asunto,String cuerpo, File fileReport) {
        this.SendEmailFileAttach(emailTo,asunto,cuerpo,fileReport,true,null);
    }

    @SuppressLint({"NewApi", "NewApi", "NewApi", "NewApi", "NewApi"})
    public void SetActionBar() {
        if (actionBar == null) {
            actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setHomeButtonEnabled(true);

                pPragma currentPragma = psCommon.currentPragma;
                Drawable d = null;
                // Multi-icon builds pick a named icon variant. The main menu and splash screens
                // use the menu-style icon and every other screen uses the regular one.
                if (currentPragma.isMultiIcon) {
                    String iconResourceName = currentPragma.getMultiIconName();
                    if ((!(this instanceof pMainMenu)) && (!(this instanceof pSplash)))
                        d = cInterface.getActionBarIcon(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,iconResourceName);
                    else
                        d = cInterface.getMenuActionBarIcon(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,iconResourceName);
                }
                else {
                    if ((!(this instanceof pMainMenu)) && (!(this instanceof pSplash)))
                        d = cInterface.getActionBarIcon(cMainObject.INSTANCE.getCurrentPragma().pragmaKind);
                    else
                        d = cInterface.getMenuActionBarIcon(cMainObject.INSTANCE.getCurrentPragma().pragmaKind);
                }
                // The home icon is shown, without the up arrow, only when an icon was found.
                if (d != null) {
                    actionBar.setDisplayShowHomeEnabled(true);
                    actionBar.setDisplayHomeAsUpEnabled(false);
                }

                // Stays 0 when the theme does not define actionBarSize. That value is then stored
                // in both shared height holders, which later layout code reads.
                int mActionBarSize = 0;

                TypedValue typedValue = new TypedValue();
                if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
                    // The attribute is converted to pixels for this display. For example, 56dp at
                    // density 2.0 gives 112 px.
                    mActionBarSize = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
                }
                psCommon.INSTANCE.setACTIONBAR_HEIGHT(mActionBarSize);
                CommonVariables.INSTANCE.setACTIONBAR_HEIGHT(mActionBarSize);
            }
        }
    }

}
