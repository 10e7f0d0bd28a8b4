package com.selvorix.pos;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.WindowManager;
import androidx.appcompat.app.AppCompatActivity;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCommonUI;
import com.selvorix.base.common.pImage;
import com.selvorix.base.common.pPipes;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.components.fpEditImage;
import com.selvorix.base.components.fpToolBarInterface;
import com.selvorix.base.data.database.fpGenericDataConnections;
import com.selvorix.components.messages.MessageBox;
import com.selvorix.pos.adyen.AdyenNyc1;
import com.selvorix.pos.licensemgr.cLicenseManager;
import com.selvorix.pos.themes.api.cInterface;
import com.google.android.material.navigation.NavigationView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Base activity for the POS screens. It routes every activity result to the matching pipe or
 * callback by request code, applies the device orientation policy, and handles the shared context
 * and main menu items.
 */
@SuppressWarnings({"unused", "deprecation"})
public class cGenericActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    // Receives the raw result of the request launched with code 10100.
    public interface OnFullFileAccessCallback {
        void completed(int resultCode, Intent data);
    }

    public OnFullFileAccessCallback onFullFileAccessCallback;

    protected boolean forceNotFullScreen = false;
    protected boolean mFullScreenSelfManaged = false;
    protected boolean mFullScreenCoordinatorBased = true;
    protected boolean mFullScreenForced = false;

    // Notified when a backup activity returns: OnBackupReturn for request 9900,
    // OnBackupReturnOnMenu for 9901.
    public interface onBackupReturn {
        void onCompleted();
    }

    public onBackupReturn OnBackupReturn;
    public onBackupReturn OnBackupReturnOnMenu;

    public Object adyenResultManager;

    // Dispatches results purely by request code. Any activity launched from a subclass must use
    // the code its handler expects here, or the result is silently dropped.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The action bar menu is rebuilt before any result handler runs, for every request code,
        // including ones not handled below.
        if (this.GenericActionBar!=null) this.GenericActionBar.ConstructMenu(null);

        switch (requestCode) {
            // Payment gateway results. Codes 10000 to 10005 go to this same callback, while 10006
            // goes to the print callback.
            case 8100:
                if (psCommon.INSTANCE.getPaymentGatewayIntentResultCallback()!=null) psCommon.INSTANCE.getPaymentGatewayIntentResultCallback().onResult(resultCode,data);
                break;
            case 10006:
                if (psCommon.INSTANCE.getPaymentGatewayPrintIntentResultCallback()!=null) psCommon.INSTANCE.getPaymentGatewayPrintIntentResultCallback().onResult(resultCode,data);
                break;
            // ZXing's parseActivityResult returns null for any request code other than its own, so
            // this case must keep the integrator's code. A cancelled scan leaves contents null and
            // sets no barcode.
            case 49374:
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (result != null) {
                    String contents = result.getContents();
                    if (contents != null) {
                        pPipes.SetBarcode(contents);
                    }
                }
                break;
            case 8000: //CAMARA
                psCommon.INSTANCE.isExtendedLog();

                // cameraImageUri must be set before the camera is launched. If it is null, opening
                // the stream throws, and the catch shows the load-failure toast instead.
                if (resultCode == RESULT_OK) {
                    Uri selectedImage = cameraImageUri;
                    getContentResolver().notifyChange(selectedImage, null);
                    ContentResolver cr = getContentResolver();
                    Bitmap bitmap = null;
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // This first pass only reads the image dimensions, and the returned bitmap
                        // is null. The stream is opened again for the real decode because the
                        // first one has been consumed.
                        options.inJustDecodeBounds = true;
                        bitmap = BitmapFactory.decodeStream(cr.openInputStream(selectedImage), null, options);
                        int reqWidth = 360;
                        int reqHeight = 360;
                        // The sample size is chosen so the decoded image stays near 360x360. For
                        // example, a 4000x3000 photo decoded at a sample size of 8 comes out at
                        // 500x375.
                        int sampleSize = pImage.calculateInSampleSize(options, reqWidth, reqHeight);
                        options.inSampleSize = sampleSize;
                        options.inJustDecodeBounds = false;
                        bitmap = BitmapFactory.decodeStream(cr.openInputStream(selectedImage), null, options);
                        pPipes.SetPicture(bitmap);
                        inoutToast.ShowInformationLongToast(selectedImage.toString() );
                    } catch (Exception ex) {
                        inoutToast.ShowErrorToast(cCommon.getLanguageString("FAILED_TO_LOAD"));
                        if (psCommon.INSTANCE.isExtendedLog())
                            Log.e("Camera", ex.toString());
                    }
                }
                break;
            case 10000:
            case 10001:
            case 10002:
            case 10003:
            case 10004:
            case 10005:
                if (psCommon.INSTANCE.getPaymentGatewayIntentResultCallback()!=null) psCommon.INSTANCE.getPaymentGatewayIntentResultCallback().onResult(resultCode,data);
                break;

            case 10100:
                if (this.onFullFileAccessCallback!=null) this.onFullFileAccessCallback.completed(resultCode,data);
                break;
            case 60:
                updateEnrollmentHeader();
                break;
            case 4:
                // Result code 1 signals that the language was changed. An IDIOMA value of -1 means
                // no language is stored, so the message is shown in the current language.
                if (resultCode== 1) {
                    SharedPreferences prefs1=this.getSharedPreferences("languagedef",MODE_PRIVATE);
                    int language = prefs1.getInt("IDIOMA", -1);
                    if (language==-1) {
                        new com.selvorix.components.messages.MessageBox(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_cambio_de_idioma_no_sera_efectivo_hasta_que_no_reinicie_el_programa_), this, com.selvorix.components.messages.MessageBox.MessageBoxKind.Alert).RunNoModal();
                    } else {
                        new com.selvorix.components.messages.MessageBox(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_cambio_de_idioma_no_sera_efectivo_hasta_que_no_reinicie_el_programa_,language), this, com.selvorix.components.messages.MessageBox.MessageBoxKind.Alert).RunNoModal();
                    }
                }
                break;
            case 8001: //GALERIA
                psCommon.INSTANCE.isExtendedLog();

                // -1 is RESULT_OK. This path dereferences data and the Uri without a null check,
                // so the picker must return data whenever it reports success.
                if (resultCode== -1){
                    Uri selectedImage = data.getData();
                    Bitmap bitmap = null; imagePath = selectedImage.getPath();

                    // getPath may return null. In that case the code falls back to the raw Uri
                    // path stored in imagePath.
                    pendingSecondText = getPath(this, selectedImage);
                    if (pendingSecondText != null) {
                        // Uris from these providers are decoded straight from the content resolver
                        // at full size, with no scaling. If the stream cannot be opened, bitmap
                        // stays null and null is passed to SetPicture.
                        if (selectedImage.getAuthority().contains("docs.storage") ||
                                selectedImage.getAuthority().contains("com.google.android.apps.photos.contentprovider") ||
                                selectedImage.getAuthority().contains("com.dropbox.android") ||
                                selectedImage.getAuthority().contains("com.microsoft.skydrive")) {
                            try {
                                bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage));
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Local files are scaled to imageMaxSize, which defaults to 256.
                            bitmap = loadScaledBitmap(new File(pendingSecondText), imageMaxSize);
                        }
                    } else {
                        bitmap = loadScaledBitmap(new File(imagePath), imageMaxSize);
                    }
                    pPipes.SetPicture(bitmap);
                }
                break;
            case 8002:
                String Path = "";
                String File = "";
                String InfoExtra = "";

                psCommon.INSTANCE.isExtendedLog();

                // Only File is normalised from null to an empty string. Path and InfoExtra can
                // still reach FileExplorerActivityBack as null when the extras are missing.
                if (resultCode== -1){
                    if (data != null) {
                        Path = data.getStringExtra("Path");
                        File = data.getStringExtra("File");
                        InfoExtra = data.getStringExtra("InfoExtra");
                    } else {
                        Path = "";
                        File = "";
                        InfoExtra = "";
                    }

                    pPipes.FileExplorerActivityBack(resultCode,Path,(File!=null?File:""),InfoExtra);
                } else {
                    // On a cancelled or failed result, the explorer pipe still receives a
                    // callback, with empty strings.
                    pPipes.FileExplorerActivityBack(resultCode,"","","");
                }
                break;
            case 8004:
                // Result code 1 means the document was printed. Every other code, including
                // RESULT_OK (-1), shows the failure alert.
                if (resultCode == 1) {
                    new MessageBox(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_documento_se_ha_impreso_correctamente), this, MessageBox.MessageBoxKind.Information).RunNoModal();
                } else {
                    new MessageBox(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_documento_no_se_ha_impreso_correctamente), this, MessageBox.MessageBoxKind.Alert).RunNoModal();
                }
                break;
            // Same flow as the gallery case 8001, except that local files are scaled to a fixed
            // 512 instead of imageMaxSize.
            case 8005:
                if (psCommon.INSTANCE.isExtendedLog());
                if (resultCode== -1){
                    Uri selectedImage = data.getData();
                    Bitmap bitmap = null; imagePath = selectedImage.getPath();

                    pendingSecondText = getPath(this, selectedImage);
                    if (pendingSecondText != null) {
                        if (selectedImage.getAuthority().contains("docs.storage") ||
                                selectedImage.getAuthority().contains("com.google.android.apps.photos.contentprovider") ||
                                selectedImage.getAuthority().contains("com.dropbox.android") ||
                                selectedImage.getAuthority().contains("com.microsoft.skydrive")) {
                            try {
                                bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage));
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        } else {
                            bitmap = loadScaledBitmap(new File(pendingSecondText),512);
                        }
                    } else {
                        bitmap = loadScaledBitmap(new File(imagePath),512);
                    }
                    pPipes.SetPicture(bitmap);
                }
                break;
            // Requests 200 and 201 notify the document insert and edit listeners respectively.
            // Nothing happens if no listener is set.
            case 200:
                if (onDocumentInsertEndAction!=null) onDocumentInsertEndAction.onEndAction();
                break;
            case 201:
                if (onDocumentEditEndAction!=null) onDocumentEditEndAction.onEndAction();
                break;
            case 9900:
                if (OnBackupReturn!=null) OnBackupReturn.onCompleted();
                break;
            case 9901:
                if (OnBackupReturnOnMenu!=null) OnBackupReturnOnMenu.onCompleted();
                break;

        }
    }

    // The orientation rules apply in priority order: forced portrait, then forced landscape, then
    // screens over 8 inches in landscape (reverse landscape on XOOM), then the report screens,
    // which follow the actual orientation, then portrait for everything else.
    // LAST_ORIENTATION_PORTRAIT is updated on every path. Unlike onCreate, this method has no
    // emulator branch and includes pReports among the report screens.
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The screen size is recomputed first because isPlus8Inch below depends on it.
        pBasics.setScreenInches(this);

        if (pBasics.isForcedPortrait()) {
            if (pBasics.isSensorPortrait()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(true);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(true);
            }
        } else {
            if (pBasics.isForcedLandscape()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(false);
            } else {
                if (pBasics.isPlus8Inch()) {
                    if (!pBasics.isXOOM()) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(false);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(false);
                    }
                } else {
                    if (this instanceof pReports || this instanceof pReportsLauncher || this instanceof pDocumentsLauncher || this instanceof pDailyCash) {
                        if (newConfig.orientation==Configuration.ORIENTATION_PORTRAIT) psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(true);
                        else psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(false);
                    } else {
                        if(pBasics.isIMINM2MAX()) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                            psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(true);
                        } else {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(true);
                        }
                    }
                }
            }
        }

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();

        // An open About popup is dismissed and shown again so that it is laid out for the new
        // configuration.
        if (cGenericActivity.IsDisplayPortrait()) {
            if (this.aboutUsPopup!=null) {
                if (this.aboutUsPopup.isShowing()) {
                    this.aboutUsPopup.dismiss();
                    this.showAboutUs();
                }
            }
        } else {
            if (this.aboutUsPopup!=null) {
                if (this.aboutUsPopup.isShowing()) {
                    this.aboutUsPopup.dismiss();
                    this.showAboutUs();
                }
            }
        }

    }

    public cAboutUs aboutUsPopup;
    public fpActionBar GenericActionBar;

    public Uri cameraImageUri;
    public String imagePath;
    public String pendingSecondText;
    // Maximum size used when scaling local gallery images for request 8001.
    public int imageMaxSize=256;
    public fpEditImage imageEditor =null;

    public interface OnDocumentEndAction {
        public void onEndAction();
    }

    public cGenericActivity.OnDocumentEndAction onDocumentInsertEndAction;
    public cGenericActivity.OnDocumentEndAction onDocumentEditEndAction;

    // The order matters here. The result manager and exception handler are set up first, then
    // orientation and window size are fixed, and only then is the program state checked before
    // full-screen is applied.
    @SuppressLint({"InlinedApi", "SourceLockedOrientationActivity"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (pBasics.forceFullScreen()) setTheme(R.style.FPOSMAINTHEMEFULL);
        else setTheme(R.style.FPOSMAINTHEME);

        adyenResultManager = AdyenNyc1.Companion.createResultManager((AppCompatActivity) this);
        // The handler is process-wide, so each activity created here replaces it again.
        Thread.setDefaultUncaughtExceptionHandler( new CustomizedExceptionHandler( "/mnt/sdcard/" ) );

        pBasics.setScreenInches(this);

        if (pBasics.isForcedPortrait()) {
            if (pBasics.isSensorPortrait()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(true);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(true);
            }
        } else {
            if (pBasics.isForcedLandscape()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(false);
            } else {
                if (pBasics.isPlus8Inch()) {
                    if (!pBasics.isXOOM()) {
                        if (pBasics.isEMULATOR()) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                            psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(false);
                        } else {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(false);
                        }
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(false);
                    }
                } else if (!(this instanceof pReportsLauncher || this instanceof pDocumentsLauncher || this instanceof pDailyCash)) {
                    if (pBasics.isIMINM2MAX()) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                        psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(true);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(true);
                    }
                } else
                    psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(psCommon.INSTANCE.getLAST_ORIENTATION_PORTRAIT());
            }
        }

        fpToolBarInterface.removeOnMenuCreated();

        // The maximum window size is captured after the requested orientation is set, and it is
        // recaptured on every activity creation.
        psCommon.INSTANCE.setMAX_WINDOW_HEIGHT(this.getDisplayContentHeight());
        psCommon.INSTANCE.setMAX_WINDOW_WIDTH(this.getDisplayContentWidth());

        // The program is reinitialised when this class was marked as cleared, when there are no
        // data connections, or when the "main" connection is missing. The cleared flag is reset
        // before reinitialising, so reinitialisation happens once per mark.
        if (cCommon.IsCleared(getLocalClassName())) {
            if (psCommon.INSTANCE.isExtendedLog())
                this.getcname();
            cCommon.SetCleared(getLocalClassName(), false);
            this.ReinitializeProgram();
        } else {
            if (fpGenericDataConnections.INSTANCE.getDataConnections() == null) {
                if (psCommon.INSTANCE.isExtendedLog())
                    this.getcname();
                this.ReinitializeProgram();
            } else if (fpGenericDataConnections.INSTANCE.getDataConnectionById("main") == null) {
                if (psCommon.INSTANCE.isExtendedLog())
                    this.getcname();
                this.ReinitializeProgram();
            }
        }

        if (psCommon.INSTANCE.isExtendedLog())
            this.getcname();

        cCommon.SetCleared(getLocalClassName(), false);
        pBasics.setScreenInches(this);

        // If full-screen cannot be enabled, the window falls back to non-full-screen with
        // resize-on-keyboard, the same as forceNotFullScreen. Subclasses must set these flags
        // before calling super.onCreate for them to take effect.
        if (!pCommonUI.Companion.byPassFullScreen()) {
            if (this.forceNotFullScreen) {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            } else {
                if (!this.mFullScreenSelfManaged) {
                    boolean mSuccess = pCommonUI.Companion.enableFullScreen(this, true, this.mFullScreenForced, !this.mFullScreenCoordinatorBased);
                    if (!mSuccess) {
                        getWindow().setFlags(
                                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    }
                }
                // The status bar is tinted with the action bar colour whenever full-screen is not
                // bypassed and not forced off, even when the subclass manages full-screen itself.
                pCommonUI.Companion.colorizeStatusBar(this, cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"actionbarbackgroundcolor",""));
            }
        }
    }

    // The toast is cleared before every menu action. Image items do nothing when no imageEditor is
    // attached. Items handled here return true, and unknown items go to the superclass.
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        cCommon.ClearFPOSTOAST();
        switch (item.getItemId()) {

            // Dialog modes: 3 is camera, 0 is catalogue, 1 is colours, 2 is gallery, 4 is web
            // catalogue.
            case R.id.imagen_camara:
                if (imageEditor != null) {
                    imageEditor.CallDialog(3);
                }
                break;
            case R.id.imagen_catalogo:
                if (imageEditor != null) {
                    imageEditor.CallDialog(0);
                }
                break;
            case R.id.imagen_colores:
                if (imageEditor != null) {
                    imageEditor.CallDialog(1);
                }
                break;
            case R.id.imagen_galeria:
                if (imageEditor != null) {
                    imageEditor.CallDialog(2);
                }
                break;
            case R.id.imagen_eliminar:
                if (imageEditor != null) {
                    imageEditor.DeleteImage();
                }
                break;
            case R.id.imagen_catalogo_web:
                if (imageEditor != null) {
                    imageEditor.CallDialog(4);
                }
                break;


            case R.id.mainmenu_item_acercade:
                showAboutUs();
                break;
            case R.id.mainmenu_item_androidconfig:
                openSettings();
                break;
            case R.id.mainmenu_item_tbai:
                showTbaiInformation();
                break;
            case R.id.mainmenu_item_verifactu:
                showVerifactuInformation();
                break;

            case R.id.mainmenu_item_senddata:
                sendData();
                break;
            case R.id.mainmenu_item_sendevents:
                DoSendEvents();
                break;
            case R.id.mainmenu_item_sincronizar:
                synchronizeWithServer();
                break;
            case R.id.mainmenu_item_whatsnew:
                ShowWhatsNew();
                break;
            case R.id.mainmenu_item_help:
                ShowHelp();
                break;
            case R.id.mainmenu_item_idioma:
                ShowIdiomaInternal();
                break;
            case R.id.mainmenu_item_invoices:
                SearchReceipts();
                break;
            case R.id.mainmenu_item_configurar:
                StartConfig();
                break;
            case R.id.mainmenu_item_inout:
                ShowInOutForm();
                break;
            case R.id.mainmenu_item_updates:
                CheckSoftwareUpdates();
                break;
            case R.id.mainmenu_item_qrcode:
                showSecondaryTerminalQr();
                break;
            case R.id.mainmenu_item_setdemo:
                ShowSetDemo();
                break;
            case R.id.mainmenu_item_stresstest:
                ShowStressTest();
                break;
            case R.id.mainmenu_item_news:
                ToggleNews();
                break;
            case R.id.mainmenu_item_sendticketjson:
                sendTicketInJsonFormat();
                break;

            case R.id.mainmenu_item_utilities:
                showUtilities();
                break;

            case R.id.mainmenu_item_backuprestore:
                Intent intent = new Intent(this, pBackupRestore.class);
                // Demo licences open backup and restore with PERMISOS 0, and all others with 2.
                if (cLicenseManager.isDemo())
                    intent.putExtra("PERMISOS", 0);
                else
                    intent.putExtra("PERMISOS", 2);
                startActivity(intent);
                break;

            case R.id.mainmenu_item_feed:
                DoFeed();
                break;

            case R.id.mainmenu_item_documents:
                DocumentsOptions();
                break;

            case android.R.id.home:
                DoMenuButton();
                break;

            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

}
