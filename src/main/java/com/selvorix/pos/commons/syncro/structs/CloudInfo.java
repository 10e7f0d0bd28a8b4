/*
 * Groups email, company, store and login token with three server strings and one boolean,
 * setupLinkEstablishedOnServer, which starts out false.
 */
package com.selvorix.pos.commons.syncro.structs;

import androidx.annotation.Keep;

@Keep
@SuppressWarnings("unused")
public class CloudInfo {
    public String email;
    public String company;
    public String store;
    public String loginToken;

    public String loginServer;
    public String fiscalizationServer;
    public String ticketsServer;

    public boolean setupLinkEstablishedOnServer;
}
