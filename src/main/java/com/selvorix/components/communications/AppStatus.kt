/*
 * Lists four application states: Init, Idle, Busy and Disconnected.
 */
package com.selvorix.components.communications

public enum class AppStatus {
  Init,
  Idle,
  Busy,
  Disconnected;

  private constructor()
}
