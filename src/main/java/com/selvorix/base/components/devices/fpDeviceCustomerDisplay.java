/*
 * Shows welcome, sale-line, payment and test text on a customer display, choosing a transport per
 * call: an integrated panel for device code VFD00024, a vfdDevice for internal hardware, a
 * pSecondDisplay request for network links, or raw command frames sent through the inherited port
 * methods for every other connection kind. Cache_Commands loads the model's named commands and the
 * row and column size, getColumns and getRows refine that size per connection kind, and each line
 * builder pads and cuts text to it. getDisplayModel sorts device codes into five families, and the
 * Command_Show*, Command_ShowWelcome and Command_Test entry points switch on that family to pick a
 * text-line path, a device-driven path or a one-line numeric path. Device-driven paths open the
 * vfdDevice asynchronously and do their sending, closing and callbacks inside its open callback,
 * some of them after a post to the main looper. The public vfd field is shared state that points
 * at the device created most recently.
 */
package com.selvorix.base.components.devices;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCompliant;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pIntegratedDisplay;
import com.selvorix.base.common.pSecondDisplay;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.persistence.fpDeviceCommand;
import com.selvorix.devices.api.vfdDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.Objects;

/**
 * Extends fpBaseDevice and relies on its port methods (SendText, OpenPort, ClosePort,
 * DisposePort), its connection kind and its device model. Each frame-based method here closes and
 * disposes the port after sending.
 */
public class fpDeviceCustomerDisplay extends fpBaseDevice {
	public fpDeviceCustomerDisplay() {
		super();
	}

	/**
	 * Filled by Cache_Commands from the device model's command list. A field stays null when the
	 * model has no command of that name, so callers either check for null or are gated by
	 * isRightPanelEnabled.
	 */
	protected fpDeviceCommand COMMAND_CLEAR;
	protected fpDeviceCommand COMMAND_RETURN;
	protected fpDeviceCommand COMMAND_POSITION;
	protected fpDeviceCommand COMMAND_CLEARRIGHT;
	protected fpDeviceCommand COMMAND_ISRIGHT;
	protected fpDeviceCommand COMMAND_DISPLAYPICTURE;
	protected fpDeviceCommand COMMAND_ENABLESLIDESHOW;
	protected fpDeviceCommand COMMAND_DISABLESLIDESHOW;
	protected fpDeviceCommand COMMAND_SPECIALWELCOME;

	/**
	 * Defaults of 20 columns and 2 rows. They are used when the model gives no COLS or ROWS value,
	 * and they are restored when that value does not parse as an integer.
	 */
	protected int COLS=20;
	protected int ROWS=2;

	/**
	 * Display families that decide which rendering path the Command_* dispatchers take. Any device
	 * code that getDisplayModel does not list falls into regular.
	 */
	public enum DisplayModel {
		regular,
		sunmivfd,
		imin,
		vfd_oneline_7digit,
		vfd_oneline_8digit,
		;

		/**
		 * Builds a new array on each call. It lists the same five constants in declaration order,
		 * so its contents match values().
		 */
		public static DisplayModel[] allModes() {
			return new DisplayModel[] { regular, sunmivfd, imin, vfd_oneline_7digit, vfd_oneline_8digit };
		}
	}

	/**
	 * The checks run in order and the first matching code wins. For example VFD00015 and VFD00016
	 * both give sunmivfd, while VFD00024, VFD00014 and any unlisted code give regular.
	 */
	public final DisplayModel getDisplayModel() {
		if (DisplayModelMatcher.matchesDeviceCode(this,"VFD00027"))					return DisplayModel.vfd_oneline_7digit;
		if (DisplayModelMatcher.matchesDeviceCode(this,"VFD00028"))					return DisplayModel.vfd_oneline_8digit;
		if (DisplayModelMatcher.matchesDeviceCode(this,"VFD00015"))					return DisplayModel.sunmivfd;
		if (DisplayModelMatcher.matchesDeviceCode(this,"VFD00016"))					return DisplayModel.sunmivfd;
		if (DisplayModelMatcher.matchesDeviceCode(this,"VFD00026"))					return DisplayModel.imin;
		return DisplayModel.regular;
	}

	/**
	 * Runs after the base class caches its own commands and is called by the copy constructor
	 * whenever a device model is present. The loop assigns a field for each command name it
	 * recognises. If the list has duplicate names, the last entry wins, because later matches
	 * overwrite earlier ones.
	 */
	@Override
	public void Cache_Commands() {
		super.Cache_Commands();
		for (fpDeviceCommand device : this.getDeviceModel().getDeviceCommands().getCommands()) {
			if (device.getCommand().equals("CLEAR")) COMMAND_CLEAR = device;
			if (device.getCommand().equals("RETURN")) COMMAND_RETURN = device;
			if (device.getCommand().equals("POSITION")) COMMAND_POSITION = device;
			if (device.getCommand().equals("CLEARRIGHT")) COMMAND_CLEARRIGHT = device;
			if (device.getCommand().equals("ISRIGHT")) COMMAND_ISRIGHT = device;
			if (device.getCommand().equals("DISPLAYPICTURE")) COMMAND_DISPLAYPICTURE = device;
			if (device.getCommand().equals("ENABLESLIDESHOW")) COMMAND_ENABLESLIDESHOW = device;
			if (device.getCommand().equals("DISABLESLIDESHOW")) COMMAND_DISABLESLIDESHOW = device;
			if (device.getCommand().equals("SPECIALWELCOME")) COMMAND_SPECIALWELCOME = device;
			// A value that does not parse, such as "abc", resets COLS to 20 instead of keeping an
			// earlier value. The ROWS handling below resets to 2 in the same way.
			if (device.getCommand().equals("COLS")) {
				try {
					COLS=Integer.parseInt(device.getValue());
				} catch (Exception ex) { COLS=20; }
			}
			if (device.getCommand().equals("ROWS")) {
				try {
					ROWS=Integer.parseInt(device.getValue());
				} catch (Exception ex) { ROWS=2; }
			}
		}

		// Only the Internal and Network kinds go on to the preference block after this switch.
		// Every other connection kind returns here and keeps the COLS and ROWS taken from the
		// model commands.
		switch (this.getConnectionKind()) {
			case Internal:
				// For VFD00024 the size comes from the "seconddisplay" preferences. Any other
				// internal device asks vfdDevice, passing the current value as the second
				// argument.
				if (DisplayModelMatcher.matchesDeviceCode(this,"VFD00024")) {
					SharedPreferences sharedPref = psCommon.INSTANCE.getContext().getSharedPreferences("seconddisplay", Context.MODE_PRIVATE);
					switch (Objects.requireNonNull(sharedPref.getString("numrows", "4"))) {
						case "2":
							ROWS=2;
							break;
						default:
							ROWS=4;
							break;
					}
					switch (Objects.requireNonNull(sharedPref.getString("numcols", "30"))) {
						case "20":
							COLS=20;
							break;
						case "40":
							COLS=40;
							break;
						default:
							COLS=30;
							break;
					}

				} else {
					// The vfdDevice results set here are replaced by the preference block after
					// the switch, which runs for every Internal device.
					COLS = vfdDevice.getCols(pCompliant.getDeviceIdentifier(),COLS);
					ROWS = vfdDevice.getRows(pCompliant.getDeviceIdentifier(),ROWS);
				}
				break;
			case Network:
				break;
			default:
				return;
		}
		{
			SharedPreferences sharedPref = psCommon.INSTANCE.getContext().getSharedPreferences("seconddisplay", Context.MODE_PRIVATE);
			switch (Objects.requireNonNull(sharedPref.getString("numrows", "4"))) {
				case "2":
					ROWS=2;
					break;
				default:
					ROWS=4;
					break;
			}
			switch (Objects.requireNonNull(sharedPref.getString("numcols", "30"))) {
				case "20":
					COLS=20;
					break;
				case "40":
					COLS=40;
					break;
				default:
					COLS=30;
					break;
			}
		}
	}

	/**
	 * These get* builders return the raw command bytes without sending them, so
	 * showSaleLineRegular and showWelcomeText can join them into one prefix. When the right panel
	 * is off they return an empty array, which adds nothing to that prefix. When ISRIGHT is "01",
	 * the matching command must be defined in the model.
	 */
	public byte[] getClearRightPanel() {
		if (isRightPanelEnabled()) return COMMAND_CLEARRIGHT.getValueConverted().getBytes();
		else return new byte[] {};
	}
	public byte[] getDisableSlideShow() {
		if (isRightPanelEnabled()) return COMMAND_DISABLESLIDESHOW.getValueConverted().getBytes();
		else return new byte[] {};
	}
	/**
	 * Builds the DISPLAYPICTURE command bytes, then one length byte, then the file name with
	 * ".jpg" appended. For "logo" the name becomes "logo.jpg" and the length byte is 8. The cast
	 * keeps only the low eight bits of the character count.
	 */
	public byte[] getDisplayRightPicture(String PictureFile) {
		if (isRightPanelEnabled()) {
			PictureFile = PictureFile+".jpg";
			byte[] Byte_Size = new byte[]{ (byte)PictureFile.length() };
			byte[] CommandPicture = new byte[COMMAND_DISPLAYPICTURE.getValueConverted().getBytes().length + 1 + PictureFile.getBytes().length];
			System.arraycopy(COMMAND_DISPLAYPICTURE.getValueConverted().getBytes(), 0, CommandPicture, 0, COMMAND_DISPLAYPICTURE.getValueConverted().getBytes().length);
			System.arraycopy(Byte_Size, 0, CommandPicture, COMMAND_DISPLAYPICTURE.getValueConverted().getBytes().length, 1);
			System.arraycopy(PictureFile.getBytes(), 0, CommandPicture, COMMAND_DISPLAYPICTURE.getValueConverted().getBytes().length + 1, PictureFile.getBytes().length);
			return CommandPicture;
		} else return new byte[] {};
	}
	public byte[] getEnableSlideShow() {
		if (isRightPanelEnabled()) return COMMAND_ENABLESLIDESHOW.getValueConverted().getBytes();
		else return new byte[] {};
	}

	/**
	 * Sends right away and then closes and disposes the port, so each call opens a fresh port
	 * through SendText.
	 */
	public void clearRightPanel() {
		if (isRightPanelEnabled()) {
			SendText(COMMAND_CLEARRIGHT.getValueConverted().getBytes());
			ClosePort(); DisposePort();
		}
	}
	public void disableSlideShow() {
		if (isRightPanelEnabled()) {
			SendText(COMMAND_DISABLESLIDESHOW.getValueConverted().getBytes());
			ClosePort(); DisposePort();
		}
	}
	/**
	 * Lays out the same bytes as getDisplayRightPicture, but sends them at once instead of
	 * returning them.
	 */
	public void displayRightPicture(String PictureFile) {
		if (isRightPanelEnabled()) {
			PictureFile = PictureFile+".jpg";
			byte[] Byte_Size = new byte[]{ (byte)PictureFile.length() };
			byte[] CommandPicture = new byte[COMMAND_DISPLAYPICTURE.getValueConverted().getBytes().length + 1 + PictureFile.getBytes().length];
			System.arraycopy(COMMAND_DISPLAYPICTURE.getValueConverted().getBytes(), 0, CommandPicture, 0, COMMAND_DISPLAYPICTURE.getValueConverted().getBytes().length);
			System.arraycopy(Byte_Size, 0, CommandPicture, COMMAND_DISPLAYPICTURE.getValueConverted().getBytes().length, 1);
			System.arraycopy(PictureFile.getBytes(), 0, CommandPicture, COMMAND_DISPLAYPICTURE.getValueConverted().getBytes().length + 1, PictureFile.getBytes().length);
			SendText(CommandPicture);
			ClosePort(); DisposePort();
		}
	}
	public void enableSlideShow() {
		if (isRightPanelEnabled()) {
			SendText(COMMAND_ENABLESLIDESHOW.getValueConverted().getBytes());
			ClosePort(); DisposePort();
		}
	}
	/**
	 * Every text builder calls this to decide the pad and cut width. For VFD00024 it re-reads the
	 * "numcols" preference and also writes the result back into COLS. For other internal devices
	 * it asks vfdDevice each time. Every other connection kind, Network included, returns the
	 * cached COLS.
	 */
	public final int getColumns() {
		int columnas=0;
		switch (this.getConnectionKind()) {
			case Internal:
				if (DisplayModelMatcher.matchesDeviceCode(this,"VFD00024")) {
					SharedPreferences sharedPref = psCommon.INSTANCE.getContext().getSharedPreferences("seconddisplay", Context.MODE_PRIVATE);
					switch (Objects.requireNonNull(sharedPref.getString("numcols", "30"))) {
						case "20":
							COLS=20;
							break;
						case "40":
							COLS=40;
							break;
						default:
							COLS=30;
							break;
					}
					columnas = COLS;

				} else {
					// COLS is passed to vfdDevice as the second argument and is not updated with
					// the result.
					columnas =vfdDevice.getCols(pCompliant.getDeviceIdentifier(),COLS);
				}
				break;
			default:
				columnas =COLS;
				break;
		}
		return columnas;
	}

	/**
	 * The charset used to turn line text into bytes, and the position bytes into characters. The
	 * region code chooses it: Chinese gives GBK, Japanese gives Shift_JIS, and every other
	 * language, including region -1, gives ISO-8859-1.
	 */
	public String getTranslationPage() {
		switch (pBasics.getLanguageKindFromRegion(getRegionCode())) {
			case Chinese:			return "GBK";
			case Japanese:			return "Shift_JIS";
		}
		return "ISO-8859-1";
	}

	/**
	 * True only when a SPECIALWELCOME command exists and its raw value is "YES". A missing command
	 * counts as false.
	 */
	public boolean hasSpecialWelcome() {
		if (COMMAND_SPECIALWELCOME==null) return false;
		else {
			if (pBasics.isEquals(COMMAND_SPECIALWELCOME.getValue(),"YES")) return true;
			else return false;
		}
	}

	/**
	 * Mirrors getColumns. For VFD00024 the "numrows" preference gives 2 only for "2" and 4 for
	 * anything else, and the result is stored in ROWS. Other internal devices ask vfdDevice, and
	 * every other connection kind returns the cached ROWS.
	 */
	public final int getRows() {
		int row = 0;
		switch (this.getConnectionKind()) {
			case Internal:
				if (DisplayModelMatcher.matchesDeviceCode(this,"VFD00024")) {
					SharedPreferences sharedPref = psCommon.INSTANCE.getContext().getSharedPreferences("seconddisplay", Context.MODE_PRIVATE);
					switch (Objects.requireNonNull(sharedPref.getString("numrows", "4"))) {
						case "2":
							ROWS=2;
							break;
						default:
							ROWS=4;
							break;
					}
					row = ROWS;
				} else {
					row = vfdDevice.getRows(pCompliant.getDeviceIdentifier(),ROWS);
				}
				break;
			default:
				row = ROWS;
				break;
		}
		return row;
	}

	/**
	 * Returns -1 when the current region is null or empty. Any other value goes through
	 * Integer.parseInt, which throws NumberFormatException for non-numeric text.
	 */
	public final int getRegionCode() {
		if (!pBasics.isNotNullAndEmpty(psCommon.INSTANCE.getCURRENT_REGION())) return -1;
		else return Integer.parseInt(psCommon.INSTANCE.getCURRENT_REGION());
	}
	public final boolean isNoClearOnInit() {
		if (DisplayModelMatcher.matchesDeviceCode(this,"VFD00025")) return true;
		else return false;
	}
	/**
	 * Only region 21 gets a prefix sequence. Every other region, -1 included, gets an empty array.
	 */
	public final byte[] getRegionPrefixBytes() {
		int iRegion = getRegionCode();
		switch (iRegion) {
			case 21:
				byte[] b1250 = { 0x1B, 0x74, 0x06 };
				return b1250;
		}
		byte[] INV = {};
		return INV;
	}
	/**
	 * Maps the region code to one of four three-byte sequences. Unlisted regions and -1 fall
	 * through to the last sequence. buildByteFrame writes the result right after the prefix.
	 */
	public final byte[] getCodePageBytes() {
		int iRegion = getRegionCode();
		switch (iRegion) {
			case 1:
			case 2:
			case 3:
			case 12:
			case 19:
			case 23:
				byte[] b850 = { 0x1B, 0x74, 0x10 };
				return b850;
			case 15:
				byte[] b860 = { 0x1B, 0x74, 0x05 };
				return b860;
			case 17:
			case 22:
				byte[] bPage2 = { 0x1B, 0x74, 0x02 };
				return bPage2;
		}
		byte[] b1250 = { 0x1B, 0x74, 0x00 };
		return b1250;
	}

	/**
	 * Joins everything into one string for SendText: the prefix, the CLEAR command, a position
	 * command with bytes 1,1, the first line, a position command with bytes 1,2, and the second
	 * line. Each line is padded and cut to getColumns(), so at 20 columns "Hello" takes 20
	 * characters. If a position command is missing, that step is skipped. If the charset is
	 * unknown, the position bytes are dropped and the line text is still added.
	 */
	public final String buildTextFrame(String prefix, String linea1, String linea2) {
		String pre = "";
		byte[] posicion;

		pre = pre + prefix;
		if (COMMAND_CLEAR!=null) pre = pre + COMMAND_CLEAR.getValueConverted();
		if (COMMAND_POSITION!=null) {
			// Byte.parseByte of "1" gives the raw value 1, not the character '1'. Decoding it with
			// the translation page turns it into a single control character in the frame.
			posicion = new byte[] { Byte.parseByte(String.valueOf(1), 10), Byte.parseByte(String.valueOf(1), 10)};
			try {
				pre = pre + COMMAND_POSITION.getValueConverted() + new String(posicion, getTranslationPage());
			} catch (UnsupportedEncodingException e) {
				if (psCommon.INSTANCE.isExtendedLog()) e.printStackTrace();
			}
		}
		// substring keeps the first getColumns() characters of the padded text, so a longer line
		// is cut to the display width.
		pre = pre + pBasics.padRight(pBasics.vfdString(linea1), getColumns()).substring(0, getColumns());
		if (COMMAND_POSITION!=null) {
			posicion = new byte[] { Byte.parseByte(String.valueOf(1), 10), Byte.parseByte(String.valueOf(2), 10)};
			try {
				pre = pre + COMMAND_POSITION.getValueConverted() + new String(posicion, getTranslationPage());
			} catch (UnsupportedEncodingException e) {
				if (psCommon.INSTANCE.isExtendedLog()) e.printStackTrace();
			}
		}
		pre = pre + pBasics.padRight(pBasics.vfdString(linea2), getColumns()).substring(0, getColumns());
		return pre;
	}
	public final byte[] buildByteFrame(String prefix, String linea1, String linea2, String linea3, String linea4) {

		ByteArrayOutputStream OS = new ByteArrayOutputStream();
		try {
			OS.write(prefix.getBytes());
			
			// Code page, then for each line a 0x1F 0x43 block with its parameters, the text and a CR
			OS.write(getCodePageBytes());

			OS.write(new byte[] { 0x1f, 0x43 });

			OS.write(new byte[]{0x00, 0x00});

			OS.write(new byte[]{0x00, (byte)0x00});

			OS.write(new byte[]{(byte)0xff, (byte)0xff, (byte)0xff});

			OS.write(new byte[]{0x00, 0x00, 0x00});

			OS.write(new byte[]{0x01});

			//Line #1
			OS.write(pBasics.padRight(pBasics.vfdStringIntl(linea1),getColumns()).substring(0, getColumns()).getBytes(getTranslationPage()));
			
			//New line
			OS.write(new byte[] { 0x0d});

			OS.write(new byte[] { 0x1f, 0x43});

			OS.write(new byte[]{0x00, 0x00});

			OS.write(new byte[]{0x00, (byte)0x44});

			OS.write(new byte[]{(byte)0xff, (byte)0xff, (byte)0xff});

			OS.write(new byte[]{0x00, 0x00, 0x00});

			OS.write(new byte[]{0x01});

			//Line #2
			OS.write(pBasics.padRight(pBasics.vfdStringIntl(linea2),getColumns()).substring(0, getColumns()).getBytes(getTranslationPage()));

			//New line
			OS.write(new byte[] { 0x0d});

			OS.write(new byte[] { 0x1f, 0x43});

			OS.write(new byte[]{0x00, 0x00});

			OS.write(new byte[]{0x00, (byte)0x88});

			OS.write(new byte[]{(byte)0xff, (byte)0xff, (byte)0xff});

			OS.write(new byte[]{0x00, 0x00, 0x00});

			OS.write(new byte[]{0x01});

			//Line #3
			OS.write(pBasics.padRight(pBasics.vfdStringIntl(linea3),getColumns()).substring(0, getColumns()).getBytes(getTranslationPage()));

			//New line
			OS.write(new byte[] { 0x0d});

			OS.write(new byte[] { 0x1f, 0x43});

			OS.write(new byte[]{0x00, 0x00});

			OS.write(new byte[]{0x00, (byte)0xcc});

			// When the fourth line has text, the last byte of this three-byte group is 0xFF
			// instead of 0x00. That is the only point where the content of a line changes its
			// header.
			if (pBasics.isNotNullAndEmpty(linea4)) {
				OS.write(new byte[]{(byte) 0xff, (byte) 0xff, (byte) 0xff});
				OS.write(new byte[]{0x00, 0x00, (byte) 0xff});
			} else {
				OS.write(new byte[]{(byte) 0xff, (byte) 0xff, (byte) 0xff});
				OS.write(new byte[]{0x00, 0x00, 0x00});
			}

			OS.write(new byte[]{0x01});

			//Line #4
			OS.write(pBasics.padRight(pBasics.vfdStringIntl(linea4),getColumns()).substring(0, getColumns()).getBytes(getTranslationPage()));

			//New line
			OS.write(new byte[] { 0x0d });

		} catch (IOException e) {
			// An unknown translation page makes getBytes throw UnsupportedEncodingException, which
			// is an IOException. Whatever was written before that point is still returned as a
			// shorter frame.
			e.printStackTrace();
		}
		return OS.toByteArray();
	}
	public final boolean isRightPanelEnabled() {
		if (COMMAND_ISRIGHT==null) return false;
		else {
			if (pBasics.isEquals(COMMAND_ISRIGHT.getValue(),"01")) return true;
			else return false;
		}
	}
	/**
	 * This and the other scale panel setters act only for device code VFD00024 and do nothing for
	 * any other device.
	 */
	public final void clearScalePanel() {
		if (DisplayModelMatcher.matchesDeviceCode(this,"VFD00024")) {
			pIntegratedDisplay.Scale_Panel_Clear();
		}
	}
	public final void setScaleFreeze(boolean state) {
		if (DisplayModelMatcher.matchesDeviceCode(this,"VFD00024")) {
			pIntegratedDisplay.Scale_Panel_SetFreeze(state);
		}
	}
	public final void setScaleNotWeightProduct(String description, Double units, Double price) {
		if (DisplayModelMatcher.matchesDeviceCode(this,"VFD00024")) {
			pIntegratedDisplay.Scale_Panel_SetNotWeightProduct(description,units,price);
		}
	}
	public final void setScalePrice(Double price) {
		if (DisplayModelMatcher.matchesDeviceCode(this,"VFD00024")) {
			pIntegratedDisplay.Scale_Panel_SetPrice(price);
		}
	}
	public final void setScaleTare(Double tare) {
		if (DisplayModelMatcher.matchesDeviceCode(this,"VFD00024")) {
			pIntegratedDisplay.Scale_Panel_SetTare(tare);
		}
	}
	public final void setScaleWeight(Double weight) {
		if (DisplayModelMatcher.matchesDeviceCode(this,"VFD00024")) {
			pIntegratedDisplay.Scale_Panel_SetWeight(weight);
		}
	}
	public final void setScaleWeightForced(Double weight) {
		if (DisplayModelMatcher.matchesDeviceCode(this,"VFD00024")) {
			pIntegratedDisplay.Scale_Panel_SetWeightForced(weight);
		}
	}
	public final void setScaleWeightProduct(String description, Double units) {
		if (DisplayModelMatcher.matchesDeviceCode(this,"VFD00024")) {
			pIntegratedDisplay.Scale_Panel_SetWeightProduct(description,units);
		}
	}
	/**
	 * For VFD00024 the integrated panel gets the two lines and the prefix is ignored. Every other
	 * device follows the connection kind: Internal writes through a new vfdDevice that is opened,
	 * written and closed within the call, Network sends a pSecondDisplay request, and any other
	 * kind builds a frame for the port.
	 */
	public final void showTwoLines(String prefix, String linea1, String linea2) {
		if (DisplayModelMatcher.matchesDeviceCode(this,"VFD00024")) {
			pIntegratedDisplay.SendRequest(getPort(),linea1,linea2);
			return;
		}

		switch (this.getConnectionKind()) {
			case Internal:
				// Calsato_Econano and IMIN take both padded lines in one sendCommand call. Only
				// Calsato_Econano clears the display first.
				if (pCompliant.getDeviceIdentifier()==pCompliant.InternalDeviceEnum.Calsato_Econano) {
					vfd = new vfdDevice(pCompliant.getDeviceIdentifier());
					if (vfd.open(null)) {
						vfd.sendClear();
						vfd.sendCommand(pBasics.padRight(linea1,getColumns()).substring(0, getColumns()),pBasics.padRight(linea2,getColumns()).substring(0, getColumns()));
					}
					vfd.close();
					vfd = null;
					return;
				}
				if (pCompliant.getDeviceIdentifier()==pCompliant.InternalDeviceEnum.IMIN) {
					vfd = new vfdDevice(pCompliant.getDeviceIdentifier());
					if (vfd.open(null)) {
						vfd.sendCommand(pBasics.padRight(linea1,getColumns()).substring(0, getColumns()),pBasics.padRight(linea2,getColumns()).substring(0, getColumns()));
					}
					vfd.close();
					vfd = null;
					return;
				}
				if (pCompliant.getDeviceIdentifier()==pCompliant.InternalDeviceEnum.SunmiT1Mini) {
					vfd = new vfdDevice(pCompliant.getDeviceIdentifier());
					if (vfd.open(null)) {
						vfd.sendClear();
						try {
							// On SunmiT1Mini, VFD00020 sends the lines as bytes in the translation
							// page, while VFD00021 sends them as strings to sendGraphicCommand.
							// Any other device code gets only the clear.
							if (pBasics.isEquals("VFD00020",this.getDeviceModel().getDeviceCode()))
								vfd.sendCommand(pBasics.padRight(linea1,getColumns()).substring(0, getColumns()).getBytes(getTranslationPage()),pBasics.padRight(linea2,getColumns()).substring(0, getColumns()).getBytes(getTranslationPage()));
							if (pBasics.isEquals("VFD00021",this.getDeviceModel().getDeviceCode()))
								vfd.sendGraphicCommand(pBasics.padRight(linea1,getColumns()).substring(0, getColumns()),pBasics.padRight(linea2,getColumns()).substring(0, getColumns()));
						} catch (UnsupportedEncodingException e) {
							if (psCommon.INSTANCE.isExtendedLog()) e.printStackTrace();
						}
					}
					vfd.close();
					vfd = null;
					return;
				}
				// VFD00019 sends a clear and the graphic text without calling open or close.
				if (DisplayModelMatcher.matchesDeviceCode(this,"VFD00019")) {
					vfd = new vfdDevice(pCompliant.getDeviceIdentifier());
					vfd.sendClear();
					vfd.sendGraphicCommand(pBasics.padRight(linea1,getColumns()).substring(0, getColumns()),pBasics.padRight(linea2,getColumns()).substring(0, getColumns()));
					vfd = null;
					return;
				}
				// Generic internal path. Position 1,1 is set only when a second line exists. When
				// linea2 is null, only the first line is sent, at the display's current position.
				vfd = new vfdDevice(pCompliant.getDeviceIdentifier());
				if (vfd.open(null)) {
					vfd.sendClear();
					if (linea2!=null) vfd.sendSetPosition(1,1);
					try {
						vfd.sendCommand(pBasics.padRight(linea1,getColumns()).substring(0, getColumns()).getBytes(getTranslationPage()));
					} catch (UnsupportedEncodingException e) {
						if (psCommon.INSTANCE.isExtendedLog()) e.printStackTrace();
					}
					if (linea2!=null) {
						vfd.sendSetPosition(1,2);
						try {
							vfd.sendCommand(pBasics.padRight(linea2,getColumns()).substring(0, getColumns()).getBytes(getTranslationPage()));
						} catch (UnsupportedEncodingException e) {
							if (psCommon.INSTANCE.isExtendedLog()) e.printStackTrace();
						}
					}
				}
				vfd.close();
				vfd = null;
				break;
			// Network displays get the raw lines without padding, and the prefix is not used.
			case Network:
				pSecondDisplay.SendRequest(getPort(),linea1,linea2);
				break;
			default:
				// On DYNAMICA910inch hardware the display is cleared and the two lines go through
				// SendTextVfdAlternative, so the prefix, including any right-panel commands, is
				// not sent.
				if (pBasics.isDYNAMICA910inch()) {
					Command_SendClear();
					SendTextVfdAlternative(linea1,linea2);
					return;
				}
				if (DisplayModelMatcher.matchesDeviceCode(this,"VFD00014")) {
					byte[] CommandFrame = buildByteFrame(prefix, linea1, linea2, "", "");
					SendText(CommandFrame);
					ClosePort(); DisposePort();
					return;
				}

				String Frame = buildTextFrame(prefix, linea1, linea2);
				SendText(Frame);
				ClosePort(); DisposePort();
				return;
		}
	}
	/**
	 * Same dispatch as showTwoLines, with two more lines passed to the integrated panel, the two
	 * internal devices, the generic internal path, pSecondDisplay and the VFD00014 frame.
	 */
	public final void showFourLines(String prefix, String linea1, String linea2, String linea3, String linea4) {
		if (DisplayModelMatcher.matchesDeviceCode(this,"VFD00024")) {
			pIntegratedDisplay.SendRequest(getPort(),linea1,linea2,linea3,linea4);
			return;
		}

		switch (this.getConnectionKind()) {
			case Internal:
				if (pCompliant.getDeviceIdentifier()==pCompliant.InternalDeviceEnum.Calsato_Econano) {
					vfd = new vfdDevice(pCompliant.getDeviceIdentifier());
					if (vfd.open(null)) {
						vfd.sendClear();
						vfd.sendCommand(pBasics.padRight(linea1,getColumns()).substring(0, getColumns()),
								pBasics.padRight(linea2,getColumns()).substring(0, getColumns()),
								pBasics.padRight(linea3,getColumns()).substring(0, getColumns()),
								pBasics.padRight(linea4,getColumns()).substring(0, getColumns()));
					}
					vfd.close();
					vfd = null;
					return;
				}
				if (pCompliant.getDeviceIdentifier()==pCompliant.InternalDeviceEnum.IMIN) {
					vfd = new vfdDevice(pCompliant.getDeviceIdentifier());
					if (vfd.open(null)) {
						vfd.sendCommand(pBasics.padRight(linea1,getColumns()).substring(0, getColumns()),
								pBasics.padRight(linea2,getColumns()).substring(0, getColumns()),
								pBasics.padRight(linea3,getColumns()).substring(0, getColumns()),
								pBasics.padRight(linea4,getColumns()).substring(0, getColumns()));
					}
					vfd.close();
					vfd = null;
					return;
				}
				vfd = new vfdDevice(pCompliant.getDeviceIdentifier());
				if (vfd.open(null)) {
					vfd.sendClear();
					if (linea2!=null) vfd.sendSetPosition(1,1);
					try {
						vfd.sendCommand(pBasics.padRight(linea1,getColumns()).substring(0, getColumns()).getBytes(getTranslationPage()));
					} catch (UnsupportedEncodingException e) {
						if (psCommon.INSTANCE.isExtendedLog()) e.printStackTrace();
					}
					if (linea2!=null) {
						vfd.sendSetPosition(1,2);
						try {
							vfd.sendCommand(pBasics.padRight(linea2,getColumns()).substring(0, getColumns()).getBytes(getTranslationPage()));
						} catch (UnsupportedEncodingException e) {
							if (psCommon.INSTANCE.isExtendedLog()) e.printStackTrace();
						}
					}
					if (linea3!=null) {
						vfd.sendSetPosition(1,3);
						try {
							vfd.sendCommand(pBasics.padRight(linea3,getColumns()).substring(0, getColumns()).getBytes(getTranslationPage()));
						} catch (UnsupportedEncodingException e) {
							if (psCommon.INSTANCE.isExtendedLog()) e.printStackTrace();
						}
					}
					if (linea4!=null) {
						vfd.sendSetPosition(1,4);
						try {
							vfd.sendCommand(pBasics.padRight(linea4,getColumns()).substring(0, getColumns()).getBytes(getTranslationPage()));
						} catch (UnsupportedEncodingException e) {
							if (psCommon.INSTANCE.isExtendedLog()) e.printStackTrace();
						}
					}
				}
				vfd.close();
				vfd = null;
				break;
			case Network:
				pSecondDisplay.SendRequest(getPort(),linea1,linea2,linea3,linea4);
				break;
			default:
				if (pBasics.isDYNAMICA910inch()) {
					Command_SendClear();
					SendTextVfdAlternative(linea1,linea2);
					return;
				}
				if (DisplayModelMatcher.matchesDeviceCode(this,"VFD00014")) {
					byte[] CommandFrame = buildByteFrame(prefix, linea1, linea2, linea3, linea4);
					SendText(CommandFrame);
					ClosePort(); DisposePort();
					return;
				}

				String Frame = buildTextFrame(prefix, linea1, linea2);
				SendText(Frame);
				ClosePort(); DisposePort();
				return;
		}
	}
	/**
	 * Internal devices take the row and column through vfdDevice. Any other kind sends the
	 * POSITION command followed by the two values as raw bytes, and sends nothing when that
	 * command is missing.
	 */
	public final void setCursorPosition(int row, int column) {
		switch (this.getConnectionKind()) {
			case Internal:
				vfd = new vfdDevice(pCompliant.getDeviceIdentifier());
				if (vfd.open(null)) vfd.sendSetPosition(row,column);
				vfd.close();
				vfd = null;
				break;
			default:
				if (COMMAND_POSITION!=null) {
					// Byte.parseByte throws NumberFormatException for a row or column outside
					// -128..127, for example 200.
					byte[] posicion = new byte[] { Byte.parseByte(String.valueOf(row), 10), Byte.parseByte(String.valueOf(column), 10)};
					try {
						SendText(COMMAND_POSITION.getValueConverted() + new String(posicion, getTranslationPage()));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				break;
		}
	}
	/**
	 * The clear follows the same routing as showTwoLines. In the port path, clearing needs a CLEAR
	 * command, and nothing is sent without one. That path does not close the port afterwards.
	 */
	public final void clearDisplay() {
		if (DisplayModelMatcher.matchesDeviceCode(this,"VFD00024")) {
			pIntegratedDisplay.SendClear(getPort());
			return;
		}

		switch (this.getConnectionKind()) {
			case Internal:
				// VFD00019 clears through sendGraphicClear without calling open or close.
				if (DisplayModelMatcher.matchesDeviceCode(this,"VFD00019")) {
					vfd = new vfdDevice(pCompliant.getDeviceIdentifier());
					vfd.sendGraphicClear();
					break;
				}
				vfd = new vfdDevice(pCompliant.getDeviceIdentifier());
				if (vfd.open(null)) vfd.sendClear();
				vfd.close();
				vfd = null;
				break;
			case Network:
				pSecondDisplay.SendClear(getPort());
				break;
			default:
				if (COMMAND_CLEAR!=null) SendText(COMMAND_CLEAR.getValueConverted());
				break;
		}
	}
	/**
	 * Only Network displays can be hidden or shown. For every other connection kind these two
	 * calls do nothing.
	 */
	public final void hideSecondDisplay() {
		switch (this.getConnectionKind()) {
			case Network:
				pSecondDisplay.SendHide(getPort());
				break;
		}
	}
	public final void showSecondDisplay() {
		switch (this.getConnectionKind()) {
			case Network:
				pSecondDisplay.SendShow(getPort());
				break;
		}
	}
	/**
	 * These Command_ScalePanel_* methods forward to the set.../clearScalePanel methods, so they
	 * are gated to VFD00024 in the same way.
	 */
	public void Command_ScalePanel_Clear() {
		clearScalePanel();
	}
	public void Command_ScalePanel_Freeze(boolean state) {
		setScaleFreeze(state);
	}
	public void Command_ScalePanel_SetNotWeightProduct(String description, Double units, Double price) {
		setScaleNotWeightProduct(description,units,price);
	}
	public void Command_ScalePanel_SetPrice(Double price) {
		setScalePrice(price);
	}
	public void Command_ScalePanel_SetTare(Double tare) {
		setScaleTare(tare);
	}
	public void Command_ScalePanel_SetWeight(Double weight) {
		setScaleWeight(weight);
	}
	public void Command_ScalePanel_SetWeightForced(Double weight) {
		setScaleWeightForced(weight);
	}
	public void Command_ScalePanel_SetWeightProduct(String description, Double units) {
		setScaleWeightProduct(description,units);
	}
	/**
	 * Routes through clearDisplay, which the welcome, payment and sale-line paths use before
	 * writing new text.
	 */
	public void Command_SendClear() {
		clearDisplay();
	}
	public void Command_SendHide() {
		hideSecondDisplay();
	}
	public void Command_SendShow() {
		showSecondDisplay();
	}
	/**
	 * Lays out the total and the change or amount still owed, using the formatter for both
	 * amounts. price is not used. On imin models the clear is skipped, since the IMIN internal
	 * path overwrites the lines directly.
	 */
	public void Command_ShowPayment_regular(double price, Double paymentTotal, Double paid, Double Change, DecimalFormat formatterImport) {
		String row1 = "";
		String row2 = "";
		String row3 = "";
		String row4 = "";
		// On two-row displays each row is a label and amount, right-aligned by padLeft and cut to
		// the width. Example: total 12.50 and paid 20.00 give 12.50 - 20.00 = -7.50 <= 0, so row 2
		// reads "Cambio" with the change amount.
		if (this.getRows()<=2) {
			row1 = psCommon.INSTANCE.getMasterLanguageString("Total") + ": " + formatterImport.format(paymentTotal);
			row1 = pBasics.padLeft(row1, this.getColumns());
			if (row1.length() > getColumns()) row1 = row1.substring(0, getColumns());
			if (paymentTotal - paid <= 0) row2 = psCommon.INSTANCE.getMasterLanguageString("Cambio") + ": " + formatterImport.format(Change);
			else row2 = psCommon.INSTANCE.getMasterLanguageString("Pendiente") + ": " + formatterImport.format(Change);
			row2 = pBasics.padLeft(row2, this.getColumns());
			if (row2.length() > getColumns()) row2 = row2.substring(0, getColumns());
			if (getDisplayModel()!=DisplayModel.imin) Command_SendClear();
			showTwoLines("",row1,row2);
		} else {
			row1 = psCommon.INSTANCE.getMasterLanguageString("Total");
			row1 = pBasics.padRight(row1 + ":", this.getColumns());
			if (row1.length() > getColumns()) row1 = row1.substring(0, getColumns());
			row3 = formatterImport.format(paymentTotal);
			row3 = pBasics.padLeft(row3, this.getColumns());
			if (row3.length() > getColumns()) row3 = row3.substring(0, getColumns());
			if (paymentTotal - paid <= 0) {
				row2 = psCommon.INSTANCE.getMasterLanguageString("Cambio");
				row2 = pBasics.padRight(row2 + ":", this.getColumns());
				if (row2.length() > getColumns()) row2 = row3.substring(0, getColumns());
			} else {
				row2 = psCommon.INSTANCE.getMasterLanguageString("Pendiente");
				row2 = pBasics.padRight(row2 + ":", this.getColumns());
				if (row2.length() > getColumns()) row2 = row3.substring(0, getColumns());
			}
			row4 = formatterImport.format(Change);
			row4 = pBasics.padLeft(row4, this.getColumns());
			if (row4.length() > getColumns()) row4 = row3.substring(0, getColumns());
			if (getDisplayModel()!=DisplayModel.imin) Command_SendClear();
			showFourLines("",row1,row3,row2,row4);
		}
	}
	/**
	 * Sends the payment to the path for the current display family. Every DisplayModel constant is
	 * handled, so no family falls through silently.
	 */
	public void Command_ShowPayment(double price, Double paymentTotal, Double paid, Double Change, DecimalFormat formatterImport) {
		switch (getDisplayModel()) {
			case regular:
			case imin :
				Command_ShowPayment_regular(price, paymentTotal,paid,Change,formatterImport);
				break;
			case sunmivfd:
				Command_ShowPayment_sunmit1(price, paymentTotal,paid,Change,formatterImport);
				break;
			case vfd_oneline_7digit:
			case vfd_oneline_8digit:
				Command_ShowPayment_One_Line(price,paymentTotal,paid,Change,formatterImport);
				break;
		}
	}
	/**
	 * The vfdDevice draws the payment screen itself once open completes. The success flag is not
	 * checked before showPayment, and the device is closed only when vfdDevice reports the
	 * identifier as closeable.
	 */
	public void Command_ShowPayment_sunmit1(final double price, final Double paymentTotal, final Double paid, final Double Change, final DecimalFormat formatterImport) {
		final vfdDevice device = new vfdDevice(pCompliant.getDeviceIdentifier(),this.getDeviceModel().getDeviceCode(),psCommon.INSTANCE.getContext());
		vfd = device;
		device.open(new vfdDevice.IOpenedCallback() {
			@Override
			public void completed(boolean success) {
				device.showPayment(price,paymentTotal,paid,Change,formatterImport);
				if (vfdDevice.isCloseable(pCompliant.getDeviceIdentifier())) device.close();
			}
		});
	}
	/**
	 * Shows only the payment total on seven- or eight-digit one-line displays. Nothing is sent
	 * when open fails. The device is closed only on success and only when it is closeable.
	 */
	public void Command_ShowPayment_One_Line(final double price, final Double paymentTotal, final Double paid, final Double Change, final DecimalFormat formatterImport) {
		final vfdDevice device = new vfdDevice(pCompliant.getDeviceIdentifier(),this.getDeviceModel().getDeviceCode(),psCommon.INSTANCE.getContext());
		vfd = device;
		device.open(new vfdDevice.IOpenedCallback() {
			@Override
			public void completed(boolean success) {
				if (success) {
					String values = formatterImport.format(paymentTotal);
					// Grouping separators are removed before the decimal separator becomes '.', so
					// the new dot cannot be stripped when the locale groups with '.'. Example:
					// "1.234,50" becomes "1234,50" and then "1234.50".
					values = values.replace(String.valueOf(formatterImport.getDecimalFormatSymbols().getGroupingSeparator()),"");
					values = values.replace(String.valueOf(formatterImport.getDecimalFormatSymbols().getDecimalSeparator()), ".");
					String toWrite = values;
					switch (getDisplayModel()) {
						case vfd_oneline_7digit:
							// A value with a dot is padded to one more position than the digit
							// width, because the dot takes a position of its own. "1234.50" is
							// padded on the left to 8 for the seven-digit model, or to 9 for the
							// eight-digit model.
							if (values.contains(".")) toWrite = pBasics.padLeft(values,8);
							else toWrite = pBasics.padLeft(values,7);
							try {
								device.sendCommand(toWrite.getBytes("ASCII"));
							} catch (UnsupportedEncodingException e) {
								throw new RuntimeException(e);
							}
							if (vfdDevice.isCloseable(pCompliant.getDeviceIdentifier())) device.close();
							break;
						case vfd_oneline_8digit:
							if (values.contains(".")) toWrite = pBasics.padLeft(values,9);
							else toWrite = pBasics.padLeft(values,8);
							try {
								device.sendCommand(toWrite.getBytes("ASCII"));
							} catch (UnsupportedEncodingException e) {
								throw new RuntimeException(e);
							}
							if (vfdDevice.isCloseable(pCompliant.getDeviceIdentifier())) device.close();
							break;

					}
				}
			}
		});
	}
	/**
	 * Routes a sale line by display family. Only the regular/imin path uses isAnimation, and the
	 * one-line path shows ticketTotal alone.
	 */
	public void Command_ShowSaleLine(double price, final Double moneyTotal, final String Customer, final Double units, final Double ticketTotal, final String ImageFile, final Double paymentTotal, boolean isAnimation, final DecimalFormat formatterImport, final DecimalFormat formatterQuantity) {
		switch (getDisplayModel()) {
			case regular:
			case imin:
				showSaleLineRegular(price, moneyTotal,Customer,units,ticketTotal,ImageFile,paymentTotal,isAnimation,formatterImport,formatterQuantity);
				break;
			case sunmivfd:
				showSaleLineDevice(price, moneyTotal,Customer,units,ticketTotal,ImageFile,paymentTotal,formatterImport,formatterQuantity);
				break;
			case vfd_oneline_7digit:
			case vfd_oneline_8digit:
				showSaleLinePriced(price, moneyTotal,Customer,units,ticketTotal,ImageFile,paymentTotal,formatterImport,formatterQuantity);
				break;
		}
	}
	/**
	 * The completion callback is optional. regular and imin call it as soon as the text is sent.
	 * The device-driven families call it from inside their asynchronous callbacks, so it can run
	 * after this method has returned.
	 */
	public void Command_ShowWelcome(String prefix, String line1, String line2, Context context, final IWelcomeCompletedCallback completion) {
		switch (getDisplayModel()) {
			case regular :
			case imin :
				showWelcomeText(prefix,line1,line2);
				if (completion!=null) completion.completed();
				break;
			case sunmivfd:
				showWelcomeDevice(prefix,line1,line2,context,new IWelcomeCompletedCallback() {
					@Override
					public void completed() {
						if (completion!=null) completion.completed();
					}
				});
				break;
			case vfd_oneline_7digit:
			case vfd_oneline_8digit:
				clearAndShowWelcome(prefix,line1,line2,context,new IWelcomeCompletedCallback() {
					@Override
					public void completed() {
						if (completion!=null) completion.completed();
					}
				});
				break;
		}
	}
	/**
	 * Returns 0 from every branch shown. The device-driven tests return before their output is
	 * sent, because the work runs in the open callback.
	 */
	@Override
	public int Command_Test() {
		switch (getDisplayModel()) {
			case regular:
			case imin :
				return testTextLines();
			case sunmivfd:
				return runDeviceTest();
			case vfd_oneline_7digit:
			case vfd_oneline_8digit:
				return testOneLineDisplay();
		}
		return 0;
	}
	/**
	 * Notified once a welcome sequence has finished or its device failed to open. The shown paths
	 * call it once per welcome on each route.
	 */
	public interface IWelcomeCompletedCallback {
		void completed();
	}
	/**
	 * showTest and the close check run on every completion of open, whatever value success
	 * reports.
	 */
	public final int runDeviceTest() {
		final vfdDevice device = new vfdDevice(pCompliant.getDeviceIdentifier(),this.getDeviceModel().getDeviceCode(),psCommon.INSTANCE.getContext());
		vfd = device;
		device.open(new vfdDevice.IOpenedCallback() {
			@Override
			public void completed(boolean success) {
				device.showTest(pCompliant.getDeviceIdentifier());
				if (vfdDevice.isCloseable(pCompliant.getDeviceIdentifier())) device.close();
			}
		});
		return 0;
	}
	/**
	 * Picks a numeric ruler as long as the column count, so a correctly sized display fills its
	 * second line exactly. Two rows use showTwoLines and any other row count uses showFourLines.
	 */
	public final int testTextLines() {
		switch (getColumns()) {
			case 20:
				if (getRows()==2) showTwoLines("","Test VFD","12345678901234567890");
				else showFourLines("","Test VFD","12345678901234567890","Line 3 ... abcdefghi","Line 4 ... abcdefghi");
				break;
			case 30:
				if (getRows()==2) showTwoLines("","Test VFD","123456789012345678901234567890");
				else showFourLines("","Test VFD","123456789012345678901234567890","Line 3 ... abcdefghi","Line 4 ... abcdefghi");
				break;
			case 40:
				if (getRows()==2) showTwoLines("","Test VFD","1234567890123456789012345678901234567890");
				else showFourLines("","Test VFD","1234567890123456789012345678901234567890","Line 3 ... abcdefghi","Line 4 ... abcdefghi");
				break;
			// Column counts other than 20, 30 and 40 use the 20-character ruler.
			default:
				if (getRows()==2) showTwoLines("", "Test VFD", "12345678901234567890");
				else showFourLines("", "Test VFD", "12345678901234567890", "Line 3 ... abcdefghi", "Line 4 ... abcdefghi");
				break;
		}
		return 0;
	}
	/**
	 * Writes "1234567" or "12345678" to match the digit width of the one-line model. For any other
	 * model the switch sends nothing, but the close check still runs.
	 */
	public final int testOneLineDisplay() {
		final vfdDevice device = new vfdDevice(pCompliant.getDeviceIdentifier(),this.getDeviceModel().getDeviceCode(),psCommon.INSTANCE.getContext());
		vfd = device;
		device.open(new vfdDevice.IOpenedCallback() {
			@Override
			public void completed(boolean success) {
				try {
					switch (getDisplayModel()) {
						case vfd_oneline_7digit:
							device.sendCommand("1234567".getBytes("ASCII"));
							break;
						case vfd_oneline_8digit:
							device.sendCommand("12345678".getBytes("ASCII"));
							break;
					}
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException(e);
				}
				if (vfdDevice.isCloseable(pCompliant.getDeviceIdentifier())) device.close();
			}
		});
		return 0;
	}

	/**
	 * Replaced each time a vfdDevice is created. The synchronous paths set it back to null after
	 * closing, while the callback-based paths leave it pointing at the last device they opened.
	 */
	public vfdDevice vfd;

    /**
     * Copies the base device and caches commands only when a device model exists. Otherwise every
     * command field stays null and the size stays 20 by 2.
     */
    public fpDeviceCustomerDisplay(fpBaseDevice device) { super(device); if (getDeviceModel() != null) Cache_Commands(); }

	/**
	 * The sunmivfd device formats and shows the sale line itself. This class only opens it and
	 * closes it afterwards when it is closeable.
	 */
	public final void showSaleLineDevice(final double price, final Double moneyTotal, final String Customer, final Double units, final Double ticketTotal, final String ImageFile, final Double paymentTotal, final DecimalFormat formatterImport, final DecimalFormat formatterQuantity) {
		final vfdDevice device = new vfdDevice(pCompliant.getDeviceIdentifier(),this.getDeviceModel().getDeviceCode(),psCommon.INSTANCE.getContext());
		vfd = device;
		device.open(new vfdDevice.IOpenedCallback() {
			@Override
			public void completed(boolean success) {
				device.showSaleLine(price,moneyTotal,Customer,units,ticketTotal,ImageFile,paymentTotal,formatterImport,formatterQuantity);
				if (vfdDevice.isCloseable(pCompliant.getDeviceIdentifier())) device.close();
			}
		});
	}

	/**
	 * The right-panel prefix, if any, is built first and passed to showTwoLines or showFourLines.
	 * Because it is decoded as ISO8859-1, each command byte becomes one character with the same
	 * value.
	 */
	public final void showSaleLineRegular(final double price, final Double moneyTotal, final String Customer, final Double units, final Double ticketTotal, final String ImageFile, final Double paymentTotal, boolean isAnimation, final DecimalFormat formatterImport, final DecimalFormat formatterQuantity) {
		String complete_command = "";
		// Serial connections on the listed Calsato identifiers run synchronously on the calling
		// thread and return. Everything else is posted to the main looper.
		if (getConnectionKind() == pEnum.DeviceConnectionKindEnum.Serial) {
			switch (pCompliant.getDeviceIdentifier()) {
				case Calsato_Dynamic_A9_10inch:
				case Calsato_EcoPlus:
				case Calsato_Dynamic_A9_15inch:
				case Calsato_EcoPlus_A9:
				case CalsaTo_EcoPlus_8Core:
					// The right-panel sequence is: clear the panel only when animating, then stop
					// the slideshow, then show ImageFile. An empty ImageFile still yields the name
					// ".jpg".
					if (isRightPanelEnabled()) {
						try {
							if (isAnimation)
								complete_command += new String(getClearRightPanel(), "ISO8859-1");
							complete_command += new String(getDisableSlideShow(), "ISO8859-1");
							complete_command += new String(getDisplayRightPicture(ImageFile), "ISO8859-1");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					// Any row count other than 4 uses the two-line layout. Unlike the posted path
					// below, this branch clears even imin displays.
					if (getRows() != 4) {
						OpenPort();
						Command_SendClear();
						String linea1 = formatterImport.format(moneyTotal) + " x " + formatterQuantity.format(units);
						if (linea1.length() > getColumns()) linea1 = linea1.substring(0, getColumns());
						// The customer is padded and cut to columns-8 and the ticket total is
						// padded on the left to 8, so the line is exactly getColumns() wide. At 20
						// columns that is 12 plus 8.
						String linea2 = pBasics.padRight(Customer, getColumns() - 8).substring(0, getColumns() - 8) + pBasics.padLeft(formatterQuantity.format(ticketTotal), 8);
						showTwoLines(complete_command, linea1, linea2);
						ClosePort();
						DisposePort();
					} else {
						OpenPort();
						Command_SendClear();
						String linea1 = formatterImport.format(moneyTotal) + " x " + formatterQuantity.format(units);
						if (linea1.length() > getColumns()) linea1 = linea1.substring(0, getColumns());
						String linea2 = pBasics.padRight(Customer, getColumns()).substring(0, getColumns());
						// Label width columns-9, one space, and an 8-wide amount also add up to
						// getColumns(). At 20 columns that is 11 + 1 + 8.
						String linea3 = pBasics.padRight(psCommon.INSTANCE.getMasterLanguageString("SUBTOTAL:"), getColumns() - 9).substring(0, getColumns() - 9) + " " + pBasics.padLeft(formatterQuantity.format(ticketTotal), 8);
						String linea4 = "";
						// If building the TOTAL line throws, for example when paymentTotal is
						// null, linea4 stays empty and the other three lines are still shown.
						try {
							linea4 = pBasics.padRight(psCommon.INSTANCE.getMasterLanguageString("TOTAL:"), getColumns() - 9).substring(0, getColumns() - 9) + " " + pBasics.padLeft(formatterQuantity.format(paymentTotal), 8);
						} catch (Exception ex) {
						}
						showFourLines(complete_command, linea1, linea2, linea3, linea4);
						ClosePort();
						DisposePort();
					}
					return;
			}
		}
		// Everything else runs later on the main thread, so this method returns before anything is
		// sent. The Runnable rebuilds the prefix on its own and reads rows and columns when it
		// runs.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				String complete_command = "";
				if (isRightPanelEnabled()) {
					try {
						if (isAnimation) complete_command += new String(getClearRightPanel(),"ISO8859-1");
						complete_command += new String(getDisableSlideShow(),"ISO8859-1");
						complete_command += new String(getDisplayRightPicture(ImageFile),"ISO8859-1");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				if (getRows()!=4) {
					OpenPort();
					// imin displays are not cleared first, which matches
					// Command_ShowPayment_regular.
					if (getDisplayModel()!=DisplayModel.imin) Command_SendClear();
					String linea1 = formatterImport.format(moneyTotal) + " x " + formatterQuantity.format(units);
					if (linea1.length()>getColumns()) linea1 = linea1.substring(0,getColumns());
					String linea2 = pBasics.padRight(Customer, getColumns()-8).substring(0, getColumns()-8) + pBasics.padLeft(formatterQuantity.format(ticketTotal),8);
					showTwoLines(complete_command,linea1,linea2);
					ClosePort(); DisposePort();
				} else {
					OpenPort();
					if (getDisplayModel()!=DisplayModel.imin) Command_SendClear();
					String linea1 = formatterImport.format(moneyTotal) + " x " + formatterQuantity.format(units);
					if (linea1.length()>getColumns()) linea1 = linea1.substring(0,getColumns());
					String linea2 = pBasics.padRight(Customer, getColumns()).substring(0, getColumns());
					String linea3 = pBasics.padRight(psCommon.INSTANCE.getMasterLanguageString("SUBTOTAL:"), getColumns()-9).substring(0, getColumns()-9) + " " + pBasics.padLeft(formatterQuantity.format(ticketTotal),8);
					String linea4 = "";
					try {
						linea4 = pBasics.padRight(psCommon.INSTANCE.getMasterLanguageString("TOTAL:"), getColumns()-9).substring(0, getColumns()-9) + " " + pBasics.padLeft(formatterQuantity.format(paymentTotal),8);
					} catch (Exception ex) { }
					showFourLines(complete_command,linea1,linea2,linea3,linea4);
					ClosePort(); DisposePort();
				}
			}
		});
	}
	/**
	 * Shows ticketTotal on the one-line displays, using the same separator handling and padding as
	 * Command_ShowPayment_One_Line but with formatterQuantity. The customer, units and image are
	 * ignored.
	 */
	public final void showSaleLinePriced(final double price, final Double moneyTotal, final String Customer, final Double units, final Double ticketTotal, final String ImageFile, final Double paymentTotal, final DecimalFormat formatterImport, final DecimalFormat formatterQuantity) {
		final vfdDevice device = new vfdDevice(pCompliant.getDeviceIdentifier(),this.getDeviceModel().getDeviceCode(),psCommon.INSTANCE.getContext());
		vfd = device;
		device.open(new vfdDevice.IOpenedCallback() {
			@Override
			public void completed(boolean success) {
				if (success) {
					// With a formatter that groups with ',' and uses '.' for decimals, "12,345.60"
					// becomes "12345.60", which is then padded to 8 or 9.
					String values = formatterQuantity.format(ticketTotal);
					values = values.replace(String.valueOf(formatterQuantity.getDecimalFormatSymbols().getGroupingSeparator()),"");
					values = values.replace(String.valueOf(formatterQuantity.getDecimalFormatSymbols().getDecimalSeparator()), ".");
					String toWrite = values;
					switch (getDisplayModel()) {
						case vfd_oneline_7digit:
							if (values.contains(".")) toWrite = pBasics.padLeft(values,8);
							else toWrite = pBasics.padLeft(values,7);
							try {
								device.sendCommand(toWrite.getBytes("ASCII"));
							} catch (UnsupportedEncodingException e) {
								throw new RuntimeException(e);
							}
							if (vfdDevice.isCloseable(pCompliant.getDeviceIdentifier())) device.close();
							break;
						case vfd_oneline_8digit:
							if (values.contains(".")) toWrite = pBasics.padLeft(values,9);
							else toWrite = pBasics.padLeft(values,8);
							try {
								device.sendCommand(toWrite.getBytes("ASCII"));
							} catch (UnsupportedEncodingException e) {
								throw new RuntimeException(e);
							}
							if (vfdDevice.isCloseable(pCompliant.getDeviceIdentifier())) device.close();
							break;

					}
				}
			}
		});
	}

	/**
	 * Used as the welcome for the one-line families: it only clears the display, and prefix, line1
	 * and line2 are not sent. The completion runs after the clear when open succeeds, and right
	 * away when it fails.
	 */
	public final void clearAndShowWelcome(final String prefix, final String line1, final String line2, final Context context, final IWelcomeCompletedCallback completion) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				final vfdDevice device = new vfdDevice(pCompliant.getDeviceIdentifier(),getDeviceModel().getDeviceCode(),context);
				vfd = device;
				device.open(new vfdDevice.IOpenedCallback() {
					@Override
					public void completed(boolean success) {
						if (success) {
							device.sendClear();
							if (vfdDevice.isCloseable(pCompliant.getDeviceIdentifier())) device.close();
							if (completion!=null) completion.completed();
						} else {
							if (completion!=null) completion.completed();
						}
					}
				});
			}
		});
	}
	/**
	 * The prefix is joined with the right-panel clear when that panel is enabled. Any exception
	 * from initialise or clear is swallowed so the two welcome lines are still shown. VFD00025
	 * devices skip the clear.
	 */
	public final void showWelcomeText(String prefix, String line1, String line2) {
		String complete_command = prefix;
		if (isRightPanelEnabled()) {
			try {
				complete_command += new String(getClearRightPanel(),"ISO8859-1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		try {
			Command_SendInitialize();
			if (!isNoClearOnInit()) Command_SendClear();
		} catch (Exception ex) {}
		showTwoLines(complete_command,line1,line2);
	}
	/**
	 * Posts to the main looper, opens the device and lets it draw its own welcome. The text
	 * arguments are not sent. The close check and the caller's completion both wait for
	 * showWelcome to report Completed.
	 */
	public final void showWelcomeDevice(String prefix, String line1, String line2, Context context, final IWelcomeCompletedCallback completion) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				final vfdDevice device = new vfdDevice(pCompliant.getDeviceIdentifier(),getDeviceModel().getDeviceCode(),context);
				vfd = device;
				device.open(new vfdDevice.IOpenedCallback() {
					@Override
					public void completed(boolean success) {
						if (success) {
							device.showWelcome(pCompliant.getDeviceIdentifier(), new vfdDevice.ICommandCompletedCallback() {
								@Override
								public void Completed() {
									if (vfdDevice.isCloseable(pCompliant.getDeviceIdentifier())) device.close();
									if (completion!=null) completion.completed();
								}
							});
						} else {
							if (completion!=null) completion.completed();
						}
					}
				});
			}
		});
	}

}
