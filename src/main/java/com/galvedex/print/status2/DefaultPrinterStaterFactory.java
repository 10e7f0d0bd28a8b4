/*
 * Chooses a PrinterStater from a product id and a vendor id. The three modelIdMsA/B/C product ids
 * give MsPrinterStatus for any vendor. modelIdYk needs modelIdYkB for YkPrinterStatus, modelIdMs1
 * needs modelIdMs1B for Ms1PrinterStatus, and every other pair falls back to MsPrinterStatus. The
 * ids are public, static and not final, so reassigning them changes later matches.
 */
package com.galvedex.print.status2;

public class DefaultPrinterStaterFactory implements PrinterStaterFactory{

    public static int modelIdMsA = 8211;

    public static int modelIdMsB = 8213;

    public static int modelIdMsC = 8215;

    public static int modelIdMs = 1305;


    public static int modelIdYk = 30016;

    public static int modelIdYkB = 1155;


    public static int modelIdMs1 = 653;

    public static int modelIdMs1B = 10473;


    @Override
    public PrinterStater createPrinterStater(int productId, int vendorId) {
        if (productId == modelIdMsA || productId == modelIdMsB || productId == modelIdMsC){
            if (vendorId == modelIdMs){
                return new MsPrinterStatus();
            }
            return new MsPrinterStatus();
        }else if (productId == modelIdYk){
            if (vendorId == modelIdYkB){
               return new YkPrinterStatus();
            }
        }else if (productId == modelIdMs1){
            if (vendorId == modelIdMs1B){
                return new Ms1PrinterStatus();
            }
        }




        return new MsPrinterStatus();
    }
}
