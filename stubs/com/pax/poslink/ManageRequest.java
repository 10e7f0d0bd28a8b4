// Stand-in for the PAX POSLink SDK (not served here): only the members the POS calls.
package com.pax.poslink;

/** A management command for the terminal (INIT ...). */
public class ManageRequest {
    private static final String[] TRANS_TYPES = {"", "INIT", "GETVAR", "SETVAR", "SHOWMESSAGE", "CLEARMESSAGE", "REBOOT"};

    public int TransType;

    /** The code of a management command by its name; 0 for an unknown name. */
    public int ParseTransType(String name) {
        for (int i = 1; i < TRANS_TYPES.length; i++) {
            if (TRANS_TYPES[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return 0;
    }

    public static String nameOf(int transType) {
        return transType > 0 && transType < TRANS_TYPES.length ? TRANS_TYPES[transType] : "";
    }
}
