/*
 * Replaces field 4 with "***:" and its length, searching only from field 4's start;
 * FilterUtils.disabled or an empty field leaves the text unchanged.
 */
package com.pax.posproto.filter.classic;

import com.pax.posproto.base.ProtocolStrings;

/**
 * A76
 * <p>
 * mask field4
 */
public class MaskField4Filter implements ClassicFilter {

    @Override
    public String filter(String commandStr, String separator, String content) {
        if (FilterUtils.disabled) {
            return content;
        }
        String field4 = ProtocolStrings.extractBetween(content, separator, 4, 1);
        return FilterUtils.replaceWithLengthMarker(content, separator, 4, field4);
    }
}
