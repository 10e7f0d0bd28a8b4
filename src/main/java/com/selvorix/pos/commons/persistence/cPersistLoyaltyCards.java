/*
 * Keeps loyalty cards, their points balance and their link to a sale ticket, either in the local
 * "main" database or through REST requests, with the route chosen by the core connection kind. The
 * Action methods pick that route, and the public wrappers above them pass each outcome on to a
 * caller callback. A static rules object, set with setLoyaltyCardsRules, must be loaded before
 * points are computed, rewards are offered or cards are created. Ticket helpers store card codes
 * and point counts as extra ticket info under fixed string keys. syncTicket and syncCancellation
 * read and write those keys around a single balance change each.
 */
package com.selvorix.pos.commons.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.TranslatedMessageAppender;
import com.selvorix.base.data.ConnectionDataSourceOpener;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.commons.syncro.restful.loyaltycards.RestfulServerCreateLoyaltyCard;
import com.selvorix.pos.commons.syncro.restful.loyaltycards.RestfulServerGetCustomerLoyaltyCards;
import com.selvorix.pos.commons.syncro.restful.loyaltycards.RestfulServerGetLoyaltyCard;
import com.selvorix.pos.commons.syncro.restful.loyaltycards.RestfulServerModifyLoyaltyCardBalance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class cPersistLoyaltyCards {
    /**
     * Reports the outcome of syncTicket and syncCancellation; true also covers the cases where
     * nothing had to change, such as loyalty being off or no card being assigned.
     */
    public interface IAsyncResult {
        void onResult(boolean result);
    }
    /**
     * Rules that drive points: moneyToPointsRate turns a ticket amount into points, details lists
     * which products each points cost can redeem, and defaultExpirationDays sets how long a new
     * card lives.
     */
    public static class LoyaltyCardsRules {
        /**
         * One redemption tier: any product listed in productCodes can be taken as a reward when
         * the card balance is at least points.
         */
        public static class PointsRedemption {
            public int points;
            public String[] productCodes;
        }

        public double moneyToPointsRate;
        public PointsRedemption[] details;
        public int defaultExpirationDays;
    }

    /**
     * Card kind, stored in the lcKind column as its one-letter code.
     */
    public enum LoyaltyCardKind {
        POINTS("P"),
        MONEY("M");

        public final String code;

        LoyaltyCardKind(String code) {
            this.code = code;
        }

        public String value() {
            return code;
        }

        /**
         * Maps a stored code back to a kind; any value matching neither code yields POINTS, so
         * reading a row never fails on this column.
         */
        public static LoyaltyCardKind getByValue(String value) {
            for (LoyaltyCardKind kind : values()) {
                if (pBasics.isEquals(kind.value(), value))
                    return kind;
            }
            return POINTS;
        }

    }
    /**
     * One row of tm_LoyaltyCards; the lc-prefixed column names used by getFromCursor and
     * getContentValues must stay in step with each other and with the SQL strings in this class.
     */
    public static class LoyaltyCard {
        public String code;
        public String customerCode;
        public LoyaltyCardKind kind;
        public String creationDate;
        public String expirationDate;
        public double balance;

        /**
         * Reads the cursor's current row, so the caller must first position it on a valid row, as
         * getLoyaltyCardLocal and getLoyaltyCardsByCustomerLocal do.
         */
        public static LoyaltyCard getFromCursor(pCursor cursor) {
            LoyaltyCard result = new LoyaltyCard();
            result.code = cursor.getString("lcCode");
            result.customerCode = cursor.getString("lcCustomerCode");
            result.kind = LoyaltyCardKind.getByValue(cursor.getString("lcKind"));
            result.creationDate = cursor.getString("lcCreationDate");
            result.expirationDate = cursor.getString("lcExpirationDate");
            result.balance = cursor.getDouble("lcBalance");
            return result;
        }

        /**
         * Builds the insert values for createLoyaltyCardLocal; kind must be set, because its code
         * is read here.
         */
        public ContentValues getContentValues() {
            ContentValues result = new ContentValues();
            result.put("lcCode", code);
            result.put("lcCustomerCode", customerCode);
            result.put("lcKind", kind.value());
            result.put("lcCreationDate", creationDate);
            result.put("lcExpirationDate", expirationDate);
            result.put("lcBalance", balance);
            return result;
        }

        /**
         * Plain string comparison against the current date, so dates only order correctly when
         * both strings share one fixed-width format; an equal date still counts as valid, which
         * keeps the expiration day itself usable.
         */
        public boolean isValid() {
            String currentDate = CurrentDateProvider.getCurrentDate();
            return currentDate.compareTo(expirationDate) <= 0;
        }
    }

    public static class LoyaltyCardUpdate {
        public String code;
        public int points;
    }

    /**
     * One choice in the reward dialog; points of -1 marks the placeholder entries for declining a
     * redemption or for having no reward, and getSingleChoiceElements shows those without a points
     * suffix.
     */
    public static class AvailableReward {
        public String productCode;
        public String productName;
        public int points;
    }

    /**
     * Orders rewards by ascending points, so the -1 placeholders sort ahead of every real reward
     * and land at index 0, the row the dialog checks by default.
     */
    public static class AvailableRewardComparator implements Comparator<AvailableReward> {
        @Override
        public int compare(AvailableReward reward, AvailableReward other) {
            return reward.points - other.points;
        }
    }

    /**
     * Callbacks for the Action methods and the API wrappers; on the REST route the card or list is
     * null whenever result is false.
     */
    public interface ICreateLoyaltyCardCallback {
        void completed(boolean result, LoyaltyCard card);
    }
    public interface IGetLoyaltyCardsForCustomerCallback {
        void completed(boolean result, ArrayList<LoyaltyCard> loyaltyCards);
    }

    public interface IGetLoyaltyCardCallback {
        void completed(boolean result, LoyaltyCard loyaltyCard);
    }

    public interface IModifyLoyaltyCardCallback {
        void completed(boolean result, LoyaltyCard loyaltyCard);
    }

    public interface ISelectOneLoyaltyCardCallback {
        void onSelect(LoyaltyCard loyaltyCard);
    }

    public enum syResult {
        syOK,
        syERROR,
        sySERVERERROR,
        syIOERROR
    }

    /**
     * Shared by every caller in the process; it stays null until setLoyaltyCardsRules runs, and
     * isLoyaltyCardsRulesValid reports exactly that.
     */
    public static LoyaltyCardsRules rules = null;

    /**
     * Returns the shared rules or null; callers that read fields from it directly, such as
     * createLoyaltyCard, need the rules loaded first.
     */
    public static LoyaltyCardsRules getLoyaltyCardsRules() {
        if (rules != null)
            return rules;
        else
            return null;
    }

    public static void setLoyaltyCardsRules(LoyaltyCardsRules loyaltyCardsRules) {
        cPersistLoyaltyCards.rules = loyaltyCardsRules;
    }

    /**
     * Formats points with the app's zero-decimal formatter; used for both reward costs and card
     * balances in dialog text.
     */
    public static String getPointsAsString(double points) {
        return psCommon.INSTANCE.getValue0Dec().format(points);
    }

    /**
     * Used by createLoyaltyCard to derive a new card's expiration from defaultExpirationDays.
     */
    public static Date addDays(Date date, int days){
        return com.selvorix.base.common.DateAdder.add(date, 5, days);
    }

    // Doubles single quotes so the value can be embedded in an SQL string literal
    private static String escapeSqlValue(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Looks up one card by code in the local database and returns null when no row matches; the
     * data source is closed and destroyed before returning in both cases.
     */
    public static LoyaltyCard getLoyaltyCardLocal(String code) {
        String strSql = "SELECT * from tm_LoyaltyCards where lcCode = '" + escapeSqlValue(code) + "' limit 1";
        fpGenericDataSource dataSource = DataSourceFactory.createDataSource(null, "main");
        dataSource.setQuery(strSql);
        dataSource.activateDataConnection();
        Cursor cTemp = dataSource.getCursor().getCursor();
        // On an empty result, moving to the first row leaves the cursor after the last row, which
        // is how the check below detects that no card exists.
        cTemp.moveToFirst();
        LoyaltyCard result = null;
        if (!cTemp.isAfterLast()) {
            result = LoyaltyCard.getFromCursor(dataSource.getCursor());
        }
        dataSource.closeDataConnection();
        dataSource.destroy();
        return result;
    }

    /**
     * Inserts the card as given and returns the same object; nothing here checks for an existing
     * row with the same code.
     */
    public static LoyaltyCard createLoyaltyCardLocal(LoyaltyCard loyaltyCard) {
        fpGenericDataSource dataSource = ConnectionDataSourceOpener.open(null, "main");
        dataSource.insert("tm_LoyaltyCards", loyaltyCard.getContentValues());
        dataSource.closeDataConnection();
        dataSource.destroy();
        return loyaltyCard;
    }

    /**
     * Adds points to a locally stored card and returns the updated card, or null when the code is
     * unknown, in which case nothing is written.
     */
    public static LoyaltyCard modifyLoyaltyCardPointsLocal(String code, int points) {
        LoyaltyCard card = getLoyaltyCardLocal(code);
        if (card != null) {
            // The balance is truncated to a whole number before adding, so a stored 12.7 plus 5
            // becomes 17, and only that integer is written back.
            card.balance = (int) card.balance + points;
            fpGenericDataSource dataSource = ConnectionDataSourceOpener.open(null, "main");
            ContentValues cv = new ContentValues();
            cv.put("lcBalance", (int) card.balance);
            String sWhere = "lcCode = '" + escapeSqlValue(code) + "'";
            dataSource.modify("tm_LoyaltyCards", cv, sWhere, null);
            dataSource.closeDataConnection();
            dataSource.destroy();
        }
        return card;
    }

    /**
     * Returns the unexpired local cards of one customer; the list may be empty but is never null,
     * and a card expiring today is included because the comparison is greater-or-equal.
     */
    public static ArrayList<LoyaltyCard> getLoyaltyCardsByCustomerLocal(String customerCode) {
        ArrayList<LoyaltyCard> result = new ArrayList<>();
        // The date filter compares the stored expiration string with today's date string, so both
        // need the same sortable format for the filter to hold.
        String strSql = "SELECT * from tm_LoyaltyCards where lcCustomerCode = '" + escapeSqlValue(customerCode) + "' and lcExpirationDate >= '" + pBasics.getStrDateFromDate(new Date())+"'";
        fpGenericDataSource dataSource = DataSourceFactory.createDataSource(null, "main");
        dataSource.setQuery(strSql);
        dataSource.activateDataConnection();
        Cursor cTemp = dataSource.getCursor().getCursor();
        cTemp.moveToFirst();
        while (!cTemp.isAfterLast()) {
            result.add(LoyaltyCard.getFromCursor(dataSource.getCursor()));
            cTemp.moveToNext();
        }
        dataSource.closeDataConnection();
        dataSource.destroy();
        return result;
    }

    // TICKET ACTIONS

    public static void assignLoyaltyCardToReceiptForAccumulation(LoyaltyCard card, sdTicket ticket) {
        if (ticket != null) {
            // Stores the card code under the accumulation key; syncTicket and syncCancellation
            // later read it to find the card to credit or debit.
            ticket.SetInfoExtraTicket("LoyaltyCardAccumulation", card.code);
        }
    }

    /**
     * Stores the code of the card whose points pay for a reward; the LoyaltyCard overload further
     * down forwards here.
     */
    public static void assignLoyaltyCardToReceiptForRedemption(String card, sdTicket ticket) {
        if (ticket != null) {
            ticket.SetInfoExtraTicket("LoyaltyCardRedemption", card);
        }
    }

    /**
     * The redemption cost is kept as text, and getAssignLoyaltyCardToReceiptForRedemptionPoints
     * parses it back as an integer.
     */
    public static void assignLoyaltyCardToReceiptForRedemptionPoints(sdTicket ticket, int points) {
        if (ticket != null) {
            ticket.SetInfoExtraTicket("LoyaltyCardRedemptionPoints", String.valueOf(points));
        }
    }

    /**
     * Records the balance before and after a sync. The old pair is cleared first so both keys are
     * rewritten together, and syncTicket treats a stored final balance as proof that the ticket
     * was already applied.
     */
    public static void assignLoyaltyCardToReceiptForBalancePoints(sdTicket ticket, int initial, int finall) {
        if (ticket != null) {
            clearLoyaltyCardToReceiptForBalancePoints(ticket);
            ticket.SetInfoExtraTicket("LoyaltyCardInitialBalance", String.valueOf(initial));
            ticket.SetInfoExtraTicket("LoyaltyCardFinalBalance", String.valueOf(finall));
        }
    }

    /**
     * syncTicket writes this only after the card update succeeds, which makes a non-zero value a
     * marker of a finished sync.
     */
    public static void assignLoyaltyCardToReceiptForAccumulationPoints(sdTicket ticket, int points) {
        if (ticket != null) {
            ticket.SetInfoExtraTicket("LoyaltyCardAccumulationPoints", String.valueOf(points));
        }
    }

    /**
     * Removes the card link and its earned points together, so a ticket never keeps points without
     * the card they belong to.
     */
    public static void clearLoyaltyCardToReceiptForAccumulation(sdTicket ticket) {
        if (ticket != null) {
            ticket.DeleteInfoExtraTicket("LoyaltyCardAccumulation");
            ticket.DeleteInfoExtraTicket("LoyaltyCardAccumulationPoints");
        }
    }

    /**
     * Removes the redemption card and its cost together; the free-product dialog calls this before
     * applying any new choice.
     */
    public static void clearLoyaltyCardToReceiptForRedemption(sdTicket ticket) {
        if (ticket != null) {
            ticket.DeleteInfoExtraTicket("LoyaltyCardRedemption");
            ticket.DeleteInfoExtraTicket("LoyaltyCardRedemptionPoints");
        }
    }

    public static void clearLoyaltyCardToReceiptForBalancePoints(sdTicket ticket) {
        if (ticket != null) {
            ticket.DeleteInfoExtraTicket("LoyaltyCardInitialBalance");
            ticket.DeleteInfoExtraTicket("LoyaltyCardFinalBalance");
        }
    }

    /**
     * Reads the stored initial balance; a null ticket, a missing key or unparsable text all yield
     * 0, so a 0 result cannot tell a zero balance from no record.
     */
    public static int getAssignLoyaltyCardToReceiptForBalancePointsInitial(sdTicket ticket) {
        if (ticket != null) {
            String strValue = ticket.GetInfoExtraTicketValue("LoyaltyCardInitialBalance");
            if (strValue != null) {
                try {
                    return Integer.parseInt(strValue);
                } catch (Exception ignored) {

                }
            }
        }
        return 0;
    }

    /**
     * Same parsing rules as the initial balance: missing or non-numeric values read as 0.
     */
    public static int getAssignLoyaltyCardToReceiptForBalancePointsFinal(sdTicket ticket) {
        if (ticket != null) {
            String strValue = ticket.GetInfoExtraTicketValue("LoyaltyCardFinalBalance");
            if (strValue != null) {
                try {
                    return Integer.parseInt(strValue);
                } catch (Exception ignored) {

                }
            }
        }
        return 0;
    }

    /**
     * Returns 0 when no reward was redeemed, which lets the sync methods subtract the value
     * without checking for it.
     */
    public static int getAssignLoyaltyCardToReceiptForRedemptionPoints(sdTicket ticket) {
        if (ticket != null) {
            String strValue = ticket.GetInfoExtraTicketValue("LoyaltyCardRedemptionPoints");
            if (strValue != null) {
                try {
                    return Integer.parseInt(strValue);
                } catch (Exception ignored) {

                }
            }
        }
        return 0;
    }

    /**
     * Returns 0 for a ticket not yet synced; syncTicket combines this zero with a missing final
     * balance to decide whether to apply the ticket.
     */
    public static int getAssignLoyaltyCardToReceiptForAccumulationPoints(sdTicket ticket) {
        if (ticket != null) {
            String strValue = ticket.GetInfoExtraTicketValue("LoyaltyCardAccumulationPoints");
            if (strValue != null) {
                try {
                    return Integer.parseInt(strValue);
                } catch (Exception ignored) {

                }
            }
        }
        return 0;
    }

    /**
     * Returns the card code stored for accumulation, or null when the ticket is null or has no
     * card.
     */
    public static String getAssignedLoyaltyCardToReceiptForAccumulation(sdTicket ticket) {
        if (ticket != null) {
            return ticket.GetInfoExtraTicketValue("LoyaltyCardAccumulation");
        }
        return null;
    }

    /**
     * Only lines whose type is "1" and state is "A" count here; unlike getProductInTicket, this
     * check does not skip redemption lines.
     */
    public static boolean isProductInTicket(sdTicket ticket, String productCode) {
        if (ticket != null) {
            for (sdTicketLine line : ticket.GetLineasTicket()) {
                if (pBasics.isEquals(line.getTipo(), "1") && pBasics.isEquals(line.getEstado(), "A") && pBasics.isEquals(line.getCodigoArticulo(), productCode)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first redemption line with type "1" and state "A", or null when there is none.
     */
    public static sdTicketLine getRedemptionLineInTicket(sdTicket ticket) {
        if (ticket != null) {
            for (sdTicketLine line : ticket.GetLineasTicket()) {
                if (pBasics.isEquals(line.getTipo(), "1") && pBasics.isEquals(line.getEstado(), "A") && line.isRedemption()) {
                    return line;
                }
            }
        }
        return null;
    }

    /**
     * Deletes every matching redemption line; the free-product dialog calls this before adding, so
     * a new reward choice replaces an earlier one rather than adding to it.
     */
    public static void deleteRedemptionLineInTicket(sdTicket ticket) {
        if (ticket != null) {
            for (sdTicketLine line : ticket.GetLineasTicket()) {
                if (pBasics.isEquals(line.getTipo(), "1") && pBasics.isEquals(line.getEstado(), "A") && line.isRedemption()) {
                    ticket.DeleteLineaTicket(line);
                }
            }
        }
    }

    /**
     * Finds the sold line of a product and skips redemption lines, so a copy made by
     * addRedemptionLineInTicket is never used as the source of another copy.
     */
    public static sdTicketLine getProductInTicket(sdTicket ticket, String productCode) {
        if (ticket != null) {
            for (sdTicketLine line : ticket.GetLineasTicket()) {
                if (pBasics.isEquals(line.getTipo(), "1") && pBasics.isEquals(line.getEstado(), "A") && pBasics.isEquals(line.getCodigoArticulo(), productCode) && (!line.isRedemption())) {
                    return line;
                }
            }
        }
        return null;
    }

    /**
     * Appends a redemption line that copies price, tax and fiscal fields from the sold line but
     * has a quantity of -1, an empty product code and the original product's name; a null ticket
     * or original line adds nothing.
     */
    public static void addRedemptionLineInTicket(sdTicket ticket, sdTicketLine originalLine) {
        if (ticket != null && originalLine != null) {
            sdTicketLine line = ticket.AddLineaTicket();
            line.setFechaCreacion(pBasics.getFieldFromDate(new Date()));
            line.setUsuarioCreacion(psCommon.INSTANCE.getCurrentUser());
            line.setCodigoArticulo("");
            line.setUnidades(-1d);
            line.setCodigoImpuesto(originalLine.getCodigoImpuesto());
            line.setIdFiscal(originalLine.getIdFiscal());
            line.setImporteArticulo(originalLine.getImporteArticulo());
            line.setImporteArticuloCalculado(originalLine.getImporteArticuloCalculado());
            line.setImpuestos(originalLine.getImpuestos());
            String description = cTicket.GetNombreArticulo(originalLine.getCodigoArticulo());
            line.setNombre(description);
            line.setNombreArticulo(description);
            line.setEstado("A");
            line.setTipo("1");
            // The flag lets getRedemptionLineInTicket and deleteRedemptionLineInTicket find this
            // line later, and lets getProductInTicket skip it.
            line.setRedemption(true);
        }
    }

    /**
     * Builds the dialog labels in list order. Placeholders with negative points show only their
     * name, while real rewards get the formatted points and the translated points word in
     * parentheses.
     */
    public static CharSequence[] getSingleChoiceElements(ArrayList<AvailableReward> rewards) {
        if (rewards == null) {
            return new CharSequence[0];
        }
        CharSequence[] result = new CharSequence[rewards.size()];
        int i = 0;
        for (AvailableReward reward : rewards) {
            if (reward.points < 0) {
                result[i] = reward.productName;
            } else {
                result[i] = reward.productName + " (" + getPointsAsString(reward.points) + " " + psCommon.INSTANCE.getMasterLanguageString("loyalty_card_points") + " )";
            }
            i++;
        }
        return result;
    }

    /**
     * Builds one label per card: the code, the balance in points, then the expiration date
     * converted from its stored field form into display form.
     */
    public static CharSequence[] getSingleChoiceElementForLoyaltyCards(ArrayList<LoyaltyCard> cards) {
        if (cards == null) {
            return new CharSequence[0];
        }
        CharSequence[] result = new CharSequence[cards.size()];
        int i = 0;
        for (LoyaltyCard card : cards) {
            StringBuilder sb = new StringBuilder();
            sb.append(card.code);
            sb.append(" (").append(getPointsAsString(card.balance)).append(" ");
            TranslatedMessageAppender.appendTranslatedMessage(psCommon.INSTANCE, "loyalty_card_points", sb, " ) - Exp: ");
            result[i] = sb.append(pBasics.getStringFromDate(pBasics.getDateFromField(card.expirationDate))).toString();
            i++;
        }
        return result;
    }

    /**
     * Lists the rewards this card can pay for on this ticket: every rule tier whose cost the
     * balance covers, limited to products actually sold on the ticket. The list always has at
     * least one entry, because a placeholder is added in every case.
     */
    public static ArrayList<AvailableReward> getAvailableRewardsForLoyaltyCard(LoyaltyCard card, sdTicket ticket) {
        ArrayList<AvailableReward> result = new ArrayList<>();
        if (card != null) {
            LoyaltyCardsRules rules = getLoyaltyCardsRules();
            if (rules != null && rules.details != null) {
                for (LoyaltyCardsRules.PointsRedemption redemption : rules.details) {
                    // Example: with a balance of 120 and tiers of 100 points for products A and B
                    // and 200 for C, a ticket selling A yields the none placeholder followed by A
                    // at 100; C is skipped because 200 exceeds 120.
                    if (redemption.points <= card.balance) {
                        for (String productCode : redemption.productCodes) {
                            if (isProductInTicket(ticket, productCode)) {
                                // The none placeholder is inserted once, before the first real
                                // reward, so the dialog can offer the option of not redeeming.
                                if (result.isEmpty()) {
                                    AvailableReward none = new AvailableReward();
                                    none.productCode = "";
                                    none.productName = psCommon.INSTANCE.getMasterLanguageString("loyalty_card_redempt_none");
                                    none.points = -1;
                                    result.add(none);
                                }
                                AvailableReward element = new AvailableReward();
                                element.productCode = productCode;
                                element.productName = cTicket.GetNombreArticulo(productCode);
                                element.points = redemption.points;
                                result.add(element);
                            }
                        }
                    }
                }
            }
        }
        // Reached when there is no card, no rules or no matching product; a list holding only this
        // empty placeholder makes loyaltyCardSelectFreeProduct show the no-gift message.
        if (result.isEmpty()) {
            AvailableReward none = new AvailableReward();
            none.productCode = "";
            none.productName = psCommon.INSTANCE.getMasterLanguageString("loyalty_card_redempt_empty");
            none.points = -1;
            result.add(none);
        }
        return result;
    }

    /**
     * Reads a card from the server on the windows and android connection kinds, and from the local
     * table otherwise; on both routes true arrives only together with a non-null card.
     */
    public static void getLoyaltyCardAction(String code, IGetLoyaltyCardCallback callback) {
        switch (cCore.INSTANCE.getConnectionKind()) {
            case windows:
            case android:
                RestfulServerGetLoyaltyCard wsRequest = new RestfulServerGetLoyaltyCard(code);
                // Success needs both a Successful status and a payload, which is cast to
                // LoyaltyCard; any other outcome reports false with a null card.
                wsRequest.setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onFinished(Object request, cRestfulBase.RequestResultStatus requestResultStatus, Object payload) {
                        LoyaltyCard newCard;
                        if (requestResultStatus == cRestfulBase.RequestResultStatus.Successful) {
                            if (payload != null) {
                                newCard = (LoyaltyCard)payload;
                                if (callback != null)
                                    callback.completed(true, newCard);
                            } else {
                                if (callback != null)
                                    callback.completed(false, null);
                            }
                        } else {
                            if (callback != null)
                                callback.completed(false, null);
                        }
                    }

                    @Override
                    public void onStep(String stepMsg) {

                    }
                });
                wsRequest.run();
                break;
            default:
                LoyaltyCard card = getLoyaltyCardLocal(code);
                if (callback != null)
                    callback.completed(card != null, card);
                break;
        }
    }

    /**
     * Creates a card on the server or in the local table, depending on the connection kind; the
     * local route always reports true along with the card passed in.
     */
    public static void createLoyaltyCardAction(LoyaltyCard loyaltyCard, ICreateLoyaltyCardCallback callback) {
        switch (cCore.INSTANCE.getConnectionKind()) {
            case windows:
            case android:
                RestfulServerCreateLoyaltyCard wsRequest = new RestfulServerCreateLoyaltyCard(loyaltyCard);
                wsRequest.setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onFinished(Object request, cRestfulBase.RequestResultStatus requestResultStatus, Object payload) {
                        LoyaltyCard newCard;
                        if (requestResultStatus == cRestfulBase.RequestResultStatus.Successful) {
                            if (payload != null) {
                                newCard = (LoyaltyCard)payload;
                                if (callback != null)
                                    callback.completed(true, newCard);
                            } else {
                                if (callback != null)
                                    callback.completed(false, null);
                            }
                        } else {
                            if (callback != null)
                                callback.completed(false, null);
                        }
                    }

                    @Override
                    public void onStep(String stepMsg) {

                    }
                });
                wsRequest.run();
                break;
            default:
                createLoyaltyCardLocal(loyaltyCard);
                if (callback != null)
                    callback.completed(true, loyaltyCard);
                break;
        }
    }

    /**
     * Adds points, possibly a negative number, to a card through the server or the local table;
     * the local route reports false when the code is not stored.
     */
    public static void modifyLoyaltyCardPointsAction(String code, int points, IModifyLoyaltyCardCallback callback) {
        switch (cCore.INSTANCE.getConnectionKind()) {
            case windows:
            case android:
                RestfulServerModifyLoyaltyCardBalance wsRequest = new RestfulServerModifyLoyaltyCardBalance(code, points);
                wsRequest.setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onFinished(Object request, cRestfulBase.RequestResultStatus requestResultStatus, Object payload) {
                        LoyaltyCard newCard;
                        if (requestResultStatus == cRestfulBase.RequestResultStatus.Successful) {
                            if (payload != null) {
                                newCard = (LoyaltyCard) payload;
                                if (callback != null)
                                    callback.completed(true, newCard);
                            } else {
                                if (callback != null)
                                    callback.completed(false, null);
                            }
                        } else {
                            if (callback != null)
                                callback.completed(false, null);
                        }
                    }

                    @Override
                    public void onStep(String stepMsg) {

                    }
                    });
                wsRequest.run();
                break;
            default:
                LoyaltyCard loyaltyCard = modifyLoyaltyCardPointsLocal(code, points);
                if (loyaltyCard != null) {
                    if (callback != null)
                        callback.completed(true, loyaltyCard);
                } else {
                    if (callback != null)
                        callback.completed(false, null);
                }
                break;
        }
    }

    /**
     * Fetches a customer's cards; the server payload is an array copied into a new list, and the
     * local route reports true even for an empty list because the local query never returns null.
     */
    public static void getLoyaltyCardsForCustomerAction(String customerCode, IGetLoyaltyCardsForCustomerCallback callback) {
        switch (cCore.INSTANCE.getConnectionKind()) {
            case windows:
            case android:
                RestfulServerGetCustomerLoyaltyCards wsRequest = new RestfulServerGetCustomerLoyaltyCards(customerCode);
                wsRequest.setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onFinished(Object request, cRestfulBase.RequestResultStatus requestResultStatus, Object payload) {
                        ArrayList<LoyaltyCard> newCard;
                        if (requestResultStatus == cRestfulBase.RequestResultStatus.Successful) {
                            if (payload != null) {
                                newCard = new ArrayList<LoyaltyCard>(Arrays.asList((LoyaltyCard[])payload));
                                if (callback != null)
                                    callback.completed(true, newCard);
                            } else {
                                if (callback != null)
                                    callback.completed(false, null);
                            }
                        } else {
                            if (callback != null)
                                callback.completed(false, null);
                        }
                    }

                    @Override
                    public void onStep(String stepMsg) {

                    }
                });
                wsRequest.run();
                break;
            default:
                ArrayList<LoyaltyCard> retCards = getLoyaltyCardsByCustomerLocal(customerCode);
                if (callback != null)
                    callback.completed(retCards != null, retCards);
                break;
        }
    }

    // API
    public static void createLoyaltyCard(String code, String customerCode, ICreateLoyaltyCardCallback callback) {
        // Builds a new points card with a zero balance, created now and expiring
        // defaultExpirationDays later; rules must be loaded first because the expiration reads
        // them with no null check.
        LoyaltyCard newLoyaltyCard = new LoyaltyCard();
        newLoyaltyCard.code = code;
        newLoyaltyCard.customerCode = customerCode;
        newLoyaltyCard.kind = LoyaltyCardKind.POINTS;
        newLoyaltyCard.creationDate = pBasics.getFieldFromDate(new Date());
        newLoyaltyCard.expirationDate = pBasics.getFieldFromDate(addDays(new Date(), getLoyaltyCardsRules().defaultExpirationDays));
        newLoyaltyCard.balance = 0;
        // The caller receives the card built here, not what the create route returned, so any
        // server-side changes to the card are not seen.
        createLoyaltyCardAction(newLoyaltyCard, new ICreateLoyaltyCardCallback() {
            @Override
            public void completed(boolean result, LoyaltyCard card) {
                if (callback != null) {
                    callback.completed(result, newLoyaltyCard);
                }
            }
        });
    }

    /**
     * Forwards to getLoyaltyCardAction and passes its outcome through unchanged, allowing a null
     * callback.
     */
    public static void getLoyaltyCard(String code, IGetLoyaltyCardCallback callback) {
        getLoyaltyCardAction(code, new IGetLoyaltyCardCallback() {
            @Override
            public void completed(boolean result, LoyaltyCard card) {
                if (callback != null)
                    callback.completed(result, card);
            }
        });
    }

    public static void getLoyaltyCardsForCustomer(String customerCode, IGetLoyaltyCardsForCustomerCallback callback) {
        getLoyaltyCardsForCustomerAction(customerCode, new IGetLoyaltyCardsForCustomerCallback() {
            @Override
            public void completed(boolean result, ArrayList<LoyaltyCard> cards) {
                if (callback != null)
                    callback.completed(result, cards);
            }
        });
    }

    /**
     * pointsToAdd is added to the balance, so a negative value deducts points, as the sync methods
     * do for redemptions.
     */
    public static void modifyLoyaltyCardPoints(String code, int pointsToAdd, IModifyLoyaltyCardCallback callback) {
        modifyLoyaltyCardPointsAction(code, pointsToAdd, new IModifyLoyaltyCardCallback() {
            @Override
            public void completed(boolean result, LoyaltyCard loyaltyCard) {
                if (callback != null)
                    callback.completed(result, loyaltyCard);
            }
        });
    }

    /**
     * Converts a money amount to points with the rules rate, truncating toward zero: 23.90 at a
     * rate of 0.5 gives 11.95, which becomes 11 points. With no rules loaded it returns 0.
     */
    public static int getPointsFromAmount(double amount) {
        LoyaltyCardsRules rules = getLoyaltyCardsRules();
        if (rules != null)
            return (int)(amount * rules.moneyToPointsRate);
        else
            return 0;
    }

    public static boolean isLoyaltyCardsRulesValid() {
        return rules != null;
    }

    /**
     * String form of the accumulation link, for callers that only have a card code.
     */
    public static void assignLoyaltyCardToReceiptForAccumulation(String card, sdTicket ticket) {
        if (ticket != null) {
            ticket.SetInfoExtraTicket("LoyaltyCardAccumulation", card);
        }
    }

    /**
     * Redemption link taken from a card object; the card must not be null because its code is
     * read.
     */
    public static void assignLoyaltyCardToReceiptForRedemption(LoyaltyCard card, sdTicket ticket) {
        assignLoyaltyCardToReceiptForRedemption(card.code, ticket);
    }

    /**
     * Shows a single-choice dialog of the rewards this card covers on the ticket. Accepting a real
     * reward adds a redemption line and records the card and its cost; cancelling removes any
     * earlier redemption.
     */
    public static void loyaltyCardSelectFreeProduct(Context context, LoyaltyCard card, sdTicket ticket) {
        if (card == null || ticket == null) {
            return;
        }
        ArrayList<AvailableReward> rewards = getAvailableRewardsForLoyaltyCard(card, ticket);
        // Sorting by points puts the placeholder first, so the row checked by default at index 0
        // is always the no-redemption choice.
        Collections.sort(rewards, new AvailableRewardComparator());
        String message;
        // A single entry can only be the empty placeholder, because any real reward comes with the
        // none placeholder, which makes at least two entries.
        if (rewards.size() == 1) {
            message = psCommon.INSTANCE.getMasterLanguageString("loyalty_card_redempt_message_no_gift");
        } else {
            message = psCommon.INSTANCE.getMasterLanguageString("loyalty_card_redempt_message_gift");
        }
        String title = String.format(psCommon.INSTANCE.getMasterLanguageString("loyalty_card_redempt_title"), " (" + getPointsAsString(card.balance) + " " + psCommon.INSTANCE.getMasterLanguageString("loyalty_card_points_balance") + " )");
        new AlertDialog.Builder(context, psCommon.currentPragma.getDialogStyle()).setSingleChoiceItems(getSingleChoiceElements(rewards),  0, null)
                .setPositiveButton(psCommon.INSTANCE.getMasterLanguageString("Aceptar"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The checked position is read from the dialog's list, so it reflects the
                        // user's last selection; an index outside the list is filtered out below.
                        final int selectedIndex = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        // The ticket changes are posted to the main thread's looper, so they run
                        // after this click handler returns.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing first means that choosing the placeholder, or an index
                                // outside the list, leaves the ticket with no redemption at all.
                                deleteRedemptionLineInTicket(ticket);
                                clearLoyaltyCardToReceiptForRedemption(ticket);
                                if (selectedIndex >= 0 && selectedIndex < rewards.size()) {
                                    AvailableReward selectedReward = rewards.get(selectedIndex);
                                    // Negative points mark a placeholder, so only a real reward
                                    // adds a line and records the card and its cost.
                                    if (selectedReward.points >= 0) {
                                        addRedemptionLineInTicket(ticket, getProductInTicket(ticket, selectedReward.productCode));
                                        assignLoyaltyCardToReceiptForRedemption(card, ticket);
                                        assignLoyaltyCardToReceiptForRedemptionPoints(ticket, selectedReward.points);
                                    }
                                }
                            }
                        });
                    }
                }).setNegativeButton(psCommon.INSTANCE.getMasterLanguageString("Cancelar"),  new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Cancel also undoes any redemption left by an earlier pass through this
                        // dialog.
                        deleteRedemptionLineInTicket(ticket);
                        clearLoyaltyCardToReceiptForRedemption(ticket);
                    }
                }).setTitle(title)
                .show();
    }

    /**
     * Lets the user pick one card from a list. With one card and autoSelectFirst set, the callback
     * fires at once; a null or empty list returns without calling the callback.
     */
    public static void selectOneLoyaltyCard(Context context, ArrayList<LoyaltyCard> cards, boolean autoSelectFirst, ISelectOneLoyaltyCardCallback callback) {
        if (cards == null || cards.isEmpty()) {
            return;
        }
        if (cards.size() == 1 && autoSelectFirst) {
            if (callback != null)
                callback.onSelect(cards.get(0));
            return;
        }
        String title = psCommon.INSTANCE.getMasterLanguageString("loyalty_cards_select");
        new AlertDialog.Builder(context, psCommon.currentPragma.getDialogStyle()).setSingleChoiceItems(getSingleChoiceElementForLoyaltyCards(cards),  0, null)
                .setPositiveButton(psCommon.INSTANCE.getMasterLanguageString("Aceptar"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        final int selectedIndex = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        // The chosen card is delivered from the main looper, after the dialog is
                        // dismissed.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null)
                                    callback.onSelect(cards.get(selectedIndex));
                            }
                        });
                    }
                }).setNegativeButton(psCommon.INSTANCE.getMasterLanguageString("Cancelar"),  new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Cancelling delivers null, so callers must treat a null card as no
                        // selection.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null)
                                    callback.onSelect(null);
                            }
                        });
                    }
                }).setTitle(title)
                .show();
    }

    /**
     * Reverses a synced ticket on its accumulation card: earned points are taken back and redeemed
     * points are returned, and the ticket fields are rewritten as negative counts with the new
     * balances.
     */
    public static void syncCancellation(sdTicket ticket, IAsyncResult asyncResult) {
        // With loyalty off or no rules loaded there is nothing to reverse, so the ticket counts as
        // handled.
        if (!fpConfigData.CORE_GetLoyalty() || !isLoyaltyCardsRulesValid()) {
            if (asyncResult != null) asyncResult.onResult(true);
        } else {
            String loyaltyCard = getAssignedLoyaltyCardToReceiptForAccumulation(ticket);
            if (pBasics.isNotNullAndEmpty(loyaltyCard)) {
                getLoyaltyCard(loyaltyCard, (result, card) -> {
                    if (!result || card == null) {
                        if (asyncResult != null) asyncResult.onResult(false);
                        return;
                    }
                    int currentPoints = (int) card.balance;
                    int redemptionPoints = getAssignLoyaltyCardToReceiptForRedemptionPoints(ticket);
                    int accumulationPoints = getAssignLoyaltyCardToReceiptForAccumulationPoints(ticket);
                    // Example: with a balance of 90, 40 points earned and 100 redeemed, the change
                    // is -40 + 100 = +60, giving 150; the ticket then stores -40 earned, -100
                    // redeemed, and balances from 90 to 150.
                    modifyLoyaltyCardPoints(loyaltyCard, -accumulationPoints + redemptionPoints, (modified, updatedCard) -> {
                        assignLoyaltyCardToReceiptForAccumulationPoints(ticket, -accumulationPoints);
                        assignLoyaltyCardToReceiptForRedemptionPoints(ticket, -redemptionPoints);
                        assignLoyaltyCardToReceiptForBalancePoints(ticket, currentPoints, currentPoints - accumulationPoints + redemptionPoints);
                        if (asyncResult != null) {
                            asyncResult.onResult(true);
                        }
                    });
                });
            } else {
                if (asyncResult != null) asyncResult.onResult(true);
            }
        }
    }

    /**
     * Applies a finished ticket to its assigned card. It reports true when loyalty is off, no
     * rules are loaded, no card is assigned or the ticket was already applied. Otherwise it
     * reports true only after the card and the receipt fields have been updated, or false if
     * the card cannot be read or updated.
     */
    public static void syncTicket(sdTicket ticket, IAsyncResult asyncResult) {
        if (!fpConfigData.CORE_GetLoyalty() || !isLoyaltyCardsRulesValid()) {
            if (asyncResult != null) asyncResult.onResult(true);
        } else {
            String loyaltyCard = getAssignedLoyaltyCardToReceiptForAccumulation(ticket);
            if (pBasics.isNotNullAndEmpty(loyaltyCard)) {
                // Accumulation points are written to the ticket only after the card has been
                // updated, together with the final balance, so a non-zero value or a stored final
                // balance means this ticket was already applied. Checking them first keeps a
                // repeated sync from changing the card twice.
                if (getAssignLoyaltyCardToReceiptForAccumulationPoints(ticket) == 0 && ticket.GetInfoExtraTicketValue("LoyaltyCardFinalBalance") == null) {
                    getLoyaltyCard(loyaltyCard, (result, card) -> {
                        if (!result || card == null) {
                            if (asyncResult != null) asyncResult.onResult(false);
                            return;
                        }
                        // The starting balance is taken from the freshly read card, so the stored
                        // initial balance reflects the card at sync time.
                        int currentPoints = (int)card.balance;
                        int redemptionPoints = getAssignLoyaltyCardToReceiptForRedemptionPoints(ticket);
                        // Earned points come from the ticket header amount through the rules rate,
                        // and the redeemed cost is subtracted in the same single update. Example:
                        // a balance of 150, an amount of 40 at rate 1 and a 100-point reward give
                        // a change of 40 - 100 = -60 and a final balance of 90.
                        int accumulationPoints = getPointsFromAmount(ticket.GetCabecera().getImporte());
                        modifyLoyaltyCardPoints(loyaltyCard, accumulationPoints - redemptionPoints, (modified, updatedCard) -> {
                            // On failure nothing is written to the ticket, so the already-applied
                            // check stays open and a later sync can try again.
                            if (!modified) {
                                if (asyncResult != null) asyncResult.onResult(false);
                                return;
                            }
                            assignLoyaltyCardToReceiptForAccumulationPoints(ticket, accumulationPoints);
                            assignLoyaltyCardToReceiptForBalancePoints(ticket, currentPoints, currentPoints - redemptionPoints + accumulationPoints);
                            if (asyncResult != null) {
                                asyncResult.onResult(true);
                            }
                        });
                    });
                } else {
                    if (asyncResult != null) asyncResult.onResult(true);
                }
            } else {
                if (asyncResult != null) asyncResult.onResult(true);
            }
        }
    }
}
