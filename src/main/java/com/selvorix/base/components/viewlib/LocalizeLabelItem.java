/*
 * Key/value pair for a localized label; the no-argument constructor starts both as empty strings
 * rather than null.
 */
package com.selvorix.base.components.viewlib;

public class LocalizeLabelItem {
    public String key;
    public String value;

    public LocalizeLabelItem() {
        key = "";
        value = "";
    }

    public LocalizeLabelItem(String key, String value)
    {
        this.key = key;
        this.value = value;
    }
}
