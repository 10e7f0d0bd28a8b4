/*
 * Spells out an amount as Spanish invoice text. convertNumberToLetter splits the rounded absolute
 * value into an integer part and cents, and toWords turns the integer part into words. toWords
 * recurses through billions, millions and thousands, and join appends each remainder. hundreds and
 * tens write groups below 1000 from the word tables, and the last flag chooses UNO or UN for a
 * trailing one.
 */
package com.selvorix.base.common;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

/**
 * Writes an amount in Spanish words as invoices print it: "CIENTO VEINTE CON 50/100 SOLES".
 */
public final class pNumberToLetterSpanish {

    private static final String[] UNITS = {"", "UN", "DOS", "TRES", "CUATRO", "CINCO", "SEIS", "SIETE", "OCHO", "NUEVE"};
    private static final String[] TEENS = {"DIEZ", "ONCE", "DOCE", "TRECE", "CATORCE", "QUINCE", "DIECISEIS",
            "DIECISIETE", "DIECIOCHO", "DIECINUEVE"};
    private static final String[] TWENTIES = {"VEINTE", "VEINTIUN", "VEINTIDOS", "VEINTITRES", "VEINTICUATRO",
            "VEINTICINCO", "VEINTISEIS", "VEINTISIETE", "VEINTIOCHO", "VEINTINUEVE"};
    private static final String[] TENS = {"", "", "", "TREINTA", "CUARENTA", "CINCUENTA", "SESENTA", "SETENTA",
            "OCHENTA", "NOVENTA"};
    private static final String[] HUNDREDS = {"", "CIENTO", "DOSCIENTOS", "TRESCIENTOS", "CUATROCIENTOS", "QUINIENTOS",
            "SEISCIENTOS", "SETECIENTOS", "OCHOCIENTOS", "NOVECIENTOS"};

    private pNumberToLetterSpanish() {}

    /**
     * The integer part in words, "CON" and the cents as nn/100, then the currency. upperCase gives
     * the text in capitals, otherwise in lower case.
     */
    public static String convertNumberToLetter(double amount, String currency, boolean upperCase) {
        // The sign is dropped, so -5 and 5 give the same text; rounding is half up to two
        // decimals.
        BigDecimal value = BigDecimal.valueOf(Math.abs(amount)).setScale(2, RoundingMode.HALF_UP);
        long integer = value.longValue();
        // Cents are the fraction shifted two places, so 120.50 gives 50.
        int cents = value.subtract(BigDecimal.valueOf(integer)).movePointRight(2).intValue();
        String words = integer == 0 ? "CERO" : toWords(integer, true);
        // %02d pads cents, so 5 cents prints as 05/100.
        String result = words + " CON " + String.format(Locale.ENGLISH, "%02d", cents) + "/100"
                + (currency == null || currency.isEmpty() ? "" : " " + currency.toUpperCase(Locale.ROOT));
        return upperCase ? result : result.toLowerCase(new Locale("es"));
    }

    /** final: the number ends the amount, so 1 is written UNO (UN before MIL, MILLONES ...). */
    private static String toWords(long n, boolean last) {
        if (n >= 1000000000000L) {
            long billions = n / 1000000000000L;
            // Counts above one recurse without last, so 2000000000000 becomes DOS BILLONES.
            return join(billions == 1 ? "UN BILLON" : toWords(billions, false) + " BILLONES", n % 1000000000000L, last);
        }
        if (n >= 1000000) {
            long millions = n / 1000000;
            // 1000000000 gives millions=1000, which recurses to MIL MILLONES.
            return join(millions == 1 ? "UN MILLON" : toWords(millions, false) + " MILLONES", n % 1000000, last);
        }
        if (n >= 1000) {
            long thousands = n / 1000;
            // Here n is below a million, so thousands fits hundreds; 21000 becomes VEINTIUN MIL.
            return join(thousands == 1 ? "MIL" : hundreds((int) thousands, false) + " MIL", n % 1000, last);
        }
        return hundreds((int) n, last);
    }

    private static String join(String head, long rest, boolean last) {
        return rest == 0 ? head : head + " " + toWords(rest, last);
    }

    private static String hundreds(int n, boolean last) {
        // Only exactly 100 is CIEN; 150 takes HUNDREDS[1] and becomes CIENTO CINCUENTA.
        if (n == 100) return "CIEN";
        int h = n / 100;
        int rest = n % 100;
        String tens = tens(rest, last);
        if (h == 0) return tens;
        // A zero remainder gives UNITS[0], an empty string, so 200 is just DOSCIENTOS.
        return tens.isEmpty() ? HUNDREDS[h] : HUNDREDS[h] + " " + tens;
    }

    private static String tens(int n, boolean last) {
        if (n == 1) return last ? "UNO" : "UN";
        if (n == 21) return last ? "VEINTIUNO" : "VEINTIUN";
        if (n < 10) return UNITS[n];
        if (n < 20) return TEENS[n - 10];
        if (n < 30) return TWENTIES[n - 20];
        int t = n / 10;
        int u = n % 10;
        if (u == 0) return TENS[t];
        // With last set, 31 becomes TREINTA Y UNO; otherwise it becomes TREINTA Y UN.
        return TENS[t] + " Y " + (u == 1 && last ? "UNO" : UNITS[u]);
    }
}
