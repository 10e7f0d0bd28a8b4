/*
 * Describes one product through ids that link it to department, sub-department, taxes, area, pack,
 * owner and kitchen order, with many settings held as strings rather than booleans. Nested arrays
 * carry groups, packs, bar codes, modifiers, supplements, matrices and stock levels. Within this
 * class, Detail types both monitorDetail and kioskDetail, and each other nested class types
 * exactly one array field. All nested classes are plain holders without behaviour, so any logic
 * lives with whoever fills or reads them.
 */
package com.selvorix.pos.commons.syncro.structs;

import androidx.annotation.Keep;

import com.google.gson.internal.LinkedTreeMap;

@Keep
@SuppressWarnings("unused")
public class Product {
    public String id;
    public String code;
    public String pName;
    public String idDepartment;
    public String idSubDepartment;
    public String idTaxSale;
    public String idTaxPurchase;

    /**
     * The C-style array declaration still makes allergens a String[].
     */
    public String allergens[];
    public String url;
    public String kind;
    public String idArea;
    public String productionCircuitCode;
    public String image;
    public String idFiscal;
    public String status;
    public String stockControl;
    public String sellWithoutStock;
    public String allowReturn;
    public String ageVerification;
    public String isWeight;
    public String visible;
    public String idBusinessSources;
    public String favorite;
    public String color;
    public int order;
    public String freePrice;
    public String idPack;
    /**
     * tare and plu are doubles, unlike the string ids around them.
     */
    public double tare;
    public double plu;
    public String externalCode;
    public String idOwner;
    /**
     * Gson's LinkedTreeMap keeps its entries in insertion order.
     */
    public LinkedTreeMap<String, String> nameMulti;
    public double unitValue;
    public double unitDefault;
    public String unitCode;
    public GroupDetail[] groupDetail;
    /**
     * Uses the same Detail type as kioskDetail and stays null when nothing sets it.
     */
    public Detail monitorDetail;
    public PackDetail[] packDetail;
    public BarCodeDetail[] barCodeDetail;
    public ModifiersDetail[] modifiersDetail;
    public SupplementDetail[] supplementDetail;
    public MatrixDetail[] matrixDetail;
    public String idKitchenOrder;
    public String forcedModifiers;
    public String forcedSupplements;
    public LinkedTreeMap<String, String> kitchenNameMulti;
    public Detail kioskDetail;
    /**
     * Another C-style declaration, so the field type is StockDetail[].
     */
    public StockDetail stockDetail[];
    public int preparationTime;
    /**
     * Defaults to false until assigned.
     */
    public boolean hasChildren;

    public static class BarCodeDetail {
        public String barCode;
        /**
         * A double, so fractional unit counts such as 0.5 can be stored.
         */
        public double units;
    }

    public static class GroupDetail {
        public String idGroup;
        public String value;
    }

    public static class Detail {
        public String info;
        public String url;
        public String image;
        public LinkedTreeMap<String, String> infoMulti;
    }

    public static class MatrixDetail {
        public String idMatrix;
        public String value;
    }

    public static class PackDetail {
        public String idProductDetail;
        public String codePackDetail;
        public int order;
        public String autoInsert;
        public String surchargeKind;
        /**
         * The numeric surcharge sits beside a separate surchargeKind string.
         */
        public double surcharge;
        public String printMode;

    }

    public static class ModifiersDetail {
        public String idModifier;
    }

    public static class SupplementDetail  {
        public String idSupplement;
    }

    public static class StockDetail {
        public double stockMin;
        public double stockMax;
        public double stockCurrent;
    }
}
