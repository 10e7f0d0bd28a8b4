/*
 * Rewrites label text for a region by substring replacement, using a small built-in table of
 * per-region term swaps. FindEntry fills the table on first use, applies every translation of each
 * dictionary whose region code matches, and returns the rewritten text. Initialize rebuilds the
 * table from scratch.
 */
package com.selvorix.base.common;

import java.util.ArrayList;
import java.util.HashMap;

public class pRegionDictionarys {
    public static ArrayList<pRegionDictionary> dictionaries = new ArrayList<>();

    /**
     * Returns the input unchanged when pBasics.isNotNullAndEmpty rejects the region or no
     * dictionary matches it. Example: FindEntry("NIF: B123", "48") replaces NIF with RIF and
     * returns "RIF: B123".
     */
    public static String FindEntry(String entrada, String region) {
        if (dictionaries==null || dictionaries.isEmpty()) Initialize();
        if (pBasics.isNotNullAndEmpty(region) && dictionaries!=null) {
            for (pRegionDictionary r : dictionaries) {
                if (r!=null) {
                    if (pBasics.isEquals(r.region, region)) {
                        for (String key : r.translations.keySet()) {
                            String value = r.translations.get(key);
                            // String.replace swaps every literal occurrence, even inside longer
                            // words, and HashMap order is unspecified. For region 37 either order
                            // gives the same text, because replacing "Total con propina" first
                            // also turns "Total con propina:" into "Total con servicio:".
                            entrada = entrada.replace(key, value);
                        }
                    }
                }
            }
        }

        return entrada;
    }

    /**
     * Clears the list before adding, so repeated calls leave exactly one dictionary per region and
     * never duplicates.
     */
    public static void Initialize() {
        if (dictionaries==null) {
            dictionaries = new ArrayList<>();
        } else {
            dictionaries.clear();
        }

        {
            // Each block builds one region's dictionary. Region codes are strings, compared as
            // they are with pBasics.isEquals.
            pRegionDictionary dic = new pRegionDictionary();
            dic.region = "17";
            dic.translations.put("SIRET:", "TVA:");
            dictionaries.add(dic);
        }

        {
            pRegionDictionary dic = new pRegionDictionary();
            dic.region = "26";
            dic.translations.put("VAT:", "GST:");
            dictionaries.add(dic);
        }

        {
            pRegionDictionary dic = new pRegionDictionary();
            dic.region = "25";
            dic.translations.put("NIF", "RTN");
            dictionaries.add(dic);
        }

        {
            pRegionDictionary dic = new pRegionDictionary();
            dic.region = "10";
            dic.translations.put("VAT:", "ABN:");
            dic.translations.put("VAT Number", "ABN");
            dictionaries.add(dic);
        }

        {
            pRegionDictionary dic = new pRegionDictionary();
            dic.region = "6";
            dic.translations.put("NIF", "NIT");
            dic.translations.put("RUC", "NIT");
            dictionaries.add(dic);
        }

        {
            pRegionDictionary dic = new pRegionDictionary();
            dic.region = "30";
            dic.translations.put("NIF", "CVR.NR");
            dictionaries.add(dic);
        }

        {
            pRegionDictionary dic = new pRegionDictionary();
            dic.region = "24";
            dic.translations.put("NIF", "ICE");
            dic.translations.put("SIRET:", "ICE:");
            dictionaries.add(dic);
        }

        {
            pRegionDictionary dic = new pRegionDictionary();
            dic.region = "38";
            dic.translations.put("NIF", "RUT");
            dic.translations.put("RUC", "RUT");
            dictionaries.add(dic);
        }

        {
            pRegionDictionary dic = new pRegionDictionary();
            dic.region = "37";
            dic.translations.put("Total con propina", "Total con servicio");
            dic.translations.put("Total con propina:", "Total con servicio:");
            dictionaries.add(dic);
        }

        {
            pRegionDictionary dic = new pRegionDictionary();
            dic.region = "48";
            dic.translations.put("NIF", "RIF");
            dic.translations.put("RUC", "RIF");
            dic.translations.put("IGV", "IVA");
            dic.translations.put("Provincia", "Estado");
            dic.translations.put("DISTRITO", "Ciudad");
            dic.translations.put("Nombre fiscal de la empresa", "Raz\u00f3n social");
            dic.translations.put("Nombre comercial de la empresa", "Nombre comercial");
            dictionaries.add(dic);
        }
    }

    /**
     * Holds one region's swaps. translations starts as an empty map, so entries can be added right
     * after construction.
     */
    public static class pRegionDictionary {
        public String region;
        public HashMap<String,String> translations = new HashMap<>();
    }
}
