package com.common.apiutil.printer;

public final class R {
}
