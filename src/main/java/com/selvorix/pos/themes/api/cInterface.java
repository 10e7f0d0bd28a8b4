package com.selvorix.pos.themes.api;

import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pPragma;

/**
 * Holds only static methods and no fields, so the same variant and arguments always lead to the
 * same theme package calls.
 */
public class cInterface {
    /**
     * Returns the params as handled by the chosen theme package; the object passed in is handed to
     * that package as is. none and any constant without a case both go to base.
     */
    public static RelativeLayout.LayoutParams adjustSplashLiteralTopMargin(pPragma.PragmaKindEnum variant,RelativeLayout.LayoutParams params) {
        // A null variant throws NullPointerException here, before any theme package is consulted.
        switch(variant) {
            case none:
                // none takes the base adjustment directly, the same result an unlisted constant
                // gets after the switch.
                return com.selvorix.pos.themes.base.cInterface.adjustSplashLiteralTopMargin(params);
            case selvorix_ecr_market:
            case selvorix_market:
            case selvorix_apitest:
            case selvorix_apidev:
            case selvorix_cli_market:
            case selvorix_cashr_market:
            case selvorix_mypos:
            case selvorix_vne_market:
                // All eight selvorix constants other than selvorix_sabadell share the main
                // package, so for example selvorix_mypos and selvorix_apidev get the same
                // adjustment.
                return com.selvorix.pos.themes.main.cInterface.adjustSplashLiteralTopMargin(params);
            case selvorix_sabadell:
                // selvorix_sabadell has its own theme package, main.blue, separate from the
                // other selvorix variants.
                return com.selvorix.pos.themes.main.blue.cInterface.adjustSplashLiteralTopMargin(params);

            // Both kiosk constants share the kiosk package; unlike the drawable and layout
            // lookups, this method has no fallback to main or base for them.
            case kiosk_beta:
            case kiosk_market:
                return com.selvorix.pos.themes.kiosk.cInterface.adjustSplashLiteralTopMargin(params);

            case royal_market:
            case royal_cli_market:
                return com.selvorix.pos.themes.royal.cInterface.adjustSplashLiteralTopMargin(params);

            case unicopos_batch:
            case unicopos_market:
            case unicopos_cashr_market:
            case unicopos_cli_market:
            case unicopos_makro:
                return com.selvorix.pos.themes.unicopos.cInterface.adjustSplashLiteralTopMargin(params);

            case posd_market:
            case posd_cli_market:
                return com.selvorix.pos.themes.posd.cInterface.adjustSplashLiteralTopMargin(params);

            case trezam_market:
                return com.selvorix.pos.themes.trezam.cInterface.adjustSplashLiteralTopMargin(params);
            case maestro_market:
                return com.selvorix.pos.themes.maestro.cInterface.adjustSplashLiteralTopMargin(params);
            case maestro_kiosk:
                return com.selvorix.pos.themes.maestrok.cInterface.adjustSplashLiteralTopMargin(params);
            case veripos:
                return com.selvorix.pos.themes.veripos.cInterface.adjustSplashLiteralTopMargin(params);
            case posibly:
                return com.selvorix.pos.themes.posibly.cInterface.adjustSplashLiteralTopMargin(params);
        }
        // Reached only by a constant with no case above; such a variant gets the same base
        // adjustment as none.
        return com.selvorix.pos.themes.base.cInterface.adjustSplashLiteralTopMargin(params);
    }

    /**
     * Picks the action bar icon without a module. Here none goes to the royal package rather than
     * base, and each result is returned unchecked, so a null from a theme package reaches the
     * caller.
     */
    public static Drawable getActionBarIcon(pPragma.PragmaKindEnum variant) {
        switch(variant) {
            // none shares royal with the two royal constants here and in the one-argument
            // getMenuActionBarIcon, while the element lookups send none to base.
            case none:
            case royal_market:
            case royal_cli_market:
                return com.selvorix.pos.themes.royal.cInterface.getActionBarIcon();
            case selvorix_ecr_market:
            case selvorix_market:
            case selvorix_apitest:
            case selvorix_apidev:
            case selvorix_cli_market:
            case selvorix_cashr_market:
            case selvorix_mypos:
            case selvorix_vne_market:
                return com.selvorix.pos.themes.main.cInterface.getActionBarIcon();
            case selvorix_sabadell:
                return com.selvorix.pos.themes.main.blue.cInterface.getActionBarIcon();
            case kiosk_beta:
            case kiosk_market:
                return com.selvorix.pos.themes.kiosk.cInterface.getActionBarIcon();
            case unicopos_batch:
            case unicopos_market:
            case unicopos_cashr_market:
            case unicopos_cli_market:
            case unicopos_makro:
                return com.selvorix.pos.themes.unicopos.cInterface.getActionBarIcon();

            case posd_market:
            case posd_cli_market:
                return com.selvorix.pos.themes.posd.cInterface.getActionBarIcon();

            case trezam_market:
                return com.selvorix.pos.themes.trezam.cInterface.getActionBarIcon();
            case maestro_market:
                return com.selvorix.pos.themes.maestro.cInterface.getActionBarIcon();
            case maestro_kiosk:
                return com.selvorix.pos.themes.maestrok.cInterface.getActionBarIcon();
            case veripos:
                return com.selvorix.pos.themes.veripos.cInterface.getActionBarIcon();
            case posibly:
                return com.selvorix.pos.themes.posibly.cInterface.getActionBarIcon();

        }
        // Constants without a case get null, not a base icon, so callers must handle a missing
        // icon.
        return null;
    }

    /**
     * Returns the selected theme package's boolean for the element named by elID and elName; there
     * is no fallback chain, so whatever that one package returns is final.
     */
    public static boolean getBooleanElement(pPragma.PragmaKindEnum variant,String elID,String elName) {
        switch(variant) {
            case none:
                // none reads base, the same package that answers unlisted constants after the
                // switch.
                return com.selvorix.pos.themes.base.cInterface.getBooleanElement(elID, elName);
            case selvorix_ecr_market:
            case selvorix_market:
            case selvorix_apitest:
            case selvorix_apidev:
            case selvorix_cli_market:
            case selvorix_cashr_market:
            case selvorix_mypos:
            case selvorix_vne_market:
                return com.selvorix.pos.themes.main.cInterface.getBooleanElement(elID, elName);
            case selvorix_sabadell:
                return com.selvorix.pos.themes.main.blue.cInterface.getBooleanElement(elID, elName);

            case kiosk_beta:
            case kiosk_market:
                return com.selvorix.pos.themes.kiosk.cInterface.getBooleanElement(elID, elName);

            case royal_market:
            case royal_cli_market:
                return com.selvorix.pos.themes.royal.cInterface.getBooleanElement(elID, elName);

            case unicopos_batch:
            case unicopos_market:
            case unicopos_cashr_market:
            case unicopos_cli_market:
            case unicopos_makro:
                return com.selvorix.pos.themes.unicopos.cInterface.getBooleanElement(elID, elName);

            case posd_market:
            case posd_cli_market:
                return com.selvorix.pos.themes.posd.cInterface.getBooleanElement(elID, elName);

            case trezam_market:
                return com.selvorix.pos.themes.trezam.cInterface.getBooleanElement(elID, elName);
            case maestro_market:
                return com.selvorix.pos.themes.maestro.cInterface.getBooleanElement(elID, elName);
            case maestro_kiosk:
                return com.selvorix.pos.themes.maestrok.cInterface.getBooleanElement(elID, elName);
            case veripos:
                return com.selvorix.pos.themes.veripos.cInterface.getBooleanElement(elID, elName);
            case posibly:
                return com.selvorix.pos.themes.posibly.cInterface.getBooleanElement(elID, elName);
        }
        // Unlisted constants read the flag from base, as none does.
        return com.selvorix.pos.themes.base.cInterface.getBooleanElement(elID, elName);
    }

    /**
     * Forwards to getColorElementInternal, so both names share the same routing and the same
     * exception fallback to base.
     */
    public static int getColorElement(pPragma.PragmaKindEnum variant,String elID,String elName) {
        return getColorElementInternal(variant, elID, elName);
    }

    /**
     * Returns the color as a resource id rather than a resolved color value. none has no case and
     * reaches the base call after the switch, while each royal, selvorix, kiosk, unicopos and posd
     * constant goes to its family package.
     */
    public static int getColorElementAsResource(pPragma.PragmaKindEnum variant,String elID,String elName) {
        try {
            switch (variant) {
                case royal_market:
                case royal_cli_market:
                    return com.selvorix.pos.themes.royal.cInterface.getColorElementAsResource(elID, elName);
                case selvorix_ecr_market:
                case selvorix_market:
                case selvorix_apitest:
                case selvorix_apidev:
                case selvorix_cli_market:
                case selvorix_cashr_market:
                case selvorix_mypos:
                case selvorix_vne_market:
                    return com.selvorix.pos.themes.main.cInterface.getColorElementAsResource(elID, elName);
                case selvorix_sabadell:
                    return com.selvorix.pos.themes.main.blue.cInterface.getColorElementAsResource(elID, elName);
                case kiosk_beta:
                case kiosk_market:
                    return com.selvorix.pos.themes.kiosk.cInterface.getColorElementAsResource(elID, elName);
                case unicopos_batch:
                case unicopos_market:
                case unicopos_cashr_market:
                case unicopos_cli_market:
                case unicopos_makro:
                    return com.selvorix.pos.themes.unicopos.cInterface.getColorElementAsResource(elID, elName);
                case posd_market:
                case posd_cli_market:
                    return com.selvorix.pos.themes.posd.cInterface.getColorElementAsResource(elID, elName);

                case trezam_market:
                    return com.selvorix.pos.themes.trezam.cInterface.getColorElementAsResource(elID, elName);
                case maestro_market:
                    return com.selvorix.pos.themes.maestro.cInterface.getColorElementAsResource(elID, elName);
                case maestro_kiosk:
                    return com.selvorix.pos.themes.maestrok.cInterface.getColorElementAsResource(elID, elName);
                case veripos:
                    return com.selvorix.pos.themes.veripos.cInterface.getColorElementAsResource(elID, elName);
                case posibly:
                    return com.selvorix.pos.themes.posibly.cInterface.getColorElementAsResource(elID, elName);

            }
            // Normal path for none and for any constant without a case.
            return com.selvorix.pos.themes.base.cInterface.getColorElementAsResource(elID, elName);
        }
        catch (Exception e) {
            // On any exception, including a null variant, the caller receives base
            // getColorElementAsResource's result, so the value is still a resource id.
            return com.selvorix.pos.themes.base.cInterface.getColorElementAsResource(elID, elName);
        }
    }

    /**
     * Does the work for getColorElement: picks the resolved color from one theme package by
     * variant, with none and unlisted constants going to base. The try block covers both the
     * switch and the theme call, so an exception thrown inside, say, the posd package also ends at
     * base.
     */
    public static int getColorElementInternal(pPragma.PragmaKindEnum variant,String elID,String elName) {
        try {
            switch (variant) {
                case royal_market:
                case royal_cli_market:
                    // Royal constants read colors from royal only; unlike the drawable and layout
                    // lookups there is no main.blue step.
                    return com.selvorix.pos.themes.royal.cInterface.getColorElement(elID, elName);
                case selvorix_ecr_market:
                case selvorix_market:
                case selvorix_apitest:
                case selvorix_apidev:
                case selvorix_cli_market:
                case selvorix_cashr_market:
                case selvorix_mypos:
                case selvorix_vne_market:
                    return com.selvorix.pos.themes.main.cInterface.getColorElement(elID, elName);
                case selvorix_sabadell:
                    return com.selvorix.pos.themes.main.blue.cInterface.getColorElement(elID, elName);
                case kiosk_beta:
                case kiosk_market:
                    return com.selvorix.pos.themes.kiosk.cInterface.getColorElement(elID, elName);
                case unicopos_batch:
                case unicopos_market:
                case unicopos_cashr_market:
                case unicopos_cli_market:
                case unicopos_makro:
                    return com.selvorix.pos.themes.unicopos.cInterface.getColorElement(elID, elName);

                case posd_market:
                case posd_cli_market:
                    return com.selvorix.pos.themes.posd.cInterface.getColorElement(elID, elName);

                case trezam_market:
                    return com.selvorix.pos.themes.trezam.cInterface.getColorElement(elID, elName);
                case maestro_market:
                    return com.selvorix.pos.themes.maestro.cInterface.getColorElement(elID, elName);
                case maestro_kiosk:
                    return com.selvorix.pos.themes.maestrok.cInterface.getColorElement(elID, elName);
                case veripos:
                    return com.selvorix.pos.themes.veripos.cInterface.getColorElement(elID, elName);
                case posibly:
                    return com.selvorix.pos.themes.posibly.cInterface.getColorElement(elID, elName);

            }
            // Normal path for none and unlisted constants.
            return com.selvorix.pos.themes.base.cInterface.getColorElement(elID, elName);
        } catch (Exception e) {
            // Any exception from the switch or a theme call is swallowed and base is asked
            // instead; if this base call throws too, that exception leaves the method.
            return com.selvorix.pos.themes.base.cInterface.getColorElement(elID, elName);
        }
    }

    /**
     * Returns a float dimension from the variant's theme package; the switch covers the same
     * constants as getBooleanElement and, like it, sends none to base with no further fallback.
     */
    public static float getDimensionElement(pPragma.PragmaKindEnum variant,String elID,String elName) {
        switch(variant) {
            case none:
                return com.selvorix.pos.themes.base.cInterface.getDimensionElement(elID, elName);
            case selvorix_ecr_market:
            case selvorix_market:
            case selvorix_apitest:
            case selvorix_apidev:
            case selvorix_cli_market:
            case selvorix_cashr_market:
            case selvorix_mypos:
            case selvorix_vne_market:
                return com.selvorix.pos.themes.main.cInterface.getDimensionElement(elID, elName);
            case selvorix_sabadell:
                return com.selvorix.pos.themes.main.blue.cInterface.getDimensionElement(elID, elName);
            case kiosk_beta:
            case kiosk_market:
                return com.selvorix.pos.themes.kiosk.cInterface.getDimensionElement(elID, elName);

            case royal_market:
            case royal_cli_market:
                return com.selvorix.pos.themes.royal.cInterface.getDimensionElement(elID, elName);

            case unicopos_batch:
            case unicopos_market:
            case unicopos_cashr_market:
            case unicopos_cli_market:
            case unicopos_makro:
                return com.selvorix.pos.themes.unicopos.cInterface.getDimensionElement(elID, elName);

            case posd_market:
            case posd_cli_market:
                return com.selvorix.pos.themes.posd.cInterface.getDimensionElement(elID, elName);

            case trezam_market:
                return com.selvorix.pos.themes.trezam.cInterface.getDimensionElement(elID, elName);
            case maestro_market:
                return com.selvorix.pos.themes.maestro.cInterface.getDimensionElement(elID, elName);
            case maestro_kiosk:
                return com.selvorix.pos.themes.maestrok.cInterface.getDimensionElement(elID, elName);
            case veripos:
                return com.selvorix.pos.themes.veripos.cInterface.getDimensionElement(elID, elName);
            case posibly:
                return com.selvorix.pos.themes.posibly.cInterface.getDimensionElement(elID, elName);
        }
        // Unlisted constants use the base dimension.
        return com.selvorix.pos.themes.base.cInterface.getDimensionElement(elID, elName);
    }

    /**
     * Resolves a Drawable by trying packages in order and keeping the first non-null result. Most
     * variants try their own package and then base, while kiosk, royal and maestro_kiosk add a
     * middle step. Null is returned only when every package tried returns null.
     */
    public static Drawable getDrawableElement(pPragma.PragmaKindEnum variant,String elID,String elName) {
        Drawable retorno;
        switch (variant) {
            case none:
                retorno = com.selvorix.pos.themes.base.cInterface.getDrawableElement(elID, elName);
                if (retorno == null)
                    retorno = com.selvorix.pos.themes.base.cInterface.getDrawableElement(elID, elName);
                return retorno;
            case selvorix_ecr_market:
            case selvorix_market:
            case selvorix_apitest:
            case selvorix_apidev:
            case selvorix_cli_market:
            case selvorix_cashr_market:
            case selvorix_mypos:
            case selvorix_vne_market:
                // The selvorix group tries main, then base; only a null from main triggers the
                // second call.
                retorno = com.selvorix.pos.themes.main.cInterface.getDrawableElement(elID, elName);
                if (retorno == null)
                    retorno = com.selvorix.pos.themes.base.cInterface.getDrawableElement(elID, elName);
                return retorno;
            case selvorix_sabadell:
                retorno = com.selvorix.pos.themes.main.blue.cInterface.getDrawableElement(elID, elName);
                if (retorno == null)
                    retorno = com.selvorix.pos.themes.base.cInterface.getDrawableElement(elID, elName);
                return retorno;
            // Kiosk constants fall back through main before base. Example: if kiosk returns null
            // and main returns an icon, that icon is returned and base is never called.
            case kiosk_beta:
            case kiosk_market:
                retorno = com.selvorix.pos.themes.kiosk.cInterface.getDrawableElement(elID, elName);
                if (retorno==null)
                    retorno = com.selvorix.pos.themes.main.cInterface.getDrawableElement(elID, elName);
                if (retorno==null)
                    retorno = com.selvorix.pos.themes.base.cInterface.getDrawableElement(elID, elName);
                return retorno;

            // Royal constants fall back to main.blue, the selvorix_sabadell package, not to main,
            // and only then to base.
            case royal_market:
            case royal_cli_market:
                retorno = com.selvorix.pos.themes.royal.cInterface.getDrawableElement(elID, elName);
                if (retorno==null)
                    retorno = com.selvorix.pos.themes.main.blue.cInterface.getDrawableElement(elID, elName);
                if (retorno==null)
                    retorno = com.selvorix.pos.themes.base.cInterface.getDrawableElement(elID, elName);
                return retorno;

            case unicopos_batch:
            case unicopos_market:
            case unicopos_cashr_market:
            case unicopos_cli_market:
            case unicopos_makro:
                // unicopos, posd, trezam, maestro, veripos and posibly each use a two-step chain:
                // their own package, then base.
                retorno = com.selvorix.pos.themes.unicopos.cInterface.getDrawableElement(elID, elName);
                if (retorno == null)
                    retorno = com.selvorix.pos.themes.base.cInterface.getDrawableElement(elID, elName);
                return retorno;

            case posd_market:
            case posd_cli_market:
                retorno = com.selvorix.pos.themes.posd.cInterface.getDrawableElement(elID, elName);
                if (retorno == null)
                    retorno = com.selvorix.pos.themes.base.cInterface.getDrawableElement(elID, elName);
                return retorno;
            case trezam_market:
                retorno = com.selvorix.pos.themes.trezam.cInterface.getDrawableElement(elID, elName);
                if (retorno == null)
                    retorno = com.selvorix.pos.themes.base.cInterface.getDrawableElement(elID, elName);
                return retorno;
            case maestro_market:
                retorno = com.selvorix.pos.themes.maestro.cInterface.getDrawableElement(elID, elName);
                if (retorno == null)
                    retorno = com.selvorix.pos.themes.base.cInterface.getDrawableElement(elID, elName);
                return retorno;
            // maestro_kiosk tries maestrok, then maestro, then base; with maestrok and maestro
            // both returning null, base decides the result.
            case maestro_kiosk:
                retorno = com.selvorix.pos.themes.maestrok.cInterface.getDrawableElement(elID, elName);
                if (retorno==null)
                    retorno = com.selvorix.pos.themes.maestro.cInterface.getDrawableElement(elID, elName);
                if (retorno==null)
                    retorno = com.selvorix.pos.themes.base.cInterface.getDrawableElement(elID, elName);
                return retorno;
            case veripos:
                retorno = com.selvorix.pos.themes.veripos.cInterface.getDrawableElement(elID, elName);
                if (retorno == null)
                    retorno = com.selvorix.pos.themes.base.cInterface.getDrawableElement(elID, elName);
                return retorno;
            case posibly:
                retorno = com.selvorix.pos.themes.posibly.cInterface.getDrawableElement(elID, elName);
                if (retorno == null)
                    retorno = com.selvorix.pos.themes.base.cInterface.getDrawableElement(elID, elName);
                return retorno;
        }
        // Reached only by constants with no case; base alone is asked and its result, null
        // included, is returned.
        return com.selvorix.pos.themes.base.cInterface.getDrawableElement(elID, elName);
    }

    /**
     * Same fallback chains as getDrawableElement, but over resource ids, where 0 marks no match
     * and moves on to the next package; Android never assigns 0 to a real resource. Unlike
     * getDrawableElement, none has no case and goes straight to the base call after the switch.
     */
    public static int getDrawableElementAsResource(pPragma.PragmaKindEnum variant,String elID,String elName) {
        int retorno;
        switch(variant) {
            // Example: for royal_market, if royal returns 0 and main.blue returns a nonzero id,
            // that id is returned and base is skipped.
            case royal_market:
            case royal_cli_market:
                retorno=com.selvorix.pos.themes.royal.cInterface.getDrawableElementAsResource(elID, elName);
                if (retorno==0) retorno=com.selvorix.pos.themes.main.blue.cInterface.getDrawableElementAsResource(elID, elName);
                if (retorno==0) retorno=com.selvorix.pos.themes.base.cInterface.getDrawableElementAsResource(elID, elName);
                return retorno;
            case selvorix_ecr_market:
            case selvorix_market:
            case selvorix_apitest:
            case selvorix_apidev:
            case selvorix_cli_market:
            case selvorix_cashr_market:
            case selvorix_mypos:
            case selvorix_vne_market:
                retorno=com.selvorix.pos.themes.main.cInterface.getDrawableElementAsResource(elID, elName);
                if (retorno==0) retorno=com.selvorix.pos.themes.base.cInterface.getDrawableElementAsResource(elID, elName);
                return retorno;
            case selvorix_sabadell:
                retorno=com.selvorix.pos.themes.main.blue.cInterface.getDrawableElementAsResource(elID, elName);
                if (retorno==0) retorno=com.selvorix.pos.themes.base.cInterface.getDrawableElementAsResource(elID, elName);
                return retorno;
            case kiosk_beta:
            case kiosk_market:
                // Kiosk ids come from kiosk, then main, then base, in the same order as the kiosk
                // chain in getDrawableElement.
                retorno=com.selvorix.pos.themes.kiosk.cInterface.getDrawableElementAsResource(elID, elName);
                if (retorno==0)
                    retorno=com.selvorix.pos.themes.main.cInterface.getDrawableElementAsResource(elID, elName);
                if (retorno==0)
                    retorno=com.selvorix.pos.themes.base.cInterface.getDrawableElementAsResource(elID, elName);
                return retorno;

            case unicopos_batch:
            case unicopos_market:
            case unicopos_cashr_market:
            case unicopos_cli_market:
            case unicopos_makro:
                // The remaining families use two steps, own package then base, tested against 0.
                retorno=com.selvorix.pos.themes.unicopos.cInterface.getDrawableElementAsResource(elID, elName);
                if (retorno==0) retorno=com.selvorix.pos.themes.base.cInterface.getDrawableElementAsResource(elID, elName);
                return retorno;
            case posd_market:
            case posd_cli_market:
                retorno=com.selvorix.pos.themes.posd.cInterface.getDrawableElementAsResource(elID, elName);
                if (retorno==0) retorno=com.selvorix.pos.themes.base.cInterface.getDrawableElementAsResource(elID, elName);
                return retorno;
            case trezam_market:
                retorno=com.selvorix.pos.themes.trezam.cInterface.getDrawableElementAsResource(elID, elName);
                if (retorno==0) retorno=com.selvorix.pos.themes.base.cInterface.getDrawableElementAsResource(elID, elName);
                return retorno;
            case maestro_market:
                retorno=com.selvorix.pos.themes.maestro.cInterface.getDrawableElementAsResource(elID, elName);
                if (retorno==0) retorno=com.selvorix.pos.themes.base.cInterface.getDrawableElementAsResource(elID, elName);
                return retorno;
            case maestro_kiosk:
                // maestro_kiosk falls back to maestro before base.
                retorno=com.selvorix.pos.themes.maestrok.cInterface.getDrawableElementAsResource(elID, elName);
                if (retorno==0) retorno=com.selvorix.pos.themes.maestro.cInterface.getDrawableElementAsResource(elID, elName);
                if (retorno==0) retorno=com.selvorix.pos.themes.base.cInterface.getDrawableElementAsResource(elID, elName);
                return retorno;
            case veripos:
                retorno=com.selvorix.pos.themes.veripos.cInterface.getDrawableElementAsResource(elID, elName);
                if (retorno==0) retorno=com.selvorix.pos.themes.base.cInterface.getDrawableElementAsResource(elID, elName);
                return retorno;
            case posibly:
                retorno=com.selvorix.pos.themes.posibly.cInterface.getDrawableElementAsResource(elID, elName);
                if (retorno==0) retorno=com.selvorix.pos.themes.base.cInterface.getDrawableElementAsResource(elID, elName);
                return retorno;
        }
        // none and unlisted constants go to base; a 0 from base is returned as is.
        return com.selvorix.pos.themes.base.cInterface.getDrawableElementAsResource(elID, elName);
    }

    /**
     * Every case ends at the base call after the switch: none breaks out and every other listed
     * constant falls through to the closing brace. Each non-null variant therefore reads its
     * integer from base, while a null variant still throws at the switch.
     */
    public static int getIntegerElement(pPragma.PragmaKindEnum variant,String elID,String elName) {
        switch(variant) {
            case none:
                break;
            case selvorix_ecr_market:
            case selvorix_market:
            case selvorix_apitest:
            case selvorix_apidev:
            case selvorix_cli_market:
            case selvorix_cashr_market:
            case selvorix_mypos:
            case selvorix_vne_market:
            case selvorix_sabadell:
            case kiosk_beta:
            case kiosk_market:

            case royal_market:
            case royal_cli_market:

            case unicopos_batch:
            case unicopos_market:
            case unicopos_cashr_market:
            case unicopos_cli_market:
            case unicopos_makro:

            case posd_market:
            case posd_cli_market:

            case trezam_market:
            case maestro_market:
            case maestro_kiosk:
            case veripos:
            case posibly:

        }
        // Single source for integer elements across all non-null variants.
        return com.selvorix.pos.themes.base.cInterface.getIntegerElement(elID, elName);
    }

    /**
     * Returns a layout resource id with the same package order as getDrawableElementAsResource,
     * treating 0 as missing; none and unlisted constants skip the cases and use base.
     */
    public static int getLayoutElementAsResource(pPragma.PragmaKindEnum variant,String elID,String elName) {
        int retorno;
        switch (variant) {
            // Royal layouts fall back to main.blue, then base.
            case royal_market:
            case royal_cli_market:
                retorno=com.selvorix.pos.themes.royal.cInterface.getLayoutElementAsResource(elID, elName);
                if (retorno==0) retorno=com.selvorix.pos.themes.main.blue.cInterface.getLayoutElementAsResource(elID, elName);
                if (retorno==0) retorno=com.selvorix.pos.themes.base.cInterface.getLayoutElementAsResource(elID, elName);
                return retorno;
            case selvorix_ecr_market:
            case selvorix_market:
            case selvorix_apitest:
            case selvorix_apidev:
            case selvorix_cli_market:
            case selvorix_cashr_market:
            case selvorix_mypos:
            case selvorix_vne_market:
                retorno=com.selvorix.pos.themes.main.cInterface.getLayoutElementAsResource(elID, elName);
                if (retorno==0) retorno=com.selvorix.pos.themes.base.cInterface.getLayoutElementAsResource(elID, elName);
                return retorno;
            case selvorix_sabadell:
                retorno=com.selvorix.pos.themes.main.blue.cInterface.getLayoutElementAsResource(elID, elName);
                if (retorno==0) retorno=com.selvorix.pos.themes.base.cInterface.getLayoutElementAsResource(elID, elName);
                return retorno;
            case kiosk_beta:
            case kiosk_market:
                // Kiosk layouts try kiosk, main and base in that order; each later check runs only
                // while retorno is still 0.
                retorno=com.selvorix.pos.themes.kiosk.cInterface.getLayoutElementAsResource(elID, elName);
                if (retorno==0)
                    retorno=com.selvorix.pos.themes.main.cInterface.getLayoutElementAsResource(elID, elName);
                if (retorno==0)
                    retorno=com.selvorix.pos.themes.base.cInterface.getLayoutElementAsResource(elID, elName);
                return retorno;

            case unicopos_batch:
            case unicopos_market:
            case unicopos_cashr_market:
            case unicopos_cli_market:
            case unicopos_makro:
                retorno=com.selvorix.pos.themes.unicopos.cInterface.getLayoutElementAsResource(elID, elName);
                if (retorno==0) retorno=com.selvorix.pos.themes.base.cInterface.getLayoutElementAsResource(elID, elName);
                return retorno;
            case posd_market:
            case posd_cli_market:
                retorno=com.selvorix.pos.themes.posd.cInterface.getLayoutElementAsResource(elID, elName);
                if (retorno==0) retorno=com.selvorix.pos.themes.base.cInterface.getLayoutElementAsResource(elID, elName);
                return retorno;
            case trezam_market:
                retorno=com.selvorix.pos.themes.trezam.cInterface.getLayoutElementAsResource(elID, elName);
                if (retorno==0) retorno=com.selvorix.pos.themes.base.cInterface.getLayoutElementAsResource(elID, elName);
                return retorno;
            case maestro_market:
                retorno=com.selvorix.pos.themes.maestro.cInterface.getLayoutElementAsResource(elID, elName);
                if (retorno==0) retorno=com.selvorix.pos.themes.base.cInterface.getLayoutElementAsResource(elID, elName);
                return retorno;
            case maestro_kiosk:
                // maestro_kiosk: maestrok, then maestro, then base.
                retorno=com.selvorix.pos.themes.maestrok.cInterface.getLayoutElementAsResource(elID, elName);
                if (retorno==0) retorno=com.selvorix.pos.themes.maestro.cInterface.getLayoutElementAsResource(elID, elName);
                if (retorno==0) retorno=com.selvorix.pos.themes.base.cInterface.getLayoutElementAsResource(elID, elName);
                return retorno;
            case veripos:
                retorno=com.selvorix.pos.themes.veripos.cInterface.getLayoutElementAsResource(elID, elName);
                if (retorno==0) retorno=com.selvorix.pos.themes.base.cInterface.getLayoutElementAsResource(elID, elName);
                return retorno;
            case posibly:
                retorno=com.selvorix.pos.themes.posibly.cInterface.getLayoutElementAsResource(elID, elName);
                if (retorno==0) retorno=com.selvorix.pos.themes.base.cInterface.getLayoutElementAsResource(elID, elName);
                return retorno;
        }
        // Default for none and unlisted constants.
        return com.selvorix.pos.themes.base.cInterface.getLayoutElementAsResource(elID, elName);
    }

    /**
     * Menu counterpart of the one-argument getActionBarIcon with the same routing: none goes to
     * royal, and no result is checked for null.
     */
    public static Drawable getMenuActionBarIcon(pPragma.PragmaKindEnum variant) {
        switch(variant) {
            case none:
            case royal_market:
            case royal_cli_market:
                return com.selvorix.pos.themes.royal.cInterface.getMenuActionBarIcon();
            case selvorix_ecr_market:
            case selvorix_market:
            case selvorix_apitest:
            case selvorix_apidev:
            case selvorix_cli_market:
            case selvorix_cashr_market:
            case selvorix_mypos:
            case selvorix_vne_market:
                return com.selvorix.pos.themes.main.cInterface.getMenuActionBarIcon();
            case selvorix_sabadell:
                return com.selvorix.pos.themes.main.blue.cInterface.getMenuActionBarIcon();
            case kiosk_beta:
            case kiosk_market:
                return com.selvorix.pos.themes.kiosk.cInterface.getMenuActionBarIcon();

            case unicopos_batch:
            case unicopos_market:
            case unicopos_cashr_market:
            case unicopos_cli_market:
            case unicopos_makro:
                return com.selvorix.pos.themes.unicopos.cInterface.getMenuActionBarIcon();

            case posd_market:
            case posd_cli_market:
                return com.selvorix.pos.themes.posd.cInterface.getMenuActionBarIcon();

            case trezam_market:
                return com.selvorix.pos.themes.trezam.cInterface.getMenuActionBarIcon();
            case maestro_market:
                return com.selvorix.pos.themes.maestro.cInterface.getMenuActionBarIcon();
            case maestro_kiosk:
                return com.selvorix.pos.themes.maestrok.cInterface.getMenuActionBarIcon();
            case veripos:
                return com.selvorix.pos.themes.veripos.cInterface.getMenuActionBarIcon();
            case posibly:
                return com.selvorix.pos.themes.posibly.cInterface.getMenuActionBarIcon();
        }
        // Unlisted constants get null.
        return null;
    }

    /**
     * Module-specific icon: only posd_market and posd_cli_market look it up, passing module to the
     * posd package, and every other listed constant breaks out and gets null. Nothing here falls
     * back to the one-argument getActionBarIcon.
     */
    public static Drawable getActionBarIcon(pPragma.PragmaKindEnum variant,String module) {
        switch(variant) {
            case none:
            case royal_market:
            case royal_cli_market:
            case selvorix_ecr_market:
            case selvorix_market:
            case selvorix_apitest:
            case selvorix_apidev:
            case selvorix_cli_market:
            case selvorix_cashr_market:
            case selvorix_mypos:
            case selvorix_vne_market:
            case selvorix_sabadell:
            case kiosk_beta:
            case kiosk_market:
            case unicopos_batch:
            case unicopos_market:
            case unicopos_cashr_market:
            case unicopos_cli_market:
            case unicopos_makro:

            case trezam_market:
            case maestro_market:
            case maestro_kiosk:
            case veripos:
            case posibly:
                break;
            // posd is the only theme package asked for per-module icons here.
            case posd_market:
            case posd_cli_market:
                return com.selvorix.pos.themes.posd.cInterface.getActionBarIcon(module);
        }
        // Result for every non-posd constant, listed or not.
        return null;
    }

    /**
     * Menu counterpart of getActionBarIcon(variant, module) with the same rule: only the posd
     * constants reach a theme package.
     */
    public static Drawable getMenuActionBarIcon(pPragma.PragmaKindEnum variant,String module) {
        switch(variant) {
            case none:
            case royal_market:
            case royal_cli_market:
            case selvorix_ecr_market:
            case selvorix_market:
            case selvorix_apitest:
            case selvorix_apidev:
            case selvorix_cli_market:
            case selvorix_cashr_market:
            case selvorix_mypos:
            case selvorix_vne_market:
            case selvorix_sabadell:
            case kiosk_beta:
            case kiosk_market:
            case unicopos_batch:
            case unicopos_market:
            case unicopos_cashr_market:
            case unicopos_cli_market:
            case unicopos_makro:
            case trezam_market:
            case maestro_market:
            case maestro_kiosk:
            case veripos:
            case posibly:
                break;

            // The module string goes to posd unchanged, and a null from posd reaches the caller.
            case posd_market:
            case posd_cli_market:
                return com.selvorix.pos.themes.posd.cInterface.getMenuActionBarIcon(module);
        }
        // Null for all other constants.
        return null;
    }
}
