/*
 * Shows closed Z reports (rows of td_InformesZ with Estado_Z 'A') in a grid filtered by a date
 * range, and runs the actions on them. Those actions close pending Zs, print or preview one Z or a
 * summary of several, and export tickets and cash movements as JSON, CSV, e-mail, SFTP or cloud
 * uploads. Toolbar and popup buttons all reach ActionExecuteListener, which reads data source
 * "main" and the Ed_RangoFechas editor. Long work runs on plain threads or library callbacks and
 * returns to the UI through Handlers on the main looper. Closing starts in closeUnclosedZReports,
 * and onZReportsClosed then continues to askForAutoBackup and finishZClosing.
 */
package com.selvorix.pos.reports;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pDateRange;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pLogger;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pPragma;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.devices.fpDevicePrinter;
import com.selvorix.base.components.devices.fpDevicePrinterStatus;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.components.fpEditGrid;
import com.selvorix.base.components.viewlib.CustomViewEngine;
import com.selvorix.base.components.viewlib.TemplateManager;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditDateRange;
import com.selvorix.base.gateway.fpGatewayEditGrid;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.cloud.commons.process.GenerateDailySales;
import com.selvorix.components.messages.MessageBox;
import com.selvorix.components.messages.ProgressDialogCustomized;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.EditorButtonStyler;
import com.selvorix.pos.assist.GsonFactory;
import com.selvorix.pos.assist.HelpInfoSetter;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.cZReport;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.DateFieldAppender;
import com.selvorix.pos.commons.persistence.DateFieldStringBuilder;
import com.selvorix.pos.commons.persistence.sdDailyCashMovement;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.structs.ZData;
import com.selvorix.pos.commons.syncro.syCaja;
import com.selvorix.pos.components.cGeneratePDF;
import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.documents.DateQueryBuilder;
import com.selvorix.pos.fiscalization.Fiscal;
import com.selvorix.pos.helpers.Last30DaysHelper;
import com.selvorix.pos.helpers.cSFTPHelper;
import com.selvorix.pos.pBackupRestoreCLOUD;
import com.selvorix.pos.pReportsLauncher;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.db.CursorEndChecker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Grid page of the reports launcher. The activity passed in must be both a cGenericActivity and a
 * pReportsLauncher, because the constructor casts activityForm to each.
 */
public class aReportZClosed extends fpGenericData {
	/**
	 * Static, so one monitor is shared by every instance and by the worker threads started here.
	 * Each show of busyDialog first checks for null under it, and each destroy sets it back to
	 * null under it, so at most one busy dialog is tracked at a time.
	 */
	public static final Object lock = new Object ();
	public LinearLayout pageContainer;
	public int mode = 0;
	public boolean printed = false;
	public boolean closed = false;
	public boolean exportInProgress = false;
	public boolean emailInProgress = false;
	public int retryCount = 0;
	
	/**
	 * Static accessor for the activity the report was built with, for callers that only hold the
	 * report instance.
	 */
	public static AppCompatActivity getActivityForm(aReportZClosed report) {
		return report.activityForm;
	}

	/**
	 * Builds the page inside componentView, wires help, menus and title, and decides which print
	 * targets the launcher offers. super(null) runs first, so the context and the key field are
	 * filled in afterwards.
	 */
	public aReportZClosed(Object componentView,Context context,cGenericActivity view)
	{
		super(null);
		this.context=context;
		// Registers Codigo as the key field name for the generic data layer.
		this.keyFields.add("Codigo");
		
		instantiatePage((LinearLayout)componentView, R.string.Informe_Z);

		this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		HelpInfoSetter.setHelpInfo(view,R.string.Ayuda___Informe_Z,R.string.HELPINFORMEZ,"Ayuda___Informe_Z");
		view.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportZClosed));
		this.pageLayout = pEnum.PageLayout.Single;
		
		this.activityMenu = view.getActivityMenu();
		this.drawerMenu = view.getDrawerMenu();

		this.activityForm = view;
		
		((cGenericActivity) this.activityForm).SetTitle(this.getCardCaption());
		
		((pReportsLauncher) this.activityForm).print_showacrobat=true;
		((pReportsLauncher) this.activityForm).print_showprinter=true;
		
		// A fiscal printer hides the direct print option unless its fiscal box is driver based.
		// With no printer, or with a non-fiscal one, print_showprinter stays true.
		fpDevicePrinter fpPrinter = dDevices.loadDevicePrinterOrTicketPrinter();
		if (fpPrinter!=null)
		{
			if (fpPrinter.IsFiscal())
			{
				Fiscal fis = new Fiscal(psCommon.INSTANCE.getContext(), cPrintParser.getIsoRegion(),fpPrinter.GetFiscal_PRT(), fpPrinter.GetFiscal_PRV());
				if (!fis.getFiscalBox().getIsDriverBased())
					((pReportsLauncher) this.activityForm).print_showprinter=false;
			}
		}		

		((pReportsLauncher) this.activityForm).print_showpreview=true;
		
		// Installs ActionExecuteListener as the alternative handler, so every toolbar and popup
		// action of this page arrives there.
		setOnDataActionAlternative(ActionExecuteListener);
	}
	/**
	 * Shared busy indicator for the JSON, CSV and cloud actions. It is only read and written
	 * inside synchronized (lock).
	 */
	public inoutBusy busyDialog = null;
	/**
	 * Dispatches actions by code. Only Custom actions do any work, and each code is tested with
	 * its own if, so an action runs the block whose code matches it. Every path returns true,
	 * including the early returns after a warning message.
	 */
	public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
		
		@Override
		public boolean executeAction(fpAction action) {
			
			switch (action.getToolBarAction())
			{
			case Custom:

				
				// Rebuilds the grid query from the range editor. All dates drops the date
				// condition. Otherwise a Z is kept when its start (DeFecha_Z) or its end
				// (AFecha_Z) lies inside the range, so a Z that began before the range and ended
				// inside it still appears.
				if (pBasics.isEquals(action.getCode(),"Bt_ButtonTicketsFiltro"))
				{
					pDateRange dr;
					dr=(pDateRange)getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
					if (dr.AllDates)
					{
						fpGenericDataSource currentFGDS=getDataSourceById("main");
						currentFGDS.setQuery("SELECT * FROM td_InformesZ where Estado_Z = 'A' order by DeFecha_Z desc");
						currentFGDS.refreshCursor();
					}
					else
					{
						fpGenericDataSource currentFGDS=getDataSourceById("main");
						StringBuilder query = new StringBuilder();
						query.append("SELECT * FROM td_InformesZ where ((DeFecha_Z >= '");
						DateFieldAppender.appendDateField(dr.FromDate, query, "' and DeFecha_Z <= '");
						DateFieldAppender.appendDateField(dr.ToDate, query, "') or (AFecha_Z >= '");
						DateFieldAppender.appendDateField(dr.FromDate, query, "' and AFecha_Z <= '");
						// The last date and the closing clause go through DateQueryBuilder, which
						// also receives the data source itself along with the builder.
						DateQueryBuilder.appendDateClause(dr.ToDate, query, "')) and Estado_Z = 'A' order by DeFecha_Z desc",currentFGDS);
					}
				}
				// Opens the windowed popup action bar. Each entry built by CreateAction comes back
				// into this method with its own code through popupActionListener. Landscape cash
				// registers get four columns and extra width, other devices get two.
				if (pBasics.isEquals(action.getCode(),"Bt_ButtonActions"))
				{	
					actionBar = new fpActionBar(context);
					
					actionBar.setParentView(viewRoot);
					
					actionBar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Windowed);
					if (pBasics.isLandscapeCashRegister()) {
						actionBar.setNumColumns(4);
						actionBar.setLandscapeEcrExtraWidth(true);
					} else actionBar.setNumColumns(2);

					actionBar.setIconPosition(fpActionBar.gsActionBarIconPosition.Top);
					
					// USE_INFORMEZAUTO equal to A hides the manual close entry. Any other value,
					// including an unset one, shows it.
					String producto = fpConfigData.getConfig("CLNT", "USE_INFORMEZAUTO");
					boolean bCerrarZ = true;
					if (pBasics.isEquals("A", producto))
						bCerrarZ = false;
					
					if (bCerrarZ)
						actionBar.AddAction(CreateAction("Bt_ButtonCierreZ",cCommon.getLanguageString("Cerrar Informe Z"), cCommon.getDrawable(R.drawable.icon_z_close),null));
					
					actionBar.AddAction(CreateAction("Bt_ButtonEmailZ",cCommon.getLanguageString("Email_Informes_Z"), cCommon.getDrawable(R.drawable.icon_z_email),null));
					// The two JSON entries appear only when receipt JSON export is enabled, and
					// the SFTP entry also needs SFTP export to be enabled.
					if (cCommon.IsEnabledExportingReceiptsJson()==true)
					{
						actionBar.AddAction(CreateAction("Bt_ButtonJsonZ",cCommon.getLanguageString("Json_tickets_Z"), cCommon.getDrawable(R.drawable.icon_z_json),null));
						actionBar.AddAction(CreateAction("Bt_ButtonJsonZFile",cCommon.getLanguageString("Json_tickets_Z_FILE"), cCommon.getDrawable(R.drawable.icon_z_json),null));
						
						if (cCommon.IsEnabledExportingReceiptsJsonSFTP()==true)
							actionBar.AddAction(CreateAction("Bt_ButtonJsonZSFTP",cCommon.getLanguageString("Json_tickets_Z_SFTP"), cCommon.getDrawable(R.drawable.icon_z_ftp),null));
					}

					// Cloud upload needs an active enrollment and a configured cloud at the same
					// time.
					if ((cMainObject.INSTANCE.getEnrollment_Active() == true) && (cCloudCommon.isConfigured())) {
						actionBar.AddAction(CreateAction("Bt_SendCloud",cCommon.getLanguageString("ZREPORT_SEND_CLOUD"), cCommon.getDrawable(R.drawable.icon_z_cloud),null));
					}

					// CSV export depends on the EXPORTZCSV license property.
					if (fpConfigData.isLicensePropertyEnabled("EXPORTZCSV"))
					{
						actionBar.AddAction(CreateAction("Bt_ButtonCsvZFile",cCommon.getLanguageString("Json_tickets_Z_CSVFILE"), cCommon.getDrawable(R.drawable.icon_z_csv),null));
					}
					// The visual component is created after all AddAction calls and before Show,
					// so every entry added above is part of it.
					actionBar.CreateVisualComponent();
					actionBar.Show();
				}
				// With USE_INFORMEZAUTO set to A, pending Zs are closed without today and without
				// this first question. Otherwise the user first confirms a closing that includes
				// today.
				if (pBasics.isEquals(action.getCode(),"Bt_ButtonCierreZ"))
				{
					String producto = fpConfigData.getConfig("CLNT", "USE_INFORMEZAUTO");
					if (pBasics.isEquals("A", producto))
					{
						closeUnclosedZReports(false);
					}
					else
					{
						// The question text gets cZReport.GetClosingDate() inserted through
						// String.format. Only an OK answer starts the closing.
						pQuestion question = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), String.format(cCommon.getLanguageString("CIERRE_Z_WITH_TODAY"),cZReport.GetClosingDate()),context);
						question.setOnDialogResult(new pQuestion.OnDialogResult() {
							@Override public void onResult(Object state, pQuestion.DialogResult result)
							{
								if (result == pQuestion.DialogResult.OK)
								{
									closeUnclosedZReports(true);
								}
							} // onResult
						});
						question.RunNoModal();
					} // if producto
				} // cierre Z
				// Exports the selected Z's tickets and cash movements as four JSON files and mails
				// them. It needs at least one row and a cursor position of 0 or more; if either
				// check fails, a message is shown and the action ends.
				if (pBasics.isEquals(action.getCode(),"Bt_ButtonJsonZ"))
				{
					if (getDataSourceById("main").getCursor().getCursor().getCount()<=0)
					{
						pMessage.ShowMessage(activityForm, cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("Sin_Z_Mostrados"));
						return true;
					}
					// A position below 0 means the cursor is before the first row, so no row is
					// selected.
					if (getDataSourceById("main").getCursor().getCursor().getPosition()<0)
					{
						pMessage.ShowMessage(activityForm, cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("Seleccione_Informe_Z_emailticket"));
						return true;
					}
					pQuestion question = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("Enviar_Zs_Emailticket"),context);
					question.setOnDialogResult(new pQuestion.OnDialogResult() {
						@Override public void onResult(Object state, pQuestion.DialogResult result)
						{
							if (result == pQuestion.DialogResult.OK)
							{
								// The busy dialog is shown only if none is open, so an export
								// started in the meantime reuses the same dialog.
								synchronized (lock)
								{
									if (busyDialog == null)
										busyDialog = inoutBusy.show(context, true);
								}

								// File generation queries the database and writes files, so it
								// runs on a new thread. Codigo_Z is read on that thread from the
								// grid cursor's current row.
								final Thread t = new Thread()
								{
									public void run() {
										final Double Z = getDataSourceById("main").getCursor().getDouble("Codigo_Z");
										GenerateJSONFileForTickets(Z, new iGenerated() {
											@Override
												public void completed(final boolean status,
													final String tickets,
													final String tickets_t,
													final String caja,
													final String caj_t) {

												synchronized (lock)
												{
													inoutBusy.destroy(busyDialog);
													busyDialog = null;
												}

												// The busy dialog is removed before the mail client
												// opens. SendTicketEmail receives the four file
												// paths and the Z code, and its completion callback
												// does nothing.
												SendTicketEmail(tickets, tickets_t, caja, caj_t, Z, new iGenerated() {
													@Override
													public void completed(final boolean status,
														final String tickets,
														final String tickets_t,
														final String caja,
														final String caj_t) {
													}});
											}});
									}
								};
								t.start();
							}
						}});
					question.RunNoModal();
				}
				// Runs the same generation as the e-mail action, but uploads the four files
				// through cSFTPHelper; a successful upload shows SFTP_SUCCESS.
				if (pBasics.isEquals(action.getCode(),"Bt_ButtonJsonZSFTP"))
				{
					if (getDataSourceById("main").getCursor().getCursor().getCount()<=0)
					{
						pMessage.ShowMessage(activityForm, cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("Sin_Z_Mostrados"));
						return true;
					}
					if (getDataSourceById("main").getCursor().getCursor().getPosition()<0)
					{
						pMessage.ShowMessage(activityForm, cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("Seleccione_Informe_Z_sftpticket"));
						return true;
					}
					pQuestion question = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("Enviar_Zs_sftpticket"),context);
					question.setOnDialogResult(new pQuestion.OnDialogResult() {
						@Override public void onResult(Object state, pQuestion.DialogResult result)
						{
							if (result == pQuestion.DialogResult.OK)
							{
								synchronized (lock)
								{
									if (busyDialog == null)
										busyDialog = inoutBusy.show(context, true);
								}

								final Thread t = new Thread()
								{
									public void run() {
										final Double Z = getDataSourceById("main").getCursor().getDouble("Codigo_Z");
										GenerateJSONFileForTickets(Z, new iGenerated() {
											@Override
												public void completed(final boolean status,
													final String tickets,
													final String tickets_t,
													final String caja,
													final String caj_t) {

												synchronized (lock)
												{
													inoutBusy.destroy(busyDialog);
													busyDialog = null;
												}

												// The list order (tickets, training tickets, cash,
												// training cash) follows the order of the callback
												// parameters.
												ArrayList<File> fileList = new ArrayList<File>();
												fileList.add(new File(tickets));
												fileList.add(new File(tickets_t));
												fileList.add(new File(caja));
												fileList.add(new File(caj_t));

												SendTicketSFTP(fileList, Z, new iGenerated() {
													@Override
													public void completed(final boolean status,
														final String tickets,
														final String tickets_t,
														final String caja,
														final String caj_t) {
														if (status==true)
														{
															pMessage.ShowMessage(activityForm,cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("SFTP_SUCCESS"));
														}
													}});
											}});
									}
								};
								t.start();
							}
						}});
					question.RunNoModal();
				}
				// Generates the four JSON files, then asks for a target folder and copies the
				// files there.
				if (pBasics.isEquals(action.getCode(),"Bt_ButtonJsonZFile"))
				{
					if (getDataSourceById("main").getCursor().getCursor().getCount()<=0)
					{
						pMessage.ShowMessage(activityForm, cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("Sin_Z_Mostrados"));
						return true;
					}
					if (getDataSourceById("main").getCursor().getCursor().getPosition()<0)
					{
						pMessage.ShowMessage(activityForm, cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("Seleccione_Informe_Z_fileticket"));
						return true;
					}
					pQuestion question = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("Enviar_Zs_fileticket"),context);
					question.setOnDialogResult(new pQuestion.OnDialogResult() {
						@Override public void onResult(Object state, pQuestion.DialogResult result)
						{
							if (result == pQuestion.DialogResult.OK)
							{
								synchronized (lock)
								{
									if (busyDialog == null)
										busyDialog = inoutBusy.show(context, true);
								}

								final Thread t = new Thread()
								{
									public void run() {
										GenerateJSONFileForTickets(getDataSourceById("main").getCursor().getDouble("Codigo_Z"), new iGenerated() {
											@Override
												public void completed(final boolean status,
													final String tickets,
													final String tickets_t,
													final String caja,
													final String caj_t) {

												synchronized (lock)
												{
													inoutBusy.destroy(busyDialog);
													busyDialog = null;
												}

												// The last used folder is kept under
												// CAJA/LAST_EXPORT_DIR_JSON. When it is set, the
												// child name dummy is appended before it is passed
												// as the selector's start path; when it is unset,
												// the start path is empty.
												String lastDir = fpConfigData.getConfig("CAJA","LAST_EXPORT_DIR_JSON");
												if (lastDir==null) lastDir="";
												else lastDir = lastDir + "/dummy";

												((cGenericActivity)psCommon.INSTANCE.getContext()).LaunchFileSelectorDirectory("selector", pEnum.fposFileSelectorKind.SelectDirectory, lastDir, new cGenericActivity.FileSelectorListener() {
													@Override
													public void FileSelected(int status, String folder, String result1, String result2) {
														if (status==Activity.RESULT_OK)
														{
															// Only a confirmed selection (RESULT_OK) stores the
															// folder and copies the files. Cancelling leaves the
															// four files in external storage and shows no
															// message.
															fpConfigData.setConfig("CAJA","LAST_EXPORT_DIR_JSON",folder);
															// The files keep their names, so
															// zreport_125_tickets.json becomes
															// folder/zreport_125_tickets.json. FILE_SUCCESS
															// appears only if every copy finished without an
															// exception.
															CopyFilenames(tickets, tickets_t, caja, caj_t, folder, new iGenerated() {
																@Override
																public void completed(final boolean status,
																	final String tickets,
																	final String tickets_t,
																	final String caja,
																	final String caj_t) {
																	if (status==true)
																	{
																		pMessage.ShowMessage(activityForm,cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("FILE_SUCCESS"));
																	}
																	else
																	{
																		pMessage.ShowMessage(activityForm,cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("FILE_EXPORT_ERROR"));
																	}

																}});
														}
													}});
											}});
									}
								};
								t.start();
							}
						}});
					question.RunNoModal();
				}
				// Mails every Z in the current range, not only the selected row. For that reason
				// only an empty grid is rejected, and there is no selection check.
				if (pBasics.isEquals(action.getCode(),"Bt_ButtonEmailZ"))
				{
					if (getDataSourceById("main").getCursor().getCursor().getCount()<=0)
					{
						pMessage.ShowMessage(activityForm, cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("Sin_Z_Mostrados"));
						return true;
					}
					pQuestion question = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("Enviar_Zs_Email"),context);
					question.setOnDialogResult(new pQuestion.OnDialogResult() {
						@Override public void onResult(Object state, pQuestion.DialogResult result)
						{
							if (result == pQuestion.DialogResult.OK)
							{
								final ArrayList<Integer> list = new ArrayList<Integer>();

								pDateRange dr;
								dr=(pDateRange)getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

								// Reads the codes through a data source created just for this
								// call, rebuilding the query from the editor. That data source is
								// closed and destroyed after the loop.
								fpGenericDataSource auxDSGD = DataSourceFactory.createDataSource(null, "main");
								if (dr.AllDates)
								{
									auxDSGD.setQuery("SELECT * FROM td_InformesZ where Estado_Z = 'A' order by DeFecha_Z desc");
									auxDSGD.activateDataConnection();
								}
								else
								{
									StringBuilder query = new StringBuilder();
									query.append("SELECT * FROM td_InformesZ where ((DeFecha_Z >= '");
									DateFieldAppender.appendDateField(dr.FromDate, query, "' and DeFecha_Z <= '");
									DateFieldAppender.appendDateField(dr.ToDate, query, "') or (AFecha_Z >= '");
									DateFieldAppender.appendDateField(dr.FromDate, query, "' and AFecha_Z <= '");
									// The last date goes through pBasics.getFieldFromDate,
									// followed by the same status filter and order as the grid
									// query.
									query.append(pBasics.getFieldFromDate(dr.ToDate)).append("')) and Estado_Z = 'A' order by DeFecha_Z desc");
									auxDSGD.setQuery(query.toString());
									auxDSGD.activateDataConnection();
								} // if dr.AllDates
								// Collects Codigo_Z from every row, newest DeFecha_Z first. An
								// empty result leaves list empty, and it is still passed on.
								auxDSGD.getCursor().moveToFirst();
								while (!CursorEndChecker.isCursorAtEnd(auxDSGD)) {
									list.add(auxDSGD.getCursor().getInt("Codigo_Z"));
									auxDSGD.getCursor().moveToNext();
								}
								auxDSGD.closeDataConnection();
								auxDSGD.destroy();


								// Both outcomes post their message and a grid refresh to the main
								// looper, so they run on the UI thread whichever thread calls
								// completed. The refresh reloads the grid, which holds the Email_Z
								// status column.
								aReportZClosed_Addendum.CreateAndSendEmail(list, new aReportZClosed_Addendum.SendEmailCallback() {
									@Override                                                         
									public void completed(boolean status) {      
										if (status == true) {                             
											new Handler(Looper.getMainLooper()).post(new Runnable() {
												@Override
												public void run() {	
													pMessage.ShowMessage(activityForm,cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("Enviar_Zs_Email_OK"));
													getDataSourceById("main").refreshCursor();
												} // run
											});
										} else {
											new Handler(Looper.getMainLooper()).post(new Runnable() {
												@Override
												public void run() {
													pMessage.ShowMessage(activityForm,cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("Enviar_Zs_Email_KO"));
													getDataSourceById("main").refreshCursor();
												} // run
											});
										} // status
									}});
							}
						}});
					question.RunNoModal();
				}
				// Writes CSV files for every Z in the current range into a folder the user picks.
				if (pBasics.isEquals(action.getCode(),"Bt_ButtonCsvZFile"))
				{
					if (getDataSourceById("main").getCursor().getCursor().getCount()<=0)
					{
						pMessage.ShowMessage(activityForm, cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("Sin_Z_Mostrados"));
						return true;
					}
					pQuestion question = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("Exportar_Zs_CSV"),context);
					question.setOnDialogResult(new pQuestion.OnDialogResult() {
						@Override public void onResult(Object state, pQuestion.DialogResult result)
						{
							if (result == pQuestion.DialogResult.OK)
							{

								try
								{
									// Looper.prepare throws when the thread already has a looper,
									// as the main thread does, so that exception is ignored.
									// Either way, the folder selector opens through a post to the
									// main looper.
									Looper.prepare();
								}
								catch (Exception ignore)
								{

								}

								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										// The remembered CSV folder is kept under
										// CAJA/LAST_EXPORT_DIR_CSV and gets the same dummy suffix
										// as the JSON export.
										String lastDir = fpConfigData.getConfig("CAJA","LAST_EXPORT_DIR_CSV");
										if (lastDir==null) lastDir="";
										else lastDir = lastDir + "/dummy";
										((cGenericActivity)psCommon.INSTANCE.getContext()).LaunchFileSelectorDirectory("selector", pEnum.fposFileSelectorKind.SelectDirectory, lastDir, new cGenericActivity.FileSelectorListener() {
											@Override
											public void FileSelected(int status, String folder, String result1, String result2) {
												if (status==Activity.RESULT_OK)
												{
													// folder is copied into a final local so the
													// anonymous thread below can capture it.
													final String finalFolder = folder;

													synchronized (lock)
													{
														if (busyDialog == null)
															busyDialog = inoutBusy.show(context, true);
													}

                                                    // Saving the folder, reading the codes and writing
                                                    // the CSVs all run on a worker thread. The folder is
                                                    // stored before the export, so it is remembered even
                                                    // when the export reports failure.
                                                    final Thread t = new Thread()
                                                    {
                                                        public void run() {
															fpConfigData.setConfig("CAJA","LAST_EXPORT_DIR_CSV",finalFolder);

                                                            final ArrayList<Integer> list = new ArrayList<Integer>();

                                                            pDateRange dr;
                                                            dr=(pDateRange)getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

                                                            fpGenericDataSource auxDSGD = DataSourceFactory.createDataSource(null, "main");
                                                            if (dr.AllDates)
                                                            {
                                                                auxDSGD.setQuery("SELECT * FROM td_InformesZ where Estado_Z = 'A' order by DeFecha_Z desc");
                                                                auxDSGD.activateDataConnection();
                                                            }
                                                            else
                                                            {
                                                                StringBuilder query = new StringBuilder();
                                                                query.append("SELECT * FROM td_InformesZ where ((DeFecha_Z >= '");
                                                                DateFieldAppender.appendDateField(dr.FromDate, query, "' and DeFecha_Z <= '");
                                                                DateFieldAppender.appendDateField(dr.ToDate, query, "') or (AFecha_Z >= '");
                                                                DateFieldAppender.appendDateField(dr.FromDate, query, "' and AFecha_Z <= '");
                                                                query.append(pBasics.getFieldFromDate(dr.ToDate)).append("')) and Estado_Z = 'A' order by DeFecha_Z desc");
                                                                auxDSGD.setQuery(query.toString());
                                                                auxDSGD.activateDataConnection();
                                                            } // if dr.AllDates

															auxDSGD.getCursor().moveToFirst();
                                                            while (!CursorEndChecker.isCursorAtEnd(auxDSGD)) {
                                                                list.add(auxDSGD.getCursor().getInt("Codigo_Z"));
                                                                auxDSGD.getCursor().moveToNext();
                                                            }
                                                            auxDSGD.closeDataConnection();
                                                            auxDSGD.destroy();

                                                            // The busy dialog is destroyed before either result
                                                            // is posted, and both outcomes refresh the grid on
                                                            // the main looper.
                                                            aReportZClosed_Addendum.CreateCSVFiles(finalFolder, list, new aReportZClosed_Addendum.CreateCSVCallback() {
																@Override
																public void completed(boolean status) {

                                                                    synchronized (lock)
                                                                    {
																		inoutBusy.destroy(busyDialog);
																		busyDialog = null;
 															        }

                                                                    if (status == true) {
                                                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                pMessage.ShowMessage(activityForm, cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("Exportar_Zs_CSV_OK"));
                                                                                getDataSourceById("main").refreshCursor();
                                                                            } // run
                                                                        });
                                                                    } else {
                                                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                pMessage.ShowMessage(activityForm, cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("Exportar_Zs_CSV_KO"));
                                                                                getDataSourceById("main").refreshCursor();
                                                                            } // run
                                                                        });
                                                                    } // status

																}});

                                                        } // run
                                                    };
                                                    t.start();
												} // result
											}}); // selectorlistener
									} // run
								});

	
							}
						}});
					question.RunNoModal();
				}
				// Queues every Z in the current range for the cloud. Code collection runs in a
				// post to the main looper, and the busy dialog is shown first.
				if (pBasics.isEquals(action.getCode(),"Bt_SendCloud"))
				{
					if (getDataSourceById("main").getCursor().getCursor().getCount()<=0)
					{
						pMessage.ShowMessage(activityForm, cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("Sin_Z_Mostrados"));
						return true;
					}
					pQuestion question = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("Enviar_Zs_Cloud"),context);
					question.setOnDialogResult(new pQuestion.OnDialogResult() {
						@Override public void onResult(Object state, pQuestion.DialogResult result)
						{
							if (result == pQuestion.DialogResult.OK)
							{
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										synchronized (lock)
										{
											if (busyDialog == null)
												busyDialog = inoutBusy.show(context, true);
										}
										final ArrayList<Integer> list = new ArrayList<Integer>();

										pDateRange dr;
										dr=(pDateRange)getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

										fpGenericDataSource auxDSGD = DataSourceFactory.createDataSource(null, "main");
										if (dr.AllDates)
										{
											auxDSGD.setQuery("SELECT * FROM td_InformesZ where Estado_Z = 'A' order by DeFecha_Z desc");
											auxDSGD.activateDataConnection();
										}
										else
										{
											StringBuilder query = new StringBuilder();
											query.append("SELECT * FROM td_InformesZ where ((DeFecha_Z >= '");
											DateFieldAppender.appendDateField(dr.FromDate, query, "' and DeFecha_Z <= '");
											DateFieldAppender.appendDateField(dr.ToDate, query, "') or (AFecha_Z >= '");
											DateFieldAppender.appendDateField(dr.FromDate, query, "' and AFecha_Z <= '");
											query.append(pBasics.getFieldFromDate(dr.ToDate)).append("')) and Estado_Z = 'A' order by DeFecha_Z desc");
											auxDSGD.setQuery(query.toString());
											auxDSGD.activateDataConnection();
										} // if dr.AllDates

										auxDSGD.getCursor().moveToFirst();
										while (!CursorEndChecker.isCursorAtEnd(auxDSGD)) {
											list.add(auxDSGD.getCursor().getInt("Codigo_Z"));
											auxDSGD.getCursor().moveToNext();
										}
										auxDSGD.closeDataConnection();
										auxDSGD.destroy();


										// The codes go out as an Integer array. The callback
										// removes the busy dialog, then posts the OK or KO message
										// and a grid refresh, which reloads the SentToCloud
										// column.
										cZReport.sendRangeZReportsToCloud(list.toArray(new Integer[0]), true, new cZReport.OnReportsQueued() {
											@Override
											public void onCompleted(boolean success) {

												synchronized (lock)
												{
													inoutBusy.destroy(busyDialog);
													busyDialog = null;
												}


												if (success==true)
												{
													new Handler(Looper.getMainLooper()).post(new Runnable() {
														@Override
														public void run() {
															pMessage.ShowMessage(activityForm,cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("Enviar_Zs_Cloud_OK"));
															getDataSourceById("main").refreshCursor();
														} // run
													});

												}
												else
												{
													new Handler(Looper.getMainLooper()).post(new Runnable() {
														@Override
														public void run() {
															pMessage.ShowMessage(activityForm,cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("Enviar_Zs_Cloud_KO"));
															getDataSourceById("main").refreshCursor();
														}
													});
												}
											} // oncompleted
										}); // end callback
									} // run
								});
							}
						}});
					question.RunNoModal();
				}				
				break;
			case AddImage:
				break;
			case CreateNew:
				break;
			case Delete:
				break;
			case DeleteAllThis:
				break;
			case Duplicate:
				break;
			case Edit:
				break;
			case EditLookupGrid:
				break;
			case EditRichText:
				break;
			case ExportCSV:
				break;
			case GooglePrint:
				break;
			case OpenPdf:
				break;
			case OpenWebLink:
				break;
			case PrintTicket:
				break;
			default:
				break;
			}
			
			// Reached by every path that does not return earlier, so the listener reports each
			// action as handled.
			return true;
		}
	};
	public fpActionBar actionBar;
	
	/**
	 * Popup bar listener. doAction runs the action named by alternativeCode on the main action
	 * collection, which lands in ActionExecuteListener, and then hides the popup.
	 */
	public fpAction.IActionListener popupActionListener = new fpAction.IActionListener() {
		
		@Override
		public void doAction(fpAction action, String code, String alternativeCode) {
			
			getDataActionById("main").actionExecute(alternativeCode);
			
			// actionBar is null until the action bar popup has been opened once, so the check
			// avoids hiding a bar that was never built.
			if (actionBar!=null) actionBar.Hide();

		}
		
		@Override
		public void enabledChanged(fpAction action) {
			
		}
	};   
	
	@Override
	public void createToolBar() {
		
	}

	@Override
	public void createActions() {
		// Registers every code that ActionExecuteListener handles. The filter and popup opener use
		// group 0, and the popup entries use group 1. The button wiring in createFields looks
		// actions up by these names.
		addAction("main", 0,"Bt_ButtonTicketsFiltro",		  "Bt_ButtonTicketsFiltro",	pEnum.ToolBarAction.Custom,"main");
		addAction("main", 0,"Bt_ButtonActions",		  "Bt_ButtonActions",	pEnum.ToolBarAction.Custom,"main");
		addAction("main", 1,"Bt_ButtonCierreZ",		  "Bt_ButtonCierreZ",	pEnum.ToolBarAction.Custom,"main");
		addAction("main", 1,"Bt_ButtonEmailZ",		  "Bt_ButtonEmailZ",	pEnum.ToolBarAction.Custom,"main");
		addAction("main", 1,"Bt_ButtonJsonZ",		  "Bt_ButtonJsonZ",	pEnum.ToolBarAction.Custom,"main");
		addAction("main", 1,"Bt_ButtonJsonZFile",		  "Bt_ButtonJsonZFile",	pEnum.ToolBarAction.Custom,"main");
		addAction("main", 1,"Bt_ButtonJsonZSFTP",		  "Bt_ButtonJsonZSFTP",	pEnum.ToolBarAction.Custom,"main");
		addAction("main", 1,"Bt_SendCloud",		  "Bt_SendCloud",	pEnum.ToolBarAction.Custom,"main");
		addAction("main", 1,"Bt_ButtonCsvZFile",		  "Bt_ButtonCsvZFile",	pEnum.ToolBarAction.Custom,"main");
	}

	@Override
	public void createFooterBar() {
		
	}

	@Override
	public void createFilterBar() {
		
	}

	@Override
	public void close() {
		// super.close runs first, then the page views are detached and the reference is dropped. A
		// second call finds pageContainer null and skips the cleanup.
		super.close();
		if (pageContainer != null) {
			pageContainer.removeAllViews();
			pageContainer.removeAllViewsInLayout();
			pageContainer = null;
		}
	}
	
	@Override
	public void createDataConnection() {
		// The initial grid query covers the last 30 days, the same range manuallyCreateComponents
		// puts in the editor. A Z is listed when its start or end date falls inside the range and
		// its Estado_Z is 'A', newest start first.
		pDateRange dr = Last30DaysHelper.getLast30DaysRange();
		StringBuilder query = new StringBuilder();
		query.append("SELECT * FROM td_InformesZ where ((DeFecha_Z >= '");
		DateFieldAppender.appendDateField(dr.FromDate, query, "' and DeFecha_Z <= '");
		DateFieldAppender.appendDateField(dr.ToDate, query, "') or (AFecha_Z >= '");
		DateFieldAppender.appendDateField(dr.FromDate, query, "' and AFecha_Z <= '");
		// DateFieldStringBuilder appends the last date and the closing clause and returns the full
		// text handed to addQuery.
		addQuery("main", DateFieldStringBuilder.buildDateString(dr.ToDate, query, "')) and Estado_Z = 'A' order by DeFecha_Z desc"),"main");
	}

	
	@Override
	public void createFields() {
		// Codigo_Z is numeric with no decimals. This class reads it back with getDouble for
		// printing and exports, and with getInt for the code lists.
		addField("main", "Codigo_Z", "DM_NUMERIC_0DEC",true,false,true);
		addField("main", "DeFecha_Z", "DM_DATETIME",false,false);
		addField("main", "AFecha_Z", "DM_DATETIME",false,false);
		addField("main", "Email_Z", "DM_ZEMAIL_ENVIADO",false,false);
		addField("main", "SentToCloud", "DM_ZCLOUD_ENVIADO",false,false);
		
		// Larger screens get a 220-wide range editor and smaller ones 210; every other coordinate
		// is the same.
		if (pBasics.isPlus5Inch())
		{
			addEditor("main",pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas",null, 20, 71, 220, 50, "", null,"DM_NOMBRE_20", 0);
		}
		else
		{
			addEditor("main",pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas",null, 20, 71, 210, 50, "", null,"DM_NOMBRE_20", 0);
		}

		// The filter and popup buttons share one position and hide their captions. The filter
		// button is added with width 0 and takes its look from EditorButtonStyler below.
		addEditor("main",pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro",null, 330, 71, 0, 50, "", this.getDataSourceById("main"), false, "", 0).setHideCaption(true);
		addEditor("main",pEnum.EditorKindEnum.Button, "Bt_ButtonActions",null, 330, 71, 50, 50, "···", this.getDataSourceById("main"), false, "", 0).setHideCaption(true);

		EditorButtonStyler.styleEditorButton(getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro"), true, true, R.drawable.aa_filter);
		
		// The grid gets -1 for both width and height. The Edit editors below become its columns
		// because each names the grid as its parent.
		addEditor("main",pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 135, -1, -1, "", this.getDataSourceById("main"),true,"",0).setHideCaption(true);
		
		addEditor("main",pEnum.EditorKindEnum.Edit, "Ed_Codigo_Z", this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 50, cCommon.getLanguageString("Codigo_Informe_Z"), this.getDataSourceById("main").fieldCollectionFindByName("Codigo_Z"),"DM_CODIGO_20", 0);
		addEditor("main",pEnum.EditorKindEnum.Edit, "Ed_DeFecha_Z", this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 120, cCommon.getLanguageString("De_Fecha_Z"), this.getDataSourceById("main").fieldCollectionFindByName("DeFecha_Z"),"DM_DATETIME", 0);
		addEditor("main",pEnum.EditorKindEnum.Edit, "Ed_AFecha_Z", this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 120, cCommon.getLanguageString("A_Fecha_Z"), this.getDataSourceById("main").fieldCollectionFindByName("AFecha_Z"),"DM_DATETIME", 0);
		addEditor("main",pEnum.EditorKindEnum.Edit, "Ed_Email_Z", this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 120, cCommon.getLanguageString("Estado Email"), this.getDataSourceById("main").fieldCollectionFindByName("Email_Z"),"DM_ZEMAIL_ENVIADO", 0);
		addEditor("main",pEnum.EditorKindEnum.Edit, "Ed_Cloud_Z", this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 120, cCommon.getLanguageString("SentToCloud"), this.getDataSourceById("main").fieldCollectionFindByName("SentToCloud"),"DM_ZCLOUD_ENVIADO", 0);

		// The code column footer shows a row count after the literal prefix.
		this.getDataViewById("main").EditorCollectionFindByName("Ed_Codigo_Z").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Count);
		this.getDataViewById("main").EditorCollectionFindByName("Ed_Codigo_Z").setColumnOperationLiteral(cCommon.getLanguageString("Líneas: "));

		// Wiring the buttons needs the actions from createActions to exist already, since they are
		// looked up by name.
		this.getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(this.getDataActionById("main").actionCollectionFindByName("Bt_ButtonTicketsFiltro"));
		this.getDataViewById("main").EditorCollectionFindByName("Bt_ButtonActions").setActionOnClick(this.getDataActionById("main").actionCollectionFindByName("Bt_ButtonActions"));
	}

	public void instantiatePage(LinearLayout componentView,int caption)
	{
		// viewRoot is the page body, and the popup action bar is later parented to it.
		pageContainer = createPage(componentView, caption);
		viewRoot = (RelativeLayout)pageContainer.findViewById(R.id.assistpagebody);
		this.setCardCaption(cCommon.getLanguageString(caption));
	}
	
	@Override
	public void manuallyCreateComponents() {
		// Starts the editor on the same last-30-days range as the initial query, in month mode,
		// with the All tab disabled and the month, period and year tabs available. setTabs comes
		// last, after every page flag is set.
		pDateRange dr = Last30DaysHelper.getLast30DaysRange();
		fpGatewayEditDateRange formattedFecha = (fpGatewayEditDateRange)this.getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
		formattedFecha.setFromDate(dr.FromDate);
		formattedFecha.setToDate(dr.ToDate);
		formattedFecha.setDateRangeMode(pEnum.DateRangeModeEnum.Month);
		formattedFecha.setPage_All_Enabled(false);
		formattedFecha.setPage_Month_Enabled(true);
		formattedFecha.setPage_Period_Enabled(true);
		formattedFecha.setPage_Year_Enabled(true);
		formattedFecha.setTabs();
	}
	
	  @Override
	  public void manuallyDestroyComponents() {
		
	}
	public interface JsonCallback {
		void onFinish(String data);
	}

	  /**
	   * Generates a closed Z for one code (a Double) or several (a double[]) and hands its
	   * pretty-printed JSON to callback on the main thread. The logo bytes are replaced by an
	   * empty array first, so no image data is serialised. Any other type of _selectedZs reaches
	   * the double[] cast and throws ClassCastException.
	   */
	  public static void JsonZ(final pDateRange dateRange, final Object _selectedZs, final JsonCallback callback ) throws Exception {
		if (_selectedZs instanceof Double) {
			cZReport.GenerateZ(cZReport.ZKIND.ClosedZ, true, true, dateRange, (double) _selectedZs, true, new cZReport.ZGeneratedCallback() {
				@Override
				public void onGenerated(ZData generatedData) {
					Gson gson = GsonFactory.createPrettyGson();
					generatedData.Logotipo = new byte[]{};
					final String json = gson.toJson(generatedData, ZData.class);
					// Looper.prepare throws on a thread that already has a looper, so that
					// exception is ignored; delivery always goes through the main looper.
					try {
						Looper.prepare();
					}
					catch (Exception ignore)
					{

					}

					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.onFinish(json);
							}
						}
					});
				}
			});
		} else {
			cZReport.GenerateZ(cZReport.ZKIND.ClosedZ, true, true, dateRange, (double[]) _selectedZs, true, new cZReport.ZGeneratedCallback() {
				@Override
				public void onGenerated(ZData generatedData) {
					Gson gson = GsonFactory.createPrettyGson();
					generatedData.Logotipo = new byte[]{};
					final String json = gson.toJson(generatedData, ZData.class);
					try {
						Looper.prepare();
					}
					catch (Exception ignore)
					{

					}

					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.onFinish(json);
							}
						}
					});
				}
			});
		}
	}
	  /**
	   * Synchronous counterpart of JsonZ. Generation runs on the caller's thread and the JSON is
	   * returned directly, with the same logo removal and the same Double or double[] choice.
	   */
	  public static String JsonZNoThread(final pDateRange dateRange, final Object _selectedZs ) throws Exception {
		ZData aux = null;
		if (_selectedZs instanceof Double) {
			aux = cZReport.generateZInsideThread(cZReport.ZKIND.ClosedZ, true, true, dateRange, (double) _selectedZs, true);
		} else {
			aux = cZReport.generateZInsideThread(cZReport.ZKIND.ClosedZ, true, true, dateRange, (double[]) _selectedZs, true);
		}
		Gson gson = GsonFactory.createPrettyGson();
		aux.Logotipo = new byte[]{};
		return gson.toJson(aux, ZData.class);
	}
	
   /**
    * Completion callback of the export helpers. status reports success. The four strings are the
    * tickets, training tickets, cash and training cash file paths from GenerateJSONFileForTickets;
    * the send and copy helpers pass null for all four.
    */
   public interface iGenerated {
		void completed(boolean status, String tickets, String tickets_t, String caja, String caja_t);
   	}

	 /**
	  * Shifts both dates forward in place by CLNT/USE_INFORMEZHORA read as HHmm. For example, 0630
	  * adds 6 hours 30 minutes, so midnight of the 1st to midnight of the 2nd becomes 06:30 to
	  * 06:30. An empty or unset value leaves the dates alone, and a value that does not parse is
	  * ignored.
	  */
	 void applyHourOffset(Date from,Date to) {
		 String hora = fpConfigData.getConfig("CLNT", "USE_INFORMEZHORA");
		 if (pBasics.isNotNullAndEmpty(hora)) {
			 DateFormat sdf = new SimpleDateFormat("HHmm");
			 Date resultdate = new Date();
			 try {
				 int horas = 0;
				 int minutos = 0;
				 // Only the hour and minute of the parsed time are used, taken through a Calendar,
				 // so the date part of resultdate does not matter.
				 resultdate = sdf.parse(hora);
				 Calendar offset = Calendar.getInstance();
				 offset.setTime(resultdate);
				 horas=offset.get(Calendar.HOUR_OF_DAY);
				 minutos=offset.get(Calendar.MINUTE);
				 
				 Calendar cInicio = Calendar.getInstance();
				 cInicio.setTime(from);
				 cInicio.add(Calendar.HOUR_OF_DAY, horas);
				 cInicio.add(Calendar.MINUTE, minutos);
				 // setTime changes the Date objects the caller passed in, so the shift reaches the
				 // caller without a return value.
				 from.setTime(cInicio.getTime().getTime());

				 Calendar cFin = Calendar.getInstance();
				 cFin.setTime(to);
				 cFin.add(Calendar.HOUR_OF_DAY, horas);
				 cFin.add(Calendar.MINUTE, minutos);
				 to.setTime(cFin.getTime().getTime());				 
				 

			 } catch (ParseException ignore) {
			 }
        }
    }
		
	/**
	 * Maps a launcher print action to Command_Print flags. PrintTicket sets none, ExportPDF sets
	 * asPdf, SendEmail and PrintTicketEmail add asEmail, GooglePrint also adds useGoogle, and
	 * Preview sets asPdf with inPreview. ExportCSV instead passes the grid to
	 * aReportFramework.doPrintCommand.
	 */
	public void Command_Generic(pEnum.PrintAction printAction)
	{
		pDateRange dr;
		
		switch (printAction)
		{
			case ExportCSV:
				fpEditGrid Gr_Documentos= (fpEditGrid)((fpGatewayEditGrid)this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference()).getComponent();
				dr=(pDateRange)this.getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
				// For a bounded range, the hour offset is applied before the dates go through
				// aReportFramework.getParsedDates. All dates passes null for both.
				if (dr.AllDates)
				{
					aReportFramework.doPrintCommand(printAction, Gr_Documentos, (cGenericActivity)this.activityForm, cCommon.getLanguageString(R.string.Informe_Z), aReportFramework.getParsedDates(null, null));
				}
				else
				{
					applyHourOffset(dr.FromDate, dr.ToDate);
					aReportFramework.doPrintCommand(printAction, Gr_Documentos, (cGenericActivity)this.activityForm, cCommon.getLanguageString(R.string.Informe_Z), aReportFramework.getParsedDates(dr.FromDate, dr.ToDate));
				}
				break;
			case PrintTicket:
				Command_Print(false, false, false, false);
				break;
			case ExportPDF:
				Command_Print(true, false, false, false);
				break;
			case SendEmail:
			case PrintTicketEmail:
				Command_Print(true, true, false, false);
				break;
			case GooglePrint:
				Command_Print(true, true, true, false);
				break;
			case Preview:
				Command_Print(true, false, false, true);
				break;
			default:
				break;
		}
	}
	
	/**
	 * With a fiscal printer and no PDF, the selected row is printed at once and the choice dialog
	 * is skipped. Otherwise the user picks the selected Z or a summary of every row shown, so
	 * Command_Print_Inner receives a Double or a double[]. An empty grid only shows
	 * Seleccione_Informe_Z.
	 */
	public void Command_Print(final boolean asPdf, final boolean asEmail, final boolean useGoogle, final boolean inPreview)
	{
		if ((asPdf==false) && cPrintParser.IsImpresoraFiscal(dDevices.loadDevicePrinterOrTicketPrinter()))
		{
			if (this.getDataSourceById("main").getCursor().getCursor().getPosition()<0)
			{
				pMessage.ShowMessage(this.activityForm, cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("Seleccione_Informe_Z"));
				return;
			}
			Command_Print_Inner(asPdf, asEmail, useGoogle, inPreview, this.getDataSourceById("main").getCursor().getDouble("Codigo_Z"));
			return;
		}
		CharSequence[] itemsArray = null;
		if (!inPreview)
			itemsArray = new CharSequence[]{cCommon.getLanguageString(R.string.PRINT_SELECTED_Z),cCommon.getLanguageString(R.string.PRINT_SUMMARY_Z)};
		else
			itemsArray = new CharSequence[]{cCommon.getLanguageString(R.string.PREVIEW_SELECTED_Z),cCommon.getLanguageString(R.string.PREVIEW_SUMMARY_Z)};
		if (this.getDataSourceById("main").getCursor().getCursor().getCount()>0) {
			AlertDialog alert = new AlertDialog.Builder(this.context,psCommon.currentPragma.getDialogStyle()).setSingleChoiceItems(itemsArray, 0, null).setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The dialog has no item listener, so the choice is read from the list view's
					// checked position. Option 0 starts out checked.
					int selectedOption = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
					if (selectedOption == 0)
					{
						// Solo el informe Z seleccionado
						if (getDataSourceById("main").getCursor().getCursor().getPosition()<0)
						{
							pMessage.ShowMessage(activityForm, cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("Seleccione_Informe_Z"));
							return;
						}
						Double selectedZ = getDataSourceById("main").getCursor().getDouble("Codigo_Z");
						Command_Print_Inner(asPdf, asEmail, useGoogle, inPreview, selectedZ);
					}
					else if (selectedOption == 1)
					{
						// Resumen de todos los informes Z mostrados
						fpGenericDataSource currentFGDS = getDataSourceById("main");
						// Walks the cursor from the last row back to before-first, so the array
						// holds codes in reverse cursor order. With rows 9, 8, 7 (newest first),
						// the array becomes [7, 8, 9]. Its length equals the row count, so every
						// slot gets filled.
						double[] selectedZs = new double[currentFGDS.getCursor().getCount()];
						currentFGDS.getCursor().moveToLast();
						int i = 0;
						while (!currentFGDS.getCursor().getCursor().isBeforeFirst()) {
							selectedZs[i] = currentFGDS.getCursor().getDouble("Codigo_Z");
							i++;
							currentFGDS.getCursor().moveToPrevious();
						}
						Command_Print_Inner(asPdf, asEmail, useGoogle, inPreview, selectedZs);
					}
				}
			}).show();
		}
		else
		{
			pMessage.ShowMessage(this.activityForm, cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("Seleccione_Informe_Z"));
			return;
		}
	} // Command_Print
	
	/**
	 * A fiscal printer without PDF goes straight to PrintZ, with justLastOne and showcalendar both
	 * true. Every other case asks for one of four detail levels and hands the choice, the flags
	 * and the selection to ReportZClosedClickListener.
	 */
	public void Command_Print_Inner(boolean asPdf, boolean asEmail, boolean useGoogle, boolean inPreview, Object _selectedZs)
	{
		AlertDialog alert = null;
		CharSequence[] itemsArray = null;
		
		if ((asPdf==false) && cPrintParser.IsImpresoraFiscal(dDevices.loadDevicePrinterOrTicketPrinter()))
		{
			try {
				PrintZ(true, true, _selectedZs);
			} catch (IOException e) {
				e.printStackTrace();
			} // PrinZ
			return;
		} // IsImpresoraFiscal
		itemsArray= new CharSequence[]{cCommon.getLanguageString(R.string.Sin_articulos_ni_tramos),cCommon.getLanguageString(R.string.Con_articulos),cCommon.getLanguageString(R.string.Con_tramos),cCommon.getLanguageString(R.string.Con_articulos_y_tramos)};
		alert = new AlertDialog.Builder(this.context,psCommon.currentPragma.getDialogStyle()).setSingleChoiceItems(itemsArray, 0, null).setPositiveButton(R.string.Aceptar, new ReportZClosedClickListener(this, inPreview,_selectedZs, asPdf, asEmail, useGoogle)).show();
		return;
	} // Command_Print_Inner
	
	/**
	 * Builds a popup action bar entry. Each entry is routed through popupActionListener to the action
	 * with the same code.
	 */
	public fpAction CreateAction(String code,String caption,Drawable bitmap,Object extraInfo)
	{
		fpAction a = new fpAction();
		a.setCode(code);
		a.setCaption(caption);
		a.setIsEnabled(true);
		a.setBitmapResource(bitmap);
		a.setToolBarAction(pEnum.ToolBarAction.Custom);
		// Every entry shares popupActionListener, which dispatches by the alternative code it
		// receives.
		a.addActionListener(popupActionListener);
		a.infoExtra=extraInfo;
		
		return a;
	}
	/**
	 * Checks the printer status first. PrinterStatusZPrintListener receives the selection and both
	 * flags and continues the print after that check.
	 */
	public void PrintZ(boolean justLastOne,boolean showcalendar,Object _selectedZs) throws IOException {
		fpDevicePrinterStatus.getPrinterStatusAndQuestion(dDevices.loadDevicePrinter(), new PrinterStatusZPrintListener(this, _selectedZs, justLastOne, showcalendar), this.context);
	}

	/**
	 * Prints generated Z data from any thread by posting the work to the main looper. A null
	 * _dataToPrint prints nothing, and any exception inside the posted work is swallowed.
	 */
	public void PrintZPostThread(final ZData _dataToPrint,final Object _selectedZs)
	{
		try
		{
			Looper.prepare();
		}
		catch (Exception ignore)
		{

		}

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try
				{
					dDevices.loadDevicePrinter();
					ZData dataToPrint = _dataToPrint;

					
					if (dataToPrint!=null)
					{
						// On a fiscal printer, the Z date range is looked up from the code, so
						// _selectedZs must be a Double here. The printer receives the start of
						// that range as a Calendar, and a code without a range prints nothing.
						if (cPrintParser.IsImpresoraFiscal(dDevices.loadDevicePrinterOrTicketPrinter()))
						{
							pDateRange dr;
							dr = cZReport.GetZReportDateRange((Double)_selectedZs);
							if (dr!=null)
							{
								Calendar selectedDate = Calendar.getInstance();
								selectedDate.setTime(dr.FromDate);
								cPrintParser.PrintZ(dataToPrint, selectedDate);
							} // dr!=null
						} // IsImpresoraFiscal(dDevices.loadDevicePrinterOrTicketPrinter())
						else
						{	
							// Non-fiscal printers receive no date.
							cPrintParser.PrintZ(dataToPrint, null);
						} // IsImpresoraFiscal(dDevices.loadDevicePrinterOrTicketPrinter())==false
						// With the Belgium fiscal engine, the same data is also rendered through
						// the ZCLOSED template and the resulting text lines go to the raw log. The
						// employee template follows unless CAJA/PRINTZEMPLOYEES is N.
						if (cTicket.getFiscalEngineInternal()== cCore.FISCAL_ENGINES.Belgium)
						{
							TemplateManager tman=new TemplateManager();

							tman.PrintLanguage = cCore.INSTANCE.getLanguageIdPrinter();
							double inchSize = pBasics.getScreenInches((Activity)psCommon.INSTANCE.getContext());
							tman.sizeCompress = 11f;
							tman.sizeNormal=15f;
							
							fpDevicePrinter devicePrinter=dDevices.loadDevicePrinter();

							// Without a configured printer the international character table is
							// used; otherwise the printer's own command characters are used.
							if (devicePrinter==null)
								tman.Init(cCore.INSTANCE.getContext().getAssets().open("xml/InternationalChars.xml"));
							else
								tman.Init(cCore.INSTANCE.getContext().getAssets().open(devicePrinter.Get_Command_Characters()));
							tman.DevicePRT=devicePrinter;
							
							String basePAth="";
							
							String region =cTicket.getRegionPrefixForPrinting();
							// A non-empty region prefix becomes a folder, so region X loads
							// xml/X/ZCLOSED.xml, while an empty prefix loads xml/ZCLOSED.xml.
							if (pBasics.isNotNullAndEmpty(region)) region = region + "/";
							
							tman.LoadTemplate(cCore.INSTANCE.getContext().getAssets().open("xml/" + region + "ZCLOSED.xml"), "ES", "PruebaReceipt","xml/" + basePAth + "ZCLOSED.xml");
							
							CustomViewEngine engine = new CustomViewEngine();
							
							engine.setDataToPrint(dataToPrint);
							
							TemplateManager.TemplatePreview tp;
							try {
								tp = engine.Print(tman, "ES", "PruebaReceipt");
								pLogger.AddRawEntry(GetTextFromCreatedItems(tp));
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							if (pBasics.isEquals("N", fpConfigData.getConfig("CAJA", "PRINTZEMPLOYEES"))==false)
							{
								TemplateManager tman1=new TemplateManager();

								tman1.PrintLanguage = cCore.INSTANCE.getLanguageIdPrinter();
								tman1.sizeCompress = 11f;
								tman1.sizeNormal=15f;

								if (devicePrinter==null)
									tman1.Init(cCore.INSTANCE.getContext().getAssets().open("xml/InternationalChars.xml"));
								else
									tman1.Init(cCore.INSTANCE.getContext().getAssets().open(devicePrinter.Get_Command_Characters()));
								tman1.DevicePRT=devicePrinter;
								tman1.LoadTemplate(cCore.INSTANCE.getContext().getAssets().open("xml/" + region + "ZCLOSEDemployee.xml"), "ES", "PruebaReceipt","xml/" + basePAth + "ZCLOSEDemployee.xml");
								
								CustomViewEngine engine2 = new CustomViewEngine();
								
								engine2.setDataToPrint(dataToPrint);
								
								TemplateManager.TemplatePreview tp2;
								try {
									tp2 = engine2.Print(tman1, "ES", "PruebaReceipt");
									pLogger.AddRawEntry(GetTextFromCreatedItems(tp2));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}						
						} // Belgium
					} // dataToPrint!=null
				}
				catch (Exception ignore)
				{

				}
			}
		});
	}

	/**
	 * Gets the pending dates from cZReport.GetUnclosedZReports and asks the user to close them;
	 * the answer goes to CloseZConfirmCallback. Before parsing, 000000 is appended to each date
	 * field, giving it a time of midnight.
	 */
	public final boolean closeUnclosedZReports(final boolean includeToday)
	{
		ArrayList<String> pendingDates = cZReport.GetUnclosedZReports(includeToday);
		// An empty pending list shows "Sin_Z_Pendientes" and returns true. A non-empty list
		// returns false at once, and the actual closing continues in CloseZConfirmCallback.
		if (pendingDates.size()>0)
		{
			String message = pendingDates.size() + " " + cCommon.getLanguageString("Informes_Z_Pendientes") + "\n";
			String datesText;
			// Up to four dates are listed in full. With three dates, the text is the count line
			// and then d1, d2, d3, because substring cuts the trailing comma and space.
			if (pendingDates.size()<=4)
			{
				for (String pendingDate : pendingDates)
				{
					message = message + pBasics.getStringFromDate(pBasics.getDateFromField(pendingDate + "000000")) + ", ";
				}
				datesText = message.substring(0, message.length() - 2);
			}
			else
			{
				// Solo se muestran las dos primeras y las dos ultimas fechas
				datesText = message
						+ pBasics.getStringFromDate(pBasics.getDateFromField(pendingDates.get(0) + "000000")) + ", "
						+ pBasics.getStringFromDate(pBasics.getDateFromField(pendingDates.get(1) + "000000")) + " ... "
						+ pBasics.getStringFromDate(pBasics.getDateFromField(pendingDates.get(pendingDates.size() - 2) + "000000")) + ", "
						+ pBasics.getStringFromDate(pBasics.getDateFromField(pendingDates.get(pendingDates.size() - 1) + "000000"));
			}
			// The question shows Cerrar_Z_Pendientes above the date text. With six pending dates,
			// that text names entries 0 and 1, an ellipsis, then entries 4 and 5.
			pQuestion question = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Cerrar_Z_Pendientes) + "\n" + datesText, context);
			question.setOnDialogResult(new CloseZConfirmCallback(this, includeToday));
			question.RunNoModal();
			return false;
		}
		pMessage.ShowMessage(this.activityForm, cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("Sin_Z_Pendientes"));
		return true;
	}

	/**
	 * Continues after Zs are closed, using the codes of the closed reports. The order is an
	 * optional cloud upload, removal of the progress dialog, the automatic e-mail, the printer's
	 * CloseZ, and then a message whose dismissal refreshes the grid and offers a backup.
	 */
	public final void onZReportsClosed(ArrayList<String> pendingDates, final ArrayList<Integer> closedCodes)
	{
		if ((cMainObject.INSTANCE.getEnrollment_Active() == true) && (cCloudCommon.isConfigured()))
		{
			// The upload result only decides whether an error toast appears; the e-mail and
			// closing steps run either way.
			cZReport.sendRangeZReportsToCloud(closedCodes.toArray(new Integer[0]), true, new cZReport.OnReportsQueued() {
				@Override
				public void onCompleted(boolean success) {
					if (!success)
					{
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								inoutToast.ShowErrorLongToast(cComponentsCommon.INSTANCE.getMasterLanguageString("Enviar_Zs_Cloud_KO"));
							}
						});
					}
					ProgressDialogCustomized.destroyProgressDialog();
					aReportZClosed_Addendum.CreateAndSendAutoEmail(closedCodes, new aReportZClosed_Addendum.SendEmailCallback() {
						@Override
						public void completed(boolean status) {
							// The printer's CloseZ runs whatever the e-mail status was.
							cPrintParser.CloseZ();
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									pMessage.ShowMessage(activityForm, cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("InformesZ_Cerrados_OK"), pEnum.MessageKind.Information, () -> {
										getDataSourceById("main").refreshCursor();
										askForAutoBackup(closedCodes);
									});
								}
							});
						}
					});
				}
			});
			// Daily sales generation starts right after the upload is queued, without waiting for
			// its callback, and only on this cloud branch.
			GenerateDailySales.generateAllPending(null);
			return;
		}
		// Without the cloud, the same steps run directly: progress dialog removal, automatic
		// e-mail, printer close, message, refresh and backup offer.
		ProgressDialogCustomized.destroyProgressDialog();
		aReportZClosed_Addendum.CreateAndSendAutoEmail(closedCodes, new aReportZClosed_Addendum.SendEmailCallback() {
			@Override
			public void completed(boolean status) {
				cPrintParser.CloseZ();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						pMessage.ShowMessage(activityForm, cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("InformesZ_Cerrados_OK"), pEnum.MessageKind.Information, () -> {
							getDataSourceById("main").refreshCursor();
							askForAutoBackup(closedCodes);
						});
					}
				});
			}
		});
	}

	/**
	 * Applies the hour offset to a bounded range, then generates the preview; ZReportPdfCallback
	 * receives the title and the printer and preview flags. An exception is printed and no preview
	 * follows.
	 */
	public final void showZPreview(boolean allDataThisPeriod, boolean isSummary, String reportTitle, boolean showPrinter, boolean showPreview, Object _selectedZs)
	{
		psCommon.INSTANCE.isExtendedLog();
		fpConfigData.getConfig("CLNT", "FORMATO");
		try
		{
			pDateRange dr = (pDateRange)getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
			if (!dr.AllDates)
			{
				applyHourOffset(dr.FromDate, dr.ToDate);
			}
			PreviewZ(allDataThisPeriod, isSummary, dr, _selectedZs, new ZReportPdfCallback(this, reportTitle, showPreview, showPrinter));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public final void askForAutoBackup(final ArrayList<Integer> closedCodes)
	{
		// A backup is offered only when cloud and the backup module are both enabled, or on the
		// calnovia variant. Otherwise closing finishes straight away.
		if ((cCloudCommon.isConfigured() && fpConfigData.isBackupModuleEnabled()) || psCommon.currentPragma.variant == pPragma.VariantKindEnum.calnovia)
		{
			// The question carries an Ok-kind countdown of 5. Answering Ok uploads a backup
			// through pBackupRestoreCLOUD, and any other answer goes straight to finishZClosing.
			new MessageBox(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.auto_backup), activityForm, MessageBox.MessageBoxKind.Question, new MessageBox.OnDialogResult() {
				@Override
				public void onResult(Object state, MessageBox.DialogResult result) {
					if (result == MessageBox.DialogResult.Ok)
					{
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								pBackupRestoreCLOUD.uploadFile(activityForm, true, true, new pBackupRestoreCLOUD.iUploadFileCallback() {
									@Override
									public void completed(pBackupRestoreCLOUD.CompletionStatusEnum status) {
										// Each listed status shows its message and calls
										// finishZClosing when it is dismissed. The default branch
										// returns without calling it.
										switch (status)
										{
											case Success:
												pMessage.ShowMessage(activityForm, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Copia_de_seguridad_realizada_con_exito_), pEnum.MessageKind.Information, () -> finishZClosing(closedCodes));
												return;
											case ErrorCompressing:
												pMessage.ShowMessage(activityForm, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Error_generating_compressed_backup_file), pEnum.MessageKind.Error, () -> finishZClosing(closedCodes));
												return;
											case ErrorUploading:
												pMessage.ShowMessage(activityForm, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Error_uploading_compressed_backup_file), pEnum.MessageKind.Error, () -> finishZClosing(closedCodes));
												return;
											case UnknownError:
												pMessage.ShowMessage(activityForm, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_se_ha_podido_realizar_la_copia_de_seguridad__Reinicie_el_programa_e_intentelo_de_nuevo__Si_el_problema_persiste__contacte_con_su_distribuidor_), pEnum.MessageKind.Error, () -> finishZClosing(closedCodes));
												return;
											default:
												return;
										}
									}
								});
							}
						});
						return;
					}
					finishZClosing(closedCodes);
				}
			}).setCountdownKind(MessageBox.CountdownKind.Ok).setCountdownTimer(5).RunNoModal();
			return;
		}
		finishZClosing(closedCodes);
	}

	/**
	 * Final step of closing: posts PrintZReportTask, holding this report and the closed codes, to
	 * the main looper.
	 */
	public final void finishZClosing(ArrayList<Integer> closedCodes)
	{
		new Handler(Looper.getMainLooper()).post(new PrintZReportTask(this, closedCodes));
	}
	
	/**
	 * Writes data as the whole content of path/filename. The old file is deleted and recreated,
	 * then written with the platform default charset. If the stream cannot be opened, the stack
	 * trace is printed and the write is skipped; write errors are logged only with extended
	 * logging.
	 */
	public static void GenerateJSONFile(String path, String filename, String data) {
		File gpxfile = new File(path, filename);
		gpxfile.delete();


		try {
			gpxfile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		String tbString = gpxfile.getAbsolutePath();

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(gpxfile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (fos != null) {
			try {
				OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos);                
                outputStreamWriter.write(data);
                outputStreamWriter.close();
			} catch (IOException e) {
				if (psCommon.INSTANCE.isExtendedLog()) Log.e("Exception", "File write failed: " + e.toString());
			}
		}
	}
	/**
	 * Appends a closing bracket line. Together with the start bracket and the item writer below,
	 * it turns a file into one JSON array: items A and B give a [ line, A, a comma line, B, and a
	 * ] line.
	 */
	public static void GenerateJSONFileForTicketsAddEndBracket(String path, String filename) {
		String line = "]";

		try {
			Writer output = null;
			File text = new File(path, filename);
			output = new FileWriter(text, true);
			output.write(line + "\n");
			output.flush();
			output.close();
		} catch (IOException e) {
			if (psCommon.INSTANCE.isExtendedLog()) Log.e("Exception", "File write failed: " + e.toString());
		}
	}
	/**
	 * Appends an opening bracket line. The callers delete and recreate the file just before, so
	 * the bracket is its first line.
	 */
	public static void GenerateJSONFileForTicketsAddStartBracket(String path, String filename) {
		String line = "[";

		try {
			Writer output = null;
			File text = new File(path, filename);
			output = new FileWriter(text, true);
			output.write(line + "\n");
			output.flush();
			output.close();
		} catch (IOException e) {
			if (psCommon.INSTANCE.isExtendedLog()) Log.e("Exception", "File write failed: " + e.toString());
		}
	}
		/**
		 * Appends one JSON item. When first is true the item is written bare; otherwise a comma
		 * line comes before it, so the array stays valid. Callers reset first for each file and
		 * clear it only after an item is actually written, so skipped rows leave no leading comma.
		 */
		public static void GenerateJSONFileForTickets(String path, String filename, String data, boolean first) {

		try {
			Writer output = null;
			File text = new File(path, filename);
			output = new FileWriter(text, true);
			if (first==true)
				output.write(data + "\n");
			else
				output.write("," + "\n" + data + "\n");
			output.flush();
			output.close();
		} catch (IOException e) {
			if (psCommon.INSTANCE.isExtendedLog()) Log.e("Exception", "File write failed: " + e.toString());
		}
	}
	 
	

	/**
	 * Writes four JSON arrays for Z to the external storage root: tickets and cash movements, each
	 * from the main and the training connection. It does database and file work on the calling
	 * thread, which is why the actions run it on a worker thread. The callback reports true with
	 * the four full paths, posted to the main looper.
	 */
	public static void GenerateJSONFileForTickets(final double Z, final iGenerated callback) {

		String pathAux = "";
		pathAux = Environment.getExternalStorageDirectory().getAbsolutePath();

		pathAux += "/";
		final String path = pathAux;

		// The code is truncated to int for the file names, so Z 125.0 gives
		// zreport_125_tickets.json, zreport_125_tickets_t.json, zreport_125_caja.json and
		// zreport_125_caja_t.json.
		int rZ = Double.valueOf(Z).intValue();
		String filename = "zreport_" + String.valueOf(rZ) + "_tickets.json";
		String filename_t = "zreport_" + String.valueOf(rZ) + "_tickets_t.json";
		String filename_caja = "zreport_" + String.valueOf(rZ) + "_caja.json";
		String filename_caja_t = "zreport_" + String.valueOf(rZ) + "_caja_t.json";

		// doing tickets

		File gpxfile = new File(path, filename);
		gpxfile.delete();
		try {
		    gpxfile.createNewFile();
		} catch (IOException e) {
		    e.printStackTrace();
		}
		GenerateJSONFileForTicketsAddStartBracket(path,filename);

		fpGenericDataSource ds = new fpGenericDataSource(null);
        ds.setConnectionId("main");
        // Z is concatenated as a double, so for code 125 the SQL text reads ReportZ = 125.0.
        ds.setQuery("SELECT * FROM td_CabecerasTicket where Estado = 'A' and ReportZ = " + Z);
        ds.activateDataConnection();
        
        boolean first=true;
        if (ds.getCursor().getCount()>0) {
        	ds.getCursor().moveToFirst();
            while (!CursorEndChecker.isCursorAtEnd(ds)) {

           	 // Each header row is reloaded as a full sdTicket by till and code. Images are cleared
           	 // before serialising, and a null ticket is skipped.
           	 sdTicket dataTicket = cTicket.getzTicket().GetTicketByCodigo(ds.getCursor().getString("Caja"), ds.getCursor().getInt("Codigo"));
           	 if (dataTicket !=null)
           	 {
           		dataTicket.ClearImages();
           		 
	           	Gson SourceGSON = new GsonBuilder().setPrettyPrinting().create();
	           	String jsonSource=SourceGSON.toJson(dataTicket,sdTicket.class);
	           	
				GenerateJSONFileForTickets(path, filename, jsonSource,first);
				first=false;	           	 
           	 }
           	 ds.getCursor().moveToNext();
           }
        }
        ds.closeDataConnection();
        ds.destroy();

        GenerateJSONFileForTicketsAddEndBracket(path,filename);

		  gpxfile = new File(path, filename_t);
		  gpxfile.delete();
		  try {
		      gpxfile.createNewFile();
		  } catch (IOException e) {
		      e.printStackTrace();
		  }
		  GenerateJSONFileForTicketsAddStartBracket(path,filename_t);

		  // Training tickets come from the training connection, with the same filter and the same
		  // ticket lookup.
		  fpGenericDataSource ds_t = new fpGenericDataSource(null);
		  ds_t.setConnectionId("training");
		  ds_t.setQuery("SELECT * FROM td_CabecerasTicket where Estado = 'A' and ReportZ = " + Z);
		  ds_t.activateDataConnection();
		  first=true;
		  if (ds_t.getCursor().getCount()>0) {
			  ds_t.getCursor().moveToFirst();
			  while (!CursorEndChecker.isCursorAtEnd(ds_t)) {

				  sdTicket dataTicket = cTicket.getzTicket().GetTicketByCodigo(ds_t.getCursor().getString("Caja"), ds_t.getCursor().getInt("Codigo"));
				  if (dataTicket !=null)
				  {
					  dataTicket.ClearImages();
					  
					  Gson SourceGSON = new GsonBuilder().setPrettyPrinting().create();
					  String jsonSource=SourceGSON.toJson(dataTicket,sdTicket.class);
					  
					  GenerateJSONFileForTickets(path, filename_t, jsonSource,first);
					  first=false;
				  }
				  ds_t.getCursor().moveToNext();
			  }
		  }
		GenerateJSONFileForTicketsAddEndBracket(path,filename_t);
		ds_t.closeDataConnection();
		ds_t.destroy();
		   	  
		final String ticketsOUT = path + filename;
		final String ticketsOUT_t = path + filename_t;		
		
		//doing caja
		pDateRange aar;
				
		// Cash movements are chosen by the Z's date range, not by its code: every active
		// td_LineasParte row with FechaCreacion between the range start and end, oldest first.
		aar=cZReport.GetZReportDateRange(Z);
		gpxfile = new File(path, filename_caja);
		gpxfile.delete();
		try {
		    gpxfile.createNewFile();
		} catch (IOException e) {
		    e.printStackTrace();
		}
		GenerateJSONFileForTicketsAddStartBracket(path,filename_caja);

		ds = new fpGenericDataSource(null);
	    ds.setConnectionId("main");
	    StringBuilder query = new StringBuilder("select * from td_LineasParte where Estado = 'A' and FechaCreacion >= '");
	    DateFieldAppender.appendDateField(aar.FromDate, query, "' and FechaCreacion <= '");
	    ds.setQuery(query.append(pBasics.getFieldFromDate(aar.ToDate)).append("' order by FechaCreacion").toString());
	    ds.activateDataConnection();
	    	        
	        first=true;
	        if (ds.getCursor().getCount()>0) {
	        	ds.getCursor().moveToFirst();
	            while (!CursorEndChecker.isCursorAtEnd(ds)) {
	           	 // Each row becomes a record and then an sdDailyCashMovement; a null result is
	           	 // skipped.
	           	 sdDailyCashMovement dataCash = syCaja.GetStruct(pBasics.getRecord(ds.getCursor().getCursor()));
		           	 if (dataCash !=null)
		           	 {
	           		 
		           	Gson SourceGSON = new GsonBuilder().setPrettyPrinting().create();
		           	String jsonSource=SourceGSON.toJson(dataCash,sdDailyCashMovement.class);
		           	
					GenerateJSONFileForTickets(path, filename_caja, jsonSource,first);
					first=false;	           	 
		           	 }
	           	 ds.getCursor().moveToNext();
	           }
	        }
	    
	    GenerateJSONFileForTicketsAddEndBracket(path,filename_caja);
	    ds.closeDataConnection();
		ds.destroy();
		  final String cashOUT = path + filename_caja;
		  
		  gpxfile = new File(path, filename_caja_t);
		  gpxfile.delete();
		  try {
			  gpxfile.createNewFile();
		  } catch (IOException e) {
			  e.printStackTrace();
		  }
		  GenerateJSONFileForTicketsAddStartBracket(path,filename_caja_t);

		  // Training cash movements use the training connection over the same range.
		  ds = new fpGenericDataSource(null);
		  ds.setConnectionId("training");
		  StringBuilder query_t = new StringBuilder("select * from td_LineasParte where Estado = 'A' and FechaCreacion >= '");
		  DateFieldAppender.appendDateField(aar.FromDate, query_t, "' and FechaCreacion <= '");
		  ds.setQuery(query_t.append(pBasics.getFieldFromDate(aar.ToDate)).append("' order by FechaCreacion").toString());
		  ds.activateDataConnection();

		  first=true;
		  if (ds.getCursor().getCount()>0) {
			  ds.getCursor().moveToFirst();
			  while (!CursorEndChecker.isCursorAtEnd(ds)) {
			  sdDailyCashMovement dataCash = syCaja.GetStruct(pBasics.getRecord(ds.getCursor().getCursor()));
					 if (dataCash !=null)
					 {
					 Gson SourceGSON = new GsonBuilder().setPrettyPrinting().create();
					 String jsonSource=SourceGSON.toJson(dataCash,sdDailyCashMovement.class);

					 GenerateJSONFileForTickets(path, filename_caja_t, jsonSource,first);
					 first=false;
					 }
				 	ds.getCursor().moveToNext();
			   	}
			}   
		  GenerateJSONFileForTicketsAddEndBracket(path,filename_caja_t);		  
		  ds.closeDataConnection();
		  ds.destroy();
		  final String cashOUT_t = path + filename_caja_t;			
				
		// The callback is delivered through the main looper. The Looper.prepare attempt ignores
		// the exception thrown on a thread that already has a looper.
		if (callback!=null)
		{
			try
			{
				Looper.prepare();
			}
			catch (Exception ignore)
			{

			}

			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (callback!=null) callback.completed(true, ticketsOUT,ticketsOUT_t,cashOUT,cashOUT_t);
				}
			});
		}
		
	}
	

	/**
	 * Uploads the files with cSFTPHelper and passes its result on. An exception raised while
	 * starting the upload reports false.
	 */
	public static void SendTicketSFTP(final ArrayList<File> list, final double zrep, final iGenerated callback)
	{
		try
		{
			cSFTPHelper.SendFiles(list, new cSFTPHelper.iSFTPCallback() {
				@Override
				public void completed(boolean result) {
					if (callback!=null) callback.completed(result, null, null, null, null);
					return;
				}});
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (callback!=null) callback.completed(false, null, null, null, null);
			return;
		}
	}

	/**
	 * Opens an e-mail with the four JSON files attached, with subject and body taken from the
	 * first t0_Empresa row. For a company named Shop and Z 125, the subject reads Shop -
	 * (SubjectEmailTickets text) / zNumber: 125.0, since zrep is a double. With no company row,
	 * the subject starts with the translated text and the body stays empty.
	 */
	public static void SendTicketEmail(String ticketsOUT,String ticketsOUT_t,String cajaOUT,String cajaOUT_t,double zrep,final iGenerated callback)
	{
		try
		{
		    String subject;
		    String body;
	    	ArrayList<String> lista = new ArrayList<String>();
		    fpGenericDataSource proDS = new fpGenericDataSource(null);
		    proDS.setConnectionId("main");
		    proDS.setQuery("SELECT * from t0_Empresa");
		    proDS.activateDataConnection();
		    // Only the first company row is used; cProd becomes null when the table is empty.
		    Cursor cProd = proDS.getCursor().getCursor();	
			if (cProd.getCount()>0) {
				cProd.moveToFirst();
			}
			else
				cProd=null;
			
			subject = "";
			if (cProd!=null) subject = subject + cProd.getString(cProd.getColumnIndex("NombreComercial")) + " - ";
			subject = subject + cCommon.getLanguageString(R.string.SubjectEmailTickets) + " / " + "zNumber: " + zrep;

			body = "";
			if (cProd!=null)
			{
				// The body lists name, address, postal code with town, province, a blank line,
				// phone, e-mail and a final blank line, each ending in a newline.
				lista.add(cProd.getString(cProd.getColumnIndex("NombreComercial")));
				lista.add(cProd.getString(cProd.getColumnIndex("Direccion")));
				lista.add(cProd.getString(cProd.getColumnIndex("CPostal")) + " - " + cProd.getString(cProd.getColumnIndex("Poblacion")));
				lista.add(cProd.getString(cProd.getColumnIndex("Provincia")));
				lista.add("");
				lista.add(cCommon.getLanguageString(R.string.Telefono) + ": " + cProd.getString(cProd.getColumnIndex("Telefono")));
				lista.add(cCommon.getLanguageString(R.string.Email) + ": " + cProd.getString(cProd.getColumnIndex("Email")));
				lista.add("");
				for(String value : lista)
				{
					body += value + "\n";
				}	
			}
			proDS.closeDataConnection();
			proDS.destroy();			
			
			ArrayList<File> listFiles = new ArrayList<File>();
			listFiles.add(new File(ticketsOUT));
			listFiles.add(new File(ticketsOUT_t));
			listFiles.add(new File(cajaOUT));
			listFiles.add(new File(cajaOUT_t));

			((cGenericActivity) psCommon.INSTANCE.getContext()).SendEmailFileAttach("", subject, body, listFiles, true, new cGenericActivity.OnSendEmailSafeHandler()
			{
				// status true means the send step reached onSafe. It is delivered on the main
				// thread: directly when already there, otherwise through a post.
				@Override
				public void onSafe() {
					if (Looper.myLooper() == Looper.getMainLooper()) {
						if (callback!=null) callback.completed(true, null, null, null, null);
					}
					else
					{
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								if (callback!=null) callback.completed(true, null, null, null, null);
								return;
							}});
					}
				}			
			});
		} // try
		catch (final NumberFormatException e)
		{
			e.printStackTrace();
			if (callback!=null) callback.completed(false, null, null, null, null);
			return;
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
			if (callback!=null) callback.completed(false, null, null, null, null);
			return;
		}
	}
	/**
	 * Copies the four files into folder under their own names. The first exception stops the loop
	 * and reports false, and files copied before it stay in place.
	 */
	public static void CopyFilenames(String tickets,String tickets_t, String caja, String caja_t,String folder, final iGenerated callback) {
		try
		{
			ArrayList<File> list = new ArrayList<File>();
			list.add(new File(tickets));
			list.add(new File(tickets_t));
			list.add(new File(caja));
			list.add(new File(caja_t));
			for (File f : list) {
				if (f!=null) {
					copy(f, new File(folder + "/" + f.getName()));
				}
			}
			if (callback!=null) callback.completed(true, null, null, null, null);		
		}
		catch (Exception e) {
			e.printStackTrace();
			if (callback!=null) callback.completed(false, null, null, null, null);		
			return;
		} // try/catch		

	}
	/**
	 * Streams from into to in 1 KB chunks until read signals end of stream. Both streams are
	 * closed in finally blocks, output first, even when a write fails, and an existing target is
	 * overwritten.
	 */
	public static void copy(File from, File to) throws IOException {                   
	    InputStream in = new FileInputStream(from);                             
	    try {                                                                   
	        OutputStream out = new FileOutputStream(to);                        
	        try {                                                         
	            byte[] buf = new byte[1024];                                  
	            int len;                                                      
	            while ((len = in.read(buf)) > 0) {                            
	                out.write(buf, 0, len);                                   
	            }                                                             
	        }                                                                 
	        finally {                                                         
	            out.close();                                                  
	        }                                                                 
	    }                                                                     
	    finally {                                                             
	        in.close();                                                      
	    }                                                                     
	}
	  /**
	   * Generates a closed Z for one code or several, then builds the template preview on the main
	   * thread and passes it to callback; the preview is null when building failed.
	   * allDataThisPeriod and isSummary go straight to cZReport.GenerateZ.
	   */
	  public static void PreviewZ(final boolean allDataThisPeriod,final boolean isSummary, final pDateRange dateRange, Object _selectedZs, final aReportZ.PreviewCallback callback ) throws Exception {
			if (_selectedZs instanceof Double) {
				cZReport.GenerateZ(cZReport.ZKIND.ClosedZ, allDataThisPeriod, isSummary, dateRange, (double) _selectedZs, true, new cZReport.ZGeneratedCallback() {
					@Override
					public void onGenerated(final ZData generatedData) {
						try
						{
							Looper.prepare();
						}
						catch (Exception ignore)
						{

						}

						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								TemplateManager.TemplatePreview preview = buildTemplatePreview(generatedData);
								if (callback != null) {
									callback.onFinish(preview);
								}
							}
						});
					}
				});
			} else {
				cZReport.GenerateZ(cZReport.ZKIND.ClosedZ, allDataThisPeriod, isSummary, dateRange, (double[]) _selectedZs, true, new cZReport.ZGeneratedCallback() {
					@Override
					public void onGenerated(final ZData generatedData) {
						try
						{
							Looper.prepare();
						}
						catch (Exception ignore)
						{

						}

						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								TemplateManager.TemplatePreview preview = buildTemplatePreview(generatedData);
								if (callback != null) {
									callback.onFinish(preview);
								}
							}
						});
					}
				});
			}
		}
	  /**
	   * Synchronous version of PreviewZ: generation and template rendering both run on the
	   * caller's thread.
	   */
	  public static TemplateManager.TemplatePreview PreviewZNoThread(final boolean allDataThisPeriod,final boolean isSummary, final pDateRange dateRange, Object _selectedZs ) throws Exception {
			ZData aux = null;
			TemplateManager.TemplatePreview result = null;
			if (_selectedZs instanceof Double) {
				aux = cZReport.generateZInsideThread(cZReport.ZKIND.ClosedZ, allDataThisPeriod, isSummary, dateRange, (double) _selectedZs, true);
			} else {
				aux = cZReport.generateZInsideThread(cZReport.ZKIND.ClosedZ, allDataThisPeriod, isSummary, dateRange, (double[]) _selectedZs, true);
			}
			result = buildTemplatePreview(aux);
			return result;
		}
	  public interface PreviewCallback {
			void onFinish(TemplateManager.TemplatePreview preview);
		}
	  /**
	   * Delegates to cGeneratePDF with both of its boolean options set to false.
	   */
	  public static File GeneratePdfFile(String path, String filename,TemplateManager.TemplatePreview p)
	  {
		  return cGeneratePDF.GeneratePdfFile(path, filename, p,false,false);
	  } // GeneratePdfFile
	/**
	 * Renders Z data with the ZCLOSED template and, unless CAJA/PRINTZEMPLOYEES is N, appends the
	 * employee template output on a new page. The company logo is loaded into the data first, and
	 * the training and logo flags are set. Any exception, including a missing template asset,
	 * returns null instead of a preview.
	 */
	public static TemplateManager.TemplatePreview buildTemplatePreview(ZData zDataToPrint)
	{
		TemplateManager.TemplatePreview preview = null;
		try 
		{ 
			TemplateManager tman=null;
			TemplateManager tman1=null;
			tman=new TemplateManager();
			tman.PrintLanguage = cCore.INSTANCE.getLanguageIdPrinter();
			tman.sizeCompress = 11f;
			tman.sizeNormal=15f;
			
			tman1=new TemplateManager();
			tman1.PrintLanguage = cCore.INSTANCE.getLanguageIdPrinter();
			tman1.sizeCompress = 11f;
			tman1.sizeNormal=15f;

			// Both template managers share the printer's character table, or the international
			// table when there is no printer.
			fpDevicePrinter devicePrinter = dDevices.loadDevicePrinter();

			if (devicePrinter==null)
				tman.Init(cCore.INSTANCE.getContext().getAssets().open("xml/InternationalChars.xml"));
			else
				tman.Init(cCore.INSTANCE.getContext().getAssets().open(devicePrinter.Get_Command_Characters()));
			if (devicePrinter==null)
				tman1.Init(cCore.INSTANCE.getContext().getAssets().open("xml/InternationalChars.xml"));
			else
				tman1.Init(cCore.INSTANCE.getContext().getAssets().open(devicePrinter.Get_Command_Characters()));
			tman.DevicePRT=devicePrinter;
			// Paths for both the main and the employee template come from constructPathOnly60mm
			// with the region prefix.
			tman.LoadTemplate(cCore.INSTANCE.getContext().getAssets().open(fpDevicePrinter.constructPathOnly60mm(devicePrinter,"ZCLOSED.xml", cTicket.getRegionPrefixForPrinting())), "ES", "PruebaReceipt",fpDevicePrinter.constructPathOnly60mm(devicePrinter,"ZCLOSED.xml", cTicket.getRegionPrefixForPrinting()));			
			tman1.DevicePRT=devicePrinter;
			tman1.LoadTemplate(cCore.INSTANCE.getContext().getAssets().open(fpDevicePrinter.constructPathOnly60mm(devicePrinter,"ZCLOSEDemployee.xml", cTicket.getRegionPrefixForPrinting())), "ES", "PruebaReceipt",fpDevicePrinter.constructPathOnly60mm(devicePrinter,"ZCLOSEDemployee.xml", cTicket.getRegionPrefixForPrinting()));

			// Cargar el logotipo de la empresa
          	fpGenericDataSource ds = new fpGenericDataSource(null);
	        ds.setConnectionId("main");
	        ds.setQuery("SELECT * from t0_Empresa");
	        ds.activateDataConnection(false);
	        Cursor cLogo=null;
	        if (ds.getCursor().getCount()>0) {
	            ds.getCursor().moveToFirst();
	            cLogo = ds.getCursor().getCursor();
	        } // if (ds.getCount()>0)
	        
	        // The logo blob comes from column Imagen of the first company row. An empty table
	        // leaves cLogo null, this call throws, and the method returns null.
	        zDataToPrint.Logotipo = cLogo.getBlob(cLogo.getColumnIndex("Imagen"));
	        zDataToPrint.cargar_logotipo = "Yes";

	        cLogo.close();
	        ds.closeDataConnection();
	        ds.destroy();

			// The training flags are set as a pair, one Yes and one No, from the current user's
			// training mode. The header and footer logo flags below are set as pairs in the same
			// way.
			if (cCore.INSTANCE.getTrainingUsuario()) {
				zDataToPrint.ISTRAINING="Yes";
				zDataToPrint.ISNOTTRAINING="No";
			} else {
				zDataToPrint.ISTRAINING="No";
				zDataToPrint.ISNOTTRAINING="Yes";
			}

			zDataToPrint.MUSTPRINTLOGOTIPOCABECERA="No";
			zDataToPrint.MUSTNOTPRINTLOGOTIPOCABECERA="Yes";
			zDataToPrint.MUSTPRINTLOGOTIPOPIE="No";
			zDataToPrint.MUSTNOTPRINTLOGOTIPOPIE="Yes";
			
			CustomViewEngine engine = new CustomViewEngine();
			
			engine.setDataToPrint(zDataToPrint);
			
			// The main rendering becomes the result, and any employee items are appended to its
			// item list.
			TemplateManager.TemplatePreview tp = engine.Print(tman, "ES", "PruebaReceipt");
			preview = tp;

			String produce_tickets_employees = fpConfigData.getConfig("CAJA", "PRINTZEMPLOYEES");
			if (pBasics.isEquals("N", produce_tickets_employees)==false)
			{
				CustomViewEngine engine1 = new CustomViewEngine();
				
				engine1.setDataToPrint(zDataToPrint);
				
				TemplateManager.TemplatePreview tp1 = engine1.Print(tman1, "ES", "PruebaReceipt");	
				
				// El resumen de empleados empieza en una pagina nueva
				TemplateManager templateManager3 = new TemplateManager();
				TemplateManager.TemplateCreatedItem tci3 = templateManager3.new TemplateCreatedItem();
				
				// An empty created item with _IsNewPage set, placed between the two lists, starts
				// the employee section on a new page.
				tci3._IsNewPage = true;
				tp.TCI.add(tci3);
				tp.TCI.addAll(tp1.TCI);						
			}	
		}
		catch (Exception ignore) 
		{ 
			preview = null;
		}	
		return preview;
	}
	/**
	 * Collects the text of each created item that has an AccessText, skipping text equal to the
	 * literal string null; image-only items add nothing. PrintZPostThread uses it to send a
	 * rendered Z to the raw log.
	 */
	public static ArrayList<String> GetTextFromCreatedItems(TemplateManager.TemplatePreview tci)
	{
		ArrayList<String>resultFinal = new ArrayList<String>();
		for (TemplateManager.TemplateCreatedItem _item : tci.TCI)
		{
			Bitmap bi = _item._Image;
			TemplateManager.AccessText t = _item._AccessText;
			if (t!=null)
			{
				if (pBasics.isEquals(t.getText(), "null")==false)
					resultFinal.add(_item._AccessText.getText());
			}
		}

		return resultFinal;
	}
}
