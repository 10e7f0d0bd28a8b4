package com.alnolix.sdk.transaction.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.auto.value.AutoValue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"SameParameterValue", "unused"})
@AutoValue
public abstract class TransactionInputData implements Parcelable {
    // Delegates to the generated subclass so callers can unparcel through the abstract type.
    public static final Creator<TransactionInputData> CREATOR = new Creator<TransactionInputData>() {
        @Override
        public TransactionInputData createFromParcel(Parcel parcel) {
            return AutoValue_TransactionInputData.CREATOR.createFromParcel(parcel);
        }

        @Override
        public TransactionInputData[] newArray(int size) {
            return AutoValue_TransactionInputData.CREATOR.newArray(size);
        }
    };

    // Marks optional properties, which the generated code allows to be left unset (null).
    @interface Nullable {
    }

    /**
     * Required field corresponding to the payment amount.
     */
    public abstract BigDecimal getAmount();

    /**
     * Optional field specifying the part of the amount that is attributed to the cash back.
     */
    @Nullable
    public abstract BigDecimal getCashbackAmount();

    /**
     * Optional field specifying the invoice ID.
     */
    @Nullable
    public abstract String getInvoiceId();

    /**
     * Optional field that specifies the currency in which the amount is expressed, according to the ISO 4217 standard.
     */
    @Nullable
    public abstract Long getCurrency();

    /**
     * Optional field specifying the part of the amount dedicated to the tip.
     */
    @Nullable
    public abstract BigDecimal getTipAmount();

    /**
     * Optional field specifying the part of the amount attributed to other fees.
     */
    @Nullable
    public abstract BigDecimal getOtherFeesAmount();

    /**
     * Optional field specifying the part of the amount that is dedicated to donation.
     */
    @Nullable
    public abstract BigDecimal getDonationAmount();

    /**
     * Optional field containing the ID of the NGO to which the amount is dedicated to donation.
     */
    @Nullable
    public abstract String getNgoId();

    /**
     * Transaction stan.
     */
    @Nullable
    public abstract String getStan();

    /**
     * Transaction ID
     */
    @Nullable
    public abstract String getTransactionId();

    /**
     * Transaction cashier id
     */
    @Nullable
    public abstract String getCashierId();

    /**
     * Optional field specifying the acquirer transaction type.
     */
    @Nullable
    public abstract Integer getAcquirerTransactionType();

    /**
     * Optional field specifying the type of the transaction.
     */
    public abstract Integer getTransactionType();

    /**
     * Optional field specifying the type of the authorized payment means.
     */
    @Nullable
    public abstract Integer getCardType();

    /**
     * Optional field specifying the authorization information.
     */
    @Nullable
    abstract Boolean getForceAutho();

    /**
     * Optional field specifying the retrieval reference number.
     */
    @Nullable
    public abstract String getRetrievalReferenceNumber();

    /**
     * Optional field that could be used to communicate additional information to payment services.
     */
    @Nullable
    public abstract String getPaymentApplication();

    /**
     * Optional field that specifies the card holder name.
     */
    @Nullable
    public abstract String getCardholderName();

    /**
     * Optional field that specifies the approval code.
     */
    @Nullable
    public abstract String getApprovalCode();

    /**
     * Optional field specifying the product code ID.
     */
    @Nullable
    public abstract String getProductCodeId();

    /**
     * Optional field listing the allowed payment means; empty by default.
     */
    public abstract List<Integer> getPaymentMeans();

    // May return null, since the field is an optional Boolean; unboxing the result into a boolean
    // would throw.
    public Boolean isForceAutho() {
        return getForceAutho();
    }

    // Payment means starts as an empty mutable list and transaction type as 0, which equals
    // TransactionTypes.SALE, so a request built without these setters is a sale with no payment
    // means restriction.
    public static Builder builder() {
        return new AutoValue_TransactionInputData.Builder()
                .setPaymentMeans(new ArrayList<>())
                .setTransactionType(0);
    }

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder setAmount(BigDecimal amount);

        public abstract Builder setCashbackAmount(BigDecimal cashbackAmount);

        public abstract Builder setInvoiceId(String invoiceId);

        public abstract Builder setCurrency(Long currency);

        public abstract Builder setTipAmount(BigDecimal tipAmount);

        public abstract Builder setOtherFeesAmount(BigDecimal otherFeesAmount);

        public abstract Builder setDonationAmount(BigDecimal donationAmount);

        public abstract Builder setNgoId(String ngoId);

        public abstract Builder setStan(String stan);

        public abstract Builder setTransactionId(String transactionId);

        public abstract Builder setCashierId(String cashierId);

        public abstract Builder setAcquirerTransactionType(Integer acquirerTransactionType);

        public abstract Builder setTransactionType(Integer transactionType);

        public abstract Builder setCardType(Integer cardType);

        public abstract Builder setForceAutho(Boolean forceAutho);

        public abstract Builder setRetrievalReferenceNumber(String retrievalReferenceNumber);

        public abstract Builder setPaymentApplication(String paymentApplication);

        public abstract Builder setCardholderName(String cardHolderName);

        public abstract Builder setProductCodeId(String productCodeId);

        public abstract Builder setApprovalCode(String approvalCode);

        public abstract Builder setPaymentMeans(List<Integer> paymentMeans);

        /**
         * Copies the current list before adding, so a list passed earlier to setPaymentMeans is
         * never modified. Duplicates are not filtered; adding SWIPE twice gives a list with two
         * entries.
         */
        public Builder addPaymentMean(Integer paymentMean) {
            // getPaymentMeans throws if nothing was set yet; builder() sets an empty list first,
            // so this only matters for builders created another way.
            List<Integer> newPaymentMeans = new ArrayList<>(getPaymentMeans());
            newPaymentMeans.add(paymentMean);
            setPaymentMeans(newPaymentMeans);

            return this;
        }

        abstract TransactionInputData autoBuild();

        abstract List<Integer> getPaymentMeans();

        /**
         * Public entry point over the generated autoBuild, which throws if a required property
         * such as the amount was never set.
         */
        public TransactionInputData build() {
            return autoBuild();
        }
    }
}
