/*
 * Links a loyalty card to the owner's ticket for accumulation when the message is confirmed. Next
 * it runs the free-product selection for that card on the same ticket. Finally it tells the
 * optional auto-check listener true.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pMessage;
import com.selvorix.pos.commons.persistence.cPersistLoyaltyCards;

class LoyaltyCardAssignCallbackCopy implements pMessage.OnMessageCallback {
    private final pPayment owner;
    private final cPersistLoyaltyCards.LoyaltyCard card;
    private final pPayment.ILoyaltyCardAutoCheck autoCheck;

    LoyaltyCardAssignCallbackCopy(pPayment owner, cPersistLoyaltyCards.LoyaltyCard card, pPayment.ILoyaltyCardAutoCheck autoCheck) {
        this.owner = owner;
        this.card = card;
        this.autoCheck = autoCheck;
    }

    @Override
    public void MessageCallback() {
        cPersistLoyaltyCards.assignLoyaltyCardToReceiptForAccumulation(card,pPayment.getTicket(owner));
        cPersistLoyaltyCards.loyaltyCardSelectFreeProduct(owner,card,owner.ticket);
        // Without a listener the card is still assigned and free products are still offered.
        if (autoCheck != null) autoCheck.onResult(true);
    }
}
