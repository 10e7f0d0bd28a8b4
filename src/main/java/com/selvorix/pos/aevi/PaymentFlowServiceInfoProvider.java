/*
 * Connects the app to the SDK's payment flow service info provider base by overriding its single
 * hook that supplies the service info.
 */
package com.selvorix.pos.aevi;

import com.telbelia.sdk.pos.flow.model.PaymentFlowServiceInfo;
import com.telbelia.sdk.pos.flow.provider.BasePaymentFlowServiceInfoProvider;

public class PaymentFlowServiceInfoProvider extends BasePaymentFlowServiceInfoProvider {

    @Override
    protected PaymentFlowServiceInfo getPaymentFlowServiceInfo() {
        return null;
    }
}
