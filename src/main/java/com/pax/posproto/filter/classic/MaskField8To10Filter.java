package com.pax.posproto.filter.classic;

import com.pax.posproto.base.ProtocolStrings;

/**
 * A41
 * <p>
 * mask field8, field9 and field10 with their length markers
 */
public class MaskField8To10Filter implements ClassicFilter {

    @Override
    public String filter(String commandStr, String separator, String content) {
        if (FilterUtils.disabled) {
            return content;
        }
        // Each field is read after the previous replacement and masked from its own start.
        String field8 = ProtocolStrings.extractBetween(content, separator, 8, 1);
        content = FilterUtils.replaceWithLengthMarker(content, separator, 8, field8);

        String field9 = ProtocolStrings.extractBetween(content, separator, 9, 1);
        content = FilterUtils.replaceWithLengthMarker(content, separator, 9, field9);

        String field10 = ProtocolStrings.extractBetween(content, separator, 10, 1);
        return FilterUtils.replaceWithLengthMarker(content, separator, 10, field10);
    }

}
