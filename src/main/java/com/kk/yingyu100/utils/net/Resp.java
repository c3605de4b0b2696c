package com.kk.yingyu100.utils.net;

/**
 * Common reply of the app's servers: {status, message, ...}; subclasses add their data.
 */
public class Resp {
    /**
     * Set only from the parsed reply; there are no setters.
     */
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
