package com.selvorix.pos.commons.persistence;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.selvorix.base.common.JsonDeserializer;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.commons.structs.GenericPrintData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The terminals of this installation (t0_Terminales): what each terminal reports about itself
 * (InformationAuto), what the user types about it (InformationManual), which terminal codes are
 * free for a new terminal, and the printed list of terminals.
 */
public class cTerminalInfo {

    /** What a terminal reports about itself when it registers with the server. */
    public static class cTerminalInfoAuto {
        public String caja = null;
        public String hwid = null;
        public String manufacturer = null;
        public String product = null;
        public String model = null;
        public String manufacturerCode = null;
        public String modelCode = null;
        public String terminalID = null;
        public String os_kind = null;
        public String os_version = null;
        public String ip_localaddress = null;
        public String ip_serveraddress = null;
        public String li_kind = null;
        public String li_license = null;
        public String li_persistence = null;
        public String li_connection = null;
        public String licenseExpiration = null;
        public String sw_version = null;
        public String sw_build = null;
        public String appCode = null;
        public String appFlavourCode = null;
        public boolean is_server = false;
    }

    /** What the user records about a terminal: where it is and its serial number. */
    public static class cTerminalInfoManual {
        public String caja = null;
        public String ubicacion = null;
        public String serialnumber = null;
    }

    /**
     * Ordered by code, so lookups that return on the first match take the lowest code.
     */
    private static ArrayList<ContentValues> terminals() {
        return cTicket.queryRecords("main", "SELECT * FROM t0_Terminales ORDER BY Caja");
    }

    /**
     * Missing or unreadable JSON gives null, which callers treat as a terminal of unknown licence.
     */
    private static cTerminalInfoAuto autoOf(ContentValues row) {
        String json = row.getAsString("InformationAuto");
        if (!pBasics.isNotNullAndEmpty(json)) return null;
        try {
            return (cTerminalInfoAuto) JsonDeserializer.fromJson(json, cTerminalInfoAuto.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Whether a terminal code is taken by another licence: the server's own code, or an active
     * registered terminal whose licence is not the one asking.
     */
    private static boolean isTaken(String caja, String license) {
        // The server's own code is always taken, whatever the licence.
        if (pBasics.isEquals(caja, fpConfigData.getTerminal())) return true;
        for (ContentValues row : terminals()) {
            // Only the first row with this code decides, because each branch below returns.
            if (!pBasics.isEquals(caja, row.getAsString("Caja"))) continue;
            // A row in state "B" frees its code for any licence.
            if (pBasics.isEquals("B", row.getAsString("Estado"))) return false;
            cTerminalInfoAuto auto = autoOf(row);
            // A registered code without readable information counts as taken.
            return auto == null || !pBasics.isEquals(auto.li_license, license);
        }
        return false;
    }

    /** "OK" when the licence may use the code (free, or already its own), "KO" when another terminal has it. */
    public static String IsTerminalCodeUsable(String license, String caja) {
        // An empty code is never usable.
        if (!pBasics.isNotNullAndEmpty(caja)) return "KO";
        return isTaken(caja, license) ? "KO" : "OK";
    }

    /** The terminal code already registered for the licence, else the first free code 01..99; "KO" when none is left. */
    public static String GetFreeTerminal(String license) {
        for (ContentValues row : terminals()) {
            cTerminalInfoAuto auto = autoOf(row);
            // An empty licence matches no row. The server's own code is never handed back, even
            // when its licence matches.
            if (auto != null && pBasics.isNotNullAndEmpty(license) && pBasics.isEquals(auto.li_license, license)
                    && !pBasics.isEquals(row.getAsString("Caja"), fpConfigData.getTerminal()))
                return row.getAsString("Caja");
        }
        for (int i = 1; i <= 99; i++) {
            // Locale.ENGLISH keeps ASCII digits: 1 gives "01" and 99 gives "99".
            String caja = String.format(Locale.ENGLISH, "%02d", i);
            // A code with any row is not handed out, even a row in state "B" that isTaken calls
            // free.
            if (!isTaken(caja, license) && cTicket.queryRecord("main", "SELECT Caja FROM t0_Terminales WHERE Caja = ?", caja) == null)
                return caja;
        }
        return "KO";
    }

    /** Registers (or refreshes) what a terminal reports about itself. */
    public static void SetTerminal(cTerminalInfoAuto info) {
        if (info == null || !pBasics.isNotNullAndEmpty(info.caja)) return;
        fpGenericDataSource ds = new fpGenericDataSource(null);
        ds.setConnectionId("main");
        ds.activateDataConnection();
        ContentValues cv = new ContentValues();
        // The whole report is replaced, not merged field by field.
        cv.put("InformationAuto", new Gson().toJson(info, cTerminalInfoAuto.class));
        // Saving a report makes the terminal active again, including one in state "B".
        cv.put("Estado", "A");
        if (cTicket.queryRecord("main", "SELECT Caja FROM t0_Terminales WHERE Caja = ?", info.caja) != null) {
            ds.modify("t0_Terminales", cv, "Caja = ?", new String[]{info.caja});
        } else {
            cv.put("Caja", info.caja);
            // The description starts as the code; a later refresh keeps whatever it has become.
            cv.put("Descripcion", info.caja);
            ds.insert("t0_Terminales", cv);
        }
        ds.closeDataConnection();
        ds.destroy();
    }

    /** Prints the list of terminals: code and description, then device, system, licence and version. */
    public static void PrintTerminalData() throws IOException {
        GenericPrintData data = new GenericPrintData();
        data.titulo = cCore.INSTANCE.getMasterLanguageString("Terminales");
        data.ISPRINT2LINEAS = "Yes";
        data.ISNOTPRINT2LINEAS = "No";
        data.Legs = new ArrayList<>();
        for (ContentValues row : terminals()) {
            GenericPrintData.ReceiptLegData leg = data.new ReceiptLegData();
            leg.TextoLinea1 = row.getAsString("Caja") + " " + (row.getAsString("Descripcion") == null ? "" : row.getAsString("Descripcion"));
            cTerminalInfoAuto auto = autoOf(row);
            String manualJson = row.getAsString("InformationManual");
            cTerminalInfoManual manual = null;
            if (pBasics.isNotNullAndEmpty(manualJson)) {
                try {
                    // Unreadable manual data is left out, and the terminal is still printed.
                    manual = (cTerminalInfoManual) JsonDeserializer.fromJson(manualJson, cTerminalInfoManual.class);
                } catch (Exception ignored) {
                }
            }
            StringBuilder sb = new StringBuilder();
            if (auto != null) {
                // A null field prints as the text "null", as StringBuilder appends it.
                sb.append(auto.manufacturer).append(' ').append(auto.model)
                        .append(" / ").append(auto.os_kind).append(' ').append(auto.os_version)
                        .append(" / ").append(auto.li_kind).append(' ').append(auto.li_license)
                        .append(" / ").append(auto.sw_version).append(' ').append(auto.sw_build);
            }
            if (manual != null) {
                if (pBasics.isNotNullAndEmpty(manual.ubicacion)) sb.append(" / ").append(manual.ubicacion);
                if (pBasics.isNotNullAndEmpty(manual.serialnumber)) sb.append(" / ").append(manual.serialnumber);
            }
            leg.TextoLinea2 = sb.toString();
            data.Legs.add(leg);
        }
        cGenericPrint.GenericPrint(data, true, cCore.INSTANCE.getLanguageIdPrinter());
    }
}
