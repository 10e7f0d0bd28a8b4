/*
 * Wraps one non-static cBackupData record, which names a company, store, file, kind and status.
 * data starts as an empty instance, so it is not null after construction.
 */
package com.selvorix.cloud.commons.structs;

public class cBackup {

    public class cBackupData
    {
        public String idCompany;
        public String idStore;
        public String fName;
        public String kind;
        public String status;
    }

    public cBackupData data = new cBackupData();
}
