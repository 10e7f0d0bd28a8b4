/*
 * Static data-access helpers for a cashless scheme with three kinds of record: accounts, identity
 * cards linked to an account, and account operations, each kept in its own table on the connection
 * named main. Each entity has three mappers: from a pCursor row, from ContentValues, and back to
 * ContentValues for inserts and updates. An account's store list is packed into one
 * comma-separated column. Each method that touches the database builds its own
 * fpGenericDataSource, runs one statement, closes and destroys it, and then reports through a
 * callback that is called synchronously before the method returns. The result carries a
 * CashLessOperationResult, a localized message and the records read or written. The composite
 * calls, the card-plus-account lookups and the balance update, chain these same methods inside
 * nested callbacks, and the class keeps no fields, so calls share nothing but the database.
 */
package com.selvorix.cloud.commons.link.cashless;

import android.content.ContentValues;

import com.selvorix.base.common.DateFormatter;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.pos.commons.persistence.cPersistCashLess;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The class has no fields, and all of its members are static or nested, so any method can be
 * called on its own without setup or a required call order.
 */
public class cInterfaceCashLess {

    /**
     * Outcome codes carried in each result object. Lookups here report Success when a row was
     * mapped, NotFound when the query returned no rows, and Error when an exception was caught.
     * Writes report Success or Error from the boolean the data source returns.
     */
    public enum CashLessOperationResult {
        Success, NotFound, Error, NetworkError;
    }

    /**
     * Result for account calls. Single-record methods fill account and list methods fill accounts.
     * Both stay null on NotFound, on a caught exception, and after disable or enable even when
     * they succeed.
     */
    public static class CashLessAccountResultData
    {
        public CashLessOperationResult result;
        /**
         * Localized text from psCommon master language strings, or the caught exception's own
         * getMessage() on failure, which Java allows to be null.
         */
        public String message;
        public cPersistCashLess.Account account;
        public cPersistCashLess.Account[] accounts;
    }

    /**
     * Result for card calls, filled the same way as the account result: identityCard for single
     * reads and writes, identityCards for lists, and neither on NotFound, on exceptions or after
     * enable and disable.
     */
    public static class CashLessIdentityCardResultData
    {
        public CashLessOperationResult result;
        public String message;
        public cPersistCashLess.IdentityCard identityCard;
        public cPersistCashLess.IdentityCard[] identityCards;
    }

    /**
     * Result for the card-plus-account lookups. Both record fields are set only on Success, and a
     * failure in either step is reported as Error, never as NotFound.
     */
    public static class CashLessIdentityCardAndAccountResultData
    {
        public CashLessOperationResult result;
        public String message;
        public cPersistCashLess.IdentityCard identityCard;
        public cPersistCashLess.Account account;
    }

    /**
     * Result for operation calls. The list queries fill operations, and createOperation fills
     * operation with the object it was given.
     */
    public static class CashLessOperationResultData
    {
        public CashLessOperationResult result;
        public String message;
        public cPersistCashLess.Operation operation;
        public cPersistCashLess.Operation[] operations;
    }

    /**
     * Receives the account result. In this class it is called once per call, on the caller's
     * thread, before the called method returns. A null callback is accepted, and the result is
     * then dropped.
     */
    public interface IAccountCallback
    {
        public void operationCompleted(CashLessAccountResultData resultData);
    }

    /**
     * Card counterpart of IAccountCallback, with the same single synchronous call and the same
     * null tolerance.
     */
    public interface IIdentityCardCallback
    {
        public void operationCompleted(CashLessIdentityCardResultData resultData);
    }

    /**
     * Operation counterpart of IAccountCallback, with the same single synchronous call and the
     * same null tolerance.
     */
    public interface IOperationCallback
    {
        public void operationCompleted(CashLessOperationResultData resultData);
    }

    /**
     * Called once at the end of a two-step card-then-account lookup, after both reads have
     * finished.
     */
    public interface IIdentityCardAndAccountCallback {
        public void operationCompleted(CashLessIdentityCardAndAccountResultData resultData);
    }

    // Doubles single quotes so a value cannot break out of its SQL string literal
    private static String escapeSqlLiteral(String value)
    {
        // For example the text it's becomes it''s, which SQL reads back as one quote inside the
        // literal. A null value is returned as null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Turns the stores column into an array. "S1,S2," gives {"S1","S2"}, because String.split
     * drops trailing empty strings. An empty string gives a one-element array holding "", and null
     * gives a zero-length array. No trimming is done, so spaces around commas stay in the values.
     */
    public static String[] splitStores(String storesString)
    {
        String[] retValue;
        if (storesString == null) {
            retValue = new String[0];
        } else {
            // String.split takes a regular expression, and a lone comma matches literally.
            retValue = storesString.split(",");
        }

        return retValue;
    }

    /**
     * Appends each store followed by a comma, so {"S1","S2"} becomes "S1,S2,". A null or empty
     * array becomes "". splitStores reads the trailing comma back without an extra element.
     */
    public static String joinStores(String[] storesArray)
    {
        String retValue = "";
        if (storesArray != null) {
            for (String store : storesArray) {
                retValue += store + ",";
            }
        }
        return retValue;
    }

    // BEGIN IDENTITY CARDS
    public static cPersistCashLess.IdentityCard[] getIdentityCardsFromCursor(pCursor cursor)
    {
        // Sizes the array from the row count up front, then fills it by walking from the first row
        // until the wrapped cursor is after the last, so row n lands at index n. A cursor with no
        // rows gives a zero-length array, although the callers here only use this when the count
        // is above zero.
        cPersistCashLess.IdentityCard[] t = new cPersistCashLess.IdentityCard[cursor.getCount()];
        cursor.moveToFirst();
        int index = 0;
        // The end test goes through getCursor() to the underlying Android cursor, since
        // isAfterLast is read from there, not from pCursor.
        while (!cursor.getCursor().isAfterLast()) {
            // The single-row mapper reads the current row without moving, so the moveToNext below
            // is the only thing that advances the loop.
            t[index] = getIdentityCardFromCursor(cursor);
            index++;
            cursor.moveToNext();
        }
        return t;
    }

    /**
     * Copies the row the cursor is on into a new IdentityCard by column name, and reads all eight
     * fields as text. It does not move the cursor, so callers position it first, with moveToFirst
     * or through the list loop.
     */
    public static cPersistCashLess.IdentityCard getIdentityCardFromCursor(pCursor cursor)
    {
        cPersistCashLess.IdentityCard identityCard = new cPersistCashLess.IdentityCard();
        identityCard.id = cursor.getString("id");
        identityCard.code = cursor.getString("code");
        identityCard.iName = cursor.getString("iName");
        identityCard.accountId = cursor.getString("accountId");
        identityCard.status = cursor.getString("status");
        identityCard.creationDate = cursor.getString("creationDate");
        identityCard.expirationDate = cursor.getString("expirationDate");
        identityCard.lastUpdateDate = cursor.getString("lastUpdateDate");

        return identityCard;
    }

    /**
     * Same mapping as the cursor version, but taken from ContentValues keys. getAsString returns
     * null for an absent key, so missing keys leave their fields null instead of failing.
     */
    public static cPersistCashLess.IdentityCard getIdentityCardFromContentValues(ContentValues cursor)
    {
        cPersistCashLess.IdentityCard identityCard = new cPersistCashLess.IdentityCard();
        identityCard.id = cursor.getAsString("id");
        identityCard.code = cursor.getAsString("code");
        identityCard.iName = cursor.getAsString("iName");
        identityCard.accountId = cursor.getAsString("accountId");
        identityCard.status = cursor.getAsString("status");
        identityCard.creationDate = cursor.getAsString("creationDate");
        identityCard.expirationDate = cursor.getAsString("expirationDate");
        identityCard.lastUpdateDate = cursor.getAsString("lastUpdateDate");

        return identityCard;
    }

    /**
     * Inverse of getIdentityCardFromContentValues, used for both inserts and full-row updates.
     * Every field is put, so null fields go in as null values rather than being left out of the
     * write.
     */
    public static ContentValues getContentValuesFromIdentityCard(cPersistCashLess.IdentityCard identityCard)
    {
        ContentValues identityCardContentValues = new ContentValues();
        identityCardContentValues.put("id", identityCard.id);
        identityCardContentValues.put("code", identityCard.code);
        identityCardContentValues.put("iName", identityCard.iName);
        identityCardContentValues.put("accountId", identityCard.accountId);
        identityCardContentValues.put("status", identityCard.status);
        identityCardContentValues.put("creationDate", identityCard.creationDate);
        identityCardContentValues.put("expirationDate", identityCard.expirationDate);
        identityCardContentValues.put("lastUpdateDate", identityCard.lastUpdateDate);
        return identityCardContentValues;
    }

    /**
     * Looks up a card by id, then the account named by its accountId, and reports both together.
     * The account lookup runs inside the card callback, so the final callback fires once, after
     * both reads. A card that is NotFound or fails yields Error with the card-not-found message.
     * An account that is NotFound or fails yields Error with the account-not-found message. In
     * both cases the underlying NotFound code or exception text is not passed on.
     */
    public static void getIdentityCardAndAccount(final String identityCardId, final IIdentityCardAndAccountCallback resultCallback) {
        // Obtenemos la tarjeta
        getIdentityCard(identityCardId, new IIdentityCardCallback() {
            @Override
            public void operationCompleted(CashLessIdentityCardResultData resultData) {
                // Only Success guarantees that identityCard is non-null, so accountId is read in
                // this branch alone.
                if (resultData.result == CashLessOperationResult.Success) {
                    getAccount(resultData.identityCard.accountId, new IAccountCallback() {
                        @Override
                        public void operationCompleted(CashLessAccountResultData resultData2) {
                            if (resultData2.result == CashLessOperationResult.Success) {
                                CashLessIdentityCardAndAccountResultData resultDataIdentityCardAndAccount = new CashLessIdentityCardAndAccountResultData();
                                resultDataIdentityCardAndAccount.result = CashLessOperationResult.Success;
                                resultDataIdentityCardAndAccount.message = psCommon.INSTANCE.getMasterLanguageString("PersistCashbackIdentityCardsAndAccountFound");
                                // The card comes from the outer callback's result and the account
                                // from the inner one, which are both still in scope here.
                                resultDataIdentityCardAndAccount.identityCard = resultData.identityCard;
                                resultDataIdentityCardAndAccount.account = resultData2.account;
                                if (resultCallback != null) {
                                    resultCallback.operationCompleted(resultDataIdentityCardAndAccount);
                                }
                            } else {
                                CashLessIdentityCardAndAccountResultData resultDataIdentityCardAndAccount = new CashLessIdentityCardAndAccountResultData();
                                resultDataIdentityCardAndAccount.result = CashLessOperationResult.Error;
                                resultDataIdentityCardAndAccount.message = psCommon.INSTANCE.getMasterLanguageString("PersistCashbackAccountNotFound");
                                if (resultCallback != null) {
                                    resultCallback.operationCompleted(resultDataIdentityCardAndAccount);
                                }
                            }
                        }
                    });
                } else {
                    CashLessIdentityCardAndAccountResultData resultDataIdentityCardAndAccount = new CashLessIdentityCardAndAccountResultData();
                    resultDataIdentityCardAndAccount.result = CashLessOperationResult.Error;
                    resultDataIdentityCardAndAccount.message = psCommon.INSTANCE.getMasterLanguageString("PersistCashbackIdentityCardNotFound");
                    if (resultCallback != null) {
                        resultCallback.operationCompleted(resultDataIdentityCardAndAccount);
                    }
                }
            }
        });
    }

    /**
     * Same two-step chain and outcome mapping as getIdentityCardAndAccount, except that the card
     * is found by its code column instead of its id.
     */
    public static void getIdentityCardAndAccountByCode(final String identityCardCode, final IIdentityCardAndAccountCallback resultCallback) {
        // Obtenemos la tarjeta
        getIdentityCardByCode(identityCardCode, new IIdentityCardCallback() {
            @Override
            public void operationCompleted(CashLessIdentityCardResultData resultData) {
                if (resultData.result == CashLessOperationResult.Success) {
                    getAccount(resultData.identityCard.accountId, new IAccountCallback() {
                        @Override
                        public void operationCompleted(CashLessAccountResultData resultData2) {
                            if (resultData2.result == CashLessOperationResult.Success) {
                                CashLessIdentityCardAndAccountResultData resultDataIdentityCardAndAccount = new CashLessIdentityCardAndAccountResultData();
                                resultDataIdentityCardAndAccount.result = CashLessOperationResult.Success;
                                resultDataIdentityCardAndAccount.message = psCommon.INSTANCE.getMasterLanguageString("PersistCashbackIdentityCardsAndAccountFound");
                                resultDataIdentityCardAndAccount.identityCard = resultData.identityCard;
                                resultDataIdentityCardAndAccount.account = resultData2.account;
                                if (resultCallback != null) {
                                    resultCallback.operationCompleted(resultDataIdentityCardAndAccount);
                                }
                            } else {
                                CashLessIdentityCardAndAccountResultData resultDataIdentityCardAndAccount = new CashLessIdentityCardAndAccountResultData();
                                resultDataIdentityCardAndAccount.result = CashLessOperationResult.Error;
                                resultDataIdentityCardAndAccount.message = psCommon.INSTANCE.getMasterLanguageString("PersistCashbackAccountNotFound");
                                if (resultCallback != null) {
                                    resultCallback.operationCompleted(resultDataIdentityCardAndAccount);
                                }
                            }
                        }
                    });
                } else {
                    CashLessIdentityCardAndAccountResultData resultDataIdentityCardAndAccount = new CashLessIdentityCardAndAccountResultData();
                    resultDataIdentityCardAndAccount.result = CashLessOperationResult.Error;
                    resultDataIdentityCardAndAccount.message = psCommon.INSTANCE.getMasterLanguageString("PersistCashbackIdentityCardNotFound");
                    if (resultCallback != null) {
                        resultCallback.operationCompleted(resultDataIdentityCardAndAccount);
                    }
                }
            }
        });
    }

    /**
     * Reads at most one card by id. The id is escaped and placed inside the quoted literal. If
     * several rows match, only the first row returned is used. An exception reports Error with the
     * exception text and no card. Otherwise the result is Success or NotFound, depending on
     * whether a row was mapped.
     */
    public static void getIdentityCard(String identityCardId, IIdentityCardCallback resultCallback)
    {
        cPersistCashLess.IdentityCard identityCard = null;
        CashLessIdentityCardResultData resultData;

        try
        {
            // Builds a fresh data source on each call and binds it to the connection id main, then
            // closes and destroys it below, so nothing carries over between lookups.
            fpGenericDataSource connection = new fpGenericDataSource(null);
            connection.setConnectionId("main");
            connection.setQuery("SELECT * FROM tt_IdentityCards WHERE id = '"+ escapeSqlLiteral(identityCardId) +"'");
            // In this class the cursor is read only after activateDataConnection, which makes the
            // rows of the query set above available through getCursor().
            connection.activateDataConnection();
            // An empty result leaves identityCard null, which becomes NotFound below rather than
            // Error.
            if (connection.getCursor().getCount() > 0) {
                connection.getCursor().moveToFirst();
                identityCard = getIdentityCardFromCursor(connection.getCursor());
            }
            // Closed before the callback runs, so a callback that starts another lookup, as
            // getIdentityCardAndAccount does, opens its own connection after this one is finished.
            connection.closeDataConnection();
            connection.destroy();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Inform operation result error
            resultData = new CashLessIdentityCardResultData();
            resultData.result = CashLessOperationResult.Error;
            resultData.message = e.getMessage();
            if (resultCallback != null) {
                resultCallback.operationCompleted(resultData);
            }
            return;
        }

        // Inform operation result success
        resultData = new CashLessIdentityCardResultData();
        // Reaching this point means no exception was thrown, so a null card means only that no row
        // matched.
        resultData.result = (identityCard != null ? CashLessOperationResult.Success : CashLessOperationResult.NotFound);
        resultData.message = psCommon.INSTANCE.getMasterLanguageString(identityCard != null ? "PersistCashbackIdentityCardFound" : "PersistCashbackIdentityCardNotFound");
        resultData.identityCard = identityCard;

        if (resultCallback != null) {
            resultCallback.operationCompleted(resultData);
        }
    }

    /**
     * Same single-row read as getIdentityCard, matching on the code column instead. With duplicate
     * codes, only the first row returned is used.
     */
    public static void getIdentityCardByCode(String identityCardCode, IIdentityCardCallback resultCallback)
    {
        cPersistCashLess.IdentityCard identityCard = null;
        CashLessIdentityCardResultData resultData;

        try
        {
            fpGenericDataSource connection = new fpGenericDataSource(null);
            connection.setConnectionId("main");
            connection.setQuery("SELECT * FROM tt_IdentityCards WHERE code = '"+ escapeSqlLiteral(identityCardCode) +"'");
            connection.activateDataConnection();
            if (connection.getCursor().getCount() > 0) {
                connection.getCursor().moveToFirst();
                identityCard = getIdentityCardFromCursor(connection.getCursor());
            }
            connection.closeDataConnection();
            connection.destroy();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Inform operation result error
            resultData = new CashLessIdentityCardResultData();
            resultData.result = CashLessOperationResult.Error;
            resultData.message = e.getMessage();
            if (resultCallback != null) {
                resultCallback.operationCompleted(resultData);
            }
            return;
        }

        // Inform operation result success
        resultData = new CashLessIdentityCardResultData();
        resultData.result = (identityCard != null ? CashLessOperationResult.Success : CashLessOperationResult.NotFound);
        resultData.message = psCommon.INSTANCE.getMasterLanguageString(identityCard != null ? "PersistCashbackIdentityCardFound" : "PersistCashbackIdentityCardNotFound");
        resultData.identityCard = identityCard;

        if (resultCallback != null) {
            resultCallback.operationCompleted(resultData);
        }
    }

    /**
     * Lists the cards of one account that are Active and not past expiry. Today's date is
     * formatted as eight-digit yyyyMMdd text and compared as a string. Because the test is >=, a
     * card whose expirationDate text equals today's string still matches. Zero matches gives
     * NotFound with a null array, never an empty one.
     */
    public static void getActiveIdentityCardsByAccountId(String accountId, IIdentityCardCallback resultCallback)
    {
        cPersistCashLess.IdentityCard[] identityCards = null;
        CashLessIdentityCardResultData resultData;
        // Locale.ENGLISH keeps the formatted digits ASCII whatever the device locale, so the text
        // has the same form on every device.
        SimpleDateFormat dfmt = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        String dNow = DateFormatter.formatNow(dfmt);

        try
        {
            fpGenericDataSource connection = new fpGenericDataSource(null);
            connection.setConnectionId("main");
            // Only accountId comes from the caller, so only it is escaped. The status value and
            // dNow are built here and concatenated directly.
            connection.setQuery("SELECT * FROM tt_IdentityCards WHERE accountId = '"+ escapeSqlLiteral(accountId) +"' and status = '"+ cPersistCashLess.IdentityCardStatus.Active.value() + "' and expirationDate >= '" + dNow + "'");
            connection.activateDataConnection();
            if (connection.getCursor().getCount() > 0) {
                // getIdentityCardsFromCursor moves to the first row itself, so no moveToFirst is
                // needed here.
                identityCards = getIdentityCardsFromCursor(connection.getCursor());
            }
            connection.closeDataConnection();
            connection.destroy();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Inform operation result error
            resultData = new CashLessIdentityCardResultData();
            resultData.result = CashLessOperationResult.Error;
            resultData.message = e.getMessage();
            if (resultCallback != null) {
                resultCallback.operationCompleted(resultData);
            }
            return;
        }

        // Inform operation result success
        resultData = new CashLessIdentityCardResultData();
        resultData.result = (identityCards != null ? CashLessOperationResult.Success : CashLessOperationResult.NotFound);
        resultData.message = psCommon.INSTANCE.getMasterLanguageString(identityCards != null ? "PersistCashbackIdentityCardsFound" : "PersistCashbackIdentityCardsNotFound");
        resultData.identityCards = identityCards;

        if (resultCallback != null) {
            resultCallback.operationCompleted(resultData);
        }
    }

    /**
     * Like getActiveIdentityCardsByAccountId but without the status and expiry filters, so
     * inactive and expired cards are included too.
     */
    public static void getIdentityCardsByAccountId(String accountId, IIdentityCardCallback resultCallback)
    {
        cPersistCashLess.IdentityCard[] identityCards = null;
        CashLessIdentityCardResultData resultData;

        try
        {
            fpGenericDataSource connection = new fpGenericDataSource(null);
            connection.setConnectionId("main");
            connection.setQuery("SELECT * FROM tt_IdentityCards WHERE accountId = '"+ escapeSqlLiteral(accountId) +"'");
            connection.activateDataConnection();
            if (connection.getCursor().getCount() > 0) {
                identityCards = getIdentityCardsFromCursor(connection.getCursor());
            }
            connection.closeDataConnection();
            connection.destroy();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Inform operation result error
            resultData = new CashLessIdentityCardResultData();
            resultData.result = CashLessOperationResult.Error;
            resultData.message = e.getMessage();
            if (resultCallback != null) {
                resultCallback.operationCompleted(resultData);
            }
            return;
        }

        // Inform operation result success
        resultData = new CashLessIdentityCardResultData();
        resultData.result = (identityCards != null ? CashLessOperationResult.Success : CashLessOperationResult.NotFound);
        resultData.message = psCommon.INSTANCE.getMasterLanguageString(identityCards != null ? "PersistCashbackIdentityCardsFound" : "PersistCashbackIdentityCardsNotFound");
        resultData.identityCards = identityCards;

        if (resultCallback != null) {
            resultCallback.operationCompleted(resultData);
        }
    }

    /**
     * Inserts the card as one row of tt_IdentityCards, with every field, including id, taken from
     * the object. The result is Success or Error from the boolean that insert returns. After an
     * insert attempt that did not throw, the callback receives the same object that was passed in.
     */
    public static void createIdentityCard(cPersistCashLess.IdentityCard identityCard, IIdentityCardCallback resultCallback)
    {
        boolean exec = false;
        CashLessIdentityCardResultData resultData;
        try {
            fpGenericDataSource connection = new fpGenericDataSource(null);
            connection.setConnectionId("main");
            // The connection is activated with no query set, then used for the write.
            connection.activateDataConnection();
            ContentValues identityCardContentValues = getContentValuesFromIdentityCard(identityCard);
            exec = connection.insert("tt_IdentityCards", identityCardContentValues);
            connection.closeDataConnection();
            connection.destroy();
        } catch (Exception e) {
            e.printStackTrace();
            // Inform operation result error
            resultData = new CashLessIdentityCardResultData();
            resultData.result = CashLessOperationResult.Error;
            resultData.message = e.getMessage();
            if (resultCallback != null) {
                resultCallback.operationCompleted(resultData);
            }
            return;
        }

        // Inform operation result success/error
        resultData = new CashLessIdentityCardResultData();
        resultData.result = (exec ? CashLessOperationResult.Success : CashLessOperationResult.Error);
        resultData.message = psCommon.INSTANCE.getMasterLanguageString(exec ? "PersistCashbackIdentityCardCreated" : "PersistCashbackIdentityCardErrorCreating");
        resultData.identityCard = identityCard;

        if (resultCallback != null) {
            resultCallback.operationCompleted(resultData);
        }
    }

    /**
     * Overwrites every column of the row whose id equals identityCardId with the fields of
     * identityCard. The values include identityCard.id, so that column is rewritten too, and a
     * different id in the object changes the id stored in that row.
     */
    public static void updateIdentityCard(String identityCardId, cPersistCashLess.IdentityCard identityCard, IIdentityCardCallback resultCallback)
    {
        boolean exec = false;
        CashLessIdentityCardResultData resultData;
        // identityCard must be non-null. It is mapped before the try, so a null would throw out of
        // this method instead of being reported through the callback.
        ContentValues identityCardContentValues = getContentValuesFromIdentityCard(identityCard);
        try {
            fpGenericDataSource connection = new fpGenericDataSource(null);
            connection.setConnectionId("main");
            // The where clause binds identityCardId to the ? placeholder instead of concatenating
            // it, so no escaping is needed, unlike the SELECT queries above. The returned boolean
            // becomes the Success or Error below.
            exec = connection.modify("tt_IdentityCards", identityCardContentValues, "id = ?", new String[]{identityCardId});
            connection.closeDataConnection();
            connection.destroy();
        } catch (Exception e) {
            e.printStackTrace();
            // Inform operation result error
            resultData = new CashLessIdentityCardResultData();
            resultData.result = CashLessOperationResult.Error;
            resultData.message = e.getMessage();
            if (resultCallback != null) {
                resultCallback.operationCompleted(resultData);
            }
            return;
        }

        // Inform operation result success/error
        resultData = new CashLessIdentityCardResultData();
        resultData.result = (exec ? CashLessOperationResult.Success : CashLessOperationResult.Error);
        resultData.message = psCommon.INSTANCE.getMasterLanguageString(exec ? "PersistCashbackIdentityCardUpdated" : "PersistCashbackIdentityCardErrorUpdating");
        resultData.identityCard = identityCard;

        if (resultCallback != null) {
            resultCallback.operationCompleted(resultData);
        }
    }

    /**
     * Sets only the status column of the matching row to the Inactive value and leaves every other
     * column as it was. The result carries no card even on Success, so a caller that needs the
     * updated record must read it again.
     */
    public static void disableIdentityCard(String identityCardId, IIdentityCardCallback resultCallback)
    {
        boolean exec = false;
        CashLessIdentityCardResultData resultData;
        try {
            ContentValues identityCardContentValues = new ContentValues();
            identityCardContentValues.put("status", cPersistCashLess.IdentityCardStatus.Inactive.value());
            fpGenericDataSource connection = new fpGenericDataSource(null);
            connection.setConnectionId("main");
            exec = connection.modify("tt_IdentityCards", identityCardContentValues, "id = ?", new String[]{identityCardId});
            connection.closeDataConnection();
            connection.destroy();
        } catch (Exception e) {
            e.printStackTrace();
            // Inform operation result error
            resultData = new CashLessIdentityCardResultData();
            resultData.result = CashLessOperationResult.Error;
            resultData.message = e.getMessage();
            if (resultCallback != null) {
                resultCallback.operationCompleted(resultData);
            }
            return;
        }

        // Inform operation result success/error
        resultData = new CashLessIdentityCardResultData();
        resultData.result = (exec ? CashLessOperationResult.Success : CashLessOperationResult.Error);
        resultData.message = psCommon.INSTANCE.getMasterLanguageString(exec ? "PersistCashbackIdentityCardDisabled" : "PersistCashbackIdentityCardErrorDisabling");

        if (resultCallback != null) {
            resultCallback.operationCompleted(resultData);
        }
    }

    /**
     * Writes the Active status value to the matching row and nothing else. A card whose
     * expirationDate text is already below today's still stays out of
     * getActiveIdentityCardsByAccountId, which also filters on date.
     */
    public static void enableIdentityCard(String identityCardId, IIdentityCardCallback resultCallback)
    {
        boolean exec = false;
        CashLessIdentityCardResultData resultData;
        try {
            ContentValues identityCardContentValues = new ContentValues();
            identityCardContentValues.put("status", cPersistCashLess.IdentityCardStatus.Active.value());
            fpGenericDataSource connection = new fpGenericDataSource(null);
            connection.setConnectionId("main");
            exec = connection.modify("tt_IdentityCards", identityCardContentValues, "id = ?", new String[]{identityCardId});
            connection.closeDataConnection();
            connection.destroy();
        } catch (Exception e) {
            e.printStackTrace();
            // Inform operation result error
            resultData = new CashLessIdentityCardResultData();
            resultData.result = CashLessOperationResult.Error;
            resultData.message = e.getMessage();
            if (resultCallback != null) {
                resultCallback.operationCompleted(resultData);
            }
            return;
        }

        // Inform operation result success/error
        resultData = new CashLessIdentityCardResultData();
        resultData.result = (exec ? CashLessOperationResult.Success : CashLessOperationResult.Error);
        resultData.message = psCommon.INSTANCE.getMasterLanguageString(exec ? "PersistCashbackIdentityCardEnabled" : "PersistCashbackIdentityCardErrorEnabling");

        if (resultCallback != null) {
            resultCallback.operationCompleted(resultData);
        }
    }
    // END IDENTITY CARDS

    // BEGIN ACCOUNTS
    public static cPersistCashLess.Account[] getAccountsFromCursor(pCursor cursor)
    {
        // Same first-to-last walk as getIdentityCardsFromCursor, giving one Account per row in
        // cursor order, or a zero-length array for an empty cursor.
        cPersistCashLess.Account[] t = new cPersistCashLess.Account[cursor.getCount()];
        cursor.moveToFirst();
        int index = 0;
        while (!cursor.getCursor().isAfterLast()) {
            t[index] = getAccountFromCursor(cursor);
            index++;
            cursor.moveToNext();
        }
        return t;
    }

    /**
     * Maps the current row to an Account without moving the cursor. The stores column is split
     * into an array, and balance is the only field read as a number. The rest are read as text,
     * including manuallyOperated.
     */
    public static cPersistCashLess.Account getAccountFromCursor(pCursor cursor)
    {
        cPersistCashLess.Account account = new cPersistCashLess.Account();
        account.id = cursor.getString("id");
        account.code = cursor.getString("code");
        account.companyId = cursor.getString("companyId");
        account.customerId = cursor.getString("customerId");
        account.stores = splitStores(cursor.getString("stores"));
        account.kind = cursor.getString("kind");
        account.manuallyOperated = cursor.getString("manuallyOperated");
        account.balance = cursor.getDouble("balance");
        account.status = cursor.getString("status");
        account.creationDate = cursor.getString("creationDate");
        account.expirationDate = cursor.getString("expirationDate");
        account.lastUpdateDate = cursor.getString("lastUpdateDate");
        return account;
    }

    /**
     * Reads the same keys as getAccountFromCursor from ContentValues. Stores is split by
     * splitStores, and balance is read through getAsDouble.
     */
    public static cPersistCashLess.Account getAccountFromContentValues(ContentValues cursor)
    {
        cPersistCashLess.Account account = new cPersistCashLess.Account();
        account.id = cursor.getAsString("id");
        account.code = cursor.getAsString("code");
        account.companyId = cursor.getAsString("companyId");
        account.customerId = cursor.getAsString("customerId");
        account.stores = splitStores(cursor.getAsString("stores"));
        account.kind = cursor.getAsString("kind");
        account.manuallyOperated = cursor.getAsString("manuallyOperated");
        account.balance = cursor.getAsDouble("balance");
        account.status = cursor.getAsString("status");
        account.creationDate = cursor.getAsString("creationDate");
        account.expirationDate = cursor.getAsString("expirationDate");
        account.lastUpdateDate = cursor.getAsString("lastUpdateDate");

        return account;
    }

    /**
     * Inverse of getAccountFromContentValues. The stores array is joined into one comma-ended
     * string, so {"S1"} is stored as "S1,". Every other field is put directly, nulls included.
     */
    public static ContentValues getContentValuesFromAccount(cPersistCashLess.Account account)
    {
        ContentValues accountContentValues = new ContentValues();
        accountContentValues.put("id", account.id);
        accountContentValues.put("code", account.code);
        accountContentValues.put("companyId", account.companyId);
        accountContentValues.put("customerId", account.customerId);
        accountContentValues.put("stores", joinStores(account.stores));
        accountContentValues.put("kind", account.kind);
        accountContentValues.put("manuallyOperated", account.manuallyOperated);
        accountContentValues.put("balance", account.balance);
        accountContentValues.put("status", account.status);
        accountContentValues.put("creationDate", account.creationDate);
        accountContentValues.put("expirationDate", account.expirationDate);
        accountContentValues.put("lastUpdateDate", account.lastUpdateDate);
        return accountContentValues;
    }

    /**
     * Single-row account read by id, with the same steps and outcome rules as getIdentityCard. It
     * is also the first step of updateAccountBalance and of the card-plus-account lookups, which
     * rely on account being non-null whenever result is Success.
     */
    public static void getAccount(String accountId, IAccountCallback resultCallback)
    {
        cPersistCashLess.Account account = null;
        CashLessAccountResultData resultData;
        try
        {
            fpGenericDataSource connection = new fpGenericDataSource(null);
            connection.setConnectionId("main");
            connection.setQuery("SELECT * FROM tt_Accounts WHERE id = '"+ escapeSqlLiteral(accountId) +"'");
            connection.activateDataConnection();
            if (connection.getCursor().getCount() > 0) {
                connection.getCursor().moveToFirst();
                account = getAccountFromCursor(connection.getCursor());
            }
            connection.closeDataConnection();
            connection.destroy();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Inform operation result error
            resultData = new CashLessAccountResultData();
            resultData.result = CashLessOperationResult.Error;
            resultData.message = e.getMessage();
            if (resultCallback != null) {
                resultCallback.operationCompleted(resultData);
            }
            return;
        }

        // Inform operation result success
        resultData = new CashLessAccountResultData();
        resultData.result = (account != null ? CashLessOperationResult.Success : CashLessOperationResult.NotFound);
        resultData.message = psCommon.INSTANCE.getMasterLanguageString(account != null ? "PersistCashbackAccountFound" : "PersistCashbackAccountNotFound");
        resultData.account = account;

        if (resultCallback != null) {
            resultCallback.operationCompleted(resultData);
        }
    }

    /**
     * Returns the id of the first tm_Clientes row with this code, synchronously and without a
     * callback. A missing row and a caught exception both give null, so the ByCode account methods
     * report either case as NotFound with the customer-not-found message.
     */
    public static String getCustomerIdByCode(String customerCode)
    {
        String customerId = null;
        try
        {
            fpGenericDataSource connection = new fpGenericDataSource(null);
            connection.setConnectionId("main");
            connection.setQuery("SELECT id FROM tm_Clientes WHERE code = '"+ escapeSqlLiteral(customerCode) +"'");
            connection.activateDataConnection();
            if (connection.getCursor().getCount() > 0) {
                connection.getCursor().moveToFirst();
                // Only the id column is selected, so it is the one column read from the row.
                customerId = connection.getCursor().getString("id");
            }
            connection.closeDataConnection();
            connection.destroy();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return customerId;
    }

    /**
     * Lists every account of one customer regardless of status or expiry. No match gives NotFound
     * with a null array.
     */
    public static void getCustomerAccountsByCustomerId(String accountCustomerId, IAccountCallback resultCallback)
    {
        cPersistCashLess.Account[] accounts = null;
        CashLessAccountResultData resultData;
        try
        {
            fpGenericDataSource connection = new fpGenericDataSource(null);
            connection.setConnectionId("main");
            connection.setQuery("SELECT * FROM tt_Accounts WHERE customerId = '"+ escapeSqlLiteral(accountCustomerId) +"'");
            connection.activateDataConnection();
            if (connection.getCursor().getCount() > 0) {
                accounts = getAccountsFromCursor(connection.getCursor());
            }
            connection.closeDataConnection();
            connection.destroy();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Inform operation result error
            resultData = new CashLessAccountResultData();
            resultData.result = CashLessOperationResult.Error;
            resultData.message = e.getMessage();
            if (resultCallback != null) {
                resultCallback.operationCompleted(resultData);
            }
            return;
        }

        // Inform operation result success
        resultData = new CashLessAccountResultData();
        resultData.result = (accounts != null ? CashLessOperationResult.Success : CashLessOperationResult.NotFound);
        resultData.message = psCommon.INSTANCE.getMasterLanguageString(accounts != null ? "PersistCashbackAccountsFound" : "PersistCashbackAccountsNotFound");
        resultData.accounts = accounts;

        if (resultCallback != null) {
            resultCallback.operationCompleted(resultData);
        }
    }

    /**
     * Resolves the customer code to an id with a synchronous lookup, then delegates, so the
     * callback comes from getCustomerAccountsByCustomerId. When no id is found, the callback
     * receives NotFound directly and no account query runs.
     */
    public static void getCustomerAccountsByCustomerCode(String accountCustomerCode, IAccountCallback resultCallback)
    {
        String customerId = getCustomerIdByCode(accountCustomerCode);
        if (customerId != null) {
            getCustomerAccountsByCustomerId(customerId, resultCallback);
        } else {
            CashLessAccountResultData resultData = new CashLessAccountResultData();
            resultData.result = CashLessOperationResult.NotFound;
            resultData.message = psCommon.INSTANCE.getMasterLanguageString("PersistCashbackCustomerNotFound");
            if (resultCallback != null) {
                resultCallback.operationCompleted(resultData);
            }
        }
    }

    /**
     * Applies the same filter shape as getActiveIdentityCardsByAccountId to accounts. A row
     * matches when it has the Active account status and its expirationDate text is not below
     * today's yyyyMMdd string.
     */
    public static void getCustomerActiveAccountsByCustomerId(String accountCustomerId, IAccountCallback resultCallback)
    {
        cPersistCashLess.Account[] accounts = null;
        CashLessAccountResultData resultData;
        SimpleDateFormat dfmt = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        String dNow = DateFormatter.formatNow(dfmt);
        try
        {
            fpGenericDataSource connection = new fpGenericDataSource(null);
            connection.setConnectionId("main");
            // The status constant here comes from AccountStatus, while the card queries use
            // IdentityCardStatus.
            connection.setQuery("SELECT * FROM tt_Accounts WHERE customerId = '"+ escapeSqlLiteral(accountCustomerId) +"' and status = '"+ cPersistCashLess.AccountStatus.Active.value() + "' and expirationDate >= '" + dNow + "'");
            connection.activateDataConnection();
            if (connection.getCursor().getCount() > 0) {
                accounts = getAccountsFromCursor(connection.getCursor());
            }
            connection.closeDataConnection();
            connection.destroy();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Inform operation result error
            resultData = new CashLessAccountResultData();
            resultData.result = CashLessOperationResult.Error;
            resultData.message = e.getMessage();
            if (resultCallback != null) {
                resultCallback.operationCompleted(resultData);
            }
            return;
        }

        // Inform operation result success
        resultData = new CashLessAccountResultData();
        resultData.result = (accounts != null ? CashLessOperationResult.Success : CashLessOperationResult.NotFound);
        resultData.message = psCommon.INSTANCE.getMasterLanguageString(accounts != null ? "PersistCashbackAccountsFound" : "PersistCashbackAccountsNotFound");
        resultData.accounts = accounts;

        if (resultCallback != null) {
            resultCallback.operationCompleted(resultData);
        }
    }

    /**
     * Code-based entry point for getCustomerActiveAccountsByCustomerId, with the same
     * customer-not-found handling as getCustomerAccountsByCustomerCode.
     */
    public static void getCustomerActiveAccountsByCustomerCode(String accountCustomerCode, IAccountCallback resultCallback)
    {
        String customerId = getCustomerIdByCode(accountCustomerCode);
        if (customerId != null) {
            getCustomerActiveAccountsByCustomerId(customerId, resultCallback);
        } else {
            CashLessAccountResultData resultData = new CashLessAccountResultData();
            resultData.result = CashLessOperationResult.NotFound;
            resultData.message = psCommon.INSTANCE.getMasterLanguageString("PersistCashbackCustomerNotFound");
            if (resultCallback != null) {
                resultCallback.operationCompleted(resultData);
            }
        }
    }

    /**
     * Inserts one tt_Accounts row built from every field of the account, with stores joined with a
     * trailing comma. The result is Success or Error from the insert's boolean, and it returns the
     * same object that was passed in.
     */
    public static void createAccount(cPersistCashLess.Account account, IAccountCallback resultCallback)
    {
        boolean exec = false;
        CashLessAccountResultData resultData;
        try {
            fpGenericDataSource connection = new fpGenericDataSource(null);
            connection.setConnectionId("main");
            // Activated with no query before the insert, as in createIdentityCard.
            connection.activateDataConnection();
            ContentValues accountContentValues = getContentValuesFromAccount(account);
            exec = connection.insert("tt_Accounts", accountContentValues);
            connection.closeDataConnection();
            connection.destroy();
        } catch (Exception e) {
            e.printStackTrace();
            // Inform operation result error
            resultData = new CashLessAccountResultData();
            resultData.result = CashLessOperationResult.Error;
            resultData.message = e.getMessage();
            if (resultCallback != null) {
                resultCallback.operationCompleted(resultData);
            }
            return;
        }

        // Inform operation result success/error
        resultData = new CashLessAccountResultData();
        resultData.result = (exec ? CashLessOperationResult.Success : CashLessOperationResult.Error);
        resultData.message = psCommon.INSTANCE.getMasterLanguageString(exec ? "PersistCashbackAccountCreated" : "PersistCashbackAccountErrorCreating");
        resultData.account = account;

        if (resultCallback != null) {
            resultCallback.operationCompleted(resultData);
        }
    }

    /**
     * Full-row overwrite of the account whose id matches accountId, in the same way as
     * updateIdentityCard. The balance column is also set from account.balance.
     * updateAccountBalance is the path that writes the balance alone.
     */
    public static void updateAccount(String accountId, cPersistCashLess.Account account, IAccountCallback resultCallback)
    {
        boolean exec = false;
        CashLessAccountResultData resultData;
        // account must be non-null. It is mapped before the try, so a null throws out of this
        // method instead of reaching the callback.
        ContentValues accountContentValues = getContentValuesFromAccount(account);
        try {
            fpGenericDataSource connection = new fpGenericDataSource(null);
            connection.setConnectionId("main");
            exec = connection.modify("tt_Accounts", accountContentValues, "id = ?", new String[]{accountId});
            connection.closeDataConnection();
            connection.destroy();
        } catch (Exception e) {
            e.printStackTrace();
            // Inform operation result error
            resultData = new CashLessAccountResultData();
            resultData.result = CashLessOperationResult.Error;
            resultData.message = e.getMessage();
            if (resultCallback != null) {
                resultCallback.operationCompleted(resultData);
            }
            return;
        }

        // Inform operation result success/error
        resultData = new CashLessAccountResultData();
        resultData.result = (exec ? CashLessOperationResult.Success : CashLessOperationResult.Error);
        resultData.message = psCommon.INSTANCE.getMasterLanguageString(exec ? "PersistCashbackAccountUpdated" : "PersistCashbackAccountErrorUpdating");
        resultData.account = account;

        if (resultCallback != null) {
            resultCallback.operationCompleted(resultData);
        }
    }

    /**
     * Writes only the Inactive status value to the account row. Balance and the other columns are
     * kept, and the result carries no account.
     */
    public static void disableAccount(String accountId, IAccountCallback resultCallback)
    {
        boolean exec = false;
        CashLessAccountResultData resultData;
        try {
            ContentValues accountContentValues = new ContentValues();
            accountContentValues.put("status", cPersistCashLess.AccountStatus.Inactive.value());
            fpGenericDataSource connection = new fpGenericDataSource(null);
            connection.setConnectionId("main");
            exec = connection.modify("tt_Accounts", accountContentValues, "id = ?", new String[]{accountId});
            connection.closeDataConnection();
            connection.destroy();
        } catch (Exception e) {
            e.printStackTrace();
            // Inform operation result error
            resultData = new CashLessAccountResultData();
            resultData.result = CashLessOperationResult.Error;
            resultData.message = e.getMessage();
            if (resultCallback != null) {
                resultCallback.operationCompleted(resultData);
            }
            return;
        }

        // Inform operation result success/error
        resultData = new CashLessAccountResultData();
        resultData.result = (exec ? CashLessOperationResult.Success : CashLessOperationResult.Error);
        resultData.message = psCommon.INSTANCE.getMasterLanguageString(exec ? "PersistCashbackAccountDisabled" : "PersistCashbackAccountErrorDisabling");

        if (resultCallback != null) {
            resultCallback.operationCompleted(resultData);
        }
    }

    /**
     * Writes the Active status value alone. The active-account queries still exclude the account
     * if its expirationDate text is below today's.
     */
    public static void enableAccount(String accountId, IAccountCallback resultCallback)
    {
        boolean exec = false;
        CashLessAccountResultData resultData;
        try {
            ContentValues accountContentValues = new ContentValues();
            accountContentValues.put("status", cPersistCashLess.AccountStatus.Active.value());
            fpGenericDataSource connection = new fpGenericDataSource(null);
            connection.setConnectionId("main");
            exec = connection.modify("tt_Accounts", accountContentValues, "id = ?", new String[]{accountId});
            connection.closeDataConnection();
            connection.destroy();
        } catch (Exception e) {
            e.printStackTrace();
            // Inform operation result error
            resultData = new CashLessAccountResultData();
            resultData.result = CashLessOperationResult.Error;
            resultData.message = e.getMessage();
            if (resultCallback != null) {
                resultCallback.operationCompleted(resultData);
            }
            return;
        }

        // Inform operation result success/error
        resultData = new CashLessAccountResultData();
        resultData.result = (exec ? CashLessOperationResult.Success : CashLessOperationResult.Error);
        resultData.message = psCommon.INSTANCE.getMasterLanguageString(exec ? "PersistCashbackAccountEnabled" : "PersistCashbackAccountErrorEnabling");

        if (resultCallback != null) {
            resultCallback.operationCompleted(resultData);
        }
    }

    /**
     * Adds amount to an account's stored balance in two steps: getAccount reads the current row,
     * then only the balance column is rewritten with the sum, so a negative amount lowers it. For
     * a balance of 50.0 and an amount of -12.5, the row is written with 37.5. Any lookup outcome
     * other than Success ends in Error with the balance-update message, and nothing is written.
     */
    public static void updateAccountBalance(final String accountId, final double amount, final IAccountCallback resultCallback)
    {
        // Get the account for check ...
        getAccount(accountId, new IAccountCallback() {
            @Override
            public void operationCompleted(CashLessAccountResultData resultData) {
                CashLessAccountResultData cashLessAccountResultData;
                if (resultData.result == CashLessOperationResult.Success)
                {
                    // Update account balance ...
                    ContentValues accountContentValues = new ContentValues();
                    // The sum is computed in Java from the balance just read and written as an
                    // absolute value. It is not applied as an increment inside the statement.
                    accountContentValues.put("balance", resultData.account.balance + amount);
                    boolean exec = false;
                    try {
                        fpGenericDataSource connection = new fpGenericDataSource(null);
                        connection.setConnectionId("main");
                        // The caller's accountId selects the row. getAccount matched on the same
                        // value, so the read and the write refer to one row.
                        exec = connection.modify("tt_Accounts", accountContentValues, "id = ?", new String[]{accountId});
                        connection.closeDataConnection();
                        connection.destroy();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Inform operation result error
                        cashLessAccountResultData = new CashLessAccountResultData();
                        cashLessAccountResultData.result = CashLessOperationResult.Error;
                        cashLessAccountResultData.message = e.getMessage();
                        if (resultCallback != null) {
                            resultCallback.operationCompleted(cashLessAccountResultData);
                        }
                        return;
                    }

                    // Inform operation result success/error
                    resultData.account.balance += amount;
                    cashLessAccountResultData = new CashLessAccountResultData();
                    cashLessAccountResultData.result = (exec ? CashLessOperationResult.Success : CashLessOperationResult.Error);
                    cashLessAccountResultData.message = psCommon.INSTANCE.getMasterLanguageString(exec ? "PersistCashbackAccountUpdated" : "PersistCashbackAccountErrorUpdating");
                    cashLessAccountResultData.account = resultData.account;

                    if (resultCallback != null) {
                        resultCallback.operationCompleted(cashLessAccountResultData);
                    }
                } else {
                    // Inform operation result error (caused by account not found)
                    cashLessAccountResultData = new CashLessAccountResultData();
                    cashLessAccountResultData.result = CashLessOperationResult.Error;
                    cashLessAccountResultData.message = psCommon.INSTANCE.getMasterLanguageString("PersistCashbackAccountErrorUpdatingBalance");
                    if (resultCallback != null) {
                        resultCallback.operationCompleted(cashLessAccountResultData);
                    }
                }
            }
        });
    }
    // END ACCOUNTS

    // BEGIN OPERATIONS
    public static cPersistCashLess.Operation[] getOperationsFromCursor(pCursor cursor)
    {
        // Same walk as the other array mappers, so the rows keep the newest-first order that the
        // date-range queries request.
        cPersistCashLess.Operation[] t = new cPersistCashLess.Operation[cursor.getCount()];
        cursor.moveToFirst();
        int index = 0;
        while (!cursor.getCursor().isAfterLast()) {
            t[index] = getOperationFromCursor(cursor);
            index++;
            cursor.moveToNext();
        }
        return t;
    }

    /**
     * Maps the current row to an Operation. The reference document kind and id come from the
     * columns operationReferenceKind and operationReferenceId, whose names differ from the field
     * names. amount is the only field read as a number.
     */
    public static cPersistCashLess.Operation getOperationFromCursor(pCursor cursor)
    {
        cPersistCashLess.Operation operation = new cPersistCashLess.Operation();
        operation.id = cursor.getString("id");
        operation.accountId = cursor.getString("accountId");
        operation.identityCardId = cursor.getString("identityCardId");
        operation.description = cursor.getString("description");
        operation.operationType = cursor.getString("operationType");
        operation.amount = cursor.getDouble("amount");
        operation.status = cursor.getString("status");
        operation.referenceDocumentKind = cursor.getString("operationReferenceKind");
        operation.referenceDocumentId = cursor.getString("operationReferenceId");
        operation.creationDate = cursor.getString("creationDate");

        return operation;
    }

    /**
     * Reads the same keys as getOperationFromCursor, including the operationReference column names
     * for the reference document fields.
     */
    public static cPersistCashLess.Operation getOperationFromContentValues(ContentValues cursor)
    {
        cPersistCashLess.Operation operation = new cPersistCashLess.Operation();
        operation.id = cursor.getAsString("id");
        operation.accountId = cursor.getAsString("accountId");
        operation.identityCardId = cursor.getAsString("identityCardId");
        operation.description = cursor.getAsString("description");
        operation.amount = cursor.getAsDouble("amount");
        operation.operationType = cursor.getAsString("operationType");
        operation.status = cursor.getAsString("status");
        operation.referenceDocumentKind = cursor.getAsString("operationReferenceKind");
        operation.referenceDocumentId = cursor.getAsString("operationReferenceId");
        operation.creationDate = cursor.getAsString("creationDate");

        return operation;
    }

    /**
     * Writes the keys that the operation mappers read back, including operationReferenceKind and
     * operationReferenceId for the two reference document fields.
     */
    public static ContentValues getContentValuesFromOperation(cPersistCashLess.Operation operation)
    {
        ContentValues operationContentValues = new ContentValues();
        operationContentValues.put("id", operation.id);
        operationContentValues.put("accountId", operation.accountId);
        operationContentValues.put("identityCardId", operation.identityCardId);
        operationContentValues.put("description", operation.description);
        operationContentValues.put("amount", operation.amount);
        operationContentValues.put("operationType", operation.operationType);
        operationContentValues.put("amount", operation.amount);
        operationContentValues.put("status", operation.status);
        operationContentValues.put("operationReferenceKind", operation.referenceDocumentKind);
        operationContentValues.put("operationReferenceId", operation.referenceDocumentId);
        operationContentValues.put("creationDate", operation.creationDate);
        return operationContentValues;
    }

    /**
     * Lists the operations of one card whose creationDate text lies between startDate and
     * endDateTime, both ends included. The bounds are compared as strings, so they must be in the
     * same text form as the stored creationDate for the range to cover a span of time. The status
     * filter uses the Active identity card status value.
     */
    public static void getOperationsByIdentityCardIdBetweenDates(String identityCardId, String startDate, String endDateTime, IOperationCallback resultCallback)
    {
        cPersistCashLess.Operation[] operations = null;
        CashLessOperationResultData resultData;

        try
        {
            fpGenericDataSource connection = new fpGenericDataSource(null);
            connection.setConnectionId("main");
            // All three caller values are escaped. Because of the order by creationDate desc, the
            // latest operation ends up at index 0 of the returned array.
            connection.setQuery("SELECT * FROM tt_AccountOperations WHERE identityCardId = '"+ escapeSqlLiteral(identityCardId) +"' and status = '"+ cPersistCashLess.IdentityCardStatus.Active.value() + "' and creationDate >= '" + escapeSqlLiteral(startDate) + "' and creationDate <= '" + escapeSqlLiteral(endDateTime) + "' order by creationDate desc");
            connection.activateDataConnection();
            if (connection.getCursor().getCount() > 0) {
                operations = getOperationsFromCursor(connection.getCursor());
            }
            connection.closeDataConnection();
            connection.destroy();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Inform operation result error
            resultData = new CashLessOperationResultData();
            resultData.result = CashLessOperationResult.Error;
            resultData.message = e.getMessage();
            if (resultCallback != null) {
                resultCallback.operationCompleted(resultData);
            }
            return;
        }

        // Inform operation result success
        resultData = new CashLessOperationResultData();
        // As with the other list queries, zero rows gives NotFound with a null array.
        resultData.result = (operations != null ? CashLessOperationResult.Success : CashLessOperationResult.NotFound);
        resultData.message = psCommon.INSTANCE.getMasterLanguageString(operations != null ? "PersistCashbackOperationsFound" : "PersistCashbackOperationsNotFound");
        resultData.operations = operations;

        if (resultCallback != null) {
            resultCallback.operationCompleted(resultData);
        }
    }

    /**
     * Same date-range query as getOperationsByIdentityCardIdBetweenDates but keyed on accountId,
     * so operations are returned whichever identityCardId they carry.
     */
    public static void getOperationsByAccountIdBetweenDates(String accountId, String startDate, String endDateTime, IOperationCallback resultCallback)
    {
        cPersistCashLess.Operation[] operations = null;
        CashLessOperationResultData resultData;

        try
        {
            fpGenericDataSource connection = new fpGenericDataSource(null);
            connection.setConnectionId("main");
            connection.setQuery("SELECT * FROM tt_AccountOperations WHERE accountId = '"+ escapeSqlLiteral(accountId) +"' and status = '"+ cPersistCashLess.IdentityCardStatus.Active.value() + "' and creationDate >= '" + escapeSqlLiteral(startDate) + "' and creationDate <= '" + escapeSqlLiteral(endDateTime) + "' order by creationDate desc");
            connection.activateDataConnection();
            if (connection.getCursor().getCount() > 0) {
                operations = getOperationsFromCursor(connection.getCursor());
            }
            connection.closeDataConnection();
            connection.destroy();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Inform operation result error
            resultData = new CashLessOperationResultData();
            resultData.result = CashLessOperationResult.Error;
            resultData.message = e.getMessage();
            if (resultCallback != null) {
                resultCallback.operationCompleted(resultData);
            }
            return;
        }

        // Inform operation result success
        resultData = new CashLessOperationResultData();
        resultData.result = (operations != null ? CashLessOperationResult.Success : CashLessOperationResult.NotFound);
        resultData.message = psCommon.INSTANCE.getMasterLanguageString(operations != null ? "PersistCashbackOperationsFound" : "PersistCashbackOperationsNotFound");
        resultData.operations = operations;

        if (resultCallback != null) {
            resultCallback.operationCompleted(resultData);
        }
    }

    /**
     * Inserts one tt_AccountOperations row from the operation's fields and returns the same object
     * in the result. The account balance is not changed here; updateAccountBalance is the separate
     * call that changes it.
     */
    public static void createOperation(cPersistCashLess.Operation operation, IOperationCallback resultCallback)
    {
        boolean exec = false;
        CashLessOperationResultData resultData;
        try {
            fpGenericDataSource connection = new fpGenericDataSource(null);
            connection.setConnectionId("main");
            // Activated with no query before the insert, as in the other create methods.
            connection.activateDataConnection();
            ContentValues operationContentValues = getContentValuesFromOperation(operation);
            exec = connection.insert("tt_AccountOperations", operationContentValues);
            connection.closeDataConnection();
            connection.destroy();
        } catch (Exception e) {
            e.printStackTrace();
            // Inform operation result error
            resultData = new CashLessOperationResultData();
            resultData.result = CashLessOperationResult.Error;
            resultData.message = e.getMessage();
            if (resultCallback != null) {
                resultCallback.operationCompleted(resultData);
            }
            return;
        }

        // Inform operation result success/error
        resultData = new CashLessOperationResultData();
        resultData.result = (exec ? CashLessOperationResult.Success : CashLessOperationResult.Error);
        resultData.message = psCommon.INSTANCE.getMasterLanguageString(exec ? "PersistCashbackOperationCreated" : "PersistCashbackOperationErrorCreating");
        resultData.operation = operation;

        if (resultCallback != null) {
            resultCallback.operationCompleted(resultData);
        }
    }
    // END OPERATIONS
}
