/*
 * Holds one lookup entry: a key, its display value and a stat tag that fpDataDomainLookUp uses to
 * pick entries by tag. The stat starts as None, so GetStatusValue and GetStatusKey can compare it
 * without meeting a null.
 */
package com.selvorix.base.persistence;

import com.selvorix.base.common.pEnum;

public class fpDataDomainLookUpValue {
    public String key;
    public String value;
    public pEnum.gsDataDomainLookUpValueStatEnum stat;

    public fpDataDomainLookUpValue() {
        this.stat = pEnum.gsDataDomainLookUpValueStatEnum.None;
    }

    public String getKey() {
        return key;
    }
    public void setKey(String key) {
        this.key = key;
    }
    public pEnum.gsDataDomainLookUpValueStatEnum getStat() {
        return stat;
    }
    public void setStat(pEnum.gsDataDomainLookUpValueStatEnum stat) {
        this.stat = stat;
    }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
