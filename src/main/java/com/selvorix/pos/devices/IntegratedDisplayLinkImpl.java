/*
 * Bridges the common integrated-display interface to the second screen presentation. Setup reads
 * and writes go straight to the batch property helpers. Every display or scale panel call first
 * goes through pIntegratedDisplayCommon.startSecondDisplay, which creates the presentation if
 * needed and then runs the call. Each callback checks the shared mSecondDisplay field again,
 * because initialization may leave it null.
 */
package com.selvorix.pos.devices;

import com.selvorix.base.common.pIntegratedDisplay;

import org.json.JSONObject;

public class IntegratedDisplayLinkImpl implements pIntegratedDisplay.iIntegratedDisplayLink {
    public IntegratedDisplayLinkImpl() {}

    @Override
    public JSONObject onReadSetup() {
        // Returns the stored second display properties as one JSON object, built by the property
        // helper.
        return SecondDisplayProperties.Companion.getJSONPropertiesBatch();
    }

    @Override
    public void onSaveSetup(JSONObject object) {
        // Properties are saved before the display is touched, so the reset below sees the new
        // setup.
        SecondDisplayProperties.Companion.savePropertiesBatch(object);

        // Once the display is available, resetContents clears whatever the previous setup was
        // showing.
        pIntegratedDisplayCommon.startSecondDisplay(new pIntegratedDisplayCommon.iSecondDisplayStarted() {
            @Override
            public void ready() {
                if (pIntegratedDisplayCommon.mSecondDisplay != null) {
                    pIntegratedDisplayCommon.mSecondDisplay.resetContents();
                }
            }
        });
    }

    @Override
    public void onScalePanelClear() {
        // Defers to the static clearScalePanel, which does its own null check, so the same clear
        // can also be used without going through the start path.
        pIntegratedDisplayCommon.startSecondDisplay(new pIntegratedDisplayCommon.iSecondDisplayStarted() {
            @Override
            public void ready() {
               IntegratedDisplayLinkImpl.clearScalePanel();
            }
        });
    }

    @Override
    public void onScalePanelSetFreeze(boolean freeze) {
        // The flag is captured by the lambda and applied only once the display is ready, so the
        // calling order matches the order in which startSecondDisplay runs its callbacks.
        pIntegratedDisplayCommon.startSecondDisplay(() -> {
            if (pIntegratedDisplayCommon.mSecondDisplay != null) {
                pIntegratedDisplayCommon.mSecondDisplay.scalePanelSetFreeze(freeze);
            }
        });
    }

    @Override
    public void onScalePanelSetNotWeightProduct(String name, Double price, Double weight) {
        // Name, price and weight are passed through unchanged, and null values are forwarded as
        // they are.
        pIntegratedDisplayCommon.startSecondDisplay(() -> {
            if (pIntegratedDisplayCommon.mSecondDisplay != null) {
                pIntegratedDisplayCommon.mSecondDisplay.scalePanelSetNotWeightProduct(name, price, weight);
            }
        });
    }

    @Override
    public void onScalePanelSetPrice(Double price) {
        pIntegratedDisplayCommon.startSecondDisplay(() -> {
            if (pIntegratedDisplayCommon.mSecondDisplay != null) {
                pIntegratedDisplayCommon.mSecondDisplay.scalePanelSetPrice(price);
            }
        });
    }

    @Override
    public void onScalePanelSetTare(Double tare) {
        pIntegratedDisplayCommon.startSecondDisplay(() -> {
            if (pIntegratedDisplayCommon.mSecondDisplay != null) {
                pIntegratedDisplayCommon.mSecondDisplay.scalePanelSetTare(tare);
            }
        });
    }

    @Override
    public void onScalePanelSetWeight(Double weight) {
        pIntegratedDisplayCommon.startSecondDisplay(() -> {
            if (pIntegratedDisplayCommon.mSecondDisplay != null) {
                pIntegratedDisplayCommon.mSecondDisplay.scalePanelSetWeight(weight);
            }
        });
    }

    @Override
    public void onScalePanelSetWeightForced(Double weight) {
        // Takes the forced variant of the weight setter instead of scalePanelSetWeight, so the
        // presentation can tell the two kinds of update apart.
        pIntegratedDisplayCommon.startSecondDisplay(() -> {
            if (pIntegratedDisplayCommon.mSecondDisplay != null) {
                pIntegratedDisplayCommon.mSecondDisplay.scalePanelSetWeightForced(weight);
            }
        });
    }

    @Override
    public void onScalePanelSetWeightProduct(String name, Double weight) {
        pIntegratedDisplayCommon.startSecondDisplay(() -> {
            if (pIntegratedDisplayCommon.mSecondDisplay != null) {
                pIntegratedDisplayCommon.mSecondDisplay.scalePanelSetWeightProduct(name, weight);
            }
        });
    }

    @Override
    public void onSendClear(String lines) {
        // Clears the whole contents of the display whatever text is passed in lines.
        pIntegratedDisplayCommon.startSecondDisplay(new pIntegratedDisplayCommon.iSecondDisplayStarted() {
            @Override
            public void ready() {
                if (pIntegratedDisplayCommon.mSecondDisplay != null) {
                    pIntegratedDisplayCommon.mSecondDisplay.clearContents();
                }
            }
        });
    }

    @Override
    public void onSendRequest(String display, String clientName, String totalTicket) {
        // Two-value form: clientName fills the first line and totalTicket the second, and the last
        // two lines are set to empty strings. For example, ("A", "12.50") shows "A", "12.50", "",
        // "".
        pIntegratedDisplayCommon.startSecondDisplay(new pIntegratedDisplayCommon.iSecondDisplayStarted() {
            @Override
            public void ready() {
                if (pIntegratedDisplayCommon.mSecondDisplay != null) {
                    pIntegratedDisplayCommon.mSecondDisplay.displayContents(clientName,totalTicket,"","");
                }
            }
        });
    }

    @Override
    public void onSendRequest(String display, String L1, String L2, String L3, String L4) {
        // Four-line form: L1 to L4 map one to one onto the display lines.
        pIntegratedDisplayCommon.startSecondDisplay(new pIntegratedDisplayCommon.iSecondDisplayStarted() {
            @Override
            public void ready() {
                if (pIntegratedDisplayCommon.mSecondDisplay != null) {
                    pIntegratedDisplayCommon.mSecondDisplay.displayContents(L1,L2,L3,L4);
                }
            }
        });
    }

    /**
     * Does nothing when no presentation exists yet, and it never starts one.
     */
    public static void clearScalePanel() {
        if (pIntegratedDisplayCommon.mSecondDisplay != null)
            pIntegratedDisplayCommon.mSecondDisplay.scalePanelClear();
    }
}
