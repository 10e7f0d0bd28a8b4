/*
 * Downloads news items from the cloud, stores them in the t0_News table, and reads back the items
 * that are active today. A caller fills a cCommGetNewsData, sets a listener on a cCommGetNews and
 * calls execute. The REST request reports to the shared callback, which for getnews writes each
 * item, replacing any row with the same Id, and then posts the outcome to the main thread.
 * GetActiveNews filters stored rows by the Enabled flag and the date range. The last sync date is
 * kept separately in the "newssync" shared preferences.
 */
package com.selvorix.pos.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.cloud.commons.restful.cRestfulBase.RequestCallback;
import com.selvorix.cloud.commons.restful.cRestfulBase.RequestResultStatus;
import com.selvorix.cloud.commons.restful.cRestfulGetAllNews;
import com.selvorix.cloud.commons.restful.cRestfulGetAllNewsPing;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.sdNews;
import com.selvorix.pos.DataSourceInsertHelper;

import java.util.ArrayList;
import java.util.Date;

public class cDBNews {

    /**
     * Request parameters for cCommGetNews.execute. A new instance asks for getnews with a null
     * LASTDATE, which selects the cRestfulGetAllNews request without a date argument.
     */
    public static class cCommGetNewsData {
        public syOperation OPERATION;
        public String FLAVOUR;
        public String REGION;
        public String LANGUAGE;
        public String LASTDATE;

        public cCommGetNewsData() {
            OPERATION = syOperation.getnews;
            LASTDATE = null;
        }
    }

    /**
     * ping reports Ok without storing anything, while getnews also saves the returned items.
     */
    public enum syOperation {
        ping,
        getnews
    }

    public enum syResult {
        Ok,
        Unreachable
    }

    /**
     * Receives the outcome on the main thread. The callback always passes a null resultset, so
     * stored news must be read with GetActiveNews.
     */
    public interface OncCommCompleted {
        void onCompleted (syResult result, sdNews[] resultset);
    }

    /**
     * Holds one request's data and listener at a time. execute overwrites data, so if calls
     * overlap on one instance, the callback branches on the latest operation.
     */
    public static class cCommGetNews {
        public cCommGetNewsData data;
        public OncCommCompleted listener = null;

        public cCommGetNews(){
        }

        public void SetOncCommCompleted (OncCommCompleted onCommCompleted) {
            this.listener = onCommCompleted;
        }

        /**
         * Deletes the row with the news id and then inserts the new values, so downloading an item
         * again updates it instead of duplicating it. A null item is skipped, and the method
         * always returns true.
         */
        public final boolean saveNews (sdNews news) {
            if (news!=null) {

                fpGenericDataSource ds = DataSourceFactory.createDataSource(null, "main");
                ds.activateDataConnection(Boolean.FALSE);

                ds.delete("t0_News", "Id=?", new String[]{news.id});

                ContentValues values = new ContentValues();

                values.put("Id", news.id);
                values.put("Code", news.newscode);
                values.put("Description", news.description);
                // Only an enabled value equal to "true" stores Y; any other value stores N.
                if (pBasics.isEquals("true", news.enabled))
                    values.put("Enabled", "Y");
                else
                    values.put("Enabled", "N");

                values.put("Url", news.url);

                values.put("FromDate", news.fromdate);
                values.put("ToDate", news.todate);

                DataSourceInsertHelper.insertAndRelease(ds,"t0_News", values);
            }

            return true;
        }

        /**
         * A null list is ignored. Items are saved one at a time, each through its own data source.
         */
        public final void saveNewsList (sdNews[] list) {
            if (list!=null) {
                for (sdNews news : list)
                    saveNews(news);
            }
        }

        /**
         * Runs when the REST request finishes. The listener is always invoked through a Handler on
         * the main looper. News is saved on whatever thread delivers onFinished, before the
         * listener is posted.
         */
        public RequestCallback callback = new RequestCallback() {
            @Override
            public void onStep(String step) {
            }

            @Override
            public void onFinished(Object extraData, RequestResultStatus status, Object result) {
                switch (status) {
                    // A failed request reports Unreachable with no results, whatever the
                    // operation.
                    case Error:
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onCompleted(syResult.Unreachable, null);
                                }
                            }
                        });
                        break;
                    case Successful:
                        switch (data.OPERATION) {
                            case ping:
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onCompleted(syResult.Ok, null);
                                        }
                                    }
                                });
                                break;
                            case getnews:
                                sdNews[] newsItems = (sdNews[]) result;
                                // Items are written before the listener is posted, so a listener
                                // that calls GetActiveNews sees them.
                                saveNewsList(newsItems);
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onCompleted(syResult.Ok, null);
                                        }
                                    }
                                });
                                break;
                        }
                        break;
                    // Other statuses post nothing, so the listener is not called for them.
                    default:
                        break;
                }
            }
        };

        /**
         * data is stored before the request starts because the callback reads data.OPERATION when
         * the result arrives.
         */
        public void execute(cCommGetNewsData data) {
            this.data = data;

            switch (data.OPERATION) {
                case ping: {
                    cRestfulGetAllNewsPing request = new cRestfulGetAllNewsPing();
                    request.setRequestCallback(callback);
                    request.run();
                    break;
                }
                case getnews: {
                    // A null LASTDATE uses the three-argument request. Otherwise the date is
                    // passed as a fourth argument.
                    if (data.LASTDATE == null) {
                        cRestfulGetAllNews request = new cRestfulGetAllNews(data.FLAVOUR, data.REGION, data.LANGUAGE);
                        request.setRequestCallback(callback);
                        request.run();
                    } else {
                        cRestfulGetAllNews request = new cRestfulGetAllNews(data.FLAVOUR, data.REGION, data.LANGUAGE, data.LASTDATE);
                        request.setRequestCallback(callback);
                        request.run();
                    }
                }
            }
        }
    }

    /**
     * Reads enabled news whose FromDate and ToDate bracket the current moment, formatted by
     * pBasics.getFieldFromDate. The comparison is on the stored strings, so it relies on that
     * format sorting in the same order as the dates it encodes. Any exception ends the read and
     * returns the items collected so far, possibly none.
     */
    public static sdNews[] GetActiveNews () {
        ArrayList <sdNews> result = new ArrayList<>();
        sdNews item;
        String hoy;

        try {
            hoy = pBasics.getFieldFromDate(new Date());

            fpGenericDataSource ds = new fpGenericDataSource(null);
            ds.setConnectionId("main");
            ds.setQuery("SELECT * FROM t0_News where Enabled = 'Y' and FromDate <= '"+hoy+"' and ToDate >= '"+hoy+"'");
            ds.activateDataConnection(Boolean.FALSE);
            ds.getCursor().moveToFirst();

            while (!ds.getCursor().getCursor().isAfterLast()) {
                item = new sdNews();
                item.id = ds.getCursor().getString("Id");
                item.description = ds.getCursor().getString("Description");
                item.newscode = ds.getCursor().getString("Code");
                // Every returned item carries "yes", since the query selects only rows with
                // Enabled 'Y'.
                item.enabled = "yes";
                item.url = ds.getCursor().getString("Url");
                item.fromdate = ds.getCursor().getString("FromDate");
                item.todate = ds.getCursor().getString("ToDate");
                result.add(item);
                ds.getCursor().moveToNext();
            }

            ds.closeDataConnection();
            ds.destroy();

        } catch (Exception ex) {

        }

        return result.toArray(new sdNews[result.size()]);
    }

    /**
     * Returns "" when no sync date has been stored.
     */
    public static String getLastSyncDate() {
        SharedPreferences p = cMainObject.INSTANCE.getContext().getSharedPreferences("newssync",Context.MODE_PRIVATE);
        return p.getString("LastSyncDate","");
    }

    public static void clearLastSyncDate() {
        SharedPreferences p = cMainObject.INSTANCE.getContext().getSharedPreferences("newssync",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = p.edit();
        // commit() writes synchronously, so the removal is on disk when this returns.
        editor.remove("LastSyncDate");
        editor.commit();
    }

    public static void setLastSyncDate(Date lastSyncDate) {
        SharedPreferences p = cMainObject.INSTANCE.getContext().getSharedPreferences("newssync",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = p.edit();
        // Stored in the same field format that GetActiveNews uses for dates.
        editor.putString("LastSyncDate",pBasics.getFieldFromDate(lastSyncDate));
        editor.commit();
    }


}
