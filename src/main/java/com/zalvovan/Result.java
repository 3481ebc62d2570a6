package com.zalvovan;

/**
 * The outcome the SDK reports to a listener: 0 for success, otherwise an error code.
 */
public class Result {
    private final int code;
    private final String message;

    public Result(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
