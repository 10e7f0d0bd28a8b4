package com.pax.posproto.filter.classic;

import com.pax.posproto.base.ProtocolStrings;

/**
 * X00
 * <p>
 * mask field2, also when masking is disabled
 */
public class MaskX00Filter implements ClassicFilter {
    @Override
    public String filter(String commandStr, String separator, String content) {
        // Does not check FilterUtils.disabled; field 2 is always masked.
        String field2 = ProtocolStrings.extractBetween(content, separator, 2, 1);
        return FilterUtils.replaceWithLengthMarker(content, separator, 2, field2);
    }
}
