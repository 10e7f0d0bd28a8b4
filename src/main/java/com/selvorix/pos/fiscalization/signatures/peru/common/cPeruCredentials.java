package com.selvorix.pos.fiscalization.signatures.peru.common;

import com.selvorix.base.data.fpConfigData;

/**
 * The electronic invoicing API the Peru signatures talk to: its address and the credential sent with each request,
 * both as set in the fiscal parameters (CAJA FSC_TAX_PERU_API_ADDRESS and FSC_TAX_PERU_API_AUTH). Read at each call,
 * so a change takes effect on the next request.
 */
public class cPeruCredentials {

    /**
     * No default or check here: an unset parameter comes back exactly as fpConfigData returns it.
     */
    public static String getActiveServer() {
        return fpConfigData.getConfig("CAJA", "FSC_TAX_PERU_API_ADDRESS");
    }

    public static String getActiveCredential() {
        return fpConfigData.getConfig("CAJA", "FSC_TAX_PERU_API_AUTH");
    }
}
