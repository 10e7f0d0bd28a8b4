package com.brirara.apiservice.aidl.device;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder for terminal identity and version strings. Any field may be null, because
 * writeString and readString carry null.
 */
public class DeviceInfo implements Parcelable {
	private String serialNo;// Product Serial Number
	private String model;// Model Number
	private String manufacture;// Manufacture Name
	private String IMSI;// IMSI (International Mobile Subscriber Identification)
	private String IMEI;// IMEI (International Mobile Equipment Identification)
	private String ICCID;//ICCID
	private String romVersion;// ROM version
	private String androidOSVersion;// Android OS Version
	private String hardwareVersion;// Hardware Version
	private String firmwareVersion;// Firmware version
	private String hardWareSn; // Hardware SN
	/**
	 * Values 0, 1 and 2 are the documented modes. Neither the setter nor unparceling checks the
	 * range.
	 */
	private int mode;// mode(0:safe 1:no-pci 2: normal)
	private String CSN;
	/**
	 * Terminal type:true (PCI no secure) or false (PCI secure)
	 */
	private boolean isOvsTerm;
	private String androidKernelVersion;// Android Kernel Version
	private String psamId;

	@Override
	public int describeContents() {
		// Zero, because no file descriptors are written into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in a fixed order that createFromParcel reads back in exactly the same
		// sequence. This is not the declaration order: psamId is second and androidKernelVersion
		// follows romVersion. Moving, adding or removing a write without the matching read shifts
		// every later value into the wrong field.
		dest.writeString(serialNo);
		dest.writeString(psamId);
		dest.writeString(model);
		dest.writeString(manufacture);
		dest.writeString(IMSI);
		dest.writeString(IMEI);
		dest.writeString(ICCID);
		dest.writeString(romVersion);
		dest.writeString(androidKernelVersion);
		dest.writeString(androidOSVersion);
		dest.writeString(hardwareVersion);
		dest.writeString(firmwareVersion);
		dest.writeString(hardWareSn);
		dest.writeInt(mode);
		// The boolean travels as an int, 1 for true and 0 for false. The reader treats any value
		// other than 1 as false.
		dest.writeInt(isOvsTerm ? 1 : 0);
		// CSN is written last, so a parcel from a writer that ends before it leaves CSN unread.
		dest.writeString(CSN);
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	/**
	 * Android looks up this field by the name CREATOR. It must stay public, static and final, or
	 * unparceling fails.
	 */
	public static final Creator<DeviceInfo> CREATOR = (Creator<DeviceInfo>) new Creator<DeviceInfo>() {

		@Override
		public DeviceInfo createFromParcel(Parcel source) {

			// Relies on the implicit no-argument constructor, so adding only constructors with
			// arguments breaks this line.
			DeviceInfo info = new DeviceInfo();
			info.setSerialNo(source.readString());
			info.setPsamId(source.readString());
			info.setModel(source.readString());
			info.setManufacture(source.readString());
			info.setIMSI(source.readString());
			info.setIMEI(source.readString());
			info.setICCID(source.readString());
			info.setRomVersion(source.readString());
			info.setAndroidKernelVersion(source.readString());
			info.setAndroidOSVersion(source.readString());
			info.setHardwareVersion(source.readString());
			info.setFirmwareVersion(source.readString());
			info.setHardWareSn(source.readString());
			info.setMode(source.readInt());
			// Any value other than 1, including 0, becomes false.
			info.setOvsTerm(source.readInt() == 1);
			info.setCSN(source.readString());
			return info;
		}

		@Override
		public DeviceInfo[] newArray(int size) {

			return new DeviceInfo[size];
		}

	};

	/**
	 * Gets the product serial number.
	 *
	 * @return returns the Product Serial Number
	 */
	public String getSerialNo() {
		return serialNo;
	}

	/**
	 * Sets the product serial number.
	 *
	 * @param serialNo
	 *            Product Serial Number
	 */
	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	/**
	 * Gets the psamId.
	 *
	 * @return returns the psamId
	 */
	public String getPsamId(){
		return psamId;
	}

	/**
	 * Sets the psamId.
	 *
	 * @param psamId
	 *            psamId
	 */
	public void setPsamId(String psamId) {
		this.psamId = psamId;
	}

	/**
	 * Gets the model number .
	 *
	 * @return Model Number
	 */
	public String getModel() {
		return model;
	}

	/**
	 * Sets the model Number.
	 *
	 * @param model
	 *            Model Number
	 */
	public void setModel(String model) {
		this.model = model;
	}

	/**
	 * Get Manufacture Name.
	 *
	 * @return Manufacture Name
	 */
	public String getManufacture() {
		return manufacture;
	}

	/**
	 * Sets the manufacture name.
	 *
	 * @param manufacture
	 *            the manufacture name
	 */
	public void setManufacture(String manufacture) {
		this.manufacture = manufacture;
	}

	/**
	 * Get IMSI (International Mobile Subscriber Identification).
	 *
	 * @return returns the IMSI 
	 */
	public String getIMSI() {
		return IMSI;
	}

	/**
	 * Sets the IMSI.
	 *
	 * @param IMSI
	 *            the IMSI
	 */
	public void setIMSI(String IMSI) {
		this.IMSI = IMSI;
	}

	/**
	 * Gets the IMEI (International Mobile Equipment Identification).
	 *
	 * @return returns the IMEI no.
	 */
	public String getIMEI() {
		return IMEI;
	}

	/**
	 * Sets the IMEI.
	 *
	 * @param IMEI
	 *            IMEI
	 */
	public void setIMEI(String IMEI) {
		this.IMEI = IMEI;
	}

	/**
	 * Gets the ICCID.
	 *
	 * @return returns the ICCID no.
	 */
	public String getICCID() {
		return ICCID;
	}

	/**
	 * Sets the ICCID.
	 *
	 * @param ICCID
	 *            ICCID no
	 */
	public void setICCID(String ICCID) {
		this.ICCID = ICCID;
	}

	/**
	 * Gets the Rom Version.
	 *
	 * @return returns the rom version
	 */
	public String getRomVersion() {
		return romVersion;
	}

	/**
	 * Sets the rom version.
	 *
	 * @param romVersion
	 *            rom version
	 */
	public void setRomVersion(String romVersion) {
		this.romVersion = romVersion;
	}

	/**
	 * Gets the Android Kernel version.
	 *
	 * @return returns the android kernel version
	 */
	public String getAndroidKernelVersion() {
		return androidKernelVersion;
	}

	/**
	 * Sets the android kernel version.
	 *
	 * @param androidKernelVersion
	 *            android kernel version
	 */
	public void setAndroidKernelVersion(String androidKernelVersion) {
		this.androidKernelVersion = androidKernelVersion;
	}

	/**
	 * Get Android OS version.
	 *
	 * @return returns the android OS version.
	 */
	public String getAndroidOSVersion() {
		return androidOSVersion;
	}

	/**
	 * Sets the Android OS Version.
	 *
	 * @param androidOSVersion
	 *            Android OS Version
	 */
	public void setAndroidOSVersion(String androidOSVersion) {
		this.androidOSVersion = androidOSVersion;
	}

	/**
	 * Gets the Hardware version.
	 *
	 * @return returns the hardware version
	 */
	public String getHardwareVersion() {
		return hardwareVersion;
	}

	/**
	 * Sets the hardware version.
	 *
	 * @param hardwareVersion
	 *            hardware version
	 */
	public void setHardwareVersion(String hardwareVersion) {
		this.hardwareVersion = hardwareVersion;
	}

	/**
	 * Gets the Hardware SN.
	 *
	 * @return returns the hardware SN
	 */
	public String getHardWareSn(){
		return hardWareSn;
	}

	/**
	 * Sets the hardware SN.
	 *
	 * @param hardWareSn
	 *            hardware SN
	 */
	public void setHardWareSn(String hardWareSn){
		this.hardWareSn = hardWareSn;
	}

	/**
	 * Get the mode.
	 *
	 * @return returns the mode
	 */
	public int getMode(){
		return mode;
	}

	/**
	 * 0: safe mode
	 * 1: no-pci mode
	 * 2: normal mode
	 *
	 * @param mode
	 *            Mode（0 ~ 2）
	 */
	public void setMode(int mode) {
		// Any int is stored here, including values outside 0 to 2.
		this.mode = mode;
	}

	/**
	 * Gets terminal-type want to know whether PCI authentication or not
	 *
	 * @return true: PCI not authentication
	 *         false: PCI authentication
	 */
	public boolean isOvsTerm(){
		return this.isOvsTerm;
	}

	/**
	 * Sets the terminal type.
	 *
	 * @param isOvsTerm
	 *            true: PCI not authentication, false: PCI authentication
	 */
	public void setOvsTerm(boolean isOvsTerm){
		this.isOvsTerm = isOvsTerm;
	}

	/**
	 * Gets the CSN.
	 *
	 * @return returns the CSN
	 */
	public String getCSN(){
		return CSN;
	}
	
	/**
	 * Sets the CSN.
	 *
	 * @param csn
	 *            CSN
	 */
	public void setCSN(String csn){
		this.CSN = csn;
	}
}
