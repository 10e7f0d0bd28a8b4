/*
 * Turns a PaymentRequest into a framed request string delimited by ASCII control characters.
 * packPayment calls buildPaymentFields, which checks the tender and transaction types, writes a
 * three-field header and asks packTransBody for the body. packTransBody runs the group packers and
 * joins the groups chosen for the tender name with FS. Inside a group, positional values are
 * joined with the 0x1f unit separator and trailing empty positions are dropped by
 * stripTrailingSeparators, while packExtData and packAnnotatedFields emit KEY=value pairs instead.
 * packPayment then wraps the text in STX, ETX and a check character.
 */
package com.pax.poslink;

import com.pax.poslink.collection.ExtDataKeyMapBuilder;
import com.pax.poslink.internal.model.ExtDataName;
import com.pax.poslink.internal.util.BlankChecker;
import com.pax.poslink.util.KillNullUtil;
import com.pax.poslink.util.LogStaticWrapper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Holds no instance state. The only shared data are the constants and the extDataKeys map, which
 * is only read after class initialisation.
 */
class PaymentMessagePacker {
    /**
     * ASCII STX. It is written first in each framed message and is not covered by the check
     * character.
     */
    private static final int STX = 0x02;
    /**
     * ASCII ETX. It is appended to the body before the check character is computed, so it is part
     * of the checked text.
     */
    private static final int ETX = 0x03;
    /**
     * ASCII file separator. It ends each header field and separates the groups of the body.
     */
    private static final int FS = 0x1c;
    /**
     * ASCII group separator. Only packLineItems uses it, between line items, one level below the
     * 0x1f separator that delimits the commercial-card slots holding them.
     */
    private static final int ExtDataSeparator2 = 0x1d;
    /**
     * ASCII unit separator. It delimits positional values inside a group and ends each KEY=value
     * pair of the ext-data group, and it is the only character stripTrailingSeparators removes.
     */
    private static final int ExtDataSeparator = 0x1f;

    /**
     * Maps the key looked up in request.ExtData to the name written on the wire; for example,
     * HRefNum from ExtData is emitted as HREF=value. packExtData walks the key set, so pair order
     * follows this map's iteration order, except that HREF, TOKEN and CARDTYPE pairs are moved. A
     * wire name already produced by an annotated sub-object field suppresses the ExtData entry.
     */
    private static final Map<String, String> extDataKeys = ExtDataKeyMapBuilder.create()
            .put("TableNum", "TABLE")
            .put("GuestNum", "GUEST")
            .put("SignatureCapture", "SIGN")
            .put("TicketNum", "TICKET")
            .put("HRefNum", "HREF")
            .put("TipRequest", "TIPREQ")
            .put("SignUploadFlag", "SIGNUPLOAD")
            .put("ReportStatus", "REPORTSTATUS")
            .put("Token", "TOKEN")
            .put("TokenRequest", "TOKENREQUEST")
            .put("CardType", "CARDTYPE")
            .put("CardTypeBitmap","CARDTYPEBITMAP")
            .put("PassthruData", "PASSTHRUDATA")
            .put("Odometer", "ODOMETER")
            .put("VehicleNo", "VEHICLENO")
            .put("JobNo", "JOBNO")
            .put("DriverID", "DRIVERID")
            .put("EmployeeNo","EMPLOYEENO")
            .put("LicenseNo", "LICENSENO")
            .put("JobID", "JOBID")
            .put("DepartmentNo", "DEPARTMENTNO")
            .put("CustomerData", "CUSTOMERDATA")
            .put("UserID", "USERID")
            .put("VehicleID", "VEHICLEID")
            .put("ReturnReason", "RETURNREASON")
            .put("OrigTransDate", "ORIGTRANSDATE")
            .put("OrigPAN", "ORIGPAN")
            .put("OrigExpiryDate", "ORIGEXPIRYDATE")
            .put("OrigTransTime", "ORIGTRANSTIME")
            .put("DisProgPrompts", "DISPROGPROMPTS")
            .put("GatewayID", "GATEWAYID")
            .put("EntryModeBitmap", "ENTRYMODEBITMAP")
            .put("GetSign", "GETSIGN")
            .put("ReceiptPrint", "RECEIPTPRINT")
            .put("CPMode", "CPMODE")
            .put("Track1Data", "TRACK1DATA")
            .put("Track2Data", "TRACK2DATA")
            .put("Track3Data", "TRACK3DATA")
            .put("DebitNetwork", "DEBITNETWORK")
            .put("MM_ID", "MM_ID")
            .put("MM_Name", "MM_NAME")
            .put("FleetPromptCode","FLEETPROMPTCODE")
            .put("CustomerEnrollmentCode", "CUSTOMERENROLLMENTCODE")
            .put("StationNo","STATIONNO")
            .put("OrigSettlementDate", "ORIGSETTLEMENTDATE")
            .put("OrigTransType", "ORIGTRANSTYPE")
            .put("CustomizeData1", "CUSTOMIZEDATA1")
            .put("CustomizeData2", "CUSTOMIZEDATA2")
            .put("CustomizeData3", "CUSTOMIZEDATA3")
            .put("ForceFSA", "FORCEFSA")
            .put("AddlRspDataRequest", "ADDLRSPDATAREQUEST")
            .put("UserLanguage", "USERLANGUAGE")
            .put("ForceCC", "FORCECC")
            .put("GlobalUID", "GLOBALUID")
            .put("OrigAmount", "ORIGAMOUNT")
            .put("OrigBatchNum", "ORIGBATCHNUM")
            .put("OrigTransID", "ORIGTRANSID")
            .put("DistransPrompts", "DISTRANSPROMPTS")
            .put("CoFIndicator", "COFINDICATOR")
            .put("CoFInitiator", "COFINITIATOR")
            .put("GiftCardIndicator", "GIFTCARDINDICATOR")
            .build();
    /**
     * On success, appends framed strings to message and returns 0. On failure it passes through
     * the negative code from buildPaymentFields and appends nothing. A successful build adds one
     * entry, so one framed string is appended, and the caller's list is only appended to.
     */
    public static int packPayment(PaymentRequest request, ArrayList<String> message) {
        ArrayList<String> field = new ArrayList<>();
        int ret = buildPaymentFields(request, field);
        if (ret < 0) return ret;

        for (int i = 0; i < field.size(); i++) {
            // ETX is added before the check character is computed, so ETX is part of the checked
            // text.
            String body = field.get(i) + (char) ETX;
            // Computed over the fields plus ETX but not STX. The character is placed after ETX,
            // giving STX, fields, ETX, check character.
            char lrc = POSLinkCommon.lrc(body);
            String msg = (char) STX + body + lrc;
            message.add(msg);
        }

        return 0;
    }

    /**
     * Checks run in this order and stop at the first failure. An unset tender type (-1) returns
     * -1001, a tender type with no name returns -1003, an unset transaction type returns -1000,
     * and a transaction type with no name returns -1004. A request missing both types therefore
     * gets -1001. On success, one string (the header followed by the packTransBody output) is
     * added to data and 0 is returned.
     */
    private static int buildPaymentFields(PaymentRequest request, ArrayList<String> data) {
        int tenderType = request.TenderType;
        String tenderTypeName = "";
        if (tenderType == -1) {
            LogStaticWrapper.getLog().e("packPayment,tender type not set");
            return -1001;
        }

        tenderTypeName = tenderTypeName(tenderType);
        // tenderTypeName returns an empty string when no row of POSLinkCommon.tenderTypeCodes
        // matches.
        if (tenderTypeName.length() == 0) {
            LogStaticWrapper.getLog().e("packPayment,tender type error");
            return -1003;
        }
        String str = tenderTypeName + (char) FS;
        // The second header field is a fixed string written as-is for every request, followed by
        // FS like the other header fields.
        str += "1.64" + (char) FS;
        int transType = request.TransType;
        String transTypeName = "";
        if (transType == -1) {
            LogStaticWrapper.getLog().e("packPayment,trans type not set");
            return -1000;
        }
        // An empty name from getPayType marks a transaction type with no mapping.
        transTypeName = POSLinkCommon.getPayType(transType);
        if (transTypeName.length() == 0) {
            LogStaticWrapper.getLog().e("packPayment,trans type error");
            return -1004;
        }
        str += transTypeName + (char) FS;

        // killNull is applied to the whole request before any group is packed. An exception from
        // it is only printed, and packing continues with the request as it stands.
        try {
            KillNullUtil.killNull(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Header and body form one string; framing is left to packPayment.
        data.add(str + packTransBody(tenderTypeName, request));

        return 0;
    }

    /**
     * Builds the ext-data group as KEY=value pairs, each ended by 0x1f. Pairs from annotated
     * fields of six sub-objects come first, in a fixed object order. Then come ExtData entries
     * listed in extDataKeys whose wire name is not yet present. HREF pairs from ExtData move to
     * the front, and TOKEN then CARDTYPE pairs go to the end. Example: annotated TABLE=5 plus
     * ExtData HRefNum=7 and Token=t1 gives HREF=7 0x1f TABLE=5 0x1f TOKEN=t1, with the final
     * separator stripped.
     */
    public static String packExtData(PaymentRequest request) {
        StringBuilder extDataBuilder = new StringBuilder("");
        StringBuilder hrefSB = new StringBuilder();
        StringBuilder tokenSB = new StringBuilder();
        StringBuilder cardTypeSB = new StringBuilder();
        extDataBuilder.append(packAnnotatedFields(request.Restaurant));
        extDataBuilder.append(packAnnotatedFields(request.HostGateWay));
        extDataBuilder.append(packAnnotatedFields(request.TransactionBehavior));
        extDataBuilder.append(packAnnotatedFields(request.Original));
        extDataBuilder.append(packAnnotatedFields(request.FleetCard));
        extDataBuilder.append(packAnnotatedFields(request.MultiMerchant));

        for (String jsonKey : extDataKeys.keySet()) {
            // An empty result means the key is absent or blank in ExtData, and nothing is written
            // for it.
            String val = POSLinkCommon.readFromExt(request.ExtData, jsonKey);
            if (!val.isEmpty()) {
                String fieldName = extDataKeys.get(jsonKey);
                // A wire name counts as present when it starts the builder or follows a 0x1f, in
                // both cases followed by "=", so an annotated value wins over the ExtData one.
                // Only extDataBuilder is searched, not the separate HREF, TOKEN and CARDTYPE
                // buffers. Example: builder GUEST=2 0x1f matches the second pattern for GUEST, so
                // GuestNum from ExtData is skipped.
                if ((!Pattern.matches(".*" + (char) ExtDataSeparator + fieldName + "=.*", extDataBuilder)) && (!Pattern.matches("^" + fieldName + "=.*", extDataBuilder))) {
                    if ("Token".equals(jsonKey)) {
                        tokenSB.append(fieldName).append("=").append(val).append((char) ExtDataSeparator);
                    } else if ("CardType".equals(jsonKey)) {
                        cardTypeSB.append(fieldName).append("=").append(val).append((char) ExtDataSeparator);
                    } else if ("HRefNum".equals(jsonKey)) {
                        hrefSB.append(fieldName).append("=").append(val).append((char) ExtDataSeparator);
                    } else if ("OrigTransType".equals(jsonKey)) {
                        // The stored value is a numeric transaction type. It is converted with
                        // BlankChecker.toInt and getPayType so the name is sent, the same way
                        // packAnnotatedFields treats ORIGTRANSTYPE.
                        int type = BlankChecker.toInt(val);
                        String transTypeStr = POSLinkCommon.getPayType(type);
                        extDataBuilder.append(fieldName).append("=").append(transTypeStr).append((char) ExtDataSeparator);
                    } else {
                        extDataBuilder.append(fieldName).append("=").append(val).append((char) ExtDataSeparator);
                    }
                }
            }
        }
        // Inserting at index 0 puts the HREF pair ahead of all annotated pairs.
        extDataBuilder.insert(0, hrefSB.toString());
        extDataBuilder.append(tokenSB.toString()).append(cardTypeSB.toString());
        // Removes the 0x1f that ends the last pair; an empty group stays empty.
        return new StringBuilder(stripTrailingSeparators(extDataBuilder.toString())).toString();
    }

    /**
     * Seven slots in fixed order: Amount, TipAmt, CashBackAmt, SurchargeAmt, TaxAmt, FuelAmt,
     * ServiceFee. Empty middle slots keep their separators so positions do not shift; only
     * trailing ones are dropped. Example: Amount 100 and TaxAmt 5 with the rest empty give 100,
     * four separators, 5, and the two separators after 5 are stripped.
     */
    private static String packAmounts(PaymentRequest request) {

        String source =   new StringBuilder("")
                         .append(request.Amount)
                         .append((char) ExtDataSeparator)
                         .append(request.TipAmt).append((char) ExtDataSeparator)
                         .append(request.CashBackAmt).append((char) ExtDataSeparator)
                         .append(request.SurchargeAmt).append((char) ExtDataSeparator)
                         .append(request.TaxAmt).append((char) ExtDataSeparator)
                         .append(request.FuelAmt).append((char) ExtDataSeparator)
                         .append(request.ServiceFee).toString();

        return stripTrailingSeparators(source );
    }

    /**
     * Twenty-four slots in fixed order, with extra charge items in slot 23, packed by
     * packExtraCharges. killNull runs on the AutoRentalInfo object first. Any exception leaves the
     * whole group empty instead of failing the request.
     */
    private static String packAutoRental(PaymentRequest request) {
        PaymentRequest.AutoRentalInfo autoRental = request.AutoRentalInfo;
        try {
            KillNullUtil.killNull(autoRental);

            String value = new StringBuilder("")
                            .append(autoRental.AgreementNumber).append((char) ExtDataSeparator)
                            .append(autoRental.DailyRate).append((char) ExtDataSeparator)
                            .append(autoRental.RentalDuration).append((char) ExtDataSeparator)
                            .append(autoRental.InsuranceAmount).append((char) ExtDataSeparator)
                            .append(autoRental.AllocatedMiles).append((char) ExtDataSeparator)
                            .append(autoRental.MileRate).append((char) ExtDataSeparator)
                            .append(autoRental.Name).append((char) ExtDataSeparator)
                            .append(autoRental.DriverLicenseNumber).append((char) ExtDataSeparator)
                            .append(autoRental.RentalProgramType).append((char) ExtDataSeparator)
                            .append(autoRental.PickupLocationName).append((char) ExtDataSeparator)
                            .append(autoRental.PickupCity).append((char) ExtDataSeparator)
                            .append(autoRental.PickupState).append((char) ExtDataSeparator)
                            .append(autoRental.PickupCountryCode).append((char) ExtDataSeparator)
                            .append(autoRental.PickupDatetime).append((char) ExtDataSeparator)
                            .append(autoRental.ReturnLocation).append((char) ExtDataSeparator)
                            .append(autoRental.ReturnCity).append((char) ExtDataSeparator)
                            .append(autoRental.ReturnState).append((char) ExtDataSeparator)
                            .append(autoRental.ReturnCountryCode).append((char) ExtDataSeparator)
                            .append(autoRental.ReturnDatetime).append((char) ExtDataSeparator)
                            .append(autoRental.TotalMiles).append((char) ExtDataSeparator)
                            .append(autoRental.CustomerTaxID).append((char) ExtDataSeparator)
                            .append(autoRental.VehicleClassID).append((char) ExtDataSeparator)
                            .append(packExtraCharges(autoRental.ExtraChargeItems))
                            .append((char) ExtDataSeparator)
                            .append(autoRental.ExtraChargesAmount)
                            .toString();

            return stripTrailingSeparators(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Three slots: Zip, Street, Street2. For example, with only Zip set, just the Zip value
     * remains after trailing separators are stripped.
     */
    private static String packAddress(PaymentRequest request) {
        return stripTrailingSeparators(new StringBuilder("")
                 .append(request.Zip).append((char) ExtDataSeparator)
                 .append(request.Street).append((char) ExtDataSeparator)
                 .append(request.Street2).toString());
    }

    /**
     * Two slots: ClerkID, then the ShiftID value, which appendExtValue adds from ExtData to the
     * text built so far. When ShiftID is empty, the 0x1f after ClerkID is stripped.
     */
    private static String packClerk(PaymentRequest request) {
        return stripTrailingSeparators((ExtDataAppender.appendExtValue(request.ExtData, "ShiftID", new StringBuilder("")
                .append(request.ClerkID).append((char) ExtDataSeparator))));
    }

    /**
     * Ten slots: nine ExtData values (CheckSaleType through PhoneNum), then request.Zip. Each step
     * wraps the previous text plus one 0x1f in a new builder, so every slot keeps its position
     * even when its value is empty; the order of the steps is the slot order.
     */
    private static String packCheck(PaymentRequest request) {
        StringBuilder check = new StringBuilder("");
        StringBuilder check1 = new StringBuilder(ExtDataAppender.appendExtValue(request.ExtData, "CheckSaleType", check) + (char) ExtDataSeparator);
        StringBuilder check2 = new StringBuilder(ExtDataAppender.appendExtValue(request.ExtData, "CheckRoutingNum", check1) + (char) ExtDataSeparator);
        StringBuilder check3 = new StringBuilder(ExtDataAppender.appendExtValue(request.ExtData, "Account", check2) + (char) ExtDataSeparator);
        StringBuilder check4 = new StringBuilder(ExtDataAppender.appendExtValue(request.ExtData, "CheckNum", check3) + (char) ExtDataSeparator);
        StringBuilder check5 = new StringBuilder(ExtDataAppender.appendExtValue(request.ExtData, "CheckType", check4) + (char) ExtDataSeparator);
        StringBuilder check6 = new StringBuilder(ExtDataAppender.appendExtValue(request.ExtData, "CheckIDType", check5) + (char) ExtDataSeparator);
        StringBuilder check7 = new StringBuilder(ExtDataAppender.appendExtValue(request.ExtData, "CheckIDValue", check6) + (char) ExtDataSeparator);
        StringBuilder check8 = new StringBuilder(ExtDataAppender.appendExtValue(request.ExtData, "Birth", check7) + (char) ExtDataSeparator);
        String value = new StringBuilder(ExtDataAppender.appendExtValue(request.ExtData, "PhoneNum", check8)).append((char) ExtDataSeparator)
                        .append(request.Zip).toString();

        return stripTrailingSeparators(value);
    }

    /**
     * Nineteen slots. For the first seven, a blank primary value falls back to a second source.
     * PONum falls back to CommercialCard_2.PONumber, and the next six CommercialCard_2 fields fall
     * back to the ExtData entry of the same name. Tax details (slot 10) and line items (slot 16)
     * use their own inner separators. The result is not passed through stripTrailingSeparators, so
     * all 18 separators remain even when trailing slots are empty.
     */
    private static String packCommercialCard(PaymentRequest request) {
        String value = new StringBuilder("")
            .append(BlankChecker.isBlank(request.PONum) ? request.CommercialCard_2.PONumber : request.PONum)
            .append((char) ExtDataSeparator)
            .append(BlankChecker.isBlank(request.CommercialCard_2.CustomerCode) ? POSLinkCommon.readFromExt(request.ExtData, "CustomerCode") : request.CommercialCard_2.CustomerCode)
            .append((char) ExtDataSeparator)
            .append(BlankChecker.isBlank(request.CommercialCard_2.TaxExempt) ? POSLinkCommon.readFromExt(request.ExtData, "TaxExempt") : request.CommercialCard_2.TaxExempt)
            .append((char) ExtDataSeparator)
            .append(BlankChecker.isBlank(request.CommercialCard_2.TaxExemptID) ? POSLinkCommon.readFromExt(request.ExtData, "TaxExemptID") : request.CommercialCard_2.TaxExemptID)
            .append((char) ExtDataSeparator)
            .append(BlankChecker.isBlank(request.CommercialCard_2.MerchantTaxID) ? POSLinkCommon.readFromExt(request.ExtData, "MerchantTaxID") : request.CommercialCard_2.MerchantTaxID)
            .append((char) ExtDataSeparator)
            .append(BlankChecker.isBlank(request.CommercialCard_2.DestinationZipCode) ? POSLinkCommon.readFromExt(request.ExtData, "DestinationZipCode") : request.CommercialCard_2.DestinationZipCode)
            .append((char) ExtDataSeparator)
            .append(BlankChecker.isBlank(request.CommercialCard_2.ProductDescription) ? POSLinkCommon.readFromExt(request.ExtData, "ProductDescription") : request.CommercialCard_2.ProductDescription)
            .append((char) ExtDataSeparator)
            .append(request.CommercialCard_2.ShipFromZipCode)
            .append((char) ExtDataSeparator)
            .append(request.CommercialCard_2.DestinationCountryCode)
            .append((char) ExtDataSeparator)
            .append(packTaxDetails(request))
            .append((char) ExtDataSeparator)
            .append(request.CommercialCard_2.SummaryCommodityCode)
            .append((char) ExtDataSeparator)
            .append(request.CommercialCard_2.DiscountAmount)
            .append((char) ExtDataSeparator)
            .append(request.CommercialCard_2.FreightAmount)
            .append((char) ExtDataSeparator)
            .append(request.CommercialCard_2.DutyAmount)
            .append((char) ExtDataSeparator)
            .append(request.CommercialCard_2.OrderDate)
            .append((char) ExtDataSeparator)
            .append(packLineItems(request))
            .append((char) ExtDataSeparator)
            .append(request.CommercialCard_2.ShippingCompany)
            .append((char) ExtDataSeparator)
            .append(request.CommercialCard_2.ShippingTrackingNumber)
            .append((char) ExtDataSeparator)
            .append(request.CommercialCard_2.AdditionalFees)
            .toString();

        return value;
    }

    /**
     * Three slots: MID, ServiceUser, ServicePassword. killNull runs on the credential object
     * first, and any exception yields an empty group.
     */
    private static String packHostCredentials(PaymentRequest request) {
        PaymentRequest.HostCredentialInformation hc = request.HostCredentialInformation;
        try {
            KillNullUtil.killNull(hc);

            String value = new StringBuilder("")
                            .append(hc.MID).append((char) ExtDataSeparator)
                            .append(hc.ServiceUser).append((char) ExtDataSeparator)
                            .append(hc.ServicePassword).toString();

            return stripTrailingSeparators(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Joins each item's pack() output with 0x1d, placed between items only. An empty list gives an
     * empty string. Example: items packing to A and B give A 0x1d B.
     */
    private static String packLineItems(PaymentRequest paymentRequest) {
        String ret = "";
        List<PaymentRequest.CommercialCard.LineItemDetail> items = paymentRequest.CommercialCard_2.LineItemDetails;
        if (items.size() < 1) {
            return "";
        }
        for (int i = 0; i < items.size(); i++) {
            ret = new StringBuilder(ret).append(items.get(i).pack()).toString();
            if (i != items.size() - 1) {
                ret = ret + (char) ExtDataSeparator2;
            }
        }

        return ret;
    }

    /**
     * Ten slots, with room rates in slot 3 and lodging items in slot 10, each packed as a
     * comma-and-pipe list. The only checked exception killNull can raise here is
     * IllegalAccessException, which returns an empty group; unchecked exceptions are not caught.
     */
    private static String packLodging(PaymentRequest request) {
        PaymentRequest.LodgingInfo lodging = request.LodgingInfo;
        try {
            KillNullUtil.killNull(lodging);

            String value = new StringBuilder("")
                            .append(lodging.RoomNumber).append((char) ExtDataSeparator)
                            .append(lodging.FolioNumber).append((char) ExtDataSeparator)
                            .append(packRoomRates(lodging.RoomRates)).append((char) ExtDataSeparator)
                            .append(lodging.ChargeType).append((char) ExtDataSeparator)
                            .append(lodging.NoShowFlag).append((char) ExtDataSeparator)
                            .append(lodging.CheckInDate).append((char) ExtDataSeparator)
                            .append(lodging.CheckOutDate).append((char) ExtDataSeparator)
                            .append(lodging.SpecialProgramCode).append((char) ExtDataSeparator)
                            .append(lodging.DepartureAdjustedAmount)
                            .append((char) ExtDataSeparator)
                            .append(packLodgingItems(lodging.LodgingItems)).toString();

            return stripTrailingSeparators(value);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Six slots, all from ExtData: MOTOECommerceMode, MOTOECommerceTransType, ECommerceSecureType,
     * MOTOECommerceOrderNum, Installments, CurrentInstallment. The last value gets no separator
     * after it, so stripping only removes separators left by trailing empty slots.
     */
    private static String packMotoEcommerce(PaymentRequest request) {
        StringBuilder moto = new StringBuilder("");
        StringBuilder moto1 = new StringBuilder(ExtDataAppender.appendExtValue(request.ExtData, "MOTOECommerceMode", moto) + (char) ExtDataSeparator);
        StringBuilder moto2 = new StringBuilder(ExtDataAppender.appendExtValue(request.ExtData, "MOTOECommerceTransType", moto1) + (char) ExtDataSeparator);
        StringBuilder moto3 = new StringBuilder(ExtDataAppender.appendExtValue(request.ExtData, "ECommerceSecureType", moto2) + (char) ExtDataSeparator);
        StringBuilder moto4 = new StringBuilder(ExtDataAppender.appendExtValue(request.ExtData, "MOTOECommerceOrderNum", moto3) + (char) ExtDataSeparator);
        StringBuilder moto5 = new StringBuilder(ExtDataAppender.appendExtValue(request.ExtData, "Installments", moto4) + (char) ExtDataSeparator);
        String value = ExtDataAppender.appendExtValue(request.ExtData, "CurrentInstallment", moto5);

        return stripTrailingSeparators(value);
    }

    /**
     * Joins each tax detail's pack() output with "|" between entries; an empty list gives "". The
     * result fills one 0x1f slot of the commercial-card group, and packTransBody also sends it as
     * a separate body field for T16.
     */
    private static String packTaxDetails(PaymentRequest pr) {
        String ret = "";
        List<PaymentRequest.CommercialCard.TaxDetail> taxDetails = pr.CommercialCard_2.TaxDetails;
        if (taxDetails.size() < 1) {
            return "";
        }
        for (int i = 0; i < taxDetails.size(); i++) {
            ret = new StringBuilder(ret).append(taxDetails.get(i).pack()).toString();
            if (i != taxDetails.size() - 1) {
                ret = ret + "|";
            }
        }

        return ret;
    }

    /**
     * Eleven slots: ECRRefNum, InvNum, AuthCode, OrigRefNum, TimeStamp from ExtData, ECRTransID,
     * OrigECRRefNum, PaymentService2000, AuthorizationResponse, OrigTraceNum,
     * TransactionIdentifier. The separator after TimeStamp is added outside appendExtValue, so
     * slot 5 keeps its place when TimeStamp is empty.
     */
    private static String packTransactionIds(PaymentRequest request) {
        StringBuilder originalECRRefNum = new StringBuilder(new StringBuilder(ExtDataAppender.appendExtValue(request.ExtData, "TimeStamp", new StringBuilder("")
                        .append(request.ECRRefNum)
                        .append((char) ExtDataSeparator)
                        .append(request.InvNum).append((char) ExtDataSeparator)
                        .append(request.AuthCode).append((char) ExtDataSeparator)
                        .append(request.OrigRefNum).append((char) ExtDataSeparator))).append((char) ExtDataSeparator).append(request.ECRTransID)
                        .append((char) ExtDataSeparator));
        // The request field wins. The ExtData OrigECRRefNum is used only when the field is null or
        // empty.
        if (request.OrigECRRefNum == null || request.OrigECRRefNum.isEmpty()) {
            originalECRRefNum.append(POSLinkCommon.readFromExt(request.ExtData, "OrigECRRefNum"));
        } else {
            originalECRRefNum.append(request.OrigECRRefNum);
        }

        String value = new StringBuilder(originalECRRefNum).append((char) ExtDataSeparator)
                        .append(request.Original.PaymentService2000) .append((char) ExtDataSeparator)
                        .append(request.Original.AuthorizationResponse).append((char) ExtDataSeparator)
                        .append(request.OrigTraceNum).append((char) ExtDataSeparator)
                        .append(request.Original.TransactionIdentifier).toString();

        return stripTrailingSeparators(value);
    }

    /**
     * Searches the rows of POSLinkCommon.tenderTypeCodes in order, comparing the decimal string of
     * tenderType with column 0 and returning column 1 of the first match. For example, tenderType
     * 2 matches a row whose first entry is "2". No match returns "", which buildPaymentFields
     * reports as -1003.
     */
    private static String tenderTypeName(int tenderType) {

        for (int i = 0; i < POSLinkCommon.tenderTypeCodes.length; i++) {
            if (Integer.toString(tenderType).compareTo(POSLinkCommon.tenderTypeCodes[i][0]) == 0) {
                return POSLinkCommon.tenderTypeCodes[i][1];
            }
        }

        return "";
    }

    // Each tender command carries its own selection of field groups.
    private static String packTransBody(String tenderTypeName, PaymentRequest request) {

        // All ten shared groups are packed before the tender name is examined, so each packer runs
        // for every request even when its group is not sent. A tender name not tested below leaves
        // the body empty. In every branch that sends POSEchoData, it is read from ExtData and
        // placed right after the ext-data group.
        String transBody = "";

        String strAmounts = packAmounts(request);
        String strCardData = packCardData(request);
        String strTransactionIds = packTransactionIds(request);
        String strAddress = packAddress(request);
        String strClerk = packClerk(request);
        String strCheck = packCheck(request);
        String strCommercialCard = packCommercialCard(request);
        String strExtData = packExtData(request);
        String strMotoEcommerce = packMotoEcommerce(request);
        String strHostCredentials = packHostCredentials(request);

        // Fourteen fields, in this order: amounts, card data, transaction ids, address, clerk,
        // commercial card, MOTO/e-commerce, ext data, POSEchoData, continuous screen, lodging,
        // auto rental, host credentials, payload. The last field has no trailing FS.
        if ("T00".equals(tenderTypeName)) {
            String strPayloadData = request.PayloadData;
            String strContinuousScreen = request.ContinuousScreen;
            String strLodgingInfo = packLodging(request);
            String strAutoRentalInfo = packAutoRental(request);

            transBody = new StringBuilder("")
                    .append(strAmounts).append((char) FS)
                    .append(strCardData).append((char) FS)
                    .append(strTransactionIds).append((char) FS)
                    .append(strAddress).append((char) FS)
                    .append(strClerk).append((char) FS)
                    .append(strCommercialCard).append((char) FS)
                    .append(strMotoEcommerce).append((char) FS)
                    .append(strExtData).append((char) FS).toString();

            StringBuilder posEchoDataSB = new StringBuilder(transBody);
            // appendExtValue adds the POSEchoData value after the FS that closes the ext-data
            // group, and a further FS closes that field.
            posEchoDataSB = new StringBuilder(ExtDataAppender.appendExtValue(request.ExtData, "POSEchoData", posEchoDataSB))
                            .append((char) FS);
            transBody = posEchoDataSB.toString();
            // A blank ContinuousScreen is sent as "0", and a blank PayloadData becomes an empty
            // final field.
            transBody = new StringBuilder(transBody).append(!BlankChecker.isBlank(strContinuousScreen) ? strContinuousScreen : "0").append((char) FS)
                        .append(strLodgingInfo).append((char) FS)
                        .append(strAutoRentalInfo).append((char) FS)
                        .append(strHostCredentials).append((char) FS)
                        .append(!BlankChecker.isBlank(strPayloadData) ? strPayloadData : "").toString();

        } else if ("T02".equals(tenderTypeName)) {
            // Nine fields: amounts, card data, transaction ids, clerk, ext data, POSEchoData,
            // continuous screen, lodging, host credentials. There is no address, commercial-card
            // or MOTO group.
            String strLodgingInfo = packLodging(request);
            transBody = new StringBuilder("")
                    .append(strAmounts).append((char) FS)
                    .append(strCardData).append((char) FS)
                    .append(strTransactionIds).append((char) FS)
                    .append(strClerk).append((char) FS)
                    .append(strExtData).append((char) FS).toString();

            StringBuilder sb = new StringBuilder(transBody);
            sb = new StringBuilder(ExtDataAppender.appendExtValue(request.ExtData, "POSEchoData", sb)).append((char) FS);
            transBody = sb.toString();
            transBody = new StringBuilder(transBody).append(!BlankChecker.isBlank(request.ContinuousScreen) ? request.ContinuousScreen : "0").append((char) FS)
                        .append(strLodgingInfo).append((char) FS)
                                    .append(strHostCredentials).toString();

        } else if ("T04".equals(tenderTypeName)) {

            // Eight fields: amounts, card data, transaction ids, clerk, ext data, POSEchoData,
            // continuous screen ("0" when blank), host credentials.
            transBody = new StringBuilder("")
                    .append(strAmounts).append((char) FS)
                    .append(strCardData).append((char) FS)
                    .append(strTransactionIds).append((char) FS)
                    .append(strClerk).append((char) FS)
                    .append(strExtData).append((char) FS).toString();

            StringBuilder sb = new StringBuilder(transBody);
            sb = new StringBuilder(ExtDataAppender.appendExtValue(request.ExtData, "POSEchoData", sb)).append((char) FS);
            transBody = sb.toString();
            transBody = new StringBuilder(transBody).append(!BlankChecker.isBlank(request.ContinuousScreen) ? request.ContinuousScreen : "0").append((char) FS)
                                    .append(strHostCredentials).toString();

        } else if ("T06".equals(tenderTypeName)) {

            // Same eight-field layout as T04.
            transBody = new StringBuilder("")
                    .append(strAmounts).append((char) FS)
                    .append(strCardData).append((char) FS)
                    .append(strTransactionIds).append((char) FS)
                    .append(strClerk).append((char) FS)
                    .append(strExtData).append((char) FS).toString();
            StringBuilder sb = new StringBuilder(transBody);
            sb = new StringBuilder(ExtDataAppender.appendExtValue(request.ExtData, "POSEchoData", sb)).append((char) FS);
            transBody = sb.toString();
            transBody = new StringBuilder(transBody).append(!BlankChecker.isBlank(request.ContinuousScreen) ? request.ContinuousScreen : "0").append((char) FS)
                                    .append(strHostCredentials).toString();

        } else if ("T08".equals(tenderTypeName)) {

            // Same eight-field layout as T04.
            transBody = new StringBuilder("")
                    .append(strAmounts).append((char) FS)
                    .append(strCardData).append((char) FS)
                    .append(strTransactionIds).append((char) FS)
                    .append(strClerk).append((char) FS)
                    .append(strExtData).append((char) FS).toString();
            StringBuilder sb = new StringBuilder(transBody);
            sb = new StringBuilder(ExtDataAppender.appendExtValue(request.ExtData, "POSEchoData", sb)).append((char) FS);
            transBody = sb.toString();
            transBody = new StringBuilder(transBody).append(!BlankChecker.isBlank(request.ContinuousScreen) ? request.ContinuousScreen : "0").append((char) FS)
                                    .append(strHostCredentials).toString();

        } else if ("T10".equals(tenderTypeName)) {

            // Seven fields: the T04 layout without card data.
            transBody = new StringBuilder("")
                    .append(strAmounts).append((char) FS)
                    .append(strTransactionIds).append((char) FS)
                    .append(strClerk).append((char) FS)
                    .append(strExtData).append((char) FS).toString();

            StringBuilder sb = new StringBuilder(transBody);
            sb = new StringBuilder(ExtDataAppender.appendExtValue(request.ExtData, "POSEchoData", sb)).append((char) FS);
            transBody = sb.toString();
            transBody = new StringBuilder(transBody).append(!BlankChecker.isBlank(request.ContinuousScreen) ? request.ContinuousScreen : "0").append((char) FS)
                                    .append(strHostCredentials).toString();

        } else if ("T12".equals(tenderTypeName)) {

            // Eight fields, with the check group in the position where the T04 layout carries card
            // data.
            transBody = new StringBuilder("")
                    .append(strAmounts).append((char) FS)
                    .append(strCheck).append((char) FS)
                    .append(strTransactionIds).append((char) FS)
                    .append(strClerk).append((char) FS)
                    .append(strExtData).append((char) FS).toString();

            StringBuilder sb = new StringBuilder(transBody);
            sb = new StringBuilder(ExtDataAppender.appendExtValue(request.ExtData, "POSEchoData", sb)).append((char) FS);
            transBody = sb.toString();
            transBody = new StringBuilder(transBody).append(!BlankChecker.isBlank(request.ContinuousScreen) ? request.ContinuousScreen : "0").append((char) FS)
                                    .append(strHostCredentials).toString();

        } else if ("T14".equals(tenderTypeName)) {

            // Two fields only, amounts and transaction ids, with no POSEchoData, no continuous
            // screen and no trailing FS.
            transBody = new StringBuilder("")
                    .append(strAmounts).append((char) FS)
                    .append(strTransactionIds).toString();

        } else if ("T16".equals(tenderTypeName)) {

            // Four fields. Tax details are packed again here as their own field rather than inside
            // a commercial-card group.
            transBody = new StringBuilder("")
                    .append(strAmounts).append((char) FS)
                    .append(strTransactionIds).append((char) FS)
                    .append(strClerk).append((char) FS)
                    .append(packTaxDetails(request)).toString();

        } else if ("T18".equals(tenderTypeName)) {

            // Amounts only, with no separator after them.
            transBody = new StringBuilder("")
                    .append(strAmounts).toString();

        }

        return transBody;
    }

    /**
     * Fifteen slots: Account, ExpDate, CVV, the paymentTypeCode result, VoucherNum, the force
     * flag, FirstName, LastName, CountryCode, StateCode, CityName, EmailAddress, GiftCardType,
     * CVVBypassReason, GiftTenderType. Separators are added between the appendExtValue calls
     * rather than inside them, so each slot keeps its position when its value is empty.
     */
    private static String packCardData(PaymentRequest request) {
        StringBuilder cardData = new StringBuilder("");
        StringBuilder cardData1 = new StringBuilder(ExtDataAppender.appendExtValue(request.ExtData, "Account", cardData) + (char) ExtDataSeparator);
        StringBuilder cardData2 = new StringBuilder(ExtDataAppender.appendExtValue(request.ExtData, "ExpDate", cardData1) + (char) ExtDataSeparator);
        StringBuilder cardData3 = new StringBuilder(ExtDataAppender.appendExtValue(request.ExtData, "CVV", cardData2) + (char) ExtDataSeparator
                        + paymentTypeCode(request) + (char) ExtDataSeparator);
        String value = ExtDataAppender.appendExtValue(request.ExtData, "VoucherNum", cardData3) + (char) ExtDataSeparator;

        // ForceDuplicate takes precedence. Only when it is null or empty is the ExtData Force
        // entry used: "T" becomes "1" and any other non-empty value becomes "0". If Force is also
        // empty, force keeps the value read from ForceDuplicate.
        String force = request.TransactionBehavior.ForceDuplicate;
        if (force == null || force.isEmpty()) {
            String forceExt = POSLinkCommon.readFromExt(request.ExtData, "Force");
            if (!forceExt.isEmpty()) {
                if ("T".equals(forceExt)) {
                    force = "1";
                } else {
                    force = "0";
                }
            }
        }

        StringBuilder cardData4 = new StringBuilder(value + force + (char) ExtDataSeparator);
        StringBuilder cardData5 = new StringBuilder(ExtDataAppender.appendExtValue(request.ExtData, "FirstName", cardData4) + (char) ExtDataSeparator);
        StringBuilder cardData6 = new StringBuilder(ExtDataAppender.appendExtValue(request.ExtData, "LastName", cardData5) + (char) ExtDataSeparator);
        StringBuilder cardData7 = new StringBuilder(ExtDataAppender.appendExtValue(request.ExtData, "CountryCode", cardData6) + (char) ExtDataSeparator);
        StringBuilder cardData8 = new StringBuilder(ExtDataAppender.appendExtValue(request.ExtData, "StateCode", cardData7) + (char) ExtDataSeparator);
        StringBuilder cardData9 = new StringBuilder(ExtDataAppender.appendExtValue(request.ExtData, "CityName", cardData8) + (char) ExtDataSeparator);

        value = new StringBuilder(ExtDataAppender.appendExtValue(request.ExtData, "EmailAddress", cardData9)).append((char) ExtDataSeparator)
                .append(request.GiftCardType).append((char) ExtDataSeparator)
                .append(request.CVVBypassReason).append((char) ExtDataSeparator)
                .append(request.GiftTenderType).toString();

        return stripTrailingSeparators(value);
    }

    /**
     * Each rate becomes StayDuration,RoomRateAmount,RoomRateTax, and rates are joined with "|".
     * Null or empty input gives "". Example: rates (1,100,10) and (2,90,9) give 1,100,10|2,90,9.
     */
    private static String packRoomRates(List<PaymentRequest.LodgingInfo.RoomRates> roomRates) {
        if (roomRates != null && !roomRates.isEmpty()) {
            String ret = "";
            for (PaymentRequest.LodgingInfo.RoomRates rr : roomRates) {
                String tmpS = new StringBuilder("")
                                .append(rr.StayDuration)
                                .append(",")
                                .append(rr.RoomRateAmount)
                                .append(",")
                                .append(rr.RoomRateTax).toString();

                // The pipe is added when indexOf does not return the last index, so none follows
                // the final rate.
                if (roomRates.indexOf(rr) != roomRates.size() - 1) {
                    tmpS = tmpS + "|";
                }

                ret = ret + tmpS;
            }
            return ret;
        }
        return "";
    }

    /**
     * Same scheme as packRoomRates, with ItemType,ItemAmount,ItemCode per item, joined with "|";
     * null or empty input gives "".
     */
    private static String packLodgingItems(List<PaymentRequest.LodgingInfo.LodgingItem> lodgingItems) {

        if (lodgingItems != null && !lodgingItems.isEmpty()) {

            String ret = "";
            for (PaymentRequest.LodgingInfo.LodgingItem li : lodgingItems) {
                String tmpS = new StringBuilder("")
                                .append(li.ItemType)
                                .append(",")
                                .append(li.ItemAmount)
                                .append(",")
                                .append(li.ItemCode).toString();

                if (lodgingItems.indexOf(li) != lodgingItems.size() - 1) {
                    tmpS = tmpS + "|";
                }
                ret = ret + tmpS;
            }
            return ret;
        }
        return "";
    }

    private static String packAnnotatedFields(Object object) {
        StringBuilder sb = new StringBuilder();
        StringBuilder token = new StringBuilder();
        StringBuilder cardtype = new StringBuilder();
        Field[] objFiels = object.getClass().getDeclaredFields();
        for (int i = 0; i < objFiels.length; i++) {
            String value;
            Field field = objFiels[i];
            try {
                // The original accessibility flag is saved so it can be restored once the value
                // has been read.
                boolean at = field.isAccessible();
                field.setAccessible(true);
                value = (String) field.get(object);
                if (((!BlankChecker.isBlank(value)))
                        && field.isAnnotationPresent(ExtDataName.class)) {
                    ExtDataName anno = field.getAnnotation(ExtDataName.class);
                    if ("TOKEN".equals(anno.value())) {
                        token.append(anno.value()).append("=").append(value).append((char) ExtDataSeparator);
                    }
                    else if ("CARDTYPE".equals(anno.value())) {
                        cardtype.append(anno.value()).append("=").append(value).append((char) ExtDataSeparator);
                    }
                    else if ("ORIGTRANSTYPE".equals(anno.value())) {
                        String transTypeStr = POSLinkCommon.getPayType(BlankChecker.toInt(value));
                        sb.append(anno.value()).append("=").append(transTypeStr).append((char) ExtDataSeparator);
                    }
                    else
                        sb.append(anno.value()).append("=").append(value).append((char) ExtDataSeparator);
                }
                field.setAccessible(at);
            } catch (IllegalAccessException e) {
                // A field that cannot be read is logged, and the remaining fields are still
                // processed.
                LogStaticWrapper.getLog().exceptionLog(e);
            }
        }
        return sb.append(token.toString()).append(cardtype.toString()).toString();
    }


    /**
     * Each charge becomes ItemType,ExtraChargeAmount, and charges are joined with "|". Null or
     * empty input gives "". The result fills slot 23 of the auto-rental group.
     */
    private static String packExtraCharges(List<PaymentRequest.AutoRentalInfo.ExtraChargeItem> extraChargeItems) {
        if (extraChargeItems != null && !extraChargeItems.isEmpty()) {
            String ret = "";
            for (PaymentRequest.AutoRentalInfo.ExtraChargeItem li : extraChargeItems) {
                String tmpS = new StringBuilder("")
                                .append(li.ItemType)
                                .append(",")
                                .append(li.ExtraChargeAmount).toString();

                if (extraChargeItems.indexOf(li) != extraChargeItems.size() - 1) {
                    tmpS = tmpS + "|";
                }
                ret = ret + tmpS;
            }
            return ret;
        }
        return "";
    }

    /**
     * Counts 0x1f characters backwards from the end until another character or the start of the
     * string, then cuts them off. Example: A, 0x1f, 0x1f, B, 0x1f, 0x1f loses the last two and
     * keeps the inner pair. A string of only separators, or an empty one, gives "". FS and 0x1d
     * are left alone.
     */
    private static String stripTrailingSeparators(String str) {

        int separators = 0;
        for (; separators < str.length() && str.charAt(str.length() - 1 - separators) == (char) ExtDataSeparator;  separators++);

        return str.substring(0, str.length() - separators);
    }

    /**
     * Tender type 5 gives "C". Tender type 4 gives "V" when ExtData EBTFoodStampVoucher is "T",
     * otherwise "F". For 9, a non-empty ExtData EBTType is returned as-is; when EBTType is empty,
     * the voucher flag "T" gives "V" and anything else gives "". Every other tender type gives "".
     */
    private static String paymentTypeCode(PaymentRequest request) {
        if (request.TenderType == 5) {
            return "C";
        }
        if (request.TenderType == 4) {
            String ebtFoodStampVoucher = POSLinkCommon.readFromExt(request.ExtData, "EBTFoodStampVoucher");
            if (ebtFoodStampVoucher.compareTo("T") == 0) {
                return "V";
            }
            return "F";
        }
        if (request.TenderType == 9) {
            String EBTType = POSLinkCommon.readFromExt(request.ExtData, "EBTType");
            if ("".equals(EBTType)) {
                String ebtFoodStampVoucher = POSLinkCommon.readFromExt(request.ExtData, "EBTFoodStampVoucher");
                if (ebtFoodStampVoucher.compareTo("T") == 0) {
                    return "V";
                }
            }
            return EBTType;
        }
        return "";
    }
}
