package com.pax.posproto.filter.classic;

import com.pax.posproto.base.ProtocolStrings;

/**
 * A47
 * <p>
 * mask field5, also when masking is disabled
 */
public class UncheckedMaskField5Filter implements ClassicFilter {

    /**
     * Does not check FilterUtils.disabled, so this field is masked even when masking is turned
     * off.
     */
    @Override
    public String filter(String commandStr, String separator, String content) {
        String field5 = ProtocolStrings.extractBetween(content, separator, 5, 1);
        return FilterUtils.replaceWithLengthMarker(content, separator, 5, field5);
    }
}
