/*
 * Holds a reference to its owning tab gateway and the page's code string; it defines no creation
 * or forwarding logic of its own.
 */
package com.selvorix.base.gateway;

public class fpGatewayEditTabPage extends fpGatewayEditBaseControl {
    public fpGatewayEditTabComponent tabComponent;
    public String codigo;
}
