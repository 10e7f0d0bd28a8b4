/*
 * Holds one store enrolment flag, bound to the JSON key isStoreEnrolled by Gson's SerializedName.
 */
package com.selvorix.cloud.commons.structs.pay;

import com.google.gson.annotations.SerializedName;

public class cPayStoreStatus {
    @SerializedName("isStoreEnrolled")
    public boolean isStoreEnrolled;
}
