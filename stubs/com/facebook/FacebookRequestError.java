/* Stand-in for the Facebook SDK's FacebookRequestError: the error a graph request answers. */
package com.facebook;

public final class FacebookRequestError {
    private final int errorCode;
    private final String errorMessage;
    private final String errorRecoveryMessage;

    FacebookRequestError(int errorCode, String errorMessage, String errorRecoveryMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorRecoveryMessage = errorRecoveryMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** The errors here have no sub-code. */
    public int getSubErrorCode() {
        return -1;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorRecoveryMessage() {
        return errorRecoveryMessage;
    }
}
