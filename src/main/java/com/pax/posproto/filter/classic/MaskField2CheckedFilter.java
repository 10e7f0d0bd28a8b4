/*
 * Replaces field 2 with a length marker, so an 8-character value becomes "***:8". An empty field
 * or FilterUtils.disabled leaves the message unchanged.
 */
package com.pax.posproto.filter.classic;

import com.pax.posproto.base.ProtocolStrings;

/**
 * A84
 * <p>
 * mask field2 with its length marker
 */
public class MaskField2CheckedFilter implements ClassicFilter {

    @Override
    public String filter(String commandStr, String separator, String content) {
        if (FilterUtils.disabled) {
            return content;
        }
        String field2 = ProtocolStrings.extractBetween(content, separator, 2, 1);
        return FilterUtils.replaceWithLengthMarker(content, separator, 2, field2);
    }

}
