package com.alnolix.sdk;

/**
 * The base interface for all the Ingenico APIs.
 */
public interface IIngenicoApi {
}
