package com.pax.posproto.filter.classic;

import com.pax.posproto.base.ProtocolStrings;

/**
 * X01
 * <p>
 * mask field5, also when masking is disabled
 */
public class MaskX01Filter implements ClassicFilter {
    @Override
    public String filter(String commandStr, String separator, String content) {
        // Does not check FilterUtils.disabled; field 5 is always masked.
        String field5 = ProtocolStrings.extractBetween(content, separator, 5, 1);
        return FilterUtils.replaceWithLengthMarker(content, separator, 5, field5);
    }
}
