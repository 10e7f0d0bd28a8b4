/*
 * Sixteen keys naming label printer values: model, version, print settings, paper thresholds and
 * status fields.
 */
package com.galvedex.printer.enums;

/**
 * 标签打印信息
 */
public enum LabelInfo {
    MODEL,
    VERSION,
    HEIGHT,
    DENSITY,
    SPEED,
    MODE,
    GAP_OFFSET,
    PRINT_LENGTH,
    NO_PAPER_THRESHOLD,
    HAS_PAPER_THRESHOLD,
    THRESHOLD_ADJUSTMENT,
    ORIGINAL_STATUS,
    LABEL_STATUS,
    PAPER_STATUS,
    HOST_RESULT,
    GAP_ERROR
}
