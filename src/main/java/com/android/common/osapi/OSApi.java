/*
 * Entry point that hands out the device control interfaces. Each getter returns whatever the
 * matching implementation class's static getInstance() produces, typed only as the interface from
 * the impl package, so callers depend on the interfaces alone. The Context passed to the
 * constructor is kept in a public final field. The getters take no arguments and keep nothing in
 * the OSApi object, so every call goes straight to getInstance(), and how many control objects
 * exist is decided there.
 */
package com.android.common.osapi;

import android.content.Context;

import com.android.common.osapi.impl.IAdminControl;
import com.android.common.osapi.impl.IApplicationControl;
import com.android.common.osapi.impl.ICommonControl;
import com.android.common.osapi.impl.IDeviceInfoControl;
import com.android.common.osapi.impl.IDisplayControl;
import com.android.common.osapi.impl.IFinanceControl;
import com.android.common.osapi.impl.IMiscControl;
import com.android.common.osapi.impl.INetworkControl;
import com.android.common.osapi.impl.ISelfCheckControl;
import com.android.common.osapi.impl.ISystemControl;
import com.android.common.telpo.TelpoAdminControl;
import com.android.common.telpo.TelpoApplicationControl;
import com.android.common.telpo.TelpoCommonControl;
import com.android.common.telpo.TelpoDeviceInfoControl;
import com.android.common.telpo.TelpoDisplayControl;
import com.android.common.telpo.TelpoFinanceControl;
import com.android.common.telpo.TelpoMiscControl;
import com.android.common.telpo.TelpoNetworkControl;
import com.android.common.telpo.TelpoSelfCheckControl;
import com.android.common.telpo.TelpoSystemControl;

/**
 * OS Api
 */
public class OSApi {
    /**
     * Context passed in by the caller
     */
    public final Context context;

    /**
     * Stores the reference as given; null is not rejected here.
     */
    public OSApi(Context context) {
        this.context = context;
    }

    public IAdminControl getAdminControl() {
        return TelpoAdminControl.getInstance();
    }

    public IApplicationControl getApplicationControl() {
        return TelpoApplicationControl.getInstance();
    }

    public ICommonControl getCommonControl() {
        return TelpoCommonControl.getInstance();
    }

    public IDeviceInfoControl getDeviceInfoControl() {
        return TelpoDeviceInfoControl.getInstance();
    }

    public IDisplayControl getDisplayControl() {
        return TelpoDisplayControl.getInstance();
    }

    public IFinanceControl getFinanceControl() {
        return TelpoFinanceControl.getInstance();
    }

    public IMiscControl getMiscControl() {
        return TelpoMiscControl.getInstance();
    }
    public INetworkControl getNetworkControl() {
        return TelpoNetworkControl.getInstance();
    }

    /**
     * Synchronized on this OSApi instance, so concurrent calls through the same object run one at
     * a time. The other getters take no lock, and calls through different OSApi objects are not
     * serialized against each other.
     */
    public synchronized ISelfCheckControl getSelfCheckControl() {
        return TelpoSelfCheckControl.getInstance();
    }

    public ISystemControl getSystemControl() {
        return TelpoSystemControl.getInstance();
    }
}
