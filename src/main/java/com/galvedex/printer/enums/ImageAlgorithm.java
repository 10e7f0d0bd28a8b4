/*
 * Choice between two pixel-conversion methods; ordinals BINARIZATION 0, DITHERING 1.
 */
package com.galvedex.printer.enums;

/**
 * 二值化算法
 */
public enum ImageAlgorithm {
    BINARIZATION,
    DITHERING
}
