/*
 * Checks whether a text is an IP address literal by parsing it with InetAddress.getByName and
 * testing the address family of the result; null or unresolvable input gives false rather than an
 * exception.
 */
package com.selvorix.pos.commons.communications;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class IPAddress {
    public static boolean isIPv4(String ip) {
        try {
            if (ip != null) {
                InetAddress addr = InetAddress.getByName(ip);
                return addr instanceof Inet4Address && addr.getHostAddress().equals(ip);
            }
            return false;
        } catch (UnknownHostException ex) {
            return false;
        }
    }

    public static boolean isIPv6(String ip) {
        try {
            if (ip != null) {
                InetAddress addr = InetAddress.getByName(ip);
                return addr instanceof Inet6Address;
            }
            return false;
        } catch (UnknownHostException ex) {
            return false;
        }
    }
}
