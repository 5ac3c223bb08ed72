package com.weldanor.utils;

import android.util.Patterns;

public class ValidateUtils {

    private static final int[] PESEL_WEIGHTS = {1, 3, 7, 9, 1, 3, 7, 9, 1, 3};

    /**
     * Eleven digits whose last one is the check digit of the first ten.
     */
    public static boolean isPeselValid(String pesel) {
        if (pesel == null || !pesel.matches("\\d{11}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < PESEL_WEIGHTS.length; i++) {
            sum += PESEL_WEIGHTS[i] * (pesel.charAt(i) - '0');
        }
        return (10 - sum % 10) % 10 == pesel.charAt(10) - '0';
    }

    /**
     * A Polish postal code, e.g. 00-950.
     */
    public static boolean isPostalCodeValid(String postalCode) {
        return postalCode != null && postalCode.matches("\\d{2}-\\d{3}");
    }

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
