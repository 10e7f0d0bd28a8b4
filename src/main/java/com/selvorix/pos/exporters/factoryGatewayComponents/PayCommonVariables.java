/*
 * Credentials for RESTful calls are held as public, non-final statics that any code may reassign
 * at runtime.
 */
package com.selvorix.pos.exporters.factoryGatewayComponents;

public class PayCommonVariables {
    public static String RESTFUL_USER="YOUR_RESTFUL_USER";
    public static String RESTFUL_PASSWORD="YOUR_RESTFUL_PASSWORD";
}
