package com.selvorix.pos.assist;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCommonClases;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.bluetooth.BluetoothPort;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.forms.fpCardDeviceGeneric;
import com.selvorix.base.components.fpEditBaseControl;
import com.selvorix.base.components.fpEditComboBox;
import com.selvorix.base.components.fpEditSwitch;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.gateway.fpGatewayEditBaseControl;
import com.selvorix.base.gateway.fpGatewayEditButton;
import com.selvorix.base.gateway.fpGatewayEditComboBox;
import com.selvorix.base.gateway.fpGatewayEditText;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.dDevices;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Builds the device settings form. Each device code gets an image and a panel holding the type,
 * device, port, free port, speed, parameter and test controls. Every editor is named
 * "Ed_<Part>_<code>", and later lookups rely on that pattern. The fields ending in 2 and Flag hold
 * the value being edited, while the plain fields hold the value loaded from the device.
 */
public class aDevicesSimple extends fpGenericData {

	public pEnum.SerialPortSpeedEnum portSpeed2;
	public pEnum.SerialPortBitsEnum portBits2;
	public pEnum.SerialPortParityEnum portParity2;
	public pEnum.SerialPortStopBitsEnum portStopBits2;
	public pEnum.SerialPortProtocolEnum portProtocol2;
	public String printHeaderFlag;
	public String printFooterFlag;
	public String extraOptionFlag;
	public String detailData;
	public boolean configChanged = false;
	public pEnum.SerialPortSpeedEnum portSpeed = pEnum.SerialPortSpeedEnum.bps_9600;
	public pEnum.SerialPortBitsEnum portBits = pEnum.SerialPortBitsEnum.b_8;
	public pEnum.SerialPortParityEnum portParity = pEnum.SerialPortParityEnum.prt_None;
	public pEnum.SerialPortStopBitsEnum portStopBits = pEnum.SerialPortStopBitsEnum.sb_0;
	public pEnum.SerialPortProtocolEnum portProtocol = pEnum.SerialPortProtocolEnum.None;
	public String printHeader = "N";
	public String printFooter = "N";
	public String extraOptionValue = "N";
	public int iconsPerRow = 0;
	public int rowCount = 0;

	/**
	 * Wide layout. Lays out the same controls as addDeviceEditorsCompact, so any name change has
	 * to be made in both methods to keep the lookups working. idx is the row of this device's
	 * image and panel.
	 */
	public final void addDeviceEditors(String type, int idx){
		fpEditor editor=addEditor("main", pEnum.EditorKindEnum.Image, "Ed_Image_"+type,null, 1, idx, 70, 90,null,null,"DM_NOMBRE_20", 0).setImageRounded(true);
		// The returned color is discarded. The background below uses the same constant directly.
		getDefaultImageColor(type);
		editor.setImageBackgroundColor(-986896).setImageBorderColor(-3092272).setEditorReadOnly(true);
		addEditor("main", pEnum.EditorKindEnum.Panel, "Ed_"+"Panel"+"_"+type,null, 2, idx, -1, -2, null, null,"DM_NOMBRE_20", 0);
		// Children are positioned by column inside the panel, row 2 (type=1 … test=7). The panel
		// must be added before this lookup, or it returns nothing.
		addEditor("main", pEnum.EditorKindEnum.Label, "Ed_"+"Numero"+"_"+type,getDataViewById("main").EditorCollectionFindByName("Ed_"+"Panel"+"_"+type), 1, 1, -2, -2, null, null,"DM_NOMBRE_20", 0);

		//Connection Type Combobox
		addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_"+"Tipo"+"_"+type,getDataViewById("main").EditorCollectionFindByName("Ed_"+"Panel"+"_"+type), 1, 2, 150, 65, cCommon.getLanguageString(R.string.Tipo_de_Conexion), null,null,0)
				.setDropDownWidth(pBasics.DPtoPixels(300));
		//Selectable Connection Device
		addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_"+"Device"+"_"+type, getDataViewById("main").EditorCollectionFindByName("Ed_"+"Panel"+"_"+type),2, 2, 260, 65, cCommon.getLanguageString(R.string.Dispositivo_), null,null,0)
				.setDropDownWidth(pBasics.DPtoPixels(480));
		//ComPort Combobox
		addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_"+"Port"+"_"+type, getDataViewById("main").EditorCollectionFindByName("Ed_"+"Panel"+"_"+type),3, 2, 120, 65, cCommon.getLanguageString(R.string.Puerto_), null,null,0)
				.setDropDownWidth(pBasics.DPtoPixels(480));
		//Free COMPort Editor
		addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_"+"PortFree"+"_"+type, getDataViewById("main").EditorCollectionFindByName("Ed_"+"Panel"+"_"+type),4, 2, 120, 65, cCommon.getLanguageString(R.string.Puerto_), null,null,0);

		addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_"+"Speed"+"_"+type, getDataViewById("main").EditorCollectionFindByName("Ed_"+"Panel"+"_"+type),5, 2, 120, 65, cCommon.getLanguageString(R.string.Velocidad_), null,null,0)
				.setDropDownWidth(pBasics.DPtoPixels(220));

		//Serial Port Params
		addEditor("main", pEnum.EditorKindEnum.Button, "Ed_"+"SerialParams"+"_"+type,getDataViewById("main").EditorCollectionFindByName("Ed_"+"Panel"+"_"+type), 6, 2, 100, 60, cCommon.getLanguageString(R.string.Parametros_adicionales), null,null,0);
		//Test
		addEditor("main", pEnum.EditorKindEnum.Button, "Ed_"+"Test"+"_"+type, getDataViewById("main").EditorCollectionFindByName("Ed_"+"Panel"+"_"+type),7, 2, 100, 60, cCommon.getLanguageString(R.string.Comprobar), null,null,0);


		getDataViewById("main").EditorCollectionFindByName("Ed_"+"Numero"+"_"+type).setLabelClass("LEFT_BOLD_CENTERED_RECTANGLE_DKGRAY");
		getDataViewById("main").EditorCollectionFindByName("Ed_"+"Image"+"_"+type).setEditorReadOnly(true);

		getDataViewById("main").EditorCollectionFindByName("Ed_"+"SerialParams"+"_"+type).setNoCaption(true);
		getDataViewById("main").EditorCollectionFindByName("Ed_"+"Test"+"_"+type).setNoCaption(true);
		alternateRowStyle(getDataViewById("main").EditorCollectionFindByName("Ed_"+"Panel"+"_"+type));
	}

	/**
	 * Compact layout: the same editors and names as addDeviceEditors, with narrower widths and
	 * dropdowns.
	 */
	public final void addDeviceEditorsCompact(String type, int idx){
		fpEditor editor=addEditor("main", pEnum.EditorKindEnum.Image, "Ed_Image_"+type,null, 1, idx, 70, 90,null,null,"DM_NOMBRE_20", 0).setImageRounded(true);
		getDefaultImageColor(type);
		editor.setImageBackgroundColor(-986896).setImageBorderColor(-3092272).setEditorReadOnly(true);

		addEditor("main", pEnum.EditorKindEnum.Panel, "Ed_"+"Panel"+"_"+type,null, 2, idx, -1, -2, null, null,"DM_NOMBRE_20", 0);
		addEditor("main", pEnum.EditorKindEnum.Label, "Ed_"+"Numero"+"_"+type,getDataViewById("main").EditorCollectionFindByName("Ed_"+"Panel"+"_"+type), 1, 1, -2, -2, null, null,"DM_NOMBRE_20", 0);

		//Connection Type Combobox
		addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_"+"Tipo"+"_"+type,getDataViewById("main").EditorCollectionFindByName("Ed_"+"Panel"+"_"+type), 1, 2, 125, 65, cCommon.getLanguageString(R.string.Tipo_de_Conexion), null,null,0)
				.setDropDownWidth(pBasics.DPtoPixels(250));
		//Selectable Connection Device
		addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_"+"Device"+"_"+type, getDataViewById("main").EditorCollectionFindByName("Ed_"+"Panel"+"_"+type),2, 2, 255, 65, cCommon.getLanguageString(R.string.Dispositivo_), null,null,0)
				.setDropDownWidth(pBasics.DPtoPixels(480));
		//ComPort Combobox
		addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_"+"Port"+"_"+type, getDataViewById("main").EditorCollectionFindByName("Ed_"+"Panel"+"_"+type),3, 2, 110, 65, cCommon.getLanguageString(R.string.Puerto_), null,null,0)
				.setDropDownWidth(pBasics.DPtoPixels(440));
		//Free COMPort Editor
		addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_"+"PortFree"+"_"+type, getDataViewById("main").EditorCollectionFindByName("Ed_"+"Panel"+"_"+type),4, 2, 110, 65, cCommon.getLanguageString(R.string.Puerto_), null,null,0);

		addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_"+"Speed"+"_"+type, getDataViewById("main").EditorCollectionFindByName("Ed_"+"Panel"+"_"+type),5, 2, 110, 65, cCommon.getLanguageString(R.string.Velocidad_), null,null,0)
				.setDropDownWidth(pBasics.DPtoPixels(220));

		//Serial Port Params
		addEditor("main", pEnum.EditorKindEnum.Button, "Ed_"+"SerialParams"+"_"+type,getDataViewById("main").EditorCollectionFindByName("Ed_"+"Panel"+"_"+type), 6, 2, 90, 60, cCommon.getLanguageString(R.string.Parametros_adicionales), null,null,0);
		//Test
		addEditor("main", pEnum.EditorKindEnum.Button, "Ed_"+"Test"+"_"+type, getDataViewById("main").EditorCollectionFindByName("Ed_"+"Panel"+"_"+type),7, 2, 90, 60, cCommon.getLanguageString(R.string.Comprobar), null,null,0);


		getDataViewById("main").EditorCollectionFindByName("Ed_"+"Numero"+"_"+type).setLabelClass("LEFT_BOLD_CENTERED_RECTANGLE_DKGRAY");
		getDataViewById("main").EditorCollectionFindByName("Ed_"+"Image"+"_"+type).setEditorReadOnly(true);

		getDataViewById("main").EditorCollectionFindByName("Ed_"+"SerialParams"+"_"+type).setNoCaption(true);
		getDataViewById("main").EditorCollectionFindByName("Ed_"+"Test"+"_"+type).setNoCaption(true);
		alternateRowStyle(getDataViewById("main").EditorCollectionFindByName("Ed_"+"Panel"+"_"+type));
	}
	
	/**
	 * Loads the device's parity into both fields. Only portParity2 follows the user's choice, so
	 * the two differ when the choice is left unsaved.
	 */
	public final View createParityBox(String type){
		portParity = getDeviceByCode(type).getPortParity();
		portParity2 = getDeviceByCode(type).getPortParity();
		fpEditComboBox c = new fpEditComboBox(context);
		c.CAPTION_REMARK = true;
		c.setViewWidth(180);
		c.setViewHeight(65);
		c.setCaption(cComponentsCommon.INSTANCE.getMasterLanguageString("Paridad:"));
		c.MustTranslate = true;
		c.setComboBoxData(fpCardDeviceGeneric.PopulateParidadStatic());
		c.CreateVisualComponent();
		// Selects by the literal at the enum's ordinal, which assumes SerialPortParityLit lists
		// its entries in enum order.
		c.SetValue(pEnum.SerialPortParityLit[portParity.ordinal()]);
		c.setOnControlChangeValueListener(new fpEditBaseControl.OnControlChangeValueListener() {
			@Override
			public void onChangeValue(Object uiObject, Object value) {
				portParity2 = (pEnum.SerialPortParityEnum)((pCommonClases.ComboBoxData)value).getItemObject();
			}

		});

		return c;
	}
	
	/**
	 * Decodes the bytes into a Bitmap as they are, despite the name, with no black-and-white
	 * conversion. Returns null for null input, or when BitmapFactory cannot decode the data.
	 */
	public Bitmap ConvertColorImageToBW(byte[] bitmapArray){
		if (bitmapArray!=null) {

			ByteArrayInputStream is = new ByteArrayInputStream(bitmapArray);

			Bitmap bmp = BitmapFactory.decodeStream(is);

			try {
				// A close failure is only logged, and the decoded bitmap is still returned.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return bmp;
		}
		return null;
	}
	
	
	/**
	 * printFooter keeps the stored state. printFooterFlag tracks the switch and starts equal to
	 * it, so the two can be compared to see a change.
	 */
	public final View createFooterSwitch(String type){
		//Cargar Footer en que posición está
		if (getDeviceByCode(type).getPrintFooter()) {
			printFooter="S";
			printFooterFlag="S";
		} else {
			printFooter="N";
			printFooterFlag="N";
		}		
		
		final fpEditSwitch footerSwitch = new fpEditSwitch(context);
		footerSwitch.setViewWidth(-1);
		footerSwitch.setViewHeight(65);
		
		footerSwitch.setCaption("");
		cComponentsCommon common = cComponentsCommon.INSTANCE;
		footerSwitch.setTextYes(common.getMasterLanguageString("Imprimir logotipo pie"));
		footerSwitch.setTextNo(common.getMasterLanguageString("No imprimir logotipo pie"));
		footerSwitch.setValueYes("S");
		footerSwitch.setValueNo("N");
		footerSwitch.IsTranslationEnabled = false;
		
		footerSwitch.CreateVisualComponent();

		footerSwitch.SetValue(printFooter);
		
		footerSwitch.setOnControlClickListener(new fpEditBaseControl.OnControlClickListener() {

			@Override
			public void onClick(Object uiObject, fpEditor editor) {
				// Any value other than "S", including null, counts as "N".
				if (pBasics.isEquals((String) footerSwitch.GetValue(),"S")) {
					printFooterFlag="S";
					return;
				}
				printFooterFlag="N";
			}
			
		});
		return footerSwitch;		
	}
	
	public void DeviceChanged(String deviceType){
		// Saving needs both a non-empty code and configChanged. Otherwise the change is dropped
		// without a save.
		if (pBasics.isNotNullAndEmpty(deviceType) && configChanged) {
			saveDevice2(deviceType);
		}
	}
	
	public void DeviceConnectionChanged(String type) {
		if (pBasics.isNotNullAndEmpty(type)) {
			// Runs only for a non-empty code. With "99" every per-device control is hidden. Any
			// other value is parsed as an int, so a non-numeric type value throws
			// NumberFormatException. When configChanged is set, the device is saved after the
			// visibility update, even if the type control was not found.
			fpGatewayEditBaseControl fC = (fpGatewayEditComboBox) EditorComponentByNameLookup.findComponentByName("Ed_"+"Tipo"+"_",type,getDataViewById("main"));
			if (fC!=null) {
				String t=(String) fC.GetValue();
				if (pBasics.isNotNullAndEmpty(t)) {
					if (pBasics.isEquals("99", t)) {
						//No mostrar nada
						((View) ((fpGatewayEditComboBox) EditorComponentByNameLookup.findComponentByName("Ed_"+"Device"+"_",type,getDataViewById("main"))).getComponent()).setVisibility(View.GONE);
						((View) ((fpGatewayEditComboBox) EditorComponentByNameLookup.findComponentByName("Ed_"+"Port"+"_",type,getDataViewById("main"))).getComponent()).setVisibility(View.GONE);
						((View) ((fpGatewayEditText) EditorComponentByNameLookup.findComponentByName("Ed_"+"PortFree"+"_",type,getDataViewById("main"))).getComponent()).setVisibility(View.GONE);
						((View) ((fpGatewayEditButton) EditorComponentByNameLookup.findComponentByName("Ed_"+"SerialParams"+"_",type,getDataViewById("main"))).getComponent()).setVisibility(View.GONE);
						((View) ((fpGatewayEditButton) EditorComponentByNameLookup.findComponentByName("Ed_"+"Test"+"_",type,getDataViewById("main"))).getComponent()).setVisibility(View.GONE);
						((View) ((fpGatewayEditComboBox) EditorComponentByNameLookup.findComponentByName("Ed_"+"Speed"+"_",type,getDataViewById("main"))).getComponent()).setVisibility(View.GONE);

					} else {
						//Mostrar lo necesario
						((View) ((fpGatewayEditComboBox) EditorComponentByNameLookup.findComponentByName("Ed_"+"Device"+"_",type,getDataViewById("main"))).getComponent()).setVisibility(View.VISIBLE);
						int convType = Integer.valueOf(t);
						fpGatewayEditBaseControl comboC = (fpGatewayEditComboBox) EditorComponentByNameLookup.findComponentByName("Ed_"+"Port"+"_",type,getDataViewById("main"));
						fpGatewayEditBaseControl comboCFree = (fpGatewayEditText) EditorComponentByNameLookup.findComponentByName("Ed_"+"PortFree"+"_",type,getDataViewById("main"));
						fpGatewayEditBaseControl sBtn = (fpGatewayEditButton) EditorComponentByNameLookup.findComponentByName("Ed_"+"SerialParams"+"_",type,getDataViewById("main"));
						fpGatewayEditBaseControl sSpeed = (fpGatewayEditComboBox) EditorComponentByNameLookup.findComponentByName("Ed_"+"Speed"+"_",type,getDataViewById("main"));
						// Visibility by connection type: 0-2 show the port combo, speed and
						// serial-parameter button. 3 shows only the free-text port editor. 7 hides
						// speed. 8 keeps only the parameter button. Any other value hides all
						// four.
						switch (convType) {
							case 0:
							case 1:
							case 2:
								((View) comboC.getComponent()).setVisibility(View.VISIBLE);
								((View) comboCFree.getComponent()).setVisibility(View.GONE);
								((View) sBtn.getComponent()).setVisibility(View.VISIBLE);
								((View) sSpeed.getComponent()).setVisibility(View.VISIBLE);
								break;
							case 3:
								((View) comboC.getComponent()).setVisibility(View.GONE);
								((View) comboCFree.getComponent()).setVisibility(View.VISIBLE);
								((View) sBtn.getComponent()).setVisibility(View.GONE);
								((View) sSpeed.getComponent()).setVisibility(View.GONE);
								break;
							case 7:
								((View) comboC.getComponent()).setVisibility(View.VISIBLE);
								((View) comboCFree.getComponent()).setVisibility(View.GONE);
								((View) sBtn.getComponent()).setVisibility(View.VISIBLE);
								((View) sSpeed.getComponent()).setVisibility(View.GONE);
								break;
							case 8:
								((View) comboC.getComponent()).setVisibility(View.GONE);
								((View) comboCFree.getComponent()).setVisibility(View.GONE);
								((View) sBtn.getComponent()).setVisibility(View.VISIBLE);
								((View) sSpeed.getComponent()).setVisibility(View.GONE);
								break;
							default:
								((View) comboC.getComponent()).setVisibility(View.GONE);
								((View) comboCFree.getComponent()).setVisibility(View.GONE);
								((View) sBtn.getComponent()).setVisibility(View.GONE);
								((View) sSpeed.getComponent()).setVisibility(View.GONE);
								break;
						}
						// These overrides come after the switch so they win over it. Printer codes
						// always show the serial-parameter button, and so does "VFD" on type 3,
						// where the switch hid it.
						if (isPrinterCode(type)) ((View) sBtn.getComponent()).setVisibility(View.VISIBLE);
						if ((pBasics.isEquals("VFD", type)) && (convType==3)) ((View) sBtn.getComponent()).setVisibility(View.VISIBLE);
						((View) ((fpGatewayEditButton) EditorComponentByNameLookup.findComponentByName("Ed_Test_",type,getDataViewById("main"))).getComponent()).setVisibility(View.VISIBLE);

						// The model and port combos are refilled only for a non-"99" type, after
						// visibility is set, using the raw type string rather than the parsed int.
						loadModelCombo(type,t);
						populatePortCombo(type,t);
					}						
				}
			}

			if (configChanged) saveDevice2(type);
		}	

	}
	
	/**
	 * Same scheme as createFooterSwitch: printHeader is the stored value and printHeaderFlag
	 * follows the switch.
	 */
	public final View createHeaderSwitch(String type){
		//Cargar Header en que posición está
		if (getDeviceByCode(type).getPrintHeader()) {
			printHeader="S";
			printHeaderFlag="S";
		} else {
			printHeader="N";
			printHeaderFlag="N";
		}
		
		final fpEditSwitch headerSwitch = new fpEditSwitch(context);
		headerSwitch.setViewWidth(-1);
		headerSwitch.setViewHeight(65);		
		headerSwitch.setCaption("");
		cComponentsCommon common = cComponentsCommon.INSTANCE;
		headerSwitch.setTextYes(common.getMasterLanguageString("Imprimir logotipo cabecera"));
		headerSwitch.setTextNo(common.getMasterLanguageString("No imprimir logotipo cabecera"));
		headerSwitch.setValueYes("S");
		headerSwitch.setValueNo("N");		
		headerSwitch.IsTranslationEnabled = false;
		headerSwitch.CreateVisualComponent();
		headerSwitch.SetValue(printHeader);
		
		headerSwitch.setOnControlClickListener(new fpEditBaseControl.OnControlClickListener() {

			@Override
			public void onClick(Object uiObject, fpEditor editor) {
				if (pBasics.isEquals((String) headerSwitch.GetValue(),"S")) {
					printHeaderFlag="S";
					return;
				}
				printHeaderFlag="N";
			}
			
		});
		return headerSwitch;		
	}
	
	/**
	 * Same pattern as createParityBox: portSpeed stays as loaded and portSpeed2 follows the combo.
	 * Selection depends on SerialPortSpeedLit lining up with the enum ordinals.
	 */
	public final View createSpeedBox(String type){
		portSpeed = getDeviceByCode(type).getPortSpeed();
		portSpeed2 = getDeviceByCode(type).getPortSpeed();
		fpEditComboBox c = new fpEditComboBox(context);
		c.CAPTION_REMARK = true;
		c.setViewWidth(180);
		c.setViewHeight(65);
		
		c.setCaption(cComponentsCommon.INSTANCE.getMasterLanguageString("Velocidad:"));		
		c.setComboBoxData(fpCardDeviceGeneric.PopulateVelocidadStatic());

		c.CreateVisualComponent();
		c.SetValue(pEnum.SerialPortSpeedLit[portSpeed.ordinal()]);
		c.setOnControlChangeValueListener(new fpEditBaseControl.OnControlChangeValueListener() {
			@Override
			public void onChangeValue(Object uiObject, Object value) {
				portSpeed2 = (pEnum.SerialPortSpeedEnum)((pCommonClases.ComboBoxData)value).getItemObject();
			}

		});

		return c;
	}
	
	public final void removeDevice(String code) {
		dDevices.deleteDevice(code);
	}
	
	public final boolean containsId(ArrayList<Integer> array, int searchValue) {
		// A null list means no restriction, so every id matches. An empty list matches nothing.
		if (array == null) return true; // no restriction list: everything is accepted
		// Both values are boxed before pBasics.isEquals compares them as objects. Duplicates in
		// the list change nothing, since the first match returns.
		for (int n: array) if (pBasics.isEquals(Integer.valueOf(n), Integer.valueOf(searchValue))) return true;
		return false;
	}

	/**
	 * One combo item per paired Bluetooth device: the code is its id and the text is its toString.
	 * No paired devices gives an empty list.
	 */
	public final ArrayList<pCommonClases.ComboBoxData> getBluetoothDeviceItems() {
		ArrayList<pCommonClases.ComboBoxData> retValues = new ArrayList<>();

		for (BluetoothPort.BluetoothElement btElement : BluetoothPort.getBluetoothPairedDevices()) {
			pCommonClases.ComboBoxData item = new pCommonClases.ComboBoxData();
			item.setItemCodigo(btElement.getId());
			item.setItemText(btElement.toString());
			retValues.add(item);
		}

		return retValues;
	}

    public final int getDeviceType(String deviceCode) {
        // Unlike DeviceConnectionChanged, this has no null check. A missing "Tipo" control throws
        // NullPointerException, and an empty or non-numeric value throws NumberFormatException.
        // The "99" check comes first, but parsing "99" gives the same 99.
        fpGatewayEditBaseControl cnxComboType = (fpGatewayEditComboBox)EditorComponentByNameLookup.findComponentByName("Ed_"+"Tipo"+"_",deviceCode,getDataViewById("main"));
        if (pBasics.isEquals("99", (String)(cnxComboType.GetValue())))
            return 99;
        return Integer.valueOf((String)(cnxComboType.GetValue()));
    }

	/**
	 * Ignores the device code and always returns the same constant as the image background color.
	 */
	public final int getDefaultImageColor(String deviceCode){
		return -986896;
	}

}
