package com.selvorix.pos;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.selvorix.base.common.FileUtils;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pDownloader;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pImage;
import com.selvorix.base.common.pImageDir;
import com.selvorix.base.common.pUniqueID;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cMailSender;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.cRestfulSendNotificationBatch;
import com.selvorix.cloud.commons.structs.cRestUser;
import com.selvorix.cloud.commons.structs.cRestUserAvatar;
import com.selvorix.devices.api.motherboardDevice;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.helpers.cEmailRecipient;
import com.selvorix.pos.themes.api.cInterface;
import com.google.android.material.navigation.NavigationView;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.util.List;

public class cGenericActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    public cAboutUs aboutUs;
    public Object adyenResultManager;
    public TextView captionView;

    /**
     * Sends an email with optional attachments. If a recipient is given and dontShowSelector is
     * false, it sends directly: through the notification batch service when
     * SMTP_GetSendToNotifications is set, otherwise over SMTP. In every other case it first shows
     * the recipient selector. The handler's onSafe is called once the send attempt ends or the
     * selector is cancelled.
     */
    public void SendEmailFileAttach(String sendto, String Subject, String Body, final List<File> files, final boolean deleteFilesWhenFinished, final boolean dontShowSelector, final OnSendEmailSafeHandler handler) {
        // A null or empty sendto always goes to the selector, even when dontShowSelector is true,
        // because there is no address to send to.
        if ((pBasics.isNotNullAndEmpty(sendto)) && (!dontShowSelector)) {

            if (fpConfigData.SMTP_GetSendToNotifications()) {
                // The batch request gets the raw sendto string; GetSendToRecipients is only
                // applied on the SMTP paths.
                cRestfulSendNotificationBatch getCustomers = new cRestfulSendNotificationBatch (sendto,Subject,Body,files);
                getCustomers.setRequestCallback(new cRestfulSendNotificationBatch.iRestfulSendNotificationBatchCallback() {
                    @Override
                    public void onFinished(Object tag, cRestfulBase.RequestResultStatus requestStatus, Object content) {
                        // Outcomes other than Successful and Error show no toast, but they still
                        // reach the file cleanup and onSafe below.
                        switch (requestStatus) {
                            case Successful:
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        inoutToast.ShowInformationToast(cCommon.getLanguageString(R.string.emailsentsuccess));
                                    }
                                });
                                break;
                            case Error:
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        inoutToast.ShowErrorToast(cCommon.getLanguageString(R.string.emailnosenterror));
                                    }
                                });
                                break;
                            default:
                                break;
                        }

                        // Files are not deleted right away. Each one gets an
                        // AlarmDeleteFileReceiver scheduled 60000 ms (one minute) from now. The
                        // created object is not kept, so its constructor has to do the scheduling.
                        if (deleteFilesWhenFinished) {
                            if ((files != null) && (files.size() > 0)) {
                                for (File f : files) {
                                    final AlarmDeleteFileReceiver alarm = new AlarmDeleteFileReceiver(getApplicationContext(), (System.currentTimeMillis() + 60000), f.getAbsolutePath());
                                }
                            }
                        }
                        // onSafe runs on the thread that delivered the callback, which need not be
                        // the UI thread.
                        if (handler != null)
                            handler.onSafe();
                    }

                    @Override
                    public void onStep(String step) {

                    }
                });
                getCustomers.Run();
            } else {
                // SMTP sending does network I/O, which Android forbids on the main thread. From
                // the UI thread the send moves to a new worker thread; from any other thread it
                // runs inline.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    Thread thread = new Thread() {
                        public void run() {
                            // The worker thread gets a Looper in case code used while sending
                            // needs one on this thread; loop() is never called.
                            Looper.prepare();
                            cMailSender sender = new cMailSender(
                                    fpConfigData.SMTP_GetServer(),
                                    fpConfigData.SMTP_GetPort(),
                                    fpConfigData.SMTP_GetUser(),
                                    fpConfigData.SMTP_GetPasswd(),
                                    fpConfigData.SMTP_GetFrom(),
                                    fpConfigData.SMTP_GetStartTls()
                            );
                            // GetSendToRecipients turns sendto into a list of addresses; the
                            // sender takes them as an array.
                            sender.setTo(GetSendToRecipients(sendto).toArray(new String[0]));
                            sender.setSubject(Subject);
                            sender.setBody(Body);
                            // On this path null entries in files are skipped. The inline path
                            // below has no such check, so a null entry there throws when
                            // f.getParent() is called.
                            if ((files != null) && (files.size() > 0)) {
                                for (File f : files) {
                                    if (f != null) {
                                        try {
                                            // The directory is passed with a trailing "/" and the
                                            // file name separately. A failed attachment is only
                                            // logged, and the mail is still sent without it.
                                            sender.addAttachment(f.getParent() + "/", f.getName());
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                            }
                            try {
                                // The success toast appears only when send returns true. A false
                                // return shows no toast at all, neither success nor error.
                                if (sender.send(false)) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            inoutToast.ShowInformationToast(cCommon.getLanguageString(R.string.emailsentsuccess));
                                        }
                                    });
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                // The error toast is posted to the main looper, which has the same
                                // effect as runOnUiThread on the success path.
                                Handler mainHandler = new Handler(getMainLooper());
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        inoutToast.ShowErrorToast(cCommon.getLanguageString(R.string.emailnosenterror));
                                    }
                                });
                            }
                            // Cleanup and onSafe run whether the send succeeded or failed.
                            if (deleteFilesWhenFinished) {
                                if ((files != null) && (files.size() > 0)) {
                                    for (File f : files) {
                                        final AlarmDeleteFileReceiver alarm = new AlarmDeleteFileReceiver(getApplicationContext(), (System.currentTimeMillis() + 60000), f.getAbsolutePath());
                                    }
                                }
                            }
                            if (handler != null)
                                handler.onSafe();
                        }
                    };
                    thread.start();
                } else {
                    // Inline SMTP path for callers already off the main thread. The steps are the
                    // same as in the worker thread above, and the caller blocks until send
                    // returns.
                    cMailSender sender = new cMailSender(
                            fpConfigData.SMTP_GetServer(),
                            fpConfigData.SMTP_GetPort(),
                            fpConfigData.SMTP_GetUser(),
                            fpConfigData.SMTP_GetPasswd(),
                            fpConfigData.SMTP_GetFrom(),
                            fpConfigData.SMTP_GetStartTls()
                    );
                    sender.setTo(GetSendToRecipients(sendto).toArray(new String[0]));
                    sender.setSubject(Subject);
                    sender.setBody(Body);
                    if ((files != null) && (files.size() > 0)) {
                        for (File f : files) {
                            try {
                                sender.addAttachment(f.getParent() + "/", f.getName());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    try {
                        if (sender.send(false)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    inoutToast.ShowInformationToast(cCommon.getLanguageString(R.string.emailsentsuccess));
                                }
                            });
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Handler mainHandler = new Handler(getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                inoutToast.ShowErrorToast(cCommon.getLanguageString(R.string.emailnosenterror));
                            }
                        });
                    }
                    if (deleteFilesWhenFinished) {
                        if ((files != null) && (files.size() > 0)) {
                            for (File f : files) {
                                final AlarmDeleteFileReceiver alarm = new AlarmDeleteFileReceiver(getApplicationContext(), (System.currentTimeMillis() + 60000), f.getAbsolutePath());
                            }
                        }
                    }
                    if (handler != null)
                        handler.onSafe();
                }
            }
        } else {
            // The recipient selector is UI, so it must be built on the main thread. If this is
            // called from another thread, the same setup is posted to the main looper below.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                cEmailRecipient recipient = new cEmailRecipient(this, this);
                recipient.setCardCaption(cCommon.getLanguageString(R.string.Seleccionar_destinatario));
                recipient.setCardKind(pEnum.CardKind.Unbound);
                recipient.setCardParent(this);

                if (pBasics.isNotNullAndEmpty(sendto)) {
                    // A non-empty sendto (reached when dontShowSelector is true) is pre-filled as
                    // the selector's starting value.
                    recipient.SetCurrentValue(sendto);
                }

                recipient.setOnSetValueButtonClickHandler(new cEmailRecipient.OnSetValueButtonClickHandler() {
                    @Override
                    public Boolean ValueButtonClick(Object sender, int warnValue, String value) {
                        // warnValue 0 means a value was accepted. The send is then retried through
                        // the overload without dontShowSelector, so whether the selector shows
                        // again depends on that overload's default. Any other warnValue ends the
                        // flow with onSafe and nothing is sent.
                        if (warnValue == 0) {
                            SendEmailFileAttach(value, Subject, Body, files, deleteFilesWhenFinished, handler);
                        } else {
                            if (handler != null)
                                handler.onSafe();
                        }
                        return true;
                    }
                });
                recipient.createLayout("main");
            } else {
                // the recipient selector has to be shown from the UI thread
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        cEmailRecipient recipient = new cEmailRecipient(cGenericActivity.this, cGenericActivity.this);
                        recipient.setCardCaption(cCommon.getLanguageString(R.string.Seleccionar_destinatario));
                        recipient.setCardKind(pEnum.CardKind.Unbound);
                        recipient.setCardParent(cGenericActivity.this);

                        if (pBasics.isNotNullAndEmpty(sendto)) {
                            recipient.SetCurrentValue(sendto);
                        }

                        recipient.setOnSetValueButtonClickHandler(new cEmailRecipient.OnSetValueButtonClickHandler() {
                            @Override
                            public Boolean ValueButtonClick(Object sender, int warnValue, String value) {
                                if (warnValue == 0) {
                                    SendEmailFileAttach(value, Subject, Body, files, deleteFilesWhenFinished, handler);
                                } else {
                                    if (handler != null)
                                        handler.onSafe();
                                }
                                return true;
                            }
                        });
                        recipient.createLayout("main");
                    }
                };
                mainHandler.post(myRunnable);
            }
        }
    }

    /**
     * Sets the action bar title and/or the caption view. The first block passes vTitle through as
     * text; the block after it treats vTitle as a language key for cCommon.getLanguageString.
     */
    public void SetTitle(String vTitle) {
        try {
            // On screens that are not larger than 8 inches this block decides everything and
            // returns. An exception anywhere in it leaves the title unchanged and skips the
            // fallback below.
            if (!pBasics.isPlus8Inch()) {
                if (!cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "ShowAppNameOnActionBar", "")) {
                    if (captionView != null) {
                        captionView.setText(pBasics.debrandString(vTitle, cMainObject.INSTANCE.getCurrentPragma(), cCommon.GetRegion()));
                    }

                    // If the caption view shows the title, the action bar title is cleared so the
                    // text does not appear twice.
                    if (getSupportActionBar() != null)
                        getSupportActionBar().setTitle("");
                } else {
                    if (getSupportActionBar() != null)
                        getSupportActionBar().setTitle(pBasics.debrandString(vTitle, cMainObject.INSTANCE.getCurrentPragma(), cCommon.GetRegion()));

                    if (captionView != null) {
                        captionView.setText(pBasics.debrandString(vTitle, cMainObject.INSTANCE.getCurrentPragma(), cCommon.GetRegion()));
                    }
                }
                return;
            }
        } catch (Exception e) {
            return;
        }

        // The code below runs only when the device is larger than 8 inches. That makes the
        // !isPlus8Inch branch that follows unreachable, because the earlier block always returns
        // in that case.
        String language = getApplicationContext().getResources().getConfiguration().locale.getLanguage();

        if (!pBasics.isPlus8Inch()) {
            if (!cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "ShowAppNameOnActionBar", "")) {
                if (captionView != null) {
                    captionView.setText(pBasics.debrandString(cCommon.getLanguageString(vTitle), cMainObject.INSTANCE.getCurrentPragma(), cCommon.GetRegion()));
                }

                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle("");
            } else {
                String compilation = cCommon.getLanguageString(R.string.FACTORYPOSAPPNEW);

                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle(pBasics.debrandString(compilation, cMainObject.INSTANCE.getCurrentPragma(), cCommon.GetRegion()));

                if (captionView != null) {
                    captionView.setText(pBasics.debrandString(compilation, cMainObject.INSTANCE.getCurrentPragma(), cCommon.GetRegion()));
                }
            }
        } else {
            String version = "";

            // Only the main menu prefixes the version. The order of the word "Version" and the
            // number depends on the language; for example "Version 1.2 - " or "1.2 Version - ".
            if ((this instanceof pMainMenu)) {
                if (cCommon.isVersionBeforeBuild(language)) {
                    version = cCommon.getLanguageString(R.string.Version) + " " + cCommon.GetVersion() + " - ";
                } else {
                    version = cCommon.GetVersion() + " " + cCommon.getLanguageString(R.string.Version) + " - ";
                }
            }

            // When enabled, the app name goes in front of the version prefix, giving "<app>
            // <version> - <title>".
            if (cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "ShowAppNameOnActionBar", ""))
                version = cCommon.getLanguageString(R.string.FACTORYPOSAPPNEW) + " " + version;

            if (getSupportActionBar() != null)
                getSupportActionBar().setTitle(version + pBasics.debrandString(vTitle, cMainObject.INSTANCE.getCurrentPragma(), cCommon.GetRegion()));
        }
    }

    public interface OnSendEmailSafeHandler {
        void onSafe();
    }

    public void NewsToggled() {

    }

    public void ShowFeedBack() {

    }

    public void menuCreated() {

    }

    public void sendTicketInJsonFormat() {

    }

    public void setActionBarActions() {

    }

    public class cAboutUs extends PopupWindow {
        public Context context;
        public View rootView;
        public iAboutUsCallback callback;

        public cAboutUs(View view, int width, int height) {
            super(view, width, height, false);

            rootView = view;
        }

        public cAboutUs(Context context) {
            super(context);
        }

        public void Initialize(Context context, iAboutUsCallback callback) {
            this.context = context;
            this.callback = callback;

            View rootView1 = rootView;

            switch (psCommon.currentPragma.variant) {
                case white:
                    rootView1.setBackgroundColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "acercadebackgroundcolor_white", ""));
                    break;
                default:
                    rootView1.setBackgroundColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "acercadebackgroundcolor", ""));
            }
            this.setOutsideTouchable(false);

            // A touch closes the popup when it has no exit button, or when the exit button is not
            // visible. When the button is visible, the touch is passed on and only the button
            // closes the popup.
            this.setTouchInterceptor(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (rootView.findViewById(R.id.acercade_salir) != null) {
                        if (((Button) rootView.findViewById(R.id.acercade_salir)).getVisibility() != View.VISIBLE) {
                            dismiss();
                            return true;
                        }
                    } else {
                        dismiss();
                        return true;
                    }
                    return false;
                }
            });

            // Every way of closing the popup, whether a touch, the exit button or dismiss(), ends
            // up here, so the callback fires once per dismissal.
            this.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (callback != null)
                        callback.completed();
                }
            });

            TextView tvValue = (TextView) rootView1.findViewById(R.id.acercade_version);

            String version = "";

            String language = getApplicationContext().getResources().getConfiguration().locale.getLanguage();

            if (cCommon.isVersionBeforeBuild(language)) {
                version = cCommon.getLanguageString(R.string.Version) + " " + cCommon.GetVersion();
            } else {
                version = cCommon.GetVersion() + " " + cCommon.getLanguageString(R.string.Version);
            }

            if (cMainObject.INSTANCE.getCurrentPragma().isCli) {
                String uuid = ((new pUniqueID(context)).getHardwareId());
                uuid = version + " ** " + uuid;
                uuid = uuid + "\n" + cMainObject.INSTANCE.getCurrentPragma().getDescriptor();
                tvValue.setText(uuid);
            } else {
                // The license is read from the "licensedef" preferences, with "" when it is
                // missing, so the license part is skipped when none is stored.
                String license = context.getSharedPreferences("licensedef", context.MODE_PRIVATE).getString("LICENSE", "");

                if (pBasics.isNotNullAndEmpty(license)) {
                    if (cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium) {
                        // For the Belgium fiscal engine the Belgian serial number is shown instead
                        // of the license. The license value is changed here but not used
                        // afterwards, and substring(10) throws for licenses shorter than 10
                        // characters.
                        license = license.substring(10).replace("-", "");
                        version += " - " + cTicket.CompoundBelgiumSerialNumber();
                    } else {
                        version += " - " + license;
                    }
                }

                String motherID = motherboardDevice.getMotherboardId(com.selvorix.base.common.pCompliant.getDeviceIdentifier());

                // Layout: version line, then "<motherboard id> ** <descriptor>" when an id exists,
                // otherwise just the descriptor on the second line.
                if (pBasics.isNotNullAndEmpty(motherID)) {
                    version = version + "\n" + motherID + " ** ";
                } else {
                    version += "\n";
                }
                version += cMainObject.INSTANCE.getCurrentPragma().getDescriptor();

                tvValue.setText(version);
            }

            tvValue.setTypeface(psCommon.INSTANCE.getTf_Bold());

            // The layout must contain acercade_salir, because exit is dereferenced without a null
            // check.
            Button exit = (Button) rootView1.findViewById(R.id.acercade_salir);
            exit.setTypeface(psCommon.INSTANCE.getTf_Bold());

            exit.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "btn_aboutus_exit", ""));
            exit.setTextColor(getResources().getColorStateList(R.color.aboutus_close_textcolor));

            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

        }
    }

    public interface IAddCustomizedMenuElements {
        void doNow(fpActionBar vAddActions);
    }

    public interface OnSwipeAction {
        void onSwipeLeft();
        void onSwipeRight();
    }

    public interface onBackupReturn {
        void onCompleted();
    }

    public interface OnFullFileAccessCallback {
        void completed(int taskID,Intent data);
    }

    public interface OnDocumentEndAction {
        void onEndAction();
    }

    public interface IScaleVisorActions {
        void clearScaleProduct();
        void weightChanged();
    }

    public interface FileSelectorListener {
        void FileSelected(int requestCode, String path, String fileName, String extension);
    }

    public enum nfcCallbackStatus { success, error, canceled }

    public interface iWriteNFCCallback {
        void finished(nfcCallbackStatus status);
    }

    public enum BatteryStatus { CHARGING, DISCHARGING, FULL_CHARGED, NOT_CHARGING, UNKNOWN }

    public enum BatteryPowerStatus { AC_PLUGGED, USB_PLUGGED, WIRELESS_PLUGGED, UNPLUGGED }

    public interface iInternalNFCWriteCallback {
        void finished(boolean status);
    }

    public interface iAboutUsCallback {
        void completed();
    }

    public interface iDoActionFallback {
        void doAction(fpAction action);
    }

    public class BatteryInfo {
        public boolean BatteryIsPresent = false;
        public BatteryPowerStatus BatteryPowerCurrentStatus;
        public BatteryStatus BatteryCurrentStatus;
    }

    /**
     * Loads a user's avatar bitmap off the UI thread and publishes it, along with the name and
     * email, to cCloudCommon's profile cache. The URL arguments passed to execute are ignored; the
     * URL comes from avatar.
     */
    public static class AvatarLoadTask extends AsyncTask<String, Void, Bitmap> {

        public RoundedImageView imageView;
        public cRestUser user;
        public cRestUserAvatar avatar;

        public AvatarLoadTask(RoundedImageView imageView, cRestUser user, cRestUserAvatar avatar) {
            this.imageView = imageView;
            this.user = user;
            this.avatar = avatar;
        }

        @Override
        public Bitmap doInBackground(String... urlArr) {
            Bitmap imageBitmap = null;

            if (avatar != null) {
                // The avatar URL maps to a local cache path, and the image is downloaded only when
                // that file does not exist yet.
                String avatarFilename = pImageDir.getImageForUrl(avatar.url);
                if (!FileUtils.fileExists(avatarFilename)) {
                    avatarFilename = pDownloader.LargeDownloadFromUrl(avatar.url, avatarFilename, null, 0);
                }
                // The download may return an empty name or fail to create the file. In either case
                // the bitmap stays null.
                if (pBasics.isNotNullAndEmpty(avatarFilename) && (FileUtils.fileExists(avatarFilename))) {
                    imageBitmap = pImage.getImageFromFileLimited(avatarFilename, pImage.BitmapSize.Avatar);
                }
            }

            return imageBitmap;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            // A null bitmap, from no avatar or a failed load, clears the cached profile image
            // instead of keeping an old one.
            if (bitmap != null)
                cCloudCommon.setProfileImage(bitmap);
            else
                cCloudCommon.clearProfileImage();

            // Requires a non-null user. A null uName or surname is concatenated as the text
            // "null".
            cCloudCommon.setProfileUserName(user.uName + " " + user.surname);
            cCloudCommon.setProfileEmail(user.email);

            if (imageView != null) {
                // A null bitmap is also set on the view, which clears whatever image it showed.
                imageView.setImageBitmap(bitmap);
            }

            // The cache timestamp is updated even when no image was loaded.
            cCloudCommon.setProfileCacheLastTimeSet();
        }
    }
}
