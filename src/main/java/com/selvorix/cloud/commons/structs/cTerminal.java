/*
 * Pairs a terminal's info with its parameters.
 */
package com.selvorix.cloud.commons.structs;

public class cTerminal {
    public cTerminalInfo info;
    public cTerminalParams params;

}
