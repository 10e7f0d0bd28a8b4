/*
 * Replaces field 6 with a length marker, such as "***:10" for a ten-character value; disabled
 * masking or an empty field returns the message unchanged.
 */
package com.pax.posproto.filter.classic;

import com.pax.posproto.base.ProtocolStrings;

/**
 * A85
 * <p>
 * mask field6
 */
public class MaskField6Filter implements ClassicFilter {

    @Override
    public String filter(String commandStr, String separator, String content) {
        if (FilterUtils.disabled) {
            return content;
        }
        String field6 = ProtocolStrings.extractBetween(content, separator, 6, 1);
        return FilterUtils.replaceWithLengthMarker(content, separator, 6, field6);
    }
}
