/*
 * Enumerates four device states: Init, Connected, Disconnected and Error.
 */
package com.selvorix.components.communications

public enum class DeviceStatus {
  Init,
  Connected,
  Disconnected,
  Error;

  private constructor()
}
