/*
 * Empty base class with no fields or methods of its own.
 */
package com.lanritec.sdk.api;

public class BaseRequestComponent {
}
