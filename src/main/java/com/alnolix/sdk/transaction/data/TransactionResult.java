package com.alnolix.sdk.transaction.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.sdk.transaction.data.TransactionInputData.Nullable;
import com.google.auto.value.AutoValue;

import java.math.BigDecimal;

@SuppressWarnings({"unused", "WeakerAccess", "SameParameterValue"})
@AutoValue
public abstract class TransactionResult implements Parcelable {
    // Delegates to the generated subclass so callers can unparcel through the abstract type.
    public static final Creator<TransactionResult> CREATOR = new Creator<TransactionResult>() {
        @Override
        public TransactionResult createFromParcel(Parcel parcel) {
            return AutoValue_TransactionResult.CREATOR.createFromParcel(parcel);
        }

        @Override
        public TransactionResult[] newArray(int size) {
            return AutoValue_TransactionResult.CREATOR.newArray(size);
        }
    };

    /**
     * StateID. Defines the current state of the transaction.
     */
    public abstract TransactionStatus getStatus();

    /**
     * Optional field with the currency code in which the funds perception is made (ISO 4217 numeric).
     */
    @Nullable
    public abstract Long getCurrency();

    /**
     * Optional field specifying the part of the amount dedicated for donation.
     */
    @Nullable
    public abstract BigDecimal getDonationAmount();

    /**
     * Optional field containing the ID of the not-for-profit organization (NGO) to which the amount is dedicated for donation.
     */
    @Nullable
    public abstract String getNgoId();

    /**
     * Optional field specifying the part of the amount for other fees.
     */
    @Nullable
    public abstract BigDecimal getOtherFeesAmount();

    /**
     * Optional field specifying the part of the amount attributed to cash back
     */
    @Nullable
    public abstract BigDecimal getCashbackAmount();

    /**
     * Optional field specifying the part of the authorized amount for tips
     */
    @Nullable
    public abstract BigDecimal getTipAmount();

    /**
     * Optional field containing the Response Action Code
     */
    @Nullable
    public abstract String getActionCode();

    /**
     * Optional field containing information received at the acquirer processing
     */
    @Nullable
    public abstract String getAdditionalInformation();

    /**
     * Defines the authorized amount
     */
    @Nullable
    public abstract BigDecimal getAuthorizedAmount();

    /**
     * Optional field containing the card brand
     */
    @Nullable
    public abstract Integer getCardBrand();

    /**
     * Optional field containing information about the card
     */
    @Nullable
    public abstract Integer getCardType();

    /**
     * Optional field containing the acquirer code
     */
    @Nullable
    public abstract String getAcquirerCode();

    /**
     * Optional field containing the acquirer token
     */
    @Nullable
    public abstract byte[] getAcquirerToken();

    /**
     * Optional field containing the Card BIN
     */
    @Nullable
    public abstract String getIssuerIdentificationNumber();

    /**
     * Optional field containing the approval code
     */
    @Nullable
    public abstract String getApprovalCode();

    /**
     * Optional field containing the Masked PAN
     */
    @Nullable
    public abstract String getMaskedPan();

    /**
     * Optional field containing the card expiration date
     */
    @Nullable
    public abstract String getExpirationDate();

    /**
     * Optional field containing the invoice ID
     */
    @Nullable
    public abstract String getInvoiceId();

    /**
     * Optional field containing the stan
     */
    @Nullable
    public abstract String getStan();

    /**
     * Optional field containing the retrieval reference number
     */
    @Nullable
    public abstract String getRetrievalReferenceNumber();

    /**
     * Optional field containing the transaction ID
     */
    @Nullable
    public abstract String getTransactionId();

    /**
     * Optional field containing the merchant ID
     */
    @Nullable
    public abstract String getMerchantId();

    /**
     * Optional field containing the terminal ID
     */
    @Nullable
    public abstract String getTerminalId();

    /**
     * Optional field containing the product code ID
     */
    @Nullable
    public abstract String getProductCodeId();

    /**
     * Optional field containing the effective payment mean
     */
    @Nullable
    public abstract Integer getEffectivePaymentMean();

    /**
     * Optional field containing the amount
     */
    @Nullable
    public abstract BigDecimal getAmount();

    /**
     * Optional field containing the time stamp
     */
    @Nullable
    public abstract String getTimeStamp();

    /**
     * Flag indicating if the transaction was online
     */
    @Nullable
    abstract Boolean getIsOnlineTransaction();

    // The total is the authorized amount, not the requested amount or a sum of tip, cash back and
    // fees; it can therefore differ from getAmount.
    public BigDecimal getTotalAmount() {
        return getAuthorizedAmount();
    }

    // May return null when the online flag was never set; unboxing the result into a boolean would
    // throw.
    public Boolean isOnlineTransaction() {
        return getIsOnlineTransaction();
    }

    // Builds a result holding only status and effective payment mean; every other field is left
    // unset (null), which works because all of them but status are marked @Nullable.
    public static TransactionResult create(TransactionStatus transactionStatus, Integer effectivePaymentMean) {
        // The order of the two setters does not matter; each sets an independent property before
        // build.
        return builder().setEffectivePaymentMean(effectivePaymentMean).setStatus(transactionStatus).build();
    }

    public static TransactionResult.Builder builder() {
        return new AutoValue_TransactionResult.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder setStatus(TransactionStatus status);

        public abstract Builder setCurrency(Long currency);

        public abstract Builder setDonationAmount(BigDecimal donationAmount);

        public abstract Builder setNgoId(String ngoId);

        public abstract Builder setOtherFeesAmount(BigDecimal otherFees);

        public abstract Builder setCashbackAmount(BigDecimal cashbackAmount);

        public abstract Builder setTipAmount(BigDecimal tipAmount);

        public abstract Builder setActionCode(String actionCode);

        public abstract Builder setAdditionalInformation(String info);

        public abstract Builder setAuthorizedAmount(BigDecimal authorizedAmount);

        public abstract Builder setCardBrand(Integer cardBrand);

        public abstract Builder setCardType(Integer cardType);

        public abstract Builder setAcquirerCode(String acquirerCode);

        public abstract Builder setAcquirerToken(byte[] acquirerToken);

        public abstract Builder setIssuerIdentificationNumber(String issuerIdentificationNumber);

        public abstract Builder setApprovalCode(String approvalCode);

        public abstract Builder setMaskedPan(String maskedPan);

        public abstract Builder setExpirationDate(String expirationDate);

        public abstract Builder setInvoiceId(String invoiceId);

        public abstract Builder setStan(String stan);

        public abstract Builder setRetrievalReferenceNumber(String retrievalReferenceNumber);

        public abstract Builder setTransactionId(String transactionId);

        public abstract Builder setMerchantId(String merchantId);

        public abstract Builder setTerminalId(String terminalId);

        public abstract Builder setProductCodeId(String productCodeId);

        public abstract Builder setEffectivePaymentMean(Integer effectivePaymentMean);

        public abstract Builder setAmount(BigDecimal amount);

        public abstract Builder setTimeStamp(String timeStamp);

        abstract Builder setIsOnlineTransaction(Boolean isOnlineTransaction);

        public abstract TransactionResult build();

        /**
         * Public name for the package-private setter, so the property keeps the
         * getIsOnlineTransaction accessor name while callers write setOnlineTransaction.
         */
        public Builder setOnlineTransaction(Boolean isOnlineTransaction) {
            return setIsOnlineTransaction(isOnlineTransaction);
        }
    }
}
