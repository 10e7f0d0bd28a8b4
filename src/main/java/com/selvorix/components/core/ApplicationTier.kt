package com.selvorix.components.core

/**
 * The cloud environments the program can work against.
 */
public enum class ApplicationTier {
  /**
   * Declaration order fixes the ordinals; a tier added in between shifts those after it.
   */
  Development,
  Test,
  Production
}
