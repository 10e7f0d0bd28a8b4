package com.selvorix.pos;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.concurrent.futures.a_2;
import androidx.drawerlayout.widget.DrawerLayout;
import com.selvorix.base.common.pCompliant;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.generators.setup.sync.cPendingCommits;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.cRestfulGetCompanyInfo;
import com.selvorix.cloud.commons.restful.cRestfulGetStoreInfo;
import com.selvorix.cloud.commons.restful.cRestfulGetUserAvatar;
import com.selvorix.cloud.commons.restful.cRestfulGetUserId;
import com.selvorix.cloud.commons.structs.cCompany;
import com.selvorix.cloud.commons.structs.cRestUser;
import com.selvorix.cloud.commons.structs.cRestUserAvatar;
import com.selvorix.cloud.commons.structs.cStore;
import com.selvorix.components.communications.DeviceStatus;
import com.selvorix.components.core.CommonFunctions;
import com.selvorix.components.updates.Initializer;
import com.selvorix.devices.api.printerDevice;
import com.selvorix.pos.assist.NoOpCallback;
import com.selvorix.pos.bundles.cBundlesPopup;
import com.selvorix.pos.bundles.cBundlesWrapper;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.themes.api.cInterface;
import com.google.android.material.navigation.NavigationView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mikhaellopez.circleview.CircleView;

public class cGenericActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Fills the drawer header with the cloud user's picture and the selected company and store
     * names, fetching them remotely when needed.
     */
    public static void generateUserHeader(final RoundedImageView imageView, final TextView company, final TextView store) {
        // With an expired profile cache the user id and then the avatar are fetched in sequence;
        // the avatar request needs the id returned by the first call.
        if (cCloudCommon.getProfileCacheExpired()) {
            cRestfulGetUserId request = new cRestfulGetUserId(cCloudCommon.getLoginEmail());
            request.setRequestCallback(new cRestfulBase.RequestCallback() {
                @Override
                public void onStep(String message) {

                }
                @Override
                public void onFinished(Object parent, cRestfulBase.RequestResultStatus status, final Object data) {
                    if (status == cRestfulBase.RequestResultStatus.Successful) {
                        final cRestUser user = (cRestUser) data;
                        // A null user skips the avatar request entirely and leaves the image view
                        // as it was.
                        if (user != null) {
                            cRestfulGetUserAvatar requestAvatar = new cRestfulGetUserAvatar(user.id);
                            requestAvatar.setRequestCallback(new cRestfulBase.RequestCallback() {
                                @Override
                                public void onStep(String message) {

                                }
                                @Override
                                public void onFinished(Object parent, cRestfulBase.RequestResultStatus requestResultStatus, Object data) {
                                    if (requestResultStatus== cRestfulBase.RequestResultStatus.Successful){
                                        cRestUserAvatar avatar = (cRestUserAvatar) data;
                                        // The bitmap is loaded and applied in a separate task;
                                        // with an unsuccessful avatar request the image view is
                                        // left untouched.
                                        new AvatarLoadTask(imageView ,user ,avatar).execute("");
                                    }
                                }
                            });
                            requestAvatar.run();
                        }
                    }
                }
            });
            request.run();
        }
        else
        {
            // A null image view is allowed here, but the cloud branch above passes it on to the
            // load task without this check.
            if (imageView!=null) {
                if (cCloudCommon.getProfileImage()!=null) {
                    imageView.setBorderColor(imageView.getContext().getResources().getColor(R.color.colorButtonStroke));
                    imageView.setImageBitmap(cCloudCommon.getProfileImage());
                }
                else
                {
                    // Zero clears the border so the generic placeholder icon is drawn without the
                    // stroke used for a real profile picture.
                    imageView.setBorderColor(0);
                    imageView.setImageResource(R.drawable.generic_cloud_user_white);
                }
            }
        }
        // Without a selected company and store both cached names are cleared and the labels are
        // not updated at all.
        if (cCloudCommon.isCompanyAndStoreSelected()) {
            cRestfulGetCompanyInfo requestCompanyInfo = new cRestfulGetCompanyInfo(cCloudCommon.getSelectedCompany());
            requestCompanyInfo.setRequestCallback(new cRestfulBase.RequestCallback() {
                @Override
                public void onStep(String message) {

                }

                @Override
                public void onFinished(Object parent, cRestfulBase.RequestResultStatus status, Object data) {
                    // Any non-successful status or null payload clears the cached company name, so
                    // a stale name from an earlier selection is never shown.
                    if (status == cRestfulBase.RequestResultStatus.Successful) {
                        cCompany currentCompany = (cCompany) data;
                        if (currentCompany != null) {
                            cCloudCommon.setSelectedCompanyName(currentCompany.cName);
                        } else {
                            cCloudCommon.removeSelectedCompanyName();
                        }
                    } else {
                        cCloudCommon.removeSelectedCompanyName();
                    }
                    // The store request starts only after the company request has finished,
                    // whatever its status, so the text is written once with both names already
                    // updated.
                    cRestfulGetStoreInfo storeRequest = new cRestfulGetStoreInfo(cCloudCommon.getSelectedStore());
                    storeRequest.setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onStep(String message) {

                        }
                        @Override
                        public void onFinished(Object parent, cRestfulBase.RequestResultStatus status, Object data) {
                            // Same rule as for the company: only a successful, non-null store
                            // result keeps a name; every other outcome clears it.
                            if (status == cRestfulBase.RequestResultStatus.Successful) {
                                cStore currentStore = (cStore) data;
                                if (currentStore != null) {
                                    cCloudCommon.setSelectedStoreName(currentStore.sName);
                                } else {
                                    cCloudCommon.removeSelectedStoreName();
                                }
                            } else {
                                cCloudCommon.removeSelectedStoreName();
                            }
                            // Both requests complete in their callbacks, which may not run on the
                            // main thread, so the TextViews are only touched from a runnable
                            // posted to the main looper.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    company.setText(cCloudCommon.getSelectedCompanyName());
                                    company.setTypeface(null, Typeface.BOLD);
                                    store.setText(cCloudCommon.getSelectedStoreName());
                                    store.setTypeface(null, Typeface.NORMAL);
                                }
                            });


                        }
                    });
                    storeRequest.run();
                }
            });
            requestCompanyInfo.run();
        } else {
            cCloudCommon.removeSelectedStoreName();
            cCloudCommon.removeSelectedCompanyName();
        }
    }

    public int activeFlags;

    public FrameLayout.LayoutParams contentLayoutParams;

    public fpAction.IActionListener actionListener = new fpAction.IActionListener() {
        @Override
        public void doAction(fpAction sender, String actionId, String actionCaption) {
            cGenericActivity.this.doAction(sender);
        }

        @Override
        public void enabledChanged(fpAction action) {
            // nothing
        }
    };

    public static void showTrialStatus(final cGenericActivity activity, final DrawerLayout drawer, final long printingHandler, final NavigationView navigationView) {
        String currentNumericBundle = cBundlesWrapper.getCurrentSubscription();
        cBundlesWrapper.TrialInformation trialInformation = cBundlesWrapper.getEndOfTrialInformation(currentNumericBundle);
        // A positive number of remaining days means a trial is active: the trial message is shown
        // first, and the drawer header is refreshed only after it is dismissed.
        if (trialInformation.remainingDays > 0) {
            // have trial, shows a message
            pMessage.ShowMessage(activity, cCore.INSTANCE.
                            getMasterLanguageString("Informacion_al_usuario"),
                    cBundlesWrapper.composeTrialMessage(currentNumericBundle),
                    pEnum.MessageKind.Information, 10, new pMessage.OnMessageCallback() {
                        @Override
                        public void MessageCallback() {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Bundle handling is only offered from the main menu; any
                                    // other activity gets an alert telling the user to go there
                                    // instead.
                                    if (activity instanceof pMainMenu) {
                                        refreshDrawerHeader(activity, drawer, printingHandler, navigationView);
                                    }
                                    else
                                    {
                                        cCore core = cCore.INSTANCE;
                                        pMessage.ShowMessage(activity, core.getMasterLanguageString("Informacion_al_usuario"), core.getMasterLanguageString("BUNDLES_POPUP_NOMAIN"), pEnum.MessageKind.Alert, 5, new NoOpCallback(0));
                                    }
                                }
                            });
                        }
                    });
        } else {
            // With no trial days left the bundles popup opens directly, again only from the main
            // menu.
            if (activity instanceof pMainMenu) {
                openBundlesPopup(activity, drawer, printingHandler, navigationView);
            } else {
                cCore core = cCore.INSTANCE;
                pMessage.ShowMessage(activity, core.getMasterLanguageString("Informacion_al_usuario"), core.getMasterLanguageString("BUNDLES_POPUP_NOMAIN"), pEnum.MessageKind.Alert, 5, new GenericActivityMessageCallback(0));

            }
        }
    }


    public static void openBundlesPopup(final cGenericActivity activity, final DrawerLayout drawer, final long printingHandler, final NavigationView navigationView) {
        //Bundles
        if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_BUNDLES)) {
            cBundlesPopup.runPopup(true, cBundlesWrapper.resolveProject(), activity, new BundlesPopupCompletedCallback(activity, drawer, printingHandler, navigationView));
        } else
            pMessage.ShowMessage(activity, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));

    }

    public static void bindPendingCommitsRefresh(final  cGenericActivity activity, final DrawerLayout drawer, final long printingHandler, final NavigationView navigationView) {
        // Without a navigation view there is no header to refresh, so no callback is registered.
        if (navigationView!=null) {
            // The callback is registered globally in cPendingCommits and may fire off the main
            // thread, so the header update is posted to the main looper; exceptions are caught
            // there so a failed refresh cannot crash the UI thread.
            cPendingCommits.setPendingCommitsCallback((numPending, hasErrors)->new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        updatePendingCommitsHeader(activity, drawer, printingHandler, navigationView);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }));
        }
    }
    public static void bindSubscriptionBundleRefresh(final  cGenericActivity activity, final DrawerLayout drawer, final long printingHandler, final NavigationView navigationView) {
        if (navigationView!=null) {
            // Subscription changes may be reported off the main thread, so the header update is
            // posted to the main looper and its exceptions are caught.
            cBundlesWrapper.setCurrentSubscriptionBundleChanged(new cBundlesWrapper.OnCurrentSubscriptionChanged() {
                @Override
                public void onCurrentSubscriptionChanged() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                updateBundleHeader(activity, drawer, printingHandler, navigationView);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            });
        }
    }

    // Paints the status indicator: green when connected, dark grey while initializing, red otherwise
    public static void setDeviceStatusColor(CircleView view, DeviceStatus status) {
        // A missing indicator view is ignored so callers can pass an optional view.
        if (view == null) {
            return;
        }
        switch (status) {
            case Connected:
                view.setCircleColor(-11751600);
                view.setShadowColor(-11751600);
                return;
            case Init:
                view.setCircleColor(-12434878);
                view.setShadowColor(-12434878);
                return;
            default:
                view.setCircleColor(-769226);
                view.setShadowColor(-769226);
                return;
        }
    }

    public static void doNothing() {
    }

    public static void runPendingAction(cGenericActivity activity) {
        activity.performPendingAction();
    }

    public static void runPendingRefresh(cGenericActivity activity) {
        activity.performPendingRefresh();
    }

    @SuppressLint("NewApi")
    public static String getPath(Context context, Uri uri ) {
        Uri contentUri = null;
        // Document URIs are resolved by their provider authority; plain content and file URIs fall
        // through to the else branch.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // External storage document ids have the form volume:relative-path, for example
                // "primary:Download/a.txt" gives the external storage directory plus
                // "/Download/a.txt". Only the primary volume is resolved; others return null.
                final String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isGoogleDriveDocument(uri)) {
                // For Drive documents the data column is read directly; when it holds no path the
                // URI's own path is returned instead.
                Cursor uricursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA} , null, null, null);
                uricursor.moveToFirst();
                String str = uricursor.getString(0);
                uricursor.close();
                if (str!=null)
                    return str;
                else
                    return uri.getPath();
            } else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                // A downloads document id is a numeric row id appended to the public downloads
                // URI; Long.valueOf throws for a non-numeric id.
                return getDataColumn(context, ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(id)), null, null);
            } else if (isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // Media document ids have the form type:id, for example "image:42" selects row 42
                // of the external images table.
                final String[] split = docId.split(":");
                final String type = split[0];
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // An unknown media type leaves contentUri null and that null is passed on to the
                // query.
                return getDataColumn(context, contentUri, "_id=?", new String[] {
                        split[1]
                });
            }
        } else {
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                // For these providers no file path is available, so the last path segment is
                // returned as a best-effort name.
                if (isGooglePhotosUri(uri)) {
                    return uri.getLastPathSegment();
                } else if (isDropboxUri(uri)) {
                    return uri.getLastPathSegment();
                } else if (isMicrosoftDriveUri(uri)) {
                    return uri.getLastPathSegment();
                }
                return getDataColumn(context, uri, null, null);
            }
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
        }
        // Null means the URI could not be mapped to a path by any of the rules above.
        return null;
    }
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }
    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.contentprovider".equals(uri.getAuthority());
    }
    public static boolean isDropboxUri(Uri uri) {
        // These checks use contains rather than equals, so any authority that includes the package
        // name matches; a URI without authority throws here.
        return uri.getAuthority().contains("com.dropbox.android");
    }
    public static boolean isMicrosoftDriveUri(Uri uri) {
        return uri.getAuthority().contains("com.microsoft.skydrive");
    }
    public static boolean isGoogleDriveDocument(Uri uri) {
        return "com.google.android.apps.docs.storage".equals(uri.getAuthority());
    }
    /**
     * Returns the first row's data column, or null when the query yields no rows; the cursor is
     * always closed, also when the read throws.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = MediaStore.Images.ImageColumns.DATA;
        final String[] projection = {
                column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    public void CreateFileHandler(String fileName) {
        Intent createIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        createIntent.addCategory(Intent.CATEGORY_OPENABLE);
        // The result of this request arrives in onActivityResult with request code 11001, which
        // callers must match.
        createIntent.setType("vnd.android.document/directory");
        createIntent.putExtra(Intent.EXTRA_TITLE, fileName);
        startActivityForResult(createIntent, 11001);
    }

    public void DoFeed() {
        printerDevice _Printer = new printerDevice();
        // The feed goes to the printer identified by this device's identifier.
        String Device = pCompliant.getDeviceIdentifier();
        _Printer.feed(Device); }

    public void CheckSoftwareUpdates() {
        CommonFunctions.SetPrimaryColor(cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "floating_action_button_color", ""));
        new Initializer(cGenericActivity.this, "your-app-id", cCommon.GetFlavourUpdater(), "1", cCommon.GetBuild(), true);
    }

    public void DoMenuButton() {
        // The delay lets the current input event finish before the options menu opens.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                cGenericActivity.this.openOptionsMenu();
            }
        }, 100);
    }
    public void DoMenuButtonLongPress(){
        // A synthetic back key-down is dispatched after a longer delay than the menu button,
        // giving the long press time to end first.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                KeyEvent longBack = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK);
                cGenericActivity.this.dispatchKeyEvent(longBack);
            }
        }, 400);
    }

    public fpAction CreateAction(String name, String title, String bitmap) {
        fpAction action = new fpAction();
        action.setCode(name);
        action.setCaption(title);
        action.setIsEnabled(true);
        // The main menu and splash screens use a different theme flag than other activities to
        // decide whether black icon variants are needed.
        if (((this instanceof pMainMenu) || (this instanceof pSplash))) {
            if (cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"MenuActionBarWhiteIcons","")==false)
                bitmap = a_2.a(bitmap,"_black");
        } else {
            if (cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"CommonActionBarWhiteIcons","")==false)
                bitmap = a_2.a(bitmap,"_black");
        }
        // The drawable name is resolved at runtime; a name with no matching resource yields
        // identifier zero.
        action.setBitmapResource(cCommon.getDrawable(getResources().getIdentifier(bitmap, "drawable", psCommon.INSTANCE.getContext().getPackageName())));
        action.setToolBarAction(pEnum.ToolBarAction.Custom);
        // Every action created here routes its clicks to doAction on this activity through the
        // shared listener.
        action.addActionListener(actionListener);
        return action;
    }
    public void DoSendEvents() {
        // every pragma kind sends through the common path
        psCommon.currentPragma.pragmaKind.ordinal();
        DoSendEvents_ALL();
    }
}
