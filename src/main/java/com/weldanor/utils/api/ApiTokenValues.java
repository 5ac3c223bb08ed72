package com.weldanor.utils.api;

/**
 * The outcome of an API request, as the tasks record it and report it by name().
 */
public enum ApiTokenValues {
    SUCCESS_TOKEN,
    UNAUTHORIZED_TOKEN,
    FORBIDDEN_TOKEN,
    BAD_REQUEST_TOKEN,
    SERVER_ERROR_TOKEN,
    NO_INTERNET_CONNECTION,
    UNKNOWN_ERROR_TOKEN,
    SPECIAL_ERROR,
    SPECIAL_ERROR_2,
    SPECIAL_ERROR_3
}
