package com.selvorix.pos.commons.persistence;

import android.content.ContentValues;

import java.util.Comparator;

/**
 * One value of a product differentiation while the variants of a master product are generated:
 * the differentiation row (t0_Diferenciaciones), the chosen value row (t0_DiferenciacionesValores)
 * and the positions (PosCodigo, PosCodBarra) its extension takes in the article code and barcode.
 */
public class cProductGenerateMatrix {
    /**
     * Both comparators unbox these positions, so a null position throws when the values are
     * sorted.
     */
    public Integer OrderCodigo;
    public Integer OrderCBarra;
    public ContentValues PropiedadRow;
    public ContentValues ValorRow;

    /**
     * Orders the values by the position of their extension in the article code.
     */
    public static final Comparator<cProductGenerateMatrix> aArticulosGeneraDiferenciacionesComparatorByOrderCodigo = new Comparator<cProductGenerateMatrix>() {
        @Override
        public int compare(cProductGenerateMatrix first, cProductGenerateMatrix second) {
            // Ascending by position, e.g. positions 3, 1, 2 sort as 1, 2, 3.
            return first.OrderCodigo.compareTo(second.OrderCodigo);
        }
    };

    /**
     * Orders the values by the position of their extension in the barcode.
     */
    public static final Comparator<cProductGenerateMatrix> aArticulosGeneraDiferenciacionesComparatorByOrderCBarra = new Comparator<cProductGenerateMatrix>() {
        @Override
        public int compare(cProductGenerateMatrix first, cProductGenerateMatrix second) {
            return first.OrderCBarra.compareTo(second.OrderCBarra);
        }
    };
}
