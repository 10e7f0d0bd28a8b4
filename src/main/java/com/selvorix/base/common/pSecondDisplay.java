/*
 * Static relay that passes second-display requests to whichever iSecondDisplayLink was last
 * registered: lines of text with optional client name and welcome message, or hide, show and clear
 * with an alternative text. Every Send method does nothing while no link is set, so callers need
 * not check first.
 */
package com.selvorix.base.common;

public class pSecondDisplay {
    public static iSecondDisplayLink link;
    public static boolean IS_SECOND_DISPLAY_PRESENT=false;

    public interface iSecondDisplayLink {
        void onSendRequest(String caption, String fullLine1, String fullLine2);
        void onSendRequest(String caption, String fullLine1, String fullLine2, String clientName, String welcomeMessage);
        void onSendHide(String alternativeText);
        void onSendShow(String alternativeText);
        void onSendClear(String alternativeText);
    }

    /**
     * Replaces any earlier link. Passing null turns all Send calls into no-ops.
     */
    public static void setSecondDisplayLink(iSecondDisplayLink oLink) {
        link = oLink;
    }

    public static void SendRequest(String caption, String fullLine1, String fullLine2) {
        if (link!=null) link.onSendRequest(caption, fullLine1, fullLine2);
    }

    public static void SendRequest(String caption, String fullLine1, String fullLine2, String clientName, String welcomeMessage) {
        if (link!=null) link.onSendRequest(caption, fullLine1, fullLine2, clientName, welcomeMessage);
    }

    public static void SendHide(String alternativeText) {
        if (link!=null) link.onSendHide(alternativeText);
    }

    public static void SendShow(String alternativeText) {
        if (link!=null) link.onSendShow(alternativeText);
    }

    public static void SendClear(String alternativeText) {
        if (link!=null) link.onSendClear(alternativeText);
    }
}
