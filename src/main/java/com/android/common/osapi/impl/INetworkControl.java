/*
 * Declares network policy control. IP white and black lists are set and read back as string lists
 * and cleared separately. It also covers IP rules, a coexist toggle, and data traffic per app
 * (keyed by String) or in total for a uid between a start and end time.
 */
package com.android.common.osapi.impl;

import java.util.List;
import java.util.Map;

/**
 * Network interface
 */
public interface INetworkControl {

    int setIpAddressWhiteList(List<String> mp);

    int setIpAddressBlackList(List<String> mp);

    int clearIpAddressBlackList();

    int clearIpAddressWhiteList();

    List<String> getIpAddressWhiteList();

    int getNetworkCoexistEnable();

    List<String> getIpAddressBlackList();

    int setNetworkCoexistEnable(int onOff);

    /**
     * Get the data traffic used by each application
     */
    Map<String, Long> queryAllAppDataTraffic(int uid, long starttime, long endtime);

    /**
     * Get the total data traffic
     */
    long queryTotalDataTraffic(int uid, long starttime, long endtime);

    int clearIpRule();

    int addIpRule(String ip, String port, String protocolType);

}
