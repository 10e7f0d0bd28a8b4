/*
 * Assistant page that replaces a stored license with an upgrade license, either online through the
 * license server or offline with a typed registration key. viewInitialized fills in the stored
 * license and a hardware key derived from the device UUID, then AdquireLicenseIfNecessary probes
 * the server and sets IsConnected and LOGINCODE. The button runs InitiateLicensingProcess, which
 * validates the new license and then goes online (PreFetchLicense → FetchLicense →
 * UpgradeResultHandler) or offline (FetchLicenseOffLine). Both paths end in showActivationResult,
 * and refreshControlsListener recomputes which controls are enabled from the demo switch, the
 * licensed flag and the connection state.
 */
package com.selvorix.pos.assist;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.pUniqueID;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditBaseControl;
import com.selvorix.base.gateway.fpGatewayEditButton;
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.gateway.fpGatewayEditLabel;
import com.selvorix.base.gateway.fpGatewayEditText;
import com.selvorix.base.jsonlicense.cCrypt;
import com.selvorix.base.jsonlicense.cJsonAction;
import com.selvorix.base.jsonlicense.cJsonIdentity;
import com.selvorix.base.jsonlicense.cStructs;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMain;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.licensemgr.cLicenseManager;

import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class aLicenseJsonUpgrade extends fpGenericData {

	/**
	 * Callbacks to the hosting flow. The first fires from showActivationResult when
	 * cCommon.IsRegionBelgica is true; the second fires when the user declines to retry after a
	 * serial-license error.
	 */
	public interface OnLicenseCompletedListener {
		public void onLicensedOnBelgiumRegion(Object responsible);
		public void onLicenseActionAborted();
	}


	/**
	 * Editor names used to find this page's controls in the "main" data view through
	 * EditorCollectionFindByName.
	 */
	public static final String EDITOR_LIC_NUMLICEORIGINAL = "Edit_Licencia_Original";
	public static final String EDITOR_LIC_NUMLICEORDENADA = "Edit_Licencia";
	public static final String EDITOR_LIC_HARDWAREKEY = "Edit_Hardware";
	public static final String EDITOR_LIC_REGPASSKEY = "Edit_Contraclave";
	public static final String EDITOR_LIC_PUSHDIV = "Btn_";
	public static final String EDITOR_LIC_PUSHDIV_HISTORIAL = "Btn_Historial";
	public static final String EDITOR_LIC_TXTLBL = "Lbl_";
	public static final String EDITOR_LBL_UNTIL = "Label_Until";
	public static final String EDITOR_LIC_DEMOSW = "Switch_Demo";

	protected String ValorAnterior = "";
	protected fpGatewayEditGridView eGV;

	/**
	 * Both are set by the identity check in AdquireLicenseIfNecessary. IsConnected picks online or
	 * offline in InitiateLicensingProcess and whether the registration key can be typed; LOGINCODE
	 * is sent with every prefetch and fetch request.
	 */
	protected boolean IsConnected = false;
	protected String LOGINCODE = "";

	public OnLicenseCompletedListener onLicenseCompletedListener = null;
	public LinearLayout pageContainer;

	/**
	 * parent is cast to LinearLayout, so any other type throws ClassCastException. The constructor
	 * registers help texts on the hosting activity and sets a manual layout; the controls
	 * themselves are added later by createFields and filled in by viewInitialized.
	 */
	public aLicenseJsonUpgrade(Object parent, Context context, cGenericActivity activityForm) {
		super(null);

		this.context = context;

		this.keyFields.add("Codigo");

		this.instantiatePage((LinearLayout)parent, R.string.Actualizacion_de_la_licencia);

		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		activityForm.setHelpCaption(R.string.Ayuda___Actualizacion_de_la_licencia);
		activityForm.setHelpMessage(R.string.HELPACTUALIZADROID);

		this.addLayer(false,-1,true);

		this.pageLayout = pEnum.PageLayout.Manual;
		activityMenu = activityForm.getActivityMenu();
		drawerMenu = activityForm.getDrawerMenu();
		this.activityForm = activityForm;
		((cGenericActivity) this.activityForm).SetTitle(this.getCardCaption());
		// Every toolbar action reaches ActionExecuteListener, which handles none of them.
		this.setOnDataActionAlternative(ActionExecuteListener);

	}


	/**
	 * Shows the license stored in "licensedef" in the read-only original-license field, but only
	 * when the singleton reports licensed; a missing key yields an empty string. It then reapplies
	 * the rules for enabling controls.
	 */
	private void loadStoredLicense() {
		if (cMainObject.INSTANCE.isLicensed()) {
			Context cPrueba = context;
			SharedPreferences prefs = cPrueba.getSharedPreferences("licensedef", cPrueba.MODE_PRIVATE);
			String prefLicense = prefs.getString("LICENSE", "");

			this.getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_NUMLICEORIGINAL).SetCurrentValue(prefLicense);

		}
		// The listener uses neither argument, so null is passed for both.
		refreshControlsListener.onClick(null, null);
	}

	private Boolean alwaysTrue() {
		return true;
	}

	/**
	 * Asks the license manager to acquire the license from the serial. On Successful or
	 * NotNecessary it enables the button and sends a cJsonIdentity request, whose result sets
	 * IsConnected and LOGINCODE and refreshes the controls. On Error it asks the user whether to
	 * retry.
	 */
	public void AdquireLicenseIfNecessary() {
		cLicenseManager.acquireLicenseFromSerial(new cLicenseManager.OnLicenseAcquired() {
			@Override
			public void acquiredEvent(cLicenseManager.LicenseAcquiredResult result) {
				if (result == cLicenseManager.LicenseAcquiredResult.Successful) {
					// The button's component may not be built yet, so its reference is checked
					// before it is enabled.
					if (getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_PUSHDIV).getComponentReference() != null)
						((fpGatewayEditButton) getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_PUSHDIV).getComponentReference()).setEnabled(true);
					// execute takes a one-element cInfo array; this cInfo is left with its default
					// fields.
					cJsonIdentity.cInfo[] zArray = new cJsonIdentity.cInfo[1];
					cJsonIdentity cZArray = new cJsonIdentity();
					cZArray.theContext = getContext();
					zArray[0] = cZArray.new cInfo();
					cZArray.setOnTaskCompleted(new cJsonIdentity.OnTaskCompleted() {
						@Override
						public void TaskCompleted(cJsonIdentity.cInfo params, cJsonIdentity.ResultCode result, Object resultData) {
							// Only Successful counts as connected. Any other code clears
							// LOGINCODE, so the next button press takes the offline path.
							switch (result) {
								case Successful:
									cStructs.Data oEntrada = (cStructs.Data) resultData;
									LOGINCODE = oEntrada.loginCode;
									inoutToast.ShowServerLongToast(cCommon.getLanguageString(R.string.Servidor_de_licencias_accesible));
									IsConnected = true;
									break;
								default:
									LOGINCODE = "";
									inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Servidor_de_licencias_inaccesible));
									IsConnected = false;
									break;
							}

							// The refresh runs after both outcomes, so the registration-key field
							// follows the new IsConnected value.
							refreshControlsListener.onClick(null, null);
						}
					});
					cZArray.execute(zArray);
				} else if (result == cLicenseManager.LicenseAcquiredResult.NotNecessary) {
					if (getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_PUSHDIV).getComponentReference() != null)
						((fpGatewayEditButton) getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_PUSHDIV).getComponentReference()).setEnabled(true);
					cJsonIdentity.cInfo[] zArray = new cJsonIdentity.cInfo[1];
					cJsonIdentity cZArray = new cJsonIdentity();
					cZArray.theContext = getContext();
					zArray[0] = cZArray.new cInfo();
					cZArray.setOnTaskCompleted(new cJsonIdentity.OnTaskCompleted() {
						@Override
						public void TaskCompleted(cJsonIdentity.cInfo params, cJsonIdentity.ResultCode result, Object resultData) {
							switch (result) {
								case Successful:
									cStructs.Data oEntrada = (cStructs.Data) resultData;
									LOGINCODE = oEntrada.loginCode;
									inoutToast.ShowServerLongToast(cCommon.getLanguageString(R.string.Servidor_de_licencias_accesible));
									IsConnected = true;
									break;
								default:
									LOGINCODE = "";
									inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Servidor_de_licencias_inaccesible));
									IsConnected = false;
									break;
							}
							refreshControlsListener.onClick(null, null);
						}
					});
					cZArray.execute(zArray);
				} else if (result == cLicenseManager.LicenseAcquiredResult.Error) {
					pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
							cCommon.getLanguageString(R.string.ERROR_RETRIEVING_CURRENT_SERIAL_LICENSE),
							getContext(), new pQuestion.OnDialogResult() {
								@Override
								public void onResult(Object responsible, pQuestion.DialogResult result) {
									if (result == pQuestion.DialogResult.OK) {
										// OK repeats the whole acquisition, so the dialog can come
										// back for as long as the error persists and the user
										// keeps choosing OK.
										AdquireLicenseIfNecessary();
									} else {
										// Any other answer reports an abort, but only if a
										// listener was set.
										if (onLicenseCompletedListener != null)
											onLicenseCompletedListener.onLicenseActionAborted();
									}
								}
							});
				}
			}
		});
	}


	/**
	 * Second online step, called from PreFetchLicense with the encrypted activation code that the
	 * prefetch returned. It sends FetchUpdate for upgrade kinds and FetchLicense otherwise, along
	 * with the original license, hardware key, activation and login code, and hands the reply to
	 * UpgradeResultHandler.
	 */
	public void FetchLicense(final String License,final String Contraclave){
		cJsonAction.cInfo[] zArray = new cJsonAction.cInfo[1];
		cJsonAction cZArray = new cJsonAction();
		cZArray.theContext = getContext();
		cJsonAction.cInfo c = cZArray.new cInfo();
		switch (cLicenseManager.getLicenseKindExtended(License)) {
			case OneToPro:
			case OneToServer:
			case ProToServer:
				c.operation = cJsonAction.LicenseOperation.FetchUpdate;
				break;
			default:
				c.operation = cJsonAction.LicenseOperation.FetchLicense;
				break;
		}
		// The original license and hardware key are read fresh from the form on each call, not
		// cached.
		String ORIGINALLICENSE = (String) this.getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_NUMLICEORIGINAL).GetCurrentValue();
		String receivedHardwareKey = (String) this.getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_HARDWAREKEY).GetCurrentValue();

		if (ORIGINALLICENSE != null) {
			ORIGINALLICENSE = ORIGINALLICENSE.trim();
			this.getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_NUMLICEORIGINAL).SetCurrentValue(ORIGINALLICENSE);
		}
		// License is written back untrimmed; both callers of PreFetchLicense trim it before it
		// gets here.
		if (License != null) {
			this.getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_NUMLICEORDENADA).SetCurrentValue(License);
		}
		if (receivedHardwareKey != null) {
			receivedHardwareKey = receivedHardwareKey.trim();
			this.getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_HARDWAREKEY).SetCurrentValue(receivedHardwareKey);
		}
		// The registration-key field now shows the activation code received from the prefetch.
		this.getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_REGPASSKEY).SetCurrentValue(Contraclave);

		c.license = License;
		c.oldLicense = ORIGINALLICENSE;
		c.hKey = receivedHardwareKey;
		c.activation = Contraclave;
		c.loginCode = LOGINCODE;

		// License is passed as both the requested and the new license, and Contraclave becomes the
		// KEY stored on success.
		cZArray.setOnTaskCompleted(new UpgradeResultHandler(this, License, License, receivedHardwareKey, Contraclave));
		zArray[0] = c;
		cZArray.execute(zArray);
	}

	/**
	 * Offline activation: decrypts the typed registration key on the device and stores it only if
	 * it matches the form. It writes the same four "licensedef" keys as the online path, updates
	 * the singleton and the license manager, and calls showActivationResult directly, without the
	 * forceLicenseForSerial chain.
	 */
	public void FetchLicenseOffLine(final String Contraclave){
		String ORIGINALLICENSE = (String) this.getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_NUMLICEORIGINAL).GetCurrentValue();
		String License = (String) this.getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_NUMLICEORDENADA).GetCurrentValue();
		String receivedHardwareKey = (String) this.getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_HARDWAREKEY).GetCurrentValue();
		String traces = "";

		// All three fields are trimmed and written back, so the form shows the exact values that
		// are compared and stored.
		if (ORIGINALLICENSE != null) {
			ORIGINALLICENSE = ORIGINALLICENSE.trim();
			this.getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_NUMLICEORIGINAL).SetCurrentValue(ORIGINALLICENSE);
		}
		if (License != null) {
			License = License.trim();
			this.getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_NUMLICEORDENADA).SetCurrentValue(License);
		}
		if (receivedHardwareKey != null) {
			receivedHardwareKey = receivedHardwareKey.trim();
			this.getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_HARDWAREKEY).SetCurrentValue(receivedHardwareKey);
		}

		boolean success = false;
		try {
			cCrypt cJ = new cCrypt();
			cJsonAction.ParseActivationKey p = cJsonAction.getActivation(cJ.Decrypt(Contraclave));
			if (p != null) {
				// The license must match exactly, but the hardware key only as a prefix: an
				// activation key of "123" accepts a device key of "123456".
				if (pBasics.isEquals(p.license,License))
					if (receivedHardwareKey.startsWith(p.hardwareKey))
						success = true;
				if (success) {
					SharedPreferences licenseDefinition = this.context.getSharedPreferences("licensedef", this.context.MODE_PRIVATE);
					SharedPreferences.Editor editor = licenseDefinition.edit();
					editor.putBoolean("LICENSED", true);
					editor.putString("LICENSE", License);
					editor.putString("HARDWAREID", receivedHardwareKey);
					editor.putString("KEY", Contraclave);
					editor.commit();

					cMainObject.INSTANCE.setDemo(false);
					cMainObject.INSTANCE.setLicensed(true);

					cLicenseManager.addActivationInfo(License, receivedHardwareKey, Contraclave);
					String data = cCommon.getLanguageString(R.string.SELVORIX_ha_sido_licenciado_correctamente_);
					inoutToast.ShowInformationLongToast(data);
					showActivationResult(Contraclave);
				}
			} else {
				// traces is still empty here, so the warning is just the generic string.
				traces = cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_) + traces;
				inoutToast.ShowWarningLongToast(traces);
			}
		} catch (NoSuchAlgorithmException e) {
			// A missing decryption algorithm gets the same warning as an unparseable key.
			traces = cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_) + traces;
			inoutToast.ShowWarningLongToast(traces);
		}

	}

	/**
	 * Decrypts an activation and converts its until field to a Date. If the crypto algorithm is
	 * missing, it returns the conversion of a fixed fallback timestamp instead.
	 */
	private Date parseUntilDate(String activation) {
		Date d = null;
		try {
			cCrypt cJ = new cCrypt();
			cJsonAction.ParseActivationKey p = cJsonAction.getActivation(cJ.Decrypt(activation));
			d = cLicenseManager.convertToDateTime(p.until);
		} catch (NoSuchAlgorithmException e) {
			d = cLicenseManager.convertToDateTime("1900-01-01 00:00:00");
		}
		return d;
	}

	/**
	 * True only when the decrypted until string equals one fixed literal exactly. A null parse or
	 * a missing algorithm gives false.
	 */
	private boolean isPerpetualLicense(String activation) {
		boolean retorno = false;
		try {
			cCrypt cJ = new cCrypt();
			cJsonAction.ParseActivationKey p = cJsonAction.getActivation(cJ.Decrypt(activation));
			if (p != null)
				retorno = pBasics.isEquals(p.until, "2999-12-31 23:59:59");
		} catch (NoSuchAlgorithmException e) {
		}
		return retorno;
	}

	/**
	 * Final step of both paths. SAAS and EXPIRATION show the until date, INICIAL shows either a
	 * permanent message or the until date, and other persistence kinds show nothing here.
	 * Persistence comes from the current license with no argument, unlike the per-license lookup
	 * in the result handlers.
	 */
	public void showActivationResult(String activation) {
		switch (cLicenseManager.getLicensePersistence()) {
			case SAAS:
			case EXPIRATION:
				Date d = parseUntilDate(activation);
				cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Information,cCommon.getLanguageString("La licencia estará activa hasta el") +" "+d.toLocaleString(),"");
				break;
			case INICIAL:
				if (isPerpetualLicense(activation))
					cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Information,cCommon.getLanguageString("La licencia estará activa permanentemente."),"");
				else {
					// d is the variable declared in the SAAS case; a switch body is one scope in
					// Java, so it is assigned again here rather than redeclared.
					d = parseUntilDate(activation);
					cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Information,cCommon.getLanguageString("La licencia estará activa hasta el") +" "+d.toLocaleString(),"");
				}
				break;
		}
		// The listener gets this page as the responsible object, but only in the region for which
		// IsRegionBelgica returns true.
		if (cCommon.IsRegionBelgica()) {
			if (onLicenseCompletedListener!=null)
				onLicenseCompletedListener.onLicensedOnBelgiumRegion(this);
		}
		// Only a SERVER license kind shows the restart notice, and cMain.RestartApp runs only
		// after the user dismisses it.
		if (cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SERVER)
			pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.El_programa_se_reiniciara), pEnum.MessageKind.Information,new pMessage.OnMessageCallback() {
				@Override
				public void MessageCallback() {
					((cMain)restartContext(aLicenseJsonUpgrade.this).getApplicationContext()).RestartApp(activityOf(aLicenseJsonUpgrade.this));
				}
			});
	}

	/**
	 * Button handler: trims the three fields in place and rejects the request if the new license
	 * equals the original, has an unsuitable brand, is a MiniKiosk license on an unsuitable
	 * device, or is of kind Other or Unkknown. Only then does it choose the online prefetch when
	 * IsConnected, and otherwise the offline check of the registration-key field.
	 */
	public void InitiateLicensingProcess(){
		String traces = "";
		String ORIGINALLICENSE = (String) this.getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_NUMLICEORIGINAL).GetCurrentValue();
		String receivedLicense = (String) this.getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_NUMLICEORDENADA).GetCurrentValue();
		String receivedHardwareKey = (String) this.getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_HARDWAREKEY).GetCurrentValue();
		if (ORIGINALLICENSE != null) {
			ORIGINALLICENSE = ORIGINALLICENSE.trim();
			this.getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_NUMLICEORIGINAL).SetCurrentValue(ORIGINALLICENSE);
		}
		if (receivedLicense != null) {
			receivedLicense = receivedLicense.trim();
			this.getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_NUMLICEORDENADA).SetCurrentValue(receivedLicense);
		}
		if (receivedHardwareKey != null) {
			receivedHardwareKey = receivedHardwareKey.trim();
			this.getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_HARDWAREKEY).SetCurrentValue(receivedHardwareKey);
		}
		// The comparison ignores case, e.g. an original "ab12" and a new "AB12" count as the same
		// code.
		if (pBasics.isEqualsIgnoreCase(ORIGINALLICENSE,receivedLicense)) {
			traces = cCommon.getLanguageString(R.string.Mismo_codigo_licencia);
			inoutToast.ShowWarningLongToast(traces);
			return;
		}

		if (!cJsonAction.isBrandSuitable(cJsonAction.getLicenseBrand(receivedLicense))) {
			traces = cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_);
			inoutToast.ShowWarningLongToast(traces);
			return;
		}

		if (cJsonAction.isMiniKioskLicense(receivedLicense)) {
			// This rejection appears as an alert dialog rather than a toast.
			if (!pBasics.isSuitableForMiniKiosk()) {
				traces = cCommon.getLanguageString("MINIKIOSK_NOT_SUITABLE");
				cCommon.ShowAbstractMessage(this.context, pEnum.MessageKind.Alert,traces,"");
				return;
			}
		}

		// The kind here comes from cJsonAction, while the fetch methods classify through
		// cLicenseManager.getLicenseKindExtended.
		cJsonAction.LicenseKindExtended licenseKind = cJsonAction.getLicenseKindExtended(receivedLicense);
		switch (licenseKind) {
			case Other:
			case Unkknown:
				traces = cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_);
				inoutToast.ShowWarningLongToast(traces);
				return;
		}

		if(IsConnected) PreFetchLicense(receivedLicense);
		else
			FetchLicenseOffLine((String) this.getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_REGPASSKEY).GetCurrentValue());
	}

	/**
	 * First online step: sends PrefetchUpdate or PrefetchLicense with no activation field. On a
	 * Successful reply whose decrypted activation matches the sent license and hardware key, and
	 * which passes the same SAAS/INICIAL date checks as UpgradeResultHandler, it calls
	 * FetchLicense. UpgradeResultHandler also calls this method with an upgrade's final license.
	 */
	public void PreFetchLicense(final String License){

		cJsonAction.cInfo[] zArray = new cJsonAction.cInfo[1];
		cJsonAction cZArray = new cJsonAction();
		cZArray.theContext = getContext();
		cJsonAction.cInfo c = cZArray.new cInfo();
		switch (cLicenseManager.getLicenseKindExtended(License)) {
			case OneToPro:
			case OneToServer:
			case ProToServer:
				c.operation = cJsonAction.LicenseOperation.PrefetchUpdate;
				break;
			default:
				c.operation = cJsonAction.LicenseOperation.PrefetchLicense;
				break;
		}
		String ORIGINALLICENSE = (String) this.getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_NUMLICEORIGINAL).GetCurrentValue();
		final String realLicense = License;
		String receivedHardwareKey = (String) this.getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_HARDWAREKEY).GetCurrentValue();

		if (ORIGINALLICENSE != null) {
			ORIGINALLICENSE = ORIGINALLICENSE.trim();
			this.getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_NUMLICEORIGINAL).SetCurrentValue(ORIGINALLICENSE);
		}
		if (realLicense != null) {
			this.getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_NUMLICEORDENADA).SetCurrentValue(realLicense);
		}
		if (receivedHardwareKey != null) {
			receivedHardwareKey = receivedHardwareKey.trim();
			this.getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_HARDWAREKEY).SetCurrentValue(receivedHardwareKey);
		}

		// Unlike FetchLicense, no activation is set; the server supplies one in its reply.
		c.license = License;
		c.oldLicense = ORIGINALLICENSE;
		c.hKey = receivedHardwareKey;
		c.loginCode = LOGINCODE;

		cZArray.setOnTaskCompleted(new cJsonAction.OnTaskCompleted() {
			@Override
			public void TaskCompleted(cJsonAction.cInfo params, cJsonAction.ResultCode result, Object resultData) {
				String traces = "";
				// A null payload is always treated as an invalid code, whatever the result code.
				if (resultData!=null)
					switch (result) {
						case Error:
							traces = cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_);
							break;
						case InvalidUsrPwd:
							traces = cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_);
							break;
						case Timeout:
							traces = cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_);
							break;

						case Successful:
							try {
								cStructs.Data oEntrada = (cStructs.Data) resultData;
								String retorno = oEntrada.activationCode;

								cCrypt cJ = new cCrypt();
								cJsonAction.ParseActivationKey p = cJsonAction.getActivation(cJ.Decrypt(retorno));
								// The reply must carry a parseable activation naming the license
								// and hardware key of this request; params is the cInfo built
								// above.
								if (p != null) {
									if (pBasics.isEquals(p.license,params.license) && pBasics.isEquals(p.hardwareKey,params.hKey)) {
										switch (cLicenseManager.getLicensePersistence(p.license)) {
											case SAAS:
											case INICIAL:
												// Already-inserted activations stop here with one of
												// two warnings, and expired new ones stop with a
												// date warning, so FetchLicense is never reached for
												// them.
												if (cLicenseManager.isAlreadyInserted(p.license,p.hardwareKey,p.since,p.until)==true) {
													Date dateUntil = cLicenseManager.convertToDateTime(p.until);
													//SuponiendoQUE EL SYSTEM CLOCK esta ok
													if (dateUntil.compareTo(new Date())<0) {
														traces = cCommon.getLanguageString("No hay activaciones para la fecha actual. Contacte con su distribuidor.");
														inoutToast.ShowWarningLongToast(traces);
													} else {
														traces = cCommon.getLanguageString("No hay activaciones pendientes.");
														inoutToast.ShowWarningLongToast(traces);
													}
													return;
												} else {
													Date dateUntil = cLicenseManager.convertToDateTime(p.until);
													//SuponiendoQUE EL SYSTEM CLOCK esta ok
													if (dateUntil.compareTo(new Date())<0) {
														traces = cCommon.getLanguageString("No hay activaciones para la fecha actual. Compruebe que la fecha de sus sistema es correcta o contacte con su distribuidor.");
														inoutToast.ShowWarningLongToast(traces);
														return;
													}
												}
												break;
											default:
												break;
										}
										// Passes the activation code still encrypted. FetchLicense
										// sends it as activation, and UpgradeResultHandler later
										// stores it as KEY.
										FetchLicense(License, oEntrada.activationCode);
									} else {
										traces = cCommon.getLanguageString(R.string.No_coinciden_los_tipos_de_licencia__Intentelo_de_nuevo_);
										inoutToast.ShowWarningLongToast(traces);
									}
									// This return covers both the matching and the mismatching
									// case, so neither reaches the trailing toast.
									return;
								} else traces = cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_);
							} catch (NoSuchAlgorithmException e) {
								traces = cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_);
							}
							break;
						case ErrorNoLicense:
							traces = cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_);
							break;
						// Here the two codes are listed separately but show the same message.
						case ErrorLimitActivations:
							traces = cCommon.getLanguageString(R.string.Codigo_de_licencia_ya_utilizado__Por_favor__contacte_con_su_distribuidor_);
							break;
						case ErrorAlreadyLicensed:
							traces = cCommon.getLanguageString(R.string.Codigo_de_licencia_ya_utilizado__Por_favor__contacte_con_su_distribuidor_);
							break;
						case ErrorMissOldLicense:
							traces = cCommon.getLanguageString(R.string.Codigo_de_licencia_actual_no_localizado_Por_favor__contacte_con_su_distribuidor_);
							break;
						case ErrorOldLicenseAlreadyUpgraded:
							traces = cCommon.getLanguageString(R.string.Codigo_de_licencia_actual_ya_actualizado_Por_favor__contacte_con_su_distribuidor_);
							break;
						default:
							traces = cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_);
							break;
					}
				else {
					traces = cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_);
					inoutToast.ShowWarningLongToast(traces);
					return;
				}


				// traces is only set when a case above chose a message and broke out of the
				// switch.
				if (traces != "") {
					inoutToast.ShowWarningLongToast(traces);
					return;
				}

			}
		});
		zArray[0] = c;
		cZArray.execute(zArray);
	}

	/**
	 * Attached to the button in createFields.
	 */
	public fpEditor.OnEditorControlClickListener initiateClickListener = new fpEditor.OnEditorControlClickListener() {
		@Override
		public void onClick(Object sender, fpEditor caller) {
			InitiateLicensingProcess();
		}
	};

	/**
	 * Builds an unbound aLicenseJsonDetail card on the same window parent and lays out its "main"
	 * view.
	 */
	public fpEditor.OnEditorControlClickListener showDetailClickListener = new
			fpEditor.OnEditorControlClickListener() {
				@Override
				public  void onClick(Object sender, fpEditor caller) {
					fpGenericData formDetail = new aLicenseJsonDetail(getWindowParent(),detailContext(aLicenseJsonUpgrade.this));
					String Caption = "Detalle Activaciones";
					formDetail.setCardCaption(cCommon.getLanguageString(Caption));
					formDetail.setCardKind(pEnum.CardKind.Unbound);
					formDetail.setCardParent(getWindowParent());
					formDetail.createLayout("main");
			}

	};

	/**
	 * These static accessors give UpgradeResultHandler and the anonymous callbacks access to the
	 * page's context and activityForm.
	 */
	public static Context detailContext(aLicenseJsonUpgrade license) { return license.context; }

	public static Context preferencesContext(aLicenseJsonUpgrade license) { return license.context; }

	public static AppCompatActivity activityOf(aLicenseJsonUpgrade license) { return license.activityForm; }

	public static Context restartContext(aLicenseJsonUpgrade aLicenseJsonUpgrade) {
		return aLicenseJsonUpgrade.context;
	}


	@Override
	public void createFields() {

		// Adds six editors to "main". The original-license field is then made read-only, so the
		// user only types the new license and the registration key.
		this.addEditor("main",pEnum.EditorKindEnum.Label,EDITOR_LIC_TXTLBL,null,50,90,-1,-2,cCommon.getLanguageString(R.string.TextoActualizar),null,true,"",0);
		this.addEditor("main",pEnum.EditorKindEnum.Edit,EDITOR_LIC_NUMLICEORIGINAL,null,50,95,380,65,cCommon.getLanguageString(R.string.Numero_de_licencia_original),null,false,"",0);
		this.addEditor("main",pEnum.EditorKindEnum.Edit,EDITOR_LIC_NUMLICEORDENADA,null,50,100,380,65,cCommon.getLanguageString(R.string.Numero_de_licencia_de_actualizacion),null,false,"",0);
		this.addEditor("main",pEnum.EditorKindEnum.Edit,EDITOR_LIC_HARDWAREKEY,null,50,110,-1,-2,cCommon.getLanguageString(R.string.Clave_del_Equipo_),null,true,"",0);
		this.addEditor("main",pEnum.EditorKindEnum.Edit,EDITOR_LIC_REGPASSKEY,null,50,120,300,65,cCommon.getLanguageString(R.string.Clave_de_Registro_),null,false,"",0);
		this.addEditor("main",pEnum.EditorKindEnum.Button,EDITOR_LIC_PUSHDIV,null,50,140,-2,65,cCommon.getLanguageString(R.string.Actualizar),null,false,"",0);

		((fpEditor) getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_TXTLBL)).setLabelClass("CENTER");
		((fpEditor) getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_NUMLICEORIGINAL)).setEditorReadOnly(true);
		((fpEditor) getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_PUSHDIV)).setOnControlClickListener(initiateClickListener);
	}

	/**
	 * No toolbar, footer bar, actions, data connection or filter bar are created; the page is
	 * driven only by its button.
	 */
	@Override
	public void createToolBar() {

	}

	@Override
	public void createFooterBar() {

	}
	@Override
	public void createActions() {

	}


	@Override
	public void createDataConnection() {

	}

	@Override
	public void createFilterBar() {

	}

	/**
	 * createPage builds the page inside parent, and viewRoot is the R.id.assistpagebody view found
	 * inside it.
	 */
	public void instantiatePage(LinearLayout parent, int titleId) {
		this.pageContainer = this.createPage(parent, titleId);
		this.viewRoot = (RelativeLayout) this.pageContainer.findViewById(R.id.assistpagebody);
		this.setCardCaption(cCommon.getLanguageString(titleId));
	}

	@Override
	public Boolean canClose() { return true; }

	@Override
	public void close() {
		// The base close runs first, then the page container is cleared and dropped, so a second
		// close skips this block.
		super.close();
		if (this.pageContainer != null) {
			this.pageContainer.removeAllViews();
			this.pageContainer.removeAllViewsInLayout();
			this.pageContainer = null;
		}
	}

	public void setOnLicenseCompletedListener(OnLicenseCompletedListener listener) {
		this.onLicenseCompletedListener = listener;
	}
	/**
	 * A "D" value in the demo switch disables everything. When unlicensed, the new license and
	 * button are enabled, and the registration key only when offline. When licensed, the inputs
	 * are locked and the persistence kind sets the button caption and enablement, the history
	 * button's visibility and the until label. Any exception from a lookup or cast ends the
	 * refresh.
	 */
	public fpGatewayEditBaseControl.OnAbstractControlClickListener refreshControlsListener = new fpGatewayEditBaseControl.OnAbstractControlClickListener() {
		@Override
		public void onClick(Object sender, fpEditor caller) {
			try {
				if (pBasics.isEquals((String) getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_DEMOSW).GetCurrentValue(),"D")) {
					((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_NUMLICEORDENADA).getComponentReference()).setEnabled(false);
					((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_HARDWAREKEY).getComponentReference()).setEnabled(false);
					((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_REGPASSKEY).getComponentReference()).setEnabled(false);
					((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_PUSHDIV).getComponentReference()).setEnabled(false);
				} else {
					if (cMainObject.INSTANCE.isLicensed() == false) {
						((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_NUMLICEORDENADA).getComponentReference()).setEnabled(true);
						((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_HARDWAREKEY).getComponentReference()).setEnabled(false);
						// Online activation gets its key from the server, so the key can only be
						// typed on the offline path.
						if (!IsConnected)
							((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_REGPASSKEY).getComponentReference()).setEnabled(true);
						else
							((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_REGPASSKEY).getComponentReference()).setEnabled(false);
						((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_PUSHDIV).getComponentReference()).setEnabled(true);
						return;
					} else {
						((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_NUMLICEORDENADA).getComponentReference()).setEnabled(false);
						((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_HARDWAREKEY).getComponentReference()).setEnabled(false);
						((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_REGPASSKEY).getComponentReference()).setEnabled(false);
						// The same "Renovar" button is re-enabled for SAAS and INICIAL so they can
						// be renewed. EXPIRATION keeps it disabled, and any other kind also hides
						// the history button.
						switch (cLicenseManager.getLicensePersistence()) {
							case SAAS: {
								Date dNow = cLicenseManager.getMontlyUntilDate();
								((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_PUSHDIV).getComponentReference()).setCaption(cCommon.getLanguageString("Renovar"));
								((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_PUSHDIV).getComponentReference()).setEnabled(true);
								((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_PUSHDIV_HISTORIAL).getComponentReference()).setVisible(true);
								((fpGatewayEditLabel) getDataViewById("main").EditorCollectionFindByName(EDITOR_LBL_UNTIL).getComponentReference()).SetValue(cCommon.getLanguageString("Licencia activa hasta ...") + " " + dNow.toLocaleString());
							}
							break;
							case INICIAL: {
								Date dNow = cLicenseManager.getMontlyUntilDate();
								((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_PUSHDIV).getComponentReference()).setCaption(cCommon.getLanguageString("Renovar"));
								((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_PUSHDIV).getComponentReference()).setEnabled(true);
								((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_PUSHDIV_HISTORIAL).getComponentReference()).setVisible(true);
								// A perpetual INICIAL license returns before the until-date label
								// is written.
								if (cLicenseManager.isLicensePerpetual()) {
									((fpGatewayEditLabel) getDataViewById("main").EditorCollectionFindByName(EDITOR_LBL_UNTIL).getComponentReference()).SetValue(cCommon.getLanguageString("Licencia activa indefinidamente"));
									return;
								}
								((fpGatewayEditLabel) getDataViewById("main").EditorCollectionFindByName(EDITOR_LBL_UNTIL).getComponentReference()).SetValue(cCommon.getLanguageString("Licencia activa hasta ...") + " " + dNow.toLocaleString());
							}
							break;
							case EXPIRATION: {
								Date dNow = cLicenseManager.getMontlyUntilDate();
								((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_PUSHDIV).getComponentReference()).setEnabled(false);
								((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_PUSHDIV_HISTORIAL).getComponentReference()).setVisible(true);
								((fpGatewayEditLabel) getDataViewById("main").EditorCollectionFindByName(EDITOR_LBL_UNTIL).getComponentReference()).SetValue(cCommon.getLanguageString("Licencia activa hasta ...") + " " + dNow.toLocaleString());
							}
							break;
							default:
								((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_PUSHDIV).getComponentReference()).setEnabled(false);
								((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_PUSHDIV_HISTORIAL).getComponentReference()).setVisible(false);
						}
					}
				}
			} catch (Exception e) {

			}
		}
	};


	/**
	 * Every action falls to default and returns false, so this page handles no toolbar action
	 * itself.
	 */
	public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
		@Override
		public boolean executeAction(fpAction formAction) {
			switch (formAction.getToolBarAction()) {

				default:
					return false;
			}
		}
	};

	@Override
	@SuppressLint("NewApi")
	public void viewInitialized() {
		// The stored license is loaded before the hardware key is computed.
		CreateValores();
		loadStoredLicense();
		pUniqueID pu = new pUniqueID(this.getContext());
		pu.getDeviceUuid();
		// The hardware key joins the absolute values of the UUID's two 64-bit halves as decimal
		// text, e.g. halves -5 and 12 give "512". Math.abs leaves Long.MIN_VALUE negative, so such
		// a half would keep its minus sign.
		String hardwareKey = String.valueOf(Math.abs(pu.getDeviceUuid().getMostSignificantBits())) + String.valueOf(Math.abs(pu.getDeviceUuid().getLeastSignificantBits()));
		this.getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_HARDWAREKEY).SetCurrentValue(hardwareKey);

		ClipboardManager clipboard = (ClipboardManager)activityForm.getSystemService(Context.CLIPBOARD_SERVICE);
		// The hardware key is also placed on the system clipboard under the label "Hardware KEY".
		ClipData clip = ClipData.newPlainText("Hardware KEY",hardwareKey);
		clipboard.setPrimaryClip(clip);

		((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName(EDITOR_LIC_PUSHDIV).getComponentReference()).setEnabled(false);
		// The button was just disabled; only a Successful or NotNecessary acquisition enables it
		// again.
		AdquireLicenseIfNecessary();
	}

	/**
	 * Empty hook, called first in viewInitialized.
	 */
	public void CreateValores(){

	}

}
