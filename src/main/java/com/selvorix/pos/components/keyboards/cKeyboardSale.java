/*
 * Builds the on-screen sale keyboard as a set of numbered, named key regions ("default", "mini",
 * "line", "header", "none") and reports which of "default" or "mini" starts active. The
 * constructor picks the landscape or portrait layout from pBasics.isLandscapeCashRegister() and
 * passes its boolean as hideLineZone, which either drops or shrinks the line-editing keys.
 * Portrait also splits on kiosk mode, where only "default" and "line" regions are built. Most icon
 * keys are chained through KeyLabeler.labelAndGetIcon, so the order in which keys are added also
 * decides which text each one gets.
 */
package com.selvorix.pos.components.keyboards;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum.gsKeyboardPanelKeyButtonColorEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.fpKeyboardPanel;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMainObject;




/**
 * Sale keyboard panel; all of its regions are registered during construction, so the layout is
 * fixed by the device orientation and configuration read at that moment.
 */
public class cKeyboardSale extends fpKeyboardPanel {

    /**
     * Returns the name of the region to show first; it always names a region the matching build
     * method creates. Landscape and kiosk always get "default"; only a portrait, non-kiosk
     * register can get "mini".
     */
    @Override
    public String getDefaultKeyboard() {
        if (pBasics.isLandscapeCashRegister())
            return "default";
        else {
            if (psCommon.currentPragma.isKiosk)
                return "default";
            else {
                // CAJA/KEYBOARDSIZE equal to "N" selects the one-row "mini" region; any other
                // value falls back to "default". Example: portrait, not kiosk, value "N" gives
                // "mini"; value "S" gives "default".
                if (pBasics.isEquals("N",fpConfigData.getConfig("CAJA","KEYBOARDSIZE")))
                    return "mini";
                else
                    return "default";
            }
        }
    }

    /**
     * Adds five regions with ids 1 to 5, each a single column of six cells, except "none", which
     * has no cells. "line" is filled only when hideLineZone is false; otherwise it is still added
     * under id 3 but with zero rows and columns. Each region sets mVisorVisible false and
     * mSimulateVisor true.
     */
    public final void buildLandscapeKeyboard(boolean hideLineZone) {
        KeyRegion region;
        KeyDefinition key;
        Drawable Icon;

        {
            // Six cells, six keys: two Empty placeholders, then Park, Descartar, FastCash and
            // Cash, which puts the action keys at the bottom of the column.
            region = AddKeyRegion(1,"default");
            region.mVisorVisible = false;
            region.mSimulateVisor = true;
            region.mTextoAdaptivo = false;

            region.setNumColumns(1);
            region.setNumRows(6);

            // The Empty keys only take up cells; they keep the four action keys in the last four
            // rows.
            key = region.addKey("","",null,gsKeyboardPanelKeyButtonKindEnum.Empty);
            key = region.addKey("","",null,gsKeyboardPanelKeyButtonKindEnum.Empty);

            // CLNT/ZONASPUESTOSSINO equal to "S" gives Park a second, alternate Recover key with
            // its own readable text and colour. Any other value gives a plain Park key with only
            // the KB_PARK text.
            if (pBasics.isEquals(fpConfigData.getConfig("CLNT", "ZONASPUESTOSSINO"), "S")){
                Icon = cCommon.getDrawable(R.drawable.kb_park);
                key = region.addKey("Park","",Icon,gsKeyboardPanelKeyButtonKindEnum.Custom);
                key.setReadableText(cCommon.getLanguageString("KB_PARK"));
                key.setReadableAltText(cCommon.getLanguageString("KB_RECOVER"));
                key.buttonColor = gsKeyboardPanelKeyButtonColorEnum.Blue;
                key.altButtonColor = gsKeyboardPanelKeyButtonColorEnum.Blue;
                Icon = cCommon.getDrawable(R.drawable.kb_recover);
                // addKeyOnFill is called on the Park key, not on the region, so Recover is
                // attached to Park and the region still holds six keys.
                key.addKeyOnFill("Recover","",Icon,gsKeyboardPanelKeyButtonKindEnum.Custom);
            }
            else{
                // Without the Recover alternative, Park gets debounced clicks and its readable
                // text in one chain.
                Icon = cCommon.getDrawable(R.drawable.kb_park);
                key = region.addKey("Park","",Icon,gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick();
                key.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue).setReadableText(cCommon.getLanguageString("KB_PARK"));
            }

            Icon = cCommon.getDrawable(R.drawable.kb_cross);
            // keyC is kept in its own variable because the next FastCash key passes it to
            // KeyLabeler.labelAndGetIcon.
            final KeyDefinition keyC = region.addKey("Descartar","",Icon,gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick();
            keyC.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Red);

            // KeyLabeler.labelAndGetIcon receives the key added just before, the text key naming that key, and
            // the drawable for the new key. Its result is the new key's icon. When keys are
            // reordered, these arguments must move with them so each call still points at its
            // neighbour.
            key = region.addKey("FastCash","", KeyLabeler.labelAndGetIcon("KB_DESCARTAR",keyC,R.drawable.kb_fastcash),gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick();
            // FastCash is last in its labeling chain: no later labelAndGetIcon call receives it,
            // so it sets its own KB_FASTCASH text. Cash, below, does the same with KB_CASH.
            key.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Green).setReadableText(cCommon.getLanguageString("KB_FASTCASH")).enabled = true;

            // KeyFactory.createKey takes the drawable id first and the region second. The key it
            // returns is coloured and labelled like the other keys.
            key = KeyFactory.createKey(R.drawable.kb_cobrar,region,"Cash","",gsKeyboardPanelKeyButtonKindEnum.Custom);
            key.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Green).setReadableText(cCommon.getLanguageString("KB_CASH")).enabled = true;
        }

        {
            // Same six cells as "default", but keys come from KeyFactory.createKey, which
            // builds the key from a drawable id on the given region.
            region = AddKeyRegion(2,"mini");
            region.mVisorVisible = false;
            region.mSimulateVisor = true;
            region.mTextoAdaptivo = false;

            region.setNumColumns(1);
            region.setNumRows(6);

            key = region.addKey("","",null,gsKeyboardPanelKeyButtonKindEnum.Empty);
            key = region.addKey("","",null,gsKeyboardPanelKeyButtonKindEnum.Empty);

            // Same Park/Recover choice as in "default". The Park keys differ only in how they are
            // created and in whether debounced clicks are enabled.
            if (pBasics.isEquals(fpConfigData.getConfig("CLNT", "ZONASPUESTOSSINO"), "S")){
                key = KeyFactory.createKey(R.drawable.kb_park,region,"Park","",gsKeyboardPanelKeyButtonKindEnum.Custom);
                key.setReadableText(cCommon.getLanguageString("KB_PARK"));
                key.setReadableAltText(cCommon.getLanguageString("KB_RECOVER"));
                key.buttonColor = gsKeyboardPanelKeyButtonColorEnum.Blue;
                key.altButtonColor = gsKeyboardPanelKeyButtonColorEnum.Blue;
                key.addKeyOnFill("Recover","",cCommon.getDrawable(R.drawable.kb_recover),gsKeyboardPanelKeyButtonKindEnum.Custom);
            }
            else
                KeyFactory.createKey(R.drawable.kb_park,region,"Park","",gsKeyboardPanelKeyButtonKindEnum.Custom).setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue).setReadableText(cCommon.getLanguageString("KB_PARK"));

            // keyC is final so it can be passed to the labeler on the next line; Descartar's own
            // text comes from that call.
            final KeyDefinition keyC = KeyFactory.createKey(R.drawable.kb_cross,region,"Descartar","",gsKeyboardPanelKeyButtonKindEnum.Custom);
            keyC.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Red);

            key = region.addKey("FastCash","", KeyLabeler.labelAndGetIcon("KB_DESCARTAR",keyC,R.drawable.kb_fastcash),gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick();
            key.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Green).setReadableText(cCommon.getLanguageString("KB_FASTCASH")).enabled = true;

            key = KeyFactory.createKey(R.drawable.kb_cobrar,region,"Cash","",gsKeyboardPanelKeyButtonKindEnum.Custom);
            key.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Green).setReadableText(cCommon.getLanguageString("KB_CASH")).enabled = true;
        }

        // With the line zone shown, region 3 holds six edit keys in one column: Plus, Minus,
        // Delete, Invitar, Nombre, Precio.
        if (!hideLineZone) {
            region = AddKeyRegion(3,"line");
            region.mVisorVisible = false;
            region.mSimulateVisor = true;
            region.mTextoAdaptivo = false;

            region.setNumColumns(1);
            region.setNumRows(6);

            Icon = cCommon.getDrawable(R.drawable.kb_plusline);
            // Plus and Minus use plain drawables and set no readable text here.
            key = region.addKey("Plus", "", Icon, gsKeyboardPanelKeyButtonKindEnum.Custom);
            key.buttonColor = gsKeyboardPanelKeyButtonColorEnum.Blue;

            Icon = cCommon.getDrawable(R.drawable.kb_minusline);
            key = region.addKey("Minus", "", Icon, gsKeyboardPanelKeyButtonKindEnum.Custom);
            key.buttonColor = gsKeyboardPanelKeyButtonColorEnum.Blue;

            Icon = cCommon.getDrawable(R.drawable.kb_delline);
            key = region.addKey("Delete", "", Icon, gsKeyboardPanelKeyButtonKindEnum.Custom);
            key.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Red);
            // Each KeyLabeler.labelAndGetIcon here gets the key just added and its text key: "KB_DELETE_LINE"
            // with Delete, "KB_INVITATION" with Invitar, and "KB_CHANGENAME" with Nombre.
            key = region.addKey("Invitar", "", KeyLabeler.labelAndGetIcon("KB_DELETE_LINE", key, R.drawable.kb_invitation), gsKeyboardPanelKeyButtonKindEnum.Custom);
            key.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Orange);
            key = region.addKey("Nombre", "", KeyLabeler.labelAndGetIcon("KB_INVITATION", key, R.drawable.kb_nombre), gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick();
            key.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Orange);
            // Precio ends the Delete-Invitar-Nombre chain: nothing labels it afterwards, so it
            // sets KB_CHANGEPRICE directly.
            key = region.addKey("Precio", "", KeyLabeler.labelAndGetIcon("KB_CHANGENAME", key, R.drawable.kb_changeprice), gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick();
            key.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Orange).setReadableText(cCommon.getLanguageString("KB_CHANGEPRICE"));


        } else {
            // Sin zona de línea: región vacía
            region = AddKeyRegion(3,"line");
            region.mVisorVisible = false;
            region.mSimulateVisor = true;
            region.mTextoAdaptivo = false;

            // Zero columns and rows keep region 3 registered under "line" with no cells, so both
            // values of hideLineZone yield the same five region ids.
            region.setNumColumns(0);
            region.setNumRows(0);
        }

        {
            // Six header keys, one per cell: Comensales, User, Park, Descartar, FastCash, Cash.
            // Every key from Comensales to Descartar is labelled by the call that adds the next
            // key.
            region = AddKeyRegion(4,"header");
            region.mVisorVisible = false;
            region.mSimulateVisor = true;
            region.mTextoAdaptivo = false;

            region.setNumColumns(1);
            region.setNumRows(6);

            Icon = cCommon.getDrawable(R.drawable.kb_comensales);
            key = region.addKey("Comensales","",Icon,gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick();
            key.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue);
            // Passing Comensales with "KB_NUMCOMENSALES" labels it. User is then passed to Park's
            // call with "KB_CHANGEUSER".
            key = region.addKey("User","", KeyLabeler.labelAndGetIcon("KB_NUMCOMENSALES",key,R.drawable.kb_user),gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick();
            key.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue);

            key = region.addKey("Park","", KeyLabeler.labelAndGetIcon("KB_CHANGEUSER",key,R.drawable.kb_park),gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick();
            key.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue);

            final KeyDefinition keyC = region.addKey("Descartar","", KeyLabeler.labelAndGetIcon("KB_PARK",key,R.drawable.kb_cross),gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick();
            keyC.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Red);

            // This addKey overload also takes a colour (Green) and a trailing 1, so unlike the
            // other regions the colour is not set afterwards.
            key = region.addKey("FastCash","", KeyLabeler.labelAndGetIcon("KB_DESCARTAR",keyC,R.drawable.kb_fastcash),gsKeyboardPanelKeyButtonKindEnum.Custom,gsKeyboardPanelKeyButtonColorEnum.Green,1);
            key.enableDebouncedClick().setReadableText(cCommon.getLanguageString("KB_FASTCASH")).enabled = true;

            Icon = cCommon.getDrawable(R.drawable.kb_cobrar);
            // Cash uses the same overload without the trailing argument, then enables debounced
            // clicks and its KB_CASH text in one chain.
            key = region.addKey("Cash","",Icon,gsKeyboardPanelKeyButtonKindEnum.Custom,gsKeyboardPanelKeyButtonColorEnum.Green);
            key.enableDebouncedClick().setReadableText(cCommon.getLanguageString("KB_CASH")).enabled = true;
        }

        {
            // "none" is an empty 0×0 region under id 5.
            region = AddKeyRegion(5,"none");
            region.mVisorVisible = false;
            region.mSimulateVisor = true;
            region.mTextoAdaptivo = false;

            region.setNumColumns(0);
            region.setNumRows(0);
        }
    }

    /**
     * Builds two regions for a kiosk, or a special Park1 key plus five regions for a staffed
     * register. hideLineZone keeps region "line" in both cases but removes some of its keys. No
     * portrait region sets mSimulateVisor.
     */
    public final void buildPortraitKeyboard(boolean hideLineZone) {
        KeyRegion region;
        KeyDefinition key;
        Drawable Icon;

        // The kiosk flag here comes from cMainObject.INSTANCE.getCurrentPragma();
        // getDefaultKeyboard reads psCommon.currentPragma instead. This branch builds no "mini"
        // region, and getDefaultKeyboard already returns "default" for kiosks.
        if ((cMainObject.INSTANCE.getCurrentPragma().isKiosk)) {
            region = AddKeyRegion(1,"default");
            region.mVisorVisible = false;
            region.mTextoAdaptivo = true;

            region.setNumColumns(1);
            region.setNumRows(4);

            // Four height factors, one per row, matching setNumRows(4) just above.
            ROWS_HEIGHTS = new float[]{0.50f,0.50f,0.50f,0.50f};

            key = region.addKey("","",null,gsKeyboardPanelKeyButtonKindEnum.Empty);
            key = region.addKey("","",null,gsKeyboardPanelKeyButtonKindEnum.Empty);
            // Kiosk keys have no icon. They show translated text passed as the second addKey
            // argument, which suits this region's mTextoAdaptivo set to true.
            key = region.addKey("FastCash",cCommon.getLanguageString("PAGAR_AHORA"),null,gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick();
            key.buttonColor = gsKeyboardPanelKeyButtonColorEnum.Green;

            key = region.addKey("Descartar",cCommon.getLanguageString("Cancelar"),null,gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick();
            key.buttonColor = gsKeyboardPanelKeyButtonColorEnum.Red;

            // Both kiosk "line" variants use 3 columns × 4 rows, i.e. 12 cells, and each branch
            // adds exactly 12 keys.
            if (!hideLineZone) {
                region = AddKeyRegion(2,"line");
                region.mVisorVisible = false;
                region.mTextoAdaptivo = false;

                region.setNumColumns(3);
                region.setNumRows(4);

                // Six Empty keys fill the first two rows of three, so the real keys start on the
                // third row.
                key = region.addKey("","",null,gsKeyboardPanelKeyButtonKindEnum.Empty);
                key = region.addKey("","",null,gsKeyboardPanelKeyButtonKindEnum.Empty);
                key = region.addKey("","",null,gsKeyboardPanelKeyButtonKindEnum.Empty);
                key = region.addKey("","",null,gsKeyboardPanelKeyButtonKindEnum.Empty);
                key = region.addKey("","",null,gsKeyboardPanelKeyButtonKindEnum.Empty);
                key = region.addKey("","",null,gsKeyboardPanelKeyButtonKindEnum.Empty);

                Icon = cCommon.getDrawable(R.drawable.kb_numeric);
                // keyN1 is passed to the labeler on the next line, which gives it the
                // "KB_BACK_NUMERIC_KEYBOARD" text.
                final KeyDefinition keyN1 = region.addKey("Park2","",Icon,gsKeyboardPanelKeyButtonKindEnum.Custom);
                keyN1.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue);

                key = region.addKey("Delete","", KeyLabeler.labelAndGetIcon("KB_BACK_NUMERIC_KEYBOARD",keyN1,R.drawable.kb_delline),gsKeyboardPanelKeyButtonKindEnum.Custom);
                key.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Red);
                key = region.addKey("Suplementos","", KeyLabeler.labelAndGetIcon("KB_DELETE_LINE",key,R.drawable.kb_suplemento),gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick();
                key.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue);
                key = region.addKey("Modificadores","", KeyLabeler.labelAndGetIcon("KB_SUPLEMENTOS",key,R.drawable.kb_modificador),gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick();
                key.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue);
                key = region.addKey("Packs","", KeyLabeler.labelAndGetIcon("KB_MODIFICADORES",key,R.drawable.kb_pack),gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick();
                // Packs is the last labelled key in this chain, so it sets KB_PACKS itself.
                key.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue).setReadableText(cCommon.getLanguageString("KB_PACKS"));

                // Final Empty key: 6 + 5 + 1 = 12 keys for the 12 cells.
                key = region.addKey("","",null,gsKeyboardPanelKeyButtonKindEnum.Empty);
            } else {
                // Same 3×4 grid without Packs; two trailing Empty keys take its cell and the last
                // one, so the count stays at 12.
                region = AddKeyRegion(2,"line");
                region.mVisorVisible = false;
                region.mTextoAdaptivo = false;

                region.setNumColumns(3);
                region.setNumRows(4);

                key = region.addKey("","",null,gsKeyboardPanelKeyButtonKindEnum.Empty);
                key = region.addKey("","",null,gsKeyboardPanelKeyButtonKindEnum.Empty);
                key = region.addKey("","",null,gsKeyboardPanelKeyButtonKindEnum.Empty);
                key = region.addKey("","",null,gsKeyboardPanelKeyButtonKindEnum.Empty);
                key = region.addKey("","",null,gsKeyboardPanelKeyButtonKindEnum.Empty);
                key = region.addKey("","",null,gsKeyboardPanelKeyButtonKindEnum.Empty);

                Icon = cCommon.getDrawable(R.drawable.kb_numeric);
                final KeyDefinition keyN1 = region.addKey("Park2","",Icon,gsKeyboardPanelKeyButtonKindEnum.Custom);
                keyN1.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue);

                key = region.addKey("Delete","", KeyLabeler.labelAndGetIcon("KB_BACK_NUMERIC_KEYBOARD",keyN1,R.drawable.kb_delline),gsKeyboardPanelKeyButtonKindEnum.Custom);
                key.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Red);
                key = region.addKey("Suplementos","", KeyLabeler.labelAndGetIcon("KB_DELETE_LINE",key,R.drawable.kb_suplemento),gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick();
                key.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue);
                key = region.addKey("Modificadores","", KeyLabeler.labelAndGetIcon("KB_SUPLEMENTOS",key,R.drawable.kb_modificador),gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick();
                // With Packs absent, nothing labels Modificadores afterwards, so it sets
                // KB_MODIFICADORES directly.
                key.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue).setReadableText(cCommon.getLanguageString("KB_MODIFICADORES"));

                key = region.addKey("","",null,gsKeyboardPanelKeyButtonKindEnum.Empty);
                key = region.addKey("","",null,gsKeyboardPanelKeyButtonKindEnum.Empty);
            }
        } else {

            Icon = cCommon.getDrawable(R.drawable.kb_minimize);
            // Park1 is added through AddSpecialKey, outside any region, with KB_MINIMIZE text; the
            // header region below also adds a key named Park1 inside its own grid.
            key = AddSpecialKey("Park1","",Icon,gsKeyboardPanelKeyButtonKindEnum.Custom);
            key.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue).setReadableText(cCommon.getLanguageString("KB_MINIMIZE"));

            {
                // A 5 × 4 grid of 20 keys. Each row holds four character keys followed by one
                // action key: 7 8 9 * Park, 4 5 6 % Descartar, 1 2 3 - FastCash, 0 . Del Enter
                // Cash. mVisorVisible is true only here.
                region = AddKeyRegion(1,"default");
                region.mVisorVisible = true;
                region.mTextoAdaptivo = false;

                region.setNumColumns(5);
                region.setNumRows(4);

                key = region.addKey("7","7",null,gsKeyboardPanelKeyButtonKindEnum.Key);
                key = region.addKey("8","8",null,gsKeyboardPanelKeyButtonKindEnum.Key);
                key = region.addKey("9","9",null,gsKeyboardPanelKeyButtonKindEnum.Key);
                key = region.addKey("*","*",null,gsKeyboardPanelKeyButtonKindEnum.Key);

                // Same CLNT/ZONASPUESTOSSINO choice as in the landscape regions: "S" adds Recover
                // as an alternate on Park.
                if (pBasics.isEquals(fpConfigData.getConfig("CLNT", "ZONASPUESTOSSINO"), "S")){
                    key = KeyFactory.createKey(R.drawable.kb_park, region, "Park", "", gsKeyboardPanelKeyButtonKindEnum.Custom);
                    key.setReadableText(cCommon.getLanguageString("KB_PARK"));
                    key.setReadableAltText(cCommon.getLanguageString("KB_RECOVER"));
                    key.buttonColor = gsKeyboardPanelKeyButtonColorEnum.Blue;
                    key.altButtonColor = gsKeyboardPanelKeyButtonColorEnum.Blue;
                    key.addKeyOnFill("Recover","",cCommon.getDrawable(R.drawable.kb_recover),gsKeyboardPanelKeyButtonKindEnum.Custom);
                }
                else {
                    key = KeyFactory.createKey(R.drawable.kb_park, region, "Park", "", gsKeyboardPanelKeyButtonKindEnum.Custom);
                    key.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue);
                    key.setReadableText(cCommon.getLanguageString("KB_PARK"));
                }

                key = region.addKey("4","4",null,gsKeyboardPanelKeyButtonKindEnum.Key);
                key = region.addKey("5","5",null,gsKeyboardPanelKeyButtonKindEnum.Key);
                key = region.addKey("6","6",null,gsKeyboardPanelKeyButtonKindEnum.Key);
                key = region.addKey("%","%",null,gsKeyboardPanelKeyButtonKindEnum.Key);
                // Descartar is followed by plain digit keys, not by a labeler call, so it sets
                // KB_DESCARTAR itself.
                key = KeyFactory.createKey(R.drawable.kb_cross, region, "Descartar", "", gsKeyboardPanelKeyButtonKindEnum.Custom);
                key.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Red);
                key.setReadableText(cCommon.getLanguageString("KB_DESCARTAR"));

                key = region.addKey("1","1",null,gsKeyboardPanelKeyButtonKindEnum.Key);
                key = region.addKey("2","2",null,gsKeyboardPanelKeyButtonKindEnum.Key);
                key = region.addKey("3","3",null,gsKeyboardPanelKeyButtonKindEnum.Key);
                key = region.addKey("-","-",null,gsKeyboardPanelKeyButtonKindEnum.Key);

                Icon = cCommon.getDrawable(R.drawable.kb_fastcash);
                // FastCash uses a plain drawable here because the key before it is "-", which
                // needs no label.
                key = region.addKey("FastCash","",Icon,gsKeyboardPanelKeyButtonKindEnum.Custom);
                key.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Green).setReadableText(cCommon.getLanguageString("KB_FASTCASH")).enabled = true;

                key = region.addKey("0","0",null,gsKeyboardPanelKeyButtonKindEnum.Key);
                key = region.addKey(".",".",null,gsKeyboardPanelKeyButtonKindEnum.Key);
                // Del and Enter use their own kinds, Delete and Enter, rather than Key or Custom.
                key = region.addKey("Del","Del",null,gsKeyboardPanelKeyButtonKindEnum.Delete);

                key = region.addKey("Enter","Enter",null,gsKeyboardPanelKeyButtonKindEnum.Enter);

                Icon = cCommon.getDrawable(R.drawable.kb_cobrar);
                key = region.addKey("Cash","",Icon,gsKeyboardPanelKeyButtonKindEnum.Custom);
                key.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Green).setReadableText(cCommon.getLanguageString("KB_CASH")).enabled = true;
            }

            {
                // A single row of five keys: Park2, Park, Descartar, FastCash, Cash. It is the
                // region getDefaultKeyboard returns as "mini".
                region = AddKeyRegion(2,"mini");
                region.mVisorVisible = false;
                region.mTextoAdaptivo = false;

                region.setNumColumns(5);
                region.setNumRows(1);

                Icon = cCommon.getDrawable(R.drawable.kb_numeric);
                // Park2 is labelled by Park's call with "KB_NUMERIC"; in the "line" region the
                // same key name is labelled "KB_BACK_NUMERIC_KEYBOARD".
                key = region.addKey("Park2","",Icon,gsKeyboardPanelKeyButtonKindEnum.Custom);
                key.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue);
                key = region.addKey("Park","", KeyLabeler.labelAndGetIcon("KB_NUMERIC",key,R.drawable.kb_park),gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick();
                key.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue);
                key = region.addKey("Descartar","", KeyLabeler.labelAndGetIcon("KB_PARK",key,R.drawable.kb_cross),gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick();
                key.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Red);
                key = region.addKey("FastCash","", KeyLabeler.labelAndGetIcon("KB_DESCARTAR",key,R.drawable.kb_fastcash),gsKeyboardPanelKeyButtonKindEnum.Custom,gsKeyboardPanelKeyButtonColorEnum.Green,1);
                key.enableDebouncedClick().setReadableText(cCommon.getLanguageString("KB_FASTCASH")).enabled = true;
                Icon = cCommon.getDrawable(R.drawable.kb_cobrar);
                key = region.addKey("Cash","",Icon,gsKeyboardPanelKeyButtonKindEnum.Custom,gsKeyboardPanelKeyButtonColorEnum.Green);
                key.enableDebouncedClick().setReadableText(cCommon.getLanguageString("KB_CASH")).enabled = true;
            }

            // Full line zone: a 4 × 4 grid with 16 keys, in rows of Plus Minus Delete Park2,
            // Suplementos Modificadores Packs plus a scale-dependent cell, Invitar Nombre Cocina
            // Precio, and Park Descartar FastCash Cash.
            if (!hideLineZone) {
                region = AddKeyRegion(3,"line");
                region.mVisorVisible = false;
                region.mTextoAdaptivo = false;

                region.setNumColumns(4);
                region.setNumRows(4);

                Icon = cCommon.getDrawable(R.drawable.kb_plusline);
                key = region.addKey("Plus","",Icon,gsKeyboardPanelKeyButtonKindEnum.Custom);
                key.buttonColor = gsKeyboardPanelKeyButtonColorEnum.Blue;
                Icon = cCommon.getDrawable(R.drawable.kb_minusline);
                key = region.addKey("Minus","",Icon,gsKeyboardPanelKeyButtonKindEnum.Custom);
                key.buttonColor = gsKeyboardPanelKeyButtonColorEnum.Blue;

                Icon = cCommon.getDrawable(R.drawable.kb_delline);
                key = region.addKey("Delete","",Icon,gsKeyboardPanelKeyButtonKindEnum.Custom);
                key.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Red);
                // Park2 gets its icon from the call that labels Delete, and is itself labelled by
                // Suplementos' call.
                key = region.addKey("Park2","", KeyLabeler.labelAndGetIcon("KB_DELETE_LINE",key,R.drawable.kb_numeric),gsKeyboardPanelKeyButtonKindEnum.Custom);
                key.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue);
                // Zona de suplementos
                key = region.addKey("Suplementos","", KeyLabeler.labelAndGetIcon("KB_BACK_NUMERIC_KEYBOARD",key,R.drawable.kb_suplemento),gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick();
                key.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue);
                key = region.addKey("Modificadores","", KeyLabeler.labelAndGetIcon("KB_SUPLEMENTOS",key,R.drawable.kb_modificador),gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick();
                key.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue);
                // Packs
                key = region.addKey("Packs","", KeyLabeler.labelAndGetIcon("KB_MODIFICADORES",key,R.drawable.kb_pack),gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick();
                key.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue).setReadableText(cCommon.getLanguageString("KB_PACKS"));


                // Si la balanza está configurada, se añade el botón para cambiar de usuario
                if (!fpConfigData.isScaleModelEnabled()) {
                    key = region.addKey("","",null,gsKeyboardPanelKeyButtonKindEnum.Empty);
                }
                else {
                    Icon = cCommon.getDrawable(R.drawable.kb_user);
                    key = region.addKey("UserLine","",Icon,gsKeyboardPanelKeyButtonKindEnum.Custom);
                    key.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue).setReadableText(cCommon.getLanguageString("KB_CHANGEUSER"));
                }

                // Invitar comes after the scale cell, not after a labelled key, so it loads its
                // drawable directly. Its text is supplied by Nombre's call just below.
                Icon = cCommon.getDrawable(R.drawable.kb_invitation);
                key = region.addKey("Invitar","",Icon,gsKeyboardPanelKeyButtonKindEnum.Custom);
                key.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Orange);
                key = region.addKey("Nombre","", KeyLabeler.labelAndGetIcon("KB_INVITATION",key,R.drawable.kb_nombre),gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick();
                key.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Orange);
                key = region.addKey("Cocina","", KeyLabeler.labelAndGetIcon("KB_CHANGENAME",key,R.drawable.kb_cocina),gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick();
                key.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Orange);
                key = region.addKey("Precio","", KeyLabeler.labelAndGetIcon("KB_NOTACOCINA",key,R.drawable.kb_changeprice),gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick();
                key.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Orange);
                // Park and Descartar repeat the action keys of "default" in this grid, each
                // labelled through the next call like the other keys.
                key = region.addKey("Park","", KeyLabeler.labelAndGetIcon("KB_CHANGEPRICE",key,R.drawable.kb_park),gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick();
                key.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue);
                key = region.addKey("Descartar","", KeyLabeler.labelAndGetIcon("KB_PARK",key,R.drawable.kb_cross),gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick();
                key.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Red);

                // FastCash ends the chain with the colour-taking overload and sets KB_FASTCASH
                // itself; Cash follows with its own text.
                key = region.addKey("FastCash","", KeyLabeler.labelAndGetIcon("KB_DESCARTAR",key,R.drawable.kb_fastcash),gsKeyboardPanelKeyButtonKindEnum.Custom,gsKeyboardPanelKeyButtonColorEnum.Green,1);
                key.enableDebouncedClick().setReadableText(cCommon.getLanguageString("KB_FASTCASH")).enabled = true;
                Icon = cCommon.getDrawable(R.drawable.kb_cobrar);
                key = region.addKey("Cash","",Icon,gsKeyboardPanelKeyButtonKindEnum.Custom,gsKeyboardPanelKeyButtonColorEnum.Green);
                key.enableDebouncedClick().setReadableText(cCommon.getLanguageString("KB_CASH")).enabled = true;


            } else {
                // Reduced line zone: 4 × 3 = 12 cells and 12 keys. It drops Plus, Minus, Packs,
                // Invitar, Precio and the action keys, and uses Empty keys to hold positions.
                region = AddKeyRegion(3,"line");
                region.mVisorVisible = false;
                region.mTextoAdaptivo = false;

                region.setNumColumns(4);
                region.setNumRows(3);

                key = region.addKey("","",null,gsKeyboardPanelKeyButtonKindEnum.Empty);
                key = region.addKey("","",null,gsKeyboardPanelKeyButtonKindEnum.Empty);

                Icon = cCommon.getDrawable(R.drawable.kb_delline);
                key = region.addKey("Delete","",Icon,gsKeyboardPanelKeyButtonKindEnum.Custom);
                key.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Red);
                key = region.addKey("Park2","", KeyLabeler.labelAndGetIcon("KB_DELETE_LINE",key,R.drawable.kb_numeric),gsKeyboardPanelKeyButtonKindEnum.Custom);
                key.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue);
                // Zona de suplementos
                key = region.addKey("Suplementos","", KeyLabeler.labelAndGetIcon("KB_BACK_NUMERIC_KEYBOARD",key,R.drawable.kb_suplemento),gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick();
                key.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue);
                key = region.addKey("Modificadores","", KeyLabeler.labelAndGetIcon("KB_SUPLEMENTOS",key,R.drawable.kb_modificador),gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick();
                key.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue).setReadableText(cCommon.getLanguageString("KB_MODIFICADORES"));

                key = region.addKey("","",null,gsKeyboardPanelKeyButtonKindEnum.Empty);
                key = region.addKey("","",null,gsKeyboardPanelKeyButtonKindEnum.Empty);
                key = region.addKey("","",null,gsKeyboardPanelKeyButtonKindEnum.Empty);

                // Nombre follows Empty keys, so nothing passes it a labeled neighbour;
                // KeyFactory.createKey builds it straight from the drawable id.
                key = KeyFactory.createKey(R.drawable.kb_nombre,region,"Nombre","",gsKeyboardPanelKeyButtonKindEnum.Custom);
                key.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Orange);
                key = region.addKey("Cocina","", KeyLabeler.labelAndGetIcon("KB_CHANGENAME",key,R.drawable.kb_cocina),gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick();
                // Cocina is the last labelled key here, so it sets KB_NOTACOCINA itself, while in
                // the full zone Precio's call supplies that text.
                key.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Orange).setReadableText(cCommon.getLanguageString("KB_NOTACOCINA"));

                key = region.addKey("","",null,gsKeyboardPanelKeyButtonKindEnum.Empty);
            }

            {
                // 4 × 2 = 8 cells: Comensales, User, one Empty, then the nested Park1, Park,
                // Descartar and FastCash, then Cash.
                region = AddKeyRegion(4,"header");
                region.mVisorVisible = false;
                region.mTextoAdaptivo = false;

                region.setNumColumns(4);
                region.setNumRows(2);

                // Comensales
                Icon = cCommon.getDrawable(R.drawable.kb_comensales);
                key = region.addKey("Comensales","",Icon,gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick();
                key.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue);
                key = region.addKey("User","", KeyLabeler.labelAndGetIcon("KB_NUMCOMENSALES",key,R.drawable.kb_user),gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick();
                // The Empty key after User ends the chain, so User sets KB_CHANGEUSER itself. In
                // landscape, Park's call supplies that text instead.
                key.setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue).setReadableText(cCommon.getLanguageString("KB_CHANGEUSER"));

                // Empty placeholder: 3 keys before the nested call plus 4 inside it plus Cash
                // makes 8.
                key = region.addKey("","",null,gsKeyboardPanelKeyButtonKindEnum.Empty);

                // Java evaluates the nested arguments innermost first, so the keys are added in
                // the order Park1, Park, Descartar, FastCash. Each inner addKey result is the key
                // handed to the next KeyLabeler.labelAndGetIcon. Flattening this call must keep that order.
                region.addKey("FastCash","", KeyLabeler.labelAndGetIcon("KB_DESCARTAR",region.addKey("Descartar","", KeyLabeler.labelAndGetIcon("KB_PARK",region.addKey("Park","", KeyLabeler.labelAndGetIcon("KB_MINIMIZE",region.addKey("Park1","",cCommon.getDrawable(R.drawable.kb_minimize),gsKeyboardPanelKeyButtonKindEnum.Custom).setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue),R.drawable.kb_park),gsKeyboardPanelKeyButtonKindEnum.Custom).setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue),R.drawable.kb_cross),gsKeyboardPanelKeyButtonKindEnum.Custom).enableDebouncedClick().setButtonColor(gsKeyboardPanelKeyButtonColorEnum.Red),R.drawable.kb_fastcash),gsKeyboardPanelKeyButtonKindEnum.Custom,gsKeyboardPanelKeyButtonColorEnum.Green,1).enableDebouncedClick().setReadableText(cCommon.getLanguageString("KB_FASTCASH")).enabled = true;
                // Cash is the eighth and last key, matching the 4 × 2 grid.
                Icon = cCommon.getDrawable(R.drawable.kb_cobrar);
                key = region.addKey("Cash","",Icon,gsKeyboardPanelKeyButtonKindEnum.Custom,gsKeyboardPanelKeyButtonColorEnum.Green);
                key.enableDebouncedClick().setReadableText(cCommon.getLanguageString("KB_CASH")).enabled = true;

            }

            {
                // "none" has five columns but zero rows, so it holds no cells.
                region = AddKeyRegion(5,"none");
                region.mVisorVisible = false;
                region.mTextoAdaptivo = false;

                region.setNumColumns(5);
                region.setNumRows(0);

            }
        }
    }

    /**
     * Builds with uiMode false, so the full line zone is included.
     */
    public cKeyboardSale(Context poContext,String TAG) {
        this(poContext,TAG,false);
    }

    /**
     * uiMode is passed unchanged as hideLineZone: true hides or reduces the "line" keys. The
     * regions are built after the superclass constructor returns.
     */
    public cKeyboardSale(Context poContext,String TAG, boolean uiMode) {
        super(poContext,TAG);
        // The same orientation test as getDefaultKeyboard, so the initial region name always
        // refers to a region this build created.
        if (pBasics.isLandscapeCashRegister())
            buildLandscapeKeyboard(uiMode);
        else
            buildPortraitKeyboard(uiMode);
    }

}
