/*
 * Runs a setup page that configures a surcharge (fee) added to a payment method and keeps the
 * settings in the "CLNT" config section: an on/off switch, a kind code ("P", "I" or "T"), two
 * payment method codes, a percentage, a fixed amount, a minimum amount, and a table of
 * Code/Amount/FlatFee/Percentage rows. createFields builds the editors and grid and loads the
 * table rows from tm_Fees into a scratch table TMP_FEES. viewInitialized then wires the controls
 * and copies the config into the editors. All grid editing, import and export work on TMP_FEES
 * through the shared "main" data source. canClose validates the editors, asks whether to save, and
 * saveConfig writes the config and copies TMP_FEES back to tm_Fees.
 */
package com.selvorix.pos.assist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pLogger;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.fpEditBaseControl;
import com.selvorix.base.components.fpEditComboBox;
import com.selvorix.base.components.fpEditSwitch;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditBaseControl;
import com.selvorix.base.gateway.fpGatewayEditButton;
import com.selvorix.base.gateway.fpGatewayEditComboBox;
import com.selvorix.base.gateway.fpGatewayEditGrid;
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.gateway.fpGatewayEditSwitch;
import com.selvorix.base.gateway.fpGatewayEditText;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.base.persistence.fpField;
import com.selvorix.components.messages.ProgressDialogIndeterminate;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.trackers.Entity;
import com.selvorix.pos.commons.persistence.trackers.Kind;
import com.selvorix.pos.commons.persistence.trackers.Trackers;
import com.selvorix.pos.database.cPersistMedios;
import com.selvorix.pos.database.fpGenericImportExport;

import java.util.ArrayList;

import app.db.CursorEndChecker;

/**
 * A grid-style settings page. The inner classes do the XLS import and export off the UI thread and
 * edit one table row in a separate card, all through this page's "main" data source.
 */
public class aFees extends fpGenericData {
	/**
	 * Page view made by instantiatePage. close empties it and sets it to null.
	 */
	public LinearLayout pageContainer;

	/**
	 * Set by CreateCustomTable to the "main" source, whose query then reads TMP_FEES. FeesToTable
	 * inserts into it, TableToFees reads it back, and canClose counts its rows. It stays null
	 * until CreateCustomTable has run.
	 */
	public fpGenericDataSource dataSource;

	/**
	 * Import modes for importRows. FullClear empties TMP_FEES before inserting the file's rows;
	 * Regular adds the rows to those already there. The Import button always uses FullClear.
	 */
	public enum ImportModeEnum {
		FullClear,
		Regular
	}

	/**
	 * winparent is cast to LinearLayout, so it must be one. The page is created and captioned
	 * before the layers are added.
	 */
	public aFees(Object winparent, Context context, cGenericActivity activity) {
		super(null);
		this.context = context;

		keyFields.add("Codigo");

		instantiatePage((LinearLayout)winparent, R.string.Fees);

		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		HelpInfoSetter.setHelpInfo(activity,R.string.Ayuda___FeesDTI,R.string.HELPFEESDTI,"Ayuda___FeesDTI");
		activity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Fees));

		// Both branches add the same two layers and the same Manual layout. Only the width
		// argument differs with the screen size.
		if (pBasics.isPlus8Inch()) {
			addLayer(false,640,true);
			addLayer(false,640,false);
			pageLayout = pEnum.PageLayout.Manual;
		} else {
			addLayer(false,-1,true);
			addLayer(false,-1,false);
			pageLayout = pEnum.PageLayout.Manual;
		}

		this.activityMenu = activity.getActivityMenu();
		this.drawerMenu = activity.getDrawerMenu();

		this.activityForm = activity;
		((cGenericActivity) activityForm).SetTitle(getCardCaption());

		// Registers the page's toolbar listener, which handles no action of its own.
		this.setOnDataActionAlternative(ActionExecuteListener);
	}

	/**
	 * ACTIVADO_ANTERIOR and the six fields below hold the raw config values as loadConfig read
	 * them, before any default is applied. canClose compares the current editor values with them
	 * to decide whether to offer saving. An empty ACTIVADO_ANTERIOR means the switch was never
	 * stored, and then canClose saves without asking.
	 */
	protected String ACTIVADO_ANTERIOR = "";
	protected String KIND_ANTERIOR = "";
	protected String CODIGOPAGO_ANTERIOR = "";
	protected String CODIGOPAGOFEE_ANTERIOR = "";
	protected String PORCENTAJE_ANTERIOR = "";
	protected String IMPORTE_ANTERIOR = "";
	protected String MINIMPORTE_ANTERIOR = "";

	/**
	 * No toolbar action has a case here, so every action falls to default and false is returned.
	 */
	public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
		@Override
		public boolean executeAction(fpAction fAction) {
			switch (fAction.getToolBarAction()) {
				default:
					break;
			}
			return false;
		}
	};

	protected fpGatewayEditGridView eGV;

	/**
	 * Does nothing unless the file selector returned RESULT_OK. Otherwise it starts a background
	 * export of the "main" source and reports success or failure in a message when the task
	 * finishes.
	 */
	private void runExport(int ret, String directory, String fileName, String param) {
		if (ret == Activity.RESULT_OK) {
			final cCallExport exportTask = new cCallExport();
			exportTask.theContext = this.getContext();
			exportTask.setOnTaskCompleted(new OnTaskCompleted() {
				@Override
				public void TaskCompleted(Boolean theResult) {
					if (theResult) {
						pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.EXPORTACIONSUCCESS));
					} else {
						pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.EXPORTACIONFAILURE));
					}
				}
			});
			cCallExportInfo i = new cCallExportInfo();
			i.directory = directory;
			i.fileName = fileName;
			// The export reads the same source the grid shows, so it writes the current TMP_FEES
			// rows, including edits not yet saved to tm_Fees.
			i.dataSource = this.getDataSourceById("main");
			exportTask.execute(i);
		}
	}

	/**
	 * Copies each fee setting from the "CLNT" config into its editor. The raw value is stored
	 * first, and the editor gets a defaulted value. For example, a missing FEES_ACTIVATED leaves
	 * ACTIVADO_ANTERIOR empty and shows "N" on the switch. The editors must already exist, so this
	 * runs at the end of viewInitialized.
	 */
	private void loadConfig() {
		// *****************************************
		// Lo primero que hay que hacer es cargar el valor de parametrización activado o no activado.
		String n = fpConfigData.getConfig("CLNT", "FEES_ACTIVATED");
		ACTIVADO_ANTERIOR = n;
		// Any value other than "S", including null or "s", is shown as "N".
		if (!pBasics.isEquals(ACTIVADO_ANTERIOR, "S")) n="N";
		getDataViewByIdNoCreate("main").EditorCollectionFindByName("Edt_Fees_Activado").SetCurrentValue(n);

		// Habrá que cargar varias más.
		n = fpConfigData.getConfig("CLNT", "FEES_KIND");
		KIND_ANTERIOR = n;
		// Only "P" and "T" are kept. Anything else, such as a missing value or "X", is shown as
		// "I".
		if (!pBasics.isEquals(n, "P") && !pBasics.isEquals(n, "T")) n = "I";
		getDataViewByIdNoCreate("main").EditorCollectionFindByName("Edt_Fees_Tipo").SetCurrentValue(n);

		n = fpConfigData.getConfig("CLNT", "FEES_CODIGOPAGO");
		CODIGOPAGO_ANTERIOR = n;
		// Payment method codes and the percentage go to the editors as stored, with no default.
		getDataViewByIdNoCreate("main").EditorCollectionFindByName("Edt_CodigoPago").SetCurrentValue(CODIGOPAGO_ANTERIOR);

		n = fpConfigData.getConfig("CLNT", "FEES_CODIGOPAGO_FEE");
		CODIGOPAGOFEE_ANTERIOR = n;
		getDataViewByIdNoCreate("main").EditorCollectionFindByName("Edt_CodigoPagoFee").SetCurrentValue(CODIGOPAGOFEE_ANTERIOR);

		n = fpConfigData.getConfig("CLNT", "FEES_PORCENTAJE");
		PORCENTAJE_ANTERIOR = n;
		getDataViewByIdNoCreate("main").EditorCollectionFindByName("Edt_Porcentaje").SetCurrentValue(PORCENTAJE_ANTERIOR);

		n = fpConfigData.getConfig("CLNT", "FEES_IMPORTE");
		IMPORTE_ANTERIOR = n;
		// An empty or missing amount is shown as "0". IMPORTE_ANTERIOR still keeps the empty
		// value, so canClose sees "0" against "" and treats it as a change.
		if (!pBasics.isNotNullAndEmpty(n)) n = "0";
		getDataViewByIdNoCreate("main").EditorCollectionFindByName("Edt_Importe").SetCurrentValue(n);

		n = fpConfigData.getConfig("CLNT", "FEES_MINIMPORTE");
		MINIMPORTE_ANTERIOR = n;
		if (!pBasics.isNotNullAndEmpty(n)) n = "0";
		getDataViewByIdNoCreate("main").EditorCollectionFindByName("Edt_MinImporte").SetCurrentValue(n);
		// *****************************************
	}

	/**
	 * Writes the editor values back to the "CLNT" config, then replaces tm_Fees with the TMP_FEES
	 * rows and reloads the payment methods. Boolean.TRUE is returned on every path, whatever
	 * TableToFees reports.
	 */
	private Boolean saveConfig() {
		// *****************************************
		// Lo primero que hay que hacer es grabar el valor de parametrización final
		String n = (String)getDataViewByIdNoCreate("main").EditorCollectionFindByName("Edt_Fees_Activado").GetCurrentValue();
		// The switch value is stored first on every save, whether it is "S" or not.
		fpConfigData.setConfig("CLNT", "FEES_ACTIVATED", n);

		// The other keys are written only while the switch is "S". Any other value falls to the
		// else branch, which clears them.
		if (pBasics.isEquals(n, "S")) {
			// Habrá que saver varios más
			fpConfigData.setConfig("CLNT", "FEES_CODIGOPAGO", (String) getDataViewByIdNoCreate("main").EditorCollectionFindByName("Edt_CodigoPago").GetCurrentValue());
			fpConfigData.setConfig("CLNT", "FEES_CODIGOPAGO_FEE", (String) getDataViewByIdNoCreate("main").EditorCollectionFindByName("Edt_CodigoPagoFee").GetCurrentValue());
			n = (String) getDataViewByIdNoCreate("main").EditorCollectionFindByName("Edt_Fees_Tipo").GetCurrentValue();
			fpConfigData.setConfig("CLNT", "FEES_KIND", n);
			// Percentage kind: the fixed amount key is removed, and the percentage and minimum are
			// stored from their editors.
			if (pBasics.isEquals(n, "P")) {
				fpConfigData.delConfig("CLNT", "FEES_IMPORTE");
				fpConfigData.setConfig("CLNT", "FEES_PORCENTAJE", (String) getDataViewByIdNoCreate("main").EditorCollectionFindByName("Edt_Porcentaje").GetCurrentValue());
				n = (String) getDataViewByIdNoCreate("main").EditorCollectionFindByName("Edt_MinImporte").GetCurrentValue();
				fpConfigData.setConfig("CLNT", "FEES_MINIMPORTE", n);
			}
			if (pBasics.isEquals(n, "I")) {
				fpConfigData.delConfig("CLNT", "FEES_PORCENTAJE");
				fpConfigData.delConfig("CLNT", "FEES_MINIMPORTE");
				fpConfigData.setConfig("CLNT", "FEES_IMPORTE", (String) getDataViewByIdNoCreate("main").EditorCollectionFindByName("Edt_Importe").GetCurrentValue());
			}
		} else {
			// Switched off: the kind resets to "I" and the payment code, percentage, amount and
			// minimum keys are removed. FEES_CODIGOPAGO_FEE is not in this list, so it keeps its
			// last stored value.
			fpConfigData.setConfig("CLNT", "FEES_KIND", "I");
			fpConfigData.delConfig("CLNT", "FEES_CODIGOPAGO");
			fpConfigData.delConfig("CLNT", "FEES_PORCENTAJE");
			fpConfigData.delConfig("CLNT", "FEES_IMPORTE");
			fpConfigData.delConfig("CLNT", "FEES_MINIMPORTE");
		}

		// Runs on every save, whatever the switch or kind. tm_Fees always ends up matching
		// TMP_FEES before the payment methods are reloaded.
		TableToFees();
		cPersistMedios.Fill();
		// *****************************************
		return Boolean.TRUE;
	}

	/**
	 * Drops and recreates TMP_FEES, so each visit to the page starts from an empty scratch table
	 * keyed on Code. It then points the "main" query at that table. Any exception is shown as an
	 * error message and not rethrown. dataSource is assigned before the first statement, so it is
	 * set even if a later step fails.
	 */
	public void CreateCustomTable() {
		try {
			dataSource = getDataSourceById("main");
			dataSource.setQuery("DROP TABLE [TMP_FEES]");
			dataSource.executeSQL();

			// Code is the primary key, so two rows with the same Code cannot both be stored. All
			// four columns are NOT NULL.
			dataSource.setQuery("CREATE TABLE [TMP_FEES] (\n" +
					"  [Code] nvarchar(50) NOT NULL\n" +
					", [Amount] numeric(18,4) NOT NULL\n" +
					", [FlatFee] numeric(18,4) NOT NULL\n" +
					", [Percentage] numeric(18,4) NOT NULL\n" +
					", PRIMARY KEY ([Code])\n" +
					");");

			dataSource.executeSQL();

			// Only sets the query. The rows are read when FeesToTable refreshes the cursor.
			dataSource.setQuery("SELECT * FROM TMP_FEES");
		} catch (Exception e) {
			cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
		}
	}

	/**
	 * Copies every tm_Fees row, ordered by Code, into TMP_FEES through dataSource. It uses a
	 * second source on the same connection id so the main cursor is not moved by the read.
	 * dataSource must already be set by CreateCustomTable. On an exception the error is shown and
	 * the temporary source is left open.
	 */
	public void FeesToTable() {
		try {
			fpGenericDataSource temp = new fpGenericDataSource(null);
			temp.setConnectionId("main");

			temp.setQuery("select * from tm_Fees order by Code");
			temp.activateDataConnection(Boolean.FALSE);

			// On an empty result the cursor is already after the last row, so the loop inserts
			// nothing.
			temp.getCursor().moveToFirst();
			while (!temp.getCursor().getCursor().isAfterLast()) {
				ContentValues cv = new ContentValues();
				cv.put("Code",temp.getCursor().getString("Code"));
				cv.put("Amount",temp.getCursor().getDouble("Amount"));
				cv.put("FlatFee",temp.getCursor().getString("FlatFee"));
				cv.put("Percentage",temp.getCursor().getString("Percentage"));

				dataSource.insert("TMP_FEES", cv);

				temp.getCursor().moveToNext();
			}

			// Refreshes the main cursor so the grid shows the inserted rows, then releases the
			// temporary source.
			dataSource.refreshCursor();
			temp.closeDataConnection();
			temp.destroy();
		} catch (Exception e) {
			cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
		}
	}

	/**
	 * Does nothing unless the file selector returned RESULT_OK. Otherwise it starts a background
	 * import into TMP_FEES using the given mode. On success the grid is refreshed before the
	 * message is shown; on failure only the message appears.
	 */
	public final void runImport(int ret, String directory, String fileName, String param, ImportModeEnum mode) {
		if (ret == Activity.RESULT_OK) {
			final cCallImport importTask = new cCallImport();
			importTask.theContext = this.getContext();
			importTask.setOnTaskCompleted(new OnTaskCompleted() {
				@Override
				public void TaskCompleted(Boolean theResult) {
					if (theResult) {
						((fpGatewayEditGrid)FeesComponentGetter.getFeesComponent(aFees.this,"main","Gr_Fees")).RefreshContent();
						pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.IMPORTACIONSUCCESS));
					} else {
						pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.IMPORTACIONFAILURE));
					}
				}
			});
			cCallImportInfo i = new cCallImportInfo();
			i.directory = directory;
			i.fileName = fileName;
			i.mode = mode;
			i.dataSource = this.getDataSourceById("main");
			importTask.execute(i);
		}
	}

	/**
	 * Replaces the contents of tm_Fees with the current TMP_FEES rows and logs each row it copies.
	 * Returns true when all steps complete. On any exception it shows the error and returns false,
	 * and the rows already written stay as they are.
	 */
	public boolean TableToFees() {
		try {
			fpGenericDataSource temp = new fpGenericDataSource(null);
			temp.setConnectionId("main");
			// An empty where clause with no arguments deletes every row of tm_Fees.
			temp.delete("tm_Fees","",new String[]{});
			temp.activateDataConnection(Boolean.FALSE);
			temp.closeDataConnection();

			temp.setQuery("select * from tm_Fees");
			temp.activateDataConnection(Boolean.FALSE);
			// The inserts below share one transaction, committed after the loop.
			temp.beginTransaction();

			// Refreshed first so rows added, edited or imported since the last read are included.
			// The loop then starts from the first row.
			dataSource.refreshCursor();
			dataSource.getCursor().moveToFirst();
			while (!dataSource.getCursor().getCursor().isAfterLast()) {
				ContentValues cv = new ContentValues();
				cv.put("Code",dataSource.getCursor().getString("Code"));
				cv.put("Amount",dataSource.getCursor().getDouble("Amount"));
				cv.put("FlatFee",dataSource.getCursor().getDouble("FlatFee"));
				cv.put("Percentage",dataSource.getCursor().getDouble("Percentage"));

				temp.insert("tm_Fees", cv);
				pLogger.AddSimpleEntry(pLogger.EntryKind.Programming,"Added Fee range " + dataSource.getCursor().getString("Code"),pLogger.ConvertContentValues(cv));

				dataSource.getCursor().moveToNext();
			}
			
			temp.commitTransaction();
			temp.closeDataConnection();
			temp.destroy();

			return true;
		} catch (Exception e) {
			cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
			return false;
		}
	}

	/**
	 * Decides whether the page may close. While the switch is "S" it first checks the fields the
	 * chosen kind needs, and any missing value shows an alert and returns FALSE. For example, kind
	 * "P" with an empty percentage keeps the page open. It then either saves directly, asks about
	 * saving, or allows the close.
	 */
	@Override
	public Boolean canClose() {
		String n = (String)getDataViewById("main").EditorCollectionFindByName("Edt_Fees_Activado").GetCurrentValue();
		String tipoFee = (String)getDataViewById("main").EditorCollectionFindByName("Edt_Fees_Tipo").GetCurrentValue();
		String formaPago = (String)getDataViewById("main").EditorCollectionFindByName("Edt_CodigoPago").GetCurrentValue();
		String formaPagoFee = (String)getDataViewById("main").EditorCollectionFindByName("Edt_CodigoPagoFee").GetCurrentValue();
		String porcentaje = (String)getDataViewById("main").EditorCollectionFindByName("Edt_Porcentaje").GetCurrentValue();
		String importe= (String)getDataViewById("main").EditorCollectionFindByName("Edt_Importe").GetCurrentValue();
		String minImporte= (String)getDataViewById("main").EditorCollectionFindByName("Edt_MinImporte").GetCurrentValue();
		if (pBasics.isEquals("S", n)) {
			// Enabling fees requires a fee-type payment method to exist already; otherwise the
			// page cannot close.
			if (!cTicket.IsFeeMedioPresent()) {
				fpGatewayMessage msg = new fpGatewayMessage(context);
				msg.setKind(pEnum.MessageKind.Alert);
				msg.setMessage(cCommon.getLanguageString("Forma_pago_tipo_fee_no_creada"));
				msg.setExtendedInfo("");
				msg.RunNoModal();
				return Boolean.FALSE;
			}
			// Percentage kind needs the payment method, the percentage and the minimum amount.
			if (pBasics.isEquals("P", tipoFee)){
				if (!pBasics.isNotNullAndEmpty(formaPago) || !pBasics.isNotNullAndEmpty(porcentaje) || !pBasics.isNotNullAndEmpty(minImporte)) {
					MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert, R.string.Debe_rellenar_todos_los_campos_antes_de_poder_continuar_, "");
					return  Boolean.FALSE;
				}
			}

			// Fixed amount kind needs the payment method and the amount.
			if (pBasics.isEquals("I", tipoFee)){
				if (!pBasics.isNotNullAndEmpty(formaPago) || !pBasics.isNotNullAndEmpty(importe)) {
					MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert, R.string.Debe_rellenar_todos_los_campos_antes_de_poder_continuar_, "");
					return  Boolean.FALSE;
				}
			}

			// Table kind needs at least one row in TMP_FEES.
			if (pBasics.isEquals("T", tipoFee)){
				if (dataSource.getCursor().getCount() <= 0){
					MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert, R.string.Debe_rellenar_todos_los_campos_antes_de_poder_continuar_, "");
					return  Boolean.FALSE;
				}
			}
		}
		// No stored switch value means the settings were never saved, so they are saved without a
		// question and the close goes ahead.
		if (!pBasics.isNotNullAndEmpty(ACTIVADO_ANTERIOR)) {
			if (saveConfig()) return Boolean.TRUE;
			return Boolean.FALSE;
		} else {
			// Any difference from the values loadConfig read counts as a change. Table kind while
			// enabled always counts, because grid edits are not part of the stored snapshot, so
			// closing in that state always asks.
			if (

					!pBasics.isEquals(ACTIVADO_ANTERIOR, n)
					|| !pBasics.isEquals(tipoFee, KIND_ANTERIOR)
					|| !pBasics.isEquals(CODIGOPAGO_ANTERIOR, formaPago)
                    || !pBasics.isEquals(PORCENTAJE_ANTERIOR, porcentaje)
                    || !pBasics.isEquals(importe, IMPORTE_ANTERIOR)
                    || !pBasics.isEquals(minImporte, MINIMPORTE_ANTERIOR)
                    || !pBasics.isEquals(CODIGOPAGOFEE_ANTERIOR, formaPagoFee)
                    || (pBasics.isEquals("S", n) && pBasics.isEquals("T", tipoFee))
			    ) {
				fpGatewayMessage msg = new fpGatewayMessage(context);
				msg.setKind(pEnum.MessageKind.Question);
				msg.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
				msg.setExtendedInfo("");
				msg.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
					@Override
					public void onResult(Object sender, Boolean result) {
						if (result) {
							// Yes saves and then runs the close action; No runs the close action
							// without saving. With no closeActions set, the dialog only saves or
							// does nothing.
							saveConfig();
							if (closeActions != null) closeActions.onClose();
						} else if (closeActions != null) closeActions.onClose();
					}
				});
				msg.RunNoModal();
				// FALSE because the close is finished by the dialog callback through closeActions,
				// not by the caller.
				return Boolean.FALSE;
			} else {
				return Boolean.TRUE;
			}
		}
	}

	/**
	 * Called from canClose's save question after the user answers. It may be null.
	 */
	public OnCloseActions closeActions;

	public interface OnCloseActions {
		void onClose();
	}

	/**
	 * Creates the page inside mainLl, takes its body as the root for the editors, and sets the
	 * card caption from the same string id.
	 */
	public void instantiatePage(LinearLayout mainLl, int CaptionId) {
		pageContainer = createPage(mainLl,CaptionId);
		viewRoot=(RelativeLayout)pageContainer.findViewById(R.id.assistpagebody);
		setCardCaption(cCommon.getLanguageString(CaptionId));
	}
	public void setOnCloseActions(OnCloseActions closeActions) {
		this.closeActions=closeActions;
	}

	/**
	 * The null check makes a second close harmless, because the first one sets pageContainer to
	 * null.
	 */
	@Override
	public void close() {
		super.close();
		if (pageContainer!=null) {
			pageContainer.removeAllViews();
			pageContainer.removeAllViewsInLayout();
			pageContainer=null;
		}
	}

	/**
	 * Registers "main" with an empty query on the "internal" connection. CreateCustomTable later
	 * gives it the TMP_FEES query.
	 */
	@Override
	public void createDataConnection() {
		this.addQuery("main", "","internal");
		this.getDataSourceById("main").activateDataConnection(Boolean.FALSE);
	}

	@Override
	public void createFilterBar() {
	}

	@Override
	public void createToolBar() {
	}

	@Override
	public void createFooterBar() {
	}

	/**
	 * Declares the four fields that match the TMP_FEES columns, then the config editors, the grid
	 * and its buttons. The fields come first because the grid column editors look them up by name
	 * on the "main" source. Finally it builds and fills TMP_FEES, so the grid opens with a copy of
	 * tm_Fees.
	 */
	@Override
	public void createFields() {
		this.addField("main", "Code", "DM_CODIGO_20", Boolean.TRUE, Boolean.TRUE);
		this.addField("main", "Amount", "DM_MONEY", Boolean.TRUE, Boolean.FALSE, 0.0);
		this.addField("main", "FlatFee", "DM_MONEY", Boolean.TRUE, Boolean.FALSE, 0.0);
		this.addField("main", "Percentage", "DM_PERCENT_2DEC", Boolean.TRUE, Boolean.FALSE, 0.0);

		this.addEditor("main", pEnum.EditorKindEnum.Label,"Lbl_0",null,50,90,-1,-2, cCommon.getLanguageString("INFOFEES") + "\n",null,Boolean.TRUE,"",0);
		this.addEditor("main", pEnum.EditorKindEnum.Switch,"Edt_Fees_Activado",null,50,91,250,65, cCommon.getLanguageString("fees_activated"),null,"DM_ACTIVO",0);
		this.addEditor("main", pEnum.EditorKindEnum.ComboBox,"Edt_CodigoPago",null,50,100, 200, 65, cCommon.getLanguageString("fees_forma_pago"),null,"DM_MEDIOSPAGO_NOPROPINASNOFEES",0);
		this.addEditor("main", pEnum.EditorKindEnum.ComboBox,"Edt_Fees_Tipo",null,51,100, 200, 65, cCommon.getLanguageString("fees_kind"),null,"DM_FEESKIND",0);
		this.addEditor("main", pEnum.EditorKindEnum.ComboBox,"Edt_CodigoPagoFee",null,52,100, 200, 65, cCommon.getLanguageString("fees_forma_pago_nueva"),null,"DM_MEDIOSPAGO_FEES",0);
		this.addEditor("main", pEnum.EditorKindEnum.Edit,"Edt_Porcentaje",null,50,110, 200, 65, cCommon.getLanguageString("fees_porcentaje"),null,"DM_PERCENT_2DEC",0);
		this.addEditor("main", pEnum.EditorKindEnum.Edit,"Edt_MinImporte",null,51,110, 200, 65, cCommon.getLanguageString("fees_minimporte"),null,"DM_MONEY",0);
		this.addEditor("main", pEnum.EditorKindEnum.Edit,"Edt_Importe",null,50,100, 200, 65, cCommon.getLanguageString("fees_importe"),null,"DM_MONEY",0);
		this.getDataViewById("main").EditorCollectionFindByName("Lbl_0").setLabelClass("CENTER");

		// The grid is bound to the "main" source, so it shows whatever TMP_FEES holds after each
		// refresh.
		this.addEditor("main",pEnum.EditorKindEnum.Grid,"Gr_Fees",null,490,230,-1,300, cCommon.getLanguageString("FEES_TABLE"),this.getDataSourceById("main"),false,"",1);

		this.addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_F_Code",this.getDataViewById("main").EditorCollectionFindByName("Gr_Fees"),50,170, 70, 0, cCommon.getLanguageString("Fee_Table_Code"),this.getDataSourceById("main").fieldCollectionFindByName("Code"),"DM_CODIGO_20",Boolean.TRUE,1);
		this.addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_F_Amount",this.getDataViewById("main").EditorCollectionFindByName("Gr_Fees"),50,210, 95, 0, cCommon.getLanguageString("Fee_Table_Amount"),this.getDataSourceById("main").fieldCollectionFindByName("Amount"),"DM_MONEY",Boolean.TRUE,1);
		this.addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_F_FlatFee",this.getDataViewById("main").EditorCollectionFindByName("Gr_Fees"),50,210, 100, 0, cCommon.getLanguageString("Fee_Table_FlatFee"),this.getDataSourceById("main").fieldCollectionFindByName("FlatFee"),"DM_MONEY",Boolean.TRUE,1);
		this.addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_F_Percentage",this.getDataViewById("main").EditorCollectionFindByName("Gr_Fees"),50,210, 90, 0, cCommon.getLanguageString("Fee_Table_Percent"),this.getDataSourceById("main").fieldCollectionFindByName("Percentage"),"DM_PERCENT_3DEC",Boolean.TRUE,1);

		this.addEditor("main", pEnum.EditorKindEnum.Button,"Bt_Add",null,490,540, 90, cCommon.getLanguageString("fees_add"),null,"DM_NOMBRE_60",1);
		this.addEditor("main", pEnum.EditorKindEnum.Button,"Bt_Edit",null,585,540, 90, cCommon.getLanguageString("fees_edit"),null,"DM_NOMBRE_60",1);
		this.addEditor("main", pEnum.EditorKindEnum.Button,"Bt_Delete",null,680,540, 90, cCommon.getLanguageString("fees_delete"),null,"DM_NOMBRE_60",1);

		this.addEditor("main", pEnum.EditorKindEnum.Button,"Bt_Import",null,775,550, 90, cCommon.getLanguageString("fees_import"),null,"DM_NOMBRE_60",1);
		this.addEditor("main", pEnum.EditorKindEnum.Button,"Bt_Export",null,870,550, 90, cCommon.getLanguageString("fees_export"),null,"DM_NOMBRE_60",1);

		// Order matters: CreateCustomTable sets dataSource and creates the table that FeesToTable
		// inserts into.
		CreateCustomTable();
		FeesToTable();
	}

	@Override
	public void createActions() {
	}

	/**
	 * Records a delete in the tracker under the record's "Codigo" value.
	 */
	@Override
	public void trackDelete(String tableName, ContentValues recordValues) {
		Trackers.Companion.addTrackerData(Entity.Fee, Kind.Delete, recordValues.getAsString("Codigo"));
	}

	/**
	 * Arguments for cCallExport. The output path is directory followed directly by fileName.
	 */
	public class cCallExportInfo {
		public String directory;
		public String fileName;
		public fpGenericDataSource dataSource;
	}

	/**
	 * Exports the "main" source to an XLS file on a background thread. onPreExecute and
	 * onPostExecute run on the UI thread to show and close the progress dialog, and onPostExecute
	 * hands the result to the listener. doInBackground stores the info that buildXlsContent and
	 * writeXls read.
	 */
	public class cCallExport extends AsyncTask<cCallExportInfo, String, Boolean> {
		public ProgressDialog progressDialog;
		public Context theContext;
		public cCallExportInfo info;

		public final String getCashRegisterCode() {
			String caja = fpConfigData.getConfig("CAJA", "CAJA");
			if (!pBasics.isNotNullAndEmpty(caja)) caja = "01";
			return caja;
		}

		/**
		 * Walks the source's cursor from the first row to the end, keeping only the four fee
		 * columns of each row, and puts them in a single sheet named "Fees". It moves the shared
		 * cursor and leaves it past the last row.
		 */
		public final fpGenericImportExport.XLSContent buildXlsContent() {
			ArrayList<ContentValues> content = new ArrayList<ContentValues>();

			fpGenericDataSource dataSource = info.dataSource;
			dataSource.getCursor().moveToFirst();

			String[] cols = new String[] {"Code", "Amount", "FlatFee", "Percentage"};
			while (!CursorEndChecker.isCursorAtEnd(dataSource)) {
				ContentValues cv= pBasics.getRecordWithoutImagesHexColor(cols, dataSource.getCursor().getCursor());
				content.add(cv);
				dataSource.getCursor().moveToNext();
			}

			fpGenericImportExport.XLSContent cont = new fpGenericImportExport.XLSContent();
			cont.cv = content;
			cont.columns = cols;
			cont.sheetname = "Fees";
			return cont;
		}

		public final String appendSuffix(String key, boolean isList) {
			if (!isList) return key;
			return key + "T";
		}

		public OnTaskCompleted onTaskCompleted = null;

		public void setOnTaskCompleted(OnTaskCompleted listener){
			this.onTaskCompleted = listener;
		}

		@Override
		public void onPreExecute() {
			progressDialog = ProgressDialogIndeterminate.newInstance(psCommon.INSTANCE.getContext(),
					cCommon.getLanguageString("Procesando___"),
					cCommon.getLanguageString("EXPORTANDODATOS"),
					psCommon.currentPragma.indeterminateColor);
		}

		@Override
		public void onProgressUpdate(String... values) {
			progressDialog.setMessage(values[0]);
		}

		/**
		 * Only the first argument is used. It is kept in info for the helper methods.
		 */
		@Override
		public Boolean doInBackground(cCallExportInfo... params) {
			info= params[0];
			return writeXls();
		}

		/**
		 * The file path is plain string concatenation. For example, directory "/data/out/" and
		 * fileName "fees.xls" give "/data/out/fees.xls", so a directory without a trailing
		 * separator is joined straight to the name. The result is whatever ExportXLS reports.
		 */
		public final Boolean writeXls() {
			fpGenericImportExport.XLSContent[] content = new fpGenericImportExport.XLSContent[1];
			content[0] = buildXlsContent();
			return fpGenericImportExport.ExportXLS(content, info.directory + info.fileName);
		}

		public final ContentValues mergeValues(String cols[], ContentValues records[]) {
			ContentValues ret = new ContentValues();
			for (String col : cols) {
				int rest = Integer.parseInt(col.substring(0,1));
				col = col.substring(2);
				if (pBasics.isEquals("*", col)) {
					ret.putAll(records[rest]);
				} else {
					Object valu = records[rest].get(col);
					if (valu == null) ret.putNull(col);
					else {
						if (valu instanceof String) {
							ret.put(col, (String) valu);
						}
						if (valu instanceof java.lang.Byte) {
							ret.put(col, (java.lang.Byte) valu);
						}

						if (valu instanceof java.lang.Short) {
							ret.put(col, (java.lang.Short) valu);
						}

						if (valu instanceof java.lang.Integer) {
							ret.put(col, (java.lang.Integer) valu);
						}

						if (valu instanceof java.lang.Long) {
							ret.put(col, (java.lang.Long) valu);
						}

						if (valu instanceof java.lang.Float) {
							ret.put(col, (java.lang.Float) valu);
						}

						if (valu instanceof java.lang.Boolean) {
							ret.put(col, (java.lang.Boolean) valu);
						}

						if (valu instanceof java.lang.Double) {
							ret.put(col, (java.lang.Double) valu);
						}

						if (valu instanceof byte[]) {
							ret.put(col, (byte[]) valu);
						}
					}
				}
			}
			return ret;
		}

		/**
		 * Closes the progress dialog before reporting, so the result message is not shown under
		 * it.
		 */
		@Override
		public void onPostExecute(Boolean result) {
			progressDialog.cancel();
			if (this.onTaskCompleted!=null) this.onTaskCompleted.TaskCompleted(result);
		}
	}

	/**
	 * Callback from the import and export tasks with their Boolean result.
	 */
	public interface OnTaskCompleted {
		void TaskCompleted(Boolean result);
	}

	/**
	 * Arguments for cCallImport. The file path is directory followed directly by fileName, and
	 * mode decides whether TMP_FEES is emptied first.
	 */
	public class cCallImportInfo {
		public String directory;
		public String fileName;
		public ImportModeEnum mode;
		public fpGenericDataSource dataSource;
	}

	/**
	 * Imports an XLS file into TMP_FEES on a background thread. It follows the same lifecycle as
	 * cCallExport: a progress dialog before, the work in doInBackground, and the listener after.
	 */
	public class cCallImport extends AsyncTask<cCallImportInfo, String, Boolean> {
		public ProgressDialog progressDialog;
		public Context theContext;
		public cCallImportInfo info;

		/**
		 * Any exception from the insert is turned into false, so one bad row does not stop the
		 * loop in importRows.
		 */
		public final boolean insertRow(String tableName, ContentValues cv) {
			try {
				info.dataSource.insert(tableName, cv);
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		/**
		 * Like insertRow, any exception is turned into false.
		 */
		public final boolean clearTable(String tableName) {
			try {
				info.dataSource.clearData(tableName);
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		public final String getCashRegisterCode() {
			String caja = fpConfigData.getConfig("CAJA", "CAJA");
			if (!pBasics.isNotNullAndEmpty(caja)) caja = "01";
			return caja;
		}

		/**
		 * Copies only the listed keys from cv, keeping each value's type. A key that is missing or
		 * null becomes an explicit null. A value of a type not checked below is not copied at all,
		 * so that key is absent from the result.
		 */
		public final ContentValues copyValues(String[] columns, ContentValues cv) {
			ContentValues ret = new ContentValues();
			for (String key : columns) {
				Object valu = cv.get(key);
				if (valu == null) ret.putNull(key);
				else {
					if (valu instanceof String) {
						ret.put(key, (String) valu);
					}
					if (valu instanceof java.lang.Byte) {
						ret.put(key, (java.lang.Byte) valu);
					}

					if (valu instanceof java.lang.Short) {
						ret.put(key, (java.lang.Short) valu);
					}

					if (valu instanceof java.lang.Integer) {
						ret.put(key, (java.lang.Integer) valu);
					}

					if (valu instanceof java.lang.Long) {
						ret.put(key, (java.lang.Long) valu);
					}

					if (valu instanceof java.lang.Float) {
						ret.put(key, (java.lang.Float) valu);
					}

					if (valu instanceof java.lang.Boolean) {
						ret.put(key, (java.lang.Boolean) valu);
					}

					if (valu instanceof java.lang.Double) {
						ret.put(key, (java.lang.Double) valu);
					}

					if (valu instanceof byte[]) {
						ret.put(key, (byte[]) valu);
					}
				}
			}
			return ret;
		}

		public final String appendSuffix(String key, boolean isList) {
			if (!isList) return key;
			return key + "T";
		}

		public OnTaskCompleted onTaskCompleted = null;

		public void setOnTaskCompleted(OnTaskCompleted listener){
			this.onTaskCompleted = listener;
		}

		@Override
		public void onPreExecute() {
			progressDialog = ProgressDialogIndeterminate.newInstance(psCommon.INSTANCE.getContext(),
					cCommon.getLanguageString("Procesando___"),
					cCommon.getLanguageString("IMPORTANDODATOS"),
					psCommon.currentPragma.indeterminateColor);
		}

		@Override
		public void onProgressUpdate(String... values) {
			progressDialog.setMessage(values[0]);
		}

		/**
		 * Only the first argument is used, and it is kept in info for importXls and importRows.
		 */
		@Override
		public Boolean doInBackground(cCallImportInfo... params) {
			info= params[0];
			return importXls();
		}

		/**
		 * Reads the file and imports only the first sheet. An unreadable file or one with no
		 * sheets returns false and imports nothing.
		 */
		public final Boolean importXls() {
			Boolean ret = false;
			fpGenericImportExport.XLSContent content[] = fpGenericImportExport.ImportXLS(info.directory + info.fileName, null);

			if ((content != null) && (content.length > 0)) {
				ret = importContent(content[0], info.mode);
			}

			return ret;
		}

		/**
		 * A null sheet counts as success with nothing imported.
		 */
		public final boolean importContent(fpGenericImportExport.XLSContent content, ImportModeEnum mode) {
			if (content != null) {
				return importRows(content, mode);
			}
			return true;
		}

		/**
		 * Runs on the background thread. In FullClear mode a failed clear marks the result false
		 * but the rows are still inserted. Each row is rebuilt with Code as text and the three
		 * numbers as Double. Text that Double.valueOf cannot parse throws NumberFormatException,
		 * which is not caught here. The result is true only if every step succeeded.
		 */
		public final boolean importRows(fpGenericImportExport.XLSContent content, ImportModeEnum mode) {
			boolean ret = true;

			if (content!=null) {
				if (mode == ImportModeEnum.FullClear) if (!clearTable("TMP_FEES")) ret = false;

				for (ContentValues cv : content.cv) {
					// Reduces the sheet row to the four table columns, so extra columns in the
					// file are ignored.
					ContentValues src = copyValues(new String[]{"Code", "Amount", "FlatFee", "Percentage"}, cv);
					ContentValues final_cv;

					final_cv = new ContentValues();

					final_cv.put("Code", src.getAsString("Code"));
					// Values go through their string form to Double. For example, "2.5" becomes
					// 2.5. A null value is left out, so the insert of that row fails and is skipped.
					if (src.getAsString("Amount") != null) final_cv.put("Amount", Double.valueOf(src.getAsString("Amount")));
					if (src.getAsString("FlatFee") != null) final_cv.put("FlatFee", Double.valueOf(src.getAsString("FlatFee")));
					if (src.getAsString("Percentage") != null) final_cv.put("Percentage", Double.valueOf(src.getAsString("Percentage")));

					if (!insertRow("TMP_FEES", final_cv)) ret = false;
				}
			}

			// The cursor refresh is posted to the main thread because the grid reads that cursor
			// there. It is queued on every path, including a null sheet.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					info.dataSource.refreshCursor();
				}
			});

			return ret;
		}

		@Override
		public void onPostExecute(Boolean result) {
			progressDialog.cancel();
			if (this.onTaskCompleted!=null) this.onTaskCompleted.TaskCompleted(result);
		}
	}

	/**
	 * Card that edits one TMP_FEES row. The Add and Edit buttons give it the page's own data
	 * sources, so its changes go to the rows the grid shows, keyed on Code.
	 */
	public class FeeEditor extends fpGenericData {
		public String extraInfo;

		public FeeEditor(Object winParent, Context context) {
			super(null);
			dataTable="TMP_FEES";
			keyFields.add("Code");

			this.context = context;
			setWindowParent(winParent);
			gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
			setHelpCaption("");
			setHelpMessage("");

			// Fixed card size in layout units.
			setCardHeight(580);
			setCardWidth(620);
		}

		@Override
		public void createToolBar() {
		}

		@Override
		public void createFilterBar() {
		}

		@Override
		public void createFooterBar() {
		}

		/**
		 * Binds one editor to each of the four fields of the shared "main" source.
		 */
		@Override
		public void createFields() {
			this.addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Codigo",null,20,80,100, cCommon.getLanguageString("Fee_Table_Code"),this.getDataSourceById("main").fieldCollectionFindByName("Code"),"DM_CODIGO_20",0);
			this.addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Nombre",null,20,140, 130, cCommon.getLanguageString("Fee_Table_Amount"),this.getDataSourceById("main").fieldCollectionFindByName("Amount"),"DM_MONEY", 0);
			this.addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Nombre",null,20,200, 130, cCommon.getLanguageString("Fee_Table_FlatFee"),this.getDataSourceById("main").fieldCollectionFindByName("FlatFee"),"DM_MONEY", 0);
			this.addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Nombre",null,20,260, 130, cCommon.getLanguageString("Fee_Table_Percent"),this.getDataSourceById("main").fieldCollectionFindByName("Percentage"),"DM_PERCENT_3DEC", 0);
		}

		@Override
		public void createActions() {
		}

		@Override
		public void createDataConnection() {
		}

		/**
		 * Edits and inserts are recorded in the tracker under the record's "Codigo" value.
		 */
		@Override
		public void trackEdit(String tableName, ContentValues recordValues) {
			Trackers.Companion.addTrackerData(Entity.Fee, Kind.Edit, recordValues.getAsString("Codigo"));
		}

		@Override
		public void trackInsert(String tableName, ContentValues recordValues) {
			Trackers.Companion.addTrackerData(Entity.Fee, Kind.Insert, recordValues.getAsString("Codigo"));
		}

		/**
		 * Suggests the next Code for a new row: one more than the largest Code that parses as an
		 * integer. For example, Codes "3", "10" and "A" give 10 ("A" counts as 0), so the default
		 * is "11". An empty table or no positive number gives "1". The cursor is put back
		 * afterwards so Edit still works on the selected row.
		 */
		@Override
		public void manuallyCreateComponents() {
			super.manuallyCreateComponents();

			//Vamos a buscar el maximo
			int currentPosition = getDataSourceById("main").getCursor().getCursor().getPosition();
			int totalRecords = getDataSourceById("main").getCursor().getCount();
			int knownNumber=0;
			if (totalRecords>0) {
				getDataSourceById("main").getCursor().moveToFirst();
				while (!getDataSourceById("main").getCursor().getCursor().isAfterLast()) {
					int currentVal = 0;
					try {
						currentVal = Integer.valueOf(getDataSourceById("main").getCursor().getString("Code"));
					} catch (Exception ignored) {
					}
					if (currentVal >= knownNumber) {
						knownNumber = currentVal;
					}
					getDataSourceById("main").getCursor().moveToNext();
				}
			}
			// Restores the row that was selected before the scan, or -1 if none was.
			getDataSourceById("main").getCursor().moveToPosition(currentPosition);
			//fin buscar maximo
			fpField tt = getDataSourceById("main").fieldCollectionFindByName("Code");
			tt.setFieldDefaultValue(String.valueOf(knownNumber+1));
		}

		@Override
		public void manuallyDestroyComponents() {
			super.manuallyDestroyComponents();
		}

		@Override
		public void viewInitialized() {
			super.viewInitialized();
		}
	}

	/**
	 * Wires the switch, the kind combo and the five buttons, then loads the stored config into the
	 * editors. loadConfig runs last because it writes into the editors built by createFields.
	 */
	@Override
	public void viewInitialized() {
		fpEditSwitch sw = (fpEditSwitch)((fpGatewayEditSwitch)FeesComponentGetter.getFeesComponent(this,"main","Edt_Fees_Activado")).getComponent();
		sw.setOnControlChangeValueListener(new fpEditBaseControl.OnControlChangeValueListener() {
			@Override
			public void onChangeValue(Object sender, Object value) {
				// Switch on enables the kind and both payment method combos, then enables the
				// amount, percentage or table controls according to the current kind. Switch off
				// disables all of them.
				if (pBasics.isEquals("S",(String)value)) {
					((fpGatewayEditComboBox)FeesComponentGetter.getFeesComponent(aFees.this,"main","Edt_Fees_Tipo")).setEnabled(Boolean.TRUE);
					((fpGatewayEditComboBox)FeesComponentGetter.getFeesComponent(aFees.this,"main","Edt_CodigoPago")).setEnabled(Boolean.TRUE);
					((fpGatewayEditComboBox)FeesComponentGetter.getFeesComponent(aFees.this,"main","Edt_CodigoPagoFee")).setEnabled(Boolean.TRUE);

					// The kind is read from the editor so that switching on restores the controls
					// for the kind already chosen.
					final String tipo = (String)getDataViewByIdNoCreate("main").EditorCollectionFindByName("Edt_Fees_Tipo").GetCurrentValue();
					if (pBasics.isEquals("P",tipo)) {
						((fpGatewayEditText) FeesComponentGetter.getFeesComponent(aFees.this, "main", "Edt_Importe")).setEnabled(Boolean.FALSE);
						((fpGatewayEditText) FeesComponentGetter.getFeesComponent(aFees.this, "main", "Edt_MinImporte")).setEnabled(Boolean.TRUE);
						((fpGatewayEditText) FeesComponentGetter.getFeesComponent(aFees.this, "main", "Edt_Porcentaje")).setEnabled(Boolean.TRUE);

						((fpGatewayEditGrid) FeesComponentGetter.getFeesComponent(aFees.this, "main", "Gr_Fees")).setEnabled(Boolean.FALSE);
						((fpGatewayEditButton) FeesComponentGetter.getFeesComponent(aFees.this, "main", "Bt_Add")).setEnabled(Boolean.FALSE);
						((fpGatewayEditButton) FeesComponentGetter.getFeesComponent(aFees.this, "main", "Bt_Edit")).setEnabled(Boolean.FALSE);
						((fpGatewayEditButton) FeesComponentGetter.getFeesComponent(aFees.this, "main", "Bt_Delete")).setEnabled(Boolean.FALSE);
						((fpGatewayEditButton) FeesComponentGetter.getFeesComponent(aFees.this, "main", "Bt_Import")).setEnabled(Boolean.FALSE);
						((fpGatewayEditButton) FeesComponentGetter.getFeesComponent(aFees.this, "main", "Bt_Export")).setEnabled(Boolean.FALSE);
					}
					if (pBasics.isEquals("I",tipo)) {
						((fpGatewayEditText) FeesComponentGetter.getFeesComponent(aFees.this, "main", "Edt_Importe")).setEnabled(Boolean.TRUE);
						((fpGatewayEditText) FeesComponentGetter.getFeesComponent(aFees.this, "main", "Edt_MinImporte")).setEnabled(Boolean.FALSE);
						((fpGatewayEditText) FeesComponentGetter.getFeesComponent(aFees.this, "main", "Edt_Porcentaje")).setEnabled(Boolean.FALSE);

						((fpGatewayEditGrid) FeesComponentGetter.getFeesComponent(aFees.this, "main", "Gr_Fees")).setEnabled(Boolean.FALSE);
						((fpGatewayEditButton) FeesComponentGetter.getFeesComponent(aFees.this, "main", "Bt_Add")).setEnabled(Boolean.FALSE);
						((fpGatewayEditButton) FeesComponentGetter.getFeesComponent(aFees.this, "main", "Bt_Edit")).setEnabled(Boolean.FALSE);
						((fpGatewayEditButton) FeesComponentGetter.getFeesComponent(aFees.this, "main", "Bt_Delete")).setEnabled(Boolean.FALSE);
						((fpGatewayEditButton) FeesComponentGetter.getFeesComponent(aFees.this, "main", "Bt_Import")).setEnabled(Boolean.FALSE);
						((fpGatewayEditButton) FeesComponentGetter.getFeesComponent(aFees.this, "main", "Bt_Export")).setEnabled(Boolean.FALSE);
					}
					if (pBasics.isEquals("T",tipo)) {
						((fpGatewayEditText) FeesComponentGetter.getFeesComponent(aFees.this, "main", "Edt_Importe")).setEnabled(Boolean.FALSE);
						((fpGatewayEditText) FeesComponentGetter.getFeesComponent(aFees.this, "main", "Edt_MinImporte")).setEnabled(Boolean.FALSE);
						((fpGatewayEditText) FeesComponentGetter.getFeesComponent(aFees.this, "main", "Edt_Porcentaje")).setEnabled(Boolean.FALSE);

						((fpGatewayEditGrid) FeesComponentGetter.getFeesComponent(aFees.this, "main", "Gr_Fees")).setEnabled(Boolean.TRUE);
						((fpGatewayEditButton) FeesComponentGetter.getFeesComponent(aFees.this, "main", "Bt_Add")).setEnabled(Boolean.TRUE);
						((fpGatewayEditButton) FeesComponentGetter.getFeesComponent(aFees.this, "main", "Bt_Edit")).setEnabled(Boolean.TRUE);
						((fpGatewayEditButton) FeesComponentGetter.getFeesComponent(aFees.this, "main", "Bt_Delete")).setEnabled(Boolean.TRUE);
						((fpGatewayEditButton) FeesComponentGetter.getFeesComponent(aFees.this, "main", "Bt_Import")).setEnabled(Boolean.TRUE);
						((fpGatewayEditButton) FeesComponentGetter.getFeesComponent(aFees.this, "main", "Bt_Export")).setEnabled(Boolean.TRUE);
					}
				} else {
					((fpGatewayEditComboBox)FeesComponentGetter.getFeesComponent(aFees.this,"main","Edt_Fees_Tipo")).setEnabled(Boolean.FALSE);
					((fpGatewayEditComboBox)FeesComponentGetter.getFeesComponent(aFees.this,"main","Edt_CodigoPago")).setEnabled(Boolean.FALSE);
					((fpGatewayEditComboBox)FeesComponentGetter.getFeesComponent(aFees.this,"main","Edt_CodigoPagoFee")).setEnabled(Boolean.FALSE);
					((fpGatewayEditText)FeesComponentGetter.getFeesComponent(aFees.this,"main","Edt_Importe")).setEnabled(Boolean.FALSE);
					((fpGatewayEditText)FeesComponentGetter.getFeesComponent(aFees.this,"main","Edt_MinImporte")).setEnabled(Boolean.FALSE);
					((fpGatewayEditText)FeesComponentGetter.getFeesComponent(aFees.this,"main","Edt_Porcentaje")).setEnabled(Boolean.FALSE);
					((fpGatewayEditGrid) FeesComponentGetter.getFeesComponent(aFees.this,"main","Gr_Fees")).setEnabled(Boolean.FALSE);
					((fpGatewayEditButton) FeesComponentGetter.getFeesComponent(aFees.this,"main","Bt_Add")).setEnabled(Boolean.FALSE);
					((fpGatewayEditButton) FeesComponentGetter.getFeesComponent(aFees.this,"main","Bt_Edit")).setEnabled(Boolean.FALSE);
					((fpGatewayEditButton) FeesComponentGetter.getFeesComponent(aFees.this,"main","Bt_Delete")).setEnabled(Boolean.FALSE);
					((fpGatewayEditButton) FeesComponentGetter.getFeesComponent(aFees.this,"main","Bt_Import")).setEnabled(Boolean.FALSE);
					((fpGatewayEditButton) FeesComponentGetter.getFeesComponent(aFees.this,"main","Bt_Export")).setEnabled(Boolean.FALSE);
				}
			}
		});

		// Enables the controls that belong to the chosen kind: percentage and minimum for "P", the
		// fixed amount for "I", the grid and its buttons for "T". This handler does not look at
		// the switch.
		fpEditComboBox cb = (fpEditComboBox)((fpGatewayEditComboBox)this.getDataViewById("main").EditorCollectionFindByName("Edt_Fees_Tipo").getComponentReference()).getComponent();
		cb.setOnControlChangeValueListener(new fpEditBaseControl.OnControlChangeValueListener() {
			@Override
			public void onChangeValue(Object sender, Object value) {
				String tipo = (String)value;

				if (pBasics.isEquals("P",tipo)) {
					((fpGatewayEditText)FeesComponentGetter.getFeesComponent(aFees.this,"main","Edt_Importe")).setEnabled(Boolean.FALSE);
					((fpGatewayEditText)FeesComponentGetter.getFeesComponent(aFees.this,"main","Edt_MinImporte")).setEnabled(Boolean.TRUE);
					((fpGatewayEditText)FeesComponentGetter.getFeesComponent(aFees.this,"main","Edt_Porcentaje")).setEnabled(Boolean.TRUE);

					((fpGatewayEditGrid) FeesComponentGetter.getFeesComponent(aFees.this,"main","Gr_Fees")).setEnabled(Boolean.FALSE);
					((fpGatewayEditButton) FeesComponentGetter.getFeesComponent(aFees.this,"main","Bt_Add")).setEnabled(Boolean.FALSE);
					((fpGatewayEditButton) FeesComponentGetter.getFeesComponent(aFees.this,"main","Bt_Edit")).setEnabled(Boolean.FALSE);
					((fpGatewayEditButton) FeesComponentGetter.getFeesComponent(aFees.this,"main","Bt_Delete")).setEnabled(Boolean.FALSE);
					((fpGatewayEditButton) FeesComponentGetter.getFeesComponent(aFees.this,"main","Bt_Import")).setEnabled(Boolean.FALSE);
					((fpGatewayEditButton) FeesComponentGetter.getFeesComponent(aFees.this,"main","Bt_Export")).setEnabled(Boolean.FALSE);
				}
				if (pBasics.isEquals("I",tipo)) {
					((fpGatewayEditText)FeesComponentGetter.getFeesComponent(aFees.this,"main","Edt_Importe")).setEnabled(Boolean.TRUE);
					((fpGatewayEditText)FeesComponentGetter.getFeesComponent(aFees.this,"main","Edt_MinImporte")).setEnabled(Boolean.FALSE);
					((fpGatewayEditText)FeesComponentGetter.getFeesComponent(aFees.this,"main","Edt_Porcentaje")).setEnabled(Boolean.FALSE);

					((fpGatewayEditGrid) FeesComponentGetter.getFeesComponent(aFees.this,"main","Gr_Fees")).setEnabled(Boolean.TRUE);
					((fpGatewayEditGrid) FeesComponentGetter.getFeesComponent(aFees.this,"main","Gr_Fees")).setEnabled(Boolean.FALSE);
					((fpGatewayEditButton) FeesComponentGetter.getFeesComponent(aFees.this,"main","Bt_Add")).setEnabled(Boolean.FALSE);
					((fpGatewayEditButton) FeesComponentGetter.getFeesComponent(aFees.this,"main","Bt_Edit")).setEnabled(Boolean.FALSE);
					((fpGatewayEditButton) FeesComponentGetter.getFeesComponent(aFees.this,"main","Bt_Delete")).setEnabled(Boolean.FALSE);
					((fpGatewayEditButton) FeesComponentGetter.getFeesComponent(aFees.this,"main","Bt_Import")).setEnabled(Boolean.FALSE);
					((fpGatewayEditButton) FeesComponentGetter.getFeesComponent(aFees.this,"main","Bt_Export")).setEnabled(Boolean.FALSE);
				}
				if (pBasics.isEquals("T",tipo)) {
					((fpGatewayEditText)FeesComponentGetter.getFeesComponent(aFees.this,"main","Edt_Importe")).setEnabled(Boolean.FALSE);
					((fpGatewayEditText)FeesComponentGetter.getFeesComponent(aFees.this,"main","Edt_MinImporte")).setEnabled(Boolean.FALSE);
					((fpGatewayEditText)FeesComponentGetter.getFeesComponent(aFees.this,"main","Edt_Porcentaje")).setEnabled(Boolean.FALSE);

					((fpGatewayEditGrid) FeesComponentGetter.getFeesComponent(aFees.this,"main","Gr_Fees")).setEnabled(Boolean.TRUE);
					((fpGatewayEditButton) FeesComponentGetter.getFeesComponent(aFees.this,"main","Bt_Add")).setEnabled(Boolean.TRUE);
					((fpGatewayEditButton) FeesComponentGetter.getFeesComponent(aFees.this,"main","Bt_Edit")).setEnabled(Boolean.TRUE);
					((fpGatewayEditButton) FeesComponentGetter.getFeesComponent(aFees.this,"main","Bt_Delete")).setEnabled(Boolean.TRUE);
					((fpGatewayEditButton) FeesComponentGetter.getFeesComponent(aFees.this,"main","Bt_Import")).setEnabled(Boolean.TRUE);
					((fpGatewayEditButton) FeesComponentGetter.getFeesComponent(aFees.this,"main","Bt_Export")).setEnabled(Boolean.TRUE);
				}
			}
		});

		// Opens a FeeEditor insert card on the page's data sources, so the new row is added to
		// TMP_FEES and shown in the grid.
		fpGatewayEditButton ed= (fpGatewayEditButton)this.getDataViewById("main").EditorCollectionFindByName("Bt_Add").getComponentReference();
		ed.setOnControlClickListener(new fpGatewayEditBaseControl.OnAbstractControlClickListener() {
			@Override
			public void onClick(Object sender, fpEditor editor) {
				fpGenericData generic= new FeeEditor(getWindowParent(),context);
				generic.setCardCaption(cCommon.getLanguageString("Insertar_Fee"));
				generic.setCardKind(pEnum.CardKind.Insert);
				generic.setDataSources(getDataSources());
				generic.setCardParent(getWindowParent());
				generic.createLayout("main");
			}
		});

		// Opens a FeeEditor edit card for the selected row, or shows an alert when no row is
		// selected.
		ed= (fpGatewayEditButton)this.getDataViewById("main").EditorCollectionFindByName("Bt_Edit").getComponentReference();
		ed.setOnControlClickListener(new fpGatewayEditBaseControl.OnAbstractControlClickListener() {
			@Override
			public void onClick(Object sender, fpEditor editor) {
				// A cursor position below zero means no grid row is selected.
				if (getDataSourceById("main").getCursor().getCursor().getPosition()<0) {
					fpGatewayMessage msg = new fpGatewayMessage(context);
					msg.setKind(pEnum.MessageKind.Alert);
					msg.setMessage(cCommon.getLanguageString("NO_SELECTED_FEE"));
					msg.setExtendedInfo("");
					msg.RunNoModal();
				} else {
					fpGenericData generic= new FeeEditor(getWindowParent(),context);
					generic.setCardCaption(cCommon.getLanguageString("Insertar_Fee"));
					generic.setCardKind(pEnum.CardKind.Edit);
					generic.setDataSources(getDataSources());
					generic.setCardParent(getWindowParent());
					generic.createLayout("main");
				}
			}
		});

		// Shows the no-selection alert when no row is selected.
		ed= (fpGatewayEditButton)this.getDataViewById("main").EditorCollectionFindByName("Bt_Delete").getComponentReference();
		ed.setOnControlClickListener(new fpGatewayEditBaseControl.OnAbstractControlClickListener() {
			@Override
			public void onClick(Object sender, fpEditor editor) {
				if (getDataSourceById("main").getCursor().getCursor().getPosition()<0) {
					fpGatewayMessage msg = new fpGatewayMessage(context);
					msg.setKind(pEnum.MessageKind.Alert);
					msg.setMessage(cCommon.getLanguageString("NO_SELECTED_FEE"));
					msg.setExtendedInfo("");
					msg.RunNoModal();
				}
			}
		});

		// After confirmation and a file chosen for reading, imports in FullClear mode, so the file
		// replaces every TMP_FEES row. Nothing reaches tm_Fees until saveConfig runs.
		ed= (fpGatewayEditButton)this.getDataViewById("main").EditorCollectionFindByName("Bt_Import").getComponentReference();
		ed.setOnControlClickListener(new fpGatewayEditBaseControl.OnAbstractControlClickListener() {
			@Override
			public void onClick(Object sender, fpEditor editor) {
				pQuestion pq = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DESEAIMPORTARDATOSEXCEL), context);
				pq.setOnDialogResult(new pQuestion.OnDialogResult() {
					@Override
					public void onResult(Object caller, pQuestion.DialogResult Result) {
						if (Result == pQuestion.DialogResult.OK) {
							((cGenericActivity)context).LaunchFileSelectorDirectory("fees_export", pEnum.fposFileSelectorKind.SelectFileToRead,
									new cGenericActivity.FileSelectorListener() {
										@Override
										public void FileSelected(int ret, String param1, String param2, String param3) {
											runImport(ret, param1, param2, param3, ImportModeEnum.FullClear);
										}
									});
						}
					}
				});
				pq.RunNoModal();
			}
		});

		// After confirmation and a file chosen for writing, exports the current TMP_FEES rows.
		// Import and export share the "fees_export" selector key.
		ed= (fpGatewayEditButton)this.getDataViewById("main").EditorCollectionFindByName("Bt_Export").getComponentReference();
		ed.setOnControlClickListener(new fpGatewayEditBaseControl.OnAbstractControlClickListener() {
			@Override
			public void onClick(Object sender, fpEditor editor) {
				pQuestion pq = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DESEAEXPORTARDATOSEXCEL), context);
				pq.setOnDialogResult(new pQuestion.OnDialogResult() {
					@Override
					public void onResult(Object caller, pQuestion.DialogResult result) {
						if (result == pQuestion.DialogResult.OK) {
							((cGenericActivity)context).LaunchFileSelectorDirectory("fees_export", pEnum.fposFileSelectorKind.SelectFileToWrite,
									new cGenericActivity.FileSelectorListener() {
										@Override
										public void FileSelected(int ret, String param1, String param2, String param3) {
											runExport(ret, param1, param2, param3);
										}
									});
						}
					}
				});
				pq.RunNoModal();
			}
		});


		// Fills the editors from the config after all listeners are in place.
		loadConfig();
	}
}
