/*
 * Reports whether a spreadsheet cell holds a number once any formula in it is evaluated.
 */
package com.selvorix.pos.utils;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.FormulaEvaluator;

public class fpGenericImportExportUtils {
    public static boolean isCellNumeric(FormulaEvaluator formulator, Cell cel) {
        boolean result = false;

        // evaluateInCell writes the formula's result into the cell, replacing the formula, so this
        // check changes the cell.
        var value = formulator.evaluateInCell(cel);
        switch(value.getCellTypeEnum()) {
            case NUMERIC:
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }
}
