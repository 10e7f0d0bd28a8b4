package com.selvorix.pos.exporters.seconddisplay;

import com.selvorix.base.common.pSecondDisplay;
import com.selvorix.pos.exporters.seconddisplay.restful.cRestfulDisplayClear;
import com.selvorix.pos.exporters.seconddisplay.restful.cRestfulDisplayData;
import com.selvorix.pos.exporters.seconddisplay.restful.cRestfulHideDisplay;
import com.selvorix.pos.exporters.seconddisplay.restful.cRestfulShowDisplay;
import com.selvorix.pos.exporters.seconddisplay.structs.cDisplayRequest;

/**
 * The network customer display (VFD00023): fpDeviceCustomerDisplay passes the device's saved
 * address ("host:port") as the caption, and each call goes to the display's REST service there.
 * A call without an address (psCommon's show and hide of the second monitor) is not sent.
 */
public class cNetworkDisplayLink implements pSecondDisplay.iSecondDisplayLink {

    @Override
    public void onSendRequest(String caption, String fullLine1, String fullLine2) {
        onSendRequest(caption, fullLine1, fullLine2, "", "");
    }

    @Override
    public void onSendRequest(String caption, String fullLine1, String fullLine2, String clientName, String welcomeMessage) {
        // An empty caption means no address, so nothing is sent.
        if (caption == null || caption.isEmpty()) return;
        cDisplayRequest request = new cDisplayRequest();
        // Null lines go out as empty strings, so each request always carries four lines.
        request.line1 = fullLine1 == null ? "" : fullLine1;
        request.line2 = fullLine2 == null ? "" : fullLine2;
        request.line3 = clientName == null ? "" : clientName;
        request.line4 = welcomeMessage == null ? "" : welcomeMessage;
        new cRestfulDisplayData(caption, request).Run();
    }

    @Override
    public void onSendHide(String alternativeText) {
        // Hide, show and clear take the address in alternativeText. Without one, no request is
        // made.
        if (alternativeText != null && !alternativeText.isEmpty()) new cRestfulHideDisplay(alternativeText).Run();
    }

    @Override
    public void onSendShow(String alternativeText) {
        if (alternativeText != null && !alternativeText.isEmpty()) new cRestfulShowDisplay(alternativeText).Run();
    }

    @Override
    public void onSendClear(String alternativeText) {
        if (alternativeText != null && !alternativeText.isEmpty()) new cRestfulDisplayClear(alternativeText).Run();
    }
}
