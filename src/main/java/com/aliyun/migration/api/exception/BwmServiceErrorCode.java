/*
 * Enum of error codes, each pairing a short code string with a readable message that BwmException
 * joins into its own message.
 */
package com.aliyun.migration.api.exception;

/**
 * Error codes that a plug-in reports through BwmException.
 */
public enum BwmServiceErrorCode {
    /**
     * The code string differs from the constant's name, so getCode gives "LOADER_FILE_FAILED".
     */
    DOLPHIN_LOADER_FILE_FAILED("LOADER_FILE_FAILED", "failed to load the export file");

    private final String code;

    private final String message;

    BwmServiceErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
