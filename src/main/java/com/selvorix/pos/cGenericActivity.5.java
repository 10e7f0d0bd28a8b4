package com.selvorix.pos;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.concurrent.futures.a_2;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pPipes;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.fileexplorer.FileExplorerActivity;
import com.selvorix.components.messages.ContentBox;
import com.selvorix.pos.assist.LanguageStringBuilderAppender;
import com.selvorix.pos.themes.api.cInterface;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import outline.StringBuilderFactory;

public class cGenericActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    public final void showSecondaryTerminalQr() {
        LayoutInflater inflater = pBasics.GetLayoutInflater(this);
        View cntView = inflater.inflate(R.layout.fpos_qrcode_secondaryterminals, null);

        // The QR encodes the path returned by getSecondaryTerminalPath.
        RoundedBitmapDrawable dwQr = constructQRCode(getSecondaryTerminalPath());

        ImageView ivQr = cntView.findViewById(R.id.qrcode_image);
        ivQr.setImageDrawable(dwQr);

        Drawable backGroundDrawable = cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"background_qr","");

        // Only the close button is visible; both other buttons are hidden with "*HIDE*", and every
        // result returns true.
        ContentBox pane = new ContentBox("", 0, this, ContentBox.ContentBoxKind.Regular,cCommon.getLanguageString(R.string.Cerrar),"*HIDE*","*HIDE*",new ContentBox.OnDialogResult() {
            @Override
            public boolean onResult(View source, ContentBox.DialogResult dialogResult) {
                return true;
            }
        });
        pane.setColor(psCommon.currentPragma.getContentBoxColor());
        pane.setCleanHeader(true);
        pane.setInnerView(cntView);
        pane.setSize(ContentBox.ContentBoxSize.AutoSize);
        pane.setRemoveBodyPadding(true);
        pane.setCustomBottomDrawable(backGroundDrawable);
        pane.setRemoveActionBar(false);
        // The pane runs without blocking, so this method returns before the pane is closed.
        pane.RunNoModal();
    }

    public final void showTbaiInformation() {
        LayoutInflater inflater = pBasics.GetLayoutInflater(this);
        View cntView = inflater.inflate(R.layout.fpos_tbai_information, null);

        RoundedBitmapDrawable dwTbai = constructTbaiLogo();

        ImageView ivTbai = cntView.findViewById(R.id.tbai_image);
        ivTbai.setImageDrawable(dwTbai);

        final StringBuilder sb = new StringBuilder("<br /><b>Northwind Corp. sucursal en España</b><br />");
        // The company line and the localised NIF line are joined first, and a line break is added
        // at the end, so the app-name line starts on a new line.
        final String sbNif = a_2.a(LanguageStringBuilderAppender.appendLanguageAndReturn(R.string.TBAI_NIF,sb," <b>W0000000A</b><br />"), "<br />");

        String str = "";

        switch (psCommon.currentPragma.pragmaKind.ordinal()) {
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                str = LanguageStringBuilderAppender.appendLanguageAndReturn(R.string.TBAI_APPNAME,StringBuilderFactory.create(sbNif)," <b>Southwind</b><br />");
                break;
            case 25:
                str = LanguageStringBuilderAppender.appendLanguageAndReturn(R.string.TBAI_APPNAME,StringBuilderFactory.create(sbNif)," <b>Eastwind</b><br />");
                break;
            case 26:
                str = LanguageStringBuilderAppender.appendLanguageAndReturn(R.string.TBAI_APPNAME,StringBuilderFactory.create(sbNif)," <b>Westwind</b><br />");
                break;

            default:
                str = LanguageStringBuilderAppender.appendLanguageAndReturn(R.string.TBAI_APPNAME,StringBuilderFactory.create(sbNif)," <b>Northwind</b><br />");
                break;

        }

        // The version line comes last and has no trailing break. The whole string is HTML and is
        // rendered through Html.fromHtml.
        final String sbExpl = StringBuilderFactory.create(str)
                .append(cCommon.getLanguageString(R.string.TBAI_APPVERSION))
                .append(" <b>")
                .append(cCommon.GetVersion())
                .append("</b>")
                .toString();

        TextView tbaiExplanation = cntView.findViewById(R.id.tbai_explanation);
        tbaiExplanation.setText(Html.fromHtml(sbExpl));

        Drawable backGroundDrawable = cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"background_qr","");

        ContentBox pane = new ContentBox("", 0, this, ContentBox.ContentBoxKind.Regular,cCommon.getLanguageString(R.string.Cerrar),"*HIDE*","*HIDE*",new ContentBox.OnDialogResult() {
            @Override
            public boolean onResult(View source, ContentBox.DialogResult dialogResult) {
                return true;
            }
        });
        pane.setColor(psCommon.currentPragma.getContentBoxColor());
        pane.setCleanHeader(true);
        pane.setInnerView(cntView);
        pane.setSize(ContentBox.ContentBoxSize.AutoSize);
        pane.setRemoveBodyPadding(true);
        pane.setCustomBottomDrawable(backGroundDrawable);
        // The bottom drawable is split at 0.3 of the pane height. The QR pane does not set this
        // and keeps the default.
        pane.setCustomTopBottomDrawableMiddlePoint(0.3F);
        pane.setRemoveActionBar(false);
        pane.RunNoModal();
    }


    public final void showVerifactuInformation() {
        LayoutInflater inflater = pBasics.GetLayoutInflater(this);
        View cntView = inflater.inflate(R.layout.fpos_verifactu_information, null);

        RoundedBitmapDrawable dwVerifactu = constructVerifactuLogo();

        ImageView ivVerifactu = cntView.findViewById(R.id.verifactu_image);
        ivVerifactu.setImageDrawable(dwVerifactu);

        final StringBuilder sb = new StringBuilder("<br /><b>Northwind Corp. sucursal en España</b><br />");
        final String sbNif = a_2.a(LanguageStringBuilderAppender.appendLanguageAndReturn(R.string.VERIFACTU_NIF,sb," <b>W0000000A</b><br />"), "<br />");

        String str = "";

        // Same ordinal-to-name mapping as the TBAI pane; the two switches have to be changed
        // together.
        switch (psCommon.currentPragma.pragmaKind.ordinal()) {
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                str = LanguageStringBuilderAppender.appendLanguageAndReturn(R.string.VERIFACTU_APPNAME,StringBuilderFactory.create(sbNif)," <b>Southwind</b><br />");
                break;
            case 25:
                str = LanguageStringBuilderAppender.appendLanguageAndReturn(R.string.VERIFACTU_APPNAME,StringBuilderFactory.create(sbNif)," <b>Eastwind</b><br />");
                break;
            case 26:
                str = LanguageStringBuilderAppender.appendLanguageAndReturn(R.string.VERIFACTU_APPNAME,StringBuilderFactory.create(sbNif)," <b>Westwind</b><br />");
                break;

            default:
                str = LanguageStringBuilderAppender.appendLanguageAndReturn(R.string.VERIFACTU_APPNAME,StringBuilderFactory.create(sbNif)," <b>Northwind</b><br />");
                break;

        }

        final String sbExpl = StringBuilderFactory.create(str)
                .append(cCommon.getLanguageString(R.string.VERIFACTU_APPVERSION))
                .append(" <b>")
                .append(cCommon.GetVersion())
                .append("</b>")
                .toString();

        TextView verifactuExplanation = cntView.findViewById(R.id.verifactu_explanation);
        verifactuExplanation.setText(Html.fromHtml(sbExpl));

        Drawable backGroundDrawable = cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"background_qr","");

        // Here the second button is labelled and shown, while the TBAI and QR panes hide it. It
        // arrives as the Cancel result and opens the self-certification declaration.
        ContentBox pane = new ContentBox("", 0, this, ContentBox.ContentBoxKind.Regular,cCommon.getLanguageString(R.string.Cerrar),"Declaración","*HIDE*",new ContentBox.OnDialogResult() {
            @Override
            public boolean onResult(View source, ContentBox.DialogResult dialogResult) {
                switch (dialogResult) {
                    case Ok:
                        break;
                    case Cancel:
                        openAutoCertificationDeclaration();
                        break;

                    // Any result other than Ok or Cancel returns false, unlike the two buttons,
                    // which return true.
                    default:
                        return false;

                }

                return true;
            }
        });
        pane.setColor(psCommon.currentPragma.getContentBoxColor());
        pane.setCleanHeader(true);
        pane.setInnerView(cntView);
        pane.setSize(ContentBox.ContentBoxSize.AutoSize);
        pane.setRemoveBodyPadding(true);
        pane.setCustomBottomDrawable(backGroundDrawable);
        pane.setCustomTopBottomDrawableMiddlePoint(0.3F);
        pane.setRemoveActionBar(false);
        pane.RunNoModal();
    }


    /**
     * The file and title travel to the print activity inside a single "data" extra, so
     * PrintParseData must stay serializable through the intent.
     */
    public void LaunchAndroidPrint(final File file,String title) {

        Intent intent = new Intent(this, pGooglePrintWrapper.class);
        pGooglePrintWrapper.PrintParseData data = new pGooglePrintWrapper.PrintParseData();
        data.filename = file;
        data.title = title;
        intent.putExtra("data", data);
        // Printing runs in a separate activity; its result comes back with request code 8004.
        startActivityForResult(intent,8004);

    }

    @SuppressLint("NewApi")
    public void LaunchAndroidPrint_FAIL(final File file,String title) {
        PrintManager printManager = (PrintManager)this.getBaseContext()
                .getSystemService(Context.PRINT_SERVICE);
        String jobName = a_2.a(title , " Document");

        printManager.print(jobName, new PrintDocumentAdapter() {
            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle metadata) {
                // A cancelled layout must report onLayoutCancelled and not onLayoutFinished; the
                // framework expects exactly one callback per layout call.
                if (cancellationSignal.isCanceled()) {
                    callback.onLayoutCancelled();
                } else {
                    PrintDocumentInfo info = new PrintDocumentInfo.Builder("Name of file").setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build();
                    // Passing true marks the layout as changed, so the framework always asks for a
                    // new write.
                    callback.onLayoutFinished(info, true);
                }
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
                InputStream input = null;
                OutputStream output = null;

                try {
                    input = new FileInputStream(file);
                    output = new FileOutputStream(destination.getFileDescriptor());

                    byte[] buf = new byte[1024];
                    int bytesRead;

                    // Copies the file unchanged into the print destination in 1024-byte chunks;
                    // the read loop ends at end of stream, when read returns -1.
                    while ((bytesRead = input.read(buf)) > 0) {
                        output.write(buf, 0, bytesRead);
                    }

                    // Success is reported as all pages, whatever range was requested. If an
                    // exception occurs, no write callback is sent.
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});

                } catch (FileNotFoundException ee) {
                    //Catch exception
                } catch (Exception e) {
                    //Catch exception
                } finally {
                    // Both streams are closed whether the copy succeeded or not; input is closed
                    // first.
                    try {
                        if (input != null) input.close();
                        if (output != null) output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.UNKNOWN_LANDSCAPE)
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build());

    }
    public void LaunchGooglePrint(final File file,String title) {
        // Posting to the main looper lets callers on any thread start printing, because starting
        // an activity must happen on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                LaunchAndroidPrint(file,title);
            }
        });
    }
    public void LaunchFileExplorer(boolean folderSelection,String loadType,String currentPath,Context ctx) {
        Intent i = new Intent(ctx, FileExplorerActivity.class);
        // Without this flag the explorer is opened in its default mode; with it, the explorer is
        // asked to select a folder to save into.
        if (folderSelection) i.putExtra("SelectFolderToSave", true);
        i.putExtra("InfoExtra", loadType);
        // CurrentPath is only sent when it is non-empty, so the explorer otherwise opens at its
        // own start location.
        if (pBasics.isNotNullAndEmpty(currentPath)) {
            i.putExtra("CurrentPath",currentPath);
        }
        // The result arrives with request code 8002 in the calling activity, not in ctx.
        startActivityForResult(i, 8002);
    }
    public void LaunchReadImageFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Same chooser as the HQ variant; only request code 8001 against 8005 tells the two
        // results apart.
        startActivityForResult(Intent.createChooser(intent,"Select Picture"), 8001);
    }
    public void LaunchReadImageHQFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent,"Select Picture"), 8005);
    }
    public Uri cameraImageUri;
    public void LaunchTakePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // A null result means no activity can take pictures through the intent, so capture is
        // routed to the in-app camera path instead.
        if (intent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
            }
            // Continue only if the File was successfully created

            if (photoFile != null) {
                // The authority string must match the provider declared for this app, or
                // getUriForFile throws.
                cameraImageUri = FileProvider.getUriForFile(this, "com.selvorix.pos.fileProvider", photoFile);

                // The camera app writes into a content URI owned by this app's FileProvider, so
                // every activity that can handle the capture intent is granted read and write
                // access before it is launched.
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, cameraImageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                // The capture result is written to cameraImageUri, not returned in the result
                // intent, so the 8000 result handler has to read the image from this field.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                // Size limit passed to the camera app, in bytes.
                intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT,500000);
                startActivityForResult(intent, 8000);
            }

        } else {
            pPipes.RouteToCamera();
        }

    }
    public interface FileSelectorListener {
        void FileSelected(int resultCode, String selectedFile,String loadFile,String editFile);
    }
    public void LaunchFileSelectorDirectory(String title, pEnum.fposFileSelectorKind fposfileSelectorKind, FileSelectorListener fileSelectorListener) {
        // Overload that passes null for the third argument.
        LaunchFileSelectorDirectory(title, fposfileSelectorKind, null, fileSelectorListener);
    }

    public BroadcastReceiver authorisationReceiver, rebateReceiver, completeReceiver;
    /**
     * Receivers are unregistered from the main context, so they must have been registered on that
     * same context; unregistering a receiver that was never registered there throws. The fields
     * are not cleared, so a second call unregisters them again.
     */
    public final void unregisterReceivers() {
        if (authorisationReceiver != null) psCommon.INSTANCE.getContextMain().unregisterReceiver(authorisationReceiver);
        if (rebateReceiver != null) psCommon.INSTANCE.getContextMain().unregisterReceiver(rebateReceiver);
        if (completeReceiver != null) psCommon.INSTANCE.getContextMain().unregisterReceiver(completeReceiver);
    }
    public void MountCabecera(Context contextParent, LinearLayout ll) {
        // The passed header layout is hidden and the action bar is used instead; contextParent is
        // not used.
        if (ll != null) ll.setVisibility(View.GONE);
        SetActionBar();
    }

    public View contentRootView;

    // Height of the visible part of the window, e.g. while the soft keyboard is shown
    public final int getVisibleDisplayHeight() {
        Rect rect = new Rect();
        // contentRootView must be assigned before this is called, or it throws a
        // NullPointerException.
        contentRootView.getWindowVisibleDisplayFrame(rect);
        // Example: with a frame from top 24 to bottom 1000, the visible height is 976.
        return rect.bottom - rect.top;
    }

    public Object adyenResultManager;

}
