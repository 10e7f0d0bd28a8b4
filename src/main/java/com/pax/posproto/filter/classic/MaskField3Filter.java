/*
 * Hides field 3 behind a length marker, such as "***:5" for a 5-character value, unless
 * FilterUtils.disabled is set or the field is empty.
 */
package com.pax.posproto.filter.classic;

import com.pax.posproto.base.ProtocolStrings;

/**
 * A18
 * <p>
 * mask field3 with its length marker
 */
public class MaskField3Filter implements ClassicFilter {
    @Override
    public String filter(String commandStr, String separator, String content) {
        if (FilterUtils.disabled) {
            return content;
        }
        String field3 = ProtocolStrings.extractBetween(content, separator, 3, 1);
        return FilterUtils.replaceWithLengthMarker(content, separator, 3, field3);
    }
}
