package com.alnolix.larpaymentapi.transaction.data

import com.alnolix.larpaymentapi.transaction.constants.CardTypes
import java.math.BigDecimal

/**
 * Data class represent transaction's response if succeed
 */
data class TransactionResult(
    /**
     * Approval code of transaction
     */
    var approvalCode: String,
    /**
     * Information of card type used for transaction
     */
    var cardType: CardTypes?,
    /**
     * Information of card brand used for transaction
     */
    var cardBrand: String?,
    /**
     * The authorized amount
     */
    var authorizedAmount: BigDecimal?,
    /**
     * Payment mean effectively used for transaction
     */
    var effectivePaymentMean: Int?,
    /**
     * The masked PAN result
     */
    var maskedPan: String?,
    /**
     * Transaction final result data in [EmvData]
     */
    var emvData: EmvData?,
    /**
     * Description code of the result
     */
    var descriptionCode: String?
)
