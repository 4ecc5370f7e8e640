package com.fenterio.commerce.rba;

public final class R {
    private R() { }
}
