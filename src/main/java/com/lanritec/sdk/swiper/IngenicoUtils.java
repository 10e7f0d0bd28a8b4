/*
 * Static helpers for the card reader layer. They turn tag records of the form tag:length:value
 * into hex TLV strings or into one-entry maps, give readable names for tag ids and EMV status
 * flags, and do small text jobs: hex and Base64 conversion, PAN masking and serial trimming. In a
 * tag record, the first character of the tag field and of the value field is a type marker. For
 * the value field, 'h' means the rest is already hex and 'a' means it is text to hex-encode.
 * findEmvStatus reads most status flags from RBA_API.GetParam at call time; for the current-step
 * flag it decodes a code the caller passes in. No method keeps state between calls, so they can be
 * called in any order.
 */
package com.lanritec.sdk.swiper;

import android.util.Base64;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rba_sdk.PARAMETER_ID;
import rba_sdk.RBA_API;

/**
 * Package-private holder of static methods only; the private constructor below stops instances
 * from being made.
 */
class IngenicoUtils {

    /**
     * Simple class name, worked out once when the class loads.
     */
    public static final String TAG = IngenicoUtils.class.getSimpleName();

    private IngenicoUtils() {}

    /**
     * Method creates the formatted tag value pair (tag, length and hex value) from the tag data
     * @param tagData Tag data in the format tag:length:value
     * @return Returns the formatted String, or an empty String if the tag data is filtered out or invalid
     */
    public static String formattedTagForData(String tagData)
    {
        // Built in a fixed order, tag id then length then value, which is the layout of the
        // returned string.
        StringBuilder tagValuePair = new StringBuilder();
        String tagType;
        String tagValue;
        // Create the tagValuePair using the tagData passed in to this reader.
        String[] splittedTags = tagData.split(":");

        // Exactly three fields are required, so a value that holds ':' is dropped here, while
        // hashmapForTagData joins such fields back together. split also discards trailing empty
        // fields, so "T50:04:" counts as two fields and returns "".
        if(splittedTags.length != 3) {
            // todo log it
            return "";
        }
        else {
            // Only the tag field is taken now; the length and value fields are read later from the
            // same array.
            tagType = splittedTags[0];
        }

        // The tag field must not be empty. A record whose tag field starts with 'D', such as
        // "D9000:01:h00", is dropped entirely and gives "".
        if (tagType.charAt(0) == 'D') {
            return "";
        }

        // The first character is a type marker and not part of the tag, so "T9F02" becomes "9F02".
        // At least two characters must remain, because the next check reads the first two.
        String type_sub = tagType.substring(1);
        tagValuePair.append(type_sub);

        // Tags starting with FF or 57 (track 2 data) are skipped
        if((tagValuePair.substring(0, 2).equalsIgnoreCase("FF"))
                    || (tagValuePair.substring(0, 2).equalsIgnoreCase("57"))){
            return "";
        }

        // The length field is copied as given and is never checked against the value that follows.
        tagValuePair.append(splittedTags[1]);

        // The value field's first character chooses how the rest of the field is written out; any
        // marker other than 'h' or 'a' gives "".
        char type = splittedTags[2].charAt(0);

        if(type == 'h')
        {
            // A hex value is appended unchanged: "T9F02:06:h000000001000" gives "9F02" + "06" +
            // "000000001000" = "9F0206000000001000".
            String value_sub = splittedTags[2].substring(1);
            tagValue = value_sub;
            tagValuePair.append(tagValue);
        }
        else if(type == 'a')
        {
            String value_sub = splittedTags[2].substring(1);
            // A text value is hex-encoded byte by byte: "T50:04:aVISA" gives "50" + "04" +
            // "56495341" = "500456495341".
            tagValue = stringToHex(value_sub);
            tagValuePair.append(tagValue);
        }
        else {
            // todo log it
            return "";
        }
        return tagValuePair.toString();
    }

    /**
     * Build the hashmap for the TAG data
     *
     * @param tagData - TAG data
     * @return Hashmap of "TAG, value"
     */
    public static HashMap<String, String> hashmapForTagData(String tagData)
    {
        // The result always holds exactly one entry: either the tag with its value, or the
        // placeholder pair "" to "" when the record is too short.
        HashMap<String, String> embedded = new HashMap<>();

        // Create the hashmap using the tagData passed in to this reader.
        String[] splittedTags = tagData.split(":");
        // Fewer than three fields, including when split drops an empty trailing value, gives the
        // placeholder entry instead of null or an exception.
        if(splittedTags.length < 3)
        {
            embedded.put("", "");
            return embedded;
        }

        String type_sub = splittedTags[0];
        // Every 'T' in the tag field is removed, so "T9F02" becomes "9F02". A 'D' marker is kept,
        // so "D9000" stays whole.
        type_sub = type_sub.replaceAll("T","");

        String tagTypeString = type_sub;

        String tagValueString;

        // The value itself contains ':' characters
        if(splittedTags.length > 3)
        {

            // split also cut the value at each of its ':' characters, so the fields after the tag
            // and length go into a list to be joined again.
            List<String> n = new ArrayList<>();
            Collections.addAll(n, splittedTags);

            // Remove tag and tag TLV length
            n.remove(0);
            // Both calls remove index 0 because the first removal shifts the length field down
            // into index 0.
            n.remove(0);

            // Reconstruct the TAG value with a ':'
            String substring = n.get(0).substring(1);
            // Only the first piece carries the value's type marker, so only that piece loses its
            // first character.
            n.set(0, substring);

            substring = "";
            // The pieces are joined with ':' between them but not after the last. For
            // "T9F21:03:h12:34:56", the list ["h12","34","56"] becomes ["12","34","56"] and then
            // "12:34:56".
            for(int indx=0; indx < n.size(); indx++)
            {
                substring = substring + n.get(indx);

                if(indx<(n.size() - 1)) {
                    substring = substring + ":";
                }
            }
            tagValueString = substring;
        }
        else {
            String tagValuePair = null;
            // With exactly three fields, the value is the third field minus its marker:
            // "T50:04:aVISA" gives "VISA". Unlike formattedTagForData, an 'a' value is not
            // hex-encoded here and the length field is not kept.
            tagValuePair = splittedTags[2].substring(1);
            tagValueString = tagValuePair;
        }

        embedded.put(tagTypeString,tagValueString);
        return embedded;
    }

    /**
     * Method converts the String to hex string
     * @param data String data
     * @return Returns the hex string
     */
    public static String stringToHex(String data)
    {
        StringBuilder sb = new StringBuilder();
        // getBytes uses the platform default charset, so a non-ASCII character can yield several
        // bytes and therefore several hex pairs.
        byte[] bytes = data.getBytes();
        for(int i = 0; i< bytes.length;i++)
        {
            // Each byte is taken as unsigned and zero-padded to two digits, for example a tab
            // becomes "09", so the output length is always twice the byte count.
            sb.append(Integer.toHexString((bytes[i] & 0xff) | 0x100).substring(1));
        }
        return sb.toString();
    }

    /**
     * Method extracts the device serial number
     * @param value DSN
     * @return Returns DeviceSerialNumber
     */
    public static String extractDeviceSerialNumber(String value) {
        // Keeps the first 14 characters and drops anything after them. A null value, or one
        // shorter than 14, gives null instead of an exception.
        if (value != null && value.length() >= 14)
            return value.substring(0, 14);

        return null;
    }

    /**
     * Method returns masked PAN
     * @param data String data
     * @return Returns the masked pan
     */
    public static String maskedPan(String data)
    {
        StringBuilder maskedPan = new StringBuilder();
        // The input needs at least six characters or substring throws. A 16-digit PAN such as
        // "4111111111111111" keeps "411111", gets 16 - 10 = 6 X's and then "1111", giving
        // "411111XXXXXX1111".
        String firstSixDigits = data.substring(0,6);
        maskedPan.append(firstSixDigits);
        String lastFourDigits = data.substring(data.length()-4);
        // Number of hidden middle characters. For inputs of ten characters or fewer it is zero or
        // negative, and no X is added.
        int maskTill = data.length() - (firstSixDigits.length() + lastFourDigits.length());
        if(maskTill > 0)
            for(int i=0;i < maskTill;i++)
                maskedPan.append('X');

        // The last four characters go after the mask, so for inputs longer than ten characters the
        // result has the same length as the input.
        maskedPan.append(lastFourDigits);

        return maskedPan.toString();
    }

    /**
     * Method returns the status of each EMV parameter
     * @param param Param
     * @param status string
     * @return String
     */
    public static String findEmvStatus(PARAMETER_ID param, String status)
    {
        // Fallback text used when the flag returns a code not listed for its case. The F4 and F5
        // branches build the same fallback in their own conditional instead of using this
        // variable.
        String statusString = "ERROR";
        String emvStatus;
        // Each case reads its own flag from RBA_API.GetParam at the moment of the call, so results
        // reflect the reader's state at that time. The status argument is used only by the F28
        // case.
        switch (param)
        {
            case P33_01_RES_F1_CHIP_CARD:
                emvStatus = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F1_CHIP_CARD);
                if(emvStatus.equals("-"))
                    statusString = "- | Chip Card is Not Inserted";
                else if(emvStatus.equals("I"))
                    statusString = "I | Chip Card is Inserted ***";
                else if(emvStatus.equals("R"))
                    statusString = "R | Chip Card Removed ***";

                // Labels are padded with spaces so the '=' signs line up when several results are
                // shown one per line.
                return "EMV Current Packet Number         = " + statusString;

            case P33_01_RES_F2_EMV_STARTED:
                emvStatus = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F2_EMV_STARTED);
                if(emvStatus.equals("-"))
                    statusString = "- | EMV Process Has Not Started";
                else if(emvStatus.equals("S"))
                    statusString = "S | EMV Process Has Started ***";

                // Only "-" and "S" are recognised here; any other code reports "ERROR".
                return "EMV Started                       = " + statusString;

            case P33_01_RES_F3_EMV_COMPLETED:
                emvStatus = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F3_EMV_COMPLETED);
                if(emvStatus.equals("-"))
                    statusString = "- | Not Completed";
                else if(emvStatus.equals("C"))
                    statusString = "C | Completed (e.g., case of refund) ***";
                else if(emvStatus.equals("A"))
                    statusString = "A | Completed with approval (e.g., case of purchase or refund) ***";
                else if(emvStatus.equals("D"))
                    statusString = "D | Completed with decline (e.g., case of purchase/refund) ***";
                else if(emvStatus.equals("E"))
                    statusString = "E | Error or incompletion reason ***";

                // F3 recognises five codes; any other code, such as "X", gives "EMV Completed
                // = ERROR".
                return "EMV Completed                     = " + statusString;

            case P33_01_RES_F4_LANGUAGE_SELECTED:
                emvStatus = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F4_LANGUAGE_SELECTED);
                // Same mapping as the if-chains, written as one nested conditional: "-", "M" or
                // "A" give their text, and any other code gives "ERROR".
                emvStatus = emvStatus.equals("-") ? "- | Not selected" : emvStatus.equals("M") ? "M | Manually Selected ***" : emvStatus.equals("A") ? "A | Automatically Selected ***" : "ERROR";

                return "Language Selection                = " + emvStatus;

            case P33_01_RES_F5_APP_SELECTED:
                emvStatus = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F5_APP_SELECTED);
                // Same shape as the language-selection case, with the same three codes and the
                // same "ERROR" fallback.
                emvStatus = emvStatus.equals("-") ? "- | Not selected" : emvStatus.equals("M") ? "M | Manually selected ***" : emvStatus.equals("A") ? "A | Automatically selected ***" : "ERROR";

                return "Application Selection             = " + emvStatus;

            case P33_01_RES_F6_APP_CONFIRMED:
                emvStatus = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F6_APP_CONFIRMED);
                if(emvStatus.equals("-"))
                    statusString = "- | Not confirmed";
                else if(emvStatus.equals("A"))
                    statusString = "A | Confirmation accepted ***";
                else if(emvStatus.equals("R"))
                    statusString = "R | Confirmation rejected ***";

                return "Application Confirmed             = " + statusString;

            case P33_01_RES_F7_REWARD_REQ_RECEIVED:
                emvStatus = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F7_REWARD_REQ_RECEIVED);
                if(emvStatus.equals("-"))
                    statusString = "- | Rewards request is not received";
                else if(emvStatus.equals("R"))
                    statusString = "R | Rewards request is received ***";
                else if(emvStatus.equals("S"))
                    statusString = "S | Rewards response sent ***";

                return "Reward Request Received           = " + statusString;

            case P33_01_RES_F8_PAYMENT_TYPE_RECEIVED:
                emvStatus = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F8_PAYMENT_TYPE_RECEIVED);
                if(emvStatus.equals("-"))
                    statusString = "- | Payment type request is not received";
                else if(emvStatus.equals("R"))
                    statusString = "R | Payment type request is received ***";
                else if(emvStatus.equals("S"))
                    statusString = "S | Payment type response sent ***";

                return "Payment Type Received             = " + statusString;

            case P33_01_RES_F9_AMOUNT_CONFIRMED:
                emvStatus = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F9_AMOUNT_CONFIRMED);
                if(emvStatus.equals("-"))
                    statusString = "- | Amount not confirmed.";
                else if(emvStatus.equals("A"))
                    statusString = "A | Amount confirmation accepted ***";
                else if(emvStatus.equals("R"))
                    statusString = "R | Amount confirmation rejected ***";

                return "Amount Confirmed                  = " + statusString;

            case P33_01_RES_F10_LAST_PIN_TRY:
                emvStatus = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F10_LAST_PIN_TRY);
                if(emvStatus.equals("-"))
                    statusString = "- | This is not the last PIN try";
                else if(emvStatus.equals("L"))
                    statusString = "L | This is the last PIN try ***";

                // Two recognised codes; "-" means further PIN tries remain and "L" marks the final
                // one.
                return "Last Pin Try                      = " + statusString;

            case P33_01_RES_F11_OFFLINE_PIN_ENTERED:
                emvStatus = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F11_OFFLINE_PIN_ENTERED);
                if(emvStatus.equals("-"))
                    statusString = "- | Offline PIN is not entered";
                else if(emvStatus.equals("P"))
                    statusString = "P | Offline PIN is entered ***";

                return "Offline PIN Entered               = " + statusString;

            case P33_01_RES_F12_ACCOUNT_TYPE_SELECTED:
                emvStatus = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F12_ACCOUNT_TYPE_SELECTED);
                if(emvStatus.equals("-"))
                    statusString = "- | Account type is not selected";
                else if(emvStatus.equals("C"))
                    statusString = "C | Checking account type is selected ***";
                else if(emvStatus.equals("S"))
                    statusString = "S | Savings account type is selected ***";


                return "Account Type Selected             = " + statusString;

            case P33_01_RES_F13_AUTH_REQ_SENT:
                emvStatus = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F13_AUTH_REQ_SENT);
                if(emvStatus.equals("-"))
                    statusString = "- | Authorization request is not sent";
                else if(emvStatus.equals("S"))
                    statusString = "S | Authorization request is sent ***";
                else if(emvStatus.equals("F"))
                    statusString = "F | Authorization request failed to send ***";

                return "Authorization Request Sent        = " + statusString;

            case P33_01_RES_F14_AUTH_RES_RECEIVED:
                emvStatus = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F14_AUTH_RES_RECEIVED);
                if(emvStatus.equals("-"))
                    statusString = "- | Authorization response is not received";
                else if(emvStatus.equals("R"))
                    statusString = "R | Authorization response is received ***";
                else if(emvStatus.equals("T"))
                    statusString = "T | Internal PIN pad timeout on authorization response ***";
                else if(emvStatus.equals("H"))
                    statusString = "H | Register indication of no Host available; down or timeout ***";


                // Four codes are recognised here. "T" and "H" both mean no authorization response
                // arrived, for different reasons.
                return "Authorization Response Received   = " + statusString;

            case P33_01_RES_F15_CONFIRMATION_RES_SENT:
                emvStatus = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F15_CONFIRMATION_RES_SENT);
                if(emvStatus.equals("-"))
                    statusString = "- | Confirmation response is not sent";
                else if(emvStatus.equals("S"))
                    statusString = "S | Confirmation response is sent ***";
                else if(emvStatus.equals("F"))
                    statusString = "F | Confirmation response failed to send ***";


                return "Confirmation Response Sent        = " + statusString;

            case P33_01_RES_F16_TRANSACTION_CANCELLED:
                emvStatus = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F16_TRANSACTION_CANCELLED);
                if(emvStatus.equals("-"))
                    statusString = "- | Transaction is not cancelled";
                else if(emvStatus.equals("C"))
                    statusString = "C | Transaction is cancelled ***";


                return "Transaction Cancelled             = " + statusString;

            case P33_01_RES_F17_CARD_CANNOT_READ:
                emvStatus = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F17_CARD_CANNOT_READ);
                if(emvStatus.equals("-"))
                    statusString = "- | Card data is not invalid or is not detected";

                else if(emvStatus.equals("I"))
                    statusString = "I | Card data is invalid but fallback is allowed ***";

                else if(emvStatus.equals("N"))
                    statusString = "N | Card data invalid, fallback data not allowed due to being an Interac debit transaction ***";

                // "I" and "N" both report unreadable card data and differ only in whether fallback
                // is allowed.
                return "Cannot Read Card                  = " + statusString;

            case P33_01_RES_F18_CARD_OR_APP_BLOCKED:
                emvStatus = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F18_CARD_OR_APP_BLOCKED);
                if(emvStatus.equals("-"))
                    statusString = "- | Card or application block is not detected";
                else if(emvStatus.equals("B"))
                    statusString = "B | Card or application block is detected ***";


                return "Card or Application Blocked       = " + statusString;

            case P33_01_RES_F19_ERROR_DETECTED:
                emvStatus = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F19_ERROR_DETECTED);
                if(emvStatus.equals("-"))
                    statusString = "- | No fatal error is detected";
                else if(emvStatus.equals("F"))
                    statusString = "F | Fatal error is detected ***";
                else if(emvStatus.equals("K"))
                    statusString = "K | Track 2 data consistency failed ***";
                else if(emvStatus.equals("O"))
                    statusString = "O | User interface timeout ***";

                // A code outside the four listed leaves statusString at "ERROR", giving "Error
                // Detected                    = ERROR".
                return "Error Detected                    = " + statusString;

            case P33_01_RES_F20_PREMATURE_CARD_REMOVAL:
                emvStatus = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F20_PREMATURE_CARD_REMOVAL);
                if (emvStatus.equals("-"))
                    statusString = "- | No premature card removal was detected";
                else if (emvStatus.equals("R"))
                    statusString = "R | Premature card removal was detected ***";

                return "Premature Card Removal            = " + statusString;

            case P33_01_RES_F21_CARD_NOT_SUPPORTED:
                emvStatus = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F21_CARD_NOT_SUPPORTED);
                if (emvStatus.equals("-"))
                    statusString = "- | No status is available";
                else if (emvStatus.equals("N"))
                    statusString = "N | Card is not supported (e.g., Application ID is not found) ***";

                return "Card Not Supported                = " + statusString;

            case P33_01_RES_F22_MAC_VERIFICATION:
                emvStatus = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F22_MAC_VERIFICATION);
                if(emvStatus.equals("-"))
                    statusString = "- | No MAC verification performed in transaction";
                else if(emvStatus.equals("P"))
                    statusString = "P | MAC verification passed ***";
                else if(emvStatus.equals("F"))
                    statusString = "F | MAC verification failed ***";

                return "MAC Verification                  = " + statusString;

            case P33_01_RES_F23_POST_CONFIRM_START_TO_WAIT:
                emvStatus = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F23_POST_CONFIRM_START_TO_WAIT);
                if(emvStatus.equals("-"))
                    statusString = "- | Post confirmation wait has not been started";
                else if(emvStatus.equals("S"))
                    statusString = "S | Post confirmation wait has started ***";


                return "Post Confirm Start to Wait        = " + statusString;

            case P33_01_RES_F24_SIGNATURE_REQUEST:
                emvStatus = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F24_SIGNATURE_REQUEST);
                if(emvStatus.equals("-"))
                    statusString = "- | No signature request has been detected and started";
                else if(emvStatus.equals("S"))
                    statusString = "S | Signature request has been detected and started ***";
                else if(emvStatus.equals("E"))
                    statusString = "E | Signature request has completed ***";


                return "Signature Requested               = " + statusString;

            case P33_01_RES_F25_TRANSACTION_PREPARATION_SENT:
                emvStatus = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F25_TRANSACTION_PREPARATION_SENT);
                if(emvStatus.equals("-"))
                    statusString = "- | Transaction preparation response not sent";
                else if(emvStatus.equals("S"))
                    statusString = "S | Transaction preparation response sent ***";
                else if(emvStatus.equals(""))
                    statusString = "F | Transaction preparation response failed to send ***";


                return "Transaction Preparation Sent      = " + statusString;

            case P33_01_RES_F26_EMV_FLOW_SUSPENDED:
                emvStatus = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F26_EMV_FLOW_SUSPENDED);
                // The codes for this flag are digits, compared as strings: "1" means suspended and
                // "0" means resumed.
                if(emvStatus.equals("-"))
                    statusString = "- | Suspend operation did not occur";
                else if(emvStatus.equals("1"))
                    statusString = "1 | EMV flow is suspended ***";
                else if(emvStatus.equals("0"))
                    statusString = "0 | EMV flow is resumed ***";


                return "EMV Flow Suspended                = " + statusString;

            case P33_01_RES_F27_ONLINE_PIN_REQUESTED:
                emvStatus = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F27_ONLINE_PIN_REQUESTED);
                if(emvStatus.equals("-"))
                    statusString = "- | Initialized state at start of the transaction";
                else if(emvStatus.equals("R"))
                    statusString = "R | PIN entry request ***";
                else if(emvStatus.equals("C"))
                    statusString = "C | PIN entry cancelled (failed due to invalid PIN) ***";
                else if(emvStatus.equals("A"))
                    statusString = "A | PIN block is Accepted and valid ***";


                return "Online PIN Requested              = " + statusString;

            case P33_01_RES_F28_CURRENT_EMV_STEP:
                // Unlike every other case, this one does not query the reader; it decodes the code
                // the caller passed in.
                emvStatus = status;

                // A new raw-typed map is built on every call. A code outside A to T, or a null
                // status, finds no entry, and the concatenation below then shows it as "null".
                Map m1 = new HashMap();
                m1.put("A", "A | EMV start");
                m1.put("B", "B | Select language service");
                m1.put("C", "C | Select AID service");
                m1.put("D", "D | Cardholder AID confirmation");
                m1.put("E", "E | Application final selection");
                m1.put("F", "F | Get amount at application selection");
                m1.put("G", "G | Get cash back amount");
                m1.put("H", "H | Set proprietary tags at application selection");
                m1.put("I", "I | Read application data PAN ready (to stop for non-full EMV)");
                m1.put("J", "J | Set payment type");
                m1.put("K", "K | Read application data change amount");
                m1.put("L", "L | Amount confirmation");
                m1.put("M", "M | Account selection");
                m1.put("N", "N | Offline PIN entry");
                m1.put("O", "O | Online PIN entry");
                m1.put("P", "P | Last transaction data request");
                m1.put("Q", "Q | Terminal action analysis (to stop for non-full EMV)");
                m1.put("R", "R | Set proprietary tags before online authorization");
                m1.put("S", "S | Online authorization in progress");
                m1.put("T", "T | EMV stop");

                // The cast is needed because the map is raw; only String values are stored in it,
                // so the cast cannot fail.
                emvStatus = (String) m1.get(emvStatus);
                return "Current EMV Step                  = " + emvStatus;

            case P33_01_RES_F29_CLESS_TRANSACTION_STARTED:
                emvStatus = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F29_CLESS_TRANSACTION_STARTED);
                if(emvStatus.equals("-"))
                    statusString = "- | Initialized state at start of transaction";
                else if(emvStatus.equals("0"))
                    statusString = "0 | Contactless transaction stopped ***";
                else if(emvStatus.equals("1"))
                    statusString = "1 | Contactless transaction started ***";


                // "0" and "1" are compared as strings; any other code reports "ERROR".
                return "Contactless Transaction Started   = " + statusString;

            case P33_01_RES_F30_CLESS_ERROR_FLAG:
                emvStatus = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F30_CLESS_ERROR_FLAG);
                if(emvStatus.equals("-"))
                    statusString = "- | Initialized state at start of transaction";
                else if(emvStatus.equals("C"))
                    statusString = "C | Collision was detected ***";
                else if(emvStatus.equals("R"))
                    statusString = "R | Re-tap required ***";


                // "C" and "R" are the two contactless errors recognised; "-" is the state at the
                // start of a transaction.
                return "Contactless Error Flag            = " + statusString;
            default:
                // Reached for any PARAMETER_ID constant without a case above.
                return "Cannot Find EMV Status Param";
        }
    }

    /**
     * Find the description of the passed in TAG
     *
     * @param tag Tag
     * @return Description of the TAG, an empty String for an unknown TAG, or null if the TAG length is not 2 to 7
     */
    public static String findTAG(String tag)
    {
        // The length check runs before the switch. A tag shorter than 2 or longer than 7
        // characters gives null, while an unlisted tag within that range gives "". The tag must
        // not be null.
        if(tag.length() < 2 || tag.length() > 7)
            return null;

        // Keys keep their leading type letter, 'D' or 'T', and match case-sensitively, so "t9F02"
        // or a bare "9F02" finds no entry and returns "".
        switch(tag)
        {
            case "D1003":
                return "Confirmation Response Code";

            case "D1005":
                return "Transaction Type";

            case "D100E":
                return "User Language ";

            case "D9000":
                return "Card Payment Type";

            case "D9001":
                return "Card Entry Mode";

            // 'T' keys name the same tag ids that formattedTagForData writes out after it strips
            // that marker.
            case "T4F":
                return "Application Identifier (AID)";

            case "T50":
                return "Application Label";

            // Tag 57 has a description here even though formattedTagForData leaves tag 57 out of
            // its output.
            case "T57":
                return "Track 2 Equivalent Data";

            case "T5A":
                return "Application Primary Account Number (PAN)";

            case "T5F20":
                return "Cardholder Name";

            case "T5F24":
                return "Application Expiration Date";

            case "T5F28":
                return "Issuer Country Code";

            case "T5F2A":
                return "Transaction Currency Code";

            case "T5F2D":
                return "Language Preference";

            case "T5F30":
                return "Service Code";

            case "T5F34":
                return "Application Primary Account Number (PAN) Sequence Number";

            case "T82":
                return "Application Interchange Profile";

            case "T84":
                return "Dedicated File (DF) Name";

            case "T8A":
                return "Authorization Response Code";

            case "T8E":
                return "Cardholder Verification Method (CVM) List ";

            case "T95":
                return "Terminal Verification Results";

            case "T9A":
                return "Transaction Date";

            case "T9B":
                return "Transaction Status Information ";

            case "T9C":
                return "Transaction Type";

            case "T9F02":
                return "Amount, Authorised (Numeric)";

            case "T9F03":
                return "Amount, Other (Numeric)";

            case "T9F06":
                return "Application Identifier (AID) terminal";

            case "T9F07":
                return "Application Usage Control";

            case "T9F08":
                return "Application Version Number";

            case "T9F09":
                return "Application Version Number";

            case "T9F0D":
                return "Issuer Action Code Default";

            case "T9F0E":
                return "Issuer Action Code  Denial";

            case "T9F0F":
                return "Issuer Action Code  Online";

            case "T9F10":
                return "Issuer Application Data";

            case "T9F1A":
                return "Terminal Country Code";

            case "T9F1E":
                return "Interface Device (IFD) Serial Number";

            case "T9F21":
                return "Transaction Time ";

            case "T9F26":
                return "Application Cryptogram";

            case "T9F27":
                return "Cryptogram Information Data";

            case "T9F33":
                return "Terminal Capabilities ";

            case "T9F34":
                return "Cardholder Verification Method (CVM) Results ";

            case "T9F35":
                return "Terminal Type";

            case "T9F36":
                return "Application Transaction Counter (ATC)";

            case "T9F37":
                return "Unpredictable Number";

            case "T9F41":
                return "Transaction Sequence Counter";

            case "T9F53":
                return "Transaction Category Code";

            default:
                // Unknown tags are reported on standard output rather than the Android log. The
                // empty result lets callers tell them apart from out-of-range lengths, which give
                // null.
                System.out.println("*** EMV TAG LookUp Unknown TAG = " + tag + " ***");
                return "";
        }
    }

    /**
     * Method decodes the base 64 String
     * @param str Base 64 string
     * @return Returns the decoded string
     */
    public static String decodeBase64(String str)
    {
        // Base64.DEFAULT decodes the standard alphabet. Input with incorrect padding makes decode
        // throw IllegalArgumentException.
        byte[] data = Base64.decode(str, Base64.DEFAULT);
        // The decoded bytes are turned into text with the platform default charset, so a payload
        // that is not text in that charset will not come back byte for byte.
        return new String(data);
    }

}
