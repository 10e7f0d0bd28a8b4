/*
 * Looks up a resource id by name and type within the package of psCommon's context, giving 0 when
 * no such resource exists.
 */
package com.selvorix.base.data;

import android.content.res.Resources;

import com.selvorix.base.common.psCommon;

public final class ResourceHelper {
    public static int getResourceId(psCommon psCommon, Resources resources, String code, String type) {
        return resources.getIdentifier(code, type, psCommon.getContext().getPackageName());
    }
}
