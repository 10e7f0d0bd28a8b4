package com.selvorix.base.common;

/**
 * Encodes EAN-13 digits for a barcode font: each digit becomes the glyph of its character set
 * (set A: 'A'..'J', set B: 'K'..'T', set C: 'a'..'j').
 */
public class pEan13Builder {

    public enum CharSet { A, B, C }

    private final CharSet charSet;

    public pEan13Builder(CharSet charSet) {
        this.charSet = charSet;
    }

    /**
     * Each digit maps by offset from the set's first letter: "40" in set B gives "OK". A non-digit
     * throws and an empty string gives an empty string.
     */
    public String encodeDigits(String digits) {
        char base;
        switch (charSet) {
            case B: base = 'K'; break;
            case C: base = 'a'; break;
            default: base = 'A'; break;
        }
        StringBuilder sb = new StringBuilder(digits.length());
        for (char c : digits.toCharArray()) {
            if (c < '0' || c > '9') throw new IllegalArgumentException("Not a digit: " + c);
            sb.append((char) (base + (c - '0')));
        }
        return sb.toString();
    }
}
