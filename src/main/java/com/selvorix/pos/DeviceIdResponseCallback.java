/*
 * Receives the installation id requested by AdyenExternalDeviceLink.getDeviceId and passes it on
 * to the operation-result callback.
 */
package com.selvorix.pos;

import com.selvorix.pos.adyen.IAdyenNyc1DeviceIdCallback;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;

public class DeviceIdResponseCallback implements IAdyenNyc1DeviceIdCallback {
    private final AdyenExternalDeviceLink owner;
    private final cExporterPaymentSkeleton.IExternalDeviceOperationResult result;

    public DeviceIdResponseCallback(AdyenExternalDeviceLink context, cExporterPaymentSkeleton.IExternalDeviceOperationResult result){
        owner = context;
        this.result = result;
    }

    @Override
    public void onResponse(String s) {
        // Success comes from the id being non-null, so null gives result(false, null) and any
        // string, even an empty one, gives true.
        if(result!=null) result.result(s!=null, s);
    }
}
