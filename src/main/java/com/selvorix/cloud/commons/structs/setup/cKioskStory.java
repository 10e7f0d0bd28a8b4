/*
 * Kiosk story record: a list of urls plus a single url, two long time values, and an idStores
 * list.
 */
package com.selvorix.cloud.commons.structs.setup;

import java.util.ArrayList;

public class cKioskStory {
    public String id;
    public String idCompany;
    public String dName;
    public String code;
    public String status;
    public String kind;
    public String contentKind;
    public ArrayList<String> urls;
    public String url;
    public long changeTime;
    public long wakeUpTime;
    public ArrayList<String> idStores;
}
