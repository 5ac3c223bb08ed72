/*
 * Each constant carries the display label that getName() returns; the only constant shown gives
 * "100%".
 */
package com.weldanor.utils.user_interface.enums;

/**
 * Reimbursement levels of a drug.
 */
public enum PaymentsLevel {
    PERCENT_100("100%");

    private final String name;

    PaymentsLevel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
