/*
 * Describes a sale order as a tree. The top record holds codes, names, store ids and a levels
 * count, and its nodes nest further nodes. Each node can list products by id and order. Nodes
 * resolve a display name from nameMulti by ISO code and fall back to nName.
 */
package com.selvorix.cloud.commons.structs.setup;

import com.selvorix.base.common.pBasics;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;

public class cSaleOrder {
    public String id;
    public String idCompany;

    public String code;
    public String color;
    public String sName;
    public String status;
    public LinkedTreeMap<String, String> nameMulti;
    public String thumbnail;
    public String url;
    public ArrayList<String> kinds;
    public int levels;
    public ArrayList<Node> nodes;
    public ArrayList<String> idStores;

    public static class Node {
        public int order;
        public String color;
        public String code;
        public String thumbnail;
        public String url;
        public int level;
        public String nName;
        public String status;
        /**
         * Child nodes use the same Node type, so the tree can be any depth; levels and level are
         * stored values and are not checked against the nesting.
         */
        public ArrayList<Node> nodes;
        public ArrayList<Product> products;
        public LinkedTreeMap<String, String> nameMulti;

        public String getNameByIsoCode(String isoCode) {
            if (nameMulti != null) {
                String value = nameMulti.get(isoCode);

                // A missing key and a blank entry are treated alike: both give an empty string.
                // With a map present or absent, this method never returns null.
                if (!pBasics.isNotNullAndEmpty(value))
                    return "";
                return value;
            }

            return "";
        }

        public String getNameByIsoCodeWithFallback(String isoCode) {
            String value = getNameByIsoCode(isoCode);
            // Example: with nameMulti holding only "en" to "Drinks" and isoCode "fr", the lookup
            // gives "" and nName is returned instead; nName itself may still be null.
            if (!pBasics.isNotNullAndEmpty(value))
                value = this.nName;
            return value;
        }
    }

    public static class Product {
        public int order;
        public String idProduct;
    }

}
