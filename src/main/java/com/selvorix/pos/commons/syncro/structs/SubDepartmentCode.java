/*
 * Wraps a single sub-department code string, set by its only constructor.
 */
package com.selvorix.pos.commons.syncro.structs;

import androidx.annotation.Keep;

@Keep
@SuppressWarnings("unused")
public class SubDepartmentCode {
    public String code;

    public SubDepartmentCode(String code) {
        this.code = code;
    }
}
