/*
 * Keeps a process-wide list that maps a Caja string to a print language number, found with a
 * linear scan using pBasics.isEquals. Each method first replaces a null list with an empty one so
 * callers never hit a null.
 */
package com.selvorix.pos.server.data;

import com.selvorix.base.common.pBasics;

import java.util.ArrayList;

public class DataCommon {
    public static ArrayList<PrintLanguage> printLanguages=new ArrayList<>();

    public static int printLanguageGetKeyValue(String caja){
        if (printLanguages==null) printLanguages=new ArrayList<>();
        for (int i=0;i<printLanguages.size();i++){
            if (pBasics.isEquals(caja,printLanguages.get(i).Caja)){
                return printLanguages.get(i).Language;
            }
        }
        // -1 means no entry for this Caja, so a caller can tell a missing key from any stored
        // value.
        return -1;
    }

    public static boolean printLanguageKeyExists(String caja){
        if (printLanguages==null) printLanguages=new ArrayList<>();
        for (int i=0;i<printLanguages.size();i++){
            if (pBasics.isEquals(caja,printLanguages.get(i).Caja)){
                return true;
            }
        }
        return false;
    }

    /**
     * Updates the first matching entry, or appends a new one, so this setter adds at most one
     * entry per Caja.
     */
    public static void printLanguageSetKeyValue(String caja, int value){
        if (printLanguages==null) printLanguages=new ArrayList<>();
        for (int i=0;i<printLanguages.size();i++){
            if (pBasics.isEquals(caja,printLanguages.get(i).Caja)){
                printLanguages.get(i).Language = value;
                return;
            }
        }
        PrintLanguage pl = new PrintLanguage();
        pl.Caja=caja;
        pl.Language=value;
        printLanguages.add(pl);
    }

    public static class PrintLanguage{
        public String Caja;
        public int Language;
    }
}
