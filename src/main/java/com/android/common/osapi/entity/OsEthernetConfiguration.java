/*
 * Serializable value holder for a wired network IP setup. The only constructor takes all five
 * values at once, and setters or the public fields can change them later without checks.
 * ipAssignment chooses DHCP or STATIC, while the address fields are plain strings stored as given.
 */
package com.android.common.osapi.entity;

import java.io.Serializable;

public final class OsEthernetConfiguration implements Serializable {

    /**
     * An explicit UID keeps serialized instances readable across recompiles; changing it breaks
     * deserializing older data.
     */
    private static final long serialVersionUID = 20240729L;

    public IpAssignment ipAssignment;
    public String ipaddress;
    public String netmask;
    public String dns;
    public String gateway;

    /**
     * No null or format checks; each argument is stored as passed.
     */
    public OsEthernetConfiguration(IpAssignment ipAssignment, String ipaddress, String netmask, String dns, String gateway) {
        this.ipAssignment = ipAssignment;
        this.ipaddress = ipaddress;
        this.netmask = netmask;
        this.dns = dns;
        this.gateway = gateway;
    }

    public String getDns() {
        return dns;
    }

    public String getGateway() {
        return gateway;
    }

    public IpAssignment getIpAssignment() {
        return ipAssignment;
    }

    public String getIpaddress() {
        return ipaddress;
    }

    public String getNetmask() {
        return netmask;
    }

    public void setDns(String dns) {
        this.dns = dns;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public void setIpAssignment(IpAssignment ipAssignment) {
        this.ipAssignment = ipAssignment;
    }

    public void setIpaddress(String ipaddress) {
        this.ipaddress = ipaddress;
    }

    public void setNetmask(String netmask) {
        this.netmask = netmask;
    }

    @Override
    public String toString() {
        return "OsEthernetConfiguration{" +
                "ipAssignment=" + ipAssignment +
                ", ipaddress='" + ipaddress + '\'' +
                ", netmask='" + netmask + '\'' +
                ", dns='" + dns + '\'' +
                ", gateway='" + gateway + '\'' +
                '}';
    }

    /**
     * A separate enum from OsWifiConfiguration.IpAssignment with the same constants. The two types
     * are not interchangeable, so converting between them needs a mapping such as valueOf(name()).
     */
    public enum IpAssignment {
        DHCP, STATIC,
        ;

        public static IpAssignment[] allValues() {
            return new IpAssignment[]{ DHCP, STATIC };
        }
    }
}
