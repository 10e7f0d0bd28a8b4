/*
 * Department group record that lists its departments by id and carries an accounting code and an
 * int order.
 */
package com.selvorix.cloud.commons.structs.setup;

import com.google.gson.internal.LinkedTreeMap;

public class cDepartmentGroup {
    public String id;
    public String idCompany;
    public String code;
    public String dName;
    public LinkedTreeMap<String, String> nameMulti;
    public String thumbnail;
    public String color;
    public String url;
    public String accountingCode;
    public int order;
    public String[] idDepartments;
}
