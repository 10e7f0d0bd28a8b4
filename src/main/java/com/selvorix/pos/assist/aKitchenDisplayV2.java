/*
 * Sets up the kitchen display settings page: an on/off switch, buttons that call KdsTest, KdsSync
 * and KdsClear, and a combo box for picking an emitter. createFields builds the editors.
 * viewInitialized then wires the switch, sets the buttons from stored config and starts an async
 * cKdsQueue load whose callback fills the combo on the main thread. The switch and emitter choice
 * are read from and written to fpConfigData under the "CLNT" and "CAJA" sections. canClose
 * compares the current values with the ones captured at load, and if they differ it asks the user
 * and leaves the close to the OnCloseAction callback.
 */
package com.selvorix.pos.assist;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCommonClases;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.components.fpEditBaseControl;
import com.selvorix.base.components.fpEditComboBox;
import com.selvorix.base.components.fpEditSwitch;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditButton;
import com.selvorix.base.gateway.fpGatewayEditComboBox;
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.gateway.fpGatewayEditSwitch;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.exporters.kds.KdsClear;
import com.selvorix.pos.exporters.kds.KdsSync;
import com.selvorix.pos.exporters.kds.KdsTest;
import com.selvorix.pos.exporters.kds.v1.common.cKdsQueue;
import com.selvorix.pos.exporters.kds.v1.structs.cEmitter;

import java.util.ArrayList;

/**
 * Grid-kind generic data page whose editors all sit in the "main" data view; every lookup below
 * goes through that view by editor name.
 */
public class aKitchenDisplayV2 extends fpGenericData {
	protected fpGatewayEditGridView eGV;
	/**
	 * Stays null until the cKdsQueue callback runs; it becomes an empty array if the load fails.
	 * The combo, change-check and save code all treat null as "no emitters".
	 */
	public cEmitter[] emitters;
	public cEmitter selectedEmitter;
	public LinearLayout pageContainer;
	public aKitchenDisplayV2.OnCloseAction onCloseAction;
	/**
	 * Raw SMON_ACTIVATED value captured by updateActionButtons before it is normalized to "N", so
	 * an unset key stays null here while the switch shows "N"; canClose compares the switch
	 * against this value.
	 */
	public String activatedState;
	/**
	 * Baseline for EmitterHasChanged, read from config in populateEmitterCombo. Both hold an
	 * emitter IdTurnEmitter and a department id, not an emitter Code, and stay null until the
	 * emitter load has finished.
	 */
	public String savedEmitterCode, savedEmitterDepartment;

	public aKitchenDisplayV2(Object parent, Context context, cGenericActivity activity) {
		super(null);
		this.context = context;
		keyFields.add("Codigo");
		// Creates the page and sets viewRoot before anything else in the constructor touches the
		// layout.
		instantiatePage((LinearLayout)parent, R.string.FACTORYKDS);
		this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		HelpInfoSetter.setHelpInfo(activity, R.string.Ayuda___FACTORYKDS, R.string.HELPFACTORYKDS, "Ayuda___FACTORYKDS");
		activity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.KitchenDisplay));
		addLayer(false, -1, true);
		this.pageLayout = pEnum.PageLayout.Manual;
		this.activityMenu = activity.getActivityMenu();
		this.drawerMenu = activity.getDrawerMenu();
		this.activityForm = activity;
		activity.SetTitle(getCardCaption());
		// Sends toolbar actions to ActionExecuteListener, which returns false for each of them.
		setOnDataActionAlternative(ActionExecuteListener);
	}

	/**
	 * Static helpers so the anonymous listeners can reach instance state through
	 * aKitchenDisplayV2.this.
	 */
	public static OnCloseAction getOnCloseAction(aKitchenDisplayV2 data) {
		return data.onCloseAction;
	}

	public static void refreshEmitterCombo(aKitchenDisplayV2 data) {
		data.populateEmitterCombo();
	}

	/**
	 * Always returns true, whatever saveSettings does.
	 */
	public static Boolean saveSettingsOnClose(aKitchenDisplayV2 data) {
		data.saveSettings();
		return true;
	}

	/**
	 * Rebuilds the emitter combo from the emitters field and restores the saved choice; it is
	 * called only from the emitter load callback.
	 */
	private void populateEmitterCombo() {
		ArrayList<pCommonClases.ComboBoxData> _combodata = new ArrayList<pCommonClases.ComboBoxData>();

		// The first entry has an empty code and a null item object, so picking it sets
		// selectedEmitter to null.
		pCommonClases.ComboBoxData comboData = new pCommonClases.ComboBoxData();
		comboData.setIsEnabled(true);
		comboData.setItemCodigo("");
		comboData.setItemText(cCommon.getLanguageString(R.string.NO_EMITTER_SELECTED));
		comboData.setItemObject(null);
		_combodata.add(comboData);

		if (emitters != null) {
			for (cEmitter emitter : emitters) {
				// Only emitters with IdEmitterType 2 are offered in the combo.
				if (emitter.IdEmitterType == 2) {
					comboData = new pCommonClases.ComboBoxData();
					comboData.setIsEnabled(true);
					comboData.setItemCodigo(emitter.Code);
					comboData.setItemText(emitter.NameEmitter);
					comboData.setItemObject(emitter);
					_combodata.add(comboData);
				}
			}
		}

		// Needs createFields to have created Edt_Queue already; otherwise the lookup chain has
		// nothing to resolve.
		fpGatewayEditComboBox egCmb = (fpGatewayEditComboBox)(getDataViewById("main").EditorCollectionFindByName("Edt_Queue").getComponentReference());
		fpEditComboBox cmb = (fpEditComboBox)egCmb.getComponent();
		cmb.setComboBoxData(_combodata);
		cmb.setOnControlChangeValueListener(new fpEditBaseControl.OnControlChangeValueListener() {
			@Override
			public void onChangeValue(Object sender, Object nNewValue) {
				pCommonClases.ComboBoxData data = (pCommonClases.ComboBoxData)nNewValue;
				selectedEmitter = (cEmitter)data.getItemObject();
			}
		});

		savedEmitterCode = fpConfigData.getConfig("CAJA", "EMITTER_CODE");
		savedEmitterDepartment = fpConfigData.getConfig("CAJA", "EMITTER_DEPARTMENT");

		// The saved code is an IdTurnEmitter, not a combo code, so it is set directly first and
		// then mapped. For example, a saved "7" and an emitter with IdTurnEmitter 7 and Code "K1"
		// leave "K1" selected. This loop checks every emitter, not only type 2; if nothing
		// matches, the raw saved value stays set.
		cmb.SetValue(savedEmitterCode);
		if (emitters != null) {
			for (cEmitter emitter : emitters) {
				if (pBasics.isEquals(savedEmitterCode,String.valueOf(emitter.IdTurnEmitter))) {
					cmb.SetValue(emitter.Code);
				}
			}
		}
	}

	/**
	 * Reads the stored activation flag, shows it on the switch and sets the three action buttons
	 * to match.
	 */
	private void updateActionButtons() {
		String config = fpConfigData.getConfig("CLNT", "SMON_ACTIVATED");
		activatedState = config;
		// Any value other than "S", including null, is shown as "N".
		if (!pBasics.isEquals(config, "S")) config = "N";
		this.getDataViewByIdNoCreate("main").EditorCollectionFindByName("Edt_Activado").SetCurrentValue(config);
		if (pBasics.isEquals("S",config)) {
			// When activated, windows and android connections disable all three buttons and every
			// other connection kind enables them. The switch listener in viewInitialized uses a
			// different pattern once the user toggles.
			switch (cCore.INSTANCE.getConnectionKind()) {
				case windows:
				case android:
					((fpGatewayEditButton)(this.getDataViewById("main").EditorCollectionFindByName("Edt_Status").getComponentReference())).setEnabled(false);
					((fpGatewayEditButton)(this.getDataViewById("main").EditorCollectionFindByName("Edt_Sync").getComponentReference())).setEnabled(false);
					((fpGatewayEditButton)(this.getDataViewById("main").EditorCollectionFindByName("Edt_Clear").getComponentReference())).setEnabled(false);
					break;
				default:
					((fpGatewayEditButton)(this.getDataViewById("main").EditorCollectionFindByName("Edt_Status").getComponentReference())).setEnabled(true);
					((fpGatewayEditButton)(this.getDataViewById("main").EditorCollectionFindByName("Edt_Sync").getComponentReference())).setEnabled(true);
					((fpGatewayEditButton)(this.getDataViewById("main").EditorCollectionFindByName("Edt_Clear").getComponentReference())).setEnabled(true);
			}
		}
		else {
			((fpGatewayEditButton)(this.getDataViewById("main").EditorCollectionFindByName("Edt_Status").getComponentReference())).setEnabled(false);
			((fpGatewayEditButton)(this.getDataViewById("main").EditorCollectionFindByName("Edt_Sync").getComponentReference())).setEnabled(false);
			((fpGatewayEditButton)(this.getDataViewById("main").EditorCollectionFindByName("Edt_Clear").getComponentReference())).setEnabled(false);
		}
	}

	/**
	 * Saves the emitter first and then the switch value, and always returns true.
	 */
	private Boolean saveSettings() {
		SaveEmitterSeleccion();
		fpConfigData.setConfig("CLNT", "SMON_ACTIVATED", (String)this.getDataViewByIdNoCreate("main").EditorCollectionFindByName("Edt_Activado").GetCurrentValue());
		return true;
	}

	/**
	 * Works out the emitter id and department the combo would save, using the same lookup as
	 * SaveEmitterSeleccion, and compares them with the values captured at load.
	 */
	public boolean EmitterHasChanged() {
		boolean thereIsChanged = false;

		String code = "";
		String department = "";
		fpGatewayEditComboBox egCmb = (fpGatewayEditComboBox)(getDataViewById("main").EditorCollectionFindByName("Edt_Queue").getComponentReference());
		fpEditComboBox cmb = (fpEditComboBox)egCmb.getComponent();
		String curValue = (String)cmb.GetValue();
		// An empty combo value, or no emitters, leaves both values as "", which counts as a change
		// whenever a saved value is set.
		if (pBasics.isNotNullAndEmpty(curValue)) {
			if (emitters != null) {
				code = "";
				department = "";
				for (cEmitter emitter : emitters) {
					// If several emitters share a Code, the last match wins; only the first
					// department of that emitter is used.
					if (pBasics.isEquals(curValue,emitter.Code)) {
						code = String.valueOf(emitter.IdTurnEmitter);
						if ((emitter.Departments != null) && (emitter.Departments.length > 0)) {
							department = String.valueOf(emitter.Departments[0].IdDepartment);
						} else {
							department = "";
						}
					}
				}
			}
		}

		if (!pBasics.isEquals(code, savedEmitterCode)) thereIsChanged = true;
		if (!pBasics.isEquals(department, savedEmitterDepartment)) thereIsChanged = true;

		return thereIsChanged;
	}

	/**
	 * Writes the chosen emitter's IdTurnEmitter and first department id to "CAJA" config.
	 */
	public void SaveEmitterSeleccion() {
		fpGatewayEditComboBox egCmb = (fpGatewayEditComboBox)(getDataViewById("main").EditorCollectionFindByName("Edt_Queue").getComponentReference());
		fpEditComboBox cmb = (fpEditComboBox)egCmb.getComponent();
		String curValue = (String)cmb.GetValue();
		if (pBasics.isNotNullAndEmpty(curValue)) {
			if (emitters != null) {
				for (cEmitter emitter : emitters) {
					// A non-empty value that matches no emitter writes nothing, so the earlier
					// config stays as it was.
					if (pBasics.isEquals(curValue, emitter.Code)) {
						fpConfigData.setConfig("CAJA", "EMITTER_CODE", String.valueOf(emitter.IdTurnEmitter));
						if (emitter.Departments != null) {
							if (emitter.Departments.length > 0) {
								fpConfigData.setConfig("CAJA", "EMITTER_DEPARTMENT", String.valueOf(emitter.Departments[0].IdDepartment));
							} else {
								fpConfigData.setConfig("CAJA", "EMITTER_DEPARTMENT", "");
							}
						} else {
							fpConfigData.setConfig("CAJA", "EMITTER_DEPARTMENT", "");
						}
					}
				}
			} else {
				fpConfigData.setConfig("CAJA", "EMITTER_CODE", "");
				fpConfigData.setConfig("CAJA", "EMITTER_DEPARTMENT", "");
			}
		} else {
			fpConfigData.setConfig("CAJA", "EMITTER_CODE", "");
			fpConfigData.setConfig("CAJA", "EMITTER_DEPARTMENT", "");
		}
	}

	/**
	 * Decides whether the page may close, and may defer the close to a dialog.
	 */
	@Override
	public Boolean canClose() {
		String activated = (String)this.getDataViewByIdNoCreate("main").EditorCollectionFindByName("Edt_Activado").GetCurrentValue();
		// A null or empty switch value blocks the close and shows an alert instead.
		if (pBasics.isNotNullAndEmpty(activated)) {
			boolean haschanged = true;

			// The close goes ahead at once only if the switch matches the loaded state and the
			// emitter is unchanged. For example, loaded "S" with the switch still "S" and the same
			// emitter returns true.
			if (pBasics.isEquals(activatedState,activated)) {
				if (!EmitterHasChanged()) haschanged = false;
			}

			if (haschanged) {
				fpGatewayMessage msg;
				msg = new fpGatewayMessage(getContext());
				msg.setKind(pEnum.MessageKind.Question);
				msg.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
				msg.setExtendedInfo("");
				// Both answers call onCloseAction when it is set; only "yes" saves first. Without
				// an onCloseAction the page stays open after the dialog.
				msg.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
					@Override
					public void onResult(Object sender, Boolean nDialogResult) {
						if (nDialogResult) {
							saveSettingsOnClose(aKitchenDisplayV2.this);
							if (getOnCloseAction(aKitchenDisplayV2.this) != null) getOnCloseAction(aKitchenDisplayV2.this).onClose();
						} else {
							if (getOnCloseAction(aKitchenDisplayV2.this) != null) getOnCloseAction(aKitchenDisplayV2.this).onClose();
						}
					}
				});
				// The dialog is non-modal, so false is returned right away and the real close
				// happens in the callback.
				msg.RunNoModal();
				return false; // ahora no cerramos
			}
			return true;
		} else {
			fpGatewayMessage msg;
			msg = new fpGatewayMessage(getContext());
			msg.setKind(pEnum.MessageKind.Alert);
			msg.setMessage(cCommon.getLanguageString(R.string.Debe_rellenar_todos_los_campos_antes_de_poder_continuar_) );
			msg.setExtendedInfo("");
			msg.RunNoModal();

			return false;
		}
	}

	@Override
	public void close() {
		// Drops the page views after the base close. The null check makes a second call do nothing
		// more here.
		super.close();
		if (this.pageContainer != null) {
			this.pageContainer.removeAllViews();
			this.pageContainer.removeAllViewsInLayout();
			this.pageContainer = null;
		}
	}

	@Override
	public void createFilterBar() {

	}

	@Override
	public void createActions() {

	}

	/**
	 * Builds the "main" editors: a label, the activation switch, a panel holding the three
	 * buttons, and the emitter combo. The numeric arguments are the layout values passed to
	 * addEditor.
	 */
	@Override
	public void createFields() {
		addEditor("main", pEnum.EditorKindEnum.Label, "Lbl_0", null, 50, 90, -1, -2, LanguageStringBuilderAppender.appendLanguageAndReturn(R.string.INFOMONITOR,new StringBuilder(),"\n"), null, Boolean.TRUE, "", 0);
		this.getDataViewById("main").EditorCollectionFindByName("Lbl_0").setLabelClass("CENTER");
		addEditor("main", pEnum.EditorKindEnum.Switch, "Edt_Activado", null, 50, 91, 250, 65, cCommon.getLanguageString(R.string.factorykds_activado), null, "DM_ACTIVO", 0);
		addEditor("main", pEnum.EditorKindEnum.Panel,"PanelAcciones", null, 50,92,-1,-2 ,cCommon.getLanguageString(R.string.factorykds_actionspanel),null, "DM_ACTIVO",0);
		this.getDataViewById("main").EditorCollectionFindByName("PanelAcciones").setLabelClass("RowOddPaddingRound");
		// The three buttons are children of PanelAcciones, so the panel must be added before them.
		addEditor(
				"main", pEnum.EditorKindEnum.Button, "Edt_Status",
				this.getDataViewById("main").EditorCollectionFindByName("PanelAcciones"), 50,
				93, 180, 120, cCommon.getLanguageString(R.string.factorykds_test),
				null, "DM_ACTIVO", 0)
				.setTwoLinesCaption(true)
				.setButtonTextImage(true)
				.setButtonDrawableResource(R.drawable.kds_test);
		addEditor(
				"main", pEnum.EditorKindEnum.Button, "Edt_Sync",
				this.getDataViewById("main").EditorCollectionFindByName("PanelAcciones"), 51,
				93, 180, 120, cCommon.getLanguageString(R.string.factorykds_sync),
				null, "DM_ACTIVO", 0)
				.setTwoLinesCaption(true)
				.setButtonTextImage(true)
				.setButtonDrawableResource(R.drawable.kds_sync);
		addEditor(
				"main", pEnum.EditorKindEnum.Button, "Edt_Clear",
				this.getDataViewById("main").EditorCollectionFindByName("PanelAcciones"), 51,
				93, 180, 120, cCommon.getLanguageString(R.string.factorykds_clear),
				null, "DM_ACTIVO", 0)
				.setTwoLinesCaption(true)
				.setButtonTextImage(true)
				.setButtonDrawableResource(R.drawable.kds_clear);
		this.getDataViewById("main").EditorCollectionFindByName("Edt_Status").setOnControlClickListener(new fpEditor.OnEditorControlClickListener() {
			@Override
			public void onClick(Object sender, fpEditor Editor) {
				KdsTest.Companion.doTest(getContext());
			}
		});
		this.getDataViewById("main").EditorCollectionFindByName("Edt_Sync").setOnControlClickListener(new fpEditor.OnEditorControlClickListener() {
			@Override
			public void onClick(Object sender, fpEditor Editor) {
				KdsSync.Companion.doSync(getContext());
			}
		});
		this.getDataViewById("main").EditorCollectionFindByName("Edt_Clear").setOnControlClickListener(new fpEditor.OnEditorControlClickListener() {
			@Override
			public void onClick(Object sender, fpEditor Editor) {
				// Clearing asks for confirmation first and runs only on OK.
				pQuestion.RunNoModal(
						cCommon.getLanguageString(R.string.Informacion_al_usuario),
						cCommon.getLanguageString(R.string.CLEAR_KDS_DATA_QUESTION),
						getContext(),
						new pQuestion.OnDialogResult() {
							@Override
							public void onResult(Object sender, pQuestion.DialogResult Result) {
								if (Result == pQuestion.DialogResult.OK) {
									// Posts doClear to the main looper instead of running it
									// inside the dialog callback.
									Handler handler = new Handler(Looper.getMainLooper());
									handler.post(new Runnable() {
										@Override
										public void run() {
											KdsClear.Companion.doClear(getContext());
										}
									});
								}
							}
						}
				);
			}
		});
		// The combo is created last and stays disabled until viewInitialized's emitter load
		// enables it.
		addEditor("main", pEnum.EditorKindEnum.ComboBox, "Edt_Queue", null, 50, 91, 250, 65, cCommon.getLanguageString(R.string.factorykds_emitter), null, "", 0);
	}

	@Override
	public void createToolBar() {

	}
	@Override
	public void createFooterBar() {

	}

	@Override
	public void createDataConnection() {

	}
	/**
	 * Must run before viewRoot is used; viewRoot is the assistpagebody view inside the new page.
	 */
	public void instantiatePage(LinearLayout parent, int nCaptionId) {
		this.pageContainer = createPage(parent, nCaptionId);
		this.viewRoot = (RelativeLayout) this.pageContainer.findViewById(R.id.assistpagebody);
		setCardCaption(cCommon.getLanguageString(nCaptionId));
	}

	public interface OnCloseAction {
		void onClose();
	}

	/**
	 * The callback that canClose's dialog uses to finish closing.
	 */
	public void setOnCloseAction(OnCloseAction onCloseAction) {
		this.onCloseAction = onCloseAction;
	}

	/**
	 * Runs after the editors exist: it disables the combo, hooks the switch, syncs the buttons and
	 * starts the emitter load.
	 */
	@Override
	public void viewInitialized() {
		fpGatewayEditComboBox egCmb = (fpGatewayEditComboBox)(getDataViewById("main").EditorCollectionFindByName("Edt_Queue").getComponentReference());
		fpEditComboBox cmb = (fpEditComboBox)egCmb.getComponent();
		cmb.setEnabled(false);
		fpGatewayEditSwitch egSwc = (fpGatewayEditSwitch)(getDataViewById("main").EditorCollectionFindByName("Edt_Activado").getComponentReference());
		fpEditSwitch swc = (fpEditSwitch)egSwc.getComponent();
		swc.setOnControlChangeValueListener(new fpEditBaseControl.OnControlChangeValueListener() {
			@Override
			public void onChangeValue(Object sender, Object nNewValue) {
				String activated = (String)nNewValue;
				// After a user toggle to "S", windows and android enable only the test button and
				// other connection kinds enable only sync. Clear stays disabled in both cases, and
				// turning the switch off disables all three.
				if (pBasics.isEquals("S",activated)) {
					switch (cCore.INSTANCE.getConnectionKind()) {
						case windows:
						case android:
							((fpGatewayEditButton)(getDataViewById("main").EditorCollectionFindByName("Edt_Status").getComponentReference())).setEnabled(true);
							((fpGatewayEditButton)(getDataViewById("main").EditorCollectionFindByName("Edt_Sync").getComponentReference())).setEnabled(false);
							((fpGatewayEditButton)(getDataViewById("main").EditorCollectionFindByName("Edt_Clear").getComponentReference())).setEnabled(false);
							break;
						default:
							((fpGatewayEditButton)(getDataViewById("main").EditorCollectionFindByName("Edt_Status").getComponentReference())).setEnabled(false);
							((fpGatewayEditButton)(getDataViewById("main").EditorCollectionFindByName("Edt_Sync").getComponentReference())).setEnabled(true);
							((fpGatewayEditButton)(getDataViewById("main").EditorCollectionFindByName("Edt_Clear").getComponentReference())).setEnabled(false);
					}
				} else {
					((fpGatewayEditButton)(getDataViewById("main").EditorCollectionFindByName("Edt_Status").getComponentReference())).setEnabled(false);
					((fpGatewayEditButton)(getDataViewById("main").EditorCollectionFindByName("Edt_Sync").getComponentReference())).setEnabled(false);
					((fpGatewayEditButton)(getDataViewById("main").EditorCollectionFindByName("Edt_Clear").getComponentReference())).setEnabled(false);
				}
			}
		});
		// Called after the listener is attached, so the stored flag shown on the switch goes
		// through the same UI state.
		updateActionButtons();
		// The callback may arrive off the main thread, so both branches post their UI work to the
		// main looper.
		cKdsQueue emitQueueLoader = new cKdsQueue(getContext(), new cKdsQueue.iFactoryKDSQueueCallback() {
			@Override
			public void Finalized(boolean isOk, cEmitter[] loadedEmitters) {
				if (isOk) {
					Handler handler = new Handler(Looper.getMainLooper());
					// The final copy lets the posted Runnable capture the loaded array.
					final cEmitter[] emittersF = loadedEmitters;
					handler.post(new Runnable() {
						@Override
						public void run() {
							emitters = emittersF;
							try {
								fpGatewayEditComboBox egCmb = (fpGatewayEditComboBox)(getDataViewById("main").EditorCollectionFindByName("Edt_Queue").getComponentReference());
								fpEditComboBox cmb = (fpEditComboBox)egCmb.getComponent();
								cmb.setEnabled(true);

								// The combo is enabled before it is refilled, and the saved
								// selection is restored inside the refill.
								refreshEmitterCombo(aKitchenDisplayV2.this);
							} catch (Exception ignored) {};
						}
					});
				} else {
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								// On failure an empty array replaces emitters, and the refill
								// still runs, so the combo shows only the "none" entry and the
								// saved baseline is still read.
								emitters = new cEmitter[0];
								fpGatewayEditComboBox egCmb = (fpGatewayEditComboBox)(getDataViewById("main").EditorCollectionFindByName("Edt_Queue").getComponentReference());
								fpEditComboBox cmb = (fpEditComboBox)egCmb.getComponent();
								cmb.setEnabled(false);
								refreshEmitterCombo(aKitchenDisplayV2.this);
							} catch (Exception ignored) {};
						}
					});
				}
			}
		});
		// Starts the load; emitters and the saved baseline stay null until the callback's Runnable
		// runs.
		emitQueueLoader.perform();
	}

	/**
	 * The toolbar handler passed to setOnDataActionAlternative in the constructor.
	 */
	public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
		@Override
		public boolean executeAction(fpAction Action) {
			// no toolbar action is handled here
			Action.getToolBarAction().ordinal();
			return false;
		}
	};
}
