/*
 * Carries the fields for one voucher as public Strings and byte-array logos, plus an ordered list
 * of ContentData text entries. That list starts empty rather than null, so callers can add to
 * content without a null check.
 */
package com.selvorix.pos.commons.structs;

import java.util.ArrayList;

public class NewVoucherData {
	public String amount;
	public String kind;
	public String date;
	public String term;
	public String time;
	public String maskedCard;
	public String sessionDate;
	public String sessionNumber;
	public byte[] headerLogo;
	public String authorizationNumber;
	public String commerceCity;
	public String transNumber;
	public String commerceName;
	public String responseCode;
	public String bankName;
	public String tpv;
	public String aid;
	public String merchant;
	public String descNumber;
	public String commerceAddress;
	public String cardInformation;
	public String footer;
	public byte[] footerLogo;
	
	/**
	 * Static nested class, so it can be created without a NewVoucherData instance, e.g. new
	 * NewVoucherData.ContentData("line").
	 */
	public static class ContentData {
		public String text = null;	
		public ContentData (String text) {
			this.text = text;
		}	
	}

	public ArrayList<ContentData> content = new ArrayList<ContentData> ();	
	public String MUSTPRINTLOGOTIPOCABECERA = null;
	public String MUSTNOTPRINTLOGOTIPOCABECERA = null;
	public String MUSTPRINTLOGOTIPOPIE = null;
	public String MUSTNOTPRINTLOGOTIPOPIE = null;
	public String cargar_logotipo = null;
	public byte[] Logotipo = null;
}
