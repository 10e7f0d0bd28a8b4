/*
 * Mutable holder of three public string fields with no logic.
 */
package com.selvorix.pos.commons.parsingstructs;

public class sVersion {
    public String version;
    public String build;
    public String kind;
}
