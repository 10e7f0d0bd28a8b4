/*
 * Caches out-of-stock product id lists for the POS and kiosk scopes in the "outofstock"
 * SharedPreferences file, together with the timestamp of the last sync, and refreshes them from a
 * remote source. loadOutOfStockProducts drives the flow. With a stored sync date it first asks
 * whether anything changed, and without one it downloads directly. The connection kind chooses
 * between the RestfulServer requests (windows, android) and the doCheck/doGet cloud requests
 * (local). A successful download overwrites the date and both lists before its callback runs, a
 * failed download falls back to the stored lists, and getOutOfStockProducts posts the final result
 * to the main thread.
 */
package com.selvorix.pos.commons.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.cRestfulGetOutOfStockProducts;
import com.selvorix.cloud.commons.restful.setup.cRestfulPostOutOfStockChanged;
import com.selvorix.cloud.commons.structs.setup.cOutOfStock;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetOutOfStockCheck;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetOutOfStockProducts;
import com.selvorix.pos.commons.syncro.structs.OutOfStockProducts;

import java.util.ArrayList;
import java.util.Arrays;

public class cPersistOutOfStock {

    // preferences keys
    public static String preferencesName = "outofstock";
    /**
     * Holds the sync timestamp exactly as received (updated or lastSyncDate), and this value is
     * sent back in the change checks.
     */
    public static String lastSyncDateKey = "LastSyncDate";
    /**
     * Both product keys store ids joined with commas, so an id that contains a comma would come
     * back split into two ids.
     */
    public static String posProductsKey = "OutOfStockProductsPos";
    public static String kioskProductsKey = "OutOfStockProductsKiosk";

    // lists
    public static ArrayList<String> currentOutOfStockProducts;

    /**
     * Downloads through the server request directly. It skips the change check and also the
     * main-thread posting that getOutOfStockProducts adds.
     */
    public static void requestOutOfStockProducts(String companyId, String terminalId, cOutOfStock.cOutOfStockScope scope, IOutOfStockCallback callback) {
        fetchOutOfStockProductsFromServer(companyId,terminalId,scope,callback);
    }

    public static String getLastSyncDate() {
        return readLastSyncDate();
    }

    /**
     * Reads preferences on every call and returns a new list each time.
     */
    public static ArrayList getKioskProducts() {
        return readKioskProducts();
    }

    /**
     * Without a stored date, the next forced load downloads directly instead of checking for
     * changes first.
     */
    public static void clearLastSyncDate() {
        Context context = cCore.INSTANCE.getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(lastSyncDateKey);
        editor.apply();
    }

    public static ArrayList getPosProducts() {
        return readPosProducts();
    }

    /**
     * Cloud change check used for the local connection kind. If the company or terminal id is
     * missing, it reports (false, true) without sending a request. The request callback calls
     * callback without a null check, so callback must be non-null whenever both ids are present.
     */
    public static void doCheckOOSProductsFromCloud(String companyId, String terminalId, String lastSyncDate, IOutOfStockCheckCallback callback) {

        if((pBasics.isNotNullAndEmpty(companyId)) && (pBasics.isNotNullAndEmpty(terminalId))) {
            cRestfulBase restCaller = new cRestfulPostOutOfStockChanged(companyId,terminalId,lastSyncDate);
            restCaller.setRequestCallback(new cRestfulBase.RequestCallback() {
                @Override
                public void onFinished(Object sender, cRestfulBase.RequestResultStatus result, Object params) {
                    if (result == cRestfulBase.RequestResultStatus.Successful) {
                        if(params!=null) {
                            // params must be a Boolean on this path; the cast unboxes it into
                            // mustupdate.
                            boolean mustupdate = (Boolean) params;
                            callback.result(true,mustupdate);
                        } else {
                            // A successful reply with no payload is read as "no update needed".
                            callback.result(true,false);
                        }
                    } else {
                        // A failure reports mustUpdate true, and loadOutOfStockProducts downloads
                        // anyway after any failed check.
                        callback.result(false,true);
                    }
                }

                @Override
                public void onStep(String step) {

                }
            });
            restCaller.run();
        } else {
            if(callback!=null) {
                callback.result(false,true);
            }
        }
    }

    /**
     * Cloud download used for the local connection kind. The record covers both scopes, so both
     * filtered lists and the updated timestamp are saved whatever scope was asked for, and only
     * the list for scope is passed back.
     */
    public static void doGetOOSProductsFromCloud(String companyId, String posId, cOutOfStock.cOutOfStockScope scope, IOutOfStockCallback callback) {

        if((pBasics.isNotNullAndEmpty(companyId)) && (pBasics.isNotNullAndEmpty(posId))) {
            cRestfulBase restCaller = new cRestfulGetOutOfStockProducts(companyId,posId);
            restCaller.setRequestCallback(new cRestfulBase.RequestCallback() {
                @Override
                public void onFinished(Object sender, cRestfulBase.RequestResultStatus result, Object params) {
                    if (result == cRestfulBase.RequestResultStatus.Successful) {
                        if(params==null) {
                            // A successful reply without data reports failure with an empty list
                            // and leaves the stored values untouched.
                            callback.result(false,new ArrayList<String>());
                        } else {
                            cOutOfStock data = (cOutOfStock) params;
                            String lastSyncDate = data.updated;
                            ArrayList<String> outOfStockPos = data.getFilteredOutOfStockProducts(cOutOfStock.cOutOfStockScope.SCOPE_POS);
                            ArrayList<String> outOfStockKiosk = data.getFilteredOutOfStockProducts(cOutOfStock.cOutOfStockScope.SCOPE_KIOSK);
                            cPersistOutOfStock.saveLastSyncDate(lastSyncDate);
                            cPersistOutOfStock.savePosProducts(outOfStockPos);
                            cPersistOutOfStock.saveKioskProducts(outOfStockKiosk);
                            // Only SCOPE_POS and SCOPE_KIOSK reach the callback; any other scope
                            // value ends with no result, and a null scope throws at the switch.
                            switch (scope) {
                                case SCOPE_POS:
                                    callback.result(true,outOfStockPos);
                                    break;
                                case SCOPE_KIOSK:
                                    callback.result(true,outOfStockKiosk);
                                    break;
                            }
                        }
                    } else {
                        // A failed request returns the stored list for scope with success true, so
                        // the flag alone does not tell cached data from fresh data.
                        switch (scope) {
                            case SCOPE_POS:
                                callback.result(true,cPersistOutOfStock.readPosProducts());
                                break;
                            case SCOPE_KIOSK:
                                callback.result(true,cPersistOutOfStock.readKioskProducts());
                                break;
                        }
                    }



                }

                @Override
                public void onStep(String step) {

                }
            });
            restCaller.run();
        } else {
            // Without both ids, the lists and the sync date are wiped, so the next forced load
            // skips the change check and downloads directly.
            cPersistOutOfStock.savePosProducts(new ArrayList<String>());
            cPersistOutOfStock.saveKioskProducts(new ArrayList<String>());
            cPersistOutOfStock.clearLastSyncDate();
            if(callback!=null) {
                callback.result(false,new ArrayList<String>());
            }
        }
    }

    /**
     * Performs the same download as doGetOOSProductsFromCloud but returns the timestamp and both
     * lists together. A failed request reports success with the stored date and lists. Without
     * both ids, it empties the stored lists, keeps the sync date and reports (false, null, empty,
     * empty).
     */
    public static void doGetOOSProductsFullFromCloud(String companyId, String posId, IOutOfStockFullCallback callback) {

        if((pBasics.isNotNullAndEmpty(companyId)) && (pBasics.isNotNullAndEmpty(posId))) {
            cRestfulBase restCaller = new cRestfulGetOutOfStockProducts(companyId,posId);
            restCaller.setRequestCallback(new cRestfulBase.RequestCallback() {
                @Override
                public void onFinished(Object sender, cRestfulBase.RequestResultStatus result, Object params) {
                    if (result == cRestfulBase.RequestResultStatus.Successful) {
                        if(params==null) {
                            callback.result(false,null,new ArrayList<String>(),new ArrayList<String>());
                        } else {
                            cOutOfStock data = (cOutOfStock) params;
                            String lastSyncDate = data.updated;
                            ArrayList<String> outOfStockPos = data.getFilteredOutOfStockProducts(cOutOfStock.cOutOfStockScope.SCOPE_POS);
                            ArrayList<String> outOfStockKiosk = data.getFilteredOutOfStockProducts(cOutOfStock.cOutOfStockScope.SCOPE_KIOSK);
                            // Persists exactly as doGetOOSProductsFromCloud does, so either method
                            // leaves the same cache behind.
                            cPersistOutOfStock.saveLastSyncDate(lastSyncDate);
                            cPersistOutOfStock.savePosProducts(outOfStockPos);
                            cPersistOutOfStock.saveKioskProducts(outOfStockKiosk);
                            callback.result(true,lastSyncDate,outOfStockPos,outOfStockKiosk);
                        }
                    } else {
                        // The stored date returned here is null if no sync was ever saved.
                        callback.result(true,cPersistOutOfStock.readLastSyncDate(),cPersistOutOfStock.readPosProducts(),cPersistOutOfStock.readKioskProducts());
                    }
                }

                @Override
                public void onStep(String step) {

                }
            });
            restCaller.run();
        } else {
            cPersistOutOfStock.savePosProducts(new ArrayList<String>());
            cPersistOutOfStock.saveKioskProducts(new ArrayList<String>());
            if(callback!=null) {
                callback.result(false,null,new ArrayList<String>(),new ArrayList<String>());
            }
        }
    }

    /**
     * Returns the raw cOutOfStock record and saves nothing from it. A failed request gives (false,
     * null). Without both ids, the stored lists are emptied and (true, null) is reported, the same
     * result as a successful reply with no data.
     */
    public static void doGetOOSProductsRecordFromCloud(String companyId, String posId, IOutOfStockRecordCallback callback) {

        if((pBasics.isNotNullAndEmpty(companyId)) && (pBasics.isNotNullAndEmpty(posId))) {
            cRestfulBase restCaller = new cRestfulGetOutOfStockProducts(companyId,posId);
            restCaller.setRequestCallback(new cRestfulBase.RequestCallback() {
                @Override
                public void onFinished(Object sender, cRestfulBase.RequestResultStatus result, Object params) {
                    if (result == cRestfulBase.RequestResultStatus.Successful) {
                        if(params==null) {
                            callback.result(true,null);
                        } else {
                            cOutOfStock data = (cOutOfStock) params;
                            callback.result(true,data);
                        }
                    } else {
                        callback.result(false,null);
                    }
                }

                @Override
                public void onStep(String step) {

                }
            });
            restCaller.run();
        } else {
            cPersistOutOfStock.savePosProducts(new ArrayList<String>());
            cPersistOutOfStock.saveKioskProducts(new ArrayList<String>());
            if(callback!=null) {
                callback.result(true,null);
            }
        }
    }

    public static void storeLastSyncDate(String lastSyncDate) {
        saveLastSyncDate(lastSyncDate);
    }

    /**
     * Takes a raw ArrayList that goes on to String.join, so the list must be non-null and hold
     * only strings.
     */
    public static void storeKioskProducts(ArrayList kioskProducts) {
        saveKioskProducts(kioskProducts);
    }

    public static void storePosProducts(ArrayList posProducts) {
        savePosProducts(posProducts);
    }


    /**
     * Requests the list of out-of-stock products based on the given scope.
     *
     * <p>This method supports two modes:
     * <ul>
     *     <li><b>In-memory list</b>: If {@code forceRefresh} is {@code false}, the method immediately
     *         returns the current in-memory list of out-of-stock products.</li>
     *     <li><b>Sync</b>: If {@code forceRefresh} is {@code true}, it checks for changes and, when
     *         needed, retrieves the latest list of out-of-stock products.</li>
     * </ul>
     * </p>
     *
     * <p>The result, including a success flag and the retrieved product IDs, is delivered
     * via the provided {@link IOutOfStockCallback} on the main (UI) thread.</p>
     *
     * @param companyId    The ID of the company requesting the data.
     * @param terminalId   The ID of the terminal requesting the data.
     * @param scope        The scope of the out-of-stock products (e.g., POS or kiosk).
     * @param forceRefresh If {@code true}, synchronizes the list; if {@code false},
     *                     returns the current in-memory list.
     * @param callback     The callback to receive the result, containing the success flag and the
     *                     list of out-of-stock product IDs.
     */
    public static void getOutOfStockProducts(
            String companyId,
            String terminalId,
            cOutOfStock.cOutOfStockScope scope,
            boolean forceRefresh,
            IOutOfStockCallback callback) {


        // The inner lambda posts every result to the main looper, so callback runs on the UI
        // thread even when loadOutOfStockProducts answers synchronously, as it does for a
        // non-forced request. A null callback is tolerated only here.
        loadOutOfStockProducts(
                companyId,
                terminalId,
                scope,
                forceRefresh,
                (success, productList) -> new Handler(Looper.getMainLooper()).post(() -> {
                    if (callback != null) {
                        callback.result(success, productList);
                    }
                })
        );
    }


    /**
     * Removes only the kiosk key; the POS list and the sync date stay in place.
     */
    public static void clearKioskProducts() {
        Context context = cCore.INSTANCE.getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(kioskProductsKey);
        editor.apply();
    }

    /**
     * Removes only the POS key; the kiosk list and the sync date stay in place.
     */
    public static void clearPosProducts() {
        Context context = cCore.INSTANCE.getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(posProductsKey);
        editor.apply();
    }

    /**
     * Checks whether the out-of-stock data has changed since the given last sync date.
     *
     * <p>It is typically used before deciding whether to download the full out-of-stock list.</p>
     *
     * @param companyId    The ID of the company (not used by the request).
     * @param terminalId   The ID of the terminal (not used by the request).
     * @param lastSyncDate The timestamp of the last successful sync.
     * @param callback     The callback that receives:
     *                     <ul>
     *                         <li>{@code success} – whether the check was successful.</li>
     *                         <li>{@code mustupdate} – {@code true} if the local data should be refreshed.</li>
     *                     </ul>
     */
    public static void checkOutOfStockChanged(String companyId, String terminalId, String lastSyncDate, IOutOfStockCheckCallback callback) {
        // Builds the server request from lastSyncDate alone. Results are mapped as in
        // doCheckOOSProductsFromCloud: no payload gives (true, false) and a failure gives (false,
        // true).
        cRestfulBase restCaller = new RestfulServerGetOutOfStockCheck(lastSyncDate);
        restCaller.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(Object sender, cRestfulBase.RequestResultStatus result, Object params) {
                if (result == cRestfulBase.RequestResultStatus.Successful) {
                    if(params!=null) {
                        boolean mustupdate = (Boolean) params;
                        callback.result(true,mustupdate);
                    } else {
                        callback.result(true,false);
                    }
                } else {
                    callback.result(false,true);
                }
            }

            @Override
            public void onStep(String step) {

            }
        });
        restCaller.run();
    }

    /**
     * Requests the full list of out-of-stock products from the server, filtered by scope.
     *
     * <p>This method fetches out-of-stock products asynchronously from the server,
     * updates the local cache, and returns the relevant list based on the specified scope.
     * If the request fails, it returns the previously cached list for the given scope.</p>
     *
     * @param companyId  The ID of the company (not used by the request).
     * @param terminalId The ID of the terminal (not used by the request).
     * @param scope      The scope of the out-of-stock products (e.g., POS or Kiosk).
     * @param callback   The callback that receives:
     *                   <ul>
     *                       <li>{@code success} – whether the operation succeeded.</li>
     *                       <li>{@code productList} – the list of out-of-stock product IDs matching the scope.</li>
     *                   </ul>
     */
    public static void fetchOutOfStockProductsFromServer(String companyId, String terminalId, cOutOfStock.cOutOfStockScope scope, IOutOfStockCallback callback) {
        // The server reply already splits products by scope, so no filtering happens here. All
        // three values are saved before the callback runs, and a failed request still reports
        // success true with the stored list.
        cRestfulBase restCaller = new RestfulServerGetOutOfStockProducts(scope);
        restCaller.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(Object sender, cRestfulBase.RequestResultStatus result, Object params) {
                if (result == cRestfulBase.RequestResultStatus.Successful) {
                    if(params==null) {
                        // A successful reply without data reports (false, empty) and keeps the
                        // stored values.
                        callback.result(false,new ArrayList<String>());
                    } else {
                        OutOfStockProducts data = (OutOfStockProducts) params;
                        String lastSyncDate = data.lastSyncDate;
                        ArrayList<String> outOfStockPos = data.productsPos;
                        ArrayList<String> outOfStockKiosk = data.productsKiosk;
                        cPersistOutOfStock.saveLastSyncDate(lastSyncDate);
                        cPersistOutOfStock.savePosProducts(outOfStockPos);
                        cPersistOutOfStock.saveKioskProducts(outOfStockKiosk);
                        switch (scope) {
                            case SCOPE_POS:
                                callback.result(true,outOfStockPos);
                                break;
                            case SCOPE_KIOSK:
                                callback.result(true,outOfStockKiosk);
                                break;
                        }
                    }
                } else {
                    switch (scope) {
                        case SCOPE_POS:
                            callback.result(true,cPersistOutOfStock.readPosProducts());
                            break;
                        case SCOPE_KIOSK:
                            callback.result(true,cPersistOutOfStock.readKioskProducts());
                            break;
                    }
                }
            }

            @Override
            public void onStep(String step) {

            }
        });
        restCaller.run();
    }

    /**
     * Returns null when no date has been saved or after clearLastSyncDate.
     */
    public static String readLastSyncDate() {
        Context context = cCore.INSTANCE.getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return sharedPreferences.getString(lastSyncDateKey, null);
    }

    /**
     * There are three outcomes. Without forceRefresh, the in-memory list is returned. With a
     * stored sync date, a change check runs before any download. With no stored date, the lists
     * are downloaded directly. For example, with a stored date, a windows connection and a check
     * that answers (true, false), SCOPE_POS receives readPosProducts() and nothing is downloaded.
     * Connection kinds other than windows, android and local never call callback, and results
     * arrive either synchronously or from request callbacks depending on the path.
     */
    public static void loadOutOfStockProducts(
            String companyId,
            String terminalId,
            cOutOfStock.cOutOfStockScope scope,
            boolean forceRefresh,
            IOutOfStockCallback callback) {

        // If we're not forcing a refresh, just return the current in-memory list
        if (!forceRefresh) {
            if (callback != null) {
                // currentOutOfStockProducts is passed as is, so the receiver may get null and
                // shares the same list object.
                callback.result(true, currentOutOfStockProducts);
            }
            return;
        }

        // Get the last sync date from preferences (if exists)
        String lastSyncDate = cPersistOutOfStock.readLastSyncDate();

        if (pBasics.isNotNullAndEmpty(lastSyncDate)) {

            // Choose the data source by connection kind
            switch (cCore.INSTANCE.getConnectionKind()) {
                case windows:
                case android:
                    // Ask the server if there are changes since lastSyncDate
                    checkOutOfStockChanged(companyId, terminalId, lastSyncDate, new IOutOfStockCheckCallback() {
                        @Override
                        public void result(boolean success, boolean mustUpdate) {

                            if (success) {
                                if (mustUpdate) {
                                    // On a reported change, the callback is handed to the full
                                    // download, which saves the new lists and then returns the one
                                    // for scope.
                                    fetchOutOfStockProductsFromServer(companyId, terminalId, scope, callback);
                                } else {
                                    // If no changes were detected, use local data
                                    switch (scope) {
                                        // Serves the stored list when the check reports no change;
                                        // other scope values get no callback.
                                        case SCOPE_POS:
                                            callback.result(true, cPersistOutOfStock.readPosProducts());
                                            break;
                                        case SCOPE_KIOSK:
                                            callback.result(true, cPersistOutOfStock.readKioskProducts());
                                            break;
                                    }
                                }
                            } else {
                                // The check failed, fetch the list anyway
                                fetchOutOfStockProductsFromServer(companyId, terminalId, scope, callback);
                            }
                        }
                    });
                    break;

                case local:
                    // Ask the cloud if there are changes since lastSyncDate
                    doCheckOOSProductsFromCloud(companyId, terminalId, lastSyncDate, new IOutOfStockCheckCallback() {
                        @Override
                        public void result(boolean success, boolean mustUpdate) {

                            if (success) {
                                if (mustUpdate) {
                                    // Local connections re-download from the cloud with the same
                                    // callback, so results follow the rules of
                                    // doGetOOSProductsFromCloud.
                                    doGetOOSProductsFromCloud(companyId, terminalId, scope, callback);
                                } else {
                                    // If no changes were detected, use local data
                                    switch (scope) {
                                        case SCOPE_POS:
                                            callback.result(true, cPersistOutOfStock.readPosProducts());
                                            break;
                                        case SCOPE_KIOSK:
                                            callback.result(true, cPersistOutOfStock.readKioskProducts());
                                            break;
                                    }
                                }
                            } else {
                                // The check failed, fetch the list anyway
                                doGetOOSProductsFromCloud(companyId, terminalId, scope, callback);
                            }
                        }
                    });
                    break;

                default:
                    break;
            }
        }

        // No previous sync date exists -> fetch OOS data directly
        else {
            // Choose the data source by connection kind
            switch (cCore.INSTANCE.getConnectionKind()) {
                // With no stored date, the lists are downloaded without a check, from the source
                // that matches the connection kind.
                case windows:
                case android:
                    fetchOutOfStockProductsFromServer(companyId, terminalId, scope, callback);
                    break;

                case local:
                    doGetOOSProductsFromCloud(companyId, terminalId, scope, callback);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Splits the stored comma-joined string, so "p1,p2" gives [p1, p2], and a missing key gives an
     * empty list. The returned list is a new copy, so changing it does not alter the stored value.
     */
    public static ArrayList<String> readKioskProducts() {
        Context context = cCore.INSTANCE.getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        String productsString = sharedPreferences.getString(kioskProductsKey,null);
        if(productsString==null) {
            return new ArrayList<String>();
        } else {
            // Convertir la cadena a un ArrayList
            return new ArrayList<String>(Arrays.asList(productsString.split(",")));
        }
    }

    public static ArrayList<String> readPosProducts() {
        Context context = cCore.INSTANCE.getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        String productsString = sharedPreferences.getString(posProductsKey,null);
        if(productsString==null) {
            return new ArrayList<String>();
        } else {
            // Convertir la cadena a un ArrayList
            return new ArrayList<String>(Arrays.asList(productsString.split(",")));
        }
    }

    /**
     * apply() updates the in-memory preferences immediately and writes to disk in the background,
     * so a read right afterwards already sees the new value.
     */
    public static void saveLastSyncDate(String lastSyncDate) {
        Context context = cCore.INSTANCE.getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(lastSyncDateKey, lastSyncDate);
        editor.apply();
    }

    /**
     * String.join throws NullPointerException for a null list, so callers must pass at least an
     * empty list, as the reset paths do.
     */
    public static void saveKioskProducts(ArrayList<String> kioskProducts) {
        Context context = cCore.INSTANCE.getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String productsString = String.join(",", kioskProducts);
        editor.putString(kioskProductsKey, productsString);
        editor.apply();
    }

    public static void savePosProducts(ArrayList<String> posProducts) {
        Context context = cCore.INSTANCE.getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String productsString = String.join(",", posProducts);
        editor.putString(posProductsKey, productsString);
        editor.apply();
    }



    /**
     * Some paths report success true while serving stored ids, and productList may be null on the
     * non-forced path.
     */
    public interface IOutOfStockCallback {
        void result(boolean success, ArrayList<String> productList);
    }

    /**
     * mustUpdate is true when the remote side reports a change and also after any failed check.
     */
    public interface IOutOfStockCheckCallback {
        void result(boolean success, boolean mustUpdate);
    }

    /**
     * data is null when the reply had no payload or when the ids were missing.
     */
    public interface IOutOfStockRecordCallback {
        void result(boolean success, cOutOfStock data);
    }

    /**
     * lastSyncDate is null on the missing-ids path and on the empty-reply path.
     */
    public interface IOutOfStockFullCallback {
        void result(boolean success, String lastSyncDate, ArrayList<String> outOfStockPos, ArrayList<String> outOfStockKiosk);
    }
}
