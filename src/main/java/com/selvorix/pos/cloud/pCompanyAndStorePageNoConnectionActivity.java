package com.selvorix.pos.cloud;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.R;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.themes.api.cInterface;

public class pCompanyAndStorePageNoConnectionActivity extends Fragment {

    public final static String logTag = "pCompanyAndStorePageNoConnectionActivity";

    /**
     * Bundle key that create writes and onCreate reads, so the two must use the same constant.
     */
    public static final String ARG_PAGE = "page";

    /**
     * Holds 0 until onCreate copies the value from the arguments.
     */
    public int pageNumber;

    /**
     * While this is null, button clicks still post a runnable, but that runnable does nothing.
     */
    public OnActionCallback onActionCallback = null;

    public interface OnActionCallback {
        void AbortOperation();
        void RetryOperation();
    }

    private void logMessage(String msg) {
    }

    private void reset() {
    }

    /**
     * Keeping the page number in the arguments rather than a field lets it survive when the
     * framework recreates the fragment.
     */
    public static pCompanyAndStorePageNoConnectionActivity create(int pageNumber) {
        pCompanyAndStorePageNoConnectionActivity fragment = new pCompanyAndStorePageNoConnectionActivity();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnActionCallback(OnActionCallback callback) {onActionCallback = callback;}
    public void removeOnActionCallback() {onActionCallback = null;}

    /**
     * Checks the callback for null when the posted runnable runs, not when it is posted, so a
     * callback removed in between is skipped.
     */
    public void CallAbortOperationCallback(Context context) {
        Handler mainThread = new Handler(context.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if (onActionCallback != null) onActionCallback.AbortOperation();
            }
        };
        mainThread.post(myRunnable);
    }

    public void CallRetryOperationCallback(Context context) {
        Handler mainThread = new Handler(context.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if (onActionCallback != null) onActionCallback.RetryOperation();
            }
        };
        mainThread.post(myRunnable);
    }

    public static Context getContextOf(pCompanyAndStorePageNoConnectionActivity classe) {return classe.getSafeContext();}
    /**
     * getContext returns null while the fragment is detached, so the code falls back to the shared
     * context held by psCommon.
     */
    private Context getSafeContext() {
        if (getContext()!=null)                                         return getContext();
        else                                                            return psCommon.INSTANCE.getContext();
    }

    public int getPageNumber() {
        return pageNumber;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires that the fragment was built through create, because getArguments is null for a
        // bare constructor.
        pageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.cloud_activity_company_page_noconnection, container, false);
        Button buttonContinue = (Button) rootView.findViewById(R.id.buttonTryReconnect);
        cMainObject mo = cMainObject.INSTANCE;
        buttonContinue.setBackgroundResource(cInterface.getDrawableElementAsResource(mo.getCurrentPragma().pragmaKind,"btn_components_pill_accent", ""));
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallRetryOperationCallback(getContextOf(pCompanyAndStorePageNoConnectionActivity.this));
            }
        });

        Button buttonAbort = (Button) rootView.findViewById(R.id.buttonAbortReconnection);
        buttonAbort.setBackgroundResource(cInterface.getDrawableElementAsResource(mo.getCurrentPragma().pragmaKind,"btn_components_pill_accent", ""));
        buttonAbort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallAbortOperationCallback(getContextOf(pCompanyAndStorePageNoConnectionActivity.this));
            }
        });
        return rootView;
    }
}
