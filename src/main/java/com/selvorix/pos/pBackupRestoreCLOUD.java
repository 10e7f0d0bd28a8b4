/*
 * Backs up the app's SQLite databases to a cloud backup service and restores them, from a
 * two-button screen or through static helpers that need only a Context. For a backup,
 * cCallBackupFiles zips the database files, with the licenses database first copied to
 * licensesback.sqlite, into backupNN<stamp>.zip. It then hands the zip to CloudBackup, which
 * either uses the stored cloud session or logs in, opens a session and resolves the store before
 * uploading. For a restore, cCallGetFiles lists backups, a chooser picks one by name, CloudBackup
 * fetches a download link, and cCallRestoreFiles downloads, unzips, checks, closes connections and
 * copies files over the database folder. CloudBackup reports on whatever thread its request
 * finishes, so each caller posts to the main looper before touching dialogs.
 */
package com.selvorix.pos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.selvorix.base.common.FileUtils;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pDownloader;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pExternalStorage;
import com.selvorix.base.common.pImageDir;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.pSecureVault;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.forms.fposFileSelector;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.data.database.fpGenericDataConnection;
import com.selvorix.base.data.database.fpGenericDataConnections;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.cRestfulFactoryBackupBackup;
import com.selvorix.cloud.commons.restful.cRestfulFactoryBackupLink;
import com.selvorix.cloud.commons.restful.cRestfulFactoryBackupList;
import com.selvorix.cloud.commons.restful.cRestfulGetStoreForLicense;
import com.selvorix.cloud.commons.restful.cRestfulLogin;
import com.selvorix.cloud.commons.restful.cRestfulSession;
import com.selvorix.cloud.commons.structs.cBackupElement;
import com.selvorix.cloud.commons.structs.cDownloadFileLink;
import com.selvorix.cloud.commons.structs.cStore;
import com.selvorix.components.messages.ProgressDialogIndeterminate;
import com.selvorix.pos.commons.persistence.cTicketsPending;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.components.scale.cScaleVisor;
import com.selvorix.pos.database.cDBTables;
import com.selvorix.pos.licensemgr.cLicenseManager;
import com.selvorix.pos.themes.api.cInterface;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Screen state is the context, the two button layouts and the operation read from the intent. The
 * real work sits in static members and nested classes, so flows started elsewhere, such as the
 * first-install restore, run without this activity.
 */
public class pBackupRestoreCLOUD extends cGenericActivity {
    /**
     * Used only by createZipArchive, both as the copy array size and as the BufferedInputStream
     * size. Unzip and the restore copies use their own 1024-byte buffers, so changing this affects
     * zip creation alone.
     */
    public static int bufferSize = 4096;
    /**
     * Set to this activity in onCreate before super.onCreate runs, and handed out by
     * getCloudContext. The restore success path casts the context it receives to Activity, so this
     * field must stay the activity itself.
     */
    public Context context;
    public LinearLayout backupLayout;
    public LinearLayout restoreLayout;

    /**
     * Decoded from the PERMISOS intent extra in onCreate. setScreenView compares it with Backup,
     * Restore and BackupAndRestore to decide which buttons are enabled.
     */
    public pEnum.BackupRestoreOperations operation;
    public boolean notDemo;
	public fpActionBar screenActionBar = null;

    protected fposFileSelector sFS = null;

    /**
     * Entry names are appended straight to outputDir, so outputDir must end with a separator;
     * extractArchive's only caller passes a trailing "/". Any exception, including one from the
     * canonical-path check, ends extraction with at most an extended-log print. Files already
     * written stay on disk and the caller is not told.
     */
    public static void unzipArchive(String archive, String outputDir) {
        ensureDirectory(outputDir);
        try {
            ZipInputStream zis = new ZipInputStream(new FileInputStream(archive));
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                // Example: with outputDir "/s/b/", an entry "../evil.db" resolves to "/s/evil.db".
                // That path does not start with "/s/b/", so the entry is closed and skipped while
                // the loop goes on.
                if (!isInsideDirectory(outputDir, outputDir + ze.getName())) {
                    zis.closeEntry();
                    continue;
                }
                if (ze.isDirectory()) {
                    ensureDirectory(ze.getName());
                } else {
                    // FileOutputStream replaces any existing file of the same name. Each entry is
                    // read to its end through the 1024-byte buffer before closeEntry moves to the
                    // next one.
                    FileOutputStream fout = new FileOutputStream(outputDir + ze.getName());
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, read);
                    }
                    zis.closeEntry();
                    fout.close();
                }
            }
            zis.close();
        } catch (Exception e) {
            if ( psCommon.INSTANCE.isExtendedLog() ) System.out.println(e);
        }
    }

    /**
     * Canonical paths resolve ".", ".." and symlinks before the comparison. The base gets a
     * trailing separator unless it already has one, so "/data/out" does not count
     * "/data/outside/a" as inside. The base directory itself, having no trailing separator, also
     * fails the test.
     */
    private static boolean isInsideDirectory(String baseDir, String path) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Each listed file becomes a flat entry. Two inputs with the same base name make putNextEntry
     * throw a ZipException, which is printed and returns false, as a missing input file does. True
     * is returned only after out.close(), which writes the zip's central directory, so a true
     * result means a complete archive.
     */
    public static boolean createZipArchive(String[] fileList, String zipFileName) {
        try {
            BufferedInputStream origin = null;
            FileOutputStream dest = new FileOutputStream(zipFileName);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
            byte data[] = new byte[bufferSize];
            for (int i = 0; i < fileList.length; i++) {
                FileInputStream fi = new FileInputStream(fileList[i]);
                origin = new BufferedInputStream(fi, bufferSize);
                // The entry name is the part after the last "/", so "/x/databases/global.sqlite"
                // is stored as "global.sqlite"; restore relies on these bare names.
                ZipEntry entry = new ZipEntry(fileList[i].substring(fileList[i].lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;
                while ((count = origin.read(data, 0, bufferSize)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Lists cloud backups without the activity and, when any exist, offers to restore one.
     * oCallback.completed is posted to the main looper when the list is empty or null, or when the
     * user confirms skipping. The first parameter of TaskCompleted is not read, so a failed
     * listing with no items ends like an empty one.
     */
    public static void listBackupsForInitialInstallation(final Context context, iRestoreCallback oCallback) {
        cCallGetFiles task = new cCallGetFiles();
        task.theContext = context;
        task.setOnListingCompleted(new OnListingCompleted() {
            @Override
            public void TaskCompleted(boolean withErrors, final ArrayList<BackupInfo> backs) {

                if (backs != null) {
                    if (backs.size() > 0) {

                        // A "yes" opens the chooser on the main thread. A "no" asks again: OK
                        // there confirms skipping and fires completed, while the other button
                        // reopens the chooser with the same list.
                        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.COPIASEGURLIDADENCONTRADA), context, new pQuestion.OnDialogResult() {
                            @Override
                            public void onResult(Object sender, pQuestion.DialogResult result) {
                                if (result == pQuestion.DialogResult.OK) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showBackupChooser(context, backs, oCallback);
                                        }
                                    });
                                } else {
                                    pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.SEGURONODESEARESTORE), context, cCommon.getLanguageString(R.string.ESTOY_SEGURO), cCommon.getLanguageString(R.string.REINTENTAR_RESTORE), new pQuestion.OnDialogResult() {
                                        @Override
                                        public void onResult(Object sender, pQuestion.DialogResult result) {
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (result == pQuestion.DialogResult.OK) {
                                                        if (oCallback != null)
                                                            oCallback.completed();
                                                    } else {
                                                        showBackupChooser(context, backs, oCallback);
                                                    }
                                                }
                                            });
                                        }
                                    });

                                }
                            }
                        });


                    } else {
                        // An empty list finishes at once. The callback is posted so that it runs
                        // on the main thread, like the other exits.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (oCallback != null)
                                    oCallback.completed();
                            }
                        });
                    }
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (oCallback != null)
                                oCallback.completed();
                        }
                    });
                }
            }
        });
        // The null is only the AsyncTask argument; cCallGetFiles never reads its path parameters.
        task.execute((String) null);
    }

    /**
     * Needs operation to be set before it runs, because the enabled state of both buttons comes
     * from it. onCreate calls it after reading the intent and before SetActionBar. It builds the
     * content with createContent, applies the themed background and button styles, limits icon
     * heights on smaller screens and wires each button to its confirmation question.
     */
    private void setScreenView() {
        createContent(R.layout.backuprestorecloudbackup , R.string.Copia_de_Seguridad);

        WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        w.getDefaultDisplay();
        int orientation = getResources().getConfiguration().orientation;

        // the content that createContent put in the frame
        View vMain = ((ViewGroup) findViewById(R.id.frame_layout)).getChildAt(0);
        // The solid colour is set first. The themed drawable applied below then replaces it as the
        // background.
        vMain.setBackgroundColor(0xFF000080);

		// The scale visor is shown with empty callbacks, so product clears and weight changes are
		// ignored on this screen.
		computeScaleVisor((LinearLayout) findViewById(R.id.layout_scale_visor), cScaleVisor.ScaleVisorLocation.OtherScreen, null, new IScaleVisorActions() {
            @Override
            public void clearScaleProduct() {

            }

            @Override
            public void weightChanged() {

            }
        });

        // Any orientation other than portrait or square takes "background_main". Portrait and
        // square take "background_main_landscape".
        if ( (orientation != Configuration.ORIENTATION_PORTRAIT)
                && (orientation != Configuration.ORIENTATION_SQUARE) )
            vMain.setBackgroundDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "background_main", ""));
        else
            vMain.setBackgroundDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "background_main_landscape", ""));

        LinearLayout llcabecera = findViewById(R.id.backup_cabecera);

        MountCabecera(context,llcabecera);

        if ( cMainObject.INSTANCE.getCurrentPragma().onlyDemo )
        {
            notDemo = false;
        }
        else {
            notDemo = true;
        }

        backupLayout = findViewById(R.id.ll_backup);

        // The backup button is enabled and fully opaque only for Backup or BackupAndRestore. For
        // any other operation it is disabled and drawn at 0.3 alpha.
        if  ( (operation == pEnum.BackupRestoreOperations.Backup) || (operation == pEnum.BackupRestoreOperations.BackupAndRestore) )
        {
            backupLayout.setEnabled(true);
            backupLayout.setAlpha((float) 1.0);
        }
        else
        {
            backupLayout.setEnabled(false);
            backupLayout.setAlpha((float) 0.3);
        }


        restoreLayout = findViewById(R.id.ll_restore);

        if  ( (operation == pEnum.BackupRestoreOperations.Restore) || (operation == pEnum.BackupRestoreOperations.BackupAndRestore) )
        {
            restoreLayout.setEnabled(notDemo);
            if (notDemo) restoreLayout.setAlpha((float) 1.0); else restoreLayout.setAlpha((float) 0.3);
        }
        else
        {
            restoreLayout.setEnabled(false);
            restoreLayout.setAlpha((float) 0.3);
        }

        int buttonsDrawable = cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "stdbtn_components_white", "");
        backupLayout.setBackgroundResource(buttonsDrawable);
        restoreLayout.setBackgroundResource(buttonsDrawable);

        backupLayout.setElevation(cInterface.getDimensionElement(psCommon.currentPragma.pragmaKind, "CommonButtonsElevation", ""));
        restoreLayout.setElevation(cInterface.getDimensionElement(psCommon.currentPragma.pragmaKind, "CommonButtonsElevation", ""));

        // The icon cap depends on screen size. Screens that are neither 6-inch nor 8-inch plus get
        // 72 dp, screens that are 6-inch plus but not 8-inch plus get 110 dp, and larger screens
        // keep the layout's own size. The thresholds are whatever isPlus6Inch and isPlus8Inch
        // report.
        if (!pBasics.isPlus8Inch()) {
            if (!pBasics.isPlus6Inch()) {
                int maxHeight = pBasics.DPtoPixels(72);
                ((ImageView) findViewById(R.id.img_cloudbackup_import)).setMaxHeight(maxHeight);
                ((ImageView) findViewById(R.id.img_cloudbackup_export)).setMaxHeight(maxHeight);
            } else {
                int maxHeight = pBasics.DPtoPixels(110);
                ((ImageView) findViewById(R.id.img_cloudbackup_import)).setMaxHeight(maxHeight);
                ((ImageView) findViewById(R.id.img_cloudbackup_export)).setMaxHeight(maxHeight);
            }
        }


        backupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionBackupClick();
            }
        });

        restoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionRestoreClick();
            }
        });

        // The action bar has a single "Continuar" action, which doAction answers by finishing the
        // activity.
        SetLoginActions();

    }

    /**
     * Alias of createZipArchive with the same return rule: true only when the archive was fully
     * written.
     */
    public static boolean compressFiles(String[] list, String zipFile) {
        return createZipArchive(list, zipFile);
    }

    /**
     * On a SERVER license a warning appears first, and the upload starts only from that message's
     * callback. Other licenses upload immediately. compressFile only chooses between two
     * ShowMessage overloads, the first of which also passes 30; every upload is zipped either way.
     * completion receives whatever status uploadFileContinue reports.
     */
    public static void uploadFile(Context context, boolean silent, boolean compressFile, final iUploadFileCallback completion) {

        if ( cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SERVER ) {
            if (compressFile)
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.BACKUP_WARNING), pEnum.MessageKind.Alert, 30, () -> uploadFileContinue(context, silent, completion));
            else
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.BACKUP_WARNING), pEnum.MessageKind.Alert, () -> uploadFileContinue(context, silent, completion));
        }
        else
            uploadFileContinue(context,silent,completion);
    }

    /**
     * Runs cCallBackupFiles, with cPreferences.SDCARD choosing where the database files are read
     * from. Unless silent, it shows a message matching the status, then forwards that same status
     * to completion. The listener arrives on the main thread because cCallBackupFiles posts every
     * completion there.
     */
    public static void uploadFileContinue(final Context context, final boolean silent, final iUploadFileCallback completion) {
        cCallBackupFiles task = new cCallBackupFiles();
        task.theContext = context;
        task.setOnTaskCompleted(new ITaskCompleted() {
            @Override
            public void taskCompleted(CompletionStatusEnum completionStatusEnum) {
                switch (completionStatusEnum) {
                    case Success: {

                        // The last-backup time is recorded before the message and callback, so a
                        // completion handler that reads it already sees the new time.
                        cMain.saveLastBackupNow();

                        if (!silent)
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Copia_de_seguridad_realizada_con_exito_));
                        if (completion != null) completion.completed(CompletionStatusEnum.Success);
                        break;
                    }
                    case ErrorCompressing: {
                        if (!silent)
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Error_generating_compressed_backup_file), pEnum.MessageKind.Error);
                        if (completion != null) completion.completed(CompletionStatusEnum.ErrorCompressing);
                        break;
                    }
                    case ErrorUploading: {
                        if (!silent)
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Error_uploading_compressed_backup_file), pEnum.MessageKind.Error);
                        if (completion != null) completion.completed(CompletionStatusEnum.ErrorUploading);
                        break;
                    }
                    case UnknownError: {
                        if (!silent)
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_se_ha_podido_realizar_la_copia_de_seguridad__Reinicie_el_programa_e_intentelo_de_nuevo__Si_el_problema_persiste__contacte_con_su_distribuidor_), pEnum.MessageKind.Error);
                        if (completion != null) completion.completed(CompletionStatusEnum.UnknownError);
                        break;
                    }
                }
            }
        });

        // AsyncTask takes an array, but doInBackground reads only element 0.
        cCallBackupFilesInfo data [] = new cCallBackupFilesInfo[1];
        cCallBackupFilesInfo info = new cCallBackupFilesInfo();
        info.useSdCard = cPreferences.SDCARD;
        data[0] = info;

        task.execute(data);
    }

    /**
     * mkdir creates only the last path element, and its return value is ignored. If the parent is
     * missing nothing is created. An existing path, whether file or folder, is left alone.
     */
    public static void ensureDirectory(String fileName) {
        File file = new File(fileName);
        if (!file.exists()) file.mkdir();
    }

    /**
     * useSdCard true makes the backup read database files from the app's external files directory;
     * false reads them from the internal databases folder.
     */
    public static class cCallBackupFilesInfo {
        public boolean useSdCard;
    }

    /**
     * Every CloudBackup request reports one of these. Failure always carries null data, while
     * Success carries the request's data, which is null for uploads.
     */
    public enum CloudBackupOperationResult {
        Success,
        Failure
    }

    /**
     * ErrorCompressing means zip creation returned false. ErrorUploading means the cloud upload
     * reported failure. UnknownError means an exception while the files were being prepared.
     */
    public enum CompletionStatusEnum {
        Success,
        ErrorCompressing,
        ErrorUploading,
        UnknownError
    }

    /**
     * fileName is the backup id, passed to the link request; it is not a local path. A link is
     * fetched behind a progress dialog, and on success cCallRestoreFiles downloads and applies the
     * backup. Every failure shows a message and then posts callback.completed. Success clears
     * local state and restarts the app, and callback is not called.
     */
    public static void restoreFromCloud(Context context, final iRestoreCallback callback, String fileName) {

        // The dialog uses psCommon's context, not the caller's. It is dismissed through the main
        // looper whatever the link result.
        final ProgressDialog dialog = ProgressDialogIndeterminate.newInstance(psCommon.INSTANCE.getContext(), psCommon.INSTANCE.getMasterLanguageString("OBTENIENDOENLACEDESCARGA"), "" , psCommon.currentPragma.indeterminateColor);

        CloudBackup backup = new CloudBackup(CloudBackup.OperationEnum.Restore, fileName);
        backup.setCompletionListener(new iOperationCompleted() {
            @Override
            public void OperationCompletedEvent(CloudBackupOperationResult resultCode, Object data) {

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });

                // On success, data is cast to cDownloadFileLink for the restore task, so the link
                // request must deliver that type.
                if ( resultCode == CloudBackupOperationResult.Success ) {
                    cCallRestoreFiles task = new cCallRestoreFiles();
                    task.theContext = context;
                    task.setOnTaskCompleted(new OnTaskRestoreCompleted() {
                        @Override
                        public void TaskCompleted(Integer result) {
                            // RESTORE_INCOMPLETE (-3) means the extracted folder could not be
                            // listed or lacked one of the eight required files. That check runs
                            // before any connection is closed, so local databases are untouched in
                            // this case.
                            if (result == cCallRestoreFiles.RESTORE_INCOMPLETE) {
                                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                        cCommon.getLanguageString(R.string.Backup_Incomplete_No_Restore),
                                        pEnum.MessageKind.Error,
                                        new pMessage.OnMessageCallback() {
                                            @Override
                                            public void MessageCallback() {
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (callback != null)
                                                            callback.completed();
                                                    }
                                                });
                                            }
                                        });
                            } else if (result == cCallRestoreFiles.RESTORE_FAIL) {
                                // RESTORE_FAIL (-1) comes from a failed download or a failed copy.
                                // After a copy failure, files copied earlier in the loop are
                                // already replaced.
                                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                        cCommon.getLanguageString(R.string.No_se_ha_podido_restaurar_la_copia_de_seguridad__Reinicie_el_programa_e_intentelo_de_nuevo__Si_el_problema_persiste__contacte_con_su_distribuidor_),
                                        pEnum.MessageKind.Error,
                                        new pMessage.OnMessageCallback() {
                                            @Override
                                            public void MessageCallback() {
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (callback != null)
                                                            callback.completed();
                                                    }
                                                });
                                            }
                                        });
                            } else {
                                // Any other code, including RESTORE_SUCCESS (0), is treated as
                                // success. The handler first unregisters itself, so it runs once.
                                // It then clears pending tickets, runs cDBTables.ConvertPuestos,
                                // deletes cached images, resets region sequences, the caja backup
                                // config and cached devices, and restarts the app. The restart
                                // casts context to Activity, so callers must pass an Activity.
                                pMessage.OnMessageCallback onmsg = new pMessage.OnMessageCallback() {
                                    @Override
                                    public void MessageCallback() {
                                        cTicketsPending.INSTANCE.clearAllTickets();

                                        pMessage.setOnMessageCallback(null);

                                        cDBTables.ConvertPuestos();
                                        pImageDir.DeleteAllImages();

                                        cSequence.forceDataByRegion();
                                        fpConfigData.clearCajaBackup();
                                        dDevices.clearCachedDevices();

                                        ((cMain) context.getApplicationContext()).RestartApp((Activity) context);
                                    }
                                };
                                // The handler is registered globally instead of being passed to
                                // ShowMessage, and it is set before the message appears.
                                pMessage.setOnMessageCallback(onmsg);
                                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                        cCommon.getLanguageString(R.string.Copia_de_seguridad_restaurada_con_exito__El_programa_se_reiniciara_automaticamente_),
                                        pEnum.MessageKind.Information);
                            }
                        }
                    });

                    task.execute(new cDownloadFileLink[]{(cDownloadFileLink) data});
                } else {
                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),
                            cCommon.getLanguageString(R.string.No_se_ha_podido_restaurar_la_copia_de_seguridad__Reinicie_el_programa_e_intentelo_de_nuevo__Si_el_problema_persiste__contacte_con_su_distribuidor_),
                            pEnum.MessageKind.Error,
                            new pMessage.OnMessageCallback() {
                                @Override
                                public void MessageCallback() {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (callback != null)
                                                callback.completed();
                                        }
                                    });
                                }
                            });
                }
            }
        });

        // start either uses the stored session or runs the login chain. In both cases the listener
        // may run off the main thread, which is why the dialog dismissal and callbacks above are
        // posted.
        backup.start();
    }

    /**
     * path is ignored. The result is file.getName() alone, so "/a/b/global.sqlite" gives
     * "global.sqlite".
     */
    public static String fileNameOf(File path, File file) throws IOException {
        return file.getName();
    }

    /**
     * Sorts the given list in place, highest name first, and keeps only names in the backup
     * pattern. Each kept name gets a label built from the caja digits and the date and time
     * decoded from the stamp. Names that don't fit, or whose stamp fails to parse, are dropped by
     * the empty catch. Picking a label confirms, then restores every backup with that name.
     */
    public static void showBackupChooser(final Context context, ArrayList<pBackupRestoreCLOUD.BackupInfo> list, final iRestoreCallback callback) {
        final ArrayList<pBackupRestoreCLOUD.BackupInfo> backups = list;
        final ArrayList<String> list_got = new ArrayList<>();
        final ArrayList<String> list_full = new ArrayList<>();
        final AlertDialog.Builder b;

        Collections.sort(backups, new SortBasedOnName());

        for (pBackupRestoreCLOUD.BackupInfo bInfo : backups) {
            try {
                // replace strips every ".zip" occurrence, not only a suffix. Worked length:
                // "backup" (6) + two caja digits (2) + a 14-character stamp = 22. The caja is
                // taken from characters 6–7 and the stamp from character 8 onward.
                String bName = bInfo.name.replace(".zip", "");
                if (bName.startsWith("backup") && (bName.length() == 22)) {
                    String bCajaCad = bName.substring(6, 8);
                    String bTimeCad = bName.substring(8);
                    list_full.add(bName);
                    list_got.add(cCommon.getLanguageString(R.string.Caja_) + bCajaCad + " -> " + pBasics.getStringFromDate(pBasics.getDateFromField(bTimeCad)) + " " + pBasics.getStringFromTime(pBasics.getDateFromField(bTimeCad)));
                }
            } catch (Exception e) {
            }
        }

        // Labels and list_full share indexes, so the dialog position i is also the index of the
        // key in list_full.
        final CharSequence sCS[] = list_got.toArray(new CharSequence[list_got.size()]);

        b = new AlertDialog.Builder(context, psCommon.currentPragma.getDialogStyle());
        b.setTitle(cCommon.getLanguageString("Seleccione ..."));
        b.setItems(sCS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                final int ii = i;
                final String keyBackup = list_full.get(ii);

                pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DESEARECUPERARLACOPIADELDIA) + " " + sCS[ii], context, new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object sender, pQuestion.DialogResult result) {
                        if (result == pQuestion.DialogResult.OK) {
                            // The whole list is scanned, so each backup whose stripped name equals
                            // the chosen key starts its own restore.
                            for (pBackupRestoreCLOUD.BackupInfo bInfo : backups) {
                                if (pBasics.isEquals(bInfo.name.replace(".zip", ""), keyBackup)) {
                                    restoreBackupById(context, callback, bInfo.id);
                                }
                            }
                        } else {
                            // Declining the confirmation asks again. OK ends the flow with
                            // callback.completed, and the other button reopens the chooser with
                            // the already sorted list.
                            pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.SEGURONODESEARESTORE), context, cCommon.getLanguageString(R.string.ESTOY_SEGURO), cCommon.getLanguageString(R.string.REINTENTAR_RESTORE), new pQuestion.OnDialogResult() {
                                @Override
                                public void onResult(Object sender, pQuestion.DialogResult result) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (result == pQuestion.DialogResult.OK) {
                                                if (callback != null)
                                                    callback.completed();
                                            } else {
                                                pBackupRestoreCLOUD.showBackupChooser(context, backups, callback);
                                            }
                                        }
                                    });
                                }
                            });

                        }
                    }
                });
            }
        });
        AlertDialog dialog = b.create();
        // Cancelling the chooser, by the back key or an outside touch, asks for confirmation. OK
        // ends with callback.completed, and the other button reopens the chooser with the same
        // list.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.SEGURODESEACANCELARRESTORE), context, cCommon.getLanguageString(R.string.ESTOY_SEGURO), cCommon.getLanguageString(R.string.REINTENTAR_RESTORE), new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object sender, pQuestion.DialogResult result) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (result == pQuestion.DialogResult.OK) {
                                    if (callback != null)
                                        callback.completed();
                                } else {
                                    pBackupRestoreCLOUD.showBackupChooser(context, backups, callback);
                                }
                            }
                        });
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * context is assigned before super.onCreate, so it is already set while the base class builds
     * the screen. When the intent carries no PERMISOS extra, index 2 is used and getByIndex maps
     * it to an operation. Help text and title are set before setScreenView creates the content,
     * and the action bar is set up last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        TAG = "pBackupRestoreSDCARD";

        psCommon.INSTANCE.isExtendedLog();

        context = this;
        super.onCreate(savedInstanceState);

        Intent initiator = this.getIntent();

        int permisos = initiator.getIntExtra("PERMISOS", 2);
        operation = pEnum.BackupRestoreOperations.getByIndex(permisos);

        sHelpCaption = "BACKUP_CAPTION";
        sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Backup);

        SetTitle(R.string.Copia_de_Seguridad);

        setScreenView();

		SetActionBar();
    }

    /**
     * After OK, uploads with silent false, so the result message is shown. compressFile is false,
     * so no SERVER warning timeout is passed, and there is no completion callback.
     */
    public void onOptionBackupClick() {
        pQuestion question = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DESEAHACERCOPIASEGURIDAD), context);
        question.setOnDialogResult(new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object sender, pQuestion.DialogResult result) {
                if (result == pQuestion.DialogResult.OK) {
                    pBackupRestoreCLOUD.uploadFile(pBackupRestoreCLOUD.getCloudContext(pBackupRestoreCLOUD.this), false, false, null);
                }
            }
        });
        question.RunNoModal();
    }

    /**
     * After OK, lists backups through this activity. Restores started there pass a null callback,
     * so the flow ends only with the restart or an error message.
     */
    public void onOptionRestoreClick() {
        pQuestion question = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DESEARECUPERARCOPIASEGURIDAD), context);
        question.setOnDialogResult(new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object sender, pQuestion.DialogResult result) {
                if (result == pQuestion.DialogResult.OK) {
                    pBackupRestoreCLOUD.listBackupsForRestore(pBackupRestoreCLOUD.this);
                }
            }
        });
        question.RunNoModal();
    }

    /**
     * Receives one status per upload attempt, on the main thread when the upload goes through
     * uploadFileContinue.
     */
    public interface iUploadFileCallback {
        void completed(CompletionStatusEnum completionStatus);
    }

    /**
     * Signals that a restore flow ended without restarting the app, either because it was skipped
     * or because it failed.
     */
    public interface iRestoreCallback {
        void completed();
    }

    /**
     * Unlike setScreenView, this ignores operation and leaves alpha unchanged. Backup is simply
     * enabled, and restore follows notDemo.
     */
    public final void refreshButtonsEnabled() {
            backupLayout.setEnabled(true);
            restoreLayout.setEnabled(notDemo);
    }

    /**
     * Only the superclass runs here. The orientation-based background chosen in setScreenView is
     * not recomputed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void menuCreated() {

    }

	/**
	 * The bar is anchored into layoutActionsPDA and shares the activity's menus. Its single action
	 * code "Continuar" is matched case-insensitively in doAction.
	 */
	public void SetLoginActions() {
		screenActionBar = new fpActionBar(this);
		screenActionBar.ActivityMenu = ActivityMenu;
		screenActionBar.DrawerMenu = DrawerMenu;
		screenActionBar.setParentView(layoutActionsPDA);
		screenActionBar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Anchored);

		screenActionBar.AddAction(CreateAction("Continuar",
			cCommon.getLanguageString(R.string.Continuar),
			"aa_continuar"));

		screenActionBar.CreateVisualComponent();
		screenActionBar.Show();
	}

    /**
     * The case-insensitive compare lets "Continuar" match "continuar". Any other action code does
     * nothing.
     */
    @Override
    public void doAction(fpAction theAction) {
        if (theAction.getCode().equalsIgnoreCase("continuar")) {
            this.finish();
        }
    }

    /**
     * Activity-bound counterpart of showBackupChooser, with the same sort, filter and labels.
     * Choosing a backup restores it through restoreFromCloud with a null callback, and this dialog
     * has no cancel handler. A null or empty list shows an alert that no backups exist.
     */
    public final void listCloudBackups() {
        cCallGetFiles task = new cCallGetFiles();
        task.theContext = context;
        task.setOnListingCompleted(new OnListingCompleted() {
            @Override
            public void TaskCompleted(boolean withErrors, ArrayList<BackupInfo> backups) {
                boolean encontrados = false;
                if (backups != null) {
                    if (backups.size() > 0) {
                        // Set as soon as the list is non-empty, before filtering. When no name
                        // fits the pattern, the chooser opens with no items instead of showing the
                        // alert.
                        encontrados = true;
                        final ArrayList<BackupInfo> list = backups;
                        final ArrayList<String> list_got = new ArrayList<String>();
                        final ArrayList<String> list_full = new ArrayList<String>();
                        final AlertDialog.Builder b;

                        Collections.sort(backups, new SortBasedOnName());

                        for (BackupInfo bInfo : backups) {
                            try {
                                String bName = bInfo.name.replace(".zip", "");
                                if (bName.startsWith("backup") && (bName.length() == 22)) {
                                    String bCajaCad = bName.substring(6, 8);
                                    String bTimeCad = bName.substring(8);
                                    list_full.add(bName);
                                    list_got.add(cCommon.getLanguageString(R.string.Caja_) + bCajaCad + " -> " + pBasics.getStringFromDate(pBasics.getDateFromField(bTimeCad)) + " " + pBasics.getStringFromTime(pBasics.getDateFromField(bTimeCad)));
                                }
                            } catch (Exception e) {
                            }
                        }

                        final CharSequence sCS[] = list_got.toArray(new CharSequence[list_got.size()]);

                        b = new AlertDialog.Builder(pBackupRestoreCLOUD.this, psCommon.currentPragma.getDialogStyle());
                        b.setTitle(cCommon.getLanguageString("Seleccione ..."));
                        b.setItems(sCS, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                final int ii = i;
                                final String keyBackup = list_full.get(ii);

                                pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DESEARECUPERARLACOPIADELDIA) + " " + sCS[ii], pBackupRestoreCLOUD.this, new pQuestion.OnDialogResult() {
                                    @Override
                                    public void onResult(Object sender, pQuestion.DialogResult result) {
                                        if (result == pQuestion.DialogResult.OK) {
                                            for (BackupInfo bInfo : list) {
                                                if (pBasics.isEquals(bInfo.name.replace(".zip", ""), keyBackup)) {
                                                    // getCloudContext returns the activity itself, which
                                                    // the success path needs for the restart cast.
                                                    restoreFromCloud(getCloudContext(pBackupRestoreCLOUD.this), null, bInfo.id);
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        });
                        AlertDialog dialog = b.create();
                        dialog.show();

                    }
                }
                if (!encontrados) {
                    pMessage.ShowMessage(getCloudContext(pBackupRestoreCLOUD.this), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.NOBACKUPSONSIOBACKUP), pEnum.MessageKind.Alert);
                }
            }
        });
        task.execute((String) null);
    }

    /**
     * Returns the context field, which is null until onCreate has run on that instance.
     */
    public static Context getCloudContext(pBackupRestoreCLOUD context) {return context.context;}

    /**
     * Needs a live, created screen, because listCloudBackups builds its dialog on that activity.
     */
    public static void listBackupsForRestore( pBackupRestoreCLOUD object) {
        object.listCloudBackups();
    }

    /**
     * Alias of restoreFromCloud; backupId becomes the file name sent with the link request.
     */
    public static void restoreBackupById(Context context, iRestoreCallback callback, String backupId) {
        restoreFromCloud(context,callback,backupId);
    }

    /**
     * outputDirectory must end with a separator, since unzipArchive appends entry names to it
     * directly.
     */
    public static void extractArchive(String zipFile, String outputDirectory) { unzipArchive(zipFile,outputDirectory); }

    /**
     * cCallGetFiles passes true as the first argument when the listing request succeeded, and
     * false otherwise. backups is the task's own list, which is empty on failure.
     */
    public interface OnListingCompleted {
        void TaskCompleted(boolean withErrors, ArrayList<BackupInfo> backups);
    }

    /**
     * Receives RESTORE_SUCCESS, RESTORE_FAIL or RESTORE_INCOMPLETE. copyFile's only non-zero
     * result, -1, equals RESTORE_FAIL.
     */
    public interface OnTaskRestoreCompleted {
        void TaskCompleted(Integer result);
    }

    /**
     * Compresses the app databases into a dated zip and uploads it. onTaskCompleted fires exactly
     * once, on the main thread, either after a local error or after the
     * upload.
     */
    public static class cCallBackupFiles extends AsyncTask<cCallBackupFilesInfo, String, Integer> {
        public Context theContext;
        public ITaskCompleted onTaskCompleted = null;
        /**
         * Created in onPreExecute on the UI thread. Both completion routes cancel it on the main
         * looper before the listener runs.
         */
        public ProgressDialog progressDialog;

        @Override
        public void onPreExecute() {
            psCommon ps = psCommon.INSTANCE;
            progressDialog = ProgressDialogIndeterminate.newInstance(ps.getContext(), ps.getMasterLanguageString("RESPALDANDO"), ps.getMasterLanguageString("RESPALDANDO") , psCommon.currentPragma.indeterminateColor);
        }

        /**
         * Deletes one file if it exists. It is used for the temporary license copy and for the zip
         * once the upload has finished.
         */
        public void CleanTemporaryFiles(String sZip) {
            File file = new File(sZip);
            if (file.exists())
                file.delete();
        }

        public void setOnTaskCompleted(ITaskCompleted aTask) {
            this.onTaskCompleted = aTask;
        }

        /**
         * Used for local failures. It cancels the dialog and reports on the main thread, the same
         * route the upload listener takes, so uploadFileContinue always gets its callback on the
         * UI thread.
         */
        private void postCompletion(final CompletionStatusEnum status) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    progressDialog.cancel();
                    if (onTaskCompleted != null) onTaskCompleted.taskCompleted(status);
                }
            });
        }

        @Override
        public Integer doInBackground(cCallBackupFilesInfo... backups) {
            this.publishProgress(new String[]{cCommon.getLanguageString(R.string.COMPRESSINGBACKUP)});
            boolean bRuteToUse = backups[0].useSdCard;

            // The zip and the license copy go to the external storage path when pExternalStorage
            // reports one, and to the internal storage path otherwise.
            String pathZipFileTo = pExternalStorage.getExternalStoragePath();
            if (pathZipFileTo == null)
                pathZipFileTo = pExternalStorage.getInternalStoragePath();

            String zipFileName = null;
            try {
                // The caja number comes from config "CAJA". Empty gives "01", and non-numeric text
                // falls back to "01". A number is padded to two digits, so "7" becomes "07", but
                // three digits keep all three, so "123" stays "123". That makes the stripped name
                // 23 characters, which the choosers do not list.
                String cajaCad = fpConfigData.getConfig("CAJA", "CAJA");
                if (!pBasics.isNotNullAndEmpty(cajaCad))
                    cajaCad = "01";
                else {
                    try {
                        int iCaja = Integer.parseInt(cajaCad);
                        DecimalFormat formatter = new DecimalFormat("00", psCommon.INSTANCE.getPosDecimalFormatSymbols());
                        cajaCad = formatter.format(iCaja);
                    } catch (Exception e) {
                        cajaCad = "01";
                    }
                }
                String[] filenames = null;
                ArrayList<String> auxiliar = new ArrayList<>();
                // Connections named local, internal, dummy and reg are not backed up. The
                // restore's final loop skips the same four names.
                for (fpGenericDataConnection connection : fpGenericDataConnections.INSTANCE.getDataConnections()) {
                    if (connection.databaseName.equals("local"))
                        continue;
                    if (connection.databaseName.equals("internal"))
                        continue;
                    if (connection.databaseName.equals("dummy"))
                        continue;
                    if (connection.databaseName.equals("reg"))
                        continue;

                    // The databases folder is the parent of getFilesDir plus "databases", created
                    // if missing. It is recomputed on every iteration, although it does not depend
                    // on the connection.
                    String packageName = cMainObject.INSTANCE.getContext().getFilesDir().getParent();
                    File pathF = new File(packageName);

                    File pathF1 = new File (pathF,"databases");
                    if (!pathF1.exists())
                        pathF1.mkdirs();
                    packageName = packageName + "/databases/";

                    String state = Environment.getExternalStorageState();

                    boolean mExternalStorageAvailable = false;
                    boolean mExternalStorageWriteable = false;

                    if (Environment.MEDIA_MOUNTED.equals(state)) {
                        // We can read and write the media
                        mExternalStorageAvailable = mExternalStorageWriteable = true;
                    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                        // We can only read the media
                        mExternalStorageAvailable = true;
                        mExternalStorageWriteable = false;
                    } else {
                        // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
                        mExternalStorageAvailable = mExternalStorageWriteable = false;
                    }

                    // Stays "" unless external storage is mounted writable. With useSdCard true,
                    // that leaves the bare database file name as the path.
                    String externalPackageName = "";

                    if (mExternalStorageAvailable && mExternalStorageWriteable) {
                        externalPackageName = psCommon.INSTANCE.getContext().getExternalFilesDir(null).getAbsolutePath() + "/";
                    }

                    // Every database except "licenses" is zipped from where it lives. The licenses
                    // file is first copied to licensesback.sqlite in the zip folder, so the
                    // archive holds that name. Restore looks for it under that name and matches it
                    // back to the licenses connection.
                    if (!pBasics.isEquals("licenses", connection.databaseName)) {
                        if (!bRuteToUse)
                            auxiliar.add(packageName + connection.databaseFile);
                        else
                            auxiliar.add(externalPackageName + connection.databaseFile);
                    } else {
                        InputStream in = null;

                        File licFile;

                        if (!bRuteToUse)
                            licFile = new File(packageName + connection.databaseFile);
                        else
                            licFile = new File(externalPackageName + connection.databaseFile);

                        in = new FileInputStream(licFile);
                        OutputStream out = new FileOutputStream(pathZipFileTo + "/licensesback.sqlite");

                        byte[] buf = new byte[1024];
                        int len;
                        // The loop ends at -1, end of stream. A 1024-byte buffer read never
                        // returns 0, so `> 0` stops only at the end.
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                        in.close();
                        out.close();

                        auxiliar.add(pathZipFileTo + "/licensesback.sqlite");
                    }

                }
                filenames = auxiliar.toArray(new String[0]);
                // Example: storage "/s", caja "07" and a 14-character field give "/s/backup07" +
                // field + ".zip". The choosers accept the name only when the stripped form is 22
                // characters, which requires getFieldFromDate to return 14 characters.
                zipFileName = pathZipFileTo + "/backup" + cajaCad + pBasics.getFieldFromDate(new Date()) + ".zip";
                boolean result = compressFiles(filenames, zipFileName);

                // The temporary license copy is removed whether or not zipping worked; this line
                // is skipped only when an exception occurred earlier.
                CleanTemporaryFiles(pathZipFileTo + "/licensesback.sqlite");

                // The upload completes asynchronously. doInBackground returns 0 before it
                // finishes, so the outcome travels only through the listener, never through
                // onPostExecute.
                if (result) {
                    this.publishProgress(new String[]{cCommon.getLanguageString(R.string.UPLOADINGBACKUP)});
                    final String zipFile = zipFileName;

                    CloudBackup backup = new CloudBackup(CloudBackup.OperationEnum.Backup, zipFile);
                    backup.setCompletionListener(new iOperationCompleted() {
                        @Override
                        public void OperationCompletedEvent(CloudBackupOperationResult resultCode, Object data) {

                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {

                                    progressDialog.cancel();
                                    // The local zip is deleted after the upload whatever the
                                    // result, so no backup zip stays on the device.
                                    CleanTemporaryFiles(zipFile);

                                    if (onTaskCompleted != null) {
                                        if (resultCode == CloudBackupOperationResult.Success)
                                            onTaskCompleted.taskCompleted(CompletionStatusEnum.Success);
                                        else
                                            onTaskCompleted.taskCompleted(CompletionStatusEnum.ErrorUploading);
                                    }
                                }
                            });
                        }
                    });
                    backup.start();
                } else {
                    // This completion posts to the main looper, as the upload path does.
                    postCompletion(CompletionStatusEnum.ErrorCompressing);
                    // Return values are ignored because onPostExecute is empty; the status reaches
                    // the caller only through postCompletion.
                    return -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                postCompletion(CompletionStatusEnum.UnknownError);
                return -1;
            }
            return 0;
        }

        @Override
        public void onPostExecute(Integer result) {
        }

        /**
         * Runs on the UI thread and shows each published step, such as compressing and then
         * uploading, as the dialog message.
         */
        @Override
        public void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            if (progressDialog != null) {
                progressDialog.setMessage(values[0]);
            }
        }
    }

    /**
     * Restores one backup: download, extract next to the download, validate, overwrite the
     * databases. Every outcome, success included, goes through FireErrorEvent on the main thread.
     * Download problems are reported from doInBackground, and all later outcomes from
     * restoreDatabases.
     */
    public static class cCallRestoreFiles extends AsyncTask<cDownloadFileLink, String, Integer> {
        /**
         * restoreFromCloud compares with these values. copyFile's -1 equals RESTORE_FAIL, so a
         * failed copy reads as a failed restore.
         */
        public static final int RESTORE_SUCCESS = 0;
        public static final int RESTORE_FAIL = -1;
        public static final int RESTORE_INCOMPLETE = -3;

        public Context theContext;
        public OnTaskRestoreCompleted onTaskCompleted = null;
        public ProgressDialog progressDialog;

        @Override
        public void onPreExecute() {
            psCommon ps = psCommon.INSTANCE;
            progressDialog = ProgressDialogIndeterminate.newInstance(ps.getContext(), ps.getMasterLanguageString("RECUPERANDO"), "" , psCommon.currentPragma.indeterminateColor);
        }

        /**
         * Deletes the zip, then the folder with the same path minus ".zip". The folder is emptied
         * first because File.delete cannot remove a non-empty directory. Only direct children are
         * deleted, so a subfolder inside keeps the folder in place.
         */
        public void CleanTemporaryFiles(String sZip) {
            File file = new File(sZip);

            if (file.exists())
                file.delete();

            // delete the folder
            String tmp2 = sZip.replace(".zip", "");

            File t2 = new File(tmp2);

            if (t2.isDirectory()) {
                String[] children = t2.list();
                for (int i = 0; i < children.length; i++) {
                    new File(t2, children[i]).delete();
                }
            }

            t2.delete();
        }

        /**
         * Delivers every result code, success included. It posts to the main looper, cancels the
         * dialog, then calls the listener if one is set.
         */
        public void FireErrorEvent(int kind) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    progressDialog.cancel();
                    if (onTaskCompleted != null) onTaskCompleted.TaskCompleted(kind);
                }
            });
        }

        public void setOnTaskCompleted(OnTaskRestoreCompleted aTask) {
            this.onTaskCompleted = aTask;
        }

        @Override
        public Integer doInBackground(cDownloadFileLink... backups) {

            cDownloadFileLink theDownloadLink = backups[0];

            String pathZipFileTo = pExternalStorage.getExternalStoragePath();
            if (pathZipFileTo == null)
                pathZipFileTo = pExternalStorage.getInternalStoragePath();

            // The download target is the storage path with the link's file name appended directly,
            // with no "/" between them.
            pathZipFileTo = pathZipFileTo + theDownloadLink.file;

            this.publishProgress(new String[]{cCommon.getLanguageString(R.string.DOWNLOADINGBACKUP)});

            String downloadFrom = theDownloadLink.url;

            // The expected size is narrowed to int for the downloader. A null or empty result, or
            // a returned path that does not exist, is reported as RESTORE_FAIL.
            String localFile = pDownloader.LargeDownloadFromUrl(downloadFrom, pathZipFileTo,
                    null, Integer.valueOf((int)theDownloadLink.size));

            this.publishProgress(new String[]{cCommon.getLanguageString(R.string.UNCOMPRESSINGBACKUP)});

            if (pBasics.isNotNullAndEmpty(localFile)) {
                if (FileUtils.fileExists(localFile)) {
                    String extractPath = pExternalStorage.getExternalStoragePath();
                    if (extractPath == null)
                        extractPath = pExternalStorage.getInternalStoragePath();
                    // Example: a link file "backup07<stamp>.zip" is extracted into
                    // "<storage>/backup07<stamp>/", with a trailing "/" added for unzipArchive.
                    extractPath = extractPath + "/" + theDownloadLink.file.replace(".zip", "");

                    extractArchive(localFile, extractPath + "/");
                    // restoreDatabases reports its own outcome. Cleanup then runs whatever that
                    // outcome was.
                    restoreDatabases(extractPath);
                    CleanTemporaryFiles(pathZipFileTo);
                } else {
                    FireErrorEvent(cCallRestoreFiles.RESTORE_FAIL);
                }
            } else {
                FireErrorEvent(cCallRestoreFiles.RESTORE_FAIL);
            }
            // Always 0, because the result is delivered through FireErrorEvent and onPostExecute
            // ignores it.
            return 0;
        }

        /**
         * Order matters. The file set is validated before any connection closes, so an incomplete
         * backup leaves the app as it was. All connections then close before files are
         * overwritten. Each extracted file is copied in, license data is reconciled, and local
         * databases absent from the backup are deleted. A copy failure stops at once with
         * connections still closed.
         */
        public final void restoreDatabases(String inputDir) {
            int correctos = 0;
            File currentFolder = new File(inputDir);
            File[] listOfFiles = currentFolder.listFiles();
            if (listOfFiles == null) {
                FireErrorEvent(cCallRestoreFiles.RESTORE_INCOMPLETE);
                return;
            }

            for (int f = 0; f < listOfFiles.length; f++) {
                String nombre = listOfFiles[f].getName();
                // Counts case-insensitive matches of eight fixed names, and each file can match at
                // most one. Extra files neither count nor fail the check. Example: a backup
                // lacking tr_log.sqlite gives 7 and ends as RESTORE_INCOMPLETE.
                if (pBasics.isEqualsIgnoreCase("catalog.sqlite", nombre))     correctos++;
                if (pBasics.isEqualsIgnoreCase("devices.sqlite", nombre))     correctos++;
                if (pBasics.isEqualsIgnoreCase("global.sqlite", nombre))      correctos++;
                if (pBasics.isEqualsIgnoreCase("language.sqlite", nombre))    correctos++;
                if (pBasics.isEqualsIgnoreCase("licensesback.sqlite", nombre)) correctos++;
                if (pBasics.isEqualsIgnoreCase("sg_tra.sqlite", nombre))      correctos++;
                if (pBasics.isEqualsIgnoreCase("sg_v2.sqlite", nombre))       correctos++;
                if (pBasics.isEqualsIgnoreCase("tr_log.sqlite", nombre))      correctos++;
            }

            if (correctos != 8) {
                FireErrorEvent(cCallRestoreFiles.RESTORE_INCOMPLETE);
                return;
            }

            // The destination comes from the current preference, not from the setting used when
            // the backup was made. true targets the external files directory, false the internal
            // databases folder.
            Boolean bRuteToUse = cPreferences.SDCARD;

            for (fpGenericDataConnection connection : fpGenericDataConnections.INSTANCE.getDataConnections()) {
                connection.closeDataConnection();
            }

            File currentFolder1 = new File(inputDir);
            File[] listOfFiles1 = currentFolder1.listFiles();

            // Every extracted file is copied under its own name, extra files included, not only
            // the eight checked ones.
            for (int i = 0; i < listOfFiles1.length; i++) {

                if (psCommon.INSTANCE.isExtendedLog())
                    listOfFiles1[i].getName();

                String packageName = cMainObject.INSTANCE.getContext().getFilesDir().getParent();
                File pathF = new File(packageName);

                File pathF1 = new File (pathF,"databases");
                if (!pathF1.exists())
                    pathF1.mkdirs();
                packageName = packageName + "/databases/";

                String state = Environment.getExternalStorageState();

                boolean mExternalStorageAvailable = false;
                boolean mExternalStorageWriteable = false;

                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    // We can read and write the media
                    mExternalStorageAvailable = mExternalStorageWriteable = true;
                } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                    // We can only read the media
                    mExternalStorageAvailable = true;
                    mExternalStorageWriteable = false;
                } else {
                    // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
                    mExternalStorageAvailable = mExternalStorageWriteable = false;
                }

                String externalPackageName = "";
                if (mExternalStorageAvailable && mExternalStorageWriteable) {
                    externalPackageName = psCommon.INSTANCE.getContext().getExternalFilesDir(null).getAbsolutePath() + "/";
                }

                // Here licFile is the destination directory, not a file.
                File licFile;
                if (!bRuteToUse)
                    licFile = new File(packageName);
                else
                    licFile = new File(externalPackageName);

                this.publishProgress(new String[]{cCommon.getLanguageString(R.string.RECUPERANDO) + " [" + listOfFiles1[i].getName() + "]"});

                int result;

                String dbName2 = "";

                // Both branches give the same name.
                if (!pBasics.isEquals("licensesback.sqlite", listOfFiles1[i].getName())) {
                    dbName2 = listOfFiles1[i].getName();
                } else {
                    dbName2 = listOfFiles1[i].getName();
                }

                // Example: with bRuteToUse false, "<extract>/global.sqlite" is copied to
                // "<app>/databases/global.sqlite", replacing the previous file.
                result = copyFile(inputDir + "/" + listOfFiles1[i].getName(), licFile + "/" + dbName2);

                if (result != 0) { // a non-zero result means the copy failed
                    // The -1 reported here equals RESTORE_FAIL. Files copied earlier in this loop
                    // stay replaced.
                    FireErrorEvent(result);
                    return;
                }

                // licensesback.sqlite is copied in under its own name. reconcileLicenses is then
                // called with the current license and hardware id, and the copied file is deleted
                // afterwards, so it never stays in the database folder.
                if (pBasics.isEquals("licensesback.sqlite", listOfFiles1[i].getName())) {
                    cLicenseManager.reconcileLicenses(cLicenseManager.getLicense(), cLicenseManager.getHWID());

                    File f = null;
                    f = new File(licFile + "/" + dbName2);
                    if (f.exists())
                        f.delete();
                }
            }

                // Any non-skipped database whose file is missing from the backup has its local
                // file deleted. As in the backup, "reg" is skipped here too.
                for (fpGenericDataConnection connection : fpGenericDataConnections.INSTANCE.getDataConnections()) {
                    if (connection.databaseName.equals("local"))
                        continue;
                    if (connection.databaseName.equals("internal"))
                        continue;
                    if (connection.databaseName.equals("dummy"))
                        continue;
                    if (connection.databaseName.equals("reg"))
                        continue;

                    String packageName = cMainObject.INSTANCE.getContext().getFilesDir().getParent();
                    File pathF = new File(packageName);

                    File pathF1 = new File(pathF, "databases");
                    if (!pathF1.exists())
                        pathF1.mkdirs();
                    packageName = packageName + "/databases/";

                    String state = Environment.getExternalStorageState();

                    boolean mExternalStorageAvailable;
                    boolean mExternalStorageWriteable;

                    if (Environment.MEDIA_MOUNTED.equals(state)) {
                        // We can read and write the media
                        mExternalStorageAvailable = mExternalStorageWriteable = true;
                    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                        // We can only read the media
                        mExternalStorageAvailable = true;
                        mExternalStorageWriteable = false;
                    } else {
                        // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
                        mExternalStorageAvailable = mExternalStorageWriteable = false;
                    }

                    String externalPackageName = "";
                    if (mExternalStorageAvailable && mExternalStorageWriteable) {
                        externalPackageName = psCommon.INSTANCE.getContext().getExternalFilesDir(null).getAbsolutePath() + "/";
                    }

                    // Here licFile is this connection's local database file, the one deleted when
                    // the backup lacks it.
                    File licFile;
                    if (!bRuteToUse)
                        licFile = new File(packageName + connection.databaseFile);
                    else
                        licFile = new File(externalPackageName + connection.databaseFile);

                    this.publishProgress(new String[]{cCommon.getLanguageString(R.string.RECUPERANDO) + " [" + connection.databaseName + "]"});

                    String dbName2 = "";

                    // The licenses connection is matched to licensesback.sqlite, the name the
                    // backup stored it under. Every other connection is matched by its
                    // databaseFile.
                    if (!pBasics.isEquals("licenses", connection.databaseName)) {
                        dbName2 = connection.databaseFile;
                    } else {
                        dbName2 = "licensesback.sqlite";
                    }

                    // databases missing from the backup are closed and removed
                    File f = new File(inputDir + "/" + dbName2);
                    if (!f.exists()) {
                        connection.closeDataConnection();
                        f = new File(licFile.getAbsolutePath());
                        // The delete result is not checked.
                        f.delete();
                    }
                }



            // Success is reported only after every copy and the cleanup loop have run.
            FireErrorEvent(cCallRestoreFiles.RESTORE_SUCCESS);
        }

        /**
         * Returns 0 or -1. A failure on an input path containing "licenses", such as
         * ".../licensesback.sqlite", still returns 0. The restore then goes on, and the exception
         * is only printed.
         */
        public final Integer copyFile( String inputPath, String outputPath ) {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = new FileInputStream(inputPath);
                out = new FileOutputStream(outputPath);

                // The progress line uses the RESPALDANDO text with the destination path, replacing
                // the RECUPERANDO line set just before the copy.
                this.publishProgress(new String[]{cCommon.getLanguageString(R.string.RESPALDANDO) + " [" + outputPath + "]"});

                byte[] buf = new byte[1024];
                int len;

                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();

            } catch (Exception e) {
                e.printStackTrace();
                if ( !inputPath.contains("licenses") )
                    return -1;
            }
            return 0;
        }

        @Override
        public void onPostExecute(Integer result) {
        }

        @Override
        public void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            if (progressDialog != null) {
                progressDialog.setMessage(values[0]);
            }
        }
    }

    /**
     * Lists cloud backups through a CloudBackup List request. The request finishes after
     * doInBackground has returned, and its results are appended to backups inside the runnable
     * posted to the main looper, just before onListingCompleted runs. onPostExecute handles only a
     * failure to start the request.
     */
    public static class cCallGetFiles extends AsyncTask<String, Object, Integer> {
        public Context theContext;
        public OnListingCompleted onListingCompleted = null;
        /**
         * The same list object is cleared at each run and handed to the listener.
         * showBackupChooser then sorts it in place.
         */
        public ArrayList<BackupInfo> backups = new ArrayList<>();
        public ProgressDialog progressDialog;

        @Override
        public void onPreExecute() {
            // Dialog creation is posted rather than run directly, so the dialog exists only from a
            // later main-loop turn. The completion runnable is posted after it and finds it set.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    psCommon ps = psCommon.INSTANCE;
                    progressDialog = ProgressDialogIndeterminate.newInstance(ps.getContext(), ps.getMasterLanguageString("ACCEDIENDODROPBOX"), ps.getMasterLanguageString("LISTANDODROPBOX"), psCommon.currentPragma.indeterminateColor);
                }
            });
        }

        public void setOnListingCompleted(OnListingCompleted aTask) {
            onListingCompleted = aTask;
        }

        @Override
        public Integer doInBackground(String... path) {
            try {

                backups.clear();

                CloudBackup backup = new CloudBackup(CloudBackup.OperationEnum.List, null);
                backup.setCompletionListener(new iOperationCompleted() {
                    @Override
                    public void OperationCompletedEvent(CloudBackupOperationResult resultCode, Object data) {

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.cancel();
                                // A success with null data reports an empty list. Otherwise data
                                // is cast to cBackupElement[], and each element's id and fName
                                // become a BackupInfo.
                                if ( resultCode == CloudBackupOperationResult.Success && (data != null) ) {
                                    for (cBackupElement record : (cBackupElement[])data) {
                                        BackupInfo info = new BackupInfo();
                                        info.id = record.id;
                                        info.name = record.fName;
                                        backups.add(info);
                                    }
                                }
                                // The first argument is true when the request succeeded.
                                if (onListingCompleted != null)
                                    onListingCompleted.TaskCompleted(resultCode==CloudBackupOperationResult.Success,backups);
                            }
                        });
                    }
                });
                backup.start();
            }
            catch (Exception e) {
                // Only an exception while creating or starting the request lands here. Request
                // failures arrive through the listener instead.
                if (psCommon.INSTANCE.isExtendedLog()) Log.e("BackupToSDCARD", "Something went wrong while downloading.");
                return -1;
            }
            return 0;
        }

        @Override
        public void onPostExecute(Integer result) {
            // A listing that could not be started ends as a failed one, as a failed request does.
            if (result == -1) {
                progressDialog.cancel();
                if (onListingCompleted != null)
                    onListingCompleted.TaskCompleted(false, backups);
            }
        }

    }

    public interface ITaskCompleted {
        void taskCompleted(CompletionStatusEnum completionStatus);
    }

    public interface iOperationCompleted
    {
        void OperationCompletedEvent(CloudBackupOperationResult operationResult, Object data);
    }

    /**
     * name is the server file name, ending in ".zip" for backups made here. id is what a restore
     * sends to the link request.
     */
    public static class BackupInfo
    {
        public String name;
        public String id;
    }

    /**
     * Compares b with a, so sorting is descending and case-insensitive. Example: "backup02…" sorts
     * before "backup01…". A null name throws when compared.
     */
    public static class SortBasedOnName implements Comparator {
        @Override
        public int compare ( Object a, Object b) {
            BackupInfo infoa = (BackupInfo) a;
            BackupInfo infob = (BackupInfo) b;
            return infob.name.compareToIgnoreCase(infoa.name);
        }
    }

    /**
     * One instance serves one operation. start() takes either the stored-session route or the
     * login chain, and both end in uploadBackup, listBackups or fetchDownloadLink, each reporting
     * through fireCompletion. storeId, companyKey and token come from cCloudCommon on the stored
     * route, or are filled in by the login chain.
     */
    public static class CloudBackup {

        public enum OperationEnum {
            Backup,
            List,
            Restore
        }

        public iOperationCompleted completionListener = null;
        public String fileName;
        public String linkFileName;
        public String storeId;
        public String license;
        public String companyKey;
        public String backupKey;
        public OperationEnum operation;
        public String token;

        /**
         * For Backup, file is the local zip path; for Restore it is the backup id; List passes
         * null. linkFileName holds the same value for the link request.
         */
        public CloudBackup(OperationEnum operation, String file) {
            this.operation = operation;
            this.fileName = file;
            this.linkFileName = file;
        }

        /**
         * Sends token, company, store and the zip path. The request's boolean maps to Success or
         * Failure, with null data either way. everythingCompleted is not read here.
         */
        public final void uploadBackup(boolean everythingCompleted) {
            cRestfulFactoryBackupBackup req = new cRestfulFactoryBackupBackup();
            cRestfulFactoryBackupBackup.Data _data = new cRestfulFactoryBackupBackup.Data();
            _data.Token = this.token;
            _data.Company = this.companyKey;
            _data.Store = this.storeId;
            _data.Filename = this.fileName;
            req.setCloudBackupCompletedCallback(new cRestfulFactoryBackupBackup.iCloudBackupCompletedCallback() {
                @Override
                public void processed(boolean uploaded) {
                    if ( uploaded )
                        fireCompletion(CloudBackupOperationResult.Success,null);
                    else
                        fireCompletion(CloudBackupOperationResult.Failure,null);
                }
            });
            req.execute(new Object[]{_data});
        }

        /**
         * When reached through the login chain (false), the request also gets the LBACKUP login
         * kind and the agnostic re-authentication credentials. Success passes the request's data
         * through; cCallGetFiles casts it to cBackupElement[].
         */
        public final void listBackups(boolean everythingCompleted) {
            final cRestfulFactoryBackupList req = new cRestfulFactoryBackupList(this.storeId);

            if ( !everythingCompleted) {
                req.setLOGINKIND("LBACKUP");
                req.mFULL_REAUTHENTICATE_USERNAME = cCloudCommon.getAgnosticUser();
                req.mFULL_REAUTHENTICATE_PASSWORD = cCloudCommon.getAgnosticPassword();
            }

            req.setTOKEN(this.token);

            req.setRequestCallback (
                    new cRestfulBase.RequestCallback() {
                        @Override
                        public void onStep(String step) {
                        }
                        @Override
                        public void onFinished(Object request, cRestfulBase.RequestResultStatus result, Object data) {
                            if ( result == cRestfulBase.RequestResultStatus.Successful ) {
                                fireCompletion(CloudBackupOperationResult.Success,data);
                            } else {
                                fireCompletion(CloudBackupOperationResult.Failure,null);
                            }
                        }
                    }

            );
            req.run();
        }

        /**
         * Same pattern as listBackups. On success, data is the link object that restoreFromCloud
         * casts to cDownloadFileLink.
         */
        public final void fetchDownloadLink(boolean everythingCompleted) {
            final cRestfulFactoryBackupLink req = new cRestfulFactoryBackupLink(this.linkFileName);

            if ( !everythingCompleted) {
                req.setLOGINKIND("LBACKUP");
                req.mFULL_REAUTHENTICATE_USERNAME = cCloudCommon.getAgnosticUser();
                req.mFULL_REAUTHENTICATE_PASSWORD = cCloudCommon.getAgnosticPassword();
            }

            req.setTOKEN(this.token);

            req.setRequestCallback (
                    new cRestfulBase.RequestCallback() {
                        @Override
                        public void onStep(String step) {
                        }
                        @Override
                        public void onFinished(Object request, cRestfulBase.RequestResultStatus result, Object data) {
                            if ( result == cRestfulBase.RequestResultStatus.Successful ) {
                                fireCompletion(CloudBackupOperationResult.Success,data);
                            } else {
                                fireCompletion(CloudBackupOperationResult.Failure,null);
                            }
                        }
                    }

            );
            req.run();
        }

        public OperationEnum getOperation()
        {
            return this.operation;
        }

        /**
         * The stored session is used only when the cloud is configured and the backup module is
         * enabled. Otherwise the full login chain runs first.
         */
        public void start() {
            boolean everythingCompleted = cCloudCommon.isConfigured() && fpConfigData.isBackupModuleEnabled();

            if ( everythingCompleted ) {
                this.runOperation();
            }
            else {
                this.loginAndResolveStore();
            }
        }

        public void setCompletionListener(iOperationCompleted listener) {
            this.completionListener = listener;
        }

        /**
         * Login with the decrypted agnostic credentials, then a session from the login data, which
         * sets token. Next comes a store lookup by license, which sets storeId and the first
         * company's key, and finally the operation with everythingCompleted false. A failed step,
         * or a store with an empty id, fires Failure. When the store has no companies, companyKey
         * stays as it was.
         */
        public void loginAndResolveStore() {
            this.license = cLicenseManager.getLicense();

            cRestfulLogin req = new cRestfulLogin(pSecureVault.decrypt(cCloudCommon.getAgnosticUser()),pSecureVault.decrypt(cCloudCommon.getAgnosticPassword()));
            req.setLOGINKIND("LBACKUP");
            req.setRequestCallback(
                    new cRestfulBase.RequestCallback() {
                        @Override
                        public void onStep(String step) {
                        }
                        @Override
                        public void onFinished(Object request, cRestfulBase.RequestResultStatus result, Object data) {
                            if ( result == cRestfulBase.RequestResultStatus.Successful ) {

                                cRestfulSession sessionreq = new cRestfulSession(pSecureVault.decrypt(cCloudCommon.getAgnosticUser()),(String)data);
                                sessionreq.setLOGINKIND("LBACKUP");
                                sessionreq.setRequestCallback(
                                        new cRestfulBase.RequestCallback() {
                                            @Override
                                            public void onFinished(Object request, cRestfulBase.RequestResultStatus result, Object data) {

                                                if ( result == cRestfulBase.RequestResultStatus.Successful ) {

                                                    // The token is stored on the instance, and every
                                                    // later request in this object uses it.
                                                    token = (String) data;

                                                    final cRestfulBase req = new cRestfulGetStoreForLicense(license);
                                                    req.setLOGINKIND("LBACKUP");
                                                    req.mFULL_REAUTHENTICATE_USERNAME = cCloudCommon.getAgnosticUser();
                                                    req.mFULL_REAUTHENTICATE_PASSWORD = cCloudCommon.getAgnosticPassword();
                                                    req.setTOKEN(token);

                                                    req.setRequestCallback (
                                                            new cRestfulBase.RequestCallback() {
                                                                @Override
                                                                public void onStep(String step) {
                                                                }
                                                                @Override
                                                                public void onFinished(Object request, cRestfulBase.RequestResultStatus result, Object data) {
                                                                    if ( result == cRestfulBase.RequestResultStatus.Successful ) {
                                                                        if ( data != null ) {
                                                                            cStore oStore = (cStore) data;
                                                                            if (pBasics.isNotNullAndEmpty(oStore.id)) {
                                                                                storeId = oStore.id;
                                                                                if ((oStore.companies != null) && (oStore.companies.length > 0)) {
                                                                                    // Only the first company of the store is used.
                                                                                    companyKey = oStore.companies[0].key;
                                                                                }
                                                                                switch (operation) {
                                                                                    case Backup: {
                                                                                        uploadBackup(false);
                                                                                        break;
                                                                                    }
                                                                                    case List: {
                                                                                        listBackups(false);
                                                                                        break;
                                                                                    }
                                                                                    case Restore: {
                                                                                        fetchDownloadLink(false);
                                                                                        break;
                                                                                    }
                                                                                }
                                                                            } else {
                                                                                fireCompletion(CloudBackupOperationResult.Failure, null);
                                                                            }
                                                                        }
                                                                    } else {
                                                                        fireCompletion(CloudBackupOperationResult.Failure,null);
                                                                    }
                                                                }
                                                            }
                                                    );
                                                    req.run();

                                                } else {
                                                    fireCompletion(CloudBackupOperationResult.Failure,null);
                                                }
                                            }
                                            @Override
                                            public void onStep(String step) {
                                            }

                                        }
                                );
                                sessionreq.run();
                            } else {
                                fireCompletion(CloudBackupOperationResult.Failure,null);
                            }
                        }
                    }
            );
            req.run();
        }

        /**
         * Reads the license, selected company, selected store and session token from the stored
         * cloud configuration, then runs the operation with everythingCompleted true, so no
         * re-authentication credentials are attached.
         */
        public void runOperation() {

            this.license = cLicenseManager.getLicense();
            this.companyKey = cCloudCommon.getSelectedCompany();
            this.storeId = cCloudCommon.getSelectedStore();
            this.token = cCloudCommon.getSessionToken();
            switch (operation) {
                case Backup: {
                    uploadBackup(true);
                    break;
                }
                case List: {
                    listBackups(true);
                    break;
                }
                case Restore: {
                    fetchDownloadLink(true);
                    break;
                }
            }
        }

        /**
         * Calls the listener on whatever thread the request callback used, with no posting, so
         * listeners handle threading themselves. With no listener set, the result is dropped.
         */
        public final void fireCompletion( CloudBackupOperationResult result, Object data ) {
            if (this.completionListener != null) {
                this.completionListener.OperationCompletedEvent(result,data);
            }
        }

    }
}
