/*
 * Declares an empty final class with no members of its own.
 */
package com.selvorix.pos.cloud.system;

public final class CloudPullHolder {
}
