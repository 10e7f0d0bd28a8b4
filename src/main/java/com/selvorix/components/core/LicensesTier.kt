package com.selvorix.components.core

/**
 * The licence server environments a flavour can work against.
 */
public enum class LicensesTier {
  /**
   * Declaration order fixes the ordinals; a tier added in between shifts those after it.
   */
  Development,
  Test,
  Production
}
