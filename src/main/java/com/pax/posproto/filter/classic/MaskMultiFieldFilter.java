/*
 * Masks an A51 message field by field. Fields 6, 7, 8, 12, 13, 14 and 19 become length markers,
 * field 9 keeps its first six and last four characters when long enough, and sub-fields 1 to 3 of
 * field 22 are masked inside that field. Each step reads from the text the previous step produced;
 * markers add no separators, so field numbers stay valid.
 */
package com.pax.posproto.filter.classic;

import com.pax.posproto.base.ProtocolStrings;

/**
 * A51
 * <p>
 * mask field6 field7 field8/field9 field 12 field 13 field 14/field 19/field 22 sub1 sub2 sub3
 */
public class MaskMultiFieldFilter implements ClassicFilter {

    @Override
    public String filter(String commandStr, String separator, String content) {
        if (FilterUtils.disabled) {
            return content;
        }
        String field6 = ProtocolStrings.extractBetween(content, separator, 6, 1);
        content = FilterUtils.replaceWithLengthMarker(content, separator, 6, field6);

        String field7 = ProtocolStrings.extractBetween(content, separator, 7, 1);
        content = FilterUtils.replaceWithLengthMarker(content, separator, 7, field7);

        String field8 = ProtocolStrings.extractBetween(content, separator, 8, 1);
        content = FilterUtils.replaceWithLengthMarker(content, separator, 8, field8);

        String field9 = ProtocolStrings.extractBetween(content, separator, 9, 1);
        // maskValue keeps the ends of values over ten characters, so "1234567890123456" becomes
        // "123456******3456". It turns shorter values into "***:" plus the length.
        content = FilterUtils.replaceSegment(content, separator, 9, field9, FilterUtils.maskValue(field9));

        String field12 = ProtocolStrings.extractBetween(content, separator, 12, 1);
        content = FilterUtils.replaceWithLengthMarker(content, separator, 12, field12);

        String field13 = ProtocolStrings.extractBetween(content, separator, 13, 1);
        content = FilterUtils.replaceWithLengthMarker(content, separator, 13, field13);

        String field14 = ProtocolStrings.extractBetween(content, separator, 14, 1);
        content = FilterUtils.replaceWithLengthMarker(content, separator, 14, field14);

        String field19 = ProtocolStrings.extractBetween(content, separator, 19, 1);
        content = FilterUtils.replaceWithLengthMarker(content, separator, 19, field19);

        String field22 = ProtocolStrings.extractBetween(content, separator, 22, 1);
        // sub-fields are taken from the original field22
        String sub1 = ProtocolStrings.extractBetween(field22, "\u001F", 1, 1);
        // Each step replaces from that sub-field's start in the partly masked copy, which keeps
        // the original sub-field numbering.
        String maskedField22 = FilterUtils.replaceWithLengthMarker(field22, "\u001F", 1, sub1);
        String sub2 = ProtocolStrings.extractBetween(field22, "\u001F", 2, 1);
        maskedField22 = FilterUtils.replaceWithLengthMarker(maskedField22, "\u001F", 2, sub2);
        String sub3 = ProtocolStrings.extractBetween(field22, "\u001F", 3, 1);
        maskedField22 = FilterUtils.replaceWithLengthMarker(maskedField22, "\u001F", 3, sub3);

        // The masked field 22 is put in from field 22's start, so equal text earlier stays.
        return FilterUtils.replaceSegment(content, separator, 22, field22, maskedField22);
    }
}
