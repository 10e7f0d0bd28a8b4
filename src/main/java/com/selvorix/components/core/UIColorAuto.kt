/*
 * Repeats UIColor's four colours and adds a fifth value, Auto.
 */
package com.selvorix.components.core

public enum class UIColorAuto {
  Red,
  Green,
  Blue,
  Orange,
  Auto;

  private constructor()
}
