package com.fenterio.commerce.roam;

public final class R {
    private R() { }
}
