/*
 * Masks sensitive data in protocol messages before they are logged. maskLog finds the command of a
 * request or response. For the classic protocol it then either masks account or login data in
 * field 4 itself or hands the message to the ClassicFilter registered for that command. For the PJ
 * protocol it hands the message to the JSON log filter. getField4 and maskDigits are the helpers
 * it uses for field 4.
 */
package com.pax.posproto.filter;

import com.pax.poscomm.utils.CommLog;
import com.pax.poscomm.utils.StringUtils;
import com.pax.posproto.base.ProtocolStrings;
import com.pax.posproto.config.ProtoCfg;
import com.pax.posproto.filter.classic.ClassicFilter;
import com.pax.posproto.filter.pj.generate.JsonLogFilter;
import com.pax.posproto.utils.ProtoCommUtils;

public class ProtoLogFilter {

    // blockType: 0 = request, 1 = response
    public static String maskLog(String content, int blockType, ProtoCfg.ProtocolType protocolType) {

        // When logging is off, nothing is produced and the masking work is skipped.
        if (!CommLog.isLoggable()) {
            return "";
        }
        String cmd = null;
        if (blockType == 0) {
            cmd = ProtoCommUtils.getRequestCmdType(content, protocolType);
        } else if (blockType == 1) {
            cmd = ProtoCommUtils.getResponseCmdType(content, protocolType);
        }
        // A blockType other than 0 or 1 leaves cmd null, and the content is then returned
        // unmasked, the same as for an unknown command.
        if (StringUtils.isEmpty(cmd)) {
            return content;
        }

        if (protocolType == ProtoCfg.ProtocolType.CLASSIC) {
            if (cmd.compareTo("T00") == 0 ||
                    cmd.compareTo("T02") == 0 ||
                    cmd.compareTo("T04") == 0 ||
                    cmd.compareTo("T06") == 0 ||
                    cmd.compareTo("T08") == 0) {
                String field4 = getField4(content);

                if (field4.length() > 0) {
                    String accountNo = ProtocolStrings.extractBetween(field4, "\u001f", 0, 1);

                    // String.replace changes every occurrence of the account number anywhere in
                    // the message, not only the one in field 4. Values of four characters or fewer
                    // stay visible.
                    if (accountNo.length() > 4) {
                        content = content.replace(accountNo, maskDigits(accountNo));
                    }
                }
            } else if (cmd.compareTo("T12") == 0) {
                String field4 = getField4(content);

                if (field4.length() > 0) {
                    String userid = ProtocolStrings.extractBetween(field4, "\u001f", 1, 1);

                    if (userid.length() > 4) {
                        content = content.replace(field4, maskDigits(userid));
                    }

                    String password = ProtocolStrings.extractBetween(field4, "\u001f", 2, 1);

                    if (password.length() > 4) {
                        content = content.replace(field4, maskDigits(password));
                    }

                    String revUnknown = ProtocolStrings.extractBetween(field4, "\u001f", 3, 1);

                    if (revUnknown.length() > 4) {
                        content = content.replace(field4, maskDigits(revUnknown));
                    }
                }
            } else {
                ClassicFilter filter = ClassicFilter.FILTERS.get(cmd);
                if (filter != null) {
                    // Classic fields are separated by 0x1C, the same separator getField4 uses.
                    return filter.filter(cmd, "\u001c", content);
                }
            }
        } else if (protocolType == ProtoCfg.ProtocolType.PJ) {
            return JsonLogFilter.getIJsonLogFilter().filter(cmd, content);
        }

        return content;
    }

    // field 4 of the message, fields separated by 0x1C
    public static String getField4(String content) {
        return ProtocolStrings.extractBetween(content, "\u001c", 4, 1);
    }

    public static String maskDigits(String str) {
        // Input must have at least four characters or substring throws; "1234567890" becomes
        // "******7890".
        int maskSize = str.length() - 4; // keep the last 4 chars
        String masked = str.substring(0, maskSize).replaceAll(".", "*");
        return masked + str.substring(maskSize);
    }
}
