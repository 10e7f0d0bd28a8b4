/*
 * Static pass-through to SecureVault.Decrypt that returns its result unchanged.
 */
package com.selvorix.base.common;

import com.selvorix.components.core.SecureVault;

public class pSecureVault {
    public static String decrypt(String _value) {
        return SecureVault.Decrypt(_value);
    }
}
