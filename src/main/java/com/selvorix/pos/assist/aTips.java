/*
 * Runs a settings page for tips. createFields builds the editors of the "main" view.
 * viewInitialized resolves the payment gateway and its exporter, attaches listeners that enable or
 * disable dependent editors, and then calls loadSettings. loadSettings copies the CLNT
 * configuration keys into the editors and keeps a snapshot of each value in the *_ANTERIOR fields.
 * When the page is about to close, canClose checks the required fields and compares the editors
 * with the snapshots. It then saves at once, closes, or asks a question whose answer leads to
 * saveSettings and to the registered OnCloseActions callback.
 */
package com.selvorix.pos.assist;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.devices.fpDevicePaymentGateway;
import com.selvorix.base.components.fpEditBaseControl;
import com.selvorix.base.components.fpEditSwitch;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditComboBox;
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.gateway.fpGatewayEditMemo;
import com.selvorix.base.gateway.fpGatewayEditSwitch;
import com.selvorix.base.gateway.fpGatewayEditText;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.trackers.Entity;
import com.selvorix.pos.commons.persistence.trackers.Kind;
import com.selvorix.pos.commons.persistence.trackers.Trackers;
import com.selvorix.pos.database.cPersistMedios;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;

/**
 * Keeps its state in the editors and in the snapshot fields. The only values read from outside are
 * the gateway and exporter found in viewInitialized, and fpConfigData, which loadSettings reads
 * and saveSettings writes.
 */
public class aTips extends fpGenericData {
	/**
	 * Set by instantiatePage from createPage. close() empties it and sets it to null, so it is
	 * only usable between construction and close.
	 */
	public LinearLayout pageContainer;
	protected fpGatewayEditGridView eGV;
	/**
	 * Called from the answer callback of the save question in canClose, after Yes and after No.
	 * When it is null, answering the question does nothing beyond the optional save.
	 */
	public OnCloseActions closeActions;

	/**
	 * Filled in viewInitialized by dDevices.loadDevicePaymentGateway. While it is null,
	 * isAutoTipsSelectable returns true.
	 */
	public fpDevicePaymentGateway paymentGateway = null;
	/**
	 * Created only when paymentGateway is not null. When both are set, its isAutoTipsEnabled
	 * answer alone decides whether the ManualAuto switch may hold "A".
	 */
	public cExporterPaymentSkeleton paymentExporter = null;

	/**
	 * Raw TIPS_FORCREATOR value as read, kept before it is mapped to "N". canClose compares it
	 * with the Edt_Propina_Calculo editor.
	 */
	protected String PROPINA_CALCULO_ANTERIOR;
	
	/**
	 * Raw TIPS_ACTIVATED value. It is empty or null when nothing is stored, and canClose treats
	 * that as a first visit: it saves without asking.
	 */
	protected String ACTIVADO_ANTERIOR = "";
	/**
	 * Each snapshot starts as "" and is overwritten by loadSettings. MANUALAUTO is stored after
	 * being forced to "M", COMENSALES after defaulting to "1" and PORCENTAJEAVISO after defaulting
	 * to "50". The other snapshots hold the raw config value.
	 */
	protected String MANUALAUTO_ANTERIOR = "";
	protected String CODIGOPAGO_ANTERIOR = "";
	protected String PORCENTAJE_ANTERIOR = "";
	protected String MESAS_ANTERIOR = "";
	protected String COMENSALES_ANTERIOR = "";
	protected String IMPUESTOS_ANTERIOR = "";
	protected String PORCENTAJEAVISO_ANTERIOR = "";

	/**
	 * Snapshots for the suggestion switch, its header and the five suggested values.
	 * CABECERA_SUGGESTION_ANTERIOR stays "" when no header key is stored, even though the editor
	 * then shows a default text.
	 */
	protected String SUGGESTION_ANTERIOR = "";
	protected String CABECERA_SUGGESTION_ANTERIOR = "";
	protected String SUGGESTION_1_ANTERIOR = "";
	protected String SUGGESTION_2_ANTERIOR = "";
	protected String SUGGESTION_3_ANTERIOR = "";
	protected String SUGGESTION_4_ANTERIOR = "";
	protected String SUGGESTION_5_ANTERIOR = "";

	/**
	 * Callback the owner registers with setOnCloseActions. It runs once the save question from
	 * canClose has been answered.
	 */
	public interface OnCloseActions {
		public void onClose();
	}

	/**
	 * Builds the page in a fixed order. instantiatePage must run before the SetTitle call, because
	 * it sets the card caption that getCardCaption reads. oContent must be a LinearLayout, or the
	 * cast fails.
	 */
	public aTips(Object oContent, Context ctxContext, cGenericActivity aBase) {
		super(null);

		context = ctxContext;

		// "Codigo" is the only key field added here.
		keyFields.add("Codigo");
		
		instantiatePage((LinearLayout)oContent,R.string.Propinas);
		
		// The page declares itself as a Grid kind even though its fields are placed manually via
		// pageLayout below.
		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		// Registers the help text for this page before the page-specific help section is set on
		// the activity.
		HelpInfoSetter.setHelpInfo(aBase, R.string.Ayuda___Propinas, R.string.HELPPROPINAS, "Ayuda___Propinas");

		aBase.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Tips));

		addLayer(false, -1, true);

		this.pageLayout = pEnum.PageLayout.Manual;

		this.activityMenu = aBase.getActivityMenu();
        this.drawerMenu = aBase.getDrawerMenu();
	    this.activityForm = aBase;
	    ((cGenericActivity) activityForm).SetTitle(this.getCardCaption());
		// Routes toolbar actions to ActionExecuteListener instead of the default handling.
		this.setOnDataActionAlternative(ActionExecuteListener);
	}
	
	/**
	 * The switch has no cases, so every action ends up returning false.
	 */
	public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
		@Override
		public boolean executeAction(fpAction action) {
			switch (action.getToolBarAction()) {
			}
			return false;
		}
	};

    /**
     * Follows the same pattern for each key: read it, store the snapshot, normalise the value for
     * the editor, then set the editor on the "main" view. For example, an absent TIPS_ACTIVATED
     * leaves ACTIVADO_ANTERIOR without a value and shows "N" in the switch. Editor names must
     * match those added in createFields, or the lookup finds nothing.
     */
    private void loadSettings() {
        String s;

		s = fpConfigData.getConfig("CLNT", "TIPS_ACTIVATED");
		ACTIVADO_ANTERIOR = s;
		// Any value other than "S", including null or empty, is shown as "N".
		if (!pBasics.isEquals(s, "S")) s = "N";
		getDataViewByIdNoCreate("main").EditorCollectionFindByName("Edt_Propina_Activado").SetCurrentValue(s);

        s = fpConfigData.getConfig("CLNT", "TIPS_FORCREATOR");
		PROPINA_CALCULO_ANTERIOR = s;
		if (!pBasics.isEquals(s, "S")) s = "N";
		getDataViewByIdNoCreate("main").EditorCollectionFindByName("Edt_Propina_Calculo").SetCurrentValue(s);

		s = fpConfigData.getConfig("CLNT", "TIPS_MANUALAUTO");
		// When the device cannot do automatic tips, "M" is forced before the snapshot. The editor
		// and the snapshot then agree, and canClose does not report a change.
		if (!this.isAutoTipsSelectable()) s = "M";
		MANUALAUTO_ANTERIOR = s;
		getDataViewByIdNoCreate("main").EditorCollectionFindByName("Edt_Propina_ManualAuto").SetCurrentValue(s);

        s = fpConfigData.getConfig("CLNT", "TIPS_CODIGOPAGO");
		CODIGOPAGO_ANTERIOR = s;
        getDataViewByIdNoCreate("main").EditorCollectionFindByName("Edt_CodigoPago").SetCurrentValue(s);

        s = fpConfigData.getConfig("CLNT", "TIPS_PORCENTAJE");
		PORCENTAJE_ANTERIOR = s;
        getDataViewByIdNoCreate("main").EditorCollectionFindByName("Edt_Porcentaje").SetCurrentValue(s);

		// With no stored TIPS_PORCENTAJEAVISO, both the snapshot and the editor get "50".
		s = fpConfigData.getConfigWithDefault("CLNT", "TIPS_PORCENTAJEAVISO", "50");
		PORCENTAJEAVISO_ANTERIOR = s;
		getDataViewByIdNoCreate("main").EditorCollectionFindByName("Edt_PorcentajeAviso").SetCurrentValue(s);

        s = fpConfigData.getConfig("CLNT", "TIPS_SOLOMESAS");
		MESAS_ANTERIOR = s;
		if (!pBasics.isEquals(s, "S")) s = "N";
        getDataViewByIdNoCreate("main").EditorCollectionFindByName("Edt_Mesas_Activado").SetCurrentValue(s);

        s = fpConfigData.getConfig("CLNT", "TIPS_COMENSALES");
		// A null or empty minimum is replaced by "1" before the snapshot, so a stored "" still
		// counts as unchanged when the editor shows "1".
		if (!pBasics.isNotNullAndEmpty(s)) s = "1";
		COMENSALES_ANTERIOR = s;
        getDataViewByIdNoCreate("main").EditorCollectionFindByName("Edt_MinComensales").SetCurrentValue(s);

        s = fpConfigData.getConfig("CLNT", "TIPS_ANTESTAX");
		IMPUESTOS_ANTERIOR = s;
		// Only "A" is kept. Any other value, including none, is shown as "D".
		if (!pBasics.isEquals(s, "A")) s = "D";
        getDataViewByIdNoCreate("main").EditorCollectionFindByName("Edt_Impuestos").SetCurrentValue(s);

		s = fpConfigData.getConfig("CLNT", "TIPS_SUGGESTIONS");
		SUGGESTION_ANTERIOR = s;
		if (!pBasics.isEquals(s, "S")) s = "N";
		getDataViewByIdNoCreate("main").EditorCollectionFindByName("Edt_Suggestions").SetCurrentValue(s);

		// isConfig tells an absent header apart from a stored one, since saveSettings deletes the
		// key rather than blanking it. When the key is absent, the editor shows the language
		// default while the snapshot holds "". canClose then sees a change unless that default
		// text is empty.
		if (fpConfigData.isConfig("CLNT", "TIPS_SUGGESTIONS_HEADER")) {
			s = fpConfigData.getConfig("CLNT", "TIPS_SUGGESTIONS_HEADER");
			CABECERA_SUGGESTION_ANTERIOR = s;
			getDataViewByIdNoCreate("main").EditorCollectionFindByName("Ed_CabeceraSuggestion").SetCurrentValue(s);
		} else {
			CABECERA_SUGGESTION_ANTERIOR = "";
			s = cCommon.getLanguageString("cabecera_propina_default");
			getDataViewByIdNoCreate("main").EditorCollectionFindByName("Ed_CabeceraSuggestion").SetCurrentValue(s);
		}

		// The five suggested values are passed to the editors unchanged, with no default.
		s = fpConfigData.getConfig("CLNT", "TIPS_SUGGESTION_1");
		SUGGESTION_1_ANTERIOR = s;
		getDataViewByIdNoCreate("main").EditorCollectionFindByName("Ed_Propina1").SetCurrentValue(s);

		s = fpConfigData.getConfig("CLNT", "TIPS_SUGGESTION_2");
		SUGGESTION_2_ANTERIOR = s;
		getDataViewByIdNoCreate("main").EditorCollectionFindByName("Ed_Propina2").SetCurrentValue(s);

		s = fpConfigData.getConfig("CLNT", "TIPS_SUGGESTION_3");
		SUGGESTION_3_ANTERIOR = s;
		getDataViewByIdNoCreate("main").EditorCollectionFindByName("Ed_Propina3").SetCurrentValue(s);

		s = fpConfigData.getConfig("CLNT", "TIPS_SUGGESTION_4");
		SUGGESTION_4_ANTERIOR = s;
		getDataViewByIdNoCreate("main").EditorCollectionFindByName("Ed_Propina4").SetCurrentValue(s);

		s = fpConfigData.getConfig("CLNT", "TIPS_SUGGESTION_5");
		SUGGESTION_5_ANTERIOR = s;
		getDataViewByIdNoCreate("main").EditorCollectionFindByName("Ed_Propina5").SetCurrentValue(s);
	}

    /**
     * Writes the editor values back to CLNT config and always returns true. TIPS_ACTIVATED is
     * written first, exactly as the editor holds it. When it is "S", the other keys follow the
     * editors. Otherwise every dependent key is reset to a fixed value, so a disabled feature
     * never leaves stale settings behind.
     */
    private Boolean saveSettings() {
        String s;

		s = (String)EditorCurrentValueLookup.getEditorCurrentValue(this, "main", "Edt_Propina_Activado");
		fpConfigData.setConfig("CLNT", "TIPS_ACTIVATED", s);

        // Only "S" counts as activated; "N", null or anything else takes the reset branch.
        if (pBasics.isEquals(s,"S")) {
        	s = (String)EditorCurrentValueLookup.getEditorCurrentValue(this, "main", "Edt_Propina_Calculo");
            fpConfigData.setConfig("CLNT", "TIPS_FORCREATOR", s);

			s = (String)EditorCurrentValueLookup.getEditorCurrentValue(this, "main", "Edt_Propina_ManualAuto");
			// Forces "M" again when the device cannot do automatic tips, even if the editor still
			// holds "A" from an earlier load.
			if (!this.isAutoTipsSelectable()) s = "M";
			fpConfigData.setConfig("CLNT", "TIPS_MANUALAUTO", s);

			// The payment code, percentage, tables, diners and tax keys come from the editors only
			// in "A" mode. In any other mode they are reset, as in the else branch.
			if (pBasics.isEquals(s,"A")) {
				s = (String)EditorCurrentValueLookup.getEditorCurrentValue(this, "main", "Edt_CodigoPago");
				fpConfigData.setConfig("CLNT", "TIPS_CODIGOPAGO", s);

				s = (String)EditorCurrentValueLookup.getEditorCurrentValue(this, "main", "Edt_Porcentaje");
				fpConfigData.setConfig("CLNT", "TIPS_PORCENTAJE", s);

				s = (String)EditorCurrentValueLookup.getEditorCurrentValue(this, "main", "Edt_PorcentajeAviso");
				fpConfigData.setConfig("CLNT", "TIPS_PORCENTAJEAVISO", s);

				s = (String)EditorCurrentValueLookup.getEditorCurrentValue(this, "main", "Edt_Mesas_Activado");
				fpConfigData.setConfig("CLNT", "TIPS_SOLOMESAS", s);

				s = (String)EditorCurrentValueLookup.getEditorCurrentValue(this, "main", "Edt_MinComensales");
				fpConfigData.setConfig("CLNT", "TIPS_COMENSALES", s);

				s = (String)EditorCurrentValueLookup.getEditorCurrentValue(this, "main", "Edt_Impuestos");
				fpConfigData.setConfig("CLNT", "TIPS_ANTESTAX", s);
			} else {
				// In manual mode these keys get the same fixed values as when tips are off.
				// TIPS_PORCENTAJEAVISO, however, is still taken from its editor, which the
				// listeners keep enabled in that mode.
				fpConfigData.setConfig("CLNT", "TIPS_CODIGOPAGO", "");
				fpConfigData.setConfig("CLNT", "TIPS_PORCENTAJE", "");
				fpConfigData.setConfig("CLNT", "TIPS_SOLOMESAS", "N");
				fpConfigData.setConfig("CLNT", "TIPS_COMENSALES", "1");
				fpConfigData.setConfig("CLNT", "TIPS_ANTESTAX", "");

				s = (String)EditorCurrentValueLookup.getEditorCurrentValue(this, "main", "Edt_PorcentajeAviso");
				fpConfigData.setConfig("CLNT", "TIPS_PORCENTAJEAVISO", s);
			}

			// Written as the editor holds it. Only "S" saves the header and the five values;
			// anything else clears them.
			s = (String)EditorCurrentValueLookup.getEditorCurrentValue(this, "main", "Edt_Suggestions");
			fpConfigData.setConfig("CLNT", "TIPS_SUGGESTIONS", s);
			if (pBasics.isEquals(s,"S")) {
				s = (String)EditorCurrentValueLookup.getEditorCurrentValue(this, "main", "Ed_CabeceraSuggestion");
				fpConfigData.setConfig("CLNT", "TIPS_SUGGESTIONS_HEADER", s);
				s = (String)EditorCurrentValueLookup.getEditorCurrentValue(this, "main", "Ed_Propina1");
				fpConfigData.setConfig("CLNT", "TIPS_SUGGESTION_1", s);
				s = (String)EditorCurrentValueLookup.getEditorCurrentValue(this, "main", "Ed_Propina2");
				fpConfigData.setConfig("CLNT", "TIPS_SUGGESTION_2", s);
				s = (String)EditorCurrentValueLookup.getEditorCurrentValue(this, "main", "Ed_Propina3");
				fpConfigData.setConfig("CLNT", "TIPS_SUGGESTION_3", s);
				s = (String)EditorCurrentValueLookup.getEditorCurrentValue(this, "main", "Ed_Propina4");
				fpConfigData.setConfig("CLNT", "TIPS_SUGGESTION_4", s);
				s = (String)EditorCurrentValueLookup.getEditorCurrentValue(this, "main", "Ed_Propina5");
				fpConfigData.setConfig("CLNT", "TIPS_SUGGESTION_5", s);
			} else {
				// The header key is deleted rather than set to "", so the next loadSettings finds
				// no key and shows the language default.
				fpConfigData.delConfig("CLNT", "TIPS_SUGGESTIONS_HEADER");
				fpConfigData.setConfig("CLNT", "TIPS_SUGGESTION_1", "");
				fpConfigData.setConfig("CLNT", "TIPS_SUGGESTION_2", "");
				fpConfigData.setConfig("CLNT", "TIPS_SUGGESTION_3", "");
				fpConfigData.setConfig("CLNT", "TIPS_SUGGESTION_4", "");
				fpConfigData.setConfig("CLNT", "TIPS_SUGGESTION_5", "");
			}
		} else {
			// With tips off, every dependent key gets a fixed value. TIPS_SUGGESTIONS and
			// TIPS_PORCENTAJEAVISO become "", which loadSettings later shows as "N" and as the
			// stored empty value.
			fpConfigData.setConfig("CLNT", "TIPS_FORCREATOR", "N");
			fpConfigData.setConfig("CLNT", "TIPS_MANUALAUTO", "M");
			fpConfigData.setConfig("CLNT", "TIPS_CODIGOPAGO", "");
			fpConfigData.setConfig("CLNT", "TIPS_PORCENTAJE", "");
			fpConfigData.setConfig("CLNT", "TIPS_SOLOMESAS", "N");
			fpConfigData.setConfig("CLNT", "TIPS_COMENSALES", "1");
			fpConfigData.setConfig("CLNT", "TIPS_ANTESTAX", "");
			fpConfigData.setConfig("CLNT", "TIPS_PORCENTAJEAVISO", "");
			fpConfigData.setConfig("CLNT", "TIPS_SUGGESTIONS", "");
			fpConfigData.delConfig("CLNT", "TIPS_SUGGESTIONS_HEADER");
			fpConfigData.setConfig("CLNT", "TIPS_SUGGESTION_1", "");
			fpConfigData.setConfig("CLNT", "TIPS_SUGGESTION_2", "");
			fpConfigData.setConfig("CLNT", "TIPS_SUGGESTION_3", "");
			fpConfigData.setConfig("CLNT", "TIPS_SUGGESTION_4", "");
			fpConfigData.setConfig("CLNT", "TIPS_SUGGESTION_5", "");
		}

        // Runs only after every key has been written, so whatever it reloads sees the new
        // configuration.
        cPersistMedios.Fill();

		// Records one Tips/Edit tracker entry per save, whether or not any value actually changed.
		Trackers.Companion.addTrackerData(Entity.Tips, Kind.Edit, "");

		return true;
    }

	/**
	 * Used by the answer callback in canClose. It ignores the result of saveSettings and always
	 * returns true.
	 */
	public static Boolean saveFromDialog(aTips manager) {
		manager.saveSettings();
		return true;
	}

	/**
	 * Returns whatever was registered with setOnCloseActions, which may be null.
	 */
	public static OnCloseActions getCloseActions(aTips aManager) {
		return aManager.closeActions;
	}

	/**
	 * Decides whether the page may close right now. It reads all sixteen editor values and then
	 * takes the first matching case: missing required fields show an alert and return false. An
	 * empty ACTIVADO_ANTERIOR saves at once and returns true. No change from the snapshots returns
	 * true. Otherwise it shows a question and returns false.
	 */
	@Override
	public Boolean canClose() {
		String activado,manualAuto,codigoPago,porcentaje,suggestion,cabeceraSuggestion,suggestion1,mesas,comensales,impuestos,porcentajeAviso,suggestion2,suggestion3,suggestion4,suggestion5, propinaCalculo;

		activado = (String)EditorCurrentValueLookup.getEditorCurrentValue(this, "main", "Edt_Propina_Activado");
		propinaCalculo = (String)EditorCurrentValueLookup.getEditorCurrentValue(this, "main", "Edt_Propina_Calculo");
		manualAuto = (String)EditorCurrentValueLookup.getEditorCurrentValue(this, "main", "Edt_Propina_ManualAuto");
		codigoPago = (String)EditorCurrentValueLookup.getEditorCurrentValue(this, "main", "Edt_CodigoPago");
		porcentaje = (String)EditorCurrentValueLookup.getEditorCurrentValue(this, "main", "Edt_Porcentaje");
		mesas = (String)EditorCurrentValueLookup.getEditorCurrentValue(this, "main", "Edt_Mesas_Activado");
		comensales = (String)EditorCurrentValueLookup.getEditorCurrentValue(this, "main", "Edt_MinComensales");
		impuestos = (String)EditorCurrentValueLookup.getEditorCurrentValue(this, "main", "Edt_Impuestos");
		porcentajeAviso = (String)EditorCurrentValueLookup.getEditorCurrentValue(this, "main", "Edt_PorcentajeAviso");
		suggestion = (String)EditorCurrentValueLookup.getEditorCurrentValue(this, "main", "Edt_Suggestions");
		cabeceraSuggestion = (String)EditorCurrentValueLookup.getEditorCurrentValue(this, "main", "Ed_CabeceraSuggestion");
		suggestion1 = (String)EditorCurrentValueLookup.getEditorCurrentValue(this, "main", "Ed_Propina1");
		suggestion2 = (String)EditorCurrentValueLookup.getEditorCurrentValue(this, "main", "Ed_Propina2");
		suggestion3 = (String)EditorCurrentValueLookup.getEditorCurrentValue(this, "main", "Ed_Propina3");
		suggestion4 = (String)EditorCurrentValueLookup.getEditorCurrentValue(this, "main", "Ed_Propina4");
		suggestion5 = (String)EditorCurrentValueLookup.getEditorCurrentValue(this, "main", "Ed_Propina5");

		// Only tips set to "S" in "A" mode need the payment code, percentage, tables, diners and
		// tax fields.
		if (pBasics.isEquals("S", activado) && pBasics.isEquals("A", manualAuto)) {
			// The warning percentage (porcentajeAviso) is left out of this check, and so are the suggestion
			// fields.
			if (!pBasics.isNotNullAndEmpty(codigoPago) || !pBasics.isNotNullAndEmpty(porcentaje) || !pBasics.isNotNullAndEmpty(mesas) || !pBasics.isNotNullAndEmpty(comensales) || !pBasics.isNotNullAndEmpty(impuestos)) {
				// Returns false, so the page stays open until the fields are filled.
				MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert, R.string.Debe_rellenar_todos_los_campos_antes_de_poder_continuar_,"");
				return false;
			}
		}

		// When nothing was stored for TIPS_ACTIVATED, there is no snapshot worth comparing, so the
		// values are saved without a question. saveSettings always returns true, so this path
		// always allows closing.
		if (!pBasics.isNotNullAndEmpty(ACTIVADO_ANTERIOR)) {
			if (this.saveSettings()) return true;
			return false;
		}

		// Every editor must equal its snapshot for the page to close without a question. For
		// example, changing only Ed_Propina3 from "10" to "12" fails the test and leads to the
		// dialog.
		if (pBasics.isEquals(ACTIVADO_ANTERIOR, activado) && pBasics.isEquals(MANUALAUTO_ANTERIOR, manualAuto) && pBasics.isEquals(CODIGOPAGO_ANTERIOR, codigoPago)
				&& pBasics.isEquals(PORCENTAJE_ANTERIOR, porcentaje) && pBasics.isEquals(PORCENTAJEAVISO_ANTERIOR, porcentajeAviso) && pBasics.isEquals(MESAS_ANTERIOR, mesas)
				&& pBasics.isEquals(COMENSALES_ANTERIOR, comensales) && pBasics.isEquals(IMPUESTOS_ANTERIOR, impuestos)
				&& pBasics.isEquals(SUGGESTION_ANTERIOR, suggestion) && pBasics.isEquals(CABECERA_SUGGESTION_ANTERIOR, cabeceraSuggestion)
				&& pBasics.isEquals(SUGGESTION_1_ANTERIOR, suggestion1) && pBasics.isEquals(SUGGESTION_2_ANTERIOR, suggestion2)
				&& pBasics.isEquals(SUGGESTION_3_ANTERIOR, suggestion3) && pBasics.isEquals(SUGGESTION_4_ANTERIOR, suggestion4)
				&& pBasics.isEquals(SUGGESTION_5_ANTERIOR, suggestion5) && pBasics.isEquals(PROPINA_CALCULO_ANTERIOR, propinaCalculo)) return true;

		// The question runs without blocking, so canClose returns false right away and the page
		// stays open. Closing then depends on closeActions being called from the answer callback:
		// after a save on Yes, and directly on No.
		fpGatewayMessage oMsg = new fpGatewayMessage(context);
		oMsg.setKind(pEnum.MessageKind.Question);
		oMsg.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
		oMsg.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
			@Override
			public void onResult(Object sender, Boolean _result) {
				if (_result) {
					saveFromDialog(aTips.this);
					if (closeActions!=null) closeActions.onClose();
				} else {
					if (closeActions!=null) closeActions.onClose();
				}
			}
		});
		oMsg.setExtendedInfo("");
		oMsg.RunNoModal();

		return false;
	}
	
	/**
	 * Releases the page views after the base close. The null check makes a second call harmless,
	 * because pageContainer is cleared on the first one.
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
	 * This page has no actions of its own; toolbar actions go to ActionExecuteListener.
	 */
	@Override
	public void createActions() {
		
	}

	/**
	 * No data connection is needed, because values come from fpConfigData in loadSettings and go
	 * back in saveSettings.
	 */
	@Override
	public void createDataConnection() {
		
	}

	/**
	 * Adds every editor to the "main" view. The names used here are the ones looked up in
	 * loadSettings, saveSettings, canClose and the listeners in viewInitialized, so renaming one
	 * means changing it in all of those places.
	 */
	@Override
	public void createFields() {
		this.addEditor("main", pEnum.EditorKindEnum.Label, "Lbl_0", null, 50, 90, -1, -2, LanguageStringBuilderAppender.appendLanguageAndReturn(R.string.INFOPROPINAS,new StringBuilder(),"\n"), null, true, "", 0);
		this.addEditor("main", pEnum.EditorKindEnum.Switch, "Edt_Propina_Activado", null, 50, 91, 250, 65,cCommon.getLanguageString(R.string.propinas_activado), null, "DM_ACTIVO", 0);
		this.addEditor("main", pEnum.EditorKindEnum.Switch, "Edt_Propina_Calculo", null, 51, 91, 400, 65,cCommon.getLanguageString(R.string.propinas_tipo_calculo), null, "DM_TIPKIND", 0);
		this.addEditor("main", pEnum.EditorKindEnum.Switch, "Edt_Propina_ManualAuto", null, 50, 92, 250, 65,cCommon.getLanguageString(R.string.propinas_manual_automatico), null, "DM_AUTOMANUAL", 0);
		this.addEditor("main", pEnum.EditorKindEnum.ComboBox, "Edt_CodigoPago", null, 50, 100, 200, 65,cCommon.getLanguageString(R.string.propinas_forma_pago), null, "DM_MEDIOSPAGO_PROPINAS", 0);
		this.addEditor("main", pEnum.EditorKindEnum.Edit, "Edt_Porcentaje", null, 51, 100, 200, 65,cCommon.getLanguageString(R.string.propinas_porcentaje), null, "DM_PERCENT_2DEC", 0);
		this.addEditor("main", pEnum.EditorKindEnum.Switch, "Edt_Impuestos", null, 52, 100, 300, 65,cCommon.getLanguageString(R.string.TIPS_PERCENT_IMPUESTOS), null, "DM_CALCULO_TIPS", 0);
		this.addEditor("main", pEnum.EditorKindEnum.ComboBox, "Edt_Mesas_Activado", null, 50, 110, 200, 65,cCommon.getLanguageString(R.string.propinas_solo_mesas), null, "DM_SINOMESAS", 0);
		this.addEditor("main", pEnum.EditorKindEnum.Edit, "Edt_MinComensales", null, 51, 110, 200, 65,cCommon.getLanguageString(R.string.propinas_comensales), null, "DM_NUMERIC_0DEC", 0);
		this.addEditor("main", pEnum.EditorKindEnum.Edit, "Edt_PorcentajeAviso", null, 52, 110, 200, 65,cCommon.getLanguageString(R.string.propinas_porcentaje_aviso), null, "DM_PERCENT_2DEC", 0);
		// Must follow the addEditor call for Lbl_0, since it looks that label up by name.
		this.getDataViewById("main").EditorCollectionFindByName("Lbl_0").setLabelClass("CENTER");

		this.addEditor("main", pEnum.EditorKindEnum.Switch, "Edt_Suggestions", null, 50, 120, 250, 65,cCommon.getLanguageString(R.string.propinas_sugeridas), null, "DM_ACTIVO", 0);
		// The two branches differ only in the width passed for the header memo: 400 on larger
		// screens, -1 otherwise.
		if (pBasics.isPlus6Inch()) {
			this.addEditor("main", pEnum.EditorKindEnum.Memo, "Ed_CabeceraSuggestion", null, 50, 121, 400, 120, cCommon.getLanguageString("cabecera_propinas_sugeridas"), null, "DM_MEMO", 0);
		} else {
			this.addEditor("main", pEnum.EditorKindEnum.Memo, "Ed_CabeceraSuggestion", null, 50, 121, -1, 120,cCommon.getLanguageString("cabecera_propinas_sugeridas"), null, "DM_MEMO", 0);
		}
		this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Propina1", null, 50, 122, 200, 65,cCommon.getLanguageString("propina_1"), null, "DM_PERCENT_2DEC", 0);
		this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Propina2", null, 51, 122, 200, 65,cCommon.getLanguageString("propina_2"), null, "DM_PERCENT_2DEC", 0);
		this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Propina3", null, 52, 122, 200, 65,cCommon.getLanguageString("propina_3"), null, "DM_PERCENT_2DEC", 0);
		this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Propina4", null, 53, 122, 200, 65,cCommon.getLanguageString("propina_4"), null, "DM_PERCENT_2DEC", 0);
		this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Propina5", null, 54, 122, 200, 65,cCommon.getLanguageString("propina_5"), null, "DM_PERCENT_2DEC", 0);
	}

	/**
	 * Creates the page inside pnlContainer, uses its assistpagebody layout as viewRoot and sets
	 * the card caption the constructor later shows as the title.
	 */
	public void instantiatePage(LinearLayout pnlContainer, int iCaption) {
		pageContainer = createPage(pnlContainer, iCaption);
		viewRoot = (RelativeLayout) pageContainer.findViewById(R.id.assistpagebody);
		setCardCaption(cCommon.getLanguageString(iCaption));
	}

	@Override
	public void createFilterBar() {
		
	}

	@Override
	public void createFooterBar() {
		
	}

	@Override
	public void createToolBar() {
		
	}

	/**
	 * Returns true when there is no gateway or no exporter. Only with both present does the
	 * exporter's isAutoTipsEnabled decide. For example, a gateway whose exporter could not be
	 * created still allows "A".
	 */
	public boolean isAutoTipsSelectable() {
		if (this.paymentGateway==null) return true;
		if (this.paymentExporter==null) return true;
		return this.paymentExporter.isAutoTipsEnabled();
	}

	/**
	 * The callback stored here is run from the answer callback of the canClose question.
	 */
	public void setOnCloseActions(OnCloseActions aExit) { this.closeActions = aExit; }

	/**
	 * Order matters here. The gateway and exporter are resolved first, because
	 * isAutoTipsSelectable reads them in the listeners and in loadSettings. The listeners are
	 * attached before loadSettings fills the editors.
	 */
	@Override
	public void viewInitialized() {
		this.paymentGateway = dDevices.loadDevicePaymentGateway();
		// The exporter is chosen from the gateway's device code and port. If none results,
		// paymentExporter stays null and automatic tips remain selectable.
		if (this.paymentGateway!=null) this.paymentExporter = cExporterPaymentSkeleton.instantiatePayment(paymentGateway.getDeviceModel().getDeviceCode(),paymentGateway.getPort());


		((fpEditSwitch)((fpGatewayEditSwitch)EditorComponentLookup.getEditorComponent(this, "main", "Edt_Propina_Activado")).getComponent()).setOnControlChangeValueListener(new fpEditBaseControl.OnControlChangeValueListener() {
			@Override
			public void onChangeValue(Object sender, Object value) {
				// With tips set to "S", ManualAuto is enabled only when the device can do
				// automatic tips, and Calculo is enabled. The auto-only fields follow the current
				// ManualAuto value, and the suggestion fields follow the current Suggestions
				// value. Any other value disables every dependent editor, including
				// PorcentajeAviso and the suggestions switch.
				if (pBasics.isEquals("S",(String)value)) {
					((fpGatewayEditSwitch)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Edt_Propina_ManualAuto")).setEnabled(isAutoTipsSelectable());
					((fpGatewayEditSwitch)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Edt_Propina_Calculo")).setEnabled(true);

					// PorcentajeAviso is enabled in both branches, matching saveSettings, which
					// writes it in both manual and automatic modes.
					if (pBasics.isEquals("A",(String) EditorCurrentValueLookup.getEditorCurrentValue(aTips.this, "main", "Edt_Propina_ManualAuto"))) {
						((fpGatewayEditComboBox) EditorComponentLookup.getEditorComponent(aTips.this, "main", "Edt_CodigoPago")).setEnabled(true);
						((fpGatewayEditText) EditorComponentLookup.getEditorComponent(aTips.this, "main", "Edt_Porcentaje")).setEnabled(true);
						((fpGatewayEditSwitch) EditorComponentLookup.getEditorComponent(aTips.this, "main", "Edt_Impuestos")).setEnabled(true);
						((fpGatewayEditComboBox) EditorComponentLookup.getEditorComponent(aTips.this, "main", "Edt_Mesas_Activado")).setEnabled(true);
						((fpGatewayEditText) EditorComponentLookup.getEditorComponent(aTips.this, "main", "Edt_MinComensales")).setEnabled(true);
						((fpGatewayEditText) EditorComponentLookup.getEditorComponent(aTips.this, "main", "Edt_PorcentajeAviso")).setEnabled(true);
					} else {
						((fpGatewayEditComboBox) EditorComponentLookup.getEditorComponent(aTips.this, "main", "Edt_CodigoPago")).setEnabled(false);
						((fpGatewayEditText) EditorComponentLookup.getEditorComponent(aTips.this, "main", "Edt_Porcentaje")).setEnabled(false);
						((fpGatewayEditSwitch) EditorComponentLookup.getEditorComponent(aTips.this, "main", "Edt_Impuestos")).setEnabled(false);
						((fpGatewayEditComboBox) EditorComponentLookup.getEditorComponent(aTips.this, "main", "Edt_Mesas_Activado")).setEnabled(false);
						((fpGatewayEditText) EditorComponentLookup.getEditorComponent(aTips.this, "main", "Edt_MinComensales")).setEnabled(false);
						((fpGatewayEditText) EditorComponentLookup.getEditorComponent(aTips.this, "main", "Edt_PorcentajeAviso")).setEnabled(true);
					}

					((fpGatewayEditSwitch)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Edt_Suggestions")).setEnabled(true);
					// Reads the stored Suggestions value, so re-enabling tips restores the
					// suggestion fields to the state the switch already shows.
					if (pBasics.isEquals("S",(String) EditorCurrentValueLookup.getEditorCurrentValue(aTips.this, "main", "Edt_Suggestions"))) {
						((fpGatewayEditMemo)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Ed_CabeceraSuggestion")).setEnabled(true);
						((fpGatewayEditText)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Ed_Propina1")).setEnabled(true);
						((fpGatewayEditText)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Ed_Propina2")).setEnabled(true);
						((fpGatewayEditText)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Ed_Propina3")).setEnabled(true);
						((fpGatewayEditText)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Ed_Propina4")).setEnabled(true);
						((fpGatewayEditText)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Ed_Propina5")).setEnabled(true);
					} else {
						((fpGatewayEditMemo)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Ed_CabeceraSuggestion")).setEnabled(false);
						((fpGatewayEditText)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Ed_Propina1")).setEnabled(false);
						((fpGatewayEditText)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Ed_Propina2")).setEnabled(false);
						((fpGatewayEditText)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Ed_Propina3")).setEnabled(false);
						((fpGatewayEditText)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Ed_Propina4")).setEnabled(false);
						((fpGatewayEditText)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Ed_Propina5")).setEnabled(false);
					}

				} else {
					((fpGatewayEditSwitch)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Edt_Propina_Calculo")).setEnabled(false);
					((fpGatewayEditSwitch)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Edt_Propina_ManualAuto")).setEnabled(false);
					((fpGatewayEditComboBox)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Edt_CodigoPago")).setEnabled(false);
					((fpGatewayEditSwitch)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Edt_Impuestos")).setEnabled(false);
					((fpGatewayEditText)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Edt_Porcentaje")).setEnabled(false);
					((fpGatewayEditComboBox)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Edt_Mesas_Activado")).setEnabled(false);
					((fpGatewayEditText)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Edt_MinComensales")).setEnabled(false);
					((fpGatewayEditText)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Edt_PorcentajeAviso")).setEnabled(false);

					((fpGatewayEditSwitch)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Edt_Suggestions")).setEnabled(false);
					((fpGatewayEditMemo)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Ed_CabeceraSuggestion")).setEnabled(false);
					((fpGatewayEditText)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Ed_Propina1")).setEnabled(false);
					((fpGatewayEditText)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Ed_Propina2")).setEnabled(false);
					((fpGatewayEditText)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Ed_Propina3")).setEnabled(false);
					((fpGatewayEditText)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Ed_Propina4")).setEnabled(false);
					((fpGatewayEditText)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Ed_Propina5")).setEnabled(false);
				}
			}
		});

		((fpEditSwitch)((fpGatewayEditSwitch)this.getDataViewById("main").EditorCollectionFindByName("Edt_Propina_ManualAuto").getComponentReference()).getComponent()).setOnControlChangeValueListener(new fpEditBaseControl.OnControlChangeValueListener() {
			@Override
			public void onChangeValue(Object sender, Object value) {
				// "A" enables the six automatic fields. Any other value disables five of them but
				// leaves PorcentajeAviso enabled, since its value is saved in manual mode too.
				if (pBasics.isEquals("A",(String)value)) {
					((fpGatewayEditComboBox)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Edt_CodigoPago")).setEnabled(true);
					((fpGatewayEditText)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Edt_Porcentaje")).setEnabled(true);
					((fpGatewayEditSwitch)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Edt_Impuestos")).setEnabled(true);
					((fpGatewayEditComboBox)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Edt_Mesas_Activado")).setEnabled(true);
					((fpGatewayEditText)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Edt_MinComensales")).setEnabled(true);
					((fpGatewayEditText)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Edt_PorcentajeAviso")).setEnabled(true);
				} else {
					((fpGatewayEditComboBox)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Edt_CodigoPago")).setEnabled(false);
					((fpGatewayEditText)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Edt_Porcentaje")).setEnabled(false);
					((fpGatewayEditSwitch)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Edt_Impuestos")).setEnabled(false);
					((fpGatewayEditComboBox)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Edt_Mesas_Activado")).setEnabled(false);
					((fpGatewayEditText)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Edt_MinComensales")).setEnabled(false);
					((fpGatewayEditText)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Edt_PorcentajeAviso")).setEnabled(true);
				}
			}
		});

		((fpEditSwitch)((fpGatewayEditSwitch)this.getDataViewById("main").EditorCollectionFindByName("Edt_Suggestions").getComponentReference()).getComponent()).setOnControlChangeValueListener(new fpEditBaseControl.OnControlChangeValueListener() {
			@Override
			public void onChangeValue(Object sender, Object value) {
				// "S" enables the header memo and the five suggested values. Any other value
				// disables all six, matching saveSettings, which clears them unless the switch is
				// "S".
				if (pBasics.isEquals("S",(String)value)) {
					((fpGatewayEditMemo)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Ed_CabeceraSuggestion")).setEnabled(true);
					((fpGatewayEditText)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Ed_Propina1")).setEnabled(true);
					((fpGatewayEditText)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Ed_Propina2")).setEnabled(true);
					((fpGatewayEditText)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Ed_Propina3")).setEnabled(true);
					((fpGatewayEditText)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Ed_Propina4")).setEnabled(true);
					((fpGatewayEditText)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Ed_Propina5")).setEnabled(true);
				} else {
					((fpGatewayEditMemo)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Ed_CabeceraSuggestion")).setEnabled(false);
					((fpGatewayEditText)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Ed_Propina1")).setEnabled(false);
					((fpGatewayEditText)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Ed_Propina2")).setEnabled(false);
					((fpGatewayEditText)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Ed_Propina3")).setEnabled(false);
					((fpGatewayEditText)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Ed_Propina4")).setEnabled(false);
					((fpGatewayEditText)EditorComponentLookup.getEditorComponent(aTips.this, "main", "Ed_Propina5")).setEnabled(false);
				}
			}
		});

		// Runs last, so that isAutoTipsSelectable already sees the gateway and exporter. Called
		// earlier, it would find both null and never force "M".
		this.loadSettings();
	}

}
