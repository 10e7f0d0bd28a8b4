/*
 * Reports facts about the device by forwarding each getter to a private native method in a library
 * loaded when the class initializes. These cover models, versions, memory and storage size and
 * usage, CPU load and temperature, battery, SIM and network identifiers, MAC addresses, USB,
 * screen and hardware details. Every public method is a one-line pass-through. Arguments such as a
 * SIM slot or a screen number reach native unchanged. The native result, whether String, int, long
 * or float, is returned without conversion or caching, so each call queries native again.
 * getInstance returns one shared instance.
 */
package com.android.common.telpo;

import com.android.common.osapi.impl.IDeviceInfoControl;

/**
 * osapi device info 端
 */
public class TelpoDeviceInfoControl implements IDeviceInfoControl {

    public static final String logTag = "TelpoDeviceInfoControl";

    static {
        // The library has to be loaded before the first native call. The static block loads it
        // when the class is first used.
        System.loadLibrary("osapi");
    }

    /**
     * Creates the instance lazily and once: the holder is initialized only on the first
     * getInstance call.
     */
    public static final class InstanceHolder {
        public static final TelpoDeviceInfoControl instance = new TelpoDeviceInfoControl();

        public static TelpoDeviceInfoControl getInstance() {
            return instance;
        }
    }

    public static TelpoDeviceInfoControl getInstance() {
        return InstanceHolder.getInstance();
    }

    private native String get_device_model();

    private native String get_product_model();

    private native String get_hardware_version();

    private native long get_memory_size();

    private native float get_memory_usage();

    private native long get_storage_size();

    private native float get_storage_usage();

    private native String get_serial_number();

    private native float get_cpu_temperature();

    private native float get_total_cpu_usage();

    private native int get_battery_level();

    private native String get_bootloader_version();

    private native String get_base_band();

    private native String get_build_number();

    private native String get_security_os_version();

    private native String get_boot_wizard_version();

    private native String get_imei_by_slot(int simSlot);

    private native String get_meid_by_slot(int simSlot);

    private native String get_imsi_by_slot(int simSlot);

    private native String get_sim_iccid(int simSlot);

    private native int get_sim_signal_strength(int simSlot);

    private native int get_sim_rsrp(int simSlot);

    private native int get_sim_rssinr(int simSlot);

    private native String get_sim_cell_location_info();

    private native String get_sim_pci();

    private native String get_current_network_type();

    private native String get_ethernet_mac();

    private native String get_wifi_mac();

    private native String get_bluetooth_mac();

    private native String get_usb_devices();

    private native String get_screen_info(int count);

    private native String get_wifi_ssid();

    private native String get_hardware_features();

    private native int get_battery_status();

    private native String get_part_number();

    private native String get_hardware_status();

    private native int get_sim_signal_coverage_level();

    private native int get_battery_voltage();

    @Override
    public String getDeviceModel() {
        return get_device_model();
    }

    @Override
    public String getProductModel() {
        return get_product_model();
    }

    @Override
    public String getHardwareVersion() {
        return get_hardware_version();
    }

    @Override
    public long getMemorySize() {
        // Returned as a long straight from native, with no unit conversion here.
        return get_memory_size();
    }

    @Override
    public float getMemoryUsage() {
        // The float usage value is passed through exactly as native returns it.
        return get_memory_usage();
    }

    @Override
    public long getStorageSize() {
        return get_storage_size();
    }

    @Override
    public float getStorageUsage() {
        return get_storage_usage();
    }

    @Override
    public String getSerialNumber() {
        return get_serial_number();
    }

    @Override
    public float getCpuTemperature() {
        return get_cpu_temperature();
    }

    @Override
    public float getTotalCpuUsage() {
        return get_total_cpu_usage();
    }

    @Override
    public int getBatteryLevel() {
        return get_battery_level();
    }

    @Override
    public String getBootloader() {
        // Maps to the native bootloader version query. getSecurityOS and getBootWizard map to
        // their version queries in the same way.
        return get_bootloader_version();
    }

    @Override
    public String getBaseband() {
        return get_base_band();
    }

    @Override
    public String getBuildNumber() {
        return get_build_number();
    }

    @Override
    public String getSecurityOS() {
        return get_security_os_version();
    }

    @Override
    public String getBootWizard() {
        return get_boot_wizard_version();
    }

    @Override
    public String getIMEI(int simSlot) {
        // simSlot is forwarded unchanged, with no range check in Java. The same holds for the
        // other slot-based getters below.
        return get_imei_by_slot(simSlot);
    }

    @Override
    public String getMEID(int simSlot) {
        return get_meid_by_slot(simSlot);
    }

    @Override
    public String getIMSI(int simSlot) {
        return get_imsi_by_slot(simSlot);
    }

    @Override
    public String getSimICCID(int simSlot) {
        return get_sim_iccid(simSlot);
    }

    @Override
    public int getSimSignalStrength(int simSlot) {
        return get_sim_signal_strength(simSlot);
    }

    @Override
    public int getSimRSRP(int simSlot) {
        return get_sim_rsrp(simSlot);
    }

    @Override
    public int getSimRSSINR(int simSlot) {
        return get_sim_rssinr(simSlot);
    }

    /**
     * Cell location, PCI and network type take no slot argument.
     */
    @Override
    public String getSimCellLocationInfo() {
        return get_sim_cell_location_info();
    }

    @Override
    public String getSimPCI() {
        return get_sim_pci();
    }

    @Override
    public String getCurrentNetWorkType() {
        return get_current_network_type();
    }

    @Override
    public String getEthernetMac() {
        return get_ethernet_mac();
    }

    @Override
    public String getWifiMac() {
        return get_wifi_mac();
    }

    @Override
    public String getBluetoothMac() {
        return get_bluetooth_mac();
    }

    @Override
    public String getUsbDevices() {
        return get_usb_devices();
    }

    @Override
    public String getScreenInfo(int screenNo) {
        // screenNo is passed as the native count parameter.
        return get_screen_info(screenNo);
    }

    @Override
    public String getWifiSsid() {
        return get_wifi_ssid();
    }

    @Override
    public String getHardwareFeatures() {
        return get_hardware_features();
    }

    @Override
    public int getBatteryStatus() {
        return get_battery_status();
    }

    @Override
    public String getPartNumber() {
        return get_part_number();
    }

    @Override
    public int getSimSignalCoverageLevel() {
        // Takes no slot, unlike the per-slot signal getters.
        return get_sim_signal_coverage_level();
    }

    @Override
    public int getBatteryVoltage() {
        // Like the other getters, returns the native int without checking it.
        return get_battery_voltage();
    }

}
