/*
 * Product master record: identity and names, department and tax ids, and selling switches held
 * mostly as strings. It also has unit and weight settings and arrays of nested rows for barcodes,
 * groups, per-store stock, supplements, modifiers, matrices and pack contents. Monitor and kiosk
 * display share one Detail shape. No field has an initializer, so every array and nested object is
 * null until assigned.
 */
package com.selvorix.cloud.commons.structs.setup;

import com.google.gson.internal.LinkedTreeMap;

public class cProduct {
    /**
     * units is a double, so one barcode row can carry a non-whole quantity.
     */
    public static class BarCodeDetail {
        public String barCode;
        public double units;
    }

    public static class GroupDetail {
        public String idGroup;
        public String value;
    }

    public static class Detail {
        public String thumbnail;
        public String url;
        public String info;
        public LinkedTreeMap<String, String> infoMulti;
    }

    /**
     * One row per store, with current, minimum and maximum stock as doubles.
     */
    public static class StockDetail {
        public String idStore;
        public double stockCurrent;
        public double stockMin;
        public double stockMax;
    }

    /**
     * Pack content row: a surcharge amount paired with a surchargeKind string, plus print and
     * auto-insert settings held as strings.
     */
    public static class PackDetail {
        public int order;
        public String idProduct;
        public String codeProduct;
        public String printMode;
        public String autoInsert;
        public String codePackDetail;
        public String surchargeKind;
        public double surcharge;
    }

    public static class SupplementDetail {
        public String idSupplement;
    }

    public static class MatrixDetail {
        public String idMatrix;
        public String value;
    }

    public static class ModifiersDetail {
        public String idModifier;
    }

    public String id;
    public String idCompany;
    public String code;
    public String externalCode;
    public String pName;
    public LinkedTreeMap<String, String> nameMulti;
    public String idDepartment;
    public String idSubDepartment;
    public String idArea;
    public double tare;
    /**
     * plu is held as a double, like tare, not as a string code.
     */
    public double plu;
    public String idOwner;
    public String stockControl;
    public String sellWithoutStock;
    public int order;
    public String idTaxPurchase;
    public String idTaxSale;
    public String idFiscal;
    public String color;
    public String kind;
    public String idPack;
    public String idKitchenOrder;
    public String allowReturn;
    public String freePrice;
    public String visible;
    public String unitCode;
    public double unitDefault;
    public double unitValue;
    public String isWeight;
    public String forcedSupplements;
    public String forcedModifiers;
    public String status;
    public String favorite;
    public String thumbnail;
    public String url;
    public BarCodeDetail [] barCodeDetail;
    public GroupDetail [] groupDetail;
    public StockDetail [] stockDetail;
    public String [] allergens;
    public SupplementDetail [] supplementDetail;
    public ModifiersDetail [] modifiersDetail;
    public MatrixDetail [] matrixDetail;
    public PackDetail [] packDetail;
    public String productionCircuitCode;
    public int preparationTime;
    public String ageVerification;
    /**
     * Both use the Detail shape of thumbnail, url, info and a multilingual info map.
     */
    public Detail monitorDetail;
    public Detail kioskDetail;
    public LinkedTreeMap<String, String> kitchenNameMulti;
    public boolean hasChildren;
    public String[] idBusinessSources;
}
