/*
 * Drives a Sunmi customer display by sending JSON messages and files over the DSKernel dual-screen
 * link to a package on the screen side. open initialises the shared static kernel and reports
 * through a callback, and each send first checks both the opened flag and the kernel's connection.
 * The constructor loads the welcome configuration from preferences. showWelcome then sends either
 * a text-mode welcome at once or, for file modes, first makes sure the configured files are on the
 * screen and sends their ids. Sale line, total, payment and test messages are each one JSON object
 * told apart by its "type" field.
 */
package com.selvorix.devices.sunmi;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvorix.base.common.pBasics;
import com.selvorix.pos.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;

import sunmi.ds.DSKernel;
import sunmi.ds.callback.IConnectionCallback;
import sunmi.ds.callback.ISendCallback;

/**
 * Sunmi T1 customer screen (7 or 14 inches), driven through the dual-screen link. The screen keeps the files it was
 * sent under an id; the welcome mode and its files are stored as JSON in the "welcomevfd" preferences.
 */
public class vfdDevice {
    /**
     * Static, so every vfdDevice shares one kernel; getKernel creates it on first use.
     */
    public static DSKernel kernel;
    public Context context;
    public String customAddress;
    /**
     * Set true only by the kernel's connection callback. sendJson refuses to send while it is
     * false, even if the kernel reports a connection.
     */
    public boolean opened = false;
    /**
     * Decides both which modes GetAllowedModes offers and the "size" sent with welcome and test
     * messages.
     */
    public MonitorSize monitorSize = MonitorSize.seveninch;
    /**
     * Holds the defaults until reloadFromDB or showSelfCheck replaces the whole object.
     */
    public ExtendedParams extendedParams = new ExtendedParams();

    public interface IOpenedCallback {
        void completed(boolean opened);
    }

    public interface ICurrentOperationCallback {
        void onResult(boolean success, long identifier, int errorCode, String errorMessage);
    }

    public enum MonitorSize {
        seveninch,
        fourteeninch
    }

    public enum MonitorMode {
        singleimagefullscreen,
        videofullscreen,
        slidefullscreen,
        customtextfullscreen,
        simpletextfullscreen,
        bothimageandcustomtext,
        bothvideoandcustomtext,
        bothslideandcustomtext,
        bothimageandtext
    }

    /**
     * The welcome configuration. Mode is the stored value of a MonitorMode; the ids are the file ids the screen
     * gave, -1 when there is none. ShowTicket: 0 no, 1 half, 2 full. ShowTimeout: 0, 1, 2 for 5, 10, 15 seconds.
     */
    public static class ExtendedParams {
        public int Mode = 0;
        public String Title = "";
        public long SingleImageId = -1;
        public String Imagepath = "";
        public long AlternateSingleImageId = -1;
        public String AlternateImagePath = "";
        public int ShowTicket = 0;
        public int ShowTimeout = 0;
    }

    public vfdDevice(Context context) {
        this(context, null);
    }

    public vfdDevice(Context context, String customAddress) {
        this.context = context;
        this.customAddress = customAddress;
        // The stored configuration loads at once; a null context skips the load and keeps the
        // defaults.
        reloadFromDB();
    }

    public static DSKernel getKernel() {
        if (kernel == null) kernel = DSKernel.newInstance();
        return kernel;
    }

    /**
     * A fixed 20-by-2 character grid, reported only in the test message.
     */
    public static int getCols() {
        return 20;
    }

    public static int getRows() {
        return 2;
    }

    /**
     * The package on the screen side that receives the data: the custom address when one is set, else this app.
     */
    public final String getTargetPackage() {
        if (pBasics.isNotNullAndEmpty(customAddress)) return customAddress;
        return context.getPackageName();
    }

    public boolean open(final IOpenedCallback callback) {
        // When the link is already up, the callback runs synchronously and the kernel is not
        // initialised again.
        if (opened && getKernel().isConnected()) {
            if (callback != null) callback.completed(true);
            return true;
        }
        // Otherwise the kernel is initialised, and the callback runs later. If the link drops
        // afterwards, the same callback is called again with false.
        getKernel().init(context, new IConnectionCallback() {
            @Override
            public void onConnected() {
                opened = true;
                if (callback != null) callback.completed(true);
            }

            @Override
            public void onDisconnected() {
                opened = false;
                if (callback != null) callback.completed(false);
            }
        });
        // Returns true before the outcome is known; the real result arrives only through the
        // callback.
        return true;
    }

    public boolean close() {
        // Only clears the flag. Sends then refuse, and the next open initialises the kernel again.
        opened = false;
        return true;
    }

    public final boolean sendJson(JSONObject json, final ICurrentOperationCallback callback) {
        // A refused send is reported to the callback with id -1 and error -1, and it returns false
        // at once.
        if (!opened || !getKernel().isConnected()) {
            if (callback != null) callback.onResult(false, -1, -1, "not connected");
            return false;
        }
        getKernel().sendData(getTargetPackage(), json.toString(), new ISendCallback() {
            @Override
            public void onSendSuccess(long id) {
                // The id the kernel assigns is passed on as the identifier; a failure always
                // reports -1.
                if (callback != null) callback.onResult(true, id, 0, null);
            }

            @Override
            public void onSendFail(int errorCode, String errorMessage) {
                if (callback != null) callback.onResult(false, -1, errorCode, errorMessage);
            }
        });
        return true;
    }

    public boolean sendCommand(byte[] command) {
        if (command == null) return false;
        try {
            JSONObject json = new JSONObject();
            json.put("type", "command");
            // ISO-8859-1 maps each byte 0–255 to exactly one character, so the command bytes go
            // into the string one to one.
            json.put("data", new String(command, StandardCharsets.ISO_8859_1));
            return sendJson(json, null);
        } catch (JSONException e) {
            return false;
        }
    }

    public boolean sendClear() {
        try {
            JSONObject json = new JSONObject();
            json.put("type", "clear");
            return sendJson(json, null);
        } catch (JSONException e) {
            return false;
        }
    }

    public void SetMonitorSize(MonitorSize size) {
        this.monitorSize = size;
    }

    /**
     * The 7-inch screen has no room for a ticket beside the image, so only the full-screen modes are offered there.
     */
    public MonitorMode[] GetAllowedModes() {
        if (monitorSize == MonitorSize.fourteeninch) return MonitorMode.values();
        return new MonitorMode[]{
                MonitorMode.singleimagefullscreen,
                MonitorMode.videofullscreen,
                MonitorMode.slidefullscreen,
                MonitorMode.customtextfullscreen,
                MonitorMode.simpletextfullscreen
        };
    }

    public int GetValueForMode(MonitorMode mode) {
        // The stored Mode is the enum ordinal, so reordering MonitorMode changes the meaning of
        // every saved configuration.
        return mode.ordinal();
    }

    /**
     * A stored value that names no mode gives the simple text mode.
     */
    public MonitorMode GetModeForValue(int value) {
        // For example, a stored 9 or -1 both show simpletextfullscreen.
        if (value < 0 || value >= MonitorMode.values().length) return MonitorMode.simpletextfullscreen;
        return MonitorMode.values()[value];
    }

    public int GetCaptionForMode(MonitorMode mode) {
        // Returns a string resource id for the mode's caption; text-only modes other than custom
        // text share the ticket-text caption.
        switch (mode) {
            case singleimagefullscreen:
            case bothimageandcustomtext:
            case bothimageandtext:
                return R.string.Imagen;
            case videofullscreen:
            case bothvideoandcustomtext:
                return R.string.VIDEO_A_MOSTRAR;
            case slidefullscreen:
            case bothslideandcustomtext:
                return R.string.SLIDESHOW_A_MOSTRAR;
            case customtextfullscreen:
                return R.string.TEXTO_LIBRE;
            default:
                return R.string.TextoTicket;
        }
    }

    public int GetTextForMode(MonitorMode mode) {
        switch (mode) {
            case singleimagefullscreen:
            case videofullscreen:
            case slidefullscreen:
                return R.string.Visor_del_Cliente;
            case customtextfullscreen:
            case simpletextfullscreen:
                return R.string.TextoTicket;
            default:
                return R.string.Pulse_para_seleccionar_una_imagen;
        }
    }

    /**
     * Returns a drawable name as a string, not a resource id; the caller has to resolve it.
     */
    public String GetImageForMode(MonitorMode mode) {
        switch (mode) {
            case singleimagefullscreen:
            case bothimageandcustomtext:
            case bothimageandtext:
                return "sd_vfd_singleimage";
            case slidefullscreen:
            case bothslideandcustomtext:
                return "sd_vfd_carousel";
            case videofullscreen:
            case bothvideoandcustomtext:
                return "sd_vfd_web";
            default:
                return "sd_vfd_none";
        }
    }

    public ExtendedParams getExtendedParams() {
        return extendedParams;
    }

    /**
     * Reads the stored welcome configuration; with none stored the defaults stay.
     */
    public void reloadFromDB() {
        if (context == null) return;
        SharedPreferences prefs = context.getSharedPreferences("welcomevfd", Context.MODE_PRIVATE);
        // The whole configuration is one JSON string under the key "extendeddata".
        String json = prefs.getString("extendeddata", null);
        if (pBasics.isNotNullAndEmpty(json)) {
            Gson gson = new GsonBuilder().create();
            // ExtendedParams has a no-argument constructor, so Gson starts from its defaults and
            // fields missing from the stored JSON keep their default values.
            ExtendedParams params = gson.fromJson(json, ExtendedParams.class);
            if (params != null) extendedParams = params;
        }
    }

    /**
     * Sends one file to the screen; the callback gets the id the screen keeps it under.
     */
    public void sendImage(final String image, final ICurrentOperationCallback callback) {
        // The file is sent only after open confirms the link; a failed open reports id -1.
        open(new IOpenedCallback() {
            @Override
            public void completed(boolean isOpened) {
                if (!isOpened) {
                    if (callback != null) callback.onResult(false, -1, -1, "not connected");
                    return;
                }
                getKernel().sendFile(getTargetPackage(), image, new ISendCallback() {
                    @Override
                    public void onSendSuccess(long id) {
                        if (callback != null) callback.onResult(true, id, 0, null);
                    }

                    @Override
                    public void onSendFail(int errorCode, String errorMessage) {
                        if (callback != null) callback.onResult(false, -1, errorCode, errorMessage);
                    }
                });
            }
        });
    }

    /**
     * Sends a set of files (a slide show) under one id.
     */
    public void sendImages(final ArrayList<String> images, final ICurrentOperationCallback callback) {
        open(new IOpenedCallback() {
            @Override
            public void completed(boolean isOpened) {
                if (!isOpened) {
                    if (callback != null) callback.onResult(false, -1, -1, "not connected");
                    return;
                }
                // The whole list goes in one call, and success reports a single id for all the
                // files.
                getKernel().sendFiles(getTargetPackage(), images, new ISendCallback() {
                    @Override
                    public void onSendSuccess(long id) {
                        if (callback != null) callback.onResult(true, id, 0, null);
                    }

                    @Override
                    public void onSendFail(int errorCode, String errorMessage) {
                        if (callback != null) callback.onResult(false, -1, errorCode, errorMessage);
                    }
                });
            }
        });
    }

    /**
     * Makes sure the file with this id is on the screen, sending the image again when the screen lost it, and
     * reports the id in use.
     */
    public void ensureFile(long fileId, String image, ICurrentOperationCallback callback) {
        // Opens the link and hands the work to VfdOpenCallback, which gets this device, the stored
        // id, the image path and the caller's callback.
        open(new VfdOpenCallback(this, fileId, callback, image));
    }

    /**
     * Shows the stored welcome mode: text modes at once, file modes once their file is on the screen.
     */
    public void showWelcome(final ICurrentOperationCallback callback) {
        // The configuration is captured now; the asynchronous callbacks below use this object even
        // if extendedParams is replaced meanwhile.
        final ExtendedParams params = extendedParams;
        final MonitorMode mode = GetModeForValue(params.Mode);
        switch (mode) {
            // Text modes need no file, so both file ids go out as -1.
            case customtextfullscreen:
            case simpletextfullscreen:
                open(new IOpenedCallback() {
                    @Override
                    public void completed(boolean isOpened) {
                        if (!isOpened) {
                            if (callback != null) callback.onResult(false, -1, -1, "not connected");
                            return;
                        }
                        sendJson(welcomeJson(params, mode, -1, -1), callback);
                    }
                });
                // Returning here keeps the text modes out of the file path below.
                return;
        }
        // Every other mode needs a main file path; without one, nothing is sent.
        if (!pBasics.isNotNullAndEmpty(params.Imagepath)) {
            if (callback != null) callback.onResult(false, -1, -1, "no file configured");
            return;
        }
        ensureFile(params.SingleImageId, params.Imagepath, new ICurrentOperationCallback() {
            @Override
            public void onResult(boolean success, final long mainId, int errorCode, String errorMessage) {
                if (!success) {
                    if (callback != null) callback.onResult(false, -1, errorCode, errorMessage);
                    return;
                }
                // The alternate file is used only when it has both a stored id of 0 or more and a
                // path.
                if (params.AlternateSingleImageId >= 0 && pBasics.isNotNullAndEmpty(params.AlternateImagePath)) {
                    ensureFile(params.AlternateSingleImageId, params.AlternateImagePath, new ICurrentOperationCallback() {
                        @Override
                        public void onResult(boolean success2, long alternateId, int errorCode2, String errorMessage2) {
                            // A failed alternate does not fail the welcome; it is sent with an
                            // alternate id of -1.
                            sendJson(welcomeJson(params, mode, mainId, success2 ? alternateId : -1), callback);
                        }
                    });
                } else {
                    sendJson(welcomeJson(params, mode, mainId, -1), callback);
                }
            }
        });
    }

    public final JSONObject welcomeJson(ExtendedParams params, MonitorMode mode, long fileId, long alternateFileId) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", "welcome");
            json.put("mode", mode.name());
            json.put("size", monitorSize.name());
            json.put("title", params.Title);
            json.put("fileId", fileId);
            json.put("alternateFileId", alternateFileId);
            json.put("showTicket", params.ShowTicket);
            // For example, ShowTimeout 0 gives 5 seconds, 1 gives 10 and 2 gives 15.
            json.put("showTimeoutSeconds", 5 + 5 * params.ShowTimeout);
        } catch (JSONException ignored) {
        }
        return json;
    }

    /**
     * Initialises the screen with the welcome configuration it holds now.
     */
    public void InitializeDevice(ICurrentOperationCallback callback) {
        showWelcome(callback);
    }

    public void showTest() {
        open(new IOpenedCallback() {
            @Override
            public void completed(boolean isOpened) {
                if (!isOpened) return;
                try {
                    JSONObject json = new JSONObject();
                    json.put("type", "test");
                    json.put("size", monitorSize.name());
                    json.put("cols", getCols());
                    json.put("rows", getRows());
                    sendJson(json, null);
                } catch (JSONException ignored) {
                }
            }
        });
    }

    /**
     * Shows a sale line: the product, its quantity and price, the discounts it carries and the line amount.
     */
    public void ShowSaleLine(double price, Double qty, String productName, Double clientDiscount, Double promoDiscount, String currencySymbol, Double VATTax, DecimalFormat qtyLabelFormatter, DecimalFormat priceLabelFormatter) {
        // A null quantity counts as 1 and a null symbol as none.
        double quantity = qty != null ? qty : 1d;
        String symbol = currencySymbol != null ? currencySymbol : "";
        try {
            JSONObject json = new JSONObject();
            json.put("type", "saleline");
            json.put("title", extendedParams.Title);
            json.put("product", productName);
            json.put("qty", qtyLabelFormatter.format(quantity));
            json.put("price", priceLabelFormatter.format(price) + symbol);
            // Discounts of null or zero are left out of the message.
            if (clientDiscount != null && clientDiscount != 0) json.put("clientDiscount", priceLabelFormatter.format(clientDiscount) + symbol);
            if (promoDiscount != null && promoDiscount != 0) json.put("promoDiscount", priceLabelFormatter.format(promoDiscount) + symbol);
            if (VATTax != null) json.put("vat", qtyLabelFormatter.format(VATTax));
            // The amount is price times quantity with no discount taken off; price 2.5 and
            // quantity 3 give 7.5 plus the symbol.
            json.put("amount", priceLabelFormatter.format(price * quantity) + symbol);
            // No open is attempted first; if the link is not up, the line is dropped without a
            // report.
            sendJson(json, null);
        } catch (JSONException ignored) {
        }
    }

    public void ShowSaleLine(Double lineTotal, DecimalFormat qtyLabelFormatter, DecimalFormat priceLabelFormatter) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", "total");
            json.put("title", extendedParams.Title);
            // This overload sends a "total" message with no currency symbol; a null total shows as
            // 0.
            json.put("total", priceLabelFormatter.format(lineTotal != null ? lineTotal : 0d));
            sendJson(json, null);
        } catch (JSONException ignored) {
        }
    }

    public void ShowPayment(double total, Double given, Double change, Double tips, DecimalFormat priceLabelFormatter) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", "payment");
            json.put("total", priceLabelFormatter.format(total));
            if (given != null) json.put("given", priceLabelFormatter.format(given));
            if (change != null) json.put("change", priceLabelFormatter.format(change));
            // given and change are left out only when null, and tips when null or zero; no
            // currency symbol is appended.
            if (tips != null && tips != 0) json.put("tips", priceLabelFormatter.format(tips));
            sendJson(json, null);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Shows the given (unsaved) welcome configuration on the screen of the model code given (VFD00016 is the
     * 14-inch screen), so the user can check it before saving.
     */
    public static void showSelfCheck(Context context, String model, ExtendedParams params) {
        vfdDevice device = new vfdDevice(context);
        // Any model other than VFD00016, null included, is treated as the 7-inch screen.
        device.SetMonitorSize(pBasics.isEquals("VFD00016", model) ? MonitorSize.fourteeninch : MonitorSize.seveninch);
        // The given configuration replaces the loaded one in memory only; nothing is written back,
        // and null keeps the stored one.
        if (params != null) device.extendedParams = params;
        // The callback is null, so the check's outcome is never reported.
        device.showWelcome(null);
    }
}
