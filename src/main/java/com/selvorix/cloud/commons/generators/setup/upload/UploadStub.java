/*
 * Declares an empty final class with no fields or methods.
 */
package com.selvorix.cloud.commons.generators.setup.upload;

public final class UploadStub {
}
