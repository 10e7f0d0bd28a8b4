/*
 * Integer status codes: PRINT_OK is zero, the four others negative, from -2000 down.
 */
package com.alnolix.emea.iberia.ingenicopaymentservice

class PrintStatus {
    companion object {
        val PRINT_OK = 0
        val PRINT_ERROR = -2000
        val PRINT_CANCEL = -2001
        val PRINT_NO_COPY = -2002
        val PRINT_NO_PAPER = -2003
    }
}
