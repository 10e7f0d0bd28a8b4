package com.selvorix.pos.exporters.iPayComponents;

import com.selvorix.pos.exporters.iPayComponents.Models.DataModel;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Class representing a request to the terminal.
 *
 */
public class MPOSRequest {

	/** List of pairs of keys and values. */
	public Map<String, byte[]> params = new LinkedHashMap<>();

	/** Separator between a key and its value. */
	public String keyValueSeparator = "=";

	/** Separator used to delimit pairs of keys and values. */
	public String lineSeparator = "\r\n";

	/** Byte array representing the keyValueSeparator. */
	public byte[] keyValueSeparatorBytes = keyValueSeparator.getBytes();

	/** Byte array representing the lineSeparator. */
	public byte[] lineSeparatorBytes = lineSeparator.getBytes();

    	/**
    * Gets the value of the specified parameter/key.
    * 
    * @param key
    *            The name of the parameter/key to get its value.
    * @return Data associated with the specified key or <code>null</code> if key
    *         was not found.
    */
    public byte[] getRequest(String key) {
    
    	// A key stored with a null value also returns null, the same as a missing key.
    	if (params.containsKey(key))
    		return params.get(key);
    	else
    		return null;
    
    }
    
    /**
     * Sets a new value for the specified parameter/key.
     * 
     * @param key
     *            The name of the parameter/key for which to set its value.
     * @param value
     *            The new value for the parameter/key.
     */
    public void setRequest(String key, byte[] value) {
    
    	// The map keeps insertion order, and ToBytes follows that order on the wire. Setting an
    	// existing key replaces its value but keeps its first position.
    	params.put(key, value);
    
    }
    
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
    
        stringBuilder.append("MPOSResponse\r\n{\r\n");
    
        for (Map.Entry<String, byte[]> entry : params.entrySet()) {
        
        	stringBuilder.append("\tKey = ").append(entry.getKey());
        
        	// DATA values are masked so the encrypted block is not turned into text. Any other key
        	// with a null value would throw here.
        	if (!(entry.getKey().equalsIgnoreCase("DATA"))) stringBuilder.append(", Value = ").append(new String(entry.getValue()));
        	else  stringBuilder.append(", Value = Crypt Data");
        
        	stringBuilder.append(";\r\n");
        
        }
    
        stringBuilder.append("}\r\n");
    
        return stringBuilder.toString();
    }
    
    /**
     * Generated a byte line representing the request given.
     * 
     * @return Request as a properly formatted byte line.
     */
    public byte[] ToBytes() {
    
    	// Buffer collecting the request bytes.
    	ByteArrayOutputStream stringBuilder = new ByteArrayOutputStream();

        byte[] keyStr;
    
    	// Iterates through the pairs of keys and values...
    	for (Map.Entry<String, byte[]> entry : params.entrySet()) {

            // Each pair is written as key=value followed by CR LF, with no escaping. For example,
            // PROTOCOL with "IPP" yields the 14 bytes "PROTOCOL=IPP\r\n". A null value throws
            // NullPointerException.
            keyStr = entry.getKey().getBytes();
            // Adds the current key to the response.
    		stringBuilder.write(keyStr, 0, keyStr.length);
    
    		// Adds the keyValueSeparator to the response.
            stringBuilder.write(this.keyValueSeparatorBytes, 0, keyValueSeparatorBytes.length);
    
    		// Adds the current value to the response.
            stringBuilder.write(entry.getValue(), 0, entry.getValue().length);
    
    		// Adds the lineSeparator to the response.
            stringBuilder.write(lineSeparatorBytes, 0, 2);
    	}	// for.
    
    	// Returns the pairs of keys and values in a properly formatted byte array.
    	return stringBuilder.toByteArray();
    
    }

	/**
	 * Get a purchase request for the given model.
	 *
	 * @param model
	 * @return
	 */
    public static MPOSRequest Purchase(DataModel model) {
        // Every builder puts PROTOCOL, VERSION and METHOD first, in that order, because insertion
        // order is the order sent.
        MPOSRequest request = new MPOSRequest();

        request.setRequest("PROTOCOL", "IPP".getBytes());
        request.setRequest("VERSION", "106".getBytes());
        request.setRequest("METHOD", "PURCHASE".getBytes());
        // mSessionID and mSum must be non-null, since getBytes on null throws.
        request.setRequest("SID", model.mSessionID.getBytes());
        request.setRequest("AMOUNT", model.mSum.getBytes());
        // The currency code is sent as its decimal text.
        request.setRequest("CURRENCY", String.valueOf(model.mCurrCode).getBytes());
        // getDefaultLanguage ignores its argument, so LANG is always "EN".
        request.setRequest("LANG", getDefaultLanguage(model.mCurrCode).getBytes());
        request.setRequest("PRINT_RECEIPT", String.valueOf(model.mReceiptConfiguration).getBytes());

        // REFERENCE is added only for a non-empty reference, and it comes after all other keys.
        if (model.mRefCode != null && !model.mRefCode.isEmpty()){
            request.setRequest("REFERENCE", model.mRefCode.getBytes());
        }

        return request;
    }

	/**
	 * Get a refund request for the given model.
	 *
	 * @param model
	 * @return
	 */
    public static MPOSRequest Refund(DataModel model) {
        MPOSRequest request = new MPOSRequest();

        request.setRequest("PROTOCOL", "IPP".getBytes());
        request.setRequest("VERSION", "106".getBytes());
        request.setRequest("METHOD", "REFUND".getBytes());
        request.setRequest("SID", model.mSessionID.getBytes());
        request.setRequest("AMOUNT", model.mSum.getBytes());
        request.setRequest("CURRENCY", String.valueOf(model.mCurrCode).getBytes());
        request.setRequest("LANG", getDefaultLanguage(model.mCurrCode).getBytes());
        request.setRequest("PRINT_RECEIPT", String.valueOf(model.mReceiptConfiguration).getBytes());

        if (model.mRefCode != null && !model.mRefCode.isEmpty()){
            request.setRequest("REFERENCE", model.mRefCode.getBytes());
        }

        return request;
    }

	/**
	 *
	 * Get a reversal request for the given information.
	 *
     * @param model
     * @param amount
     * @param republicCode
	 * @return
	 */
    public static MPOSRequest Reversal(DataModel model, String amount, String republicCode) {
        MPOSRequest request = new MPOSRequest();
        int reason = model.mReason;

        request.setRequest("PROTOCOL", "IPP".getBytes());
        request.setRequest("VERSION", "106".getBytes());
        request.setRequest("METHOD", "REVERSAL".getBytes());
        // SID takes the amount argument, and SID_ORIGINAL takes the model's session ID. AMOUNT
        // comes from mSum, not from the amount argument.
        request.setRequest("SID", String.valueOf(amount).getBytes());
        request.setRequest("SID_ORIGINAL", model.mSessionID.getBytes());
        request.setRequest("REASON", String.valueOf(reason).getBytes());
        request.setRequest("AMOUNT", model.mSum.getBytes());
        // LANG is always "EN" regardless of the argument.
        request.setRequest("LANG", MPOSRequest.getDefaultLanguage(0).getBytes());

        if (model.mRefCode != null && !model.mRefCode.isEmpty()){
            request.setRequest("REFERENCE", model.mRefCode.getBytes());
        }

        return request;
    }

	/**
	 * Get the print request of the system.
	 *
	 * @return
     */
    public static MPOSRequest Print(DataModel model, String method) {
        MPOSRequest request = new MPOSRequest();

        request.setRequest("PROTOCOL", "IPP".getBytes());
        request.setRequest("VERSION", "106".getBytes());
        request.setRequest("METHOD", method.getBytes());
        request.setRequest("SID", model.mSessionID.getBytes());
        request.setRequest("LANG", MPOSRequest.getDefaultLanguage(0).getBytes());

        // PRINT_DATA is added only for PRINT_EXT, matched without regard to case. Any other method
        // sends no print data.
        if (method.equalsIgnoreCase("PRINT_EXT")){
            request.setRequest("PRINT_DATA", model.mPrintData.getBytes());
        }

        if (model.mRefCode != null && !model.mRefCode.isEmpty()){
            request.setRequest("REFERENCE", model.mRefCode.getBytes());
        }
        return request;
    }

	/**
	 * Generate the request for the bytes array given.
	 *
	 * @param requestID
	 * @param sessionID
	 * @param stage
	 * @param code
	 * @return
	 */
	public static MPOSRequest HostData(byte[] requestID, byte[] sessionID, byte[] stage, byte[] code) {
		// requestID fills STAGE, stage fills DATA and code fills METHOD. The arrays are stored
		// without copying.
		MPOSRequest request = new MPOSRequest();

        request.setRequest("PROTOCOL", "IPP".getBytes());
        request.setRequest("VERSION", "106".getBytes());
        request.setRequest("METHOD", code);
        request.setRequest("SID", sessionID);
        request.setRequest("STAGE", requestID);
        // The DATA key is masked by toString and read as a length-prefixed block by
        // MPOSResponse.Parse.
        request.setRequest("DATA", stage);

		return request;
	}

	/**
	 * Get the update request of the system.
	 *
	 * @param model
	 * @return
	 */
	public static MPOSRequest Update(DataModel model){
		MPOSRequest request = new MPOSRequest();

        request.setRequest("PROTOCOL", "IPP".getBytes());
        request.setRequest("VERSION", "106".getBytes());
        request.setRequest("METHOD", "UPDATE".getBytes());
        request.setRequest("SID", model.mSessionID.getBytes());

        if (model.mRefCode != null && !model.mRefCode.isEmpty()){
            request.setRequest("REFERENCE", model.mRefCode.getBytes());
        }
		return request;
	}

	/**
	 * Get the activate request of the system.
	 *
	 * @return
    */
    public static MPOSRequest Activate(DataModel model){
        MPOSRequest request = new MPOSRequest();

        request.setRequest("PROTOCOL", "IPP".getBytes());
        request.setRequest("VERSION", "106".getBytes());
        request.setRequest("METHOD", "ACTIVATE".getBytes());
        request.setRequest("SID", model.mSessionID.getBytes());

        if (model.mRefCode != null && !model.mRefCode.isEmpty()){
            request.setRequest("REFERENCE", model.mRefCode.getBytes());
        }
        return request;
    }

	/**
	 * Get the deactivate request of the system.
	 *
	 * @return
     */
    public static MPOSRequest Deactivate(DataModel model){
        MPOSRequest request = new MPOSRequest();

        request.setRequest("PROTOCOL", "IPP".getBytes());
        request.setRequest("VERSION", "106".getBytes());
        request.setRequest("METHOD", "DEACTIVATE".getBytes());
        request.setRequest("SID", model.mSessionID.getBytes());

        if (model.mRefCode != null && !model.mRefCode.isEmpty()){
            request.setRequest("REFERENCE", model.mRefCode.getBytes());
        }
        return request;
    }

	/**
	 * Get the complete transaction request of the system.
	 *
	 * @param sessionID
	 * @param receiptPrinted
	 * @param fingerprint
	 * @param statusCode
	 * @return
     */
    public static MPOSRequest CompleteTransaction(String sessionID, int receiptPrinted, String fingerprint, int statusCode){
        MPOSRequest request = new MPOSRequest();

        request.setRequest("PROTOCOL", "IPP".getBytes());
        request.setRequest("VERSION", "106".getBytes());
        request.setRequest("METHOD", "COMPLETE_TX".getBytes());
        // A fresh random UUID becomes this request's SID. The transaction being completed is named
        // by SID_ORIGINAL.
        request.setRequest("SID", UUID.randomUUID().toString().getBytes());
        request.setRequest("SID_ORIGINAL", sessionID.getBytes());
        request.setRequest("RECEIPT_TYPE", String.valueOf(receiptPrinted).getBytes());
        // String.valueOf turns a null fingerprint into the text "null" instead of throwing.
        request.setRequest("CREDENTIAL", String.valueOf(fingerprint).getBytes());
        // statusCode only feeds getDefaultLanguage, which ignores it.
        request.setRequest("LANG", MPOSRequest.getDefaultLanguage(statusCode).getBytes());
        return request;
    }

	/**
	 * Get the get status request of the system.
	 *
	 * @param sessionID
	 * @param status
	 * @return
     */
    public static MPOSRequest GetTransactionStatus(String sessionID, int status){
        MPOSRequest request = new MPOSRequest();

        request.setRequest("PROTOCOL", "IPP".getBytes());
        request.setRequest("VERSION", "106".getBytes());
        request.setRequest("METHOD", "GET_STATUS".getBytes());
        request.setRequest("SID", sessionID.getBytes());
        request.setRequest("LANG", MPOSRequest.getDefaultLanguage(status).getBytes());
        return request;
    }

	/**
	 * Get the get transaction data request of the system.
	 *
	 * @param sessionID
	 * @param status
	 * @return
     */
    public static MPOSRequest GetTransactionData(String sessionID, int status){
        MPOSRequest request = new MPOSRequest();
        request.setRequest("PROTOCOL", "IPP".getBytes());
        request.setRequest("VERSION", "106".getBytes());
        request.setRequest("METHOD", "GET_TRN_DATA".getBytes());
        request.setRequest("SID", sessionID.getBytes());
        request.setRequest("LANG", MPOSRequest.getDefaultLanguage(status).getBytes());
        return request;
    }

	/**
	 * Get the default language.
	 *
	 * @param answerNum
	 * @return
	 */
	public static String getDefaultLanguage(int answerNum){
		// Ignores answerNum, so every request built here asks for English.
		return "EN";
	}

	/**
	 * Get the get certificate request of the system.
	 *
	 * @param publicCode
	 * @param privateCode
	 * @return
     */
	public static MPOSRequest GetCertificate(String publicCode, byte[] privateCode){
		MPOSRequest request = new MPOSRequest();

        request.setRequest("PROTOCOL", "IPP".getBytes());
        request.setRequest("VERSION", "106".getBytes());
        request.setRequest("METHOD", "GET_CERTIFICATE".getBytes());
        // The public code is sent as SID, and privateCode goes as FINGERPRINT without copying.
        request.setRequest("SID", publicCode.getBytes());
		request.setRequest("FINGERPRINT", privateCode);
		return request;
	}
}
