package com.selvorix.pos;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.drawerlayout.widget.DrawerLayout;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.fpDeviceCustomerDisplay;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataToolBar;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.components.core.CommonVariables;
import com.selvorix.components.core.DebounceClickListener;
import com.selvorix.pos.cloud.system.cCloudPush;
import com.selvorix.pos.components.cAdMob;
import com.selvorix.pos.components.scale.cScaleVisor;
import com.selvorix.pos.forms.fGenerateDemo;
import com.selvorix.pos.forms.fHelp;
import com.selvorix.pos.forms.fWhatsNew;
import com.selvorix.pos.themes.api.cInterface;
import com.google.android.material.navigation.NavigationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mikhaellopez.circleview.CircleView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class cGenericActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener {
    public TextView captionView;
    public fpGenericDataToolBar[] toolBars;

    public void autoCreateActionBarElements(fpGenericDataToolBar[] valueToolbars) {
        toolBars = valueToolbars;
    }

    public void SetTitle(int TituloString) {
        try {
            // Smaller screens choose between a separate caption view and the action bar title,
            // depending on the theme flag. Larger screens put everything in the action bar title.
            if (!pBasics.isPlus8Inch()) {
                if (cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "ShowAppNameOnActionBar", "") == false) {
                    if (captionView != null)
                        captionView.setText(pBasics.debrandString(cCommon.getLanguageString(TituloString), cMainObject.INSTANCE.getCurrentPragma(),cCommon.GetRegion()));
                    if (getSupportActionBar() != null) getSupportActionBar().setTitle("");
                } else {
                    String newTitle = cCommon.getLanguageString(TituloString);
                    if (getSupportActionBar() != null)
                        getSupportActionBar().setTitle(pBasics.debrandString(newTitle, cMainObject.INSTANCE.getCurrentPragma(),cCommon.GetRegion()));
                    if (captionView != null)
                        captionView.setText(pBasics.debrandString(newTitle, cMainObject.INSTANCE.getCurrentPragma(),cCommon.GetRegion()));
                }
            } else {
                String idioma = getApplicationContext().getResources().getConfiguration().locale.getLanguage();
                String sVersionAdaptated = "";
                // Only the main menu title is prefixed with the version. The order of the word and
                // the number depends on the language.
                if (this instanceof pMainMenu) {
                    if (cCommon.isVersionBeforeBuild(idioma))
                        sVersionAdaptated = cCommon.getLanguageString(R.string.Version)+" "+cCommon.GetVersion()+" - ";
                    else
                        sVersionAdaptated = cCommon.GetVersion()+" "+cCommon.getLanguageString(R.string.Version)+" - ";
                }
                if (cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "ShowAppNameOnActionBar", "")) {
                    sVersionAdaptated = cCommon.getLanguageString(R.string.FACTORYPOSAPPNEW) + " " + sVersionAdaptated;
                }
                if (getSupportActionBar() != null) getSupportActionBar().setTitle(sVersionAdaptated + cCommon.getLanguageString(TituloString));
            }
        } catch (Exception e) {

        }
    }

    protected int helpCaption = 0;
    protected int helpBody = 0;
    protected String sHelpCaption = null;
    protected String sHelpBody = null;


    public void ShowHelp() {
        // Caption and body strings are used only when both are non-empty; otherwise the resource
        // ids are used.
        if ((pBasics.isNotNullAndEmpty(sHelpCaption)) && (pBasics.isNotNullAndEmpty(sHelpBody))) {
            fpGenericData fHelpForm = new fHelp(sHelpCaption, sHelpBody);
            fHelpForm.setContext(this);
            fHelpForm.createLayout("main");
        } else {
            fpGenericData fHelpForm = new fHelp(helpCaption, helpBody);
            fHelpForm.setContext(this);
            fHelpForm.createLayout("main");
        }
    }

    public void ShowWhatsNew() {
        fpGenericData fWNForm = new fWhatsNew();
        fWNForm.setContext(this);
        fWNForm.createLayout("main");
    }

    public void ShowBarScanner() {
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setPrompt(cCommon.getLanguageString(R.string.Prompt_read_codabar));
        integrator.setCameraId(0);  // Use a specific camera of the device
        integrator.setBeepEnabled(true);
        integrator.setBarcodeImageEnabled(true);
        integrator.initiateScan();
    }

    public void ShowSetDemo() {
        fpGenericData fDemoForm = new fGenerateDemo(this);
        fDemoForm.setContext(this);
        fDemoForm.createLayout("main");
    }

    public void ShowIdiomaInternal() {
        Intent nextScreen = new Intent(this, pLanguage.class);
        // Request code 4 identifies the language screen result in onActivityResult.
        startActivityForResult(nextScreen, 4);
    }

    public void ShowInOutForm() {
        Intent nextScreen = new Intent(this, pUserLogin.class);

        nextScreen.putExtra("ISFORLOGIN", false);
        nextScreen.putExtra("ISFORCED", true);
        // Request code 54 identifies the result from the forced user login.
        startActivityForResult(nextScreen, 54);
    }

    public void ShowStressTest() {
        Intent nextScreen = new Intent(this, pStressTest.class);
        startActivity(nextScreen);
    }

    public void StartConfig() {
        Intent nextScreen = new Intent(this, pPreferences.class);

        startActivity(nextScreen);
    }

    public void StartConfigForResult() {
        Intent myIntent = new Intent(this, pPreferences.class);

        // Request code 1 identifies the preferences result.
        startActivityForResult(myIntent, 1);
    }

    public NfcAdapter nfcAdapter;

    public final void initNfcAdapter() {
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
    }

    public void ToggleNews()  {
        // This switches ads to the opposite state and then rebuilds the options menu so that its
        // items match.
        if (cAdMob.isAdMobEnabled()) {
            cAdMob.DisableAdMob();
        }
        else {
            cAdMob.EnableAdMob();
        }
        invalidateOptionsMenu();
        NewsToggled();
    }

    // Builds an NDEF text record: status byte (language length), language code, then the text
    public final NdefRecord createTextRecord(String text) throws UnsupportedEncodingException {
        // The text is encoded with the platform default charset. The status byte holds only the
        // language length, so its encoding bit is left at zero, which declares UTF-8.
        byte[] textBytes = text.getBytes();
        byte[] langBytes = "en".getBytes("US-ASCII");
        int langLength = langBytes.length;
        int textLength = textBytes.length;
        byte[] payload = new byte[1 + langLength + textLength];
        // The low six bits of the status byte carry the language code length, which is 2 for "en".
        payload[0] = (byte) langLength;
        System.arraycopy(langBytes, 0, payload, 1, langLength);
        System.arraycopy(textBytes, 0, payload, 1 + langLength, textLength);
        // An empty id and the well-known text type make this a standard NDEF text record.
        NdefRecord recordNFC = new NdefRecord(NdefRecord.TNF_WELL_KNOWN,
                NdefRecord.RTD_TEXT, new byte[0], payload);
        return recordNFC;
    }

    public int imageMaxSize = 256;
    public boolean grayscaleImage = false;

    public final Bitmap loadImage(File path) {
        Bitmap bitmap = loadScaledImage(path, imageMaxSize);
        return bitmap;
    }

    public final Bitmap loadScaledImage(File path, int iMaxSize) {
        Bitmap bitmap = null;
        int inSampleSize = 1;

        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only fills outWidth and outHeight, so the sample size can be chosen
            // before any pixels are allocated.
            options.inJustDecodeBounds = true;
            FileInputStream inputStream = new FileInputStream(path);
            //inJustDecodeBounds = true <-- will not load the bitmap into memory
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();


            // Grayscale images are always decoded at full size, whatever iMaxSize is, and are then
            // passed to toGrayscale.
            if (grayscaleImage) {
                inSampleSize = 1;
            }
            else {
                if ((options.outHeight > iMaxSize) || (options.outWidth > iMaxSize)) {
                    // inSampleSize is the power of two nearest to how many times the larger side
                    // exceeds iMaxSize, rounded in log space. Example: a 1000 px side with
                    // iMaxSize 256 gives log(0.256)/log(0.5) ≈ 1.97, which rounds to 2, so the
                    // sample size is 4 and the decode is about 250 px. Rounding can leave the
                    // result slightly above iMaxSize.
                    inSampleSize = (int) Math.pow(2, (int) Math.round(Math.log(iMaxSize / (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5)));

                }
            }


            // A fresh Options object is needed because the old one still has inJustDecodeBounds
            // set, and reusing it would return no bitmap.
            options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;
            // The first stream has been consumed and closed, so the file is opened again for the
            // real decode.
            inputStream = new FileInputStream(path);
            // Now this path will load the bitmap with the options specified above !
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);

            inputStream.close();

        } catch (IOException e) {
        }
        // The bitmap is null if the file could not be read or decoded; grayscale conversion is
        // skipped then and null is returned.
        if ((grayscaleImage) && (bitmap!=null)) return toGrayscale(bitmap);
        return bitmap;
    }

    // Header click handlers: close the drawer, then start enrollment after a short delay
    public final void onCompanyNameClick(View view) {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null) drawer.closeDrawers();
        // The delay lets the drawer-close animation run before the enrollment flow starts; the
        // runnable is posted on the main thread even if no drawer is found.
        new Handler(Looper.getMainLooper()).postDelayed(this::EnrollmentProcess, 256L);
    }

    public final void onStoreNameClick(View view) {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null) drawer.closeDrawers();
        new Handler(Looper.getMainLooper()).postDelayed(this::EnrollmentProcess, 256L);
    }

    public final void onEmailLoginClick(View view) {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null) drawer.closeDrawers();
        new Handler(Looper.getMainLooper()).postDelayed(this::EnrollmentProcess, 256L);
    }

    public final void onCloudSyncStatusClick(View view) {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null) drawer.closeDrawers();
        new Handler(Looper.getMainLooper()).postDelayed(this::EnrollmentProcess, 256L);
    }

    public final void onUserImageClick(View view) {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null) drawer.closeDrawers();
        new Handler(Looper.getMainLooper()).postDelayed(this::EnrollmentProcess, 256L);
    }

    public cScaleVisor computeScaleVisor(final LinearLayout scaleVisorLayout, final cScaleVisor.ScaleVisorLocation scaleVisorLocationOrigin, final fpDeviceCustomerDisplay customerDisplay, final IScaleVisorActions actions) {
        if (fpConfigData.isScaleModelEnabled()) {

            if (fpConfigData.isScaleModelFullEnabled()) {
                // Both displacement holders must get the same value so that their layouts stay in
                // step. In full scale mode that value is the metrologic bar height, whatever the
                // screen location.
                psCommon.INSTANCE.setY_DISPLACEMENT((int)(psCommon.INSTANCE.convertMMToPixelWithoutScale(this,pBasics.getScaleMetrologicBarHeightInMM() )));
                CommonVariables.INSTANCE.setY_DISPLACEMENT((int)(psCommon.INSTANCE.convertMMToPixelWithoutScale(this,pBasics.getScaleMetrologicBarHeightInMM())));
            }
            else {
                // If the location is neither OtherScreen nor SalesScreen and the full model is
                // off, the previous displacement is left unchanged.
                if (scaleVisorLocationOrigin==cScaleVisor.ScaleVisorLocation.OtherScreen) {
                    psCommon.INSTANCE.setY_DISPLACEMENT(0);
                    CommonVariables.INSTANCE.setY_DISPLACEMENT(0);
                }
                if (scaleVisorLocationOrigin==cScaleVisor.ScaleVisorLocation.SalesScreen) {
                    // The sales screen reserves a 20 mm band for the visor. Unlike the full-mode
                    // case, this converts with scaling.
                    psCommon.INSTANCE.setY_DISPLACEMENT((int)(psCommon.INSTANCE.convertMMToPixel(this,20.0F)));
                    CommonVariables.INSTANCE.setY_DISPLACEMENT((int)(psCommon.INSTANCE.convertMMToPixel(this,20.0F)));
                }
            }
            // The visor is shown unless this is OtherScreen without the full scale model. It also
            // needs a layout to be passed; otherwise null is returned, but the Y displacement
            // above has already been applied.
            if ((scaleVisorLayout != null) && (!((scaleVisorLocationOrigin == cScaleVisor.ScaleVisorLocation.OtherScreen) && (!fpConfigData.isScaleModelFullEnabled())))) {
                scaleVisorLayout.setClipToPadding(false);
                scaleVisorLayout.setVisibility(View.VISIBLE);
                cScaleVisor scaleVisor = new cScaleVisor(this, scaleVisorLocationOrigin);
                scaleVisor.createVisualComponent(scaleVisorLayout);
                // The listener forwards scale events to the customer display and the caller.
                // Either of them may be null, and then that event is dropped.
                scaleVisor.setScaleVisorListener(new cScaleVisor.IScaleVisorListener() {
                    @Override
                    public void onFreeze(boolean frozen) {
                        if (customerDisplay != null)
                            customerDisplay.Command_ScalePanel_Freeze(frozen);
                    }

                    @Override
                    public void onClear() {
                        if (customerDisplay != null) customerDisplay.Command_ScalePanel_Clear();

                    }

                    @Override
                    public void onClearButton() {
                        if (actions != null) actions.clearScaleProduct();
                    }

                    @Override
                    public void onWeight(double weight) {
                        if (actions != null) actions.weightChanged();
                    }

                    @Override
                    public void onWeightProduct(String productName, Double weight) {
                        if (customerDisplay != null)
                            customerDisplay.Command_ScalePanel_SetWeightProduct(productName, weight);
                    }

                    @Override
                    public void onTare(double tare) {
                        if (customerDisplay != null)
                            customerDisplay.Command_ScalePanel_SetTare(tare);
                    }

                    @Override
                    public void onPrice(double price) {
                        if (customerDisplay != null)
                            customerDisplay.Command_ScalePanel_SetPrice(price);
                    }

                    @Override
                    public void onWeightForced(double weight) {
                        if (customerDisplay != null)
                            customerDisplay.Command_ScalePanel_SetWeightForced(weight);
                    }

                    @Override
                    public void onNotWeightProduct(String productName, Double weight, Double price) {
                        if (customerDisplay != null)
                            customerDisplay.Command_ScalePanel_SetNotWeightProduct(productName, weight, price);
                    }
                });
                return scaleVisor;
            }
        }
        return null;
    }

    public interface IScaleVisorActions {
        void clearScaleProduct();

        void weightChanged();

    }
    public void buildAdvertising(LinearLayout place) {
        ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (psCommon.currentPragma.pragmaKind) {
            case veripos: {
                View includedLayout = inflater.inflate(R.layout.advertising_veripos, null);
                place.addView(includedLayout);
                break;
            }
            default:
                break;
        }
    }

    public RoundedBitmapDrawable constructTbaiLogo() {
        try {
            // Null is returned if the drawable is missing or is not a BitmapDrawable.
            BitmapDrawable originalBitmap = (BitmapDrawable) cCommon.getDrawable(R.drawable.tbai);
            Bitmap logoBitmap = originalBitmap.getBitmap();
            RoundedBitmapDrawable logo = RoundedBitmapDrawableFactory.create(getResources(), logoBitmap);
            logo.setCornerRadius(pBasics.DPtoPixels(24));
            return logo;
        } catch (Exception e) {
            return null;
        }
    }

    public RoundedBitmapDrawable constructQRCode(String code) {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            // The code is encoded as a 600 x 600 QR matrix. Null is returned when encoding fails
            // or the input is rejected, for example an empty string.
            BitMatrix bitMatrix = multiFormatWriter.encode(code, BarcodeFormat.QR_CODE, 600, 600);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap qrBitmap = barcodeEncoder.createBitmap(bitMatrix);
            RoundedBitmapDrawable qrCode = RoundedBitmapDrawableFactory.create(this.getResources(), qrBitmap);
            qrCode.setCornerRadius(pBasics.DPtoPixels(24));
            return qrCode;
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }

    public boolean checkDefaultCurrency() {
        // Without a default currency the user is alerted and false is returned, so the caller can
        // stop.
        String sDivisa = fpConfigData.getConfig("CLNT", "DIVISA");
        if (!pBasics.isNotNullAndEmpty(sDivisa)) {
            pMessage.OnMessageCallback callback = new pMessage.OnMessageCallback() {
                @Override
                public void MessageCallback() {
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

            };
            pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.NO_DEFAULT_CURRENCY_LOCK), pEnum.MessageKind.Alert, callback);
            return false;
        }
        return true;
    }

    public boolean checkSalesPriceLevels() {
        // When no sales price levels exist the user is alerted and false is returned.
        boolean exists = cCommon.isSalesPriceLevelsCreated();
        if (!exists) {
            pMessage.OnMessageCallback callback = new pMessage.OnMessageCallback() {
                @Override
                public void MessageCallback() {
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

            };
            pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.NO_SALES_PRICELEVELS_OPTION), pEnum.MessageKind.Alert, callback);
            return false;
        }
        return true;
    }

    public void constructEnrolledHeader(NavigationView navigationView) {
        // Headers are removed from last to first so that the indexes still to be visited do not
        // shift. Afterwards the new header is the only one, at index 0.
        for (int i = navigationView.getHeaderCount() - 1; i >= 0; i--) {
            if (navigationView.getHeaderView(i) != null)
                navigationView.removeHeaderView(navigationView.getHeaderView(i));
        }
        navigationView.inflateHeaderView(R.layout.generic_activity_navheader_enrrolled);

        // Every header lookup below uses index 0, which is the header inflated just above.
        LinearLayout layoutCloud = ((LinearLayout) navigationView.getHeaderView(0).findViewById(R.id.layoutCloudLogin));
        layoutCloud.setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind,"navbar_background",""));

        TextView companyNameTextView = ((TextView) navigationView.getHeaderView(0).findViewById(R.id.companyNameTextView));
        companyNameTextView.setTypeface(cMainObject.INSTANCE.getTf_Bold(), Typeface.BOLD);
        companyNameTextView.setOnClickListener(new DebounceClickListener(view -> onCompanyNameClick(view)));

        ((TextView) navigationView.getHeaderView(0).findViewById(R.id.storeNameTextView)).setOnClickListener(new DebounceClickListener(view -> onStoreNameClick(view)));

        ((TextView) navigationView.getHeaderView(0).findViewById(R.id.emailLoginTextView)).setOnClickListener(new DebounceClickListener(view -> onEmailLoginClick(view)));

        ((CircleView) navigationView.getHeaderView(0).findViewById(R.id.cloudSyncStatus)).setOnClickListener(new DebounceClickListener(view -> onCloudSyncStatusClick(view)));

        ((RoundedImageView) navigationView.getHeaderView(0).findViewById(R.id.imageUserOnMain)).setOnClickListener(new DebounceClickListener(view -> onUserImageClick(view)));

        // When no company and store are selected, both name fields are cleared so that no text is
        // left from an earlier header.
        if (cCloudCommon.isCompanyAndStoreSelected() == true) {
            ((TextView) navigationView.getHeaderView(0).findViewById(R.id.companyNameTextView)).setText(cCloudCommon.getSelectedCompanyName());
            ((TextView) navigationView.getHeaderView(0).findViewById(R.id.companyNameTextView)).setTypeface(null, Typeface.BOLD);
            ((TextView) navigationView.getHeaderView(0).findViewById(R.id.storeNameTextView)).setText(cCloudCommon.getSelectedStoreName());
            ((TextView) navigationView.getHeaderView(0).findViewById(R.id.storeNameTextView)).setTypeface(null, Typeface.NORMAL);
        }
        else {
            ((TextView) navigationView.getHeaderView(0).findViewById(R.id.companyNameTextView)).setText("");
            ((TextView) navigationView.getHeaderView(0).findViewById(R.id.storeNameTextView)).setText("");
        }
        ((TextView) navigationView.getHeaderView(0).findViewById(R.id.emailLoginTextView)).setText(cCloudCommon.getProfileEmail());
        // The sync status dot is shown only with an active company, store and setup link; in every
        // other case it is hidden.
        if ((cCloudCommon.isCompanyAndStoreSelected() == true) && (cCloudCommon.isSetupLinkAlive())) {
            setStatusCircleColor(((CircleView) navigationView.getHeaderView(0).findViewById(R.id.cloudSyncStatus)),cCloudPush.getConnectionStatus());
            ((CircleView) navigationView.getHeaderView(0).findViewById(R.id.cloudSyncStatus)).setVisibility(View.VISIBLE);
        }
        else {
            ((CircleView) navigationView.getHeaderView(0).findViewById(R.id.cloudSyncStatus)).setVisibility(View.GONE);
        }
        generateUserHeader(((RoundedImageView) navigationView.getHeaderView(0).findViewById(R.id.imageUserOnMain)),((TextView) navigationView.getHeaderView(0).findViewById(R.id.companyNameTextView)),((TextView) navigationView.getHeaderView(0).findViewById(R.id.storeNameTextView)));
        if ((cCloudCommon.isCompanyAndStoreSelected() == true) && (cCloudCommon.isSetupLinkAlive())) {
            // Pending commits are refreshed only under the same condition that shows the sync dot.
            updatePendingCommitsHeader(this, (DrawerLayout) findViewById(R.id.drawer_layout), 256L, navigationView);
        }
    }

    public void constructUnEnrollableHeader(NavigationView navigationView) {
        // The headers are cleared in the same way as in the enrolled case, so only one header
        // remains.
        for (int i = navigationView.getHeaderCount() - 1; i >= 0; i--) {
            if (navigationView.getHeaderView(i) != null)
                navigationView.removeHeaderView(navigationView.getHeaderView(i));
        }
        navigationView.inflateHeaderView(R.layout.generic_activity_navheader_notenrrollable);
    }
}
