/*
 * Sets an activity's help caption and help message from string resources, plus a separate string
 * caption, through three setter calls.
 */
package com.selvorix.pos.assist;

import com.selvorix.pos.cGenericActivity;

// Configures help caption/message on activity
public final class HelpInfoSetter {

    public static void setHelpInfo(cGenericActivity activity, int helpCaptionResId, int helpMessageResId, String sHelpCaption) {
        activity.setHelpCaption(helpCaptionResId);
        activity.setHelpMessage(helpMessageResId);
        activity.setSHelpCaption(sHelpCaption);
    }

}
