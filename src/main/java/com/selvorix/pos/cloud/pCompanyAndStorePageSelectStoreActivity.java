/*
 * Lets the user pick a store of the selected cloud company from a swipe-refreshable list and links
 * this terminal to it. loadStores fetches the company's stores into StoreItem rows, which
 * StoreAdapter renders as cStoreCard views; when no stores come back it shows a single placeholder
 * row. A tap runs gotoSelectStore. The store that is already selected skips registration, while
 * any other store goes through createTerminalStore, which registers the device details and then
 * records the selection in cCloudCommon. In bundled mode both paths then update subscription
 * license properties and reload license, cloud and store properties before the
 * ISelectedStoreCallback fires. Outcomes reach the host through OnActionCallback, always posted to
 * the main looper.
 */
package com.selvorix.pos.cloud;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCompliant;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.process.GetCloudLicenseProperties;
import com.selvorix.cloud.commons.restful.bundles.cRestfulUpdateSubscriptionLicenseProperties;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.cRestfulCreateTerminalStore;
import com.selvorix.cloud.commons.restful.cRestfulGetUserStoresForCompanyBatch;
import com.selvorix.cloud.commons.structs.cLicenseInfo;
import com.selvorix.cloud.commons.structs.cRestError;
import com.selvorix.cloud.commons.structs.cStoreWithFavorite;
import com.selvorix.cloud.commons.structs.cTerminalStore;
import com.selvorix.components.messages.ProgressDialogIndeterminate;
import com.selvorix.devices.api.motherboardDevice;
import com.selvorix.pos.R;
import com.selvorix.pos.bundles.cBundlesPopup;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.cloud.components.cStoreCard;
import com.selvorix.pos.licensemgr.cLicenseManager;
import com.selvorix.pos.licensemgr.cStoreLicenseManager;
import com.selvorix.pos.themes.api.cInterface;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class pCompanyAndStorePageSelectStoreActivity extends Fragment {
    /**
     * Argument key under which create stores the page number that onCreate reads back.
     */
    public static final String ARG_PAGE = "page";
    public static final String TAG = "pCompanyAndStorePageSelectStoreActivity";
    /**
     * Host listener for selection outcomes. Each Call...Callback method reads it only when its
     * posted runnable runs, so clearing it before then drops the event.
     */
    public OnActionCallback onActionCallback = null;

    /**
     * Falls back to the application-wide context from psCommon when the fragment is detached and
     * getContext returns null. This gives static helpers and late network callbacks a context for
     * dialogs and handlers.
     */
    public static Context contextOf(pCompanyAndStorePageSelectStoreActivity a) {
        return (a.getContext() != null) ? a.getContext() : psCommon.INSTANCE.getContext();
    }

    /**
     * Page index copied from the arguments in onCreate; only getPageNumber reads it here.
     */
    public int pageNumber;

    public ListView storeListView;
    public SwipeRefreshLayout refreshLayout;

    /**
     * Rows currently shown. The list is replaced by a new one on every successful load and is
     * shared by reference with the adapter built from it.
     */
    public ArrayList<StoreItem> items;
    public StoreAdapter adapter;

    /**
     * Factory that puts the page number into the argument bundle. onCreate reads it through
     * getArguments(), which has no bundle if the fragment was built any other way.
     */
    public static pCompanyAndStorePageSelectStoreActivity create(int pageNumber) {
        pCompanyAndStorePageSelectStoreActivity fragment = new pCompanyAndStorePageSelectStoreActivity();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Static entry that forwards to the private notifyAbort, which posts AbortSelectionCallback to
     * the host.
     */
    public static void abortSelection(pCompanyAndStorePageSelectStoreActivity a) {
        a.notifyAbort();
    }

    /**
     * Static entry that forwards to notifyGotoCreateStore, which posts GotoCreateStoreCallback to
     * the host.
     */
    public static void gotoCreateStore(pCompanyAndStorePageSelectStoreActivity a) {
        a.notifyGotoCreateStore();
    }

    /**
     * newstore is true when the tapped store was already the selected one and false after a
     * terminal registration. The click handler maps these two cases to different host callbacks.
     */
    public interface ISelectedStoreCallback {
        void completed(boolean successed, boolean newstore);
    }

    /**
     * Same as loadLicenseProperties, exposed under another name.
     */
    public static void acquireLicenseProperties(Context context, cBundlesPopup.ILicensePropertiesCallback callback) {
        loadLicenseProperties(context, callback);
    }

    /**
     * Chooses between reselecting the current store and registering this terminal with a different
     * one. A null favorite, as sent by the empty placeholder row, returns without calling the
     * listener.
     */
    public static void gotoSelectStore(cStoreWithFavorite favorite, Context context, ISelectedStoreCallback listener) {
        if (favorite == null) return;
        // The tapped store is already the selected one, so no terminal registration call is made.
        if (pBasics.isEquals(cCloudCommon.getSelectedStore(), favorite.storeinfo.id)) {
            // In bundled mode the subscription license properties are pushed for the current
            // company, store and license before the local properties are reloaded.
            if (psCommon.currentPragma.isBundled) {
                cRestfulUpdateSubscriptionLicenseProperties request = new cRestfulUpdateSubscriptionLicenseProperties(cCloudCommon.getSelectedCompany(), cCloudCommon.getSelectedStore(), cLicenseManager.getLicense());
                request.setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onFinished(Object _this, cRestfulBase.RequestResultStatus status, Object params) {
                        // On success the chain reloads license properties, then cloud properties,
                        // then store properties, and only after the last callback reports (true,
                        // true).
                        if (status == cRestfulBase.RequestResultStatus.Successful) {
                            loadLicenseProperties(context, new cBundlesPopup.ILicensePropertiesCallback() {
                                @Override
                                public void completed() {
                                    GetCloudLicenseProperties.getProperties(true, new GetCloudLicenseProperties.ICloudLicensePropertiesCallback() {
                                        @Override
                                        public void completed(boolean successed) {
                                            cStoreLicenseManager.getStoreLicenseProperties(cCloudCommon.getSelectedStore(), new cLicenseManager.OnPropertiesAcquired() {
                                                @Override
                                                public void acquiredEvent() {
                                                    if (listener!=null) listener.completed(true, true);
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                        } else {
                            // A failed update shows an error message. Once the user closes it, the
                            // same reload chain runs and the listener still gets (true, true).
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.ERROR_UPDATING_LICENSE_PROPERTIES), pEnum.MessageKind.Error, new pMessage.OnMessageCallback() {
                                @Override
                                public void MessageCallback() {
                                    loadLicenseProperties(context, new cBundlesPopup.ILicensePropertiesCallback() {
                                        @Override
                                        public void completed() {
                                            GetCloudLicenseProperties.getProperties(true, new GetCloudLicenseProperties.ICloudLicensePropertiesCallback() {
                                                @Override
                                                public void completed(boolean successed) {
                                                    cStoreLicenseManager.getStoreLicenseProperties(cCloudCommon.getSelectedStore(), new cLicenseManager.OnPropertiesAcquired() {
                                                        @Override
                                                        public void acquiredEvent() {
                                                            if (listener!=null) listener.completed(true, true);
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                        }
                    }

                    // Progress steps are ignored.
                    @Override
                    public void onStep(String step) {

                    }
                });
                request.run();
            } else {
                // Outside bundled mode, reselecting the current store needs no server call.
                if (listener!=null) listener.completed(true, true);
            }
        } else {
            // A different store is linked by registering this terminal for it.
            createTerminalStore(favorite, context, listener);
        }
    }

    /**
     * Registers this device as a terminal of the favorite's store and, on success, makes that
     * store the selected one. Every listener call from here passes newstore false, whether the
     * outcome is success or failure.
     */
    public static void createTerminalStore(cStoreWithFavorite favorite, Context context, ISelectedStoreCallback listener) {
        // Dialog shown while the registration request runs; onFinished dismisses it.
        ProgressDialog progress = ProgressDialogIndeterminate.newInstance(context, psCommon.INSTANCE.getMasterLanguageString("Procesando____"), psCommon.INSTANCE.getMasterLanguageString("PleaseWait___"), psCommon.currentPragma.indeterminateColor);

        cLicenseInfo info = new cLicenseInfo();
        info.license = cLicenseManager.getLicense();
        // Hardware license data. When it carries a manufacturer id, its serial, manufacturer and
        // product fill the license info.
        cLicenseManager.LicenseFromSerialStruct francia = cLicenseManager.FillSerialStruct();
        if (pBasics.isNotNullAndEmpty(francia.MANUFACTURERID)) {
            info.uin = francia.SERIALMB;
            info.manufacturerCode = francia.MANUFACTURERID;
            info.productCode = francia.PRODUCTID;
        } else {
            info.manufacturerCode = "GN";
            info.productCode = "GNX";
            info.uin = motherboardDevice.getMotherboardId(pCompliant.getDeviceIdentifier());
        }
        // The flavour set here is copied into the terminal record below.
        info.flavour = "SELVORIX_MARKET";

        // Payload for the registration request: the store id plus the license, hardware and OS
        // details of this terminal.
        cTerminalStore store = new cTerminalStore();
        store.idStore = favorite.storeinfo.id;
        store.app = "selvorix";
        store.flavour = info.flavour;
        store.license = info.license;
        store.manufacturer = info.manufacturerCode;
        store.model = info.productCode;
        store.terminalId = info.uin;
        // The serial number is always the motherboard id, even when terminalId came from the
        // serial struct.
        store.serialNumber = motherboardDevice.getMotherboardId(pCompliant.getDeviceIdentifier());

        // The OS name is read by reflection from the public fields of Build.VERSION_CODES, taking
        // the field at index SDK_INT + 1; for example, SDK_INT 33 reads index 34. Any exception,
        // such as an index past the end of the array, leaves "no name".
        Field[] fields = Build.VERSION_CODES.class.getFields();
        String osName = "no name";
        try {
            osName = fields[Build.VERSION.SDK_INT + 1].getName();
        } catch (Exception e) {}
        store.cashRegister = fpConfigData.getTerminal();
        store.osKind = "Android";
        // Combines the reflected name with the numeric level, e.g. level 33 ends in "(API Level
        // 33)".
        store.osVersion = osName + " (API Level "+ Build.VERSION.SDK_INT+")";
        store.deviceManufacturer = Build.MANUFACTURER;
        store.deviceModel = Build.MODEL;
        store.deviceProduct = Build.DEVICE;
        store.location = "";
        // Terminal name is built from the cash register value, e.g. register 2 gives "Terminal:
        // 2".
        store.terminalName = "Terminal: "+store.cashRegister;
        store.isServer = false;
        store.version = pBasics.GetVersion();
        store.build = String.valueOf(pBasics.GetBuild());

        // onFinished handles the registration reply; its UI work is posted to the main looper.
        cRestfulBase request = new cRestfulCreateTerminalStore(store);
        request.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(Object _this, cRestfulBase.RequestResultStatus status, Object params) {
                // The dialog is closed on every outcome before the result is handled.
                progress.dismiss();
                // Result handling moves to the main thread because it shows messages and can start
                // further requests that open dialogs.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        switch (status) {
                            case Successful: {
                                // A second post defers storing the selection and the follow-up
                                // requests to a later main-thread pass.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The selection is stored locally only after the server
                                        // accepted the registration, so getSelectedStore below
                                        // already returns the new store id.
                                        cCloudCommon.setSelectedStore(favorite.storeinfo.id);
                                        cCloudCommon.setSelectedStoreName(favorite.storeinfo.sName);
                                        if (psCommon.currentPragma.isBundled) {
                                            // Bundled mode then pushes subscription license
                                            // properties for the new selection.
                                            cRestfulUpdateSubscriptionLicenseProperties request2 = new cRestfulUpdateSubscriptionLicenseProperties(cCloudCommon.getSelectedCompany(), cCloudCommon.getSelectedStore(), cLicenseManager.getLicense());
                                            request2.setRequestCallback(new cRestfulBase.RequestCallback() {
                                                @Override
                                                public void onFinished(Object _this, cRestfulBase.RequestResultStatus status, Object params) {
                                                    if (status == cRestfulBase.RequestResultStatus.Successful) {
                                                        loadLicenseProperties(context, new cBundlesPopup.ILicensePropertiesCallback() {
                                                            @Override
                                                            public void completed() {
                                                                GetCloudLicenseProperties.getProperties(true, new GetCloudLicenseProperties.ICloudLicensePropertiesCallback() {
                                                                    @Override
                                                                    public void completed(boolean successed) {
                                                                        // Only on this success path, and only when the
                                                                        // statistics module is enabled, the client config
                                                                        // flag EXPORT_X_FACTORYCLOUD in section CLNT is set
                                                                        // to "S".
                                                                        if (fpConfigData.isStatisticsModuleEnabled()) {
                                                                            fpConfigData.setConfig("CLNT", "EXPORT_X_FACTORYCLOUD", "S");
                                                                        }
                                                                        cStoreLicenseManager.getStoreLicenseProperties(cCloudCommon.getSelectedStore(), new cLicenseManager.OnPropertiesAcquired() {
                                                                            @Override
                                                                            public void acquiredEvent() {
                                                                                if (listener!=null) listener.completed(true, false);
                                                                            }
                                                                        });
                                                                    }
                                                                });
                                                            }
                                                        });
                                                    } else {
                                                        // If the update failed, an error is shown. After it
                                                        // is closed the properties are reloaded anyway,
                                                        // without setting the statistics flag, and the
                                                        // listener still reports success.
                                                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.ERROR_UPDATING_LICENSE_PROPERTIES), pEnum.MessageKind.Error, new pMessage.OnMessageCallback() {
                                                            @Override
                                                            public void MessageCallback() {
                                                                loadLicenseProperties(context, new cBundlesPopup.ILicensePropertiesCallback() {
                                                                    @Override
                                                                    public void completed() {
                                                                        GetCloudLicenseProperties.getProperties(true, new GetCloudLicenseProperties.ICloudLicensePropertiesCallback() {
                                                                            @Override
                                                                            public void completed(boolean successed) {
                                                                                cStoreLicenseManager.getStoreLicenseProperties(cCloudCommon.getSelectedStore(), new cLicenseManager.OnPropertiesAcquired() {
                                                                                    @Override
                                                                                    public void acquiredEvent() {
                                                                                        if (listener!=null) listener.completed(true, false);
                                                                                    }
                                                                                });
                                                                            }
                                                                        });
                                                                    }
                                                                });
                                                            }
                                                        });
                                                    }
                                                }

                                                @Override
                                                public void onStep(String step) {

                                                }
                                            });
                                            request2.run();
                                        } else {
                                            if (listener!=null) listener.completed(true, false);
                                        }
                                    }
                                });
                                break;
                            }
                            case Error: {
                                // The error body is parsed from params. A null result still leads
                                // to the generic message, with an empty detail line.
                                cRestError rerror = cRestfulBase.parseError(params);
                                if (rerror!=null) {
                                    // Both error 100 and code 131 must match to show the dedicated
                                    // linked-device message. The return skips the generic message,
                                    // so the listener is called only once.
                                    if ((rerror.error == 100) & (rerror.code == 131)) {
                                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.ERROR_DEVICE_LINKED_OTHER_STORE), pEnum.MessageKind.Error, new pMessage.OnMessageCallback() {
                                            @Override
                                            public void MessageCallback() {
                                                if (listener!=null) listener.completed(false, false);
                                            }
                                        });
                                        return;
                                    }
                                }
                                // Detail line example: code 7 and error 2 give "Code: 7 Error: 2
                                // []"; without a parsed error the line is empty.
                                String errorDetail = (rerror!=null) ? "Code: "+rerror.code+" Error: "+rerror.error+" []" : "";
                                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.ERROR_SELECTING_STORE_OTHER)+"\n"+errorDetail, pEnum.MessageKind.Error, new pMessage.OnMessageCallback() {
                                    @Override
                                    public void MessageCallback() {
                                        if (listener!=null) listener.completed(false, false);
                                    }
                                });
                                break;
                            }
                        }
                    }
                });
            }

            @Override
            public void onStep(String step) {

            }
        });
        // Starts the request; the result arrives through onFinished above.
        request.run();
    }

    /**
     * Same fallback as contextOf, for instance use.
     */
    private Context resolveContext() {
        return (getContext() != null) ? getContext() : psCommon.INSTANCE.getContext();
    }

    /**
     * Posts AbortSelectionCallback to the host on the context's main looper.
     */
    private void notifyAbort() {
        final Context activity = resolveContext();
        CallAbortSelectionCallback(activity);
    }

    /**
     * Posts GotoCreateStoreCallback to the host in the same way.
     */
    private void notifyGotoCreateStore() {
        final Context activity = resolveContext();
        CallGotoCreateStoreCallback(activity);
    }

    private void ignoreMessage(String message) {
    }

    /**
     * Shows a progress dialog while cLicenseManager fetches license properties. On completion it
     * posts to the main looper, and that post posts DismissAndCompleteRunnable again, so the
     * dismissal and the caller's callback run in a later main-thread pass than the completion
     * itself.
     */
    public static void loadLicenseProperties(Context context, cBundlesPopup.ILicensePropertiesCallback callback) {
        ProgressDialog progress = ProgressDialogIndeterminate.newInstance(context, psCommon.INSTANCE.getMasterLanguageString("Procesando____"), psCommon.INSTANCE.getMasterLanguageString("PleaseWaitLicenseInfo___"), psCommon.currentPragma.indeterminateColor);
        cLicenseManager.getLicenseProperties(() -> new Handler(Looper.getMainLooper()).post(() -> new Handler(Looper.getMainLooper()).post(new DismissAndCompleteRunnable(progress, callback))));
    }

    /**
     * Clears the shared row list first, so the adapter, which holds the same list, shows nothing
     * until loadStores delivers new rows.
     */
    public void doClearItemsAndRefresh() {
        if (items != null) items.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
        if (storeListView != null) storeListView.invalidate();
        loadStores();
    }

    /**
     * Requests the selected company's stores for the logged-in user and rebuilds items and the
     * adapter from the reply, with the refresh indicator on while the request runs.
     */
    public final void loadStores() {
        refreshLayout.setRefreshing(true);

        // Without a selected company no request is made.
        if (!pBasics.isNotNullAndEmpty(cCloudCommon.getSelectedCompany())) return;

        cRestfulGetUserStoresForCompanyBatch batch = new cRestfulGetUserStoresForCompanyBatch(cCloudCommon.getLoginId(), cCloudCommon.getSelectedCompany());
        batch.setRestfulGetUserStoresBatchCallback(new cRestfulGetUserStoresForCompanyBatch.iRestfulGetUserStoresBatchCallback() {
            @Override
            public void onFinish(cRestfulBase.RequestResultStatus status, Object params) {
                // The indicator is stopped whatever the status.
                refreshLayout.setRefreshing(false);
                switch (status) {
                    case Successful: {
                        // A fresh list, so the old adapter's list is left untouched until the new
                        // adapter replaces it.
                        items = new ArrayList<>();
                        if (params!=null) {
                            // A successful reply carries an array of cStoreWithFavorite.
                            cStoreWithFavorite[] values = (cStoreWithFavorite[])params;
                            if (values.length > 0) {
                                // Real rows get a 1 pixel divider; the placeholder cases below use
                                // 0.
                                int size = 1;
                                storeListView.setDividerHeight(size);
                                for (cStoreWithFavorite value : values) {
                                    items.add(new StoreItem(value));
                                }
                            } else {
                                // An empty array shows one placeholder row with isEmpty set and no
                                // favorite.
                                storeListView.setDividerHeight(0);
                                items.add(new StoreItem(null, true));
                            }
                        } else {
                            // A null reply is shown the same way as an empty one.
                            storeListView.setDividerHeight(0);
                            items.add(new StoreItem(null, true));
                        }
                        adapter = new StoreAdapter(contextOf(pCompanyAndStorePageSelectStoreActivity.this), items);
                        storeListView.setAdapter(adapter);
                        break;
                    }
                    case Error: {
                        // Request failure is reported to the host as a connection error, and the
                        // list is left as it was.
                        CallConnectionErrorCallback(contextOf(pCompanyAndStorePageSelectStoreActivity.this));
                        break;
                    }
                }

            }
        });
        // Starts the batch; onFinish above handles its result.
        batch.Run();
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public final void setBusy(boolean busy) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by create; a bundle without ARG_PAGE yields 0 from getInt.
        pageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.cloud_activity_company_page_selectstore, container, false);

        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh clears the list and reloads it.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                doClearItemsAndRefresh();
            }
        });

        storeListView = (ListView)rootView.findViewById(R.id.companylist);
        storeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The row position indexes items, which the current adapter shares. A placeholder
                // row passes a null favorite, so gotoSelectStore returns without a callback.
                gotoSelectStore(items.get(position).favorite, contextOf(pCompanyAndStorePageSelectStoreActivity.this), new ISelectedStoreCallback() {
                    @Override
                    public void completed(boolean successed, boolean newstore) {
                        // Failures produce no host callback; createTerminalStore has already shown
                        // the error message.
                        if (successed) {
                            // newstore true, meaning the store was already selected, maps to
                            // StoreSelectedSuccessNoNewCallback; a fresh registration maps to
                            // StoreSelectedSuccessCallback.
                            if (newstore)
                                CallStoreSelectedSuccessNoNewCallback(contextOf(pCompanyAndStorePageSelectStoreActivity.this));
                            else
                                CallStoreSelectedSuccessCallback(contextOf(pCompanyAndStorePageSelectStoreActivity.this));
                        }
                    }
                });

            }
        });

        // Both buttons take the accent pill background of the current theme kind.
        rootView.findViewById(R.id.button_create).setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "btn_components_pill_accent", ""));
        rootView.findViewById(R.id.button_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoCreateStore(pCompanyAndStorePageSelectStoreActivity.this);
            }
        });

        rootView.findViewById(R.id.button_exit).setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "btn_components_pill_accent", ""));
        rootView.findViewById(R.id.button_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                abortSelection(pCompanyAndStorePageSelectStoreActivity.this);
            }
        });

        // The first load starts as soon as the views exist, since loadStores uses refreshLayout
        // and storeListView.
        loadStores();
        return rootView;
    }

    /**
     * One list row: either a store, or, with isEmpty true, the placeholder shown when the company
     * has no stores.
     */
    public class StoreItem {
        public cStoreWithFavorite favorite;
        public boolean isEmpty;

        public StoreItem(cStoreWithFavorite favorite) {
            isEmpty = false;
            this.favorite = favorite;
        }

        public StoreItem(cStoreWithFavorite favorite, boolean isEmpty) {
            this.favorite = favorite;
            this.isEmpty = isEmpty;
        }
    }

    /**
     * Adapter over the shared row list; row ids are simply positions.
     */
    public class StoreAdapter extends BaseAdapter {

        public Context context;
        public ArrayList<StoreItem> items;

        public StoreAdapter(Context context, ArrayList<StoreItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // No recycled view is available, so a card is built for the row.
            if (view == null) {
                StoreItem _i = items.get(i);
                return new cStoreCard(context, _i.favorite, _i.isEmpty);
            } else {
                StoreItem _i = items.get(i);
                // A recycled card is reused only if its empty-or-store form matches the row.
                // Otherwise a new card replaces it, so setData is only called on a card of the
                // same form.
                if (_i.isEmpty!=((cStoreCard)view).mIsEmpty) {
                    return new cStoreCard(context, _i.favorite, _i.isEmpty);
                } else {
                    final cStoreCard storeItemView = (cStoreCard) view;
                    storeItemView.setData(_i.favorite, _i.isEmpty);
                    return storeItemView;
                }
            }
        }
    }

    public interface ILicensePropertiesCallback {
        void completed();
    }

    /**
     * Detaches the host. Events already posted but not yet run are then dropped, because each
     * runnable checks the field when it runs.
     */
    public void removeOnActionCallback() {
        this.onActionCallback = null;
    }


    /**
     * Outcomes sent to the host, each posted on the main looper by the matching Call method.
     */
    public static interface OnActionCallback {
        void ConnectionErrorCallback();
        void StoreSelectedSuccessCallback();
        void StoreSelectedSuccessNoNewCallback();
        void AbortSelectionCallback();
        void GotoCreateStoreCallback();
    }

    /**
     * Replaces any earlier host listener; only one is held.
     */
    public void setOnActionCallback(OnActionCallback onActionCallback) {
        this.onActionCallback = onActionCallback;
    }

    /**
     * Every Call method posts through a Handler on the given context's main looper, so the host
     * callback runs on the main thread whichever thread called it.
     */
    public void CallAbortSelectionCallback(Context activity) {
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onActionCallback!=null) onActionCallback.AbortSelectionCallback();
            }
        });
    }

    /**
     * Used by loadStores when the store request fails.
     */
    public void CallConnectionErrorCallback(Context activity) {
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onActionCallback!=null) onActionCallback.ConnectionErrorCallback();
            }
        });
    }

    /**
     * Used after registering with a different store (newstore false).
     */
    public void CallStoreSelectedSuccessCallback(Context activity) {
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onActionCallback!=null) onActionCallback.StoreSelectedSuccessCallback();
            }
        });
    }

    /**
     * Used after reselecting the already selected store (newstore true).
     */
    public void CallStoreSelectedSuccessNoNewCallback(Context activity) {
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onActionCallback!=null) onActionCallback.StoreSelectedSuccessNoNewCallback();
            }
        });
    }

    public void CallGotoCreateStoreCallback(Context activity) {
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onActionCallback!=null) onActionCallback.GotoCreateStoreCallback();
            }
        });
    }

    /**
     * The isResumed check keeps the reload from running on a hint set before the views exist,
     * since loadStores uses refreshLayout.
     */
    @Override
    public void setUserVisibleHint(boolean visible)
    {
        super.setUserVisibleHint(visible);
        if (visible && isResumed())
        {
            // Reload the store list when the page becomes visible while resumed
            doClearItemsAndRefresh();
        }
    }

}
