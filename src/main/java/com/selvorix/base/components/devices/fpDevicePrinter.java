/*
 * Wraps a printer device and turns its model's command list into print settings. Cache_Commands
 * scans the model's commands and keeps eleven named entries in fields, and the getters read those
 * fields, falling back to a fixed default or null when an entry is absent. The length value from
 * Get_Command_Length drives the static column, inch and layout-path helpers, so Cache_Commands or
 * Set_CommandLength must run first or those helpers see the "60" default. Separately, the model's
 * device code forces graphic printing for a fixed set of codes, and that choice selects the
 * graphic variant of the protocol in getProtocol.
 */
package com.selvorix.base.components.devices;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.persistence.fpDeviceCommand;

public class fpDevicePrinter extends fpBaseDevice {
    /**
     * Command entries found by Cache_Commands; each stays null when the model lists no command of
     * that name, and the getters test for that before reading a value.
     */
    protected fpDeviceCommand COMMAND_SETPITCH;
    protected fpDeviceCommand COMMAND_LARGE;
    protected fpDeviceCommand COMMAND_SMALL;
    protected fpDeviceCommand COMMAND_CHARACTERS;
    protected fpDeviceCommand COMMAND_LENGTH;
    protected fpDeviceCommand COMMAND_PRINTLOGOTIPO;
    protected fpDeviceCommand COMMAND_PROTOCOL;
    protected fpDeviceCommand COMMAND_FISCAL;
    protected fpDeviceCommand COMMAND_FISCAL_PRT;
    protected fpDeviceCommand COMMAND_FISCAL_PRV;
    protected fpDeviceCommand COMMAND_GRAPHIC_MODE;

    public fpDevicePrinter() { }

    public fpDevicePrinter(fpBaseDevice device) {
        super(device);
    }

    @Override
    public int Command_Test() { return 0; }

    /**
     * Maps the length value to a normal-font line width. "60", "dotmatrix", "80nocompress" and any
     * unlisted value give 40 columns; "57", "casio", "57nocompress" and a null printer give 32.
     * Matching ignores case, so "Casio" also gives 32.
     */
    public static int SizeInColumns(fpDevicePrinter printer) {
        if (printer == null) return 32;
        if (printer.Get_Command_Length().equalsIgnoreCase("60")) return 40;
        if (printer.Get_Command_Length().equalsIgnoreCase("57")) return 32;
        if (printer.Get_Command_Length().equalsIgnoreCase("dotmatrix")) return 40;
        if (printer.Get_Command_Length().equalsIgnoreCase("casio")) return 32;
        if (printer.Get_Command_Length().equalsIgnoreCase("80nocompress")) return 40;
        if (printer.Get_Command_Length().equalsIgnoreCase("57nocompress")) return 32;
        return 40;
    }

    /**
     * Same mapping for compressed font, where only "60" and "57" widen, to 54 and 42 columns. The
     * other lengths keep their SizeInColumns width, so "dotmatrix" stays 40.
     */
    public static int SizeInColumnsCompress(fpDevicePrinter printer) {
        if (printer == null) return 32;
        if (printer.Get_Command_Length().equalsIgnoreCase("60")) return 54;
        if (printer.Get_Command_Length().equalsIgnoreCase("57")) return 42;
        if (printer.Get_Command_Length().equalsIgnoreCase("dotmatrix")) return 40;
        if (printer.Get_Command_Length().equalsIgnoreCase("casio")) return 32;
        if (printer.Get_Command_Length().equalsIgnoreCase("80nocompress")) return 40;
        if (printer.Get_Command_Length().equalsIgnoreCase("57nocompress")) return 32;
        return 40;
    }

    /**
     * Paper width in whole inches: 2 for "57", "casio" and "57nocompress", and 3 for every other
     * value and for a null printer.
     */
    public static int SizeInInches(fpDevicePrinter printer) {
        if (printer == null) return 3;
        if (printer.Get_Command_Length().equalsIgnoreCase("60")) return 3;
        if (printer.Get_Command_Length().equalsIgnoreCase("57")) return 2;
        if (printer.Get_Command_Length().equalsIgnoreCase("dotmatrix")) return 3;
        if (printer.Get_Command_Length().equalsIgnoreCase("casio")) return 2;
        if (printer.Get_Command_Length().equalsIgnoreCase("80nocompress")) return 3;
        if (printer.Get_Command_Length().equalsIgnoreCase("57nocompress")) return 2;
        return 3;
    }

    /**
     * Builds a relative layout file path from a base folder plus a length-specific subfolder. For
     * example, folder "shop", length "57" and file "ticket.xml" give "xml/shop/57mm/ticket.xml".
     * Length "60", a null printer or an unlisted length put the file straight into the base
     * folder.
     */
    public static String constructPath(fpDevicePrinter printer, String infile, String infilefolder) {
        String inpath = "xml/default/";
        // Replaces the xml/default/ base only when pBasics.isNotNullAndEmpty accepts the folder
        // name.
        if (pBasics.isNotNullAndEmpty(infilefolder)) inpath = "xml/" + infilefolder + "/";
        if (printer == null) {
            inpath = inpath + infile;
        } else {
            if (printer.Get_Command_Length().equalsIgnoreCase("60")) {
                inpath = inpath + infile;
            } else if (printer.Get_Command_Length().equalsIgnoreCase("57")) {
                inpath = inpath + "57mm/" + infile;
            } else if (printer.Get_Command_Length().equalsIgnoreCase("dotmatrix")) {
                inpath = inpath + "dotmatrix/" + infile;
            } else if (printer.Get_Command_Length().equalsIgnoreCase("casio")) {
                inpath = inpath + "casio/" + infile;
            } else if (printer.Get_Command_Length().equalsIgnoreCase("80nocompress")) {
                // For "80nocompress", printers whose graphic printing is internal use the
                // base-folder layouts. Device codes PRT00029 and PRT00040 are the exception: like
                // non-graphic printers, they read from the 80nocompress subfolder.
                if (printer.getGraphicPrintInternal() && (!pBasics.isEquals("PRT00029", printer.getDeviceModel().getDeviceCode())) && (!pBasics.isEquals("PRT00040", printer.getDeviceModel().getDeviceCode()))) {
                    inpath = inpath + infile;
                } else {
                    inpath = inpath + "80nocompress/" + infile;
                }
            } else if (printer.Get_Command_Length().equalsIgnoreCase("57nocompress")) {
                if (printer.getGraphicPrintInternal()) {
                    inpath = inpath + "57nocompress/" + infile;
                } else {
                    inpath = inpath + "57nocompress/" + infile;
                }
            } else {
                inpath = inpath + infile;
            }
        }
        return inpath;
    }

    /**
     * Ignores the printer and always resolves the file in the base folder, which is the same
     * result constructPath gives for length "60".
     */
    public static String constructPathOnly60mm(fpDevicePrinter printer, String infile, String infilefolder) {
        String inpath = "xml/default/";
        if (pBasics.isNotNullAndEmpty(infilefolder)) inpath = "xml/" + infilefolder + "/";
        return inpath + infile;
    }

    @Override
    public void Cache_Commands() {
        // Lets the base class cache its own commands before this class reads the model's list.
        super.Cache_Commands();

        // Clears earlier results so that an entry absent from the current model does not keep a
        // value from a previous call.
        COMMAND_SETPITCH = null;
        COMMAND_LARGE = null;
        COMMAND_SMALL = null;
        COMMAND_CHARACTERS = null;
        COMMAND_LENGTH = null;
        COMMAND_PRINTLOGOTIPO = null;
        COMMAND_PROTOCOL = null;
        COMMAND_FISCAL = null;
        COMMAND_FISCAL_PRT = null;
        COMMAND_FISCAL_PRV = null;
        COMMAND_GRAPHIC_MODE = null;

        // Names match exactly and case-sensitively, and a later duplicate overwrites an earlier
        // one. The command name GRAPHICMODE fills COMMAND_GRAPHIC_MODE.
        for (fpDeviceCommand command : this.getDeviceModel().getDeviceCommands().getCommands()) {
            if (command.getCommand().equals("SETPITCH")) COMMAND_SETPITCH = command;
            if (command.getCommand().equals("LARGE")) COMMAND_LARGE = command;
            if (command.getCommand().equals("SMALL")) COMMAND_SMALL = command;
            if (command.getCommand().equals("CHARACTERS")) COMMAND_CHARACTERS = command;
            if (command.getCommand().equals("LENGTH")) COMMAND_LENGTH = command;
            if (command.getCommand().equals("PRINTLOGOTIPO")) COMMAND_PRINTLOGOTIPO = command;
            if (command.getCommand().equals("PROTOCOL")) COMMAND_PROTOCOL = command;
            if (command.getCommand().equals("FISCAL")) COMMAND_FISCAL = command;
            if (command.getCommand().equals("FISCAL_PRT")) COMMAND_FISCAL_PRT = command;
            if (command.getCommand().equals("FISCAL_PRV")) COMMAND_FISCAL_PRV = command;
            if (command.getCommand().equals("GRAPHICMODE")) COMMAND_GRAPHIC_MODE = command;
        }


    }

    /**
     * Returns a graphic width for the two models that IsGraphicModeMandatory also singles out: 576
     * for PRT00016, 384 for PRT00015, and 0 for any other code.
     */
    public int GetDefaultGraphicWidth() {
        String model = this.getDeviceModel().getDeviceCode();
        int wd = 0;


        switch (model){
            case "PRT00016":
                wd = 576;
                break;
            case "PRT00015":
                wd = 384;
                break;
        }
        return wd;
    }
    /**
     * Returns the cached FISCAL_PRT value, or null when the model has no such command;
     * GetFiscal_PRV does the same for FISCAL_PRV.
     */
    public String GetFiscal_PRT() {
        if (COMMAND_FISCAL_PRT == null) return null;
        if (COMMAND_FISCAL_PRT.getValue() != null) return COMMAND_FISCAL_PRT.getValue();
        return null;
    }

    public String GetFiscal_PRV() {
        if (COMMAND_FISCAL_PRV == null) return null;
        if (COMMAND_FISCAL_PRV.getValue() != null) return COMMAND_FISCAL_PRV.getValue();
        return null;
    }


    /**
     * Path of the international character table. Model PRT00009 uses xml/InternationalChars.xml
     * whenever pBasics.isNewlandX800 holds. Otherwise a configured CHARACTERS value is used with
     * each backslash turned into a forward slash, so xml\chars.xml becomes xml/chars.xml.
     */
    public String Get_Command_Characters(){
        if (pBasics.isEquals("PRT00009", this.getDeviceModel().getDeviceCode()) && (pBasics.isNewlandX800()))
            return "xml/InternationalChars.xml";
        if (COMMAND_CHARACTERS!=null) return COMMAND_CHARACTERS.getValue().replaceAll("\\\\", "/");
        return "xml/InternationalChars.xml";
    }
    /**
     * Turns the converted LARGE value into bytes, one per char. The cast keeps only the low 8 bits
     * of each char, so a char above 255 is truncated. With no LARGE command, it returns the single
     * byte 0.
     */
    public byte[] Get_Command_Large(){
        if (COMMAND_LARGE!=null){
            byte bytes[] = new byte[COMMAND_LARGE.getValueConverted().length()];
            for (int i=0;i<COMMAND_LARGE.getValueConverted().length();i++) {
                bytes[i]=(byte)COMMAND_LARGE.getValueConverted().charAt(i);
            }
            return bytes;
        }
        else return new byte[] {0};
    }

    /**
     * Returns "60" instead of the configured length when no LENGTH command exists, or when
     * pBasics.isSunmi_V2SPlus or isSunmi_V3PLUS returns true. Every size and path helper above
     * reads this value.
     */
    public String Get_Command_Length() {
        if (COMMAND_LENGTH!=null && !pBasics.isSunmi_V2SPlus() && !pBasics.isSunmi_V3PLUS())
                return COMMAND_LENGTH.getValue();
        else return "60";
    }

    /**
     * Same char-to-byte conversion as Get_Command_Large, applied to SETPITCH; the fallback is the
     * two bytes 27, 77.
     */
    public byte[] Get_Command_Pitch(){
        if (COMMAND_SETPITCH!=null){
            byte bytes[] = new byte[COMMAND_SETPITCH.getValueConverted().length()];
            for (int i=0;i<COMMAND_SETPITCH.getValueConverted().length();i++) {
                bytes[i]=(byte)COMMAND_SETPITCH.getValueConverted().charAt(i);

            }
            return bytes;
        }
        else return new byte[] {27, 77};
    }
    /**
     * Logo printing is on by default. It is off for PRT00009 and PRT00011 when pBasics.isCHDROID
     * holds, and off when the PRINTLOGOTIPO value equals "N".
     */
    public boolean Get_Command_PrintLogotipo(){
        if (pBasics.isCHDROID()){
            if (pBasics.isEquals("PRT00009", this.getDeviceModel().getDeviceCode())) return false;
            if (pBasics.isEquals("PRT00011", this.getDeviceModel().getDeviceCode())) return false;
        }
        if (COMMAND_PRINTLOGOTIPO==null) return true;
        return !pBasics.isEquals(COMMAND_PRINTLOGOTIPO.getValue(),"N");
    }

    /**
     * Same char-to-byte conversion for SMALL; without that command, it returns the single byte 1.
     */
    public byte[] Get_Command_Small(){
        if (COMMAND_SMALL!=null){
            byte bytes[] = new byte[COMMAND_SMALL.getValueConverted().length()];
            for (int i=0;i<COMMAND_SMALL.getValueConverted().length();i++)
                bytes[i]=(byte)COMMAND_SMALL.getValueConverted().charAt(i);
            return bytes;
        }
        else return new byte[] {1};
    }

    /**
     * True only when the FISCAL value, upper-cased, equals "YES", so "yes" and "Yes" count as
     * well.
     */
    public boolean IsFiscal() {
        if (COMMAND_FISCAL==null) return false;
        if (COMMAND_FISCAL.getCommand()==null) return false;
        return (pBasics.isEquals(COMMAND_FISCAL.getValue().toUpperCase(), "YES"));
    }

    /**
     * Same YES test, applied to the GRAPHICMODE entry; getGraphicPrintInternal does not consult
     * this result.
     */
    public boolean IsGraphicModeAvailable() {
        if (COMMAND_GRAPHIC_MODE==null) return false;
        if (COMMAND_GRAPHIC_MODE.getCommand()==null) return false;
        return (pBasics.isEquals(COMMAND_GRAPHIC_MODE.getValue().toUpperCase(), "YES"));
    }

    /**
     * Only device codes PRT00016 and PRT00015 require graphic mode. Both also get a width in
     * GetDefaultGraphicWidth and force graphic printing in getGraphicPrintInternal.
     */
    public boolean IsGraphicModeMandatory() {
        String model = this.getDeviceModel().getDeviceCode();

        switch (model){
            case "PRT00016":
            case "PRT00015":
                return true;

            default:
                return false;

        }
    }

    /**
     * Replaces the cached CHARACTERS entry with a bare command holding only the value, so
     * Get_Command_Characters returns data until the next Cache_Commands overwrites the field.
     */
    public void Set_CommandCharacters(String data) {
        COMMAND_CHARACTERS = new fpDeviceCommand();
        COMMAND_CHARACTERS.setValue(data);
    }

    /**
     * Same for LENGTH, which changes every size and layout-path result; a later Cache_Commands
     * discards it.
     */
    public void Set_CommandLength(String data){
        COMMAND_LENGTH = new fpDeviceCommand();
        COMMAND_LENGTH.setValue(data);
    }
    /**
     * The twelve listed device codes always print graphically; every other model falls back to the
     * base device's getGraphicPrint setting.
     */
    public boolean getGraphicPrintInternal() {
        String model = this.getDeviceModel().getDeviceCode();

        switch (model){
            case "PRT00026":
            case "PRT00029":
            case "PRT00036":
            case "PRT00040":
            case "PRT00046":
            case "PRT00041":
            case "PRT00034":
            case "PRT00015":
            case "PRT00016":
            case "PRT00052":
            case "PRT00053":
            case "PRT00051":
                return true;
            default:
                return (this.getGraphicPrint());

        }
    }

    /**
     * Refines the base protocol by graphic printing and device. For example, Citaq on a graphic
     * printer becomes Citaq_Graphic, and Normal without graphics becomes NormalNoStorage over a
     * network connection. Graphic CITAQV1 becomes CITAQV1_Graphic when pBasics.isCitaqV1 holds and
     * T1_Graphic otherwise. Protocols without a case here, such as PAX or AltGraphRaw, pass
     * through unchanged.
     */
    public pEnum.PrinterModelEnum getProtocol() {
        pEnum.PrinterModelEnum outValue = getProtocolBase();
        switch (outValue) {
            case Citaq:
                if (getGraphicPrintInternal()) outValue = pEnum.PrinterModelEnum.Citaq_Graphic;
                else outValue = pEnum.PrinterModelEnum.Citaq;
                break;
            case CITAQV1:
                if (pBasics.isCitaqV1()){
                    if (getGraphicPrintInternal()) outValue = pEnum.PrinterModelEnum.CITAQV1_Graphic;
                    else outValue = pEnum.PrinterModelEnum.CITAQV1;
                } else {
                    if (getGraphicPrintInternal()) outValue = pEnum.PrinterModelEnum.T1_Graphic;
                    else outValue = pEnum.PrinterModelEnum.CITAQV1;
                }
                break;
            case Normal:
                if (getGraphicPrintInternal()) outValue = pEnum.PrinterModelEnum.Normal_Graphic;
                else {
                    if (getConnectionKind() == pEnum.DeviceConnectionKindEnum.Network)
                        outValue = pEnum.PrinterModelEnum.NormalNoStorage;
                    else
                        outValue = pEnum.PrinterModelEnum.Normal;
                }
                break;
            case AltGraph:
                if (getGraphicPrintInternal()) outValue = pEnum.PrinterModelEnum.AltGraph_Graphic;
                else outValue = pEnum.PrinterModelEnum.AltGraph;
                break;
            case CHDROID:
                if (getGraphicPrintInternal()) outValue = pEnum.PrinterModelEnum.CHDROID_Graphic;
                else outValue = pEnum.PrinterModelEnum.CHDROID;
                break;
            case Velopos:
                outValue = pEnum.PrinterModelEnum.Velopos;
                break;
            case Image1C70:
                if (getGraphicPrintInternal()) outValue = pEnum.PrinterModelEnum.Image1C70_Graphic;
                else outValue = pEnum.PrinterModelEnum.Image1C70;
                break;
        }
        return outValue;
    }

    /**
     * Reads the PROTOCOL value with exact, case-sensitive string matching. A missing command or an
     * unlisted value gives Normal. When the command exists, model PRT00009 with
     * pBasics.isNewlandX800 gives AltGraphRaw whatever the value.
     */
    public pEnum.PrinterModelEnum getProtocolBase() {
        if (COMMAND_PROTOCOL==null) return pEnum.PrinterModelEnum.Normal;
        else {
            if (pBasics.isEquals("PRT00009", this.getDeviceModel().getDeviceCode()) && (pBasics.isNewlandX800()))
                return pEnum.PrinterModelEnum.AltGraphRaw;
            else {
                switch (COMMAND_PROTOCOL.getValue()) {
                    case "PAX":
                        return pEnum.PrinterModelEnum.PAX;
                    case "VELOPOS":
                        return pEnum.PrinterModelEnum.Velopos;
                    case "CITAQ":
                        return pEnum.PrinterModelEnum.Citaq;
                    case "CITAQV1":
                        return pEnum.PrinterModelEnum.CITAQV1;
                    case "MIT":
                        return pEnum.PrinterModelEnum.MIT;
                    case "IMIN":
                        return pEnum.PrinterModelEnum.IMIN;
                    case "TELPO":
                        return pEnum.PrinterModelEnum.TELPO;
                    case "P2C":
                        return pEnum.PrinterModelEnum.P2C;
                    case "1C70":
                        return pEnum.PrinterModelEnum.Image1C70;
                    case "ALTGRAPH":
                        return pEnum.PrinterModelEnum.AltGraph;
                    case "CHDROID":
                        return pEnum.PrinterModelEnum.CHDROID;
                    case "CASIO":
                        return pEnum.PrinterModelEnum.Casio;
                    case "PLAIN":
                        return pEnum.PrinterModelEnum.PLAIN;
                    case "SAM4SECR":
                        return pEnum.PrinterModelEnum.SAM4SECR;
                    case "ACLAS":
                        return pEnum.PrinterModelEnum.Aclas;
                    case "RAW":
                        return pEnum.PrinterModelEnum.RAW;
                    case "CASTLES":
                        return pEnum.PrinterModelEnum.Castles;
                    case "PROTECH6610":
                        return pEnum.PrinterModelEnum.Protech6610;
                    case "AEVI":
                        return pEnum.PrinterModelEnum.AEVI;
                    case "FLYTECH":
                        return pEnum.PrinterModelEnum.Flytech;
                    case "KASER":
                        return pEnum.PrinterModelEnum.Kaser;
                    case "CM5":
                        return pEnum.PrinterModelEnum.CM5;
                    case "GOOGLE":
                        return pEnum.PrinterModelEnum.GOOGLE;
                    case "MYPOS":
                        return pEnum.PrinterModelEnum.MYPOS;
                    default:
                        return pEnum.PrinterModelEnum.Normal;
                }
            }
        }
    }
}
