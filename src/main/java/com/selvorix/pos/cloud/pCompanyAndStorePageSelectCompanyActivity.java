/*
 * Fragment page that lists the cloud companies of the logged-in user and takes a tapped company
 * through terminal, data-clearing and license checks before reporting to a host. loadCompanies
 * fills items and a CompanyAdapter of cCompanyCard views, and pull-to-refresh clears and reloads
 * them. A tap calls gotoSelectCompany, whose request result goes to TerminalCompanyCallback; that
 * chain ends in gotoSelectCompanyFinalStage, which stores the selection and refreshes license
 * properties. The host learns about events only through the OnActionCallback set on the fragment,
 * always posted to the main thread.
 */
package com.selvorix.pos.cloud;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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
import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.process.GetCloudLicenseProperties;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.cRestfulGetTerminalCompany;
import com.selvorix.cloud.commons.restful.cRestfulGetUserCompaniesBatch;
import com.selvorix.cloud.commons.structs.cCompanyWithFavorite;
import com.selvorix.cloud.commons.structs.cTerminalCompany;
import com.selvorix.devices.api.motherboardDevice;
import com.selvorix.pos.R;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.cloud.components.cCompanyCard;
import com.selvorix.pos.licensemgr.cLicenseManager;
import com.selvorix.pos.themes.api.cInterface;

import java.util.ArrayList;

public class pCompanyAndStorePageSelectCompanyActivity extends Fragment {
    /**
     * Bundle key under which create stores the page number that onCreate reads back.
     */
    public static final String ARG_PAGE = "page";
    public static final String TAG = "pCompanyAndStorePageSelectCompanyActivity";
    public int pageNumber;
    public SwipeRefreshLayout swipeRefreshLayout;
    public ListView listView;
    public CompanyAdapter adapter;
    /**
     * Rows currently shown; a new list replaces it on each successful load, and the adapter built
     * from it holds the same list.
     */
    public ArrayList<CompanyItem> items;

    /**
     * Factory that puts pageNumber into the fragment's arguments, which Android keeps when it
     * recreates the fragment.
     */
    public static pCompanyAndStorePageSelectCompanyActivity create(int pageNumber) {
        pCompanyAndStorePageSelectCompanyActivity fragment = new pCompanyAndStorePageSelectCompanyActivity();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Falls back to the app-wide context from psCommon when getContext returns null because the
     * fragment is not attached, for example when a network reply arrives after the page was left.
     */
    private Context resolveContext() {
        return (getContext() != null) ? getContext() : psCommon.INSTANCE.getContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootLayout = (ViewGroup) inflater.inflate(R.layout.cloud_activity_company_page_selectcompany, container, false);

        swipeRefreshLayout = rootLayout.findViewById(R.id.swipeRefreshLayout);
        // Pulling down empties the list and starts a new fetch.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                doClearItemsAndRefresh();
            }
        });

        listView = rootLayout.findViewById(R.id.companylist);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only success is forwarded to the host; a false result leaves the page as it is.
                gotoSelectCompany(items.get(position).company, contextOf(pCompanyAndStorePageSelectCompanyActivity.this), new ISelectCompanyCallback() {
                    @Override
                    public void completed(boolean success) {
                        if (success) CallCompanySelectedSuccessCallback(contextOf(pCompanyAndStorePageSelectCompanyActivity.this));
                    }
                });
            }
        });

        rootLayout.findViewById(R.id.button_create).setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "btn_components_pill_accent", ""));
        rootLayout.findViewById(R.id.button_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createCompanyFor(pCompanyAndStorePageSelectCompanyActivity.this);
            }
        });


        rootLayout.findViewById(R.id.button_exit).setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "btn_components_pill_accent", ""));
        rootLayout.findViewById(R.id.button_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                abortSelectionFor(pCompanyAndStorePageSelectCompanyActivity.this);
            }
        });

        // Must run after the views are looked up, since loadCompanies and its reply both use
        // swipeRefreshLayout and listView.
        loadCompanies();

        return rootLayout;
    }

    /**
     * Shows the refresh spinner, asks the cloud for the companies of the current login and, when
     * the answer comes, stops the spinner and rebuilds the list.
     */
    public final void loadCompanies() {

        swipeRefreshLayout.setRefreshing(true);

        // A local, effectively final variable, so the anonymous callback below can use it.
        String TAG_INNERCLASS = TAG + "loadCompanies";

        if (psCommon.INSTANCE.isExtendedLog()) logStatus(TAG_INNERCLASS + "->" + "start");

        cRestfulGetUserCompaniesBatch request = new cRestfulGetUserCompaniesBatch( cCloudCommon.getLoginId());

        request.setRestfulGetUserCompaniesBatchCallback(new cRestfulGetUserCompaniesBatch.iRestfulGetUserCompaniesBatchCallback() {
            @Override
            public void onFinish(cRestfulBase.RequestResultStatus status, Object extraData) {
                if (psCommon.INSTANCE.isExtendedLog())
                    logStatus(TAG_INNERCLASS + "->" + "Return from Cloud");

                swipeRefreshLayout.setRefreshing(false);

                // Only Error and Successful are handled; any other status just stops the spinner
                // and leaves the list as it was.
                switch (status) {
                    case Error: {
                            // The host is told about the connection failure; the list is not
                            // touched.
                            CallConnectionErrorCallback(contextOf(pCompanyAndStorePageSelectCompanyActivity.this));
                        break;
                    }
                    case Successful: {
                        // A new list and a new adapter are made on each load instead of updating
                        // the old ones, so items and adapter match afterwards.
                        items = new ArrayList<>();


                        // Null or an empty array yields one placeholder row with isEmpty true and
                        // no divider; otherwise there is one row per company, with one-pixel
                        // dividers.
                        if ((extraData!=null) && (((cCompanyWithFavorite[])extraData).length>0)) {

                            listView.setDividerHeight(1);
                            cCompanyWithFavorite[] companies = (cCompanyWithFavorite[])extraData;
                            for (cCompanyWithFavorite company : companies) {
                                items.add(new CompanyItem(company));
                            }
                        } else {
                            listView.setDividerHeight(0);
                            items.add(new CompanyItem(null,true));
                        }

                        adapter = new CompanyAdapter(contextOf(pCompanyAndStorePageSelectCompanyActivity.this), items);
                        listView.setAdapter(adapter);

                        break;
                    }
                }
            }
        });
        request.Run();
    }

    /**
     * Empties the list the current adapter holds and redraws, so old rows disappear while the new
     * fetch runs; the null checks cover a refresh that comes before a first load has finished.
     */
    public void doClearItemsAndRefresh() {
        if (items!=null) items.clear();
        if (adapter!=null) adapter.notifyDataSetChanged();
        if (listView!=null) listView.invalidate();
        loadCompanies();
    }

    /**
     * One list row: a company, or, when isEmpty is true, the placeholder shown when the user has
     * no companies, whose company is then null.
     */
    public class CompanyItem {
        public cCompanyWithFavorite company;
        public boolean isEmpty = false;
        public CompanyItem(cCompanyWithFavorite company) {
            this.company=company;
        }
        public CompanyItem(cCompanyWithFavorite company, boolean isEmpty) {
            this.company=company;
            this.isEmpty=isEmpty;
        }

    }
    public class CompanyAdapter extends BaseAdapter {
        public Context context;
        public ArrayList<CompanyItem> items;

        public CompanyAdapter(Context context, ArrayList<CompanyItem> items) {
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
            // A fresh card is built when there is no view to recycle.
            if (view == null) {
                CompanyItem item = items.get(i);
                view =  new cCompanyCard(context,item.company,item.isEmpty);
            } else {
                CompanyItem item = items.get(i);
                // A recycled card is reused only if it was built for the same kind of row; a
                // placeholder card offered for a company row fails this check and is replaced by a
                // new card.
                boolean matchViewAndData = (item.isEmpty==((cCompanyCard)view).mIsEmpty);
                if (matchViewAndData) {
                    ((cCompanyCard)view).setData(item.company,item.isEmpty);
                } else {
                    view =  new cCompanyCard(context,item.company,item.isEmpty);
                }
            }
            return view;
        }
    }

    /**
     * Events the host receives from this page: the user left, a company was selected, the list
     * could not be loaded, or the user asked to create a company.
     */
    public interface OnActionCallback {
        void AbortSelectionCallback();
        void CompanySelectedSuccessCallback();
        void ConnectionErrorCallback();
        void GotoCreateCompanyCallback();
    }

    /**
     * Null means no host is listening; each Call method checks it at the moment its posted task
     * runs.
     */
    public OnActionCallback onActionCallback = null;

    public void setOnActionCallback(OnActionCallback onActionCallback) {
        this.onActionCallback = onActionCallback;
    }

    public void removeOnActionCallback() {
        this.onActionCallback = null;
    }

    /**
     * Posts the abort event to the main looper of the given context, so the host runs on the UI
     * thread even when called from a network reply. The listener is read only when the task runs,
     * so removing it before then drops the event.
     */
    public void CallAbortSelectionCallback(Context theContext) {
        Handler mainHandler = new Handler(theContext.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if (onActionCallback!=null) {
                    onActionCallback.AbortSelectionCallback();
                }
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * Same main-thread posting as CallAbortSelectionCallback, for a completed selection.
     */
    public void CallCompanySelectedSuccessCallback(Context theContext) {
        Handler mainHandler = new Handler(theContext.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if (onActionCallback!=null) {
                    onActionCallback.CompanySelectedSuccessCallback();
                }
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * Same posting, used when the company list request fails.
     */
    public void CallConnectionErrorCallback(Context theContext) {
        Handler mainHandler = new Handler(theContext.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if (onActionCallback!=null) {
                    onActionCallback.ConnectionErrorCallback();
                }
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * Same posting, used by the create button.
     */
    public void CallGotoCreateCompanyCallback(Context theContext) {
        Handler mainHandler = new Handler(theContext.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if (onActionCallback!=null) {
                    onActionCallback.GotoCreateCompanyCallback();
                }
            }
        };
        mainHandler.post(myRunnable);
    }


    public int getPageNumber() {
        return pageNumber;
    }

    /**
     * Static helper that lets anonymous classes and static callers get the fragment's context,
     * attached or not.
     */
    public static Context contextOf(pCompanyAndStorePageSelectCompanyActivity activity) {
        return activity.resolveContext();
    }

    /**
     * Static entry for the create button; createCompany only notifies the host.
     */
    public static void createCompanyFor(pCompanyAndStorePageSelectCompanyActivity self) {
        self.createCompany();
    }

    private void createCompany() {
        CallGotoCreateCompanyCallback(resolveContext());
    }

    public interface ISelectCompanyCallback {
        public void completed(boolean b);
    }

    /**
     * Starts a selection by asking the cloud which companies this terminal is linked to;
     * TerminalCompanyCallback goes on from there with the chosen company, context and callback.
     */
    public static void gotoSelectCompany(cCompanyWithFavorite company, Context context, ISelectCompanyCallback callback) {
        cTerminalCompany terminalCompany = new cTerminalCompany();

        cLicenseManager.LicenseFromSerialStruct sLicense = cLicenseManager.FillSerialStruct();

        // When the license serial data carries a manufacturer id, the terminal is described by its
        // manufacturer, product and motherboard serial; otherwise fixed generic codes are used
        // with an id derived from the device identifier.
        if (pBasics.isNotNullAndEmpty(sLicense.MANUFACTURERID)) {
            terminalCompany.manufacturerCode = sLicense.MANUFACTURERID;
            terminalCompany.modelCode = sLicense.PRODUCTID;
            terminalCompany.terminalId = sLicense.SERIALMB;
        } else {
            terminalCompany.manufacturerCode = "GN";
            terminalCompany.modelCode = "GNX";
            terminalCompany.terminalId = motherboardDevice.getMotherboardId(pCompliant.getDeviceIdentifier());
        }

        new cRestfulGetTerminalCompany(terminalCompany).setRequestCallback(new TerminalCompanyCallback(company, context, callback)).run();
    }

    public final void abortSelection() {
        CallAbortSelectionCallback(resolveContext());
    }

    public static void abortSelectionFor(pCompanyAndStorePageSelectCompanyActivity self) {
        self.abortSelection();
    }

    /**
     * Records the company as selected, then reloads cloud license properties and passes their
     * outcome to callback. Id and name are stored, and the selected store removed, only when the
     * company id differs from the stored one. A null company does nothing and never calls
     * callback.
     */
    public static void gotoSelectCompanyFinalStage(cCompanyWithFavorite company, ISelectCompanyCallback callback) {
        if (company != null) {
            if (!pBasics.isEquals(cCloudCommon.getSelectedCompany(), company.companyinfo.id)) {
                cCloudCommon.setSelectedCompany(company.companyinfo.id);
                cCloudCommon.setSelectedCompanyName(company.companyinfo.cName);
                cCloudCommon.removeSelectedStore();
            }

            // Runs whether or not the company changed, so reselecting the same company still
            // refreshes license properties.
            GetCloudLicenseProperties.getProperties(true, new GetCloudLicenseProperties.ICloudLicensePropertiesCallback() {
                @Override
                public void completed(boolean b) {
                    if (callback != null)
                        callback.completed(b);
                }

            });
        }
    }

    private void logStatus(String data) {
    }


}
