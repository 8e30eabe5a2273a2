/*
 * Unchecked error that carries a BwmServiceErrorCode. Its message is built from the code's two
 * strings, and the code itself stays readable through getErrorCode.
 */
package com.aliyun.migration.api.exception;

/**
 * Unchecked exception that carries one of the tool's error codes.
 */
public class BwmException extends RuntimeException {

    private final BwmServiceErrorCode errorCode;

    public BwmException(BwmServiceErrorCode errorCode) {
        // For DOLPHIN_LOADER_FILE_FAILED the message reads "LOADER_FILE_FAILED: failed to load the
        // export file". A null code throws NullPointerException here.
        super(errorCode.getCode() + ": " + errorCode.getMessage());
        this.errorCode = errorCode;
    }

    public static BwmException asBwmException(BwmServiceErrorCode errorCode) {
        return new BwmException(errorCode);
    }

    public BwmServiceErrorCode getErrorCode() {
        return errorCode;
    }
}
