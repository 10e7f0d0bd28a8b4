/*
 * Asks cDBUsers whether the given permission is allowed and passes that boolean to the ticket,
 * returning the ticket's own user-lock text for it.
 */
package com.selvorix.pos.components.sales;

import com.selvorix.base.common.pEnum;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.database.cDBUsers;

public final class TicketUserLockHelper {

    public static String getUserLockString(pEnum.UserPermissionsEnum pUser, cTicket.zTicket pTicket) {
        return pTicket.isUserLockEnabledString(cDBUsers.isUserAllowed(pUser));
    }
}
