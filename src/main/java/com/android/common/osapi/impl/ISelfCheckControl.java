/*
 * Declares the boot self-check switch, the hardware check polling time, and hardware status
 * queries whose array or single result is marked nullable.
 */
package com.android.common.osapi.impl;

import androidx.annotation.Nullable;

import com.android.common.osapi.selfcheck.impl.ExaminationResult;

/**
 * Self-check control interface
 */
public interface ISelfCheckControl {

    int setBootSelfCheckEnable(int isEnable);

    int getBootSelfCheckEnable();

    int setHardwareCheckPollingTime(int sec);

    int getHardwareCheckPollingTime();

    @Nullable
    ExaminationResult[] getAllHardwareStatus();

    @Nullable
    ExaminationResult getHardwareStatus(String type);
}
