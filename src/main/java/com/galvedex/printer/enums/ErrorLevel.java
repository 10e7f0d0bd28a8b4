/*
 * Four levels, declared from L up to H; ordinals 0 to 3.
 */
package com.galvedex.printer.enums;

/**
 * 容错率（由高到低分别为H,Q,M,L)
 */
public enum ErrorLevel {
    L,
    M,
    Q,
    H
}
