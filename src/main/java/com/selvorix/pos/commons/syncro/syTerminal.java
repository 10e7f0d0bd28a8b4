package com.selvorix.pos.commons.syncro;

import android.os.Build;

import com.selvorix.base.common.EscapeStringSerializer;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCompliant;
import com.selvorix.base.common.pPragma;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.syncro.cCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.devices.api.motherboardDevice;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTerminalInfo;
import com.selvorix.pos.commons.syncro.restful.RestfulServerSetTerminal;
import com.selvorix.pos.commons.syncro.structs.SimpleResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class syTerminal {

    public interface ISetTerminal {
        void completed(syResult result);
    }

    /**
     * setTerminal only ever reports syOK or sySERVERERROR; the remaining values are not produced
     * in this class.
     */
    public enum syResult {
        syOK,
        syERROR,
        sySERVERERROR,
        syIOERROR,
        syLOCKJOURNEY
    }

    /**
     * Scans every network interface and returns the first non-loopback address of the requested
     * family, or an empty string when none is found or enumeration throws.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;
                        if (useIPv4) {
                            if (isIPv4) return sAddr;
                        } else {
                            if (!isIPv4) {
                                // The zone suffix after '%' is cut before uppercasing, so
                                // "fe80::a1%wlan0" becomes "FE80::A1".
                                int delim = sAddr.indexOf('%');
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) { } // eat exceptions
        return "";
    }

    /**
     * Fills a cTerminalInfoAuto from the arguments, the Build constants, pBasics version data,
     * cCommon.URL and the device checks below; nothing is sent or stored here.
     */
    public static cTerminalInfo.cTerminalInfoAuto createTerminalInfo(String caja, String licencia, String kind, String persistence, String connection, boolean is_server, Date licenseExpirationDate, String id) {
        cTerminalInfo.cTerminalInfoAuto ti = new cTerminalInfo.cTerminalInfoAuto();
        ti.caja=caja;
        ti.os_kind="Android";

        Field[] fields = Build.VERSION_CODES.class.getFields();
        Integer verapi = Build.VERSION.SDK_INT;
        String verandroid = "";
        try {
            // The OS name is taken by position from the public fields of Build.VERSION_CODES at
            // index SDK_INT + 1, and any exception, such as an index past the end of the array,
            // falls back to "no name".
            verandroid = fields[verapi + 1].getName();
        } catch (Exception e) {
            verandroid="no name";
        }

        // With SDK_INT 30 and a field named NAME, this gives "NAME (API Level 30)".
        ti.os_version=verandroid + " (API Level " + verapi + ")";
        ti.manufacturer=Build.MANUFACTURER;
        ti.product=Build.PRODUCT;
        ti.model=Build.MODEL;

        ti.sw_version=pBasics.GetVersion();
        ti.sw_build=String.valueOf(pBasics.GetBuild());
        ti.li_license=licencia;
        ti.li_kind=kind;
        ti.li_persistence=persistence;
        ti.li_connection=connection;
        ti.hwid=id;
        ti.ip_serveraddress=cCommon.URL;
        try {
            // getIPAddress catches its own exceptions, so a failed lookup leaves an empty string
            // here.
            ti.ip_localaddress=getIPAddress(true);
        } catch (Exception e1) {
        }

        // Branch order decides the identity: the first matching check sets manufacturerCode,
        // modelCode and terminalID, so a device that passes two checks takes the earlier one.
        if (psCommon.INSTANCE.isAeviBased()) {
            ti.manufacturerCode="AE";
            ti.modelCode="AFP";
            ti.terminalID=psCommon.INSTANCE.getAeviID();
        } else if (pBasics.isPAXCalnovia()) {
            ti.manufacturerCode="PX";
            ti.modelCode="PXT";
            ti.terminalID= motherboardDevice.getMotherboardId(pCompliant.getDeviceIdentifier());
        } else if ((pBasics.isCastles()) && ((psCommon.currentPragma.pragmaKind== pPragma.PragmaKindEnum.selvorix_sabadell))) {
            ti.manufacturerCode="CT";
            ti.modelCode="CTS";
            // The Saturn 1000 model uses the Selnedex serial as its terminal ID; other Castles
            // models use the motherboard ID.
            if (pBasics.isCastlesSaturn1000())
                ti.terminalID=psCommon.INSTANCE.getSelnedexSerial();
            else ti.terminalID= motherboardDevice.getMotherboardId(pCompliant.getDeviceIdentifier());
        } else if (pBasics.isNewlandX800()) {
            ti.manufacturerCode="NE";
            ti.modelCode="NX8";
            if ((psCommon.currentPragma.pragmaKind== pPragma.PragmaKindEnum.selvorix_sabadell))
                ti.terminalID=psCommon.INSTANCE.getSelnedexSerial();
            else ti.terminalID= motherboardDevice.getMotherboardId(pCompliant.getDeviceIdentifier());
        } else if (pBasics.isIngenicoDX8000()) {
            ti.manufacturerCode="IN";
            ti.modelCode="DX8";
            if ((psCommon.currentPragma.pragmaKind== pPragma.PragmaKindEnum.selvorix_sabadell))
                ti.terminalID=psCommon.INSTANCE.getSelnedexSerial();
            else ti.terminalID= motherboardDevice.getMotherboardId(pCompliant.getDeviceIdentifier());
        } else if ((psCommon.currentPragma.pragmaKind== pPragma.PragmaKindEnum.unicopos_makro) && (pBasics.isIMIN())) {
            ti.manufacturerCode="IM";
            ti.modelCode="MKR";
            ti.terminalID= motherboardDevice.getMotherboardId(pCompliant.getDeviceIdentifier());
        } else if ((psCommon.currentPragma.pragmaKind== pPragma.PragmaKindEnum.unicopos_batch) && (pBasics.isIMIN())) {
            ti.manufacturerCode="IM";
            ti.modelCode="BTC";
            ti.terminalID= motherboardDevice.getMotherboardId(pCompliant.getDeviceIdentifier());
        } else if ((psCommon.currentPragma.pragmaKind== pPragma.PragmaKindEnum.royal_market) && (pBasics.isIMIN())) {
            ti.manufacturerCode="IM";
            ti.modelCode="IMR";
            ti.terminalID= motherboardDevice.getMotherboardId(pCompliant.getDeviceIdentifier());
        } else if ((psCommon.currentPragma.pragmaKind== pPragma.PragmaKindEnum.selvorix_ecr_market) && (pBasics.isSam4SCashRegister())) {
            ti.manufacturerCode="S4";
            ti.modelCode="S4E";
            ti.terminalID= motherboardDevice.getMotherboardId(pCompliant.getDeviceIdentifier());
        } else {
            ti.manufacturerCode="GN";
            ti.modelCode="GNX";
            ti.terminalID= motherboardDevice.getMotherboardId(pCompliant.getDeviceIdentifier());
        }
        ti.is_server=is_server;
        // The expiration date is stored as an RFC 3339 string produced by pBasics rather than as a
        // Date.
        ti.licenseExpiration=pBasics.getRFC3339FromDateTime(licenseExpirationDate);
        ti.appCode=psCommon.currentPragma.appCode;
        ti.appFlavourCode=psCommon.currentPragma.appFlavourCode;

        return ti;
    }

    /**
     * Calls listener once on the local, android and windows paths; for other connection kinds
     * nothing is registered and listener is not called.
     */
    public static void setTerminal(String caja, String licencia, String kind, String persistence, String connection, boolean is_server, Date licenseExpirationDate, String id, ISetTerminal listener) {

        cTerminalInfo.cTerminalInfoAuto ti = createTerminalInfo(caja,licencia,kind,persistence,connection,is_server,licenseExpirationDate,id);
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(String.class, new EscapeStringSerializer());
        Gson gson = builder.create();
        String data = gson.toJson(ti,cTerminalInfo.cTerminalInfoAuto.class);

        switch (cCore.INSTANCE.getConnectionKind()) {
            case local: {
                // A local connection stores the record directly and reports syOK without checking
                // any outcome from SetTerminal.
                cTerminalInfo.SetTerminal(ti);
                if (listener!=null) listener.completed(syResult.syOK);
                break;
            }
            case android:
            case windows:
                RestfulServerSetTerminal buscar = new RestfulServerSetTerminal(ti);
                buscar.setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onStep(String message) {
                    }

                    @Override
                    public void onFinished(Object tag, com.selvorix.cloud.commons.restful.cRestfulBase.RequestResultStatus status, Object result) {
                        // A non-Successful status, a null result and a SimpleResult with result
                        // false all map to sySERVERERROR; only a true flag yields syOK.
                        if (status== com.selvorix.cloud.commons.restful.cRestfulBase.RequestResultStatus.Successful ) {
                            if ((result!=null)) {
                                if (((SimpleResult)result).result) {
                                    if (listener!=null) listener.completed(syResult.syOK);
                                } else {
                                    if (listener!=null) listener.completed(syResult.sySERVERERROR);
                                }
                            } else {
                                if (listener!=null) listener.completed(syResult.sySERVERERROR);
                            }
                        } else if (listener!=null) listener.completed(syResult.sySERVERERROR);

                    }
                });
                buscar.run();
                break;
        }

    }
}
