/*
 * Holds a single proposal string as a plain data container.
 */
package com.selvorix.cloud.commons.structs;

public class cRestErrorCodeProposal {
    public String proposal;
}
