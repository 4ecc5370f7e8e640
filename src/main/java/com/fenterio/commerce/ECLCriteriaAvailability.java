/*
 * Lists the three availability levels a search criterion can take.
 */
package com.fenterio.commerce;

public enum ECLCriteriaAvailability {
    NEVER,
    OPTIONAL,
    REQUIRED_FOR_GENERAL_SEARCH
}
