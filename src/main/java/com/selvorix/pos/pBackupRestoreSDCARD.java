/*
 * Presents a screen with a backup tile and a restore tile that copy the app's database files to
 * and from dated subfolders of a directory the user picks. Each tile asks for confirmation, then
 * opens a directory selector that starts at the last choice, which is saved under the key path in
 * the backup preferences. Backup runs cCallBackupFiles, after a warning message first when the
 * license is SERVER. Restore lists subfolders with cCallGetFiles, lets the user pick one and then
 * runs cCallRestoreFiles. Each AsyncTask shows an indeterminate progress dialog and hands an
 * Integer result to a listener, which shows a message; a successful restore resets data and
 * restarts the app.
 */
package com.selvorix.pos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pImageDir;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.forms.fposFileSelector;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.data.database.fpGenericDataConnection;
import com.selvorix.base.data.database.fpGenericDataConnections;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.components.messages.ProgressDialogIndeterminate;
import com.selvorix.pos.commons.persistence.cTicketsPending;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.components.scale.cScaleVisor;
import com.selvorix.pos.database.cDBTables;
import com.selvorix.pos.licensemgr.cLicenseManager;
import com.selvorix.pos.themes.api.cInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class pBackupRestoreSDCARD extends cGenericActivity {


	/**
	 * Set to this in onCreate before super.onCreate; the dialogs, tasks, messages and action bar
	 * below all use it.
	 */
	public Context context;
	/**
	 * Read from the PERMISOS intent extra in onCreate; setScreenView uses it to decide which tiles
	 * are enabled, so it must be set before the view is built.
	 */
	public pEnum.BackupRestoreOperations operations;

	public fpActionBar screenActionBar = null;
	protected fposFileSelector sFS = null;
	public boolean restoreEnabled;
	public LinearLayout backupLayout;
	public LinearLayout restoreLayout;

	private void updateButtonsEnabled() {
			backupLayout.setEnabled(true);
			restoreLayout.setEnabled(restoreEnabled);
	}

	private void setScreenView()
	{
		createContent(R.layout.backuprestoresdcard,R.string.Copia_de_Seguridad);
		
		WindowManager wm = (WindowManager) this.getSystemService(Activity.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		Configuration configuration=getResources().getConfiguration();
		int orientation=configuration.orientation;
		
		View view = ((ViewGroup) findViewById(R.id.frame_layout)).getChildAt(0);
		view.setBackgroundColor(0xFF000080);

		LinearLayout layoutVisor = findViewById(R.id.layout_scale_visor);

		// The scale display is placed with the OtherScreen location and empty actions, so weight
		// changes and product clears do nothing on this screen.
		computeScaleVisor(layoutVisor, cScaleVisor.ScaleVisorLocation.OtherScreen, null, new IScaleVisorActions() {
			@Override
			public void weightChanged() {
			}

			@Override
			public void clearScaleProduct() {
			}
		});

  		
		// Portrait and square orientations use the element named background_main_landscape; any
		// other orientation uses background_main.
		if (orientation == Configuration.ORIENTATION_PORTRAIT || orientation == Configuration.ORIENTATION_SQUARE)
		{
			view.setBackgroundDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"background_main_landscape", ""));
		}
		else
		{
			view.setBackgroundDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"background_main",""));
		}
		
		LinearLayout llv_gtl = findViewById(R.id.backup_cabecera);
		MountCabecera(context,llv_gtl);
		
		if (cMainObject.INSTANCE.getCurrentPragma().onlyDemo) {
			restoreEnabled=false;
		} else {
			restoreEnabled=true;
		}

			backupLayout = findViewById(R.id.ll_backup);
			// A tile that is not allowed is disabled and dimmed to 0.3 alpha; a disabled view does
			// not deliver clicks, so this also blocks the listener set below.
			if (operations == pEnum.BackupRestoreOperations.Backup || operations == pEnum.BackupRestoreOperations.BackupAndRestore) {
				backupLayout.setEnabled(true);
				backupLayout.setAlpha(1.0f);
			} else {
				backupLayout.setEnabled(false);
				backupLayout.setAlpha((float) 0.3);
			}

			restoreLayout = findViewById(R.id.ll_restore);
			if (operations == pEnum.BackupRestoreOperations.Restore || operations == pEnum.BackupRestoreOperations.BackupAndRestore) {
				restoreLayout.setEnabled(restoreEnabled);
				if (restoreEnabled) restoreLayout.setAlpha(1.0f);
				else restoreLayout.setAlpha((float) 0.3);
			} else {
				restoreLayout.setEnabled(false);
				restoreLayout.setAlpha((float) 0.3);
			}

		int drawableBtn = cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind,"stdbtn_components_white","");
		backupLayout.setBackgroundResource(drawableBtn);
		restoreLayout.setBackgroundResource(drawableBtn);
		backupLayout.setElevation(cInterface.getDimensionElement(psCommon.currentPragma.pragmaKind,"CommonButtonsElevation",""));
		restoreLayout.setElevation(cInterface.getDimensionElement(psCommon.currentPragma.pragmaKind,"CommonButtonsElevation",""));

		// Only screens below 8 inches cap the tile images: 72 dp below 6 inches and 110 dp from 6
		// up to 8; larger screens keep the layout's size.
		if (!pBasics.isPlus8Inch()) {
			if (!pBasics.isPlus6Inch()) {
				((ImageView) findViewById(R.id.img_sdcard_import)).setMaxHeight(pBasics.DPtoPixels(72));
				((ImageView) findViewById(R.id.img_sdcard_export)).setMaxHeight(pBasics.DPtoPixels(72));
			} else {
				((ImageView) findViewById(R.id.img_sdcard_import)).setMaxHeight(pBasics.DPtoPixels(110));
				((ImageView) findViewById(R.id.img_sdcard_export)).setMaxHeight(pBasics.DPtoPixels(110));
			}
		}

		backupLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onOptionBackupClick();
			}
		});

		restoreLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onOptionRestoreClick();
			}
		});

		
		SetLoginActions();
	}

	/**
	 * Builds an anchored action bar with a single Continuar action; choosing it reaches doAction,
	 * which closes the screen.
	 */
	public void SetLoginActions()
	{
		screenActionBar = new fpActionBar(context);
		screenActionBar.ActivityMenu = ActivityMenu;
		screenActionBar.DrawerMenu = DrawerMenu;
		screenActionBar.setParentView(layoutActionsPDA);
		screenActionBar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Anchored);
		screenActionBar.AddAction(CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar"));
		screenActionBar.CreateVisualComponent();
		screenActionBar.Show();
	}
	
	@Override
	public void doAction(fpAction variable) {
		// The code is matched ignoring case, so the action created as Continuar in SetLoginActions
		// ends the activity; other codes do nothing.
		if (variable.getCode().equalsIgnoreCase("continuar")) {
			finish();
		}
	}

	
	@Override public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override public void onCreate(Bundle savedInstanceState) {
		// TAG is set through the class name, so it is a static value shared by every
		// cGenericActivity, not one for this instance.
		cGenericActivity.TAG = "pBackupRestoreSDCARD";

		psCommon.INSTANCE.isExtendedLog();


		context=this;
		super.onCreate(savedInstanceState);
		// A missing extra falls back to index 2; this must come before setScreenView, which reads
		// operations.
		operations = pEnum.BackupRestoreOperations.getByIndex(getIntent().getIntExtra("PERMISOS",2));
		sHelpCaption = "BACKUP_CAPTION";
		sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Backup);

		SetTitle(R.string.Copia_de_Seguridad);
		setScreenView();
		SetActionBar();

	}
	
	@Override
	public void menuCreated() {

	}

	/**
	 * Asks for confirmation without blocking; on OK it posts to the main looper, opens a directory
	 * selector that starts at the saved path (empty when none is stored) and hands the choice to
	 * onBackupPathSelected.
	 */
	public void onOptionBackupClick() {
		pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DESEAHACERCOPIASEGURIDAD), context, new pQuestion.OnDialogResult() {
			@Override
			public void onResult(Object result, pQuestion.DialogResult value) {
				if (value == pQuestion.DialogResult.OK){
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {

							SharedPreferences prefs;
							prefs = cMainObject.INSTANCE.getContext().getSharedPreferences("backup", context.MODE_PRIVATE);
							String defaultPath = prefs.getString("path", "");
							LaunchFileSelectorDirectory("", pEnum.fposFileSelectorKind.SelectDirectory, defaultPath, new FileSelectorListener() {
								@Override
								public void FileSelected(int result, String nombre, String extension, String completeFileName) {
									onBackupPathSelected(result, nombre, extension, completeFileName);
								}
							});
						}
					});
				}
			}
		});
	}
	/**
	 * Same flow and same saved path as onOptionBackupClick, but the choice goes to
	 * onRestorePathSelected.
	 */
	public void onOptionRestoreClick() {
		pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DESEARECUPERARCOPIASEGURIDAD), context, new pQuestion.OnDialogResult() {
			@Override
			public void onResult(Object result, pQuestion.DialogResult value) {
				if (value == pQuestion.DialogResult.OK){
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {

							SharedPreferences prefs;
							prefs = cMainObject.INSTANCE.getContext().getSharedPreferences("backup", context.MODE_PRIVATE);
							String defaultPath = prefs.getString("path", "");
							LaunchFileSelectorDirectory("", pEnum.fposFileSelectorKind.SelectDirectory, defaultPath, new FileSelectorListener() {
								@Override
								public void FileSelected(int result, String nombre, String extension, String completeFileName) {
									onRestorePathSelected(result, nombre, extension, completeFileName);
								}
							});
						}
					});
				}
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();



		// On Android 11 and later, each resume without all-files access opens the system settings
		// page to grant it to this package, until the user grants it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			if(!Environment.isExternalStorageManager()) {
				Uri uri = Uri.parse("package:" + getPackageName());
				startActivity(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri));
			}
		}
	}

	/**
	 * Only a result of -1 goes on; any other value stores nothing and starts nothing.
	 */
	public final void onBackupPathSelected(int result, String nombre, String extension, String completeFileName) {
		if (result == -1) {
			SharedPreferences prefs;
			SharedPreferences.Editor edit;

			prefs = cMainObject.INSTANCE.getContext().getSharedPreferences("backup", context.MODE_PRIVATE);
			edit = prefs.edit();
			// Backup and restore share the path key, so either selector next opens at whichever
			// directory was chosen last.
			edit.putString("path",nombre);
			// commit writes synchronously, so the path is stored before the backup starts.
			edit.commit();

			startBackupWithWarning(nombre);
		}
	}

	public final void onRestorePathSelected(int result, String nombre, String extension, String completeFileName) {
		if (result == -1) {
			SharedPreferences prefs;
			SharedPreferences.Editor edit;

			prefs = cMainObject.INSTANCE.getContext().getSharedPreferences("backup", context.MODE_PRIVATE);
			edit = prefs.edit();
			edit.putString("path",nombre);
			edit.commit();

			// The chosen directory is treated as the root whose backup subfolders get listed.
			chooseBackupToRestore(nombre);
		}
	}
	
	/**
	 * Runs cCallRestoreFiles on one backup folder and maps its result: -3 means the folder is
	 * missing, unreadable or lacks one of the eight required files, -1 means a copy failed, and
	 * any other value means success.
	 */
	public final void runRestore(String path)
	{
		cCallRestoreFiles callRestoreFiles = new cCallRestoreFiles();
		callRestoreFiles.theContext = context;
		
		callRestoreFiles.setOnTaskCompleted(new OnTaskCompleted() {
			@Override
			public void TaskCompleted(Integer result) {
				if (result == -3) {
					pMessage.ShowMessage(context,
							cCommon.getLanguageString(R.string.Informacion_al_usuario),
							cCommon.getLanguageString(R.string.Backup_Incomplete_No_Restore),
							pEnum.MessageKind.Error
					);
				} else if (result == -1) {
					pMessage.ShowMessage(context,
							cCommon.getLanguageString(R.string.Informacion_al_usuario),
							cCommon.getLanguageString(R.string.No_se_ha_podido_restaurar_la_copia_de_seguridad__Reinicie_el_programa_e_intentelo_de_nuevo__Si_el_problema_persiste__contacte_con_su_distribuidor_),
							pEnum.MessageKind.Error
					);
				} else {
					// The callback is registered before ShowMessage so that it runs when the
					// success message calls back; it clears itself early because it is set on the
					// pMessage class rather than on this one message.
					pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
						@Override
						public void MessageCallback() {
							cTicketsPending.INSTANCE.clearAllTickets();
							pMessage.setOnMessageCallback(null);
							// These steps run after the files are copied and before RestartApp, so
							// they act on the restored data.
							cDBTables.ConvertPuestos();
							pImageDir.DeleteAllImages();
							cSequence.forceDataByRegion();
							fpConfigData.clearCajaBackup();

							cMain oPadre;
							// The application object is cast to cMain to reach RestartApp, which
							// gets this activity.
							oPadre=(cMain)context.getApplicationContext();
							oPadre.RestartApp(pBackupRestoreSDCARD.this);
						}
					});
					pMessage.ShowMessage(context,
							cCommon.getLanguageString(R.string.Informacion_al_usuario),
							cCommon.getLanguageString(R.string.Copia_de_seguridad_restaurada_con_exito__El_programa_se_reiniciara_automaticamente_)
					);
				}
			}
		});
		
		String [] myParams;
		myParams = new String[1];
		myParams[0] = path;
		
		callRestoreFiles.execute(myParams);
	}
	
	/**
	 * Lists the subfolders of backupRoot in the background, keeps those whose names look like
	 * backup folders, shows them in a dialog and, after a second confirmation, restores the chosen
	 * one.
	 */
	public final void chooseBackupToRestore(final String backupRoot)
	{
		cCallGetFiles callGetFiles = new cCallGetFiles();
		callGetFiles.theContext = context;
		
		callGetFiles.setOnListingCompleted(new OnListingCompleted() {
			@Override
			public void TaskCompleted(Integer result, ArrayList<String> newList) {
				 // SortBasedOnName gives descending order ignoring case; e.g. backup02 names come
				 // before backup01 names, and for one register number the date field decides the
				 // order.
				 Collections.sort(newList, new SortBasedOnName());
				 ArrayList<String> myStrings = new ArrayList<String>();
				 final ArrayList<String> myReal = new ArrayList<String>();
				 for (String s : newList) {
				     try {
				         // Only names of exactly 22 characters starting with backup are shown: 6
				         // for the prefix, 2 for the register number and 14 left for the date
				         // field. E.g. a name starting backup03 gives myCaja 03, and the remaining
				         // characters are parsed for the date and time caption.
				         if (s.startsWith("backup") && s.length() == 22) {
				             String myCaja = s.substring(6,8);
				             String myField = s.substring(8);
				             myReal.add(s);
				             myStrings.add(cCommon.getLanguageString(R.string.Caja_) + myCaja + " -> " + pBasics.getStringFromDate(pBasics.getDateFromField(myField)) + " " + pBasics.getStringFromTime(pBasics.getDateFromField(myField)));
				         }
				     } catch (Exception ex) {
				     }
				 };
				 // When no folder qualifies, the dialog opens with no items.
				 final CharSequence[] items = myStrings.toArray(new CharSequence[myStrings.size()]);
				
				 AlertDialog.Builder builder = new AlertDialog.Builder(pBackupRestoreSDCARD.this,psCommon.currentPragma.getDialogStyle());
				 builder.setTitle(cCommon.getLanguageString("Seleccione ..."));
				 builder.setItems(items, new DialogInterface.OnClickListener() {
				     public void onClick(DialogInterface dialog, int item) {
				    	 // The clicked position is looked up in myReal so that the restore gets
				    	 // the folder name and not the caption.
				    	 final String backupString = myReal.get(item);
						 pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.DESEARECUPERARLACOPIADELDIA) + " " + items[item],context,new pQuestion.OnDialogResult() {
							@Override
							public void onResult(Object result, pQuestion.DialogResult value) {
								if (value == pQuestion.DialogResult.OK) {
									// backupRoot and the folder name are joined with no separator,
									// so the root is used as a prefix exactly as the selector
									// returned it.
									runRestore(backupRoot + backupString);
				    			 }
							}
						});
				     }
				 });
				 AlertDialog alert = builder.create();
				 alert.show();
			}
		});

		String [] myParams;
		myParams = new String[1];
		myParams[0] = backupRoot;
		
		callGetFiles.execute(myParams);
	}
	
	/**
	 * With a SERVER license, the backup starts only from the alert's BackupWarningCallback, which
	 * posts runBackup to the main looper; any other license backs up at once.
	 */
	public final void startBackupWithWarning(String path)
	{
		if (cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SERVER) {
			pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.BACKUP_WARNING), pEnum.MessageKind.Alert, new BackupWarningCallback(pBackupRestoreSDCARD.this, path));
		} else {
			runBackup(path);
		}
	}
	
	/**
	 * Starts cCallBackupFiles with the current cPreferences.SDCARD value, which decides the folder
	 * the database files are read from; -1 shows an error, and any other result records the backup
	 * time and reports success.
	 */
	public final void runBackup(String path)
	{
		cCallBackupFiles callBackupFiles = new cCallBackupFiles();
		callBackupFiles.theContext = context;
		
		callBackupFiles.setOnTaskCompleted(new OnTaskCompleted() {
			@Override
			public void TaskCompleted(Integer result) {
				if (result == -1) {
					pMessage.ShowMessage(context,
							cCommon.getLanguageString(R.string.Informacion_al_usuario),
							cCommon.getLanguageString(R.string.No_se_ha_podido_realizar_la_copia_de_seguridad__Reinicie_el_programa_e_intentelo_de_nuevo__Si_el_problema_persiste__contacte_con_su_distribuidor_),
							pEnum.MessageKind.Error
							);
				} else {
					cMain.saveLastBackupNow();
					pMessage.ShowMessage(context,
							cCommon.getLanguageString(R.string.Informacion_al_usuario),
							cCommon.getLanguageString(R.string.Copia_de_seguridad_realizada_con_exito_)
					);
				}
			}
		});
		
		cCallBackupFilesInfo [] myInfo;
		myInfo = new cCallBackupFilesInfo[1];
		myInfo[0] = new cCallBackupFilesInfo();
		myInfo[0].sdCard = cPreferences.SDCARD;
		myInfo[0].path = path;
		
		callBackupFiles.execute(myInfo);
	}
		
	
	/**
	 * Carries the two inputs of cCallBackupFiles; doInBackground reads only the first element of
	 * the array passed to execute.
	 */
	public class cCallBackupFilesInfo 
	{
		public boolean sdCard;
		public String path;
	}
	
	/**
	 * Copies every eligible database file into a new backup folder under the chosen path and
	 * returns 0, or -1 on any failure.
	 */
	public class cCallBackupFiles extends AsyncTask<cCallBackupFilesInfo, String, Integer> {

		public ProgressDialog progressDialog;
		public Context theContext;
		public OnTaskCompleted onTaskCompleted = null;
		
		@Override
		public void onPreExecute() {

			// onPreExecute runs on the UI thread before doInBackground, so the dialog is showing
			// while files copy; onPostExecute cancels it.
			progressDialog = ProgressDialogIndeterminate.newInstance(
					psCommon.INSTANCE.getContext(),
					psCommon.INSTANCE.getMasterLanguageString("RESPALDANDO"),
					"",
					psCommon.currentPragma.indeterminateColor

			);
		}

		public void setOnTaskCompleted(OnTaskCompleted oToC)
		{
			onTaskCompleted = oToC;
		}

        @Override
		public Integer doInBackground(cCallBackupFilesInfo... info) {

            // A missing or empty CAJA setting falls back to 01; an exception while reading it
            // returns -1 before any folder is made.
            String myCajaPrincipal;
            try {
                myCajaPrincipal = fpConfigData.getConfig("CAJA","CAJA");
                if (!pBasics.isNotNullAndEmpty(myCajaPrincipal)) myCajaPrincipal = "01";
            } catch (Exception ex)
            {
                ex.printStackTrace();
                return -1;
            }

            // Two-digit register number; falls back to "01" when it is not numeric
            String cajaNumber = "01";
            try {
               // E.g. a CAJA of 7 formats to 07, and 12 stays 12.
               cajaNumber = new DecimalFormat("00",psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(Integer.parseInt(myCajaPrincipal));
            } catch (Exception ex)
            {
            }

			cCallBackupFilesInfo singleInfo = info[0];
			boolean sdCard = singleInfo.sdCard;
			String path = singleInfo.path;
			try {

                // The folder name is backup, then the two-digit register, then the field built
                // from the current date; e.g. register 07 gives backup07 followed by that field.
                String backupFileName = "backup" + cajaNumber + pBasics.getFieldFromDate(new Date());

				// path is joined to the folder name with no separator; if the folder can't be
				// made, opening the first output file throws, and the task returns -1.
				File makeDirectory = new File(path + backupFileName);
				makeDirectory.mkdirs();


					for (fpGenericDataConnection oConn : fpGenericDataConnections.INSTANCE.getDataConnections()) {
						// Connections named local, internal, dummy and reg are skipped; the
						// database file of every other connection is copied.
						if (!oConn.databaseName.equals("local") && !oConn.databaseName.equals("internal") && !oConn.databaseName.equals("dummy") && !oConn.databaseName.equals("reg")) {
							// The parent of the files directory is the app's data folder, and its
							// databases subfolder holds the database files.
							String PACKAGE_NAME = cMainObject.INSTANCE.getContext().getFilesDir().getParent();
							String databasePath = PACKAGE_NAME + "/databases/";
							File dir =  new File(PACKAGE_NAME, "databases");
							if (!dir.exists()) {
								dir.mkdirs();
							}

							boolean mExternalStorageAvailable;
							boolean mExternalStorageWriteable;
							String state = Environment.getExternalStorageState();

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


							String path0 = "";
							// External storage counts only when it is mounted read-write;
							// otherwise path0 stays empty and the file name below is taken as a
							// relative path.
							if (mExternalStorageAvailable && mExternalStorageWriteable) {
								path0 = psCommon.INSTANCE.getContext().getExternalFilesDir(null).getAbsolutePath()+"/";
							}


							File myDatabase;
							// sdCard picks the source: the internal databases folder when false,
							// the app's external files folder when true.
							if (!sdCard) {
								myDatabase = new File(databasePath+oConn.databaseFile);
							} else {
								myDatabase = new File(path0+oConn.databaseFile);
							}

							InputStream inputStream = new FileInputStream(myDatabase);

                            String targetFileName = oConn.databaseFile;
                            // The licenses database is saved as licensesback.sqlite, the name
                            // cCallRestoreFiles requires and treats specially.
                            if (pBasics.isEquals("licenses",oConn.databaseName)) targetFileName = "licensesback.sqlite";

							OutputStream outputStream = new FileOutputStream(path + backupFileName + "/" + targetFileName);

							// publishProgress passes the text to onProgressUpdate on the UI
							// thread, which shows it in the dialog.
							publishProgress(cCommon.getLanguageString(R.string.RESPALDANDO) + " [" + oConn.databaseName + "]");

							byte[] myBuffer = new byte[1024];
							int length;
							// read returns -1 at end of stream, which ends the loop; each pass
							// writes only the bytes just read into the 1024-byte buffer.
							while ((length = inputStream.read(myBuffer)) > 0) {
								outputStream.write(myBuffer, 0, length);
							}

							inputStream.close();
							outputStream.close();
						}
					}

				// 0 only when every eligible connection was copied; any exception, a missing
				// source file included, gives -1.
				return 0;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return -1;
		}

		@Override
		public void onPostExecute(Integer result) {
			// Runs on the UI thread after doInBackground; the dialog is closed before the listener
			// shows its result message.
			progressDialog.cancel();
			if (onTaskCompleted != null) onTaskCompleted.TaskCompleted(result);
		}

		@Override
		public void onProgressUpdate(String... values) 
		{
			super.onProgressUpdate(values);
			if (progressDialog != null) 
			
				progressDialog.setMessage(values[0]);
		}
	}


	public interface OnListingCompleted {
		public void TaskCompleted(Integer result,ArrayList<String> newList);
	}
	/**
	 * Collects the names of the direct subdirectories of the given path into directoryNames for
	 * OnListingCompleted.
	 */
	public class cCallGetFiles extends AsyncTask<String, Object, Integer> {

		public ProgressDialog progressDialog;
		public Context theContext;
		public OnListingCompleted onListingCompleted = null;
		public ArrayList<String> directoryNames = new ArrayList<String>();
		
		@Override
		public void onPreExecute() {
			progressDialog = ProgressDialogIndeterminate.newInstance(
					psCommon.INSTANCE.getContext(),
					psCommon.INSTANCE.getMasterLanguageString("ACCEDIENDODROPBOX"),
					psCommon.INSTANCE.getMasterLanguageString("LISTANDODROPBOX"),
					psCommon.currentPragma.indeterminateColor
			);
		}

		public void setOnListingCompleted(OnListingCompleted oToC)
		{
			onListingCompleted = oToC;
		}

		@Override
        public Integer doInBackground(String... path) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            try {
            	directoryNames.clear();

				File myDirectory = new File(path[0]);
				// listFiles returns null for a missing or unreadable path; the loop then throws,
				// and the catch turns that into -1 with directoryNames still empty.
				File[] allSubdirectoryNames = myDirectory.listFiles();
				for (File singleFile : allSubdirectoryNames) {
					if (singleFile.isDirectory()) directoryNames.add(singleFile.getName());
				}
            	
            	return 0;
            } catch (Exception e) {
            	if(psCommon.INSTANCE.isExtendedLog()){
            		Log.e("BackupToSDCARD", "Something went wrong while downloading.");
            	}            	
                return -1;
            }
        }

        @Override
        public void onPostExecute(Integer result) {
        	progressDialog.cancel();
        	// The listener gets directoryNames whatever the result, so a failed listing reaches
        	// chooseBackupToRestore as an empty list.
        	if (onListingCompleted != null) onListingCompleted.TaskCompleted(result,directoryNames);
        }
	}

	/**
	 * Compares the second name to the first, so sorting gives descending order ignoring case; both
	 * arguments must be Strings or the cast throws.
	 */
	public class SortBasedOnName implements Comparator<Object> {
		@Override
		public int compare(Object first, Object second) {
			String name1,name2;
			name1 = (String)first;
			name2 = (String)second;
			 return name2.compareToIgnoreCase(name1);
		}
	}

	public interface OnTaskCompleted {
		public void TaskCompleted(Integer result);
	}
	
	public class cCallRestoreFiles extends AsyncTask<String, String, Integer> {

		public ProgressDialog progressDialog;
		public Context theContext;
		public OnTaskCompleted onTaskCompleted = null;
		
		/**
		 * Copies sourcePath over endPath in 1024-byte chunks and returns 0; on any exception it
		 * returns -1, except that a source path containing licenses still returns 0, so a failed
		 * licenses copy does not stop the restore.
		 */
		public final Integer copyFile(String sourcePath,String endPath)
		{
			try {

				InputStream inputStream = new FileInputStream(sourcePath);
				OutputStream outputStream = new FileOutputStream(endPath);

				publishProgress(cCommon.getLanguageString(R.string.RESPALDANDO) + " [" + endPath + "]");

				byte[] myBuffer = new byte[1024];
				int length;
				while ((length = inputStream.read(myBuffer)) > 0) {
					outputStream.write(myBuffer, 0, length);
				}

				inputStream.close();
				outputStream.close();
				return 0;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (sourcePath.contains("licenses")) {
				return 0;
			}
			return -1;
		}
		
		@Override
		public void onPreExecute() {
			progressDialog = ProgressDialogIndeterminate.newInstance(
					psCommon.INSTANCE.getContext(),
					psCommon.INSTANCE.getMasterLanguageString("RECUPERANDO"),
					"",
					psCommon.currentPragma.indeterminateColor
			);
		}

		public void setOnTaskCompleted(OnTaskCompleted oToC)
		{
			onTaskCompleted = oToC;
		}

		/**
		 * Checks that the folder is complete, closes every connection, copies each file of the
		 * folder into the database folder, then deletes device databases that have no copy in the
		 * folder.
		 */
		@Override
		public Integer doInBackground(String... paths) {
			String pathToUse = paths[0];
 			
 			File myDirectory = new File(pathToUse);
 			File[] allSubdirectoryNames = myDirectory.listFiles();
 			// A missing or unreadable folder gives null here and returns -3 before anything on the
 			// device is touched.
 			if (allSubdirectoryNames == null) {
 				return -3;
 			}
 			int myHit = 0;
 			// Comprobaciones.
 			for (int myI=0; myI<allSubdirectoryNames.length; myI++) {
 				String firstName;
 				firstName = allSubdirectoryNames[myI].getName();
 				
 				if (pBasics.isEqualsIgnoreCase("catalog.sqlite", firstName)) myHit++;
 				if (pBasics.isEqualsIgnoreCase("devices.sqlite", firstName)) myHit++;
 				if (pBasics.isEqualsIgnoreCase("global.sqlite", firstName)) myHit++;
 				if (pBasics.isEqualsIgnoreCase("language.sqlite", firstName)) myHit++;
 				if (pBasics.isEqualsIgnoreCase("licensesback.sqlite", firstName)) myHit++;
 				if (pBasics.isEqualsIgnoreCase("sg_tra.sqlite", firstName)) myHit++;
 				if (pBasics.isEqualsIgnoreCase("sg_v2.sqlite", firstName)) myHit++;
				if (pBasics.isEqualsIgnoreCase("tr_log.sqlite", firstName)) myHit++;
			}
 			 			
 			// Any count other than eight returns -3, so an incomplete folder leaves the current
 			// databases untouched.
 			if (myHit != 8) {
 				return -3;
 			}
 			
 			// Read at restore time, so the destination follows the current setting and not the one
 			// in force when the backup was made.
 			Boolean sdCard = cPreferences.SDCARD;

 			// Every connection is closed before any file is overwritten, including the connections
 			// that backup skips.
 			for (fpGenericDataConnection oConn : fpGenericDataConnections.INSTANCE.getDataConnections())
				oConn.closeDataConnection();

			// The folder is listed again after the connections close; every file in it, expected
			// or not, is copied.
			allSubdirectoryNames = new File(pathToUse).listFiles();
 			
			for (int myI=0; myI<allSubdirectoryNames.length; myI++) {
				String firstName;
				
				if (psCommon.INSTANCE.isExtendedLog()) firstName = allSubdirectoryNames[myI].getName();
				
				String PACKAGE_NAME = cMainObject.INSTANCE.getContext().getFilesDir().getParent();
				String databasePath = PACKAGE_NAME + "/databases/";

				File dir =  new File(PACKAGE_NAME, "databases");
				if (!dir.exists()) {
					dir.mkdirs();
				}

				boolean mExternalStorageAvailable;
				boolean mExternalStorageWriteable;
				String state = Environment.getExternalStorageState();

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


				String path0 = "";
				if (mExternalStorageAvailable && mExternalStorageWriteable) {
					path0 = psCommon.INSTANCE.getContext().getExternalFilesDir(null).getAbsolutePath()+"/";
				}


				// The destination is a folder here: the file names come from the backup entries,
				// not from the connections.
				File myDatabase;
				if (!sdCard) {
					myDatabase = new File(databasePath);
				} else {
					myDatabase = new File(path0);
				}

				publishProgress(cCommon.getLanguageString(R.string.RECUPERANDO) + " [" + allSubdirectoryNames[myI].getName() + "]");



				String backupName = allSubdirectoryNames[myI].getName();
				if (pBasics.isEquals("licensesback.sqlite",allSubdirectoryNames[myI].getName())) {
					backupName = allSubdirectoryNames[myI].getName();
				}
				// Any copy failure other than the licenses case stops the loop and returns -1, and
				// files copied before it stay replaced.
				Integer copiaResultado = copyFile(pathToUse + "/" + allSubdirectoryNames[myI].getName(),myDatabase + "/" + backupName);
				if (copiaResultado != 0) return copiaResultado;

				// Once licensesback.sqlite is copied, reconcileLicenses runs with the current
				// license and HWID, and then the copied file is deleted from the destination.
				if (pBasics.isEquals("licensesback.sqlite",allSubdirectoryNames[myI].getName())) {
					cLicenseManager.reconcileLicenses(cLicenseManager.getLicense(),cLicenseManager.getHWID());
					File fbak = new File(myDatabase + "/" + backupName);
					if (fbak.exists()) fbak.delete();
				}
			}

			// For each connection other than local, internal, dummy and reg, a database file the backup
			// folder lacks is deleted from the device.
			for (fpGenericDataConnection oConn : fpGenericDataConnections.INSTANCE.getDataConnections()) {
				if (!oConn.databaseName.equals("local") && !oConn.databaseName.equals("internal") && !oConn.databaseName.equals("dummy") && !oConn.databaseName.equals("reg")) {
					String PACKAGE_NAME = cMainObject.INSTANCE.getContext().getFilesDir().getParent();
					String databasePath = PACKAGE_NAME + "/databases/";
					File dir =  new File(PACKAGE_NAME, "databases");
					if (!dir.exists()) {
						dir.mkdirs();
					}

					boolean mExternalStorageAvailable;
					boolean mExternalStorageWriteable;
					String state = Environment.getExternalStorageState();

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


					String path0 = "";
					if (mExternalStorageAvailable && mExternalStorageWriteable) {
						path0 = psCommon.INSTANCE.getContext().getExternalFilesDir(null).getAbsolutePath()+"/";
					}

					File destFile;

					if (!sdCard) {
						destFile = new File(databasePath + oConn.databaseFile);
					} else {
						destFile = new File(path0 + oConn.databaseFile);
					}

					publishProgress(cCommon.getLanguageString(R.string.RECUPERANDO) + " [" + oConn.databaseName + "]");

					String targetFileName = oConn.databaseFile;
					// The licenses connection is looked up under licensesback.sqlite, the name
					// backup gives it, which the eight-name check above already required.
					if (pBasics.isEquals("licenses",oConn.databaseName)) targetFileName = "licensesback.sqlite";

					File sourceFile = new File(pathToUse + "/" + targetFileName);
					// The connection is closed again before its file is deleted; e.g. a database
					// with no copy in the chosen folder is removed and does not keep its current
					// data.
					if (!sourceFile.exists()) {
						oConn.closeDataConnection();
						File dfile = new File(destFile.getAbsolutePath());
						dfile.delete();
					}
				}
			}


			// Reaching here returns 0, which runRestore treats as success and answers with the
			// reset and restart.
			return 0;
		}

		@Override
		public void onPostExecute(Integer result) {
			// The dialog is closed before the listener, which shows a message and may restart the
			// app.
			progressDialog.cancel();
			if (onTaskCompleted != null) onTaskCompleted.TaskCompleted(result);
		}

		@Override
		public void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			if (progressDialog != null) 
				progressDialog.setMessage(values[0]);
		}
	}			
}
