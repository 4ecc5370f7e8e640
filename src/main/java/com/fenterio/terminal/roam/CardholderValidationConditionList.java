/*
 * Wraps a list of cardholder validation conditions; the given list is kept by reference, not
 * copied.
 */
package com.fenterio.terminal.roam;

import java.util.List;

public class CardholderValidationConditionList {
    List<CardholderValidationCondition> conditions;

    public CardholderValidationConditionList(List<CardholderValidationCondition> conditions) {
        this.conditions = conditions;
    }
}
