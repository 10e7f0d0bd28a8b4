/*
 * Wraps cRestfulGetUserStoresForCompany so each store of a company is handed on as a
 * cStoreWithFavorite. Run builds the request for companyId and attaches an inner callback. That
 * callback converts the cStore array into wrapper objects, keeps them in the public stores field,
 * and calls the batch callback with an array of them; on Error it passes null data. The batch
 * callback has to be set before Run for results to be seen.
 */
package com.selvorix.cloud.commons.restful;

import com.selvorix.cloud.commons.structs.cStore;
import com.selvorix.cloud.commons.structs.cStoreAvatar;
import com.selvorix.cloud.commons.structs.cStoreWithFavorite;

import java.util.ArrayList;

public class cRestfulGetUserStoresForCompanyBatch {
    public static interface iRestfulGetUserStoresBatchCallback {
        void onFinish(cRestfulBase.RequestResultStatus Error , Object data);
    }

    public iRestfulGetUserStoresBatchCallback callback;
    public ArrayList<cStoreWithFavorite> stores;

    public String companyId;
    public String userId;
    public cRestfulGetUserStoresForCompanyBatch(String UserId, String CompanyId) {
        userId = UserId;
        companyId = CompanyId;
    }
    public void Run() {
        cRestfulGetUserStoresForCompany restGetStores = new cRestfulGetUserStoresForCompany(companyId);
        restGetStores.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String Message) {
            }

            @Override
            public void onFinished(Object request, cRestfulBase.RequestResultStatus Status, Object data) {
                switch (Status) {
                    case Successful:
                        // The list is rebuilt on each success, so stores holds only the latest
                        // result.
                        stores = new ArrayList<cStoreWithFavorite>();
                        if (data != null) {
                            // The inner request passes a cStore array on success, empty when the
                            // server returns no data, so this cast matches what it delivers.
                            cStore vals[] = (cStore[]) data;
                            for (cStore val : vals) {
                                cStoreWithFavorite store = new cStoreWithFavorite();
                                store.storeinfo = val;

                                if (val.avatar != null) {
                                    // The url and color are copied into the wrapper's own avatar
                                    // object rather than replacing it with val.avatar.
                                    cStoreAvatar avatar = store.avatar;
                                    avatar.url = val.avatar.url;
                                    avatar.color = val.avatar.color;
                                }
                                stores.add(store);
                            }
                        }

                        // An empty list becomes a zero-length array, so a successful call always
                        // passes an array, never null.
                        if (callback != null)
                            callback.onFinish(cRestfulBase.RequestResultStatus.Successful, stores.toArray(new cStoreWithFavorite[0]));
                        break;
                    case Error:
                        if (callback != null) callback.onFinish(cRestfulBase.RequestResultStatus.Error, null);
                        break;
                }
            }
        });

        // Results are reported only through the callbacks; Run itself returns nothing.
        restGetStores.run();
    }


    public void setRestfulGetUserStoresBatchCallback(iRestfulGetUserStoresBatchCallback callback) {
        this.callback = callback;
    }
}
