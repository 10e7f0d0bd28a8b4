/*
 * Forwards display and scale-panel calls to one registered implementation of
 * iIntegratedDisplayLink held in a static field. Until setIntegratedDisplayLink is called, every
 * forwarding call does nothing and GetSetup returns null. A later registration replaces the
 * earlier one, and registering null turns the forwarding off again.
 */
package com.selvorix.base.common;

import org.json.JSONObject;

public class pIntegratedDisplay {

    /**
     * Shared by all callers, since there is a single static link for the whole process rather than
     * one per instance.
     */
    public static iIntegratedDisplayLink myLink = null;

    public static void setIntegratedDisplayLink(iIntegratedDisplayLink link) {
        myLink = link;
    }

    /**
     * Returns null when no link is registered, so callers must handle a missing setup instead of
     * assuming a JSONObject.
     */
    public static JSONObject GetSetup() {
        if (myLink != null)
            return myLink.onReadSetup();
        return null;
    }


    public static void Scale_Panel_Clear() {
        if (myLink != null)
            myLink.onScalePanelClear();
    }
    public static void Scale_Panel_SetWeight(Double Weight) {
        if (myLink != null)
            myLink.onScalePanelSetWeight(Weight);
    }
    public static void Scale_Panel_SetNotWeightProduct(String name, Double price, Double quantity) {
        if (myLink != null)
            myLink.onScalePanelSetNotWeightProduct(name, price, quantity);
    }
    public static void Scale_Panel_SetTare(Double tare) {
        if (myLink != null)
            myLink.onScalePanelSetTare(tare);
    }
    public static void Scale_Panel_SetFreeze(boolean isFreeze) {
        if (myLink != null)
            myLink.onScalePanelSetFreeze(isFreeze);
    }
    public static void Scale_Panel_SetWeightForced(Double weightForced) {
        if (myLink != null)
            myLink.onScalePanelSetWeightForced(weightForced);
    }
    public static void Scale_Panel_SetPrice(Double price) {
        if (myLink != null)
            myLink.onScalePanelSetPrice(price);
    }
    public static void Scale_Panel_SetWeightProduct(String name, Double price) {
        if (myLink != null)
            myLink.onScalePanelSetWeightProduct(name, price);
    }

    public static void SaveSetup(JSONObject info) {
        if (myLink != null)
            myLink.onSaveSetup(info);
    }

    public static void SendClear(String displayTag) {
        if (myLink != null)
            myLink.onSendClear(displayTag);
    }

    public static void SendRequest(String Tag, String Action, String Body) {
        if (myLink != null)
            myLink.onSendRequest(Tag, Action, Body);
    }

    /**
     * This overload also passes two row-type strings. It is forwarded to the matching
     * five-argument method of the link.
     */
    public static void SendRequest(String Tag, String Action, String Body, String row1Type, String row2Type) {
        if (myLink != null)
            myLink.onSendRequest(Tag, Action, Body, row1Type, row2Type);
    }

    /**
     * Implemented by whatever drives the real display. Each method answers exactly one static
     * wrapper above, so adding a wrapper means adding a method here and to every implementation.
     */
    public interface iIntegratedDisplayLink {
        void onSaveSetup(JSONObject info);
        JSONObject onReadSetup();
        void onSendClear(String displayTag);
        void onSendRequest(String Tag, String Action, String Body);
        void onSendRequest(String Tag, String Action, String Body, String row1Type, String row2Type);

        void onScalePanelClear();
        void onScalePanelSetWeight(Double Weight);
        void onScalePanelSetNotWeightProduct(String name, Double price, Double quantity);
        void onScalePanelSetTare(Double tare);
        void onScalePanelSetFreeze(boolean isFreeze);
        void onScalePanelSetWeightForced(Double weightForced);
        void onScalePanelSetPrice(Double price);
        void onScalePanelSetWeightProduct(String name, Double price);
    }
}
