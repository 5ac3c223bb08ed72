package com.draralia.drwidget_gabinet.model;

/**
 * Thrown by MultipartUtility.finish() when the server answers with a status outside 2xx. The
 * callers map the status to their outcome.
 */
public class NotOkStatus extends Exception {
    private final int status;

    public NotOkStatus(int status) {
        super(String.format("Server returned non-OK status: %d", status));
        this.status = status;
    }

    /**
     * The HTTP status code of the reply.
     */
    public int getStatus() {
        return status;
    }
}
