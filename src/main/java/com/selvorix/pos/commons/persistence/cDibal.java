/*
 * Parses a scale barcode string into product lines and hands them one at a time to a
 * caller-supplied processor. processData validates the input with isDibalCompliant and splits it
 * with processInnerData. It then chains addProductLineAt calls through callbacks, so each line is
 * offered only after the processor signals the previous one is done. When the last line completes,
 * the processor's finished() is called.
 */
package com.selvorix.pos.commons.persistence;

import com.selvorix.base.data.fpConfigData;

import java.util.ArrayList;

public class cDibal {
    /**
     * Number of leading fields skipped before the first product group in the split data.
     */
    public static final int HEADER_FIELDS = 5;
    /**
     * Each product occupies this many consecutive fields after the header.
     */
    public static final int FIELDS_PER_LINE = 6;

    /**
     * Lets the processor signal, possibly asynchronously, that one line has been handled.
     */
    public static interface IProcessLineAddLine {
        public void completed();
    }


    public static interface IProcessData {
        public void finished();
        public void onAddLine(String productCode,String productDesc,double units,double unitPrice, IProcessLineAddLine Callback);
    }

    /**
     * Starts the chain at the given index. Lines must be non-empty and index must be in range,
     * because the element is read without a check.
     */
    public static void addProductLines(final DibalProductLine[] Lines, final int index,final IProcessData dataProcessor,final IProcessLineAddLine Callback) {
        addProductLineAt(Lines,index,dataProcessor,Callback);
    }
    public static void addProductLineAt(final DibalProductLine[] Lines, final int index,final IProcessData dataProcessor,final IProcessLineAddLine Callback) {
        final DibalProductLine line = Lines[index];
        dataProcessor.onAddLine(line.productCode, line.productName, line.units, line.unitPrice, new IProcessLineAddLine() {
            @Override
            public void completed() {
                // Recursion goes through the callback, so the next line starts only when the
                // processor calls completed(). If it never calls it, the chain stops there.
                if (index<Lines.length-1) addProductLineAt(Lines,index+1,dataProcessor,Callback);
                else {
                    Callback.completed();
                }
            }
        });
    }


    /**
     * Counts occurrences of aCar from pos to the end, with one recursive call per character. For
     * example, countChar("a|b|", '|', 0) returns 2.
     */
    public static int countChar(String value,char aCar,int pos) {
        if (pos >= value.length())
            return 0;
        else
            return (value.charAt(pos) == aCar ? 1 : 0) + countChar(value,aCar,pos+1);
    }

    /**
     * pCodigo goes through Integer.valueOf, so "00123" becomes "123" and non-numeric text throws
     * NumberFormatException. pImporte is divided by 100, so "250" gives a unit price of 2.5.
     */
    public static DibalProductLine createDibalProductLine(String pCodigo,String pProductName,String pCantidad,String pImporte,String pIVACode, String pIVAPorc) {
        DibalProductLine toret = new DibalProductLine();
        toret.productCode = String.valueOf(Integer.valueOf(pCodigo));
        toret.productName = pProductName;
        toret.units = Double.parseDouble(pCantidad);
        toret.unitPrice = Double.parseDouble(pImporte)/100.0;
        return toret;
    }



    /**
     * Rejects the input if the config flag is off, it is null, it does not start with DFTI (in any
     * case), or it is shorter than 10 characters.
     */
    public static boolean isDibalCompliant(String rawData) {
        if (fpConfigData.CORE_AllowReadingDibalCodes()==false) return false;

        if (rawData==null) return false;

        if (rawData.toUpperCase().startsWith("DFTI")==false) return false;

        if (rawData.length() < 10) return false;

        if (rawData.toUpperCase().endsWith("")==false) return false;

        return true;
    }

    public static void processData (String rawData, final IProcessData dataProcessor) {
        if (isDibalCompliant(rawData)) {
            DibalProductLine[] dibalLines = processInnerData(rawData);
            // With no parsed lines the method returns without calling finished().
            if (dibalLines.length == 0) return;
            addProductLineAt(dibalLines, 0, dataProcessor, new IProcessLineAddLine() {
                @Override
                public void completed() {
                    dataProcessor.finished();
                }
            });
        }
    }


    /**
     * Removes 5 characters from each end. The 10-character minimum enforced by isDibalCompliant
     * keeps both substrings in range.
     */
    public static DibalProductLine[] processInnerData (String rawData) {
        String innerData=rawData.substring(5);
        innerData = innerData.substring(0, innerData.length() - 5);
        String[] headerLines;

        // Chooses the delimiter: pipe if there are at least 5 pipes, otherwise backslash
        // (converted to pipe) if there are at least 5 backslashes, otherwise pipe.
        if (countChar(innerData,'|',0)>=5) headerLines = innerData.split("\\|");
        else {
            if (countChar(innerData,'\\',0)>=5) headerLines = innerData.replace("\\","|").split("\\|");
            else headerLines = innerData.split("\\|");
        }

        ArrayList<DibalProductLine> toret = new ArrayList<DibalProductLine>();
        if (headerLines.length>=HEADER_FIELDS) {
            // Integer division drops incomplete groups. For example, 17 fields give (17-5)/6 = 2
            // lines, using fields 5–10 and 11–16, and field 17 onward is ignored.
            for (int i=0;i<(headerLines.length-HEADER_FIELDS)/FIELDS_PER_LINE;i++) {
                toret.add(createDibalProductLine(headerLines[FIELDS_PER_LINE * i + 5],
                        headerLines[FIELDS_PER_LINE * i + 6],
                        headerLines[FIELDS_PER_LINE * i + 7],
                        headerLines[FIELDS_PER_LINE * i + 8],
                        headerLines[FIELDS_PER_LINE * i + 9],
                        headerLines[FIELDS_PER_LINE * i + 10]));
            }
        }
        return toret.toArray(new DibalProductLine[0]);
    }


    public static class DibalProductLine {
        public String productCode;
        public String productName;
        public double units;
        public double unitPrice;
    }

}
