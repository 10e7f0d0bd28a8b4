/*
 * Declares an empty final class with no fields or methods.
 */
package com.selvorix.devices.sunmi;

public final class SunmiHelper {
}
