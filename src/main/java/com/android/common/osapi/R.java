package com.android.common.osapi;

public final class R {
}
