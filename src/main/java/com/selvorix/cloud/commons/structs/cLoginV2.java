/*
 * Holds token and session strings with their expirations as longs.
 */
package com.selvorix.cloud.commons.structs;

public class cLoginV2 {
    public String token;
    public long tokenExp;
    public String session;
    public long sessionExp;
}
