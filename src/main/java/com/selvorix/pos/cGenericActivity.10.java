package com.selvorix.pos;
import android.app.Dialog;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCommonUI;
import com.selvorix.base.common.pPipes;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.fpEditImage;
import com.selvorix.base.components.fpToolBarInterface;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.pos.licensemgr.cLicenseManager;
import com.google.android.material.navigation.NavigationView;

public class cGenericActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    public NavigationView navigationView;

    public FrameLayout.LayoutParams contentLayoutParams;
    public int activeFlags;
    public final long baseImageSize;

    @Override
    public void onPause() {
        if (psCommon.INSTANCE.isExtendedLog()) getcname();
        super.onPause();
        // A zero-animation transition is requested in pause, resume, start and restart, so moving
        // between these activities shows no animation.
        overridePendingTransition( 0, 0);

        this.disableNfcForegroundDispatch();
        this.disableLaunchDream();
        // Mirrors the receiver registration in onResume and uses the same terminal check.
        if (pBasics.isComerciaEnabledTerminal(null)) this.unregisterReceivers();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        this.inflateMainMenu(menu);

        // The drawer menu is cleared and rebuilt on every prepare, so entries added by
        // populateDrawerMenu and AddNewMenuItems do not pile up. Activities without a navigation
        // view get only the options menu.
        if (this.navigationView != null) {
            navigationView.getMenu().clear();
            populateDrawerMenu(this.navigationView.getMenu());
            fpToolBarInterface.AddNewMenuItems(fpToolBarInterface.MenuKind.Drawer, this.navigationView.getMenu());
            navigationView.invalidate();
        }


        return true;
    }

    @Override
    public void onResume() {
        pBasics.setScreenInches(this);

        // The first matching rule sets the orientation. Forced portrait or landscape wins over
        // screen size, screens over 8 inches are always landscape, and report, document and
        // daily-cash screens keep whatever orientation was last stored.
        if (pBasics.isForcedPortrait()) {
            psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(true);
        } else if (pBasics.isForcedLandscape()) {
            psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(false);
        } else if (pBasics.isPlus8Inch()) {
            if (pBasics.isXOOM()) {
                psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(false);
            } else if (pBasics.isEMULATOR()) {
                psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(false);
            } else
                psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(false);
        } else if ((this instanceof pReportsLauncher) || (this instanceof pDocumentsLauncher) || (this instanceof pDailyCash)) {
            psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(psCommon.INSTANCE.getLAST_ORIENTATION_PORTRAIT());
        } else if ((pBasics.isIMINM2MAX())) {
            psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(true);
        } else {
            psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(true);
        }

        // Full screen, the context update and the back and barcode pipes are set up before
        // super.onResume, so this activity is their target before the resume completes.
        pCommonUI.Companion.enableFullScreen(this, true, mFullScreenForced, !mFullScreenCoordinatorBased);
        overridePendingTransition( 0, 0);
        if (psCommon.INSTANCE.isExtendedLog()) getcname();
        cCommon.UpdateContext(this);
        pPipes.setOnActivityBack(activityBackCallback);
        pPipes.setOnActivityBarcodeBack(barcodeBackCallback);

        super.onResume();
        // NFC foreground dispatch and the launch dream are enabled here and disabled in onPause,
        // so they stay active only while this activity is in the foreground.
        this.enableNfcForegroundDispatch();
        this.resetLaunchDream();
        if (cCloudCommon.isCompanyAndStoreSelected() && cCloudCommon.isSetupLinkAlive()) {
            bindCloudSyncStatus(navigationView);
            // Both the refresh binding and the header update receive the drawer layout, a value of
            // 256 and the navigation view. A null navigationView is passed through unchanged.
            bindPendingCommitsRefresh(this, findViewById(R.id.drawer_layout), 256, navigationView);
            updatePendingCommitsHeader(this, findViewById(R.id.drawer_layout), 256, navigationView);
            if (psCommon.currentPragma.isBundled) {
                bindSubscriptionBundleRefresh(this, findViewById(R.id.drawer_layout), 256, navigationView);
                updateBundleHeader(this, findViewById(R.id.drawer_layout), 256, navigationView);
            }
        }
        else if (psCommon.currentPragma.isBundled) {
            bindSubscriptionBundleRefresh(this, findViewById(R.id.drawer_layout), 256, navigationView);
            updateBundleHeader(this, findViewById(R.id.drawer_layout), 256, navigationView);
        }

        // Receivers are registered only for terminals where isComerciaEnabledTerminal holds, and
        // onPause unregisters them under the same test. The two checks must stay in step.
        if (pBasics.isComerciaEnabledTerminal(null)) this.registerReceivers();
    }

    @Override
    public void onStart() {
        if (psCommon.INSTANCE.isExtendedLog()) getcname();
        overridePendingTransition( 0, 0);

        // Every lifecycle step records this class as not cleared under its local class name.
        cCommon.SetCleared(getLocalClassName(), false);
        super.onStart();
    }

    @Override
    public void onStop() {
        if (psCommon.INSTANCE.isExtendedLog()) getcname();
        cCommon.SetCleared(getLocalClassName(), false);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (psCommon.INSTANCE.isExtendedLog()) getcname();
        cCommon.SetCleared(getLocalClassName(), false);
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        if (psCommon.INSTANCE.isExtendedLog()) getcname();
        cCommon.SetCleared(getLocalClassName(), false);
        overridePendingTransition( 0, 0);
        super.onRestart();
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        // Every dialog prepared through this callback is forced to 1024 by 1024 pixels, whatever
        // its content.
        dialog.getWindow().setLayout(1024, 1024);
    }



    //region OPTIONS MENU

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.inflateMainMenu(menu);
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // The drawer is closed before the item is dispatched, so the chosen screen or dialog is
        // not opened under an open drawer.
        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.closeDrawer(GravityCompat.START);

        cCommon.ClearFPOSTOAST();

        switch (menuItem.getItemId()) {
            case android.R.id.home:
                DoMenuButton();
                return true;

            case R.id.imagen_galeria:
                // Image items do nothing when no image view has opened a context menu yet. They
                // still return true so that the event counts as handled.
                if (imageEditor != null)
                    imageEditor.CallDialog(2);
                return true;
            case R.id.imagen_camara:
                if (imageEditor != null)
                    imageEditor.CallDialog(3);
                return true;
            case R.id.imagen_eliminar:
                if (imageEditor != null)
                    imageEditor.DeleteImage();
                return true;
            case R.id.imagen_colores:
                if (imageEditor != null)
                    imageEditor.CallDialog(1);
                return true;
            case R.id.imagen_catalogo:
                if (imageEditor != null)
                    imageEditor.CallDialog(0);
                return true;
            case R.id.imagen_catalogo_web:
                if (imageEditor != null)
                    imageEditor.CallDialog(4);
                return true;

			
            case R.id.mainmenu_item_androidconfig:
                openSettings();
                return true;

            case R.id.mainmenu_item_help:
                // Drawer actions are posted 256 ms later on the main looper, so they run after
                // this handler has returned and the drawer close has started. Items dispatched
                // directly below run at once, while the drawer is still animating.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ShowHelp();
                    }
                }, 256);
                return true;

            case R.id.mainmenu_item_qrcode:
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The drawer path calls callShowQrCode and callShowAboutUs, while the
                        // toolbar path calls showSecondaryTerminalQr and showAboutUs. A change to
                        // one path does not reach the other.
                        callShowQrCode(cGenericActivity.this);
                    }
                }, 256);
                return true;
            case R.id.mainmenu_item_utilities:
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showUtilities();
                    }
                }, 256);
                return true;
            case R.id.mainmenu_item_sincronizar:
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        synchronizeWithServer();
                    }
                }, 256);
                return true;
            case R.id.mainmenu_item_configurar:
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        StartConfig();
                    }
                }, 256);
                return true;
            case R.id.mainmenu_item_acercade:
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callShowAboutUs(cGenericActivity.this);
                    }
                }, 256);
                return true;

            case R.id.mainmenu_item_invoices:
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SearchReceipts();
                    }
                }, 256);
                return true;
            case R.id.mainmenu_item_whatsnew:
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ShowWhatsNew();
                    }
                }, 256);
                return true;

            case R.id.mainmenu_item_idioma:
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ShowIdiomaInternal();
                    }
                }, 256);
                return true;

            case R.id.mainmenu_item_inout:
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ShowInOutForm();
                    }
                }, 256);
                return true;
            case R.id.mainmenu_item_backuprestore:
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent= new Intent(cGenericActivity.this, pBackupRestore.class);
                        // The backup screen receives permission level 0 under a demo licence and 2
                        // otherwise. The drawer and toolbar paths must keep the same values.
                        if (cLicenseManager.isDemo())
                            intent.putExtra("PERMISOS", 0);
                        else
                            intent.putExtra("PERMISOS", 2);
                        startActivity(intent);
                    }
                }, 256);
                return true;
            case R.id.mainmenu_item_updates:
                CheckSoftwareUpdates();
                return true;
            case R.id.mainmenu_item_feed:
                DoFeed();
                return true;
            case R.id.mainmenu_item_sendevents:
                DoSendEvents();
                return true;
            case R.id.mainmenu_item_senddata:
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendData();
                    }
                }, 256);
                return true;
            case R.id.mainmenu_item_sendticketjson:
                sendTicketInJsonFormat();
                return true;
            case R.id.mainmenu_item_setdemo:
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ShowSetDemo();
                    }
                }, 256);
                return true;
            case R.id.mainmenu_item_databasesetup:
                // The database setup form exists only on pMainMenu. From any other activity this
                // item is consumed and does nothing.
                if (this instanceof pMainMenu) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((pMainMenu) cGenericActivity.this).showSetupForm();
                        }
                    }, 256);
                }
                return true;
            case R.id.mainmenu_item_stresstest:
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ShowStressTest();
                    }
                }, 256);
                return true;

            case R.id.mainmenu_item_news:
                ToggleNews();
                return true;
            case R.id.mainmenu_item_exit:
                // Exit acts only on pMainMenu. In launcher mode the app is not closed; the system
                // settings are opened in a new task instead.
                if (this instanceof pMainMenu) {
                    if (cMainObject.INSTANCE.getCurrentPragma().isLauncher) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else
                        ((pMainMenu) this).exitApplication();
                }
                return true;
            case R.id.mainmenu_item_documents:
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DocumentsOptions();
                    }
                }, 256);
                return true;
            case R.id.mainmenu_item_tbai:
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callShowTbaiInformation(cGenericActivity.this);
                    }
                }, 256);
                return true;
            case R.id.mainmenu_item_verifactu:
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callShowVerifactuInformation(cGenericActivity.this);
                    }
                }, 256);
                return true;
        }

        // Ids not matched here fall through to the options-menu handling of the superclass, not to
        // onOptionsItemSelected of this class.
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Toolbar and overflow selections run their action immediately, with no drawer to close and no
     * delay.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        cCommon.ClearFPOSTOAST();

        switch (item.getItemId()) {
            case R.id.imagen_galeria:
                if (imageEditor != null)
                    imageEditor.CallDialog(2);
                return true;
            case R.id.imagen_camara:
                if (imageEditor != null)
                    imageEditor.CallDialog(3);
                return true;
            case R.id.imagen_eliminar:
                if (imageEditor != null)
                    imageEditor.DeleteImage();
                return true;
            case R.id.imagen_colores:
                if (imageEditor != null)
                    imageEditor.CallDialog(1);
                return true;
            case R.id.imagen_catalogo:
                if (imageEditor != null)
                    imageEditor.CallDialog(0);
                return true;
            case R.id.imagen_catalogo_web:
                if (imageEditor != null)
                    imageEditor.CallDialog(4);
                return true;
				
            case R.id.mainmenu_item_androidconfig:
                openSettings();
                return true;

            case R.id.mainmenu_item_help:
                ShowHelp();
                return true;

            case R.id.mainmenu_item_qrcode:
                showSecondaryTerminalQr();
                return true;
            case R.id.mainmenu_item_utilities:
                showUtilities();
                return true;
            case R.id.mainmenu_item_sincronizar:
                synchronizeWithServer();
                return true;
            case R.id.mainmenu_item_configurar:
                StartConfig();
                return true;
            case R.id.mainmenu_item_acercade:
                showAboutUs();
                return true;

            case R.id.mainmenu_item_invoices:
                SearchReceipts();
                return true;

            case R.id.mainmenu_item_idioma:
                ShowIdiomaInternal();
                return true;

            case R.id.mainmenu_item_inout:
                ShowInOutForm();
                return true;
            case R.id.mainmenu_item_backuprestore:
                Intent intent = new Intent(cGenericActivity.this, pBackupRestore.class);
                if (cLicenseManager.isDemo())
                    intent.putExtra("PERMISOS", 0);
                else
                    intent.putExtra("PERMISOS", 2);
                startActivity(intent);
                return true;
            case R.id.mainmenu_item_updates:
                CheckSoftwareUpdates();
                return true;
            case R.id.mainmenu_item_feed:
                DoFeed();
                return true;
            case R.id.mainmenu_item_sendevents:
                DoSendEvents();
                return true;
            case R.id.mainmenu_item_senddata:
                sendData();
                return true;
            case R.id.mainmenu_item_sendticketjson:
                sendTicketInJsonFormat();
                return true;
            case R.id.mainmenu_item_setdemo:
                ShowSetDemo();
                return true;
            case R.id.mainmenu_item_stresstest:
                ShowStressTest();
                return true;

            case R.id.mainmenu_item_news:
                ToggleNews();
                return true;
            case R.id.mainmenu_item_documents:
                this.DocumentsOptions();
                return true;
            case R.id.mainmenu_item_tbai:
                this.showTbaiInformation();
                return true;
            case R.id.mainmenu_item_verifactu:
                this.showVerifactuInformation();
                return true;
            case R.id.mainmenu_item_whatsnew:
                this.ShowWhatsNew();
                return true;
            case android.R.id.home:
                DoMenuButton();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        int viewId = v.getId();
        // The cast assumes the only views registered for a context menu are fpEditImage instances;
        // any other view would throw ClassCastException here. The editor is remembered so that the
        // image menu items chosen later act on this view.
        this.imageEditor  = (fpEditImage) v;
        createImageContextMenu(R.menu.image_menu, menu, psCommon.INSTANCE.getMasterLanguageString("ASIGNAR_IMAGEN"));
    }


    //endregion


    //region NFCREADDER

    public pPipes.OnActivityBarcodeBack barcodeBackCallback = new pPipes.OnActivityBarcodeBack() {
        @Override
        public void TakeBarcode() {
            ShowBarScanner();
        }
    };

    public fpEditImage imageEditor = null;

    /**
     * Passed to enableFullScreen in negated form. With the default true, the coordinator-based
     * layout mode is used, and a subclass can override it before onResume.
     */
    protected boolean mFullScreenCoordinatorBased = true;
    protected boolean mFullScreenForced = false;

    protected boolean mReadNFCForWritting = false;
    protected String mValueToNFCWrite;

    /**
     * Reports the outcome of a pending NFC write. The argument is true on success and false when
     * the write threw.
     */
    public interface iInternalNFCWriteCallback {
        void finished(boolean states);
    };

    protected cGenericActivity.iInternalNFCWriteCallback internalNFCWriteCallback;

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only ACTION_TAG_DISCOVERED intents are handled here. Every other NFC or launch intent
        // reaching this activity is ignored.
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            // An exception from reading the extras or from processNfcTag ends handling of this tag
            // with no callback and no log.
            try {
                Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                Parcelable[] rawMessages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
                // mReadNFCForWritting switches the next tag from being read to being written with
                // mValueToNFCWrite. The flag is not reset here, so every following tag is also
                // written until the flag is cleared.
                if (!mReadNFCForWritting)
                    processNfcTag(tag, rawMessages);
                else {
                    try {
                        writeDataToNfc(mValueToNFCWrite, tag);
                        // The callback gets true only when writeDataToNfc returned without
                        // throwing, and false when it threw. When no callback is set, the result
                        // is not reported anywhere.
                        if (internalNFCWriteCallback!=null) internalNFCWriteCallback.finished(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (internalNFCWriteCallback!=null) internalNFCWriteCallback.finished(false);
                    }
                }

            } catch (Exception e) {}

        }
    }

    //endregion

    public void openAutoCertificationDeclaration() {
        // Opens the bundled PDF by its file name. Renaming the asset breaks this call.
        cKotlinUtils.Companion.openPdf(this, "Declaracion_Responsable_Verifactu.pdf");
    }
}
