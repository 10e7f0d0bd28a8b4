/*
 * Plain data holder pairing a license with company and store ids.
 */
package com.selvorix.cloud.commons.structs.bundles;

public class cUpdateLicenseProperties {
    public String license;
    public String idCompany;
    public String idStore;
}
