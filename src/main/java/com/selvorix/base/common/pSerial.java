/*
 * Builds a shared static list of serial ports, each a device path paired with a display name,
 * according to the hardware models that the pBasics checks report, and looks entries up by path or
 * by name. initialize must run before the lookups, which never fill the list themselves and return
 * an empty string or null while it is unset; isKnownDevice runs it on every call. Candidate
 * entries go through SerialPortList.addPort with the list, except two labelled entries added
 * directly. Most model checks are separate if blocks, so one device can collect entries from
 * several of them.
 */
package com.selvorix.base.common;

import java.util.ArrayList;

public class pSerial {
    /**
     * A path and display-name pair. The lookups compare both fields with pBasics.isEquals.
     */
    public static class Port{
        public Port(String _path, String _name) {
            this.path=_path;
            this.name=_name;
        }

        public String path;
        public String name;
    }

    /**
     * Null until initialize first runs. Later runs clear and refill the same list instance.
     */
    static public ArrayList<Port> ports;

    public static void initialize() {
        if (ports==null)
            ports = new ArrayList<>();

        // Clearing first makes initialize a full rebuild, so calling it again never duplicates
        // entries.
        ports.clear();

        // These first four model checks form one else-if chain, so at most one of them contributes
        // ports.
        if (pBasics.isECOPLUS()) {
            SerialPortList.addPort("/dev/ttyO0", "COM1", ports);
            SerialPortList.addPort("/dev/ttyO1", "COM2", ports);
            SerialPortList.addPort("/dev/ttyO2", "COM3", ports);
        } else if(pBasics.isECOPLUSA9()){
            SerialPortList.addPort("/dev/ttymxc0", "COM1", ports);
            SerialPortList.addPort("/dev/ttymxc1", "COM2", ports);
            SerialPortList.addPort("/dev/ttymxc2", "COM3", ports);
        } else if (pBasics.isECOMINI()) {
            SerialPortList.addPort("/dev/ttymxc0", "COM1", ports);
            SerialPortList.addPort("/dev/ttymxc1", "COM2", ports);
            SerialPortList.addPort("/dev/ttymxc2", "COM3", ports);
            SerialPortList.addPort("/dev/ttymxc3", "COM4", ports);
            SerialPortList.addPort("/dev/ttymxc4", "COM5", ports);
        } else if (pBasics.isDYNAMICA910inch()) {
            SerialPortList.addPort("/dev/ttymxc0", "COM1", ports);
            SerialPortList.addPort("/dev/ttymxc1", "COM2", ports);
            SerialPortList.addPort("/dev/ttymxc2", "COM3", ports);
            SerialPortList.addPort("/dev/ttymxc3", "COM4", ports);
            SerialPortList.addPort("/dev/ttymxc4", "COM5", ports);
        }

        if (pBasics.isCHDROID()) {
            SerialPortList.addPort("/dev/ttymxc0", "COM0", ports);
            SerialPortList.addPort("/dev/ttymxc3", "COM3", ports);
        }

        if (pBasics.isCitaqH() || pBasics.isCitaqV()) {
            // The printer port takes its name from the master language string instead of a fixed
            // COMn label, and is added straight to the list without SerialPortList.addPort.
            ports.add(new Port("/dev/ttyS1", psCommon.INSTANCE.getMasterLanguageString("COM_PRINTER")));
            SerialPortList.addPort("/dev/ttyS3", "COM1", ports);
        }

        if(pBasics.isZONERICH()){
            SerialPortList.addPort("/dev/ttyS0", "COM1", ports);
            SerialPortList.addPort("/dev/ttyS1", "COM2", ports);
            SerialPortList.addPort("/dev/ttyS2", "COM3", ports);
            SerialPortList.addPort("/dev/ttyS3", "COM4", ports);
        }

        if (pBasics.isECOPLUSOCTACORE()) {
            SerialPortList.addPort("/dev/com1", "COM1", ports);
            SerialPortList.addPort("/dev/com2", "COM2", ports);
            SerialPortList.addPort("/dev/com3", "COM3", ports);
        }

        // The fourth ECO66 port uses a language-string name and is added directly, like the Citaq
        // printer port.
        if (pBasics.isECOPLUS66()) {
            SerialPortList.addPort("/dev/com1", "COM1", ports);
            SerialPortList.addPort("/dev/com2", "COM2", ports);
            ports.add(new Port("/dev/com4",psCommon.INSTANCE.getMasterLanguageString("ECO66_VISORINTERNO")));
        }

        // EcoIntel, ECONANO and ECO60 share four COM paths plus a USB adapter path named USB.
        if (pBasics.isEcoIntel() || pBasics.isECONANO() || pBasics.isECO60()) {
            SerialPortList.addPort("/dev/com1", "COM1", ports);
            SerialPortList.addPort("/dev/com2", "COM2", ports);
            SerialPortList.addPort("/dev/com3", "COM3", ports);
            SerialPortList.addPort("/dev/com4", "COM4", ports);
            SerialPortList.addPort("/dev/ttyUSB0", "USB",ports);
        }

        if (pBasics.isSunmiV3Mix()){
            SerialPortList.addPort("/dev/ttyUSB0", "COM1",ports);
        }

        if (pBasics.isSam4SCashRegister()) {
            SerialPortList.addPort("/dev/com1","COM1",ports);
            SerialPortList.addPort("/dev/com2","COM2",ports);
        }

        // The Sunmi checks form one chain: first the two second-generation D2s models, then the
        // D2s Plus, then the nested checks in the final else.
        if (pBasics.isSunmiD2sPlusSecondGeneration() || pBasics.isSunmiD2sLiteSecondGeneration())
            SerialPortList.addPort("/dev/ttyS0","COM1",ports);
        else if (pBasics.isSunmiD2sPlus()) {
            SerialPortList.addPort("/dev/ttyS3","COM1",ports);
        } else {
            // This D3 Pro check stands alone, so the else-if chain below still runs after it.
            if (pBasics.isSunmiD3Pro()) {
                SerialPortList.addPort("/dev/ttyHS1", "COM1", ports);
            }
            if (pBasics.isSunmiD3Mini()) {
                SerialPortList.addPort("/dev/ttyHS1", "COM1", ports);
            } else if (pBasics.isSunmiD2Mini()) {
                SerialPortList.addPort("/dev/ttyHSL1", "COM1", ports);
            } else if (pBasics.isSunmiD2DualScreen() || pBasics.isSunmiD2DualScreenWithPrinter()) {
                SerialPortList.addPort("/dev/ttyS3", "COM1", ports);
            } else if (pBasics.isSunmiD2()) {
                if (pBasics.isSunmiD2LiteDualScreen())
                    SerialPortList.addPort("/dev/ttyS3","COM1",ports);
                else
                    SerialPortList.addPort("/dev/ttyS1","COM1", ports);
            } else if (pBasics.isSunmiS2()) {
                SerialPortList.addPort("/dev/ttyHSL3","COM1", ports);
            } else if (pBasics.isSunmiT1() || pBasics.isSunmiT1Mini() || pBasics.isSunmiK1()) {
                // Inside the T1, T1 Mini and K1 branch, finer model checks pick the path, falling
                // back to /dev/ttyHSL1.
                if (pBasics.isSunmiT2S() || pBasics.isSunmiT2SLite())
                    SerialPortList.addPort("/dev/ttyS1", "COM1", ports);
                else if (pBasics.isSunmiT2() || pBasics.isSunmiT2Lite() || pBasics.isSunmiT2Mini() || pBasics.isSunmiS2())
                    SerialPortList.addPort("/dev/ttyHSL3", "COM1",ports);
                else if (pBasics.isSunmiT3Pro() || pBasics.isSunmiT3ProMax())
                    SerialPortList.addPort("/dev/ttyHS2", "COM1", ports);
                else
                    SerialPortList.addPort("/dev/ttyHSL1", "COM1",ports);
            } else if (pBasics.isSunmiD3()) {
                SerialPortList.addPort("/dev/ttyS1","COM1",ports);
            } else if (pBasics.isSunmiT3Only()) {
                SerialPortList.addPort("/dev/ttyHS1","COM1",ports);
            }
            else {
                // Reached when none of the Sunmi checks in this chain matched.
                SerialPortList.addPort("/dev/ttyHSL1", "COM1",ports);
            }
        }



        if (pBasics.isApexa() || pBasics.isP2CIntel()) {
            SerialPortList.addPort("/dev/ttyS0", "COM1", ports);
            SerialPortList.addPort("/dev/ttyS1", "COM2", ports);
            SerialPortList.addPort("/dev/ttyS2", "COM3", ports);
            SerialPortList.addPort("/dev/ttyS3", "COM4", ports);
            SerialPortList.addPort("/dev/ttyS4", "COM5", ports);
            SerialPortList.addPort("/dev/ttyS5", "COM6", ports);
        } else if (pBasics.isPelribex_DCR()) {
            SerialPortList.addPort("/dev/ttyS0", "COM1", ports);
            SerialPortList.addPort("/dev/ttyS1", "COM2", ports);
            SerialPortList.addPort("/dev/ttyS2", "COM3", ports);
            SerialPortList.addPort("/dev/ttyUSB0", "COM4", ports);
            SerialPortList.addPort("/dev/ttyUSB1", "COM5", ports);
        } else if (pBasics.isPelribex_Apexa()) {
            // The three Apexa-family layouts give different names to the same paths. In each one,
            // list order follows the calls and not the COM numbering.
            if (pBasics.isPelribex_ACT()) {
                SerialPortList.addPort("/dev/ttyUSB0", "COM1", ports);
                SerialPortList.addPort("/dev/ttyS4", "COM2", ports);
                SerialPortList.addPort("/dev/ttyS3", "COM3", ports);
            } else if (pBasics.isNewPelribex_Apexa()) {
                SerialPortList.addPort("/dev/ttyS1", "COM6", ports);
                SerialPortList.addPort("/dev/ttyS4", "COM7", ports);
                SerialPortList.addPort("/dev/ttyUSB0", "COM1", ports);
                SerialPortList.addPort("/dev/ttyUSB1", "COM2", ports);
                SerialPortList.addPort("/dev/ttyUSB2", "COM3", ports);
                SerialPortList.addPort("/dev/ttyUSB3", "COM4", ports);
            } else {
                SerialPortList.addPort("/dev/ttyS1", "COM6", ports);
                SerialPortList.addPort("/dev/ttyS4", "COM5", ports);
                SerialPortList.addPort("/dev/ttyUSB0", "COM3", ports);
                SerialPortList.addPort("/dev/ttyUSB1", "COM2", ports);
                SerialPortList.addPort("/dev/ttyUSB2", "COM1", ports);
                SerialPortList.addPort("/dev/ttyUSB3", "COM4", ports);
            }
        }

        if (pBasics.isUNICO()) {
            SerialPortList.addPort("/dev/ttyS1","COM1",ports);
        }

        if (pBasics.isIMIN()){
            // All four paths are named COM1, so getPathFromName("COM1") returns whichever of them
            // was added first.
            SerialPortList.addPort("/dev/ttyS1", "COM1", ports);
            SerialPortList.addPort("/dev/ttyS2","COM1", ports);
            SerialPortList.addPort("/dev/ttyS3","COM1", ports);
            SerialPortList.addPort("/dev/ttyS7","COM1", ports);
        }
    }

    /**
     * Rebuilds the list on each call and returns true only if at least one port ended up in it.
     */
    public static boolean isKnownDevice() {
        initialize();
        if (ports==null)
            return false;
        else {
            if (ports.isEmpty())
                return false;
            else
                return true;
        }
    }

    /**
     * Linear scan that returns the first matching entry's name, or an empty string if the list is
     * unset or nothing matches.
     */
    public static String getNameFromPath(String path) {
        if (ports==null)
            return "";
        for (pSerial.Port p : ports) {
            if (pBasics.isEquals(p.path, path))
                return p.name;
        }

        return "";
    }

    /**
     * The same scan keyed by name. With duplicate names, only the earliest entry's path is
     * returned.
     */
    public static String getPathFromName(String name) {
        if (ports==null)
            return "";
        for (pSerial.Port p : ports) {
            if (pBasics.isEquals(p.name, name))
                return p.path;
        }

        return "";
    }

    /**
     * Like getPathFromName, but returns the Port itself, and null instead of an empty string.
     */
    public static Port getPortFromName(String name) {
        if (ports==null)
            return null;
        for (pSerial.Port p : ports) {
            if (pBasics.isEquals(p.name, name))
                return p;
        }

        return null;
    }

    /**
     * Used by getComboData. Returns null when the list is unset or no path matches.
     */
    public static Port getPortFromPath(String path) {
        if (ports==null)
            return null;
        for (pSerial.Port p : ports) {
            if (pBasics.isEquals(p.path, path))
                return p;
        }

        return null;
    }

    /**
     * Looks the port up by path and wraps it for a combo box, with the path as item code and the
     * name as text; returns null for an unknown path. Example: on an EcoIntel device where
     * /dev/com1 was added as COM1, getComboData("/dev/com1") gives code /dev/com1 and text COM1.
     */
    public static pCommonClases.ComboBoxData getComboData(String puerto) {
        pSerial.Port eport=pSerial.getPortFromPath(puerto);

        if (eport!=null) {
            pCommonClases.ComboBoxData zData = new pCommonClases.ComboBoxData();
            zData.setItemCodigo(eport.path);
            zData.setItemText(eport.name);
            return zData;
        } else
            return null;
    }
}
