package com.pax.posproto.filter.classic;

import com.pax.poscomm.utils.StringUtils;
import com.pax.posproto.base.ProtocolStrings;

/**
 * M01
 * <p>
 * mask every field (from field5 when field1 is the command) and the data between the last separator and ETX
 */
public class MaskM01Filter implements ClassicFilter {
    @Override
    public String filter(String commandStr, String separator, String content) {
        if (FilterUtils.disabled) {
            return content;
        }
        int total = StringUtils.getCount(content, separator);
        int pos = 1;
        if ("M01".equals(ProtocolStrings.extractBetween(content, separator, 1, 1))) {
            pos = 5;
        }
        for (; pos < total; pos++) {
            content = FilterUtils.replaceWithLengthMarker(content, separator, pos, ProtocolStrings.extractBetween(content, separator, pos, 1));
        }
        int lastSeparatorPos = content.lastIndexOf(separator);
        if (lastSeparatorPos == -1) {
            return content;
        }
        int etxPos = content.lastIndexOf("\u0003");
        if (etxPos == -1 || etxPos <= lastSeparatorPos) {
            return content;
        }
        int lastMsgStart = lastSeparatorPos + separator.length();
        String lastMsg = content.substring(lastMsgStart, etxPos);
        return content.substring(0, lastMsgStart) + FilterUtils.replaceWithLengthMarker(content.substring(lastMsgStart), lastMsg);
    }
}
