/*
 * Carries a boolean result with optional text; each constructor leaves the field it skips at false
 * or null.
 */
package com.selvorix.pos.commons.syncro.structs;

public class SimpleResult {
    public boolean result;
    public String resultText;

    public SimpleResult(boolean result) {
        this.result= result;
    }

    /**
     * result stays false here, so a result built from text alone reads as false.
     */
    public SimpleResult(String resultText) {
        this.resultText= resultText;
    }

    public SimpleResult(boolean result, String resultText) {
        this.result= result;
        this.resultText= resultText;
    }
}
