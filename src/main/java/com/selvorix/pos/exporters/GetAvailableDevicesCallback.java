package com.selvorix.pos.exporters;

/**
 * Answer of the external device link's device lookup, as the payment flows read it: code 0 with
 * result true and the device id, or a failure code.
 */
public interface GetAvailableDevicesCallback extends cExporterPaymentSkeleton.IExternalDeviceOperationResult {
    void onProcessResponse(int resultCode, boolean result, Object payload);

    @Override
    default void result(boolean ok, Object data) {
        // For example, result(false, x) becomes onProcessResponse(-1, false, x), and result(true,
        // id) becomes (0, true, id).
        onProcessResponse(ok ? 0 : -1, ok, data);
    }
}
