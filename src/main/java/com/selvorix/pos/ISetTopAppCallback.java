/*
 * Callback interface with one no-argument, no-result method, completed().
 */
package com.selvorix.pos;

public interface ISetTopAppCallback {
    void completed();
}
