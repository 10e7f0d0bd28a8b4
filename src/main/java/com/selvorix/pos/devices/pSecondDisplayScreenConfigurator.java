/*
 * Lets the user configure a second customer display: pick one of four display modes, set the
 * header text, row and column count, alignment, size and logo colour, then push the result to the
 * device. onCreate reads the MODEL and ADDRESS intent extras and builds the screen. loadSetup then
 * fetches the stored setup, and showMode draws the panel for the current mode. Saving and testing
 * both follow the same chain: isInputValid, then collectFiles to Base64-encode the images, then
 * sendFiles, which builds a cDisplaySetup through fillSetupFromScreen. The setup goes either to
 * pIntegratedDisplay or over REST to the address. Shared state is currentMode, currentSetup,
 * currentFilename, the "seconddisplay" SharedPreferences and busyDialog, which is guarded by
 * busyLock.
 */
package com.selvorix.pos.devices;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pEnum.MessageKind;
import com.selvorix.base.common.pIntegratedDisplay;
import com.selvorix.base.common.pLogger;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.exporters.seconddisplay.restful.cRestfulBase;
import com.selvorix.pos.exporters.seconddisplay.restful.cRestfulDisplayGetSetup;
import com.selvorix.pos.exporters.seconddisplay.restful.cRestfulDisplaySetup;
import com.selvorix.pos.exporters.seconddisplay.structs.cDisplaySetup;
import com.selvorix.pos.themes.api.cInterface;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Activity built on cGenericActivity. Every device call finishes in a callback, and each callback
 * hides the busy dialog before it shows a message or redraws the screen.
 */
public class pSecondDisplayScreenConfigurator extends cGenericActivity {

    /**
     * Set to this in onCreate. It is used for SharedPreferences, dialogs and resource lookups.
     */
    private Context context;
    /**
     * Created in SetSecondaryScreenActions and anchored to the inherited layoutActionsPDA.
     */
    private fpActionBar pdaActionBar = null;

    /**
     * Limits how many carousel files collectFiles adds to its list before encoding them.
     */
    private static int maxImages = 12;

    // Reads the whole file into a byte array
    private static byte[] readFileBytes(File file) throws IOException {
        // file.length() is cast to int, so the whole file is held in one array. Read may return
        // fewer bytes than asked, so the loop keeps going until the array is full or the stream
        // ends. For example, a 10,000-byte file may arrive as 4096, 4096 and 1808 bytes.
        int length;

        InputStream stream = new FileInputStream(file);
        length = (int)file.length();
        byte[] fileBytes = new byte[length];
        int offset = 0;
        while (offset < length) {
            int count = stream.read(fileBytes, offset, (fileBytes.length - offset));
            if(count < 0) break;
            offset += count;
        }
        // The stream ended before the expected length, which happens if the file shrank after
        // length() was read. A short read becomes an error rather than a partly zero-filled image.
        if(offset < length) {
            throw new IOException("Could not completely read file "+file.getName());
        }
        stream.close();
        return fileBytes;
    }
    /**
     * Compresses the bitmap into memory and Base64-encodes the bytes. Base64.DEFAULT wraps the
     * output into lines. fillSetupFromScreen calls it with PNG, and PNG ignores the quality
     * argument.
     */
    public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality)
    {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
    }

    // Enumerate the screen kind
    public enum ScreenKind {
        /**
         * The only screen kind. setScreenView, onKeyDown and doAction all switch or test on it.
         */
        Common
    }
    /**
     * Assigned in onCreate before setScreenView. A switch on a null enum throws
     * NullPointerException.
     */
    private ScreenKind screenKind;

    // Enumerate the diverse monitor modes
    public enum DisplayMode {
        /**
         * The declaration order matches the integer indices 0 to 3 used by currentMode,
         * GetMonitorMode(int), GetMonitorModeFromEnum and modeFromIndex.
         */
        None,
        SingleImage,
        Carousel,
        Web,
    }

    /**
     * Taken from the MODEL intent extra. When it equals "VFD00024", loadSetup and sendFiles use
     * pIntegratedDisplay instead of REST.
     */
    private String model;
    /**
     * Taken from the ADDRESS intent extra. It is passed to the REST get-setup and setup requests.
     */
    private String address;
    private cDisplaySetup setup;
    /**
     * Static, so it is shared by every instance of this activity. Holding it while testing and
     * setting busyDialog keeps a second busy dialog from being shown over one already open.
     */
    private static final Object busyLock = new Object();
    /**
     * Set to null after each destroy, so the next show checks can open a new dialog.
     */
    private inoutBusy busyDialog = null;

    /**
     * Builds the content view for the screen kind, then adds the action bar. The content must
     * exist first because the action bar attaches to the inherited layout.
     */
    private void setScreenView() {
        switch (screenKind) {
            case Common:
                SD_SetScreenView();
                break;
        }
        SetSecondaryScreenActions();
    }

    private RelativeLayout rootLayout;

    private int orientation;

    /**
     * Mode decoded from the loaded setup's backgroundKind. currentMode starts from this value.
     */
    private int initialMode;
    /**
     * The header views below are bound in SD_SetScreenView before loadSetup runs. showMode writes
     * to them and would fail if they were unbound.
     */
    private TextView captionText;
    private TextView counterText;
    private TextView modeText;
    private ImageView modeImage;

    /**
     * Setup last loaded from the device, or the defaults built in loadSetup. showMode only reads
     * it when loadParameters is true.
     */
    private cDisplaySetup currentSetup;
    /**
     * Last image file or directory sent. It is stored under the preference key "filename" and
     * copied into the path field when an image mode panel is drawn.
     */
    private String currentFilename;

    // Currently set monitor mode. By default it's DisplayMode.None.
    private int currentMode = 0;

    // How many monitor modes are supported
    private int modeCount = 4;

    /**
     * On failure, res is false and files is an empty array, never null. On success, files holds
     * one Base64 string per image, or none for the None and Web modes.
     */
    public interface FilesCollectedCallback {
        public void onFilesCollected(boolean res, String[] files);
    }

    /**
     * numRows and numCols carry the vfdKind and vfdKindCols values that were sent, so the caller
     * can store them in preferences after success.
     */
    public interface FilesSentCallback {
        public void onFilesSent(boolean res, String numRows, String numCols);
    }

    /**
     * Uses the mode for currentMode.
     */
    public String GetCaptionForMode() {
        DisplayMode mode = GetMonitorMode();
        return GetCaptionForMode(mode);
    }
    /**
     * Returns a language key, not displayed text. A null mode throws NullPointerException from the
     * switch, so the empty string is only a fallback after it.
     */
    public String GetCaptionForMode(DisplayMode mode) {
        switch (mode) {
            case None:
                return "SD_CAPTION_MODE_0";
            case SingleImage:
                return "SD_CAPTION_MODE_1";
            case Carousel:
                return "SD_CAPTION_MODE_2";
            case Web:
                return "SD_CAPTION_MODE_3";
        }
        return "";
    }
    /**
     * Uses the mode for currentMode.
     */
    public String GetImageForMode() {
        DisplayMode mode = GetMonitorMode();
        return GetImageForMode(mode);
    }
    /**
     * Returns drawable resource names. showMode resolves them with getIdentifier.
     */
    public String GetImageForMode(DisplayMode mode) {
        switch (mode) {
            case None:
                return "sd_vfd_none";
            case SingleImage:
                return "sd_vfd_singleimage";
            case Carousel:
                return "sd_vfd_carousel";
            case Web:
                return "sd_vfd_web";
        }
        return "";
    }
    /**
     * Uses the mode for currentMode.
     */
    public String GetTextForMode() {
        DisplayMode mode = GetMonitorMode();
        return GetTextForMode(mode);
    }
    /**
     * Returns language keys in the same numbering as the caption keys.
     */
    public String GetTextForMode(DisplayMode mode) {
        switch (mode) {
            case None:
                return "SD_TEXT_MODE_0";
            case SingleImage:
                return "SD_TEXT_MODE_1";
            case Carousel:
                return "SD_TEXT_MODE_2";
            case Web:
                return "SD_TEXT_MODE_3";
        }
        return "";
    }
    /**
     * Decodes the one-letter backgroundKind stored in cDisplaySetup. Any value other than N, I, C
     * or W becomes None, so an unexpected code from the device still gives a valid screen.
     */
    public DisplayMode GetModeForValue(String mode) {
        if (pBasics.isEquals("N", mode)) {
            return DisplayMode.None;
        }
        if (pBasics.isEquals("I", mode)) {
            return DisplayMode.SingleImage;
        }
        if (pBasics.isEquals("C", mode)) {
            return DisplayMode.Carousel;
        }
        if (pBasics.isEquals("W", mode)) {
            return DisplayMode.Web;
        }
        return DisplayMode.None;
    }
    /**
     * Inverse of GetModeForValue. For example, Carousel gives "C", and GetModeForValue("C") gives
     * Carousel again.
     */
    public String GetValueForMode(DisplayMode mode) {
        switch (mode) {
            case None:
                return "N";
            case SingleImage:
                return "I";
            case Carousel:
                return "C";
            case Web:
                return "W";
        }
        return "";
    }
    /**
     * Uses currentMode.
     */
    public DisplayMode GetMonitorMode() {
        return GetMonitorMode(currentMode);
    }
    /**
     * Converts an enum value to its index, the reverse of GetMonitorMode(int). For example, Web
     * gives 3.
     */
    public int GetMonitorModeFromEnum(DisplayMode mode) {
        switch(mode) {
            case None:
                return 0;
            case SingleImage:
                return 1;
            case Carousel:
                return 2;
            case Web:
                return 3;
        }
        return 0;
    }
    /**
     * Any index outside 0 to 3 falls back to None. For example, 7 gives None.
     */
    public DisplayMode GetMonitorMode(int index) {
        switch (index) {
            case 0: return DisplayMode.None;
            case 1: return DisplayMode.SingleImage;
            case 2: return DisplayMode.Carousel;
            case 3: return DisplayMode.Web;
        }
        return DisplayMode.None;
    }

    /**
     * Builds the same key GetCaptionForMode returns. For example, index 2 gives
     * "SD_CAPTION_MODE_2", matching Carousel.
     */
    private String captionKeyForMode(int index) {
        return "SD_CAPTION_MODE_" + String.valueOf(index);
    }

    /**
     * Builds the same key GetTextForMode returns for that index.
     */
    private String textKeyForMode(int index) {
        return "SD_TEXT_MODE_" + String.valueOf(index);
    }

    /**
     * Sets currentMode, updates the header and replaces the parameter panel. loadSetup passes
     * loadParameters true to copy currentSetup into the shared controls. nextMode and previousMode
     * pass false, so values the user has already edited stay in place.
     */
    private void showMode(int index, boolean loadParameters) {
        currentMode = index;
        DisplayMode mode = modeFromIndex(index);

        // Shows a one-based position. For example, index 2 with modeCount 4 displays "3 / 4".
        counterText.setText((currentMode + 1) + " / " + modeCount);
        captionText.setText(cCommon.getLanguageString(captionKeyForMode(currentMode)));
        modeText.setText(cCommon.getLanguageString(textKeyForMode(currentMode)));
        // Looks up the drawable by name in the app package. getIdentifier returns 0 when no
        // resource has that name.
        modeImage.setImageResource(context.getResources().getIdentifier(GetImageForMode(GetMonitorMode()), "drawable", cMainObject.INSTANCE.getContext().getPackageName()));

        findViewById(R.id.vfd_caption_header_ticket).setVisibility(View.VISIBLE);
        findViewById(R.id.vfd_edit_header_ticket).setVisibility(View.VISIBLE);

        // The controls filled in this block exist in the main layout, not in the per-mode panel.
        // They keep their values while the user switches modes.
        if (loadParameters) {
            ((EditText) findViewById(R.id.vfd_edit_header_ticket)).setText(currentSetup.textMain);

            RadioButton rb;

            // Any value other than "4" checks the 2-row button, matching the "2" default in
            // loadSetup.
            switch(currentSetup.vfdKind) {
                case "4":
                    rb = (RadioButton) findViewById(R.id.vfd_numrows_4);
                    rb.setChecked(true);
                    break;
                case "2":
                default :
                    rb = (RadioButton) findViewById(R.id.vfd_numrows_2);
                    rb.setChecked(true);
                    break;
            }

            // Unrecognised column values fall back to 40, the same default loadSetup uses.
            switch(currentSetup.vfdKindCols) {
                case "30":
                    rb = (RadioButton) findViewById(R.id.vfd_numcols_30);
                    rb.setChecked(true);
                    break;
                case "20":
                    rb = (RadioButton) findViewById(R.id.vfd_numcols_20);
                    rb.setChecked(true);
                    break;
                case "40":
                default :
                    rb = (RadioButton) findViewById(R.id.vfd_numcols_40);
                    rb.setChecked(true);
                    break;
            }

            // Centre is the fallback alignment.
            switch(currentSetup.vfdKindAlign) {
                case "L":
                    rb = (RadioButton) findViewById(R.id.vfd_align_left);
                    rb.setChecked(true);
                    break;
                case "R":
                    rb = (RadioButton) findViewById(R.id.vfd_align_right);
                    rb.setChecked(true);
                    break;
                case "C":
                default :
                    rb = (RadioButton) findViewById(R.id.vfd_align_center);
                    rb.setChecked(true);
                    break;
            }

            // Big is the fallback size.
            switch(currentSetup.vfdKindSize) {
                case "S":
                    rb = (RadioButton) findViewById(R.id.vfd_size_small);
                    rb.setChecked(true);
                    break;
                case "M":
                    rb = (RadioButton) findViewById(R.id.vfd_size_medium);
                    rb.setChecked(true);
                    break;
                case "B":
                default :
                    rb = (RadioButton) findViewById(R.id.vfd_size_big);
                    rb.setChecked(true);
                    break;
            }

            // An empty or missing colour is replaced with "W" in currentSetup before the switch,
            // because a switch on a null String throws NullPointerException.
            if (!pBasics.isNotNullAndEmpty(currentSetup.backgroundLogoColor)) {
                currentSetup.backgroundLogoColor = "W";
            }

            switch(currentSetup.backgroundLogoColor) {
                case "C":
                    rb = (RadioButton) findViewById(R.id.vfd_logo_color_color);
                    rb.setChecked(true);
                    break;
                case "W":
                default :
                    rb = (RadioButton) findViewById(R.id.vfd_logo_color_white);
                    rb.setChecked(true);
                    break;
            }
        }


        // The panel is emptied and refilled on every call, so only the current mode's controls
        // exist. The inflated layouts are: None uses mode2, SingleImage uses mode3, Carousel uses
        // mode1 and Web uses mode4.
        LinearLayout stage = (LinearLayout) findViewById(R.id.vfd_parameters_layer);
        if (stage != null) {
            stage.removeAllViews();
            switch (mode) {
                case None:
                    LayoutInflater inflater1 = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View checkLayout1 = inflater1.inflate(R.layout.seconddisplay_mode2, null, false);
                    stage.addView(checkLayout1);
                    break;
                case SingleImage:
                    LayoutInflater inflater3 = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View checkLayout3 = inflater3.inflate(R.layout.seconddisplay_mode3, null, false);
                    stage.addView(checkLayout3);

                    // findViewById finds this view only because the inflated layout was added to
                    // stage on the line above.
                    final TextView filenameView3 = (TextView) findViewById(R.id.vfd_filename);

                    // When the path field is empty, the selector opens with no start location.
                    // Otherwise it starts from the current text. The chosen path and file name are
                    // joined into the field.
                    Button selectFileButton3 = ((Button) findViewById(R.id.vfd_button_browse_image_file));
                    selectFileButton3.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (!pBasics.isNotNullAndEmpty(filenameView3.getText().toString())) {
                                pSecondDisplayScreenConfigurator.this.LaunchFileSelectorDirectory("id",
                                        pEnum.fposFileSelectorKind.SelectFileToRead,
                                        new FileSelectorListener() {
                                            public void FileSelected(int extResultCode, String currentPath, String currentFile, String currentTag) {
                                                if (extResultCode == Activity.RESULT_OK) {
                                                    filenameView3.setText(currentPath + currentFile);
                                                }
                                            }
                                        });
                            } else {
                                pSecondDisplayScreenConfigurator.this.LaunchFileSelectorDirectory("id",
                                        pEnum.fposFileSelectorKind.SelectFileToRead,
                                        filenameView3.getText().toString(),
                                        new FileSelectorListener() {
                                            public void FileSelected(int extResultCode, String currentPath, String currentFile, String currentTag) {
                                                if (extResultCode == Activity.RESULT_OK) {
                                                    filenameView3.setText(currentPath + currentFile);
                                                }
                                            }
                                        });
                            }
                        }
                    });

                    ((TextView) findViewById(R.id.vfd_filename)).setText(currentFilename);
                    break;
                // Carousel uses the same path field and browse button ids as SingleImage, but
                // selects a directory. Only currentPath is written back.
                case Carousel:
                    LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View checkLayout = inflater.inflate(R.layout.seconddisplay_mode1, null, false);
                    stage.addView(checkLayout);

                    final TextView filenameView = (TextView) findViewById(R.id.vfd_filename);

                    Button selectDirectoryButton = ((Button) findViewById(R.id.vfd_button_browse_image_file));
                    selectDirectoryButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (!pBasics.isNotNullAndEmpty(filenameView.getText().toString())) {
                                pSecondDisplayScreenConfigurator.this.LaunchFileSelectorDirectory("id",
                                        pEnum.fposFileSelectorKind.SelectDirectory,
                                        new FileSelectorListener() {
                                            public void FileSelected(int extResultCode, String currentPath, String currentFile, String currentTag) {
                                                if (extResultCode == Activity.RESULT_OK) {
                                                    filenameView.setText(currentPath);
                                                }
                                            }
                                        });
                            } else {
                                pSecondDisplayScreenConfigurator.this.LaunchFileSelectorDirectory("id",
                                        pEnum.fposFileSelectorKind.SelectDirectory,
                                        filenameView.getText().toString(),
                                        new FileSelectorListener() {
                                            public void FileSelected(int extResultCode, String currentPath, String currentFile, String currentTag) {
                                                if (extResultCode == Activity.RESULT_OK) {
                                                    filenameView.setText(currentPath);
                                                }
                                            }
                                        });
                            }
                        }
                    });

                    ((TextView) findViewById(R.id.vfd_caption_filename)).setText(R.string.SLIDESHOW_A_MOSTRAR);

                    // Fill timeout values

                    int timeval = currentSetup.backgroundTimeLapse;

                    // Maps the stored milliseconds to a radio button. For example, 30000 checks
                    // the 30-second option. Any value other than 30000 or 45000 checks 15 seconds.
                    switch (timeval) {
                        case 30000:
                            ((RadioButton) findViewById(R.id.vfd_timer_30seconds)).setChecked(true);
                            break;
                        case 45000:
                            ((RadioButton) findViewById(R.id.vfd_timer_45seconds)).setChecked(true);
                            break;
                        case 15000:
                        default :
                            ((RadioButton) findViewById(R.id.vfd_timer_15seconds)).setChecked(true);
                            break;
                    }

                    ((TextView) findViewById(R.id.vfd_filename)).setText(currentFilename);
                    break;
                // Web shows only the address field, filled from currentSetup.
                case Web:
                    LayoutInflater inflater2 = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View checkLayout2 = inflater2.inflate(R.layout.seconddisplay_mode4, null, false);
                    stage.addView(checkLayout2);

                    ((TextView) findViewById(R.id.vfd_edit_web_address)).setText(currentSetup.backgroundWebUrl);
                    break;
            }
        }
    }

    /**
     * Turns the current mode's inputs into Base64 image strings. None, Web and SingleImage call
     * the callback directly on the calling thread. Carousel posts its result to the main looper,
     * and its no-images case reports only after the alert is dismissed.
     */
    private void collectFiles(final FilesCollectedCallback callback) {
        DisplayMode mode = modeFromIndex(currentMode);

        String[] backgroundImages;

        // Any mode not listed is treated like Web and None: success with no images.
        switch (mode) {
            default:
            case Web:
            case None:
                if (callback != null) callback.onFilesCollected(true, new String[0]);
                break;
            case SingleImage:
                String filename = ((TextView) findViewById(R.id.vfd_filename)).getText().toString();
                try {
                    // A missing or unreadable file throws from encodeFileBase64, and the catch
                    // turns that into a failure report.
                    String inputFileBase64 = encodeFileBase64(filename);
                    if (callback != null) {
                        backgroundImages = new String[1];
                        backgroundImages[0] = inputFileBase64;
                        callback.onFilesCollected(true, backgroundImages);
                    }
                } catch (Exception e) {
                    if (callback != null) callback.onFilesCollected(false, new String[0]);
                }
                break;
            case Carousel:
                String directory = ((TextView) findViewById(R.id.vfd_filename)).getText().toString();
                File fl = new File(directory);
                final ArrayList<String> fileList = new ArrayList<>();

                // A path that is missing or is not a directory leaves fileList empty, which leads
                // to the no-images alert.
                if ((fl.exists()) && (fl.isDirectory())) {
                    // Matches extensions without regard to case. For example, "Promo.PNG" is
                    // accepted and "photo.jpeg" is rejected.
                    File[] list = fl.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            if (pBasics.isNotNullAndEmpty(filename)) {
                                filename = filename.toLowerCase();
                                if (filename.endsWith(".bmp")) return true;
                                if (filename.endsWith(".jpg")) return true;
                                if (filename.endsWith(".png")) return true;
                            }
                            return false;
                        }
                    });
                    // listFiles returns null on an I/O error, so the loop falls back to an empty
                    // array. Files come in listFiles order, which is not sorted.
                    for (File file : list != null ? list : new File[0])
                        if (fileList.size() <= maxImages)
                            fileList.add(file.getAbsolutePath());
                }

                if (fileList.size() > 0) {
                    final ArrayList<String> encodedFiles = new ArrayList<>();

                        // The first file that fails to encode ends the whole collection. Failure
                        // is posted and no partial list is reported.
                        for (String largePath : fileList) {
                            try {
                                String inputFileBase64 = encodeFileBase64(largePath);
                                encodedFiles.add(inputFileBase64);
                            } catch (Exception e) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    public void run() {
                                        if (callback != null) callback.onFilesCollected(false, new String[0]);
                                    }
                                });
                                return;
                            }
                        }

                    // Converts the list to an array and delivers it on the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            if (callback != null) {
                                String[] backgroundImagesInternally = encodedFiles.toArray(new String[encodedFiles.size()]);
                                callback.onFilesCollected(true, backgroundImagesInternally);
                            }
                        }
                    });
                } else {
                    // Failure is reported only from the alert's dismiss callback, so the busy
                    // dialog stays until the user acknowledges the message.
                    pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.EL_DIRECTORIO_NO_CONTIENE_IMAGENES), MessageKind.Alert,
                            new pMessage.OnMessageCallback() {
                                @Override
                                public void MessageCallback() {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        public void run() {
                                            if (callback != null) callback.onFilesCollected(false, new String[0]);
                                        }
                                    });
                                }
                            });
                }
                break;
        }
    }

    /**
     * Sends the collected images and the on-screen settings to the display. In image modes it
     * first stores the path field under "filename" and in currentFilename, so the next loadSetup
     * restores it.
     */
    private void sendFiles(String[] backgroundImages, final FilesSentCallback callback) {
        DisplayMode mode = GetMonitorMode();

        switch (mode) {
            case SingleImage:
            case Carousel:
                String filename = ((TextView) findViewById(R.id.vfd_filename)).getText().toString();
                SharedPreferences preferences = context.getSharedPreferences("seconddisplay", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("filename", filename);
                editor.apply();
                currentFilename = filename;
                break;
        }

        // A new setup object is built from the screen; currentSetup is left untouched.
        cDisplaySetup displaySetup = new cDisplaySetup();
        displaySetup.backgroundImages = backgroundImages;

        // Called after backgroundImages is assigned, because the None branch of
        // fillSetupFromScreen replaces the images with an empty array.
        fillSetupFromScreen(displaySetup);

        // For this model, the setup is turned into JSON with Gson and handed to
        // pIntegratedDisplay.SaveSetup. An exception from parsing or saving is caught, and the
        // callback below still receives true.
        if (pBasics.isEquals("VFD00024", model)) {
            Gson gson = new Gson();

            String preString = gson.toJson(displaySetup, cDisplaySetup.class);

            try {
                pIntegratedDisplay.SaveSetup(new JSONObject(preString));
            } catch (Exception ex) {
            }

            if (callback != null) callback.onFilesSent(true, displaySetup.vfdKind, displaySetup.vfdKindCols);
        } else {
            // For other models, the setup is sent over REST to address. A Succesful status maps to
            // true and any other status to false. The rows and columns go to the callback either
            // way.
            cRestfulBase sender = new cRestfulDisplaySetup(address, displaySetup);
            sender.setRequestCallback(new cRestfulBase.RequestCallback() {
                @Override
                public void onFinished(cRestfulBase.RequestResultStatus status, Object result) {
                    if (status == cRestfulBase.RequestResultStatus.Succesful) {
                        if (callback != null) callback.onFilesSent(true, displaySetup.vfdKind, displaySetup.vfdKindCols);
                    } else {
                        if (callback != null) callback.onFilesSent(false, displaySetup.vfdKind, displaySetup.vfdKindCols);
                    }
                }

                @Override
                public void onStep(String step) {

                }
            });
            sender.Run();
        }
    }

    /**
     * Moves forward with wrap-around. For example, index 3 becomes 0. Panel values are not
     * reloaded, so the shared controls keep their edits.
     */
    private void nextMode() {
        currentMode++;
        if (currentMode >= modeCount) currentMode = 0;
        showMode(currentMode, false);
    }

    /**
     * Moves backward with wrap-around. For example, index 0 becomes modeCount - 1, which is 3.
     */
    private void previousMode() {
        currentMode--;
        if (currentMode < 0) currentMode = modeCount-1;
        showMode(currentMode, false);
    }

    /**
     * Same mapping as GetMonitorMode(int): out-of-range indices give None.
     */
    private DisplayMode modeFromIndex(int index) {
        if (index == 0) return DisplayMode.None;
        if (index == 1) return DisplayMode.SingleImage;
        if (index == 2) return DisplayMode.Carousel;
        if (index == 3) return DisplayMode.Web;
        return DisplayMode.None;
    }

    /**
     * Checks the inputs shown by the current panel. It reads views that showMode inflated, so it
     * must run while the current mode's panel is on screen. None always passes.
     */
    private boolean isInputValid() {
        DisplayMode mode = modeFromIndex(currentMode);

        switch (mode) {
            default :
            case Web: {
                // Web needs a non-empty address.
                if (!pBasics.isNotNullAndEmpty(((TextView)findViewById(R.id.vfd_edit_web_address)).getText().toString())) {
                    return false;
                }
                break;
            }
            case None: {
                break;
            }
            case Carousel:
            case SingleImage: {
                // Both image modes need a non-empty file or directory path in the shared path
                // field.
                if (!pBasics.isNotNullAndEmpty(((TextView)findViewById(R.id.vfd_filename)).getText().toString())) {
                    return false;
                }
                break;
            }
        }

        return true;
    }

    /**
     * Asks before closing without saving. Only OK finishes the activity, and it does so from a
     * posted runnable. No result code is set here.
     */
    private void confirmExit() {
        pQuestion question = new pQuestion(cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.Desea_salir_sin_guardar_los_cambios_), context);

        question.setOnDialogResult(new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object sender, pQuestion.DialogResult result) {
                if (result == pQuestion.DialogResult.OK) {
                    (new Handler(Looper.getMainLooper())).post(new Runnable() {
                        public void run() {
                            finish();
                        }
                    });
                }
            }
        });
        question.RunNoModal();
    }

    /**
     * Save chain. After OK, it shows the busy dialog, validates, collects files, sends them,
     * stores rows and columns, and finishes once the success message is dismissed. Every failure
     * path hides the busy dialog, shows a message and leaves the screen open.
     */
    private void confirmSave() {
        pQuestion question = new pQuestion(cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.Desea_guardar_los_cambios_y_cerrar_la_pantalla_), context);

        question.setOnDialogResult(new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object sender, pQuestion.DialogResult result) {
                if (result == pQuestion.DialogResult.OK) {
                    // Opens the busy dialog only if none is showing.
                    synchronized(busyLock) {
                        if (busyDialog == null) busyDialog = inoutBusy.show(pSecondDisplayScreenConfigurator.this, true);
                    }
                    (new Handler(Looper.getMainLooper())).post(new Runnable() {
                        // Runs on a later main-loop pass, so the question dialog can close and the
                        // busy dialog can appear before validation and file encoding start.
                        public void run() {
                            if (isInputValid()) {
                                logStatus("Before calling SD_PrefetchFiles");

                                // Carousel results arrive through a posted runnable. The other
                                // modes call back at once, inside this runnable.
                                collectFiles(new FilesCollectedCallback() {
                                    @Override
                                    public void onFilesCollected(boolean res, final String[] files) {
                                        if (res) {
                                            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                                                public void run() {
                                                    logStatus("Files transferred OK");

                                                    // Each collected file list goes straight to
                                                    // sendFiles, which adds the settings read from the
                                                    // screen.
                                                    sendFiles(files, new FilesSentCallback() {
                                                        @Override
                                                        public void onFilesSent(boolean res, String numRows, String numCols) {
                                                            // The busy dialog is cleared before either message
                                                            // is shown.
                                                            synchronized(busyLock) {
                                                                inoutBusy.destroy(busyDialog);
                                                                busyDialog = null;
                                                            }
                                                            if (res) {
                                                                // Rows and columns are stored only after a
                                                                // successful send.
                                                                saveNumRows(numRows);
                                                                saveNumCols(numCols);

                                                                pMessage.ShowMessage(pSecondDisplayScreenConfigurator.this, cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.ENVIO_VFD_OK), MessageKind.Information,
                                                                        new pMessage.OnMessageCallback() {
                                                                            @Override
                                                                            public void MessageCallback() {
                                                                                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                                                                                    public void run() {
                                                                                        finish();
                                                                                    }
                                                                                });
                                                                            }
                                                                        });
                                                            } else {
                                                                // A failed send shows an error and keeps the screen,
                                                                // so the user can correct the settings and retry.
                                                                pMessage.ShowMessage(pSecondDisplayScreenConfigurator.this, cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.PROBLEMA_ENVIO_VFD), MessageKind.Error);
                                                            }
                                                        }
                                                    });
                                                }
                                            });
                                        } else {
                                            // Reached when collection failed, for example an
                                            // unreadable image or an empty carousel directory.
                                            logStatus("Files transferred OK");

                                            synchronized(busyLock) {
                                                inoutBusy.destroy(busyDialog);
                                                busyDialog = null;
                                            }
                                            pMessage.ShowMessage(pSecondDisplayScreenConfigurator.this, cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.PROBLEMA_ENVIO_VFD), MessageKind.Error);
                                        }
                                    }
                                });
                            } else {
                                // Invalid input: the busy dialog is closed and the user is asked
                                // to fill in the fields before sending.
                                synchronized(busyLock) {
                                    inoutBusy.destroy(busyDialog);
                                    busyDialog = null;
                                }
                                pMessage.ShowMessage(pSecondDisplayScreenConfigurator.this, cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.RELLENAR_ANTES_DE_ENVIAR_VFD), MessageKind.Alert);
                            }
                        }
                    });
                }
            }
        });
        question.RunNoModal();
    }

    /**
     * Same validate, collect and send chain as confirmSave, but a successful send only shows the
     * success message. The activity stays open, so the user can test the display and keep editing.
     */
    private void confirmSelfCheck() {
        pQuestion question = new pQuestion(cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.Desea_enviar_los_cambios_al_dispositivo_vfd_para_selfcheck_), context);

        question.setOnDialogResult(new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object sender, pQuestion.DialogResult result) {
                if (result == pQuestion.DialogResult.OK) {
                    synchronized (busyLock) {
                        if (busyDialog == null) busyDialog = inoutBusy.show(pSecondDisplayScreenConfigurator.this, true);
                    }
                    (new Handler(Looper.getMainLooper())).post(new Runnable() {
                        public void run() {
                            if (isInputValid()) {
                                collectFiles(new FilesCollectedCallback() {
                                    @Override
                                    public void onFilesCollected(final boolean res, final String[] files) {
                                        (new Handler(Looper.getMainLooper())).post(new Runnable() {
                                            public void run() {
                                                // Unlike confirmSave, this callback always re-posts
                                                // before checking res, so both outcomes are handled
                                                // on the main looper.
                                                if (res) {
                                                    sendFiles(files, new FilesSentCallback() {
                                                        @Override
                                                        public void onFilesSent(boolean res, String numRows, String numCols) {
                                                            synchronized (busyLock) {
                                                                inoutBusy.destroy(busyDialog);
                                                                busyDialog = null;
                                                            }
                                                            // Rows and columns are still stored after a
                                                            // successful test send.
                                                            if (res) {
                                                                saveNumRows(numRows);
                                                                saveNumCols(numCols);

                                                                pMessage.ShowMessage(pSecondDisplayScreenConfigurator.this, cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.ENVIO_VFD_OK), MessageKind.Information,
                                                                        new pMessage.OnMessageCallback() {
                                                                            @Override
                                                                            public void MessageCallback() {
                                                                                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                                                                                    public void run() {
                                                                                    }
                                                                                });
                                                                            }
                                                                        });
                                                            } else {
                                                                pMessage.ShowMessage(pSecondDisplayScreenConfigurator.this, cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.PROBLEMA_ENVIO_VFD), MessageKind.Error);
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    // Collection failure: the busy dialog is closed and
                                                    // the send error is shown.
                                                    synchronized (busyLock) {
                                                        inoutBusy.destroy(busyDialog);
                                                        busyDialog = null;
                                                    }
                                                    pMessage.ShowMessage(pSecondDisplayScreenConfigurator.this, cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.PROBLEMA_ENVIO_VFD), MessageKind.Error);
                                                }
                                            }
                                        });
                                    }
                                });
                            } else {
                                // Invalid input: the busy dialog is closed and the fill-in alert
                                // is shown.
                                synchronized (busyLock) {
                                    inoutBusy.destroy(busyDialog);
                                    busyDialog = null;
                                }
                                pMessage.ShowMessage(pSecondDisplayScreenConfigurator.this, cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.RELLENAR_ANTES_DE_ENVIAR_VFD), MessageKind.Alert);
                            }
                        }
                    });
                }
            }
        });
        question.RunNoModal();
    }

    /**
     * Fetches the setup again. showMode is called with loadParameters true, so the on-screen
     * values are overwritten.
     */
    private void reload() {
        // Load parameters again
        loadSetup();
    }

    /**
     * Stores the row count under "numrows". apply updates the in-memory preferences at once and
     * writes to disk in the background.
     */
    private void saveNumRows(String numRows) {
        SharedPreferences preferences = context.getSharedPreferences("seconddisplay", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("numrows", numRows);
        editor.apply();
    }

    /**
     * Stores the column count under "numcols" in the same preferences file.
     */
    private void saveNumCols(String numCols) {
        SharedPreferences preferences = context.getSharedPreferences("seconddisplay", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("numcols", numCols);
        editor.apply();
    }

    /**
     * Writes a System log entry with the tag "VFDDEVICE".
     */
    private void logStatus(String message) {
        pLogger.AddSimpleEntry(pLogger.EntryKind.System, "VFDDEVICE", message);
    }

    /**
     * Copies every control into displaySetup. backgroundKind comes from currentMode, so it must be
     * called while that mode's panel is shown.
     */
    private void fillSetupFromScreen(cDisplaySetup displaySetup) {
        displaySetup.backgroundKind = GetValueForMode(GetMonitorMode());
        displaySetup.textMain = ((EditText)findViewById(R.id.vfd_edit_header_ticket)).getText().toString();

        // getCheckedRadioButtonId returns -1 when nothing is checked, which falls to the default
        // of "2".
        switch (((RadioGroup) findViewById(R.id.vfd_radiogroup_numrows)).getCheckedRadioButtonId()) {
            case R.id.vfd_numrows_4:
                displaySetup.vfdKind = "4";
                break;
            case R.id.vfd_numrows_2:
            default:
                displaySetup.vfdKind = "2";
        }

        switch (((RadioGroup) findViewById(R.id.vfd_radiogroup_numcols)).getCheckedRadioButtonId()) {
            case R.id.vfd_numcols_30:
                displaySetup.vfdKindCols = "30";
                break;
            case R.id.vfd_numcols_20:
                displaySetup.vfdKindCols = "20";
                break;
            case R.id.vfd_numcols_40:
            default:
                displaySetup.vfdKindCols = "40";
                break;
        }

        // If no alignment is checked, vfdKindAlign is left as cDisplaySetup set it.
        switch (((RadioGroup) findViewById(R.id.vfd_radiogroup_align)).getCheckedRadioButtonId()) {
            case R.id.vfd_align_left:
                displaySetup.vfdKindAlign = "L";
                break;
            case R.id.vfd_align_right:
                displaySetup.vfdKindAlign = "R";
                break;
            case R.id.vfd_align_center:
                displaySetup.vfdKindAlign = "C";
                break;
            default:
                break;
        }

        // If no size is checked, vfdKindSize is left unchanged in the same way.
        switch (((RadioGroup) findViewById(R.id.vfd_radiogroup_size)).getCheckedRadioButtonId()) {
            case R.id.vfd_size_big:
                displaySetup.vfdKindSize = "B";
                break;
            case R.id.vfd_size_small:
                displaySetup.vfdKindSize = "S";
                break;
            case R.id.vfd_size_medium:
                displaySetup.vfdKindSize = "M";
                break;
            default:
                break;
        }

        // Loads the theme logo for the chosen colour and sends it as Base64 PNG. A null drawable,
        // or one that is not a BitmapDrawable, throws inside this try, and the catch leaves
        // backgroundLogo empty.
        try {
            switch (((RadioGroup) findViewById(R.id.vfd_radiogroup_logo_color)).getCheckedRadioButtonId()) {
                case R.id.vfd_logo_color_color:
                    displaySetup.backgroundLogoColor = "C";
                    // With isNewImage set, the colour logo "logobitmapaboutcolor" is tried first,
                    // and "logobitmapabout" is used if it is null.
                    if (psCommon.currentPragma.isNewImage) {
                        Drawable img = cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "logobitmapaboutcolor", "");
                        if (img == null)
                            img = cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "logobitmapabout", "");

                        BitmapDrawable drawable = (BitmapDrawable) img;
                        Bitmap bitmap = drawable.getBitmap();
                        displaySetup.backgroundLogo = encodeToBase64(bitmap, Bitmap.CompressFormat.PNG, 100);
                    } else {
                        BitmapDrawable drawable = (BitmapDrawable) cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "logoabout", "");
                        Bitmap bitmap = drawable.getBitmap();
                        displaySetup.backgroundLogo = encodeToBase64(bitmap, Bitmap.CompressFormat.PNG, 100);
                    }
                    break;
                case R.id.vfd_logo_color_white:
                    displaySetup.backgroundLogoColor = "W";
                    // White always uses "logobitmapabout" with isNewImage, or "logoabout"
                    // otherwise.
                    if (psCommon.currentPragma.isNewImage) {
                        Drawable img = cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "logobitmapabout", "");

                        BitmapDrawable drawable = (BitmapDrawable) img;
                        Bitmap bitmap = drawable.getBitmap();
                        displaySetup.backgroundLogo = encodeToBase64(bitmap, Bitmap.CompressFormat.PNG, 100);
                    } else {
                        BitmapDrawable drawable = (BitmapDrawable) cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "logoabout", "");
                        Bitmap bitmap = drawable.getBitmap();
                        displaySetup.backgroundLogo = encodeToBase64(bitmap, Bitmap.CompressFormat.PNG, 100);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            // Any failure while loading or encoding the logo sends an empty logo; the rest of the
            // setup is still filled.
            displaySetup.backgroundLogo = "";
        }

        // Mode-specific fields are filled here. Modes without a timer send 15000 ms, and modes
        // other than Web send an empty URL.
        DisplayMode mode = GetMonitorMode();

        switch (mode) {
            case Web:
                displaySetup.backgroundTimeLapse = 15000;
                displaySetup.backgroundWebUrl = ((TextView) findViewById(R.id.vfd_edit_web_address)).getText().toString();
                break;
            case SingleImage:
                displaySetup.backgroundWebUrl = "";
                displaySetup.backgroundTimeLapse = 15000;
                break;
            case Carousel:
                // The timer comes from the carousel radio group. If none is checked,
                // backgroundTimeLapse keeps its constructed value.
                switch (((RadioGroup) findViewById(R.id.vfd_radiogroup_timeout)).getCheckedRadioButtonId()) {
                    case R.id.vfd_timer_45seconds:
                        displaySetup.backgroundTimeLapse = 45000;
                        break;
                    case R.id.vfd_timer_15seconds:
                        displaySetup.backgroundTimeLapse = 15000;
                        break;
                    case R.id.vfd_timer_30seconds:
                        displaySetup.backgroundTimeLapse = 30000;
                        break;
                }
                displaySetup.backgroundWebUrl = "";
                break;
            case None:
                displaySetup.backgroundTimeLapse = 15000;
                displaySetup.backgroundWebUrl = "";
                // None sends no images, replacing whatever sendFiles assigned earlier.
                displaySetup.backgroundImages = new String[0];
                break;
        }
    }

    /**
     * Shows the busy dialog, then loads the setup. For the integrated model this runs
     * synchronously. Otherwise it waits for a REST reply, and the busy dialog closes in the
     * callback. Each path sets initialMode and currentMode and calls showMode with loadParameters
     * true.
     */
    private void loadSetup() {
        synchronized(busyLock) {
            if (busyDialog == null) busyDialog = inoutBusy.show(this, true);
        }

        if (pBasics.isEquals("VFD00024", model)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("seconddisplay", MODE_PRIVATE);
            // currentFilename is read before showMode, so the image panels can fill in the path
            // field.
            currentFilename = sharedPreferences.getString("filename","");

            JSONObject setup = null;

            setup = pIntegratedDisplay.GetSetup();

            synchronized(busyLock) {
                inoutBusy.destroy(busyDialog);
                busyDialog = null;
            }

            // A null setup from pIntegratedDisplay leads to the defaults below.
            if (setup != null) {
                Gson gson = new Gson();
                // The JSON goes through its string form into cDisplaySetup through Gson.
                currentSetup = gson.fromJson(setup.toString(), cDisplaySetup.class);

                // For example, backgroundKind "C" gives Carousel, which is index 2, so the counter
                // reads "3 / 4".
                DisplayMode mode = GetModeForValue(currentSetup.backgroundKind);
                int intMode = GetMonitorModeFromEnum(mode);
                initialMode = intMode;
                currentMode = initialMode;

                showMode(currentMode, true);
            } else {
                // Defaults are None mode, 2 rows, 40 columns, centre, big and white, with a
                // 15-second timer. They match the fallback cases in showMode.
                currentSetup = new cDisplaySetup();

                currentSetup.backgroundImages = new String[0];
                currentSetup.backgroundKind = "N";
                currentSetup.backgroundTimeLapse = 15000;
                currentSetup.backgroundWebUrl = "";
                currentSetup.textMain = "";
                currentSetup.vfdKind = "2";
                currentSetup.vfdKindCols = "40";
                currentSetup.vfdKindAlign = "C";
                currentSetup.vfdKindSize = "B";
                currentSetup.backgroundLogoColor = "W";

                DisplayMode mode = GetModeForValue(currentSetup.backgroundKind);
                int intMode = GetMonitorModeFromEnum(mode);
                initialMode = intMode;
                currentMode = initialMode;

                showMode(currentMode, true);
            }
        } else {
            // The REST path is asynchronous; onFinished does all the work.
            cRestfulBase sender = new cRestfulDisplayGetSetup(this.address);
            sender.setRequestCallback(new cRestfulBase.RequestCallback() {
                @Override
                public void onFinished(cRestfulBase.RequestResultStatus status, final Object result) {

                    synchronized(busyLock) {
                        inoutBusy.destroy(busyDialog);
                        busyDialog = null;
                    }

                    // The stored path is read before checking status, so it is set on success and
                    // on failure alike.
                    SharedPreferences sharedPreferences = context.getSharedPreferences("seconddisplay", MODE_PRIVATE);
                    currentFilename = sharedPreferences.getString("filename","");

                    if (status == cRestfulBase.RequestResultStatus.Succesful) {
                        (new Handler(Looper.getMainLooper())).post(new Runnable() {
                            public void run() {
                                // The result is cast to cDisplaySetup, the type this code expects
                                // the get-setup request to return.
                                currentSetup = (cDisplaySetup)result;

                                DisplayMode mode = GetModeForValue(currentSetup.backgroundKind);
                                int intMode = GetMonitorModeFromEnum(mode);
                                initialMode = intMode;
                                currentMode = initialMode;

                                showMode(currentMode, true);
                            }
                        });
                    } else {
                        // On failure, the error is shown first. The defaults are applied only
                        // after the user dismisses it.
                        pMessage.ShowMessage(pSecondDisplayScreenConfigurator.this, cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.ERROR_READ_SD_PARAMETERS), MessageKind.Error,
                                new pMessage.OnMessageCallback() {
                                    @Override
                                    public void MessageCallback() {
                                        (new Handler(Looper.getMainLooper())).post(new Runnable() {
                                            public void run() {
                                                // Same defaults as the integrated path with no
                                                // stored setup.
                                                currentSetup = new cDisplaySetup();

                                                currentSetup.backgroundImages = new String[0];
                                                currentSetup.backgroundKind = "N";
                                                currentSetup.backgroundTimeLapse = 15000;
                                                currentSetup.backgroundWebUrl = "";
                                                currentSetup.textMain = "";
                                                currentSetup.vfdKind = "2";
                                                currentSetup.vfdKindCols = "40";
                                                currentSetup.vfdKindAlign = "C";
                                                currentSetup.vfdKindSize = "B";
                                                currentSetup.backgroundLogoColor = "W";

                                                DisplayMode mode = GetModeForValue(currentSetup.backgroundKind);
                                                int intMode = GetMonitorModeFromEnum(mode);
                                                initialMode = intMode;
                                                currentMode = initialMode;

                                                showMode(currentMode, true);
                                            }
                                        });
                                    }
                                });
                    }
                }

                @Override
                public void onStep(String step) {

                }
            });
            sender.Run();
        }
    }

    /**
     * Reads the whole file into memory and encodes it with the project's own Base64 class, not
     * android.util.Base64. A missing file throws FileNotFoundException, which is an IOException,
     * from readFileBytes.
     */
    private String encodeFileBase64(String path) throws IOException {
        File originalFile = new File(path);
        String encodedBase64;
        byte[] bytes = readFileBytes(originalFile);
        encodedBase64 = com.selvorix.base.base64.Base64.encode(bytes);
        return encodedBase64;
    }

    /**
     * An action whose code equals "continuar", ignoring case, asks before closing, the same as
     * Cancel and the back key.
     */
    @Override
    public void doAction(fpAction action) {
        if (action.getCode().equalsIgnoreCase("continuar"))
            if (screenKind == ScreenKind.Common)confirmExit();
    }

    /**
     * Sets result code 1 when OK, or RESULT_CANCELED otherwise. The activity finishes only when
     * dofinish is true.
     */
    public void finishActivity(boolean OK, boolean dofinish) {
        Intent returnIntent = new Intent();
        if (OK) {
            setResult(1, returnIntent);
        } else{
            setResult(RESULT_CANCELED, returnIntent);
        }
        if (dofinish) finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Order matters here. MODEL and ADDRESS, and screenKind, must be set before setScreenView,
     * because it ends in loadSetup, which branches on model and uses address. screenKind is
     * switched on and cannot be null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        TAG = "pSecondDisplayScreenConfigurator";

        psCommon.INSTANCE.isExtendedLog();

        // context is assigned before and after super.onCreate, so the field is set during the
        // parent's setup and afterwards.
        context = this;
        super.onCreate(savedInstanceState);
        context = this;
        cCommon.UpdateContext(this);

        SetTitle(R.string.Configuracion_Visor);

        this.model = getIntent().getStringExtra("MODEL");
        this.address = getIntent().getStringExtra("ADDRESS");

        screenKind = ScreenKind.Common;

        // Help caption key and body for this screen.
        this.sHelpCaption = "AYUDA_LOGIN";
        this.sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Login);

        setScreenView();

        SetActionBar();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void menuCreated() {}

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The back key is always consumed, so the screen closes only through confirmExit's OK or a
     * finished save.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Shielding backbutton
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (screenKind == ScreenKind.Common) confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Inflates the screen, themes it, wires the buttons and arrows, binds the header views, then
     * calls loadSetup. The views must be bound first, because showMode writes to them.
     */
    public void SD_SetScreenView() {

        int screenLayout;
        screenLayout = R.layout.seconddisplay;

        setContentView(screenLayout);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();

        orientation = this.getResources().getConfiguration().orientation;

        // Let's draw our own form
        {
            rootLayout = findViewById(R.id.vfdsunmit1);
            // Background colour comes from the current theme's login background element.
            rootLayout.setBackgroundColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,  "loginbackgroundcolorforlogin",""));

            LinearLayout cabeceracomun = (LinearLayout) this.findViewById(R.id.vfd_cabecera);
            MountCabecera(context,cabeceracomun);
            Button btn;

            // Accept saves and closes, Cancel asks to leave, and Test sends the settings without
            // closing.
            btn = findViewById(R.id.vfd_button_aceptar);
            btn.setBackgroundResource(R.drawable.btn_components_green);
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    confirmSave();
                }
            });

            btn = findViewById(R.id.vfd_button_cancelar);
            btn.setBackgroundResource(R.drawable.btn_components_red);
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    confirmExit();
                }
            });

            btn = findViewById(R.id.vfd_button_test);
            btn.setBackgroundResource(R.drawable.btn_components_blue);
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    confirmSelfCheck();
                }
            });

            // The arrows step through the modes with wrap-around.
            ImageView image = findViewById(R.id.vfd_previous);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    previousMode();
                }
            });
            image = findViewById(R.id.vfd_next);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nextMode();
                }
            });

            counterText = findViewById(R.id.vfd_current_counter);
            captionText = findViewById(R.id.vfd_current_caption);
            modeText = findViewById(R.id.vfd_current_text);
            modeImage = findViewById(R.id.vfd_current_mode);

            // The header is cleared until loadSetup fills it, which may happen only after a REST
            // reply.
            counterText.setText("");
            captionText.setText("");
            modeText.setText("");

            // Last step, after every view used by showMode has been bound.
            loadSetup();
        }
    }

    /**
     * Builds an anchored action bar with a single Continuar action. doAction handles its
     * selection.
     */
    public void SetSecondaryScreenActions() {
        pdaActionBar = new fpActionBar(this.context);
        pdaActionBar.ActivityMenu = ActivityMenu;
        pdaActionBar.DrawerMenu = DrawerMenu;
        pdaActionBar.setParentView(layoutActionsPDA);

        pdaActionBar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Anchored);

        pdaActionBar.AddAction(CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar"));

        pdaActionBar.CreateVisualComponent();
        pdaActionBar.Show();
    }
}
