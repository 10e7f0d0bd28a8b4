/*
 * Plain key and value pair for one localized label; the default constructor uses empty strings.
 */
package com.selvorix.base.components.printerlib;

public class LocalizeLabelItem {
	public String key;
	public String value;
	
	public LocalizeLabelItem() {
		this.key = ""; this.value = "";
	}
	
	public LocalizeLabelItem(String key,String value) {
		this.key = key; this.value = value;
	}
}
