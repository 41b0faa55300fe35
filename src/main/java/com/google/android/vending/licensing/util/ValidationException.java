package com.google.android.vending.licensing.util;

/**
 * A variant of {@link Exception} to indicate a value could not be
 * validated.
 */
public class ValidationException extends Exception {
    /**
     * Fixed serial version, so serialized instances stay compatible across builds.
     */
    private static final long serialVersionUID = 1L;

    public ValidationException() {
        super();
    }

    public ValidationException(String s) {
        super(s);
    }
}
