/*
 * Wraps network controls of the osapi native library: a coexistence toggle, data traffic queries,
 * IP white and black lists, and IP rules. Most methods forward their arguments to a private native
 * method and return its result. The list setters first convert the List to a byte array through
 * Util and pass it with its length. The list getters turn the returned bytes back into a List, and
 * the per-app traffic query converts a String from native code into a Map of Long values. One
 * lazily created instance is shared, and the static block loads the library first.
 */
package com.android.common.telpo;

import com.android.common.osapi.impl.INetworkControl;
import com.android.common.telpo.utils.Util;

import java.util.List;
import java.util.Map;

public class TelpoNetworkControl implements INetworkControl {
    public static final String TAG = TelpoNetworkControl.class.getSimpleName();

    private TelpoNetworkControl() {
    }

    public static TelpoNetworkControl getInstance() {
        return InstanceHolder.getInstance();
    }

    private static class InstanceHolder {
        private static final TelpoNetworkControl INSTANCE =
                new TelpoNetworkControl();

        private static TelpoNetworkControl getInstance() {
            return INSTANCE;
        }
    }

    static {
        System.loadLibrary("osapi");
    }

    @Override
    public int setNetworkCoexistEnable(int enable) {
        return this.set_network_coexist_enable(enable);
    }

    private native int set_network_coexist_enable(int enable);

    @Override
    public int getNetworkCoexistEnable() {
        return this.get_network_coexist_enable();
    }

    private native int get_network_coexist_enable();

    @Override
    public long queryTotalDataTraffic(int flag, long startTime, long endTime) {
        return this.query_total_data_traffic(flag, startTime, endTime);
    }

    private native long query_total_data_traffic(int flag, long startTime, long endTime);

    @Override
    public Map<String, Long> queryAllAppDataTraffic(int flag, long startTime, long endTime) {
        // Native code returns the per-app totals as a single String, which Util.mapStringToMap
        // converts with Long as the value type.
        String mapString = this.query_all_app_data_traffic(flag, startTime, endTime);
        return Util.mapStringToMap(mapString, Long.class);
    }

    private native String query_all_app_data_traffic(int flag, long startTime, long endTime);

    @Override
    public int setIpAddressWhiteList(List<String> list) {
        byte[] listByteArray = Util.getDataArrayFromInstance(list);
        // A list that yields null or zero bytes is rejected with -2 without a native call;
        // otherwise the array length is passed alongside, so native code receives the exact size.
        if (listByteArray == null || listByteArray.length == 0) {
            return -2;
        }
        return this.set_ip_address_whitelist(listByteArray, listByteArray.length);
    }

    private native int set_ip_address_whitelist(byte[] data, int size);

    @Override
    public List<String> getIpAddressWhiteList() {
        byte[] listByteArray = this.get_ip_address_whitelist();
        // Reverses the setter's encoding, with Util converting the raw bytes from native code back
        // into a List.
        return Util.getInstanceFromByteArray(listByteArray);
    }

    private native byte[] get_ip_address_whitelist();

    @Override
    public int setIpAddressBlackList(List<String> list) {
        byte[] listByteArray = Util.getDataArrayFromInstance(list);
        // Applies the same -2 guard as the white list setter before any native call.
        if (listByteArray == null || listByteArray.length == 0) {
            return -2;
        }
        return this.set_ip_address_blacklist(listByteArray, listByteArray.length);
    }

    private native int set_ip_address_blacklist(byte[] data, int size);

    @Override
    public List<String> getIpAddressBlackList() {
        byte[] listByteArray = this.get_ip_address_blacklist();
        return Util.getInstanceFromByteArray(listByteArray);
    }

    private native byte[] get_ip_address_blacklist();

    @Override
    public int addIpRule(String ip, String netmask, String type) {
        return this.add_ip_rule(ip, netmask, type);
    }

    private native int add_ip_rule(String ip, String netmask, String type);

    @Override
    public int clearIpRule() {
        return this.clear_ip_rule();
    }

    private native int clear_ip_rule();

    @Override
    public int clearIpAddressWhiteList() {
        return this.clear_ip_address_whitelist();
    }

    private native int clear_ip_address_whitelist();

    @Override
    public int clearIpAddressBlackList() {
        return this.clear_ip_address_blacklist();
    }

    private native int clear_ip_address_blacklist();
}
