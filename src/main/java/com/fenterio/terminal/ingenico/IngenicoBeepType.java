package com.fenterio.terminal.ingenico;

/**
 * Beeps the terminal can sound (M51): a tone and a duration.
 */
public enum IngenicoBeepType {
    ATTENTION_REQUESTED_NON_ERROR("1", "2");

    private final String tone;
    private final String duration;

    IngenicoBeepType(String tone, String duration) {
        this.tone = tone;
        this.duration = duration;
    }

    public String getTone() {
        return tone;
    }

    public String getDuration() {
        return duration;
    }
}
