/*
 * Builds and manages the single fiscal-parameters screen that matches the engine returned by
 * cCommon.getAvailableFiscalEngine(). The constructor creates the helper for that engine, hands it
 * the PDA actions layout, registers a close callback and builds its "main" layout, leaving every
 * other field null. CanClose, Close and RefreshView each re-read the engine and act only on that
 * engine's field, treating a null field as nothing to do. When a helper closes itself, its
 * callback releases the field and then notifies the listener set through setOnCloseActions.
 */
package com.selvorix.pos.assist;

import android.content.Context;
import android.widget.LinearLayout;

import com.selvorix.pos.assist.fiscalparameters.aFiscalParametersBELGIUM;
import com.selvorix.pos.assist.fiscalparameters.aFiscalParametersBEMATECHPANAMA;
import com.selvorix.pos.assist.fiscalparameters.aFiscalParametersCHILE;
import com.selvorix.pos.assist.fiscalparameters.aFiscalParametersCOLOMBIA;
import com.selvorix.pos.assist.fiscalparameters.aFiscalParametersCOSTARICA;
import com.selvorix.pos.assist.fiscalparameters.aFiscalParametersGERMANY;
import com.selvorix.pos.assist.fiscalparameters.aFiscalParametersHONDURAS;
import com.selvorix.pos.assist.fiscalparameters.aFiscalParametersPERU;
import com.selvorix.pos.assist.fiscalparameters.aFiscalParametersVENEZUELA;
import com.selvorix.pos.assist.fiscalparameters.aFiscalParametersVMAX;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;

public class aFiscalizationParameters {
    /**
     * At most one of these fields is non-null after construction, and only when the engine matches
     * a constructor case. A field goes back to null once its helper is closed, either by Close or
     * by its own close callback.
     */
    public aFiscalParametersVMAX vmaxParameters = null;
    public aFiscalParametersBELGIUM belgiumParameters = null;
    public aFiscalParametersPERU peruParameters = null;
    public aFiscalParametersGERMANY germanyParameters = null;
    public aFiscalParametersHONDURAS hondurasParameters = null;
    public aFiscalParametersCOLOMBIA colombiaParameters = null;
    public aFiscalParametersBEMATECHPANAMA bematechPanamaParameters = null;
    public aFiscalParametersCOSTARICA costaRicaParameters = null;
    public aFiscalParametersCHILE chileParameters = null;
    public aFiscalParametersVENEZUELA venezuelaParameters = null;

    /**
     * caller, context and parent are passed unchanged to the chosen helper's constructor, and
     * layoutActionsPDA is stored on it. For an engine with no case here, such as HKA, no helper is
     * created, so every field stays null and the other methods fall back to their defaults.
     */
    public aFiscalizationParameters(Object caller, Context context, cGenericActivity parent, LinearLayout layoutActionsPDA) {
        switch (cCommon.getAvailableFiscalEngine()) {
            // Peru and PeruNoElectronica share one branch, so both engines use the same Peru
            // helper and the same field.
            case Peru:
            case PeruNoElectronica:
                peruParameters = new aFiscalParametersPERU(caller, context, parent);
                peruParameters.layoutActionsPDA = layoutActionsPDA;
                // The callback reads the field when it runs, not when it is registered. If the
                // field is already null, for example after Close, it skips closing the helper
                // again but still notifies closeListener.
                peruParameters.setOnCloseActions(() -> {
                    if (peruParameters != null) {
                        peruParameters.close();
                        peruParameters = null;
                    }
                    // closeListener is read when the callback fires, so a listener set after
                    // construction through setOnCloseActions is still reached. With no listener
                    // set, the helper is released without any notification.
                    if (closeListener != null)
                        closeListener.onClose();
                });
                // The layout is built only after layoutActionsPDA and the close callback are in
                // place, so the helper already holds both while it builds the layout.
                peruParameters.createLayout("main");
                break;
            case Belgium:
                // Each remaining branch repeats the Peru steps for its own helper type and field,
                // in the same order: create, attach the actions layout, register the close
                // callback, then build the "main" layout.
                belgiumParameters = new aFiscalParametersBELGIUM(caller, context, parent);
                belgiumParameters.layoutActionsPDA = layoutActionsPDA;
                belgiumParameters.setOnCloseActions(() -> {
                    if (belgiumParameters != null) {
                        belgiumParameters.close();
                        belgiumParameters = null;
                    }
                    if (closeListener != null)
                        closeListener.onClose();
                });
                belgiumParameters.createLayout("main");
                break;
            case VMAX:
                vmaxParameters = new aFiscalParametersVMAX(caller, context, parent);
                vmaxParameters.layoutActionsPDA = layoutActionsPDA;
                vmaxParameters.setOnCloseActions(() -> {
                    if (vmaxParameters != null) {
                        vmaxParameters.close();
                        vmaxParameters = null;
                    }
                    if (closeListener != null)
                        closeListener.onClose();
                });
                vmaxParameters.createLayout("main");
                break;
            case Germany:
                germanyParameters = new aFiscalParametersGERMANY(caller, context, parent);
                germanyParameters.layoutActionsPDA = layoutActionsPDA;
                germanyParameters.setOnCloseActions(() -> {
                    if (germanyParameters != null) {
                        germanyParameters.close();
                        germanyParameters = null;
                    }
                    if (closeListener != null)
                        closeListener.onClose();
                });
                germanyParameters.createLayout("main");
                break;
            case Honduras:
                hondurasParameters = new aFiscalParametersHONDURAS(caller, context, parent);
                hondurasParameters.layoutActionsPDA = layoutActionsPDA;
                hondurasParameters.setOnCloseActions(() -> {
                    if (hondurasParameters != null) {
                        hondurasParameters.close();
                        hondurasParameters = null;
                    }
                    if (closeListener != null)
                        closeListener.onClose();
                });
                hondurasParameters.createLayout("main");
                break;
            case Colombia:
                colombiaParameters = new aFiscalParametersCOLOMBIA(caller, context, parent);
                colombiaParameters.layoutActionsPDA = layoutActionsPDA;
                colombiaParameters.setOnCloseActions(() -> {
                    if (colombiaParameters != null) {
                        colombiaParameters.close();
                        colombiaParameters = null;
                    }
                    if (closeListener != null)
                        closeListener.onClose();
                });
                colombiaParameters.createLayout("main");
                break;
            case BematechPanama:
                bematechPanamaParameters = new aFiscalParametersBEMATECHPANAMA(caller, context, parent);
                bematechPanamaParameters.layoutActionsPDA = layoutActionsPDA;
                bematechPanamaParameters.setOnCloseActions(() -> {
                    if (bematechPanamaParameters != null) {
                        bematechPanamaParameters.close();
                        bematechPanamaParameters = null;
                    }
                    if (closeListener != null)
                        closeListener.onClose();
                });
                bematechPanamaParameters.createLayout("main");
                break;
            case CostaRica:
                costaRicaParameters = new aFiscalParametersCOSTARICA(caller, context, parent);
                costaRicaParameters.layoutActionsPDA = layoutActionsPDA;
                costaRicaParameters.setOnCloseActions(() -> {
                    if (costaRicaParameters != null) {
                        costaRicaParameters.close();
                        costaRicaParameters = null;
                    }
                    if (closeListener != null)
                        closeListener.onClose();
                });
                costaRicaParameters.createLayout("main");
                break;
            case Chile:
                chileParameters = new aFiscalParametersCHILE(caller, context, parent);
                chileParameters.layoutActionsPDA = layoutActionsPDA;
                chileParameters.setOnCloseActions(() -> {
                    if (chileParameters != null) {
                        chileParameters.close();
                        chileParameters = null;
                    }
                    if (closeListener != null)
                        closeListener.onClose();
                });
                chileParameters.createLayout("main");
                break;
            case Venezuela:
                venezuelaParameters = new aFiscalParametersVENEZUELA(caller, context, parent);
                venezuelaParameters.layoutActionsPDA = layoutActionsPDA;
                venezuelaParameters.setOnCloseActions(() -> {
                    if (venezuelaParameters != null) {
                        venezuelaParameters.close();
                        venezuelaParameters = null;
                    }
                    if (closeListener != null)
                        closeListener.onClose();
                });
                venezuelaParameters.createLayout("main");
                break;
        }
    }

    /**
     * Delegates to the active helper's canClose. A null field means no screen is open, so nothing
     * blocks closing and the answer is true. For example, with engine Chile after the Chile helper
     * has closed itself, chileParameters is null and the result is true.
     */
    public Boolean CanClose() {
        switch (cCommon.getAvailableFiscalEngine()) {
            case Peru:
            case PeruNoElectronica:
                // The same null-means-true rule applies to every branch below, so a caller can ask
                // at any time without first checking whether a helper exists.
                if (peruParameters != null)
                    return peruParameters.canClose();
                else
                    return true;
            case Belgium:
                if (belgiumParameters != null)
                    return belgiumParameters.canClose();
                else
                    return true;
            case VMAX:
                if (vmaxParameters != null)
                    return vmaxParameters.canClose();
                else
                    return true;
            case Germany:
                if (germanyParameters != null)
                    return germanyParameters.canClose();
                else
                    return true;
            case Honduras:
                if (hondurasParameters != null)
                    return hondurasParameters.canClose();
                else
                    return true;
            case Colombia:
                if (colombiaParameters != null)
                    return colombiaParameters.canClose();
                else
                    return true;
            case BematechPanama:
                if (bematechPanamaParameters != null)
                    return bematechPanamaParameters.canClose();
                else
                    return true;
            case CostaRica:
                if (costaRicaParameters != null)
                    return costaRicaParameters.canClose();
                else
                    return true;
            case Chile:
                if (chileParameters != null)
                    return chileParameters.canClose();
                else
                    return true;
            case Venezuela:
                if (venezuelaParameters != null)
                    return venezuelaParameters.canClose();
                else
                    return true;
            // HKA has no helper field in this class, so it always allows closing.
            case HKA:
                return true;
        }
        // Reached by any engine that no case names; with no helper to ask, closing is allowed.
        return true;
    }

    /**
     * Closes and releases only the helper for the current engine. This method does not call
     * closeListener itself; the owner is notified only through the callback registered in the
     * constructor.
     */
    public void Close() {
        switch (cCommon.getAvailableFiscalEngine()) {
            case Peru:
            case PeruNoElectronica:
                // Clearing the field after close makes a repeated Close, or a later run of the
                // helper's own close callback, skip this helper instead of closing it twice.
                if (peruParameters != null) {
                    peruParameters.close();
                    peruParameters = null;
                }
                break;
            case Belgium:
                if (belgiumParameters != null) {
                    belgiumParameters.close();
                    belgiumParameters = null;
                }
                break;
            case VMAX:
                if (vmaxParameters != null) {
                    vmaxParameters.close();
                    vmaxParameters = null;
                }
                break;
            case Germany:
                if (germanyParameters != null) {
                    germanyParameters.close();
                    germanyParameters = null;
                }
                break;
            case Honduras:
                if (hondurasParameters != null) {
                    hondurasParameters.close();
                    hondurasParameters = null;
                }
                break;
            case Colombia:
                if (colombiaParameters != null) {
                    colombiaParameters.close();
                    colombiaParameters = null;
                }
                break;
            case BematechPanama:
                if (bematechPanamaParameters != null) {
                    bematechPanamaParameters.close();
                    bematechPanamaParameters = null;
                }
                break;
            case CostaRica:
                if (costaRicaParameters != null) {
                    costaRicaParameters.close();
                    costaRicaParameters = null;
                }
                break;
            case Chile:
                if (chileParameters != null) {
                    chileParameters.close();
                    chileParameters = null;
                }
                break;
            case Venezuela:
                if (venezuelaParameters != null) {
                    venezuelaParameters.close();
                    venezuelaParameters = null;
                }
                break;
        }
    }

    /**
     * Asks the active helper to redraw its view. It does nothing when the engine has no case or
     * its helper has already been released, so it can be called at any point after construction.
     */
    public void RefreshView() {
        switch (cCommon.getAvailableFiscalEngine()) {
            case Peru:
            case PeruNoElectronica:
                if (peruParameters != null)
                    peruParameters.refreshView();
                break;
            case Belgium:
                if (belgiumParameters != null)
                    belgiumParameters.refreshView();
                break;
            case VMAX:
                if (vmaxParameters != null)
                    vmaxParameters.refreshView();
                break;
            case Germany:
                if (germanyParameters != null)
                    germanyParameters.refreshView();
                break;
            case Honduras:
                if (hondurasParameters != null)
                    hondurasParameters.refreshView();
                break;
            case Colombia:
                if (colombiaParameters != null)
                    colombiaParameters.refreshView();
                break;
            case BematechPanama:
                if (bematechPanamaParameters != null)
                    bematechPanamaParameters.refreshView();
                break;
            case CostaRica:
                if (costaRicaParameters != null)
                    costaRicaParameters.refreshView();
                break;
            case Chile:
                if (chileParameters != null)
                    chileParameters.refreshView();
                break;
            case Venezuela:
                if (venezuelaParameters != null)
                    venezuelaParameters.refreshView();
                break;
        }
    }

    /**
     * Single listener notified after a helper closes itself. Setting it again replaces the
     * previous listener, and setting null turns notification off.
     */
    public OnCloseActions closeListener;

    public void setOnCloseActions(OnCloseActions listener) {
        this.closeListener = listener;
    }

    /**
     * Callback the owner supplies to learn that the fiscal-parameters screen has closed and its
     * helper has been released.
     */
    public interface OnCloseActions {

        void onClose();

    }
}
