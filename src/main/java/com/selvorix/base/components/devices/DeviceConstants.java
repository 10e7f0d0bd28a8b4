/*
 * Declares a final class in the devices package that has no members.
 */
package com.selvorix.base.components.devices;

public final class DeviceConstants {
}
