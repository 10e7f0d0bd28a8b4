/*
 * Records an employee's clock-in and clock-out at a store, with the worked minutes held as an int.
 */
package com.selvorix.cloud.commons.structs;

public class cWinWout {
    public String companyId;
    public String employeeId;
    public int workedMinutes;
    public String clockIn;
    public String storeId;
    public String status;
    public String employeeName;
    public String employeeCode;
    public String clockOut;
}
