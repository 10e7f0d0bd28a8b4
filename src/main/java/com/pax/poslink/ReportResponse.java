/*
 * Holds the fields of a report response: the result, details of one transaction, totals by tender
 * category and by card brand, and nested entity objects. Every value is kept as text, including
 * counts and amounts, so nothing is parsed into numbers here. Every string field except InvNum
 * starts as "", and every nested object is created when the response is constructed, so readers
 * find empty values rather than null. The unpack override has an empty body and copies nothing.
 */
package com.pax.poslink;

import com.pax.poslink.base.BaseResponse;
import com.pax.poslink.entity.AVSInformation;
import com.pax.poslink.entity.CardInfo;
import com.pax.poslink.entity.EmvTag;
import com.pax.poslink.entity.FleetCard;
import com.pax.poslink.entity.MOTOECommerce;
import com.pax.poslink.entity.MultiMerchant;
import com.pax.poslink.entity.Restaurant;
import com.pax.poslink.entity.TransInfo;

public class ReportResponse extends BaseResponse<ReportResponse> {
	/**
	 * Unlike the other strings this field has no initializer, so it stays null until something
	 * sets it.
	 */
	public String InvNum;/* Invoice number */
	public String ResultCode = "";/* Result of processing input parameter */
	public String ResultTxt = "";/* Result text of ResultCode */
	public String EDCType = "";/* EDCType: CREDIT,DEBIT,etc */
	/**
	 * Kept as text like every other field, so callers must convert it themselves before doing
	 * arithmetic.
	 */
	public String TotalRecord = "";
	public String RecordNumber = ""; /*
									 * Record sequence number of this particular
									 * transaction
									 */
	public String PaymentType = "";
	public String OrigPaymentType = "";/* Original payment type of this trans */
	public String HostTraceNum = "";
	public String BatchNum = "";
	public String AuthCode = "";
	public String HostCode = "";
	public String HostResponse = "";
	public String Message = "";
	public String ApprovedAmount = "";
	public String RemainingBalance = "";
	public String ExtraBalance = "";
	public String BogusAccountNum = "";
	public String CardType = "";
	public String CvResponse = "";
	public String RefNum = "";
	public String TransactionIdentifier = "";
	public String ECRRefNum = "";
	public String Timestamp = "";
	public String ClerkID = "";
	public String ShiftID = "";
	public String ReportType = "";
	/**
	 * Count and amount pairs for each tender category, from credit through check, are stored as
	 * strings.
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

	public String ExtData = "";

	/**
	 * Stored as text; nothing here checks it against the per-category amounts.
	 */
	public String TransTotal = "";

	/**
	 * Amounts by card brand. The counts for the same brands follow in the same order.
	 */
	public String VisaAmount = "";
	public String MasterCardAmount = "";
	public String AMEXAmount = "";
	public String DinersAmount = "";
	public String DiscoverAmount = "";
	public String JCBAmount = "";
	public String enRouteAmount = "";
	public String ExtendedAmount = "";

	public String VisaCount = "";
	public String MasterCardCount = "";
	public String AMEXCount = "";
	public String DinersCount = "";
	public String DiscoverCount = "";
	public String JCBCount = "";
	public String enRouteCount = "";
	public String ExtendedCount = "";

	/**
	 * Fleet-card totals by brand. Within each pair the count and amount fields are not always in
	 * the same order, so find them by name, not by position.
	 */
	public String VisaFleetCount = "";
	public String VisaFleetAmount = "";
	public String MasterCardFleetAmount = "";
	public String MasterCardFleetCount = "";
	public String FleetOneAmount = "";
	public String FleetOneCount = "";
	public String FleetwideAmount = "";
	public String FleetwideCount = "";
	public String FuelmanCount = "";
	public String FuelmanAmount = "";
	public String GascardAmount = "";
	public String GascardCount = "";
	public String VoyagerAmount = "";
	public String VoyagerCount = "";
	public String WrightExpressAmount = "";
	public String WrightExpressCount = "";

	public String InteracAmount = "";
	public String InteracCount = "";
	public String CUPAmount = "";
	public String CUPCount = "";
	public String MaestroAmount = "";
	public String MaestroCount = "";
	public String SinclairAmount = "";
	public String SinclairCount = "";

	public String TransactionIntegrityClass = "";
	public String HostDetailedMessage = "";
	public String GatewayTransactionID = "";

	public String TransactionRemainingAmount = "";
	public String RetrievalReferenceNumber = "";
	public String GiftCardType = "";
	public String DebitAccountType = "";
	public String PaymentService2000 = "";
	public String AuthorizationResponse = "";
	public String IssuerResponseCode = "";
	public String ECRTransID = "";
	public String ApprovedTipAmount = "";
	public String ApprovedCashBackAmount = "";
	public String ApprovedMerchantFee = "";
	public String ApprovedTaxAmount = "";
	public String PaymentAccountReferenceID = "";
	public String HostTimeStamp = "";
	public String HostAccount = "";
	public String HostCardType = "";
	/**
	 * Each nested object is created here, so code that reads a report can access their members
	 * without a null check.
	 */
	public AddlRspData AddlRspData = new AddlRspData();
	public TORResponseInfo TORResponseInfo = new TORResponseInfo();
	public Restaurant Restaurant = new Restaurant();
	public MultiMerchant MultiMerchant = new MultiMerchant();
	public CardInfo CardInfo = new CardInfo();
	public FleetCard FleetCard = new FleetCard();
	public ReportTransInfo ReportTransInfo = new ReportTransInfo();
	public ReportEmvTag ReportEmvTag = new ReportEmvTag();
	public MOTOECommerce MOTOECommerce = new MOTOECommerce();
	public AVSInformation AVSInformation = new AVSInformation();

	/**
	 * The body is empty, so calling unpack leaves both this object and resp unchanged.
	 */
	@Override
	public void unpack(ReportResponse resp) {

	}

	/**
	 * Adds no members. It gives the report its own nested type while inheriting everything from
	 * TransInfo.
	 */
	public static class ReportTransInfo extends TransInfo {

	}

	/**
	 * Like ReportTransInfo, this only renames its base type, here EmvTag, for use in reports.
	 */
	public static class ReportEmvTag extends EmvTag {

	}
}
