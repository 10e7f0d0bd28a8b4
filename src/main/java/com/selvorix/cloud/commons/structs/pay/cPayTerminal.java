/*
 * Describes one payment terminal as six string fields. Gson's SerializedName binds each field to a
 * JSON key spelled like the field, so renaming a Java field leaves the wire format unchanged.
 */
package com.selvorix.cloud.commons.structs.pay;

import com.google.gson.annotations.SerializedName;

public class cPayTerminal {
    @SerializedName("companyId")
    public String companyId;
    @SerializedName("deviceModel")
    public String deviceModel;
    @SerializedName("devicePrefix")
    public String devicePrefix;
    @SerializedName("deviceSerial")
    public String deviceSerial;
    @SerializedName("id")
    public String id;
    @SerializedName("storeId")
    public String storeId;
    /*
    {
      "companyId": "<string>",
      "deviceModel": "<string>",
      "devicePrefix": "<string>",
      "deviceSerial": "<string>",
      "id": "<string>",
      "storeId": "<string>"
    }
     */
}
