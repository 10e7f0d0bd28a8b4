package com.selvorix.pos;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pPipes;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.forms.fposFileSelector;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.components.fpEditBaseControl;
import com.selvorix.base.components.fpEditButtonSimple;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericDataToolBar;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.components.core.CommonVariables;
import com.selvorix.devices.api.generic.nfcAndroid;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.server.generators.SyncData;
import com.selvorix.pos.themes.api.cInterface;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class cGenericActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    public interface OnSendEmailSafeHandler {
        /**
         * Implementations are told the send may proceed; the overloads shown only pass this
         * handler through to the list-based overload.
         */
        void onSafe();
    }

    public interface OnFullFileAccessCallback {
        void completed(int requestCode, Intent data);
    }

    public interface iWriteNFCCallback {
        public void finished(nfcCallbackStatus status);
    }

    protected int helpCaption = 0;
    protected int helpBody = 0;

    protected String sHelpCaption = null;
    protected String sHelpBody = null;

    protected boolean mChangeViewEnabled = false;
    protected boolean mRefreshEnabled = false;
    protected boolean mPrintDataEnabled = false;

    protected iDoActionFallback doActionFallback = null;

    public interface OnDocumentEndAction {
        void onEndAction();
    }

    public interface iDoActionFallback {
        public void doAction(fpAction action);
    }

    public interface IAddCustomizedMenuElements {
        void doNow(fpActionBar actionBar);
    }



    public Timer dayDreamTimer = null;

    public long dayDreamTimeoutMs = 60 * 1000;

    protected nfcCallbackStatus mLastNFCStatus = nfcCallbackStatus.canceled;

    public static enum nfcCallbackStatus {
        success,
        error,
        canceled
    }

    public OnDocumentEndAction onDocumentEditEndAction;
    public OnDocumentEndAction onDocumentInsertEndAction;

    public OnFullFileAccessCallback onFullFileAccessCallback;

    public NavigationView navigationView;
    public fpGenericDataToolBar[] toolBars;

    public fpActionBar GenericActionBar;

    /**
     * True only while a write-to-NFC popup opened by writeDataToNfc(String, iWriteNFCCallback) is
     * showing; the dismiss listener resets it to false.
     */
    protected boolean mReadNFCForWritting = false;
    protected String mValueToNFCWrite;

    /**
     * Set after the popup is created and cleared on dismiss, so it is non-null only while a write
     * is pending.
     */
    protected iInternalNFCWriteCallback internalNFCWriteCallback;

    public static interface FileSelectorListener{
        public void FileSelected(int iWhat, String sDirectoryToSave, String sFileToSave, String fEditSelected);
    }

    public IAddCustomizedMenuElements customizedElementsCallback;

    /**
     * Reads the tag UID as a hex string and hands it to nfcAndroid; the NDEF payload, when
     * present, is only logged.
     */
    public void processNfcTag(Tag tag, Parcelable[] valuesPar){
        NdefMessage[] values = null;

        // valuesPar may be null for tags without NDEF content; the UID is still reported in that
        // case.
        if(valuesPar != null) {
            values = new NdefMessage[valuesPar.length];
            for (int i = 0; i < valuesPar.length; i++) {
                values[i] = (NdefMessage) valuesPar[i];
            }
            // Assumes at least one message with at least one record; an empty array throws here
            // before the UID is reported.
            NdefRecord[] dataRecords = values[0].getRecords();
            byte[] dataBytes = dataRecords[0].getPayload();
            // Decoded with the platform default charset, so this logged text can differ from the
            // bytes written by createTextRecord.
            String decryptedData = new String(dataBytes);
            if (psCommon.INSTANCE.isExtendedLog()) {
                Log.e("tag", "payload" + decryptedData);
            }
        }
        // The UID is taken from the tag itself, not the payload, so blank tags still produce a
        // value.
        String result = byte2HexString(tag.getId());
        new StringBuilder(" (UID: ").append(result);

        nfcAndroid.insertValues(result);
    }

    /**
     * Restarts the idle countdown that opens the system screen saver; calling it on each
     * interaction keeps the screen awake while the user is active.
     */
    public void resetLaunchDream(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cMainObject.INSTANCE.getContext());

        boolean bStartDayDream = prefs.getBoolean("ed_startdaydream", false);
        // When the preference is off the method returns before cancelling, so a timer started
        // earlier keeps running.
        if(!bStartDayDream) return;

        try {
            // The preference holds seconds as a string; "90" gives 90 * 1000 = 90000 ms.
            String timeoutSeconds = prefs.getString("ed_daydreamtimeout", "60");

            // int multiplication: values above about 2147483 seconds overflow before widening to
            // long and give a negative or wrong delay.
            dayDreamTimeoutMs = Integer.parseInt(timeoutSeconds) * 1000;
        } catch(Exception e){
            // Any unparsable value falls back to 60 seconds.
            dayDreamTimeoutMs = 60 * 1000;
        }

        // Only one countdown may be live; the old one is cancelled so resets do not stack.
        if(dayDreamTimer != null){
            dayDreamTimer.cancel();
            dayDreamTimer.purge();
            dayDreamTimer = null;
        }

        // Timer runs on its own thread, so the task may start the activity off the UI thread.
        dayDreamTimer = new Timer();
        dayDreamTimer.schedule(new TimerTask(){
            @Override
            public void run() {
                // Starts the system daydream (screen saver)
                try {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setClassName(
                            "com.android.systemui",
                            "com.android.systemui.Somnambulator"
                    );
                    // Any failure to launch the screen saver is swallowed, and the timer is not
                    // rescheduled.
                    startActivity(intent);
                } catch (Exception e) {

                }
            }
        }, dayDreamTimeoutMs);
    }

    public void sendData(){
        // Posted to the main looper because the dialog must be shown on the UI thread, and callers
        // may be on background threads.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                cComponentsCommon common = cComponentsCommon.INSTANCE;
                String sReason = common.getMasterLanguageString("Informacion_al_usuario");
                String sTheQuestion = common.getMasterLanguageString("SEND_DATA_TO_SECONDARIES");

                pQuestion.RunNoModal(sReason, sTheQuestion, cGenericActivity.this, new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object tag, pQuestion.DialogResult result) {
                        if (result == pQuestion.DialogResult.OK) {
                            // Only an explicit OK pushes pending commits; any other result leaves
                            // them queued.
                            psCommon.INSTANCE.firePendingCommits();
                        }
                    }
                });
            }
        });
    }

    /**
     * Swaps an action icon by resource name, appending "_black" when the theme asks for dark
     * icons; main menu and splash use a separate theme key.
     */
    public void setActionPicture(fpAction action, String newResourceName){
        String sDrawableName = newResourceName;

        if ((this instanceof pMainMenu) || ((this instanceof pSplash))) {
            boolean bWhiteIcons = cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "MenuActionBarWhiteIcons", "");

            if (!bWhiteIcons) {
                sDrawableName += "_black";
            }
        } else {
            boolean bWhiteIcons = cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "CommonActionBarWhiteIcons", "");

            if (!bWhiteIcons) {
                sDrawableName += "_black";
            }
        }

        // getIdentifier returns 0 when no drawable has that name, for example a missing "_black"
        // variant.
        Drawable oldDrawable = cCommon.getDrawable(this.getResources().getIdentifier(sDrawableName, "drawable", psCommon.INSTANCE.getContext().getPackageName()));

        action.setBitmapResource(oldDrawable);

        if(GenericActionBar != null) {
            // The menu is rebuilt so the new icon appears; with no action bar yet the icon shows
            // on its next construction.
            GenericActionBar.ConstructMenu(null);
        }
    }

    public void setAddCustomizedMenuElementsCallback(IAddCustomizedMenuElements c){
        this.customizedElementsCallback = c;
    }

    public void setChangeViewEnabled(boolean value) {
        mChangeViewEnabled = value;
    }

    public void setDoActionFallback(iDoActionFallback action){
        doActionFallback = action;
    }

    public void setHelpCaption(int r){
        this.helpCaption = r;
    }

    public void setHelpMessage(int r){
        this.helpBody = r;
    }

    public void setOnDocumentEditEndAction(OnDocumentEndAction onDocumentEditEndAction) {
        this.onDocumentEditEndAction = onDocumentEditEndAction;
    }

    public void setOnDocumentInsertEndAction(OnDocumentEndAction onDocumentInsertEndAction) {
        this.onDocumentInsertEndAction = onDocumentInsertEndAction;
    }

    public void setOnFullFileAccessCallback(OnFullFileAccessCallback c){
        this.onFullFileAccessCallback = c;
    }

    public void setPrintDataEnabled(boolean value){
        this.mPrintDataEnabled = value;
    }

    public void setRefreshEnabled(boolean value){
        this.mRefreshEnabled = value;
    }

    public void setSHelpCaption(String s){
        this.sHelpCaption = s;
    }

    public void setSHelpMessage(String s){
        this.sHelpBody = s;
    }

    public void showUtilities(){
        if (!cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_UTILIDADES)){
            pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.usuarionoautorizado));
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                cUtilities.showPopup(cGenericActivity.this);
            }
        });
    }

    public void synchronizeWithServer(){
        SyncData.perform(true, false, true, new SyncData.ISyncData() {
            @Override
            public void completed(boolean bError) {

            }
        });
    }

    /**
     * Returns a desaturated copy; RGB_565 has no alpha channel, so transparent areas of the source
     * become opaque.
     */
    public Bitmap toGrayscale(Bitmap bmpOriginal)
    {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();

        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0.0f);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return bmpGrayscale;
    }

    /**
     * Clears before repopulating so entries are not duplicated; does nothing before createContent
     * has set navigationView.
     */
    public void updateDrawerMenu(){
        if (navigationView != null) {
            navigationView.getMenu().clear();
            populateDrawerMenu(navigationView.getMenu());
        }
    }

    /**
     * Chooses one of three drawer headers: enrollment disabled, enabled and logged in, or enabled
     * and not logged in.
     */
    public void updateEnrollmentHeader() {
        if (navigationView != null) {
            if(cCommon.IsEnrollmentEnabled()){
                if(cCloudCommon.isLogged()){
                    constructEnrolledHeader(navigationView);
                } else {
                    constructUnEnrolledHeader(navigationView);
                }
            } else {
                constructUnEnrollableHeader(navigationView);
            }
        }
    }

    /**
     * Opens the NFC write popup and records the value to write; the callback fires exactly once,
     * on dismiss, with the last status.
     */
    public void writeDataToNfc(String data, iWriteNFCCallback callback) {
        mReadNFCForWritting = true;
        mValueToNFCWrite = data;

        // Reset so closing the popup without a tag reports canceled rather than a stale earlier
        // result.
        mLastNFCStatus = nfcCallbackStatus.canceled;

        AlertDialog popupWindowNFC = createWriteToNfcPopup();

        popupWindowNFC.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // State is cleared before the callback so a callback that starts another write
                // begins from a clean state.
                internalNFCWriteCallback = null;
                mReadNFCForWritting = false;
                mValueToNFCWrite = "";
                if(callback != null){
                    callback.finished(mLastNFCStatus);
                }
            }
        });

        // The tag handler reports the outcome through this; dismissing the popup routes the status
        // to the dismiss listener above.
        internalNFCWriteCallback = new iInternalNFCWriteCallback() {
            @Override
            public void process(nfcCallbackStatus status, AlertDialog popupWindowNFC) {
                mLastNFCStatus = status;
                popupWindowNFC.dismiss();
            }
        };
    }

    /**
     * Shows a file or directory selector prefilled from initialPath; callback gets RESULT_OK and
     * the selection only when the user confirms.
     */
    public void LaunchFileSelectorDirectory(String selectorTitle, pEnum.fposFileSelectorKind selectorKind, String initialPath, FileSelectorListener callback){

        final fposFileSelector fileSelector = new fposFileSelector(this);

        // This listener is set through pPipes, so a later selector replaces it; the result code is
        // compared with Activity.RESULT_OK.
        pPipes.setOnFileExplorerActivityBack(new pPipes.OnFileExplorerActivityBack() {
            @Override
            public void ActivityBack(int requestCode, String directorySelected, String fileSelected, String selectorTitleToSave) {
                if(requestCode == Activity.RESULT_OK){
                    if(fileSelector != null){
                        fileSelector.setDirectoryPath(directorySelected);
                        // Only a read selection takes the returned file name; directory and write
                        // selections keep the typed name.
                        if(selectorKind == pEnum.fposFileSelectorKind.SelectFileToRead){
                            fileSelector.setFileName(fileSelected);
                        }
                    }
                }
            }
        });

        fileSelector.setDialogKind(selectorKind);
        fpEditButtonSimple editButton = new fpEditButtonSimple(this);
        editButton.setOnControlClickListener(new fpEditBaseControl.OnControlClickListener() {
            @Override
            public void onClick(Object selectedValue, fpEditor editor) {
                String directoryName = fileSelector.getDirectoryPath();

                String fileName = fileSelector.getFileName();
            }
        });

        fileSelector.setOnBrowseClickListener(new fposFileSelector.OnBrowseClickListener() {
            @Override
            public void onClick(Object selectedValue, String selectedValue2) {
                String directoryName = selectedValue2;

                LaunchFileExplorer(true, selectorTitle, directoryName, fileSelector.getDialogContext());
            }
        });

        // A path to a file is split into its parent directory and file name; a directory path
        // fills only the directory.
        if(pBasics.isNotNullAndEmpty(initialPath)) {
            File initial = new File(initialPath);
            if(initial.isDirectory()){
                fileSelector.setDirectoryPath(initialPath);
            } else {
                String parentName = initial.getParent();

                fileSelector.setDirectoryPath(parentName);
                fileSelector.setFileName(initial.getName());
            }
        }

        fileSelector.show((userClickedOK, directorySelected, fileSelected) -> {
            if (userClickedOK) {
                switch (selectorKind) {
                    case SelectDirectory:
                    case SelectFileToRead:
                    case SelectFileToWrite:
                        if (callback != null) {
                            callback.FileSelected(Activity.RESULT_OK, directorySelected, fileSelected, selectorTitle);
                        }
                        break;
                }
            }
        });
    }

    public void SendEmailFileAttach(String to, String subject, String body, File fileToAttach, boolean bSelectableApp){
        SendEmailFileAttach(to, subject, body, fileToAttach, bSelectableApp, null);
    }


    /**
     * Stores the toolbars for later use by autoCreateActionBarElements(); with bDoActions false no
     * actions are set up yet.
     */
    public void autoCreateActionBarElements(fpGenericDataToolBar[] toolBars,boolean bDoActions){
        this.toolBars = toolBars;

        if(bDoActions) setActionBarActions();
    }

    /**
     * Builds the common screen: chooses the layout, inserts the content view, themes the toolbar,
     * and wires the drawer and navigation menu.
     */
    public void createContent(int contentId, String captionId){
        LayoutInflater inflater;
        View contentOne;

        if ((this instanceof pMainMenu) ) {
            // The main menu uses its own layout; both layouts must provide frame_layout, toolbar,
            // drawer_layout and nav_view, or the casts below fail.
            setContentView(R.layout.generic_menu_activity);
        } else {
            setContentView(R.layout.generic_activity);
        }

        inflater  = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentOne = inflater.inflate(contentId, null);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame_layout);
        frameLayout.addView(contentOne, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        android.graphics.drawable.Drawable bar_background0 = cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "actionbarbackgrounddrawable", "");
        // A theme drawable for the action bar takes priority over the plain color.
        if (bar_background0 == null) {
            if ((this instanceof pMainMenu)) {
                int stateColor = cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "actionbarmenubackgroundcolor", "");
                toolbar.setBackgroundColor(stateColor);
            } else {
                toolbar.setBackgroundColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "actionbarbackgroundcolor", ""));
            }
        } else {
            if ((this instanceof pMainMenu)) {
                toolbar.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "actionbarmenubackgrounddrawable", ""));
            } else {
                toolbar.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "actionbarbackgrounddrawable", ""));
            }
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, (Toolbar) findViewById(R.id.toolbar), R.string.empty_string, R.string.empty_string);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        toolbar.setTitle(captionId);

        ViewGroup actionBar = findActionBar(cGenericActivity.this);

        // Landscape cash registers use a smaller, unpadded title, changed only when the first
        // child of the action bar is a text view.
        if (pBasics.isLandscapeCashRegister()){
            toolbar.setContentInsetStartWithNavigation(0);
            if (actionBar.getChildAt(0) instanceof AppCompatTextView) {
                AppCompatTextView actionBarText = (AppCompatTextView) actionBar.getChildAt(0);
                if (actionBarText!=null){
                    actionBarText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                    actionBarText.setPadding(0,0,0,0);
                }
            }
        }else {
            toolbar.setContentInsetStartWithNavigation(0);
        }

        getSupportActionBar().setTitle(captionId);

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setFitsSystemWindows(true);
        navigationView.setNavigationItemSelectedListener(this);

        if(fpConfigData.isScaleModelEnabled() && fpConfigData.isScaleModelFullEnabled()){
            // With a full scale model enabled, content is shifted down by the metrologic bar
            // height in mm converted to pixels, kept in both shared stores.
            psCommon.INSTANCE.setY_DISPLACEMENT((int)psCommon.INSTANCE.convertMMToPixelWithoutScale(this, pBasics.getScaleMetrologicBarHeightInMM()));
            CommonVariables.INSTANCE.setY_DISPLACEMENT((int)psCommon.INSTANCE.convertMMToPixelWithoutScale(this, pBasics.getScaleMetrologicBarHeightInMM()));
        }

        if(psCommon.INSTANCE.getY_DISPLACEMENT() != 0){
            // Pushes the drawer below the displaced bar plus the action bar, so its top is not
            // hidden.
            navigationView.setPaddingRelative(0, psCommon.INSTANCE.getY_DISPLACEMENT() + psCommon.INSTANCE.getACTIONBAR_HEIGHT(), 0, 0);
        }

        populateDrawerMenu(navigationView.getMenu());

        updateEnrollmentHeader();
    }

    public void SendEmailFileAttach(String to, String subject, String body, OnSendEmailSafeHandler onSafe){
        SendEmailFileAttach(to, subject, body, (File) null, false, onSafe);
    }

    /**
     * Wraps one optional file into a list; bSelectableApp is not passed through, and false is
     * always sent.
     */
    public void SendEmailFileAttach(String to, String subject, String body, File fileToAttach, boolean bSelectableApp, OnSendEmailSafeHandler onSafe){
        ArrayList<File> files = new ArrayList<File>();

        if (fileToAttach!=null){
            files.add(fileToAttach);
        }
        SendEmailFileAttach(to, subject, body, files, false, onSafe);
    }

    /**
     * Adds every top-bar-forced action from the stored toolbars in order, starting at position 1;
     * position 0 is left for whatever is there already.
     */
    public void autoCreateActionBarElements(){
        if(GenericActionBar == null) return;
        if(toolBars == null) return;

        int nPos = 1;

        for(fpGenericDataToolBar tb : toolBars) {
            for(fpAction action : tb.ActionCollection) {
                if(action.isTopBarForced()){
                    GenericActionBar.AddActionAtPosition(action, nPos);
                    nPos++;
                }
            }
        }
    }

    public void SendEmailFileAttach(String to, String subject, String body, File fileToAttach, boolean bSelectableApp, boolean bDontClearAttachment, OnSendEmailSafeHandler onSafe){
        ArrayList<File> files = new ArrayList<File>();

        if (fileToAttach!=null){
            files.add(fileToAttach);
        }
        SendEmailFileAttach(to, subject, body, files, false, bDontClearAttachment, onSafe);
    }

    /**
     * Writes data as one text record; a tag without NDEF support is formatted with the message,
     * and a tag supporting neither is skipped silently.
     */
    public void writeDataToNfc(String data, Tag tag) throws IOException, FormatException {
        // When no NFC device is configured nothing is written and no exception is thrown.
        if(isNFCDeviceConfigured()) {
            NdefRecord[] theNdefRecords = {createTextRecord(data)};
            NdefMessage theMsg = new NdefMessage(theNdefRecords);

            Ndef ndef = Ndef.get(tag);
            if (ndef == null) {
                NdefFormatable format = NdefFormatable.get(tag);
                if (format != null) {
                    format.connect();
                    format.format(theMsg);
                    format.close();
                }
            } else {
                ndef.connect();
                ndef.writeNdefMessage(theMsg);
                ndef.close();
            }
        }
    }

    public void SendEmailFileAttach(String to, String subject, String body, List<File> files, boolean bSelectableApp, OnSendEmailSafeHandler onSafe){
        SendEmailFileAttach(to, subject, body, files, bSelectableApp, false, onSafe);
    }

}
