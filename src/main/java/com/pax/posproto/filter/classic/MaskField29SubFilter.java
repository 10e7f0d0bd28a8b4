/*
 * Masks sub-field 1 of field 29 (sub-fields split by 0x1F) with a length marker such as "***:6"
 * and keeps the rest of field 29; FilterUtils.disabled turns it off.
 */
package com.pax.posproto.filter.classic;

import com.pax.posproto.base.ProtocolStrings;

/**
 * A50
 * <p>
 * mask sub-field 1 of field29
 */
public class MaskField29SubFilter implements ClassicFilter {
    public static final String SUB_DELIMITER = "\u001f";

    @Override
    public String filter(String commandStr, String separator, String content) {
        if (FilterUtils.disabled) {
            return content;
        }
        // Only sub-field 1 of field 29 is masked, in place.
        String field29 = ProtocolStrings.extractBetween(content, separator, 29, 1);
        String sub1 = ProtocolStrings.extractBetween(field29, SUB_DELIMITER, 1, 1);
        // Both searches start at their own field, so equal text earlier in the message stays.
        return FilterUtils.replaceSegment(content, separator, 29, field29, FilterUtils.replaceWithLengthMarker(field29, SUB_DELIMITER, 1, sub1));
    }
}
