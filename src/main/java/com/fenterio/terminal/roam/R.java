package com.fenterio.terminal.roam;

public final class R
{
    private R()
    {
        // Prevent instantiation.
    }
}
