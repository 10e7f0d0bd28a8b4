/*
 * Plain data holder for a project's id, code, name and status.
 */
package com.selvorix.cloud.commons.structs.bundles;

public class cProject {
    public String id;
    public String code;
    public String pName;
    public String status;
}
