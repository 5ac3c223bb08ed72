package com.weldanor.utils.api;

/**
 * Field names of the API's JSON answers.
 */
public class ApiUtils {
    public static final String STATUS_RESP_FIELD = "status";
    public static final String MESSAGE_RESP_FIELD = "message";
    public static final String SUCCES_RESP_FIELD = "success";
}
