package com.common.apiutil.nfc;

public final class R {

}
