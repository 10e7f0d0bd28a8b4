/*
 * Empty final class with no members, so it holds no state and no behavior.
 */
package com.selvorix.cloud.commons.generators.setup.upload;

public final class ConstructorMarker {
}
