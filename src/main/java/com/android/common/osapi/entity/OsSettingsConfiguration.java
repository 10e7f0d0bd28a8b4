/*
 * Immutable triple naming one settings entry: a settings table type, a key and a value. All three
 * are final and set once by the constructor, which accepts them as given, nulls included.
 */
package com.android.common.osapi.entity;

import java.io.Serializable;

public class OsSettingsConfiguration implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Settings Type
     * @see com.android.common.osapi.common.OsApiConstants.SettingsType
     */
    public final String type;
    public final String key;
    public final String value;

    public OsSettingsConfiguration(String type, String key, String value) {
        this.type = type;
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Prints each field quoted, so a null value shows as value='null'.
        return "OsSettingsConfiguration{" +
                "type='" + type + '\'' +
                ", key='" + key + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
