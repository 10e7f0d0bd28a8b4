package com.common.apiutil.scanner;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
}
