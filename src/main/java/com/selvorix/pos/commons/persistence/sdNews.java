/*
 * Plain record of seven public String fields, without accessors or notifications.
 */
package com.selvorix.pos.commons.persistence;

public class sdNews {
	public String id;
	public String newscode;
	public String description;
	public String todate;
	public String fromdate;
	public String url;
	public String enabled;
}
