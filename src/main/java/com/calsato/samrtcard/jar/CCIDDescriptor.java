/*
 * Holds byte constants for framing USB CCID smart-card reader traffic: the message header length,
 * command codes sent to the reader, response codes it returns, the first ATR byte, and an APDU for
 * reading a card UID with its success status word.
 */
package com.calsato.samrtcard.jar;

public class CCIDDescriptor 
{
	public static byte Header_Length =  10;
	public static byte PC_to_RDR_IccPowerOn  = (byte)0x62;
	public static byte PC_to_RDR_IccPowerOff = (byte)0x63;
	public static byte PC_to_RDR_GetSlotStatus = 0x65;
	public static byte PC_to_RDR_XfrBlock = 0x6F;
	public static byte PC_to_RDR_GetParameters = 0x6C;
	public static byte PC_to_RDR_ResetParameters = 0x6D;
	public static byte PC_to_RDR_SetParameters = 0x61;
	public static byte PC_to_RDR_Escape = 0x6B;
	public static byte PC_to_RDR_IccClock = 0x6E;
	public static byte PC_to_RDR_Mechanical = 0x71;
	public static byte PC_to_RDR_Abort = 0x72;
	public static byte PC_to_RDR_Secure = 0x69;
	public static byte PC_to_RDR_SetDataRateAndClockFrequency = 0x73;
	public static byte PC_to_RDR_T0APDU = 0x6A;
	
	/**
	 * Reader response codes are 0x80 and above, beyond signed byte range, so each needs a cast and
	 * reads negative in Java; 0x80 becomes -128.
	 */
	public static byte RDR_to_PC_DataBlock = (byte)0x80;
	public static byte RDR_to_PC_SlotStatus = (byte)0x81;
	public static byte RDR_to_PC_Parameters = (byte)0x82;
	public static byte RDR_to_PC_Escape = (byte)0x83;
	public static byte RDR_to_PC_DataRateAndClockFrequency = (byte)0x84;
	
	public static byte ATR_Initial_Header = 0x3b;

	public static byte[] APDU_Command_Get_UID = {(byte)0xFF,(byte)0xCA,0x00,0x00,0x00};
	/**
	 * A card response ends with two status bytes, and the pair 0x90 0x00 signals success.
	 */
	public static byte SW1SW2_Length = 2;
	public static byte[] SW1SW2_Success = {((byte)0x90),((byte)0x00)};
}
