/*
 * Swaps field 5 for a length marker found from field 5's start, so equal text in earlier fields
 * stays; FilterUtils.disabled skips masking.
 */
package com.pax.posproto.filter.classic;

import com.pax.posproto.base.ProtocolStrings;

/**
 * A89
 * <p>
 * mask field5 with its length marker
 */
public class MaskField5SecondFilter implements ClassicFilter {

    @Override
    public String filter(String commandStr, String separator, String content) {
        if (FilterUtils.disabled) {
            return content;
        }
        String field5 = ProtocolStrings.extractBetween(content, separator, 5, 1);
        return FilterUtils.replaceWithLengthMarker(content, separator, 5, field5);
    }
}
