/*
 * Hides field 5 behind its length marker, for example "***:4" for four characters; nothing changes
 * if FilterUtils.disabled is set or the field is empty.
 */
package com.pax.posproto.filter.classic;

import com.pax.posproto.base.ProtocolStrings;

/**
 * A81
 * <p>
 * mask field5
 */
public class MaskField5Filter implements ClassicFilter {
    @Override
    public String filter(String commandStr, String separator, String content) {
        if (FilterUtils.disabled) {
            return content;
        }
        String field5 = ProtocolStrings.extractBetween(content, separator, 5, 1);
        return FilterUtils.replaceWithLengthMarker(content, separator, 5, field5);
    }

}
