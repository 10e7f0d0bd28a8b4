/*
 * Wraps cRestfulGetUserCompanies so each returned company is handed on as a cCompanyWithFavorite.
 * Run builds the request and attaches an inner callback. That callback converts the cCompany array
 * into a list of wrappers and calls the batch callback with an array of them, or with null data on
 * Error. The batch callback must be set before Run to receive anything. The result list is also
 * kept in the public companies field, which is replaced on each success.
 */
package com.selvorix.cloud.commons.restful;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.structs.cCompany;
import com.selvorix.cloud.commons.structs.cCompanyAvatar;
import com.selvorix.cloud.commons.structs.cCompanyWithFavorite;

import java.util.ArrayList;

public class cRestfulGetUserCompaniesBatch {
    public static interface iRestfulGetUserCompaniesBatchCallback {
        void onFinish(cRestfulBase.RequestResultStatus Error , Object data);
    }

    /**
     * Left null, results are still built into companies, but nobody is notified.
     */
    public iRestfulGetUserCompaniesBatchCallback callback;
    public String mUserId;
    public ArrayList<cCompanyWithFavorite> companies;
    public cRestfulGetUserCompaniesBatch(String UserId) {
        mUserId = UserId;
    }
    public void Run() {
        psCommon.INSTANCE.isExtendedLog();

        cRestfulGetUserCompanies restGetCompanies = new cRestfulGetUserCompanies(mUserId);
        restGetCompanies.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String Message) {
            }

            @Override
            public void onFinished(Object request, cRestfulBase.RequestResultStatus Status, Object data) {
                psCommon.INSTANCE.isExtendedLog();
                // Only Successful and Error are handled; any other status produces no batch
                // callback.
                switch (Status) {
                    case Successful:
                        // A new list is created on each success, so companies never keeps entries
                        // from an earlier Run.
                        companies = new ArrayList<cCompanyWithFavorite>();
                        if (data != null) {
                            // The cast relies on cRestfulGetUserCompanies passing a cCompany array
                            // on success; it passes an empty array, not null, when the server
                            // sends no data.
                            cCompany comps[] = (cCompany[]) data;

                            for (cCompany comp : comps) {
                                cCompanyWithFavorite company = new cCompanyWithFavorite();
                                company.companyinfo = comp;

                                if (comp.avatar != null) {
                                    // The url and color are copied into the avatar object the
                                    // wrapper already holds, not shared with comp.avatar;
                                    // companies without an avatar keep the wrapper's own value.
                                    cCompanyAvatar avatar = company.avatar;
                                    avatar.url = comp.avatar.url;
                                    avatar.color = comp.avatar.color;
                                }
                                companies.add(company);
                            }
                        }

                        // toArray with a zero-length argument returns a correctly sized array, for
                        // example three wrappers become a three-element cCompanyWithFavorite
                        // array, and an empty list becomes an empty array.
                        if (callback != null)
                            callback.onFinish(cRestfulBase.RequestResultStatus.Successful, companies.toArray(new cCompanyWithFavorite[0]));
                        break;
                    case Error:
                        if (callback != null) callback.onFinish(cRestfulBase.RequestResultStatus.Error, null);
                        break;
                }
            }
        });
        // Run returns once this call returns; results are delivered only through the callbacks
        // above.
        restGetCompanies.run();
    }


    public void setRestfulGetUserCompaniesBatchCallback(iRestfulGetUserCompaniesBatchCallback callback) {
        this.callback = callback;
    }
}
