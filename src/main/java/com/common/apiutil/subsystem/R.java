package com.common.apiutil.subsystem;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
}
