/*
 * Carries the fields of a batch reply as public strings that start as "", so unset values read as
 * empty rather than null. The nested TORResponseInfo, MultiMerchant, TotalTax and MerchantTotals
 * objects all start non-null. The class extends BaseResponse typed on itself. Numbers are kept as
 * text, so callers must parse them before doing arithmetic.
 */
package com.pax.poslink;

import com.pax.poslink.base.BaseResponse;
import com.pax.poslink.entity.MultiMerchant;

public class BatchResponse extends BaseResponse<BatchResponse> {

    public BatchResponse() {

    }

    public String ResultCode = "";

    public String ResultTxt = "";

    /**
     * Count and amount pairs follow, one pair per tender type, each held as text.
     */
    public String CreditCount = "";

    public String CreditAmount = "";

    public String DebitCount = "";

    public String DebitAmount = "";

    public String EBTCount = "";

    public String EBTAmount = "";

    public String GiftCount = "";

    public String GiftAmount = "";

    public String LoyaltyCount = "";

    public String LoyaltyAmount = "";

    public String CashCount = "";

    public String CashAmount = "";

    public String CHECKCount = "";

    public String CHECKAmount = "";

    public String QRCodeCount = "";

    public String QRCodeAmount = "";

    public String Timestamp = "";

    public String TID = "";

    public String MID = "";

    public String HostTraceNum = "";

    public String BatchNum = "";

    public String AuthCode = "";

    public String HostCode = "";

    public String HostResponse = "";

    public String Message = "";

    public String ExtData = "";

    /**
     * SAF figures: counts and amounts for the total, uploaded and failed groups, plus a deleted
     * count.
     */
    public String SAFTotalCount = "";

    public String SAFTotalAmount = "";

    public String SAFUploadedCount = "";

    public String SAFUploadedAmount = "";

    public String SAFFailedCount = "";

    public String SAFFailedTotal = "";

    public String SAFDeletedCount = "";

    public String BatchFailedRefNum = "";

    public String BatchFailedCount = "";

    /**
     * Each nested object is created here, so its members can be read without a null check unless
     * the field is reassigned.
     */
    public TORResponseInfo TORResponseInfo = new TORResponseInfo();

    public MultiMerchant MultiMerchant = new MultiMerchant();

    /**
     * Host settled totals and return totals, kept beside the per-tender figures above.
     */
    public String HostSettledAmount = "";

    public String HostSettledCount = "";

    public String HostSettledReturnAmount  = "";

    public String HostSettledReturnCount= "";

    public TotalTax TotalTax = new TotalTax();

    /**
     * Tip amounts per tender type, matched by the tip counts that start at CreditTipCount.
     */
    public String CreditTipAmount = "";

    public String DebitTipAmount = "";

    public String GiftTipAmount = "";

    public String LoyaltyTipAmount = "";

    public String CashTipAmount = "";

    public String QRCodeTipAmount = "";

    public String CreditTipCount = "";

    public String DebitTipCount = "";

    public String GiftTipCount = "";

    public String LoyaltyTipCount = "";

    public String CashTipCount = "";

    public String QRCodeTipCount = "";

    public MerchantTotals MerchantTotals = new MerchantTotals();

    @Override
    public void unpack(BatchResponse mTxResult) {

    }
}
