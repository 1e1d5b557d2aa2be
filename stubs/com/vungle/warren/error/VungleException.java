package com.vungle.warren.error;

/**
 * Stand-in for the Vungle SDK's exception (ad services are not rebuilt): carries the SDK's error
 * code, 9 meaning the SDK is not initialized.
 */
public class VungleException extends Exception {
    public static final int VUNGLE_NOT_INTIALIZED = 9;

    private final int exceptionCode;

    public VungleException(int exceptionCode) {
        super("Vungle error code " + exceptionCode);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
