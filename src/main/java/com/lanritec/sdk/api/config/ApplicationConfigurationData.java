package com.lanritec.sdk.api.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.lanritec.sdk.api.transaction.EMVTerminalData;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Application Configuration Data.
 */
public class ApplicationConfigurationData extends BaseRequestComponent implements Parcelable {

    /**
     * JSON keys come from these SerializedName values, not from the field names, so renaming a
     * field leaves the wire format unchanged.
     */
    @SerializedName("ApplicationAttended")
    private boolean mIsApplicationAttended;

    @SerializedName("ApplicationLocation")
    private ApplicationLocation mApplicationLocation;

    @SerializedName("HardwareType")
    private HardwareType mHardwareType;

    @SerializedName("PINCapability")
    private PinCapability mPinCapability;

    @SerializedName("ReadCapability")
    private ReadCapability mReadCapability;

    @SerializedName("EncryptionType")
    private EncryptionType mEncryptionType;

    @SerializedName("SoftwareVersionDate")
    private Date mSoftwareVersionDate;

    @SerializedName("ApplicationName")
    private String mApplicationName;

    @SerializedName("DeveloperId")
    private String mDeveloperId;

    @SerializedName("SerialNumber")
    private String mSerialNumber;

    @SerializedName("SoftwareVersion")
    private String mSoftwareVersion;

    @SerializedName("VendorId")
    private String mVendorId;

    @SerializedName("DeviceSerialNumber")
    private String mDeviceSerialNumber;

    @SerializedName("EMVTerminalData")
    private EMVTerminalData mEMVTerminalData;

    /**
     * Rebuilds an instance from a parcel produced by writeToParcel, so both sides must agree on
     * field order and encoding.
     */
    public static final Creator<ApplicationConfigurationData> CREATOR = new Creator<ApplicationConfigurationData>() {
        @Override
        public ApplicationConfigurationData createFromParcel(Parcel source) {
            return new ApplicationConfigurationData(source);
        }

        @Override
        public ApplicationConfigurationData[] newArray(int size) {
            return new ApplicationConfigurationData[size];
        }
    };

    /**
     * Used by Gson and by callers building a request; every field starts unset, with the boolean
     * false and all objects null.
     */
    public ApplicationConfigurationData() {
        // Empty Constructor.
    }

    /**
     * Constructor.
     *
     * @param source Source parcel.
     */
    protected ApplicationConfigurationData(Parcel source) {
        // Fields are read back in exactly the order writeToParcel writes them, since a Parcel
        // carries no field names; moving, adding or dropping a field on one side alone shifts
        // every later value onto the wrong field.
        mIsApplicationAttended = iM3ParcelHelper.readBoolean(source);

        mApplicationLocation = iM3ParcelHelper.readEnum(source, ApplicationLocation.class);

        mHardwareType = iM3ParcelHelper.readEnum(source, HardwareType.class);

        mPinCapability = iM3ParcelHelper.readEnum(source, PinCapability.class);

        mReadCapability = iM3ParcelHelper.readEnum(source, ReadCapability.class);

        mEncryptionType = iM3ParcelHelper.readEnum(source, EncryptionType.class);

        // The date goes through the helper rather than a plain long, so the helper's readDate and
        // writeDate must stay a matched pair.
        mSoftwareVersionDate = iM3ParcelHelper.readDate(source);

        mApplicationName = source.readString();

        mDeveloperId = source.readString();

        mSerialNumber = source.readString();

        mSoftwareVersion = source.readString();

        mVendorId = source.readString();

        mDeviceSerialNumber = source.readString();

        // EMVTerminalData's own class loader is passed so the nested Parcelable can be found when
        // unparcelling in another process.
        mEMVTerminalData = source.readParcelable(EMVTerminalData.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order here is the contract for the parcel constructor; keep the two lists in step.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The boolean and enum values go through iM3ParcelHelper, so their wire form is whatever
        // that helper defines, not the Parcel defaults.
        iM3ParcelHelper.writeBoolean(dest, mIsApplicationAttended);

        iM3ParcelHelper.writeEnum(dest, mApplicationLocation);

        iM3ParcelHelper.writeEnum(dest, mHardwareType);

        iM3ParcelHelper.writeEnum(dest, mPinCapability);

        iM3ParcelHelper.writeEnum(dest, mReadCapability);

        iM3ParcelHelper.writeEnum(dest, mEncryptionType);

        iM3ParcelHelper.writeDate(dest, mSoftwareVersionDate);

        dest.writeString(mApplicationName);

        dest.writeString(mDeveloperId);

        dest.writeString(mSerialNumber);

        dest.writeString(mSoftwareVersion);

        dest.writeString(mVendorId);

        dest.writeString(mDeviceSerialNumber);

        // The flags are passed on so the nested object sees the same write context as this one.
        dest.writeParcelable(mEMVTerminalData, flags);
    }

    /**
     * @return Whether the application is attended.
     */
    public boolean isApplicationAttended() {
        return mIsApplicationAttended;
    }

    /**
     * Sets whether the application is attended.
     *
     * @param isApplicationAttended Whether the application is attended.
     */
    public void setApplicationAttended(final boolean isApplicationAttended) {
        mIsApplicationAttended = isApplicationAttended;
    }

    /**
     * @return The application location.
     */
    public ApplicationLocation getApplicationLocation() {
        return mApplicationLocation;
    }

    /**
     * Sets the location of the application.
     *
     * @param applicationLocation The application location.
     */
    public void setApplicationLocation(final ApplicationLocation applicationLocation) {
        mApplicationLocation = applicationLocation;
    }

    /**
     * @return The hardware type.
     */
    public HardwareType getHardwareType() {
        return mHardwareType;
    }

    /**
     * Sets the hardware type.
     *
     * @param hardwareType The hardware type.
     */
    public void setHardwareType(final HardwareType hardwareType) {
        mHardwareType = hardwareType;
    }

    /**
     * @return The capability of the PIN input.
     */
    public PinCapability getPinCapability() {
        return mPinCapability;
    }

    /**
     * Sets the capability of the PIN input.
     *
     * @param pinCapability The PIN capability.
     */
    public void setPinCapability(final PinCapability pinCapability) {
        mPinCapability = pinCapability;
    }

    /**
     * @return The capability of the reader.
     */
    public ReadCapability getReadCapability() {
        return mReadCapability;
    }

    /**
     * Sets the capability of the reader.
     *
     * @param readCapability The read capability.
     */
    public void setReadCapability(final ReadCapability readCapability) {
        mReadCapability = readCapability;
    }

    /**
     * @return The encryption type.
     */
    public EncryptionType getEncryptionType() {
        return mEncryptionType;
    }

    /**
     * Sets the encryption type.
     *
     * @param encryptionType The encryption type.
     */
    public void setEncryptionType(final EncryptionType encryptionType) {
        mEncryptionType = encryptionType;
    }

    /**
     * @return The name of the application.
     */
    public String getApplicationName() {
        return mApplicationName;
    }

    /**
     * Sets the name of the application.
     *
     * @param applicationName The application name.
     */
    public void setApplicationName(final String applicationName) {
        mApplicationName = applicationName;
    }

    /**
     * @return The developer ID.
     */
    public String getDeveloperId() {
        return mDeveloperId;
    }

    /**
     * Sets the developer ID.
     *
     * @param developerId The developer ID.
     */
    public void setDeveloperId(final String developerId) {
        mDeveloperId = developerId;
    }

    /**
     * @return The serial number.
     */
    public String getSerialNumber() {
        return mSerialNumber;
    }

    /**
     * Sets the serial number.
     *
     * @param serialNumber The serial number.
     */
    public void setSerialNumber(final String serialNumber) {
        mSerialNumber = serialNumber;
    }

    /**
     * @return The software version.
     */
    public String getSoftwareVersion() {
        return mSoftwareVersion;
    }

    /**
     * Sets the software version.
     *
     * @param softwareVersion The software version.
     */
    public void setSoftwareVersion(final String softwareVersion) {
        mSoftwareVersion = softwareVersion;
    }

    /**
     * @return The vendor ID.
     */
    public String getVendorId() {
        return mVendorId;
    }

    /**
     * Sets the vendor ID.
     *
     * @param vendorId The vendor ID.
     */
    public void setVendorId(final String vendorId) {
        mVendorId = vendorId;
    }

    /**
     * @return The device's serial number.
     */
    public String getDeviceSerialNumber() {
        return mDeviceSerialNumber;
    }

    /**
     * Sets the device's serial number.
     *
     * @param deviceSerialNumber The device's serial number.
     */
    public void setDeviceSerialNumber(final String deviceSerialNumber) {
        mDeviceSerialNumber = deviceSerialNumber;
    }

    /**
     * @return The date of the software version.
     */
    public Date getSoftwareVersionDate() {
        return mSoftwareVersionDate;
    }

    /**
     * Sets the date of the software version.
     *
     * @param softwareVersionDate The date of the software version.
     */
    public void setSoftwareVersionDate(final Date softwareVersionDate) {
        mSoftwareVersionDate = softwareVersionDate;
    }

    /**
     * Sets EMV Data.
     *
     * @param emvTerminalData EMV data.
     */
    public void setEMVTerminalData(EMVTerminalData emvTerminalData) {
        mEMVTerminalData = emvTerminalData;
    }

    /**
     * @return EMV Data.
     */
    public EMVTerminalData getEMVTerminalData() {
        return mEMVTerminalData;
    }
}
