/*
 * Pairs company info with a favorite flag. avatar is created eagerly, so it is non-null.
 */
package com.selvorix.cloud.commons.structs;

public class cCompanyWithFavorite {
    public boolean favorite;
    public cCompany companyinfo;
    public cCompanyAvatar avatar=new cCompanyAvatar();
}
