/*
 * Stores the configuration of point-of-sale peripherals as rows of t0_Dispositivos, one row per
 * slot code in device_kind (for example "PRT", "TIK", "CO1"), and turns rows into typed
 * fpBaseDevice subclasses. The typed load methods call loadDevice, which first looks in the static
 * cachedDevices list, keyed by slot code plus device type code. On a miss it calls readDevice,
 * which joins the slot row with the "devices" table and checks port availability and a region
 * config flag. Saving replaces the row for a slot and refreshes the cache entry. Deleting removes
 * the row and empties the cached device.
 */
package com.selvorix.pos.commons.persistence;

import android.content.ContentValues;
import android.content.Context;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCompliant;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.fpBaseDevice;
import com.selvorix.base.components.devices.fpDeviceAutoDrawer;
import com.selvorix.base.components.devices.fpDeviceCustomerDisplay;
import com.selvorix.base.components.devices.fpDeviceDrawer;
import com.selvorix.base.components.devices.fpDeviceKitchenDisplay;
import com.selvorix.base.components.devices.fpDeviceMagnetic;
import com.selvorix.base.components.devices.fpDevicePaymentGateway;
import com.selvorix.base.components.devices.fpDevicePrinter;
import com.selvorix.base.components.devices.fpDeviceProximity;
import com.selvorix.base.components.devices.fpDeviceScale;
import com.selvorix.base.components.devices.fpDeviceScanner;
import com.selvorix.base.components.devices.fpDeviceVendingMachine;
import com.selvorix.base.data.ContentValuesBuilder;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpRegionDeviceData;
import com.selvorix.base.persistence.fpCore;
import com.selvorix.base.persistence.fpDeviceModels;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.ColumnAppender;
import com.selvorix.pos.DataSourceInsertHelper;

import java.util.ArrayList;

public class dDevices {

    /**
     * Shared by every cache method below; entries are only ever appended or emptied (device set to
     * null), never removed one by one, so a slot's entry lives until clearCachedDevices runs.
     */
    public static ArrayList<CachedDevice> cachedDevices = new ArrayList<CachedDevice>();

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Tells whether any device models are known for a slot code, so a setup screen can offer it.
     * The kitchen slots "CO1" to "CO6" and "TIK" all share the printer model list. The checks are
     * independent ifs, but the codes are distinct, so at most one of them assigns mm.
     */
    public static Boolean isDeviceSelectable(String connection_kind) {
        fpDeviceModels mm = null;

        if (pBasics.isEquals(connection_kind, "VFD"))
            mm = fpCore.DeviceModels_VFD;
        if (pBasics.isEquals(connection_kind, "WAN"))
            mm = fpCore.DeviceModels_WAND;
        if (pBasics.isEquals(connection_kind, "TEF"))
            mm = fpCore.DeviceModels_TEF;
        if (pBasics.isEquals(connection_kind, "DRA"))
            mm = fpCore.DeviceModels_CASHDRAWER;
        if (pBasics.isEquals(connection_kind, "NNO"))
            mm = fpCore.DeviceModels_NANO;
        if (pBasics.isEquals(connection_kind, "PRT"))
            mm = fpCore.DeviceModels_PRINTER;
        if (pBasics.isEquals(connection_kind, "TIK"))
            mm = fpCore.DeviceModels_PRINTER;
        if (pBasics.isEquals(connection_kind, "CO1"))
            mm = fpCore.DeviceModels_PRINTER;
        if (pBasics.isEquals(connection_kind, "CO2"))
            mm = fpCore.DeviceModels_PRINTER;
        if (pBasics.isEquals(connection_kind, "CO3"))
            mm = fpCore.DeviceModels_PRINTER;
        if (pBasics.isEquals(connection_kind, "CO4"))
            mm = fpCore.DeviceModels_PRINTER;
        if (pBasics.isEquals(connection_kind, "CO5"))
            mm = fpCore.DeviceModels_PRINTER;
        if (pBasics.isEquals(connection_kind, "CO6"))
            mm = fpCore.DeviceModels_PRINTER;
        if (pBasics.isEquals(connection_kind, "PRX"))
            mm = fpCore.DeviceModels_PROXIMITY;
        if (pBasics.isEquals(connection_kind, "SCA"))
            mm = fpCore.DeviceModels_SCALE;
        if (pBasics.isEquals(connection_kind, "SCN"))
            mm = fpCore.DeviceModels_SCANNER;
        if (pBasics.isEquals(connection_kind, "VMA"))
            mm = fpCore.DeviceModels_VMACHINE;
        if (pBasics.isEquals(connection_kind, "MON"))
            mm = fpCore.DeviceModels_MONITOR;
        if (pBasics.isEquals(connection_kind, "EDR"))
            mm = fpCore.DeviceModels_ELECTRONIC_DRAWER;

        // Covers an unknown slot code (no if matched) as well as a null or empty model list; only
        // a list with at least one model gives TRUE.
        if (mm == null)
            return Boolean.FALSE;
        if (mm.getModels() == null)
            return Boolean.FALSE;
        else if (mm.getModels().size() > 0)
            return Boolean.TRUE;
        else
            return Boolean.FALSE;
    }

    /**
     * Answers whether a row exists for the slot code by counting the rows of a full select. The
     * connection is closed and destroyed on both branches before returning, so each call opens and
     * releases its own data source.
     */
    public static Boolean hasDeviceKind(String DeviceKind) {
        fpGenericDataSource dp_device = DataSourceFactory.createDataSource(null,"main");
        dp_device.setQuery("SELECT * FROM t0_Dispositivos where device_kind = '" + escapeSql(DeviceKind) + "'");
        dp_device.activateDataConnection();
        if (dp_device.getCursor().getCursor().getCount() > 0)
        {
            dp_device.closeDataConnection();
            dp_device.destroy();
            return Boolean.TRUE;
        }
        else
        {
            dp_device.closeDataConnection();
            dp_device.destroy();
            return Boolean.FALSE;
        }
    }

    /**
     * Each of these checks whether a configuration row exists for one slot, and runs one database
     * query per call. They say nothing about whether the device can actually be loaded; readDevice
     * applies further port and config checks.
     */
    public static  Boolean  isDevicePrinterConfigured() { return  hasDeviceKind("PRT"); }
    public static  Boolean  isDeviceDrawerConfigured() { return  hasDeviceKind("DRA"); }
    public static  Boolean  isDevicePaymentGatewayConfigured() { return  hasDeviceKind("TEF"); }
    public static  Boolean  isDeviceCustomerDisplayConfigured() { return  hasDeviceKind("VFD"); }
    public static  Boolean  isDeviceMagneticConfigured() { return  hasDeviceKind("WAN"); }
    public static  Boolean  isDeviceTicketPrinterConfigured() { return  hasDeviceKind("TIK"); }
    /**
     * Short-circuits: the "PRT" query only runs when no "TIK" row exists. Two queries in the worst
     * case.
     */
    public static  Boolean  isDevicePrinterOrTicketPrinterConfigured() { return  hasDeviceKind("TIK") || hasDeviceKind("PRT"); }
    public static  Boolean  isDeviceVendingMachineConfigured() { return  hasDeviceKind("VMA"); }
    public static  Boolean  isDeviceKitchenDisplayConfigured() { return  hasDeviceKind("MON"); }
    public static  Boolean  isDeviceKitchen01Configured() { return  hasDeviceKind("CO1"); }
    public static  Boolean  isDeviceKitchen02Configured() { return  hasDeviceKind("CO2"); }
    public static  Boolean  isDeviceKitchen03Configured() { return  hasDeviceKind("CO3"); }
    public static  Boolean  isDeviceKitchen04Configured() { return  hasDeviceKind("CO4"); }
    public static  Boolean  isDeviceKitchen05Configured() { return  hasDeviceKind("CO5"); }
    public static  Boolean  isDeviceKitchen06Configured() { return  hasDeviceKind("CO6"); }
    public static  Boolean  isDeviceProximityConfigured() { return  hasDeviceKind("PRX"); }
    public static  Boolean  isDeviceScaleConfigured() { return  hasDeviceKind("SCA"); }
    public static  Boolean  isDeviceScannerConfigured() { return  hasDeviceKind("SCN"); }
    public static  Boolean  isDeviceAutoDrawerConfigured() { return  hasDeviceKind("EDR"); }

    /**
     * Creates the list if it was set to null through the public field. With forceReadDb it also
     * clears it, so the next loadDevice for any slot goes back to the database.
     */
    public static void initializeCachedDevices(boolean forceReadDb) {
        if (cachedDevices==null)
            cachedDevices = new ArrayList<CachedDevice>();
        if (forceReadDb)
            clearCachedDevices();
    }

    /**
     * Clears in place rather than replacing the list, so code holding a reference to the public
     * list sees the same, now empty, object.
     */
    public static void clearCachedDevices() {
        if (cachedDevices!=null)
            cachedDevices.clear();
        else
            cachedDevices = new ArrayList<CachedDevice>();
    }

    /**
     * Matches on slot code only and returns the first entry, whatever its deviceCode; for a slot
     * cached under two device codes the later one is never returned here.
     */
    public static CachedDevice getCachedDevice(String connection_kind) {
        initializeCachedDevices(false);
        for (CachedDevice ent : cachedDevices)
            if (pBasics.isEquals(connection_kind,ent.kind))
                return ent;
        return null;
    }

    public static boolean isCachedDevice(String connection_kind) {
        initializeCachedDevices(false);
        for (CachedDevice ent : cachedDevices)
            if (pBasics.isEquals(connection_kind,ent.kind))
                return true;
        return false;
    }

    /**
     * Does not remove the entry: it sets its device to null, so isCachedDevice stays true and
     * loadDevice treats the slot as a miss and re-reads it. Only the first entry with this slot
     * code is emptied.
     */
    public static void removeCacheDevice(String connection_kind) {
        initializeCachedDevices(false);
        if (isCachedDevice(connection_kind))  {
            CachedDevice cached = getCachedDevice(connection_kind);
            if (cached!=null)
                cached.device = null;
        }
    }

    /**
     * Both slot code and device type code must match; for example ("CO1","PRT") and ("PRT","PRT")
     * are separate entries.
     */
    public static CachedDevice getCachedDevice(String connection_kind,String connection_kind_cod) {
        initializeCachedDevices(false);
        for (CachedDevice ent : cachedDevices)
            if ((pBasics.isEquals(connection_kind,ent.kind)) && (pBasics.isEquals(connection_kind_cod,ent.deviceCode)) )
                return ent;
        return null;
    }

    public static boolean isCachedDevice(String connection_kind, String connection_kind_cod) {
        initializeCachedDevices(false);
        for (CachedDevice ent : cachedDevices) {
            if ((pBasics.isEquals(connection_kind, ent.kind)) && (pBasics.isEquals(connection_kind_cod, ent.deviceCode)))
                return true;
        }
        return false;
    }

    /**
     * Same emptying rule as the one-argument version, but limited to the exact (slot, device code)
     * pair.
     */
    public static void removeCacheDevice(String connection_kind, String connection_kind_cod) {
        initializeCachedDevices(false);
        if (isCachedDevice(connection_kind,connection_kind_cod) )  {
            CachedDevice cached = getCachedDevice(connection_kind,connection_kind_cod);
            if (cached!=null)
                cached.device = null;
        }
    }

    /**
     * Upserts one entry per (slot, device code) pair. An existing entry gets a new fpBaseDevice
     * built from the given device, or null. A new entry keeps the given reference as passed, null
     * included. Either way the stored object is handled as the base type, which is why loadDevice
     * rebuilds the subclass on a hit.
     */
    public static void addCacheDevice(String connection_kind, String connection_kind_cod, fpBaseDevice Device) {
        initializeCachedDevices(false);

        if (isCachedDevice(connection_kind,connection_kind_cod))
        {
            CachedDevice cached = getCachedDevice(connection_kind,connection_kind_cod);
            if (cached!=null) {
                if (Device!=null)
                    cached.device = new fpBaseDevice(Device);
                else
                    cached.device = null;
            }
        }
        else
            cachedDevices.add(new CachedDevice(connection_kind,connection_kind_cod, Device));
    }

    /**
     * Returns null both when no entry exists and when the entry exists with an emptied device;
     * callers use isCachedDevice to tell the two apart.
     */
    public static fpBaseDevice getCachedDeviceDevice(String connection_kind, String connection_kind_cod) {
        initializeCachedDevices(false);
        for (CachedDevice ent : cachedDevices)
            if ((pBasics.isEquals(connection_kind,ent.kind)) && (pBasics.isEquals(connection_kind_cod,ent.deviceCode)) )
                return ent.device;
        return null;
    }

    /**
     * Builds a device from the database, or returns null when the slot has no row, the port kind
     * is unavailable, the region config flag is off, the device code is not one of the handled
     * types, or the built device reports no connection kind. The slot row is looked up by
     * connection_kind; the subclass is chosen by connection_kind_cod.
     */
    public static fpBaseDevice readDevice(String connection_kind, String connection_kind_cod) {
        fpBaseDevice xDevice = null;

        // Read-only and silenced connection to "main"; it stays open while the row is read and is
        // closed only after all fields are copied.
        fpGenericDataSource pos = new fpGenericDataSource((Context)null);
        pos.setConnectionId("main");
        pos.setIsReadOnly(true);
        pos.setQuery("SELECT * FROM t0_Dispositivos where device_kind = '" + escapeSql(connection_kind) + "'");
        pos.setSilenced(true);
        pos.activateDataConnection();

        // With no cursor or no rows, xDevice stays null and the method goes straight to closing
        // the connection.
        if (pos.getCursor()!=null) {
            if (pos.getCursor().getCursor().getCount() > 0) {
                pos.getCursor().moveToFirst();

                // Stays 0 when the "devices" table has no row for this device code; that 0 still
                // goes through EnumFromConnectionKind below.
                double port_id = 0;

                fpGenericDataSource dev = new fpGenericDataSource((Context)null);
                dev.setConnectionId("dev");
                dev.setIsReadOnly(true);
                StringBuilder query = new StringBuilder("SELECT * FROM devices where device_codigo = '");
                // Appends the device_codigo of the current slot row plus the closing quote to the
                // query, so the second lookup runs against the "dev" connection's devices table
                // for the same device.
                dev.setQuery(ColumnAppender.appendColumnValue(pos,"device_codigo", pos.getCursor().getCursor(),query,"'"));
                dev.activateDataConnection();
                if (dev.getCursor().getCursor().getCount() > 0) {
                    dev.getCursor().moveToFirst();
                    // The port kind comes from the devices table as a float and is cast to int
                    // below. In contrast, setPort later reads device_port from the slot row as a
                    // string.
                    port_id = dev.getCursor().getCursor().getFloat(dev.getCursor().getCursor().getColumnIndex("device_port"));
                }

                dev.closeDataConnection();
                dev.destroy();

                // Bluetooth and USB devices are skipped when the terminal reports no Bluetooth or
                // no USB ports. Other port kinds leave proceed true.
                boolean proceed = true;
                if (pBasics.EnumFromConnectionKind((int)port_id) == pEnum.DeviceConnectionKindEnum.Bluetooth)
                    if (!psCommon.INSTANCE.getHasBluetooth()) proceed = false;
                if (pBasics.EnumFromConnectionKind((int)port_id) == pEnum.DeviceConnectionKindEnum.USB)
                    if (!psCommon.INSTANCE.getHasUsbPorts()) proceed = false;
                if (pBasics.EnumFromConnectionKind((int)port_id) == pEnum.DeviceConnectionKindEnum.Internal) {
                    pCompliant.getDeviceIdentifier();
                    pCompliant.InternalDeviceEnum dev_id = pCompliant.InternalDeviceEnum.Unknown;
                }

                // A device is built only when both the port check passed and the region config
                // flag for this device code is true.
                boolean proceed2 = fpRegionDeviceData.getConfigBoolean(pos.getCursor().getCursor().getString(pos.getCursor().getCursor().getColumnIndex("device_codigo"))) && proceed;

                if (proceed2) {
                    // Independent ifs on the device type code; kitchen and ticket slots are saved
                    // with code "PRT", so they also build a printer here. A code outside these
                    // eleven leaves xDevice null.
                    if (pBasics.isEqualsIgnoreCase("PRT",connection_kind_cod))
                        xDevice = new fpDevicePrinter();
                    if (pBasics.isEqualsIgnoreCase("DRA",connection_kind_cod))
                        xDevice = new fpDeviceDrawer();
                    if (pBasics.isEqualsIgnoreCase("TEF",connection_kind_cod))
                        xDevice = new fpDevicePaymentGateway();
                    if (pBasics.isEqualsIgnoreCase("WAN",connection_kind_cod))
                        xDevice = new fpDeviceMagnetic();
                    if (pBasics.isEqualsIgnoreCase("VFD",connection_kind_cod))
                        xDevice = new fpDeviceCustomerDisplay();
                    if (pBasics.isEqualsIgnoreCase("SCA",connection_kind_cod))
                        xDevice = new fpDeviceScale();
                    if (pBasics.isEqualsIgnoreCase("SCN",connection_kind_cod))
                        xDevice = new fpDeviceScanner();
                    if (pBasics.isEqualsIgnoreCase("PRX",connection_kind_cod))
                        xDevice = new fpDeviceProximity();
                    if (pBasics.isEqualsIgnoreCase("VMA",connection_kind_cod))
                        xDevice = new fpDeviceVendingMachine();
                    if (pBasics.isEqualsIgnoreCase("MON",connection_kind_cod))
                        xDevice = new fpDeviceKitchenDisplay();
                    if (pBasics.isEqualsIgnoreCase("EDR",connection_kind_cod))
                        xDevice = new fpDeviceAutoDrawer();
                    // Copies every column written by saveDevice back onto the device, from the
                    // first row only. Flags stored as "S" become true; any other value, including
                    // null, becomes false.
                    if (xDevice!=null) {
                        xDevice.setDeviceKind(pBasics.EnumFromDeviceKind(pos.getCursor().getCursor().getString(pos.getCursor().getCursor().getColumnIndex("device_kind_codigo"))));
                        xDevice.setPort(pos.getCursor().getCursor().getString(pos.getCursor().getCursor().getColumnIndex("device_port")));
                        xDevice.setPortSpeed(pBasics.EnumFromBaud(pos.getCursor().getCursor().getInt(pos.getCursor().getCursor().getColumnIndex("device_speed"))));
                        xDevice.setDeviceName(pos.getCursor().getCursor().getString(pos.getCursor().getCursor().getColumnIndex("device_codigo")));
                        xDevice.setPortParity(pBasics.EnumFromSerialPortParity(pos.getCursor().getCursor().getInt(pos.getCursor().getCursor().getColumnIndex("device_parity"))));
                        xDevice.setPortBits(pBasics.EnumFromSerialPortBits(pos.getCursor().getCursor().getInt(pos.getCursor().getCursor().getColumnIndex("device_bits"))));
                        xDevice.setPortStopBits(pBasics.EnumFromSerialPortStopBits(pos.getCursor().getCursor().getInt(pos.getCursor().getCursor().getColumnIndex("device_stopbits"))));
                        if (pBasics.isEquals(pos.getCursor().getCursor().getString(pos.getCursor().getCursor().getColumnIndex("device_printcab")), "S"))
                            xDevice.setPrintHeader(true);
                        else
                            xDevice.setPrintHeader(false);
                        if (pBasics.isEquals(pos.getCursor().getCursor().getString(pos.getCursor().getCursor().getColumnIndex("device_printpie")), "S"))
                            xDevice.setPrintFooter(true);
                        else
                            xDevice.setPrintFooter(false);
                        if (pBasics.isEquals(pos.getCursor().getCursor().getString(pos.getCursor().getCursor().getColumnIndex("device_graphicmode")), "S"))
                            xDevice.setGraphicPrint(true);
                        else
                            xDevice.setGraphicPrint(false);
                        // A NULL width is mapped to 0 explicitly, rather than relying on getInt
                        // for a null column.
                        if (pos.getCursor().getCursor().isNull(pos.getCursor().getCursor().getColumnIndex("device_graphicwidth")))
                            xDevice.setGraphicWidth(0);
                        else
                            xDevice.setGraphicWidth(pos.getCursor().getCursor().getInt(pos.getCursor().getCursor().getColumnIndex("device_graphicwidth")));
                        if (pBasics.isEquals(pos.getCursor().getCursor().getString(pos.getCursor().getCursor().getColumnIndex("device_bluetooth21")), "S"))
                            xDevice.setIsBluetooth21AndUp(true);
                        else
                            xDevice.setIsBluetooth21AndUp(false);
                        // saveDevice stores the protocol as an integer; a NULL column or a value
                        // that does not parse as an integer both fall back to None.
                        if (pos.getCursor().isNull("device_protocol"))
                            xDevice.setPortProtocol(pEnum.SerialPortProtocolEnum.None);
                        else {
                            String p_device_protocol = pos.getCursor().getString("device_protocol");
                            try {
                                xDevice.setPortProtocol(pBasics.EnumFromSerialPortProtocol(Integer.parseInt(p_device_protocol)));
                            } catch (Exception e) {
                                xDevice.setPortProtocol(pEnum.SerialPortProtocolEnum.None);
                            }
                        }

                        // NULL gives false, "S" gives true; any other stored value, such as the
                        // "N" written by saveDevice, leaves setPortStatus uncalled, so the device
                        // keeps whatever its constructor set.
                        if (pos.getCursor().isNull("device_status"))
                            xDevice.setPortStatus(false);
                        else {
                            String p_device_status = pos.getCursor().getString("device_status");
                            try {
                                if (pBasics.isEquals(p_device_status, "S")) xDevice.setPortStatus(true);
                            } catch (Exception e) {
                                xDevice.setPortStatus(false);
                            }
                        }

                        // Same three-way rule as device_status: NULL gives false, "S" gives true,
                        // anything else leaves the constructor's value.
                        if (pos.getCursor().isNull("device_drawer"))
                            xDevice.setPortDrawer(false);
                        else {
                            String p_device_drawer = pos.getCursor().getString("device_drawer");
                            try {
                                if (pBasics.isEquals(p_device_drawer, "S")) xDevice.setPortDrawer(true);
                            } catch (Exception e) {
                                xDevice.setPortDrawer(false);
                            }
                        }
                    }
                }
            }
        }
        // Runs on every path, including when no row was found, so the main connection is always
        // released before returning.
        pos.closeDataConnection();
        pos.destroy();
        if (xDevice==null)
            return null;
        else {
            // A device whose getConnectionKind() is null is treated as not configured and not
            // returned.
            if (xDevice.getConnectionKind()==null)
                return null;
            else
                return xDevice;
        }
    }

    /**
     * Cache first: on a hit with a stored device it returns a new subclass instance built from the
     * cached base device, chosen by the device type code. For example ("CO3","PRT") returns a new
     * fpDevicePrinter.
     */
    public static fpBaseDevice loadDevice(String connection_kind, String connection_kind_cod)
    {
        fpBaseDevice xDevice = null;
        // An entry whose device is null (emptied by removeCacheDevice, or cached from an earlier
        // failed read) skips the wrap and falls through to a fresh database read.
        if (isCachedDevice(connection_kind,connection_kind_cod)) {
            xDevice = getCachedDeviceDevice(connection_kind,connection_kind_cod);
            if (xDevice != null) {
                if (pBasics.isEqualsIgnoreCase("PRT",connection_kind_cod))
                    return new fpDevicePrinter(xDevice);
                else if (pBasics.isEqualsIgnoreCase("DRA",connection_kind_cod))
                    return new fpDeviceDrawer(xDevice);
                else if (pBasics.isEqualsIgnoreCase("TEF",connection_kind_cod))
                    return new fpDevicePaymentGateway(xDevice);
                else if (pBasics.isEqualsIgnoreCase("WAN",connection_kind_cod))
                    return new fpDeviceMagnetic(xDevice);
                else if (pBasics.isEqualsIgnoreCase("VFD",connection_kind_cod))
                    return new fpDeviceCustomerDisplay(xDevice);
                else if (pBasics.isEqualsIgnoreCase("SCA",connection_kind_cod))
                    return new fpDeviceScale(xDevice);
                else if (pBasics.isEqualsIgnoreCase("SCN",connection_kind_cod))
                    return new fpDeviceScanner(xDevice);
                else if (pBasics.isEqualsIgnoreCase("PRX",connection_kind_cod))
                    return new fpDeviceProximity(xDevice);
                else if (pBasics.isEqualsIgnoreCase("VMA",connection_kind_cod))
                    return new fpDeviceVendingMachine(xDevice);
                else if (pBasics.isEqualsIgnoreCase("MON",connection_kind_cod))
                    return new fpDeviceKitchenDisplay(xDevice);
                else if (pBasics.isEqualsIgnoreCase("EDR",connection_kind_cod))
                    return new fpDeviceAutoDrawer(xDevice);
            }
        }
        // Reached on a cache miss, an emptied entry, or a cached device whose code matches none of
        // the branches above.
        xDevice = readDevice(connection_kind,connection_kind_cod);
        // Caches even a null result, so a slot that cannot be loaded keeps a null entry, and every
        // later call reads the database again.
        addCacheDevice(connection_kind, connection_kind_cod, xDevice);
        return xDevice;
    }

    /**
     * Keeps one row per slot: any existing rows for the slot code are deleted, then a new row is
     * inserted from the device's fields, and the cache entry is updated. A null Device fails at
     * its first getter.
     */
    public static void saveDevice(fpBaseDevice Device, String connection_kind, String connection_kind_cod)
    {
        boolean existeix = false;
        // The same data source is used for the existence query, the delete and the insert, and it
        // is only handed off at insertAndRelease.
        fpGenericDataSource pos = DataSourceFactory.createDataSource(null,"main");
        pos.setQuery("SELECT * FROM t0_Dispositivos where device_kind = '" + escapeSql(connection_kind) + "'");
        pos.activateDataConnection();
        if (pos.getCursor().getCursor().getCount() > 0)
            existeix = true;

        // The delete is parameterized and removes every row with this slot code, so duplicates
        // left in the table are cleared too.
        if (existeix) {
            pos.delete("t0_Dispositivos", "device_kind = ?", new String[]{connection_kind});
        }

        // Stores both the slot code and the device type code, so a kitchen slot row carries
        // device_kind "CO1" and device_kind_codigo "PRT".
        ContentValues cvConsumidor = ContentValuesBuilder.create("device_kind", connection_kind ,"device_kind_codigo",connection_kind_cod);
        cvConsumidor.put("device_codigo", Device.getDeviceName());
        cvConsumidor.put("device_port", Device.getPort());
        cvConsumidor.put("device_speed", pBasics.BaudFromEnum(Device.getPortSpeed()));
        cvConsumidor.put("device_parity", Device.getPortParity().value());
        cvConsumidor.put("device_bits", Device.getPortBits().value());
        cvConsumidor.put("device_stopbits", Device.getPortStopBits().value());

        // Booleans are stored as "S"/"N"; readDevice only tests for "S", so the two sides must
        // keep the same letter.
        if (Device.getPrintHeader())
            cvConsumidor.put("device_printcab", "S");
        else
            cvConsumidor.put("device_printcab", "N");

        if (Device.getPrintFooter())
            cvConsumidor.put("device_printpie", "S");
        else
            cvConsumidor.put("device_printpie", "N");

        if (Device.getGraphicPrint())
            cvConsumidor.put("device_graphicmode", "S");
        else
            cvConsumidor.put("device_graphicmode", "N");

        // Stored as a plain integer; readDevice maps a NULL width back to 0.
        cvConsumidor.put("device_graphicwidth", Device.getGraphicWidth());

        if (Device.getIsBluetooth21AndUp())
            cvConsumidor.put("device_bluetooth21", "S");
        else
            cvConsumidor.put("device_bluetooth21", "N");

        // The enum's integer value is written here, and readDevice parses it back with
        // Integer.parseInt.
        cvConsumidor.put("device_protocol", Device.getPortProtocol().value());

        if (Device.getPortStatus())
            cvConsumidor.put("device_status", "S");
        else
            cvConsumidor.put("device_status", "N");

        if (Device.getPortDrawer())
            cvConsumidor.put("device_drawer", "S");
        else
            cvConsumidor.put("device_drawer", "N");

        // Inserts the new row and releases the data source. This method does not close or destroy
        // it otherwise.
        DataSourceInsertHelper.insertAndRelease(pos, "t0_Dispositivos", cvConsumidor);

        // The cache is updated with the object the caller saved, so a following loadDevice for the
        // same pair is served from memory without re-checking ports or the region flag.
        addCacheDevice(connection_kind,connection_kind_cod, Device);
    }

    /**
     * Each wrapper fixes the slot code and device type code used for both the row and the cache
     * key.
     */
    static public void saveDevicePrinter(fpDevicePrinter Device) {
        saveDevice(Device, "PRT", "PRT");
    }

    static public void saveDeviceDrawer(fpDeviceDrawer Device) {
        saveDevice(Device, "DRA", "DRA");
    }

    static public void saveDevicePaymentGateway(fpDevicePaymentGateway Device) {
        saveDevice(Device, "TEF", "TEF");
    }

    static public void saveDeviceScanner(fpDeviceScanner Device) {
        saveDevice(Device, "SCN", "SCN");
    }

    static public void saveDeviceMagnetic(fpDeviceMagnetic Device) {
        saveDevice(Device, "WAN", "WAN");
    }

    /**
     * Six kitchen printer slots share the printer type code "PRT", so they are stored like
     * printers but under separate rows and cache entries.
     */
    static public void saveDeviceKitchen01(fpDevicePrinter Device) { saveDevice(Device, "CO1", "PRT"); }
    static public void saveDeviceKitchen02(fpDevicePrinter Device) { saveDevice(Device, "CO2", "PRT"); }
    static public void saveDeviceKitchen03(fpDevicePrinter Device) { saveDevice(Device, "CO3", "PRT"); }
    static public void saveDeviceKitchen04(fpDevicePrinter Device) { saveDevice(Device, "CO4", "PRT"); }
    static public void saveDeviceKitchen05(fpDevicePrinter Device) { saveDevice(Device, "CO5", "PRT"); }
    static public void saveDeviceKitchen06(fpDevicePrinter Device) { saveDevice(Device, "CO6", "PRT"); }

    /**
     * The ticket printer is a separate slot "TIK" stored with the printer type code.
     */
    static public void saveDeviceTicketPrinter(fpDevicePrinter Device) {
        saveDevice(Device, "TIK", "PRT");
    }

    static public void saveDeviceCustomerDisplay(fpDeviceCustomerDisplay Device) {
        saveDevice(Device, "VFD", "VFD");
    }

    static public void saveDeviceScale(fpDeviceScale Device) {
        saveDevice(Device, "SCA", "SCA");
    }

    static public void saveDeviceProximity(fpDeviceProximity Device) {
        saveDevice(Device, "PRX", "PRX");
    }

    static public void saveDeviceVendingMachine(fpDeviceVendingMachine Device) {
        saveDevice(Device, "VMA", "VMA");
    }

    static public void saveDeviceAutoDrawer(fpDeviceAutoDrawer Device) { saveDevice(Device, "EDR", "EDR"); }

    static public void saveDeviceKitchenDisplay(fpDeviceKitchenDisplay Device) {
        saveDevice(Device, "MON", "MON");
    }

    /**
     * Removes the slot's rows and empties its cache entry; the cache entry is emptied even when no
     * row existed.
     */
    public static void deleteDevice(String connection_kind)
    {
        // Unlike the other methods, this data source is built from the string "local" and then
        // pointed at the "main" connection.
        fpGenericDataSource pos = new fpGenericDataSource("local");
        pos.setConnectionId("main");
        pos.setQuery("SELECT * FROM t0_Dispositivos where device_kind = '" + escapeSql(connection_kind) + "'");
        pos.activateDataConnection();

        boolean existeix = false;
        if (pos.getCursor().getCursor().getCount() > 0)
            existeix = true;

        if (existeix) {
            pos.delete("t0_Dispositivos", "device_kind = ?", new String[]{connection_kind});
        }
        pos.closeDataConnection();
        pos.destroy();

        // Uses the slot-only match, so only the first cache entry with this slot code, whatever
        // its device code, has its device set to null.
        removeCacheDevice(connection_kind);
    }

    /**
     * One cache slot keyed by kind (slot code) and deviceCode (device type code). A null device
     * means "known key, must be re-read from the database".
     */
    public static class CachedDevice {
        public String kind;
        public String deviceCode;
        public fpBaseDevice device;
        public CachedDevice(String x_kind, String x_deviceCode, fpBaseDevice x_Device) {
            kind = x_kind;
            deviceCode = x_deviceCode;
            device = x_Device;
        }
    }

    /**
     * The casts hold because loadDevice builds the subclass from the same device type code passed
     * here, for example "PRT" gives fpDevicePrinter; a null result passes through the cast
     * unchanged.
     */
    static public fpDevicePrinter loadDevicePrinter() { return (fpDevicePrinter) loadDevice("PRT", "PRT"); }

    static public fpDeviceDrawer loadDeviceDrawer() { return (fpDeviceDrawer) loadDevice("DRA", "DRA"); }

    static public fpDeviceMagnetic loadDeviceMagnetic() { return (fpDeviceMagnetic) loadDevice("WAN", "WAN"); }

    static public fpDevicePaymentGateway loadDevicePaymentGateway() { return (fpDevicePaymentGateway) loadDevice("TEF", "TEF"); }

    static public fpDeviceScanner loadDeviceScanner() { return (fpDeviceScanner) loadDevice("SCN", "SCN"); }

    static public fpDeviceAutoDrawer loadDeviceAutoDrawer() { return (fpDeviceAutoDrawer) loadDevice("EDR", "EDR"); }

    /**
     * Kitchen slots load with type code "PRT", so they come back as printers.
     */
    static public fpDevicePrinter loadDeviceKitchen01() { return (fpDevicePrinter) loadDevice("CO1", "PRT"); }
    static public fpDevicePrinter loadDeviceKitchen02() { return (fpDevicePrinter) loadDevice("CO2", "PRT"); }
    static public fpDevicePrinter loadDeviceKitchen03() { return (fpDevicePrinter) loadDevice("CO3", "PRT"); }
    static public fpDevicePrinter loadDeviceKitchen04() { return (fpDevicePrinter) loadDevice("CO4", "PRT"); }
    static public fpDevicePrinter loadDeviceKitchen05() { return (fpDevicePrinter) loadDevice("CO5", "PRT"); }
    static public fpDevicePrinter loadDeviceKitchen06() { return (fpDevicePrinter) loadDevice("CO6", "PRT"); }

    static public fpDevicePrinter loadDeviceTicketPrinter() { return (fpDevicePrinter) loadDevice("TIK", "PRT"); }

    static public fpDeviceCustomerDisplay loadDeviceCustomerDisplay() { return (fpDeviceCustomerDisplay) loadDevice("VFD", "VFD"); }

    static public fpDeviceScale loadDeviceScale() { return (fpDeviceScale) loadDevice("SCA", "SCA"); }

    static public fpDeviceProximity loadDeviceProximity() { return (fpDeviceProximity) loadDevice("PRX", "PRX"); }

    static public fpDeviceVendingMachine loadDeviceVendingMachine() { return (fpDeviceVendingMachine) loadDevice("VMA", "VMA"); }

    static public fpDeviceKitchenDisplay loadDeviceKitchenDisplay() { return (fpDeviceKitchenDisplay) loadDevice("MON", "MON"); }

    /**
     * Prefers the ticket printer slot and falls back to the main printer slot only when the ticket
     * printer loads as null.
     */
    static public fpDevicePrinter loadDevicePrinterOrTicketPrinter() {
        fpDevicePrinter Device = loadDeviceTicketPrinter();
        if (Device!=null)
            return Device;
        else
            return loadDevicePrinter();
    }
}
