/*
 * Describes a Wi-Fi network to join. ssid and encryptionType are final and fixed by the
 * constructor, while the password and the optional IP settings stay mutable. The short constructor
 * leaves every IP field null, and the long one fills them in one call. Nothing checks that the
 * address fields are present when ipAssignment is STATIC, or that they are ignored under DHCP.
 */
package com.android.common.osapi.entity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;

public final class OsWifiConfiguration implements Serializable {

    /**
     * An explicit UID of 1 keeps older serialized forms loadable while it stays unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The SSID of the network. Must not be {@code null}.
     */
    public final String ssid;

    public final EncryptionType encryptionType;

    /**
     * Not final, so setPassword() can replace it after construction; null is accepted, as with
     * NO_PASSWORD.
     */
    public String password;

    /**
     * Defines the IP configuration assignment type, {@code DHCP} or {@code STATIC}.
     */
    public IpAssignment ipAssignment = null;
    /**
     * Address fields are kept as plain strings with no format check and stay null until assigned.
     */
    public String ipaddress = null;
    public String netmask = null;
    public String dns = null;
    public String gateway = null;


    public OsWifiConfiguration(@NonNull String ssid, @NonNull EncryptionType encryptionType, @Nullable String password) {
        this.ssid = ssid;
        this.encryptionType = encryptionType;
        this.password = password;
    }

    public OsWifiConfiguration(@NonNull String ssid, @NonNull EncryptionType encryptionType, @Nullable String password, IpAssignment ipAssignment, String ipaddress, String netmask, String dns, String gateway) {
        this.ssid = ssid;
        this.encryptionType = encryptionType;
        this.password = password;
        this.ipAssignment = ipAssignment;
        this.ipaddress = ipaddress;
        this.netmask = netmask;
        this.dns = dns;
        this.gateway = gateway;
    }

    public String getDns() {
        return dns;
    }

    public EncryptionType getEncryptionType() {
        return encryptionType;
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

    public String getPassword() {
        return password;
    }

    public String getSsid() {
        return ssid;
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

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Lists every field, including the password as stored; null fields print as 'null'.
     */
    @Override
    @NonNull
    public String toString() {
        return "OsWifiConfiguration{" +
                "ssid='" + ssid + '\'' +
                ", encryptionType=" + encryptionType +
                ", password='" + password + '\'' +
                ", ipAssignment=" + ipAssignment +
                ", ipaddress='" + ipaddress + '\'' +
                ", netmask='" + netmask + '\'' +
                ", dns='" + dns + '\'' +
                ", gateway='" + gateway + '\'' +
                '}';
    }

    /**
     * Its own enum, distinct from OsEthernetConfiguration.IpAssignment despite identical
     * constants, so values cannot pass between the two classes without mapping by name.
     */
    public enum IpAssignment {
        /**
         * Retrieve the IP configuration from the DHCP Server
         */
        DHCP,
        /**
         * Use Static IP configuration instead.
         */
        STATIC,
        ;

        public static IpAssignment[] allValues() {
            return new IpAssignment[]{ DHCP, STATIC };
        }
    }

    public enum EncryptionType {
        /**
         * Wireless Equivalent Privacy
         */
        WEP,
        /**
         * Wi-Fi Protected Access
         */
        WPA,
        /**
         * No Security
         */
        NO_PASSWORD,
        ;

        /**
         * Builds a new array in declaration order on each call, matching values().
         */
        public static EncryptionType[] allValues() {
            return new EncryptionType[]{ WEP, WPA, NO_PASSWORD };
        }
    }
}
