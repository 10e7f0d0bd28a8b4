/*
 * Confirms a loyalty-card message by linking the card to the owner's ticket for point
 * accumulation. Next it runs the free-product selection for that card, then reports success to the
 * optional auto-check listener.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pMessage;
import com.selvorix.pos.commons.persistence.cPersistLoyaltyCards;

class LoyaltyCardAssignCallback implements pMessage.OnMessageCallback {
    private final pPayment owner;
    private final cPersistLoyaltyCards.LoyaltyCard card;
    private final pPayment.ILoyaltyCardAutoCheck autoCheck;

    LoyaltyCardAssignCallback(pPayment owner, cPersistLoyaltyCards.LoyaltyCard card, pPayment.ILoyaltyCardAutoCheck autoCheck) {
        this.owner = owner;
        this.card = card;
        this.autoCheck = autoCheck;
    }

    @Override
    public void MessageCallback() {
        cPersistLoyaltyCards.assignLoyaltyCardToReceiptForAccumulation(card,pPayment.getTicket(owner));
        cPersistLoyaltyCards.loyaltyCardSelectFreeProduct(owner,card,owner.ticket);
        // A null listener means nobody waits for the outcome; when one is present, it is always
        // told true.
        if (autoCheck != null) autoCheck.onResult(true);
    }
}
