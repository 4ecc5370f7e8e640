package com.fenterio.terminal.ingenico;

/**
 * Prompt the terminal shows for an authorization answer; the id is sent as its prompt index.
 */
public enum IngenicoAuthorizationResponsePrompt {
    APPROVED(1),
    DECLINED(2),
    REENTER_PIN(3);

    private final Integer id;

    IngenicoAuthorizationResponsePrompt(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }
}
