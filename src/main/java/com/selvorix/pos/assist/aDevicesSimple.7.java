package com.selvorix.pos.assist;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCommonClases;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.devices.fpBaseDevice;
import com.selvorix.base.components.devices.fpDeviceKitchenDisplay;
import com.selvorix.base.components.devices.fpDevicePaymentGateway;
import com.selvorix.base.components.devices.fpDevicePrinter;
import com.selvorix.base.components.forms.fpCardDeviceGeneric;
import com.selvorix.base.components.fpEditBaseControl;
import com.selvorix.base.components.fpEditComboBox;
import com.selvorix.base.components.fpEditSwitch;
import com.selvorix.base.components.fpEditText;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.gateway.fpGatewayEditBaseControl;
import com.selvorix.base.gateway.fpGatewayEditButton;
import com.selvorix.base.gateway.fpGatewayEditComboBox;
import com.selvorix.base.gateway.fpGatewayEditImage;
import com.selvorix.base.gateway.fpGatewayEditLabel;
import com.selvorix.base.gateway.fpGatewayEditText;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.dDevices;

public class aDevicesSimple extends fpGenericData {
	public boolean printerEnabled = true;
	public boolean deviceSection2Enabled = true;
	public boolean drawerEnabled = true;
	public boolean displayEnabled = true;
	public boolean scannerEnabled = true;
	public boolean scaleEnabled = true;
	public boolean magneticEnabled = true;
	public boolean paymentEnabled = true;
	public boolean kitchenPrinter1Enabled = true;
	public boolean kitchenPrinter2Enabled = true;
	public boolean kitchenPrinter3Enabled = true;
	public boolean kitchenPrinter4Enabled = true;
	public boolean kitchenPrinter5Enabled = true;
	public boolean kitchenPrinter6Enabled = true;
	public boolean proximityEnabled = true;
	public boolean vendingEnabled = false;
	public boolean kitchenDisplayEnabled = true;
	public boolean autoDrawerEnabled = true;
	public boolean deviceSection1Saved = true;
	public boolean deviceOptionJ = true;
	public boolean deviceOptionK = true;
	public boolean deviceOptionL = true;
	public boolean deviceOptionM = true;
	public boolean deviceOptionN = true;
	public boolean deviceOptionO = true;
	public boolean deviceOptionP = true;
	public boolean co1Visible = true;
	public boolean co2Visible = true;
	public boolean co3Visible = true;
	public boolean co4Visible = true;
	public boolean co5Visible = true;
	public boolean co6Visible = true;
	public boolean deviceOptionW = true;
	public boolean deviceOptionX = true;
	public boolean deviceOptionY = true;
	public boolean deviceOptionZ = true;

	public fpDevicePaymentGateway paymentGateway = null;
	public fpDevicePrinter kitchenPrinter1 = null, kitchenPrinter2 = null, kitchenPrinter3 = null, kitchenPrinter4 = null;
	public fpDeviceKitchenDisplay kitchenDisplay = null;
	
	public pEnum.SerialPortStopBitsEnum portStopBits = pEnum.SerialPortStopBitsEnum.sb_0;
	public pEnum.SerialPortProtocolEnum portProtocol = pEnum.SerialPortProtocolEnum.None;
	public pEnum.SerialPortStopBitsEnum selectedStopBits;
	public pEnum.SerialPortProtocolEnum portProtocol2;

	public String flag = "N";
	public String drawerPortName;
	public String initialDrawerValue = "N";
	public int graphicWidth;
	public int defaultGraphicWidth = 0;

	public LinearLayout container;

	public interface OnCloseActions {
		void onClose();
	}

	public OnCloseActions closeAction;

	/**
	 * Width comes from the stored device. For a printer that requires graphic mode and has no
	 * stored width, the printer's default width is used.
	 */
	public final View createGraphicWidthEditor(String deviceCode) {

		graphicWidth = getDeviceByCode(deviceCode).getGraphicWidth();

		if (getDeviceByCode(deviceCode) instanceof fpDevicePrinter) {
			if (((fpDevicePrinter) getDeviceByCode(deviceCode)).IsGraphicModeMandatory()) {
				// A stored width of 0 is read as "not set", so only then is the default applied.
				if (graphicWidth == 0) {
					defaultGraphicWidth =  ((fpDevicePrinter) getDeviceByCode(deviceCode)).GetDefaultGraphicWidth();
					graphicWidth = ((fpDevicePrinter) getDeviceByCode(deviceCode)).GetDefaultGraphicWidth();
				}
			}
		}

		fpEditText t = new fpEditText(context);
		t.setViewWidth(-1);
		t.setViewHeight(65);
		t.setCaption(cComponentsCommon.INSTANCE.getMasterLanguageString("WIDTH_IN_POINTS"));
		t.CreateVisualComponent();
		// If the value cannot be set, the field falls back to "0".
		try {
			t.SetValue(String.valueOf(defaultGraphicWidth));
		}
		catch (Exception ignored) {
			t.SetValue("0");
		}
		t.setOnControlChangeValueListener(new fpEditBaseControl.OnControlChangeValueListener() {
			@Override
			public void onChangeValue(Object sender, Object value) {
				// A null or non-numeric entry sets the width to 0 instead of failing, so 0 doubles
				// as "not set".
				if (value == null) graphicWidth = 0;
				else {
					try {
						graphicWidth = Integer.parseInt((String) value);
					}
					catch (Exception e) {
						graphicWidth = 0;
					}
				}
			}
		});

		return t;
	}

	/**
	 * The drawer flag is kept as "S" or "N"; initialDrawerValue keeps what was stored while
	 * drawerPortName follows the switch.
	 */
	public final View createDrawerEditor(String deviceCode) {
		if (getDeviceByCode(deviceCode).getPortDrawer()) {
			initialDrawerValue = "S";
			drawerPortName = "S";
		}
		else {
			initialDrawerValue = "N";
			drawerPortName = "N";
		}

		final fpEditSwitch s = new fpEditSwitch(context);
		s.setViewWidth(-1);
		s.setViewHeight(65);
		s.setCaption("");
		s.setTextYes(cComponentsCommon.INSTANCE.getMasterLanguageString("Send_drawer"));
		s.setTextNo(cComponentsCommon.INSTANCE.getMasterLanguageString("No_send_drawer"));
		s.setValueYes("S");
		s.setValueNo("N");
		s.IsTranslationEnabled = false;
		s.CreateVisualComponent();
		s.SetValue(initialDrawerValue);
		s.setOnControlClickListener(new fpEditBaseControl.OnControlClickListener() {
			@Override
			public void onClick(Object sender, fpEditor editor) {
				// Anything other than "S" is taken as "N".
				if (pBasics.isEquals((String) s.GetValue(), "S")) drawerPortName = "S";
				else drawerPortName = "N";
			}
		});

		return s;
	}

	/**
	 * portStopBits keeps the stored value and selectedStopBits follows the combo, starting from
	 * the same value.
	 */
	public final View createStopBitsEditor(String deviceCode) {
		portStopBits = getDeviceByCode(deviceCode).getPortStopBits();
		selectedStopBits = getDeviceByCode(deviceCode).getPortStopBits();

		fpEditComboBox c = new fpEditComboBox(context);
		c.CAPTION_REMARK = true;
		c.setViewWidth(180);
		c.setViewHeight(65);
		c.setCaption(cComponentsCommon.INSTANCE.getMasterLanguageString("Bits de parada:"));
		c.setComboBoxData(fpCardDeviceGeneric.PopulateBitsParadaStatic());
		c.CreateVisualComponent();
		// The combo is set by literal, so the stored enum's ordinal must index
		// pEnum.SerialPortStopBitsLit.
		c.SetValue(pEnum.SerialPortStopBitsLit[portStopBits.ordinal()]);
		c.setOnControlChangeValueListener(new fpEditBaseControl.OnControlChangeValueListener() {
			@Override
			public void onChangeValue(Object sender, Object value) {
				// Combo items carry the enum itself as their item object, so the cast reads the
				// choice directly.
				selectedStopBits = (pEnum.SerialPortStopBitsEnum) ((pCommonClases.ComboBoxData) value).getItemObject();
			}
		});

		return c;
	}

	/**
	 * portProtocol keeps the stored value and portProtocol2 follows the combo.
	 */
	public final View createProtocolEditor(String deviceCode) {
		portProtocol = getDeviceByCode(deviceCode).getPortProtocol();
		portProtocol2 = getDeviceByCode(deviceCode).getPortProtocol();

		fpEditComboBox c = new fpEditComboBox(context);
		c.CAPTION_REMARK = true;
		c.setViewWidth(180);
		c.setViewHeight(65);
		c.setCaption(cComponentsCommon.INSTANCE.getMasterLanguageString("Control_de_flujo_"));
		c.MustTranslate = true;
		c.setComboBoxData(fpCardDeviceGeneric.PopulateProtocolStatic());
		c.CreateVisualComponent();
		// The stored protocol's ordinal must index pEnum.SerialPortProtocolLit.
		c.SetValue(pEnum.SerialPortProtocolLit[portProtocol.ordinal()]);
		c.setOnControlChangeValueListener(new fpEditBaseControl.OnControlChangeValueListener() {
			@Override
			public void onChangeValue(Object sender, Object value) {
				portProtocol2 = (pEnum.SerialPortProtocolEnum) ((pCommonClases.ComboBoxData) value).getItemObject();
			}
		});

		return c;
	}

	/**
	 * Maps a three-letter device code to its stored device. An unknown or null code returns null,
	 * which loadAndShowDeviceInfo treats as "no device".
	 */
	public fpBaseDevice loadDevice(String deviceCode) {
		if (pBasics.isEquals(deviceCode,"VFD")) {
			return dDevices.loadDeviceCustomerDisplay();
		}
		else if (pBasics.isEquals(deviceCode,"SCN")) {
			return dDevices.loadDeviceScanner();
		}
		else if (pBasics.isEquals(deviceCode,"SCA")) {
			return dDevices.loadDeviceScale();
		}
		else if (pBasics.isEquals(deviceCode,"PRT")) {
			return dDevices.loadDevicePrinter();
		}
		else if (pBasics.isEquals(deviceCode,"TIK")) {
			return dDevices.loadDeviceTicketPrinter();
		}
		else if (pBasics.isEquals(deviceCode,"CO1")) {
			return dDevices.loadDeviceKitchen01();
		}
		else if (pBasics.isEquals(deviceCode,"CO2")) {
			return dDevices.loadDeviceKitchen02();
		}
		else if (pBasics.isEquals(deviceCode,"CO3")) {
			return dDevices.loadDeviceKitchen03();
		}
		else if (pBasics.isEquals(deviceCode,"CO4")) {
			return dDevices.loadDeviceKitchen04();
		}
		else if (pBasics.isEquals(deviceCode,"CO5")) {
			return dDevices.loadDeviceKitchen05();
		}
		else if (pBasics.isEquals(deviceCode,"CO6")) {
			return dDevices.loadDeviceKitchen06();
		}
		else if (pBasics.isEquals(deviceCode,"DRA")) {
			return dDevices.loadDeviceDrawer();
		}
		else if (pBasics.isEquals(deviceCode,"WAN")) {
			return dDevices.loadDeviceMagnetic();
		}
		else if (pBasics.isEquals(deviceCode,"TEF")) {
			return dDevices.loadDevicePaymentGateway();
		}
		else if (pBasics.isEquals(deviceCode,"PRX")) {
			return dDevices.loadDeviceProximity();
		}
		else if (pBasics.isEquals(deviceCode,"VMA")) {
			return dDevices.loadDeviceVendingMachine();
		}
		else if (pBasics.isEquals(deviceCode,"MON")) {
			return dDevices.loadDeviceKitchenDisplay();
		}
		else if (pBasics.isEquals(deviceCode,"EDR")) {
			return dDevices.loadDeviceAutoDrawer();
		}
		return null;
	}

	/**
	 * Uses the same code table as loadDevice; an unknown code counts as not configured.
	 */
	public boolean isDeviceConfigured(String deviceCode) {
		if (pBasics.isEquals(deviceCode,"VFD")) {
			return dDevices.isDeviceCustomerDisplayConfigured();
		}
		else if (pBasics.isEquals(deviceCode,"SCN")) {
			return dDevices.isDeviceScannerConfigured();
		}
		else if (pBasics.isEquals(deviceCode,"SCA")) {
			return dDevices.isDeviceScaleConfigured();
		}
		else if (pBasics.isEquals(deviceCode,"PRT")) {
			return dDevices.isDevicePrinterConfigured();
		}
		else if (pBasics.isEquals(deviceCode,"TIK")) {
			return dDevices.isDeviceTicketPrinterConfigured();
		}
		else if (pBasics.isEquals(deviceCode,"CO1")) {
			return dDevices.isDeviceKitchen01Configured();
		}
		else if (pBasics.isEquals(deviceCode,"CO2")) {
			return dDevices.isDeviceKitchen02Configured();
		}
		else if (pBasics.isEquals(deviceCode,"CO3")) {
			return dDevices.isDeviceKitchen03Configured();
		}
		else if (pBasics.isEquals(deviceCode,"CO4")) {
			return dDevices.isDeviceKitchen04Configured();
		}
		else if (pBasics.isEquals(deviceCode,"CO5")) {
			return dDevices.isDeviceKitchen05Configured();
		}
		else if (pBasics.isEquals(deviceCode,"CO6")) {
			return dDevices.isDeviceKitchen06Configured();
		}
		else if (pBasics.isEquals(deviceCode,"DRA")) {
			return dDevices.isDeviceDrawerConfigured();
		}
		else if (pBasics.isEquals(deviceCode,"WAN")) {
			return dDevices.isDeviceMagneticConfigured();
		}
		else if (pBasics.isEquals(deviceCode,"TEF")) {
			return dDevices.isDevicePaymentGatewayConfigured();
		}
		else if (pBasics.isEquals(deviceCode,"PRX")) {
			return dDevices.isDeviceProximityConfigured();
		}
		else if (pBasics.isEquals(deviceCode,"VMA")) {
			return dDevices.isDeviceVendingMachineConfigured();
		}
		else if (pBasics.isEquals(deviceCode,"MON")) {
			return dDevices.isDeviceKitchenDisplayConfigured();
		}
		else if (pBasics.isEquals(deviceCode,"EDR")) {
			return dDevices.isDeviceAutoDrawerConfigured();
		}
		return false;
	}

	/**
	 * Fills the editors for one device row from storage and then shows or hides its section.
	 * Returns the loaded device, or null when the code has none.
	 */
	public fpBaseDevice loadAndShowDeviceInfo(String deviceCode) {
		fpBaseDevice result;

		result = loadDevice(deviceCode);

		// With no stored device the type combo is set to "99" with its listener detached, so the
		// change does not fire the connection handler; the listener is reattached right after.
		if (result==null) {
			fpGatewayEditComboBox type = (fpGatewayEditComboBox)EditorComponentByNameLookup.findComponentByName("Ed_Tipo_",deviceCode,getDataViewById("main"));
			type.setOnControlChangeValueListener(null);
			type.SetValue("99");
			type.setOnControlChangeValueListener(connectionChangeListener);
		}
		else {
			fpGatewayEditComboBox type = (fpGatewayEditComboBox)EditorComponentByNameLookup.findComponentByName("Ed_Tipo_",deviceCode,getDataViewById("main"));
			// Listeners are detached before the stored values are written back, so filling the
			// form from storage does not trigger the change handlers; every one is reattached at
			// the end of this branch.
			type.setOnControlChangeValueListener(null);
			type.SetValue(String.valueOf(result.getConnectionKind().ordinal()));
			DeviceConnectionChanged(deviceCode);

			fpGatewayEditComboBox deviceName = (fpGatewayEditComboBox)EditorComponentByNameLookup.findComponentByName("Ed_Device_",deviceCode,getDataViewById("main"));
			deviceName.setOnControlChangeValueListener(null);
			fpGatewayEditComboBox port = (fpGatewayEditComboBox)EditorComponentByNameLookup.findComponentByName("Ed_Port_",deviceCode,getDataViewById("main"));
			port.setOnControlChangeValueListener(null);
			fpGatewayEditText portfree = (fpGatewayEditText)EditorComponentByNameLookup.findComponentByName("Ed_PortFree_",deviceCode,getDataViewById("main"));
			portfree.setOnControlChangeValueListener(null);
			fpGatewayEditComboBox speed = (fpGatewayEditComboBox)EditorComponentByNameLookup.findComponentByName("Ed_Speed_",deviceCode,getDataViewById("main"));
			speed.setOnControlChangeValueListener(null);
			fpGatewayEditButton config = (fpGatewayEditButton)EditorComponentByNameLookup.findComponentByName("Ed_SerialParams_",deviceCode,getDataViewById("main"));
			config.setOnControlClickListener(null);
			fpGatewayEditButton test = (fpGatewayEditButton)EditorComponentByNameLookup.findComponentByName("Ed_Test_",deviceCode,getDataViewById("main"));
			test.setOnControlClickListener(null);
			this.DeviceConnectionChanged(deviceCode);
			deviceName.SetValue(result.getDeviceModel().getDeviceCode());

			// Connection kinds 0-2 and 7 use the port combo, kind 3 the free-text port
			switch (result.getConnectionKind().ordinal()) {
				case 0:
				case 1:
				case 2:
					port.SetValue(result.getPort());
					break;
				case 3:
					portfree.SetValue(result.getPort());
					break;
				case 7:
					port.SetValue(result.getPort());
					break;

			}

			// Only connection kinds 0-2 have a port speed
			switch (result.getConnectionKind().ordinal()) {
				case 0:
				case 1:
				case 2:
					// The speed combo is set by literal, so the stored speed's ordinal must index
					// pEnum.SerialPortSpeedLit.
					speed.SetValue(pEnum.SerialPortSpeedLit[result.getPortSpeed().ordinal()]);
					break;
			}

			// Reattaching happens only after all values are set, so the next change comes from the
			// user.
			type.setOnControlChangeValueListener(connectionChangeListener);
			deviceName.setOnControlChangeValueListener(deviceChangeListener);
			port.setOnControlChangeValueListener(deviceChangeListenerAlt);
			portfree.setOnControlChangeValueListener(deviceTextChangeListener);
			speed.setOnControlChangeValueListener(deviceChangeListenerBase);
			config.setOnControlClickListener(deviceConfigClickListener);
			test.setOnControlClickListener(testDeviceClickListener);

		}
		// A configured device always shows its section; "PRT", "DRA" and "VFD" show it even when
		// not configured, and every other code is hidden.
		if (isDeviceConfigured(deviceCode))
			showSection(deviceCode);
		else if (pBasics.isEquals("PRT",deviceCode))
			showSection(deviceCode);
		else if (pBasics.isEquals("DRA",deviceCode))
			showSection(deviceCode);
		else if (pBasics.isEquals("VFD",deviceCode))
			showSection(deviceCode);
		else
			hideSection(deviceCode);

		return result;
	}

	/**
	 * Every editor except the image, title and type is hidden, but all listeners are still
	 * attached so the row works once shown. The speed combo is populated last.
	 */
	public final void setupHiddenDeviceRow(String deviceCode, int imageResId, int titleResId) {
		fpGatewayEditImage image = (fpGatewayEditImage)EditorComponentByNameLookup.findComponentByName("Ed_Image_",deviceCode,getDataViewById("main"));
		image.SetValue(cCommon.getDrawable(imageResId));
		image.setEnabled(false);

		fpGatewayEditLabel title = (fpGatewayEditLabel)EditorComponentByNameLookup.findComponentByName("Ed_Numero_",deviceCode,getDataViewById("main"));
		title.SetValue(cCommon.getLanguageString(titleResId));

		fpGatewayEditComboBox type = (fpGatewayEditComboBox)EditorComponentByNameLookup.findComponentByName("Ed_Tipo_",deviceCode,getDataViewById("main"));
		type.setOnControlChangeValueListener(connectionChangeListener);

		fpGatewayEditBaseControl deviceName = (fpGatewayEditComboBox)EditorComponentByNameLookup.findComponentByName("Ed_Device_", deviceCode, getDataViewById("main"));
		((View) deviceName.getComponent()).setVisibility(View.GONE);
		deviceName.setOnControlChangeValueListener(deviceChangeListener);

		fpGatewayEditBaseControl port = (fpGatewayEditComboBox) EditorComponentByNameLookup.findComponentByName("Ed_Port_", deviceCode, getDataViewById("main"));
		((View) port.getComponent()).setVisibility(View.GONE);
		port.setOnControlChangeValueListener(deviceChangeListenerAlt);

		fpGatewayEditBaseControl portfree = (fpGatewayEditText) EditorComponentByNameLookup.findComponentByName("Ed_PortFree_", deviceCode, getDataViewById("main"));
		((View) portfree.getComponent()).setVisibility(View.GONE);
		portfree.setOnControlChangeValueListener(deviceTextChangeListener);

		fpGatewayEditBaseControl speed = (fpGatewayEditComboBox) EditorComponentByNameLookup.findComponentByName("Ed_Speed_", deviceCode, getDataViewById("main"));
		((View) speed.getComponent()).setVisibility(View.GONE);
		speed.setOnControlChangeValueListener(deviceChangeListenerBase);

		fpGatewayEditBaseControl config = (fpGatewayEditButton) EditorComponentByNameLookup.findComponentByName("Ed_SerialParams_", deviceCode, getDataViewById("main"));
		((View) config.getComponent()).setVisibility(View.GONE);
		config.setOnControlClickListener(deviceConfigClickListener);

		fpGatewayEditBaseControl test = (fpGatewayEditButton) EditorComponentByNameLookup.findComponentByName("Ed_Test_", deviceCode, getDataViewById("main"));
		((View) test.getComponent()).setVisibility(View.GONE);
		test.setOnControlClickListener(testDeviceClickListener);

		populateSpeedCombo(deviceCode);
	}

	/**
	 * On OK the devices are saved and the page closes only if saving reports success; on any other
	 * answer the page closes without saving. closeAction may be null, in which case nothing
	 * closes.
	 */
	public final void confirmCreateDevices() {
		pQuestion q;

		q = new pQuestion(cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.Desea_crear_los_dispositivos_introducidos_),context);
		q.setOnDialogResult(new pQuestion.OnDialogResult() {
			@Override
			public void onResult(Object sender, pQuestion.DialogResult result) {
				if (result== pQuestion.DialogResult.OK) {
					saveDevices(task -> {
						if (task) {
							if (closeAction!=null) closeAction.onClose();
						}
					});
				}
				else {
					if (closeAction != null) closeAction.onClose();
				}
			}
		});
		q.RunNoModal();
	}

	public int iconCount = 0;

	/**
	 * Returns true as soon as an enabled device still has its matching flag false; a disabled
	 * device never counts as pending. Checks stop at the first hit, so order only matters for
	 * speed.
	 */
	public boolean isPendingDevices() {
		if (printerEnabled)
			if (deviceSection1Saved==false)
				return true;
		if (deviceSection2Enabled) {
			if (deviceOptionJ==false)
				return true;
		}
		if (drawerEnabled)
			if (deviceOptionK==false)
				return true;
		if (displayEnabled)
			if (deviceOptionL==false)
				return true;
		if (magneticEnabled)
			if (deviceOptionO==false)
				return true;

		if (proximityEnabled)
			if (deviceOptionW==false)
				return true;

		if (paymentEnabled)
			if (deviceOptionP==false)
				return true;

		if (vendingEnabled)
			if (deviceOptionX==false)
				return true;

		if (scannerEnabled)
			if (deviceOptionM==false)
				return true;
		if (scaleEnabled)
			if (deviceOptionN==false)
				return true;

		if (kitchenPrinter1Enabled)
			if (co1Visible==false)
				return true;
		if (kitchenPrinter2Enabled)
			if (co2Visible==false)
				return true;
		if (kitchenPrinter3Enabled)
			if (co3Visible==false)
				return true;
		if (kitchenPrinter4Enabled)
			if (co4Visible==false)
				return true;
		if (kitchenPrinter5Enabled)
			if (co5Visible==false)
				return true;
		if (kitchenPrinter6Enabled)
			if (co6Visible==false)
				return true;

		if (kitchenDisplayEnabled)
			if (deviceOptionY==false)
				return true;

		if (autoDrawerEnabled)
			if (deviceOptionZ==false)
				return true;

		return false;
	}

	/**
	 * The card body must exist in the page layout under R.id.assistpagebody; the caption uses the
	 * same resource id as the page.
	 */
	public void instantiatePage(LinearLayout activity, int cId) {
		container = createPage(activity,cId);
		viewRoot = (RelativeLayout) container.findViewById(R.id.assistpagebody);

		setCardCaption(cCommon.getLanguageString(cId));
	}
}
