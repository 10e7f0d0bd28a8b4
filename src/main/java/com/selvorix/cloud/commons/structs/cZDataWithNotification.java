/*
 * Wraps a ZData report together with a flag saying whether to notify.
 */
package com.selvorix.cloud.commons.structs;

import com.selvorix.pos.commons.structs.ZData;

public class cZDataWithNotification {
    public boolean Notify;

    public ZData ZReport;
}
