/*
 * Shows a non-modal message of the given kind, with its text looked up from a string resource and
 * the extra info attached.
 */
package com.selvorix.pos.assist;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.pos.cCommon;

public final class MessageDialogs {

    public static void showAlert(fpGatewayMessage dialog, pEnum.MessageKind kind, int msgResId, String info) {
        dialog.setKind(kind);
        dialog.setMessage(cCommon.getLanguageString(msgResId));
        dialog.setExtendedInfo(info);
        dialog.RunNoModal();
    }

}
