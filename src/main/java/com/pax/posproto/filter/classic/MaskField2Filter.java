/*
 * Hides field 2 behind a length marker, searching only from the start of field 2. A 12-character
 * value becomes "***:12", and an empty field stays as it is.
 */
package com.pax.posproto.filter.classic;

import com.pax.posproto.base.ProtocolStrings;

/**
 * A28
 * <p>
 * mask field2 with its length marker
 */
public class MaskField2Filter implements ClassicFilter {

    @Override
    public String filter(String commandStr, String separator, String content) {
        if (FilterUtils.disabled) {
            return content;
        }
        String field2 = ProtocolStrings.extractBetween(content, separator, 2, 1);
        return FilterUtils.replaceWithLengthMarker(content, separator, 2, field2);
    }

}
