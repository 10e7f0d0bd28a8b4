/*
 * Masks fields 5 and 6 with length markers, one after the other. Field 6 is read from the already
 * masked text; markers hold no separator, so field counting still lines up.
 */
package com.pax.posproto.filter.classic;

import com.pax.posproto.base.ProtocolStrings;

/**
 * A29
 * <p>
 * mask field5 and field6 with their length markers
 */
public class MaskField5And6Filter implements ClassicFilter {

    @Override
    public String filter(String commandStr, String separator, String content) {
        if (FilterUtils.disabled) {
            return content;
        }
        String field5 = ProtocolStrings.extractBetween(content, separator, 5, 1);
        content = FilterUtils.replaceWithLengthMarker(content, separator, 5, field5);
        String field6 = ProtocolStrings.extractBetween(content, separator, 6, 1);
        return FilterUtils.replaceWithLengthMarker(content, separator, 6, field6);
    }

}
