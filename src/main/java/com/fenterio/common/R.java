package com.fenterio.common;

public final class R {
    private R() { }
}
